/*
 * Robolectric tests drive the draw screen opened from the cash account, against a backend server
 * started before and stopped after each test. They compare what the screen holds after a draw with
 * the draw the server recorded for the user. openDraw gives every media source a fixed duration so
 * the screen's sound can load, opens the draw from the cash account row, and reports a surface
 * size so the game can lay itself out. drawShowsTheServersNumbers presses the button, waits until
 * the screen holds a reward amount, and checks its numbers against Operator.lastDraw.
 */
package com.evtenix.game;

import static org.galvomex.AppTestSupport.createAccount;
import static org.galvomex.AppTestSupport.login;
import static org.galvomex.AppTestSupport.startedActivity;
import static org.galvomex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.evtenix.main.MainApplication;
import org.evtenix.main.self.cashaccount.CashAccountActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;

/** The lucky draw, reached from the cash account. */
@RunWith(RobolectricTestRunner.class)
public class LuckyDrawTest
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

	/** The draw screen as the cash account's 幸运抽奖 row opens it, its sound playable and its game surface sized. */
	private static TigerActivity openDraw()
	{
		// Every data source reports a 1000 ms duration and no preparation delay, so the shadow
		// MediaPlayer can prepare whatever sound the screen loads.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source)
			{
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		CashAccountActivity cash = Robolectric.buildActivity(CashAccountActivity.class).setup().get();
		// Clearing the queue first means the next started activity on record is the one this click
		// opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		cash.findViewById(R.id.luck_draw_ll).performClick();
		TigerActivity tiger = startedActivity(cash, TigerActivity.class);
		// The game surface is the first child of game_fl and also implements
		// SurfaceHolder.Callback. Calling surfaceChanged by hand with 656 by 896 gives it a size.
		SurfaceView surface = (SurfaceView) ((FrameLayout) tiger.findViewById(R.id.game_fl)).getChildAt(0);
		((SurfaceHolder.Callback) surface).surfaceChanged(surface.getHolder(), 0, 656, 896);
		return tiger;
	}

	@Test
	public void drawSpendsTheDaysChanceAndShowsItsResult() throws Exception
	{
		createAccount("erin1", "pw1", new HashMap<String, String>());
		login("erin1", "pw1");
		final String uid = MainApplication.getInstance().getUserid();
		final TigerActivity tiger = openDraw();
		Map<String, String> draw = drawShowsTheServersNumbers(tiger, uid);
		// isErnie must be true exactly when the stored number equals the winning number.
		assertEquals(draw.get("number").equals(draw.get("winnumber")), tiger.isErnie);
		tiger.findViewById(R.id.ernie).performClick();

		// Opening the draw again and pressing a second time must end in the toast 联网失败!, which is
		// the outcome this test expects for a second draw by the same user.
		final TigerActivity again = openDraw();
		again.findViewById(R.id.ernie).performClick();
		waitUntil("the screen's message", new Callable<Boolean>() {
			public Boolean call()
			{
				return "联网失败!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		again.findViewById(R.id.ernie).performClick();
	}

	@Test
	public void drawGoesOnAfterLeavingTheScreenAndComingBack() throws Exception
	{
		createAccount("erin2", "pw2", new HashMap<String, String>());
		login("erin2", "pw2");
		final String uid = MainApplication.getInstance().getUserid();
		final TigerActivity tiger = openDraw();
		SurfaceView surface = (SurfaceView) ((FrameLayout) tiger.findViewById(R.id.game_fl)).getChildAt(0);
		SurfaceHolder.Callback game = (SurfaceHolder.Callback) surface;
		// Destroying and recreating the surface, then sizing it again, replays the callbacks of
		// leaving the screen and coming back. The draw must still complete afterwards.
		game.surfaceDestroyed(surface.getHolder()); // Home
		game.surfaceCreated(surface.getHolder()); // back to the draw
		game.surfaceChanged(surface.getHolder(), 0, 656, 896);
		drawShowsTheServersNumbers(tiger, uid);
		tiger.findViewById(R.id.ernie).performClick();
		// After the draw has finished, the button's label must read 摇奖 following one more press.
		assertEquals("摇奖", ((Button) tiger.findViewById(R.id.ernie)).getText().toString());
	}

	/** Presses 摇奖 and waits for the draw: the screen shows the numbers the server stored. */
	private Map<String, String> drawShowsTheServersNumbers(final TigerActivity tiger, String uid) throws Exception
	{
		tiger.findViewById(R.id.ernie).performClick();
		waitUntil("the draw's numbers", new Callable<Boolean>() {
			public Boolean call()
			{
				// A positive m_rewardamount shows that the draw's reply has reached the screen;
				// waitUntil polls this until it holds.
				return tiger.m_rewardamount > 0;
			}
		});
		Map<String, String> draw = Operator.lastDraw(server, uid);
		// The server's draw holds its numbers as strings, so they are parsed to integers before
		// being compared with the screen's fields.
		assertEquals(Integer.parseInt(draw.get("winnumber")), tiger.m_rewardnumber);
		assertEquals(Integer.parseInt(draw.get("rewardamount")), tiger.m_rewardamount);
		return draw;
	}
}
