package com.evtenix.main.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.evtenix.main.pulltorefresh.internal.LoadingLayout;

/**
 * A vertical layout holding a loading band, the refreshable view and a second loading band. The
 * bands sit outside the visible area (negative top and bottom padding); pulling the content at its
 * start or end scrolls the whole layout so that a band shows. Released past the band's content the
 * layout goes to refreshing and calls the listener; onRefreshComplete scrolls it back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	static final float FRICTION = 2.0f;
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/**
	 * Which ends of the refreshable view can be pulled.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Called when a pull from the start (down) or from the end (up) is released past the band.
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private ILoadingLayout mLoadingLayoutProxy;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode;
	private int mState = STATE_RESET;
	private boolean mScrollingWhileRefreshingEnabled = false;

	private int mTouchSlop;
	private boolean mIsBeingDragged = false;
	private float mInitialMotionY, mLastMotionX, mLastMotionY;
	private Scroller mScroller;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context, new DecelerateInterpolator());

		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		// The tag's visibility belongs to this layout only; setVisibility on it shows or hides both.
		mRefreshableView.setVisibility(View.VISIBLE);

		addViewInternal(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addViewInternal(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addViewInternal(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Builds the view that is pulled; attrs are those of this layout's XML tag.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the content is at its start, so a pull down shows the header band.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * True when the content is at its end, so a pull up shows the footer band.
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Children given in XML go into the refreshable view (a ScrollView's content).
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	private void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}

	/**
	 * One proxy for both bands: the labels set on it apply to the header and the footer.
	 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		if (mLoadingLayoutProxy == null) {
			mLoadingLayoutProxy = new ILoadingLayout() {
				@Override
				public void setLastUpdatedLabel(CharSequence label) {
					mHeaderLayout.setLastUpdatedLabel(label);
					mFooterLayout.setLastUpdatedLabel(label);
				}

				@Override
				public void setLoadingDrawable(Drawable imageDrawable) {
					mHeaderLayout.setLoadingDrawable(imageDrawable);
					mFooterLayout.setLoadingDrawable(imageDrawable);
				}

				@Override
				public void setPullLabel(CharSequence pullLabel) {
					mHeaderLayout.setPullLabel(pullLabel);
					mFooterLayout.setPullLabel(pullLabel);
				}

				@Override
				public void setRefreshingLabel(CharSequence refreshingLabel) {
					mHeaderLayout.setRefreshingLabel(refreshingLabel);
					mFooterLayout.setRefreshingLabel(refreshingLabel);
				}

				@Override
				public void setReleaseLabel(CharSequence releaseLabel) {
					mHeaderLayout.setReleaseLabel(releaseLabel);
					mFooterLayout.setReleaseLabel(releaseLabel);
				}

				@Override
				public void setTextTypeface(Typeface tf) {
					mHeaderLayout.setTextTypeface(tf);
					mFooterLayout.setTextTypeface(tf);
				}
			};
		}
		return mLoadingLayoutProxy;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			if (isRefreshing()) {
				setState(STATE_RESET);
			}
		}
	}

	/**
	 * When false (the default), the content takes no touches while a refresh runs.
	 */
	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * Ends a refresh: the band scrolls back out of sight.
	 */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(STATE_RESET);
		}
	}

	private boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	private boolean isReadyForPull() {
		switch (mMode) {
		case PULL_FROM_START:
			return isReadyForPullStart();
		case PULL_FROM_END:
			return isReadyForPullEnd();
		case BOTH:
			return isReadyForPullEnd() || isReadyForPullStart();
		default:
			return false;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
				return true;
			}
			checkStartDrag(event);
			break;
		}
		return mIsBeingDragged;
	}

	/**
	 * Starts a drag once the finger has moved further than the touch slop, mostly vertically,
	 * towards an end that may be pulled and that the content has reached.
	 */
	private void checkStartDrag(MotionEvent event) {
		if (isRefreshing() || !isReadyForPull()) {
			return;
		}
		final float y = event.getY(), x = event.getX();
		final float diff = y - mLastMotionY;
		final float oppositeDiff = x - mLastMotionX;
		if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
			if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
				mLastMotionY = y;
				mLastMotionX = x;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_START;
			} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
				mLastMotionY = y;
				mLastMotionX = x;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_END;
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(event);
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == STATE_RELEASE_TO_REFRESH && mOnRefreshListener2 != null) {
					setState(STATE_REFRESHING);
				} else {
					setState(STATE_RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Follows the finger at half its travel and switches the band's label once the pull passes
	 * the band's content.
	 */
	private void pullEvent() {
		final int newScroll;
		final int itemDimension;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			newScroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mHeaderLayout.getContentSize();
		} else {
			newScroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mFooterLayout.getContentSize();
		}
		setHeaderScroll(newScroll);
		if (newScroll != 0) {
			if (itemDimension >= Math.abs(newScroll)) {
				if (mState != STATE_PULL_TO_REFRESH) {
					setState(STATE_PULL_TO_REFRESH);
				}
			} else if (mState != STATE_RELEASE_TO_REFRESH) {
				setState(STATE_RELEASE_TO_REFRESH);
			}
		}
	}

	private LoadingLayout currentLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_RESET:
			mIsBeingDragged = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			smoothScrollTo(0);
			break;
		case STATE_PULL_TO_REFRESH:
			currentLayout().pullToRefresh();
			break;
		case STATE_RELEASE_TO_REFRESH:
			currentLayout().releaseToRefresh();
			break;
		case STATE_REFRESHING:
			currentLayout().refreshing();
			if (mCurrentMode == Mode.PULL_FROM_END) {
				smoothScrollTo(mFooterLayout.getContentSize());
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				smoothScrollTo(-mHeaderLayout.getContentSize());
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
			break;
		}
	}

	private int getMaximumPullScroll() {
		return Math.round(getHeight() / FRICTION);
	}

	private void setHeaderScroll(int value) {
		final int max = getMaximumPullScroll();
		value = Math.min(max, Math.max(-max, value));
		mScroller.forceFinished(true);
		scrollTo(0, value);
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		int from = getScrollY();
		if (from != y) {
			mScroller.startScroll(0, from, 0, y - from, SMOOTH_SCROLL_DURATION_MS);
			postInvalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * The bands are as tall as the furthest pull and kept out of sight by negative padding.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final int max = getMaximumPullScroll();
		mHeaderLayout.getLayoutParams().height = max;
		mFooterLayout.getLayoutParams().height = max;
		setPadding(getPaddingLeft(), -max, getPaddingRight(), -max);
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}
}
