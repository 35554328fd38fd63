/*
 * Lets the user pick a city from a list grouped by letter, then hands the choice back to the
 * caller. onCreate hides the list behind a progress bar, starts location updates, and reads every
 * city on a background thread. On that thread each city gets a pinyin-based sort letter and the
 * shared list is sorted. Message 1 then runs on the main thread: it puts the hot cities and a
 * location row in front, attaches the adapter and builds the search dialog. Tapping a row, the
 * location button or a search hit saves the city to shared preferences and finishes with
 * RESULT_OK.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.share.view.CitySideBar;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomSearchDialog;
import org.evtenix.main.share.view.LetterComparatorCity;
import org.evtenix.main.share.view.SortModel;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * @description 地址
 * 
 */
public class ShareSelectCityActivity extends YSBaseActivity {

	/**
	 * Stays null until message 1 is handled, so taps on the search bar before loading ends do
	 * nothing.
	 */
	CustomSearchDialog customSearchView;
	private ListView cityListView;
	private Context context;
	/**
	 * The adapter holds this same list instance, and the loader thread and click handlers also use
	 * it. After loading it holds the location row at index 0, then the hot cities, then the sorted
	 * cities.
	 */
	private LinkedList<RegionBean> list;
	private SelectCityAdapter adapter;
	private CitySideBar sideBar;
	private TextView dialog;
	private LinearLayout search_linear;
	private LinearLayout titlebar;
	private TextView back_btn, title, addfriend;
	private LinearLayout progressBar_ll;
	private LocationClient mLocationClient;
	private String mPageName = ShareSelectCityActivity.class.getSimpleName();
	/**
	 * The handler keeps only a weak reference, so a queued message does not keep a finished
	 * activity alive.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_select_city_list);
		// Order matters: init creates the list and adapter before InitLocation calls
		// notifyDataSetChanged, and loadView finds the views before setData and listenerView use
		// them.
		init();
		loadView();
		setData();
		InitLocation();
		getData();
		listenerView();
	}

	private void init() {
		context = this;
		list = new LinkedList<RegionBean>();
		adapter = new SelectCityAdapter(context, list);
		mLocationClient = MainApplication.getInstance().mLocationClient;

	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		search_linear = (LinearLayout) findViewById(R.id.search_linear);
		cityListView = (ListView) findViewById(R.id.city_list_view);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		title = (TextView) titlebar.findViewById(R.id.title);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		sideBar = (CitySideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		progressBar_ll = (LinearLayout) findViewById(R.id.progressbar);
	}

	private void setData() {
		sideBar.setTextView(dialog);
		addfriend.setText("");
		back_btn.setVisibility(View.VISIBLE);
		title.setText("选择城市");
		// The list and side bar stay hidden until message 1 reveals them.
		progressBar_ll.setVisibility(View.VISIBLE);
		cityListView.setVisibility(View.GONE);
		sideBar.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void getData() {
		// The database read runs off the main thread, and the list is filled on this thread too;
		// only message 1 goes back to the main thread.
		ExecutorService pool = Executors.newCachedThreadPool();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				List<RegionBean> tmp = RegionProvider.getInstance(context)
						.getAllCity();
				// Message 1 is sent even when no cities come back, so the screen then shows only
				// the location row and any hot cities that are found.
				if (tmp != null && !tmp.isEmpty()) {
					setSorter(tmp);
					// This sorts the shared list that setSorter just refilled, not tmp.
					Collections.sort(list, new LetterComparatorCity());
				}
				mHandler.sendEmptyMessage(1);
			}
		});
	}

	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new CitySideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used. For example, "#" jumps
				// to the first row whose sort letters start with '#'. A result of -1 (no such
				// section) leaves the scroll position unchanged.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					cityListView.setSelection(position);
				}
			}
		});

		search_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (customSearchView != null) {
					customSearchView.showDialog();
					customSearchView
							.addSearchName(new CustomSearchDialog.ISearchName() {

								@Override
								public void searchName(String cityName) {

									// 搜索结果
									RegionBean regionBean = RegionProvider
											.getInstance(context)
											.getCityByCityName(cityName);
									if (regionBean != null) {
										backToResult(regionBean);
									}
									// finish runs even when no city matches the name, so in that
									// case the activity closes without RESULT_OK.
									finish();
								}
							});
				}

			}
		});
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes list directly, because the adapter wraps the same list.
				backToResult(list.get(position));
			}
		});

	}

	public void backToResult(RegionBean regionBean) {
		// Reuses the launching intent as the result data, adding the bean under "regionBean".
		Intent intent = getIntent();
		intent.putExtra("regionBean", regionBean);
		setResult(RESULT_OK, intent);
		SharedPreferences area_preferences = getSharedPreferences(
				"evtenix_sp", MODE_PRIVATE);
		SharedPreferences.Editor editor = area_preferences.edit();
		editor.putString("city", regionBean.getRegion_name());
		// The district is cleared because only a city was chosen. commit writes synchronously,
		// before finish.
		editor.putString("district", "");
		editor.putString("region_id", String.valueOf(regionBean.getRegion_id()));
		editor.commit();

		finish();
	}

	/**
	 * 设置默认热门城市
	 */
	private void setDefaultHotCity() {
		// Each ID is looked up on its own, and IDs with no matching region are skipped.
		int[] hotcityArray = { 110000, 120000, 310000, 320100, 330100, 420100,
				440100, 440300, 500000, 510100, 610100 };
		for (int i = 0; i < hotcityArray.length; i++) {
			RegionBean hotcity = RegionProvider.getInstance(context)
					.getRegionByRegionID(hotcityArray[i]);
			if (hotcity != null) {
				hotcity.setSortLetters("热门");
				hotcity.setPinYing("");
				// addFirst reverses the order, so the last ID found ends up first. This runs after
				// the sort, which keeps hot cities ahead of the lettered ones.
				list.addFirst(hotcity);
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void setSorter(List<RegionBean> tmpRegions) {
		if (tmpRegions == null || tmpRegions.isEmpty())
			return;
		// Clearing first means a second call replaces the list instead of duplicating entries.
		list.clear();
		RegionBean bean;
		for (int i = 0; i < tmpRegions.size(); i++) {
			bean = tmpRegions.get(i);
			String pinyin = CharacterParser.getInstance().getSelling(
					bean.getRegion_name());
			// Takes the first character of the trimmed pinyin. If the pinyin is empty, substring
			// throws StringIndexOutOfBoundsException.
			String sortString = pinyin.trim().substring(0, 1).toUpperCase();
			bean.setPinYing(pinyin);
			// For example, pinyin "beijing" gives "B", while pinyin starting with a digit or
			// another symbol gets "#".
			if (sortString.matches("[A-Z]")) {
				// 正则表达式，判断首字母是否是英文字母
				bean.setSortLetters(sortString.toUpperCase());
			} else {
				bean.setSortLetters("#");
			}
			list.add(bean);
		}
	}

	/**
	 * Rows come in three kinds, told apart by their sort letters: the "定位" location row, "热门" hot
	 * rows, and alphabetical rows. A section header is shown only on the first row of each
	 * section.
	 */
	private class SelectCityAdapter extends BaseAdapter {

		private List<RegionBean> regionBeans;
		private LayoutInflater inflater;
		private Context context;

		public SelectCityAdapter(Context context, List<RegionBean> regionBeans) {
			this.context = context;
			this.regionBeans = regionBeans;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return regionBeans.size();
		}

		@Override
		public Object getItem(int position) {

			return regionBeans.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.main_tab_share_select_city_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.city_item = (TextView) convertView
						.findViewById(R.id.city_item);
				viewHolder.alpha = (TextView) convertView
						.findViewById(R.id.alpha);
				viewHolder.current_tip = (TextView) convertView
						.findViewById(R.id.current_tip);
				viewHolder.current_btn = (Button) convertView
						.findViewById(R.id.current_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The location row shows the tip and the button and hides both the header and the name
			// text.
			if (regionBeans.get(position).getSortLetters().equals("定位")) {
				viewHolder.current_tip.setVisibility(View.VISIBLE);
				viewHolder.current_btn.setVisibility(View.VISIBLE);
				viewHolder.alpha.setVisibility(View.GONE);
				viewHolder.city_item.setVisibility(View.GONE);
				viewHolder.city_item.setText(regionBeans.get(position)
						.getRegion_name());
			} else if (regionBeans.get(position).getSortLetters().equals("热门")) {
				viewHolder.current_tip.setVisibility(View.GONE);
				viewHolder.current_btn.setVisibility(View.GONE);
				viewHolder.city_item.setVisibility(View.VISIBLE);
				viewHolder.alpha.setVisibility(View.VISIBLE);
				viewHolder.city_item.setText(regionBeans.get(position)
						.getRegion_name());
				// The "热门城市" header appears only on the first hot row, found by scanning for the
				// first row whose sort letters start with the same character.
				if (position == getPositionForSection(regionBeans.get(position)
						.getSortLetters().charAt(0))) {
					viewHolder.alpha.setVisibility(View.VISIBLE);
					viewHolder.alpha.setText("热门城市");
				} else {
					viewHolder.alpha.setVisibility(View.GONE);
				}
			} else {
				viewHolder.current_tip.setVisibility(View.GONE);
				viewHolder.current_btn.setVisibility(View.GONE);
				viewHolder.city_item.setVisibility(View.VISIBLE);
				// The section is the char code of the row's first sort letter, for example 'B'
				// gives 66. The header shows only if this row is the first one with that
				// character.
				int section = getSectionForPosition(position);
				if (position == getPositionForSection(section)) {
					viewHolder.alpha.setVisibility(View.VISIBLE);
					viewHolder.alpha.setText(regionBeans.get(position)
							.getSortLetters());
				} else {
					viewHolder.alpha.setVisibility(View.GONE);
				}
				viewHolder.city_item.setText(regionBeans.get(position)
						.getRegion_name());
			}
			// The button text is set for every row kind, though the button is visible only on the
			// location row. An empty address falls back to "重新定位", which the click handler treats
			// as a request to locate again.
			viewHolder.current_btn.setText(MainApplication.getAddress());
			if (StrUtil.isEmpty(viewHolder.current_btn.getText().toString()))
				viewHolder.current_btn.setText("重新定位");
			// The text is captured at bind time. A retry calls InitLocation, which notifies the
			// adapter so the row rebinds with whatever address is current.
			final String string = viewHolder.current_btn.getText().toString();
			viewHolder.current_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (string.equals("重新定位")) {
						InitLocation();

					} else {
						RegionBean regionBean = RegionProvider
								.getInstance(context)
								.getCityByCityName(string);
						if (regionBean != null) {
							backToResult(regionBean);
						}

					}

				}
			});

			return convertView;
		}

		public int getSectionForPosition(int position) {
			return regionBeans.get(position).getSortLetters().charAt(0);
		}

		/**
		 * A linear scan from the top, run for each bound row that is checked for a header; it
		 * returns -1 when no row matches. Sort letters are uppercased with Locale.CHINA before
		 * comparing, so a lowercase first letter still matches.
		 */
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = regionBeans.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		private class ViewHolder {
			private TextView city_item;
			private TextView alpha;
			private TextView current_tip;
			private Button current_btn;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the shared client when the screen is hidden. Only InitLocation starts it again
		// (from onCreate or the retry button), not onResume.
		mLocationClient.stop();
	}

	/**
	 * 配置并启动定位
	 * */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		int span = 10000;// 定位成功 间隔十秒
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为10000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Rebinds the rows so the location button picks up MainApplication.getAddress(). During
		// onCreate the adapter is not attached yet.
		adapter.notifyDataSetChanged();
	}

	private static class CustomHandler extends Handler {
		private WeakReference<ShareSelectCityActivity> mActivity;

		public CustomHandler(ShareSelectCityActivity activity) {
			mActivity = new WeakReference<ShareSelectCityActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// Drops any further queued messages with the same code.
				mActivity.get().remove(msg);
			}
		}
	};

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages so none is handled after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			setDefaultHotCity();
			RegionBean location = new RegionBean();
			location.setRegion_name("定位");
			location.setPinYing("");
			location.setSortLetters("定位");
			// The location row is added last, so it ends up at index 0, above the hot cities.
			list.addFirst(location);
			// The adapter is attached only now, so the list is never shown half-filled.
			cityListView.setAdapter(adapter);
			progressBar_ll.setVisibility(View.GONE);
			cityListView.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.VISIBLE);
			boolean isexist;
			// Builds the search entries from row names, skipping duplicates with a nested scan.
			// The "定位" row's name is included like any other.
			List<SortModel> sortModels = new ArrayList<SortModel>();
			for (int i = 0; i < list.size(); i++) {
				isexist = false;
				for (int j = 0; j < sortModels.size(); j++) {
					if (sortModels.get(j).getName()
							.equals(list.get(i).getRegion_name())) {
						isexist = true;
						break;
					}
				}
				if (isexist)
					continue;
				sortModels.add(new SortModel(list.get(i).getRegion_name(), ""));
			}
			customSearchView = CustomDialogFactory.create(context, sortModels);
			break;
		default:
			break;
		}
	};
}
