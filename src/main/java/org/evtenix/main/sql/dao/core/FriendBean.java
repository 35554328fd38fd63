/*
 * Holds one friend record with eighteen stored fields plus sortLetters, a display-only sort key.
 * It is Serializable and exposes a getter and setter for every field, so instances can be filled
 * through the full constructor or field by field.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * 好友 Entity
 */
public class FriendBean implements Serializable {
	/**
	 * Kept fixed so that serialized FriendBean objects stay readable after changes that keep the
	 * field layout compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * talkid, friendid, sex and usertype are boxed Integer, so each can be null; unboxing one of
	 * them into an int without a check throws a NullPointerException.
	 */
	private Integer talkid;
	private Integer friendid;
	private String friendname;
	private String realname;
	private String nickname;
	private String address;
	private String icon;
	private String phonenum;
	private Integer sex;
	private String signature;
	private Integer usertype;
	private String relate;
	/**
	 * Stored as a String; no date parsing or format is applied in this class.
	 */
	private String date;
	private String byname;
	private String groups;
	private String friendlycount;
	private String ysname;
	/** 排序字母(列表显示用, 不入库) */
	private String sortLetters;

	public FriendBean() {
	}

	/**
	 * Takes every field except sortLetters, in declaration order; a bean built this way, or with
	 * the empty constructor, has sortLetters null until setSortLetters is called.
	 */
	public FriendBean(Long id, Integer talkid, Integer friendid, String friendname,
			String realname, String nickname, String address, String icon, String phonenum,
			Integer sex, String signature, Integer usertype, String relate, String date,
			String byname, String groups, String friendlycount, String ysname) {
		this.id = id;
		this.talkid = talkid;
		this.friendid = friendid;
		this.friendname = friendname;
		this.realname = realname;
		this.nickname = nickname;
		this.address = address;
		this.icon = icon;
		this.phonenum = phonenum;
		this.sex = sex;
		this.signature = signature;
		this.usertype = usertype;
		this.relate = relate;
		this.date = date;
		this.byname = byname;
		this.groups = groups;
		this.friendlycount = friendlycount;
		this.ysname = ysname;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getTalkid() {
		return talkid;
	}

	public void setTalkid(Integer talkid) {
		this.talkid = talkid;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Integer getUsertype() {
		return usertype;
	}

	public void setUsertype(Integer usertype) {
		this.usertype = usertype;
	}

	public String getRelate() {
		return relate;
	}

	public void setRelate(String relate) {
		this.relate = relate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getByname() {
		return byname;
	}

	public void setByname(String byname) {
		this.byname = byname;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public String getFriendlycount() {
		return friendlycount;
	}

	public void setFriendlycount(String friendlycount) {
		this.friendlycount = friendlycount;
	}

	public String getYsname() {
		return ysname;
	}

	public void setYsname(String ysname) {
		this.ysname = ysname;
	}

	/**
	 * Returns null unless setSortLetters has been called, because neither constructor sets it.
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
