/*
 * Shows the agreement screen for a public recommendation. The CommendBean passed under the "bean"
 * extra is not read here; it is only forwarded. Accepting starts
 * ShareListPublicCommendIssueActivity with the same bean and finishes this screen, so going back
 * from the issue screen skips the agreement. The back button only finishes.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.sdcard.CommendBean;

public class ShareListPublicCommendAgreementActivity extends Activity {
	
	private TextView title;
	private TextView back_btn;
	private TextView addfriend;
	
	private Button accept_btn;
	
	private LinearLayout titlebar;
	
	private Context context;
	private CommendBean bean;
	private MainApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_self_sharelist_public_commend_agreement);
		
		// The title bar is looked up before loadView because the back, add-friend and title views
		// are found inside it.
		titlebar=(LinearLayout)findViewById(R.id.titlebar);
		
		init();
		loadView();
		listenerView();
	}
	
	private void init() {
		((MainApplication) getApplication()).addActivity(this);
		context=this;
		application=(MainApplication)getApplication();
		
		Intent intent=getIntent();
		// getExtras() is dereferenced directly, so this activity expects to be started with
		// extras.
		bean=(CommendBean)intent.getExtras().getSerializable("bean"); 
	}

	private void loadView() {
		accept_btn=(Button)findViewById(R.id.accept_btn);
		
		back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend=(TextView)titlebar.findViewById(R.id.addfriend_btn);
		title=(TextView)titlebar.findViewById(R.id.title);
		
		title.setText("公开推荐协议");
		back_btn.setVisibility(View.VISIBLE);
		// The shared title bar's add-friend button is hidden; this screen only needs back.
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		accept_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, ShareListPublicCommendIssueActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
				// Finishing after startActivity takes the agreement screen off the back stack.
				finish();
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
