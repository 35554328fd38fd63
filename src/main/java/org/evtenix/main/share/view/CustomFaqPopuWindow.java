package org.evtenix.main.share.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 帮助说明浮层: the help text at the given size in sp, four fifths of the screen wide; a tap on
 * it or outside it closes it.
 */
public class CustomFaqPopuWindow extends PopupWindow {

	public CustomFaqPopuWindow(Activity context, String text, int textSize) {
		super(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setTextColor(Color.parseColor("#575757"));
		textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		int pad = Math.round(10 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(pad, pad, pad, pad);
		textView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				dismiss();
			}
		});
		setContentView(textView);
		setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}
}
