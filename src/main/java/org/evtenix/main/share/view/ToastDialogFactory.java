package org.evtenix.main.share.view;

import android.content.Context;

/**
 * 提示说明: shows a string resource in the app's toast dialog, closed by a tap.
 */
public class ToastDialogFactory {

	public static void showToastDialog(Context context, int stringRes) {
		CustomDialogFactory.createToast(context).showToast(stringRes);
	}
}
