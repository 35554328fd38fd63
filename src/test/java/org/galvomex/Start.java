/*
 * Starts a BackendServer on the ports given by the xmpp.port and http.port system properties, and
 * points the app at it through the galvomex.server.* properties. It then resolves the package's
 * launcher activity, builds it under Robolectric and prints its visible view tree. Finally it
 * renders the decor view into a 480×800 PNG at target/start.png and stops the server.
 */
package org.galvomex;

import java.io.File;
import java.io.FileOutputStream;

import org.galvomex.backend.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (see README): starts the backend stand-in on this machine, launches the
 * manifest's launcher activity under Robolectric (the app's host here), prints what the first
 * screen shows and saves a screenshot. Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// Integer.getInteger falls back to 0 when a property is unset or not a number; the ports
		// actually in use are always read back from the server afterwards, never from these
		// arguments.
		BackendServer server = BackendServer.start(Integer.getInteger("xmpp.port", 0), Integer.getInteger("http.port", 0));
		// These are set before the activity is built, so they are already in place whenever app
		// code reads them during setup.
		System.setProperty("galvomex.server.host", "127.0.0.1");
		System.setProperty("galvomex.server.port", String.valueOf(server.xmppPort()));
		System.setProperty("galvomex.server.http", "http://127.0.0.1:" + server.httpPort());
		System.out.println("backend stand-in: xmpp 127.0.0.1:" + server.xmppPort() + ", http 127.0.0.1:" + server.httpPort());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.galvomex");
		// get(0) takes the first match and throws IndexOutOfBoundsException when the package
		// declares no launcher activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() runs the activity through create, start and resume, so its layout is inflated
		// before the tree is printed.
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("first screen: " + cls.getName());
		print(root, "  ");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// EXACTLY specs force a 480×800 size even if the window never laid the view out; layout
		// then places it at the origin so draw fills the whole bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// The path is relative to the working directory; opening the stream throws if the target
		// directory does not exist.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Walks depth first, indenting each level two more spaces; an invisible view hides its whole
	 * subtree, and any TextView subclass, such as a Button or EditText, gets its text in quotes.
	 */
	private static void print(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
