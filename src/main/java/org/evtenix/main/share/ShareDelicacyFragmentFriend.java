/*
 * Shows a list of friends' recommendations that loads more on pull-up, filled first from a local
 * cache for the category and then replaced by pages fetched from the server over an XMPP IQ
 * request. The search conditions live in one CustomConfigBean, built in init and changed by
 * doSearch and onResume; initWorkerThread resets paging and calls requestData, whose response
 * callback posts numbered messages to mHandler. handleMessage appends pages to the shared list,
 * toggles the progress, empty and network views, and opens activities for item actions that the
 * adapter reports with a list position in arg1 and a count in arg2. tempPosition and tempCount
 * carry that position and count to onActivityResult, which updates the item; onDestroy writes the
 * list back to the cache.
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
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

@SuppressLint("HandlerLeak")
public class ShareDelicacyFragmentFriend extends Fragment {
	
	protected static final String TAG = "ShareDelicacyActivity";
	/**
	 * Backing list shared with the adapter; it is cleared, appended and set in place and the
	 * adapter notified, so the adapter's reference stays valid.
	 */
	private LinkedList<CommendBean> list;
	private CommendListAdapter adapter;
	private CustomConfigBean defaultSearchbean;
	private MainApplication application;
	/**
	 * Both read from the "from_share" bundle; category keys the local cache, cid seeds the search
	 * cid in setDefaultBean.
	 */
	private int category,cid;
	private Context context;
	/**
	 * Position and count saved when an activity is started for a result; onActivityResult uses
	 * them and resets both to 0.
	 */
	private int tempPosition = 0;
	private int tempCount = 0;
	/**
	 * Next page expected; case 6 accepts only a reply for this page and then increments it, so
	 * after page 1 is shown a pull-up asks for page 2.
	 */
	private int down_page = 1;
	private SharedPreferences preferences;
	private FriendsHelper friendsHelper;
	/**
	 * Holds the fragment through a weak reference, so queued messages do not keep it alive. After
	 * dispatching a message it removes any still-queued messages with the same what, so a burst of
	 * identical codes is handled once.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<ShareDelicacyFragmentFriend> mActivity;

		public CustomHandler(ShareDelicacyFragmentFriend activity) {
			mActivity = new WeakReference<ShareDelicacyFragmentFriend>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	public static final int ITEM_REQUESTCODE = 21;

	public static final int ITEM_RESULTCODE = 12;

	public static final int COMMENT_REQUESTCODE = 321;

	public static final int COMMENT_RESULTCODE = 123;

	public static final int TRANSMIT_REQUESTCODE = 1234;

	public static final int TRANSMIT_RESULTCODE = 4321;
	
	public static final int UNLIKE_REQUESTCODE = 1235;

	public static final int UNLIKE_RESULTCODE = 5321;

	private LinearLayout netremind_ll,no_message_ll,progressBar_ll;

	private PullToRefreshListView pull_refresh_list;

	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private String mPageName = ShareDelicacyFragmentFriend.class.getSimpleName();

	private final Handler mHandler = new CustomHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.main_tab_share_friend_list, null);

		// Order matters: init sets preferences, cid and the search bean, loadView finds the views,
		// setData needs views and friendsHelper, and initWorkerThread touches netremind_ll.
		init();
		loadView(view);
		listenerView();
		setData();

		initWorkerThread();

		return view;
	}

	private void init() {

		context=getActivity();

		application = MainApplication.getInstance();
		// Assumes the host activity's intent carries a "from_share" bundle; without it the getInt
		// calls throw.
		Bundle bundle = getActivity().getIntent().getBundleExtra("from_share");
		cid=bundle.getInt("cid");
		category = bundle.getInt("category");

		preferences = getActivity().getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);

		String region_id = preferences.getString("region_id", "");
		list = new LinkedList<>();

		// 设置默认基本检索条件
		defaultSearchbean = setDefaultBean();
		// Friend scope is forced to "3" after the defaults; region comes from the saved
		// preference, "0" when none is saved.
		defaultSearchbean.setFriendscopeid("3");//友度
		if(region_id.equals("")){
			defaultSearchbean.setRegionid("0");
		}else{
			defaultSearchbean.setRegionid(region_id);
		}
		
		friendsHelper=FriendsHelper.getInstance(getActivity());
		
		// For this cid the region becomes "-1", which onResume treats as fixed and never replaces
		// with the saved region.
		if(cid==3000000){
			defaultSearchbean.setRegionid("-1");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		dealNetMind();
		
		// Re-searches when the saved region, with empty mapped to "0", differs from the current
		// one; e.g. preference "12" against "0" calls doSearch with region 12 and restarts at page
		// 1. A non-numeric saved value makes parseInt throw.
		String region_id = preferences.getString("region_id", "");
		if(!defaultSearchbean.getRegionid().equals("-1")){
			if (!(StrUtil.isEmpty(region_id) ? "0" : region_id).equals(defaultSearchbean.getRegionid())) {
				RegionBean bean = new RegionBean();
				if(StrUtil.isEmpty(region_id)){
					bean.setRegion_id(0);
				}else
					bean.setRegion_id(Integer.parseInt(region_id));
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
	 * A null argument leaves that condition unchanged; every call restarts from page 1.
	 */
	public void doSearch(RegionBean city,CategoryBean category) {
		if(city!=null)
			defaultSearchbean.setRegionid(String.valueOf(city.getRegion_id()));
		if(category!=null)
			defaultSearchbean.setCid(String.valueOf(category.getCid()));
		initWorkerThread();
	}

	/**
	 * Fills every field of a fresh config with defaults; init later overrides the friend scope and
	 * maybe the region. requestData reads cid, keyword, region, count type, count, friend scope
	 * position and user id; count type "0" zeroes every count filter, and scope position "2" sends
	 * the current user's id.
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

		config.setFriendscopeid("2");// 搜索好友范围编号，默认所有
		config.setFriendscopename("所有（含间接）朋友");
		config.setFriendscopeposition("2");

		// Uses the cid field, so init must read cid before calling this method.
		config.setCid(String.valueOf(cid));

		config.setBiggercid(String.valueOf(cid));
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

		config.setTimegap("1800000");
		config.setIssearch("1");
		config.setServerid("0");
		config.setIsselect("true");
		config.setId(0L);

		return config;
	}

	/**
	 * Fetches only when the network is available and the XMPP connection is connected; otherwise
	 * it just shows the reminder bar with paging reset.
	 */
	private void initWorkerThread() {
		down_page = 1;
		if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isConnected()) {
			netremind_ll.setVisibility(View.GONE);
			requestData(down_page);

		} else {
			netremind_ll.setVisibility(View.VISIBLE);

		}

	}

	private void requestData(final int page) {

		CustomConfigBean bean = defaultSearchbean;

		Map<String, Object> map = new HashMap<>();
		Map<String, Object> itMap = new HashMap<>();

		map.put("action", "commend_list_search");

		itMap.put("withpublic", "false");

		itMap.put("cid", bean.getCid());

		itMap.put("keyword", bean.getKeyword());// 搜索关键字

		itMap.put("friendscope", 3);// 友度

		itMap.put("regionid", bean.getRegionid());// 区域编号
		
		// The count type picks which one of the four count keys carries the bean's count, the rest
		// get "0"; a type outside "0" to "4" leaves all four keys out.
		if (bean.getCounttype().equals("0")) {
			itMap.put("usecount", "0");
			itMap.put("likecount","0");
			itMap.put("recommendcount","0");
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("1")) {
			itMap.put("usecount", bean.getCount());
			itMap.put("likecount","0");
			itMap.put("recommendcount","0");
			itMap.put("commentcount", "0");
		} else if (bean.getCounttype().equals("2")) {
			itMap.put("usecount", "0");
			itMap.put("likecount", bean.getCount());
			itMap.put("recommendcount","0");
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

		// 检索好友范围
		if (bean.getFriendscopeposition().equals("0")) {// 搜索自己的
			itMap.put("uid", bean.getUserid());
		} else {
			itMap.put("uid", this.application.getUserid());
		}

		itMap.put("pageindex", page);
		// Pages of 20 items; pageindex is the page passed in.
		itMap.put("pagecount", "20");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(new ReItem(itMap));
		
		// The reply becomes a message: empty first page gives 8 (empty view), empty later page
		// waits a second then gives 1 (stop refreshing), a non-empty page gives 6 with the page in
		// arg1 and beans in obj, and failure gives 1.
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> packetmap, List<ReItem> items) {
				if (StrUtil.onSuccess(packetmap, "commend_list_search")) {
					List<CommendBean> beans  = ShareParseHelper.getCommendSearchNewBean("commend_list_search", items, packetmap);
					if (beans.size() == 0) {
						if (page == 1) {
							mHandler.sendEmptyMessage(8);
						} else { // 服务器返回成功但没有更多数据，停留一秒后关闭刷新
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mHandler.sendEmptyMessage(1);
						}
					} else {
						Message message=mHandler.obtainMessage();
						message.what=6;
						message.arg1=page;
						message.obj=beans;
						mHandler.sendMessage(message);
					}
				} else { // 请求失败
					mHandler.sendEmptyMessage(1);
				}
			}
		});
		
	}

	private void loadView(View view) {
		netremind_ll = (LinearLayout) view.findViewById(R.id.netremind_ll);

		pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		progressBar_ll = (LinearLayout) view.findViewById(R.id.progressbar);
		// Spinner stays visible until cached data or a first reply hides it.
		progressBar_ll.setVisibility(View.VISIBLE);
		no_message_ll = (LinearLayout) view.findViewById(R.id.no_message_ll);
	}

	private void setData() {
		pull_refresh_list.getLoadingLayoutProxy().setPullLabel(getActivity().getApplicationContext().getResources().getString(R.string.common_pull_label));
		pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(getActivity().getApplicationContext().getResources().getString(R.string.common_release_label));
		pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(getActivity().getApplicationContext().getResources().getString(R.string.common_refresh_label));
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		// Only pull-from-end is enabled, so pull-up loads more and the empty pull-down handler
		// never runs.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// Cached items, if any, are shown at once; with an empty cache the spinner stays until the
		// server replies.
		List<CommendBean> temp = CommendProvider.getInsatance(context).getListByCategory(category);
		adapter = new CommendListAdapter(context, list, mHandler);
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

	private void configList(List<CommendBean> beans) {
		// Beans pass through friendsHelper.configList before being appended.
		list.addAll(friendsHelper.configList(beans));
		if (down_page == 1) {
		}
	}

	private void listenerView() {
		netremind_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});

		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Without network or an authenticated connection it shows a toast and sends 1
				// after a second so the refresh indicator closes; otherwise it asks for down_page,
				// the next unloaded page.
				if (!NetWorkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
					mHandler.postDelayed( // 网络不通，关闭刷新状态
							new Runnable() {
								public void run() {
									mHandler.sendEmptyMessage(1);
								}
							}, 1000);
				} else if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
					Toast.makeText(context, "连接服务器失败,请重试!", Toast.LENGTH_LONG).show();
					mHandler.postDelayed( // 未连接服务器，关闭刷新状态
							new Runnable() {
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
	 * Codes 1, 6 and 8 come from the request path; the other cases read a list position from arg1.
	 */
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1: // 所有刷新的加载关闭
			progressBar_ll.setVisibility(View.GONE);
			pull_refresh_list.onRefreshComplete();
			break;
		// Blocked when either the commender or the recommender name equals the current username,
		// ignoring case.
		case 2: // 自己的推荐不能评分
			if (list.get(msg.arg1).getCommendername().equalsIgnoreCase(MainApplication.getUsername())) {
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				break;
			}
			if (list.get(msg.arg1).getRecommendername().equalsIgnoreCase(MainApplication.getUsername())) {
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				break;
			}
			clicklikeCount(msg);
			break;
		case 3:
		case 15:
		case 16:
		case 17: { // 使用，不使用功能
			CommendBean commend1 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent6 = new Intent();
			intent6.setClass(context, ShareDelicacyUseActivity.class);
			// The message code itself is passed as "type", so the activity can tell which of codes
			// 3, 15, 16 and 17 started it.
			intent6.putExtra("type", msg.what);
			intent6.putExtra("uid",application.getUserid());
			intent6.putExtra("bean", commend1);
			startActivityForResult(intent6, UNLIKE_REQUESTCODE);
			break;
		}
		case 5:
		case 19: { // 评论功能
			CommendBean commend3 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent3 = new Intent();
			intent3.setClass(context, ShareDelicacyCommentActivity.class);
			intent3.putExtra("bean", commend3);
			startActivityForResult(intent3, COMMENT_REQUESTCODE);
			break;
		}
		case 6: {// 获取分享记录
			no_message_ll.setVisibility(View.GONE);
			pull_refresh_list.onRefreshComplete();
			List<CommendBean> temp = (List<CommendBean>) msg.obj;
			// Replies for a page other than down_page are ignored, e.g. a page-1 reply arriving
			// after down_page is already 2. Page 1 clears the cache and the list so server data
			// replaces cached items.
			if (temp.size() != 0 && msg.arg1 == down_page) {
				if (down_page == 1) {
					progressBar_ll.setVisibility(View.GONE);
					CommendProvider.getInsatance(context).deleteByCategory(category);
					list.clear();
				}
				configList(temp);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new CommendListAdapter(context, list,  mHandler);
					pull_refresh_list.setAdapter(adapter);
				}
				down_page++;
			}
			break;
		}
		case 7:
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			// Saves the position so the ITEM result branch of onActivityResult can update that
			// item.
			IntentUtils.goWebViewIntentForResult(getActivity(), this.list, tempPosition);
			break;
		case 8: // 返回值里无数据提示
			pull_refresh_list.onRefreshComplete();
			progressBar_ll.setVisibility(View.GONE);
			no_message_ll.setVisibility(View.VISIBLE);
			break;
		case 9: { // 二维码
			CommendBean commendBean = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;

			Intent intentQRCodeActivity = new Intent();
			intentQRCodeActivity.setClass(context, GeneralQRCodeActivity.class);
			intentQRCodeActivity.putExtra("uid", application.getUserid());
			intentQRCodeActivity.putExtra("bean", commendBean);
			startActivity(intentQRCodeActivity);
			break;
		}
		case 10: { // 头像
			CommendBean bean = list.get(msg.arg1);
			Intent intent = new Intent();
			intent.setClass(context, FriendInfoActivity.class);
			// Recomindex "0" targets the original commender, otherwise the recommender, whose id
			// is parsed from a string to an int.
			if (bean.getRecomindex().equals("0")) {
				intent.putExtra("friendname", bean.getCommendername());
				intent.putExtra("friendid", bean.getCommenderid());
			} else {
				intent.putExtra("friendname", bean.getRecommendername());
				intent.putExtra("friendid", Integer.parseInt(bean.getRecommenderid()));
			}
			startActivity(intent);
			break;
		}
		case 12: { // 共同好友
			CommendBean bean12 = list.get(msg.arg1);
			Intent intent = new Intent();
			intent.setClass(context, ShareMutualFriendActivity.class);
			if (bean12.getRecomindex().equals("0")) {
				intent.putExtra("friendid", bean12.getCommenderid());
				intent.putExtra("friend_commendername", bean12.getCommendername());
			} else {
				intent.putExtra("friendid", Integer.parseInt(bean12.getRecommenderid()));
				intent.putExtra("friend_commendername", bean12.getRecommendername());
			}
			startActivity(intent);
			break;
		}
		case 13: {
			Intent selfIntent = new Intent();
			selfIntent.setClass(context,SelfInfoActivity.class);
			startActivity(selfIntent);
			break;
		}
		case 14:
			pull_refresh_list.onRefreshComplete();
			break;
		case 18: {// 转推荐动作
			// Items flagged as the user's own cannot be forwarded.
			if(list.get(msg.arg1).isIsself()){
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				break;
			}
			
			CommendBean commend2 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			
			Intent intent2 = new Intent();
			intent2.setClass(context, ShareDelicacyTransmitActivity.class);
			intent2.putExtra("uid", application.getUserid());
			intent2.putExtra("bean", commend2);
			
			this.startActivityForResult(intent2, TRANSMIT_REQUESTCODE);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Sends the old and new score as "old,new", e.g. old 3 and new 5 give "3,5". No listener is
	 * given, so no reply is handled here; the old score is then set to the new one so the next
	 * send uses it as its base.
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
		itMap.put("commendid", list.get(msg.arg1).getServerid());
		itMap.put("commenderid", list.get(msg.arg1).getCommenderid());
		itMap.put("markscore", list.get(msg.arg1).getOldmarkscore() + ","+ list.get(msg.arg1).getMarkscore());

		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, null);
		CommendBean bean = list.get(msg.arg1);
		bean.setOldmarkscore(bean.getMarkscore());
		list.set(msg.arg1, bean);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Each branch uses tempPosition and tempCount saved when the activity was started, then resets
	 * them. For a forward, "transfer" true gives tempCount+1, e.g. 4 becomes 5; false restores
	 * tempCount.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TRANSMIT_REQUESTCODE && resultCode == TRANSMIT_RESULTCODE) {
			CommendBean bean = list.get(tempPosition);
			if (data.getBooleanExtra("transfer", false)) {
				bean.setRecommendcount(tempCount+1);
			} else {
				bean.setRecommendcount(tempCount);
			}

			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		
		if (requestCode == COMMENT_REQUESTCODE && resultCode == COMMENT_RESULTCODE) {
			CommendBean bean = list.get(tempPosition);
			if (data.getBooleanExtra("comment", false)) {
				bean.setCommentcount(tempCount+1);
			} else {
				bean.setCommentcount(tempCount);
			}

			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}

		if (requestCode == ITEM_REQUESTCODE && resultCode == ITEM_RESULTCODE) {

			try {
				// Copies counts, read state and score from the returned bean; the finally block
				// resets state and refreshes the list even when reading the extra throws.
				CommendBean bean1 = (CommendBean) data.getSerializableExtra("bean");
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
			}finally{
				tempCount = 0;
				tempPosition = 0;
				adapter.notifyDataSetChanged();
			}

		}

		if (requestCode == UNLIKE_REQUESTCODE
				&& resultCode == UNLIKE_RESULTCODE) {
			
			CommendBean bean =list.get(tempPosition);
			
			// The unlike count is always set to the saved count plus one.
			bean.setUnlikecount(tempCount+1);
			
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
	}

	/**
	 * Writes the whole list to the cache under category; setData reads it back on the next
	 * creation.
	 */
	private void save2Sql(){
		CommendProvider.getInsatance(context.getApplicationContext()).insert(list, category);
	}
	
	/**
	 * Checks the network only, not the XMPP connection.
	 */
	protected void dealNetMind() {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			this.netremind_ll.setVisibility(View.GONE);
		} else {
			this.netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by CustomHandler after each dispatch to drop queued duplicates of the same code.
	 */
	public void remove(Message msg) {
		this.mHandler.removeMessages(msg.what);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the list before the handler is emptied; removing all callbacks and messages keeps
		// queued work from touching this fragment's views after it is destroyed.
		save2Sql();
		ImageLoader.getInstance().clearMemoryCache();
		mHandler.removeCallbacksAndMessages(null);

	}


}
