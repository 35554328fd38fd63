/*
 * Pull target backed by a ScrollView: the start is reached at scroll offset zero, and the end when
 * the scroll reaches the content height minus the view height.
 */
package com.evtenix.main.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The content given inside the tag in XML is added to this ScrollView.
	 */
	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView sv = new ScrollView(context, attrs);
		sv.setId(View.NO_ID);
		return sv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		if (child == null) {
			return true;
		}
		// Content 2000 px tall in an 800 px view is at its end from scrollY 1200. Content shorter
		// than the view gives a negative bound, so it is always ready.
		return mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
	}
}
