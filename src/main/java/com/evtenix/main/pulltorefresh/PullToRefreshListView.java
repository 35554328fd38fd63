package com.evtenix.main.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The inner list takes the tag's attributes (divider, selector ...) and keeps an empty,
	 * unselectable header row, so its item positions start at 1.
	 */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}
}
