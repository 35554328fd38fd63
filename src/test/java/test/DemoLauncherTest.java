/*
 * Robolectric tests of the launcher. Each button must start its matching screen, and that screen
 * must build. A tab whose page the pager has passed must return to its plain background.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.galvomex.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.TabWidget;

/** Each of the demo launcher's eight buttons opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class DemoLauncherTest
{
	@Test
	public void eachButtonOpensItsScreen()
	{
		// The two arrays are matched by index, so a new button needs its screen at the same place.
		int[] buttons = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8 };
		Class<?>[] screens = { SlidePageViewDemoActivity.class, PressNavigationBarDemoActivity.class,
				RollNavigationBarDemoActivity.class, UIADemoActivity.class, TabWigetViewpager.class, ViewPagerAndIndicator.class,
				Toach2ChangeActivity.class, ViewPagerForbiddenScrollActivity.class };
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// The started intent is taken off the shadow's queue, so each click is checked against
			// its own intent.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Building the screen from that same intent checks that it starts with what the button
			// passed.
			assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get().getWindow());
		}
	}

	@Test
	public void tabOfALeftPageIsNoLongerHighlighted()
	{
		TabWigetViewpager tabs = Robolectric.buildActivity(TabWigetViewpager.class).setup().get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
		TabWidget strip = (TabWidget) tabs.findViewById(R.id.tabWidget);
		// Tab 1's background before its page is shown, kept so it can be compared by identity
		// afterwards.
		Drawable plain = strip.getChildTabViewAt(1).getBackground();
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		assertSame(plain, strip.getChildTabViewAt(1).getBackground());
	}
}
