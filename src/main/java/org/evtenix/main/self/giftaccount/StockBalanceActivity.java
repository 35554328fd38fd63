/*
 * Shows the user's balance for each gift account type in a list, with exchange and send actions on
 * each row. onCreate binds the views and, when the XMPP connection is authenticated, asks
 * AccountHelper for the account types, whose replies arrive on mHandler. CustomHandler passes each
 * message to handleMessage. The type list (message 8) fills accountTypeList and then starts the
 * balance request, and that reply (message 11) sets the amounts and builds the adapter over the
 * same list. The two requests must run in that order because balances are matched by id against
 * types already in the list.
 */
package org.evtenix.main.self.giftaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.bean.Accounttype;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 礼品余数
 */
@SuppressLint("ResourceAsColor")
public class StockBalanceActivity extends YSBaseActivity implements
		OnClickListener {
	/**
	 * Rebuilt on every balance reply (message 11), so the rows reflect the latest amounts.
	 */
	private GiftBaseAdapter adapter;
	private ListView gifts_ls;
	/**
	 * Filled by message 8 and given amounts by message 11; the adapter is handed this same list
	 * reference, not a copy.
	 */
	private List<Accounttype> accountTypeList;
	/**
	 * Read once in init from the application and sent as the uid of the balance request.
	 */
	private String userid;
	private MainApplication application;
	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private LinearLayout progress;
	private LinearLayout netremind_ll;
	private LinearLayout cashpay_layout;

	private String mPageName = StockBalanceActivity.class.getSimpleName();

	/**
	 * Created in the field initializer, before onCreate runs, so it can already take replies from
	 * the request started there.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_gift_list);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		context = this;
		// init must run first: getAccounttype needs context and progress, and the replies touch
		// gifts_ls and accountTypeList.
		init();
		getAccounttype();

	}

	private void init() {
		application = MainApplication.getInstance();
		cashpay_layout = (LinearLayout) findViewById(R.id.cashpay_layout);
		userid = application.getUserid();
		accountTypeList = new ArrayList<Accounttype>();
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		progress = (LinearLayout) findViewById(R.id.progressbar_linear);
		title.setText("礼品余数");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);
		cashpay_layout.setVisibility(View.GONE);
		gifts_ls = (ListView) findViewById(R.id.gifts_ls);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		netremind_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
	}

	// 获得账户类型
	private void getAccounttype() {
		// When not authenticated, no request is sent and the list stays empty; onResume then shows
		// netremind_ll, and nothing here retries later.
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			progress.setVisibility(View.VISIBLE);
			AccountHelper helper = new AccountHelper(this);
			helper.getAccountType(mHandler);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the reminder follows the connection state, but a reconnect
		// does not reload the list.
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
		MobclickAgent.onPageStart(mPageName); // PageName同onPageStart的“page_name”参数保持一致

		MobclickAgent.onResume(this);

	}

	public void onPause() {

		super.onPause();

		MobclickAgent.onPageEnd(mPageName);

		MobclickAgent.onPause(this);
	};

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			
			ReIQ reIQ = (ReIQ) msg.obj;
			
	
			List<ReItem> items = reIQ.getItems();

			if (items.size() == 0) {
				

			}
			

			break;

		case 5:
			progress.setVisibility(View.GONE);
			break;
		case 8:
			// Map values are read as Strings; parseInt throws NumberFormatException on a missing
			// or non-numeric id or typevalue.
			List<ReItem> itemtypes = (List<ReItem>) msg.obj;
			if (itemtypes.size() != 0) {
				for (ReItem rei : itemtypes) {
					Accounttype accounttype = new Accounttype();
					int id = Integer.parseInt((String) rei.getMap().get("id"));
					// Type 1 is never added, so any balance item for id 1 in message 11 finds no
					// match and is dropped.
					if (id == 1) {
						continue;
					}
					accounttype.setId(id);
					accounttype.setTypename((String) rei.getMap().get(
							"typename"));
					accounttype.setTypevalue(Integer.parseInt((String) rei
							.getMap().get("typevalue")));
					accounttype
							.setCurrency((String) rei.getMap().get("currency"));
					accountTypeList.add(accounttype);
				}
				// Balances are requested only after the types are in place; an empty type list
				// sends no balance request.
				getBalance();
			}
			break;
		case 11:
			List<ReItem> balanceItems = (List<ReItem>) msg.obj;
			for (ReItem rei : balanceItems) {
				Map<String, Object> itemAttribute = rei.getMap();
				// The attribute goes through String.valueOf first, so it parses whether the map
				// holds a String or a number.
				int accounttype = Integer.valueOf(String.valueOf(itemAttribute
						.get("accounttype")));
				// Each balance is compared with every entry. A balance whose type is not in the
				// list is ignored, two balances for the same type leave the later amount, and a
				// type with no balance item keeps the amount Accounttype started with.
				for (int i = 0; i < accountTypeList.size(); i++) {
					if (accounttype == accountTypeList.get(i).getId()) {
						accountTypeList
								.get(i)
								.setAmount(
										new BigDecimal(itemAttribute.get(
												"amount").toString()));

					}

				}

			}

			// A fresh adapter is set on each balance reply instead of notifying the old one.
			adapter = new GiftBaseAdapter(context, accountTypeList);
			gifts_ls.setAdapter(adapter);
			progress.setVisibility(View.GONE);
			break;
		}
	}

	private void getBalance() {
		AccountHelper helper = new AccountHelper(context);
		helper.getAccountBalanceByUid(userid, mHandler);
	}

	@SuppressLint("ResourceAsColor")
	private class GiftBaseAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<Accounttype> accountTypeList;

		public GiftBaseAdapter(Context context, List<Accounttype> accountTypeList) {
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.accountTypeList = accountTypeList;
		}

		@Override
		public int getCount() {
			return accountTypeList == null ? 0 : accountTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return accountTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View converView,
                            ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Listeners are attached only when a row is first inflated. They do not depend on
			// position, so a recycled row still works for whatever item it shows.
			if (converView == null) {
				converView = inflater.inflate(
						R.layout.main_tab_self_gift_inventory_balance_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.gift_image = (ImageView) converView
						.findViewById(R.id.gift_image);
				viewHolder.gift_name = (TextView) converView
						.findViewById(R.id.gift_name);
				viewHolder.gift_balance = (TextView) converView
						.findViewById(R.id.gift_balance);
				viewHolder.gift_currency = (TextView) converView
						.findViewById(R.id.gift_currency);
				viewHolder.giftexchange_img = (ImageView) converView
						.findViewById(R.id.giftexchange_img);
				viewHolder.giftsend_img = (ImageView) converView
						.findViewById(R.id.giftsend_img);
				viewHolder.giftsend_txt = (TextView) converView
						.findViewById(R.id.giftsend_txt);
				viewHolder.giftexchange_txt = (TextView) converView
						.findViewById(R.id.giftexchange_txt);
				viewHolder.giftexchange_ll = (LinearLayout) converView
						.findViewById(R.id.giftexchange_ll);
				viewHolder.send_gift_ll = (LinearLayout) converView
						.findViewById(R.id.send_gift_ll);
				converView.setTag(viewHolder);

				viewHolder.giftexchange_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// 跳到兑换界面
						Intent intent = new Intent();
						intent.setClass(context, GiftCheckActivity.class);

						startActivity(intent);
					}
				});
				viewHolder.send_gift_ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// 跳到赠送界面
						startActivity(new Intent(context, GiveGiftSelectFriendActivity.class));
					}
				});

			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			getResources().getIdentifier("candy", "drawable",
					"org.evtenix");
			// Ids outside 2 to 10 clear the picture, so a recycled row does not keep the previous
			// item's image.
			switch (accountTypeList.get(position).getId()) {
			case 2:
				viewHolder.gift_image
						.setBackgroundResource(R.drawable.goldcoin);
				break;
			case 3:
				viewHolder.gift_image
						.setBackgroundResource(R.drawable.silvercoin);
				break;
			case 4:
				viewHolder.gift_image.setBackgroundResource(R.drawable.rose);
				break;
			case 5:
				viewHolder.gift_image.setBackgroundResource(R.drawable.giftbox);
				break;
			case 6:
				viewHolder.gift_image.setBackgroundResource(R.drawable.flowers);
				break;
			case 7:
				viewHolder.gift_image
						.setBackgroundResource(R.drawable.movietickets);
				break;
			case 8:
				viewHolder.gift_image.setBackgroundResource(R.drawable.coffer);
				break;
			case 9:
				viewHolder.gift_image
						.setBackgroundResource(R.drawable.chocolate);
				break;
			case 10:
				viewHolder.gift_image.setBackgroundResource(R.drawable.candy);
				break;
			default:
				viewHolder.gift_image.setBackgroundResource(0);
				break;
			}
			viewHolder.gift_name.setText(accountTypeList.get(position)
					.getTypename()); // 礼品名字

			// intValue drops the fraction. An amount of 0.9 shows as 0 and disables both actions,
			// while 1.5 shows as 1 and enables them.
			int amount = accountTypeList.get(position).getAmount().intValue();
			if (1 > amount) {

				// setOnClickListener made these layouts clickable, and setClickable(false) makes
				// them ignore taps while keeping the listener. Both branches set the state every
				// time, so a recycled row never keeps the previous item's state.
				viewHolder.giftexchange_ll.setClickable(false);
				viewHolder.giftexchange_img
						.setBackgroundResource(R.drawable.giftexchange_disable);

				viewHolder.send_gift_ll.setClickable(false);
				viewHolder.giftsend_img
						.setBackgroundResource(R.drawable.btn_send_blessings_fs_disable);

			} else {
				viewHolder.giftexchange_ll.setClickable(true);
				viewHolder.giftexchange_img
						.setBackgroundResource(R.drawable.giftexchange);

				viewHolder.send_gift_ll.setClickable(true);
				viewHolder.giftsend_img
						.setBackgroundResource(R.drawable.btn_send_blessings_fs);

			}

			viewHolder.gift_balance.setText(String.valueOf(amount)); // 礼品余数
			viewHolder.gift_currency.setText(accountTypeList.get(position)
					.getCurrency()); // 礼品单位

			return converView;
		}

		/**
		 * Caches a row's child views so reused rows skip repeated findViewById calls.
		 */
		private class ViewHolder {
			ImageView gift_image, giftexchange_img, giftsend_img;
			TextView gift_name, gift_balance, gift_currency, giftsend_txt,
					giftexchange_txt;
			LinearLayout giftexchange_ll, send_gift_ll;

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reg_back_btn_custom:
			finish();
			break;
		case R.id.addfriend_btn:
			getBalance();
			break;
		}

	}

	/**
	 * Called by CustomHandler after each message. It drops any still-queued messages with the same
	 * what, so a duplicate reply is not handled twice.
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
	 * Holds the activity weakly so queued messages do not keep a finished activity in memory; once
	 * it is collected, messages are ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<StockBalanceActivity> mActivity;

		public CustomHandler(StockBalanceActivity activity) {
			mActivity = new WeakReference<StockBalanceActivity>(activity);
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
