/*
 * Shows recommendations as a grid of square icons with titles, first from a local cache and then
 * from the server, and loads further pages on pull-up. setData fills the shared list from
 * CommendProvider for categoryid. searchData then sends an XMPP GET ReIQ with action
 * search_bestcommend_list and a paging item, but only while the network is up and the connection
 * is authenticated. The packet callback posts a result code to mHandler; CustomHandler passes it
 * to handleMessage, which hands non-empty pages to configList to replace or extend list and then
 * advances down_page. On destroy the current list is written back to the cache, so the next visit
 * starts from it.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.sql.dao.sdcard.CommendProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * Description 热门推荐
 */
public class ShareHotCommendActivity extends YSBaseActivity {
	private TextView addfriend;
	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView title;
	private LinkedList<CommendBean> list;
	private HotCommendAdapter adapter;
	private LinearLayout progressbar;
	/**
	 * Next pageindex to request; handleMessage raises it only after a non-empty page, so the
	 * cached data shown at start is replaced by the first server page.
	 */
	private int down_page = 1; // 下拉列表时页数累加器
	private SharedPreferences preferences;
	/**
	 * Read from SharedPreferences in init and sent as regionid in every request; "0" is used when
	 * no value is stored.
	 */
	private String regionid = "0";
	/**
	 * Category key for the local cache: setData reads cached beans under it and save2Sql writes
	 * list back under it on destroy.
	 */
	private int categoryid = 1357;
	private PullToRefreshGridView pull_refresh_grid;

	private String mPageName = ShareHotCommendActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_hot_commend_list);
		init();
		loadView();
		setData();
		// Called after setData has filled list from the cache; because down_page is still 1, a
		// successful first page replaces the cached entries rather than appending to them.
		searchData(down_page);// 向服务器请求数据
		listenerView();
	}

	/**
	 * 初始化
	 */
	private void init() {
		context = this;
		list = new LinkedList<CommendBean>();
		// list is created once and passed to every adapter built later, so when configList changes
		// it, the change shows in the grid.
		adapter = new HotCommendAdapter(context, list);
		preferences = getSharedPreferences("evtenix_sp",
				Context.MODE_PRIVATE);
		regionid = preferences.getString("region_id", "0");

	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		pull_refresh_grid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		title.setText("热门推荐");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		pull_refresh_grid
				.getLoadingLayoutProxy()
				.setPullLabel(
						getApplicationContext().getResources().getString(
								R.string.common_pull_label));
		pull_refresh_grid.getLoadingLayoutProxy().setReleaseLabel(
				getApplicationContext().getResources().getString(
						R.string.common_release_label));
		pull_refresh_grid.getLoadingLayoutProxy().setRefreshingLabel(
				getApplicationContext().getResources().getString(
						R.string.common_refresh_label));
		pull_refresh_grid.setScrollingWhileRefreshingEnabled(true);
		pull_refresh_grid.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull_refresh_grid.setVisibility(View.VISIBLE);
		// 获取缓存数据
		List<CommendBean> temp = CommendProvider.getInsatance(context)
				.getListByCategory(categoryid);
		adapter = new HotCommendAdapter(context, list);
		// With cached beans, configList runs with down_page 1, clearing list and copying the cache
		// in, and the progress bar stays hidden; with no cache it shows until the first answer
		// arrives.
		if (temp != null && !temp.isEmpty()) {
			list.clear();
			configList(temp);
			progressbar.setVisibility(View.GONE);
		} else {
			progressbar.setVisibility(View.VISIBLE);
		}
		pull_refresh_grid.setAdapter(adapter);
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
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		pull_refresh_grid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// When offline or not yet authenticated, no request is sent; what 1 is
						// posted after one second so the pull-up loading state still ends.
						if (NetWorkUtils.isNetworkAvailable(context)) {
							if (XmppConnectionManager.getConnection(context)
									.isAuthenticated()) {
								searchData(down_page);// 向服务器请求数据
							} else {
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										mHandler.sendEmptyMessage(1);
									}
								}, 1000);
							}
						} else {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(1);
								}
							}, 1000);
						}
					}
				});
		pull_refresh_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the grid position directly as the index into list.
				IntentUtils.goWebViewIntent(context, list, position);
			}
		});
	}

	private void configList(List<CommendBean> temp) {
		// down_page 1 means a fresh load, so list is cleared, refilled and given a new adapter;
		// any later page appends and notifies the existing adapter. Example: with down_page 2 and
		// 10 new beans, a list of 10 grows to 20.
		if (down_page == 1) {
			progressbar.setVisibility(View.GONE);
			list.clear();
			for (int i = 0; i < temp.size(); i++) {
				list.addLast(temp.get(i));
			}
			adapter = new HotCommendAdapter(context, list);
			pull_refresh_grid.setAdapter(adapter);
		} else {
			for (int i = 0; i < temp.size(); i++) {
				list.addLast(temp.get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取数据
	 *
	 * @param down_page
	 */
	private void searchData(final int down_page) {
		// When offline or not authenticated, nothing is sent and what 3 is posted to end loading.
		if (NetWorkUtils.isNetworkAvailable(context)) {
			if (XmppConnectionManager.getConnection(context)
					.isAuthenticated()) {
				// 首次显示加载动画
				if (down_page == 1) {
					progressbar.setVisibility(View.VISIBLE);
				}
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> itMap = new HashMap<String, Object>();
				map.put("action", "search_bestcommend_list");
				itMap.put("uid", MainApplication.getInstance().getUserid());
				// Paging values go in a ReItem attached to the request, not in the top-level map,
				// which carries only the action.
				itMap.put("pageindex", down_page);
				itMap.put("pagecount", "10");
				itMap.put("regionid", regionid);
				final ReIQ reIQ = new ReIQ(map, "request",
						ReIQ.ReIQType.commend);
				reIQ.setTo("server@im.example");
				reIQ.setFrom(MainApplication.getUsername()
						+ "@im.example");
				reIQ.setType(IQ.Type.GET);
				reIQ.addItem(new ReItem(itMap));
				XmppConnectionManager.getInstance().doSend(reIQ,
						new onPacketListener(reIQ) {
							@Override
							public void onResult(
									final Map<String, Object> packetmap,
									List<ReItem> items) {
								if (StrUtil.onSuccess(packetmap,
										"search_bestcommend_list")) {
									List<CommendBean> beans = ShareParseHelper
											.getBestCommendBean(
													"search_bestcommend_list",
													items, packetmap);
									// An empty page ends loading: on page 1 through what 3, on
									// later pages through what 1 after a one-second pause, and
									// down_page is left unchanged.
									if (beans.size() == 0) {
										if (down_page == 1) {
											mHandler.sendEmptyMessage(3);
										} else {

											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											mHandler.sendEmptyMessage(1);
										}
									} else {
										Message message = mHandler
												.obtainMessage();
										message.what = 2;
										message.obj = beans;
										mHandler.sendMessage(message);
									}
								} else {
									// A failed answer uses the same codes as an empty one: 3 for
									// the first page, 1 for later pages.
									mHandler.sendEmptyMessage(down_page == 1 ? 3 : 1);
								}
							}
						});

			} else {
				mHandler.sendEmptyMessage(3);
			}
		} else {
			mHandler.sendEmptyMessage(3);
		}
	}

	private final Handler mHandler = new CustomHandler(this);

	@SuppressWarnings("unchecked")
	public void handleMessage(final Message msg) {
		// Codes: 1 ends the refresh after a later page that is empty, failed or not sent; 2
		// carries a non-empty bean list; 3 ends loading when the first page fails, is empty or
		// cannot be sent. Codes 1 and 3 both hide the progress bar.
		switch (msg.what) {
		case 1:
			progressbar.setVisibility(View.GONE);
			pull_refresh_grid.onRefreshComplete();
			break;
		case 2:
			pull_refresh_grid.onRefreshComplete();
			configList((List<CommendBean>) msg.obj);
			// Incremented after configList so that configList still sees page 1 for the first
			// server result.
			down_page++;
			break;
		case 3:
			pull_refresh_grid.onRefreshComplete();
			progressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void remove(Message msg) {
		// Removes any other queued messages with the same what once one has been handled.
		mHandler.removeMessages(msg.what);
	}

	/**
	 * 将数据保存到数据库
	 */
	private void save2Sql() {
		// Writes the whole current list, cached and loaded pages alike, under categoryid; setData
		// reads it back the next time the screen is created.
		CommendProvider.getInsatance(context.getApplicationContext()).insert(
				list, categoryid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		ImageLoader.getInstance().clearMemoryCache();
		// Persists list here so the next visit can show it from the cache before the network
		// answers.
		save2Sql();
	}

	// 弱引用持有Activity，避免内存泄漏
	private static class CustomHandler extends Handler {
		private WeakReference<ShareHotCommendActivity> mActivity;

		public CustomHandler(ShareHotCommendActivity activity) {
			mActivity = new WeakReference<ShareHotCommendActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored once the activity has been garbage collected.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	public class HotCommendAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private List<CommendBean> commendList;

		@SuppressLint("DefaultLocale")
		public HotCommendAdapter(Context context, List<CommendBean> commendList) {
			this.context = context;
			this.mInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.imageLoader = ImageLoader.getInstance();
			options = ImageLoaderFactory
					.getInstance(5);
			this.commendList = commendList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return commendList == null ? 0 : commendList.size();
		}

		@Override
		public Object getItem(int position) {
			return commendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 根据屏幕宽度计算图标边长（半屏宽减25）
		 */
		@SuppressWarnings("deprecation")
		public int getDefaultWidth() {
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			// Half the screen width minus 25 pixels: a 720-pixel-wide display gives floor(360.0) -
			// 25 = 335, and getView uses it for both width and height, so the icon is square.
			int width = (int) Math.floor(display.getWidth() * 0.5) - 25;
			return width;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (converView == null) {
				// Inflates only when no recycled view is offered; the ViewHolder stored in the tag
				// avoids repeated findViewById calls on reuse.
				converView = mInflater.inflate(
						R.layout.main_tab_share_hot_commend_item, null);
				viewHolder = new ViewHolder();
				viewHolder.commendicon = (ImageView) converView
						.findViewById(R.id.commendicon);
				viewHolder.share_commend_title = (TextView) converView
						.findViewById(R.id.share_commend_title);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			CommendBean bean = commendList.get(position);
			if (bean != null) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.commendicon
						.getLayoutParams();
				layoutParams.width = getDefaultWidth();
				layoutParams.height = getDefaultWidth();
				viewHolder.commendicon.setLayoutParams(layoutParams);
				if (!StrUtil.isEmpty(bean.getIcon())) {
					imageLoader.displayImage(StrUtil.displayUrl(StrUtil
							.changeToSamllPath(bean.getIcon())),
							viewHolder.commendicon, options);
				} else {
					imageLoader.displayImage("drawable://"
							+ R.drawable.apply_friend_photo,
							viewHolder.commendicon, options);
				}
				viewHolder.share_commend_title.setText(StrUtil
						.dealXmlString(bean.getTile()));
			}
			return converView;
		}

		private class ViewHolder {
			private ImageView commendicon;
			private TextView share_commend_title;
		}
	}

}
