/*
 * Wraps one AlertDialog that can be cancelled with back or an outside touch, and offers three
 * prompts on it. Each show method first shows the dialog, then stretches the window, sets a layout
 * and looks up its views. Each clickable view forwards to a caller-supplied CustomDialog.listener
 * and dismisses the dialog. The layout is set after show() because AlertDialog installs its own
 * content on the first show, which would replace a layout set earlier.
 */
package org.evtenix.main.share.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.galvomex.R;

/**
 * @desc:自定义提示对话框
 */
public class CustomDialogFirstToast {

	/**
	 * The single dialog reused by all three show methods.
	 */
	private AlertDialog dialog;

	private Context context;

	@SuppressLint("NewApi")
	public CustomDialogFirstToast(Context context) {
		this.dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		this.context = context;
	}

	public void show(final CustomDialog.listener known, final CustomDialog.listener myshare) {
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// Only the height is forced to full screen; the width keeps the dialog default.
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(p);
		window.setContentView(R.layout.main_layout1);

		ImageView known_toast = (ImageView) dialog
				.findViewById(R.id.know_toast);
		ImageView myshare_image = (ImageView) dialog
				.findViewById(R.id.myshare_image);

		known_toast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the callback runs before the dismiss.
				known.confirm(v);
				dialog.dismiss();
			}
		});

		myshare_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myshare.confirm(v);
				dialog.dismiss();
			}
		});
	}

	public void showAdd(final CustomDialog.listener known, final CustomDialog.listener add,
			final CustomDialog.listener contact) {
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(p);
		window.setContentView(R.layout.main_layout2);

		ImageView known_toast = (ImageView) dialog
				.findViewById(R.id.know_toast);
		TextView addfriend_btn = (TextView) dialog
				.findViewById(R.id.addfriend_btn);
		RadioButton contact_rbtn = (RadioButton) dialog
				.findViewById(R.id.contact_rbtn);

		known_toast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the dialog is dismissed before the callback, unlike in show() and the
				// contact button.
				dialog.dismiss();
				known.confirm(v);
			}
		});

		addfriend_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				add.confirm(v);
			}
		});

		contact_rbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contact.confirm(v);
				dialog.dismiss();
			}
		});
	}

	public void showCategory(final CustomDialog.listener listener) {
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		// This prompt fills the screen in both directions.
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(p);
		window.setContentView(R.layout.main_tab_share_friend_list_toast);

		ImageView img = (ImageView) dialog
				.findViewById(R.id.share_delicy_toast);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.confirm(v);
			}
		});
	}

}
