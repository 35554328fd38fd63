/*
 * Plain holder for a tool's id, key and display name; toString returns only toolname, so the
 * display text is null until that name is set.
 */
package org.evtenix.main.self.bean;

public class SocialToosBean {

	private int id;
	private String toolkey;
	private String toolname;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getToolkey() {
		return toolkey;
	}
	
	public void setToolkey(String toolkey) {
		this.toolkey = toolkey;
	}
	
	public String getToolname() {
		return toolname;
	}
	
	public void setToolname(String toolname) {
		this.toolname = toolname;
	}


	@Override
	public String toString() {
		return  toolname;
	}
	
}
