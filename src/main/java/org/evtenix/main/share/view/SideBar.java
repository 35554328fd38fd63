/*
 * Draws a column of entries, each with an equal share of the height inside the padding, and maps a
 * touch's y to one of those shares. dispatchTouchEvent stores the touched index in choose. It
 * calls the listener and fills the overlay only when that index changes. onDraw paints that index
 * orange and bold. Up or cancel clears choose, removes the grey background and hides the overlay.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条: the entries stand in equal slots from top to bottom. Touching or sliding over
 * an entry reports it once per change and shows it in the overlay TextView; lifting the finger
 * hides the overlay.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * Protected, so a subclass can set its own entries; drawing and touch mapping both use its
	 * length, and an empty array draws and reports nothing.
	 */
	protected String[] letters = LETTERS;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前按下的条目, -1 为没有 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示当前字母的浮层
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0 || letters.length == 0) {
			return;
		}
		// Example: 540 px of content for the 27 default entries gives 20 px slots; the text is 16
		// px, or 12sp if that is smaller.
		float singleHeight = height / (float) letters.length;
		float textSize = Math.min(singleHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		for (int i = 0; i < letters.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#FF822E"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#575757"));
			}
			float xPos = (width - paint.measureText(letters[i])) / 2;
			// Centres the glyph in slot i: ascent is negative, so subtracting the mean of ascent
			// and descent moves the baseline down by half the text height.
			float yPos = getPaddingTop() + singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: with 540 px of content and 27 entries, y = 115 px past the top padding gives
		// 115/540*27 = 5.75, so slot 5 ("F"). The cast truncates toward zero, so a touch up to one
		// slot above the content still maps to 0; further above or below the last slot, the index
		// is out of range.
		final int c = height <= 0 ? -1
				: (int) ((event.getY() - getPaddingTop()) / height * letters.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Only a change of slot reports, so sliding within one entry calls the listener once;
			// an out-of-range slot leaves choose and the overlay unchanged.
			if (c != choose && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consuming every event keeps the following move and up events coming to this view after
		// the down.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
