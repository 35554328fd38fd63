/*
 * Runs the manual login screen. On submit, the typed id goes to the chat server over XMPP to be
 * turned into an account username, which is written back into the field and checked; a phone
 * number goes through a second lookup instead. Checked credentials are saved as a local login
 * record. A login thread then connects and authenticates, while a watchdog thread waits until its
 * iswait flag is cleared and then raises a timeout after about fifteen seconds. Worker threads and
 * server callbacks report only by posting numbered messages to mHandler, so every view change and
 * the final hand-off to the main screen happen on the main thread in handleMessage.
 */
package org.evtenix.main.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.galvomex.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.evtenix.xmpp.XmppFriendTask;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 
 * 其他用户登陆-输入用户名、密码登陆
 * 
 * 
 */
@SuppressLint({ "HandlerLeak", "ShowToast", "DefaultLocale" })
public class LoginOtherActivity extends Activity implements View.OnClickListener {

	// Receives username and userid once a login succeeds (code 9).
	private SharedPreferences preferences;
	private Context context;
	/** 用户名输入框 **/
	private ClearEditText useridText;
	/** 密码输入框 **/
	private ClearEditText pwdText;
	/** 布局容器 **/
	private LinearLayout logo;
	// layout1 is shown while a login is running (code 1); layout2 and logo return on every failure
	// code.
	private LinearLayout layout1, layout2;
	/** 注册 **/
	private Button btregister;
	/** 提交按钮 **/
	private Button btsave;
	/** 登陆用户名 **/
	private String username = "";
	/** 登陆密码 **/
	private String passwrod = "";
	/** 发送人 **/
	private String fromUser = "";

	// Kept so its onDestroy can be called when the screen is destroyed.
	private SmackAndroid smackAndroid;
	// The timeout watchdog. It is created once in init, and its two volatile flags are shared with
	// the login thread and handleMessage.
	private MyThread myThread;
	// A new thread is made for each attempt. On timeout (code 14) it is interrupted and dropped.
	private MyLoginThread myLoginThread;

	/** 忘记密码 **/
	private TextView findPass;

	// Page name sent to analytics in onResume and onPause.
	private String mPageName = LoginOtherActivity.class.getSimpleName();

	// All threads post here, so UI work always runs on the main thread.
	private final Handler mHandler = new CustomHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_login_layout);
		// init must run first because it sets context, which setValue and every provider call use.
		init();
		loadView();
		setValue();
		listenerView();
		// Runs last, so values from a registration intent replace the last-login values that
		// setValue filled in.
		judgeLogin();
	}

	// Asks the server to map the typed id to an account username. Only a successful reply posts
	// code 17; any other reply posts nothing, so the form stays as it is.
	public void requestYSName(String ysname) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_username_ysname");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.login);
		reIQ.setTo("server" + "@" + "chatserver.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("ysname", ysname);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> suMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(suMap, "get_username_ysname"))// 请求成功
				{
					Message message = mHandler.obtainMessage();
					message.what = 17;
					// Reads the username from the first result item, so the reply is expected to
					// carry at least one item.
					message.obj = resultItems.get(0).getMap().get("username");
					mHandler.sendMessage(message);
				}
			}
		});
	}

	private void judgeLogin() {
		Intent it = getIntent();
		// Only an intent carrying register = 1 logs in automatically; without the extra, the
		// default 0 leaves the form for the user to fill in.
		if (it.getIntExtra("register", 0) == 1) {
			username = it.getStringExtra("username");
			passwrod = it.getStringExtra("password");
			useridText.setText(username);
			pwdText.setText(passwrod);
			// Calls onclickDoLogin directly, skipping the requestYSName lookup that the submit
			// button does.
			onclickDoLogin();

		}

	}

	/**
	 * 
	 * 函数说明:初始化连接、配置并启动超时监测线程
	 * 
	 */
	private void init() {
		context = getBaseContext();
		smackAndroid = SmackAndroid.init(context);
		preferences = this.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);

		// The watchdog starts at once but idles in 100 ms sleeps until loginMethod clears its
		// iswait flag.
		myThread = new MyThread();
		myThread.start();
	}

	/**
	 * 
	 * 函数说明:加载布局
	 * 
	 */
	private void loadView() {
		useridText = (ClearEditText) findViewById(R.id.formlogin_userid);
		pwdText = (ClearEditText) findViewById(R.id.formlogin_pwd);
		layout1 = (LinearLayout) findViewById(R.id.formlogin_layout1);
		layout2 = (LinearLayout) findViewById(R.id.formlogin_layout2);
		logo = (LinearLayout) findViewById(R.id.logo);
		btregister = (Button) findViewById(R.id.register_btn);
		btsave = (Button) findViewById(R.id.formlogin_btsubmit);
		findPass = (TextView) findViewById(R.id.findPass);
	}

	/**
	 * 设置值
	 */
	public void setValue() {
		// Prefills the form from the newest stored login record; with no record, the fields stay
		// empty.
		LoginBean loginBean = LoginRecordProvider.getInstance(context).getLastLogin();
		if (loginBean != null) {
			useridText.setText(loginBean.getUsername());
			pwdText.setText(loginBean.getPassword());
		}
	}

	/**
	 * 
	 * 函数说明:监听事件
	 * 
	 */
	private void listenerView() {
		btsave.setOnClickListener(this);
		btregister.setOnClickListener(this);
		findPass.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden before any click is handled.
		KeyBoardUtils.hidden(LoginOtherActivity.this);
		switch (v.getId()) {
			case R.id.formlogin_btsubmit:
				// Without a network, only the settings prompt appears and nothing is sent.
				if (!NetWorkUtils.isNetworkAvailable(this)) {
					NetWorkUtils.showSetNetworkUI(this);
				} else {
					XmppConnectionManager.getInstance().reset(LoginOtherActivity.this);
					// When already connected, the lookup is sent straight away. Otherwise connect
					// runs on a new thread so network work stays off the main thread; a failed
					// connect only prints the trace.
					if (XmppConnectionManager.getConnection(context).isConnected()) {
						requestYSName(useridText.getText().toString().replaceAll(" ", ""));
					} else {
						// 开启网络连接线程
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									XmppConnectionManager.getConnection(context).connect();
									requestYSName(useridText.getText().toString().replaceAll(" ", ""));
								} catch (XMPPException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
				break;
			case R.id.register_btn:
				Intent intent = new Intent();
				intent.setClass(context, RegisterActivity.class);
				startActivity(intent);
				// Registration finishes this screen, so going back from it does not return here.
				finish();
				break;
			case R.id.findPass:
				startActivity(new Intent(this, RegisterFindPassActivity.class));
				break;
		}
	}

	/**
	 * 
	 * 函数说明:点击登录按钮做的操作
	 * 
	 */
	private void onclickDoLogin() {
		// Spaces are stripped from both fields, so "ab c" becomes "abc" before the checks.
		username = useridText.getText().toString().replaceAll(" ", "");
		passwrod = pwdText.getText().toString().replaceAll(" ", "");
		// An empty name or password posts code 4, which shows the form again with a toast.
		if (username.length() == 0 || passwrod.length() == 0) {
			mHandler.sendEmptyMessage(4);
		} else {
			// 用户登录名是以字母开头
			if (!Character.isDigit(username.charAt(0))) {
				// Accepted when the name equals "u" or StrUtil.isCharStart passes. Otherwise a
				// toast is shown and no login starts.
				if (username.equals("u") || StrUtil.isCharStart(username)) {
					loginMethod();
				} else {
					ToastUtils.showShort(context, "\u53cb\u8bf4\u53f7\u5fc5\u987b\u4ee5\u5b57\u6bcd\u5f00\u5934,5~12\u4f4d\u957f\u5ea6\uff01");
				}
			} else {
				if (StrUtil.isMobileNO(username)) {
					// Code 1 switches to the progress layout before the background lookup begins.
					mHandler.sendEmptyMessage(1);
					new Thread(new Runnable() {
						@Override
						public void run() {
							username = StrUtil.replaceBlank(username);

							if (XmppConnectionManager.getConnection(context).isConnected()) {
								requestUserName(username);
							} else {
								try {
									XmppConnectionManager.getConnection(context).connect();
									requestUserName(username);
								} catch (XMPPException e) {
									e.printStackTrace();
									// A failed connect posts code 12, which brings the form back.
									mHandler.sendEmptyMessage(12);
								}
							}

						}
					}).start();
				} else {
					ToastUtils.showShort(context, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801\u6216\u8005\u53cb\u8bf4\u53f7");
				}
			}
		}
	}

	// Saves the attempt as a login record before checking the network, with the name lowercased
	// and the status fields set to 0. Code 9 later updates this record; code 2 clears its
	// password.
	private void loginMethod() {
		LoginBean loginRecord = new LoginBean();
		loginRecord.setUsername(username.toLowerCase());
		loginRecord.setPassword(passwrod);
		loginRecord.setIslogin(0);
		loginRecord.setUsertype(0);
		loginRecord.setNum(0);
		loginRecord.setLastlogintime(System.currentTimeMillis());
		loginRecord.setModifytime(System.currentTimeMillis());
		LoginRecordProvider.getInstance(context).insert(loginRecord);
		if (!NetWorkUtils.isNetworkAvailable(this)) {
			NetWorkUtils.showSetNetworkUI(this);
		} else {
			mHandler.sendEmptyMessage(1);
			// Clearing iswait opens the watchdog's 15-second window just before the login thread
			// starts.
			myThread.iswait = false;
			myLoginThread = new MyLoginThread();
			myLoginThread.start();
		}
	}

	// Called on the main thread through CustomHandler, one code per login step or outcome. Codes
	// 2, 3, 4, 12 and 14 all restore the form and logo.
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				logo.setVisibility(View.GONE);
				break;
			case 2:
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				ToastUtils.showShort(context, getString(R.string.login_activity_wrong));
				// A rejected password is also wiped from the stored login record and from the
				// field.
				LoginRecordProvider.getInstance(context).clearPassword(username);
				pwdText.setText("");
				break;
			case 3:
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				Toast.makeText(this, getString(R.string.login_activity_connect_fail), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				Toast.makeText(this, getString(R.string.login_activity_null), Toast.LENGTH_SHORT).show();
				break;

			case 6:

				// Parses the message body. If parsing fails, neither chat history nor a
				// conversation entry is written.
				MsgBean msgBean = MsgBean.analyseMsgBody(msg.obj.toString());
				if (msgBean != null) {
					ChatHistoryProvider.getInstance(context).insert(msgBean);
				}
				if (msgBean == null) {
					break;
				}

				// Builds a conversation entry with fromUser as the friend, the parsed message as
				// the last message, its date as both times, and a new-message count of 0.
				CommunicationBean communicationTmp = new CommunicationBean();
				communicationTmp.setType("0");
				communicationTmp.setTopic("8");
				communicationTmp.setUid("");
				communicationTmp.setUsername(username);
				communicationTmp.setFriendname(fromUser);
				communicationTmp.setLastmessage(msgBean.getMsg());
				communicationTmp.setCreatetime(msgBean.getDate());
				communicationTmp.setUpdatetime(msgBean.getDate());
				communicationTmp.setStatus("0");
				communicationTmp.setRemark("");
				communicationTmp.setMaxicode("");
				communicationTmp.setNewmsgcount(0);
				communicationTmp.setNewmucname("");

				CommunicationProvider.getInstance(context).insert(communicationTmp);

				break;
			case 9:
				String mUserid = (String) msg.obj;
				MainApplication mainApplication = MainApplication.getInstance();
				mainApplication.setUserid(mUserid);
				mainApplication.setUsername(username.toLowerCase());

				// commit writes the values before the main screen is started.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("username", username.toLowerCase());
				editor.putString("userid", mUserid);
				editor.commit();

				LoginBean loginRecord = new LoginBean();
				loginRecord.setUsername(username);
				loginRecord.setPassword(passwrod);
				LoginRecordProvider.getInstance(context).updateLoginStatusAndPassword(loginRecord);

				// Stopping isRun ends both watchdog loops, so no timeout can follow a successful
				// login.
				myThread.isRun = false;
				// 获取好友列表信息
				XmppFriendTask.getInstance(context).requestFriendsInfo(mUserid, username.toLowerCase());
				Intent it = new Intent(context, MainActivity.class);
				it.putExtra("needlogin", false);
				it.putExtra("USERID", username);
				it.putExtra("isfromlogin", true);
				// The flag is required because context is the base context, not an activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				MainActivity.startServer(context);
				//初始化service以后初始化IPADDRESS线程
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String ip = NetWorkUtils.getIpAddress("chatserver.example");
							MainApplication.getInstance().setIPAdress(ip);
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
					}
				}).start();
				finish();
				break;

			case 10:
				// The username returned by the phone lookup replaces the phone number before the
				// real login runs.
				username = (String) msg.obj;
				loginMethod();
				break;
			case 12:
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				Toast.makeText(context, "\u8fde\u63a5\u5931\u8d25\uff01", Toast.LENGTH_LONG).show();
				break;

			case 14:
				// On timeout, the connection is reset and any running login thread is interrupted,
				// so its late result cannot go on.
				XmppConnectionManager.getInstance().reset(context);
				ToastUtils.showShort(context, "\u8fde\u63a5\u8d85\u65f6\uff01");
				if (myLoginThread != null) {
					myLoginThread.interrupt();
					myLoginThread = null;
				}
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				logo.setVisibility(View.VISIBLE);
				break;

			case 15:
				// Code 15 means authentication succeeded; the account's user id is requested next.
				requestUserid();
				break;
			case 17:
				// Refills the field with the resolved username and repeats the checks in
				// onclickDoLogin.
				useridText.setText((String) msg.obj);
				onclickDoLogin();
				break;
		}
	}

	public void requestUserid() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userid");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.request);
		reIQ.setTo("server" + "@" + "chatserver.example");
		// The sender is the just-logged-in username on the same server domain.
		reIQ.setFrom(username + "@" + "chatserver.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("username", username);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> suMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(suMap, "get_userid"))// 请求成功
				{
					Message message = mHandler.obtainMessage();
					message.what = 9;
					// On success, the first result item's userid travels in code 9. A failed reply
					// posts nothing.
					message.obj = resultItems.get(0).getMap().get("userid");
					mHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * 向服务器发送获取username的请求（获取username）
	 * @param phonenum
	 */
	public void requestUserName(String phonenum) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_username");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.login);
		reIQ.setTo("server" + "@" + "chatserver.example");
		reIQ.setType(IQ.Type.SET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("phonenum", phonenum);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> suMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(suMap, "get_username"))// 请求成功
				{
					Message message = mHandler.obtainMessage();
					message.what = 10;
					// The resolved username travels in code 10.
					message.obj = resultItems.get(0).getMap().get("username");
					mHandler.sendMessage(message);
				} else {
					// a failed lookup brings the form back, as a failed connection does
					mHandler.sendEmptyMessage(3);
				}
			}
		});
	}

	// Login timeout watchdog. While iswait is true it idles. Once iswait is cleared it counts
	// about fifteen seconds, then resets the flag and waits for the next attempt.
	private class MyThread extends Thread {
		/** 是否需要等待 **/
		public volatile boolean iswait = true;
		/** 是否执行 **/
		public volatile boolean isRun = true;

		@Override
		public void run() {
			super.run();
			while (isRun) {
				// Polls every 100 ms until loginMethod clears iswait or onDestroy clears isRun.
				while (iswait && isRun) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Start of the timeout window; elapsed time is checked about once a second.
				long time = System.currentTimeMillis();
				while (isRun) {
					// A login outcome sets iswait back to true, which ends this window early.
					if (iswait) {
						break;
					}
					// Fires only when elapsed time falls between 15000 and 16000 ms. With 1000 ms
					// sleeps, the check taken about 15 s in (for example at 15020 ms) posts code
					// 14; a check first landing at 16000 ms or more just ends the window.
					if (System.currentTimeMillis() - time < 16000) {
						if (System.currentTimeMillis() - time > 15000) {
							MainApplication.getInstance().setIPAdress("chatserver.example");
							mHandler.sendEmptyMessage(14);
							break;
						}
					} else {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Re-arms the wait, so the next loginMethod call starts a fresh window.
				iswait = true;
			}

		}
	}

	/**
	 * 登录线程：连接服务器并登录
	 *
	 */
	private class MyLoginThread extends Thread {
		/**
		 * Connects and logs in with the current username and password. Each outcome is posted as a
		 * message code, and the thread never touches views itself.
		 */
		@Override
		public void run() {
			doConnect();
		}

		private void doConnect() {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			int errorCode = 0;
			try {
				if (!XmppConnectionManager.getConnection(context).isConnected()) {
					XmppConnectionManager.getConnection(context).connect();
				}
				// If the first connect did not stick, the connection is disconnected, reset and
				// tried once more.
				if (!XmppConnectionManager.getConnection(context).isConnected()) {
					XmppConnectionManager.getConnection(context).disconnect();
					XmppConnectionManager.getInstance().reset(context);
					XmppConnectionManager.getConnection(context).connect();
				}
				// Still disconnected after two tries, so the attempt counts as a connection
				// failure.
				if (!XmppConnectionManager.getConnection(context).isConnected()) {
					// Reports only while the timeout window is open. Setting iswait also closes
					// the window, so the UI gets either a timeout or this failure.
					if (!myThread.iswait) {
						myThread.iswait = true;
						mHandler.sendEmptyMessage(3);
					}
					XmppConnectionManager.getConnection(context).disconnect();
					XmppConnectionManager.getInstance().reset(context);
				} else {
					// After login returns, code 15 continues with the user id request.
					XmppConnectionManager.getConnection(context).login(username, passwrod);
					mHandler.sendEmptyMessage(15);
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof XMPPException) {
					// 认证错误
					XMPPException xe = (XMPPException) e;
					XMPPError error = xe.getXMPPError();
					if (error != null) {
						errorCode = error.getCode();
					}
					// Errors 401 and 403 are both shown as wrong credentials (code 2).
					if (errorCode == 401) {
						if (!myThread.iswait) {
							myThread.iswait = true;
							mHandler.sendEmptyMessage(2);
						}
					} else if (errorCode == 403) {
						if (!myThread.iswait) {
							myThread.iswait = true;
							mHandler.sendEmptyMessage(2);
						}
					} else {
						XmppConnectionManager.getInstance().reset(context);
						// a server error is retried only until the login times out or the screen closes
						if (errorCode > 500 && !myThread.iswait) {
							doConnect();
						}
						if (!myThread.iswait) {
							myThread.iswait = true;
							mHandler.sendEmptyMessage(3);
						}
					}
				} else if (e instanceof IllegalStateException) {
					// An IllegalStateException is handled like a completed login and moves on to
					// the user id request.
					mHandler.sendEmptyMessage(15);
				} else if (e instanceof UnknownHostException) {
					XmppConnectionManager.getInstance().reset(context);
					// The host name itself is stored as the address when name lookup fails.
					MainApplication.getInstance().setIPAdress("chatserver.example");
					if (!myThread.iswait) {
						myThread.iswait = true;
						mHandler.sendEmptyMessage(3);
					}
				} else {
					XmppConnectionManager.getInstance().reset(context);
					if (!myThread.iswait) {
						myThread.iswait = true;
						mHandler.sendEmptyMessage(3);
					}
				}
			}
		}
	}

	/**
	 * 移除当前msg的handler
	 * @param msg
	 */
	public void remove(Message msg) {
		// Drops any other queued messages with the same code, so each code is handled once per
		// burst.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are cleared first so none reach a destroyed screen; the watchdog loop
		// is then ended.
		mHandler.removeCallbacksAndMessages(null);
		myThread.isRun = false;
		if (smackAndroid != null) {
			smackAndroid.onDestroy();
		}
	}

	// Handler holding only a weak reference to the activity. Messages arriving after it is
	// collected are ignored.
	private static class CustomHandler extends Handler {
		private WeakReference<LoginOtherActivity> mActivity;

		public CustomHandler(LoginOtherActivity mActivity) {
			this.mActivity = new WeakReference<LoginOtherActivity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// Runs after handling, so the removed duplicates are the ones queued while this
				// message was being handled.
				mActivity.get().remove(msg);
			}
		}
	}

}
