/*
 * Lets the user pick a point on a map and hands its coordinates back to the launching screen.
 * onCreate reads the search city from the intent, binds the views and geocoder, starts periodic
 * location updates, then wires the listeners. The picked point lives in currentLat and is set by
 * the first location fix, by the map centre after each camera movement, and by a successful
 * address search; the last two clear the overlays before drawing a new marker. Confirm returns
 * that point with RESULT_OK, and location updates are stopped in onStop and restarted in onResume.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.utils.ToastUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 分享选择位置百度地图选择界面
 */
public class ShareBDMapSelectLoactionActivity extends Activity {
	private TextView back;
	private TextView btn_search;
	private ClearEditText search_edit;
	private TextView confirm;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private LatLng currentLat;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first fix recentres the map and sets the pick; later fixes, which arrive about once
	 * a second, just move the location dot so they never overwrite a point the user chose.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private GeoCoder mSearch = null; // 搜索模块
	private static final String TAG = "ShareBDMapSelectLoactionActivity";
	/**
	 * Scope for address searches: replaced in init by the "city" extra and afterwards by each
	 * location fix that reports a non-null city.
	 */
	private String city = "深圳市";
	private String mPageName = ShareBDMapSelectLoactionActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_bd_map_select);
		// loadView must run before setLocation and listenerView, because both dereference
		// mBaiduMap and the views it looks up.
		init();
		loadView();
		setLocation();
		listenerView();
	}

	/**
	 * Draws a marker at latLng whose icon list holds the green, blue and red drawables; it does
	 * not remove earlier markers, so callers that replace the pick clear the map first.
	 */
	private void setMarker(LatLng latLng) {
		BitmapDescriptor bitmap1 = BitmapDescriptorFactory
				.fromResource(R.drawable.my_location_green);
		BitmapDescriptor bitmap2 = BitmapDescriptorFactory
				.fromResource(R.drawable.my_location_blue);
		BitmapDescriptor bitmap3 = BitmapDescriptorFactory
				.fromResource(R.drawable.my_location_red);
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(bitmap1);
		giflist.add(bitmap2);
		giflist.add(bitmap3);
		OverlayOptions oo = new MarkerOptions().icons(giflist).position(
				latLng);
		mBaiduMap.addOverlay(oo);
	}

	private void listenerView() {
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is returned until a point exists, that is before the first fix, camera
				// move or search hit.
				if (currentLat != null) {
					// Reuses the intent this screen was started with, so the result carries its
					// original extras plus latitude and longitude as doubles.
					Intent intent = ShareBDMapSelectLoactionActivity.this.getIntent();
					intent.putExtra("latitude", currentLat.latitude);
					intent.putExtra("longitude", currentLat.longitude);
					ShareBDMapSelectLoactionActivity.this.setResult(RESULT_OK,
							intent);
					ShareBDMapSelectLoactionActivity.this.finish();
				}
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// The pick becomes the map centre once the camera stops; clearing first keeps
				// exactly one marker on the map.
				mBaiduMap.clear();
				currentLat = new LatLng(mapStatus.target.latitude,
						mapStatus.target.longitude);
				setMarker(currentLat);
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareBDMapSelectLoactionActivity.this);
				ShareBDMapSelectLoactionActivity.this.finish();
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String address = search_edit.getText().toString();
				KeyBoardUtils.hidden(ShareBDMapSelectLoactionActivity.this);
				// Blank input sends no request; a non-blank address is resolved asynchronously and
				// handled by the geocode listener registered in loadView.
				if (!StrUtil.isEmpty(address)) {
				mSearch.geocode(new GeoCodeOption().city(city).address(address));
				}
			}
		});
	}

	private void init() {
		// Overrides the default city with the caller's value before any search can run.
		city = getIntent().getExtras().getString("city");

	}

	private void loadView() {
		back = (TextView) findViewById(R.id.back);

		confirm = (TextView) findViewById(R.id.confirm);

		mMapView = (MapView) findViewById(R.id.bmapView);

		btn_search = (TextView) findViewById(R.id.btn_search);

		search_edit = (ClearEditText) findViewById(R.id.search_edit);

		mBaiduMap = mMapView.getMap();

		// Created once per screen and released in onDestroy.
		mSearch = GeoCoder.newInstance(); // 初始化搜索模块，注册事件监听
		// 地址检索监听
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On a null or failed result the previous pick and marker stay as they were and
				// only a toast is shown.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					ToastUtils.showShort(
							ShareBDMapSelectLoactionActivity.this, "抱歉，未能找到结果");
					return;
				} else {
					mBaiduMap.clear();
					currentLat = result.getLocation();
					setMarker(result.getLocation());
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory
							.newLatLng(result.getLocation()));
				}

			}

			// 逆地理解码
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					ToastUtils.showShort(
							ShareBDMapSelectLoactionActivity.this, "抱歉，未能找到结果");
					return;
				} else {
					mBaiduMap.clear();
					currentLat = result.getLocation();
					setMarker(result.getLocation());
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory
							.newLatLng(result.getLocation()));
				}
			}
		});
	}

	private void setLocation() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom is fixed at 15 before any fix arrives; the later recentre only changes the target,
		// so this zoom is kept.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(15).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(mMapStatus));
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll asks for coordinates in the same system the map uses, so fixes can be drawn and
		// returned without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a new fix every 1000 ms while the client runs.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// The application-wide address is written on every fix, even when the city is null,
			// while the local search city changes only for a non-null value.
			MainApplication.setAddress(location.getCity());
			if (location.getCity() != null) {
				city = location.getCity();
			}
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				currentLat = ll;
				setMarker(ll);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mMapView is nulled after being destroyed so that any fix still delivered makes
		// onReceiveLocation return early.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		CloudManager.getInstance().destroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mLocClient!=null){
			mLocClient.stop();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 友盟自定义页面
		MobclickAgent.onResume(this);
		mMapView.onResume();
		// onCreate already started the client before the first onResume, so the isStarted check
		// restarts it only after onStop stopped it.
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageEnd(mPageName); // 友盟自定义页面
		MobclickAgent.onPause(this);
		mMapView.onPause();
	}
}
