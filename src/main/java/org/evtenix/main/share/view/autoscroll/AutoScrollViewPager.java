/*
 * Adds timed paging to ViewPager. startAutoScroll sets isAutoScroll and queues a delayed message.
 * ScrollHandler turns one page with scrollOnce on each message and queues the next, so the loop
 * runs only while isAutoScroll stays true. dispatchTouchEvent stops the loop on ACTION_DOWN and
 * restarts it on UP or CANCEL, using isStopByTouch so that it restarts only what the touch itself
 * stopped.
 */
package org.evtenix.main.share.view.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * 自动轮播的ViewPager: once started it turns to the next page every few seconds. A finger on the
 * pager pauses the turning, and lifting it goes on.
 */
public class AutoScrollViewPager extends ViewPager {
	/** 轮播间隔(毫秒) */
	public static final int DEFAULT_INTERVAL = 3000;
	private static final int SCROLL_WHAT = 0;

	private boolean isAutoScroll = false;
	/**
	 * Set only when a touch stopped a running loop, so a tap on a pager that was never started
	 * does not start it.
	 */
	private boolean isStopByTouch = false;
	private final Handler handler = new ScrollHandler(this);

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public boolean isAutoScroll() {
		return isAutoScroll;
	}

	private void sendScrollMessage() {
		// Removing first keeps at most one pending turn, so calling start twice does not double
		// the speed.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, DEFAULT_INTERVAL);
	}

	/**
	 * 翻到下一页
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With one page or none nothing moves, but the handler still re-queues, so the timer keeps
		// running.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// With a count of 5 and current page 4, next is 5, so the pager jumps back to 0.
		setCurrentItem(next < adapter.getCount() ? next : 0, true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStopByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
			isStopByTouch = false;
			startAutoScroll();
		}
		// The event is always passed on, so swiping still works while auto-scroll is paused.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Holds the pager weakly, so a queued turn does not keep a closed screen alive.
	 */
	private static class ScrollHandler extends Handler {
		private final WeakReference<AutoScrollViewPager> mPager;

		ScrollHandler(AutoScrollViewPager pager) {
			mPager = new WeakReference<AutoScrollViewPager>(pager);
		}

		@Override
		public void handleMessage(Message msg) {
			AutoScrollViewPager pager = mPager.get();
			// A message arriving after the pager is gone or stopped does nothing and is not
			// re-queued, which ends the loop.
			if (msg.what == SCROLL_WHAT && pager != null && pager.isAutoScroll) {
				pager.scrollOnce();
				pager.sendScrollMessage();
			}
		}
	}
}
