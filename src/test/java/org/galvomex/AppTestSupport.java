package org.galvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.self.giftaccount.GiftPayActivity;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.start.LoginOtherActivity;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.backend.BackendServer;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.RosterPacket;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

/**
 * For the tests: the backend stand-in started in-process on free ports with the app pointed at it,
 * accounts made on it, a second user as a plain Smack client, and logging in through the login screen.
 */
public final class AppTestSupport
{
	private static BackendServer server;

	private AppTestSupport()
	{
	}

	/** Starts the backend stand-in on free ports and points the app's one host setting at it. */
	public static BackendServer startServer() throws Exception
	{
		server = BackendServer.start(0, 0);
		System.setProperty("galvomex.server.host", "127.0.0.1");
		System.setProperty("galvomex.server.port", String.valueOf(server.xmppPort()));
		System.setProperty("galvomex.server.http", "http://127.0.0.1:" + server.httpPort());
		XmppConnectionManager.getInstance().reset(RuntimeEnvironment.getApplication());
		return server;
	}

	/** Logs the app out, drops its connection and stops the stand-in. */
	public static void stopServer()
	{
		LoginRecordProvider.getInstance(RuntimeEnvironment.getApplication()).logout();
		disconnect(XmppConnectionManager.getConnection());
		XmppConnectionManager.getInstance().reset(RuntimeEnvironment.getApplication());
		server.stop();
	}

	/** An account on the stand-in, made by in-band registration as the sign-up screen does. */
	public static void createAccount(String username, String password, Map<String, String> attributes) throws Exception
	{
		XMPPConnection connection = client(null, null);
		new AccountManager(connection).createAccount(username, password, new HashMap<String, String>(attributes));
		disconnect(connection);
	}

	/**
	 * Ends a connection. Smack 3.2.1's PacketWriter can miss the wake-up that ends it, and its
	 * disconnect then waits for ever on the reader, so the test waits two seconds at most.
	 */
	public static void disconnect(XMPPConnection connection)
	{
		Thread ending = new Thread(connection::disconnect);
		ending.setDaemon(true);
		ending.start();
		try {
			ending.join(2000);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Two users befriend each other from their own phones (request and answer both ways). */
	public static void befriend(String one, String onePassword, String two, String twoPassword) throws Exception
	{
		XMPPConnection first = client(one, onePassword), second = client(two, twoPassword);
		first.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		second.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		first.getRoster().createEntry(two + "@chat.example", two, null);
		second.getRoster().createEntry(one + "@chat.example", one, null);
		waitUntil(one + " and " + two + " friends", () -> first.getRoster().getEntry(two + "@chat.example") != null
				&& first.getRoster().getEntry(two + "@chat.example").getType() == RosterPacket.ItemType.both);
		disconnect(first);
		disconnect(second);
	}

	/** A plain Smack client of the stand-in (another user's phone), logged in when a name is given. */
	public static XMPPConnection client(String username, String password) throws Exception
	{
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.xmppPort());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		if (username != null) {
			connection.login(username, password, "Smack");
		}
		return connection;
	}

	/** The first item of another user's request, answered by the stand-in; null when there is none. */
	public static Map<String, Object> ask(XMPPConnection connection, String action, String... keyValues)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", action);
		ReIQ iq = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.friend);
		iq.setTo("server@" + BaseConstant.SERVER_NAME);
		Map<String, Object> item = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			item.put(keyValues[i], keyValues[i + 1]);
		}
		iq.addItem(new ReItem(item));
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		connection.sendPacket(iq);
		ReIQ reply = (ReIQ) collector.nextResult(10000);
		collector.cancel();
		return reply.getItems().isEmpty() ? null : reply.getItems().get(0).getMap();
	}

	/** Logs in through the login screen, as the sign-up screens hand over to it, and opens the main screen. */
	public static MainActivity login(String username, String password)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOtherActivity.class)
				.putExtra("register", 1).putExtra("username", username).putExtra("password", password);
		final LoginOtherActivity login = Robolectric.buildActivity(LoginOtherActivity.class, intent).setup().get();
		return startedActivity(login, MainActivity.class);
	}

	/** Waits (running the main looper) for the next screen that from starts, and opens it. */
	public static <T extends Activity> T startedActivity(final Activity from, Class<T> cls)
	{
		final Intent[] next = new Intent[1];
		waitUntil("a screen started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call()
			{
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertNotNull(next[0].getComponent());
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitUntil(String what, Callable<Boolean> condition)
	{
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for " + what);
	}

	/** Pays with password on the pay-password screen that from opened, and hands the result back to from. */
	public static void pay(Activity from, final GiftPayActivity pay, String password)
	{
		((TextView) pay.findViewById(R.id.gift_buy_pay_pwd_text)).setText(password);
		pay.findViewById(R.id.to_buy_btn).performClick();
		waitUntil("the pay password checked", new Callable<Boolean>() {
			public Boolean call()
			{
				return pay.isFinishing();
			}
		});
		shadowOf(from).receiveResult(pay.getIntent(), Activity.RESULT_OK, shadowOf(pay).getResultIntent());
	}

	/** The logged-in user as the app keeps it. */
	public static String loggedInUser()
	{
		return MainApplication.getUsername();
	}
}
