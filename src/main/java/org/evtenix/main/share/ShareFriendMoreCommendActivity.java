/*
 * Shows one friend's shared recommendations as a list that loads further pages on pull-up.
 * onCreate reads friendName and friendId from the intent, binds the views and sends the first
 * request, then sets up labels and listeners. getData sends an XMPP GET ReIQ with action my_list
 * and the page number. Its callback parses the reply into CommendBean objects and posts a result
 * code to mHandler. CustomHandler, holding the activity weakly, passes each code to handleMessage
 * on the main thread, which appends to the shared list, creates or notifies the adapter and
 * advances down_page.
 */
package org.evtenix.main.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.adapter.PublicCommendListAdapter;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * Description 查看更多推荐
 */
public class ShareFriendMoreCommendActivity extends YSBaseActivity {
	private TextView addfriend;
	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView title;
	private LinkedList<CommendBean> list;
	private PublicCommendListAdapter adpater;
	private LinearLayout progressbar;
	private PullToRefreshListView pull_refresh_list;
	/**
	 * Next page to request, starting at 1; handleMessage bumps it only after a page arrives with
	 * entries, so a failed or empty pull-up asks for the same page again.
	 */
	private int down_page = 1; // 下拉列表时页数累加器
	private String friendName, friendId;// 好友姓名、好友id

	private String mPageName = ShareFriendMoreCommendActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_commend_list);
		init();
		loadView();
		// Runs before setData, so the first request goes out before the pull labels and mode are
		// set; the answer arrives later through mHandler.
		getData(down_page);// 获取数据
		setData();
		listenerView();
	}

	private void init() {
		context = this;
		friendName = getIntent().getStringExtra("friendName");
		friendId = getIntent().getStringExtra("friendId");
		list = new LinkedList<CommendBean>();
	}

	private void loadView() {
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		title.setText("分享信息列表");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		pull_refresh_list
				.getLoadingLayoutProxy()
				.setPullLabel(
						getResources().getString(R.string.common_pull_label));
		pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(
				getResources().getString(R.string.common_release_label));
		pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(
				getResources().getString(R.string.common_refresh_label));
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		// PULL_FROM_END makes only the pull-up gesture active, and that gesture loads the next
		// page; the pull-down callback in listenerView is empty.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置监听器
	 */
	private void listenerView() {
		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(down_page);
					}
				});

		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list index used is the clicked position less one, so the row at position 1
				// opens list entry 0.
				IntentUtils.goWebViewIntent(context, list, position - 1);
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * 获得数据
	 *
	 */
	private void getData(int down_page) {
		// 如果用户名以数字开头则不请求推荐
		if (!StrUtil.isNumStart(friendName)) {
			// Only the first page shows the full-screen progress bar; later pages show only the
			// pull-to-refresh loading state.
			if (down_page == 1) {
				progressbar.setVisibility(View.VISIBLE);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "my_list");
			map.put("uid", friendId);
		map.put("cid", "0");
			map.put("dividetime", String.valueOf(System.currentTimeMillis()));
			map.put("up", "false");
			// 页码
			map.put("page", down_page);
					map.put("pagecount", "20");
			final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
					reIQ.setTo("server@im.example");
			reIQ.setType(IQ.Type.GET);
			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ) {
						@Override
						public void onResult(final Map<String, Object> map,
								List<ReItem> items) {
							// 成功为my_list
							if (StrUtil.onSuccess(map, "my_list")) {
								// 解析包体中推荐信息
								List<CommendBean> beans = ShareParseHelper
										.getCommendList(items, map);
								// A null or empty parse result is reported as what 3, which shows
								// a toast and leaves the page number unchanged.
								if (beans != null && !beans.isEmpty()) {
									Message msg = mHandler.obtainMessage();
									msg.obj = beans;
									msg.what = 1;// 成功返回推荐列表
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(3);// 没有查询到相关推荐
								}
							} else {
								mHandler.sendEmptyMessage(2);// 失败
							}
						}
					});
		} else {
			// Posting what 2 here still reaches handleMessage, which hides the progress bar and
			// ends the refresh state even though nothing was requested.
			mHandler.sendEmptyMessage(2);
		}
	}

	private final Handler mHandler = new CustomHandler(this);

	@SuppressWarnings("unchecked")
	public void handleMessage(final Message msg) {
		// list is set to null in onDestroy, so any message delivered after that is dropped here
		// before it touches the views.
		if (list == null) {
			return;
		}
		progressbar.setVisibility(View.GONE);
		pull_refresh_list.onRefreshComplete();
		switch (msg.what) {
		case 1:// 成功
			List<CommendBean> beans = (List<CommendBean>) msg.obj;
			list.addAll(beans);
			// Example: a first success with 20 beans creates the adapter over list and sets
			// down_page to 2; the next success appends to the same list and only notifies the
			// adapter.
			if (down_page == 1) {
				adpater = new PublicCommendListAdapter(context, list,
						mHandler);
				pull_refresh_list.setAdapter(adpater);
			} else {
				adpater.notifyDataSetChanged();
			}
			down_page++;
			break;
		case 3:// 没有推荐数据
			ToastUtils.showShort(context, "没有查询到相关数据!");
			return;
		default:
			break;
		}
	}

	public void remove(Message msg) {
		// Drops any further queued messages with the same what, so duplicate results already
		// waiting in the queue are not applied a second time.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending messages so none reach handleMessage after destruction.
		mHandler.removeCallbacksAndMessages(null);
		ImageLoader.getInstance().clearMemoryCache();
		if (list != null) {
			list = null;
		}
	}

	// 弱引用持有Activity，避免内存泄漏
	private static class CustomHandler extends Handler {
		private WeakReference<ShareFriendMoreCommendActivity> mActivity;

		public CustomHandler(ShareFriendMoreCommendActivity activity) {
			mActivity = new WeakReference<ShareFriendMoreCommendActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// get() returns null once the activity has been collected, and the message is then
			// ignored.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

}
