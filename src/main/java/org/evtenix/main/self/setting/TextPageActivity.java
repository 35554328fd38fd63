/*
 * Base for static text pages. Each subclass passes a title and a string resource id through the
 * constructor, and onCreate puts them into one shared layout whose back button finishes the page.
 * Resume and pause report page start and end to the analytics agent under the page name.
 */
package org.evtenix.main.self.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 静态文字页面（帮助、安全须知、功能介绍、用户协议等）：标题、正文和返回按钮
 */
public abstract class TextPageActivity extends YSBaseActivity {

	private final String title;
	private final int textRes;
	/**
	 * getClass() yields the concrete subclass, so each help page is tracked under its own name
	 * rather than this base class.
	 */
	private String mPageName = getClass().getSimpleName();

	protected TextPageActivity(String title, int textRes) {
		this.title = title;
		this.textRes = textRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_text_page);
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.page_text)).setText(textRes);
		findViewById(R.id.reg_back_btn_custom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
}
