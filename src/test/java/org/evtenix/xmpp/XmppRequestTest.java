/*
 * Tests the app's custom IQ path through XmppConnectionManager. A ReIQ carries an action map plus
 * items and subitems. doSend either delivers the reply to the onPacketListener built with that
 * request, on the main looper, or stores it for getPacket to find by packet ID. A request that
 * gets no reply ends with a timeout result instead. Before each test, a BackendServer on free
 * ports is started, system properties point at it, and the manager is reset and connected. After
 * each test, all of that is undone in reverse order.
 */
package org.evtenix.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.evtenix.main.obeserver.onPacketListener;
import org.galvomex.backend.BackendServer;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/** Custom requests on the wire, and their replies reaching the listener built with the request. */
@RunWith(RobolectricTestRunner.class)
public class XmppRequestTest
{
	private BackendServer server;
	/**
	 * The Robolectric application, kept so stop can reset the manager with the same context that
	 * connect used.
	 */
	private Context context;

	/** Records what onResult is given. */
	private static class Recorder extends onPacketListener
	{
		/**
		 * A list rather than a single value, so tests can assert that exactly one reply was
		 * delivered and a second delivery would be visible.
		 */
		final List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		/**
		 * Holds only the items of the latest call.
		 */
		List<ReItem> items;

		/**
		 * The request is passed up so the listener is bound to that request's reply.
		 */
		Recorder(ReIQ request)
		{
			super(request);
		}

		@Override
		public void onResult(Map<String, Object> packetmap, List<ReItem> items)
		{
			maps.add(packetmap);
			this.items = items;
		}
	}

	/**
	 * Port 0 for both lets the server pick free ports. The host and port properties are set before
	 * the reset and connect that follow.
	 */
	@Before
	public void connect() throws Exception
	{
		server = BackendServer.start(0, 0);
		System.setProperty("galvomex.server.host", "127.0.0.1");
		System.setProperty("galvomex.server.port", String.valueOf(server.xmppPort()));
		context = RuntimeEnvironment.getApplication();
		XmppConnectionManager.getInstance().reset(context);
		XmppConnectionManager.getConnection(context).connect();
	}

	@After
	public void stop()
	{
		// The manager is reset before the server stops, and the properties are cleared, so nothing
		// from this test reaches the next one.
		XmppConnectionManager.getInstance().reset(context);
		server.stop();
		System.clearProperty("galvomex.server.host");
		System.clearProperty("galvomex.server.port");
	}

	/**
	 * A one-entry HashMap; a null value is allowed, which the serialization test relies on.
	 */
	private static Map<String, Object> map(String key, Object value)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	/**
	 * Registers through the app's own connection, so it needs the connect done in setup.
	 */
	private static void register(String username, String phone) throws Exception
	{
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("phonenum", phone);
		XmppConnectionManager.getConnection().getAccountManager().createAccount(username, "pw", attributes);
	}

	/** The login screen's phone-number lookup, answered before login. */
	private static ReIQ usernameRequest(String phone)
	{
		// Built as a GET addressed to the server, with the login request type and the phone number
		// as the single item.
		ReIQ reIQ = new ReIQ(map("action", "get_username"), ReIQ.REQUEST, ReIQ.ReIQType.login);
		reIQ.setTo("server@chat.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(new ReItem(map("phonenum", phone)));
		return reIQ;
	}

	/** Runs the main looper (where onResult is delivered) until every recorder has a result. */
	private static void waitFor(Recorder... recorders) throws InterruptedException
	{
		// One 10-second deadline is shared by all recorders rather than given to each, so later
		// recorders get only the time that is left. A recorder still empty at the end leaves maps
		// empty, and the test's get(0) fails.
		long end = System.currentTimeMillis() + 10000;
		for (Recorder recorder : recorders)
		{
			while (recorder.maps.isEmpty() && System.currentTimeMillis() < end)
			{
				// idle runs the posted onResult calls; the sleep gives the connection's reader
				// thread time to receive.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
	}

	@Test
	public void requestThroughDoSendReachesItsListenerWithReplyMapAndItems() throws Exception
	{
		register("alice", "13800000001");
		ReIQ request = usernameRequest("13800000001");
		Recorder listener = new Recorder(request);
		XmppConnectionManager.getInstance().doSend(request, listener);
		waitFor(listener);
		// The reply map must count as a success for get_username, and the first item must carry
		// the user name registered for that number.
		assertTrue(StrUtil.onSuccess(listener.maps.get(0), "get_username"));
		assertEquals("alice", listener.items.get(0).getMap().get("username"));

		// the polling form: the reply is kept under the request's packet id
		ReIQ polled = usernameRequest("13800000001");
		XmppConnectionManager.getInstance().doSend(polled);
		ReIQ reply = null;
		// Polls at most 500 × 20 ms, about 10 seconds. If no reply arrives, reply stays null and
		// the next assertion throws.
		for (int i = 0; i < 500 && reply == null; i++)
		{
			Thread.sleep(20);
			reply = XmppConnectionManager.getInstance().getPacket(polled.getPacketID());
		}
		assertEquals("alice", reply.getItems().get(0).getMap().get("username"));
	}

	@Test
	public void refusalIsNoSuccessAndEachReplyReachesOnlyItsOwnListener() throws Exception
	{
		register("bob", "13800000002");
		ReIQ unknown = usernameRequest("13900000009");
		ReIQ known = usernameRequest("13800000002");
		Recorder refused = new Recorder(unknown);
		Recorder answered = new Recorder(known);
		// Both requests are in flight at once, so each reply must be routed by its own request
		// rather than by arrival order.
		XmppConnectionManager.getInstance().doSend(unknown, refused);
		XmppConnectionManager.getInstance().doSend(known, answered);
		waitFor(refused, answered);
		// An extra idle flushes any late delivery, so a reply sent to the wrong listener would
		// show as a second map.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, refused.maps.size());
		assertFalse(StrUtil.onSuccess(refused.maps.get(0), "get_username"));
		// An unknown number yields resultCode "-1" and a message, which onSuccess must not treat
		// as a success.
		assertEquals("-1", refused.maps.get(0).get("resultCode"));
		assertEquals("用户不存在", refused.maps.get(0).get("message"));
		assertEquals(1, answered.maps.size());
		assertTrue(StrUtil.onSuccess(answered.maps.get(0), "get_username"));
	}

	@Test
	public void requestWithoutReplyEndsInTimeoutCode()
	{
		// Without connect nothing answers, so only the timeout can deliver a result.
		XmppConnectionManager.getInstance().reset(context); // a new connection, not connected
		ReIQ request = usernameRequest("13800000003");
		Recorder listener = new Recorder(request);
		XmppConnectionManager.getInstance().doSend(request, listener);
		// Advances the main looper clock by BaseConstant.TIMEOUT without real waiting, which fires
		// the pending timeout callback.
		shadowOf(Looper.getMainLooper()).idleFor(BaseConstant.TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals("-2", listener.maps.get(0).get("resultCode"));
		// The timeout map carries resultCode "-2" and echoes the request's action, so listeners
		// can tell which request failed.
		assertEquals("get_username", listener.maps.get(0).get("action"));
	}

	@Test
	public void requestWithItemsAndSubitemsIsWrittenAsRequestElement()
	{
		ReIQ reIQ = new ReIQ(map("action", "commend_add"), ReIQ.REQUEST, ReIQ.ReIQType.commend);
		ReItem item = new ReItem(map("title", "a"));
		item.addSubItem(new ReSubItem(map("index", 0)));
		item.addSubItem(new ReSubItem(map("content", null)));
		reIQ.addItem(item);
		reIQ.addItem(new ReItem(new HashMap<String, Object>()));
		// The namespace comes from the commend type and each map entry becomes an attribute. The
		// integer 0 is written as "0", the null value as an empty attribute, and an empty item as
		// a bare item element. Subitems appear in the order they were added.
		assertEquals("<request xmlns=\"ys:iq:commend\" action=\"commend_add\">"
				+ "<item title=\"a\"><subitem index=\"0\"></subitem><subitem content=\"\"></subitem></item>"
				+ "<item></item></request>", reIQ.getChildElementXML());
	}
}
