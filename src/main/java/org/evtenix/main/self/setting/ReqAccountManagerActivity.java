/*
 * Help page on account management, drawn by the base text page from one string resource.
 */
package org.evtenix.main.self.setting;

import org.galvomex.R;

/**
 * 帮助：账户管理（静态页面）
 */
public class ReqAccountManagerActivity extends TextPageActivity {

	public ReqAccountManagerActivity() {
		super("账户管理", R.string.req_account_manager_text);
	}
}
