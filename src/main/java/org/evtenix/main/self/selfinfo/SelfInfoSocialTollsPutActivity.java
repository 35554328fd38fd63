/*
 * Shows an account-binding form with account and password fields and a submit button; the title
 * bar's done button is hidden, and submit is the only view given a click listener. On submit both
 * fields are read as strings. When both are non-empty a toast reports the account as bound and the
 * screen stays open; otherwise a toast asks for both values and the activity finishes. Nothing is
 * returned to the caller.
 */
package org.evtenix.main.self.selfinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.galvomex.R;
import org.evtenix.main.MainApplication;

public class SelfInfoSocialTollsPutActivity extends Activity implements View.OnClickListener{

	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
    private EditText user_number;
    private EditText user_pass;
    private Button bangding_btsubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_socialtoolsput);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();

	}

	/**
	 * Assumes titlebar is already assigned, since the title and back views are looked up inside
	 * it.
	 */
	private void loadView() {
		((MainApplication) getApplication()).addActivity(this);
		user_number = (EditText) findViewById(R.id.user_number);
		user_pass = (EditText) findViewById(R.id.user_pass);
		bangding_btsubmit = (Button) findViewById(R.id.bangding_btsubmit);
		bangding_btsubmit.setOnClickListener(this);
		title = (TextView) titlebar.findViewById(R.id.title);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		back_btn = (TextView)titlebar.findViewById(R.id.reg_back_btn);
		title.setText("账号绑定");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bangding_btsubmit:
			String unamString = user_number.getText().toString();
			String upasssString = user_pass.getText().toString();
			// Only emptiness is checked, so whitespace such as " " counts as a filled field.
			if((!unamString.equals("")&&!upasssString.equals(""))){
			 Toast.makeText(this, "已经绑定！", Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(this, "账号和密码不能为空！", Toast.LENGTH_LONG).show();
				finish();
			} 
				break;

		default:
			break;
		}
		
	}

	
}
