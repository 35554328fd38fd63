/*
 * Activity with two radio tabs that swap one content area between the custom-list fragment and the
 * search-custom fragment, building a fresh fragment on every switch.
 */
package org.evtenix.main.share.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseFragmentActivity;

/**
 * 朋友定制：我的订制(MyCustomFragment)和后台搜索订制(MySearchCustomFragment)两个页签。
 * 两个界面各有自己的标题栏，返回键关闭本界面。
 */
public class MainCustomFragment extends YSBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_custom_main);
		((MainApplication) getApplication()).addActivity(this);
		RadioGroup group = (RadioGroup) findViewById(R.id.custom_main_group);
		// The listener is attached before the first tab is checked below, so that check fires it
		// and loads the first fragment; checking first would leave the content area empty.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.custom_main_my:
					showFragment(new MyCustomFragment());
					break;
				case R.id.custom_main_search:
					showFragment(new MySearchCustomFragment());
					break;
				default:
					break;
				}
			}
		});
		((RadioButton) findViewById(R.id.custom_main_my)).setChecked(true);
	}

	/**
	 * 同一时间只显示一个页签
	 */
	private void showFragment(Fragment fragment) {
		// replace drops whatever fragment was in the container, so only one tab's fragment exists
		// at a time and its state is lost on switching.
		getSupportFragmentManager().beginTransaction().replace(R.id.custom_main_content, fragment).commit();
	}
}
