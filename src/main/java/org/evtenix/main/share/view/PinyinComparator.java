/*
 * Ranks two entries by their sort letters, and compares names only when the letters tie, so every
 * letter comparator in the package gives the same order. A null letter is treated as "#". Tied
 * letters fall back to the lowercased strings CharacterParser.getSelling returns.
 */
package org.evtenix.main.share.view;

import java.util.Comparator;

/**
 * 按首字母排序："@" 在最前，"#" 在最后，同一字母再按名字的拼音排。
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		return compare(o1.getSortLetters(), o1.getName(), o2.getSortLetters(), o2.getName());
	}

	/**
	 * 字母族比较器共用：先比首字母，再比名字的拼音。
	 */
	static int compare(String letters1, String name1, String letters2, String name2) {
		int byLetter = compareLetters(letters1 == null ? "#" : letters1,
				letters2 == null ? "#" : letters2);
		if (byLetter != 0) {
			return byLetter;
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(name1).toLowerCase().compareTo(
				parser.getSelling(name2).toLowerCase());
	}

	private static int compareLetters(String l1, String l2) {
		if (l1.equals(l2)) {
			return 0;
		}
		// The "@" test comes before the "#" test, so "@" against "#" gives -1. Other letters
		// compare as strings; for example, "B" against "C" is negative.
		if (l1.equals("@") || l2.equals("#")) {
			return -1;
		}
		if (l1.equals("#") || l2.equals("@")) {
			return 1;
		}
		return l1.compareTo(l2);
	}
}
