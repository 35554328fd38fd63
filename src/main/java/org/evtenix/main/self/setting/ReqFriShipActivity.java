/*
 * Help page about friends, drawn by the base text page from one string resource.
 */
package org.evtenix.main.self.setting;

import org.galvomex.R;

/**
 * 帮助：好友（静态页面）
 */
public class ReqFriShipActivity extends TextPageActivity {

	public ReqFriShipActivity() {
		super("好友", R.string.req_fri_ship_text);
	}
}
