/*
 * Shows a paged, filterable list of recommendation rows fetched from an XMPP server, starting from
 * search criteria passed in the launching Intent. onCreate runs init (reads extras, builds the
 * adapter and popup data), loadView (binds views and filter popups), listenerView (search key,
 * scroll and pull-up handlers), then initSearchData sends the first query. searchData sends a
 * query_commend_list IQ; its callback posts message 6 (rows), 1 (empty) or 8 (failure) to
 * mHandler, and handleMessage updates commendBeans and the adapter on the handler's thread. The
 * adapter also posts messages when a row's controls are tapped, and these open other screens;
 * tempPosition and tempCount remember that row so onActivityResult can patch it. pageIndex is
 * shared state: a new search sets it to 1, each delivered page increments it, and pull-up asks for
 * the current value.
 */
package org.evtenix.main.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.adapter.CommendListAdapter;
import org.evtenix.main.share.bean.PTypeBean;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.share.view.BasePopItemBean;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.share.view.CustomCategoryPopWindow;
import org.evtenix.main.share.view.CustomSelectPopWindow;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 发现页面 -- 附近美食点评页面--详细列表--更多
 */
public class ShareDelicacyAllMoreActivity extends YSBaseActivity {
	/**
	 * Log tag used by CustomHandler when it forwards a message.
	 */
	protected static final String TAG = "ShareDelicacyPublicActivity";
	private Context context;
	private PullToRefreshListView pull_refresh_list;// 定义pullListView
	/**
	 * Search text sent with every query; each new search reloads it from search_edit first.
	 */
	private String keyword = "";
	private ClearEditText search_edit;
	/**
	 * Sent as the query's "type" value; nothing in this class changes it from 0.
	 */
	private int type = 0;
	/**
	 * Region sent with each query: taken from the extras, set to -1 by the area popup's position
	 * 6, or parsed from a city chosen in ShareSelectCityActivity.
	 */
	private int regionid = 0;
	/**
	 * Radius sent with each query, in kilometres: area popup positions 1 to 5 set 0.5, 1, 2, 5 or
	 * 10, matching the labels in areaBeas, and 0 means no radius.
	 */
	private double distance = 0; // 3代表周边3000米
	private CommendListAdapter adapter;
	private double latitude = 0;// 纬度
	private double longitude = 0;// 经度
	/**
	 * Index into pTypeBeans for the type label; searchData also maps it to the query's searchtype,
	 * sending 1 when it is 2 and 2 otherwise.
	 */
	private int searchtype = 0;
	private String showRegionName = "深圳市";
	private String showCategoryName = "类别";
	/**
	 * Category id sent with queries; starts from the extras and is replaced by picks in the
	 * category popup.
	 */
	private int cid;
	/**
	 * Default criteria for cid from ShareDelicacyAllActivity, with friend scope "3" and the region
	 * id applied in init.
	 */
	private CustomConfigBean defaultSearchbean;
	private FriendsHelper friendsHelper;
	private RegionBean currentCity;
	private RegionBean currentDistrict;
	/**
	 * First category level, loaded lazily the first time the category popup opens.
	 */
	private List<CategoryBean> groupData1;
	/**
	 * Second category level, rebuilt on each first-level pick with an "all" row at position 0 that
	 * carries the parent cid.
	 */
	private List<CategoryBean> groupData2;
	/**
	 * Third category level, with a back row (cid 0) at position 0 and an "all" row at position 1,
	 * followed by the real subcategories.
	 */
	private List<CategoryBean> groupData3;
	/**
	 * Rows backing the adapter. A page-1 search clears it and later pages append to it; msg.arg1
	 * in adapter messages indexes into this list.
	 */
	private LinkedList<CommendBean> commendBeans;
	/** 进度 */
	private LinearLayout progressBar_ll;
	/** 网络错误 */
	private LinearLayout netremind_ll;
	/** 暂无数据 */
	private LinearLayout no_message_ll;
	private MainApplication application;
	/**
	 * Three type entries; searchtype from the extras must be 0, 1 or 2, because loadView reads its
	 * label by that index.
	 */
	private List<PTypeBean> pTypeBeans;
	/**
	 * Eight area entries; the area popup listener handles each position 0 to 7 by its index, so
	 * reordering this list changes which action runs.
	 */
	private List<BasePopItemBean> areaBeas;
	private CustomCategoryPopWindow categoryPopWindow;
	private CustomSelectPopWindow publicTypePopWindow;
	private CustomSelectPopWindow areaPopWindow;
	private SharedPreferences preferences;

	/**
	 * Request code for the map location picker; it has the same value as TRANSMIT_REQUESTCODE, so
	 * onActivityResult also checks the result code to tell the two apart.
	 */
	private final static int CAHNGE_LOCATION = 1234;// 手动选取地理位置
	/**
	 * Request/result pair under which onActivityResult copies counts back from a returned bean
	 * into the row at tempPosition.
	 */
	public final static int ITEM_REQUESTCODE = 21;// 点击了推荐列表项
	public final static int ITEM_RESULTCODE = 12;// 点击了推荐列表项结束
	/**
	 * Request/result pair for the comment screen; the returned "comment" flag decides whether the
	 * comment count grows by one.
	 */
	public final static int COMMENT_REQUESTCODE = 321;
	public final static int COMMENT_RESULTCODE = 123;
	/**
	 * Request/result pair for ShareDelicacyUseActivity; a matching result raises the row's unlike
	 * count by one.
	 */
	public final static int UNLIKE_REQUESTCODE = 1235;
	public final static int UNLIKE_RESULTCODE = 5321;
	/**
	 * Request/result pair for the transmit screen; the returned "transfer" flag decides whether
	 * the recommend count grows by one.
	 */
	public final static int TRANSMIT_REQUESTCODE = 1234;
	public final static int TRANSMIT_RESULTCODE = 4321;
	/**
	 * Row index and count saved when another screen is opened for a row, so onActivityResult can
	 * update that row; each result branch resets them to 0.
	 */
	private int tempPosition = 0;
	private int tempCount = 0;
	/**
	 * Next page to request, starting at 1; case 6 of handleMessage increments it after each
	 * delivered page.
	 */
	private int pageIndex = 1;
	public static final int REQUEST_SELECT_CITY = 110;
	private String mPageName = ShareDelicacyAllMoreActivity.class
			.getSimpleName();

	/**
	 * Handler that receives both the server callbacks and the adapter's row actions, so all list
	 * and view changes run on the thread that created the activity.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Holds the activity only weakly, so messages still queued after the activity is gone do not
	 * keep it in memory.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<ShareDelicacyAllMoreActivity> mActivity;

		public CustomHandler(ShareDelicacyAllMoreActivity activity) {
			mActivity = new WeakReference<ShareDelicacyAllMoreActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity may already have been collected; in that case the message is dropped.
			if (mActivity.get() != null) {
				LogUtils.i(TAG, mActivity.get() + "-----mActivity.get()");
				mActivity.get().handleMessage(msg);
				// After a message is handled, any other queued messages with the same what are
				// removed, so duplicates that piled up meanwhile are discarded.
				mActivity.get().remove(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must come first, because loadView reads pTypeBeans and keyword, and initSearchData
		// needs the views found in loadView and the adapter built in init.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_list_page_tab_more);
		init();
		loadView();
		listenerView();
		initSearchData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Shows or hides the network banner on each resume; this checks only connectivity, not the
		// XMPP login.
		dealNetMind();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Copies the stored location and the Intent's search criteria into fields and builds the
	 * adapter, popups and fixed popup lists; the launching Intent must carry an extras bundle,
	 * because its fields are read without a null check.
	 */
	private void init() {
		latitude = MainApplication.getInstance().getLatitude();
		longitude = MainApplication.getInstance().getLongitude();
		context = getApplicationContext();
		application = MainApplication.getInstance();
		commendBeans = new LinkedList<CommendBean>();
		// The adapter receives mHandler so that taps inside a row arrive as messages in
		// handleMessage.
		adapter = new CommendListAdapter(context, commendBeans, mHandler);
		adapter.setLoaction(latitude, longitude);
		friendsHelper = FriendsHelper.getInstance(getApplicationContext());
		currentCity = new RegionBean();
		// Placeholder regions keep currentCity and currentDistrict non-null when the Intent has no
		// region extras.
		currentCity.setNullObject();
		currentDistrict = new RegionBean();
		currentDistrict.setNullObject();
		Bundle bundle = getIntent().getExtras();
		cid = bundle.getInt("cid");
		RegionBean tmpcurrentCity = (RegionBean) getIntent()
				.getSerializableExtra("currentCity");
		if (tmpcurrentCity != null) {
			currentCity = tmpcurrentCity;
		}
		RegionBean tmpcurrentDistrict = (RegionBean) getIntent()
				.getSerializableExtra("currentDistrict");
		if (tmpcurrentDistrict != null) {
			currentDistrict = tmpcurrentDistrict;
		}
		// A missing keyword becomes "", so later code can use it as a string without checks.
		keyword = bundle.getString("keyword") == null ? "" : bundle
				.getString("keyword");
		searchtype = bundle.getInt("searchtype");
		showRegionName = bundle.getString("showRegionName");
		showCategoryName = bundle.getString("showCategoryName");
		// Read as a float; a missing or differently typed extra yields 0, meaning no radius.
		distance = bundle.getFloat("distance");
		regionid = bundle.getInt("regionid", 0);
		defaultSearchbean = getDefaultBean(cid);
		defaultSearchbean.setFriendscopeid("3");
		defaultSearchbean.setRegionid(regionid + "");
		categoryPopWindow = new CustomCategoryPopWindow(context);
		publicTypePopWindow = new CustomSelectPopWindow(this);
		areaPopWindow = new CustomSelectPopWindow(this);
		pTypeBeans = new ArrayList<PTypeBean>();
		// List positions 0 to 2 line up with searchtype values; the ids 0, 6 and 7 are carried by
		// the beans.
		pTypeBeans.add(new PTypeBean("不限", 0, true));
		pTypeBeans.add(new PTypeBean("朋友分享", 6, true));
		pTypeBeans.add(new PTypeBean("公开推荐", 7, true));

		// Position 0 opens the map picker, 1 to 5 set a radius, 6 sets regionid to -1, and 7 opens
		// the city picker.
		areaBeas = new ArrayList<BasePopItemBean>();
		areaBeas.add(new BasePopItemBean("点击切换位置"));
		areaBeas.add(new BasePopItemBean("<500m"));
		areaBeas.add(new BasePopItemBean("<1Km"));
		areaBeas.add(new BasePopItemBean("<2Km"));
		areaBeas.add(new BasePopItemBean("<5Km"));
		areaBeas.add(new BasePopItemBean("<10Km"));
		areaBeas.add(new BasePopItemBean("线上"));
		areaBeas.add(new BasePopItemBean("深圳市"));
	}

	/**
	 * 该分类的默认搜索条件，与ShareDelicacyAllActivity相同
	 */
	private CustomConfigBean getDefaultBean(int cid) {
		// Delegates to the static method so both screens start a category with the same criteria.
		return ShareDelicacyAllActivity.getDefaultBean(cid);
	}

	/**
	 * Only a first-page search shows the full-screen progress; pull-up paging relies on the list's
	 * own refresh indicator.
	 */
	private void initSearchData() {
		if (pageIndex == 1) {
			progressBar_ll.setVisibility(View.VISIBLE);
		}
		searchData(keyword, type, regionid, cid, pageIndex);
	}

	/**
	 * Binds views, fills the filter labels from the extras, and wires the back, search and three
	 * filter popups.
	 */
	private void loadView() {
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		progressBar_ll = (LinearLayout) findViewById(R.id.progressbar_linear);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.hidden(ShareDelicacyAllMoreActivity.this);
				finish();
			}
		});
		search_edit = (ClearEditText) findViewById(R.id.search_edit);
		search_edit.setText(keyword == null ? "" : keyword);
		findViewById(R.id.btn_search).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A button search starts over at page 1 with the text currently in the
						// box.
						keyword = search_edit.getText().toString();
						pageIndex = 1;
						initSearchData();
					}
				});
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		pull_refresh_list.setVisibility(View.VISIBLE);

		// 设置PullRefreshListView下拉加载时的提示语
		pull_refresh_list
				.getLoadingLayoutProxy()
				.setPullLabel(
						getApplicationContext().getResources().getString(
								R.string.common_pull_label));
		pull_refresh_list
				.getLoadingLayoutProxy()
				.setReleaseLabel(
						getApplicationContext().getResources().getString(
								R.string.common_release_label));
		pull_refresh_list
				.getLoadingLayoutProxy()
				.setRefreshingLabel(
						getApplicationContext().getResources().getString(
								R.string.common_refresh_label));

		// Only pulling up from the end triggers a refresh, which loads the next page; the
		// pull-down callback is empty.
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		final TextView _select_category = (TextView) findViewById(R.id.main_tab_select_category_text);
		_select_category.setText(showCategoryName);
		final TextView _select_area = (TextView) findViewById(R.id.main_tab_select_area_text);
		_select_area.setText(showRegionName);
		final TextView _select_type = (TextView) findViewById(R.id.main_tab_select_type_text);
		// searchtype must be 0, 1 or 2, or this lookup throws.
		_select_type.setText(pTypeBeans.get(searchtype).getName());
		findViewById(R.id.main_tab_select_category_linear)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Loads the top category level once and reuses it on later opens.
						if (groupData1 == null || groupData1.size() == 0) {
							groupData1 = CategoryProvider
									.getInstance(context)
									.getCategoryBiggerListAll();
							categoryPopWindow.setGroupData1(groupData1);
						}
						if (categoryPopWindow.isShowing()) {
							categoryPopWindow.dismiss();
						} else {
							categoryPopWindow
									.showPupupWindow(findViewById(R.id.main_tab_select_category_linear));
							// Registers three listeners, one for each category level shown in the
							// popup.
							categoryPopWindow.setListListener(
									new CustomCategoryPopWindow.OnItemListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											_select_category
													.setText(groupData1.get(
															position).getName());
											// With no subcategories the picked cid is searched at
											// once; otherwise a second level is built, led by an
											// "all" row that carries the parent cid.
											Integer tmpCid = groupData1.get(
													position).getCid();
											List<CategoryBean> tmpCurrentList = CategoryProvider
													.getInstance(context)
													.getCategorySmallListAll(
															tmpCid);
											List<CategoryBean> tmpList = new ArrayList<CategoryBean>();
											if (tmpCurrentList == null
													|| tmpCurrentList.size() == 0) {

												cid = groupData1.get(position)
														.getCid();
												_select_category
														.setText(groupData1
																.get(position)
																.getName());
												keyword = search_edit.getText()
														.toString();
												pageIndex = 1;
												initSearchData();
											} else {
												CategoryBean tmp = new CategoryBean();
												tmp.setName("全部");
												tmp.setCid(tmpCid);

												tmpList.add(tmp);
												tmpList.addAll(tmpCurrentList);

												groupData2 = tmpList;
												categoryPopWindow
														.setGroupData2(groupData2);
											}
										}
									},
									new CustomCategoryPopWindow.OnItemListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											// Position 0 is the "all" row, handled in the else
											// branch by searching with the parent cid and leaving
											// the label unchanged.
											if (position != 0) {
												_select_category
														.setText(groupData2
																.get(position)
																.getName());
												Integer tmpCid = groupData2
														.get(position)
														.getCid();
												// Loads the third level for the picked subcategory;
												// if it is empty, the popup closes and that cid is
												// searched directly.
												List<CategoryBean> tmpCurrentList = CategoryProvider
														.getInstance(context)
														.getCategorySmallThirdListAll(
																tmpCid);
												List<CategoryBean> tmpList = new ArrayList<CategoryBean>();
												if (tmpCurrentList == null
														|| tmpCurrentList
																.size() == 0) {
													categoryPopWindow
															.dismiss();
													categoryPopWindow
															.setGroupData3(null);
													cid = groupData2
															.get(position)
															.getCid();
													_select_category
															.setText(groupData2
																	.get(position)
																	.getName());
													pageIndex = 1;
													initSearchData();
												} else {
													// The back row gets cid 0 and the "all" row gets the
													// level-2 cid, so level-3 positions 0 and 1 are not
													// real categories.
													CategoryBean tmp = new CategoryBean();
													tmp.setName("返回上一级");
													tmp.setCid(0);

													CategoryBean tmpAll = new CategoryBean();
													tmpAll.setName("全部");
													tmpAll.setCid(tmpCid);

													tmpList.add(tmp);
													tmpList.add(tmpAll);
													tmpList.addAll(tmpCurrentList);
													groupData3 = tmpList;
													categoryPopWindow
															.setGroupData3(groupData3);
												}
											} else {
												// Clears the third level so the next opening of the
												// popup does not show a stale list.
												categoryPopWindow.dismiss();
												categoryPopWindow
														.setGroupData3(null);
												cid = groupData2.get(position)
														.getCid();
												keyword = search_edit.getText()
														.toString();
												pageIndex = 1;
												initSearchData();
											}
										}
									},
									new CustomCategoryPopWindow.OnItemListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											// Position 0 (the back row) does nothing in this
											// listener; position 1 searches with the level-2 cid
											// and keeps the current label.
											if (position != 0) {
												if (position == 1) {// 全部
													categoryPopWindow.dismiss();
													categoryPopWindow
															.setGroupData3(null);
													cid = groupData3.get(
															position).getCid();
													keyword = search_edit
															.getText()
															.toString();
													pageIndex = 1;
													initSearchData();
												} else {
													cid = groupData3.get(
															position).getCid();
													_select_category
															.setText(groupData3
																	.get(position)
																	.getName());
													keyword = search_edit
															.getText()
															.toString();
													pageIndex = 1;
													initSearchData();
												}
											}
										}
									});
						}
					}
				});
		findViewById(R.id.main_tab_select_area_linear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The same eight entries are set on every open, so the position handling
						// below always matches areaBeas.
						areaPopWindow.setGroupData1(areaBeas);
						if (areaPopWindow.isShowing()) {
							areaPopWindow.dismiss();
						} else {
							areaPopWindow
									.showPupupWindow(findViewById(R.id.main_tab_select_area_linear));
							areaPopWindow.setListListener(new CustomSelectPopWindow.OnItemListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Every pick first clears the radius; only positions 1 to 5
									// set a new one.
									distance = 0;
									// Position 0 hands the current city name to the map picker;
									// the search then runs from onActivityResult under
									// CAHNGE_LOCATION.
									if (position == 0) {

										Intent tmpIntent = new Intent(context,
												ShareBDMapSelectLoactionActivity.class);
										if (currentCity != null) {
											tmpIntent.putExtra("city",
													currentCity.getRegion_name());
										}
										startActivityForResult(tmpIntent,
												CAHNGE_LOCATION);

									} else if (position == 6) {
										// Position 6 searches with regionid -1 and keeps the
										// current radius of 0.
										progressBar_ll
												.setVisibility(View.VISIBLE);
										_select_area.setText(areaBeas.get(
												position).getName());
										regionid = -1;
										keyword = search_edit.getText()
												.toString();
										pageIndex = 1;
										initSearchData();
									} else if (position == 7) {
										// Position 7 only changes the label and resets paging
										// here; the search runs once ShareSelectCityActivity
										// returns a region.
										_select_area.setText(areaBeas.get(
												position).getName());
										Intent tmpIntent = new Intent(context,
												ShareSelectCityActivity.class);

										startActivityForResult(tmpIntent,
												REQUEST_SELECT_CITY);
										pageIndex = 1;
									} else {
										// Maps the position to a radius; for example position 3
										// gives distance 2, which matches the label "<2Km".
										if (position == 1) {
											distance = 0.5;
										} else if (position == 2) {
											distance = 1;
										} else if (position == 3) {
											distance = 2;
										} else if (position == 4) {
											distance = 5;
										} else if (position == 5) {
											distance = 10;
										}
										pageIndex = 1;
										keyword = search_edit.getText()
												.toString();
										_select_area.setText(areaBeas.get(
												position).getName());
										initSearchData();
									}
								}
							});
						}
					}
				});
	}

	/**
	 * Wires the network banner, the Enter key in the search box, keyboard hiding on scroll, and
	 * pull-up paging.
	 */
	private void listenerView() {
		netremind_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the banner hands off to NetWorkUtils.setNetWorkIntent.
				NetWorkUtils.setNetWorkIntent(context);
			}
		});

		search_edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// 回车键 66
				if (arg1 == KeyEvent.KEYCODE_ENTER && arg2.getAction() == KeyEvent.ACTION_DOWN) {
					// Searching only on ACTION_DOWN keeps one Enter press from running two
					// searches (one on key down and one on key up).
					keyword = search_edit.getText().toString();
					pageIndex = 1;
					initSearchData();
				}
				// Returning false lets the edit text still handle the key itself.
				return false;
			}
		});
		pull_refresh_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Any change in scroll state hides the soft keyboard.
				KeyBoardUtils.hidden(ShareDelicacyAllMoreActivity.this);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When offline, message 1 is posted after one second to stop the refresh
						// indicator; since pageIndex is usually past 1 by then, that message shows
						// the "no more data" toast.
						if (!NetWorkUtils.isNetworkAvailable(context)) {
							Toast.makeText(context, "网络连接失败",
									Toast.LENGTH_LONG).show();
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									mHandler.sendEmptyMessage(1);
								}
							}, 1000);
						} else if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
								Toast.makeText(context, "连接服务器失败,请重试!",
										Toast.LENGTH_LONG).show();
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										mHandler.sendEmptyMessage(1);
									}
								}, 1000);
						} else {// 网络正常又连接上
							// Requests pageIndex, which case 6 already advanced after the previous
							// page.
							initSearchData();
						}

					}
				});

	}

	/**
	 * Dispatches on msg.what; the outer catch swallows any exception, so a bad row index or a
	 * missing field simply ends handling of that message.
	 */
	private void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				// Message 1 means an empty result. pageIndex is not incremented, so the next
				// pull-up asks for the same page again.
				progressBar_ll.setVisibility(View.GONE);
				pull_refresh_list.onRefreshComplete();
				if (pageIndex == 1) {
					ToastUtils.showLong(context, "未搜索到相关数据，请重试");
					if (commendBeans != null) {
						commendBeans.clear();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					ToastUtils.showShort(context, "已经没有数据了!");
				}
				break;
			case 2:
				// Message 2 is a like tap. It is refused when the current user matches the row's
				// commender or recommender name (ignoring case); the break inside the try leaves
				// the switch.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				try {
					if (commendBeans.get(msg.arg1).getCommendername()
							.equalsIgnoreCase(MainApplication.getUsername())) {
						Toast.makeText(context, "自己的推荐信息不能操作",
								Toast.LENGTH_LONG).show();
						break;
					}
					if (commendBeans.get(msg.arg1).getRecommendername()
							.equalsIgnoreCase(MainApplication.getUsername())) {
						Toast.makeText(context, "自己的推荐信息不能操作",
								Toast.LENGTH_LONG).show();
						break;
					}
					clicklikeCount(msg);
				} catch (Exception e) {
				}
				break;
			case 7:
				// Message 7 opens the row's web view through IntentUtils, after saving the row
				// index and count.
				tempPosition = msg.arg1;
				tempCount = msg.arg2;
				IntentUtils.goWebViewIntentForResult(this, commendBeans,
						tempPosition);
				break;
			case 5:
			case 19:
				// Messages 5 and 19 open the comment screen for a result; the saved count lets
				// onActivityResult set the comment count to that value plus one.
				try {
					CommendBean bean51 = commendBeans.get(msg.arg1);
					tempPosition = msg.arg1;
					tempCount = msg.arg2;
					Intent intent51 = new Intent();
					intent51.setClass(context, ShareDelicacyCommentActivity.class);
					intent51.putExtra("bean", bean51);
					startActivityForResult(intent51, COMMENT_REQUESTCODE);
				} catch (Exception e) {
				}
				break;
			case 15:
			case 16:
			case 17:
			case 3:
				// Messages 3, 15, 16 and 17 all open ShareDelicacyUseActivity, passing msg.what as
				// "type" so that screen can tell which action was chosen.
				CommendBean bean15 = commendBeans.get(msg.arg1);
				tempPosition = msg.arg1;
				tempCount = msg.arg2;
				Intent intent15 = new Intent();
				intent15.setClass(context, ShareDelicacyUseActivity.class);
				intent15.putExtra("type", msg.what);
				intent15.putExtra("uid", MainApplication.getInstance().getUserid());
				intent15.putExtra("bean", bean15);
				startActivityForResult(intent15, UNLIKE_REQUESTCODE);
				break;
			case 6:// 刷新列表
				// Message 6 delivers a page. Page 1 replaces the rows and installs a new adapter
				// carrying the current location; later pages append and stop the pull-up
				// indicator.
				progressBar_ll.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<CommendBean> temp = (List<CommendBean>) msg.obj;
				if (pageIndex == 1) {
					if (!commendBeans.isEmpty()) {
						commendBeans.clear();
					}
					commendBeans.addAll(friendsHelper.configList(temp));
					adapter = new CommendListAdapter(context, commendBeans,
							mHandler);
					adapter.setLoaction(latitude, longitude);
					pull_refresh_list.setAdapter(adapter);
				} else {// else表示加载更多
					commendBeans.addAll(friendsHelper.configList(temp));
					pull_refresh_list.onRefreshComplete();
					adapter.notifyDataSetChanged();
				}
				// Advances paging after either branch; for example, the first response moves
				// pageIndex from 1 to 2, so the next pull-up asks for page 2.
				pageIndex++;
				break;
			case 8:
				// Message 8 means the server did not report success for the query.
				pull_refresh_list.onRefreshComplete();
				progressBar_ll.setVisibility(View.GONE);
				ToastUtils.showLong(context, "未搜索到相关数据，请重试");
				break;
			case 9:
				// Message 9 opens the QR code screen for the row without waiting for a result.
				CommendBean bean9 = commendBeans.get(msg.arg1);
				tempPosition = msg.arg1;
				tempCount = msg.arg2;
				Intent intent9 = new Intent();
				intent9.setClass(context, GeneralQRCodeActivity.class);
				intent9.putExtra("uid", MainApplication.getInstance().getUserid());
				intent9.putExtra("bean", bean9);
				startActivity(intent9);
				break;
			case 10:
				CommendBean bean10 = commendBeans.get(msg.arg1);
				Intent intent10 = new Intent();
				intent10.setClass(context, FriendInfoActivity.class);
				// Recomindex "0" targets the commender; otherwise the recommender, whose id string
				// is parsed to an int, and a parse failure is swallowed by the outer catch.
				if (bean10.getRecomindex().equals("0")) {
					intent10.putExtra("friendname", bean10.getCommendername());
					intent10.putExtra("friendid", bean10.getCommenderid());
				} else {
					intent10.putExtra("friendname",
							bean10.getRecommendername());
					intent10.putExtra("friendid",
							Integer.parseInt(bean10.getRecommenderid()));
				}
				startActivity(intent10);
				break;
			case 12:
				CommendBean bean12 = commendBeans.get(msg.arg1);
				Intent intent = new Intent();
				intent.setClass(context, ShareMutualFriendActivity.class);
				// Same commender/recommender choice as message 10, here opening the mutual-friends
				// screen.
				if (bean12.getRecomindex().equals("0")) {
					intent.putExtra("friendid", bean12.getCommenderid());
					intent.putExtra("friend_commendername", bean12.getCommendername());
				} else {
					intent.putExtra("friendid",
							Integer.parseInt(bean12.getRecommenderid()));
					intent.putExtra("friend_commendername", bean12.getRecommendername());
				}
				startActivity(intent);
				break;
			case 13:
				Intent intent13 = new Intent();
				intent13.setClass(context, SelfInfoActivity.class);
				startActivity(intent13);
				break;
			case 14:
				// Message 14 only refreshes the list and stops the refresh indicator.
				adapter.notifyDataSetChanged();
				pull_refresh_list.onRefreshComplete();
				break;
			case 18:
				try {
					// Message 18 opens the transmit screen for a result, except for the user's own
					// rows, which get a toast instead.
					if (!commendBeans.get(msg.arg1).isIsself()) {
						CommendBean bean18 = commendBeans.get(msg.arg1);
						tempPosition = msg.arg1;
						tempCount = msg.arg2;
						Intent intent18 = new Intent();
						intent18.setClass(context,
								ShareDelicacyTransmitActivity.class);
						intent18.putExtra("uid", MainApplication.getInstance()
								.getUserid());
						intent18.putExtra("bean", bean18);
						startActivityForResult(intent18, TRANSMIT_REQUESTCODE);
					} else {
						Toast.makeText(context, "自己的推荐信息不能操作",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 点击喜欢
	 * 
	 * @param msg
	 */
	private void clicklikeCount(Message msg) {
		// Sends a commend_likemark request whose markscore is "old,new"; for example, oldmarkscore
		// 3 and markscore 5 send "3,5".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_likemark");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat-host.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("commendid", commendBeans.get(msg.arg1).getServerid());
		itMap.put("commenderid", commendBeans.get(msg.arg1).getCommenderid());
		itMap.put("markscore",
				commendBeans.get(msg.arg1).getOldmarkscore() + ","
						+ commendBeans.get(msg.arg1).getMarkscore());
		reIQ.addItem(new ReItem(itMap));
		// Sent with no listener, so no reply is processed here and the local row is updated
		// without waiting for one.
		XmppConnectionManager.getInstance().doSend(reIQ, null);
		CommendBean bean = commendBeans.get(msg.arg1);
		// Makes the score just sent the new old value, so the next like request starts from it.
		bean.setOldmarkscore(bean.getMarkscore());
		commendBeans.set(msg.arg1, bean);
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result checks below are independent ifs, so a result is handled by every branch
		// whose codes match.
		super.onActivityResult(requestCode, resultCode, data);
		// A picked city becomes both city and district. If its id does not parse, regionid keeps
		// its previous value. The radius is cleared and the search restarts at page 1.
		if (requestCode == REQUEST_SELECT_CITY && data != null
				&& data.getSerializableExtra("regionBean") != null) {
			currentCity = (RegionBean) data.getSerializableExtra("regionBean");
			currentDistrict = currentCity;
			keyword = search_edit.getText().toString();
			((TextView) findViewById(R.id.main_tab_select_area_text))
					.setText(currentCity.getRegion_name());
			try {
				regionid = Integer.parseInt(currentCity.getRegion_id()
						.toString());
			} catch (Exception e) {
			}
			distance = 0;
			pageIndex = 1;
			initSearchData();
		}
		if (requestCode == TRANSMIT_REQUESTCODE
				&& resultCode == TRANSMIT_RESULTCODE) {
			// Sets the recommend count from the saved count, adding one when "transfer" is true;
			// for example, a saved 4 becomes 5.
			CommendBean bean = commendBeans.get(tempPosition);
			if (data.getBooleanExtra("transfer", false)) {
				bean.setRecommendcount(tempCount + 1);
			} else {
				bean.setRecommendcount(tempCount);
			}
			commendBeans.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		if (requestCode == COMMENT_REQUESTCODE
				&& resultCode == COMMENT_RESULTCODE) {
			// Same pattern for comments: the saved count plus one when "comment" is true,
			// otherwise the saved count.
			CommendBean bean = commendBeans.get(tempPosition);
			if (data.getBooleanExtra("comment", false)) {
				bean.setCommentcount(tempCount + 1);
			} else {
				bean.setCommentcount(tempCount);
			}
			commendBeans.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		if (requestCode == ITEM_REQUESTCODE && resultCode == ITEM_RESULTCODE) {
			try {
				CommendBean bean1 = (CommendBean) data
						.getSerializableExtra("bean");
				// Copies the returned counters, read state and score into the row at tempPosition;
				// the finally block still resets the saved row and refreshes even if reading
				// fails.
				CommendBean tempbean = commendBeans.get(tempPosition);
				if (bean1 != null) {
					tempbean.setLikecount(bean1.getLikecount());
					tempbean.setUnlikecount(bean1.getUnlikecount());
					tempbean.setCommentcount(bean1.getCommentcount());
					tempbean.setRecommendcount(bean1.getRecommendcount());
					tempbean.setReaded(bean1.getReaded());
					tempbean.setMarkscore(bean1.getMarkscore());
					commendBeans.set(tempPosition, tempbean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				tempCount = 0;
				tempPosition = 0;
				adapter.notifyDataSetChanged();
			}
		}
		if (requestCode == UNLIKE_REQUESTCODE
				&& resultCode == UNLIKE_RESULTCODE) {
			// An unlike result always stores the saved count plus one.
			CommendBean bean1 = commendBeans.get(tempPosition);
			bean1.setUnlikecount(tempCount + 1);
			commendBeans.set(tempPosition, bean1);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		// The result-code test separates a location result from a transmit result that shares the
		// same request code. Missing coordinates keep the current ones, and the page-1 reply
		// builds a new adapter with the new location.
		if (requestCode == CAHNGE_LOCATION && resultCode != TRANSMIT_RESULTCODE
				&& data != null && data.getExtras() != null) {
			latitude = data.getDoubleExtra("latitude", latitude);
			longitude = data.getDoubleExtra("longitude", longitude);
			progressBar_ll.setVisibility(View.VISIBLE);
			pageIndex = 1;
			initSearchData();
		}
	}

	/**
	 * The keyword, type, regionid, cid and pageIndex parameters hide the fields of the same names,
	 * but searchtype, distance and the coordinates are read from the fields.
	 */
	private void searchData(String keyword, int type, int regionid, int cid,
			int pageIndex) {
		KeyBoardUtils.hidden(ShareDelicacyAllMoreActivity.this);
		// A page-1 search empties the list before the request goes out, so old rows do not stay on
		// screen while waiting.
		if (pageIndex == 1) {
			commendBeans.clear();
			adapter.notifyDataSetChanged();
		}
		// Requests are sent only with network access and an authenticated XMPP connection;
		// otherwise the banner and a toast are shown and no message is posted.
		if (NetWorkUtils.isNetworkAvailable(context)
				&& XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String, Object> itMap = new HashMap<String, Object>();
			map.put("action", "query_commend_list");
			// Maps the type index to the server value: index 2 sends 1, and indices 0 and 1 send
			// 2.
			itMap.put("searchtype", searchtype != 2 ? 2 : 1);
			itMap.put("regionid", regionid);
			itMap.put("cid", cid);
			itMap.put("type", type);
			itMap.put("distance", distance);
			itMap.put("longitude", longitude);
			itMap.put("latitude", latitude);
			itMap.put("keyword", keyword);
			itMap.put("uid", MainApplication.getInstance().getUserid());
			itMap.put("pageindex", pageIndex);
			// Asks for 20 rows per page.
			itMap.put("pagecount", "20");
			ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
			reIQ.setTo("server@chat-host.example");
			reIQ.setFrom(MainApplication.getUsername() + "@chat-host.example");
			reIQ.setType(IQ.Type.GET);
			reIQ.addItem(new ReItem(itMap));
			// The callback only posts to mHandler, so all view and list changes happen on the
			// handler's thread rather than the reply thread.
			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ) {

						@Override
						public void onResult(Map<String, Object> packetmap,
								List<ReItem> items) {
							if (StrUtil.onSuccess(packetmap,
									"query_commend_list")) {
								List<CommendBean> beans = ShareParseHelper
										.getFriendAndPublicCommendBean(
												"query_commend_list", items,
												packetmap);
								// An empty parse posts message 1, rows post message 6 with the
								// list as obj, and a failure reported by StrUtil.onSuccess posts
								// message 8.
								if (beans.size() == 0) {
									mHandler.sendEmptyMessage(1);
								} else {
									Message message = mHandler.obtainMessage();
									message.what = 6;
									message.obj = beans;
									mHandler.sendMessage(message);
								}
							} else {
								mHandler.sendEmptyMessage(8);
							}
						}
					});
		} else {
			progressBar_ll.setVisibility(View.GONE);
			netremind_ll.setVisibility(View.VISIBLE);
			ToastUtils.showShort(context, "网络连接失败请重试!");

		}
	}

	/**
	 * Toggles the network banner from connectivity alone.
	 */
	protected void dealNetMind() {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes every queued message with the same what; CustomHandler calls this after each message
	 * it handles.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the image loader's memory cache and drops queued messages and runnables,
		// including the delayed posts from pull-up.
		ImageLoader.getInstance().clearMemoryCache();
		mHandler.removeCallbacksAndMessages(null);
	}

}
