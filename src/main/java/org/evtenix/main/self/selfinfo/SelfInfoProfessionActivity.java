/*
 * Edits three profile texts (work address, department and interest), which are prefilled from the
 * launching Intent's extras. onCreate must run init before loadView, because loadView writes the
 * saved extras into the EditTexts. Leaving through the title-bar back button or the hardware back
 * key returns RESULT_OK with the three current texts and an ismodify flag that says whether any of
 * them changed.
 */
package org.evtenix.main.self.selfinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.yx.common.lib.core.utils.KeyBoardUtils;

public class SelfInfoProfessionActivity extends YSBaseActivity{
	
	private TextView back_btn, addfriend,title;
	private EditText workaddress_edit, department_edit, interest_edit;
	private LinearLayout titlebar;
	
	
	/**
	 * Values received from the Intent, kept so the texts can be compared against them on exit.
	 */
	private String workaddress, department,interest;
	private String workaddressString, departmentString, intereString;
	
	private String mPageName = SelfInfoProfessionActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_profession);
		// The title bar is found before loadView runs, because loadView looks up the back button,
		// the add-friend button and the title inside it.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		listenerView();
	}
	
	private void init() {
		Intent proIntent = getIntent();
		workaddress = proIntent.getStringExtra("workaddress");
		department = proIntent.getStringExtra("department");
		interest = proIntent.getStringExtra("interest");
	}
	
	private void loadView() {
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("职业信息");
		
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		workaddress_edit = (EditText) findViewById(R.id.workaddress_edit);
		department_edit = (EditText) findViewById(R.id.department_edit);
		interest_edit = (EditText) findViewById(R.id.interest_edit);
		
		workaddress_edit.setText(workaddress);
		department_edit.setText(department);
		interest_edit.setText(interest);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				backReturn();
			}
		});
	}
	
	private void backReturn() {
		workaddressString = workaddress_edit.getText().toString();
		departmentString = department_edit.getText().toString();
		intereString = interest_edit.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("workaddress", workaddressString);
		intent.putExtra("department", departmentString);
		intent.putExtra("interest", intereString);
		
		// The comparison is exact and untrimmed, so added spaces count as a change; an extra that
		// was absent is null, which is never equal to the field text, so it also counts as
		// modified.
		if (workaddressString.equals(workaddress)
				&& departmentString.equals(department) 
				&& intereString.equals(interest)) {
			intent.putExtra("ismodify", false);
		}else{
			intent.putExtra("ismodify", true);
		}
		setResult(RESULT_OK, intent);
		finish();
		// finish only schedules the close, so hiding the keyboard afterwards still runs against
		// this activity.
		KeyBoardUtils.hidden(SelfInfoProfessionActivity.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default back handling runs, so the caller also receives the
		// edited values when the hardware back key is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backReturn();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
