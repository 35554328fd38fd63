/*
 * Sends a recharge order for the typed amount and reports the outcome. onClick checks the text,
 * and requestRecharge sends the recharge request with account type "1". The listener's result goes
 * to CustomHandler as code 1 or 2, and CustomHandler calls handleMessage. Both outcomes request
 * the balance again; that reply arrives as code 10 and updates the balance view. The screen stays
 * open throughout.
 */
package org.evtenix.main.self.cashaccount;

import android.content.Context;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * @ClassName: ReChargeActivity
 * @Description: 现金账户充值：向服务器下充值单（recharge），服务器经支付渠道收款后才记入余额；
 * 没有付款时回复未支付，余额不变。
 */
public class ReChargeActivity extends YSBaseActivity implements View.OnClickListener {

	private LinearLayout titlebar, progress, netremind_ll;
	private TextView title, back_btn, addfriend;//标题、返回、添加
	private TextView cash_balance;//余额
	private EditText recharge_amount_text;//充值金额
	private Button recharge_submit_btn;//充值
	private TextView recharge_msg;//充值结果
	private Context context;

	private String mPageName = ReChargeActivity.class.getSimpleName();
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_recharge);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		getBalance();
	}

	private void loadView() {
		context = this;
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("充值");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);

		progress = (LinearLayout) findViewById(R.id.progressbar_linear);
		cash_balance = (TextView) findViewById(R.id.cash_balance);
		recharge_amount_text = (EditText) findViewById(R.id.recharge_amount_text);
		recharge_msg = (TextView) findViewById(R.id.recharge_msg);
		recharge_submit_btn = (Button) findViewById(R.id.recharge_submit_btn);
		recharge_submit_btn.setOnClickListener(this);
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
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/** 获取现金余额 **/
	private void getBalance() {
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			AccountHelper helper = new AccountHelper(context);
			helper.getBalance("1", mHandler);
		}
	}

	/** 发送充值单 **/
	private void requestRecharge(String amount) {
		// Without a connection only a toast appears; the progress bar is not shown.
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			return;
		}
		// Only codes 1 and 2 hide the progress bar again.
		progress.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "recharge");
		ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.account);
		reIQ.setTo("server@" + BaseConstant.SERVER_NAME);
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("accounttype", "1");
		// The trimmed text is sent as typed; the double parse in onClick only checks it.
		itMap.put("amount", amount);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> packetmap, List<ReItem> items) {
				// 成功1，未支付或失败2（obj为回复的属性）
				if (StrUtil.onSuccess(packetmap, "recharge")) {
					mHandler.sendEmptyMessage(1);
				} else {
					// On failure the reply's attributes travel as msg.obj so handleMessage can
					// show the server's message.
					mHandler.sendMessage(mHandler.obtainMessage(2, packetmap));
				}
			}
		});
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 充值成功
			progress.setVisibility(View.GONE);
			recharge_msg.setText("充值成功");
			// Refreshing the balance after success shows the new amount without reopening the
			// screen.
			getBalance();
			break;
		case 2:// 未支付或失败
			progress.setVisibility(View.GONE);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			// When parseMap gives an empty string the suffix is left off, leaving 充值未完成; a message
			// X gives 充值未完成：X.
			String message = StrUtil.parseMap(map, "message");
			recharge_msg.setText("充值未完成" + (message.length() == 0 ? "" : "：" + message));
			Toast.makeText(context, recharge_msg.getText(), Toast.LENGTH_SHORT).show();
			getBalance();
			break;
		case 10:// 余额
			@SuppressWarnings("unchecked")
			List<ReItem> rlist = (List<ReItem>) msg.obj;
			// An empty list leaves the balance text as it was.
			if (rlist.size() != 0) {
				cash_balance.setText(rlist.get(0).getMap().get("amount").toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_submit_btn:
			String amount = recharge_amount_text.getText().toString().trim();
			double value = 0;
			try {
				// Double parsing accepts decimals such as "10.5". Blank, non-numeric or negative
				// text ends at 0 or below and brings up the prompt.
				value = Double.parseDouble(amount);
			} catch (NumberFormatException e) {
				value = 0;
			}
			if (value <= 0) {
				Toast.makeText(context, "请输入充值金额", Toast.LENGTH_SHORT).show();
			} else {
				// The previous result text is cleared before each new order, so an old message is
				// not read as this order's.
				recharge_msg.setText("");
				requestRecharge(amount);
			}
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Drops queued messages with the same code after each dispatch, so a burst of balance replies
	 * updates the view once.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the queue on destroy stops late replies from touching the views of a finished
		// activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	private static class CustomHandler extends Handler {
		private WeakReference<ReChargeActivity> mActivity;

		public CustomHandler(ReChargeActivity activity) {
			mActivity = new WeakReference<ReChargeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is dropped without any effect.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
}
