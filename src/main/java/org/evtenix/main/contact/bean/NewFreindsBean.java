/*
 * Holds one entry of a friend recommendation and request list: ids, phone number, names, a
 * description, a date string and a Status. Status is an enum with an int view through
 * getStatusValue and setStatus(int), which share one 0 to 5 numbering. An instance can be filled
 * either through the full constructor or field by field.
 */
package org.evtenix.main.contact.bean;

import java.io.Serializable;

/**
 * 推荐列表的对象
 */
public class NewFreindsBean implements Serializable{

	private int _id;
	private int friendid;
	private String phonenum;
	private String friendname;
	private String realname;
	private String description;
	/**
	 * The date is kept as a string, and no format is checked here.
	 */
	private String date;
	private Status status;
	
	public NewFreindsBean() {
	}

	/**
	 * Sets every field at once. Status must be passed here as an enum constant; the int form goes
	 * through setStatus(int).
	 */
	public NewFreindsBean(int _id, int friendid, String phonenum,
			String friendname, String realname, String description,
			String date, Status status) {
		super();
		this._id = _id;
		this.friendid = friendid;
		this.phonenum = phonenum;
		this.friendname = friendname;
		this.realname = realname;
		this.description = description;
		this.date = date;
		this.status = status;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getFriendid() {
		return friendid;
	}

	public void setFriendid(int friendid) {
		this.friendid = friendid;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
	
	/**
	 * Maps ADD to 0, WAITTING to 1, ALREADYADD to 2, REQUEST to 3, REFUSE to 4 and ISPASS to 5.
	 * These codes differ from AddressRelateList, where ADD is 1 and WAITTING is 3, so codes from
	 * the two classes are not interchangeable. A null status throws NullPointerException.
	 */
	public int getStatusValue(){
		int status =0;
		switch (getStatus()) {
		case ADD:
			status = 0;
			break;
		case WAITTING:
			status = 1;
			break;
		case ALREADYADD:
			status = 2;
			break;
		case REQUEST:
			status = 3;
			break;
		case REFUSE:
			status = 4;
			break;
		case ISPASS:
			status = 5;
			break;
		}
		return status;
	}
	
	/**
	 * Inverse of getStatusValue. A code such as 6 or -1 matches no case and leaves the status
	 * unchanged.
	 */
	public void setStatus(int status){
		switch (status) {
		case 0:
			this.status = Status.ADD;
			break;
		case 1:
			this.status = Status.WAITTING;
			break;
		case 2:
			this.status = Status.ALREADYADD;
			break;
		case 3:
			this.status = Status.REQUEST;
			break;
		case 4:
			this.status = Status.REFUSE;
			break;
		case 5:
			this.status = Status.ISPASS;
			break;
		}
	}

	@Override
	public String toString() {
		return "NewFreindsBean [_id=" + _id + ", friendid=" + friendid
				+ ", phonenum=" + phonenum + ", friendname=" + friendname
				+ ", realname=" + realname + ", description=" + description
				+ ", date=" + date + ", status=" + status + "]";
	}

	public enum Status{
		ADD,WAITTING,ALREADYADD,REQUEST,REFUSE,ISPASS;
	}
	
}
