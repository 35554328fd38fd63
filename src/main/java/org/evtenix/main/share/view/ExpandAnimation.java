package org.evtenix.main.share.view;

import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起动画 for a panel in a vertical LinearLayout. A panel that is shown slides closed (its
 * bottom margin goes from 0 to minus its height) and ends GONE; a hidden one is made VISIBLE and
 * slides open (its bottom margin goes back to 0). Each new animation toggles once.
 */
public class ExpandAnimation extends Animation {
	private View mAnimatedView;
	private MarginLayoutParams mViewLayoutParams;
	private int mMarginStart, mMarginEnd;
	private boolean mHideAtEnd = false;
	private boolean mWasEndedAlready = false;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (MarginLayoutParams) view.getLayoutParams();
		mHideAtEnd = (view.getVisibility() == View.VISIBLE);
		mMarginStart = mViewLayoutParams.bottomMargin;
		mMarginEnd = (mMarginStart == 0 ? (0 - view.getHeight()) : 0);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if (mHideAtEnd) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mWasEndedAlready = true;
		}
	}
}
