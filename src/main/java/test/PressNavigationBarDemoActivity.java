/*
 * Wires every child of the navigation bar to one click handler. The handler highlights the clicked
 * item and copies its text into the content view. The first item is selected at startup by calling
 * the handler directly.
 */
package test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.R;

/**
 * Demo: a navigation bar whose items are pressed to change what the screen shows; the pressed
 * item stays highlighted.
 */
public class PressNavigationBarDemoActivity extends Activity implements View.OnClickListener {
	private LinearLayout navigation_bar;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_press_navigation_bar);
		navigation_bar = (LinearLayout) findViewById(R.id.demo_navigation_bar);
		content = (TextView) findViewById(R.id.demo_content);
		for (int i = 0; i < navigation_bar.getChildCount(); i++) {
			navigation_bar.getChildAt(i).setOnClickListener(this);
		}
		// Calling onClick directly puts the screen in its selected state before any tap. This
		// needs the bar to have at least one child.
		onClick(navigation_bar.getChildAt(0));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < navigation_bar.getChildCount(); i++) {
			// Every child must be a TextView, or this cast fails. Each pass resets all items, so
			// only the clicked one stays selected and coloured.
			TextView item = (TextView) navigation_bar.getChildAt(i);
			item.setSelected(item == v);
			item.setTextColor(Color.parseColor(item == v ? "#FF822E" : "#575757"));
		}
		content.setText(((TextView) v).getText());
	}
}
