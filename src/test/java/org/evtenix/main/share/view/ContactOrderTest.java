package org.evtenix.main.share.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The contact lists' order: section letter from the name's pinyin, "@" first, "#" last. */
public class ContactOrderTest {

	/** As the lists fill their rows: "u" goes under "@", other names under their first pinyin letter or "#". */
	private static SortModel row(String name) {
		String pinyin = name.equals("u") ? "@" : CharacterParser.getInstance().getSelling(name);
		String letter = pinyin.trim().substring(0, 1).toUpperCase();
		return new SortModel(name, letter.matches("[A-Z@]") ? letter : "#");
	}

	@Test
	public void chineseAndLatinNamesSortByPinyin() {
		assertEquals("zhangsanTom", CharacterParser.getInstance().getSelling("张三Tom"));
		List<SortModel> list = new ArrayList<SortModel>();
		for (String name : new String[] { "赵六", "8号店", "Tom", "张三", "u", "阿里" }) {
			list.add(row(name));
		}
		Collections.sort(list, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (SortModel model : list) {
			names.add(model.getSortLetters() + model.getName());
		}
		assertEquals(Arrays.asList("@u", "A阿里", "TTom", "Z张三", "Z赵六", "#8号店"), names);
	}
}
