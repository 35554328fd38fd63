/*
 * Counts touches on one panel and switches its background between two colours as a finger goes
 * down and comes up. The count lives in a field for as long as the activity does.
 */
package test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.galvomex.R;

/**
 * Demo: touching the panel changes it; it turns dark while the finger is down and counts the
 * touches.
 */
public class Toach2ChangeActivity extends Activity {
	private int touches = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_toach2change);
		final TextView panel = (TextView) findViewById(R.id.demo_content);
		panel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Only ACTION_DOWN increments the count, so a press followed by moves and a
					// lift adds one.
					touches++;
					panel.setBackgroundColor(Color.parseColor("#575757"));
					panel.setText("touch " + touches);
					break;
				case MotionEvent.ACTION_UP:
				// CANCEL also restores the colour, so a gesture taken over by a parent does not
				// leave the panel in its pressed colour.
				case MotionEvent.ACTION_CANCEL:
					panel.setBackgroundColor(Color.parseColor("#FF822E"));
					break;
				}
				// Returning true for every event consumes the DOWN, which is what lets the panel
				// receive the later UP or CANCEL.
				return true;
			}
		});
	}
}
