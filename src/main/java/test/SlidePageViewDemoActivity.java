/*
 * Shows four numbered pages in an AutoScrollViewPager with a circle indicator bound to it, and
 * ties automatic scrolling to the activity's foreground lifetime.
 */
package test;

import android.app.Activity;
import android.os.Bundle;

import org.galvomex.R;
import org.evtenix.main.share.view.autoscroll.AutoScrollViewPager;
import org.evtenix.main.share.view.autoscroll.CirclePageIndicatorB;

/**
 * Demo: pages that slide by themselves (the app's AutoScrollViewPager), with the dots under them.
 */
public class SlidePageViewDemoActivity extends Activity {
	private AutoScrollViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_viewpager_indicator);
		viewpager = (AutoScrollViewPager) findViewById(R.id.demo_viewpager);
		viewpager.setAdapter(new DemoPagerAdapter(this, new String[] { "1", "2", "3", "4" }));
		((CirclePageIndicatorB) findViewById(R.id.demo_indicator)).setViewPager(viewpager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scrolling is started on each resume and stopped in onPause, so it is halted whenever the
		// activity leaves the foreground and restarted when it returns.
		viewpager.startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		viewpager.stopAutoScroll();
	}
}
