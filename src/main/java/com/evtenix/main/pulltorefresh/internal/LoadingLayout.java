/*
 * Builds the band shown beside the pulled content: a small spinner and a label, with an optional
 * grey second line, inside a horizontal row. The owner drives it through pullToRefresh,
 * releaseToRefresh, refreshing and reset. These swap the label and show the spinner only while
 * refreshing. The spinner's visibility also serves as the refreshing flag when labels are changed
 * later. getContentSize gives the row's height, which the owner uses as the distance a pull must
 * pass.
 */
package com.evtenix.main.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtenix.main.pulltorefresh.ILoadingLayout;

/**
 * The band shown above (header) or below (footer) the refreshable view while it is pulled. Built
 * in code: a spinner beside a label and an optional "last updated" line. The band itself is as
 * tall as the owner makes it; its content sits at the edge that meets the refreshable view.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final LinearLayout mInnerLayout;
	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mSubLabel;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	/**
	 * @param header true for the band above the content, false for the one below it
	 */
	public LoadingLayout(Context context, boolean header) {
		super(context);
		int pad = dp(10);

		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		mInnerLayout.setGravity(Gravity.CENTER);
		mInnerLayout.setPadding(pad, pad, pad, pad);

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		// INVISIBLE rather than GONE keeps the spinner's 20 dp slot, so the label does not shift
		// when the spinner appears.
		mProgress.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(dp(20), dp(20));
		plp.rightMargin = pad;
		mInnerLayout.addView(mProgress, plp);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.parseColor("#575757"));
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		texts.addView(mLabel);
		mSubLabel = new TextView(context);
		mSubLabel.setTextColor(Color.parseColor("#999999"));
		mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mSubLabel.setVisibility(View.GONE);
		texts.addView(mSubLabel);
		mInnerLayout.addView(texts);

		// The header's row sits at its bottom and the footer's at its top, so each row lies at the
		// edge next to the content and comes into view first as the band is pulled in.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, header ? Gravity.BOTTOM : Gravity.TOP);
		addView(mInnerLayout, lp);

		if (header) {
			mPullLabel = "下拉刷新";
			mReleaseLabel = "松开刷新";
		} else {
			mPullLabel = "上拉加载更多";
			mReleaseLabel = "松开加载更多";
		}
		mRefreshingLabel = "正在加载...";
		// Shows the pull text and hides the spinner as the starting state.
		reset();
	}

	private int dp(int value) {
		// Example: at density 2.0, dp(10) gives 20 px and dp(20) gives 40 px.
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Height of the visible content; pulling past it arms the refresh.
	 */
	public int getContentSize() {
		int h = mInnerLayout.getHeight();
		// Before the first layout the height is 0, so the row is measured without constraints to
		// get its natural height.
		if (h == 0) {
			mInnerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h = mInnerLayout.getMeasuredHeight();
		}
		return h;
	}

	public void pullToRefresh() {
		mLabel.setText(mPullLabel);
	}

	public void releaseToRefresh() {
		mLabel.setText(mReleaseLabel);
	}

	public void refreshing() {
		mLabel.setText(mRefreshingLabel);
		mProgress.setVisibility(View.VISIBLE);
	}

	public void reset() {
		mLabel.setText(mPullLabel);
		mProgress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mProgress.setIndeterminateDrawable(imageDrawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		// While not refreshing, the shown label is replaced right away; during a refresh only the
		// stored text changes, and it appears after reset.
		if (mProgress.getVisibility() != View.VISIBLE) {
			mLabel.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		// The refreshing text shows at once only while the spinner is visible; otherwise it waits
		// for the next refreshing call.
		if (mProgress.getVisibility() == View.VISIBLE) {
			mLabel.setText(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		// Only stored; the text appears on the next releaseToRefresh call.
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		// Only the main label takes the typeface; the second line keeps its own.
		mLabel.setTypeface(tf);
	}
}
