// Stand-in for asmack's org.jivesoftware.smack.SmackAndroid, which Smack 3.2.1 lacks. On Android
// asmack sets Smack up (DNS resolver, provider manager, a connectivity receiver); plain Smack 3.2.1
// needs none of it, so init only hands out the one instance and onDestroy releases nothing.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private static SmackAndroid instance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (instance == null) {
			instance = new SmackAndroid();
		}
		return instance;
	}

	public void onDestroy() {
	}
}
