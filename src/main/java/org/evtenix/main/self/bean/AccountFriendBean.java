/*
 * Holds one friend entry of an account as plain fields with getters and setters. Sex and user type
 * are stored as enums, with int overloads that translate to and from the codes 0 and 1, and
 * toString shows the friend name.
 */
package org.evtenix.main.self.bean;

public class AccountFriendBean {
	private int _id;
	private int talkid;
	private int friendid;
	private String friendname;
	private String name;
	private String realname;
	private String phonenum;
	private String icon;
	private String address;
	private Sex sex;
	private UserType usertype;
	private String signature;
	private String relate;
	private String group;
	private String date;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getTalkid() {
		return talkid;
	}

	public void setTalkid(int talkid) {
		this.talkid = talkid;
	}

	public int getFriendid() {
		return friendid;
	}

	public void setFriendid(int friendid) {
		this.friendid = friendid;
	}

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	/**
	 * Maps MAN to 0 and WOMEN to 1 by switching on the stored enum; if sex was never set, the
	 * switch on null throws NullPointerException.
	 */
	public int getSexValue() {
		int code = 0;
		switch (getSex()) {
		case MAN:
			code = 0;
			break;
		case WOMEN:
			code = 1;
			break;
		}
		return code;
	}

	/**
	 * Only 0 and 1 are recognised; any other code, such as 2 or -1, leaves the current sex
	 * unchanged rather than clearing it.
	 */
	public void setSex(int sex) {
		switch (sex) {
		case 0:
			this.sex = Sex.MAN;
			break;
		case 1:
			this.sex = Sex.WOMEN;
			break;
		}
	}

	public UserType getUsertype() {
		return usertype;
	}

	public void setUsertype(UserType usertype) {
		this.usertype = usertype;
	}

	/**
	 * Same scheme as getSexValue: GENERAL gives 0, BUSINESS gives 1, and an unset type makes the
	 * switch throw NullPointerException.
	 */
	public int getUsertypeValue() {
		int code = 0;
		switch (getUsertype()) {
		case GENERAL:
			code = 0;
			break;
		case BUSINESS:
			code = 1;
			break;
		}

		return code;
	}

	/**
	 * Inverse of getUsertypeValue; codes other than 0 or 1 are ignored and keep the previous type.
	 */
	public void setUsertype(int usertype) {
		switch (usertype) {
		case 0:
			this.usertype = UserType.GENERAL;
			break;
		case 1:
			this.usertype = UserType.BUSINESS;
			break;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRelate() {
		return relate;
	}

	public void setRelate(String relate) {
		this.relate = relate;
	}

	/**
	 * Returns the friend name alone, so it is null when that field was never set.
	 */
	@Override
	public String toString() {
		return friendname;
	}


	enum Sex {
		MAN, WOMEN
	}

	enum UserType {
		GENERAL, // 普通用户
		BUSINESS // 商务用户
	}
}
