/*
 * Shows the signed-in user's profile tab. The header holds an avatar, a display name and an
 * account number, and the rows below open account, sharing, favorites, settings and help screens
 * or delete local files. On creation it fills the header from a cached settings entry or, failing
 * that, from an XMPP get_userinfo request. It also asks the server for a pending order count that
 * drives the friend-custom badge. Network callbacks post numbered messages to a weakly held
 * handler, and handleMessage applies them to the views and to the shared MainApplication.showShare
 * flag. Local badges are refreshed on every resume and whenever a notify_action_33601 broadcast
 * arrives.
 */
package org.evtenix.main.self;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.cashaccount.CashAccountActivity;
import org.evtenix.main.self.giftaccount.GiftAccountActivity;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.self.setting.SettingActivity;
import org.evtenix.main.share.ShareSelfShareListActivity;
import org.evtenix.main.share.custom.MainCustomFragment;
import org.evtenix.main.share.self.ShareSelfCollectActivity;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 我的主页面
 */
public class SelfActivity extends YSBaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * Page name passed to both MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so
	 * the two calls pair up for this screen.
	 */
	private String mPageName = SelfActivity.class.getSimpleName();

	private LinearLayout selfinfo_ll, cashaccount_ll, giftaccount_ll, mycustom_ll,
			myshare_rl, myfavorite_ll,setting_ll,help_ll,delete_ll;
	private TextView main_tab_self_ysname, main_tab_self_ysaccount,addfriend;
	private LinearLayout  titlebar;
    private TextView back_btn ,title;
	private CircularImage head_img;
	private ImageLoader imageLoader;
	private SharedPreferences preferences;
	private DisplayImageOptions options;
	private ImageView new_vision_notice, mysharenotify_image,share_friend_custom_notify;
	/**
	 * Created when the activity is constructed, so the default Handler constructor binds it to the
	 * looper of the constructing thread. XMPP callbacks send their results here so that views are
	 * only touched on that thread.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self1);
		LogUtils.e(" Self  onCreate");
		// Order matters: init sets preferences and image options and registers the receiver,
		// loadView binds the views, and only then can setDate touch new_vision_notice and queue
		// header updates.
		init();
		loadView();
		setDate();
		listenerView();

	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.e(" Self  onstart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.e("Self restart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.e("Self  onResume");
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this); // 统计时长
		// Badges are recomputed on each resume, since the tab-405 item count and the update flag
		// can change while another screen is in front.
		sendNewRequest();
	}

	public void onPause() {
		super.onPause();
		LogUtils.e("Self  onPause");
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this); // 统计时长
	}

	private void init() {
		this.context = this;
		preferences = getSharedPreferences("evtenix_sp",
				Context.MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderFactory.getInstance(6,
				R.drawable.img_head_out_new);
		IntentFilter filter = new IntentFilter();
		filter.addAction("notify_action_33601");
		// The receiver stays registered from here until onDestroy, so a notify_action_33601
		// broadcast refreshes the badges even while the activity is stopped.
		registerReceiver(this.myReceiver, filter);
	}

	private void loadView() {
		selfinfo_ll = (LinearLayout) findViewById(R.id.selfinfo_ll);
		cashaccount_ll = (LinearLayout) findViewById(R.id.cashaccount_ll);
		giftaccount_ll = (LinearLayout) findViewById(R.id.giftaccount_ll);
		mycustom_ll = (LinearLayout) findViewById(R.id.mycustom_ll);
		myshare_rl = (LinearLayout) findViewById(R.id.myshare_rl);
		myfavorite_ll = (LinearLayout) findViewById(R.id.myfavorite_ll);
		setting_ll = (LinearLayout) findViewById(R.id.setting_ll);
		new_vision_notice = (ImageView) findViewById(R.id.new_vision_notice);
		mysharenotify_image = (ImageView) findViewById(R.id.mysharenotify_image);
		help_ll=(LinearLayout)findViewById(R.id.help_ll);
		delete_ll=(LinearLayout)findViewById(R.id.delete_ll);

		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		share_friend_custom_notify = (ImageView) findViewById(R.id.share_friend_custom_notify);

		title.setText("自己");
		back_btn.setVisibility(View.GONE);
		addfriend.setVisibility(View.GONE);
		main_tab_self_ysname = (TextView) findViewById(R.id.main_tab_self_ysname);
		main_tab_self_ysaccount = (TextView) findViewById(R.id.main_tab_self_ysaccount);
		head_img = (CircularImage) findViewById(R.id.head_image);
	}

	private void listenerView() {
		selfinfo_ll.setOnClickListener(this);
		cashaccount_ll.setOnClickListener(this);
		giftaccount_ll.setOnClickListener(this);
		mycustom_ll.setOnClickListener(this);
		myshare_rl.setOnClickListener(this);
		myfavorite_ll.setOnClickListener(this);
		setting_ll.setOnClickListener(this);
		help_ll.setOnClickListener(this);
		delete_ll.setOnClickListener(this);
	}

	/**
	 * Only notify_action_33601 is in the filter; when it arrives, the same badge refresh as
	 * onResume runs.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("notify_action_33601")) {
				sendNewRequest();
			}
		}
	};

	/**
	 * Refreshes two local badges: the my-share dot follows the number of stored items under tab id
	 * 405, and the new-version dot follows MainApplication.updateStatus. For example, a count of 2
	 * shows the dot and broadcasts checkUnReadMsg_Action, while a count of 0 only hides it, using
	 * INVISIBLE so the row keeps its space.
	 */
	private void sendNewRequest() {
		long count = MainItemProvider.getInstance(context).getCountByTabid(405);
		if (count != 0) {
			mysharenotify_image.setVisibility(View.VISIBLE);
			Intent checkUnReadIntent = new Intent();
			checkUnReadIntent.setAction("checkUnReadMsg_Action");
			sendBroadcast(checkUnReadIntent);
		} else {
			mysharenotify_image.setVisibility(View.INVISIBLE);
		}
		if (MainApplication.updateStatus == 1) {
			new_vision_notice.setVisibility(View.VISIBLE);
		} else {
			new_vision_notice.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selfinfo_ll:// 详细信息
				startActivity(new Intent(context, SelfInfoActivity.class));
				break;
			case R.id.cashaccount_ll:// 我的现金账户
				startActivity(new Intent(context, CashAccountActivity.class));
				break;
			case R.id.giftaccount_ll:// 我的礼品账户
				startActivity(new Intent(context, GiftAccountActivity.class));
				break;
			case R.id.mycustom_ll:// 朋友定制
				// Setting showShare to 2 and hiding the badge marks the friend-custom items as
				// seen. A later CheckCount with showShare 2 skips the server count query and only
				// broadcasts checkUnReadMsg_Action.
				MainApplication.showShare = 2;
				share_friend_custom_notify.setVisibility(View.GONE);
				Intent checkUnReadIntent = new Intent();
				checkUnReadIntent.setAction("checkUnReadMsg_Action");
				sendBroadcast(checkUnReadIntent);
				startActivity(new Intent(context, MainCustomFragment.class));
				break;
			case R.id.myfavorite_ll:// 我的收藏
				startActivity(new Intent(this, ShareSelfCollectActivity.class));
				break;
			case R.id.myshare_rl:// 我的分享
				startActivity(new Intent(this, ShareSelfShareListActivity.class));
				break;
			case R.id.setting_ll:// 设置中心
				startActivity(new Intent(this, SettingActivity.class));
				break;
			case R.id.help_ll:// 帮助
				startActivity(new Intent(this, SelfHelpActivity.class));
				break;
			case R.id.delete_ll:// 清理app数据
				// Deletes whatever FileUtils.delAllFile removes under the ys folder of external
				// storage. The toast is shown once the call returns, without checking any result.
				FileUtils.delAllFile(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/ys");
				Toast.makeText(context, "删除文件成功", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}



	/**
	 * Fills the header by first looking for a settings row named userinfobean under code selfinfo
	 * and posting its parsed bean as message 3. Only when the selfinfo list is null or empty does
	 * it ask the server via updateUserInfo. If the list has rows but none is named userinfobean,
	 * neither path runs and this method leaves the header unfilled.
	 */
	private void setDate() {
		if (MainApplication.updateStatus == 1) {
			new_vision_notice.setVisibility(View.VISIBLE);
		} else {
			new_vision_notice.setVisibility(View.GONE);
		}
		CheckCount();
		List<SettingBean> tmp = SettingProvider.getInstance(context)
				.getSettingByCodeBeanAll("selfinfo");
		if (tmp == null || tmp.isEmpty()) {
			updateUserInfo(MainApplication.getInstance().getUserid());
		} else {
			for (int i = 0; i < tmp.size(); i++) {
				String name = tmp.get(i).getName();
				String data = tmp.get(i).getData();
				if ("userinfobean".equals(name)) {
					UserInfoBean userInfoBean = UserInfoBean
							.analyseMsgBody(data);
					Message message = mHandler.obtainMessage();
					message.obj = userInfoBean;
					message.what = 3;
					mHandler.sendMessage(message);
					// Returns after the first matching row, so any later duplicate userinfobean
					// row is ignored.
					return;
				}
			}
		}
	}

	/**
	 * When showShare is 1 or 2, the server query is skipped and only checkUnReadMsg_Action is
	 * broadcast. Any other value, such as the 0 that message 1 sets, runs requestData.
	 */
	private void CheckCount() {
		if (MainApplication.showShare == 1 || MainApplication.showShare == 2) {
			Intent checkUnReadIntent = new Intent();
			checkUnReadIntent.setAction("checkUnReadMsg_Action");
			sendBroadcast(checkUnReadIntent);
		} else {
			requestData();
		}
	}

	/**
	 * Asks the server for the order count since the stored search_time, which defaults to "0" when
	 * none is stored. A successful reply saves the returned searchtime for the next query and maps
	 * the count to a handler code. For example, count "3" gives message 2 and the badge is shown;
	 * "0", an empty item list, a missing or non-numeric count, or a failed reply each give message
	 * 1.
	 */
	private void requestData() {
		String searchtime = preferences.getString("search_time", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> itMap = new HashMap<String, Object>();
		map.put("action", "search_order_count");
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("searchtime", searchtime);
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chatserver.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chatserver.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {
			@Override
			public void onResult(Map<String, Object> packetmap,
								 List<ReItem> items) {
				if (StrUtil.onSuccess(packetmap, "search_order_count")) {
					if (items.size() == 0) {
						mHandler.sendEmptyMessage(1);
					} else {
						String count = (String) items.get(0).getMap().get("count");
						String searchtime = (String) items.get(0).getMap()
								.get("searchtime");

						// The new searchtime is committed before count is parsed, so it is saved
						// even when parsing fails.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("search_time", searchtime);
						editor.commit();
						try {
							if (Integer.parseInt(count) > 0) {
								mHandler.sendEmptyMessage(2);
							} else {
								mHandler.sendEmptyMessage(1);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(1);
						}
					}
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Applies handler codes on the handler's thread: 1 hides the friend-custom badge and resets
	 * showShare to 0, 2 sets showShare to 1 and shows the badge, and 3 fills the header from a
	 * UserInfoBean. Every code, including unknown ones, ends with a checkUnReadMsg_Action
	 * broadcast.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				share_friend_custom_notify.setVisibility(View.GONE);
				MainApplication.showShare = 0;
				break;
			case 2:
				MainApplication.showShare = 1;
				share_friend_custom_notify.setVisibility(View.VISIBLE);
				break;
			case 3:
				// The display name falls back in the order name, ysname, realname, username, and
				// stays the empty string if all four are empty. For example, a bean with only
				// realname and username set shows the realname.
				String name = "";
				UserInfoBean userInfoBean = (UserInfoBean) msg.obj;
				if (StrUtil.isEmpty(userInfoBean.getName())) {
					if (StrUtil.isEmpty(userInfoBean.getYsname())) {
						if (StrUtil.isEmpty(userInfoBean.getRealname())) {
							if (!StrUtil.isEmpty(userInfoBean.getUsername())) {
								name = userInfoBean.getUsername();
							}
						} else {
							name = userInfoBean.getRealname();
						}
					} else {
						name = userInfoBean.getYsname();
					}
				} else {
					name = userInfoBean.getName();
				}
				imageLoader.displayImage(StrUtil.displayUrl(userInfoBean
						.getIcon()), head_img, options);
				main_tab_self_ysname.setText(name);
				// The account line shows username regardless of which field became the display
				// name.
				main_tab_self_ysaccount.setText("友说号："
						+ userInfoBean.getUsername());
				break;
		}
		Intent checkUnReadIntent = new Intent();
		checkUnReadIntent.setAction("checkUnReadMsg_Action");
		sendBroadcast(checkUnReadIntent);
	}

	/**
	 * Requests the profile for uid with get_userinfo. On success with at least one bean, the first
	 * bean's ysname is stored on MainApplication and the bean is posted as message 3. A failed
	 * reply or an empty list leaves the header unchanged.
	 */
	private void updateUserInfo(String uid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userinfo");

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@chatserver.example");
		reIQ.setType(IQ.Type.GET);

		final Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		reIQ.addItem(new ReItem(itMap));

		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap,
								 List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
					List<UserInfoBean> beans = SelfHelper.getUserInfo(
							resultItems, resultMap);
					if (beans.size() != 0) {
						MainApplication.getInstance().setYsName(
								beans.get(0).getYsname());
						Message message = mHandler.obtainMessage();
						message.obj = beans.get(0);
						message.what = 3;
						mHandler.sendMessage(message);
					}
				}
			}
		});
	}

	/**
	 * Drops any other queued messages with the same code, so a burst of identical results is
	 * applied once. CustomHandler calls this right after each message is handled.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep it alive.
	 * Once the reference is cleared, incoming messages are dropped without effect.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<SelfActivity> mActivity;

		public CustomHandler(SelfActivity activity) {
			mActivity = new WeakReference<SelfActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.e("Self  onStop");
	}

	@Override
	protected void onDestroy() {
		LogUtils.e("Self  onStop");
		// Unregisters the receiver registered in init, so each onCreate registration is matched by
		// one removal here.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen instead of finishing this activity, and returning true
		// consumes the key. Other keys return false without calling the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return false;
	}
}
