/*
 * Supplies ViewPager pages that are built on demand. Each position gets a new centred white
 * TextView that shows its title over a background colour taken from a fixed cycle. The view is
 * added to the container in instantiateItem and removed in destroyItem. The page view itself is
 * the key object the pager tracks, which is why isViewFromObject compares by identity.
 */
package test;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pages for the ViewPager demos: one TextView per title, each on its own colour; the title is
 * also the page title the tab indicators show.
 */
class DemoPagerAdapter extends PagerAdapter {
	private static final int[] COLORS = { 0xFFFF822E, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0 };
	private Context context;
	private String[] titles;

	DemoPagerAdapter(Context context, String[] titles) {
		this.context = context;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TextView page = new TextView(context);
		page.setGravity(Gravity.CENTER);
		page.setTextSize(28);
		page.setTextColor(Color.WHITE);
		// The colours repeat every four pages, so position 5 uses COLORS[1].
		page.setBackgroundColor(COLORS[position % COLORS.length]);
		page.setText(titles[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
