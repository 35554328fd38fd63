package org.galvomex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.RequestActivity;
import org.evtenix.main.contact.AddFriendActivity;
import org.evtenix.main.contact.ContactActivity;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.contact.FriendInfoMarkActivity;
import org.evtenix.main.contact.LoadFriendActivity;
import org.evtenix.main.share.ShareMutualFriendActivity;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.start.LoginTask;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.AppTestSupport;
import org.galvomex.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Finding a friend by phone number, the request box, the friend lists with their
 * pinyin letters, a remark and deleting a friend, between two accounts taking turns in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest
{
	@Before
	public void setUp() throws Exception
	{
		AppTestSupport.startServer();
		AppTestSupport.createAccount("conta", "pw123456", attributes("13800000001", "张三"));
		AppTestSupport.createAccount("contb", "pw123456", attributes("13900000002", "李四"));
	}

	@After
	public void tearDown()
	{
		AppTestSupport.stopServer();
	}

	@Test
	public void requestAcceptRemarkDelete() throws Exception
	{
		// A: an unknown number is not found; B's number opens B's page, whose button sends the request
		AppTestSupport.login("conta", "pw123456");
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class,
				new Intent(app(), AddFriendActivity.class).putExtra("friend", "0")).setup().get();
		search(add, "13700000000");
		AppTestSupport.waitUntil("the not-found message", () -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		search(add, "13900000002");
		ShareMutualFriendActivity page = AppTestSupport.startedActivity(add, ShareMutualFriendActivity.class);
		page.findViewById(R.id.add_to_friend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText("我是张三");
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("已发送添加请求，请等待对方验证", ShadowToast.getTextOfLatestToast());

		// B: the request shows in the box opened from the contacts tab, with its text, and is accepted
		switchTo("contb");
		AppTestSupport.waitUntil("the request", () -> !NewFriendsProvider.getInstance(app()).getAll().isEmpty()
				&& NewFriendsProvider.getInstance(app()).getAll().get(0).getDescription() != null);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		contacts.findViewById(R.id.new_contact).performClick();
		RequestActivity box = AppTestSupport.startedActivity(contacts, RequestActivity.class);
		ListView requests = (ListView) box.findViewById(R.id.request_listview);
		View row = requests.getAdapter().getView(0, null, requests);
		assertTrue(text(row), text(row).startsWith("张三 我是张三 ") && text(row).endsWith(" 接受"));
		row.findViewById(R.id.request_status).performClick();
		AppTestSupport.waitUntil("the accepted request", () -> text(requests).contains("已添加"));

		// A: B's answer makes B a friend, listed under the pinyin letter; A gives B a remark
		switchTo("conta");
		assertEquals("L 李四", friends().get(0));
		LoadFriendActivity list = friendList();
		ListView rows = (ListView) list.findViewById(R.id.contact_list_view);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		FriendInfoActivity info = AppTestSupport.startedActivity(list, FriendInfoActivity.class);
		info.findViewById(R.id.remarkName).performClick();
		Intent markIntent = shadowOf(info).getNextStartedActivityForResult().intent;
		FriendInfoMarkActivity mark = Robolectric.buildActivity(FriendInfoMarkActivity.class, markIntent).setup().get();
		((EditText) mark.findViewById(R.id.add_friend_mark)).setText("王老板");
		mark.findViewById(R.id.addfriend_btn).performClick();
		AppTestSupport.waitUntil("the remark saved", mark::isFinishing);
		assertEquals("W 王老板", friends().get(0));

		// B: A is on B's list too
		switchTo("contb");
		assertEquals("Z 张三", friends().get(0));

		// A deletes B from the list; B's list no longer shows A
		switchTo("conta");
		list = friendList();
		rows = (ListView) list.findViewById(R.id.contact_list_view);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok).performClick();
		assertFalse(FriendsProvider.getInstance(app()).isFriendExists("contb"));
		switchTo("contb");
		AppTestSupport.waitUntil("A gone from B's friends", () -> !FriendsProvider.getInstance(app()).isFriendExists("conta"));
		ListView left = (ListView) friendList().findViewById(R.id.contact_list_view);
		assertEquals(0, left.getAdapter() == null ? 0 : left.getAdapter().getCount());
	}

	@Test
	public void deletingTheOnlyFriendEmptiesTheList() throws Exception
	{
		AppTestSupport.befriend("conta", "pw123456", "contb", "pw123456");

		// A opens the friend list, long-presses B, the only friend, and confirms
		AppTestSupport.login("conta", "pw123456");
		assertEquals("L 李四", friends().get(0));
		ListView rows = (ListView) friendList().findViewById(R.id.contact_list_view);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void requestBoxClearsBadgeAndAddNeedsConnection()
	{
		// a phone contact found registered, marked on the contacts tab, while the app is offline
		MainApplication.getInstance().setUsername("conta");
		MainItemBean mark = new MainItemBean();
		mark.setTabid(301);
		mark.setItem1(10000001);
		MainItemProvider.getInstance(app()).insert(mark);
		NewFreindBean found = new NewFreindBean(null, 10002, "contb", "李四", "13900000002", "来自手机联系人", "2014-05-01", "", 0);
		NewFriendsProvider.getInstance(app()).insertFriendVerify(found);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.nfnotify_image).getVisibility());

		contacts.findViewById(R.id.new_contact).performClick();
		RequestActivity box = AppTestSupport.startedActivity(contacts, RequestActivity.class);
		assertFalse(MainItemProvider.getInstance(app()).isExistsByTableId(301));
		ListView requests = (ListView) box.findViewById(R.id.request_listview);
		View row = requests.getAdapter().getView(0, null, requests);
		assertEquals("李四 友说提示：李四(13900000002) 已注册为友说用户 2014-05-01 添加", text(row));
		row.findViewById(R.id.request_status).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("网络连接失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(0), NewFriendsProvider.getInstance(app()).getContact(10002).getStatus());
	}

	private static Map<String, String> attributes(String phone, String realname)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("phonenum", phone);
		map.put("realname", realname);
		return map;
	}

	private static Context app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Types into the add-friend search field and presses its search button. */
	private static void search(AddFriendActivity add, String text)
	{
		((EditText) add.findViewById(R.id.search_text)).setText(text);
		add.findViewById(R.id.search_cancel_button).performClick();
	}

	/** The app logs out and the other account logs in, receiving what was sent to it meanwhile. */
	private static void switchTo(String username)
	{
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		LoginTask.getInstance(app()).stop();
		XmppConnectionManager.getInstance().reset(app());
		// the other phone's app already belongs to its user, so what waits for it at login lands in its data
		MainApplication.getInstance().setUsername(username);
		AppTestSupport.login(username, "pw123456");
	}

	private static LoadFriendActivity friendList()
	{
		return Robolectric.buildActivity(LoadFriendActivity.class,
				new Intent(app(), LoadFriendActivity.class).putExtra("type", 0)).setup().get();
	}

	/** The rows ("letter name") of the friend list, once the logged-in user has a friend. */
	private static List<String> friends()
	{
		AppTestSupport.waitUntil("a friend", () -> !FriendsProvider.getInstance(app()).getListByUsertype("0").isEmpty());
		ListView rows = (ListView) friendList().findViewById(R.id.contact_list_view);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			out.add(text(row.findViewById(R.id.alpha)) + " " + text(row.findViewById(R.id.friend_nickname)));
		}
		return out;
	}

	/** The visible texts of a view tree, joined with spaces. */
	private static String text(View view)
	{
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				out.append(text(list.getAdapter().getView(i, null, list))).append(' ');
			}
			return out.toString().trim();
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String t = text(group.getChildAt(i));
				if (!t.isEmpty()) {
					out.append(out.length() == 0 ? "" : " ").append(t);
				}
			}
		}
		return out.toString();
	}
}
