/*
 * Shows a short message in a styled dialog that closes when the user taps the text or outside it.
 * Both showToast overloads go through setDefaultView, which resets the content view on each call
 * so one instance can be reused.
 */
package org.evtenix.main.share.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import org.galvomex.R;

public class CustomDialogToast {
	private Dialog dialog;

	public CustomDialogToast(Context context) {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
	}

	public void showToast(CharSequence content) {
		setDefaultView(content, 0);
	}

	public void showToast(int resId) {
		setDefaultView(null, resId);

	}

	private void setDefaultView(CharSequence content, int resId) {
		dialog.setContentView(R.layout.my_dialog_layout);
		TextView textView = (TextView) dialog.findViewById(R.id.dialog_text);
		// The resource id is used only when no text is given. Any non-null text wins, and null
		// text with id 0 sets null text.
		if (resId != 0 && content == null) {
			textView.setText(resId);
		} else {
			textView.setText(content);
		}
		dialog.show();
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
	}
}
