/*
 * Data holder for one NEW_FREIND_BEAN row: the friend's id and names, phone number, description,
 * creation time, icon and an Integer status. NewFreindBeanDao builds it through the nine-argument
 * constructor in column order and writes it back field by field.
 */
package org.evtenix.main.sql.dao.core;

/**
 * 新朋友 Entity
 */
public class NewFreindBean {

	private Long id;
	private Integer friendid;
	private String friendname;
	private String realname;
	private String phonenum;
	private String description;
	/**
	 * Filled from the date column of tbNewFreinds when NewFreindBeanDao.updateData imports old
	 * rows; kept as text and not parsed here.
	 */
	private String createtime;
	/**
	 * Rows imported from tbNewFreinds get no icon, so this stays null for them.
	 */
	private String friendicon;
	private Integer status;

	public NewFreindBean() {
	}

	/**
	 * The argument order must match the cursor positions NewFreindBeanDao.readEntity passes, id at
	 * 0 through status at 8.
	 */
	public NewFreindBean(Long id, Integer friendid, String friendname, String realname,
			String phonenum, String description, String createtime, String friendicon,
			Integer status) {
		this.id = id;
		this.friendid = friendid;
		this.friendname = friendname;
		this.realname = realname;
		this.phonenum = phonenum;
		this.description = description;
		this.createtime = createtime;
		this.friendicon = friendicon;
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getFriendid() {
		return friendid;
	}

	public void setFriendid(Integer friendid) {
		this.friendid = friendid;
	}

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFriendicon() {
		return friendicon;
	}

	public void setFriendicon(String friendicon) {
		this.friendicon = friendicon;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
