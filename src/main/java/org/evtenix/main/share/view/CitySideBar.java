package org.evtenix.main.share.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 城市选择的索引条: the letter bar with two entries on top for the rows the city screen puts
 * above the letters, "定位" (current location) and "热门" (hot cities). Its listener type is the
 * inherited CitySideBar.OnTouchingLetterChangedListener.
 */
public class CitySideBar extends SideBar {
	private static final String[] CITY_LETTERS = { "定位", "热门", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z", "#" };

	public CitySideBar(Context context) {
		super(context);
		letters = CITY_LETTERS;
	}

	public CitySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		letters = CITY_LETTERS;
	}

	public CitySideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		letters = CITY_LETTERS;
	}
}
