/*
 * Pages ShareCommendDetailFragment instances built from a flat map keyed by page position, and
 * relays key, menu, collect, config and share-owner calls to whichever fragment the pager
 * currently shows. That fragment is recorded in setPrimaryItem, so every relay method does nothing
 * until some page has become primary.
 */
package org.evtenix.main.share.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import org.evtenix.main.share.ShareCommendDetailFragment;
import org.evtenix.main.sql.dao.sdcard.CommendBean;

public class ShareCommendDetailAdapter extends FragmentPagerAdapter {

	private Map<String, Object> maps;
	/**
	 * Set by setPrimaryItem and null until the pager picks a primary page, which is why each relay
	 * method checks it first.
	 */
	private ShareCommendDetailFragment currentFragment;

	public ShareCommendDetailAdapter(FragmentManager fm,
			Map<String, Object> datas) {
		super(fm);
		maps = datas;
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
		if (currentFragment != null) {
			currentFragment.onKeyDown(keyCode, event);
		}
	}

	public void dealNetMind(Intent intent) {
		if (currentFragment != null) {
		}
	}

	public void morePopWindow(TextView addTextView) {
		if (currentFragment != null) {
			currentFragment.morePopWindow(addTextView);
		}
	}

	public void onClickCollect() {
		if (currentFragment != null) {
			currentFragment.onClickCollect();
		}
	}

	public void configData() {
		if (currentFragment != null) {
			currentFragment.configData();
		}
	}
	
	public void isMyshare(boolean ismyshare,CommendBean intentBean) {
		if (currentFragment != null) {
			currentFragment.isMyshare(ismyshare,intentBean);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		currentFragment = ((ShareCommendDetailFragment) object);
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Fragment getItem(int position) {
		ShareCommendDetailFragment fragment = null;
		try {
			// Keys are the page index plus a suffix, so page 2 reads "2_ismyshare" and "2_bean";
			// unboxing a missing flag throws, which the catch below turns into a null fragment.
			boolean ismyshare = (Boolean) maps.get(position + "_ismyshare");
			CommendBean bean = (CommendBean) maps.get(position + "_bean");
			fragment = ShareCommendDetailFragment.newInstance(bean, ismyshare);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return "";
	}

	@Override
	public int getCount() {
		// Counts three map entries per page, so a map of 9 entries gives 3 pages, and integer
		// division drops any remainder.
		return maps.size() / 3;
	}

}
