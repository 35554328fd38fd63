/*
 * Orders friends by sort letters through PinyinComparator.compare, and breaks ties by the name
 * UserHelper.ShowFriendName gives each friend.
 */
package org.evtenix.main.share.view;

import java.util.Comparator;

import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;

/**
 * 朋友按首字母排序（同一字母按显示名的拼音）
 */
public class LetterComparator implements Comparator<FriendBean> {

	@Override
	public int compare(FriendBean o1, FriendBean o2) {
		return PinyinComparator.compare(o1.getSortLetters(), UserHelper.ShowFriendName(o1),
				o2.getSortLetters(), UserHelper.ShowFriendName(o2));
	}
}
