/*
 * A plain holder for one notification list row: an int id and type plus content and time strings,
 * with no logic beyond getters and setters.
 */
package org.evtenix.main.contact.bean;

/**
 * 通知列表的一行(tbnotifylist)
 */
public class NotifyListBean {

	private int id;
	private int type;
	private String content;
	private String time;

	public NotifyListBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
