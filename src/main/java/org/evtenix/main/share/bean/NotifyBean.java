/*
 * Groups a notification id with its list of key/value entries; toString prints the nid and then
 * each entry through the list's own toString.
 */
package org.evtenix.main.share.bean;

import java.util.List;

public class NotifyBean {

	
	private int nid;
	private List<NotifyItemBean> subitems;
	
	public NotifyBean() {
	}
	
	
	
	public NotifyBean(int nid, List<NotifyItemBean> subitems) {
		super();
		this.nid = nid;
		this.subitems = subitems;
	}



	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	/**
	 * Returns the stored list itself, so any changes the caller makes to it show up in this bean.
	 */
	public List<NotifyItemBean> getSubitems() {
		return subitems;
	}

	public void setSubitems(List<NotifyItemBean> subitems) {
		this.subitems = subitems;
	}


	@Override
	public String toString() {
		return "NotifyBean [nid=" + nid + ", subitems=" + subitems + "]";
	}
	
	
	
	
	
}
