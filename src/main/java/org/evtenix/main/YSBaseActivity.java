/*
 * Registers one receiver per activity instance in onCreate and removes it in onDestroy, so
 * network-status broadcasts reach the screen only while it exists. Subclasses react by overriding
 * dealNetMind, which gets the raw intent.
 */
package org.evtenix.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 界面基类：接收网络状态广播 netremind_action（boolean 附加值 isonline），交给 dealNetMind 处理。
 */
public class YSBaseActivity extends Activity {

	private static final String NETREMIND_ACTION = "netremind_action";

	private final BroadcastReceiver netRemindReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dealNetMind(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate, so every matching broadcast from then on calls
		// dealNetMind on the main thread.
		registerReceiver(netRemindReceiver, new IntentFilter(NETREMIND_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(netRemindReceiver);
		super.onDestroy();
	}

	/**
	 * 网络状态变化时调用，子类显示或隐藏自己的断网提示。
	 */
	protected void dealNetMind(Intent intent) {
	}
}
