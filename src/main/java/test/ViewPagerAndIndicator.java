/*
 * Binds a four-page DemoPagerAdapter to an AutoScrollViewPager and a circle indicator. Unlike
 * SlidePageViewDemoActivity, no lifecycle method here starts or stops scrolling.
 */
package test;

import android.app.Activity;
import android.os.Bundle;

import org.galvomex.R;
import org.evtenix.main.share.view.autoscroll.AutoScrollViewPager;
import org.evtenix.main.share.view.autoscroll.CirclePageIndicatorB;

/**
 * Demo: a ViewPager turned by hand, with a dot indicator that follows the page.
 */
public class ViewPagerAndIndicator extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_viewpager_indicator);
		// Uses the same layout and view ids as SlidePageViewDemoActivity; only the page titles
		// differ.
		AutoScrollViewPager viewpager = (AutoScrollViewPager) findViewById(R.id.demo_viewpager);
		viewpager.setAdapter(new DemoPagerAdapter(this, new String[] { "first", "second", "third", "four" }));
		((CirclePageIndicatorB) findViewById(R.id.demo_indicator)).setViewPager(viewpager);
	}
}
