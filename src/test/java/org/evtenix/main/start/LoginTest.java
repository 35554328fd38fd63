/*
 * Tests logging in against a local backend, with two accounts created before each test and the
 * server stopped after it. A full login through AppTestSupport.login must leave the user name set,
 * the connection up and CoreService started, and must then bring a roster friend into
 * FriendsProvider. Screen tests type into LoginOtherActivity and poll toasts and views for the
 * refusals. Other tests check that a second login of the same account elsewhere and an uncaught
 * exception both lead back to LoginOtherActivity.
 */
package org.evtenix.main.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.evtenix.main.MainApplication;
import org.evtenix.main.service.CoreService;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.AppTestSupport;
import org.galvomex.R;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

/** Logging in from the launcher screen, its refusals, the forced logout and the crash restart. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{

	@Before
	public void setUp() throws Exception
	{
		// The server starts before the accounts are created, because createAccount talks to it.
		AppTestSupport.startServer();
		AppTestSupport.createAccount("alice01", "secret1", Collections.singletonMap("phonenum", "13800000001"));
		AppTestSupport.createAccount("bobby02", "secret2", Collections.singletonMap("phonenum", "13800000002"));
	}

	@After
	public void tearDown()
	{
		AppTestSupport.stopServer();
	}

	@Test
	public void accountLogsInToMainScreenWithServiceAndFriends() throws Exception
	{
		XMPPConnection bob = AppTestSupport.client("bobby02", "secret2");
		XMPPConnection alice = AppTestSupport.client("alice01", "secret1");
		// accept_all on both sides approves each roster request without any handling code, so
		// alice and bob become mutual friends.
		alice.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		bob.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		alice.getRoster().createEntry("bobby02@chat.example", "bobby02", null);
		bob.getRoster().createEntry("alice01@chat.example", "alice01", null);
		// A fixed pause gives the subscription exchange time to finish before both clients
		// disconnect.
		Thread.sleep(500);
		AppTestSupport.disconnect(alice);
		AppTestSupport.disconnect(bob);

		AppTestSupport.login("alice01", "secret1");
		assertEquals("alice01", MainApplication.getUsername());
		assertTrue(MainApplication.getInstance().isConnected());
		// The login must have started CoreService, and getNextStartedService returns the first
		// start that was queued.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
		AppTestSupport.waitUntil("bob in alice's friend list", new Callable<Boolean>() {
			@Override
			public Boolean call()
			{
				return FriendsProvider.getInstance(RuntimeEnvironment.getApplication()).isFriendExists("bobby02");
			}
		});
	}

	@Test
	public void wrongPasswordAndEmptyFieldStayOnLoginScreen() throws Exception
	{
		ActivityController<LoginOtherActivity> screen = Robolectric.buildActivity(LoginOtherActivity.class).setup();
		final LoginOtherActivity login = screen.get();
		((EditText) login.findViewById(R.id.formlogin_userid)).setText("alice01");
		((EditText) login.findViewById(R.id.formlogin_pwd)).setText("");
		// An empty password must produce the empty-field toast.
		login.findViewById(R.id.formlogin_btsubmit).performClick();
		AppTestSupport.waitUntil("empty-field message", new Callable<Boolean>() {
			@Override
			public Boolean call()
			{
				return login.getString(R.string.login_activity_null).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		((EditText) login.findViewById(R.id.formlogin_pwd)).setText("wrong99");
		login.findViewById(R.id.formlogin_btsubmit).performClick();
		AppTestSupport.waitUntil("wrong-password message", new Callable<Boolean>() {
			@Override
			public Boolean call()
			{
				return login.getString(R.string.login_activity_wrong).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Neither refusal starts another screen, and the shared connection stays unauthenticated.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(!XmppConnectionManager.getConnection().isAuthenticated());

		// leaving the screen ends its login timeout thread
		Field timeoutField = LoginOtherActivity.class.getDeclaredField("myThread");
		// The thread field is private, so it is read through reflection, and the name "myThread"
		// must match the field.
		timeoutField.setAccessible(true);
		Thread timeout = (Thread) timeoutField.get(login);
		screen.destroy();
		// join waits up to two seconds, and the thread must have ended once the screen has been
		// destroyed.
		timeout.join(2000);
		assertFalse(timeout.isAlive());
	}

	@Test
	public void numberNameWhoseNumberChangedComesBackToTheForm() throws Exception
	{
		// signing up names the account by its number; the number was changed later
		AppTestSupport.createAccount("13800000003", "secret3", Collections.singletonMap("phonenum", "13800000004"));
		// This account is named by a number that differs from its phone attribute; the login must
		// show the connect-fail toast and return to the form, with layout2 visible and layout1
		// gone.
		final LoginOtherActivity login = Robolectric.buildActivity(LoginOtherActivity.class).setup().get();
		((EditText) login.findViewById(R.id.formlogin_userid)).setText("13800000003");
		((EditText) login.findViewById(R.id.formlogin_pwd)).setText("secret3");
		login.findViewById(R.id.formlogin_btsubmit).performClick();
		AppTestSupport.waitUntil("the form again", new Callable<Boolean>() {
			@Override
			public Boolean call()
			{
				return login.getString(R.string.login_activity_connect_fail).equals(ShadowToast.getTextOfLatestToast())
						&& login.findViewById(R.id.formlogin_layout2).getVisibility() == View.VISIBLE
						&& login.findViewById(R.id.formlogin_layout1).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void secondLoginElsewhereBringsThisPhoneToLoginScreen() throws Exception
	{
		AppTestSupport.login("alice01", "secret1");
		// CoreService is started by hand so that it runs during the test; a second client login
		// with the same account must then make the conflict dialog show.
		Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
		XMPPConnection other = AppTestSupport.client("alice01", "secret1");
		AppTestSupport.waitUntil("the conflict dialog", new Callable<Boolean>() {
			@Override
			public Boolean call()
			{
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// Tapping ok on the dialog must open LoginOtherActivity.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.custom_ok).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginOtherActivity.class.getName(), next.getComponent().getClassName());
		AppTestSupport.disconnect(other);
	}

	@Test
	public void crashReopensTheLoginScreenAndEndsTheApp()
	{
		AppTestSupport.login("alice01", "secret1");
		// The installed default handler is called directly with a made-up exception; it must start
		// the login screen and kill the process, which ShadowProcess records.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginOtherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
