/*
 * Shows a map of shared recommendations around the map's centre, and lets the user narrow them by
 * keyword, by a three-level category popup and by a sharing-type popup. Filter choices, the first
 * location fix and every finished camera move reset paging and call searchData, which sends a
 * "query_commend_list" IQ over XMPP and posts the reply to mHandler. handleMessage runs on the
 * main thread and drops replies from superseded searches. It draws the rest through fomatData as
 * markers grouped by rounded position, then requests the next page until six pages are drawn or a
 * page comes back empty. The search state lives in shared fields (keyword, cid, ptype, latitude,
 * longitude, pageIndex, searchSerial), and onCreate must run init before loadView and setLocation,
 * which read it.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.baidu.mapapi.cloud.CloudManager;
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

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.bean.PTypeBean;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.share.view.CustomCategoryPopWindow;
import org.evtenix.main.share.view.CustomSelectPopWindow;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.LocationUtils;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class ShareBDMapLocalSearchActivity extends Activity {

    private static final String TAG = "ShareBDMapActivity";

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Created and started in setLocation. It is stopped in onStop and onDestroy, and started again
     * in onRestart.
     */
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Category filter sent as "cid" with each query. It is 0 when the intent carries none, and it
     * is replaced whenever a category popup entry is applied.
     */
    private int cid = 0;
    /**
     * Never null after init. When no keyword was given, the empty string is sent as is.
     */
    private String keyword = "";
    /**
     * Sharing-type filter sent as the query's "type". It starts at 0 and takes the ptype of the
     * chosen pTypeBeans entry (0, 6 or 7).
     */
    private int ptype = 0;

    /**
     * One-based number of the page being requested. Page 1 clears the map and opens a new search
     * serial. handleMessage raises it after each drawn page up to 6, then puts it back to 1.
     * Filter changes and camera moves set it to 1 before searching.
     */
    private int pageIndex = 1;
    /**
     * Incremented once per page-1 search and copied into each request. handleMessage ignores a
     * result whose arg1 differs, so late pages of a superseded search are neither drawn nor
     * continued.
     */
    private int searchSerial = 0;

    /**
     * Search centre. It starts at the application's stored position, is replaced by the first
     * location fix, and then by the target of every finished camera move.
     */
    private double latitude;
    private double longitude;


    // map
    BitmapDescriptor mCurrentMarker;

    /**
     * Three-column category chooser. Its columns are filled from groupData1, groupData2 and
     * groupData3, and the three listeners set in listenerView answer them.
     */
    private CustomCategoryPopWindow categoryPopWindow;
    /**
     * The category last applied. init sets it from the intent and popup choices replace it, while
     * cid holds its id for searches.
     */
    private CategoryBean currentCategory;
    private CustomSelectPopWindow publicTypePopWindow;

    /**
     * Column one. It is loaded from CategoryProvider on the first click of category_select and
     * kept afterwards, unless it came back empty.
     */
    private List<CategoryBean> groupData1;
    /**
     * Column two: a head entry carrying the chosen top-level cid, followed by that category's
     * subcategories. It is rebuilt on each column-one choice that has children.
     */
    private List<CategoryBean> groupData2;
    /**
     * Column three: a head entry with cid 0, a second entry carrying the chosen second-level cid,
     * then the third-level categories.
     */
    private List<CategoryBean> groupData3;

    /**
     * Options for the sharing-type popup, built once in init and handed to publicTypePopWindow on
     * each click.
     */
    private List<PTypeBean> pTypeBeans;

    private TextView category_select, friend_select;
    private TextView back;
    private TextView btn_search;

    private ClearEditText search_edit;

    private Context context;

    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    private String mPageName = ShareBDMapLocalSearchActivity.class
            .getSimpleName();

    /**
     * The field is initialised while the activity is constructed, so the handler is bound to the
     * main looper. handleMessage therefore runs on the UI thread even when the XMPP callback or
     * the connect thread posts to it.
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * Holds the activity weakly. A message that arrives after the activity has been collected is
     * dropped without handling.
     */
    private static class CustomHandler extends Handler { //防止内存泄漏
        private WeakReference<ShareBDMapLocalSearchActivity> mActivity;

        public CustomHandler(ShareBDMapLocalSearchActivity activity) {
            mActivity = new WeakReference<ShareBDMapLocalSearchActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After handling, any further queued messages with the same code are dropped. A
                // burst of identical failures is therefore handled only once; results (2) are
                // kept, since a newer search's page may follow an outdated one.
                if (msg.what != 2) {
                    mActivity.get().remove(msg);
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_share_bd_map);
        // init must come first because loadView reads cid and keyword. loadView must come before
        // setLocation and listenerView, which use mBaiduMap and the views it looks up.
        init();
        loadView();
        setLocation();
        listenerView();
    }

    private void listenerView() {
        // Any touch on the map closes an open marker info window.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
                mBaiduMap.hideInfoWindow();
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                LogUtils.d("onMapStatusChangeStart   arg0 " + mapStatus.zoom);
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LogUtils.d("onMapStatusChangeFinish   arg0 " + mapStatus.zoom);

                // The new camera centre becomes the search centre, and the search restarts at page
                // 1, which clears the map and invalidates older results. searchData is called
                // directly here, not through dosearch's catch.
                latitude = mapStatus.target.latitude;
                longitude = mapStatus.target.longitude;

                pageIndex = 1;
                searchData(keyword, ptype, 0, cid, latitude, longitude);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                LogUtils.d("onMapStatusChange   arg0 " + mapStatus.zoom);
            }
        });


        mBaiduMap
                .setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        // fomatData stores the marker's recommendation list in its extra info
                        // under the same key it uses as the title, so the title retrieves that
                        // list here.
                        Bundle bundle = marker.getExtraInfo();
                        final List<CommendBean> list = (List<CommendBean>) bundle
                                .getSerializable(marker.getTitle());
                        TitlesAdapter adapter = new TitlesAdapter(
                                ShareBDMapLocalSearchActivity.this, list);
                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                        View v = inflater.inflate(R.layout.main_tab_share_bd_map_list, null);
                        ListView listView = (ListView) v
                                .findViewById(R.id.listView);
                        listView.setAdapter(adapter);
                        // Must come after setAdapter, because the helper measures the rows through
                        // listView.getAdapter().
                        adapter.setListViewHeightBasedOnChildren(listView);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                mBaiduMap.hideInfoWindow();
                                // Passes the whole list and the tapped position, so the page
                                // opened is picked from the same list shown in the window.
                                IntentUtils.goWebViewIntent(ShareBDMapLocalSearchActivity.this, list, position);
                            }
                        });

                        LatLng ll = marker.getPosition();
                        // The window is anchored at the marker's position with a vertical offset
                        // of -80.
                        InfoWindow mInfoWindow = new InfoWindow(v, ll, -80);
                        mBaiduMap.showInfoWindow(mInfoWindow);
                        // Returning true consumes the click.
                        return true;
                    }


                });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hidden(ShareBDMapLocalSearchActivity.this);
                ShareBDMapLocalSearchActivity.this.finish();
            }
        });

        category_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hidden(ShareBDMapLocalSearchActivity.this);
                // The top-level list is read from CategoryProvider only while not yet loaded. An
                // empty result is fetched again on the next click.
                if (groupData1 == null || groupData1.size() == 0) {
                    groupData1 = CategoryProvider.getInstance(
                            ShareBDMapLocalSearchActivity.this)
                            .getCategoryBiggerListAll();
                    categoryPopWindow.setGroupData1(groupData1);
                }
                // The button toggles the popup, and the three column listeners are attached again
                // each time it opens.
                if (categoryPopWindow.isShowing()) {
                    categoryPopWindow.dismiss();
                } else {
                    categoryPopWindow.showPupupWindow(category_select);
                    categoryPopWindow.setListListener(
                            new CustomCategoryPopWindow.OnItemListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // Column one: a category without subcategories is applied at
                                    // once and searched from page 1. A category with subcategories
                                    // only fills column two and leaves the search unchanged.
                                    Integer tmpCid = groupData1.get(position).getCid();

                                    category_select
                                            .setText(groupData1.get(position).getName());
                                    List<CategoryBean> tmpCurrentList = CategoryProvider.getInstance(ShareBDMapLocalSearchActivity.this).getCategorySmallListAll(tmpCid);
                                    List<CategoryBean> tmpList = new ArrayList<CategoryBean>();

                                    if (tmpCurrentList == null || tmpCurrentList.size() == 0) {
                                        currentCategory = groupData1.get(position);
                                        cid = currentCategory.getCid();
                                        category_select.setText(currentCategory.getName());
                                        pageIndex = 1;
                                        dosearch(keyword, cid, ptype);
                                    } else {
                                        // Head entry of column two. It keeps the parent cid, so
                                        // choosing position 0 searches the whole top-level
                                        // category.
                                        CategoryBean tmp = new CategoryBean();
                                        tmp.setName("全部");
                                        tmp.setCid(tmpCid);
                                        tmpList.add(tmp);

                                        tmpList.addAll(tmpCurrentList);
                                        groupData2 = tmpList;
                                        categoryPopWindow.setGroupData2(groupData2);
                                    }

                                }
                            },
                            new CustomCategoryPopWindow.OnItemListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // Column two: position 0 is the head entry and searches with
                                    // the top-level cid, keeping the label set in column one.
                                    // Other positions are applied at once when they have no third
                                    // level; otherwise they fill column three.
                                    if (position != 0) {
                                        category_select
                                                .setText(groupData2.get(position)
                                                        .getName());
                                        Integer tmpCid = groupData2.get(position).getCid();
                                        List<CategoryBean> tmpCurrentList = CategoryProvider.getInstance(ShareBDMapLocalSearchActivity.this).getCategorySmallThirdListAll(tmpCid);
                                        List<CategoryBean> tmpList = new ArrayList<CategoryBean>();

                                        if (tmpCurrentList == null || tmpCurrentList.size() == 0) {
                                            categoryPopWindow.dismiss();
                                            categoryPopWindow.setGroupData3(null);
                                            currentCategory = groupData2.get(position);
                                            cid = currentCategory.getCid();
                                            category_select.setText(currentCategory.getName());
                                            pageIndex = 1;
                                            dosearch(keyword, cid, ptype);
                                        } else {
                                            // Column three starts with two head entries: position
                                            // 0 has cid 0, and position 1 keeps the second-level
                                            // cid. The real third-level categories begin at
                                            // position 2; for example, with three children they
                                            // occupy positions 2 to 4.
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

                                    } else {
                                        categoryPopWindow.dismiss();
                                        categoryPopWindow.setGroupData3(null);
                                        currentCategory = groupData2.get(position);
                                        cid = currentCategory.getCid();
                                        pageIndex = 1;
                                        dosearch(keyword, cid, ptype);
                                    }
                                }
                            },
                            new CustomCategoryPopWindow.OnItemListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // Column three: position 0 does nothing. Position 1 closes the
                                    // popup and searches the whole second-level category without
                                    // changing the label. Positions from 2 select a third-level
                                    // category, set the label and search while the popup stays
                                    // open.
                                    if (position != 0) {
                                        if (position == 1) {
                                            categoryPopWindow.dismiss();
                                            categoryPopWindow.setGroupData3(null);
                                            currentCategory = groupData3.get(position);
                                            cid = currentCategory.getCid();
                                            pageIndex = 1;
                                            dosearch(keyword, cid, ptype);

                                        } else {
                                            category_select.setText(groupData3
                                                    .get(position).getName());
                                            currentCategory = groupData3.get(position);
                                            cid = currentCategory.getCid();
                                            category_select.setText(currentCategory
                                                    .getName());
                                            pageIndex = 1;
                                            dosearch(keyword, cid, ptype);
                                        }
                                    }
                                }
                            });
                }
            }
        });

        friend_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options are handed to the popup on every click, before it is shown or
                // hidden.
                publicTypePopWindow.setGroupData1(pTypeBeans);
                publicTypePopWindow.setWeightByWindow(2);
                if (publicTypePopWindow.isShowing()) {
                    publicTypePopWindow.dismiss();
                } else {
                    publicTypePopWindow.showPupupWindow(friend_select);
                    publicTypePopWindow
                            .setListListener(new CustomSelectPopWindow.OnItemListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    friend_select.setText(pTypeBeans.get(position)
                                            .getName());
                                    // Example: choosing the third entry sets ptype 7 and restarts
                                    // the search at page 1 with the current keyword and category.
                                    ptype = pTypeBeans.get(position).getPtype();
                                    pageIndex = 1;
                                    dosearch(keyword, cid, ptype);
                                }
                            });
                }
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input that StrUtil.isEmpty reports as empty sets the keyword to "", so searching
                // with an empty box drops an earlier keyword.
                String kw = search_edit.getText().toString();
                KeyBoardUtils.hidden(ShareBDMapLocalSearchActivity.this);
                if (!StrUtil.isEmpty(kw)) {
                    keyword = kw;
                } else {
                    keyword = "";
                }
                pageIndex = 1;
                dosearch(keyword, cid, ptype);
            }
        });

    }


    /**
     * Wraps searchData so that any exception it throws is printed instead of propagating out of a
     * click or location callback. It searches region 0 around the current latitude and longitude
     * fields.
     */
    @SuppressLint("NewApi")
    private void dosearch(String keyword, int cid, int ptype) {

        try {
            searchData(keyword, ptype, 0, cid, latitude, longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        context = this;
        // getExtras() is dereferenced directly, so the starting intent must carry extras. A
        // missing "cid" reads as 0.
        cid = this.getIntent().getExtras().getInt("cid");
        // A missing keyword comes back null and is turned into "" below, so later code can call
        // equals on it.
        keyword = this.getIntent().getExtras().getString("keyword");
        if (keyword == null || keyword.equals("")) {
            keyword = "";
        }

        // currentCategory mirrors the starting cid. It gets a fixed placeholder name when cid is
        // 0, otherwise the name that StrUtil.getCategoryByCid gives for that cid.
        currentCategory = new CategoryBean();
        if (cid == 0) {
            currentCategory.setName("类别");
            currentCategory.setByname("类别");
            currentCategory.setCid(cid);
        } else {
            currentCategory.setName(StrUtil.getCategoryByCid(
                    cid));
            currentCategory.setByname(StrUtil
                    .getCategoryByCid(cid));
            currentCategory.setCid(cid);
        }

        // Both popups are created once here and reused by every click in listenerView.
        categoryPopWindow = new CustomCategoryPopWindow(this);
        publicTypePopWindow = new CustomSelectPopWindow(this);

        // Each entry's number is the ptype sent as the query's "type". The first entry matches the
        // default ptype 0.
        pTypeBeans = new ArrayList<>();
        pTypeBeans.add(new PTypeBean("全选", 0, true));
        pTypeBeans.add(new PTypeBean("朋友分享", 6, true));
        pTypeBeans.add(new PTypeBean("公开推荐", 7, true));


        // Fallback search centre, used by any search started before the first location fix
        // arrives.
        latitude = MainApplication.getInstance().getLatitude();
        longitude = MainApplication.getInstance().getLongitude();

    }

    /**
     * Looks up the views and mBaiduMap, then shows the starting category label and keyword, which
     * init has already read from the intent.
     */
    private void loadView() {
        back = (TextView) findViewById(R.id.back);
        category_select = (TextView) findViewById(R.id.category_select);
        friend_select = (TextView) findViewById(R.id.friend_select);
        mMapView = (MapView) findViewById(R.id.bmapView);
        btn_search = (TextView) findViewById(R.id.btn_search);
        search_edit = (ClearEditText) findViewById(R.id.search_edit);
        mBaiduMap = mMapView.getMap();


        if (cid == 0) {
            category_select.setText("类别");
        } else {
            category_select.setText(StrUtil
                    .getCategoryByCid(cid));
        }

        // keyword is non-null here because init replaces null with "".
        if (!keyword.equals("")) {
            search_edit.setText(keyword);
        }


    }

    private void setLocation() {
        mBaiduMap.setMyLocationEnabled(true);


        // The initial zoom of 15 is set before any location is known. The first fix only moves the
        // centre, so this zoom is kept.
        MapStatus ms = new MapStatus.Builder().zoom(15f).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));

        // 定位初始化
        mLocClient = new LocationClient(this);
        // The listener is registered before start, so the first fix reaches it.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Fixes are requested in bd09ll, so their latitude and longitude go straight to the map
        // and into the search centre.
        option.setCoorType("bd09ll"); // 设置坐标类型

        option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1s
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop before the map is destroyed. mMapView is then nulled, and the
        // location listener checks it before touching the map.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // Pending handler messages are removed, so a queued result is not drawn after the map is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // 释放云检索
        CloudManager.getInstance().destroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onRestart. isFirstLoc is not reset, so coming back only moves the location
        // dot and does not recentre or search.
        mLocClient.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mLocClient.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, paired with the calls in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // The map view is forwarded the activity's resume, pause and destroy events.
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

            // A fix updates the map only while the map view still exists. A null fix, or one
            // arriving after mMapView is cleared, falls through to the else branch.
            if (location != null && mMapView != null) {
                // The accuracy circle uses the fix's radius, while the heading is the constant 100
                // rather than a measured value.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();

                // The city of every fix is stored in MainApplication, not just that of the first
                // fix.
                MainApplication.setAddress(location.getCity());

                // Every fix moves the location dot, not only the first.
                mBaiduMap.setMyLocationData(locData);
                // Fixes arrive every second. Only the first one sets the search coordinates, moves
                // the camera and starts a search; later ones just update the location marker.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    // The fix becomes the search centre before the camera animation starts, so the
                    // dosearch below already uses it.
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                    dosearch(keyword, cid, ptype);
                }
            } else {
                // No usable fix, so a search starts with the stored centre and the current
                // pageIndex. Fixes are requested every second, so this can repeat while fixes keep
                // failing.
                dosearch(keyword, cid, ptype);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Turns one page of results into markers. Beans are grouped under a key made of their
     * translated latitude and longitude, each rounded to five decimals and joined with "_". Beans
     * at the same spot share one marker whose info window lists them; for example, 39.9087654 and
     * 116.3974321 give "39.90877_116.39743". An exception while drawing is printed and ends the
     * drawing of this page.
     */
    private void fomatData(List<CommendBean> commendBeans) {
        if (mBaiduMap != null) {
            try {
                // The pattern gives exactly five decimals and at least one integer digit, so
                // points that differ only past the fifth decimal share a key.
                DecimalFormat df = new DecimalFormat("######0.00000");

                Map<String, List<CommendBean>> locationInfo = new HashMap<String, List<CommendBean>>();
                for (CommendBean bean : commendBeans) {

                    // add markers
                    double latitude = LocationUtils.translateLatLng(bean
                            .getLatitude());
                    double longitude = LocationUtils.translateLatLng(bean
                            .getLongitude());

                    StringBuilder lat = new StringBuilder();
                    lat.append(df.format(latitude));
                    lat.append("_");
                    lat.append(df.format(longitude));

                    // A second bean at the same rounded spot is appended to the existing list
                    // instead of starting a new group.
                    if (locationInfo.containsKey(lat.toString())) {
                        locationInfo.get(lat.toString()).add(bean);
                    } else {
                        List<CommendBean> newInfo = new ArrayList<CommendBean>();
                        newInfo.add(bean);
                        locationInfo.put(lat.toString(), newInfo);
                    }

                    // All groups are walked again for every bean. The loop calls addOverlay every
                    // time, and the position it uses is that of the group's first bean.
                    Set<Map.Entry<String, List<CommendBean>>> entrys = locationInfo
                            .entrySet();
                    for (Map.Entry<String, List<CommendBean>> entry : entrys) {
                        List<CommendBean> values = entry.getValue();
                        // These three hold the values of the last bean kept for this key. They
                        // stay "0", "0" and 0 if nothing is kept.
                        int cid = 0;
                        String publicstatus = "0";
                        String pid = "0";

                        List<CommendBean> listCustom = null;


                        // A fresh Bundle is made per group, holding only that group's filtered
                        // list under the group's key.
                        Bundle extrainfo = new Bundle();
                        listCustom = new ArrayList<CommendBean>();
                        // Beans with publicstatus "3" are always kept. Any other bean is kept only
                        // if its sender is not the current user (compared ignoring case) and
                        // FriendsHelper knows the sender as a friend.
                        for (CommendBean itemBean : values) {
                            if (itemBean.getPublicstatus().equals("3")) {
                                cid = itemBean.getCid();
                                publicstatus = itemBean.getPublicstatus();
                                pid = itemBean.getPid();

                                listCustom.add(itemBean);
                            } else {
                                // 过滤掉自己的和非好友的分享
                                if (!MainApplication.getUsername().equalsIgnoreCase(
                                        itemBean.getCommendername())) {
                                    if (FriendsHelper.getInstance(this)
                                            .getFriendBeanByName(itemBean.getCommendername()) != null) {
                                        cid = itemBean.getCid();
                                        publicstatus = itemBean.getPublicstatus();
                                        pid = itemBean.getPid();
                                        listCustom.add(itemBean);
                                    }
                                }
                            }

                        }
                        // A group with nothing left after filtering gets no marker, though it
                        // stays in locationInfo.
                        if (listCustom.isEmpty()) {
                            continue;
                        }


                        LatLng ll = new LatLng(LocationUtils.translateLatLng(values.get(0).getLatitude()),
                                LocationUtils.translateLatLng(values.get(0).getLongitude()));

                        // Stored under the same key as the marker title, so onMarkerClick can
                        // fetch it with marker.getTitle(). A spot whose beans were all filtered out
                        // gets no marker.
                        extrainfo.putSerializable(entry.getKey(),
                                (ArrayList<CommendBean>) listCustom);

                        // The icon depends on the status, pid and cid of the last kept bean, as
                        // traced in getDesc.
                        BitmapDescriptor bd = getDesc(publicstatus, pid, cid);

                        OverlayOptions oo = new MarkerOptions().icon(bd)
                                .title(entry.getKey()).position(ll)
                                .extraInfo(extrainfo);

                        if (oo != null) {
                            mBaiduMap.addOverlay(oo);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one page of the search and reports the outcome on mHandler. It posts what 2 with the
     * bean list and the search serial when the page has beans, what 1 when the page is empty or
     * the server reports failure, and what 3 when connecting throws. When the connection is down,
     * connecting and sending happen on a new thread; otherwise the request is sent from the
     * calling thread.
     */
    private void searchData(final String keyword, final int type,
                            final int regionid, final int cid,
                            final double latitude, final double longitude) {
        KeyBoardUtils.hidden(this);
        // Only the first page clears the map and opens a new serial, so later pages add their
        // markers to those already drawn.
        if (pageIndex == 1) {
            mBaiduMap.clear();
            searchSerial++;
        }
        // Copied into finals so the request and its reply keep the serial and page of this call,
        // even if the fields change before the background thread or the reply runs.
        final int serial = searchSerial;
        final int page = pageIndex;

        Log.e("Search:", pageIndex + "---" + latitude + "--" + longitude);

        if (!XmppConnectionManager.getConnection(context).isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // connect is tried a second time if the first call returns without a
                        // connection. An exception from either call posts 3 and sends nothing.
                        XmppConnectionManager.getConnection(context).connect();
                        if (!XmppConnectionManager.getConnection(context)
                                .isConnected()) {
                            XmppConnectionManager.getConnection(context)
                                    .connect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(3);
                        return;
                    }

                    Map<String, Object> map = new HashMap<String, Object>();
                    Map<String, Object> itMap = new HashMap<String, Object>();

                    map.put("action", "query_commend_list");
                    itMap.put("searchtype", "0");
                    itMap.put("regionid", regionid);
                    itMap.put("cid", cid);
                    itMap.put("type", type);
                    // distance and pagecount are the same in every request. cid, type, centre,
                    // keyword and page come from the arguments and from the captured state.
                    itMap.put("distance", 2);
                    itMap.put("longitude", longitude);
                    itMap.put("latitude", latitude);
                    itMap.put("keyword", keyword);
                    itMap.put("uid", MainApplication.getInstance()
                            .getUserid());
                    // Uses the captured page rather than the field, since pageIndex may have
                    // changed by the time this thread runs.
                    itMap.put("pageindex", page);
                    itMap.put("pagecount", "20");

                    ReIQ reIQ = new ReIQ(map, "request",
                            ReIQ.ReIQType.commend);
                    reIQ.setTo("server@chat.example");
                    reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
                    reIQ.setType(IQ.Type.GET);

                    reIQ.addItem(new ReItem(itMap));

                    // The listener's onResult receives the reply's packet map and items. Its
                    // messages go through mHandler, so the drawing runs on the UI thread.
                    XmppConnectionManager.getInstance().doSend(reIQ,
                            new onPacketListener(reIQ) {

                                @Override
                                public void onResult(
                                        Map<String, Object> packetmap,
                                        List<ReItem> items) {
                                    // Only a reply that StrUtil.onSuccess accepts for this action
                                    // is parsed. Any other reply counts as no data.
                                    if (StrUtil.onSuccess(
                                            packetmap,
                                            "query_commend_list")) {
                                        List<CommendBean> beans = ShareParseHelper
                                                .getFriendAndPublicCommendBean(
                                                        "query_commend_list",
                                                        items, packetmap);
                                        // An empty page posts 1 instead of 2, so handleMessage
                                        // requests no further page. pageIndex keeps its value
                                        // until the next search resets it.
                                        if (beans.size() == 0) {
                                            mHandler.sendEmptyMessage(1);
                                        } else {
                                            Message message = mHandler
                                                    .obtainMessage();
                                            message.what = 2;
                                            // The serial lets handleMessage discard this page if a
                                            // newer search has started in the meantime.
                                            message.arg1 = serial;
                                            message.obj = beans;
                                            mHandler.sendMessage(message);
                                        }

                                    } else {
                                        mHandler.sendEmptyMessage(1);
                                    }
                                }
                            });

                }
            }).start();

        } else {

            // Builds the same request as the background path, on the calling thread. pageIndex
            // still equals page here, because nothing has run in between.
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, Object> itMap = new HashMap<String, Object>();

            map.put("action", "query_commend_list");
            itMap.put("searchtype", "0");
            itMap.put("regionid", regionid);
            itMap.put("cid", cid);
            itMap.put("type", type);
            itMap.put("distance", 2);
            itMap.put("longitude", longitude);
            itMap.put("latitude", latitude);
            itMap.put("keyword", keyword);
            itMap.put("uid", MainApplication.getInstance()
                    .getUserid());
            itMap.put("pageindex", pageIndex);
            itMap.put("pagecount", "20");

            ReIQ reIQ = new ReIQ(map, "request",
                    ReIQ.ReIQType.commend);
            reIQ.setTo("server@chat.example");
            reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
            reIQ.setType(IQ.Type.GET);

            reIQ.addItem(new ReItem(itMap));

            XmppConnectionManager.getInstance().doSend(reIQ,
                    new onPacketListener(reIQ) {

                        @Override
                        public void onResult(Map<String, Object> packetmap,
                                             List<ReItem> items) {
                            if (StrUtil.onSuccess(packetmap,
                                    "query_commend_list")) {
                                List<CommendBean> beans = ShareParseHelper
                                        .getFriendAndPublicCommendBean(
                                                "query_commend_list",
                                                items, packetmap);
                                if (beans.size() == 0) {
                                    mHandler.sendEmptyMessage(1);
                                } else {
                                    Message message = mHandler.obtainMessage();
                                    message.what = 2;
                                    message.arg1 = serial;
                                    message.obj = beans;
                                    mHandler.sendMessage(message);
                                }

                            } else {
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    });

        }
    }

    /**
     * Picks a marker icon from a table of seven rows of three drawables, with the row taken from
     * cid / 1000000 - 1. Example: cid 3012000 gives row 2. Status "3" with pid "63" then uses
     * res[2][2], status "3" with another pid uses res[2][0], and any other status uses res[2][1].
     */
    private BitmapDescriptor getDesc(String publicstatus, String pid, int cid) {
        BitmapDescriptor bd = null;
        int[][] res = {
                {R.drawable.cote_icon_1_1, R.drawable.cote_icon_1_2,
                        R.drawable.cote_icon_1_3},
                {R.drawable.cote_icon_2_1, R.drawable.cote_icon_2_2,
                        R.drawable.cote_icon_2_3},
                {R.drawable.cote_icon_3_1, R.drawable.cote_icon_3_2,
                        R.drawable.cote_icon_3_3},
                {R.drawable.cote_icon_4_1, R.drawable.cote_icon_4_2,
                        R.drawable.cote_icon_4_3},
                {R.drawable.cote_icon_5_1, R.drawable.cote_icon_5_2,
                        R.drawable.cote_icon_5_3},
                {R.drawable.cote_icon_6_1, R.drawable.cote_icon_6_2,
                        R.drawable.cote_icon_6_3},
                {R.drawable.cote_icon_7_1, R.drawable.cote_icon_7_2,
                        R.drawable.cote_icon_7_3}};
        // Integer division drops the lower digits. cid 0 gives -1 and cid 8500000 gives 7, both
        // outside the rows 0 to 6.
        int tmp = cid / 1000000 - 1;
        // For publicstatus "3" and a row in range, pid "63" takes column 2 of the row, and other
        // pids take column 0; a row out of range falls back to res[0][0].
        // Other statuses take column 1.
        if (publicstatus.equals("3")) {
            if (pid.equals("63") && tmp >= 0 && tmp <= 6) {
                bd = BitmapDescriptorFactory.fromResource(res[tmp][2]);
            } else if (tmp < 0 || tmp > 6) {
                bd = BitmapDescriptorFactory.fromResource(res[0][0]);
            } else {
                bd = BitmapDescriptorFactory.fromResource(res[tmp][0]);
            }
        } else {
            // For other statuses, an out-of-range row falls back into row 0: column 2 when the row
            // is negative (cid below 1000000), and column 0 when cid is 8000000 or more.
            if (tmp < 0) {
                bd = BitmapDescriptorFactory.fromResource(res[0][2]);
            } else if (tmp > 6) {
                bd = BitmapDescriptorFactory.fromResource(res[0][0]);
            } else {
                bd = BitmapDescriptorFactory.fromResource(res[tmp][1]);
            }

        }
        return bd;

    }

    /**
     * Rows of one marker's info window: each bean's title, and below it either who shared the bean
     * or its pname.
     */
    private class TitlesAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater inflater;
        private List<CommendBean> infos;

        public TitlesAdapter(Context context, List<CommendBean> list) {
            this.ctx = context;
            infos = list;
            this.inflater = LayoutInflater.from(this.ctx);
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

        class ViewHolder {
            private TextView title;
            private TextView pname;
        }

        ;


        /**
         * Sizes the list to its content. Every row is measured with unspecified constraints, and
         * the row heights and dividers are summed, then capped at half the screen height; the
         * width is set to 70% of the screen. Example: three 120 px rows with 1 px dividers give
         * 362 px, which is kept if the screen is at least 724 px tall.
         */
        public void setListViewHeightBasedOnChildren(ListView listView) {
            // 获取ListView对应的Adapter
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // n rows have n - 1 dividers between them.
            int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            if (height > (int) (MainApplication.getInstance().getScreenHeight(ShareBDMapLocalSearchActivity.this) * 0.5)) {
                params.height = (int) (MainApplication.getInstance().getScreenHeight(ShareBDMapLocalSearchActivity.this) * 0.5);

            } else {
                params.height = height;
            }

            params.width = (int) (MainApplication.getInstance().getScreenWidth(ShareBDMapLocalSearchActivity.this) * 0.7);
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最多为屏幕高度的一半
            listView.setLayoutParams(params);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses its holder instead of looking up the text views again.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.main_tab_share_bd_map_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.pname = (TextView) convertView
                        .findViewById(R.id.desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(infos.get(position).getTile());
            // Beans with a status other than "3" show who shared them, in dark green. The current
            // user (name compared ignoring case) gets a fixed label; anyone else gets the friend's
            // display name from UserHelper. Status "3" beans show their pname in blue.
            if (!infos.get(position).getPublicstatus().equals("3")) {

                if (infos.get(position).getCommendername().equalsIgnoreCase(MainApplication.getUsername())) {
                    holder.pname.setText("自己");
                } else {
                    holder.pname.setText(UserHelper.ShowFriendName(FriendsHelper.getInstance(ctx).getFriendBeanByName(infos.get(position)
                            .getCommendername())));
                }
                holder.pname.setTextColor(Color.parseColor("#006400"));
            } else {
                holder.pname.setText(infos.get(position)
                        .getPname());
                holder.pname.setTextColor(Color.parseColor("#0000ff"));
            }

            return convertView;
        }
    }

    /**
     * Called after each handled message other than a result (2), with that message's code.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }

    /**
     * Runs on the main thread through CustomHandler. Code 1 means an empty or failed page, code 2
     * a page of beans with its search serial in arg1, and code 3 a failed connection attempt.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Only an empty first page is reported, so an empty later page ends the paging
                // silently.
                if (pageIndex == 1) {
                    ToastUtils.showLong(context, "未搜索到相关数据，请重试");
                }
                break;
            case 2:
                // A result from a superseded search is dropped and requests no further pages.
                if (msg.arg1 != searchSerial) {
                    break;
                }
                List<CommendBean> tmp = (List<CommendBean>) msg.obj;
                if ((tmp == null || tmp.isEmpty()) && pageIndex == 1) {
                    ToastUtils.showShort(this, "未搜索到相关数据,请重试!");
                } else {
                    // Draws this page's markers, then asks for the next page.
                    fomatData(tmp);
                    try {
                        // 继续加载后续页，最多到第6页
                        if (pageIndex <= 5) {
                            // Trace: the results of pages 1 to 5 each request the next page. The
                            // result of page 6 finds pageIndex at 6, stops, and resets it to 1, so
                            // a search requests at most six pages of 20.
                            pageIndex++;
                            searchData(keyword, ptype, 0, cid, latitude,
                                    longitude);
                        } else {
                            pageIndex = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 3:
                // A connection failure is reported only when NetWorkUtils finds no network;
                // otherwise it passes silently.
                if (!NetWorkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showShort(context, "网络连接失败请重试!");
                }
                break;
        }
    }

}
