/*
 * Shows a screen with a fixed title in a title bar, whose back button closes the activity while
 * the add-friend button is hidden.
 */
package org.evtenix.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.R;

public class SorryActivity extends Activity implements OnClickListener {
	
	private TextView back_btn, addfriend;
	private TextView title;
	private LinearLayout titlebar;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_sorry);
        titlebar = (LinearLayout)findViewById(R.id.titlebar);
        
        // titlebar must be assigned first because loadView searches inside it, and loadView must
        // run before listenerView so back_btn is set.
        loadView();
        
        listenerView();
    }
	
	private void loadView(){
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		// Looked up in the whole content view, not inside the title bar.
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("提现失败");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	
	private void listenerView(){
		back_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn_custom:
			finish();
			break;
		default:
			break;
		}
	}
}
