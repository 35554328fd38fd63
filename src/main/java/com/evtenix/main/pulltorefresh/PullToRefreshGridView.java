package com.evtenix.main.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The inner grid takes the tag's attributes (numColumns, spacing ...), but not its id.
	 */
	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		gv.setId(View.NO_ID);
		return gv;
	}
}
