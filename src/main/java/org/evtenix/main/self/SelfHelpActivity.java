/*
 * Shows the help title and the self_help_text string resource through TextPageActivity.
 */
package org.evtenix.main.self;

import org.galvomex.R;
import org.evtenix.main.self.setting.TextPageActivity;

/**
 * 帮助（静态页面）
 */
public class SelfHelpActivity extends TextPageActivity {

	public SelfHelpActivity() {
		super("帮助", R.string.self_help_text);
	}
}
