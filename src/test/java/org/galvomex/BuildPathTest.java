package org.galvomex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.yx.common.lib.core.utils.DateUtils;

import android.content.Context;
import android.widget.TextView;

/** The build's path: an app class on an Android view, and a string through the aapt-made R. */
@RunWith(RobolectricTestRunner.class)
public class BuildPathTest
{
	@Test
	public void appClassAndResourceRunUnderRobolectric()
	{
		Context context = RuntimeEnvironment.getApplication();
		TextView view = new TextView(context);
		DateUtils.updateDateDisplay(view, 2026, 0, 5);
		assertEquals("2026-01-05", view.getText().toString());
		assertEquals("友说", context.getString(R.string.app_name));
	}
}
