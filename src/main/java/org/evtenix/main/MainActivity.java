/*
 * Hosts three tabs, each running its own activity, plus a floating share button. The intent's
 * CURRENT extra chooses the tab on creation and on every new intent, and each time the unread
 * counts are reloaded into the tab labels. Three broadcast actions trigger the same reload. A
 * static reference to the live instance lets stopServer close it from anywhere after stopping the
 * service, the login task and the connection.
 */
package org.evtenix.main;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.galvomex.R;
import org.evtenix.main.contact.ContactActivity;
import org.evtenix.main.self.SelfActivity;
import org.evtenix.main.service.CoreService;
import org.evtenix.main.share.MyShareActivity;
import org.evtenix.main.share.ShareActivity;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.start.LoginTask;
import org.evtenix.xmpp.XmppConnectionManager;

/**
 * 主界面：分享、朋友（交流与朋友两页）、我 三个标签，以及悬浮的“我要分享”按钮。
 * CURRENT：0 分享，1 交流，2 朋友，3 我（1 和 2 都在朋友标签里）。
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
	private static final String[] TABS = { "分享", "朋友", "我" };
	private static MainActivity current;
	private TabHost tabHost;
	private View floatShare;
	private final TextView[] indicators = new TextView[TABS.length];

	/** 登录后启动后台服务 */
	public static void startServer(Context context) {
		context.startService(new Intent(context, CoreService.class));
	}

	/** 退出：停止后台服务与登录任务，断开连接，关闭主界面 */
	public static void stopServer(Context context) {
		context.stopService(new Intent(context, CoreService.class));
		LoginTask.getInstance(context).stop();
		// The disconnect runs on its own thread, so a caller on the UI thread does not wait for
		// the network teardown.
		new Thread() {
			@Override
			public void run() {
				XmppConnectionManager.getConnection().disconnect();
			}
		}.start();
		if (current != null) {
			current.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		setContentView(R.layout.main_tab_host);
		tabHost = getTabHost();
		addTab(0, ShareActivity.class);
		addTab(1, ContactActivity.class);
		addTab(2, SelfActivity.class);
		floatShare = findViewById(R.id.main_float_share);
		floatShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MyShareActivity.class));
			}
		});
		IntentFilter filter = new IntentFilter("checkUnReadMsg_Action");
		filter.addAction("newmsgnotify_action");
		filter.addAction("netremind_action");
		registerReceiver(receiver, filter);
		showIntent(getIntent());
		// The extra defaults to true, so only an intent that sets needlogin to false skips the
		// login and the service start.
		if (getIntent().getBooleanExtra("needlogin", true)) {
			LoginTask.getInstance(this).start();
			startServer(this);
		}
	}

	private void addTab(int index, Class<?> cls) {
		indicators[index] = new TextView(this);
		indicators[index].setText(TABS[index]);
		indicators[index].setGravity(Gravity.CENTER);
		// This padding is in pixels, not dp.
		indicators[index].setPadding(0, 20, 0, 20);
		tabHost.addTab(tabHost.newTabSpec(TABS[index]).setIndicator(indicators[index])
				.setContent(new Intent(this, cls)));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showIntent(intent);
	}

	private void showIntent(Intent intent) {
		int tab = intent.getIntExtra("CURRENT", 0);
		// Maps the four CURRENT values onto three tabs: 0 goes to the share tab, 1 and 2 to the
		// friends tab, and 3 or more to the self tab. A negative value also lands on friends.
		tabHost.setCurrentTab(tab == 0 ? 0 : tab < 3 ? 1 : 2);
		checkUnRead();
	}

	/** 朋友标签显示新朋友、特服号等未读条数，我的标签显示分享通知 */
	private void checkUnRead() {
		MainItemProvider provider = MainItemProvider.getInstance(this);
		long contact = provider.getCountByTabid(200) + provider.getCountByTabid(301) + provider.getCountByTabid(302);
		setBadge(1, contact);
		setBadge(2, provider.getCountByTabid(405));
	}

	private void setBadge(int index, long count) {
		// Example: a count of 3 on index 1 gives the tab name followed by (3); zero or less shows
		// the bare name.
		indicators[index].setText(count > 0 ? TABS[index] + "(" + count + ")" : TABS[index]);
	}

	/** 分享页滚动时隐藏悬浮按钮，松手后显示 */
	public View.OnTouchListener getFloatListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				floatShare.setVisibility(action == MotionEvent.ACTION_MOVE ? View.GONE : View.VISIBLE);
				// Returning false leaves the event to the view's own handling, so scrolling still
				// works.
				return false;
			}
		};
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkUnRead();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Clears the static only if it still points to this instance, so a newer activity created
		// before this one was destroyed stays reachable.
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}
}
