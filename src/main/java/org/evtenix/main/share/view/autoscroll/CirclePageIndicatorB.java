/*
 * Draws a row of dots for the pages of an AutoScrollViewPager. setViewPager registers this view as
 * the pager's page listener, and onPageSelected stores the new position and redraws. onDraw marks
 * the dot at that position modulo the number of adverts. getRealCount asks an
 * AdvertImagePagerAdapter for its real count, so an endless adapter gives one dot per advert
 * rather than Integer.MAX_VALUE. onMeasure sizes the view to fit the dots plus padding.
 */
package org.evtenix.main.share.view.autoscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图的圆点指示器: one dot per advert, centred, the current one filled white and the others
 * half transparent. With the endless advert adapter the page is taken modulo the real count.
 */
public class CirclePageIndicatorB extends View implements ViewPager.OnPageChangeListener {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The radius is 3dp; at density 2 it is 6px.
	 */
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicatorB(Context context) {
		this(context, null);
	}

	public CirclePageIndicatorB(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintPage.setColor(Color.parseColor("#88FFFFFF"));
		mPaintFill.setColor(Color.WHITE);
	}

	public void setViewPager(AutoScrollViewPager view) {
		mViewPager = view;
		// This replaces any listener set earlier through the same method on that pager.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		// The dot count may have changed with the new pager, so the view is measured again.
		requestLayout();
		invalidate();
	}

	private int getRealCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return 0;
		}
		if (adapter instanceof AdvertImagePagerAdapter) {
			return ((AdvertImagePagerAdapter) adapter).getRealCount();
		}
		return adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = getRealCount();
		if (count == 0) {
			return;
		}
		// Dots are spaced three radii apart. With 4 dots and r = 6: total = 48 + 54 = 102, and in
		// a width of 300 without padding left = 99, so the centres are at 105, 141, 177 and 213.
		final float gap = mRadius * 3;
		final float total = count * 2 * mRadius + (count - 1) * gap;
		final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// mCurrentPage can be large with the endless adapter; page 10 with 4 adverts lights dot 2.
		final int current = mCurrentPage % count;
		for (int i = 0; i < count; i++) {
			float cx = left + mRadius + i * (2 * mRadius + gap);
			canvas.drawCircle(cx, cy, mRadius, i == current ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getRealCount();
		// Same width as onDraw uses, plus 1px for rounding. Math.max keeps a zero count from
		// adding a negative gap, so with no pages the width is padding + 1.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius * 3 + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		// resolveSize honours an exact or at-most size from the parent.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}
}
