/*
 * Holds process-wide state: the signed-in account, lazily opened database sessions, two observers,
 * the shared Baidu location client and assorted values set by screens. onCreate restores the
 * account from shared preferences, installs a crash handler that logs to external storage,
 * initialises the image loader and wires the location listener. The common database is shared by
 * every account, while the core and chat databases are named after the account. So setUsername
 * closes and drops those two and tells observers to drop anything cached from them. Locations
 * arrive through the inner listener, which updates coordinates and city before calling back the
 * screen's listener.
 */
package org.evtenix.main;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.evtenix.main.obeserver.PacketObserver;
import org.evtenix.main.sql.dao.common.CommonDaoMaster;
import org.evtenix.main.sql.dao.common.CommonDaoSession;
import org.evtenix.main.sql.dao.core.CoreDaoMaster;
import org.evtenix.main.sql.dao.core.CoreDaoSession;
import org.evtenix.main.sql.dao.sdcard.SDCardDaoMaster;
import org.evtenix.main.sql.dao.sdcard.SDCardDaoSession;
import org.evtenix.xmpp.XmppConnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.yx.common.lib.core.utils.BaseConstant;

/**
 * 应用：当前用户、数据库会话、数据包通道、定位与各界面共用的状态。
 */
public class MainApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MainApplication instance;

	/** 当前登录的帐号（小写） */
	private static String username = "";

	/** 用户或数据库会话变化时通知各 Provider 丢掉缓存的实例 */
	private static final UserObservable oberser = new UserObservable();

	/** 收到的每个 ReIQ 经它交给等待回复的监听 */
	private static final PacketObserver packetOberser = new PacketObserver();

	private static CommonDaoSession commonDaoSession;
	private static CoreDaoSession coreDaoSession;
	private static SDCardDaoSession sdCardDaoSession;

	/** 当前城市（定位结果） */
	private static String address = "";

	/** 1 有新版本，3 正在下载 */
	public static int updateStatus = 0;
	/** 0 无，1 显示提示，2 已看过 */
	public static int showShare = 0;
	/** 1 表示首页广告已请求过 */
	public static int needRequest = 0;
	/** 版本检查时上报的应用类型 */
	public static String apptype = "android";

	/** 共用的百度定位客户端，由各界面启动和停止 */
	public LocationClient mLocationClient;

	private String userid = "";
	private String ysName;
	private String ipAdress;
	private String updateUrl;
	private int chatStatus;
	private float latitude;
	private float longitude;
	private onListenerLoactionInfo locationInfoListener;

	/** 添加到退出集合中的界面 */
	private final List<Activity> activityList = new LinkedList<Activity>();
	private final Map<String, MultiUserChat> groupChatMap = new HashMap<String, MultiUserChat>();

	/**
	 * 定位结果回调
	 */
	public interface onListenerLoactionInfo {
		void getLocationInfo(CloudPoiInfo info);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Username and user id come back from the last saved values, or empty strings when none
		// were saved.
		SharedPreferences prefs = getSharedPreferences(BaseConstant.SHAREPRENCE, Context.MODE_PRIVATE);
		username = prefs.getString(BaseConstant.USERNAME, "");
		userid = prefs.getString(BaseConstant.USERID, "");

		String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ys"
				+ BaseConstant.LOGDIR;
		// Installed before the rest of the setup, so exceptions thrown later in onCreate already
		// reach it.
		Thread.setDefaultUncaughtExceptionHandler(new YXUnExceptionHandler(this, logDir));

		// Universal Image Loader must be initialised before any display call; this uses its
		// default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public static String getUsername() {
		return username;
	}

	/**
	 * 换了用户时，按用户分开的数据库会话重新打开，并通知各 Provider。
	 */
	public void setUsername(String name) {
		// This is the same lock as the synchronized static session getters, so a getter cannot
		// open a session under the old name while the switch is in progress.
		synchronized (MainApplication.class) {
			// Null-safe equality: the same name, or null twice, changes nothing and notifies
			// nobody.
			if (name == null ? username == null : name.equals(username)) {
				return;
			}
			username = name;
			if (coreDaoSession != null) {
				// Closing and then nulling each session means the next getCoreDaoSession or
				// getSDCardDaoSession opens a fresh file under the new name.
				coreDaoSession.getDatabase().close();
			}
			if (sdCardDaoSession != null) {
				sdCardDaoSession.getDatabase().close();
			}
			coreDaoSession = null;
			sdCardDaoSession = null;
		}
		// Observers are notified after the lock is released, once both sessions are already
		// cleared.
		oberser.changed();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public static Observable getOberser() {
		return oberser;
	}

	public static PacketObserver getPacketOberser() {
		return packetOberser;
	}

	public static synchronized CommonDaoSession getCommonDaoSession(Context context) {
		if (commonDaoSession == null) {
			// The file name does not depend on the account, so this session survives setUsername.
			CommonDaoMaster.DevOpenHelper helper = new CommonDaoMaster.DevOpenHelper(
					context.getApplicationContext(), "ys_common.db", null);
			commonDaoSession = new CommonDaoMaster(helper.getWritableDatabase()).newSession();
		}
		return commonDaoSession;
	}

	public static synchronized CoreDaoSession getCoreDaoSession(Context context) {
		if (coreDaoSession == null) {
			CoreDaoMaster.DevOpenHelper helper = new CoreDaoMaster.DevOpenHelper(
					context.getApplicationContext(), "ys_core_" + username + ".db", null);
			coreDaoSession = new CoreDaoMaster(helper.getWritableDatabase()).newSession();
		}
		return coreDaoSession;
	}

	public static synchronized SDCardDaoSession getSDCardDaoSession(Context context) {
		if (sdCardDaoSession == null) {
			SDCardDaoMaster.DevOpenHelper helper = new SDCardDaoMaster.DevOpenHelper(
					context.getApplicationContext(), "ys_chat_" + username + ".db", null);
			sdCardDaoSession = new SDCardDaoMaster(helper.getWritableDatabase()).newSession();
		}
		return sdCardDaoSession;
	}

	/**
	 * XMPP 已连接并已登录
	 */
	public boolean isConnected() {
		XMPPConnection connection = XmppConnectionManager.getConnection();
		// Both must hold: a connection that is open but not yet logged in counts as not connected.
		return connection.isConnected() && connection.isAuthenticated();
	}

	/** 添加到退出集合中 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 1：聊天类界面在前台（不弹通知）；2：已离开 */
	public int getChatStatus() {
		return chatStatus;
	}

	public void setChatStatus(int chatStatus) {
		this.chatStatus = chatStatus;
	}

	public MultiUserChat getGroupChatMap(String room) {
		return groupChatMap.get(room);
	}

	public void setGroupChatMap(String room, MultiUserChat chat) {
		groupChatMap.put(room, chat);
	}

	public void setIPAdress(String ipAdress) {
		this.ipAdress = ipAdress;
	}

	public String getYsName() {
		return ysName;
	}

	public void setYsName(String ysName) {
		this.ysName = ysName;
	}

	public String getupdateUrl() {
		return updateUrl;
	}

	public void setupdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public static String getAddress() {
		return address;
	}

	public static void setAddress(String city) {
		address = city;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setOnListenerLoactionInfo(onListenerLoactionInfo listener) {
		this.locationInfoListener = listener;
	}

	public int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 按屏幕设置控件宽高，0 表示不改。
	 */
	public void setParamsByScreen(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view without layout params is left unchanged.
		if (params == null) {
			return;
		}
		// Zero or negative keeps the current value, so width and height can be set independently.
		if (width > 0) {
			params.width = width;
		}
		if (height > 0) {
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	/**
	 * 定位结果：记下经纬度和城市，再交给界面设置的回调。
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Stored as float for the getters, while the callback below receives the full double
			// values.
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			// A fix without a city keeps the previous city.
			if (location.getCity() != null) {
				setAddress(location.getCity());
			}
			if (locationInfoListener != null) {
				CloudPoiInfo info = new CloudPoiInfo();
				info.latitude = location.getLatitude();
				info.longitude = location.getLongitude();
				info.city = location.getCity();
				locationInfoListener.getLocationInfo(info);
			}
		}
	}

	/**
	 * setChanged 是 protected，所以用子类来通知。
	 */
	private static class UserObservable extends Observable {
		void changed() {
			// Without setChanged, notifyObservers skips every observer.
			setChanged();
			notifyObservers();
		}
	}
}
