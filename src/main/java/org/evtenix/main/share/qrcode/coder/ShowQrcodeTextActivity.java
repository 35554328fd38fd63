/*
 * Shows the text passed in the "showtext" extra, under a title bar whose back button closes the
 * screen. onCreate reads the extra first, then finds the views and fills them, then wires the back
 * button. Page start and end are reported to the analytics agent on resume and pause.
 */
package org.evtenix.main.share.qrcode.coder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;

/**
 * 二维码信息
 */
public class ShowQrcodeTextActivity extends Activity {
	private String textString = "";
	private TextView etShowText;

	// 统计用的页面名称
	private String mPageName = ShowQrcodeTextActivity.class
			.getSimpleName();
	/**
	 * title
	 */
	private TextView title;
	private TextView back_btn;
	private TextView addfriend;
	private LinearLayout titlebar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_qrcode_showtext);
		// init must run before loadView, which puts the text into the view.
		init();
		loadView();
		listenerView();
	}

	private void init() {
		textString = getIntent().getStringExtra("showtext");
	}

	private void loadView() {
		/**
		 * title 初始化
		 */
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title.setText("二维码信息");
		// The add-friend button in the shared title bar has no use here and is hidden.
		addfriend.setVisibility(View.GONE);
		etShowText = (TextView) findViewById(R.id.etShowText);
		etShowText.setText(textString);
	}
	/**
	 * 页面动/静态跳转以及关闭页面时的回调方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 在Activity的onResume中调用：
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	/**
	 * 页面动/静态跳转以及关闭页面时的回调方法
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 在Activity的onPause中调用：
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
