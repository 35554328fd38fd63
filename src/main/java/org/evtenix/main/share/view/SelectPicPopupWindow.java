package org.evtenix.main.share.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.galvomex.R;

/**
 * 留言浮层, shown at the bottom of the screen: an input (R.id.leave_msg_edit) holding the current
 * message and a confirm button (R.id.leave_msg_btn) beside it in one parent. The button goes to
 * the caller's listener, which reads the input and decides whether to dismiss; a tap outside
 * closes the popup.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, String message) {
		super(context);
		int pad = Math.round(10 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.parseColor("#F3F3F3"));
		layout.setPadding(pad, pad, pad, pad);

		EditText editText = new EditText(context);
		editText.setId(R.id.leave_msg_edit);
		editText.setHint("请输入留言");
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		if (message != null) {
			editText.setText(message);
			editText.setSelection(message.length());
		}
		layout.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

		Button button = new Button(context);
		button.setId(R.id.leave_msg_btn);
		button.setText("确定");
		button.setOnClickListener(itemsOnClick);
		layout.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		setContentView(layout);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
		// 输入法弹出时浮层上移
		setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
