/*
 * Shows the account balance screen and links to trade details, recharge, bank cards and
 * withdrawal. On creation it finds the views, wires the row clicks and, only when the XMPP session
 * is authenticated, shows a progress bar and asks AccountHelper for the balance. The reply comes
 * back to mHandler, whose CustomHandler forwards it through a weak reference to handleMessage.
 * Case 10 writes the returned amount into cash_balance; -10, 5 and 10 hide the progress bar.
 * onResume shows a reminder bar whenever the session is not authenticated, and tapping the bar
 * opens the network settings.
 */
package org.evtenix.main.self.cashaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 资金账户主界面
 *
 */
public class BalanceActivity extends YSBaseActivity implements View.OnClickListener {
	private TextView back_btn;
	private TextView title;
	private TextView addfriend;
	private TextView cash_balance;
	private TextView cashaccount_person;
	private LinearLayout progress;
	private LinearLayout titlebar;
	private LinearLayout netremind_ll;

	private RelativeLayout cashaccountbalance_rl;// 账户余额
	private RelativeLayout rechargeable_rl;
	private RelativeLayout mycard_rl;
	private RelativeLayout withdraw_rl;
	private Context context;
	
	private String mPageName = BalanceActivity.class.getSimpleName();
	/**
	 * Passed to AccountHelper.getBalance; its replies are handled in handleMessage.
	 */
	private final Handler mHandler = new CustomHandler(this);
	
	/**
	 * Handler管理类，防止内存泄漏
	 *
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<BalanceActivity> mActivity;

		public CustomHandler(BalanceActivity aty) {
			mActivity = new WeakReference<BalanceActivity>(aty);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_balance);
		init();
		listenerView();
		// The balance is requested only here, so returning to this screen does not refresh it.
		getBalance();
	}

	private void init() {
		context = this;
		progress = (LinearLayout) findViewById(R.id.progressbar_linear);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		cashaccountbalance_rl = (RelativeLayout) findViewById(R.id.cashaccountbalance_rl);
		rechargeable_rl = (RelativeLayout) findViewById(R.id.rechargeable_rl);
		mycard_rl = (RelativeLayout) findViewById(R.id.mycard_rl);
		withdraw_rl = (RelativeLayout) findViewById(R.id.withdraw_rl);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("账户余额");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);
		cash_balance = (TextView) findViewById(R.id.cash_balance);
		cashaccount_person = (TextView) findViewById(R.id.cashaccount_person);
	}

	private void listenerView() {
		cashaccountbalance_rl.setOnClickListener(this);
		rechargeable_rl.setOnClickListener(this);
		mycard_rl.setOnClickListener(this);
		withdraw_rl.setOnClickListener(this);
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

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取最新钱包余额
	 */
	private void getBalance() {
		// Without an authenticated session no request is sent and the progress bar stays hidden;
		// onResume shows the reminder bar instead.
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			progress.setVisibility(View.VISIBLE);
			AccountHelper helper = new AccountHelper(context);
			helper.getBalance("1", mHandler);
		}
	}


	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Like case 5, this only hides the progress bar and leaves the balance text unchanged.
		case -10:
			progress.setVisibility(View.GONE);
			break;
		case 1:
			ReIQ reIQ = (ReIQ) msg.obj;
			List<ReItem> items = reIQ.getItems();
			if (items.size() == 0) {

			}
			break;
		case 10:
			// Case 10 requires a non-empty list whose first item's map has an "amount" entry; the
			// text shown is that value's toString().
			List<ReItem> rlist = (List<ReItem>) msg.obj;
			ReItem item = rlist.get(0);
			cash_balance.setText(item.getMap().get("amount").toString());
			progress.setVisibility(View.GONE);
			break;
		case 5:
			progress.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cashaccountbalance_rl:
			startActivity(new Intent(this, TradeDetailActivity.class));
			break;
		case R.id.rechargeable_rl:
			startActivity(new Intent(this, ReChargeActivity.class));
			break;
		case R.id.mycard_rl:
			// The bank card list receives the label under the "my_card" extra.
			Intent intent = new Intent();
			intent.setClass(this, BankCardListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("my_card", "我的银行卡");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.withdraw_rl:
			startActivity(new Intent(this, GetCashActivity.class));
			break;
		case R.id.addfriend_btn:
			getBalance();
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;

		default:
			break;
		}
	}
	
	public void remove(Message msg) {
		// Removes queued messages with the same what that arrived while this one was handled.
		mHandler.removeMessages(msg.what);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Clears all pending messages so none reach a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}

}
