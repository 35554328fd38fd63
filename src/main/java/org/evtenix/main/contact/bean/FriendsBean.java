/*
 * Holds one friend entry as a serializable data holder: ids, names, contact details, grouping and
 * a first-letter sort key. Sex and user type are stored as enums but also have int views, through
 * getSexValue with setSex(int) and through getUsertypeValue with setUsertype(int). Each pair
 * shares one numbering, so a code that is written and read back is unchanged. Instances start
 * empty from the default constructor and are filled through the setters.
 */
package org.evtenix.main.contact.bean;

import java.io.Serializable;

public class FriendsBean implements Serializable{
	
	/**
	 * Fixed serial version for the Serializable contract; the two nested enums serialize by
	 * constant name, so reordering their constants does not break stored forms.
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private int talkid;
	private int friendid;
	private Sex sex;
	private UserType usertype;
	private String friendname;
	private String name;
	private String byname;
	private String realname;
	private String phonenum;
	private String icon;
	private String address;
	private String signature;
	private String relate;
	private String group;
	private String date;
	
	/**
	 * Unlike the other fields, this one is not included in toString.
	 */
	private String sortLetters;      //保存首字母
	
	/****朋友圈的朋友数量***/
	private String friendlycount;
	
	public String getFriendlycount() {
		return friendlycount;
	}

	public void setFriendlycount(String friendlycount) {
		this.friendlycount = friendlycount;
	}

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
	 * Maps MAN to 0 and WOMEN to 1. The sex must be set before calling, because a switch on a null
	 * enum throws NullPointerException.
	 */
	public int getSexValue(){
		int value = 0;
		switch (getSex()) {
		case MAN:
			value = 0;
			break;
		case WOMEN:
			value = 1;
			break;
		}
		return value;
	}
	
	/**
	 * Any int other than 0 or 1 matches no case and leaves the current sex as it was, which is
	 * null on a fresh instance.
	 */
	public void setSex(int sex){		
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
	 * Maps GENERAL to 0, BUSINESS to 1 and PUBLIC to 2 through explicit cases, so the codes do not
	 * depend on enum order. A null usertype throws NullPointerException.
	 */
	public int getUsertypeValue(){
		int type = 0;
		switch (getUsertype()) {
		case GENERAL:
			type = 0;
			break;
		case BUSINESS:
			type = 1;
			break;
		case PUBLIC:
			type = 2;
			break;
		}
		return type;
	}
	
	/**
	 * Inverse of getUsertypeValue. A code outside 0 to 2 is ignored, and the field keeps its prior
	 * value.
	 */
	public void setUsertype(int usertype){
		switch (usertype) {
		case 0:
			this.usertype = UserType.GENERAL;
			break;
		case 1:
			this.usertype = UserType.BUSINESS;
			break;
		case 2:
			this.usertype = UserType.PUBLIC;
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

	public String getByname() {
		return byname;
	}

	public void setByname(String byname) {
		this.byname = byname;
	}

	
	@Override
	public String toString() {
		return "FriendsBean [_id=" + _id + ", talkid=" + talkid
				+ ", friendid=" + friendid + ", sex=" + sex + ", usertype="
				+ usertype + ", friendname=" + friendname + ", name=" + name
				+ ", byname=" + byname + ", realname=" + realname
				+ ", phonenum=" + phonenum + ", icon=" + icon + ", address="
				+ address + ", signature=" + signature + ", relate=" + relate
				+ ", group=" + group + ", date=" + date + ", friendlycount="
				+ friendlycount + "]";
	}

	public enum Sex {
		MAN, WOMEN;
	}
	
	/**
	 * Declared without public, so code outside this package cannot name UserType and has to use
	 * the int overloads instead.
	 */
	enum UserType {
		GENERAL, BUSINESS, PUBLIC;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
}
