/*
 * EditText subclass that adds no behaviour; its three constructors pass straight to EditText so
 * the view can be built in code or inflated from layouts.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text fields of the offer detail screen.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
