/*
 * Help page on public recommendation, drawn by the base text page from one string resource.
 */
package org.evtenix.main.self.setting;

import org.galvomex.R;

/**
 * 帮助：公开推荐（静态页面）
 */
public class ReqOpenRecommendActivity extends TextPageActivity {

	public ReqOpenRecommendActivity() {
		super("公开推荐", R.string.req_open_recommend_text);
	}
}
