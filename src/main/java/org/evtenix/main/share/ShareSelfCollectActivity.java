/*
 * Shows the signed-in user's saved items. onCreate first fills the list from the local
 * CollectProvider cache. It then sends a get_collect IQ through the XmppConnectionManager instance
 * and polls for the reply on a background thread. Replies reach the handler as message codes on
 * the main thread, where code 2 replaces the list, rebuilds the adapter and rewrites the cache. A
 * tap opens ShareCommendDetailActivity with the row's data. A long press opens a one-entry popup
 * whose choice sends a delete_collect IQ and removes the row from the cache and from the shown
 * list.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.share.bean.CollectBean;
import org.evtenix.main.share.bean.CommendBean;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.provider.CollectProvider;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.yx.common.lib.core.utils.StrUtil;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class ShareSelfCollectActivity extends Activity {
	private LinearLayout titlebar;
	private Context context;
	private TextView back_btn, addfriend, title,no_message_show;
	private ListView share_collect_list;
	private LinearLayout no_message_ll;
	private CommendListAdapter adapter;
	/**
	 * Shared by the adapter, both item listeners and the handler, so row positions always index
	 * whichever list was assigned last.
	 */
	private List<CollectBean> list;
	private CollectProvider provider;
	/**
	 * Filled from MainApplication in init and used both as the request's uid item and as the local
	 * part of the sender address.
	 */
	private String uid, username;
	/**
	 * Built once in init, then reused by every long press, which re-registers its listener each
	 * time.
	 */
	private CustomPopuWindow popuWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_collect_list);
		// The title bar must be found before loadView, because loadView looks up the back,
		// right-hand and title views inside it.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		// loadView must run before getData, which sets the adapter and the placeholder on these
		// views.
		loadView();
		getData();
		setData();
		listenerView();
	}

	private void init() {
		((MainApplication) getApplication()).addActivity(this);
		context = ShareSelfCollectActivity.this;
		provider=CollectProvider.getInstance(context);
		list = new ArrayList<CollectBean>();
		MainApplication mainapplication = (MainApplication) ShareSelfCollectActivity.this
				.getApplication();
		uid = mainapplication.getUserid();
		username = mainapplication.getUsername();
		// Sets isFriend to true in evtenix_sp each time this screen is created.
		SharedPreferences sp = this.getSharedPreferences("evtenix_sp",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFriend", true);
		editor.commit();
		 PopuWindowFactory windowFatory = new PopuWindowFactory();
		 // The popup offers a single delete entry; its selection is handled in the long-click
		 // listener.
		 popuWindow=windowFatory.produceWindow(context, new String[] { "删除" });

	}

	private void loadView() {
		share_collect_list = (ListView) findViewById(R.id.share_collect_list);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("我的收藏");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

	}

	private void setData() {

	}

	private void getData() {
		try {
			// If the cache read throws, list keeps the empty ArrayList from init and the screen
			// waits for the server reply.
			list = provider.getCollectListAll();
			if (list.size() != 0) {
				adapter = new CommendListAdapter(context, list);
				share_collect_list.setAdapter(adapter);
				no_message_ll.setVisibility(View.GONE);
			} else {
				no_message_ll.setVisibility(View.VISIBLE);
				no_message_show.setText("没有发现你收藏的信息哦！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try, so the server refresh is requested whether or not the cache read
		// succeeded.
		requestCollectData();
	}
	/**
	 * 获取收藏列表数据
	 */
	private void requestCollectData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_collect");
		// The request carries the action name in its map and the user id as a single item.
		final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.request);
		reIQ.setTo("server@im.example");
		reIQ.setFrom(username + "@" + "im.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ);
		// Sending is done on the calling thread; only the wait for the reply runs here, so the UI
		// thread is never blocked.
		new Thread(new Runnable() {
			public void run() {
				ReIQ resultReIQ = XmppConnectionManager.getInstance().getPacket(
						reIQ.getPacketID());
				// The timer starts after the first lookup; a retry happens every 300 ms, so about
				// 5000 / 300 ≈ 17 retries occur before the thread returns silently and the cached
				// list stays on screen.
				long startGetReIQTime = System.currentTimeMillis();
				while (resultReIQ == null) {
					if (System.currentTimeMillis() - startGetReIQTime > 5000) {
						return;
					}
					// 每隔300ms尝试获取结果
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 获取最新结果
					resultReIQ = XmppConnectionManager.getInstance().getPacket(
							reIQ.getPacketID());
				}
				/**
				 * 反馈结果
				 */
				Map<String, Object> resultMap = resultReIQ.getMap();
				List<ReItem> resultItem = resultReIQ.getItems();
				// Only a reply whose action is get_collect posts code 2; any other reply is
				// dropped.
				if (resultMap.get("action").equals(
						"get_collect") ) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					// The parsed list travels in msg.obj, and the handler casts it back to
					// List<CollectBean>.
					msg.obj = ShareParseHelper.getCollectList(resultItem,resultMap);
					handler.sendMessage(msg);
				}

			}
		}).start();
	}
	/**
	 * 删除收藏列表数据
	 */
	private void delCollectData(final CollectBean bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "delete_collect");
		final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.request);
		reIQ.setTo("server@im.example");
		// Unlike the get_collect request, this sender address includes a resource part after the
		// slash.
		reIQ.setFrom(username + "@" + "im.example"
				+ "/Smack");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		// The server identifies the entry by the bean's id, while the local cache delete in the
		// popup listener uses get_id().
		itMap.put("collectid", bean.getId());
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ);
		// Polls for the reply with the same 300 ms interval and 5 s limit as requestCollectData.
		new Thread(new Runnable() {
			public void run() {
				ReIQ resultReIQ = XmppConnectionManager.getInstance().getPacket(
						reIQ.getPacketID());
				long startGetReIQTime = System.currentTimeMillis();
				while (resultReIQ == null) {
					if (System.currentTimeMillis() - startGetReIQTime > 5000) {
						return;
					}
					// 每隔300ms尝试获取结果
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 获取最新结果
					resultReIQ = XmppConnectionManager.getInstance().getPacket(
							reIQ.getPacketID());
				}
				/**
				 * 处理删除结果
				 */
				Map<String, Object> resultMap = resultReIQ.getMap();
				List<ReItem> resultItem = resultReIQ.getItems();
				if (resultMap.get("action").equals(
						"delete_collect")
						&& "1".equals(resultMap.get("resultCode"))) {
					// Integer.valueOf throws NumberFormatException on a non-numeric id, which
					// would end this worker thread before the toast is posted.
					CollectProvider.getInstance(context).delete(Integer.valueOf(bean.getId()));
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	/**
	 * Created during Activity construction on the main thread, so handleMessage runs there; worker
	 * threads post codes instead of touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Clearing empties the old list object that the previous adapter still holds
				// before list is pointed at the parsed result.
				if (list.size() != 0) {
					list.clear();
				}
				list = (List<CollectBean>) msg.obj;
				// The placeholder is shown only when the server list is empty.
				no_message_ll.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
				no_message_show.setText("没有发现你收藏的信息哦！");
				adapter = new CommendListAdapter(context, list);
				share_collect_list.setAdapter(adapter);
				//获取最新数据，先删除数据库再插入
				CollectProvider.getInstance(context).deleteAll();
				for(int i=0;i<list.size();i++){
				CollectProvider.getInstance(context).insert(list.get(i));
				}
				break;
			case 3:
				adapter = new CommendListAdapter(context, list);
				share_collect_list.setAdapter(adapter);
				break;
			case 4:
				Toast.makeText(context,"删除成功", Toast.LENGTH_LONG).show();
			    break;
			case 5:
				Toast.makeText(context,"删除失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Builds a CommendBean from the tapped row; Integer.valueOf throws if the row's commendid
		// is not numeric.
		share_collect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommendBean bean=new CommendBean();
				bean.setTile(list.get(position).getTitle());
				bean.setId(Integer.valueOf(list.get(position).getCommendid()));
				bean.setCommendername(list.get(position).getCommendername());
				Intent intent = new Intent();
				intent.setClass(ShareSelfCollectActivity.this,
						ShareCommendDetailActivity.class);
				intent.putExtra("bean",bean);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});
		share_collect_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A second long press while the popup is open only dismisses it, but a listener is
				// still registered for that row below.
				if(popuWindow.isShowing()){
					popuWindow.dismiss();
				}else{
					popuWindow.showAsDropDown(view, position);
				}
				// The new listener captures this long press's position and ignores posit, so
				// deletion always targets the row that was long-pressed.
				popuWindow.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
					@Override
					public void getPosition(int posit) {
						// The bean is read before list.remove, so the server request gets the
						// entry's id before the row disappears.
						delCollectData(list.get(position));
						provider.delete(list.get(position).get_id());
						list.remove(list.get(position));
					    // This refreshes the view because the adapter holds the same list object
					    // that was just shortened.
					    adapter.notifyDataSetChanged();
					}
				});
				// Returning true consumes the long click.
				return true;
			}
		});
	}

	/**
	 * Keeps a reference to the list it is given rather than a copy, so changes to that list appear
	 * after notifyDataSetChanged.
	 */
	private class CommendListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CollectBean> addressList;
		/**
		 * Reset to null at the start of each getView and filled either from a new row or from the
		 * recycled row's tag.
		 */
		ViewHolder viewHolder;

		public CommendListAdapter(Context context, List<CollectBean> list) {
			super();
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.addressList = list;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return addressList == null ? 0 : addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, not the collect entry's id.
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {

			viewHolder = null;

			if (converView == null) {
				// Inflated with a null parent, so the item layout's root layout parameters are not
				// applied.
				converView = inflater.inflate(
						R.layout.main_tab_share_friend_collect_item, null);
				viewHolder = new ViewHolder();
				viewHolder.share_friend_collect_title = (TextView) converView
						.findViewById(R.id.share_friend_collect_title);
				viewHolder.share_friend_collect_username = (TextView) converView
						.findViewById(R.id.share_friend_collect_username);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}

			// A null title hides the title view, leaving only the commender name.
			if (addressList.get(position).getTitle() == null) {
				viewHolder.share_friend_collect_title.setVisibility(View.GONE);
			} else {
				// Recycled rows may have had the title hidden, so it must be made visible again
				// here.
				viewHolder.share_friend_collect_title.setVisibility(View.VISIBLE);
				viewHolder.share_friend_collect_title.setText(StrUtil
						.replaceEntryLineReverse(addressList.get(position)
								.getTitle()));
			}
			viewHolder.share_friend_collect_username.setText(addressList.get(position)
					.getCommendername());
			return converView;
		}

		private class ViewHolder {
			TextView share_friend_collect_title;
			TextView share_friend_collect_username;
		}

	}

}
