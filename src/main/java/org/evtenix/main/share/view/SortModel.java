/*
 * Holds a display name, the sort letters that PinyinComparator and SortAdapter order and group by,
 * and optionally the contact it was built from.
 */
package org.evtenix.main.share.view;

import org.evtenix.main.sql.dao.core.ContactBean;

/**
 * 按字母排序的列表项：名字、首字母，以及对应的通讯录联系人
 */
public class SortModel {

	private String name;
	private String sortLetters;
	/**
	 * Stays null unless setAddressRelateList is called; neither constructor sets it.
	 */
	private ContactBean addressRelateList;

	public SortModel() {
	}

	public SortModel(String name, String sortLetters) {
		this.name = name;
		this.sortLetters = sortLetters;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public ContactBean getAddressRelateList() {
		return addressRelateList;
	}

	public void setAddressRelateList(ContactBean addressRelateList) {
		this.addressRelateList = addressRelateList;
	}
}
