package org.evtenix.main.self.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 功能介绍（静态页面）
 */
public class IntroduceFunActivity extends YSBaseActivity {

	private String mPageName = IntroduceFunActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_text_page);
		((TextView) findViewById(R.id.title)).setText("功能介绍");
		((TextView) findViewById(R.id.page_text)).setText(R.string.introduce_fun_text);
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
