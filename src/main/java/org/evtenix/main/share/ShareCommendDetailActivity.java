/*
 * Reuses the pager page for a single item. onCreate rewrites its own intent into the list form
 * before the parent's onCreate runs, and finish attaches the bean as the result each time, whether
 * or not anything changed.
 */
package org.evtenix.main.share;

import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedList;

import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.sql.dao.sdcard.CommendBean;

/**
 * 一条推荐的详情（extra "bean"），即只有一页的分享详情；关闭时把改过的 bean 以 ITEM_RESULTCODE 返回，
 * 调用方用它更新列表里的计数和已读状态。
 */
public class ShareCommendDetailActivity extends ShareCommendDetailFragmentActivity {
	private CommendBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		bean = (CommendBean) getIntent().getSerializableExtra("bean");
		LinkedList<CommendBean> list = new LinkedList<CommendBean>();
		list.add(bean);
		// 页面与返回值共用这一个 bean，页面上的改动直接反映在返回值里
		getIntent().putExtra("listbean", list);
		getIntent().putExtra("position", 0);
		// Called last, so the rewritten extras are already in the intent when the parent's
		// onCreate runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("bean", bean);
		setResult(IntentUtils.ITEM_RESULTCODE, data);
		super.finish();
	}
}
