/*
 * Shows the outcome screen after a gift transaction. init finds the title bar and the two text
 * views and stores the starting intent. getIntentDate then copies the "tradeDesc" and
 * "success_msg" string extras into those views. Both the back button and back_ll only finish the
 * activity, and page time is reported to MobclickAgent between onResume and onPause.
 */
package org.evtenix.main.self.giftaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;

public class GiftTransactionSuccess extends YSBaseActivity implements View.OnClickListener{
	private TextView addfriend;
	
	private TextView back_btn;
	private TextView title;
	
	private LinearLayout titlebar;
	private LinearLayout back_ll;	
	private TextView transaction_desc;
	private TextView transaction_type;
	
	private Intent intent;
	
	/**
	 * Page name used to pair MobclickAgent.onPageStart in onResume with onPageEnd in onPause.
	 */
	private String mPageName = GiftTransactionSuccess.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_gift_transaction_success);
		init();
		// Must run after init, because it reads the intent and writes into the views that init
		// stores.
		getIntentDate();
	}
	private void init(){	
		intent=getIntent();		
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("交易成功");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);

		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);

		transaction_desc = (TextView) findViewById(R.id.transaction_desc);
		transaction_type = (TextView) findViewById(R.id.transaction_type);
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
	private void getIntentDate(){
		transaction_desc.setText(intent.getStringExtra("tradeDesc"));
		transaction_type.setText(intent.getStringExtra("success_msg"));
	}

	@Override
	public void onClick(View v) {
		// The two back controls share this handler and both close the screen.
		switch (v.getId()) {
		case R.id.reg_back_btn_custom:
			finish();
			break;
		case R.id.back_ll:
			finish();
			break;	
		default:
			break;
		}
	}
}
