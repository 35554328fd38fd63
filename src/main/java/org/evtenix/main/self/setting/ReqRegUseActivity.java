/*
 * Help page on registration and login, drawn by the base text page from one string resource.
 */
package org.evtenix.main.self.setting;

import org.galvomex.R;

/**
 * 帮助：注册与登录（静态页面）
 */
public class ReqRegUseActivity extends TextPageActivity {

	public ReqRegUseActivity() {
		super("注册与登录", R.string.req_reg_use_text);
	}
}
