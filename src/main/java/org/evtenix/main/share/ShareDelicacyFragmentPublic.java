/*
 * Shows a paged list of recommendation items for one category, filled first from a local cache and
 * then from a server reached over XMPP. Creating the view reads the category from the hosting
 * activity's intent, builds a default search config, shows cached rows and requests page 1. Server
 * callbacks and the list adapter both post numbered Messages to a handler, and `handleMessage`
 * acts on them on the handler's thread: it appends pages, shows empty or error states, or opens
 * detail screens. Before such a screen opens, `tempPosition` and `tempCount` are recorded, and
 * `onActivityResult` reads them to patch that row's counters. On destroy the list is written back
 * to the cache.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.adapter.CommendListAdapter;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.sql.dao.common.CategoryBean;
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

@SuppressLint("HandlerLeak")
public class ShareDelicacyFragmentPublic extends Fragment {

	/**
	 * Log tag shared by `onDestroy` and the nested handler.
	 */
	protected static final String TAG = "ShareDelicacyPublicActivity";

	/**
	 * Each request code is paired with the result code the launched screen must return, and
	 * `onActivityResult` acts only when both match.
	 */
	public static final int ITEM_REQUESTCODE = 21;
	public static final int ITEM_RESULTCODE = 12;

	public static final int COMMENT_REQUESTCODE = 321;
	public static final int COMMENT_RESULTCODE = 123;

	public static final int TRANSMIT_REQUESTCODE = 1234;
	public static final int TRANSMIT_RESULTCODE = 4321;

	/**
	 * Despite its name, this pair is used for the "use" screen opened by message codes 3, 15, 16
	 * and 17.
	 */
	public static final int UNLIKE_REQUESTCODE = 1235;
	public static final int UNLIKE_RESULTCODE = 5321;

	// 全局上下文
	private Context context;
	// 主应用
	private MainApplication application;

	/**
	 * Network-warning banner; tapping it calls `NetWorkUtils.setNetWorkIntent`.
	 */
	private LinearLayout netremind_ll;

	private PullToRefreshListView pull_refresh_list;
	private LinearLayout progressBar_ll;
	private LinearLayout no_message_ll;

	private CommendListAdapter adapter;
	private int cid;
	/**
	 * Key for this list's rows in the local `CommendProvider` cache, derived in `init` from the
	 * intent's category.
	 */
	private int public_category;

	/**
	 * The same list object is handed to the adapter, so every change here must be followed by
	 * `notifyDataSetChanged` to show on screen.
	 */
	private LinkedList<CommendBean> list;
	private SharedPreferences preferences;

	private FriendsHelper friendsHelper;

	// 默认搜索条件
	private CustomConfigBean defaultSearchbean;
	/**
	 * Both are set just before a child screen opens and reset to 0 once its result has been
	 * applied.
	 */
	private int tempPosition = 0;// 记录网页详情的position,方便webview回来时更新数据
	private int tempCount = 0;// 记录列表或btn的值，等待更新数据

	/**
	 * Next page to ask for. `initWorkerThread` resets it to 1, and it advances only when a
	 * non-empty response for exactly this page arrives.
	 */
	private int down_page = 1;// 当前请求页数

	private String mPageName = ShareDelicacyFragmentPublic.class.getSimpleName();

	/**
	 * Weak-referencing handler through which server callbacks and the adapter reach
	 * `handleMessage`.
	 */
	private final Handler mHandler = new CustomHandler(ShareDelicacyFragmentPublic.this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// `init` must run first because `setDefaultBean` and `setData` depend on `cid`, `list` and
		// `friendsHelper`. `loadView` must come before any call that touches the banner, list or
		// progress views.
		init();
		View view = inflater.inflate(R.layout.main_tab_share_friend_list, null);
		loadView(view);
		listenerView();
		setData();
		initWorkerThread();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Re-runs the search when the saved region differs from the one in the current search
		// config. An empty preference counts as "0", and a non-numeric one searches region 0. For
		// example, a preference of "12" against "0" calls `doSearch` with region 12 and reloads
		// from page 1. When the config's region id is "-1", no comparison is made.
		dealNetMind();
		// 这里单独查看preference,区域变化时重新搜索
		String region_id = preferences.getString("region_id", "");
		if (!defaultSearchbean.getRegionid().equals("-1")) {
			if (!(region_id.equals("") ? "0" : region_id).equals(defaultSearchbean.getRegionid())) {
				RegionBean bean = new RegionBean();
				try {
					bean.setRegion_id(Integer.parseInt(region_id));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					bean.setRegion_id(0);
				}
				doSearch(bean, null);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * Requires the hosting activity's intent to carry a "from_share" bundle. A missing "cid" or
	 * "category" key reads as 0.
	 */
	private void init() {
		context = getActivity().getApplicationContext();
		application = MainApplication.getInstance();
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getBundleExtra("from_share");
		cid = bundle.getInt("cid");
		int category = bundle.getInt("category");
		// For example, category 3 gives (3+55)*100 = 5800.
		public_category=(category+55)*100;

		preferences = getActivity().getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		String region_id = preferences.getString("region_id", "");

		list = new LinkedList<CommendBean>();
		// 默认显示我所有的好友,市区默认是当前市区
		defaultSearchbean = setDefaultBean();
		// Overrides the default scope "2". `requestData` sends this value plus one, so 4 goes to
		// the server.
		defaultSearchbean.setFriendscopeid("3");
		if (region_id.equals("")) {
			defaultSearchbean.setRegionid("0");
		} else {
			defaultSearchbean.setRegionid(region_id);
		}

		friendsHelper = FriendsHelper.getInstance(getActivity().getApplicationContext());
	}

	/**
	 * Builds the starting filter with every choice set to its "no limit" value. It reads `cid`, so
	 * it must run after `init` has set that field.
	 */
	private CustomConfigBean setDefaultBean() {
		CustomConfigBean config = new CustomConfigBean();
		config.setTitle("高级搜索");
		config.setRegionid("0");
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

		config.setCid(cid + "");
		config.setBiggercid(cid + "");
		config.setBiggercidname("");
		config.setBiggerposition("");

		config.setSmallcid("0");
		config.setSmallcidname("不限");
		config.setSmallposition("0");

		config.setKeyword("");

		config.setCounttype("0");
		config.setCountname("不限");
		config.setCountposition("0");
		config.setCount("0");

		config.setIspublic("false");

		config.setUserid("0");
		config.setUsername("0");
		config.setUserposition("0");

		config.setTimegap(1800000 + "");
		// 0为历史记录，1为保存记录（即2所有人关注的搜索）,2为默认搜索记录
		config.setIssearch("1");
		config.setServerid("0");
		config.setIsselect("true");
		config.setId(Long.valueOf(0));
		return config;
	}

	/**
	 * A null argument leaves that filter unchanged. Either way the list restarts from page 1.
	 */
	public void doSearch(RegionBean city, CategoryBean category) {
		if (city != null) {
			defaultSearchbean.setRegionid(city.getRegion_id() + "");
		}
		if (category != null) {
			defaultSearchbean.setCid(category.getCid() + "");
		}
		initWorkerThread();
	}

	/**
	 * Checks both device connectivity and the XMPP connection. If either fails, only the banner is
	 * shown and no request is sent, so the progress view keeps its current state.
	 */
	private void initWorkerThread() {
		down_page = 1;
		if (!NetWorkUtils.isNetworkAvailable(context) || !XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.VISIBLE);
		} else {
			netremind_ll.setVisibility(View.GONE);
			requestData(down_page);
		}
	}

	/**
	 * Reads the current `defaultSearchbean` at call time and sends one page request of 20 items.
	 */
	private void requestData(final int page) {
		final CustomConfigBean bean = defaultSearchbean;
		Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, Object> itMap = new HashMap<String, Object>();
		map.put("action", "public_commend_list");
		itMap.put("withpublic", bean.getIspublic().equals("true") ? "true"
				: "false");
		itMap.put("cid", bean.getCid());
		itMap.put("keyword", bean.getKeyword());
		itMap.put("friendscope", (Integer.parseInt(bean.getFriendscopeid()) + 1));
		itMap.put("regionid", bean.getRegionid());

		// `counttype` selects which one of the four count filters receives `bean.getCount()`, with
		// the others sent as "0". For any value other than "0" to "4", none of the four keys is
		// added.
		if (bean.getCounttype().equals("0")) {
			itMap.put("usecount", "0");
			itMap.put("likecount", "0");
			itMap.put("recommendcount", "0");
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("1")) {
			itMap.put("usecount", bean.getCount());
			itMap.put("likecount", "0");
			itMap.put("recommendcount", "0");
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("2")) {
			itMap.put("usecount", "0");
			itMap.put("likecount", bean.getCount());
			itMap.put("recommendcount", "0");
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("3")) {
			itMap.put("usecount", "0");
			itMap.put("likecount", "0");
			itMap.put("recommendcount", bean.getCount());
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("4")) {
			itMap.put("usecount", "0");
			itMap.put("likecount", "0");
			itMap.put("recommendcount", "0");
			itMap.put("commentcount", bean.getCount());

		}
		/**
		 * 位置为0时按指定用户查询，否则按当前用户查询
		 */
		if (bean.getFriendscopeposition().equals("0")) {
			itMap.put("uid", bean.getUserid());
		} else {
			itMap.put("uid", application.getUserid());
		}
		itMap.put("pageindex", page);
		itMap.put("pagecount", "20");

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(new ReItem(itMap));
		// Result codes: on success with items, it posts 6 carrying the page number in `arg1`. An
		// empty page 1 posts 8 (empty state). An empty later page waits one second on the
		// callback's thread, then posts 1. Any failure posts 1.
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "public_commend_list")) {
					List<CommendBean> list = ShareParseHelper.getCommendSearchNewBean(
							"public_commend_list", items, map);
					if (list.size() == 0) {
						if (page == 1) {
							mHandler.sendEmptyMessage(8);
						} else {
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
						message.arg1 = page;
						message.obj = list;
						mHandler.sendMessage(message);
					}
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}

		});
	}

	private void loadView(View view) {
		netremind_ll = (LinearLayout) view.findViewById(R.id.netremind_ll);

		pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		progressBar_ll = (LinearLayout) view.findViewById(R.id.progressbar);
		// The progress view starts visible and is hidden by `setData` when cached rows exist, or
		// later by messages 1, 6 or 8.
		progressBar_ll.setVisibility(View.VISIBLE);
		no_message_ll = (LinearLayout) view.findViewById(R.id.no_message_ll);
	}

	/**
	 * Only pull-up paging is enabled. Cached rows for `public_category` are passed through
	 * `friendsHelper.configList` and shown at once, before the network request made by
	 * `onCreateView`.
	 */
	private void setData() {
		pull_refresh_list.getLoadingLayoutProxy().setPullLabel(
				getActivity().getApplicationContext().getResources().getString(R.string.common_pull_label));
		pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(
				getActivity().getApplicationContext().getResources().getString(R.string.common_release_label));
		pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(
				getActivity().getApplicationContext().getResources().getString(R.string.common_refresh_label));
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		// 只允许上拉加载更多
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		List<CommendBean> temp = CommendProvider.getInsatance(context).getListByCategory(public_category);
		adapter = new CommendListAdapter(context, list, mHandler);
		if (temp != null && !temp.isEmpty()) {
			list.clear();
			configList(temp);
			progressBar_ll.setVisibility(View.GONE);
			no_message_ll.setVisibility(View.GONE);
		}
		else {
			progressBar_ll.setVisibility(View.VISIBLE);
		}
		pull_refresh_list.setAdapter(adapter);
	}

	private void configList(List<CommendBean> temp) {
		list.addAll(friendsHelper.configList(temp));
	}

	/**
	 * Pull-down is a no-op because `setData` allows only pull-from-end. Pull-up re-checks the
	 * network, then whether the XMPP connection is authenticated. On failure it shows a toast and,
	 * after one second, posts 1 to stop the refresh animation.
	 */
	private void listenerView() {
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				/**
				 * 下拉刷新
				 */
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetWorkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 1000);
				} else if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
					Toast.makeText(context, "连接服务器失败,请重试!", Toast.LENGTH_LONG).show();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 1000);
				} else {
					/**
					 * 上拉加载更多
					 */
					requestData(down_page);
				}
			}
		});

	}

	/**
	 * Runs on the handler's thread via `CustomHandler`. For row actions, `arg1` is the list
	 * position and `arg2` is the counter value shown for that action.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 刷新完成的状态
			progressBar_ll.setVisibility(View.GONE);
			pull_refresh_list.onRefreshComplete();
			break;
		// Only ends the refresh animation and leaves the progress view as it is.
		case 14:
			pull_refresh_list.onRefreshComplete();
			break;
		// Blocks the like when the current user is either the commender or the recommender,
		// compared without case.
		case 2:// 点击赞之后发送信息; 自己的推荐信息不能自己对自己赞
			CommendBean clikeLikebean = list.get(msg.arg1);
			if (clikeLikebean.getCommendername().equalsIgnoreCase(MainApplication.getUsername())) {
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
			} else if (clikeLikebean.getRecommendername().equalsIgnoreCase(MainApplication.getUsername())) {
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
			} else {
				clicklikeCount(msg);
			}
			break;
		case 3:
		case 15:
		case 16:
		case 17:// 去使用推荐
			CommendBean usecommendbean = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent useintent = new Intent();
			useintent.setClass(context, ShareDelicacyUseActivity.class);
			// The originating message code is passed on as "type", so the "use" screen can tell
			// which of the four entry points opened it.
			useintent.putExtra("type", msg.what);
			useintent.putExtra("uid", application.getUserid());
			useintent.putExtra("bean", usecommendbean);
			startActivityForResult(useintent, UNLIKE_REQUESTCODE);
			break;
		case 5:
		case 19:// 去评论界面
			CommendBean commendbean = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent = new Intent();
			intent.setClass(context, ShareDelicacyCommentActivity.class);
			intent.putExtra("bean", commendbean);
			startActivityForResult(intent, COMMENT_REQUESTCODE);
			break;
		case 7:// 去网页详情
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			// Launched through the activity rather than this fragment, with the whole list and the
			// tapped position.
			IntentUtils.goWebViewIntentForResult(getActivity(), list, tempPosition);
			break;
		case 8:
			pull_refresh_list.onRefreshComplete();
			progressBar_ll.setVisibility(View.GONE);
			no_message_ll.setVisibility(View.VISIBLE);
			break;
		case 9:// 二维码界面
			CommendBean qrcodeBean = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent qrcodeintent = new Intent();
			qrcodeintent.setClass(context, GeneralQRCodeActivity.class);
			qrcodeintent.putExtra("uid", application.getUserid());
			qrcodeintent.putExtra("bean", qrcodeBean);
			startActivity(qrcodeintent);
			break;
		case 10:// 去好友详情界面
			CommendBean friendCommendBean = list.get(msg.arg1);
			Intent friendintent = new Intent();
			friendintent.setClass(context, FriendInfoActivity.class);
			// A `recomindex` of "0" means the commender is shown. Otherwise the recommender is
			// used, and its id is stored as a string, so it is parsed to an int first.
			if (friendCommendBean.getRecomindex().equals("0")) {
				friendintent.putExtra("friendname", friendCommendBean.getCommendername());
				friendintent.putExtra("friendid", friendCommendBean.getCommenderid());
			} else {
				friendintent.putExtra("friendname", friendCommendBean.getRecommendername());
				friendintent.putExtra("friendid", Integer.parseInt(friendCommendBean.getRecommenderid()));
			}
			startActivity(friendintent);
			break;
		case 12:// 去共同好友界面
			CommendBean mutualCommendBean = list.get(msg.arg1);
			Intent mutualintent = new Intent();
			mutualintent.setClass(context, ShareMutualFriendActivity.class);
			if (mutualCommendBean.getRecomindex().equals("0")) {
				mutualintent.putExtra("friendid", mutualCommendBean.getCommenderid());
				mutualintent.putExtra("friend_commendername", mutualCommendBean.getCommendername());
			} else {
				mutualintent.putExtra("friendid", Integer.parseInt(mutualCommendBean.getRecommenderid()));
				mutualintent.putExtra("friend_commendername", mutualCommendBean.getRecommendername());
			}
			startActivity(mutualintent);
			break;
		// Accepts a page only if `arg1` equals `down_page`, so a repeated or late response for an
		// already-consumed page is dropped. Page 1 replaces the list and clears cached rows for
		// `public_category` instead of appending. For example, with `down_page` 1 and 20 items,
		// the list becomes those 20 and `down_page` becomes 2.
		case 6:
			try {
				no_message_ll.setVisibility(View.GONE);
				pull_refresh_list.onRefreshComplete();
				List<CommendBean> list_temp = (List<CommendBean>) msg.obj;
				if (list_temp.size() != 0 && msg.arg1 == down_page) {
					if (down_page == 1) {
						progressBar_ll.setVisibility(View.GONE);
						// 这里源头数据应该在public_category
						CommendProvider.getInsatance(context).deleteByCategory(public_category);
						list.clear();
					}
					configList(list_temp);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new CommendListAdapter(context, list, mHandler);
						pull_refresh_list.setAdapter(adapter);
					}
					down_page++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 13:
			Intent selfIntent = new Intent();
			selfIntent.setClass(context, SelfInfoActivity.class);
			startActivity(selfIntent);
			break;
		case 18:// 转发界面
			// The `break` inside the branch keeps the toast below for the user's own items only.
			if (!list.get(msg.arg1).isIsself()) {
				CommendBean transmitbean = list.get(msg.arg1);
				tempPosition = msg.arg1;
				tempCount = msg.arg2;
				Intent transmitintent = new Intent();
				transmitintent.setClass(context, ShareDelicacyTransmitActivity.class);
				transmitintent.putExtra("uid", application.getUserid());
				transmitintent.putExtra("bean", transmitbean);
				startActivityForResult(transmitintent, TRANSMIT_REQUESTCODE);
				break;
			}
			Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the score change as "old,new" with no response listener. It then copies the current
	 * score into the old score, so the next send starts from it. For example, old 0 and mark 1
	 * send "0,1", then old becomes 1.
	 */
	private void clicklikeCount(Message msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_likemark");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();

		itMap.put("uid", application.getUserid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("commendid", list.get(msg.arg1).getServerid());// 服务端ID号
		itMap.put("commenderid", list.get(msg.arg1).getCommenderid());// 推荐人ID
		itMap.put("markscore", list.get(msg.arg1).getOldmarkscore() + ","
				+ list.get(msg.arg1).getMarkscore());// 评分的情况
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, null);
		CommendBean bean = list.get(msg.arg1);
		bean.setOldmarkscore(bean.getMarkscore());
		list.set(msg.arg1, bean);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each branch patches the row at `tempPosition` and then resets both temp fields. The transmit
	 * and comment branches require a non-null `data` Intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TRANSMIT_REQUESTCODE && resultCode == TRANSMIT_RESULTCODE) {
			// 这时候需要转发数量自动加1
			CommendBean transferbean = list.get(tempPosition);
			// For example, with `tempCount` 4, a true "transfer" flag sets the count to 5. A false
			// flag restores 4.
			if (data.getBooleanExtra("transfer", false)) {
				transferbean.setRecommendcount(tempCount + 1);
			} else {
				transferbean.setRecommendcount(tempCount);
			}
			list.set(tempPosition, transferbean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		if (requestCode == COMMENT_REQUESTCODE && resultCode == COMMENT_RESULTCODE) {
			// 这时候需要评论数量自动加1
			CommendBean commendbean = list.get(tempPosition);
			if (data.getBooleanExtra("comment", false)) {
				commendbean.setCommentcount(tempCount + 1);
			} else {
				commendbean.setCommentcount(tempCount);
			}
			list.set(tempPosition, commendbean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		if (requestCode == ITEM_REQUESTCODE && resultCode == ITEM_RESULTCODE) {
			try {
				// Copies the six counters from the returned bean. The `finally` block resets the
				// temp fields and refreshes the adapter even when reading the extra fails.
				CommendBean bean = (CommendBean) data.getSerializableExtra("bean");
				CommendBean tempbean = list.get(tempPosition);
				if (bean != null) {
					tempbean.setLikecount(bean.getLikecount());
					tempbean.setUnlikecount(bean.getUnlikecount());
					tempbean.setCommentcount(bean.getCommentcount());
					tempbean.setRecommendcount(bean.getRecommendcount());
					tempbean.setReaded(bean.getReaded());
					tempbean.setMarkscore(bean.getMarkscore());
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
		if (requestCode == UNLIKE_REQUESTCODE && resultCode == UNLIKE_RESULTCODE) {
			CommendBean usebean = list.get(tempPosition);
			// Always adds one to the value recorded when the screen opened, with no check of the
			// returned data.
			usebean.setUnlikecount(tempCount + 1);
			list.set(tempPosition, usebean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
	}

	/**
	 * Writes the whole current list under `public_category`. Because an accepted page 1 first
	 * deletes those rows, the cache holds the latest list.
	 */
	private void save2Sql() {
		CommendProvider.getInsatance(context.getApplicationContext()).insert(list, public_category);
	}

	/**
	 * Checks only device connectivity, not the XMPP connection.
	 */
	protected void dealNetMind() {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drops any still-queued messages with the same code, so a burst of identical codes is handled
	 * once.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i(TAG, "onDestroy");
		// Saves the list and removes every pending callback and message, so none reach
		// `handleMessage` after destroy.
		ImageLoader.getInstance().clearMemoryCache();
		save2Sql();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive. Once the fragment is
	 * collected, messages are ignored.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<ShareDelicacyFragmentPublic> mActivity;

		public CustomHandler(ShareDelicacyFragmentPublic activity) {
			mActivity = new WeakReference<ShareDelicacyFragmentPublic>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				LogUtils.i(TAG, mActivity.get() + "-----mActivity.get()");
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	
}
