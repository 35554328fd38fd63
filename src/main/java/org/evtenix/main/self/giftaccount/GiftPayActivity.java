/*
 * Collects a payment password for a gift-account purchase, hashes it with MD5AndKL.MD5 and asks
 * AccountHelper to check the hash over the XMPP connection, connecting on a background thread
 * first when the connection is down. Replies come back as Messages on CustomHandler, which holds
 * the activity weakly, forwards each one to handleMessage and then drops queued messages with the
 * same what. Reply 21 returns RESULT_OK with the hash and a success text to the caller, and reply
 * 15 with false sends the user off to set a pay password. The intent extras tradeDesc and
 * get_cash_btn fill the description and the button label.
 */
package org.evtenix.main.self.giftaccount;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.XMPPException;
import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.main.self.setting.AccountSafetyUpdatePayPwdActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.MD5AndKL;
import org.yx.common.lib.core.utils.NetWorkUtils;

/***
 * Description: 礼品账户-购买-输入密码界面
 * 
 */
@SuppressLint("ResourceAsColor")
public class GiftPayActivity extends YSBaseActivity implements View.OnClickListener {
	// 声明控件
	private TextView back_btn, addfriend, title, error_msg;
	private LinearLayout titlebar, netremind_ll;
	private Button to_buy_btn;
	private EditText gift_buy_pay_pwd_text;
	private Context context;
	private TextView trade_desc_text;
	private ProgressDialog m_pDialog;
	private Intent intent;
	/**
	 * Written on each buy click and read when reply 21 arrives, so it always holds the hash of the
	 * last password submitted.
	 */
	private String md5Pwd = "";
	private String mPageName = GiftPayActivity.class.getSimpleName();
	/**
	 * Built at field initialisation, so it already exists when onCreate hands it to AccountHelper.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_gift_buy_pay);
		loadView();
		// Must run after loadView, which assigns intent and the views that this method reads.
		getDate();
		// Sends the status request only when authenticated; otherwise no reply 15 comes and no
		// missing-password prompt appears.
		getPayPwdStatus();
	}

	/** 加载布局 **/
	private void loadView() {
		context = this;
		intent = this.getIntent();
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("等待确定");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		addfriend.setVisibility(View.GONE);// 隐藏加好友按钮
		trade_desc_text = (TextView) findViewById(R.id.trade_desc_text);
		error_msg = (TextView) findViewById(R.id.error_msg);
		gift_buy_pay_pwd_text = (EditText) findViewById(R.id.gift_buy_pay_pwd_text);

		to_buy_btn = (Button) findViewById(R.id.to_buy_btn);
		to_buy_btn.setText(intent.getStringExtra("get_cash_btn"));
		to_buy_btn.setOnClickListener(this);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Re-checked on every resume, so the network banner reflects the connection state each
		// time the screen returns.
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause
		MobclickAgent.onPause(this);
	}

	/** 获取intent值 */
	private void getDate() {
		trade_desc_text.setText(intent.getStringExtra("tradeDesc"));
		to_buy_btn.setText(intent.getStringExtra("get_cash_btn"));
	}

	/** 获取支付密码状态 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void getPayPwdStatus() {
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			AccountHelper helper = new AccountHelper(context);
			helper.getUserPayPwd(mHandler);
		}
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -100:// 付款失败
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
			break;
		// 密码错误
		case -21:
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			error_msg.setText("支付密码错误");
			Toast.makeText(getApplicationContext(), "亲：支付密码不正确，请重新输入！", Toast.LENGTH_SHORT)
					.show();
			break;
		// resultCode:success
		case 21:
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			// The hash sent for the check is returned, so it matches the password the server
			// verified. If hashing throws, an empty string is returned in its
			// place.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("paypwd", md5Pwd);
			returnIntent.putExtra("pay_success", "恭喜您购买成功");
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		/** 获取用户支付密码状态 */
		case 15:
			// msg.obj must be a non-null Boolean, because the cast unboxes it and null would throw
			// NullPointerException.
			boolean flag = (Boolean) msg.obj;
			if (!flag) {
				// 没设置支付密码，跳出对话框
				CustomDialogFactory.create(context).showConfirm("支付密码",
						"支付密码未设置，请设置支付密码", new CustomDialog.listener() {
							@Override
							public void confirm(View view) {
								startActivity(new Intent(context,
										AccountSafetyUpdatePayPwdActivity.class));
								// Closing here means that returning from the password setup screen
								// does not land back on this screen.
								finish();
							}
						});
			}
			break;
		case 11:
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT).show();
			break;
		case 100:
			Intent payToBuySuccess = new Intent(this,
					GiftTransactionSuccess.class);
			startActivity(payToBuySuccess);
			finish();
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn_custom:
			finish();
			break;
		case R.id.to_buy_btn:
			final String pwd = gift_buy_pay_pwd_text.getEditableText()
					.toString();
			// Whitespace-only input is rejected, but the untrimmed text is what gets hashed, so
			// surrounding spaces become part of the password.
			if (pwd.trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "亲：支付密码不能为空，请重新输入！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			final AccountHelper helper = new AccountHelper(context);
			try {
				md5Pwd = MD5AndKL.MD5(pwd);
			} catch (Exception e) {
				e.printStackTrace();
				md5Pwd = "";
			}
			// Shown before the request. It is dismissed on reply -100, -21, 21 or 11. Because it is
			// cancelable, the user can close it while the check is still running.
			m_pDialog = ProgressDialog.show(context, null, "请稍后...    ");
			m_pDialog.setCancelable(true);
			// When connected, the check is sent from the UI thread. Otherwise a worker thread
			// connects first, and if the connection fails it posts 11, which shows the timeout
			// toast.
			if (XmppConnectionManager.getConnection(context).isConnected()) {
				helper.checkUserPayPwd(md5Pwd, mHandler);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							XmppConnectionManager.getConnection(context)
									.connect();
							helper.checkUserPayPwd(md5Pwd, mHandler);
						} catch (XMPPException e) {
							// 连接服务器失败，取消加载框
							if (m_pDialog != null) {
								m_pDialog.dismiss();
							}
							mHandler.sendEmptyMessage(11);
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called after every handled message. It removes still-queued messages with the same what, so
	 * if two replies 21 are queued, only the first is acted on.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears everything queued, so no reply is handled after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	// 使用静态内部类 + 弱引用
	private static class CustomHandler extends Handler {
		private WeakReference<GiftPayActivity> mActivity;

		public CustomHandler(GiftPayActivity activity) {
			mActivity = new WeakReference<GiftPayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped without any
			// action.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	};

}
