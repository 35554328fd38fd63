/*
 * Holds one row of the recent-conversation table as a plain mutable object, with one field per
 * column and a getter/setter pair for each. Every field is a boxed or reference type, so a SQL
 * NULL can be read back as null instead of 0 or an empty value. The no-argument constructor suits
 * building an entity field by field before an insert. The full constructor is the one
 * CommunicationBeanDao.readEntity calls with cursor values in column order.
 */
package org.evtenix.main.sql.dao.core;

/**
 * 最近会话 Entity
 */
public class CommunicationBean {

	/**
	 * Stays null until the entity is inserted. The DAO then writes the new row id back through
	 * setId, and that id is the key later lookups use.
	 */
	private Long id;
	private String username;
	private String friendname;
	private String uid;
	private String topic;
	private String type;
	private String status;
	private String remark;
	private String maxicode;
	private String lastmessage;
	private String createtime;
	private String updatetime;
	private String newmucname;
	/**
	 * Kept as Integer rather than int so that a missing count round-trips as NULL rather than
	 * being stored as 0.
	 */
	private Integer newmsgcount;

	/**
	 * Leaves every field null. A null field leaves its statement parameter unbound, so it is
	 * written as NULL.
	 */
	public CommunicationBean() {
	}

	/**
	 * Parameter order must follow the column ordinals 0 to 13, because readEntity passes cursor
	 * columns positionally. For example, swapping topic and type here would silently store each
	 * value in the other field.
	 */
	public CommunicationBean(Long id, String username, String friendname, String uid, String topic,
			String type, String status, String remark, String maxicode, String lastmessage,
			String createtime, String updatetime, String newmucname, Integer newmsgcount) {
		this.id = id;
		this.username = username;
		this.friendname = friendname;
		this.uid = uid;
		this.topic = topic;
		this.type = type;
		this.status = status;
		this.remark = remark;
		this.maxicode = maxicode;
		this.lastmessage = lastmessage;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.newmucname = newmucname;
		this.newmsgcount = newmsgcount;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMaxicode() {
		return maxicode;
	}

	public void setMaxicode(String maxicode) {
		this.maxicode = maxicode;
	}

	public String getLastmessage() {
		return lastmessage;
	}

	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getNewmucname() {
		return newmucname;
	}

	public void setNewmucname(String newmucname) {
		this.newmucname = newmucname;
	}

	public Integer getNewmsgcount() {
		return newmsgcount;
	}

	public void setNewmsgcount(Integer newmsgcount) {
		this.newmsgcount = newmsgcount;
	}

}
