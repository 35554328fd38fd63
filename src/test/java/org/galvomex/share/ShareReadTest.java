/*
 * Befriends two accounts over plain XMPP clients, then has "pub" publish three recommendations and
 * a public number through custom IQ actions. The tests then drive the share screens in the app as
 * "reader". ask turns key/value pairs into a ReIQ, sends it on a connection and waits for the
 * reply with the same packet id; setUp uses it to publish, and the tests use it to check server
 * state. Screens are followed by taking the next started intent and building that activity, so
 * every click must start exactly the screen the next step expects.
 */
package org.galvomex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.share.ShareActivity;
import org.evtenix.main.share.ShareBDMapLocalSearchActivity;
import org.evtenix.main.share.ShareCommendDetailFragmentActivity;
import org.evtenix.main.share.ShareDelicacyAllActivity;
import org.evtenix.main.share.ShareDelicacyCommentActivity;
import org.evtenix.main.share.ShareDelicacyTransmitActivity;
import org.evtenix.main.share.ShareDelicacyUseActivity;
import org.evtenix.main.share.self.ShareSelfCollectActivity;
import org.evtenix.main.share.self.ShareSelfDelicacyReportActivity;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.sql.dao.common.HotCategoryBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.galvomex.AppTestSupport;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A friend ("pub") published three recommendations; "reader" finds them on the
 * Discover tab and the map, opens one, comments, likes, forwards, reports and keeps it as a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareReadTest
{
	/**
	 * Stays connected for the whole test so ask can query the server as the publisher; it is
	 * closed in tearDown before the server stops.
	 */
	private XMPPConnection pub;

	@Before
	public void setUp() throws Exception
	{
		// Set before the server and any activity start, and cleared in tearDown so the value does
		// not carry into later test classes in the same JVM.
		System.setProperty("galvomex.location.city", "深圳市");
		AppTestSupport.startServer();
		AppTestSupport.createAccount("reader", "pw123456", new HashMap<String, String>());
		AppTestSupport.createAccount("pub", "pw123456", new HashMap<String, String>());
		pub = AppTestSupport.client("pub", "pw123456");
		XMPPConnection reader = AppTestSupport.client("reader", "pw123456");
		// Both rosters accept every subscription and entries are added in both directions, so each
		// account ends up on the other's roster.
		befriend(pub, reader, "reader");
		befriend(reader, pub, "pub");
		// The reader's raw client is closed before the app logs in as that account.
		AppTestSupport.disconnect(reader);
		// get(0) throws if the reply has no items; the id comes back under "userid" and is passed
		// as a string.
		String uid = ask(pub, "get_userid", "username", "pub").get(0).get("userid").toString();
		// Two cards use category 1010000, the one search() opens, and the hotel uses another,
		// which is why the 美食 list expects exactly two titles.
		publish(uid, 1010000, "老街面馆", "牛肉面很香", 440300);
		publish(uid, 1010000, "川味火锅", "麻辣锅底", ""); // a quick share: online, no region
		publish(uid, 2000000, "海景酒店", "看得见海", 440300);
		// This public number is the single entry the hot grid is expected to show.
		ask(pub, "add_publicnumber", "uid", uid, "pname", "老街美食号");
	}

	@After
	public void tearDown()
	{
		AppTestSupport.disconnect(pub);
		AppTestSupport.stopServer();
		System.clearProperty("galvomex.location.city");
	}

	@Test
	public void discoverTabListsByCategoryAndKeywordSearchOpensDetail() throws Exception
	{
		MainActivity main = AppTestSupport.login("reader", "pw123456");
		ActivityController<ShareActivity> tab = Robolectric.buildActivity(ShareActivity.class);
		// With the parent set before setup(), any getParent() call made while the tab is created
		// returns the logged-in main screen.
		shadowOf(tab.get()).setParent(main);
		ShareActivity share = tab.setup().get();
		ListView categories = (ListView) share.findViewById(R.id.category_listview);
		// titles also reads the recommendation rows of the hot list, so all three cards show there
		// whatever their category.
		AppTestSupport.waitUntil("the hot categories", () -> titles(categories.getAdapter()).containsAll(Arrays.asList("老街面馆", "川味火锅", "海景酒店")));
		GridView hot = (GridView) share.findViewById(R.id.hot_gridview);
		AppTestSupport.waitUntil("the hot columns", () -> hot.getAdapter() != null && hot.getAdapter().getCount() == 1);
		StringBuilder column = new StringBuilder();
		// Collects every text in the one column's view, since the name may sit in any child.
		texts(hot.getAdapter().getView(0, null, hot), column);
		assertTrue(column.toString().contains("老街美食号"));

		share.findViewById(R.id.share_activity_meishi).performClick();
		ShareDelicacyAllActivity all = started(ShareDelicacyAllActivity.class);
		ListView results = (ListView) all.findViewById(R.id.search_list_view);
		AppTestSupport.waitUntil("the 美食 list", () -> titles(results.getAdapter()).size() == 2);
		assertTrue(titles(results.getAdapter()).containsAll(Arrays.asList("老街面馆", "川味火锅")));

		// "火锅" matches only the hot pot card, which openDetail requires.
		ShareCommendDetailFragmentActivity detail = openDetail(all, "火锅");
		assertEquals("川味火锅", text(detail, R.id.commend_detail_title));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void commentLikeAndForwardFromTheDetailPage() throws Exception
	{
		AppTestSupport.login("reader", "pw123456");
		ShareCommendDetailFragmentActivity detail = openDetail(search(), "面馆");
		// The intent carries the list of cards under "listbean"; the first card's server id is
		// what the direct server queries below filter on, and the cast is unchecked.
		String id = String.valueOf(((List<CommendBean>) detail.getIntent().getSerializableExtra("listbean")).get(0).getServerid());

		// a comment shows in the list and can be deleted
		detail.findViewById(R.id.commend_detail_commentcount).performClick();
		ShareDelicacyCommentActivity comment = started(ShareDelicacyCommentActivity.class);
		((EditText) comment.findViewById(R.id.share_tab_friend_comment_reason)).setText("面很筋道");
		comment.findViewById(R.id.share_tab_friend_comment_confirm).performClick();
		AppTestSupport.waitUntil("the comment sent", comment::isFinishing);
		// A fresh instance is built from the finished screen's own intent, so its list is filled
		// again instead of being read from the finished one.
		comment = Robolectric.buildActivity(ShareDelicacyCommentActivity.class, comment.getIntent()).setup().get();
		ListView comments = list(comment);
		AppTestSupport.waitUntil("the comment listed", () -> rows(comments).contains("面很筋道"));
		rowView(comments, 0).findViewById(R.id.share_tab_friend_comment_del).performClick();
		// Deletion is checked on the server through the publisher's connection, keyed by the
		// card's id.
		AppTestSupport.waitUntil("the comment deleted", () -> ask(pub, "commend_commentlist", "commendid", id).isEmpty());

		// a like counts once, however often it is sent
		detail.findViewById(R.id.commend_detail_like).performClick();
		// This is read right after the click without waiting, so the count must update
		// synchronously.
		assertEquals("赞 1", text(detail, R.id.commend_detail_likecount));
		// A second like from a freshly opened detail of the same card; the checks below still
		// expect a single liker.
		openDetail(search(), "面馆").findViewById(R.id.commend_detail_like).performClick();
		detail.findViewById(R.id.commend_detail_likecount).performClick();
		ShareDelicacyUseActivity likes = started(ShareDelicacyUseActivity.class);
		ListView likers = list(likes);
		AppTestSupport.waitUntil("the like list", () -> likers.getAdapter() != null);
		// A ListView with headers reports them in its adapter count; for example, one header and
		// one liker gives 2 − 1 = 1.
		assertEquals(1, likers.getAdapter().getCount() - likers.getHeaderViewsCount());
		// The server's own list for this card, queried as the publisher, must agree with the
		// screen.
		assertEquals(1, ask(pub, "user_list", "commendid", id, "type", 1).size());

		// a forward needs a reason, and then shows in the forward list
		detail.findViewById(R.id.commend_detail_recommendcount).performClick();
		ShareDelicacyTransmitActivity forward = started(ShareDelicacyTransmitActivity.class);
		// With the reason empty, the screen shows a toast and stays open, as the next two checks
		// assert.
		forward.findViewById(R.id.share_tab_friend_transmit_confirm).performClick();
		assertEquals("请填写转发理由!", ShadowToast.getTextOfLatestToast());
		assertFalse(forward.isFinishing());
		((EditText) forward.findViewById(R.id.share_tab_friend_transmit_reason)).setText("值得一去");
		forward.findViewById(R.id.share_tab_friend_transmit_confirm).performClick();
		AppTestSupport.waitUntil("the forward sent", forward::isFinishing);
		// Rebuilt from its own intent for the same reason as the comment screen.
		forward = Robolectric.buildActivity(ShareDelicacyTransmitActivity.class, forward.getIntent()).setup().get();
		ListView forwards = list(forward);
		AppTestSupport.waitUntil("the forward listed", () -> rows(forwards).contains("值得一去"));
	}

	@Test
	public void favouriteShowsInTheListAndIsRemoved() throws Exception
	{
		AppTestSupport.login("reader", "pw123456");
		String uid = MainApplication.getInstance().getUserid();
		openDetail(search(), "火锅").findViewById(R.id.collect_btn).performClick();
		AppTestSupport.waitUntil("the favourite saved", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		ShareSelfCollectActivity collect = Robolectric.buildActivity(ShareSelfCollectActivity.class).setup().get();
		ListView favourites = (ListView) collect.findViewById(R.id.share_collect_list);
		AppTestSupport.waitUntil("the favourite listed", () -> rows(favourites).contains("川味火锅"));
		// rowView keeps the header offset, so this clicks the first real favourite.
		favourites.performItemClick(rowView(favourites, 0), 0, 0);
		ShareCommendDetailFragmentActivity reopened = started(ShareCommendDetailFragmentActivity.class);
		// The view lookup can return null until the detail's content is attached, so it is checked
		// before reading the text.
		AppTestSupport.waitUntil("the whole favourite", () -> reopened.findViewById(R.id.commend_detail_desciption) != null
				&& "麻辣锅底".equals(text(reopened, R.id.commend_detail_desciption)));
		favourites.getOnItemLongClickListener().onItemLongClick(favourites, rowView(favourites, 0), 0, 0);
		// The long-press menu is taken from the activity's private popuWindow field, and its first
		// entry is clicked with a null view; the next assertion expects that entry to drop the
		// row.
		CustomPopuWindow menu = ReflectionHelpers.getField(collect, "popuWindow");
		((ListView) menu.getContentView()).performItemClick(null, 0, 0);
		// The row must vanish at once, while deletion on the server is only waited for.
		assertFalse(rows(favourites).contains("川味火锅"));
		AppTestSupport.waitUntil("the favourite deleted", () -> ask(pub, "get_collect", "uid", uid).isEmpty());
	}

	@Test
	public void mapSearchesEverythingAndOpensTheTappedRowOfAMarker() throws Exception
	{
		MainActivity main = AppTestSupport.login("reader", "pw123456");
		// Waits until pub is stored as a friend before the map opens.
		AppTestSupport.waitUntil("the friend list", () -> FriendsProvider.getInstance(main).isFriendExists("pub"));
		ActivityController<ShareActivity> tab = Robolectric.buildActivity(ShareActivity.class);
		shadowOf(tab.get()).setParent(main);
		tab.setup().get().findViewById(R.id.location_btn).performClick();
		MapView map = (MapView) started(ShareBDMapLocalSearchActivity.class).findViewById(R.id.bmapView);
		AppTestSupport.waitUntil("the markers", () -> !map.getMap().getMarkers().isEmpty());
		List<Marker> markers = map.getMap().getMarkers();
		// The last marker's map position is projected to screen pixels, and an ACTION_UP at that
		// point goes to the map's touch handling.
		Point at = map.getMap().getProjection().toScreenLocation(markers.get(markers.size() - 1).getPosition());
		map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y, 0));
		// The row list is looked up inside the map view after the tap.
		ListView rows = (ListView) map.findViewById(R.id.listView);
		rows.performItemClick(null, 1, 1);
		// The title is read from the adapter item at the clicked position, so the detail is
		// matched whatever order the rows come in.
		String tapped = ((CommendBean) rows.getItemAtPosition(1)).getTile();
		ShareCommendDetailFragmentActivity detail = started(ShareCommendDetailFragmentActivity.class);
		AppTestSupport.waitUntil("the tapped share", () -> detail.findViewById(R.id.commend_detail_title) != null
				&& tapped.equals(text(detail, R.id.commend_detail_title)));
	}

	@Test
	public void emptyReportIsRefused() throws Exception
	{
		AppTestSupport.login("reader", "pw123456");
		openDetail(search(), "面馆").findViewById(R.id.commend_detail_report).performClick();
		// Submitting with no reason chosen or typed must be refused with a toast.
		started(ShareSelfDelicacyReportActivity.class).findViewById(R.id.submit_btn).performClick();
		assertEquals("请选择或者填写相关举报理由！", ShadowToast.getTextOfLatestToast());
	}

	/** The 美食 list of the Discover tab, opened as its button does. */
	private ShareDelicacyAllActivity search()
	{
		Bundle bundle = new Bundle();
		bundle.putString("category_title", "美食");
		// Category 1010000 is the one setUp publishes two cards under, so this list holds the
		// noodle shop and the hot pot.
		bundle.putInt("cid", 1010000);
		bundle.putInt("showType", 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDelicacyAllActivity.class).putExtra("from_share", bundle);
		return Robolectric.buildActivity(ShareDelicacyAllActivity.class, intent).setup().get();
	}

	/** Searches the list for a keyword and opens the one card found. */
	private static ShareCommendDetailFragmentActivity openDetail(ShareDelicacyAllActivity all, String keyword)
	{
		ListView results = (ListView) all.findViewById(R.id.search_list_view);
		((EditText) all.findViewById(R.id.search_edit)).setText(keyword);
		all.findViewById(R.id.btn_search).performClick();
		// The keyword must narrow the list to exactly one title, otherwise this wait never ends;
		// that single row is then opened.
		AppTestSupport.waitUntil("the one result for " + keyword, () -> titles(results.getAdapter()).size() == 1);
		// The click goes to the title view inside the row, not to the list item.
		rowView(results, 0).findViewById(R.id.share_tab_friend_item_title).performClick();
		ShareCommendDetailFragmentActivity detail = started(ShareCommendDetailFragmentActivity.class);
		AppTestSupport.waitUntil("the detail page", () -> detail.findViewById(R.id.commend_detail_title) != null);
		return detail;
	}

	/**
	 * Each poll takes one intent off the application's started-activity queue, so an intent left
	 * by an earlier click is taken first and fails the class-name check. The one-element array
	 * lets the lambda pass the intent out.
	 */
	private static <T extends Activity> T started(Class<T> cls)
	{
		Intent[] next = new Intent[1];
		AppTestSupport.waitUntil("a started " + cls.getSimpleName(),
				() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** The list inside a screen's pull-to-refresh view. */
	private static ListView list(Activity activity)
	{
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View rowView(ListView list, int position)
	{
		// With one header, position 0 builds adapter view 1, the first data row.
		int header = list.getHeaderViewsCount();
		return list.getAdapter().getView(position + header, null, list);
	}

	/** The texts shown in a list's rows. */
	private static String rows(ListView list)
	{
		StringBuilder out = new StringBuilder();
		// A null adapter ends the loop at once and yields "", so waitUntil can poll before the
		// list is filled; header rows are included in the text.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), out);
		}
		return out.toString();
	}

	/**
	 * Depth first, each TextView's text followed by a space; visibility is not checked, so hidden
	 * texts count too.
	 */
	private static void texts(View view, StringBuilder out)
	{
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The recommendation titles in a list of cards or of hot categories. */
	private static List<String> titles(ListAdapter adapter)
	{
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof CommendBean) {
				out.add(((CommendBean) o).getTile());
			} else if (o instanceof HotCategoryBean && ((HotCategoryBean) o).getIscategory() == 0) {
				try {
					out.add(new CommendBean(new JSONObject(((HotCategoryBean) o).getCommend())).getTile());
				} catch (JSONException e) {
					// A malformed entry fails the test instead of being skipped.
					throw new AssertionError(e);
				}
			}
		}
		return out;
	}

	private static void befriend(XMPPConnection from, XMPPConnection to, String toName) throws Exception
	{
		from.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		to.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		// Builds the JID from the name and the server domain, uses the name as the nickname and
		// adds no groups.
		from.getRoster().createEntry(toName + "@chat.example", toName, null);
		// Sleeps 300 ms after adding the entry so the subscription exchange can run before the
		// caller goes on.
		Thread.sleep(300);
	}

	private void publish(String uid, int cid, String title, String text, Object regionid) throws Exception
	{
		// Arguments go to ask as alternating keys and values; regionid is an Object so both a
		// number and "" can be sent.
		ask(pub, "commend_add", "cid", cid, "commenderid", uid, "commendername", "pub", "commendertype", 0, "title", title,
				"desciption", text, "recommenddepth", 3, "regionid", regionid, "address", "", "benefit", "", "extra", "",
				"cooperid", 0, "preferid", 0, "normalprefered", 0, "notify", 0, "validtime", 0, "invalidtime", 0);
	}

	/** One of the app's custom actions sent by the friend's own client: the reply's items. */
	private static List<Map<String, Object>> ask(XMPPConnection c, String action, Object... kv)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", action);
		ReIQ iq = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.commend);
		iq.setTo("server@chat.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> item = new HashMap<String, Object>();
		// Keys and values are read in pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			item.put(kv[i].toString(), kv[i + 1]);
		}
		iq.addItem(new ReItem(item));
		// The collector is registered before sending, so a fast reply cannot arrive unseen.
		PacketCollector collector = c.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		c.sendPacket(iq);
		// Waits up to 10 seconds; a timeout returns null, and reading the map of that reply then
		// throws.
		ReIQ reply = (ReIQ) collector.nextResult(10000);
		// Cancelling removes the collector from the connection, so collectors do not pile up
		// across calls.
		collector.cancel();
		// Any resultCode other than "1" fails the calling test.
		assertEquals("1", reply.getMap().get("resultCode"));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (ReItem it : reply.getItems()) {
			items.add(it.getMap());
		}
		return items;
	}
}
