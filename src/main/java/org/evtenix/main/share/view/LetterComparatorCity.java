/*
 * Orders regions by sort letters through PinyinComparator.compare, then by region_name; a null
 * letter counts as "#" and sorts last.
 */
package org.evtenix.main.share.view;

import java.util.Comparator;

import org.evtenix.main.sql.dao.common.RegionBean;

/**
 * 城市按首字母排序
 */
public class LetterComparatorCity implements Comparator<RegionBean> {

	@Override
	public int compare(RegionBean o1, RegionBean o2) {
		return PinyinComparator.compare(o1.getSortLetters(), o1.getRegion_name(),
				o2.getSortLetters(), o2.getRegion_name());
	}
}
