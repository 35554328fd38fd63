/*
 * Help page on business cooperation, drawn by the base text page from one string resource.
 */
package org.evtenix.main.self.setting;

import org.galvomex.R;

/**
 * 帮助：商家合作（静态页面）
 */
public class ReqBusinessCooperActivity extends TextPageActivity {

	public ReqBusinessCooperActivity() {
		super("商家合作", R.string.req_business_cooper_text);
	}
}
