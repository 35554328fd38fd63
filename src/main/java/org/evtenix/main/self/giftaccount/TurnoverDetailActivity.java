/*
 * Shows the user's gift-account trades in a list with All, Income and Given tabs and a date-range
 * search. onCreate binds views, requests all trades through AccountHelper, binds a SimpleAdapter
 * to detailList and wires the buttons. Reply message 12 turns each trade into a display map stored
 * in tempList, the full set, and then selects the All tab, which copies tempList into detailList.
 * The tabs filter tempList by comparing the current user id with each trade's toid or fromid. A
 * result from the search screen clears both lists and sends a new query for the chosen type and
 * time range.
 */
package org.evtenix.main.self.giftaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 交易明细
 */
@SuppressLint("ResourceAsColor")
public class TurnoverDetailActivity extends YSBaseActivity implements
		OnClickListener {

	private ListView billListView;
	private SimpleAdapter adapter;
	/**
	 * The list the adapter shows. setData replaces it with a new instance that the adapter holds,
	 * so after that it must only be changed in place with clear and add, never reassigned.
	 */
	private List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();;
	/**
	 * Every row from the replies. The tab filters read from it, and only onActivityResult empties
	 * it.
	 */
	private List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
	private Button transaction_details_all, transaction_details_income,
			transaction_details_give;
	private MainApplication application;
	private Context context;
	private TextView back_btn, addfriend, title;
	private LinearLayout titlebar, progress, no_message_ll, netremind_ll;
	private TextView no_message_show;
	/**
	 * Request code that routes the search screen's result to onActivityResult.
	 */
	private static final int RESULT_CODE_TARNSACTION_SEARCH = 1;
	private String mPageName = TurnoverDetailActivity.class.getSimpleName();

	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_giftaccount_transaction_details);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		application = MainApplication.getInstance();
		context = this;
		loadView();
		// Handling message 12 uses adapter and the tab buttons, so it relies on the reply arriving
		// after setData and buttonListener have run below.
		getData();
		setData();
		buttonListener();

	}

	private void loadView() {
		billListView = (ListView) findViewById(R.id.accountdetails_list);
		billListView.setClickable(true);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("进出明细");
		addfriend.setText("区间查询");
		progress = (LinearLayout) findViewById(R.id.progressbar_linear);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		netremind_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NetWorkUtils.setNetWorkIntent(context);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // PageName同onPageStart的“page_name”参数保持一致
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

	private void setData() {
		detailList = new ArrayList<Map<String, Object>>();
		// Binds each row's tradename, time and tradecount keys to the three text views of the item
		// layout.
		adapter = new SimpleAdapter(this, detailList,
				R.layout.main_tab_self_giftaccount_transaction_item,
				new String[] { "tradename", "time", "tradecount" },
				new int[] { R.id.tradename, R.id.tradetime, R.id.trademoney });

		billListView.setAdapter(adapter);
	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 12:

			detailList.clear();

			List<ReItem> items = (List<ReItem>) msg.obj;

			// The empty notice depends only on the reply's size, not on how many rows are kept
			// below.
			if (items.size() == 0) {
				no_message_ll.setVisibility(View.VISIBLE);
				no_message_show.setText("不好意思，还没有查到你的交易信息哦");
			} else {
				no_message_ll.setVisibility(View.GONE);
			}
			for (ReItem item1 : items) {

				Map<String, Object> temp = new HashMap<String, Object>();
				String timeString = (String) item1.getMap().get("time");
				// Items without a time are skipped and never shown.
				if (timeString != null) {
					// The time is epoch milliseconds formatted at UTC+8, so "0" becomes
					// "1970-01-01 08:00:00".
					long time = Long.parseLong(timeString);
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
					temp.put("id", item1.getMap().get("id"));
					temp.put("fromid", item1.getMap().get("fromid"));
					temp.put("fromname", item1.getMap().get("fromname"));
					temp.put("toid", item1.getMap().get("toid"));
					temp.put("toname", item1.getMap().get("toname"));
					temp.put("accounttype", item1.getMap().get("accounttype"));
					temp.put("accountname", item1.getMap().get("accountname"));
					temp.put("tradename", item1.getMap().get("tradename"));
					temp.put("status", item1.getMap().get("status"));
					temp.put("time", format.format(time));
					temp.put("addititional", item1.getMap().get("addititional"));
					// The amount is truncated to a whole number and joined with currency and
					// account name. "12.7" with currency c and name n shows as "12cn", and a null
					// part is appended as "null".
					String tradecount = String.valueOf(new BigDecimal(item1
							.getMap().get("tradecount").toString()).intValue());
					Object currency = item1.getMap().get("currency");
					Object accountname = item1.getMap().get("accountname");
					temp.put("tradecount", tradecount + currency + accountname);
					temp.put("tradetype", item1.getMap().get("tradetype"));
					detailList.add(temp);
					tempList.add(temp);

				}

			}
			// Selecting the All tab copies tempList into detailList, resets the tab backgrounds
			// and notifies the adapter, so every reply opens on All.
			onClick(transaction_details_all);
			mHandler.removeMessages(msg.what);
			adapter.notifyDataSetChanged();
			progress.setVisibility(View.GONE);
			break;
		case 5:
			progress.setVisibility(View.GONE);
			break;
		}

	}

	private void getData() {
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			AccountHelper helper = new AccountHelper(this);
			progress.setVisibility(View.VISIBLE);
			// The first query passes "-1" as the type and no start or end time. The search path
			// instead sends the chosen type and range.
			helper.getTradeDetail("-1", null, null, mHandler);
		}
	}

	private void buttonListener() {
		transaction_details_all = (Button) findViewById(R.id.transaction_details_all);
		transaction_details_income = (Button) findViewById(R.id.transaction_details_income);
		transaction_details_give = (Button) findViewById(R.id.transaction_details_give);
		transaction_details_all.setOnClickListener(this);
		transaction_details_income.setOnClickListener(this);
		transaction_details_give.setOnClickListener(this);
		addfriend.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reg_back_btn_custom:
			finish();
			break;
		case R.id.addfriend_btn:
			Intent intent = new Intent();
			intent.setClass(this, GiftTradeSearchActivity.class);
			startActivityForResult(intent, RESULT_CODE_TARNSACTION_SEARCH);
			break;
		case R.id.transaction_details_all:
			transaction_details_all
					.setBackgroundResource(R.drawable.online_file_recv);
			transaction_details_income
					.setBackgroundResource(R.drawable.tab_two_bg);
			transaction_details_give
					.setBackgroundResource(R.drawable.tab_three_bg);

			detailList.clear();
			detailList.addAll(tempList);

			break;
		case R.id.transaction_details_income:

			transaction_details_all
					.setBackgroundResource(R.drawable.tab_one_bg);
			transaction_details_income
					.setBackgroundResource(R.drawable.online_file_recv);
			transaction_details_give
					.setBackgroundResource(R.drawable.tab_three_bg);

			detailList.clear();
			for (int i = 0; i < tempList.size(); i++) {
				// Keeps rows where the current user is the receiver. equals is false when toid is
				// missing or not a String, so those rows are left out. A trade with the user on
				// both sides appears under both tabs.
				if (application.getUserid().equals(
						tempList.get(i).get("toid"))) {
					detailList.add(tempList.get(i));
				}

			}

			break;
		case R.id.transaction_details_give:
			transaction_details_all
					.setBackgroundResource(R.drawable.tab_one_bg);
			transaction_details_income
					.setBackgroundResource(R.drawable.tab_two_bg);
			transaction_details_give
					.setBackgroundResource(R.drawable.online_file_recv);

			detailList.clear();
			for (int i = 0; i < tempList.size(); i++) {
				// Keeps rows the user sent, matched on fromid the same way.
				if (application.getUserid().equals(
						tempList.get(i).get("fromid"))) {
					detailList.add(tempList.get(i));
				}
			}
			break;

		}
		// Runs for every click, including back and search, after any tab has rebuilt detailList.
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both lists are emptied only when the search returns data and a new query is sent. A
		// cancel with no data keeps the shown trades.
		switch (requestCode) {
		case RESULT_CODE_TARNSACTION_SEARCH:
			if (data != null) {
				detailList.clear();
				tempList.clear();
				adapter.notifyDataSetChanged();
				int id = data.getIntExtra("accounttype", 0);
				// The default start is 3600 * 1000 * 30 = 108,000,000 ms, which is 30 hours before
				// now and still fits in an int. The default end is now, and the default type is 0.
				long starttime = data.getLongExtra("starttime", new Date()
						.getTime() - 3600 * 1000 * 30);
				long endtime = data.getLongExtra("endtime", new Date().getTime());
				AccountHelper helper = new AccountHelper(this);
				// This query shows no progress indicator; its reply is handled by message 12 just
				// like the first one.
				helper.getTradeDetail(String.valueOf(id),
						String.valueOf(starttime), String.valueOf(endtime),
						mHandler);
			}
			break;

		default:
			break;
		}
		return;
	}

	/**
	 * Called by CustomHandler after each message to drop still-queued messages with the same what.
	 */
	public void remove(Message msg) {

		mHandler.removeMessages(msg.what);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears all pending messages so no reply reaches this activity after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; once it is collected,
	 * messages are ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<TurnoverDetailActivity> mActivity;

		public CustomHandler(TurnoverDetailActivity activity) {
			mActivity = new WeakReference<TurnoverDetailActivity>(activity);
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
