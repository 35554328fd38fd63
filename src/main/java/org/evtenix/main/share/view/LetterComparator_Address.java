/*
 * Orders contacts by sort letters through PinyinComparator.compare, then by realname; a null
 * letter counts as "#" and sorts last.
 */
package org.evtenix.main.share.view;

import java.util.Comparator;

import org.evtenix.main.sql.dao.core.ContactBean;

/**
 * 通讯录联系人按首字母排序
 */
public class LetterComparator_Address implements Comparator<ContactBean> {

	@Override
	public int compare(ContactBean o1, ContactBean o2) {
		return PinyinComparator.compare(o1.getSortLetters(), o1.getRealname(),
				o2.getSortLetters(), o2.getRealname());
	}
}
