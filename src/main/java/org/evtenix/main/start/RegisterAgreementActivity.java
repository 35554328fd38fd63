/*
 * Shows the user agreement as a TextPageActivity, with a fixed title and its text taken from a
 * string resource.
 */
package org.evtenix.main.start;

import org.galvomex.R;
import org.evtenix.main.self.setting.TextPageActivity;

/**
 * 用户协议（静态页面）
 */
public class RegisterAgreementActivity extends TextPageActivity {

	public RegisterAgreementActivity() {
		super("用户协议", R.string.register_agreement_text);
	}
}
