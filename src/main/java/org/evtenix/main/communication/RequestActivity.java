/*
 * Shows the friend-request records from NewFriendsProvider and acts on them over the XMPP
 * connection. RequestAdapter posts row actions to mHandler. handleMessage picks the record by
 * msg.arg1 and then accepts it, opens an add dialog, resends a pending request or opens the
 * friend's profile. Each change writes the new status to the providers and calls setData, which
 * reloads the whole list. The AddFriend_Action and agree_action broadcasts trigger the same reload
 * while the activity is alive.
 */
package org.evtenix.main.communication;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.adapter.RequestAdapter;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;

/**
 * 新的朋友：好友申请列表（NewFriendsProvider），接受、添加或重新发送请求
 */
@SuppressLint("HandlerLeak")
public class RequestActivity extends YSBaseActivity {

	/**
	 * Holds the activity only weakly, so queued messages don't keep a destroyed screen alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<RequestActivity> mActivity;

		public CustomHandler(RequestActivity activity) {
			mActivity = new WeakReference<RequestActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
			}
		}
	}

	private Context context;
	private TextView back_btn, no_message_show;
	private ListView requestListView;
	private RequestAdapter adapter;
	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private String mPageName = RequestActivity.class.getSimpleName();

	/** RequestAdapter的消息：1 接受(状态3)，4 添加(状态0)，3 其他状态；arg1为行号 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_communication_request);
		init();
		loadView();
		setData();
		listenerView();
	}

	private void init() {
		context = this;
		// The adapter gets mHandler, which is how its row actions reach handleMessage.
		adapter = new RequestAdapter(context, mHandler);
		// 进入新的朋友后去掉主页的新朋友标识
		List<MainItemBean> items = MainItemProvider.getInstance(context).getListByTabidandItem1(301, 10000001);
		// Each matching main-item row is deleted by id; a null result means there is nothing to
		// remove.
		if (items != null) {
			for (MainItemBean item : items) {
				MainItemProvider.getInstance(context).deleteByKey(item.getId());
			}
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddFriend_Action");
		filter.addAction("agree_action");
		// Registered here and unregistered in onDestroy, so broadcast-driven refreshes stop with
		// the activity.
		registerReceiver(requestReceiver, filter);
	}

	private void loadView() {
		back_btn = (TextView) findViewById(R.id.reg_back_btn_custom);
		no_message_show = (TextView) findViewById(R.id.no_message_show);
		requestListView = (ListView) findViewById(R.id.request_listview);
		requestListView.setAdapter(adapter);
	}

	private void setData() {
		// A fresh copy of the stored records replaces the adapter's list, so row positions match
		// this snapshot of the database.
		adapter.setList(new ArrayList<NewFreindBean>(NewFriendsProvider.getInstance(context).getAll()));
		adapter.notifyDataSetChanged();
		// The empty-state text is shown only when no record came back.
		no_message_show.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	public void handleMessage(Message msg) {
		// arg1 is the adapter row index, read against the current list; every case below acts on
		// this bean.
		final NewFreindBean bean = adapter.list().get(msg.arg1);
		switch (msg.what) {
		case 1:// 同意对方加我为好友
			if (!isOnline()) {
				return;
			}
			try {
				// The JID is the friend name, '@' and the connection's service name; for example,
				// tom on service svc gives tom@svc.
				String username = bean.getFriendname() + "@"
						+ XmppConnectionManager.getConnection(context).getServiceName();
				Roster roster = XmppConnectionManager.getConnection(context).getRoster();
				roster.createEntry(username, bean.getFriendname(), null);
				// A subscribed presence answers the other side's request, granting them this
				// user's presence.
				Presence subscription = new Presence(Presence.Type.subscribed);
				subscription.setProperty("requesttext", "");
				subscription.setTo(username);
				XmppConnectionManager.getConnection(context).sendPacket(subscription);
				Toast.makeText(context, "已同意添加对方为朋友", Toast.LENGTH_LONG).show();
				// Both stores move to status 2 before the reload, and case 3 treats status 2 as
				// already added.
				NewFriendsProvider.getInstance(context).updateStatusByFriendname(bean.getFriendname(), 2);
				ContactProvider.getInstance(context).updateRelateStatusByPhone(bean.getPhonenum(), 2);
				setData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:// 添加对方为好友
			// The text typed in the dialog becomes the request text; cancelling does nothing.
			CustomDialogFactory.createAddFriend(this).show("", bean.getFriendname(), new CustomDialog.listener3() {
				@Override
				public void confirm(View v, String requestText) {
					sendRequest(bean, requestText);
				}

				@Override
				public void cancel(View v, String edit) {
				}
			});
			break;
		case 3:
			if (bean.getStatus() == 1) {// 等待验证：重新发送请求
				CustomDialogFactory.createAddFriend(this).showAgain(new CustomDialog.listener3() {
					@Override
					public void confirm(View v, String value) {
						// Resending reuses the stored description as the request text instead of
						// asking again.
						sendRequest(bean, bean.getDescription());
					}

					@Override
					public void cancel(View v, String value) {
					}
				});
			} else if (bean.getStatus() == 2) {// 已添加：查看朋友资料
				Intent intent = new Intent(context, FriendInfoActivity.class);
				intent.putExtra("friendname", bean.getFriendname());
				intent.putExtra("friendid", bean.getFriendid());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送好友请求（subscribe，附带requesttext），新的朋友记录改为等待验证
	 */
	private void sendRequest(NewFreindBean bean, String requestText) {
		// Each guard shows its own toast and returns without touching any store.
		if (!isOnline()) {
			return;
		}
		String name = bean.getFriendname();
		// Name comparison ignores case, so Tom and tom count as the same user.
		if (name.equalsIgnoreCase(MainApplication.getUsername())) {
			Toast.makeText(context, "自己不能添加自己哦！", Toast.LENGTH_LONG).show();
			return;
		}
		if (FriendsProvider.getInstance(context).isFriendExists(name)) {
			Toast.makeText(context, "你们已经是朋友啦，不需再添加！", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			String username = name + "@" + XmppConnectionManager.getConnection(context).getServiceName();
			XmppConnectionManager.getConnection(context).getRoster().createEntry(username, "", null);
			Presence subscription = new Presence(Presence.Type.subscribe);
			// Concatenating with an empty string turns a null requestText into the text null.
			subscription.setProperty("requesttext", "" + requestText);
			subscription.setTo(username);
			XmppConnectionManager.getConnection(context).sendPacket(subscription);
			Toast.makeText(context, "已发送添加请求，请等待对方验证", Toast.LENGTH_LONG).show();
			// Status 1 is what case 3 reads as waiting for verification, which offers the resend
			// dialog.
			NewFriendsProvider.getInstance(context).updateStatusByFriendname(name, 1);
			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isOnline() {
		// Both a device network and an authenticated XMPP session are required; either one missing
		// shows the same toast.
		if (!NetWorkUtils.isNetworkAvailable(context)
				|| !XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private BroadcastReceiver requestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setData();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(requestReceiver);
		// Drops any queued adapter messages so none reach handleMessage after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
}
