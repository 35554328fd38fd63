package test;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import org.galvomex.R;
import org.evtenix.main.share.view.viewpager.TabPageIndicator;

/**
 * Demo: a navigation bar with more tabs than fit, which rolls sideways to keep the current page's
 * tab in view (the app's TabPageIndicator over a ViewPager).
 */
public class RollNavigationBarDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_tab_viewpager);
		ViewPager viewpager = (ViewPager) findViewById(R.id.demo_viewpager);
		viewpager.setAdapter(new DemoPagerAdapter(this, new String[] { "推荐", "美食", "娱乐", "购物", "旅游", "酒店",
				"丽人", "运动", "教育", "汽车" }));
		((TabPageIndicator) findViewById(R.id.demo_tabs)).setViewPager(viewpager);
	}
}
