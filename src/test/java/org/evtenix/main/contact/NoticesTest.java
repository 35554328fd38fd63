/*
 * Robolectric tests cover the notice lists behind the special-contact screen and paying a merchant
 * after an offer code, each against a backend server started and stopped around it. The first test
 * seeds two operator notices, has one account give another a gift, and checks the 朋友 tab badge and
 * the trade, system and help rows for both accounts. The second test signs an offer through the
 * QR-code screen, sends its code to the merchant, follows the settlement dialog into the trade
 * notices and pays from there. It expects the payment to be refused and the merchant to see one
 * conversation after logging in. Helpers log in with the service started, wait for the next
 * started activity and read notice rows.
 */
package org.evtenix.main.contact;

import static org.galvomex.AppTestSupport.createAccount;
import static org.galvomex.AppTestSupport.pay;
import static org.galvomex.AppTestSupport.startedActivity;
import static org.galvomex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.CommunicationFragment;
import org.evtenix.main.self.giftaccount.GiftPayActivity;
import org.evtenix.main.self.giftaccount.GiveGiftActivity;
import org.evtenix.main.self.giftaccount.GiveGiftSelectFriendActivity;
import org.evtenix.main.self.giftaccount.PayForBussinessActivity;
import org.evtenix.main.service.CoreService;
import org.evtenix.main.share.FastCooperationSimpleShareActivity;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.share.self.ShareSelfRichScanActivity;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.utils.MD5AndKL;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.main.pulltorefresh.PullToRefreshListView;

/** The service accounts' notices, raised by trades, offer codes and the operator, and paying a merchant. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest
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

	@Test
	public void giftAndOperatorNoticesAreListedUnderTheirRowsAndCounted() throws Exception
	{
		createAccount("dave9", "pw1", new HashMap<String, String>());
		createAccount("carol9", "pw1", new HashMap<String, String>());
		// The assertions below show the 33401 notice listed under systemtips_rl and the 33403
		// notice under userhelp_rl.
		Operator.notice(server, "carol9", "33401", "今晚十点系统维护");
		Operator.notice(server, "carol9", "33403", "优惠码在分享卡片上领取");
		MainActivity main = logIn("carol9");
		String uid = MainApplication.getInstance().getUserid();
		// Gift kind 6 is created at 5 per 束 and the account is credited 3 of it. The pay password
		// is stored as the MD5 of 123456, which the payment step later enters.
		Operator.giftKind(server, 6, "鲜花", 5, "束");
		Operator.credit(server, uid, 6, 3);
		Operator.payPassword(server, uid, MD5AndKL.MD5("123456"));

		// carol gives dave one bunch of flowers
		GiveGiftSelectFriendActivity select = Robolectric.buildActivity(GiveGiftSelectFriendActivity.class).setup().get();
		((TextView) select.findViewById(R.id.search_actv)).setText("dave9");
		select.findViewById(R.id.search_btn).performClick();
		GiveGiftActivity give = startedActivity(select, GiveGiftActivity.class);
		ListView gifts = (ListView) give.findViewById(R.id.gift_list);
		// The adapter appears only once the gift list has loaded; clicking row 0 then picks the
		// first gift.
		waitUntil("the gifts", () -> gifts.getAdapter() != null && gifts.getAdapter().getCount() > 0);
		gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
		give.findViewById(R.id.cashpay_btn).performClick();
		pay(give, startedActivity(give, GiftPayActivity.class), "123456");

		// The badge 朋友(3) counts the two operator notices plus the trade notice for the gift. The
		// receiver's badge below counts only that receiver's trade notice, giving 朋友(1).
		waitUntil("the badge", () -> "朋友(3)".equals(tabText(main)));
		SpecialContactActivity special = Robolectric.buildActivity(SpecialContactActivity.class).setup().get();
		assertEquals(View.VISIBLE, special.findViewById(R.id.helpnotify_image).getVisibility());
		// Row 0 of the trade list is the giver's side of the gift; the receiver's row, checked
		// below, names the giver instead.
		assertEquals("赠送礼品：支出1束鲜花，给dave9", notices(special, R.id.tradetips_rl).get(0));
		assertEquals("[今晚十点系统维护]", notices(special, R.id.systemtips_rl).toString());
		assertEquals("[优惠码在分享卡片上领取]", notices(special, R.id.userhelp_rl).toString());

		// logIn resets the connection manager and starts the service again, so the badge and rows
		// that follow belong to the receiver's session.
		MainActivity daves = logIn("dave9");
		waitUntil("dave's badge", () -> "朋友(1)".equals(tabText(daves)));
		special = Robolectric.buildActivity(SpecialContactActivity.class).setup().get();
		assertEquals("赠送礼品：收入1束鲜花，来自carol9", notices(special, R.id.tradetips_rl).get(0));
	}

	@Test
	public void sentOfferCodeIsSettledByAPaymentThatIsNotMade() throws Exception
	{
		createAccount("bobby9", "pw1", new HashMap<String, String>());
		createAccount("carol8", "pw1", new HashMap<String, String>());
		logIn("bobby9");
		String merchant = MainApplication.getInstance().getUserid();
		logIn("carol8");
		String uid = MainApplication.getInstance().getUserid();
		Operator.credit(server, uid, 1, 100);
		Operator.payPassword(server, uid, MD5AndKL.MD5("123456"));

		// carol signs with the merchant by its QR code and shares the offer
		String offer = "{\"sellerid\":\"" + merchant + "\",\"sellername\":\"bobby9\",\"preferid\":\"601\",\"agreenmentid\":\"601\","
				+ "\"prefertitle\":\"满百减二十\",\"cid\":\"1000000\"}";
		// The offer JSON carries the merchant's uid as sellerid. The dialog below quotes its
		// prefertitle 满百减二十 along with the merchant's name.
		Activity scan = Robolectric.buildActivity(ShareSelfRichScanActivity.class, new Intent().putExtra("friend_json", offer)).setup().get();
		// A non-empty tvName shows that signing with the merchant has finished.
		waitUntil("signing", () -> ((TextView) scan.findViewById(R.id.tvName)).getText().length() > 0);
		scan.findViewById(R.id.btnShare).performClick();
		Activity quick = startedActivity(scan, FastCooperationSimpleShareActivity.class);
		quick.findViewById(R.id.btnShare).performClick();
		Intent detail = next();
		// The share bean comes from the extras of the screen the quick share started. It is given
		// the cooperid from the quick-share intent, which must hold a numeric string or
		// Integer.valueOf throws.
		CommendBean share = ((LinkedList<CommendBean>) detail.getSerializableExtra("listbean")).get(0);
		share.setCooperid(Integer.valueOf(quick.getIntent().getStringExtra("cooperid")));

		// the share's offer code goes to the merchant: the settlement's dialog leads to the trade notices
		Activity code = Robolectric.buildActivity(GeneralQRCodeActivity.class, new Intent().putExtra("uid", uid).putExtra("bean", share)).setup().get();
		code.findViewById(R.id.sendCode).performClick();
		waitUntil("the settlement dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("商家bobby9已收到您的优惠码，请支付「满百减二十」的消费",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok).performClick();
		Intent list = next();
		// The dialog's OK must open NotifyListActivity with type 2.
		assertEquals(2, list.getIntExtra("type", 0));
		NotifyListActivity trades = Robolectric.buildActivity(NotifyListActivity.class, list).setup().get();
		ListView rows = ((PullToRefreshListView) trades.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// texts skips adapter position 0, so texts(rows).get(0) is adapter row 1, the same row
		// that performItemClick(null, 1, 0) opens next.
		assertTrue(texts(rows).get(0).startsWith("「满百减二十」待支付，交易验证单号："));
		rows.performItemClick(null, 1, 0);
		PayForBussinessActivity pay = startedActivity(trades, PayForBussinessActivity.class);
		// The balance shows the 100 credited under kind 1 above; 80 is then entered and paid with
		// the correct password.
		waitUntil("the balance", () -> "100".equals(((TextView) pay.findViewById(R.id.remain_amount)).getText().toString()));
		((TextView) pay.findViewById(R.id.pay_for_bussiness_et)).setText("80");
		pay.findViewById(R.id.pay_btn).performClick();
		pay(pay, startedActivity(pay, GiftPayActivity.class), "123456");
		// Even with the correct password, the payment is expected to end in the toast 交易失败!.
		waitUntil("the refusal", () -> "交易失败!".equals(ShadowToast.getTextOfLatestToast()));

		// the merchant learns at login that carol accepted its offer
		logIn("bobby9");
		ListView chats = (ListView) Robolectric.buildActivity(ContactActivity.class).setup().get().findViewById(R.id.chat_list);
		// The merchant, logged in again, must see exactly one conversation row.
		waitUntil("the merchant's conversation row", () -> chats.getAdapter() != null && chats.getAdapter().getCount() == 1);
	}

	/** Logs in through the login screen, the service starting as the main screen asks. */
	private static MainActivity logIn(String username)
	{
		// The manager is reset before every login, including a second login within one test.
		// CoreService is then created and started by hand once the main screen is up.
		XmppConnectionManager.getInstance().reset(RuntimeEnvironment.getApplication());
		MainActivity main = AppTestSupport.login(username, "pw1");
		Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
		return main;
	}

	private static Intent next()
	{
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it polled.
		// getNextStartedActivity removes the intent from the queue, so each call consumes one
		// started screen.
		waitUntil("a started screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String tabText(MainActivity main)
	{
		// The tab's label is read through two shadows: the TabHost's shadow finds the spec tagged
		// 朋友, and that spec's shadow yields its indicator view.
		return ((TextView) shadowOf(shadowOf(main.getTabHost()).getSpecByTag("朋友")).getIndicatorAsView()).getText().toString();
	}

	/** Opens a row of 特服号 and reads the notices it lists. */
	private static List<String> notices(SpecialContactActivity special, int row)
	{
		// Clearing the queue makes startedActivity pick up the list that this row's click opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		special.findViewById(row).performClick();
		NotifyListActivity list = startedActivity(special, NotifyListActivity.class);
		return texts(((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView());
	}

	private static List<String> texts(ListView rows)
	{
		List<String> out = new ArrayList<String>();
		// Position 0 is skipped, so an adapter count of 5 yields the texts of rows 1 to 4. A count
		// of 1 yields an empty list.
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			out.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.notifycontent_text)).getText().toString());
		}
		return out;
	}
}
