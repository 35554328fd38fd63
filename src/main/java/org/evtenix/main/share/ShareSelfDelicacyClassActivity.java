/*
 * Category-choice screen: onCreate inflates main_tab_share_self_chose, registers the Activity with
 * MainApplication and sets up the shared title bar with the back button shown and the right-hand
 * button hidden. It also looks up the select_rl list view. It implements View.OnClickListener, and
 * onClick switches on the clicked view's id.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.galvomex.R;
import org.evtenix.main.MainApplication;

/**
 * 分类选择页面
 */
public class ShareSelfDelicacyClassActivity extends Activity implements View.OnClickListener{
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private ListView select_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_self_chose);
		// loadView searches inside this title bar, so it must be assigned first.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		listenerView();
	}

	private void loadView() {
		((MainApplication) getApplication()).addActivity(this);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("选择类别");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		
		select_rl = (ListView) findViewById(R.id.select_rl);
	}

	private void listenerView() {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}

}
