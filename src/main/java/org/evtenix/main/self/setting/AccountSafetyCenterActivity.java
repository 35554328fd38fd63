/*
 * A static page that shows the security-centre text under the title 安全中心 through TextPageActivity.
 */
package org.evtenix.main.self.setting;

import org.galvomex.R;

/**
 * 账号安全中心（静态页面）
 */
public class AccountSafetyCenterActivity extends TextPageActivity {

	public AccountSafetyCenterActivity() {
		super("安全中心", R.string.account_safety_center_text);
	}
}
