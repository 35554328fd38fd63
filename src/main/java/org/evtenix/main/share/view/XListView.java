/*
 * Drives the header's height and the footer content's bottom margin from the finger in
 * onTouchEvent, then animates them back with one Scroller that computeScroll reads each frame.
 * mPullRefreshing and mPullLoading block a second refresh or load until stopRefresh or
 * stopLoadMore clears them. The header exists from construction, while the footer row is added on
 * the first setAdapter call; setPullLoadEnable only touches the footer content, so it can be
 * called before or after that.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的ListView. Row 0 is a header whose height follows a pull down at the top of
 * the list; released taller than its content it calls onRefresh and stays open until
 * stopRefresh. The last row is a footer ("查看更多") shown only when loading more is enabled; a
 * tap on it, or a pull up at the end of the list, calls onLoadMore until stopLoadMore. Both rows
 * are unselectable, so adapter rows start at position 1.
 */
public class XListView extends ListView {
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过此距离(px)松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 手指移动距离与视图移动距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is in progress; onTouchEvent then takes the current raw y, so a move
	 * without a seen down still has a starting point.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * SCROLLBACK_HEADER or SCROLLBACK_FOOTER: tells computeScroll which view the shared scroller
	 * is animating.
	 */
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHintText;
	private TextView mHeaderTimeText;
	/**
	 * Full height of the header content, 60dp; pulling the header past it arms a refresh, and a
	 * running refresh holds the header at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHintText;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Set once the footer row has been added, so later setAdapter calls do not add it again.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());

		mHeaderViewHeight = dp(60);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(dp(20), dp(20));
		plp.rightMargin = dp(10);
		mHeaderContent.addView(mHeaderProgress, plp);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mHeaderHintText = newText(context, 14, "#575757");
		mHeaderHintText.setText("下拉刷新");
		texts.addView(mHeaderHintText);
		mHeaderTimeText = newText(context, 11, "#999999");
		texts.addView(mHeaderTimeText);
		mHeaderContent.addView(texts);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		// The header row starts at height 0, hidden; setHeaderVisibleHeight changes this layout
		// height, and Gravity.BOTTOM keeps the content at the bottom of the opening row.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(0, dp(10), 0, dp(10));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		mFooterHintText = newText(context, 14, "#575757");
		mFooterHintText.setText("查看更多");
		mFooterContent.addView(mFooterHintText);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Hidden until setPullLoadEnable(true), which also installs the tap handler.
		mFooterContent.setVisibility(View.GONE);
	}

	private TextView newText(Context context, int sp, String color) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.parseColor(color));
		return tv;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次, 且在setAdapter之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否允许上拉加载
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling clears any load still marked as running and shows the idle text, so the
			// footer can start a load again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterLoading(false);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新, 收起头部
	 */
	public void stopRefresh() {
		// Does nothing when no refresh is running, so extra calls change nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHintText.setText("下拉刷新");
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	/**
	 * 头部显示的刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeText.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHintText.setText(loading ? "正在加载..." : "查看更多");
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamped at 0 because an upward finger move passes a negative delta: 30 px open plus -50
		// gives 0, not -20.
		if (height < 0) {
			height = 0;
		}
		mHeaderView.getLayoutParams().height = height;
		mHeaderView.requestLayout();
	}

	private void updateHeaderHeight(float delta) {
		// Adds to the current height; it is called with deltaY / 1.8, so a 90 px finger move opens
		// the header 50 px.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Example: at density 2 the content is 120 px, so a 121 px header shows 松开刷新 and a 120
			// px one shows 下拉刷新.
			mHeaderHintText.setText(getHeaderVisibleHeight() > mHeaderViewHeight ? "松开刷新" : "下拉刷新");
		}
		// Keeps the list scrolled to row 0 while the header grows.
		setSelection(0);
	}

	/**
	 * 头部回弹: to its full content height while refreshing, else closed.
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// A running refresh at or below full height is left as it is; only an overshoot scrolls
		// back to mHeaderViewHeight.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// Scrolls from the current height by the difference: at 200 px while refreshing, with a
		// 120 px content height, it moves by -80 over 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin = margin;
		mFooterContent.requestLayout();
	}

	private void updateFooterHeight(float delta) {
		// delta is the upward finger move divided by 1.8, so the margin grows on a pull up and
		// shrinks on a move down.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			mFooterHintText.setText(height > PULL_LOAD_MORE_DELTA ? "松开加载更多" : "查看更多");
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// A tap or release during a load does nothing until stopLoadMore clears mPullLoading.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the finger only while the first row is in view and the header is
			// already open or the finger moves down, so a move back up can close it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Checked only when the header branch does not apply; -deltaY turns an upward move
				// with the last row in view into a positive margin change.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up, cancel and any other action end the gesture; -1 makes the next event start a
			// fresh measurement.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Example: releasing at 130 px against a 120 px content height calls onRefresh,
				// and resetHeaderHeight then brings the header back to 120 px rather than 0.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHintText.setText("正在加载...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// A release with more than 50 px of margin starts a load; the margin then scrolls
				// back to 0 whether or not a load started.
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event also reaches ListView, so normal scrolling and row clicks work alongside the
		// pull handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame writes its current value to the header height or the
		// footer margin, as mScrollBack selects, and postInvalidate requests the next frame until
		// it finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
