/*
 * Robolectric tests of the cash and gift account screens, against a backend server started before
 * and stopped after each test. account creates a user, logs in and funds it through Operator. The
 * open helpers either build a screen directly or click a view and return the activity it starts.
 * waitText, rows and cell poll and read views until asynchronous loads finish. The tests add a
 * bank card and leave a top-up unpaid, buy gifts after a refused wrong pay password, give a gift
 * and check both sides' histories, and check that a cancelled trade search keeps the listed
 * trades.
 */
package org.evtenix.main.self;

import static org.galvomex.AppTestSupport.createAccount;
import static org.galvomex.AppTestSupport.login;
import static org.galvomex.AppTestSupport.pay;
import static org.galvomex.AppTestSupport.startedActivity;
import static org.galvomex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.evtenix.main.MainApplication;
import org.evtenix.main.self.cashaccount.AddCardActivity;
import org.evtenix.main.self.cashaccount.BalanceActivity;
import org.evtenix.main.self.cashaccount.BankCardListActivity;
import org.evtenix.main.self.cashaccount.CashAccountActivity;
import org.evtenix.main.self.cashaccount.ReChargeActivity;
import org.evtenix.main.self.cashaccount.TradeDetailActivity;
import org.evtenix.main.self.cashaccount.TradeSearchActivity;
import org.evtenix.main.self.giftaccount.GiftAccountActivity;
import org.evtenix.main.self.giftaccount.GiftBuyActivity;
import org.evtenix.main.self.giftaccount.GiftPayActivity;
import org.evtenix.main.self.giftaccount.GiftTransactionSuccess;
import org.evtenix.main.self.giftaccount.GiveGiftActivity;
import org.evtenix.main.self.giftaccount.GiveGiftSelectFriendActivity;
import org.evtenix.main.self.giftaccount.StockBalanceActivity;
import org.evtenix.main.self.giftaccount.TurnoverDetailActivity;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.AppTestSupport;
import org.galvomex.R;
import org.galvomex.backend.BackendServer;
import org.galvomex.backend.Operator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.yx.common.lib.core.utils.MD5AndKL;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

/** The cash account and the gift account, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest
{
	private BackendServer server;

	@Before
	public void start() throws Exception
	{
		server = AppTestSupport.startServer();
	}

	@After
	public void stop()
	{
		AppTestSupport.stopServer();
	}

	/** A logged-in account with 100 in cash, a pay password "123456" and the gift kind 鲜花 at 5 a 束. */
	private String account(String user) throws Exception
	{
		createAccount(user, "pw1", new HashMap<String, String>());
		login(user, "pw1");
		String uid = MainApplication.getInstance().getUserid();
		// Kind 1 holds the cash that BalanceActivity shows as 100. Gift kind 6, 鲜花, costs 5 per 束,
		// so buying 2 costs 10 and leaves 90, as the second test checks.
		Operator.giftKind(server, 6, "鲜花", 5, "束");
		Operator.credit(server, uid, 1, 100);
		Operator.payPassword(server, uid, MD5AndKL.MD5("123456"));
		return uid;
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> cls)
	{
		// Clearing the queue first makes the started activity the one this click opens, not one
		// queued earlier.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		from.findViewById(id).performClick();
		return startedActivity(from, cls);
	}

	private static <T extends Activity> T open(Class<T> cls)
	{
		// setup() takes the activity through create, start and resume, so its views exist and its
		// loads have begun.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static void waitText(final Activity activity, final int id, final String text)
	{
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call()
			{
				// Polls until the view's whole text equals text; a partial match keeps it waiting.
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		});
	}

	/** The list's rows once it has at least one. */
	private static ListView rows(Activity activity, int id)
	{
		final ListView list = (ListView) activity.findViewById(id);
		waitUntil("rows", new Callable<Boolean>() {
			public Boolean call()
			{
				// A null adapter means the list has not loaded yet, and an empty one also keeps it
				// waiting, so callers can read row 0 afterwards.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	private static String cell(ListView list, int position, int id)
	{
		// Builds the row view fresh, with no convertView, and reads one TextView from it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void addedCardIsListedAndTopUpStaysUnpaid() throws Exception
	{
		account("carol1");
		BalanceActivity balance = open(open(CashAccountActivity.class), R.id.balance_btn, BalanceActivity.class);
		waitText(balance, R.id.cash_balance, "100");
		final AddCardActivity add = open(open(balance, R.id.mycard_rl, BankCardListActivity.class), R.id.addfriend_btn, AddCardActivity.class);
		((TextView) add.findViewById(R.id.cardname_text)).setText("Carol");
		((TextView) add.findViewById(R.id.cardnumber_text)).setText("6222020200112233");
		add.findViewById(R.id.bankcard_add_btn).performClick();
		// The add screen finishing signals that the card was accepted.
		waitUntil("the card added", new Callable<Boolean>() {
			public Boolean call()
			{
				return add.isFinishing();
			}
		});
		// The card list is opened again so that it loads with the new card; its rows are maps
		// keyed by cardno.
		ListView cards = rows(open(balance, R.id.mycard_rl, BankCardListActivity.class), R.id.card_list);
		assertEquals("6222020200112233", ((Map<?, ?>) cards.getItemAtPosition(0)).get("cardno"));
		final Spinner kinds = (Spinner) open(open(balance, R.id.cashaccountbalance_rl, TradeDetailActivity.class), R.id.addfriend_btn,
				TradeSearchActivity.class).findViewById(R.id.search_type_spinner);
		// Only checks that the search screen's account kinds load.
		waitUntil("the account kinds", () -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 0);

		ReChargeActivity recharge = open(balance, R.id.rechargeable_rl, ReChargeActivity.class);
		((TextView) recharge.findViewById(R.id.recharge_amount_text)).setText("50");
		recharge.findViewById(R.id.recharge_submit_btn).performClick();
		// Submitting 50 without paying must report the top-up as unpaid and leave the balance at
		// 100.
		waitText(recharge, R.id.recharge_msg, "充值未完成：未支付");
		waitText(open(BalanceActivity.class), R.id.cash_balance, "100");
	}

	@Test
	public void boughtGiftIsInStockAndHistoryAndWrongPayPasswordIsRefused() throws Exception
	{
		account("carol2");
		GiftBuyActivity buy = open(open(GiftAccountActivity.class), R.id.giftbuy_btn, GiftBuyActivity.class);
		ListView gifts = rows(buy, R.id.gifts_ls);
		View row = gifts.getAdapter().getView(0, null, gifts);
		// Two clicks on gift_add set 2 束 of the first gift, costing 10 in cash at 5 each.
		row.findViewById(R.id.gift_add).performClick();
		row.findViewById(R.id.gift_add).performClick();
		buy.findViewById(R.id.cashpay_btn).performClick();
		GiftPayActivity pay = startedActivity(buy, GiftPayActivity.class);
		((TextView) pay.findViewById(R.id.gift_buy_pay_pwd_text)).setText("654321");
		// A wrong password must show 支付密码错误 and keep the pay screen open; pay then enters the
		// correct password on that same screen.
		pay.findViewById(R.id.to_buy_btn).performClick();
		waitText(pay, R.id.error_msg, "支付密码错误");
		pay(buy, pay, "123456");
		assertEquals("恭喜您购买成功", ((TextView) startedActivity(buy, GiftTransactionSuccess.class).findViewById(R.id.transaction_type)).getText().toString());

		assertEquals("2", cell(rows(open(StockBalanceActivity.class), R.id.gifts_ls), 0, R.id.gift_balance));
		ListView history = rows(open(TurnoverDetailActivity.class), R.id.accountdetails_list);
		// The purchase appears as two rows: the gifts gained at position 0 and the 10 = 2 × 5 in
		// cash spent at position 1.
		assertEquals("2束鲜花", cell(history, 0, R.id.trademoney));
		assertEquals("10元现金", cell(history, 1, R.id.trademoney));
		waitText(open(BalanceActivity.class), R.id.cash_balance, "90");
	}

	@Test
	public void givenGiftIsInBothHistories() throws Exception
	{
		createAccount("dave3", "pw1", new HashMap<String, String>());
		String uid = account("carol3");
		// Kind 6 is credited 3 so the giver holds 鲜花 to give.
		Operator.credit(server, uid, 6, 3);
		GiveGiftSelectFriendActivity select = open(GiveGiftSelectFriendActivity.class);
		((TextView) select.findViewById(R.id.search_actv)).setText("dave3");
		select.findViewById(R.id.search_btn).performClick();
		GiveGiftActivity give = startedActivity(select, GiveGiftActivity.class);
		ListView gifts = rows(give, R.id.gift_list);
		// Selecting row 0 and pressing gift_add once more gives the 2 束 that both histories then
		// show.
		gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
		give.findViewById(R.id.gift_add).performClick();
		give.findViewById(R.id.cashpay_btn).performClick();
		pay(give, startedActivity(give, GiftPayActivity.class), "123456");
		assertEquals("恭喜您赠送成功", ((TextView) startedActivity(give, GiftTransactionSuccess.class).findViewById(R.id.transaction_type)).getText().toString());
		assertEquals("2束鲜花", cell(rows(open(TurnoverDetailActivity.class), R.id.accountdetails_list), 0, R.id.trademoney));

		// The connection manager is reset before logging in as the receiver, and loggedInUser
		// confirms the switch before the receiver's history is read.
		XmppConnectionManager.getInstance().reset(RuntimeEnvironment.getApplication());
		login("dave3", "pw1");
		assertEquals("dave3", AppTestSupport.loggedInUser());
		ListView history = rows(open(TurnoverDetailActivity.class), R.id.accountdetails_list);
		assertEquals("赠送礼品", cell(history, 0, R.id.tradename));
		assertEquals("2束鲜花", cell(history, 0, R.id.trademoney));
	}

	@Test
	public void cancelledTradeSearchKeepsShownTrades() throws Exception
	{
		account("carol4");
		GiftBuyActivity buy = open(open(GiftAccountActivity.class), R.id.giftbuy_btn, GiftBuyActivity.class);
		ListView gifts = rows(buy, R.id.gifts_ls);
		gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.gift_add).performClick();
		buy.findViewById(R.id.cashpay_btn).performClick();
		pay(buy, startedActivity(buy, GiftPayActivity.class), "123456");

		// One gift purchase means exactly one trade in the cash account's details.
		TradeDetailActivity detail = open(open(BalanceActivity.class), R.id.cashaccountbalance_rl, TradeDetailActivity.class);
		ListView trades = rows(detail, R.id.accountdetails_list);
		TradeSearchActivity search = open(detail, R.id.addfriend_btn, TradeSearchActivity.class);
		// receiveResult hands TradeDetailActivity a cancelled result with no data, as if the
		// search screen had closed without searching. Its list must still hold the one 购买礼品 trade.
		shadowOf(detail).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals(1, trades.getAdapter().getCount());
		assertEquals("购买礼品", cell(trades, 0, R.id.tradename));
	}
}
