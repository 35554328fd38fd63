/*
 * Merchant-introduction editing screen with its own layout, main_tab_share_self_chose_introduce.
 * onCreate registers the Activity with MainApplication and sets the title. It relabels the
 * right-hand title-bar button as a done action and shows it together with the back button. It
 * implements View.OnClickListener, and its onClick is empty.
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
 * 编辑内容页面
 */
public class ShareSelfDelicacyIntroduceActivity extends Activity implements View.OnClickListener{
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private ListView select_rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_self_chose_introduce);
		// loadView looks up the title bar's buttons inside this view, so it must be found first.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		listenerView();
	}

	private void loadView() {
		((MainApplication) getApplication()).addActivity(this);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("商家详细介绍");
		// The right-hand button is relabeled and made visible here, unlike the sibling screens,
		// which hide it.
		addfriend.setText("完成");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		
		select_rl = (ListView) findViewById(R.id.select_rl);
	}

	private void listenerView() {

	}

	@Override
	public void onClick(View v) {
		
	}
}
