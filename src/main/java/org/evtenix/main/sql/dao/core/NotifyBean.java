/*
 * Holds one NOTIFY_BEAN row: an id, an integer type and status, content and time text, and a json
 * string. NotifyBeanDao's readEntity fills it and its bindValues writes it.
 */
package org.evtenix.main.sql.dao.core;

/**
 * 通知 Entity
 */
public class NotifyBean {

	/**
	 * Kept as Integer while the DAO key is Long: NotifyBeanDao narrows the row id to int on insert
	 * and widens it back in getKey.
	 */
	private Integer id; // 以int传给PayForBussinessActivity(getIntExtra("_id"))
	private Integer type;
	private Integer status;
	private String content;
	private String time;
	private String json;

	public NotifyBean() {
	}

	public NotifyBean(Integer id, Integer type, Integer status, String content, String time,
			String json) {
		this.id = id;
		this.type = type;
		this.status = status;
		this.content = content;
		this.time = time;
		this.json = json;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	/** NotifyListActivity compares list texts by content, time and "type=" */
	@Override
	public String toString() {
		// Null fields appear as the text "null" through string concatenation.
		return "NotifyBean [id=" + id + ", type=" + type + ", status=" + status + ", content=" + content
				+ ", time=" + time + ", json=" + json + "]";
	}


}
