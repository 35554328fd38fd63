/*
 * Shows a paged list of supplementary comments on one recommendation, fetched from the server over
 * XMPP. init reads the CommendBean from the intent extra "bean" and resets the paging state.
 * getData sends a request with the page index, commender id and server id. Its result callback
 * appends parsed comments to listBeans and posts message 1 or 3 to mHandler. handleMessage runs on
 * the main thread, attaches or refreshes the adapter and advances currentpage, while the adapter
 * reads listBeans directly. Each later page is loaded by pulling up from the list end.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.bean.CommetListBean;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 转推荐人或主推荐人补充评论列表
 *         iq
 *           action:commend_reasonlist 
 *           uid:commenderid
 *           commendid:commendid
 *           up: 是否上拉加载
 *           pageindex 
 *           pagecount 
 */
@SuppressLint("HandlerLeak")
public class ShareDelicacyReCommendReasonListActivity extends YSBaseActivity {

	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private LinearLayout apply_linear;
	private PullToRefreshListView pull_refresh_list;

	private CommentListAdapter adapter;
	/**
	 * Holds every loaded page in order; the adapter has no copy of its own, so any change here
	 * shows up on the next notify or redraw.
	 */
	private LinkedList<CommetListBean> listBeans;
	private CommendBean bean;
	/**
	 * Sent as the "up" item: false for the first load, set true by the first pull-up and never
	 * reset afterwards.
	 */
	private boolean isRefresh;
	/**
	 * One-based page index sent with each request; only message 1 increments it, so an empty or
	 * failed page is requested again on the next pull.
	 */
	private int currentpage;
	// 友盟统计
	private String mPageName = ShareDelicacyReCommendReasonListActivity.class
			.getSimpleName();

	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep a finished
	 * activity alive.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_comment_list);
		// init must run before getData because the request reads bean and currentpage, and
		// loadView must run before setData and listenerView, which use the views it looks up.
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}

	private void init() {
		this.context = this;
		this.adapter = new CommentListAdapter(context);
		// Requires an extras bundle holding a serialized CommendBean under "bean"; its commender
		// id and server id identify the list to request.
		this.bean = (CommendBean) this.getIntent().getExtras()
				.getSerializable("bean");
		this.listBeans = new LinkedList<CommetListBean>();
		this.isRefresh = false;
		this.currentpage = 1;
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		this.back_btn = (TextView) this.titlebar
				.findViewById(R.id.reg_back_btn_custom);
		this.addfriend = (TextView) this.titlebar
				.findViewById(R.id.addfriend_btn);
		this.title = (TextView) this.titlebar.findViewById(R.id.title);
		this.back_btn.setVisibility(View.VISIBLE);
		this.addfriend.setVisibility(View.GONE);
		this.apply_linear = (LinearLayout) this
				.findViewById(R.id.apply_linear);
		this.title.setText("转推荐人或主推荐人补充评论");
		this.apply_linear.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private void getData() {
		// 构建请求数据
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_reasonlist");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@im.example");
		reIQ.setFrom(MainApplication.getUsername() + "@im.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("pageindex", currentpage);
		// Page size is sent as a string, while the page index is sent as an int.
		itMap.put("pagecount", "20");
		itMap.put("uid", bean.getCommenderid());
		itMap.put("commendid", bean.getServerid());
		itMap.put("up", isRefresh);
		reIQ.addItem(new ReItem(itMap));

		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						// Passed along as the message object, although case 1 of handleMessage
						// does not read it.
						long cunrrent = System.currentTimeMillis();
						if (StrUtil.onSuccess(resultMap,
								"commend_reasonlist")) {
							// An empty successful page posts message 3, which ends the refresh
							// indicator without advancing currentpage.
							if (resultItems.size() == 0) {
								mHandler.sendEmptyMessage(3);
							} else {
								List<CommetListBean> beans = ShareParseHelper
										.getCommentList(resultItems, resultMap);
								for (CommetListBean listBean : beans) {
									// Flagging the comment here lets getView look up a local
									// contact only for flagged entries.
									if (isDirectFriend(listBean)) {
										listBean.setDirect(true);
									}
									listBeans.add(listBean);
								}
								Message message = mHandler.obtainMessage();
								message.obj = cunrrent;
								message.what = 1;
								message.sendToTarget();
							}
						} else {
							mHandler.sendEmptyMessage(3);
						}
					}
				});
	}

	/**
	 * True when the comment's author is the logged-in user (username compared ignoring case) or
	 * when the author's user id exists in the local friends provider.
	 */
	private boolean isDirectFriend(CommetListBean listBean) {
		return MainApplication.getUsername().equalsIgnoreCase(
				listBean.getUsername())
				|| FriendsProvider.getInstance(context).isExists(
						listBean.getUserid());
	}

	private void setData() {
		this.pull_refresh_list.getLoadingLayoutProxy().setPullLabel(
				getResources().getString(R.string.common_pull_label));
		this.pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(
				getResources().getString(R.string.common_release_label));
		this.pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(
				getResources().getString(R.string.common_refresh_label));
		this.pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		// Only pulling from the end triggers paging; onPullDownToRefresh is left empty.
		this.pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void listenerView() {
		this.pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = true;
						// Waits 2000 ms before requesting the next page. The finally block posts
						// message 3 whether or not getData throws, and the result callback posts
						// its own message when the reply arrives.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									getData();

								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									mHandler.sendEmptyMessage(3);
								}

							}
						}, 2000);

					}
				});
		this.back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before closing so it does not stay open over the
				// previous screen.
				KeyBoardUtils.hidden(ShareDelicacyReCommendReasonListActivity.this);
				finish();
			}
		});
	}


	/**
	 * Called through CustomHandler on the main thread. Message 1 means at least one page item
	 * arrived, 3 ends the refresh indicator, and 4 shows a string as a toast.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 更新列表
			pull_refresh_list.onRefreshComplete();
			// The list gets an adapter only here, on the first successful page. Later pages just
			// notify it. For example, the first reply sees currentpage 1, attaches a new adapter
			// and sets currentpage to 2, so the next pull requests page 2.
			if (currentpage == 1) {
				adapter = new CommentListAdapter(context);
				pull_refresh_list.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			currentpage++;

			// listBeans can still be empty here if parsing yielded no beans from a non-empty
			// reply.
			if (listBeans.size() == 0) {
				Toast.makeText(context, "没有查询到相关信息!", Toast.LENGTH_LONG).show();
			}
			break;
		case 3:
			// Safe before any page arrives because init already created an adapter, even if it is
			// not yet attached to the list.
			adapter.notifyDataSetChanged();
			pull_refresh_list.onRefreshComplete();
			break;
		case 4:
			// The message object must be a String or the cast throws.
			String err = (String) msg.obj;
			Toast.makeText(context, err, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes any still-queued messages with the same code, so several identical signals queued
	 * together are handled only once.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed page request and any queued messages so that neither runs
		// after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	private static class CustomHandler extends Handler {
		private WeakReference<ShareDelicacyReCommendReasonListActivity> mActivity;

		public CustomHandler(ShareDelicacyReCommendReasonListActivity activity) {
			mActivity = new WeakReference<ShareDelicacyReCommendReasonListActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only dispatches while the activity is still reachable; otherwise the message is
			// silently ignored.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}

	}

	/**
	 * 评论列表适配器
	 */
	private class CommentListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CommentListAdapter(Context context) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return listBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses each row's ViewHolder through the view tag, so the findViewById calls happen only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.main_tab_share_friend_comment_item, null);
				holder.share_tab_friend_comment_content = (TextView) convertView
						.findViewById(R.id.share_tab_friend_comment_content);
				holder.share_tab_friend_comment_time = (TextView) convertView
						.findViewById(R.id.share_tab_friend_comment_time);
				holder.share_tab_friend_comment_username = (TextView) convertView
						.findViewById(R.id.share_tab_friend_comment_username);
				holder.share_tab_friend_comment_del = (TextView) convertView
						.findViewById(R.id.share_tab_friend_comment_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 内容
			holder.share_tab_friend_comment_content
					.setText(StrUtil.dealXmlString(listBeans.get(position)
							.getComment()));
			holder.share_tab_friend_comment_time.setText(listBeans.get(position)
					.getCommenttime());
			FriendBean friendsBean = null;
			// Only comments flagged as direct fetch a local contact; all others pass null to
			// getShowName.
			if (listBeans.get(position).isDirect()) {
				friendsBean = FriendsProvider.getInstance(context)
						.getContact(listBeans.get(position).getUserid());
			}
			// 用户名
			holder.share_tab_friend_comment_username.setText(listBeans
					.get(position).getShowName(friendsBean,
							Integer.parseInt(MainApplication.getInstance()
									.getUserid())));

			// The delete control is hidden for every row, so this screen is read-only.
			holder.share_tab_friend_comment_del.setVisibility(View.GONE);
			return convertView;
		}

		private class ViewHolder {
			TextView share_tab_friend_comment_username;
			TextView share_tab_friend_comment_time;
			TextView share_tab_friend_comment_content;
			TextView share_tab_friend_comment_del;
		}
	}

}
