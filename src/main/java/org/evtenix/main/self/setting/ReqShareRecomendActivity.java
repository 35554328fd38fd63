/*
 * Help page on sharing and recommending, drawn by the base text page from one string resource.
 */
package org.evtenix.main.self.setting;

import org.galvomex.R;

/**
 * 帮助：分享与推荐（静态页面）
 */
public class ReqShareRecomendActivity extends TextPageActivity {

	public ReqShareRecomendActivity() {
		super("分享与推荐", R.string.req_share_recomend_text);
	}
}
