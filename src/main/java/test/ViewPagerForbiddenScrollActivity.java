package test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.galvomex.R;
import org.evtenix.main.share.view.viewpager.TabPageIndicator;

/**
 * Demo: a ViewPager that a swipe does not turn; only the tabs above it change the page.
 */
public class ViewPagerForbiddenScrollActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_viewpager_forbidden);
		ViewPager viewpager = (ViewPager) findViewById(R.id.demo_viewpager);
		viewpager.setAdapter(new DemoPagerAdapter(this, new String[] { "first", "second", "third" }));
		((TabPageIndicator) findViewById(R.id.demo_tabs)).setViewPager(viewpager);
	}

	/**
	 * 禁止滑动的ViewPager: touches are left to its pages, so only setCurrentItem turns it.
	 */
	public static class ForbiddenScrollViewPager extends ViewPager {

		public ForbiddenScrollViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return false;
		}
	}
}
