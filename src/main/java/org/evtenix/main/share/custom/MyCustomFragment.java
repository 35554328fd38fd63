/*
 * Shows a paged list of recommendation entries filtered by the user's saved custom search
 * configurations, fetched over XMPP and cached locally. On resume, getData sends one search
 * request per selected configuration through requestData. Each reply is posted to the handler as
 * message 6, carrying its page number and a generation number, and the handler appends the parsed
 * entries to the shared list behind the adapter. The adapter reports item actions to the same
 * handler, using arg1 for the position and arg2 for the current count. The handler then opens
 * activities for a result, and onActivityResult uses the remembered position and count to update
 * that entry. The list is loaded from the local provider under category 1000 when the view is
 * created, and written back on stop and on the back button.
 */
package org.evtenix.main.share.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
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
import org.evtenix.main.share.ShareDelicacyCommentActivity;
import org.evtenix.main.share.ShareDelicacyTransmitActivity;
import org.evtenix.main.share.ShareDelicacyUseActivity;
import org.evtenix.main.share.ShareMutualFriendActivity;
import org.evtenix.main.share.adapter.CommendListAdapter;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.core.CustomConfigProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.sql.dao.sdcard.CommendProvider;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

@SuppressLint({"HandlerLeak","NewApi"})
public class MyCustomFragment extends Fragment{
	
	private Context context;
	private View view;
	
	private LinearLayout titlebar;
	private LinearLayout netremind_ll;
	private TextView share_friend_title;
	private TextView back_btn;
	private TextView addfriend;
	private PullToRefreshListView pull_refresh_list;
	// Created in init and created again in setData over the same list and handler; the list view
	// uses the second one.
	private CommendListAdapter adapter;
	// The list behind the adapter; handler positions in arg1 index into it, so it must stay in the
	// order the adapter shows.
	private LinkedList<CommendBean> list;
	
	// Set when the handler opens an activity for a result, and read and reset to 0 in
	// onActivityResult, so only one pending action is tracked at a time.
	private int tempPosition = 0;
	private int tempCount = 0;
	// Next page to request; 1 means the next reply starts a full reload, and each accepted reply
	// sets it to the reply's page plus one.
	private int down_page = 1;
	// Raised on each full reload; page replies from an earlier reload are ignored.
	private int request_gen = 0;
	// Key under which this screen's entries are cached and cleared in the local provider.
	private int category = 1000;
	private MainApplication application;
	private LinearLayout progressBar_ll;
	private FriendsHelper friendsHelper;
	private List<CustomConfigBean> configBeans;//自定义配置列表
	// Passed to MobclickAgent in onResume and onPause so the page start and end events pair up.
	private String mPageName = MyCustomFragment.class.getSimpleName();
	
	// Request and result code pairs; onActivityResult acts only when both codes of a pair match.
	public static final int ITEM_REQUESTCODE = 21;
	public static final int ITEM_RESULTCODE = 12;
	public static final int TRANSMIT_REQUESTCODE = 1234;
	public static final int TRANSMIT_RESULTCODE = 4321; 
	public static final int COMMENT_REQUESTCODE = 321;
	public static final int COMMENT_RESULTCODE = 123;
	public static final int UNLIKE_REQUESTCODE = 1235;
	public static final int UNLIKE_RESULTCODE = 5321; 
	
	// Runs on the main thread and is the single place where network replies and adapter clicks
	// change views, the list or the pending position.
	private Handler handler = new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Ends both the first-load spinner and the pull-up indicator; used for failures, empty
			// later pages and no-op refreshes.
			case 1:
				progressBar_ll.setVisibility(View.GONE);
				pull_refresh_list.onRefreshComplete();
				break;
			// The list is redrawn first; only entries not marked as the user's own go on to the
			// like request.
			case 2://点赞
				adapter.notifyDataSetChanged();
				if (!list.get(msg.arg1).isIsself()) {
					clicklikeCount(msg);
				} else {
					Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				}
				break;
			// Each of these codes opens the same activity, which receives msg.what as "type" to
			// tell the actions apart.
			case 17:
			case 3://不喜欢
			case 15:
			case 16:
				CommendBean bean = list.get(msg.arg1);
				tempPosition = msg.arg1;
				tempCount = msg.arg2;
				Intent intent = new Intent();
				intent.setClass(context, ShareDelicacyUseActivity.class);
				intent.putExtra("type", msg.what);
				intent.putExtra("uid", MainApplication.getInstance().getUserid());
				intent.putExtra("bean", bean);
				startActivityForResult(intent, UNLIKE_REQUESTCODE);
				break;
			// Entries marked as the user's own are refused here before any activity is opened.
			case 18://转荐
			case 4:
				if (!list.get(msg.arg1).isIsself()) {
					CommendBean beans = list.get(msg.arg1);
					tempPosition = msg.arg1;
					tempCount = msg.arg2;
					Intent intent2 = new Intent();
					intent2.setClass(context, ShareDelicacyTransmitActivity.class);
					intent2.putExtra("uid", MainApplication.getInstance().getUserid());
					intent2.putExtra("bean", beans);
					startActivityForResult(intent2, TRANSMIT_REQUESTCODE);
				} else {
					Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				}
				break;
			case 19://评论
			case 5:
				CommendBean bean2 = list.get(msg.arg1);
				tempPosition = msg.arg1;
				tempCount = msg.arg2;
				Intent intent3 = new Intent();
				intent3.setClass(context, ShareDelicacyCommentActivity.class);
				intent3.putExtra("bean", bean2);
				startActivityForResult(intent3, COMMENT_REQUESTCODE);
				break;
			// The refresh indicator is stopped before the generation check, so even a stale reply
			// ends it.
			case 6:
				pull_refresh_list.onRefreshComplete();
				List<CommendBean> temp = (List<CommendBean>) msg.obj;
				// arg2 is the generation captured in requestData when the request was sent.
				if (msg.arg2 != request_gen) {
					break;
				}
				// requestData never posts this message with an empty list, so this guard only
				// protects against other senders.
				if (temp.size() != 0) {
					// On a reload, the first accepted reply clears the cached rows and the list.
					// With several selected configurations, the other page-1 replies are appended,
					// because down_page has already moved to 2.
					if (down_page == 1) {
						progressBar_ll.setVisibility(View.GONE);
						CommendProvider.getInsatance(context).deleteByCategory(category);
						list.clear();
					}
					configList(temp);
					// Example: a reply for page 1 sets down_page to 2, so the next pull-up asks
					// for pageindex 2.
					down_page = msg.arg1 + 1;
				}
				break;
			// The web view is started through the activity with the whole list and position, and
			// any exception from that is printed and ignored.
			case 7:
				try {
					tempPosition = msg.arg1;
					tempCount = msg.arg2;
					adapter.notifyDataSetChanged();
					IntentUtils.goWebViewIntentForResult(getActivity(), list, tempPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8://无数据
				ToastUtils.showShort(context, "未查询到数据，请重试");
				progressBar_ll.setVisibility(View.GONE);
				pull_refresh_list.onRefreshComplete();
				break;
			case 9://二维码
				CommendBean commendBean = list.get(msg.arg1);
				tempPosition = msg.arg1;
				tempCount = msg.arg2;
				Intent qr_code = new Intent();
				qr_code.setClass(context, GeneralQRCodeActivity.class);
				qr_code.putExtra("uid", MainApplication.getInstance().getUserid());
				qr_code.putExtra("bean", commendBean);
				startActivity(qr_code);
				break;
			case 10://好友信息
				CommendBean userbean = list.get(msg.arg1);
				Intent in5 = new Intent();
				in5.setClass(context, FriendInfoActivity.class);
				// A recomindex of "0" means the commender is shown; otherwise the recommender is
				// shown, whose id is stored as text and parsed to an int, so a non-numeric id
				// throws here.
				if (userbean.getRecomindex().equals("0")) {
					in5.putExtra("friendname", userbean.getCommendername());
					in5.putExtra("friendid", userbean.getCommenderid());
				}
				else {
					in5.putExtra("friendname", userbean.getRecommendername());
					in5.putExtra("friendid", Integer.parseInt(userbean.getRecommenderid()));
				}
				startActivity(in5);
				break;
			// Chooses commender or recommender by the same recomindex rule as message 10.
			case 12://共同好友
				CommendBean userbean2 = list.get(msg.arg1);
				Intent in8 = new Intent();
				in8.setClass(context, ShareMutualFriendActivity.class);
				if (userbean2.getRecomindex().equals("0")) {
					in8.putExtra("friendid", userbean2.getCommenderid());
					in8.putExtra("friend_commendername", userbean2.getCommendername());
				} else {
					in8.putExtra("friendid", Integer.parseInt(userbean2.getRecommenderid()));
					in8.putExtra("friend_commendername", userbean2.getRecommendername());
				}
				startActivity(in8);
				break;
			case 13://个人信息
				Intent in7 = new Intent();
				in7.setClass(context, SelfInfoActivity.class);
				startActivity(in7);
				break;
			// Used to redraw the list and stop the refresh indicator without changing any data.
			case 14:
				adapter.notifyDataSetChanged();
				pull_refresh_list.onRefreshComplete();
				break;
			}
		};

		// Sends the like as a fire-and-forget IQ, since no packet listener is given, so the
		// server's answer is not handled.
		private void clicklikeCount(Message msg) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "commend_likemark");
			final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
			reIQ.setTo("server@chat.example");
			reIQ.setFrom(MainApplication.getUsername() +  "@chat.example");
			reIQ.setType(IQ.Type.GET);
			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("uid", MainApplication.getInstance().getUserid());
			itMap.put("username", MainApplication.getUsername());
			itMap.put("commendid", list.get(msg.arg1).getId());
			itMap.put("commenderid", list.get(msg.arg1).getCommenderid());
			// Old and new scores are joined with a comma; for example, an old score of 3 and a new
			// score of 5 send "3,5".
			itMap.put("markscore", list.get(msg.arg1).getOldmarkscore() + "," + list.get(msg.arg1).getMarkscore());
			final ReItem reItem = new ReItem(itMap);
			reIQ.addItem(reItem);
			XmppConnectionManager.getInstance().doSend(reIQ, null);
		}
	};
	
	// init must run first because loadView, listenerView and setData all use the context, list and
	// adapter it creates.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		init();
		loadView(inflater);
		listenerView();
		setData();
		return view;
	}
	
	// The offline banner is set here, but getData still runs because initWorker checks the network
	// and login again before sending.
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			progressBar_ll.setVisibility(View.GONE);
			netremind_ll.setVisibility(View.VISIBLE);
		} else {
			netremind_ll.setVisibility(View.GONE);
		}
		getData();	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	// Raising the generation first makes the handler drop replies to requests sent before this
	// reload.
	private void getData() {
		request_gen++;
		List<CustomConfigBean> tmp  = CustomConfigProvider.getInstance(context).getCustomListAll();
		// With saved configurations, each selected one starts its own request. When none is
		// selected, the loop counts every entry, and on the last one it hides the spinner and
		// tells the user.
		if (tmp != null && !tmp.isEmpty()) {
			configBeans.clear();
			configBeans.addAll(tmp);
			int count = 0;
			for (int i = 0; i < configBeans.size(); i++) {
				if ("true".equals(configBeans.get(i).getIsselect())) {
					initWorker(configBeans.get(i));
				} else {
					count++;
					if (count == configBeans.size()) {
						progressBar_ll.setVisibility(View.GONE);
						Toast.makeText(context, "您还未选择任何我的订制", Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			configBeans.clear();
			initWorker(setDefaultBean());
		}
	}
	
	// Builds a configuration with every filter at "0" (no restriction) and a friend scope id of
	// "1", which requestData sends as friendscope 2. It is marked as selected so that it is always
	// requested.
	private CustomConfigBean setDefaultBean() {
		CustomConfigBean config = new CustomConfigBean();
		config.setTitle("我的订制一");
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
		config.setFriendscopeid("1");
		config.setFriendscopename("所有（含间接）朋友");
		config.setFriendscopeposition("1");
		config.setUserid("0");
		config.setCid("0");//全部分类
		config.setBiggercid("0");//不限
		config.setBiggercidname("不限");
		config.setBiggerposition("0");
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
		config.setId((long)0);
		return config;
	}
	
	// Both list and configBeans are created once here and only cleared or refilled later, so the
	// adapter keeps a reference to the same list.
	private void init() {
		context = this.getActivity();
		application = MainApplication.getInstance();
		list = new LinkedList<CommendBean>();
		configBeans = new ArrayList<CustomConfigBean>();
		adapter = new CommendListAdapter(context, list, handler);
		friendsHelper = FriendsHelper.getInstance(getActivity().getApplicationContext());
	}
	
	// Resetting down_page before sending makes the first reply of this load replace the list
	// instead of appending to it.
	private void initWorker(CustomConfigBean bean) {
		down_page = 1;
		if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
			requestData(bean);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
			progressBar_ll.setVisibility(View.GONE);
		}
	}
	
	// Turns one configuration into a "commend_list_search" request for page down_page, with 20
	// entries per page.
	private void requestData(CustomConfigBean bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> itMap = new HashMap<String, Object>();
		map.put("action", "commend_list_search");
		itMap.put("withpublic", bean.getIspublic().equals("true") ? "true" : "false");
		itMap.put("cid", bean.getCid());
		itMap.put("ordertype", "1");
		itMap.put("keyword", bean.getKeyword());
		// The stored scope id is shifted by one on the wire; for example, "0" is sent as 1.
		itMap.put("friendscope", Integer.parseInt(bean.getFriendscopeid()) + 1);
		itMap.put("regionid", bean.getRegionid());
		itMap.put("friendid", bean.getUserid());
		itMap.put("friendname", bean.getUsername());
		// At most one of the four count filters gets the configured count and the rest get "0"; a
		// counttype outside "0" to "4" sends none of these keys.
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
		// A scope position of "0" searches from the configured user's id; any other position
		// searches from the logged-in user's id.
		if (bean.getFriendscopeposition().equals("0")) {
			itMap.put("uid", bean.getUserid());//他的Id
		} else {
			itMap.put("uid", application.getUserid());//我的Id
		}
		// The page and generation are copied into finals so the reply reports the values from send
		// time, even if a reload changes the fields meanwhile.
		final int page = down_page;
		final int gen = request_gen;
		itMap.put("pageindex", page);
		itMap.put("pagecount", "20");
		itMap.put("id", bean.getServerid());
		final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() +  "@chat.example");
		reIQ.setType(IQ.Type.GET);
		final ReItem reItem = new ReItem(itMap);
		reIQ.addItem(reItem);
		// The listener posts to the handler instead of touching views, so all list and view
		// changes happen on the main thread.
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			public void onResult(Map<String, Object> packetmap, final List<ReItem> items) {
				if (StrUtil.onSuccess(packetmap, "commend_list_search")) {
					List<CommendBean> beans = ShareParseHelper.getCommendSearchNewBean("commend_list_search", items,packetmap);
					// An empty first page means no results at all (message 8); an empty later page
					// means the end of the list, which only ends the refresh after a one-second
					// pause.
					if (beans.size() == 0) {
						if (page == 1) {
							handler.sendEmptyMessage(8);
						} else {
							// 上拉加载到了最底部，给与一定延迟，提示信息
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(1);
						}
					} else {
						Message message=handler.obtainMessage();//返回一个新的消息对象
							message.what=6;//设置消息标志
							message.arg1=page;
							message.arg2=gen;
							message.obj=beans;
							handler.sendMessage(message);//发送消息
					}
				} else {
					// A failed or unrecognised reply only clears the loading indicators; the list
					// keeps its current contents.
					handler.sendEmptyMessage(1);
				}
			};
		});
		
	}
	
	// Inflated without a parent, so the root layout parameters of the layout file are not applied.
	private void loadView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.main_tab_share_friend_coustom_list, null);//布局view;
		titlebar =  (LinearLayout) view.findViewById(R.id.titlebar);
		netremind_ll = (LinearLayout) view.findViewById(R.id.netremind_ll);
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		share_friend_title.setText("我的订制");
		addfriend.setText("订制要求");
		pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		progressBar_ll = (LinearLayout) view.findViewById(R.id.progressbar);
		progressBar_ll.setVisibility(View.VISIBLE);
	}
	
	// Shows cached entries at once if the local provider has any; otherwise the spinner stays
	// until the first reply arrives.
	private void setData() {
		pull_refresh_list.getLoadingLayoutProxy().setPullLabel(
				context.getResources().getString(R.string.common_pull_label));
		pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(
				getResources().getString(R.string.common_release_label));
		pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(
				getResources().getString(R.string.common_refresh_label));
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		// Only pulling from the bottom triggers a refresh, so the pull-down callback below is
		// empty.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		List<CommendBean> temp = CommendProvider.getInsatance(context).getListByCategory(category);
		adapter = new CommendListAdapter(context, list, handler);
		if (temp != null && !temp.isEmpty()) {
			list.clear();
			configList(temp);
			progressBar_ll.setVisibility(View.GONE);
		} else {
			progressBar_ll.setVisibility(View.VISIBLE);
		}
		pull_refresh_list.setAdapter(adapter);
	}
	
	// Entries pass through FriendsHelper.configList before being appended, so the list holds
	// whatever that helper returns rather than the raw reply.
	private void configList(List<CommendBean> beans) {
		list.addAll(friendsHelper.configList(beans));
		adapter.notifyDataSetChanged();
	}
	
	private void listenerView() {
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		// The list is saved before the activity finishes so the next launch can show it from the
		// cache.
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save2Sql();
				getActivity().finish();
			}
		});
		addfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, CustomConfigOneActivity.class);
				startActivity(intent);
			}
		});
		// Pull-up asks for the next page, down_page, for every selected configuration. It does not
		// raise the generation, so these replies are accepted and appended.
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// When offline or not logged in, the indicator is stopped after two
						// seconds so the toast is visible while the spinner is still showing.
						if (!NetWorkUtils.isNetworkAvailable(context)) {
							Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(1);
								}
							}, 2000);
						} else if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
							Toast.makeText(context, "连接服务器失败,请重试!",Toast.LENGTH_LONG).show();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(1);
								}
							}, 2000);
						} else {
							// Mirrors getData: with no saved configurations, the default one is
							// paged instead.
							if (configBeans == null || configBeans.isEmpty()) {
								requestData(setDefaultBean());
							} else {
								boolean sent = false;
								for (int i = 0; i < configBeans.size(); i++) {
									if ("true".equals(configBeans.get(i).getIsselect())) {
										requestData(configBeans.get(i));
										sent = true;
									}
								}
								// Without this, a pull-up with nothing selected would leave the
								// refresh indicator spinning.
								if (!sent) {
									handler.sendEmptyMessage(1);
								}
							}
						}
					}
				});
	}
	
	// Each result updates the entry at tempPosition from the count saved when the action started;
	// for example, position 4 with a count of 7 gets 8 after a transmit succeeds.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TRANSMIT_REQUESTCODE && resultCode == TRANSMIT_RESULTCODE) {
			CommendBean bean = list.get(tempPosition);
			bean.setRecommendcount(tempCount + 1);//推荐数加一
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		if (requestCode == COMMENT_REQUESTCODE && resultCode == COMMENT_RESULTCODE) {
			CommendBean bean = list.get(tempPosition);
			bean.setCommentcount(tempCount + 1);//评论数加一
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		// Copies the counters and read flag from the bean returned by the web view. A missing
		// result Intent or a bad position is caught, and the pending state is reset and the list
		// redrawn in every case.
		if (requestCode == ITEM_REQUESTCODE && resultCode == ITEM_RESULTCODE) {
			try {
				CommendBean bean = (CommendBean)data.getSerializableExtra("bean");
				CommendBean tempbean = list.get(tempPosition);
				if (bean != null) {
					tempbean.setLikecount(bean.getLikecount());//点赞数
					tempbean.setUnlikecount(bean.getUnlikecount());//不喜欢数
					tempbean.setCommentcount(bean.getCommentcount());//评论数
					tempbean.setRecommendcount(bean.getRecommendcount());//转推荐数
					tempbean.setReaded(bean.getReaded());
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
			CommendBean bean = list.get(tempPosition);
			bean.setUnlikecount(tempCount + 1);//不喜欢数加一
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
	};
	
	// Shows a drop-down menu under binderView with only the condition entry visible, which opens
	// the configuration list.
	public void customPopCoditionWindow(final Activity context, final TextView binderView) {
		final View upView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		upView = inflater.inflate(R.layout.main_tab_custom_popu_layout, null);
		
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		final PopupWindow mMenuView;
		mMenuView = new PopupWindow(upView, w, h);
		// The width passed to the constructor is replaced here; for example, a 1080-pixel-wide
		// screen gives a 590-pixel popup.
		mMenuView.setWidth(w / 2 + 50);
		mMenuView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuView.setFocusable(true);
		mMenuView.setAnimationStyle(R.style.addfriendstyle);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mMenuView.setBackgroundDrawable(dw);
		// Shifting left by this offset puts the popup's right edge 15 pixels past the anchor's
		// right edge; with a 590-pixel popup and a 200-pixel anchor, the shift is 375.
		int xoffInPixels = mMenuView.getWidth() - binderView.getWidth() - 15;
		mMenuView.showAsDropDown(binderView, -xoffInPixels, 0);
		
		final LinearLayout ll_custom_condition = (LinearLayout) upView.findViewById(R.id.ll_custom_condition);
		final LinearLayout ll_custom_search = (LinearLayout) upView.findViewById(R.id.ll_custom_search);
		ll_custom_search.setVisibility(View.GONE);
		
		ll_custom_condition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, CustomConfigListActivity.class);
				startActivity(intent);
				mMenuView.dismiss();
			}
		});
		
		// A finger lifted above the top of pop_layout dismisses the popup; every touch is consumed
		// so nothing reaches views behind it.
		upView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = upView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						mMenuView.dismiss();
					}
				}
				return true;
			}
		});
	}
	
	// Clears the image loader's memory cache and saves the list each time the fragment stops.
	@Override
	public void onStop() {
		super.onStop();
		ImageLoader.getInstance().clearMemoryCache();
		save2Sql();
	}
	
	// Stores the whole current list under category 1000; the stored rows are deleted when the
	// first page of a reload arrives.
	private void save2Sql() {
		CommendProvider.getInsatance(context).insert(list, category);
	}

}
