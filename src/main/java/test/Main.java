/*
 * Demo launcher screen that inflates test_main and registers itself as the click listener on eight
 * buttons. Each click starts the demo activity mapped to that button's view id.
 */
package test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.galvomex.R;

public class Main extends Activity implements View.OnClickListener {

	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;

	private Button btn6;
	private Button btn7;
	private Button btn8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout test_main must define views btn1 through btn8 as Buttons, since each lookup
		// is cast to Button and then given a listener.
		setContentView(R.layout.test_main);
		btn1 = (Button) this.findViewById(R.id.btn1);
		btn2 = (Button) this.findViewById(R.id.btn2);
		btn3 = (Button) this.findViewById(R.id.btn3);
		btn4 = (Button) this.findViewById(R.id.btn4);
		btn5 = (Button) this.findViewById(R.id.btn5);
		btn6 = (Button) this.findViewById(R.id.btn6);
		btn7 = (Button) this.findViewById(R.id.btn7);
		btn8 = (Button) this.findViewById(R.id.btn8);
		// One shared listener serves all eight buttons, and onClick tells them apart by view id.
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case opens a separate demo activity; an id not listed matches no case and does
		// nothing.
		switch (v.getId()) {
		case R.id.btn1:
			this.startActivity(new Intent(Main.this, SlidePageViewDemoActivity.class));
			break;
		case R.id.btn2:
			this.startActivity(new Intent(Main.this, PressNavigationBarDemoActivity.class));
			break;
		case R.id.btn3:
			this.startActivity(new Intent(Main.this, RollNavigationBarDemoActivity.class));
			break;
		case R.id.btn4:
			this.startActivity(new Intent(Main.this, UIADemoActivity.class));
			break;
		case R.id.btn5:
			this.startActivity(new Intent(Main.this, TabWigetViewpager.class));
			break;
		case R.id.btn6:
			this.startActivity(new Intent(Main.this, ViewPagerAndIndicator.class));
			break;
		case R.id.btn7:
			this.startActivity(new Intent(Main.this, Toach2ChangeActivity.class));
			break;
		case R.id.btn8:
			this.startActivity(new Intent(Main.this, ViewPagerForbiddenScrollActivity.class));
			break;
		}
	}

}
