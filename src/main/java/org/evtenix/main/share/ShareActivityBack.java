/*
 * A share screen that toggles between a panel of fixed category shortcuts and a grid of the larger
 * categories read from the local category store. onCreate must run init first, because it sets
 * context, which the store lookups and the requests use. Next come the view lookups, the category
 * load, one XMPP commend_list_search request per saved custom config, and a start on the shortcut
 * panel. Every reply, whatever its result, reaches the weak-reference handler, which sends an
 * unread-check broadcast. The isALL field, set by clicks and by the shareAction broadcast, decides
 * which panel updatePage shows when the screen resumes.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.AddFriendActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.adapter.ShareFriendGridAdapter;
import org.evtenix.main.share.self.ShareSelfDelicacyActivity;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.core.CustomConfigProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

@SuppressLint("HandlerLeak")
public class ShareActivityBack extends YSBaseActivity {

	private LinearLayout share_linear_friend, titlebar;
	private GridView share_friend_grid;
	private TextView share_title_f;
	private LinearLayout commend_linear, shop_linear, delicacy_linear,
			travel_linear, all_linear;
	private LinearLayout share_linear_easy;

	private TextView back_btn, addfriend;
	private ShareFriendGridAdapter friendAdapter;
	private List<CategoryBean> listBeans;

	private Activity context;
	private String mPageName = ShareActivityBack.class.getSimpleName();

	/**
	 * Registered in init and unregistered in onDestroy; a shareAction broadcast switches the
	 * screen to the category grid.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("shareAction".equals(action)) {
				toFriend();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_share_back);

		init();
		loadView();
		getData();
		CheckCount();
		setDefaultPage(false);
		listenerFriendView();
	}

	/**
	 * Builds one search request from a saved config, with the action in the IQ map and the filters
	 * in a single item. The reply only picks message 2 (success with items) or 1 (failure or
	 * none), which handleMessage treats alike.
	 */
	private void requestData(final CustomConfigBean bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> itMap = new HashMap<String, Object>();
		map.put("action", "commend_list_search");
		itMap.put("withpublic", bean.getIspublic().equals("true") ? "true"
				: "false");
		itMap.put("cid", bean.getCid());
		itMap.put("ordertype", "1");
		itMap.put("keyword", bean.getKeyword());
		// The stored scope id is shifted up by one, so the default config's "2" is sent as 3.
		itMap.put("friendscope",
				Integer.parseInt(bean.getFriendscopeid()) + 1);
		itMap.put("regionid", bean.getRegionid());
		// Counttype picks which one of the four thresholds takes the config's count; the other
		// three are sent as "0". A counttype other than "0" to "4" sends none of them.
		if (bean.getCounttype().equals("0")) {
			itMap.put("usecount", "0");// 大于这个阅读次数的
			itMap.put("likecount", "0");// 大于这个点赞次数的
			itMap.put("recommendcount", "0");// 大于这个推荐次数的
			itMap.put("commentcount", "0");// 大于这个留言次数的
		} else if (bean.getCounttype().equals("1")) {
			itMap.put("usecount", bean.getCount());// 大于这个阅读次数的
			itMap.put("likecount", "0");// 大于这个点赞次数的
			itMap.put("recommendcount", "0");// 大于这个推荐次数的
			itMap.put("commentcount", "0");// 大于这个留言次数的
		} else if (bean.getCounttype().equals("2")) {
			itMap.put("usecount", "0");// 大于这个阅读次数的
			itMap.put("likecount", bean.getCount());// 大于这个点赞次数的
			itMap.put("recommendcount", "0");// 大于这个推荐次数的
			itMap.put("commentcount", "0");// 大于这个留言次数的
		} else if (bean.getCounttype().equals("3")) {
			itMap.put("usecount", "0");// 大于这个阅读次数的
			itMap.put("likecount", "0");// 大于这个点赞次数的
			itMap.put("recommendcount", bean.getCount());// 大于这个推荐次数的
			itMap.put("commentcount", "0");// 大于这个留言次数的
		} else if (bean.getCounttype().equals("4")) {
			itMap.put("usecount", "0");// 大于这个阅读次数的
			itMap.put("likecount", "0");// 大于这个点赞次数的
			itMap.put("recommendcount", "0");// 大于这个推荐次数的
			itMap.put("commentcount", bean.getCount());// 大于这个留言次数的
		}
		// Position "0" sends the user id saved in the config; any other position sends the
		// signed-in user's id.
		if (bean.getFriendscopeposition().equals("0")) {
			itMap.put("uid", bean.getUserid());
		} else {
			itMap.put("uid", MainApplication.getInstance().getUserid());
		}
		itMap.put("pageindex", 1);// 页码
		itMap.put("pagecount", "1");
		itMap.put("id", bean.getServerid());
		// 构建发送的IQ
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server" + "@" + "chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@" + "chat.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> packetmap,
							List<ReItem> items) {
						// The callback does not touch views; it only posts to mHandler, which runs
						// on the thread that built this activity.
						if (StrUtil.onSuccess(packetmap, "commend_list_search")) {
							if (items.size() == 0) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// setTab shows the grid and then calls updatePage, which hides it again unless isALL is
		// true. Clicks set isALL before opening another screen, and this chooses the panel shown
		// on return.
		setTab();
		// A new adapter is built over listBeans on each resume.
		setData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取定订的数量
	 */
	private void CheckCount() {
		// Sends one request per saved config, so three configs give three requests and three
		// replies. With no saved config the built-in default is sent instead.
		List<CustomConfigBean> tmp = null;
		tmp = CustomConfigProvider.getInstance(context).getCustomListAll();
		if (tmp == null || tmp.isEmpty()) {
			requestData(setDefaultBean());
		} else {
			for (int i = 0; i < tmp.size(); i++) {
				requestData(tmp.get(i));
			}
		}
	}

	/**
	 * The default config has no region, category or keyword filter and counttype "0", so every
	 * threshold is "0". Friendscope "2" is sent as 3, and its scope position "2" sends the
	 * signed-in user's id.
	 */
	private CustomConfigBean setDefaultBean() {
		CustomConfigBean config1 = new CustomConfigBean();
		config1.setTitle("我的订制一");
		config1.setRegionid("0");
		config1.setProviceid("0");
		config1.setProvicename("不限");
		config1.setProviceposition("0");
		config1.setCityid("0");
		config1.setCityname("不限");
		config1.setCityposition("0");
		config1.setDistictid("0");
		config1.setDistictname("不限");
		config1.setDistictposition("0");
		config1.setFriendscopeid("2");
		config1.setFriendscopename("所有（含间接）朋友");
		config1.setFriendscopeposition("2");
		config1.setCid("0");
		config1.setBiggercid("0");
		config1.setBiggercidname("不限");
		config1.setBiggerposition("0");
		config1.setSmallcid("0");
		config1.setSmallcidname("不限");
		config1.setSmallposition("0");
		config1.setKeyword("");
		config1.setCounttype("0");
		config1.setCountname("不限");
		config1.setCountposition("0");
		config1.setCount("0");
		config1.setIspublic("false");
		config1.setUserid("0");
		config1.setUsername("0");
		config1.setUserposition("0");
		config1.setTimegap("1800000");
		config1.setIssearch("1");
		config1.setServerid("0");
		config1.setIsselect("true");
		config1.setId(0L);
		return config1;
	}

	private void init() {
		// Must run before getData and CheckCount, which pass context to the stores.
		context = this;
		listBeans = new ArrayList<CategoryBean>();
		IntentFilter shareFilter = new IntentFilter();
		shareFilter.addAction("shareAction");
		registerReceiver(myReceiver, shareFilter);
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_title_f = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);

		// The back and add-friend title buttons are hidden.
		back_btn.setVisibility(View.GONE);
		addfriend.setVisibility(View.GONE);

		share_title_f.setText("分享天地");

		share_linear_friend = (LinearLayout) findViewById(R.id.share_linear_friend);
		share_friend_grid = (GridView) findViewById(R.id.share_friend_grid);

		commend_linear = (LinearLayout) findViewById(R.id.commend_linear);
		shop_linear = (LinearLayout) findViewById(R.id.shop_linear);
		delicacy_linear = (LinearLayout) findViewById(R.id.delicacy_linear);
		travel_linear = (LinearLayout) findViewById(R.id.travel_linear);
		all_linear = (LinearLayout) findViewById(R.id.all_linear);

		share_linear_easy = (LinearLayout) findViewById(R.id.share_linear_easy);
	}

	private void getData() {
		List<CategoryBean> tmp = CategoryProvider.getInstance(context)
				.getCategoryBiggerListAll();
		if (tmp != null && !tmp.isEmpty()) {
			// Appends to the list that the adapter and the grid click handler index by position,
			// so item order here sets each cell's cid and category.
			listBeans.addAll(tmp);
		}
	}

	private void setData() {
		friendAdapter = new ShareFriendGridAdapter(context, listBeans);
		share_friend_grid.setAdapter(friendAdapter);
	}

	/**
	 * 是否显示全部分类的页面
	 * 
	 * @param flag
	 *            true 显示全部
	 */
	public void setDefaultPage(boolean flag) {
		// Stored so that later setTab calls, made on resume and on broadcast, keep the same panel.
		isALL = flag;
		updatePage();
	}

	public void updatePage() {
		// false shows the shortcut panel and hides the grid; true does the reverse.
		if (!isALL) {
			share_linear_easy.setVisibility(View.VISIBLE);
			share_linear_friend.setVisibility(View.GONE);
		} else {
			share_linear_easy.setVisibility(View.GONE);
			share_linear_friend.setVisibility(View.VISIBLE);
		}
	}

	private void listenerFriendView() {

		commend_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each shortcut clears isALL, so returning through onResume shows the shortcut
				// panel again.
				isALL = false;
				toOtherIntent(ShareHotCommendActivity.class, null);
			}
		});
		shop_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isALL = false;
				Bundle bundle = new Bundle();
				bundle.putString("recommondTitle", "网上购物");
				// Each shortcut sends its own fixed cid and category index: 1000000 and 0 for
				// dining, 2000000 and 1 for hotels, 3000000 and 2 for shopping. Only shopping also
				// sends showPublic.
				bundle.putInt("cid", 3000000);
				bundle.putInt("category", 2);
				bundle.putBoolean("canSkip", true);
				bundle.putInt("showPublic", 2);
				toOtherIntent(ShareDelicacyTabPagerActivity.class, bundle);

			}
		});
		delicacy_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isALL = false;
				Bundle bundle = new Bundle();
				bundle.putString("recommondTitle", "餐饮生活");
				bundle.putBoolean("canSkip", true);
				bundle.putInt("cid", 1000000);
				bundle.putInt("category", 0);
				toOtherIntent(ShareDelicacyTabPagerActivity.class, bundle);
			}
		});
		travel_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isALL = false;
				Bundle bundle = new Bundle();
				bundle.putString("recommondTitle", "酒店旅游");
				bundle.putBoolean("canSkip", true);
				bundle.putInt("cid", 2000000);
				bundle.putInt("category", 1);
				toOtherIntent(ShareDelicacyTabPagerActivity.class, bundle);
			}
		});

		all_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDefaultPage(true);
			}
		});

		// 朋友分享精品点击事件
		share_friend_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Grid clicks set isALL so the grid is shown again on return. The position is sent
				// as the category index, with the cid and name of the matching listBeans entry.
				isALL = true;
				Bundle bundle = new Bundle();
				bundle.putString("recommondTitle",
						listBeans.get(position).getName());
				bundle.putInt("cid", listBeans.get(position).getCid());
				bundle.putInt("category", position);
				toOtherIntent(ShareDelicacyTabPagerActivity.class, bundle);
			}
		});
	}

	// 切换到朋友分享精品
	private void setTab() {
		// This only forces the grid on briefly: the updatePage call at the end sets the final
		// visibility from isALL.
		share_linear_friend.setVisibility(View.VISIBLE);
		share_title_f.setVisibility(View.VISIBLE);
		updatePage();
	}

	// 切换到其他的Activity
	private void toOtherIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		// Extras are sent as one bundle under "from_share"; a null bundle (the hot-commend
		// shortcut) sends no extra.
		if (bundle != null) {
			intent.putExtra("from_share", bundle);
		}
		startActivity(intent);
	}

	private void toFriend() {
		// Runs from the shareAction broadcast, setting isALL before setTab so that updatePage
		// keeps the grid visible, and rebuilding the adapter.
		isALL = true;
		setTab();
		setData();
		share_title_f.setVisibility(View.VISIBLE);
	}

	// 自制分享
	class shareSelfGridItemClicklistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the self-share screen with the name and cid of the listBeans entry at the
			// clicked position, and no category index.
			Bundle bundle = new Bundle();
			bundle.putString("recommondTitle", listBeans.get(position).getName());
			bundle.putInt("cid", listBeans.get(position).getCid());
			toOtherIntent(ShareSelfDelicacyActivity.class, bundle);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back sends the user to the home screen, so this activity stays alive rather than
		// finishing. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			handled = true;
		}
		return handled;
	}

	private static class CustomHandler extends Handler {
		/**
		 * The weak reference lets a queued message outlive the activity without keeping it in
		 * memory; messages that arrive after collection are dropped.
		 */
		private WeakReference<ShareActivityBack> mActivity;

		public CustomHandler(ShareActivityBack activity) {
			mActivity = new WeakReference<ShareActivityBack>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				// After handling one message, every still-queued message with the same what is
				// removed. With three queued 2s, for example, only one broadcast goes out.
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Handler处理消息
	 * 
	 * @param msg
	 */
	public void handleMessage(Message msg) {
		// msg.what is ignored: both reply outcomes send the same unread-message check broadcast.
		Intent checkUnReadIntent = new Intent();
		checkUnReadIntent.setAction("checkUnReadMsg_Action");
		sendBroadcast(checkUnReadIntent);
	}

	/**
	 * 移除同类型的待处理消息
	 * 
	 * @param msg
	 */
	public void remove(Message msg) {
		// Removes only queued messages whose what matches, so a queued 1 still runs after a 2 is
		// handled.
		mHandler.removeMessages(msg.what);
	}

	/**
	 * Field initializers run before onCreate, so the shortcut panel is the starting choice until
	 * setDefaultPage sets it.
	 */
	private boolean isALL = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(myReceiver);
	}

}
