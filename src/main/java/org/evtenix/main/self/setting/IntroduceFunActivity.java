/*
 * Shows the feature introduction page: a fixed title over one string resource.
 */
package org.evtenix.main.self.setting;

import org.galvomex.R;

/**
 * 功能介绍（静态页面）
 */
public class IntroduceFunActivity extends TextPageActivity {

	public IntroduceFunActivity() {
		super("功能介绍", R.string.introduce_fun_text);
	}
}
