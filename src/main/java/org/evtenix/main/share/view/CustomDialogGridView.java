package org.evtenix.main.share.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Dialog holding a caller-built grid (the chat's emoticon picker). A tap closes the dialog and
 * then hands the click to the listener.
 */
public class CustomDialogGridView {
	private AlertDialog dialog;

	public CustomDialogGridView(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
	}

	public void show(GridView gridView, final CustomDialog.listenerList listener) {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		dialog.setView(gridView);
		dialog.show();
	}
}
