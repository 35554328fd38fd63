/*
 * Builds a row of text tabs inside a horizontal scroller from a ViewPager's adapter and keeps it
 * in step with the pager. setViewPager makes this view the pager's page listener, creates one tab
 * per page and highlights the current one. A tab tap calls setCurrentItem, and the pager's
 * onPageSelected then drives selectTab, which recolours the tabs and posts a scroll that centres
 * the chosen one. Every page callback is forwarded to mListener. Calling setViewPager again with
 * the same pager returns early, so later changes to the adapter's count or titles do not rebuild
 * the tabs.
 */
package org.evtenix.main.share.view.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签页指示器: one tab per page of the ViewPager, titled by the adapter's getPageTitle. Tabs
 * share the width when they fit and scroll sideways when they do not. A tap on a tab turns the
 * pager to it; the page shown is the highlighted tab. The indicator listens to the pager itself,
 * so a screen's own page listener is given to the indicator.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;
	/**
	 * Pending centring scroll, kept so that a newer selection can cancel it and detaching can
	 * remove it.
	 */
	private Runnable mTabSelector;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the tab row to the scroller's width when the tabs are narrower, so the
		// weighted tabs share that width.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		// The same pager returns early, which means the tabs are not rebuilt.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaches from the old pager so that it stops calling this indicator.
			mViewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			// The adapter must be set on the pager before this call; otherwise it throws.
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		// Old tabs are cleared so that each tab's index equals its page index.
		mTabLayout.removeAllViews();
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		mSelectedTabIndex = view.getCurrentItem();
		// Highlights the current page right away instead of waiting for a page change.
		selectTab(mSelectedTabIndex);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void addTab(final int index, CharSequence text) {
		TextView tab = new TextView(getContext());
		// 10dp padding; at density 1.5 it is 15px.
		int pad = Math.round(10 * getResources().getDisplayMetrics().density);
		tab.setPadding(pad, pad, pad, pad);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setText(text);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The highlight is not changed here; it follows later through onPageSelected.
				mViewPager.setCurrentItem(index);
			}
		});
		// Zero width with weight 1 gives each tab an equal share of the row's width.
		mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	private void selectTab(int item) {
		mSelectedTabIndex = item;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final TextView child = (TextView) mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			// The selected tab gets the first colour and the others the second.
			child.setTextColor(Color.parseColor(isSelected ? "#FF822E" : "#575757"));
			if (isSelected) {
				animateToTab(i);
			}
		}
	}

	/**
	 * Scrolls so that the selected tab stands in the middle.
	 */
	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		// Cancels an older pending scroll so that only the latest selection scrolls.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// The sizes are read when the runnable runs, giving newly added tabs a chance to
				// be laid out. For a tab at left 400, tab width 100 and scroller width 300, the
				// result is 400 - 100 = 300.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A scroll still pending is removed so that it does not run on a detached view.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The tab is selected before forwarding, so the listener already sees the new highlight.
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
