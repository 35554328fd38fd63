/*
 * Orders public accounts by sort letters through PinyinComparator.compare, then by publicname; a
 * null letter counts as "#" and sorts last.
 */
package org.evtenix.main.share.view;

import java.util.Comparator;

import org.evtenix.main.sql.dao.core.PublicName;

/**
 * 公众号按首字母排序
 */
public class LetterComparator_Public implements Comparator<PublicName> {

	@Override
	public int compare(PublicName o1, PublicName o2) {
		return PinyinComparator.compare(o1.getSortLetters(), o1.getPublicname(),
				o2.getSortLetters(), o2.getPublicname());
	}
}
