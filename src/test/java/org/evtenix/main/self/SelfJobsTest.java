/*
 * Drives the "self" area screens under Robolectric against a local backend that is started for
 * each test, and checks that edits made on screen reach the server and the local stores. Each test
 * creates an account with a phone attribute and logs the app in through account. It then builds
 * activities, clicks their views and polls with waitUntil until asynchronous server replies show
 * up in views, toasts, dialogs or providers. Cross-checks go through a second XMPP client that
 * asks the server directly, as with friend_search. The common login record outlives each test, so
 * teardown logs out before the server stops.
 */
package org.evtenix.main.self;

import static org.galvomex.AppTestSupport.ask;
import static org.galvomex.AppTestSupport.client;
import static org.galvomex.AppTestSupport.createAccount;
import static org.galvomex.AppTestSupport.disconnect;
import static org.galvomex.AppTestSupport.login;
import static org.galvomex.AppTestSupport.startedActivity;
import static org.galvomex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateActivity;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateAreaActivity;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateEmailActivity;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateYsNameActivity;
import org.evtenix.main.self.setting.AboutUsActivity;
import org.evtenix.main.self.setting.AccountSafetyUpdatePayPwdActivity;
import org.evtenix.main.self.setting.AccountSafetyUpdatePwdActivity;
import org.evtenix.main.self.setting.MessageRemindActivity;
import org.evtenix.main.self.setting.OpinionFeedbackActivity;
import org.evtenix.main.self.setting.PrivacyActivity;
import org.evtenix.main.service.UpdateService;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.galvomex.AppTestSupport;
import org.galvomex.R;
import org.galvomex.backend.BackendServer;
import org.galvomex.backend.Operator;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.yx.common.lib.core.utils.BaseConstant;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

/** My page and profile, settings, account security, about and update, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SelfJobsTest
{
	/**
	 * Backend started fresh in start and used directly by tests that read from it or feed it, such
	 * as lastVerifyCode and publishVersion.
	 */
	private BackendServer server;
	private Context context;

	@Before
	public void start() throws Exception
	{
		// The server has to be running before any account helper is called, since createAccount
		// and login both talk to it.
		server = AppTestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop()
	{
		// the common database outlives the test, so the next test's login must not find this one logged in
		LoginRecordProvider.getInstance(context).logout();
		AppTestSupport.stopServer();
	}

	/**
	 * Builds the single-attribute map that createAccount takes, keyed "phonenum", as a fresh
	 * mutable map on each call.
	 */
	private static Map<String, String> phone(String phone)
	{
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("phonenum", phone);
		return attributes;
	}

	/**
	 * Every account gets the password "pw1", which the password-change test types in as the
	 * current password.
	 */
	private void account(String user, String phone) throws Exception
	{
		createAccount(user, "pw1", phone(phone));
		login(user, "pw1");
	}

	/**
	 * Reads a view's text as a String; it throws ClassCastException if the id is not a TextView
	 * and NullPointerException if the id is not in the activity's layout.
	 */
	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void myPageStopsListeningForNoticesWhenClosed() throws Exception
	{
		account("alice9", "13800000009");
		// setup followed by destroy runs the whole lifecycle, so the assertion shows that no
		// receiver for that action is left registered once the page is gone.
		Robolectric.buildActivity(SelfActivity.class).setup().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("notify_action_33601")).isEmpty());
	}

	@Test
	public void editedYsnameShowsOnMyPagesAndToOthers() throws Exception
	{
		account("alice1", "13800000001");
		createAccount("bob1", "pw1", phone("13800000011"));
		final SelfInfoActivity info = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
		// The profile fills in asynchronously, so the test waits for the username before it clicks
		// anything that depends on the loaded profile.
		waitUntil("my profile", new Callable<Boolean>() {
			public Boolean call()
			{
				return "alice1".equals(text(info, R.id.selfinfo_username_text));
			}
		});
		// Empties the started-activity queue so that startedActivity returns the screen opened by
		// the next click and not one queued earlier.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		info.findViewById(R.id.selfinfo_name_ll).performClick();
		SelfInfoUpdateActivity names = startedActivity(info, SelfInfoUpdateActivity.class);
		// the area picked on the identity screen: 广东省, then 深圳市
		names.findViewById(R.id.area_rl).performClick();
		SelfInfoUpdateAreaActivity area = startedActivity(names, SelfInfoUpdateAreaActivity.class);
		ListView regions = (ListView) area.findViewById(R.id.area_list);
		// The second click acts on the list as refilled by the first one, which walks the list
		// from province to city.
		regions.performItemClick(null, 18, 18);
		regions.performItemClick(null, 2, 2);
		// Robolectric does not pass results between activities by itself, so the area screen's
		// result intent is handed back to the names screen by hand.
		shadowOf(names).receiveResult(area.getIntent(), Activity.RESULT_OK, shadowOf(area).getResultIntent());
		assertEquals("广东省 深圳市", text(names, R.id.area_text));
		// The back button has to finish the names screen with no further prompt.
		names.findViewById(R.id.reg_back_btn).performClick();
		assertTrue(names.isFinishing());
		info.findViewById(R.id.selfinfo_ysname_ll).performClick();
		final SelfInfoUpdateYsNameActivity edit = startedActivity(info, SelfInfoUpdateYsNameActivity.class);
		((TextView) edit.findViewById(R.id.ysname_edit)).setText("alice 2024");
		// The typed "alice 2024" comes back as "alice2024", so the save path drops the space; the
		// checks on the profile, on the my page and in the server search all use the form without
		// the space.
		edit.findViewById(R.id.addfriend_btn).performClick();
		// The edit screen finishes only after saving completes, so its finishing is the signal to
		// wait for.
		waitUntil("the ysname saved", new Callable<Boolean>() {
			public Boolean call()
			{
				return edit.isFinishing();
			}
		});
		// Handing the result back makes the profile show the new value without a reload.
		shadowOf(info).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("alice2024", text(info, R.id.selfinfo_ysname_text));

		SelfActivity self = Robolectric.buildActivity(SelfActivity.class).setup().get();
		// Idling the main looper runs the posted work that fills the my page before its text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("alice2024", text(self, R.id.main_tab_self_ysname));

		XMPPConnection bob = client("bob1", "pw1");
		// Bob's search with type "1" and the new ysname has to return alice1, which proves that
		// the server stored the edit and not only the local screens.
		assertEquals("alice1", ask(bob, "friend_search", "searchtype", "1", "searchcontent", "alice2024").get("username"));
		disconnect(bob);
	}

	@Test
	public void changedPasswordLogsInAndOldOneDoesNot() throws Exception
	{
		account("alice2", "13800000002");
		AccountSafetyUpdatePwdActivity screen = Robolectric.buildActivity(AccountSafetyUpdatePwdActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.now_pwd_text)).setText("pw1");
		((TextView) screen.findViewById(R.id.new_pwd_text)).setText("pw2");
		((TextView) screen.findViewById(R.id.confirm_new_pwd_text)).setText("pw2");
		// Submitting runs asynchronously, so the wait polls the local login record until it holds
		// pw2.
		screen.findViewById(R.id.change_paypass_btn).performClick();
		waitUntil("the local record to take the new password", new Callable<Boolean>() {
			public Boolean call()
			{
				return "pw2".equals(LoginRecordProvider.getInstance(context).getLoggingUser().getPassword());
			}
		});
		// A fresh client login with pw2 shows that the server took the change, and the client is
		// disconnected at once.
		disconnect(client("alice2", "pw2"));
		try {
			// Reaching fail means pw1 still logs in; the XMPPException that is caught is the
			// passing outcome.
			client("alice2", "pw1");
			fail("the old password still logs in");
		} catch (XMPPException expected) {
		}
	}

	@Test
	public void privacySwitchReachesServerAndStaysAfterNewLogin() throws Exception
	{
		account("alice3", "13800000003");
		createAccount("bob3", "pw1", phone("13800000013"));
		final XMPPConnection bob = client("bob3", "pw1");
		// Baseline check: before the switch, bob finds alice3 by her phone number, so the null
		// answer later comes from the switch alone.
		assertEquals("alice3", ask(bob, "friend_search", "searchtype", "0", "searchcontent", "13800000003").get("username"));

		final PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		final CheckBox byPhone = (CheckBox) privacy.findViewById(R.id.search_from_contact_cb);
		// The box stays unchecked until the server's flags arrive, so clicking earlier would
		// toggle a stale state.
		waitUntil("the server's privacy flags", new Callable<Boolean>() {
			public Boolean call()
			{
				return byPhone.isChecked();
			}
		});
		// The click unchecks phone search, and the back key leaves the screen; the wait then polls
		// bob's search until the server answers null.
		byPhone.performClick();
		privacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil("the phone search refused", new Callable<Boolean>() {
			public Boolean call()
			{
				return ask(bob, "friend_search", "searchtype", "0", "searchcontent", "13800000003") == null;
			}
		});
		disconnect(bob);

		// Resetting the connection manager and logging in again gives a new session, so the second
		// screen has to read the flags anew.
		XmppConnectionManager.getInstance().reset(context);
		login("alice3", "pw1");
		// A local row saying "true" is written before the screen opens; the wait proves that the
		// server's false replaces it on the checkbox.
		SettingBean local = new SettingBean(null, "search_from_contact", "privacy_setting", "true", "");
		SettingProvider.getInstance(context).insert(local);
		PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		final CheckBox byPhoneAgain = (CheckBox) again.findViewById(R.id.search_from_contact_cb);
		waitUntil("the server's flag to replace the local one", new Callable<Boolean>() {
			public Boolean call()
			{
				return !byPhoneAgain.isChecked();
			}
		});
	}

	@Test
	public void feedbackIsSentAndEmptyOneRefused() throws Exception
	{
		account("alice4", "13800000004");
		OpinionFeedbackActivity screen = Robolectric.buildActivity(OpinionFeedbackActivity.class).setup().get();
		// An empty feedback must open no dialog; the looper is idled first so that any posted
		// dialog would already exist when checked.
		screen.findViewById(R.id.opinion_submit_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());

		((TextView) screen.findViewById(R.id.opinion_content)).setText("希望增加夜间模式");
		// With text entered, the submission goes out, and the thank-you dialog appears once it is
		// done.
		screen.findViewById(R.id.opinion_submit_btn).performClick();
		waitUntil("the thank-you dialog", new Callable<Boolean>() {
			public Boolean call()
			{
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing();
			}
		});
	}

	@Test
	public void versionCheckShowsTheAnswer() throws Exception
	{
		account("alice5", "13800000005");
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// With no version published, the check answers that the app is already up to date.
		about.findViewById(R.id.version_update).performClick();
		waitUntil("the version answer", new Callable<Boolean>() {
			public Boolean call()
			{
				return "已是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// the operator publishes the app's own version (234), then a newer one with its file
		Operator.publishVersion(server, 234, "当前版本", new byte[] { 1 });
		// The toast record is reset so that the next wait cannot pass on the earlier toast with
		// the same text.
		ShadowToast.reset();
		about.findViewById(R.id.version_update).performClick();
		waitUntil("the version answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Version 235 is above the app's 234, so the next check offers an update; the "|" in the
		// feature text turns into a line break in the dialog, as the assertion on confirm_content
		// shows.
		Operator.publishVersion(server, 235, "修复闪退|更快", new byte[] { 7, 8, 9 });
		about.findViewById(R.id.version_update).performClick();
		waitUntil("the new version's features", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("修复闪退\n更快", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content)).getText().toString());
		// Confirming only queues an intent for UpdateService, so the test builds the service from
		// that intent and starts it by hand.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Robolectric.buildService(UpdateService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create()
				.startCommand(0, 1);
		NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download reports through notification id 2, and the wait ends when its text says the
		// download is complete.
		waitUntil("the download", () -> "下载完成，点击安装".equals(shadowOf(shadowOf(notices).getNotification(2)).getContentText()));
		// The expected file is external storage, then "ys", BaseConstant.DOWNLOADDIR and the app
		// name with ".apk"; its bytes must be those published with 235, not with 234.
		File apk = new File(Environment.getExternalStorageDirectory(), "ys" + BaseConstant.DOWNLOADDIR + context.getString(R.string.app_name) + ".apk");
		assertArrayEquals(new byte[] { 7, 8, 9 }, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void messageRemindOpensPlainlyForANewAccount() throws Exception
	{
		account("alice7", "13800000007");
		// Clearing the queue first lets the final null check show that opening the screen for a
		// new account started no other screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		MessageRemindActivity remind = Robolectric.buildActivity(MessageRemindActivity.class).setup().get();
		// The newmessage box becomes checked once the server's flags have loaded, which marks the
		// screen as ready.
		waitUntil("the server's flags", ((CheckBox) remind.findViewById(R.id.receive_newmessage_cb))::isChecked);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void emailRemindStaysOnOnceAnAddressIsEntered() throws Exception
	{
		account("alice8", "13800000008");
		MessageRemindActivity remind = Robolectric.buildActivity(MessageRemindActivity.class).setup().get();
		waitUntil("the server's flags", ((CheckBox) remind.findViewById(R.id.receive_newmessage_cb))::isChecked);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		CheckBox trade = (CheckBox) remind.findViewById(R.id.setting_remind_message_trade_cb);
		// With no email on the account, checking the trade box is refused, the box stays
		// unchecked, and the email editor opens instead; startedActivity picks that editor up.
		trade.setChecked(true);
		assertFalse(trade.isChecked());

		SelfInfoUpdateEmailActivity editor = startedActivity(remind, SelfInfoUpdateEmailActivity.class);
		editor.findViewById(R.id.bangding_email).performClick();
		((TextView) editor.findViewById(R.id.email_edit)).setText("alice8@mail.example");
		editor.findViewById(R.id.check_email_btn).performClick();
		// The back key ends the editor, and its result is handed to the remind screen by hand
		// because Robolectric does not deliver it.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(remind).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		// Once an address is present, the same check stays on and no further screen opens.
		trade.setChecked(true);
		assertTrue(trade.isChecked());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void payPasswordIsSetWithTextMessageCode() throws Exception
	{
		account("alice6", "13800000006");
		// The one-slot array lets the anonymous handler pass the reply to the test; Message.obtain
		// copies the message because Android recycles the original after handleMessage returns.
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				got[0] = Message.obtain(msg);
			}
		};
		// One condition serves both waits; got[0] is cleared before the second request so that the
		// second wait only passes on a fresh reply.
		Callable<Boolean> answered = new Callable<Boolean>() {
			public Boolean call()
			{
				return got[0] != null;
			}
		};
		// AccountHelper answers through the handler with what 15 and a Boolean obj, which is false
		// before a pay password is set and true after.
		new AccountHelper(context).getUserPayPwd(handler);
		waitUntil("the pay password state", answered);
		assertEquals(15, got[0].what);
		assertFalse((Boolean) got[0].obj);

		AccountSafetyUpdatePayPwdActivity screen = Robolectric.buildActivity(AccountSafetyUpdatePayPwdActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.phonenum_edit)).setText("13800000006");
		// The code button asks the server for a text message code, and the test reads that code
		// from the backend.
		screen.findViewById(R.id.checkcode_btn).performClick();
		waitUntil("the text message code", new Callable<Boolean>() {
			public Boolean call()
			{
				return server.lastVerifyCode("13800000006") != null;
			}
		});
		((TextView) screen.findViewById(R.id.checkcode_edit)).setText(server.lastVerifyCode("13800000006"));
		((TextView) screen.findViewById(R.id.new_paypwd_text)).setText("123456");
		((TextView) screen.findViewById(R.id.confirm_new_paypwd_text)).setText("123456");
		// The code and two matching passwords are submitted, and the success dialog shows that the
		// change was accepted.
		screen.findViewById(R.id.change_paypass_btn).performClick();
		waitUntil("the success dialog", new Callable<Boolean>() {
			public Boolean call()
			{
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing();
			}
		});

		// Reset so that the wait that follows cannot pass on the reply from before the pay
		// password was set.
		got[0] = null;
		new AccountHelper(context).getUserPayPwd(handler);
		waitUntil("the pay password state", answered);
		assertEquals(15, got[0].what);
		assertTrue((Boolean) got[0].obj);
	}

	@Test
	public void payPasswordCodeTappedTwiceQuicklyIsSent() throws Exception
	{
		account("alice8", "13800000008");
		AccountSafetyUpdatePayPwdActivity screen = Robolectric.buildActivity(AccountSafetyUpdatePayPwdActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.phonenum_edit)).setText("13800000008");
		// Two quick taps must still get a code to the server and show the sent notice, so the
		// second tap must not cancel the first request.
		screen.findViewById(R.id.checkcode_btn).performClick();
		screen.findViewById(R.id.checkcode_btn).performClick();
		waitUntil("the text message code", () -> server.lastVerifyCode("13800000008") != null);
		waitUntil("the code-sent notice", () -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
	}
}
