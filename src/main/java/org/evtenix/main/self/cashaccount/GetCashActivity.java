/*
 * Runs a withdrawal in three steps. The card row opens BankCardListActivity under CHOOSECARD. The
 * submit button checks the card and the amount and opens GiftPayActivity under PAYRETURN. A
 * successful PAYRETURN result then sends account_withdraw with the returned paypwd. Replies reach
 * onPacketListener on the main thread and go to CustomHandler as codes, and CustomHandler calls
 * handleMessage: 1 opens the success screen and finishes, 2 opens SorryActivity, and 10 shows the
 * balance. cardmaster, cardno, amount and tradeDesc are fields because one step sets them and a
 * later one reads them.
 */
package org.evtenix.main.self.cashaccount;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.SorryActivity;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.giftaccount.GiftPayActivity;
import org.evtenix.main.self.giftaccount.GiftTransactionSuccess;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * @ClassName: GetCashActivity
 * @Description: 现金账户提现：选银行卡、填金额，在GiftPayActivity输入支付密码后提交（account_withdraw）。
 * 成功进入交易成功界面，失败进入SorryActivity（提现失败）。
 */
public class GetCashActivity extends YSBaseActivity implements View.OnClickListener {

	private LinearLayout titlebar, progress, netremind_ll, getcash_card_ll;
	private TextView title, back_btn, addfriend;//标题、返回、添加
	private TextView cash_balance;//余额
	private TextView getcash_card_text;//到账银行卡
	private EditText getcash_amount_text;//提现金额
	private Button getcash_submit_btn;//提现
	private Context context;

	/**
	 * cardmaster and cardno stay null until a card is chosen, and the submit button tests cardno
	 * to block a withdrawal before that.
	 */
	private String cardmaster;//持卡人
	private String cardno;//卡号
	/**
	 * amount holds the trimmed text as typed, not the parsed number, and that text is what the
	 * request sends.
	 */
	private String amount;
	private String tradeDesc;

	/** 选择银行卡 */
	private final static int CHOOSECARD = 1;
	/** 输入支付密码 */
	private final static int PAYRETURN = 111;

	private String mPageName = GetCashActivity.class.getSimpleName();
	/**
	 * The handler reaches the activity through a WeakReference, so a message arriving after the
	 * activity is collected is dropped.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_getcash);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		getBalance();
	}

	private void loadView() {
		context = this;
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("提现");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);

		progress = (LinearLayout) findViewById(R.id.progressbar_linear);
		cash_balance = (TextView) findViewById(R.id.cash_balance);
		getcash_card_ll = (LinearLayout) findViewById(R.id.getcash_card_ll);
		getcash_card_ll.setOnClickListener(this);
		getcash_card_text = (TextView) findViewById(R.id.getcash_card_text);
		getcash_amount_text = (EditText) findViewById(R.id.getcash_amount_text);
		getcash_submit_btn = (Button) findViewById(R.id.getcash_submit_btn);
		getcash_submit_btn.setOnClickListener(this);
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
		// The network hint is refreshed on every resume, so it matches the connection on returning
		// from any other screen.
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
		// Without an authenticated connection no request is made, and the balance view keeps its
		// layout text.
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			AccountHelper helper = new AccountHelper(context);
			helper.getBalance("1", mHandler);
		}
	}

	/** 提交提现 **/
	private void requestWithdraw(String paypwd) {
		// The connection is checked again here because it can drop while the password screen is
		// open.
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			return;
		}
		// The progress bar stays visible until handleMessage receives code 1 or 2.
		progress.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "account_withdraw");
		ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.account);
		reIQ.setTo("server@" + BaseConstant.SERVER_NAME);
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("paypwd", paypwd);
		itMap.put("accounttype", "1");
		itMap.put("amount", amount);
		itMap.put("username", cardmaster);
		itMap.put("cardno", cardno);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> packetmap, List<ReItem> items) {
				// 成功1，失败或超时2
				if (StrUtil.onSuccess(packetmap, "account_withdraw")) {
					// onResult already runs on the main thread; routing through mHandler lets
					// onDestroy drop the message with removeCallbacksAndMessages.
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 提现成功
			progress.setVisibility(View.GONE);
			// tradeDesc is the text built at submit time, so the success screen repeats the amount
			// and card the user confirmed.
			Intent succesIntent = new Intent(context, GiftTransactionSuccess.class);
			succesIntent.putExtra("tradeDesc", tradeDesc);
			succesIntent.putExtra("success_msg", "恭喜您提现成功");
			startActivity(succesIntent);
			// Only success finishes this screen; after a failure the user comes back here with the
			// form still filled in.
			finish();
			break;
		case 2:// 提现失败
			progress.setVisibility(View.GONE);
			startActivity(new Intent(context, SorryActivity.class));
			break;
		case 10:// 余额
			@SuppressWarnings("unchecked")
			List<ReItem> rlist = (List<ReItem>) msg.obj;
			// An empty list leaves the balance text unchanged; otherwise the first item's amount
			// is shown as text.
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
		Intent intent;
		switch (v.getId()) {
		case R.id.getcash_card_ll:
			intent = new Intent(this, BankCardListActivity.class);
			intent.putExtra("my_card", "选择银行卡");
			startActivityForResult(intent, CHOOSECARD);
			break;
		case R.id.getcash_submit_btn:
			// Parsing as int means text with decimals, such as "10.5", fails and counts as 0,
			// which brings up the amount prompt.
			amount = getcash_amount_text.getText().toString().trim();
			int value = 0;
			try {
				value = Integer.parseInt(amount);
			} catch (NumberFormatException e) {
				value = 0;
			}
			// The card check comes first, so with neither a card nor an amount only the card
			// prompt shows.
			if (cardno == null) {
				Toast.makeText(context, "请选择到账银行卡", Toast.LENGTH_SHORT).show();
			} else if (value <= 0) {
				Toast.makeText(context, "请输入提现金额", Toast.LENGTH_SHORT).show();
			} else {
				// The parsed value goes into the description, not the raw text. Input " 050 "
				// trims to "050" and shows as 50元, while the request sends "050".
				tradeDesc = "提现 " + value + "元\n到：" + cardmaster + " " + cardno;
				intent = new Intent(this, GiftPayActivity.class);
				intent.putExtra("tradeDesc", tradeDesc);
				intent.putExtra("get_cash_btn", "确认提现");
				startActivityForResult(intent, PAYRETURN);
			}
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed sub-screens are ignored, so backing out of the password screen sends
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSECARD:
				cardmaster = data.getStringExtra("cardmaster");
				cardno = data.getStringExtra("cardno");
				getcash_card_text.setText(cardmaster + " " + cardno);
				break;
			case PAYRETURN:
				// The password goes straight into the request and is not kept in a field.
				requestWithdraw(data.getStringExtra("paypwd"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * CustomHandler calls this after each dispatch to drop queued messages with the same code, so
	 * several replies of one kind are handled once.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the queue stops pending results from starting activities after this one is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private static class CustomHandler extends Handler {
		private WeakReference<GetCashActivity> mActivity;

		public CustomHandler(GetCashActivity activity) {
			mActivity = new WeakReference<GetCashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
}
