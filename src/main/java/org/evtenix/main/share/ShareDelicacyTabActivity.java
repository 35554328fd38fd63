/*
 * Shows a two-tab screen whose tabs each host a child activity started with the same "from_share"
 * bundle, under a title bar with back, search and a location label. The city and district come
 * from the "evtenix_sp" preferences or from a fixed default. Picking a district in the dropdown,
 * or a city returned by ShareSelectCityActivity, updates the label and passes that region to the
 * current tab's doSearch. onCreate must run its steps in order: init sets up tabHost and the
 * region beans before initTab adds tabs, and loadView must find local_position before setData and
 * ListenerView use it.
 */
package org.evtenix.main.share;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomDialogSelectCity;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.yx.common.lib.core.utils.StrUtil;

public class ShareDelicacyTabActivity extends TabActivity {
	private final String TAG = ShareDelicacyTabActivity.class.getSimpleName();

	/**
	 * Request code for the city picker; onActivityResult acts only on results carrying it.
	 */
	public static final int REQUEST_SELECT_CITY = 0x6e;

	private String recommondTitle;
	/**
	 * Read from the intent bundle in initTab; 3000000 forces the location label to "线上", and the
	 * value is sent as a string to advanced search.
	 */
	private int cid;
	private RegionBean currentDistrict;
	private RegionBean currentProvice;
	private RegionBean currentCity;

	private RadioGroup group;// 标题栏

	private LinearLayout search;

	private TabHost tabHost;

	private TextView back_title;
	private TextView local_position;// 位置

	private Context context;

	private RadioButton share_list_public;// 公开号推荐
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_list_tab);

		init();
		initTab();
		// loadView puts recommondTitle on the back button, and initTab reads that title, so
		// initTab must come first.
		loadView();
		ListenerView();
		setData();

	}

	/**
	 * Restores the saved region: a "region_id" of "0" or an empty "city" falls back to
	 * setDefaultCity; otherwise, for example, id "1234" with city "X" gives currentCity id 1234
	 * named X. A stored id that is not numeric makes Integer.valueOf throw.
	 */
	private void init() {

		currentDistrict = new RegionBean();
		currentCity = new RegionBean();
		currentProvice = new RegionBean();
		context = this;

		tabHost = this.getTabHost();
		preferences = getSharedPreferences("evtenix_sp", MODE_PRIVATE);
		share_list_public = (RadioButton) findViewById(R.id.share_list_public);

		String region_id = preferences.getString("region_id", "0") ;
		String region_city = preferences.getString("city", "") ;
		
		String region_district = preferences.getString("district", "") ;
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
		
	}

	/**
	 * Fallback region: a fixed city name with id 440300, that id also set as the district's
	 * parent, and an empty district name.
	 */
	private void setDefaultCity() {
		currentDistrict.setParent_id(440300);
		currentDistrict.setRegion_name("");

		currentCity.setRegion_name("深圳市");
		currentCity.setRegion_id(440300);

		currentProvice.setRegion_name("广东");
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

	private void setData() {
		setCityName();
	}

	/**
	 * Shows the city alone when the district name is empty, otherwise "city-district"; for example
	 * city "X" and district "Y" give "X-Y".
	 */
	private void setCityName() {

		if (StrUtil.isEmpty(currentDistrict.getRegion_name())) {
			local_position.setText(currentCity.getRegion_name());
		} else {
			local_position.setText(currentCity.getRegion_name() + "-"
					+ currentDistrict.getRegion_name());
		}

		// cid 3000000 always shows "线上"; any other cid shows "深圳市" only when no city name is known.
		if (cid == 3000000) {
			local_position.setText("线上");
		} else if (StrUtil.isEmpty(currentCity.getRegion_name())) {
			local_position.setText("深圳市");
		}
	}

	/**
	 * The launching intent must carry the "from_share" bundle, or reading the title throws. Tag
	 * "RECOMMEND" is added first (index 0) and "SHARECAREGORY" second (index 1); refreshData's
	 * casts and skipTab depend on that order.
	 */
	private void initTab() {
		Bundle bundle = this.getIntent().getBundleExtra("from_share");
		recommondTitle = bundle.getString("recommondTitle");
		cid = bundle.getInt("cid");

		TabHost.TabSpec friend_share = tabHost.newTabSpec("RECOMMEND")
				.setIndicator("RECOMMEND");
		Intent friendIntent = new Intent(context,
				ShareDelicacyActivity.class);
		friendIntent.putExtra("from_share", bundle);
		friend_share.setContent(friendIntent);
		tabHost.addTab(friend_share);

		TabHost.TabSpec public_share = tabHost.newTabSpec("SHARECAREGORY")
				.setIndicator("SHARECAREGORY");
		Intent publicIntent = new Intent(context,
				ShareDelicacyPublicActivity.class);
		publicIntent.putExtra("from_share", bundle);
		public_share.setContent(publicIntent);
		tabHost.addTab(public_share);

	}

	private void loadView() {
		group = (RadioGroup) findViewById(R.id.group);
		search = (LinearLayout) findViewById(R.id.search_linear);
		back_title = (TextView) findViewById(R.id.back_title);

		local_position = (TextView) findViewById(R.id.local_position);
		back_title.setText(recommondTitle);

		// When "learn_about_public" is true the location label is hidden, so the city dropdown
		// cannot be opened.
		boolean isshow = preferences
				.getBoolean("learn_about_public", false);
		if (isshow) {
			local_position.setVisibility(View.GONE);
		} else {
			local_position.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Checking the radio button also fires the group listener, which selects the same tab again
	 * and plays the slide animation.
	 */
	public void skipTab() {
		tabHost.setCurrentTabByTag("SHARECAREGORY");
		share_list_public.setChecked(true);
	}

	// 刷新当前标签页的数据
	public void refreshData(RegionBean region) {
		// Index 1 is the second tab added in initTab; the cast is only valid while the tabs keep
		// that order.
		if (tabHost.getCurrentTab() == 1) {
			// 公开号推荐

			ShareDelicacyPublicActivity activity = (ShareDelicacyPublicActivity) getCurrentActivity();
			activity.doSearch(region);

		} else {
			// 朋友推荐
			ShareDelicacyActivity activity = (ShareDelicacyActivity) getCurrentActivity();
			activity.doSearch(region);

		}
	}

	private void ListenerView() {

		local_position.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CustomDialogFactory.createSelectCity(
						ShareDelicacyTabActivity.this).showByDropDown(
						currentCity, currentDistrict,
						new CustomDialogSelectCity.listenerCity() {

							@Override
							public void getCurrentDistrict(RegionBean city, RegionBean region) {

								// The city argument is ignored; only the district is kept and
								// currentCity stays as it was.
								currentDistrict = region;
								// 设置展示城市
								setCityName();
								refreshData(currentDistrict);
							}

							@Override
							public void changeCity() {
								// 切换城市
								Intent intent = new Intent(
										ShareDelicacyTabActivity.this.context,
										ShareSelectCityActivity.class);
								startActivityForResult(intent,
										REQUEST_SELECT_CITY);
							}
						});
			}
		});

		back_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareDelicacyTabActivity.this.finish();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 高级搜索
				Intent search = new Intent(
						ShareDelicacyTabActivity.this.context,
						ShareAdvanceSearchActivity.class);
				// Only the city id is sent; a chosen district does not narrow the search.
				search.putExtra("regionid",
						String.valueOf(currentCity.getRegion_id()));
				search.putExtra("cid", String.valueOf(cid));
				startActivity(search);
			}
		});

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.share_list_friend:
					// (1, 0) takes the now > next branch and plays the push-right animations; (0,
					// 1) below plays the push-left ones.
					setCurrentTabWithAnim(1, 0, "RECOMMEND");
					break;
				case R.id.share_list_public:
					setCurrentTabWithAnim(0, 1, "SHARECAREGORY");
					break;
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, only that a "regionBean" extra is present. The district
		// is reset so the label shows the new city alone.
		if (requestCode == REQUEST_SELECT_CITY) {
			if (data != null
					&& data.getSerializableExtra("regionBean") != null) {
				currentCity = (RegionBean) data
						.getSerializableExtra("regionBean");
				currentDistrict = new RegionBean();
				setCityName();
				refreshData(currentCity);
			}
		}
	}

	/**
	 * The out animation starts on the view shown before the switch, and the in animation on the
	 * view shown after it.
	 */
	private void setCurrentTabWithAnim(int now, int next, String tag) {
		if (now > next) {
			tabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			tabHost.setCurrentTabByTag(tag);
			tabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		} else {
			tabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			tabHost.setCurrentTabByTag(tag);
			tabHost.getCurrentView().startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		}
	}
}
