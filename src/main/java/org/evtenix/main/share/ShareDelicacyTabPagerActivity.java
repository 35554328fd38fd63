/*
 * Shows a two-page pager (friend shares and public recommendations) with a tab indicator, a
 * category dropdown on the title, a location label, and map and search buttons. Choosing a
 * category, district or city updates the shared fields and calls refreshData, which passes
 * currentRegion and currentCategory to whichever fragment the adapter last saw as primary.
 * setCityName shows the region and also writes it back to the "evtenix_sp" preferences that init
 * reads on the next launch. init must run before loadView, because the adapter reads the fragment
 * list and the title. setData must run after loadView, because it needs local_position and the
 * adapter.
 */
package org.evtenix.main.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomDialogSelectCategory;
import org.evtenix.main.share.view.CustomDialogSelectCity;
import org.evtenix.main.share.view.viewpager.TabPageIndicator;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.yx.common.lib.core.utils.StrUtil;

public class ShareDelicacyTabPagerActivity extends FragmentActivity {
	public static final int REQUEST_SELECT_CITY = 0x6e;

	private Context context;

	private TextView back, title, search, local_position;
	private ImageView location;
	private ViewPager pager;
	private List<Fragment> list;
	private CommendFragmentListAdapter adapter;
	/**
	 * Its length sets the page count, and its order matches the fragments added to list in init.
	 */
	private String[] titles = new String[] { "朋友分享" ,"公开号推荐" };
	private RegionBean currentDistrict;
	private RegionBean currentProvice;
	private RegionBean currentCity;
	private String recommondTitle;
	private int cid;
	/**
	 * Taken from the launch bundle; when true, setData moves the pager off the first page at
	 * start.
	 */
	private boolean canSkip = false;
	private SharedPreferences preferences;
	/**
	 * Null until a district or city is chosen, so refreshData can pass a null region.
	 */
	private RegionBean currentRegion;
	private CategoryBean currentCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_list_page_tab);
		init();
		loadView();
		setData();
		listenerView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void listenerView() {
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialogFactory
						.createSelectCategory(ShareDelicacyTabPagerActivity.this)
						.showByDropDown(
								currentCategory,
								new CustomDialogSelectCategory.listenerCategory() {

									@Override
									public void getCurrentCategory(
											CategoryBean category) {
										currentCategory = category;
										cid = currentCategory.getCid();
										title.setText(currentCategory.getName());
										// 是否隐藏位置信息
										if (currentCategory.getCid() <= 7000000) {
											location.setVisibility(View.VISIBLE);
										} else {
											location.setVisibility(View.GONE);
										}
										refreshData();
									}
								});

			}
		});
		local_position.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CustomDialogFactory
						.createSelectCity(ShareDelicacyTabPagerActivity.this)
						.showByDropDown(
								currentCity,
								currentDistrict,
								new CustomDialogSelectCity.listenerCity() {

									@Override
									public void getCurrentDistrict(
											RegionBean city, RegionBean district) {

										// The city argument is ignored; the chosen district
										// becomes both the shown region and the search region.
										currentDistrict = district;
										// 设置展示城市
											setCityName();
											currentRegion = district;
											refreshData();

									}

									@Override
									public void changeCity() {

										// 切换城市
										Intent intent = new Intent(context,
												ShareSelectCityActivity.class);

										startActivityForResult(intent,
												REQUEST_SELECT_CITY);

									}
								});
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(
						ShareDelicacyTabPagerActivity.this,
						ShareBDMapActivity.class);

				// Sent here as an int, while the search button sends cid as a string.
				intent.putExtra("cid", cid);

				startActivity(intent);

			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 高级搜索
				Intent search = new Intent(context,
						ShareAdvanceSearchActivity.class);
				// Uses the district id when it has one; otherwise it uses the city id, for example
				// 440300 after the default fallback.
				if (currentDistrict != null
						&& currentDistrict.getRegion_id() != null
						&& !StrUtil.isEmpty(currentDistrict.getRegion_id()
								.toString())) {
					search.putExtra("regionid",
							String.valueOf(currentDistrict.getRegion_id()));
				} else {
					search.putExtra("regionid",
							String.valueOf(currentCity.getRegion_id()));
				}
				search.putExtra("currentCity", currentCity);
				search.putExtra("currentDistrict", currentDistrict);
				search.putExtra("cid", String.valueOf(cid));
				startActivity(search);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_CITY) {
			if (data != null
					&& data.getSerializableExtra("regionBean") != null) {
				currentCity = (RegionBean) data
						.getSerializableExtra("regionBean");
				// Clearing the district makes setCityName show and save the new city alone.
				currentDistrict = new RegionBean();
				setCityName();
				currentRegion = currentCity;
				refreshData();
			}
		}
	}

	private void loadView() {
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		search = (TextView) findViewById(R.id.search);
		location = (ImageView) findViewById(R.id.location);
		local_position = (TextView) findViewById(R.id.local_position);
		title.setText(recommondTitle);
		// 是否隐藏位置信息
		if (cid <= 7000000) {
			location.setVisibility(View.VISIBLE);
		} else {
			location.setVisibility(View.GONE);
		}

		// Must follow init, since getItem reads list.
		adapter = new CommendFragmentListAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.share_list_pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.share_list_indicator);
		indicator.setViewPager(pager);

	}

	/**
	 * Only the current fragment is searched, and nothing happens if the adapter has not yet
	 * recorded a fragment for that page.
	 */
	public void refreshData() {
		adapter.currentDoSearch(currentRegion,currentCategory);

	}

	/**
	 * Keeps the page most recently made primary and the fragment instance for each page, so
	 * searches reach the visible one.
	 */
	private class CommendFragmentListAdapter extends FragmentPagerAdapter {

		ShareDelicacyFragmentFriend currentFriend;
		ShareDelicacyFragmentPublic currentpublic;
		private int currenttab = 0;

		public CommendFragmentListAdapter(FragmentManager fm) {
			super(fm);
		}

		public void currentDoSearch(RegionBean region,CategoryBean currentCategory) {
			if (currenttab == 0) {
				if (currentFriend != null) {
					currentFriend.doSearch(region,currentCategory);
				}
			} else {
				if (currentpublic != null) {
					currentpublic.doSearch(region,currentCategory);
				}
			}
		}

		/**
		 * Toggles between page 0 and page 1 from the page last recorded as primary.
		 */
		public void skipTab() {
			if (currenttab == 0) {
				if (pager != null) {
					pager.setCurrentItem(1);
				}
			} else {
				if (pager != null) {
					pager.setCurrentItem(0);
				}
			}

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// The ViewPager calls this when a page becomes primary; the casts assume position 0
			// holds the friend fragment and 1 the public one.
			currenttab = position;
			if (currenttab == 0) {
				currentFriend = (ShareDelicacyFragmentFriend) object;
			} else {
				currentpublic = (ShareDelicacyFragmentPublic) object;
			}

			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances created once in init rather than new fragments.
			return list.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

	}

	private void init() {

		currentDistrict = new RegionBean();
		currentCity = new RegionBean();
		currentProvice = new RegionBean();
		currentCategory = new CategoryBean();

		context = this;
		Bundle bundle = this.getIntent().getBundleExtra("from_share");
		recommondTitle = bundle.getString("recommondTitle");
		cid = bundle.getInt("cid");
		// Defaults to false when the bundle has no "canSkip" entry.
		canSkip = bundle.getBoolean("canSkip", false);

		preferences = getSharedPreferences("evtenix_sp", MODE_PRIVATE);
		String region_id = preferences.getString("region_id", "0") ;
		String region_city = preferences.getString("city", "") ;
		
		String region_district = preferences.getString("district", "") ;
		
		// The same restore rule as the tab activity: an id of "0" or an empty city falls back to
		// the default.
		if (region_id.equals("0")) {
			setDefaultCity();
		} else {
			if (region_city.equals("")) {
				setDefaultCity();
			} else {
				
				currentDistrict.setRegion_name(region_district) ;
				currentCity.setRegion_name(region_city);
				if (! StrUtil.isEmpty(region_id)) {
					currentCity.setRegion_id(Integer.valueOf(region_id)) ;
				} else {
					currentCity.setRegion_id(0) ;
				}
				currentProvice.setRegion_name("");
			}
		}
		list = new ArrayList<Fragment>();
		list.add(new ShareDelicacyFragmentFriend());
		list.add(new ShareDelicacyFragmentPublic());
	}

	private void setDefaultCity() {
		currentDistrict.setParent_id(440300);
		currentDistrict.setRegion_name("");
		currentCity.setRegion_name("深圳市");
		currentCity.setRegion_id(440300);
		currentProvice.setRegion_name("广东");
	}

	private void setData() {
		// For cid 3000000 the city and district names become "线上" and setCityName is skipped, so
		// nothing is written to preferences.
		if (cid == 3000000) {
			local_position.setText("线上");
			currentCity.setRegion_name("线上");
			currentDistrict.setRegion_name("线上");
		} else {
			setCityName();
		}
		
		// Builds the initial category from cid so the dropdown opens on it;
		// StrUtil.getCategoryByCid supplies the name.
		currentCategory.setByname("");
		currentCategory.setName(StrUtil.getCategoryByCid(cid));
		currentCategory.setCid(cid);
		
		if (canSkip) {
			skipTab();
		}

	}

	/**
	 * With no district name, shows and saves the city name and id and clears the saved district.
	 * Otherwise it shows the district name and saves that name and the district id under "city"
	 * and "region_id". commit writes synchronously, and any exception is printed and ignored.
	 */
	private void setCityName() {

		if (StrUtil.isEmpty(currentDistrict.getRegion_name())) {
			local_position.setText(currentCity.getRegion_name());
			// 存储城市
			try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("city", currentCity.getRegion_name());
			editor.putString("district", "");
			editor.putString("region_id",String.valueOf(currentCity.getRegion_id()));
			editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			local_position.setText(currentDistrict.getRegion_name());
			// 存储区域
			try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("city", currentDistrict.getRegion_name());
			editor.putString("district", "");
			editor.putString("region_id",String.valueOf(currentDistrict.getRegion_id()));
			editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Does nothing until loadView has created the adapter.
	 */
	public void skipTab() {
		if (adapter != null) {
			adapter.skipTab();
		}

	}
}
