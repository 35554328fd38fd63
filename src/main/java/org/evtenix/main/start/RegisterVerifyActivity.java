/*
 * Drives the second step of phone sign-up: it asks the server over XMPP to send a verification
 * code (type "4"), counts down a resend window, can fill the code in from a recent SMS, checks the
 * entered code (type "5"), and on a match registers the account. Server replies and timer ticks
 * reach the UI thread as numbered messages through mHandler, and handleMessage routes them. Code 7
 * starts AsyncRegister, which calls register, while timeOutThread watches register_result and
 * gives up after about 15 seconds. A registration result of 1 opens LoginOtherActivity and clears
 * saved registration fields; other results only show a toast. The countdown state (timer, task,
 * count) is shared by startTimer, updateTextView and stopTimer.
 */
package org.evtenix.main.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.galvomex.R;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class RegisterVerifyActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;

	private TextView phone_text;
	private ClearEditText verify_edit;
	private TextView verify_time_text;
	private TextView verify_fail_text;
	private Button verify_btn;
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Seconds left before resending is offered. It is decremented on the timer thread, read on the
	 * UI thread by updateTextView and reset to 90 by stopTimer.
	 */
	private int count = 90;

	private ProgressDialog progressDialog;
	private String phoneNum, userName, password, checkCode;
	private AsyncRegister asyncTask;
	/**
	 * Holds -1 while registration is pending and is set to 0 by AsyncRegister.onPostExecute. It is
	 * volatile because the watchdog in timeOutThread polls it from another thread.
	 */
	private volatile int register_result;
	private SmsObserver smsObserver;
	/**
	 * Both the observer registration and getSmsFromPhone use this URI; the observer watches
	 * descendants too, so changes to any row under it trigger a scan.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	private String mPageName = RegisterVerifyActivity.class.getSimpleName();

	// handler处理信息
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_register_verify_layout);
		init();
		loadView();
		startTimer();
		// Type "4" asks the server to send a code to phoneNum; only a failure reply has a visible
		// effect (message 10).
		autoConnectVerify("4", phoneNum, "");
		listenerView();
	}

	private void init() {
		context = this;
		Intent intent = getIntent();
		// Each missing or empty extra becomes "", so these three fields are not null when put into
		// the XMPP maps.
		if (StrUtil.isEmpty(intent.getStringExtra("phonenum"))) {
			phoneNum = "";
		} else {
			phoneNum = intent.getStringExtra("phonenum");
		}

		if (StrUtil.isEmpty(intent.getStringExtra("username"))) {
			userName = "";
		} else {
			userName = intent.getStringExtra("username");
		}

		if (StrUtil.isEmpty(intent.getStringExtra("password"))) {
			password = "";
		} else {
			password = intent.getStringExtra("password");
		}

		// Passing mHandler means onChange is dispatched on that handler's thread. A failure here
		// is ignored and leaves SMS auto-fill off.
		try {
			smsObserver = new SmsObserver(this, mHandler);
			getContentResolver().registerContentObserver(SMS_INBOX, true,
					smsObserver);
		} catch (Exception e) {

		}
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		phone_text = (TextView) findViewById(R.id.phone_text);
		verify_edit = (ClearEditText) findViewById(R.id.verify_edit);
		verify_time_text = (TextView) findViewById(R.id.verify_time_text);
		verify_fail_text = (TextView) findViewById(R.id.verify_fail_text);
		verify_btn = (Button) findViewById(R.id.verify_btn);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("填写验证码");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		phone_text.setText(phoneNum);
	}

	/***
	 * 页面统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void listenerView() {
		verify_fail_text.setOnClickListener(this);
		verify_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each listed view id maps to one action; other ids do nothing.
		switch (v.getId()) {
		case R.id.reg_back_btn_custom:
			Intent intent = new Intent();
			intent.setClass(context, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.verify_fail_text:
			CustomDialogFactory.createAddFriend(RegisterVerifyActivity.this)
					.showAgain(new CustomDialog.listener3() {
						@Override
						public void confirm(View v, String value) {
							// Resend path: it restarts the countdown (a no-op if one is still
							// running) and requests a new code with type "4".
							if (NetWorkUtils.isNetworkAvailable(context)) {
								startTimer();
								autoConnectVerify("4", phoneNum, "");
								Toast.makeText(context, "验证码已发送！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "网络未连接,请打开网络连接!", Toast.LENGTH_SHORT)
										.show();
							}

						}

						@Override
						public void cancel(View v, String value) {
						}
					});
			break;
		case R.id.verify_btn:
			KeyBoardUtils.hidden(this);
			// Trims the input and removes inner spaces, so "12 34" becomes "1234" before the empty
			// check.
			checkCode = verify_edit.getText().toString().trim()
					.replace(" ", "");
			if (StrUtil.isEmpty(checkCode)) {
				Toast.makeText(context, "请先输入验证码!", Toast.LENGTH_LONG).show();
				break;
			}
			progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
			progressDialog.setCancelable(true);
			// Type "5" checks the code for this phone. The reply arrives as message 7 on a match
			// or 8 on a mismatch, and either path dismisses the dialog later.
			autoConnectVerify("5", checkCode, phoneNum);
			break;
		}
	}

	/**
	 * Runs on the UI thread through CustomHandler. Each case matches a code posted by
	 * requestVerify, the timer, timeOutThread or autoConnectVerify; codes without a case are
	 * dropped.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Code 0 means either no usable server reply or a registration that outlasted the
		// watchdog.
		case 0:
			if (progressDialog != null)
				progressDialog.dismiss();
			Toast.makeText(context,
					getString(R.string.register_activity_connect_timeout),
					Toast.LENGTH_SHORT).show();
			break;
		case 7:
			// 验证通过，后台注册
			register_result = -1;
			asyncTask = new AsyncRegister();
			asyncTask.execute(0);
			timeOutThread();
			break;
		case 8:
			if (progressDialog != null)
				progressDialog.dismiss();
			Toast.makeText(context, "验证码错误", Toast.LENGTH_LONG).show();
			break;
		// The server refused to send a code, so the countdown stops and the resend link replaces
		// it.
		case 10:
			stopTimer();
			Toast.makeText(context, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
			verify_time_text.setVisibility(View.GONE);
			verify_fail_text.setVisibility(View.VISIBLE);
			break;
		case 11:
			Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT).show();
			break;
		case 12:
			Toast.makeText(context, "连接成功！", Toast.LENGTH_SHORT).show();
			break;
		case 13:
			progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
			progressDialog.setCancelable(true);
			break;
		case 15:
			updateTextView();
			break;
		}
	}

	// 设置注册相应时间延迟
	private void timeOutThread() {
		// Polls every 1.5 s and stops as soon as register_result leaves -1. The 15 s limit is only
		// checked after each sleep, so it trips on about the tenth wake (1.5 × 10 = 15 s); then
		// the task is cancelled and message 0 is posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				while (true) {
					if (register_result != -1)
						break;
					try {
						Thread.sleep(1500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (System.currentTimeMillis() - time < 15000L)
						continue;
					if (asyncTask != null && !asyncTask.isCancelled()) {
						asyncTask.cancel(true);
					}
					mHandler.sendEmptyMessage(0);
					break;
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public int register(String username, String password, String phoneNum) {
		int type = 0;
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo("im-server.example");
		reg.setAttributes(new HashMap<String, String>());
		reg.getAttributes().put("username", username);
		reg.getAttributes().put("password", password);

		// name repeats the username; typeid and android are fixed values sent with every
		// registration.
		reg.getAttributes().put("name", username);
		reg.getAttributes().put("phonenum", phoneNum);
		reg.getAttributes().put("typeid", "0");
		reg.getAttributes().put("android", "createUser_android");

		// Accepts only IQ packets that carry this request's packet id, so other traffic on the
		// shared connection is ignored.
		PacketFilter filter = new AndFilter(new PacketIDFilter(
				reg.getPacketID()), new PacketTypeFilter(IQ.class));

		// The collector is created before sendPacket so a fast reply cannot slip past it; cancel
		// afterwards stops it collecting.
		PacketCollector collector = XmppConnectionManager.getConnection(
				context).createPacketCollector(filter);
		XmppConnectionManager.getConnection(context).sendPacket(reg);
		IQ result = (IQ) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		collector.cancel();// 停止请求results（是否成功的结果）
		if (result == null) {
			Log.e("RegistActivity", "No response from server.");
		} else if (result.getType() == IQ.Type.RESULT) {
			Log.e("register", "REGISTER SUCCESS");
			type = 1;
		} else {
			if (result.getError().toString()
					.equalsIgnoreCase("conflict(409)")) {
				Log.e("RegistActivity", "IQ.Type.ERROR: "
						+ result.getError().toString());
				type = 2;
			} else {
				Log.e("RegistActivity",
						"IQ.Type.ERROR: " + result.getError().toString());
				type = 3;
			}
		}

		return type;
	}

	/**
	 * When the connection is down, it connects on a new thread and then sends. When already
	 * connected, it sends on the calling thread. With no network it only toasts and dismisses any
	 * progress dialog.
	 */
	private void autoConnectVerify(final String type, final String value,
			final String phone) {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			if (!XmppConnectionManager.getConnection(context).isConnected()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							XmppConnectionManager.getConnection(context)
									.connect();
							requestVerify(type, value, phone);
						} catch (Exception e) {
							e.printStackTrace();
							if (progressDialog != null)
								progressDialog.dismiss();
							// Code 11 shows the connect-timeout toast on the UI thread.
							mHandler.sendEmptyMessage(11);
							return;
						}
					}
				}).start();
			} else {
				requestVerify(type, value, phone);
			}
		} else {
			Toast.makeText(context, "网络未连接,请打开网络连接!", Toast.LENGTH_SHORT).show();
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	private void requestVerify(final String type, final String value,
			final String phone) {
		// 1.reqeust数据
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "registing_verify");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.ysreg);
		reIQ.setTo("im-server.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("type", type);
		itMap.put("value", value);
		// The key is spelled "phonume" as shown; renaming it changes what is sent.
		itMap.put("phonume", phone);
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		// 2.发送IQ
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> map,
							List<ReItem> items) {
						// 3.success/error 提示
						if (StrUtil.onSuccess(map, "registing_verify")) {
							if (items.size() > 0) {
								ReItem it = items.get(0);
								if ("1".equals(it.getMap().get("type"))) {
									if ("true".equals(it.getMap().get("result"))) {
										mHandler.sendEmptyMessage(1);
									} else {
										mHandler.sendEmptyMessage(2);
									}
								}
								if ("2".equals(it.getMap().get("type"))) {
									if ("true".equals(it.getMap().get("result"))) {
										mHandler.sendEmptyMessage(3);
									} else {
										mHandler.sendEmptyMessage(4);
									}
								}
								if ("3".equals(it.getMap().get("type"))) {
									if ("true".equals(it.getMap().get("result"))) {
										mHandler.sendEmptyMessage(5);
									} else {
										mHandler.sendEmptyMessage(6);
									}
								}
								if ("5".equals(it.getMap().get("type"))) {
									if ("true".equals(it.getMap().get("result"))) {
										mHandler.sendEmptyMessage(7);
									} else {
										mHandler.sendEmptyMessage(8);
									}
								}
								// For type "4" a successful send posts nothing; only failure posts
								// 10.
								if ("4".equals(it.getMap().get("type"))) {
									if (!"true".equals(it.getMap().get("result"))) {
										mHandler.sendEmptyMessage(10);
									}
								}
							} else {
								// A failed or empty reply posts 0, which dismisses the dialog and
								// shows the timeout toast.
								mHandler.sendEmptyMessage(0);
							}
						} else {
							mHandler.sendEmptyMessage(0);
						}
					}
				});
	}

	/**
	 * Returns early while a task exists, so repeated resend taps do not schedule a second
	 * countdown. A cancelled Timer cannot be reused, which is why stopTimer nulls it and a new one
	 * is made here.
	 */
	private void startTimer() {
		if (task != null) {
			return;
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(15);
					count--;
				}
			};
		}
		if (timer != null && task != null) {
			// The first tick comes after 1 s and then one every second. Each tick posts 15 and
			// decrements count, so count reaches 0 after about 90 ticks.
			timer.schedule(task, 1000, 1000);
		}
	}

	private void updateTextView() {
		// At 0 the countdown text gives way to the resend link, and stopTimer resets count to 90
		// for the next run.
		if (count != 0) {
			verify_fail_text.setVisibility(View.GONE);
			verify_time_text.setVisibility(View.VISIBLE);
			verify_time_text.setText("验证码5分钟内有效，" + count + "秒后可重发");
		} else {
			verify_time_text.setVisibility(View.GONE);
			verify_fail_text.setVisibility(View.VISIBLE);
			stopTimer();
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}
		count = 90;
	}

	/*** back键返回注册页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same route as the title-bar back button: reopen RegisterActivity and finish this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(context, RegisterActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs register on a background thread, connecting first if needed, and reports on the UI
	 * thread. Result 0 also covers a failed connect, because the XMPPException is caught and type
	 * keeps its initial 0.
	 */
	public class AsyncRegister extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			int type = 0;
			if (XmppConnectionManager.getConnection(context).isConnected()) {
				type = register(userName, password, phoneNum);
			} else {
				try {
					XmppConnectionManager.getConnection(context).connect();
					type = register(userName, password, phoneNum);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
			return type;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Setting 0 ends the watchdog loop in timeOutThread.
			register_result = 0;
			if (progressDialog != null)
				progressDialog.dismiss();
			switch (result) {
			case 0:
				Toast.makeText(
						context,
						getString(R.string.register_activity_connect_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context,
						getString(R.string.register_activity_success),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
                intent.setClass(context, LoginOtherActivity.class);
                // The username extra carries the phone number, not userName.
                intent.putExtra("username", phoneNum);
                intent.putExtra("password", password);
                intent.putExtra("phonenum", phoneNum);
                intent.putExtra("register", 1);
                startActivity(intent);
				// After a successful registration, the three *_register keys are removed from
				// evtenix_sp.
				SharedPreferences sp = getSharedPreferences("evtenix_sp", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.remove("phonenum_register");
				editor.remove("username_register");
				editor.remove("password_register");
				editor.commit();
				finish();
				break;
			case 2:
				Toast.makeText(context,
						getString(R.string.register_activity_isexist),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context,
						getString(R.string.register_activity_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive; once it
	 * has been collected, messages are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<RegisterVerifyActivity> mActivity;

		public CustomHandler(RegisterVerifyActivity activity) {
			mActivity = new WeakReference<RegisterVerifyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, remove drops every still-queued message with the same what, so a
				// backlog of 15 ticks collapses into the one just handled.
				mActivity.get().remove(msg);
			}
		}
	}

	/*** remove messages */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsObserver !=null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		stopTimer();
		// Clears queued messages so none reach handleMessage after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}

	class SmsObserver extends ContentObserver {
		public SmsObserver(Context context, Handler h) {
			super(h);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				getSmsFromPhone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void getSmsFromPhone() throws Exception {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body", "address", "person" };
		// Reads only messages dated within the last 10 minutes (10 * 60 * 1000 = 600000 ms before
		// now), newest first.
		String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (cur == null) {
			return;
		}
		// Only the newest row is checked. The field is filled only when that body contains both
		// fixed substrings, using whatever StrUtil.isMobileVerify returns.
		if (cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndex("body"));
			if (body != null) {
				if (body.contains("友说") && body.contains("验证码")) {
					verify_edit.setText(StrUtil.isMobileVerify(body));
				}
			}
		}
		cur.close();
	}
}
