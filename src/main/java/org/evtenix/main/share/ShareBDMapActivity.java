/*
 * Shows a Baidu map centred on the device location and fills it with markers from a Baidu LBS
 * cloud bound search over the screen area, filtered by keyword, a cid range and a ptype list. The
 * location callback, the search button, the category and type pop-ups, and a map move after each
 * result all call dosearch, which requests page 0. onGetSearchResult groups the returned points by
 * rounded coordinates, adds one marker per group and chains further pages through dosearchNew with
 * the stored last arguments. Tapping a marker opens an info window listing that group's entries
 * through TitlesAdapter, and tapping an entry opens it in a web view. The fields keyword, cid,
 * ptype, pageIndex and canSearch are shared by the listeners, the search methods and the result
 * callback.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.BoundSearchInfo;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.share.bean.PTypeBean;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.share.view.CustomCategoryPopWindow;
import org.evtenix.main.share.view.CustomSelectPopWindow;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.ToastUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * The activity is itself the CloudListener, so init registers it with CloudManager and search
 * results arrive in onGetSearchResult.
 */
public class ShareBDMapActivity extends Activity implements CloudListener {
	private static final String TAG = "ShareBDMapActivity";
	private TextView category_select, back,friend_select,btn_search;
	private CustomCategoryPopWindow categoryPopWindow;
	private CategoryBean currentCategory;
	/**
	 * Current lists of the three category pop-up levels: groupData1 holds top-level categories,
	 * groupData2 an "all" row plus children, and groupData3 a back row, an "all" row and
	 * grandchildren.
	 */
	private List<CategoryBean> groupData1, groupData2, groupData3;
	private CustomSelectPopWindow publicTypePopWindow;
	private List<PTypeBean> pTypeBeans;
	
	/**
	 * Created with the activity object, so it already exists when setLocation registers it with
	 * mLocClient.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	BitmapDescriptor mCurrentMarker;

	/**
	 * Cleared on the first non-null fix, so the map is recentred and searched only once per
	 * activity instance, and later fixes only move the location dot.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	LocationClient mLocClient;
	/**
	 * Category id filter taken from the intent; 0 means no category and makes dosearchNew search
	 * the full range 0 to 12999999.
	 */
	private int cid = 0;
	private ClearEditText search_edit;
	/**
	 * Starts false, so map moves made before the first result arrives start no search.
	 */
	private boolean canSearch = false;
	/**
	 * "NULL" marks that the intent gave no keyword and keeps the search box empty in loadView, but
	 * it is still sent as the query text; the search button turns an empty box into "0".
	 */
	private String keyword = "NULL";// 关键字
	/**
	 * Bracketed list of ptype values placed in the search filter; this default lists every type
	 * the type pop-up can select.
	 */
	String ptype = "[0,1,2,3,6]";
	/**
	 * Page of the running result chain; onGetSearchResult reads it to decide whether to clear the
	 * map and whether to fetch another page, and the user-driven searches reset it to 0 first.
	 */
	int pageIndex = 0;
	/**
	 * These three hold the arguments of the latest request so onGetSearchResult can fetch the next
	 * page with the same filter.
	 */
	private String lastKeyword;
	private int lastCid;
	private String lastPtype;
	/**
	 * Page name reported to the analytics SDK in onResume and onPause.
	 */
	private String mPageName =ShareBDMapActivity.class.getSimpleName();// umengs统计页面名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_tab_share_bd_map);
		
		// Order matters: init reads cid and keyword that loadView uses, and loadView finds
		// mMapView and mBaiduMap, which setLocation and listenerView both need.
		init();
		loadView();
		setLocation();
		listenerView();
	}
	
	/**
	 * Wires all user interaction; every search started from here goes through dosearch with the
	 * shared keyword, cid and ptype fields.
	 */
	private void listenerView(){
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				// Any touch on the map closes an open marker list window.
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				LogUtils.d("onMapStatusChangeStart   arg0 "+mapStatus.zoom);
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				LogUtils.d("onMapStatusChangeFinish   arg0 "+mapStatus.zoom);
				// Runs only when a result has arrived since the last move-triggered search; the
				// new search covers the moved view because dosearchNew reads the screen bounds at
				// call time.
				if (canSearch) {
					dosearch(keyword, cid, ptype);
					canSearch = false;
				}
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				LogUtils.d("onMapStatusChange   arg0 "+mapStatus.zoom);
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The marker title is the coordinate key set in onGetSearchResult, and the bundle
				// holds the entry list under that same key.
				Bundle bundle = marker.getExtraInfo();
				List<CustomInfo> list = bundle.getParcelableArrayList(marker
						.getTitle());
				TitlesAdapter adapter = new TitlesAdapter(
						ShareBDMapActivity.this, list);
				View view = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.main_tab_share_bd_map_list, null);

				ListView listView = (ListView) view
						.findViewById(R.id.listView);
				listView.setAdapter(adapter);
				// Sizes the list before the window is built, so the info window gets a fixed
				// height capped at half the screen.
				adapter.setListViewHeightBasedOnChildren(listView);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						mBaiduMap.hideInfoWindow();
						// Builds a one-entry list for the web view, opened at index 0; isself is
						// true when the entry's commenderid, as text, equals the current user id.
						LinkedList<CommendBean> localCommends = new LinkedList<CommendBean>();
						CommendBean commend = new CommendBean();
						commend.setServerid(list.get(position).commendid);
						commend.setIsimport(list.get(position).flag);
						commend.setNeedid("0");
						commend.setRecommenderid("");
						commend.setIsself(String
								.valueOf(list.get(position).commenderid.intValue()).equals(
										MainApplication.getInstance().getUserid()));
						localCommends.add(commend);
						IntentUtils.goWebViewIntent(ShareBDMapActivity.this, localCommends, 0);
					}
				});
				LatLng ll = marker.getPosition();
				// The -80 is the window's y offset in pixels from the marker position.
				InfoWindow mInfoWindow = new InfoWindow(view, ll, -80);

				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true consumes the click, so the map does not handle it further.
				return true;
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareBDMapActivity.this);
				finish();
			}
		});
		category_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareBDMapActivity.this);
				// Top-level categories are loaded on the first open and kept, so setGroupData1
				// runs only when the list is still empty.
				if (groupData1 == null || groupData1.size() == 0) {
					groupData1 = CategoryProvider
							.getInstance(ShareBDMapActivity.this)
							.getCategoryBiggerListAll();
					categoryPopWindow.setGroupData1(groupData1);
				}
				if (categoryPopWindow.isShowing()) {
					categoryPopWindow.dismiss();
				} else {
					categoryPopWindow.showPupupWindow(category_select);
					// The three listeners, one per list level, are registered again on every open;
					// each finished selection sets cid, resets pageIndex and searches.
					categoryPopWindow
							.setListListener(
									new CustomCategoryPopWindow.OnItemListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											Integer tmpCid = groupData1.get(
													position).getCid();
											category_select
													.setText(groupData1.get(
															position).getName());
											// A top-level category without children is selected at
											// once; otherwise the second list gets an "all" row
											// (全部) carrying the parent cid at position 0, followed
											// by the children.
											List<CategoryBean> tmpCurrentList = CategoryProvider
													.getInstance(
															ShareBDMapActivity.this)
													.getCategorySmallListAll(
															tmpCid);

											List<CategoryBean> tmpList = new ArrayList<CategoryBean>();
											if (tmpCurrentList == null
													|| tmpCurrentList.size() == 0) {
												currentCategory = groupData1
														.get(position);
												cid = currentCategory.getCid();
												category_select
														.setText(currentCategory
																.getName());
												pageIndex = 0;
												dosearch(keyword, cid, ptype);
												return;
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
												AdapterView<?> parent, View view,
												int position, long id) {
											// Row 0 is the "all" row built by the first listener,
											// so choosing it searches with the parent cid, and the
											// label keeps the parent name set when the parent was
											// picked.
											if (position == 0) {
												categoryPopWindow.dismiss();
												categoryPopWindow
														.setGroupData3(null);
												currentCategory = groupData2
														.get(position);
												cid = currentCategory.getCid();
												pageIndex = 0;
												dosearch(keyword, cid, ptype);
												return;
											} else {
												category_select
														.setText(groupData2
																.get(position)
																.getName());
											}
											Integer tmpCid = groupData2.get(
													position).getCid();
											List<CategoryBean> tmpCurrentList = CategoryProvider
													.getInstance(
															ShareBDMapActivity.this)
													.getCategorySmallThirdListAll(
															tmpCid);
											List<CategoryBean> tmpList = new ArrayList<CategoryBean>();
											// A child without a third level is selected directly;
											// otherwise the third list gets a back row (返回上一级)
											// with cid 0 at position 0 and an "all" row with this
											// child's cid at position 1.
											if (tmpCurrentList == null
													|| tmpCurrentList.size() == 0) {
												categoryPopWindow.dismiss();
												categoryPopWindow
														.setGroupData3(null);
												currentCategory = groupData2
														.get(position);
												cid = currentCategory.getCid();
												category_select
														.setText(currentCategory
																.getName());
												pageIndex = 0;
												dosearch(keyword, cid, ptype);
												return;
											} else {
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
										}
									},
									new CustomCategoryPopWindow.OnItemListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											// Position 0 is the back row, and this listener takes
											// no action for it.
											if (position == 0) {
												return;
											} else if (position == 1) {
												categoryPopWindow.dismiss();
												categoryPopWindow
														.setGroupData3(null);
												currentCategory = groupData3
														.get(position);
												cid = currentCategory.getCid();
												pageIndex = 0;
												dosearch(keyword, cid, ptype);
												return;
											} else {
												category_select
														.setText(groupData3
																.get(position)
																.getName());
												currentCategory = groupData3
														.get(position);
												cid = currentCategory.getCid();
												category_select
														.setText(currentCategory
																.getName());
												pageIndex = 0;
												dosearch(keyword, cid, ptype);
											}
										}
									});
				}
			}
		});
		
		friend_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publicTypePopWindow.setGroupData1(pTypeBeans);
				publicTypePopWindow.setWeightByWindow(2);
				if (publicTypePopWindow.isShowing()) {
					publicTypePopWindow.dismiss();
					
				} else {
					publicTypePopWindow.showPupupWindow(friend_select);
					publicTypePopWindow
							.setListListener(new CustomSelectPopWindow.OnItemListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									friend_select.setText(pTypeBeans.get(position)
											.getName());
									// The type filter becomes the picked value, for example ptype 1
									// gives "[1]"; the select-all row (-1) uses all types.
									ptype = pTypeBeans.get(position).getPtype() == -1 ? "[0,1,2,3,6]"
											: "[" + pTypeBeans.get(position).getPtype() + "]";
									pageIndex = 0;
									dosearch(keyword, cid, ptype);
								}
							});
				}
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String kw = search_edit.getText().toString();
				KeyBoardUtils.hidden(ShareBDMapActivity.this);
				// An empty box sends "0" as the query, while the cid and ptype filters stay
				// unchanged.
				if (!StrUtil.isEmpty(kw)) {
					keyword = kw;
				} else {
					keyword = "0";
				}
				pageIndex = 0;
				dosearch(keyword, cid, ptype);
			}
		});
	}

	/**
	 * Always asks dosearchNew for page 0 through its parameter, which leaves the pageIndex field
	 * untouched; an exception, including one from the retry, is printed and not rethrown.
	 */
	@SuppressLint("NewApi")
	private void dosearch(String keyword, int cid, String ptype) {
		try {
			dosearchNew(keyword, cid, ptype, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the arguments for paging, builds a BoundSearchInfo with a cid range filter, a ptype
	 * filter and the screen corners as bounds, and sends it; the result arrives later in
	 * onGetSearchResult.
	 */
	private void dosearchNew(String keyword, int cid, String ptype,
			int pageIndex) throws Exception {
		lastKeyword = keyword;
		lastCid = cid;
		lastPtype = ptype;
		// The cid range is the whole million block of cid: for cid 3021005, minCid is 3000000 and
		// maxCid 3999999, so a sub-category search also matches other categories in the same
		// block.
		int maxCid = cid / 1000000 * 1000000 + 999999;
		int minCid = cid / 1000000 * 1000000;
		BoundSearchInfo info = new BoundSearchInfo();
		info.ak = "YOUR_BAIDU_AK";// 账号的ak
		info.geoTableId = 104319;// geotabel的id
		info.tags = "";// 可选查询字段，多个以逗号分隔
		info.q = keyword;// 用户输入内容
		info.pageIndex = pageIndex;// 分页结果的第几页，0为第一页
		// pageSize 50 pairs with the more-than-30 check in onGetSearchResult that decides whether
		// another page is fetched.
		info.pageSize = 50;// 设置每页返回的最大个数
		 
		String tmpCid = "cid:" + minCid + "," + maxCid;
		// For cid 0 the formula would give 0 to 999999, so the range is replaced by 0 to 12999999.
		if (cid == 0) {
			tmpCid = "cid:0,12999999";
		}
		
		// Example: cid 3021005 with ptype "[1]" gives the filter cid:3000000,3999999|ptype:[1].
		info.filter = tmpCid + "|" + "ptype:" + ptype;
		
		int[] position = new int[2];
		mMapView.getLocationOnScreen(position);
		// The bound uses the full screen size, not the map view's own rectangle: the bottom-left
		// screen point (0, height) and the top-right point (width, 0) are projected to map
		// coordinates.
		Point south = new Point();
		south.x = 0;
		south.y = MainApplication.getInstance().getScreenHeight(ShareBDMapActivity.this);
		LatLng southLatLng = mBaiduMap.getProjection().fromScreenLocation(south);
		Point north = new Point();
		north.x = MainApplication.getInstance().getScreenWidth(ShareBDMapActivity.this);
				
		north.y = 0;
		LatLng northLatLng = mBaiduMap.getProjection().fromScreenLocation(north);
		// Written as longitude,latitude;longitude,latitude with the bottom-left point first.
		info.bound = southLatLng.longitude+","+southLatLng.latitude+";"+northLatLng.longitude+","+northLatLng.latitude;
		// If boundSearch throws, CloudManager is initialised again and the search is sent once
		// more; a second exception goes to the caller.
		try {
			CloudManager.getInstance().boundSearch(info);
		} catch (Exception e) {
			CloudManager.getInstance().init(this);
			CloudManager.getInstance().boundSearch(info);
		}

	}

	private void init() {
		// The starting intent must carry an extras bundle; getInt gives 0 when cid is absent,
		// which means no category.
		cid = getIntent().getExtras().getInt("cid");
		keyword = getIntent().getExtras().getString("keyword");
		if (keyword == null || keyword.equals(""))
			keyword = "NULL";
		// Registers this activity for cloud search results before any search can run.
		CloudManager.getInstance().init(this);
		currentCategory = new CategoryBean();
		// currentCategory mirrors the starting filter; 类别 ("category") is the label when no cid is
		// given.
		if (cid == 0) {
			currentCategory.setName("类别");
			currentCategory.setByname("类别");
			currentCategory.setCid(cid);
		} else {
			currentCategory.setName(StrUtil.getCategoryByCid(cid));
			currentCategory.setByname(StrUtil.getCategoryByCid(cid));
			currentCategory.setCid(cid);
		}
		categoryPopWindow = new CustomCategoryPopWindow(this);
		publicTypePopWindow = new CustomSelectPopWindow(this); 
		
		// The type pop-up offers three rows: -1 for all types, which maps to the default ptype
		// list in friend_select's listener, 0 for friend shares and 1 for public recommendations.
		pTypeBeans = new ArrayList<PTypeBean>();
		pTypeBeans.add(new PTypeBean("全选",-1,true));
		pTypeBeans.add(new PTypeBean("朋友分享",0,true));
		pTypeBeans.add(new PTypeBean("公开推荐",1,true));
	}

	private void loadView() {
		back = (TextView) findViewById(R.id.back);
		category_select = (TextView) findViewById(R.id.category_select);
		friend_select = (TextView) findViewById(R.id.friend_select);
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		btn_search = (TextView)findViewById(R.id.btn_search);
		search_edit = (ClearEditText)findViewById(R.id.search_edit);
		mBaiduMap = mMapView.getMap();
		if (cid == 0) {
			category_select.setText("类别");
		} else
			category_select.setText(StrUtil.getCategoryByCid(cid));
		// Only a real keyword is put in the box, since "NULL" stands for none.
		if (!keyword.equals("NULL")) {
			search_edit.setText(keyword);
		}
	}

	private void setLocation() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Starts at zoom 15 without setting a centre; the first fix in MyLocationListenner moves
		// the map.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(15f).build()));
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms; each fix updates the location dot, and only the first one
		// recentres the map and searches.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// The location listener checks mMapView for null before it updates the map.
		mMapView = null;
		// Releases the cloud search manager that init set up.
		CloudManager.getInstance().destroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate already started the client, so the check avoids a second start; after onStop
		// this resumes location updates.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking for the analytics SDK, ended again in onPause.
		MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
		// The MapView needs these lifecycle calls forwarded; onPause and onDestroy do the same.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
		mMapView.onPause();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.d("badidu--------------location  "+location);
			// A null location, or a callback after onDestroy cleared mMapView, skips the map
			// update and takes the else branch, which sends a search on every such callback.
			if (location != null && mMapView != null) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 方向固定为100
						.direction(100.0f).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				// Stores the fix's city on the application.
				MainApplication.setAddress(location.getCity());
				mBaiduMap.setMyLocationData(locData);
				// isFirstLoc is cleared before the recentre and search, so later fixes never
				// repeat them.
				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
					dosearch(keyword, cid, ptype);
				}
 

			} else {
				LogUtils.d("badidu--------------location wei null");
				dosearch(keyword, cid, ptype);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Only bound searches are sent from this class, so this callback is left empty.
	 */
	@Override
	public void onGetDetailSearchResult(DetailSearchResult result, int error) {

	}

	/**
	 * Handles one result page: groups points sharing rounded coordinates into one marker each,
	 * then either requests the next page or ends the chain by resetting pageIndex.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onGetSearchResult(CloudSearchResult result, int error) {
		try {
			LogUtils.d("badidu--------------onGetSearchResult ------ result");
			if (result != null && result.poiList != null
					&& result.poiList.size() > 0) {
				LogUtils.d(TAG, "onGetSearchResult, result length: "+ result.poiList.size());
				// Only the first page clears old markers, so markers from later pages of the same
				// chain are added to it.
				if (pageIndex == 0)
					mBaiduMap.clear();// 在添加新的覆盖物之前，清空地图
				// Coordinates are rounded to five decimals for grouping, for example latitude
				// 39.9151234 and longitude 116.4039612 give the key 39.91512_116.40396. Points
				// that round the same share one marker, and grouping is per page, so equal keys on
				// different pages become separate markers.
				DecimalFormat df = new DecimalFormat("######0.00000");
				Map<String, List<CloudPoiInfo>> lat_longs = new HashMap<String, List<CloudPoiInfo>>();// 存储对应经纬度处的所有info
				for (CloudPoiInfo info : result.poiList) {
					// 获取经纬度
					LatLng myLatLng = new LatLng(info.latitude,
							info.longitude);
					StringBuilder lat = new StringBuilder();
					lat.append(df.format(info.latitude));
					lat.append("_");
					lat.append(df.format(info.longitude));
					// 若该经纬度已存在其他InfoWindow信息，添加至该经纬度对应集合
					if (lat_longs.containsKey(lat.toString())) {
						lat_longs.get(lat.toString()).add(info);
					} else {// 没有的话添加该经纬度数据
						List<CloudPoiInfo> newInfo = new ArrayList<CloudPoiInfo>();
						newInfo.add(info);
						lat_longs.put(lat.toString(), newInfo);
					}

				}

				for (Map.Entry<String, List<CloudPoiInfo>> entry : lat_longs.entrySet()) {
					Bundle extrainfo = new Bundle();
					List<CloudPoiInfo> values = entry.getValue();
					List<CustomInfo> listCustom = new ArrayList<ShareBDMapActivity.CustomInfo>();
					double latitude = 0;
					double longitude = 0;
					int cid = 0;
					int ptype = 0;
					int status = 0;
					for (int i = 0; i < values.size(); i++) {
						// Each extra is cast directly; a missing or non-Integer value throws, and
						// the catch at the end stops processing all remaining groups.
						ptype = (Integer) values.get(i).extras.get("ptype");
						// An entry with ptype 0 or below is dropped when its commendername matches
						// the current user (ignoring case) or is not found among friends, so such
						// entries are kept only for known friends other than the user.
						if(ptype <=0 && (MainApplication.getUsername().equalsIgnoreCase(values.get(i).extras.get("commendername").toString()) || FriendsHelper.getInstance(this).getFriendBeanByName(values.get(i).extras.get("commendername").toString()) == null)){
							continue;
						}
						CustomInfo custom = new CustomInfo();
						latitude = Double.parseDouble(df
								.format(values.get(i).latitude));
						longitude = Double.parseDouble(df
								.format(values.get(i).longitude));
						custom.address = values.get(i).address;
						custom.city = values.get(i).city;
						custom.district = values.get(i).district;
						custom.province = values.get(i).province;
						custom.tags = values.get(i).tags;
						custom.title = values.get(i).title;
						custom.distance = values.get(i).distance;
						custom.geotableId = values.get(i).geotableId;
						custom.latitude = values.get(i).latitude;
						custom.longitude = values.get(i).longitude;
						custom.uid = values.get(i).uid;
						custom.weight = values.get(i).weight;
						custom.title = values.get(i).title;
						custom.coord_type = (Integer) values.get(i).extras
								.get("coord_type");
						custom.status = (Integer) values.get(i).extras
								.get("status");
						status = (Integer) values.get(i).extras
								.get("status");
						custom.pid = (Integer) values.get(i).extras
								.get("pid");
						custom.confidence = (Integer) values.get(i).extras
								.get("confidence");
						custom.type = (Integer) values.get(i).extras
								.get("type");
						custom.cid = (Integer) values.get(i).extras
								.get("cid");
						custom.commendid = (Integer) values.get(i).extras
								.get("commendid");
						custom.commenderid = (Integer) values.get(i).extras
								.get("commenderid");
						custom.flag = (Integer) values.get(i).extras
								.get("flag");
						custom.level = (String) values.get(i).extras
								.get("level");
						custom.create_time = (Integer) values.get(i).extras
								.get("create_time");
						custom.pname = (String) values.get(i).extras
								.get("pname");
						 custom.ptype = (Integer) values.get(i).extras
									.get("ptype");
						 custom.precise = (Integer) values.get(i).extras
									.get("precise");
						 custom.commendername = (String) values.get(i).extras
									.get("commendername");
						 custom.defaultkey = (String) values.get(i).extras
									.get("defaultkey");
						cid = (Integer) values.get(i).extras.get("cid");
						ptype = (Integer) values.get(i).extras
									.get("ptype");
						listCustom.add(custom);
					}
					// A group whose entries were all filtered out gets no marker, so a marker's
					// list is never empty.
					if (listCustom.isEmpty()) {
						continue;
					}
					// The position, like the cid, ptype and status used for the icon, comes from
					// the last kept entry; all entries of a group round to the same key, so the
					// position is the group's shared one.
					LatLng ll = new LatLng(latitude, longitude);
					// Stored under the group key, which is also the marker title the click
					// listener uses to read the list back.
					extrainfo.putParcelableArrayList(entry.getKey(),
							(ArrayList<CustomInfo>) listCustom);
					BitmapDescriptor bd = getDesc(cid, ptype, status);
					OverlayOptions	oo = new MarkerOptions().icon(bd)
							.title(entry.getKey()).position(ll)
							.extraInfo(extrainfo);
					mBaiduMap.addOverlay(oo);

				}

				// A page with more than 30 points asks for the next one while pageIndex is at most
				// 10, so a chain spans pages 0 to 11 at most, up to 600 points at 50 per page.
				// Example: pages of 50, 50 and 12 points fetch pages 0, 1 and 2, then reset
				// pageIndex to 0.
				if (result.poiList.size() > 30 && pageIndex <= 10) {
					pageIndex++;
					dosearchNew(lastKeyword, lastCid, lastPtype, pageIndex);
				} else {
					pageIndex = 0;
				}
			} else {
				// An empty page later in a chain ends it quietly; only an empty first page shows
				// the toast (未搜索到相关数据,请重试!, "no matching data, try again").
				if(pageIndex == 0){
					ToastUtils.showShort(this, "未搜索到相关数据,请重试!");
				}
				pageIndex = 0;
				
			}
		} catch (Exception e) {
			// Any exception, such as a failed cast of an extra or a failed next-page request, ends
			// work on this page, and pageIndex is not reset on this path.
			e.printStackTrace();
		}
		// After any result, even one that failed to read, one map move may start one new search;
		// onMapStatusChangeFinish clears the flag again, so panning never queues several searches
		// before a result arrives.
		canSearch = true;

	}

	private BitmapDescriptor getDesc(int cid, int ptype, int status) {
		// Seven rows by three columns of icons, built again on every call.
		int[][] res = new int[][] {
				new int[] { R.drawable.cote_icon_1_1,
						R.drawable.cote_icon_1_2, R.drawable.cote_icon_1_3 },
				new int[] { R.drawable.cote_icon_2_1,
						R.drawable.cote_icon_2_2, R.drawable.cote_icon_2_3 },
				new int[] { R.drawable.cote_icon_3_1,
						R.drawable.cote_icon_3_2, R.drawable.cote_icon_3_3 },
				new int[] { R.drawable.cote_icon_4_1,
						R.drawable.cote_icon_4_2, R.drawable.cote_icon_4_3 },
				new int[] { R.drawable.cote_icon_5_1,
						R.drawable.cote_icon_5_2, R.drawable.cote_icon_5_3 },
				new int[] { R.drawable.cote_icon_6_1,
						R.drawable.cote_icon_6_2, R.drawable.cote_icon_6_3 },
				new int[] { R.drawable.cote_icon_7_1,
						R.drawable.cote_icon_7_2, R.drawable.cote_icon_7_3 } };
		// The icon row is the millions part of cid minus one, for example cid 3021005 gives row 2.
		// Column 2 is used for status 3 with ptype 6, column 0 for other status 3 entries, column
		// 1 otherwise; for status 3 with ptype 6 a row outside 0 to 6 uses res[0][2], otherwise a
		// row above 6 falls back to res[0][0], and a row below 0 outside status 3 uses res[0][2].
		int tmp = cid / 1000000 - 1;
		BitmapDescriptor bd = null;
		if (status == 3) {
			if (ptype == 6) {
				if (tmp < 0 || tmp > 6) {
					bd = BitmapDescriptorFactory.fromResource(res[0][2]);
				} else {
					bd = BitmapDescriptorFactory.fromResource(res[tmp][2]);
				}
			} else {
				if (tmp > 6) {
					bd = BitmapDescriptorFactory.fromResource(res[0][0]);
				} else {
					bd = BitmapDescriptorFactory.fromResource(res[tmp][0]);
				}
			}
		} else {
			if (tmp < 0) {
				bd = BitmapDescriptorFactory.fromResource(res[0][2]);
			} else {
				if (tmp > 6) {
					bd = BitmapDescriptorFactory.fromResource(res[0][0]);
				} else {
					bd = BitmapDescriptorFactory.fromResource(res[tmp][1]);
				}
			}
		}
		return bd;
	}

	/**
	 * Carries one cloud point's standard fields and its extras into the marker bundle; it is
	 * parcelled as a single map keyed by field name, and the map constructor reads the same keys
	 * back.
	 */
	private class CustomInfo implements Serializable, Parcelable {
		// the default infomation of lbs cloud interface
		@SuppressWarnings("unused")
		private static final long serialVersionUID = 7876019511367394911L;
		public String title;
		public Integer coord_type;
		public Integer status;
		public Integer pid;
		public Integer confidence;
		public Integer type;
		public Integer cid;
		public Integer commendid;
		public Integer commenderid;
		public Integer flag;
		public String level;
		public Integer create_time;
		public String pname;
		public Integer ptype;
		public Integer precise;
		public String commendername;
		public String defaultkey;

		public double latitude;
		public double longitude;
		public int uid;
		public int geotableId;
		public String address;
		public String province;
		public String city;
		public String district;
		public String tags;
		public int distance;
		public int weight;

		@Override
		public String toString() {
			return "CustomInfo [title=" + title + ", coord_type=" + coord_type
					+ ", status=" + status + ", pid=" + pid + ", confidence="
					+ confidence + ", type=" + type + ", cid=" + cid
					+ ", commendid=" + commendid + ", commenderid="
					+ commenderid + ", flag=" + flag + ", level=" + level
					+ ", create_time=" + create_time + ", pname=" + pname
					+ ", ptype=" + ptype + ", precise=" + precise
					+ ", commendername=" + commendername + ", defaultkey="
					+ defaultkey + ", latitude=" + latitude + ", longitude="
					+ longitude + ", uid=" + uid + ", geotableId=" + geotableId
					+ ", address=" + address + ", province=" + province
					+ ", city=" + city + ", district=" + district + ", tags="
					+ tags + ", distance=" + distance + ", weight=" + weight
					+ "]";
		}

		public CustomInfo() {

		}

		/**
		 * Rebuilds an instance from the map written by writeToParcel; distance, geotableId,
		 * latitude, longitude, uid and weight are unboxed into primitives, so a map without those
		 * keys throws, while writeToParcel always writes them.
		 */
		public CustomInfo(Map<String, Object> map) {
			address = (String) map.get("address");
			city = (String) map.get("city");
			district = (String) map.get("district");
			province = (String) map.get("province");
			tags = (String) map.get("tags");
			title = (String) map.get("title");
			distance = (Integer) map.get("distance");
			geotableId = (Integer) map.get("geotableId");
			latitude = (Double) map.get("latitude");
			longitude = (Double) map.get("longitude");
			uid = (Integer) map.get("uid");
			weight = (Integer) map.get("weight");
			weight = (Integer) map.get("weight");
			title = (String) map.get("title");
			coord_type = (Integer) map.get("coord_type");
			status = (Integer) map.get("status");
			pid = (Integer) map.get("pid");
			confidence = (Integer) map.get("confidence");
			type = (Integer) map.get("type");
			cid = (Integer) map.get("cid");
			commendid = (Integer) map.get("commendid");
			commenderid = (Integer) map.get("commenderid");
			flag = (Integer) map.get("flag");
			level = (String) map.get("level");
			create_time = (Integer) map.get("create_time");
			pname = (String) map.get("pname");
			ptype = (Integer) map.get("ptype");
			precise = (Integer) map.get("precise");
			commendername = (String) map.get("commendername");
			defaultkey = (String) map.get("defaultkey");

		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * All fields go into one map, so writing and reading need not follow the same field order.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("address", address);
			map.put("city", city);
			map.put("district", district);
			map.put("province", province);
			map.put("tags", tags);
			map.put("title", title);
			map.put("distance", distance);
			map.put("geotableId", geotableId);
			map.put("latitude", latitude);
			map.put("longitude", longitude);
			map.put("uid", uid);
			map.put("weight", weight);
			map.put("weight", weight);
			map.put("title", title);
			map.put("coord_type", coord_type);
			map.put("status", status);
			map.put("pid", pid);
			map.put("confidence", confidence);
			map.put("type", type);
			map.put("cid", cid);
			map.put("commendid", commendid);
			map.put("commenderid", commenderid);
			map.put("flag", flag);
			map.put("level", level);
			map.put("create_time", create_time);
			map.put("pname", pname);
			map.put("ptype", ptype);
			map.put("precise", precise);
			map.put("commendername", commendername);
			map.put("defaultkey", defaultkey);

			dest.writeMap(map);
		}

		/**
		 * Reading goes through readHashMap with HashMap's class loader and then the map
		 * constructor.
		 */
		public final Parcelable.Creator<CustomInfo> CREATOR = new Creator<ShareBDMapActivity.CustomInfo>() {

			@SuppressWarnings("unchecked")
			@Override
			public CustomInfo createFromParcel(Parcel source) {
				return new CustomInfo(source.readHashMap(HashMap.class.getClassLoader()));
			}

			@Override
			public CustomInfo[] newArray(int size) {
				return new CustomInfo[size];
			}
		};

	}

	/**
	 * Lists one marker's entries, with the title on top and a sharer or pname line below, and sets
	 * the size of its ListView for the info window.
	 */
	private class TitlesAdapter extends BaseAdapter {
		private List<CustomInfo> infos;
		private LayoutInflater inflater;
		private Context ctx;
		/**
		 * 0 means not yet measured; getScreenWidth and getScreenHeight fill these on first use.
		 */
		int screenWidth = 0;
		int screenHeight = 0;

		public TitlesAdapter(Context context, List<CustomInfo> list) {
			ctx = context;
			infos = list;
			inflater = LayoutInflater.from(ctx);
		}

		class ViewHolder {
			private TextView title, pname;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Measures every row unconstrained with measure(0, 0), adds the dividers and caps the
		 * height at half the screen, while the width is always 70% of the screen. Example: three
		 * rows of 120 px with 2 px dividers give 364 px, kept on a 1920 px screen whose cap is
		 * 960.
		 */
		public void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			// Must be called after setAdapter, otherwise it returns without sizing.
			if (listAdapter == null) {
				return;
			}

			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();

			//listView.getDividerHeight()获取子项间分隔符占用的高度
			int height = totalHeight+ listView.getDividerHeight()* (listAdapter.getCount() - 1);
			if(height>(int) (getScreenHeight()* 0.5)){
				params.height = (int) (getScreenHeight()* 0.5);
			}else{
				params.height = height;
			}
				
			params.width = (int) (getScreenWidth() * 0.7);
			listView.setLayoutParams(params);
		}

		/**
		 * The context must be an Activity, since it is cast to reach the window manager; the first
		 * reading is then cached.
		 */
		private int getScreenWidth() {
			if (screenWidth == 0) {
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) ctx).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				screenWidth = dm.widthPixels;
			} else {
				return screenWidth;
			}
			return screenWidth;
		}

		private int getScreenHeight() {
			if (screenHeight == 0) {
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) ctx).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);

				screenHeight = dm.heightPixels;
			} else {
				return screenHeight;
			}

			return screenHeight;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder kept in the view tag instead of looking up the text
			// views again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_tab_share_bd_map_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.pname = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// 设置内容

			holder.title.setText(infos.get(position).title);
			// Rows with ptype 0 show the sharer in dark green, 自己 ("self") for the current user or
			// otherwise the friend's display name; all other rows show pname in blue.
			if(infos.get(position).ptype == 0){
				if(infos.get(position).commendername.equalsIgnoreCase(MainApplication.getUsername())){
					holder.pname.setText("自己");	
				}else{
					holder.pname.setText(UserHelper.ShowFriendName(FriendsHelper.getInstance(ctx).getFriendBeanByName(infos.get(position).commendername)));	
				}
				holder.pname.setTextColor(Color.parseColor("#006400"));
			}else{
				holder.pname.setText(infos.get(position).pname);
				holder.pname.setTextColor(Color.parseColor("#0000ff"));
			}
			
			return convertView;
		}

	}

}
