/*
 * Shows a searchable list of recommendations for one category, filtered by category level, area or
 * distance, and share type. The activity reads its starting filters from the launch intent and
 * keeps them in fields. Each filter change calls searchData, which sends a query over the XMPP
 * connection on a background thread. The reply comes back as a message on mHandler, and
 * handleMessage fills the list shared with SearchListAdapter. Row clicks also travel as handler
 * messages that carry the row position. In cache mode the list is first loaded from local storage,
 * and each successful search rewrites that cache.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.bean.PTypeBean;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.view.BasePopItemBean;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.share.view.CustomCategoryPopWindow;
import org.evtenix.main.share.view.CustomListView;
import org.evtenix.main.share.view.CustomScrollView;
import org.evtenix.main.share.view.CustomSelectPopWindow;
import org.evtenix.main.share.view.YXTextView;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.sql.dao.sdcard.CommendProvider;
import org.evtenix.main.utils.LocationUtils;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 美食全部列表
 */
@SuppressWarnings("unused")
public class ShareDelicacyAllActivity extends YSBaseActivity {
	/**
	 * Log tag used only in onDestroy.
	 */
	protected static final String TAG = "ShareDelicacyPublicActivity";
	
	private Context context;
	private String keyword = "";
	private int type = 0;
	/**
	 * Region id sent with every query. loadView, the first location fix, the area popup and the
	 * city picker overwrite it, and -1 means the online-only choice.
	 */
	private int regionid = 440300;//默认深圳
	/**
	 * Search radius in kilometres, read when the search thread runs. For example the "<500m"
	 * choice stores 0.5, and 0 is used for city-wide or online searches.
	 */
	private double distance = 2;
	private  int showType = 1;	// 1美食，2搜索，3读取缓存
	/**
	 * Reference point for the distance filter and for each row's distance label. It starts from
	 * the application's last stored fix and is replaced by new fixes or by the map picker.
	 */
	private double latitude=0;
	private double longitude=0;
	
	/**
	 * Category id sent as cid. It comes from the intent and is replaced by each category choice.
	 */
	private int cid;
	private String category_title;
	

	private MainApplication application;
	/**
	 * Built from the category default in init with scope and region adjusted, but never passed to
	 * searchData.
	 */
	private CustomConfigBean defaultSearchbean;

	/**
	 * Labels for the area popup. The index of a clicked item decides the action in the area
	 * listener, so the order must match those branches.
	 */
	private List<BasePopItemBean> areaBeas;
	/**
	 * Share-type choices. Their ptype value (0, 6 or 7) becomes the type query parameter.
	 */
	private List<PTypeBean> pTypeBeans;
	private CustomCategoryPopWindow categoryPopWindow;
	private CustomSelectPopWindow publicTypePopWindow;
	private CustomSelectPopWindow areaPopWindow;

	
	private ClearEditText search_edit;
	private SharedPreferences preferences;
	private LinearLayout progressBar_ll;
	private CustomListView search_list_view;
	/**
	 * Start as null objects from init so they are never null. Intent extras, the city picker and
	 * the more-activity extras replace them.
	 */
	private RegionBean currentCity;
	private RegionBean currentDistrict;
	/**
	 * The one list object shared with every SearchListAdapter, since the adapter keeps the
	 * reference. Clearing or refilling it here changes what the list shows.
	 */
	private LinkedList<CommendBean> commendBeans;
	/**
	 * Request code for the map location picker. Its result resets the coordinates and the radius.
	 */
	private static final int CAHNGE_LOCATION = 1234;
	public static final int REQUEST_SELECT_CITY = 110;//位置
	private FriendsHelper friendsHelper;
	private SearchListAdapter adapter;
	private LinearLayout no_message_ll;
	private LinearLayout netremind_ll;//网络未连接提醒
	
	private LocationClient mLocationClient;
	/**
	 * True until the first location fix after InitLocation is armed. Only that fix derives the
	 * region and triggers a search; onResume sets it back to true in cache mode.
	 */
	boolean isFirstLoc = true;
	/**
	 * When true, the area starts as a whole city with no radius instead of the default 2 km.
	 */
	private boolean  nodistance = false;
	
	private String mPageName = ShareDelicacyAllActivity.class.getSimpleName();
	
	/**
	 * Category lists behind the three popup levels. Each level's click handler indexes its list by
	 * the clicked position, so each list must match what the popup shows.
	 */
	private List<CategoryBean> groupData1;
	private List<CategoryBean> groupData2;
	private List<CategoryBean> groupData3;
	/**
	 * Every background result and row click reaches the UI through this handler, which forwards to
	 * handleMessage.
	 */
	private final Handler mHandler =new CustomHandler(this);
	
	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive.
	 * Messages that arrive after the activity is collected are dropped.
	 */
	private static class CustomHandler extends Handler {
	    private WeakReference<ShareDelicacyAllActivity> mActivity;

	    public CustomHandler(ShareDelicacyAllActivity activity) {
	        mActivity = new WeakReference<ShareDelicacyAllActivity>(activity);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	        // After handling a message, it removes any still-queued messages with the same code. A
	        // burst of identical messages therefore runs only once.
	        if (mActivity.get() != null) {
	            mActivity.get().handleMessage(msg);
	            mActivity.get().remove(msg);
	        }
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. init must read the intent before loadView uses showType, keyword,
		// category_title and nodistance. listenerView needs the views found by loadView, and
		// initSearchData needs the progress bar.
		setContentView(R.layout.main_tab_share_list_page_tab);
		init();
		loadView();
		//定位
		if(showType!=3){
            try {
                InitLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		listenerView();
		initSearchData(); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(this);  
	    dealNetMind();
		// In cache mode every resume arms a new first fix, so returning to the screen reloads
		// results around the current position through message 15.
		if(showType==3){
			isFirstLoc = true;
			//定位
			try {
				InitLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(this);
	}

	private void init() {
		// The application context is kept because the adapter and providers outlive individual
		// views. Launches through it from the adapter therefore need FLAG_ACTIVITY_NEW_TASK.
		context = this.getApplicationContext();
		application = MainApplication.getInstance();
		commendBeans = new LinkedList<CommendBean>();
		
		// This adapter is replaced by a new one bound to the list view each time results arrive in
		// handleMessage.
		adapter = new SearchListAdapter(context, commendBeans,mHandler);
		friendsHelper = FriendsHelper.getInstance(this.getApplicationContext());
		currentCity = new RegionBean();
		currentCity.setNullObject();
		currentDistrict = new RegionBean();
		currentDistrict.setNullObject();
		
		mLocationClient = MainApplication.getInstance().mLocationClient;
		latitude = MainApplication.getInstance().getLatitude();
		longitude = MainApplication.getInstance().getLongitude();
		
		// The intent must carry the "from_share" bundle. Without it, every read below fails on a
		// null bundle.
		Bundle bundle = this.getIntent().getBundleExtra("from_share");
		category_title = bundle.getString("category_title");
		cid = bundle.getInt("cid");
		nodistance = bundle.getBoolean("nodistance");//只显示同城
		RegionBean tmpcurrentCity = (RegionBean) this.getIntent()
				.getSerializableExtra("currentCity");
		// City and district extras are optional, and the null objects from above stay when they
		// are absent.
		if(tmpcurrentCity!=null){
            currentCity = tmpcurrentCity;
        }
		RegionBean tmpcurrentDistrict = (RegionBean) this.getIntent()
		.getSerializableExtra("currentDistrict");
		if(tmpcurrentDistrict!=null){
            currentDistrict = tmpcurrentDistrict;
        }
		showType = bundle.getInt("showType");
		// A null keyword becomes an empty string, so later trimming and length checks never see
		// null.
		keyword = bundle.getString("keyword")==null?"":bundle.getString("keyword");
		preferences = this.getSharedPreferences("evtenix_sp",Context.MODE_PRIVATE);
		String region_id = preferences.getString("region_id", "");
		defaultSearchbean = getDefaultBean(cid);
		defaultSearchbean.setFriendscopeid("3");
		// An empty stored region id becomes "0", the same value getDefaultBean uses for the whole
		// area.
		defaultSearchbean.setRegionid(region_id.equals("")?"0":region_id);
		categoryPopWindow = new CustomCategoryPopWindow(context);
		publicTypePopWindow = new CustomSelectPopWindow(this);
		areaPopWindow = new CustomSelectPopWindow(this);
		
		pTypeBeans = new ArrayList<PTypeBean>();
		pTypeBeans.add(new PTypeBean("不限", 0, true));
		pTypeBeans.add(new PTypeBean("朋友分享", 6, true));
		pTypeBeans.add(new PTypeBean("公开推荐", 7, true));
		
		areaBeas = new ArrayList<BasePopItemBean>();
		// Index 0 opens the map picker, 1 to 5 set a radius, 6 switches to online results, and 7
		// opens the city picker.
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
	 * 该分类的默认搜索条件（全部区域、所有朋友、不限数量）
	 */
	static CustomConfigBean getDefaultBean(int cid) {
		// Every field is stored as a string, including numeric and boolean values, and cid fills
		// both the category id and the larger-category id. The small category is "0".
		CustomConfigBean bean = new CustomConfigBean();
		bean.setTitle("高级搜索");
		bean.setRegionid("0");
		bean.setFriendscopeid("2");
		bean.setFriendscopeposition("2");
		bean.setCid(String.valueOf(cid));
		bean.setBiggercid(String.valueOf(cid));
		bean.setSmallcid("0");
		bean.setKeyword("");
		bean.setCounttype("0");
		bean.setCount("0");
		bean.setIspublic("false");
		bean.setUserid("0");
		bean.setIssearch("1");
		bean.setIsselect("true");
		return bean;
	}

	/**
	 * 定位处理
	 * 
	 * @Title: InitLocation
	 */
	private void InitLocation() throws Exception{
		//没有启动，启动定位
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
			option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
			// With a 10000 ms scan span the client asks for a fix every ten seconds until the
			// listener below stops it.
			int span = 10000;
			option.setScanSpan(span);//设置发起定位请求的间隔时间为10000ms
			option.setIsNeedAddress(true);//返回的定位结果包含地址信息
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
		try {
			// Registers a callback on the application and replaces any previous one. Each non-null
			// fix stops the client, so after one result the client stays stopped until
			// InitLocation runs again.
			MainApplication.getInstance().setOnListenerLoactionInfo(new MainApplication.onListenerLoactionInfo() {
				
				@Override
				public void getLocationInfo(CloudPoiInfo info) {
					if(null!=info){
						if(null!=mLocationClient){
							mLocationClient.stop();
						}
						latitude = info.latitude;
						longitude = info.longitude;
						// The fix is also stored in the application as floats, so the next screen
						// starts from this position with some precision lost.
						MainApplication.getInstance().setLatitude((float)latitude);
						MainApplication.getInstance().setLongitude((float)longitude);
						LogUtils.e(latitude+"--"+longitude);
						// Only the first fix derives the region id from the city name and asks for
						// a search. Later fixes only move the reference point for distances.
						if (isFirstLoc) {
							isFirstLoc = false;
							if( null!=info.city ){
								regionid = RegionProvider.getInstance(context).getCityByCityName(info.city).getRegion_id();
							}
							// Message 15 searches without first clearing the list. The region
							// found here replaces whatever loadView set from nodistance.
							mHandler.sendEmptyMessage(15);
						}
						
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 数据初始化
	 * 
	 * @Title: initSearchData
	 */
	private void initSearchData() {
		// Cache mode reads stored rows on a worker thread. A non-empty list goes to message 2 like
		// a fresh search result, and an empty or missing list sends code 4.
		if(showType == 3){
			progressBar_ll.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 3333333 is the fixed category key under which handleMessage stores and
					// deletes the cached list.
					List<CommendBean> temp = CommendProvider.getInsatance(context).getListByCategory(3333333);
					if(temp!=null && temp.isEmpty()==false){
						Message message = mHandler.obtainMessage();
						message.what = 2;
						message.obj = temp;
						mHandler.sendMessage(message);
					}else{
						mHandler.sendEmptyMessage(4);
					}
				}
			}).start();
		}else if(showType == 2){
			// Search mode queries only when there is input. For example, a keyword of two spaces
			// and no category title leaves the list empty and the progress bar hidden.
			if(keyword.replace(" ", "").length()!=0 ||!StrUtil.isEmpty(category_title)){
				progressBar_ll.setVisibility(View.VISIBLE);
				searchData(keyword, type, regionid, cid);	
			}
		}else{//美食
			progressBar_ll.setVisibility(View.VISIBLE);
			searchData(keyword, type, regionid, cid);
		}
		
	}
	/**
	 * 控件初始化
	 * 
	 * @Title: loadView
	 */
	private void loadView() {
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		progressBar_ll = (LinearLayout) findViewById(R.id.progressbar_linear);
		
		ImageView back = (ImageView) findViewById(R.id.back);
		// The back arrow is hidden in cache mode and shown in every other mode.
		if(showType==3 && back!=null){
			back.setVisibility(View.GONE);
		}else{
			back.setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareDelicacyAllActivity.this);
				ShareDelicacyAllActivity.this.finish();
			}
		});
		search_edit = (ClearEditText) findViewById(R.id.search_edit);
		search_edit.setText(keyword==null?"":keyword);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit box text is copied into the keyword field so that later filter changes
				// reuse it.
				keyword = search_edit.getText().toString();//刷新数据
				progressBar_ll.setVisibility(View.VISIBLE);
				searchData(keyword, type, regionid, cid);
			}
		});
		final TextView _select_category = (TextView) findViewById(R.id.main_tab_select_category_text);	//类型
		if(!StrUtil.isEmpty(category_title)){
            _select_category.setText(category_title);
        }
		final  TextView _select_area = (TextView) findViewById(R.id.main_tab_select_area_text);	//区域
		// The area label and the starting filters must agree. The whole-city case sets the region
		// and a zero radius, and the default matches areaBeas index 3, "<2Km".
		if(nodistance){
			_select_area.setText("深圳市");
			regionid = 440300;
			distance =0.0;
		}else{
			_select_area.setText("<2Km");
			distance = 2;
		}
		final TextView _select_type = (TextView) findViewById(R.id.main_tab_select_type_text);	//公开类型
		
		//选择类别
		findViewById(R.id.main_tab_select_category_linear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The top-level categories are loaded once and reused. They are only
							// reloaded if the list is still empty.
							if (groupData1 == null || groupData1.size() == 0) {
								groupData1 = CategoryProvider.getInstance(
										context).getCategoryBiggerListAll();
								categoryPopWindow.setGroupData1(groupData1);
							}
							if (categoryPopWindow.isShowing()) {
								categoryPopWindow.dismiss();
							} else {
								categoryPopWindow
										.showPupupWindow(findViewById(R.id.main_tab_select_category_linear));
								// The three listeners are set each time the popup opens. They
								// close over the label and the groupData lists, which each level's
								// click rebuilds.
								categoryPopWindow.setListListener(
										new CustomCategoryPopWindow.OnItemListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												_select_category
														.setText(groupData1
																.get(position).getName());
												Integer tmpCid = groupData1
														.get(position).getCid();
												List<CategoryBean> tmpCurrentList = CategoryProvider
														.getInstance(context)
														.getCategorySmallListAll(
																tmpCid);
												List<CategoryBean> tmpList = new ArrayList<CategoryBean>();	
												// A top-level category with no subcategories
												// searches at once with its own id. Otherwise level
												// 2 is built with an "all" entry at index 0 that
												// carries the parent id, followed by the
												// subcategories.
												if(tmpCurrentList==null || tmpCurrentList.size()==0){//没有二级分类，直接搜索
													cid = groupData1.get(position).getCid();
													_select_category.setText(groupData1.get(position).getName());
													keyword = search_edit.getText().toString();//刷新数据
													progressBar_ll.setVisibility(View.VISIBLE);
													searchData(keyword, type, regionid, cid);	//调用搜索功能
													
												}else{
													CategoryBean tmp = new CategoryBean();
													tmp.setName("全部");
													tmp.setCid(tmpCid);
													tmpList.add(tmp);
													tmpList.addAll(tmpCurrentList);
													groupData2 = tmpList;
													categoryPopWindow.setGroupData2(groupData2);
												}
											}
										},new CustomCategoryPopWindow.OnItemListener() {//二级目录点击事件
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Index 0 is the "all" entry, so it searches the
												// parent id and closes the popup. Other entries
												// either search directly or open a third level when
												// they have children.
												if (position != 0) { 
													_select_category.setText(groupData2.get(position).getName());
													Integer tmpCid = groupData2.get(position).getCid();
													List<CategoryBean> tmpCurrentList = CategoryProvider.getInstance(context).getCategorySmallThirdListAll(tmpCid);
													List<CategoryBean> tmpList = new ArrayList<CategoryBean>();
													if(tmpCurrentList==null || tmpCurrentList.size()==0){
														categoryPopWindow.dismiss();
														categoryPopWindow.setGroupData3(null);
														cid = groupData2.get(position).getCid();
														_select_category.setText(groupData2.get(position).getName());
														progressBar_ll.setVisibility(View.VISIBLE);
														searchData(keyword, type, regionid, cid);
													}else{//显示3级分类
														// The third level puts a back entry at index 0 with
														// cid 0 and an "all" entry at index 1 with the
														// second-level id, then the children. The listener
														// below relies on this order.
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
														categoryPopWindow.setGroupData3(groupData3);
													}
												}else{
													categoryPopWindow.dismiss();
													categoryPopWindow.setGroupData3(null);
													cid = groupData2.get(position).getCid();
													keyword = search_edit.getText().toString();//刷新数据
													progressBar_ll.setVisibility(View.VISIBLE);
													searchData(keyword, type, regionid, cid);
												}
												
											}
										},new CustomCategoryPopWindow.OnItemListener() {//3级目录点击事件
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Index 0 (back) does nothing here. Index 1 searches
												// the second-level id and keeps the label, and any
												// deeper index searches that child and shows its
												// name.
												if(position!=0){
													if(position==1){
														categoryPopWindow.dismiss();
														categoryPopWindow.setGroupData3(null);
														cid = groupData3.get(position).getCid();
														keyword = search_edit.getText().toString();//刷新数据
														progressBar_ll.setVisibility(View.VISIBLE);
														searchData(keyword, type, regionid, cid);
													}else{
														cid = groupData3.get(position).getCid();
														_select_category.setText(groupData3.get(position).getName());
														keyword = search_edit.getText().toString();//刷新数据
														progressBar_ll.setVisibility(View.VISIBLE);
														searchData(keyword, type, regionid, cid);
													}
												}
											}
										});
							}
						} catch (Exception e) {
							// Any failure while loading or showing categories is ignored and the
							// click has no effect.
							return;
						}
					}
				});
		
		//选择区域
		findViewById(R.id.main_tab_select_area_linear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item list and width are set again on every click, before the show or
						// dismiss toggle.
						areaPopWindow.setGroupData1(areaBeas);
						areaPopWindow.setWeightByWindow(3);
						if (areaPopWindow.isShowing()) {
							areaPopWindow.dismiss();
						} else {
							areaPopWindow.showPupupWindow(findViewById(R.id.main_tab_select_area_linear));
							areaPopWindow.setListListener(new CustomSelectPopWindow.OnItemListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The radius is reset before branching. The location and city
									// picks keep 0 until their result arrives, when
									// onActivityResult sets it again.
									distance = 0;
									if(position==0){//点击切换位置
										Intent intent = new Intent(context,
												ShareBDMapSelectLoactionActivity.class);
										// The current city name is passed so the map picker can
										// start there. A null-object city is still passed.
										if(currentCity!=null){
                                            intent.putExtra("city", currentCity.getRegion_name());
                                        }
										startActivityForResult(intent,
												CAHNGE_LOCATION);
									}else if(position==6){//线上
										progressBar_ll.setVisibility(View.VISIBLE);
										_select_area.setText(areaBeas.get(position).getName());
										// Online results use region -1 with the zero radius set
										// above.
										regionid = -1;
										keyword = search_edit.getText().toString();//刷新数据
										progressBar_ll.setVisibility(View.VISIBLE);
										searchData(keyword, type, regionid, cid);
									}else if(position==7){//选择城市
										// The label changes to the city choice right away, before
										// a city is picked. onActivityResult replaces it with the
										// chosen name.
										_select_area.setText(areaBeas.get(position).getName());
										Intent intent = new Intent(context, ShareSelectCityActivity.class);
										startActivityForResult(intent,REQUEST_SELECT_CITY);
									}else{
										// Positions 1 to 5 map to 0.5, 1, 2, 5 and 10 km, and the
										// region stays as it was. For example, picking "<5Km"
										// stores 5.0 and searches around the current coordinates.
										if(position==1){
                                            distance = 0.5d;
                                        }else if(position==2){
                                            distance = 1d;
                                        }else if (position==3){
                                            distance = 2d;
                                        }else if (position==4){
                                            distance = 5d;
                                        }else if (position==5){
                                            distance = 10d;
                                        }
											keyword = search_edit.getText().toString();
											_select_area.setText(areaBeas.get(position).getName());
											progressBar_ll.setVisibility(View.VISIBLE);
											searchData(keyword, type, regionid, cid);
									}
									
									
								}
							});
						}
					}
				});
		
		//选择公开类型
		findViewById(R.id.main_tab_select_type_linear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						publicTypePopWindow.setGroupData1(pTypeBeans);
						publicTypePopWindow.setWeightByWindow(3);
						if (publicTypePopWindow.isShowing()) {
							publicTypePopWindow.dismiss();
						} else {
							publicTypePopWindow.showPupupWindow(findViewById(R.id.main_tab_select_type_linear));
							publicTypePopWindow.setListListener(new CustomSelectPopWindow.OnItemListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											_select_type.setText(pTypeBeans.get(position).getName());
											// The chosen ptype goes straight into the query. 0
											// leaves the share type unrestricted.
											type = pTypeBeans.get(position).getPtype();
											progressBar_ll.setVisibility(View.VISIBLE);
											searchData(keyword, type, regionid, cid);
										}
									});
						}
					}
				});
		
		((CustomScrollView) findViewById(R.id.search_scroll))
				.setOnScrollListener(new CustomScrollView.OnScrollListener() {
					@Override
					public void onScroll(int scrollY) {
						// Scrolling the results hides the soft keyboard, so it does not cover the
						// list.
						if (scrollY > 0) {
							KeyBoardUtils.hidden(ShareDelicacyAllActivity.this);
						}
					}
				});
		search_list_view = (CustomListView) findViewById(R.id.search_list_view);
	}
	
	private void searchData(final String keyword,final int type,
			final int regionid,
			final int cid){
		// Default entry point, which clears the list before the new results arrive.
		searchData(keyword, type, regionid, cid, true);
	}
	
	
	private void searchData(final String keyword,final int type,
			final int regionid,
			final int cid,final boolean clear) {
		//隐藏键盘
		KeyBoardUtils.hidden(this);
		// Clearing at once makes the old rows disappear while the request is in flight. Message 15
		// passes false, so the old rows stay until the reply arrives.
		if(clear){//clear表示是否清数据
            commendBeans.clear();
            adapter.notifyDataSetChanged();
		}
		final Thread searchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				// A connection attempt is made at most twice. Any exception sends code 16 for the
				// network check and stops this search without sending a request.
				if(!XmppConnectionManager.getConnection(context).isConnected()){
					try {
						XmppConnectionManager.getConnection(context).connect();
						if(!XmppConnectionManager.getConnection(context).isConnected()){
						    XmppConnectionManager.getConnection(context).connect();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(16);
						return;
					}
				}
				
				Log.e("连接all",XmppConnectionManager.getConnection(context).isConnected()+"");
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> itMap = new HashMap<String, Object>();
				map.put("action", "query_commend_list");
				itMap.put("searchtype" ,"0");
				// Region, category, type and keyword come from the call's arguments. Distance and
				// the coordinates are read from the fields when the thread runs, so a change made
				// after the call still applies.
				itMap.put("regionid" ,regionid);
				itMap.put("cid", cid);
				itMap.put("type", type);
				itMap.put("distance", distance);
				itMap.put("longitude", longitude);
				itMap.put("latitude", latitude);
				
				itMap.put("keyword", keyword);
				itMap.put("uid", MainApplication.getInstance().getUserid());
				// Only the first page, with at most 20 rows, is requested. This screen never asks
				// for later pages.
				itMap.put("pageindex", 1);
				itMap.put("pagecount", "20");
				ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
				reIQ.setTo("server@chat.example");
				reIQ.setFrom(MainApplication.getUsername()+"@chat.example");
				reIQ.setType(IQ.Type.GET);
				reIQ.addItem(new ReItem(itMap));
					XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ){
						@Override
						public void onResult(Map<String, Object> packetmap,List<ReItem> items) {
							// A successful reply with parsed rows becomes message 2. Both an empty
							// result and a failed reply become message 1, so the user sees the
							// same "no data" toast for each.
							if(StrUtil.onSuccess(packetmap, "query_commend_list")){
								List<CommendBean> beans = ShareParseHelper.getFriendAndPublicCommendBean("query_commend_list",items, packetmap);
								if(beans.size()==0){
									mHandler.sendEmptyMessage(1);
								}else{
									Message message = mHandler.obtainMessage();
									message.what = 2;
									message.obj = beans;
									mHandler.sendMessage(message);
								}
							}else{//失败
								mHandler.sendEmptyMessage(1);
							}
						}
					});
				}
		});
		searchThread.start();
	}

	/**
	 * 事件监听
	 * 
	 * @Title: listenerView
	 */
	private void listenerView() {
		//设置网络
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		search_edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search, so one key press does not search
				// twice.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String keyword = search_edit.getText().toString();
					// 刷新数据
					progressBar_ll.setVisibility(View.VISIBLE);
					searchData(keyword, type, regionid, cid);
				}
				// Returning false lets the edit box also handle the key.
				return false;
			}
		});
	}


	
	
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case 1://未搜索到数据
			progressBar_ll.setVisibility(View.GONE);
			// An empty or failed result also clears the list, so results from an earlier filter
			// never stay under a new one.
			commendBeans.clear();
			adapter.notifyDataSetChanged();
			ToastUtils.showLong(context, "未搜索到相关数据，请重试");
			break;
		case 2:
			progressBar_ll.setVisibility(View.GONE);
			no_message_ll.setVisibility(View.GONE);
			commendBeans.clear();
			// The rows go through FriendsHelper.configList before display. The shared list is then
			// bound to a new adapter.
			commendBeans.addAll(FriendsHelper.getInstance(context).configList((List<CommendBean>)msg.obj));//粗略过滤
			adapter = new SearchListAdapter(context, commendBeans,mHandler);
			search_list_view.setAdapter(adapter);
			// In cache mode the displayed rows replace the stored ones: the old rows are deleted
			// first, then the new ones are inserted.
			if(showType==3){//缓存数据
				CommendProvider.getInsatance(context.getApplicationContext()).deleteByCategory(3333333);
				CommendProvider.getInsatance(context.getApplicationContext()).insert(commendBeans, 3333333);
			}
			break;
		case 10://查看好友信息
			// arg1 holds the row position set by the adapter's click handlers, so it indexes
			// commendBeans as it was when the row was drawn.
			CommendBean bean = commendBeans.get(msg.arg1);
			Intent intent = new Intent();
			intent.setClass(context, FriendInfoActivity.class);
			// A recomindex of "0" means the row is an original recommendation, so the commender is
			// shown. Otherwise the re-recommender is shown, and its id is parsed from a string.
			if(bean.getRecomindex().equals("0")){
				intent.putExtra("friendname", bean.getCommendername());
				intent.putExtra("friendid", bean.getCommenderid());
			}else{
				intent.putExtra("friendname", bean.getRecommendername());
				intent.putExtra("friendid", Integer.parseInt(bean.getRecommenderid()));
			}
			startActivity(intent);
			break;
		case 12://查看共同好友推荐
			bean = commendBeans.get(msg.arg1);
			intent = new Intent();
			intent.setClass(context, ShareMutualFriendActivity.class);
			// Same choice of person as code 10, but it opens the mutual-friend screen for the
			// indirect relation.
			if(bean.getRecomindex().equals("0")){
				intent.putExtra("friendid",  bean.getCommenderid());
				intent.putExtra("friend_commendername", bean.getCommendername());
			}else{
				intent.putExtra("friendid", Integer.parseInt(bean.getRecommenderid()));
				intent.putExtra("friend_commendername", bean.getRecommendername());
			}
			startActivity(intent);
			break;
		case 13://查看自己的信息
			intent = new Intent();
			intent.setClass(context, SelfInfoActivity.class);
			startActivity(intent);
			break;
		case 14:
			searchData(keyword, type, regionid, cid);
			break;
		case 15:
			// Sent by the first location fix, so results refresh around the new position without
			// clearing the list first.
			searchData(keyword, type, regionid, cid,false);
		case 16:
			// Reached after a failed connection. The banner and toast appear only when the device
			// has no network, and otherwise the banner is hidden.
			if(!NetWorkUtils.isNetworkAvailable(context)){
				progressBar_ll.setVisibility(View.GONE);
				netremind_ll.setVisibility(View.VISIBLE);
				ToastUtils.showShort(context, "网络连接失败请重试!");
			}else{
				netremind_ll.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A returned intent with the expected extras is enough to apply
		// the choice.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_CITY) {//选择区域回调
			if (data != null && data.getSerializableExtra("regionBean") != null) {
				currentCity = (RegionBean) data.getSerializableExtra("regionBean");
				// A city picked from the list also becomes the district passed to the
				// more-activity.
				currentDistrict = currentCity;
				keyword = search_edit.getText().toString();
				((TextView) findViewById(R.id.main_tab_select_area_text)).setText(currentCity.getRegion_name());
				// If the region id cannot be parsed, the previous regionid stays, while the label
				// already shows the new city.
				try {
					regionid = Integer.parseInt(currentCity.getRegion_id().toString());
				} catch (Exception e) {
				}
				// A city choice searches the whole city with no radius.
				distance = 0;
				progressBar_ll.setVisibility(View.VISIBLE);
				searchData(keyword, type, regionid, cid);
			}
		}else if (requestCode == CAHNGE_LOCATION) {
			if(null!=data && null!=data.getExtras()){
				// Missing extras keep the current coordinates. The radius goes back to 2 km around
				// the new point.
				latitude = data.getDoubleExtra("latitude", latitude);
				longitude = data.getDoubleExtra("longitude", longitude);
				distance = 2;
				progressBar_ll.setVisibility(View.VISIBLE);
				searchData(keyword, type, regionid, cid);
			}
		}
	}

	/** 处理网络显示 */
	protected void dealNetMind() {
		// The banner shows only the network state at this moment. It does not track later changes.
		if (NetWorkUtils.isNetworkAvailable(context)) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the shared result list to rows. Clicks that need the activity go back as handler
	 * messages carrying the row position.
	 */
	public class SearchListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private DisplayImageOptions headOptions;
		private DisplayImageOptions publicheadOptions;
		private List<CommendBean> commendList;
		private Handler handler;

		@SuppressLint("DefaultLocale")
		public SearchListAdapter(Context context, List<CommendBean> commendList,Handler mHandler) {
			this.context = context;
			mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance();
			options = ImageLoaderFactory.getInstance(5);//图片
			headOptions = ImageLoaderFactory.getInstance(6);//头像
			publicheadOptions = ImageLoaderFactory.getInstance(7);
			// Only the reference is kept, so this adapter and the activity read and change the
			// same list.
			this.commendList = commendList;
			handler = mHandler;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty list.
			return commendList==null?0:commendList.size();
		}

		@Override
		public Object getItem(int position) {
			return commendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void setDrawable(int resId, ImageView friend_icon_samll) {
			// resId 0 means no relation icon, so the image is cleared instead of loading a
			// resource.
			if (resId == 0) {
				friend_icon_samll.setImageBitmap(null);
			} else {
				friend_icon_samll.setImageResource(resId);
			}
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			try {
				ViewHolder viewHolder;
				// Views are inflated and looked up only for a new row. Recycled rows reuse the
				// holder stored in the tag.
				if (converView == null) {
					converView = mInflater.inflate(R.layout.main_tab_share_advance_search_item,null);
					viewHolder = new ViewHolder();
					try {
						viewHolder.commendicon = (ImageView) converView.findViewById(R.id.commendicon);
						viewHolder.share_tab_friend_item_commendername = (TextView) converView.findViewById(R.id.share_tab_friend_item_commendername);
						viewHolder.share_tab_friend_item_title = (TextView) converView.findViewById(R.id.share_tab_friend_item_title);
						viewHolder.share_tab_friend_item_desciption = (YXTextView) converView.findViewById(R.id.share_tab_friend_item_desciption);
						viewHolder.share_commend_title = (TextView) converView.findViewById(R.id.share_commend_title);
						viewHolder.share_commend_more = (TextView) converView.findViewById(R.id.share_commend_more);
						viewHolder.share_divide = (TextView) converView.findViewById(R.id.share_divide);
						viewHolder.icon_zan = (ImageView) converView.findViewById(R.id.icon_zan);
						viewHolder.distance = (TextView) converView.findViewById(R.id.share_tab_search_distance);
						viewHolder.friend_icon = (CircularImage) converView.findViewById(R.id.friend_icon);
						viewHolder.friend_icon_samll = (ImageView) converView.findViewById(R.id.friend_icon_samll);
						converView.setTag(viewHolder);
					} catch (Exception e) {
						// If the layout lacks an expected view, the row is returned unbound and
						// without a holder.
						return converView;
					}
				} else {
					viewHolder = (ViewHolder) converView.getTag();
				}
				final CommendBean bean = commendList.get(position);
				if (bean != null) {
					//计算距离
					if(StrUtil.isEmpty(LocationUtils.caculateDistance(latitude, bean.getLatitude(), longitude, bean.getLongitude()))){
						viewHolder.distance.setText("");
						viewHolder.distance.setVisibility(View.GONE);
					}else{
						viewHolder.distance.setVisibility(View.VISIBLE);
						viewHolder.distance.setText(LocationUtils.caculateDistance(latitude, bean.getLatitude(), longitude, bean.getLongitude()));
					}
					viewHolder.share_tab_friend_item_title.setText(StrUtil.dealXmlString(bean.getTile()));
					viewHolder.share_tab_friend_item_commendername.setText(bean.getShowName());
					viewHolder.share_tab_friend_item_desciption.setDefaultText(bean.getDesciption());
					setDefaultDrawable(viewHolder.share_tab_friend_item_commendername);
					showItemMore(viewHolder, bean);// 显示更多
					converView.setBackgroundColor(Color.WHITE);
					if (!StrUtil.isEmpty(bean.getIcon())) {
						viewHolder.commendicon.setVisibility(View.VISIBLE);
						imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(bean.getIcon())),viewHolder.commendicon, options);
					} else {
						viewHolder.commendicon.setVisibility(View.GONE);
					}
					// A row is a friend share unless its public status is "3" or it is imported.
					// Public rows with a recomindex of "0" are public-account recommendations, and
					// other public rows are drawn like friend re-recommendations with the like
					// icon.
					if (!bean.getPublicstatus().equals("3") && bean.getIsimport()!=1) {//朋友分享
						viewHolder.icon_zan.setVisibility(View.GONE);
						if (StrUtil.isEmpty(bean.getFriendicon())) {
							imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new,viewHolder.friend_icon, headOptions);
						} else {
							imageLoader.displayImage(StrUtil.displayUrl(bean.getFriendicon()), viewHolder.friend_icon, headOptions);
						}
						viewHolder.share_commend_title.setText("朋友推荐");
						viewHolder.share_commend_more.setOnClickListener(new View.OnClickListener() {//朋友推荐更多
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										SearchListAdapter.this.context,
										ShareDelicacyAllMoreActivity.class);
								// searchtype 1 opens the friend-share list in the more-activity,
								// with the current filters and the label text the user sees.
								intent.putExtra("searchtype", 1);
								intent.putExtra("regionid",regionid);
								intent.putExtra("cid", cid);
								intent.putExtra("distance", (float) distance);
								intent.putExtra("currentCity", currentCity);
								intent.putExtra("showRegionName",((TextView) findViewById(R.id.main_tab_select_area_text)).getText().toString());
								intent.putExtra("showCategoryName",((TextView) findViewById(R.id.main_tab_select_category_text)).getText().toString());
								intent.putExtra("currentDistrict", currentDistrict);
								intent.putExtra("keyword", search_edit.getText().toString());
								startActivity(intent);
							}
						});
						// recomindex "0" is an original recommendation, and any other value is a
						// re-recommendation.
						if (bean.getRecomindex().equals("0")) {
							setCommend(position, viewHolder, bean);
						} else {
							setRecommend(position, viewHolder, bean);
						}
					} else {//公开推荐
						if (bean.getRecomindex().equals("0")) {
							setPublicCommend(viewHolder, bean);
							viewHolder.icon_zan.setVisibility(View.GONE);
						} else {
							if (StrUtil.isEmpty(bean.getFriendicon())) {
								imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new, viewHolder.friend_icon, headOptions);
							} else {
								imageLoader.displayImage(StrUtil.displayUrl(bean.getFriendicon()),viewHolder.friend_icon,headOptions);
							}
							viewHolder.share_commend_title.setText("朋友推荐");
							viewHolder.share_commend_more.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											SearchListAdapter.this.context,
											ShareDelicacyAllMoreActivity.class);
									intent.putExtra("searchtype", 1);
									intent.putExtra("regionid",regionid);
									intent.putExtra("cid", cid);
									intent.putExtra("distance", (float) distance);
									intent.putExtra("currentCity", currentCity);
									intent.putExtra("showRegionName",((TextView) findViewById(R.id.main_tab_select_area_text)).getText().toString());
									intent.putExtra("showCategoryName",((TextView) findViewById(R.id.main_tab_select_category_text)).getText().toString());
									intent.putExtra("currentDistrict", currentDistrict);
									intent.putExtra("keyword", search_edit.getText().toString());
									startActivity(intent);
								}
							});
							setRecommend(position, viewHolder, bean);
							viewHolder.icon_zan.setVisibility(View.VISIBLE);
						}
					}
					// The final position is captured per row, and the web view reads commendBeans,
					// the same list the adapter shows.
					viewHolder.commendicon.setOnClickListener(new View.OnClickListener() {//打开网页
								@Override
								public void onClick(View v) {
									IntentUtils.goWebViewIntent(SearchListAdapter.this.context,
											commendBeans, position);
								}
					});
					viewHolder.share_tab_friend_item_title.setOnClickListener(new View.OnClickListener() {//打开网页
								@Override
								public void onClick(View v) {
									IntentUtils.goWebViewIntent(SearchListAdapter.this.context,
											commendBeans, position);
								}
					});
					viewHolder.share_tab_friend_item_desciption.setOnClickListener(new View.OnClickListener() {//打开网页
								@Override
								public void onClick(View v) {
									IntentUtils.goWebViewIntent(SearchListAdapter.this.context,
											commendBeans, position);
								}
					});
				}
			} catch (Exception e) {
				// A failure while binding returns the row as it stands, possibly half filled,
				// instead of breaking the list.
				return converView;
			}
			return converView;
		}

		/** 显示更多 */
		private void showItemMore(ViewHolder viewHolder, CommendBean bean) {
			// searchPosition decides the section framing. 1 shows only the header, 2 shows the
			// more link and divider, 4 shows all three, and any other value hides them.
			if (bean.getSearchPosition() == 1) {
				viewHolder.share_commend_title.setVisibility(View.VISIBLE);
				viewHolder.share_commend_more.setVisibility(View.GONE);
				viewHolder.share_divide.setVisibility(View.GONE);
			} else if (bean.getSearchPosition() == 2) {
				viewHolder.share_commend_title.setVisibility(View.GONE);
				viewHolder.share_commend_more.setVisibility(View.VISIBLE);
				viewHolder.share_divide.setVisibility(View.VISIBLE);
			} else if (bean.getSearchPosition() == 4) {
				viewHolder.share_commend_title.setVisibility(View.VISIBLE);
				viewHolder.share_commend_more.setVisibility(View.VISIBLE);
				viewHolder.share_divide.setVisibility(View.VISIBLE);
			} else {
				viewHolder.share_commend_title.setVisibility(View.GONE);
				viewHolder.share_commend_more.setVisibility(View.GONE);
				viewHolder.share_divide.setVisibility(View.GONE);
			}
		}

		/**
		 * 设置公开推荐的文字描述
		 */
		private void setPublicCommend(ViewHolder viewHolder,final CommendBean bean) {
			// Public-account rows never show a relation icon, and they use the public avatar
			// options.
			setDrawable(0, viewHolder.friend_icon_samll);//不显示关系
			if (StrUtil.isEmpty(bean.getFriendicon())) {
				imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new,
						viewHolder.friend_icon, publicheadOptions);
			} else {
				imageLoader.displayImage(
						StrUtil.displayUrl(bean.getFriendicon()),
						viewHolder.friend_icon, publicheadOptions);
			}
			viewHolder.share_commend_title.setText("公开号推荐");
			viewHolder.share_tab_friend_item_desciption.setDefaultText(
					bean.getDesciption());
			viewHolder.share_commend_more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									SearchListAdapter.this.context,
									ShareDelicacyAllMoreActivity.class);
							intent.putExtra("currentCity", currentCity);
							intent.putExtra("currentDistrict",
									currentDistrict);
							// searchtype 2 opens the public-recommendation list in the
							// more-activity.
							intent.putExtra("searchtype", 2);
							intent.putExtra("regionid", regionid);
							intent.putExtra("distance", (float) distance);
							intent.putExtra("cid", cid);
							intent.putExtra(
									"showRegionName",
									((TextView) findViewById(R.id.main_tab_select_area_text)).getText().toString());
							intent.putExtra(
									"showCategoryName",
									((TextView) findViewById(R.id.main_tab_select_category_text)).getText().toString());
							intent.putExtra(
									"keyword",
									search_edit.getText()
											.toString());
							startActivity(intent);
						}
					});
			viewHolder.share_tab_friend_item_commendername
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(SearchListAdapter.this.context,
									ShareListPublicCommendListActivity.class);
							intent.putExtra("pid", bean.getPid());
							intent.putExtra("pname", bean.getPname());
							// This context is the application context, which is not an activity,
							// so starting an activity from it needs a new task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							SearchListAdapter.this.context
									.startActivity(intent);
						}
					});
		}

		/** 设置朋友印象的文字描述 */
		private void setCommend(int position, ViewHolder viewHolder,
				CommendBean bean) {
			setDrawable(0, viewHolder.friend_icon_samll);
			viewHolder.share_tab_friend_item_desciption.setDefaultText(
					bean.getDesciption());
			
			// A row by the user opens the user's own page through code 13. A direct friend opens
			// the friend page through code 10, and anyone else gets the indirect icon and opens
			// mutual friends through code 12.
			if(bean.isIsself()){//自己
				setDrawable(0, viewHolder.friend_icon_samll);//不显示关系
				viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message message = handler.obtainMessage();
						message.what = 13;
						message.arg1 = position;
						handler.sendMessage(message);
					}
				});
			}else if (bean.getIsdirect().equals("true")) {// 是直接好友关系 直接朋友不显示关系
				setDrawable(0, viewHolder.friend_icon_samll);	
				viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Message message = handler.obtainMessage();
								message.what = 10;
								message.arg1 = position;
								handler.sendMessage(message);
							}
				});
			} else {
				setDrawable(R.drawable.indirect_friend, viewHolder.friend_icon_samll);//间接好友显示关系间接好友
				viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message message = handler.obtainMessage();
						message.what = 12;
						message.arg1 = position;
						handler.sendMessage(message);
					}
				});
			}
		}

		/** 设置转推荐的文字描述 */
		private void setRecommend(int position, ViewHolder viewHolder,
				CommendBean bean) {
			// The indirect icon is set first as the default, and the branches below clear it for
			// the user's own rows and for direct friends.
			setDrawable(R.drawable.indirect_friend, 		viewHolder.friend_icon_samll);//转推荐
			viewHolder.share_tab_friend_item_desciption.setDefaultText(
					"转推荐：" + bean.getRecommendreason());
			if(bean.isIsself()){//自己
				setDrawable(0, viewHolder.friend_icon_samll);//不显示关系
				viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message message = handler.obtainMessage();
						message.what = 13;
						message.arg1 = position;
						handler.sendMessage(message);
					}
				});
			}else if (bean.getIsdirect().equals("true")) {// 是直接好友关系 直接朋友不显示关系
				setDrawable(0, viewHolder.friend_icon_samll);
				viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Message message = handler.obtainMessage();
								message.what = 10;
								message.arg1 = position;
								handler.sendMessage(message);
							}
					});
			} else {
				setDrawable(R.drawable.indirect_friend,	viewHolder.friend_icon_samll);//间接好友转推荐间接好友
				viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Message message = handler.obtainMessage();
								message.what = 12;
								message.arg1 = position;
								handler.sendMessage(message);
							}
					});
			}
		}

		private void setDefaultDrawable(TextView view) {
			// Clears any compound drawables a recycled row may still have on the name label.
			view.setCompoundDrawables(null, null, null, null);
		}
		
		private class ViewHolder {
			private ImageView commendicon, friend_icon_samll, 
					icon_zan;
			private TextView share_tab_friend_item_title,
					share_tab_friend_item_commendername, share_commend_title,
					share_commend_more, share_divide, distance;
			private CircularImage friend_icon;
			private YXTextView share_tab_friend_item_desciption;// 朋友描述
		} 
	}
	
	public void remove(Message msg){
	    // Drops every still-queued message with the same code, which the handler calls after each
	    // dispatch.
	    mHandler.removeMessages(msg.what);
	} 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i(TAG,"onDestroy");
		// Stops the shared location client so no further fixes reach the callback registered by
		// this screen.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// Frees cached bitmaps held by the shared image loader, which also affects other screens
		// that use it.
		ImageLoader.getInstance().clearMemoryCache();

	    // Removes all pending messages, so no search result or click message reaches the destroyed
	    // activity.
	    mHandler.removeCallbacksAndMessages(null); 
	    
	}
}
