/*
 * Connects an AbsListView to the pull base: the adapter and listeners go straight to the inner
 * view, and the two readiness checks tell the base when the content sits at its top or bottom. A
 * missing or empty adapter counts as ready at both ends.
 */
package com.evtenix.main.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shared part of the list and grid: the adapter and listeners go to the inner AbsListView, and
 * the ends are reached when its first or last row is fully shown (or it has no rows).
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mRefreshableView.setOnItemLongClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		final ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Positions 0 and 1 are both accepted, so a list whose row 0 is a header still counts as
		// at its start when row 1 is first. Only the top of the first child on screen is then
		// checked against the top padding.
		if (mRefreshableView.getFirstVisiblePosition() <= 1) {
			final View first = mRefreshableView.getChildAt(0);
			if (first != null) {
				return first.getTop() >= mRefreshableView.getPaddingTop();
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		final ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = adapter.getCount() - 1;
		final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			// getChildAt counts from the first visible row, so the index is the difference: first
			// visible 5 and last visible 12 give child 7.
			final View last = mRefreshableView.getChildAt(lastVisiblePosition
					- mRefreshableView.getFirstVisiblePosition());
			if (last != null) {
				// Ready only when that row's bottom lies within the view's height minus its bottom
				// padding.
				return last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
			}
		}
		return false;
	}
}
