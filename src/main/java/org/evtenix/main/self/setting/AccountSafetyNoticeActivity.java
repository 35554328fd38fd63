/*
 * A static page that shows the security-notice text under the title 安全须知 through TextPageActivity.
 */
package org.evtenix.main.self.setting;

import org.galvomex.R;

/**
 * 账号安全须知（静态页面）
 */
public class AccountSafetyNoticeActivity extends TextPageActivity {

	public AccountSafetyNoticeActivity() {
		super("安全须知", R.string.account_safety_notice_text);
	}
}
