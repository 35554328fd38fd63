/*
 * Chat tests where the app is logged in as one user and a second account acts through a plain
 * Smack client on a BackendServer set up freshly for each test. Messages go out as MsgBean JSON
 * bodies. The tests check what the other client receives, what ChatHistoryProvider stores, and
 * what the chat and contact lists render, using the texts helper to flatten visible text. Group
 * tests add a multi-user room, a camera result written to disk by the test itself, and a friend
 * pick that needs both users on each other's roster first. Every test that opens a client
 * disconnects it through AppTestSupport.disconnect, which gives up after two seconds.
 */
package org.galvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.communication.GroupChatActivity;
import org.evtenix.main.contact.ContactActivity;
import org.evtenix.main.contact.GroupChatLoadFriendActivity;
import org.evtenix.main.contact.SendGroupMessageActivity;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.FileTransferUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Chat between the app and a second user (a plain client) on the backend stand-in:
 * typed text goes out, a friend's text is stored and listed with its unread count, live and after
 * being offline, a picture goes to a group chat with its file transfer, and the "+" menu opens group-send.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest
{
	/**
	 * The password shared by both accounts created in setUp.
	 */
	private static final String PW = "pw123456";

	/**
	 * Both accounts are created with no attributes before each test, on a server that is new for
	 * that test.
	 */
	@Before
	public void setUp() throws Exception
	{
		AppTestSupport.startServer();
		AppTestSupport.createAccount("chata", PW, new HashMap<String, String>());
		AppTestSupport.createAccount("chatb", PW, new HashMap<String, String>());
	}

	@After
	public void tearDown()
	{
		AppTestSupport.stopServer();
	}

	@Test
	public void typedTextGoesOutAndEmptyDoesNot() throws Exception
	{
		AppTestSupport.login("chata", PW);
		XMPPConnection b = AppTestSupport.client("chatb", PW);
		LinkedBlockingQueue<Message> got = listen(b);
		ChatActivity chat = openChat("chatb");
		// The stored count before sending, so the empty send can be shown to store nothing.
		long before = ChatHistoryProvider.getInstance(app()).getCount();

		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("亲，说点什么吧！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ChatHistoryProvider.getInstance(app()).getCount());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好f001");
		chat.findViewById(R.id.btn_send).performClick();
		// Runs the UI work posted by the send before the test reads the received message.
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 10 seconds for the other client to receive the message; if nothing arrives,
		// poll returns null and getBody throws.
		MsgBean sent = MsgBean.analyseMsgBody(got.poll(10, TimeUnit.SECONDS).getBody());
		assertEquals("你好f001 chata normal", sent.getMsg() + " " + sent.getUserName() + " " + sent.getType());
		// The stored copy of the sent message has status "1".
		assertEquals("1", history("chata", "chatb").get(0).getMsgstatus());
		assertTrue(texts(chat.findViewById(R.id.chat_listview)).contains("你好f001"));
		// After the one poll the queue must be empty, so the empty send produced no message and
		// the text went out only once.
		assertTrue(got.isEmpty());
		AppTestSupport.disconnect(b);
	}

	@Test
	public void friendTextIsStoredListedAndShownLive() throws Exception
	{
		AppTestSupport.login("chatb", PW);
		XMPPConnection a = AppTestSupport.client("chata", PW);
		// createChat gets a null listener because the test only sends on this chat.
		Chat toB = a.getChatManager().createChat("chatb@chat.example", null);
		toB.sendMessage(body("早上好"));
		AppTestSupport.waitUntil("the stored message", () -> msgs(history("chatb", "chata")).contains("早上好"));

		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.chat_list);
		AppTestSupport.waitUntil("the conversation row", () -> list.getAdapter() != null);
		// Row 0 is the only conversation. Its text starts with the sender and the message, and the
		// unread badge reads 1.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row).startsWith("chata 早上好"));
		assertEquals("1", ((TextView) row.findViewById(R.id.chat_newmsgcount)).getText().toString());

		ChatActivity chat = openChat("chata");
		assertTrue(texts(chat.findViewById(R.id.chat_listview)).contains("早上好"));
		// Sent while the chat screen is open, so it must appear in its list without reopening.
		toB.sendMessage(body("再见"));
		AppTestSupport.waitUntil("the live message in the open chat",
				() -> texts(chat.findViewById(R.id.chat_listview)).contains("再见"));
		AppTestSupport.disconnect(a);
	}

	@Test
	public void friendTextWithQuotEntityIsStoredAndShownUnchanged() throws Exception
	{
		AppTestSupport.login("chatb", PW);
		XMPPConnection a = AppTestSupport.client("chata", PW);
		a.getChatManager().createChat("chatb@chat.example", null).sendMessage(body("他说&quot;好&quot;"));
		// The entity is sent as literal characters. The stored and displayed text must keep them
		// unchanged, so any unescaping beyond the XML parser's own would fail here.
		AppTestSupport.waitUntil("the message with &quot; stored", () -> msgs(history("chatb", "chata")).contains("他说&quot;好&quot;"));
		assertEquals("他说&quot;好&quot;", history("chatb", "chata").get(0).getMsg());
		assertTrue(texts(openChat("chata").findViewById(R.id.chat_listview)).contains("他说&quot;好&quot;"));
		AppTestSupport.disconnect(a);
	}

	@Test
	public void textSentWhileOfflineArrivesAtNextLogin() throws Exception
	{
		XMPPConnection a = AppTestSupport.client("chata", PW);
		// chatb has no session yet, so the server must hold the message and deliver it at the
		// login below.
		a.getChatManager().createChat("chatb@chat.example", null).sendMessage(body("在吗"));
		AppTestSupport.disconnect(a);
		AppTestSupport.login("chatb", PW);
		AppTestSupport.waitUntil("the offline message", () -> msgs(history("chatb", "chata")).contains("在吗"));
	}

	@Test
	public void groupSendRowOfThePlusMenuOpensGroupSend()
	{
		AppTestSupport.login("chata", PW);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		contacts.findViewById(R.id.main_tab_contact_tab_add).performClick();
		ArrayList<View> rows = new ArrayList<View>();
		// The popup is found through the application shadow because it is not part of the
		// activity's view tree.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewsWithText(rows, "群发消息", View.FIND_VIEWS_WITH_TEXT);
		((View) rows.get(0).getParent()).performClick();
		AppTestSupport.startedActivity(contacts, SendGroupMessageActivity.class);
	}

	@Test
	public void pictureGoesToGroupWithItsFileTransfer() throws Exception
	{
		// Marks external storage as mounted before login and before the picture path is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestSupport.login("chata", PW);
		XMPPConnection b = AppTestSupport.client("chatb", PW);
		// A time-based name gives every run a new room.
		String room = "room" + System.currentTimeMillis();
		MultiUserChat roomOfB = new MultiUserChat(b, room + "@conference.chat.example");
		// chatb joins before the picture is sent so its room receives the message.
		roomOfB.join("chatb");
		GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class,
				new Intent(app(), GroupChatActivity.class).putExtra("friendname", room)).setup().get();

		// "+", the picture button, then the camera in the chooser, which writes the photo
		group.findViewById(R.id.btn_add).performClick();
		group.findViewById(R.id.send_pic).performClick();
		// The chooser dialog's list is found by searching its decor view; item 0 is the camera,
		// per the comment above.
		ListView chooser = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		chooser.performItemClick(null, 0, 0);
		Intent camera = shadowOf(group).getNextStartedActivityForResult().intent;
		// The test writes the photo itself, a 40×40 JPEG at the temp.jpg path under chata's
		// picture directory, as a camera would.
		File shot = new File(FileUtils.getInstance(app()).getpicture_root_path("chata"), "temp.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the app has to take the photo from the file just
		// written.
		shadowOf(group).receiveResult(camera, Activity.RESULT_OK, null);

		MsgBean photo = MsgBean.analyseMsgBody(roomOfB.nextMessage(10000).getBody());
		// The room must receive a message of TYPE[2] addressed to the room, and its file path must
		// match the name held by the current file transfer.
		assertEquals(MsgBean.TYPE[2] + " " + room, photo.getType() + " " + photo.getReceive());
		assertEquals(photo.getFilePath(), FileTransferUtils.sendTransfer.getFileName());
		AppTestSupport.disconnect(b);
	}

	@Test
	public void groupChatConfirmedWhileDisconnectedShowsAFailure() throws Exception
	{
		GroupChatLoadFriendActivity pick = pickOneFriendForAGroup();
		// The app's connection is dropped after the pick is ready, so confirming must end in the
		// failure toast rather than finishing the screen.
		AppTestSupport.disconnect(XmppConnectionManager.getConnection());

		pick.findViewById(R.id.addfriend_btn).performClick();
		assertEquals("创建群组聊天失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupChatConfirmedEndsThePick() throws Exception
	{
		GroupChatLoadFriendActivity pick = pickOneFriendForAGroup();
		pick.findViewById(R.id.addfriend_btn).performClick();
		assertTrue(pick.isFinishing());
	}

	/** chata, a friend of chatb, opens the group chat pick and ticks chatb. */
	private static GroupChatLoadFriendActivity pickOneFriendForAGroup() throws Exception
	{
		// Befriending first puts each user on the other's roster; the wait below then holds until
		// the app's stored friend list is filled after login.
		AppTestSupport.befriend("chata", PW, "chatb", PW);
		AppTestSupport.login("chata", PW);
		AppTestSupport.waitUntil("the friend list", () -> !FriendsProvider.getInstance(app()).getContactListAll().isEmpty());
		GroupChatLoadFriendActivity pick = Robolectric.buildActivity(GroupChatLoadFriendActivity.class).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.contact_list_view);
		// Clicking row 0 with its own view ticks chatb, the only friend.
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		return pick;
	}

	/** A chat message body as ChatActivity sends it, from chata to chatb. */
	private static String body(String text)
	{
		return MsgBean.toJson(new MsgBean("0", "chata", text, DateUtils.getDate(), MsgBean.FROM_TYPE[0],
				MsgBean.TYPE[3], "chatb", "time", "filepath", "_", "1", "_", "filesize", "true"));
	}

	private static ChatActivity openChat(String friend)
	{
		return Robolectric.buildActivity(ChatActivity.class,
				new Intent(app(), ChatActivity.class).putExtra("friendname", friend)).setup().get();
	}

	private static List<MsgBean> history(String user, String friend)
	{
		// Only page 1 of the stored messages between the user and the friend.
		return ChatHistoryProvider.getInstance(app()).getChatMsgByPager(1, user, friend);
	}

	private static String msgs(List<MsgBean> messages)
	{
		// Each message is followed by a space, so callers can test with contains on the joined
		// text.
		StringBuilder all = new StringBuilder();
		for (MsgBean m : messages) {
			all.append(m.getMsg()).append(' ');
		}
		return all.toString();
	}

	private static LinkedBlockingQueue<Message> listen(XMPPConnection connection)
	{
		// Filled on Smack's reader thread; a blocking queue lets the test thread poll with a
		// timeout. The filter admits every Message packet.
		final LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet)
			{
				got.add((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		return got;
	}

	/** The visible texts of a view (every row of a list), space-separated. */
	private static String texts(View view)
	{
		// A ListView is read through its adapter, so every row is built and read, not only
		// attached children. A TextView, including an EditText, counts only when visible. Inside
		// other groups, a space is added only between non-empty parts: a row with "chata" and
		// "早上好" gives "chata 早上好", with no space at either end.
		StringBuilder all = new StringBuilder();
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				all.append(texts(list.getAdapter().getView(i, null, list))).append(' ');
			}
		} else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			all.append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = texts(((ViewGroup) view).getChildAt(i));
				all.append(all.length() > 0 && !t.isEmpty() ? " " : "").append(t);
			}
		}
		return all.toString();
	}

	private static ListView findList(View view)
	{
		// A depth-first search that returns the first ListView found, or null when the tree has
		// none.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static android.app.Application app()
	{
		return RuntimeEnvironment.getApplication();
	}
}
