/*
 * Passes the new vertical offset to a single registered listener each time ScrollView reports a
 * scroll change; the horizontal and previous offsets are dropped. With no listener set, it scrolls
 * like a plain ScrollView.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical offset on every scroll.
 */
public class CustomScrollView extends ScrollView {
	/**
	 * Only one listener is held; a later setOnScrollListener call replaces it, and null stops the
	 * reports.
	 */
	private OnScrollListener onScrollListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		/**
		 * @param scrollY 当前的纵向滚动距离
		 */
		public void onScroll(int scrollY);
	}
}
