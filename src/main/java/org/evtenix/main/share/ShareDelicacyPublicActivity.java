/*
 * Shows a paged list of public recommendations for one category, read from the launching intent.
 * Rows come first from the local cache and then from the server over XMPP. onCreate calls init,
 * loadView, listenerView, setData and initWorkerThread in that order: loadView reads preferences
 * and setData reads public_category, and init sets both. Server replies and adapter row actions
 * arrive as messages on mHandler and are handled in handleMessage. Child screens report back
 * through onActivityResult using tempPosition and tempCount. The list is written back to the cache
 * on back press and in onDestroy.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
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
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.sql.dao.sdcard.CommendProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * @category 具体推荐点击的公开号
 */
@SuppressLint("HandlerLeak")
public class ShareDelicacyPublicActivity extends YSBaseActivity {

	private FriendsHelper friendsHelper;
	private SharedPreferences preferences;
	protected static final String TAG = "ShareDelicacyPublicActivity";
	/**
	 * Request and result code pairs for the child screens; onActivityResult only updates a row
	 * when both codes of a pair match.
	 */
	public static final int ITEM_REQUESTCODE = 21;
	public static final int ITEM_RESULTCODE = 12;
	public static final int COMMENT_REQUESTCODE = 321;
	public static final int COMMENT_RESULTCODE = 123;
	public static final int TRANSMIT_REQUESTCODE = 1234;
	public static final int TRANSMIT_RESULTCODE = 4321;
	public static final int UNLIKE_REQUESTCODE = 1235;
	public static final int UNLIKE_RESULTCODE = 5321;

	private LinearLayout netremind_ll;
	private LinearLayout progressBar_ll;
	private PullToRefreshListView pull_refresh_list;
	private LinearLayout share_friend_search;
	private CommendListAdapter adapter;
	/**
	 * Row index and count captured when a child screen is opened; onActivityResult reads them back
	 * and then resets both to 0.
	 */
	private int tempPosition = 0;// 刷新的位置
	private int tempCount = 0;// 刷新的值
	/**
	 * The adapter holds this same instance, so it is always cleared and refilled in place and
	 * never reassigned.
	 */
	private LinkedList<CommendBean> list;
	/**
	 * setDefaultBean copies this into cid and biggercid, so init assigns it before building the
	 * default config.
	 */
	private int cid;
	private String recommondTitle;
	private CustomConfigBean defaultSearchbean;

	private Context context;
	private LinearLayout no_message_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_list);
		init();
		loadView();
		listenerView();
		setData();
		initWorkerThread();
	}

	/**
	 * Derived from the launch category; used as the cache category in CommendProvider and inside
	 * the preference key for the intro banner.
	 */
	private int public_category;
	private MainApplication application;
	private TextView learn_about_public;
	private String mPageName = ShareDelicacyPublicActivity.class
			.getSimpleName();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Reruns the search from page 1 when the region saved in preferences differs from the
		// current search region; on the first resume they match because init copied the same
		// value.
		String region_id = preferences.getString("region_id", "0");
		if (!region_id.equals(defaultSearchbean.getRegionid())) {
			RegionBean bean = new RegionBean();
			// Integer.parseInt throws NumberFormatException if the stored region is not an
			// integer.
			bean.setRegion_id(Integer.parseInt(region_id));
			doSearch(bean);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * Reads the boolean key "public_category". Dismissing through cancel writes "public_" plus the
	 * category number and hides the banner; loadView reads that flag on the next launch.
	 */
	private void showToast() {
		boolean isshow = preferences.getBoolean("public_category", false);
		if (!isshow) {
			String content = "公开号推荐是友说用户在向朋友分享推荐信息并获得众多朋友们的好评（以点赞、转发、使用量等为标准）后申请公开推荐并在获得友说平台审核通过后以公开号的名义向所有用户做出的推荐，还有一部分公开号推荐是友说平台与合作伙伴共同筛选出的优质推荐信息。";
			CustomDialogFactory.create(this).showPublicToast(content,
					new CustomDialog.listener(){
						@Override
						public void confirm(View v) {
						}
					},
					new CustomDialog.listener1(){
						@Override
						public void cancel(View v) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("public_" + public_category, true);
							editor.commit();
							learn_about_public.setVisibility(View.GONE);
						}
					});
		}
	}

	private void init() {
		context = getApplicationContext();
		application = MainApplication.getInstance();
		Bundle bundle = getIntent().getBundleExtra("from_share");
		recommondTitle = bundle.getString("recommondTitle");
		cid = bundle.getInt("cid");
		int category = bundle.getInt("category");
		// Gives each category its own number, e.g. category 3 becomes (3 + 55) * 100 = 5800, so
		// cache rows and banner flags do not collide between categories.
		public_category = (category + 55) * 100;
		preferences = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		String region_id = preferences.getString("region_id", "0");
		list = new LinkedList<CommendBean>();
		defaultSearchbean = setDefaultBean();
		// Overrides the scope id from setDefaultBean; friendscopeposition stays "2", so
		// requestData still sends the user's own id as uid.
		defaultSearchbean.setFriendscopeid("3");
		defaultSearchbean.setRegionid(region_id);
		friendsHelper = FriendsHelper.getInstance(getApplicationContext());
	}

	/**
	 * 设置默认的搜索条件
	 * 
	 * @return
	 */
	private CustomConfigBean setDefaultBean() {
		// All fields are strings. counttype "0" makes requestData send "0" for every count filter,
		// and the cid fields rely on cid already being set.
		CustomConfigBean config = new CustomConfigBean();
		config.setTitle("高级搜索");
		config.setRegionid("0");// 全国
		config.setProviceid("0");
		config.setProvicename("不限");
		config.setProviceposition("0");
		config.setCityid("0");
		config.setCityname("不限");
		config.setCityposition("0");
		config.setDistictid("0");
		config.setDistictname("不限");
		config.setDistictposition("0");
		config.setFriendscopeid("2");
		config.setFriendscopename("所有（含间接）朋友");
		config.setFriendscopeposition("2");
		config.setCid(String.valueOf(cid));// 推荐信息主类标识
		config.setBiggercid(String.valueOf(cid));// 推荐信息大类标识
		config.setBiggercidname("");
		config.setBiggerposition("");
		config.setSmallcid("0");// 推荐信息小类标识 0 不限
		config.setSmallcidname("不限");
		config.setSmallposition("0");
		config.setKeyword("");// 关键字
		config.setCounttype("0");// 数量搜索按类型
		config.setCountname("不限");
		config.setCountposition("0");
		config.setCount("0");
		config.setIspublic("false");// 加入 是否选取到或群或公共
		config.setUserid("0");
		config.setUsername("0");
		config.setUserposition("0");
		config.setTimegap("1800000");
		config.setIssearch("1");
		config.setServerid("0");
		config.setIsselect("true");
		config.setId(0L);
		return config;
	}

	/**
	 * 搜索
	 */
	public void doSearch(RegionBean city) {
		// Only the region of the shared search config changes; initWorkerThread then restarts
		// paging from page 1.
		defaultSearchbean.setRegionid(String.valueOf(city.getRegion_id()));
		initWorkerThread();
	}

	private void initWorkerThread() {
		// Resetting to 1 makes handleMessage case 6 treat the next reply as a first page, which
		// clears the list and the category cache.
		down_page = 1;
		// Without a network or an authenticated XMPP session nothing is requested and the
		// reconnect banner is shown instead; the banner's click handler is set in listenerView.
		if (!NetWorkUtils.isNetworkAvailable(context)
				|| !XmppConnectionManager.getConnection(context)
						.isAuthenticated()) {
			netremind_ll.setVisibility(View.VISIBLE);
			progressBar_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.GONE);
			requestData(down_page);
		}
	}

	/**
	 * 请求服务器数据
	 * 
	 * @param page
	 */
	private void requestData(final int page) {
		// This is the shared defaultSearchbean, not a copy, so doSearch's region change applies to
		// every later page request.
		CustomConfigBean bean = defaultSearchbean;
		Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, Object> itMap = new HashMap<String, Object>();
		// map carries only the action name; itMap holds the query fields and is attached as the IQ
		// item below.
		map.put("action", "public_commend_list");
		String ispublic = bean.getIspublic();// 是选取到、群或公共的标录字段
		itMap.put("withpublic", ispublic.equals("true") ? "true" : "false");// 是否搜索公开号
		itMap.put("cid", bean.getCid());// 推荐信息的大类标识 0为全部
		itMap.put("keyword", bean.getKeyword());// 关键词
		// The stored scope id is shifted up by one before sending: with the id "3" set in init the
		// server receives 4. A non-numeric id would throw here.
		int friendscope = Integer.parseInt(bean.getFriendscopeid()) + 1;
		itMap.put("friendscope", friendscope);// 朋友范围：0：我的群，1：我的直接朋友，2：我的所有朋友，3：全部
		itMap.put("regionid", bean.getRegionid());/*
												 * 搜索地区,-1落地最近的开放地区，
												 * 如北京上海等，
												 * 0：全国,其它搜索地区见获取朋友圈到地区
												 */
		if (bean.getCounttype().equals("0")) {// 搜索数据量类型： 0：默认，
												// 1：推荐使用量最高，2：推荐点赞量最高，
												// 3：转发量最高，4：评论量最高
			itMap.put("usecount", "0");// 搜索数据量
			// Of the four count filters only the one named by counttype carries bean.getCount();
			// the rest are "0". Example: counttype "2" with count "50" sends likecount 50. An
			// unrecognised counttype adds none of the four keys.
			itMap.put("likecount", "0");
			itMap.put("recommendcount", "0");
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("1")) {// 搜索数据量类型： 0：默认，
														// 1：推荐使用量最高，
														// 2：推荐点赞量最高，
														// 3：转发量最高，4：评论量最高
			itMap.put("usecount", bean.getCount());
			itMap.put("likecount", "0");
			itMap.put("recommendcount", "0");
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("2")) {
			itMap.put("usecount", "0");// 搜索数据量
			itMap.put("likecount", bean.getCount());
			itMap.put("recommendcount", "0");
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("3")) {
			itMap.put("usecount", "0");// 搜索数据量
			itMap.put("likecount", "0");
			itMap.put("recommendcount", bean.getCount());
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("4")) {
			itMap.put("usecount", "0");// 搜索数据量
			itMap.put("likecount", "0");
			itMap.put("recommendcount", "0");
			itMap.put("commentcount", bean.getCount());
		}
		// Position "0" sends the config's own userid (default "0"); every other scope sends the
		// logged-in user's id.
		if (bean.getFriendscopeposition().equals(
				"0")) {/*
						 * 如果是我的群则推荐人为要查找群或公共号的ID,否则为搜索应当为自己的ID
						 */
			itMap.put("uid", bean.getUserid());
		} else {
			itMap.put("uid", application.getUserid());
		}
		// Pages are 1-based with 10 rows each; page comes from down_page.
		itMap.put("pageindex", page);
		itMap.put("pagecount", "10");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@selfplatform.com.cn");
		reIQ.setFrom(MainApplication.getUsername() + "@"
				+ "selfplatform.com.cn");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(new ReItem(itMap));
		// The reply callback touches no views; it only posts to mHandler. It sends 6 with the
		// parsed rows, 8 when page 1 is empty, and 1 when a later page is empty or the reply is
		// not a success.
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> packetmap,
							List<ReItem> items) {
						if (StrUtil.onSuccess(packetmap,
								"public_commend_list")) {
							List<CommendBean> beans = ShareParseHelper
									.getCommendSearchNewBean(
											"public_commend_list", items,
											packetmap);
							if (beans.size() == 0) {
								if (page == 1) {
									mHandler.sendEmptyMessage(8);
								} else {
									// Waits one second before ending the pull-up spinner for an
									// empty later page; the sleep blocks whichever thread runs
									// this callback.
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									mHandler.sendEmptyMessage(1);
								}
							} else {
								Message message = mHandler.obtainMessage();
								message.what = 6;
								message.obj = beans;
								mHandler.sendMessage(message);
							}
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				});
	}

	/**
	 * 加载视图
	 */
	private void loadView() {
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		share_friend_search = (LinearLayout) findViewById(R.id.share_friend_search);
		progressBar_ll = (LinearLayout) findViewById(R.id.progressbar);
		progressBar_ll.setVisibility(View.VISIBLE);
		learn_about_public = (TextView) findViewById(R.id.learn_about_public);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		// The banner stays hidden once the per-category flag written in showToast's cancel
		// callback is true.
		boolean isshow = preferences.getBoolean("public_" + public_category,
				false);
		if (isshow) {
			learn_about_public.setVisibility(View.GONE);
		} else {
			learn_about_public.setVisibility(View.VISIBLE);
		}
	}

	private void setData() {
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
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		// Only pull-up from the end is enabled, so the list grows page by page; the pull-down
		// callback in listenerView is empty.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		/*
		 * 从数据库中得到数据
		 */
		List<CommendBean> temp = CommendProvider
				.getInsatance(context)
				.getListByCategory(
						public_category);
		// The adapter receives mHandler; handleMessage treats each row message's arg1 as an index
		// into list.
		adapter = new CommendListAdapter(context, list, mHandler);
		// Cached rows for this category are shown at once. When the cache is empty, the progress
		// bar stays until the first server reply hides it.
		if (temp == null || temp.isEmpty()) {
			progressBar_ll.setVisibility(View.VISIBLE);
		} else {
			list.clear();
			configList(temp);
			progressBar_ll.setVisibility(View.GONE);
			no_message_ll.setVisibility(View.GONE);
		}
		pull_refresh_list.setAdapter(adapter);
	}

	/**
	 * Appends the rows returned by friendsHelper.configList rather than the raw beans. Because it
	 * only appends, callers clear list first when replacing content.
	 */
	private void configList(List<CommendBean> beans) {
		list.addAll(friendsHelper.configList(beans));
		adapter.notifyDataSetChanged();
	}

	/**
	 * 监听操作
	 */
	private void listenerView() {
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		learn_about_public.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast();
			}
		});
		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					// Loads the page in down_page. Without a network or an authenticated session
					// it shows a toast and sends message 1 after one second, which stops the
					// refresh indicator.
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!NetWorkUtils.isNetworkAvailable(context)) {
							Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(1);
								}
							}, 1000);
						} else if (!XmppConnectionManager
								.getConnection(context).isAuthenticated()) {
							Toast.makeText(context, "连接服务器失败,请重试!", Toast.LENGTH_LONG).show();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(1);
								}
							}, 1000);
						} else {
							requestData(down_page);
						}
					}
				});
	}

	/**
	 * Dispatches on msg.what. For row actions arg1 indexes list and arg2 is a count that is stored
	 * in tempCount for onActivityResult.
	 */
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Ends loading: hides the progress bar and stops the pull-to-refresh indicator.
		case 1:
			progressBar_ll.setVisibility(View.GONE);
			pull_refresh_list.onRefreshComplete();
			break;
		// Like action: rejects the row when either the commender or the recommender name matches
		// the current user, ignoring case; otherwise clicklikeCount sends the mark.
		case 2:
			adapter.notifyDataSetChanged();
			/*--------- 判断推荐者是否是自己 -----------*/
			if (list.get(msg.arg1).getCommendername()
					.equalsIgnoreCase(MainApplication.getUsername())) {
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				return;
			}
			if (list.get(msg.arg1).getRecommendername()
					.equalsIgnoreCase(MainApplication.getUsername())) {
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				return;
			}
			clicklikeCount(msg);
			break;
		// Opens the detail screen with the whole list and the tapped position; its result returns
		// under ITEM_REQUESTCODE.
		case 7:
			CommendBean bean = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			adapter.notifyDataSetChanged();
			Intent intent1 = new Intent();
			intent1.setClass(context, ShareCommendDetailFragmentActivity.class);
			intent1.putExtra("listbean", list);
			intent1.putExtra("position", tempPosition);
			startActivityForResult(intent1, ITEM_REQUESTCODE);
			break;
		// Opens the QR code screen for the row; no result is expected.
		case 9:
			CommendBean bean9 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent9 = new Intent();
			intent9.setClass(context, GeneralQRCodeActivity.class);
			intent9.putExtra("uid", application.getUserid());
			intent9.putExtra("bean", bean9);
			startActivity(intent9);
			break;
		case 13:
			Intent intent13 = new Intent();
			intent13.setClass(context, SelfInfoActivity.class);
			startActivity(intent13);
			break;
		// Forwarding is refused for rows flagged isIsself; otherwise the result returns under
		// TRANSMIT_REQUESTCODE.
		case 18:
			/*--------- 判断是都是自己的推荐信息 -----------*/
			if (list.get(msg.arg1).isIsself()) {
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				return;
			}
			CommendBean bean18 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent18 = new Intent();
			intent18.setClass(context, ShareDelicacyTransmitActivity.class);
			intent18.putExtra("uid", application.getUserid());
			intent18.putExtra("bean", bean18);
			startActivityForResult(intent18, TRANSMIT_REQUESTCODE);
			break;
		// recomindex "0" opens the commender; any other value opens the recommender, whose id is a
		// string parsed to int.
		case 10:
			CommendBean bean10 = list.get(msg.arg1);
			Intent intent10 = new Intent();
			intent10.setClass(context, FriendInfoActivity.class);
			if (bean10.getRecomindex().equals("0")) {
				intent10.putExtra("friendname", bean10.getCommendername());
				intent10.putExtra("friendid", bean10.getCommenderid());
			} else {
				intent10.putExtra("friendname", bean10.getRecommendername());
				intent10.putExtra("friendid",
						Integer.parseInt(bean10.getRecommenderid()));
			}
			startActivity(intent10);
			break;
		// Chooses commender or recommender the same way as case 10 before opening the mutual
		// friends screen.
		case 12:
			final CommendBean bean12 = list.get(msg.arg1);
			Intent intent = new Intent();
			intent.setClass(context, ShareMutualFriendActivity.class);
			if (bean12.getRecomindex().equals("0")) {// 说明是 commend
				intent.putExtra("friendid", bean12.getCommenderid());
				intent.putExtra("friend_commendername",
						bean12.getCommendername());
			} else {
				intent.putExtra("friendid",
						Integer.parseInt(bean12.getRecommenderid()));
				intent.putExtra("friend_commendername",
						bean12.getRecommendername());
			}
			startActivity(intent);
			break;
		// Four message kinds share one screen, which receives msg.what as "type"; all of them
		// return under UNLIKE_REQUESTCODE.
		case 3:/* 点击使用量 */
		case 15:
		case 16:
		case 17:
			CommendBean bean3 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent3 = new Intent();
			intent3.setClass(context, ShareDelicacyUseActivity.class);
			intent3.putExtra("type", msg.what);
			intent3.putExtra("uid", application.getUserid());
			intent3.putExtra("bean", bean3);
			startActivityForResult(intent3, UNLIKE_REQUESTCODE);
			break;
		// Both kinds open the comment screen; its result returns under COMMENT_REQUESTCODE.
		case 5:
		case 19:
			CommendBean bean5 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent5 = new Intent();
			intent5.setClass(context, ShareDelicacyCommentActivity.class);
			intent5.putExtra("bean", bean5);
			startActivityForResult(intent5, COMMENT_REQUESTCODE);
			break;
		case 14:
			adapter.notifyDataSetChanged();
			pull_refresh_list.onRefreshComplete();
			break;
		// Only the first page replaces content: the category cache is deleted and list cleared
		// before appending. Every non-empty page advances down_page, so after page 1 the next
		// pull-up requests page 2.
		case 6:
			no_message_ll.setVisibility(View.GONE);
			pull_refresh_list.onRefreshComplete();
			List<CommendBean> temp = (List<CommendBean>) msg.obj;
			if (temp.size() != 0) {
				if (down_page == 1) {
					progressBar_ll.setVisibility(View.GONE);
					CommendProvider.getInsatance(context).deleteByCategory(
							public_category);
					list.clear();
				}
				configList(temp);
				down_page++;
			}
			break;
		// An empty first page shows the empty-state view instead of the list.
		case 8:
			pull_refresh_list.onRefreshComplete();
			progressBar_ll.setVisibility(View.GONE);
			no_message_ll.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sends the like mark with no reply listener, then copies markscore into oldmarkscore so the
	 * next send reports the previous and new score. Example: old 0 and new 1 sends "0,1" and
	 * leaves old at 1.
	 */
	private void clicklikeCount(Message msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_likemark");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@selfplatform.com.cn");
		reIQ.setFrom(MainApplication.getUsername() + "@"
				+ "selfplatform.com.cn");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("commendid", list.get(msg.arg1).getServerid());
		itMap.put("commenderid", list.get(msg.arg1).getCommenderid());
		itMap.put(
				"markscore",
				list.get(msg.arg1).getOldmarkscore() + ","
						+ list.get(msg.arg1).getMarkscore());
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, null);
		CommendBean bean = list.get(msg.arg1);
		bean.setOldmarkscore(bean.getMarkscore());
		list.set(msg.arg1, bean);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each branch updates the row at tempPosition and then resets the saved state. Example:
	 * commenting on row 4 with tempCount 7 and returning comment=true sets its comment count to 8;
	 * with false it stays 7.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		CommendBean bean = null;
		if (requestCode == TRANSMIT_REQUESTCODE
				&& resultCode == TRANSMIT_RESULTCODE) {
			bean = list.get(tempPosition);
			if (data.getBooleanExtra("transfer", false)) {
				bean.setRecommendcount(tempCount + 1);
			} else {
				bean.setRecommendcount(tempCount);
			}
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		if (requestCode == COMMENT_REQUESTCODE
				&& resultCode == COMMENT_RESULTCODE) {
			bean = list.get(tempPosition);
			if (data.getBooleanExtra("comment", false)) {
				bean.setCommentcount(tempCount + 1);
			} else {
				bean.setCommentcount(tempCount);
			}
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		// The detail screen returns an edited bean. Its counts, read flag and mark score are
		// copied onto the existing row; exceptions are only printed, and finally still resets the
		// state and refreshes.
		if (requestCode == ITEM_REQUESTCODE && resultCode == ITEM_RESULTCODE) {
			try {
				CommendBean bean1 = (CommendBean) data
						.getSerializableExtra("bean");
				CommendBean tempbean = list.get(tempPosition);
				if (bean1 != null) {
					tempbean.setLikecount(bean1.getLikecount());
					tempbean.setUnlikecount(bean1.getUnlikecount());
					tempbean.setCommentcount(bean1.getCommentcount());
					tempbean.setRecommendcount(bean1.getRecommendcount());
					tempbean.setReaded(bean1.getReaded());
					tempbean.setMarkscore(bean1.getMarkscore());
					list.set(tempPosition, tempbean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				tempCount = 0;
				tempPosition = 0;
				adapter.notifyDataSetChanged();
			}
		}
		// Unlike adds one to the saved count without checking any returned flag.
		if (requestCode == UNLIKE_REQUESTCODE
				&& resultCode == UNLIKE_RESULTCODE) {
			bean = list.get(tempPosition);
			bean.setUnlikecount(tempCount + 1);
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the current list to the cache before the default key handling runs; onDestroy
		// saves it again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			save2Sql();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores list under public_category, which setData reads to fill the screen on the next
	 * launch.
	 */
	private void save2Sql() {
		CommendProvider.getInsatance(
				context.getApplicationContext()).insert(list,
						public_category);
	}

	/**
	 * Toggles the reconnect banner on network availability alone, without the session check that
	 * initWorkerThread makes.
	 */
	@Override
	protected void dealNetMind(Intent intent) {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Next page to request; initWorkerThread resets it to 1 and case 6 increments it after each
	 * non-empty page.
	 */
	private int down_page = 1;
	/**
	 * Holds the activity through a weak reference so queued messages do not keep it alive;
	 * onDestroy also clears the queue.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Drops queued messages with the same what, so several pending messages of one kind collapse
	 * into the one just handled.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.i(TAG, "onDestroy");
		// Clears the image loader's memory cache, saves the list, then removes every pending
		// callback and message so none runs after destruction.
		ImageLoader.getInstance().clearMemoryCache();
		save2Sql();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Forwards each message to the activity's handleMessage and then removes queued messages of
	 * the same kind, as long as the activity is still reachable.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareDelicacyPublicActivity> mActivity;

		public CustomHandler(ShareDelicacyPublicActivity activity) {
			mActivity = new WeakReference<ShareDelicacyPublicActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been garbage-collected are dropped.
			if (mActivity.get() != null) {
				LogUtils.i(TAG, mActivity.get()
						+ "-----mActivity.get()");
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
}
