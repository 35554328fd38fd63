/*
 * Holds one address-book contact: an id, a name, a phone number and three Integer status values,
 * with getters and setters for each. The six-argument constructor covers the stored fields in
 * order and leaves sortLetters null, so a list sorter has to call setSortLetters separately.
 * Status values are boxed Integers, so an unset value stays null rather than 0.
 */
package org.evtenix.main.sql.dao.core;

/**
 * 通讯录联系人 Entity
 */
public class ContactBean {

	/**
	 * Null until an id is assigned by whoever stores the contact.
	 */
	private Long id;
	private String realname;
	private String phonenum;
	private Integer relatestatus;
	private Integer ispass;
	private Integer issame;
	/** 排序字母(列表显示用, 不入库) */
	private String sortLetters;

	public ContactBean() {
	}

	public ContactBean(Long id, String realname, String phonenum, Integer relatestatus,
			Integer ispass, Integer issame) {
		this.id = id;
		this.realname = realname;
		this.phonenum = phonenum;
		this.relatestatus = relatestatus;
		this.ispass = ispass;
		this.issame = issame;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Integer getRelatestatus() {
		return relatestatus;
	}

	public void setRelatestatus(Integer relatestatus) {
		this.relatestatus = relatestatus;
	}

	public Integer getIspass() {
		return ispass;
	}

	public void setIspass(Integer ispass) {
		this.ispass = ispass;
	}

	public Integer getIssame() {
		return issame;
	}

	public void setIssame(Integer issame) {
		this.issame = issame;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
