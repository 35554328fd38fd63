/*
 * Hides the soft keyboard, either for a given view's window or for whatever currently has focus.
 */
package org.yx.common.lib.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 隐藏软键盘
 */
public class KeyBoardUtils {

	/** 隐藏当前获得焦点的控件的软键盘 */
	public static void hidden(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			hidden(activity, view);
		}
	}

	/** 隐藏指定控件的软键盘 */
	public static void hidden(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 对话框关闭时：软键盘正显示则收起 */
	public static void hidden_other(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (context instanceof Activity) {
			hidden((Activity) context);
		} else if (imm != null && imm.isActive()) {
			// Without an Activity there is no focused view to take a token from, so the keyboard
			// is toggled instead; this runs only when the manager reports itself active.
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
		}
	}
}
