/*
 * Shows the user's saved items as a list. The cached copy from CollectProvider appears first, then
 * a get_collect request over XMPP fetches the server list, which replaces both the list on screen
 * and the local cache. Network results become Message codes on mHandler and are handled in
 * handleMessage: 2 carries a new list, and 4 and 5 report a delete result. Tapping a row opens the
 * whole list in a web view at that position. A long press offers a popup that deletes the item on
 * the server, in the cache and in memory. The list field is shared by the adapter, the click
 * handlers and the handler, and it is replaced whenever a server list arrives.
 */
package org.evtenix.main.share.self;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.evtenix.main.sql.dao.core.CollectBean;
import org.evtenix.main.sql.dao.core.CollectProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 我的收藏列表
 */
public class ShareSelfCollectActivity extends YSBaseActivity{
	private Context context;
	private CollectProvider provider;
	private List<CollectBean> list;
	private MainApplication application;
	private ListView share_collect_list;
	private CommendListAdapter adapter;
	private LinearLayout no_message_ll,titlebar;
	private TextView no_message_show,title,back_btn,addfriend;
	private RelativeLayout menu_rl;
	private CustomPopuWindow popuWindow;
    private String mPageName =  ShareSelfCollectActivity.class.getSimpleName();

	/**
	 * Built together with the activity, so its messages are handled on the thread that created the
	 * activity.
	 */
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Forwards messages to the activity through a weak reference, so a queued message does not
	 * keep a closed activity reachable; messages that arrive after the activity is collected are
	 * dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareSelfCollectActivity> mActivity;

		public CustomHandler(ShareSelfCollectActivity activity) {
			mActivity = new WeakReference<ShareSelfCollectActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After a message is handled, other queued messages with the same what code are
				// discarded, so a burst of identical results is handled once.
				mActivity.get().remove(msg);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_collect_list);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		// init must run before loadView and getData, because getData fills the list and the views
		// that the two earlier calls create.
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}
	private void init() {
		application = MainApplication.getInstance();
		context = this;
		provider = CollectProvider.getInstance(context);
		list = new ArrayList<CollectBean>();
		// A popup with a single delete entry, reused for every long press on a row.
		popuWindow = new PopuWindowFactory().produceWindow(context, new String[]{"删除"});
	}
	private void loadView() {
		share_collect_list = (ListView) findViewById(R.id.share_collect_list);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);
		
		menu_rl= (RelativeLayout) titlebar.findViewById(R.id.menu_rl);
		back_btn = (TextView)titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		title.setText("我的收藏");
		title.setTextColor(Color.WHITE);
		menu_rl.setBackgroundResource(R.drawable.custom_background);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	private void setData() {}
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
	 * Shows the cached list at once when it has entries, otherwise the empty notice; an exception
	 * from the cache is only printed. The server request is sent in every case, and its answer
	 * (message 2) replaces whatever was shown here.
	 */
	private void getData() {
		try {
			List<CollectBean> tmp = provider.getCollectListAll();
			if(tmp != null && !tmp.isEmpty()){
				list.addAll(tmp);
				adapter = new CommendListAdapter(context, list);
				share_collect_list.setAdapter(adapter);
				no_message_ll.setVisibility(View.GONE);
			}else{
				no_message_ll.setVisibility(View.VISIBLE);
				no_message_show.setText("没有发现你收藏的信息哦！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//从服务端获取收藏的信息列表
		requestCollectData();
	}
	/**
	 * Asks the server for this user's saved items, keyed by the uid item. Only a reply that
	 * StrUtil.onSuccess accepts for get_collect is forwarded, as message 2 whose obj is the parsed
	 * list; any other reply leaves the screen as it is.
	 */
	private void requestCollectData() {
		Map<String,Object>  map = new HashMap<String, Object>();
		map.put("action", "get_collect");
		ReIQ reIQ = new ReIQ(map,"request", ReIQ.ReIQType.request);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername()+"@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ,new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if(StrUtil.onSuccess(resultMap, "get_collect")){
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.obj = ShareParseHelper.getCollectList(resultItems, resultMap);
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Deletes one saved item on the server, identified by its server id (collectid), while the
	 * local row is keyed by bean.getId(). On success the local row is deleted again and message 4
	 * shows a toast. On failure message 5 shows a toast and reloads the server list, which brings
	 * the removed entry back on screen and in the cache.
	 */
	private void delCollectData(final CollectBean bean) {
		Map<String,Object>  map = new HashMap<String, Object>();
		map.put("action", "delete_collect");
		ReIQ reIQ = new ReIQ(map,"request", ReIQ.ReIQType.request);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername()+"@chat.example/Smack");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("collectid",bean.getServerid());
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ,new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if(StrUtil.onSuccess(resultMap, "delete_collect")){
					CollectProvider.getInstance(context).delete(bean.getId());
					mHandler.sendEmptyMessage(4);
				} else {
					mHandler.sendEmptyMessage(5);
				}
			}
		});
	}
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2://服务端查询到的收藏列表信息
			// Clears the old list, which the current adapter still references, before the field is
			// pointed at the server's list.
			if(list.size() != 0)
				list.clear();
			list = (List<CollectBean>) msg.obj;
			// Message 2 shows the empty notice only when the server list has no entries.
			if (list.isEmpty()) {
				no_message_ll.setVisibility(View.VISIBLE);
				no_message_show.setText("没有发现你收藏的信息哦！");
			} else {
				no_message_ll.setVisibility(View.GONE);
			}
			// The cache is then rebuilt to mirror the server list: every row is deleted, then each
			// entry is inserted in list order. An empty server list leaves the cache empty.
			adapter = new CommendListAdapter(context, list);
			share_collect_list.setAdapter(adapter);
			//把收藏的信息存入数据库
			CollectProvider.getInstance(context).deleteAll();
			for (int i = 0; i < list.size(); i++) {
				CollectProvider.getInstance(context).insert(list.get(i));
			}
			break;
		case 3:
			// Binds a fresh adapter to the current list without touching the cache.
			adapter = new CommendListAdapter(context, list);		
			share_collect_list.setAdapter(adapter);
			break;
		case 4://删除成功提示
			Toast.makeText(context,"删除成功" , Toast.LENGTH_LONG).show();
			break;
		case 5://删除失败提示
			Toast.makeText(context, "删除失败" , Toast.LENGTH_LONG).show();
			requestCollectData();
			break;
		default:
			break;
		}
	}
	private void listenerView() {
		//返回监听
		back_btn.setOnClickListener(new View.OnClickListener() {
           @Override
		    public void onClick(View v) {
		         finish();
	        }
		});
		//收藏列表的item监听
		share_collect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Converts every saved item, not only the tapped one, into a CommendBean so the
				// web view can move through the whole list; arg2 is the tapped row's index.
				// Example: tapping the third of five rows passes five beans and index 2.
				LinkedList<CommendBean> tmp = new LinkedList<CommendBean>();
				for (int i = 0; i < list.size(); i++) {
					CommendBean bean = new CommendBean();
					bean.setTile(list.get(i).getTitle());
					bean.setServerid(Integer.valueOf(list.get(i).getCommendid()));
					bean.setCommendername(list.get(i).getCommendername());
					// A flag that does not parse as an integer is stored as 0; the commend id
					// above is parsed without such a fallback.
					try {
						bean.setIsimport(Integer.valueOf(list.get(i).getFlag()));
					} catch (NumberFormatException e) {
						bean.setIsimport(0);
						e.printStackTrace();
					}
					tmp.add(bean);
				}
				IntentUtils.goWebViewIntent(context, tmp, arg2);
			}
		});
	    //item长按删除一条信息
		share_collect_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				// A long press toggles the popup: it closes an open popup, and otherwise opens it
				// below the pressed row.
				if (popuWindow .isShowing()) {
					popuWindow.dismiss();
				} else {
					popuWindow.showAsDropDown(view, position);
				}
				// The listener is set again on each long press, so a delete acts on the row
				// captured by the latest press (position), not on posit. It first sends the server
				// delete, which answers later, then removes the cached row and the in-memory entry
				// and refreshes the adapter, so the row disappears before the server replies.
				popuWindow.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
					@Override
					public void getPosition(int posit) {
						//先删除服务端的信息
						delCollectData(list.get(position));
						//在从本地数据中删除一条收藏的信息
						provider.delete(list.get(position).getId());
						//从内存和界面上删除此条信息
						list.remove(list.get(position));
						adapter.notifyDataSetChanged();
					}
				});
				// Returning true consumes the long press, so the item click handler is not also
				// triggered.
				return true;
			}
		});
	}
	/**
	 * Drops queued messages whose what equals msg.what; CustomHandler calls this after each
	 * message.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message, so no result is handled after
		// the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	/*******************************Adapter类***********************************************/
	private class CommendListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CollectBean> addressList;
	ViewHolder viewHolder;
	public CommendListAdapter(Context context, List<CollectBean> list) {
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	addressList = list;
	}
	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return addressList == null ? 0 : addressList.size();
	}
	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View converView, ViewGroup arg2) {
		// A recycled row is reused, and its ViewHolder is read from the tag instead of looking the
		// views up again.
		viewHolder = null;
		if (converView == null) {
			converView = inflater.inflate(R.layout.main_tab_share_friend_collect_item, null);
			viewHolder = new ViewHolder();
			viewHolder.share_friend_collect_title = (TextView) converView.findViewById(R.id.share_friend_collect_title);
			viewHolder.share_friend_collect_username = (TextView) converView.findViewById(R.id.share_friend_collect_username);
			converView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) converView.getTag();
		}
		// The title is made visible again for titled items, because a recycled row may have been
		// hidden for an untitled one.
		if (addressList.get(position).getTitle() == null) {
			viewHolder.share_friend_collect_title.setVisibility(View.GONE);
		} else {
			viewHolder.share_friend_collect_title.setVisibility(View.VISIBLE);
			viewHolder.share_friend_collect_title.setText(StrUtil.dealXmlString(addressList.get(position).getTitle()));
		}
		viewHolder.share_friend_collect_username.setText(addressList.get(position).getCommendername());
		return converView;
	}
	private class ViewHolder {
		private TextView share_friend_collect_title;
		private TextView share_friend_collect_username;
	}
	}
}
