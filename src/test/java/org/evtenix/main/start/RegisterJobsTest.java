/*
 * Robolectric tests that drive the sign-up, code-verification, detail-info and password-reset
 * screens against a BackendServer started before each test and stopped after it. Each test clicks
 * through the real screens. AppTestSupport.startedActivity then catches the screen that the
 * previous one started and builds it, and waitUntil runs the main looper while the network replies
 * arrive. The server field lets the tests read the text-message code the server generated for a
 * phone number, which is how a code gets typed without a real phone.
 */
package org.evtenix.main.start;

import static org.galvomex.AppTestSupport.client;
import static org.galvomex.AppTestSupport.createAccount;
import static org.galvomex.AppTestSupport.login;
import static org.galvomex.AppTestSupport.startedActivity;
import static org.galvomex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.evtenix.main.MainActivity;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.AppTestSupport;
import org.galvomex.R;
import org.galvomex.backend.BackendServer;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

/** Sign up with a text-message code, and reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest
{
	/**
	 * Set in start before each test; read only to fetch the last verification code the server
	 * produced for a phone number.
	 */
	private BackendServer server;

	/**
	 * startServer also resets the app's connection manager, so each test begins with a new server
	 * on free ports and no connection carried over.
	 */
	@Before
	public void start() throws Exception
	{
		server = AppTestSupport.startServer();
	}

	/**
	 * Runs after every test, even a failed one, so the app's login record, connection and server
	 * are torn down before the next test starts its own.
	 */
	@After
	public void stop()
	{
		AppTestSupport.stopServer();
	}

	/**
	 * The view must be a TextView or a subclass such as EditText: any other type fails the cast,
	 * and a missing id gives a NullPointerException.
	 */
	private static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits for a flag the screen sets when the server's answer arrives (the screen shows nothing then). */
	private static void waitForFlag(final Activity activity, final String name, final Object value)
	{
		// Each poll reads the field again, because the screen sets it from a server reply and
		// shows nothing on screen. getDeclaredField looks only in the concrete class, not its
		// superclasses. A missing field surfaces as an AssertionError from waitUntil. value.equals
		// compares boxed values, so passing 2 matches an int field holding 2.
		waitUntil(name, new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				Field field = activity.getClass().getDeclaredField(name);
				field.setAccessible(true);
				return value.equals(field.get(activity));
			}
		});
	}

	/**
	 * Ticking the agreement box before clicking register lets the click reach the number and
	 * password checks. The same screen is returned so callers can inspect which activity it
	 * started, or that it started none.
	 */
	private static RegisterActivity signUp(RegisterActivity screen, String phone, String password)
	{
		type(screen, R.id.phone_edit, phone);
		type(screen, R.id.password_edit, password);
		((CheckBox) screen.findViewById(R.id.agree_cb)).setChecked(true);
		screen.findViewById(R.id.register_btn).performClick();
		return screen;
	}

	private static RegisterActivity signUp(String phone, String password)
	{
		// setup() runs create, start and resume, so the form is live and clickable.
		return signUp(Robolectric.buildActivity(RegisterActivity.class).setup().get(), phone, password);
	}

	@Test
	public void newNumberSignsUpAndEndsLoggedIn()
	{
		LoginOtherActivity login = Robolectric.buildActivity(LoginOtherActivity.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		RegisterActivity register = signUp(startedActivity(login, RegisterActivity.class), "13900000001", "secret1");

		RegisterVerifyActivity verify = startedActivity(register, RegisterVerifyActivity.class);
		// The code is created on the server while the register request is handled asynchronously,
		// so the test polls until it exists before typing it.
		waitUntil("the text message code", new Callable<Boolean>() {
			public Boolean call()
			{
				return server.lastVerifyCode("13900000001") != null;
			}
		});
		type(verify, R.id.verify_edit, server.lastVerifyCode("13900000001"));
		verify.findViewById(R.id.verify_btn).performClick();

		// After verification the flow goes back through the login screen, which starts the main
		// screen on its own; only then are the user name and authentication checked.
		LoginOtherActivity again = startedActivity(verify, LoginOtherActivity.class);
		startedActivity(again, MainActivity.class);
		assertEquals("13900000001", AppTestSupport.loggedInUser());
		assertTrue(XmppConnectionManager.getConnection().isAuthenticated());
	}

	@Test
	public void takenNumberAndShortPasswordAreRefused() throws Exception
	{
		// Registering another account with this phonenum attribute first makes the sign-up below
		// hit an already-taken number.
		createAccount("carol2", "pw1234", Collections.singletonMap("phonenum", "13900000002"));
		signUp("13900000002", "secret2");
		// The refusal appears in a dialog built from a server reply, so the test waits until the
		// latest dialog has its content view.
		waitUntil("the refusal", new Callable<Boolean>() {
			public Boolean call()
			{
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.findViewById(R.id.confirm_content) != null;
			}
		});
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content);
		assertEquals("该手机号已被注册啦！", message.getText().toString());

		// A 5-character password is refused on the screen itself. Idling the looper shows the
		// toast, and the null next activity proves no screen was started.
		RegisterActivity screen = signUp("13900000003", "12345");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("密码长度为6~20位,请重新输入!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void detailsTypedBeforeAPauseStayInTheForm()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterDetailInfoActivity.class)
				.putExtra("phonenum", "13900000005").putExtra("password", "secret5");
		ActivityController<RegisterDetailInfoActivity> screen =
				Robolectric.buildActivity(RegisterDetailInfoActivity.class, intent).setup();
		type(screen.get(), R.id.nick_edit, "newnick");
		// Pausing and resuming the same controller must keep what was typed in the nickname field.
		screen.pause().resume();
		assertEquals("newnick", ((TextView) screen.get().findViewById(R.id.nick_edit)).getText().toString());
	}

	@Test
	public void inviterOfWrongFormSavedWhileOfflineIsRefused()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterDetailInfoActivity.class)
				.putExtra("phonenum", "13900000006").putExtra("password", "secret6");
		RegisterDetailInfoActivity screen = Robolectric.buildActivity(RegisterDetailInfoActivity.class, intent).setup().get();
		// No login happens in this test before save, so the inviter code with the wrong form must
		// still produce the refusal toast.
		type(screen, R.id.invitecode_edit, "#nobody");
		screen.findViewById(R.id.save_btn).performClick();
		waitUntil("the refusal", new Callable<Boolean>() {
			public Boolean call()
			{
				return "请输入正确的友说号！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void resetPasswordLogsInAndOldOneDoesNot() throws Exception
	{
		createAccount("dave4", "oldpw1", Collections.singletonMap("phonenum", "13900000004"));
		LoginOtherActivity login = Robolectric.buildActivity(LoginOtherActivity.class).setup().get();
		login.findViewById(R.id.findPass).performClick();
		final RegisterFindPassActivity reset = startedActivity(login, RegisterFindPassActivity.class);
		type(reset, R.id.phonenum_edit, "13900000004");
		// Typing the number alone triggers the lookup whose reply sets isregister; the code button
		// is pressed only once it holds 2.
		waitForFlag(reset, "isregister", 2);
		reset.findViewById(R.id.checkcode_btn).performClick();
		waitForFlag(reset, "isverify", true);
		type(reset, R.id.checkcode_edit, server.lastVerifyCode("13900000004"));
		type(reset, R.id.password_edit, "newpw1");
		type(reset, R.id.password_edit1, "newpw1");
		// The first press of reg_next checks the code, which sets isCheckCode. The second press
		// submits the new password, and the screen then finishes.
		reset.findViewById(R.id.reg_next).performClick();
		waitForFlag(reset, "isCheckCode", true);
		reset.findViewById(R.id.reg_next).performClick();
		waitUntil("the reset", new Callable<Boolean>() {
			public Boolean call()
			{
				return reset.isFinishing();
			}
		});

		// The new password must log in through the login screen. The old one, tried by a plain
		// client, must throw XMPPException, or fail() ends the test.
		login("13900000004", "newpw1");
		assertEquals("dave4", AppTestSupport.loggedInUser());
		try {
			client("dave4", "oldpw1");
			fail("the old password still logs in");
		} catch (XMPPException expected) {
		}
	}
}
