/*
 * Holds one notification key/value pair as two strings, set by the two-argument constructor or by
 * setters; toString shows both and prints "null" for an unset value, and NotifyBean's output
 * repeats this for each entry.
 */
package org.evtenix.main.share.bean;

public class NotifyItemBean {
	
   private String nkey;
   private String nvalue;
   
	public NotifyItemBean() {} 
	
	
	public NotifyItemBean(String nkey, String nvalue) {
		super();
		this.nkey = nkey;
		this.nvalue = nvalue;
	}


	public String getNkey() {
		return nkey;
	}


	public void setNkey(String nkey) {
		this.nkey = nkey;
	}


	public String getNvalue() {
		return nvalue;
	}


	public void setNvalue(String nvalue) {
		this.nvalue = nvalue;
	}


	@Override
	public String toString() {
		return "NotifyItemBean [nkey=" + nkey + ", nvalue=" + nvalue + "]";
	}


   
   
}
