/*
 * Holds a text tip. It measures the text's height in the same style it is shown in, then hands
 * that height and a b content builder to d. Callers can show the tip at a parent view with new
 * text, dismiss it, or ask whether it is showing.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public final class a{
	
	Context a_3 = null;

	d b = null;

	TextView c_3 = null;
	
	/**
	 * Twice the tip text's height; b uses it as both the width and height of the close icon, so
	 * bounds 20 pixels high give a 40x40 icon.
	 */
	int d;
	
	public a(Context context,String strTip){
		this.a_3 = context;
		d  = a(strTip)*2;
		b popupViewProvider = new b(this);
		TextPaint textPaint = c().getPaint();
		if (textPaint != null && strTip != null) {
			Rect bounds = new Rect();

			textPaint.getTextBounds(strTip, 0, strTip.length(), bounds);
			bounds.width();
		}
		int height = a(strTip);
		b = new d(height,popupViewProvider);
	}

	final TextView c() {
		TextView tv = new TextView(a_3);

		tv.setTextColor(0xff604A0F);
		tv.setTextSize(14);
		
		return tv;
	}

	/**
	 * Returns 0 when the message is null.
	 */
	private int a(String strMessage) {
		int h = 0;

		TextView tv = c();

		TextPaint textPaint = tv.getPaint();
		if (textPaint != null && strMessage != null) {
			Rect bounds = new Rect();

			textPaint.getTextBounds(strMessage, 0, strMessage.length(), bounds);
			h = bounds.height();
		}

		return h;
	}
	
	
	public final void a()
	{
		if (b != null && b.a() != null && b.a().isShowing()) {
			b.a().dismiss();
		}
	}
	
	public final void a(View parent, String strMessage)
	{
		// c_3 stays null until b builds the content view, so text given before then is not
		// applied.
		if (strMessage != null && c_3 != null) {
			c_3.setText(strMessage);
		}
		
		b.a(parent);
	}
	
	public final boolean b()
	{
		return (b != null && b.a() != null) ? b.a().isShowing() : false;
	}
}
