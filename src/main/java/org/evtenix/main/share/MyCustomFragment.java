/*
 * Shows a pull-to-refresh list of recommendation items that match the user's saved search configs.
 * On creation the fragment first shows cached page 1 of one cache category. It then sends an XMPP
 * ReIQ query for each selected config, or for a built-in default config when none are stored. A
 * background thread polls for each reply, writes the rows into the cache and posts messages to the
 * shared Handler, which runs on the UI thread. The Handler reloads the list, opens detail,
 * forward, comment and use screens, and stores the row index and counter so that onActivityResult
 * can update the same row.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.contact.bean.FriendsBean;
import org.evtenix.main.contact.provider.FriendsProvider;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.adapter.CommendListAdapter;
import org.evtenix.main.share.bean.CommendBean;
import org.evtenix.main.share.bean.CustomConfigBean;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.provider.CommendProvider;
import org.evtenix.main.share.provider.CustomConfigProvider;
import org.evtenix.main.share.provider.ReadCommendProvider;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 我的订制
 * */
@SuppressLint("HandlerLeak")
public class MyCustomFragment extends Fragment {
	// listview
	private PullToRefreshListView pull_refresh_list;
	/**
	 * Replaced by a new instance in setData and in message 6. All handler code reads the field, so
	 * it always reaches the adapter that is currently attached.
	 */
	private CommendListAdapter adapter;
	/**
	 * Each request code pairs with one result code below. onActivityResult changes a row only when
	 * both codes of a pair match.
	 */
	public static final int TRANSMIT_REQUESTCODE = 1234;
	public static final int COMMENT_REQUESTCODE = 321;
	public static final int ITEM_REQUESTCODE = 21;
	public static final int UNLIKE_REQUESTCODE = 1235;
	public static final int TRANSMIT_RESULTCODE = 4321;
	public static final int COMMENT_RESULTCODE = 123;
	public static final int ITEM_RESULTCODE = 12;
	public static final int UNLIKE_RESULTCODE = 5321;
	private int tempPosition=0;//当前listview的点击位置
	/**
	 * Counter value the adapter passes as msg.arg2. onActivityResult writes tempCount+1 into the
	 * row, then resets this field and tempPosition to 0.
	 */
	private int tempCount=0;
	// sharepreferences
	private SharedPreferences preferences;
	// other
	private int page = 2;
	/**
	 * Cache key for every read, insert and delete in this fragment, so the rows from all config
	 * chains land in one cached list.
	 */
	private int category=1000;
	// view
	private View view;
	private Context context;
	// layout
	private LinearLayout titlebar,progressBar_ll;
	private LinearLayout netremind_ll;
	// titlebar
	private TextView share_friend_title, back_btn, addfriend;
	// list
	private LinkedList<CommendBean> list;
	private List<CustomConfigBean> configBeans;
	// userid
	private String userid;
	private String username;
	/**
	 * The order of these calls matters. init creates list, context and adapter before the views
	 * are found, and listenerView needs those views. Handler messages from getData's requests are
	 * queued on the main thread and cannot run before this method returns, so the cache is always
	 * shown by setData first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_tab_share_friend_coustom_list,
				null);
		init();
		loadView();
		listenerView();
		getData();
		setData();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Only the application's connection flag is checked here. When it is down, the spinner is
		// replaced by the network reminder bar.
		if(!((MainApplication)getActivity().getApplication()).isConnected()){
			progressBar_ll.setVisibility(View.GONE);
			netremind_ll.setVisibility(View.VISIBLE);
		}else{
			netremind_ll.setVisibility(View.GONE);
		}
	}
	private void getData() {
		configBeans=CustomConfigProvider.getInstance(context).getCustomListAll();
		// Each selected config starts its own request chain. Each chain counts its own server
		// pages, and all of them write into the same cache category. The toast appears only when
		// every stored config is unselected.
		if(configBeans.size()!=0){
			// Counts unselected configs. It can equal the list size only on the last iteration and
			// only when no config is selected, e.g. 3 stored configs, none selected, gives count 3
			// at i=2 and shows the toast once.
			int count=0;
			for (int i = 0; i < configBeans.size(); i++) {
				if("true".equals(configBeans.get(i).getIsselect())){
					initWorker(configBeans.get(i));
				}else{
					count++;
					if(count==configBeans.size()){
						progressBar_ll.setVisibility(View.GONE);
						Toast.makeText(context, "您还未选择任何我的订制", Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			// 使用默认情景
			CustomConfigBean customConfigBean_1=new CustomConfigBean("我的订制一", "0", "0", "不限", "0", "0", "不限", "0", "0", "不限", "0", "0", "不限", "0", "12000000", "12000000", "求助助人", "12", "0", "不限", "0", "", "0", "不限", "0", "0", "false",
					"true", "0", "0", "0", "0", "0", "0", 0);
			// Scope id "2" is sent as friendscope 3 because requestData adds 1. Position "2" makes
			// the request use the logged-in user's id rather than the config's userid.
			customConfigBean_1.setFriendscopeid("2");
			customConfigBean_1.setFriendscopeposition("2");
			customConfigBean_1.setFriendscopename("所有（含间接）朋友");
			initWorker(customConfigBean_1);
		}
	}
	private void init() {
		// Later steps use this Activity as the Context, including the handler and the providers.
		context = getActivity();
		((MainApplication) getActivity().getApplication())
				.addActivity(getActivity());
		userid = ((MainApplication) getActivity().getApplication()).getUserid();
		username=((MainApplication) getActivity().getApplication()).getUsername();
		preferences = getActivity().getSharedPreferences("evtenix_sp",
				Context.MODE_PRIVATE);
		// The single list shared by every adapter created here: configList appends to it and
		// message 6 clears it.
		list = new LinkedList<CommendBean>();
		// =======设置为true==========
		SharedPreferences.Editor editor = preferences.edit();
		// Stores isFriend = true in evtenix_sp every time the view is created.
		editor.putBoolean("isFriend", true);
		// commit writes synchronously, before the view is built.
		editor.commit();
		configBeans=new ArrayList<CustomConfigBean>();
		// Built but not attached. setData or message 6 attaches an adapter to the list view.
		adapter = new CommendListAdapter(context, list, handler);
	}
	private void initWorker(CustomConfigBean customConfigBean) {
		// The chain asks for server pages from 1. page starts at 2 because setData already showed
		// cached page 1, so pull-up continues from page 2.
		page=2;
		requestData(customConfigBean, 1);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * The first call runs on the UI thread. Later calls for the next page run on the worker thread
	 * of the previous page, so each page gets its own thread.
	 */
	private void requestData(final CustomConfigBean customConfigBean, final int pageIndex) {
		if (NetWorkUtils.isNetworkAvailable(context)&&((MainApplication)context.getApplicationContext()).isConnected()) {
			netremind_ll.setVisibility(View.GONE);
			final Map<String, Object> map = new HashMap<String, Object>();
			final Map<String, Object> itMap = new HashMap<String, Object>();
			map.put("action", "commend_search_only_new");
			// Any ispublic value other than "true" is sent as "false".
			itMap.put("withpublic", customConfigBean.getIspublic().equals("true")?"true":"false");
			itMap.put("cid",customConfigBean.getCid());
			itMap.put("keyword",customConfigBean.getKeyword());
			// The stored scope id is sent one higher, e.g. "0" becomes 1. A non-numeric id makes
			// parseInt throw NumberFormatException.
			itMap.put("friendscope",Integer.parseInt(customConfigBean.getFriendscopeid())+1);
			itMap.put("regionid",customConfigBean.getRegionid());
			// counttype chooses which one of the four counters receives the config's count, and
			// the other three are "0". A counttype outside "0" to "4" adds none of the four keys.
			if (customConfigBean.getCounttype().equals("0")) {
				itMap.put("usecount", "0");
				itMap.put("likecount", "0");
				itMap.put("recommendcount", "0");
				itMap.put("commentcount", "0");
			}else if(customConfigBean.getCounttype().equals("1")){
				itMap.put("usecount", customConfigBean.getCount());
				itMap.put("likecount", "0");
				itMap.put("recommendcount", "0");
				itMap.put("commentcount", "0");
			}else if(customConfigBean.getCounttype().equals("2")){
				itMap.put("usecount", "0");
				itMap.put("likecount", customConfigBean.getCount());
				itMap.put("recommendcount", "0");
				itMap.put("commentcount", "0");
			}else if(customConfigBean.getCounttype().equals("3")){
				itMap.put("usecount", "0");
				itMap.put("likecount", "0");
				itMap.put("recommendcount", customConfigBean.getCount());
				itMap.put("commentcount", "0");
			}else if(customConfigBean.getCounttype().equals("4")){
				itMap.put("usecount", "0");
				itMap.put("likecount", "0");
				itMap.put("recommendcount", "0");
				itMap.put("commentcount", customConfigBean.getCount());
			}
			// Position "1" queries with the user id stored in the config. Any other position uses
			// the logged-in user.
			if (customConfigBean.getFriendscopeposition().equals("1")) {
				itMap.put("uid", customConfigBean.getUserid());
			}else{
				itMap.put("uid", userid);
			}
			// Server pages are 1-based and ask for 10 rows each.
			itMap.put("pageindex",pageIndex);
			itMap.put("pagecount","10");
			itMap.put("id",customConfigBean.getId());
			// The outer map carries only the action. All query parameters travel in the single
			// ReItem.
			final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.commend);
			reIQ.setTo("server@im-host.example");
			reIQ.setFrom(new StringBuilder().append(username).append("@")
					.append("im-host.example").toString());
			reIQ.setType(IQ.Type.GET);
			reIQ.addItem(new ReItem(itMap));
			XmppConnectionManager.getInstance().doSend(reIQ);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The reply is looked up by this request's packet ID. Lookups repeat every 300
					// ms, and after more than 5000 ms the thread sends message 1 to hide the
					// spinner, end the refresh and stop the chain.
					ReIQ packet =  XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
					long start = System.currentTimeMillis();
					while (packet == null) {
						if (System.currentTimeMillis() - start > 5000) {
							handler.sendEmptyMessage(1);
							return;
						}
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (packet == null) {
							packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
						}
					}
					Map<String, Object> packetmap = packet.getMap();
					List<ReItem> items = packet.getItems();
					// Only a reply to this action with resultCode "1" is handled. Any other reply
					// ends the chain with message 1.
					if ("commend_search_only_new".equals(packetmap.get("action"))&& "1".equals(packetmap.get("resultCode"))) {
						List<CommendBean> beans = ShareParseHelper.getCommendSearchNewBean("commend_search_only_new", items, packetmap);
						if (beans.size() != 0) {
							// The cache category is cleared only on a chain's first page and only
							// when the shown list already has rows. With an empty list, new rows
							// are added to what is already cached.
							if (pageIndex == 1) {
								// 下拉刷新的时候，如果从服务器端请求到数据了，那么清空本地缓存
								if (beans.size() != 0 && list.size() != 0) {
									CommendProvider.getInsatance(context).deleteByCategory(category);
								}
							}
							for (int i = 0; i < beans.size(); i++) {
								CommendBean loacalBean = beans.get(i);
								// Tagging each row with category lets
								// getCommendBeanByCategoryByPage find it for display and paging.
								loacalBean.setCategory(category);
								CommendProvider.getInsatance(context).insert(loacalBean);
							}
							// Message 6 carries this chain's page number. After the 1.5 s pause
							// the chain's next server page is requested, so it keeps filling the
							// cache until the server returns an empty page.
							Message message = handler.obtainMessage();
							message.what = 6;
							message.arg1 = pageIndex;
							message.obj = beans;
							handler.sendMessage(message);
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Requests the next page from this worker thread. The chain stops on
							// an empty page, a timeout, a reply that is not handled or a lost
							// connection.
							requestData(customConfigBean, pageIndex + 1);
						}else if(pageIndex<2){
							handler.sendEmptyMessage(8);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			// Posted through the handler so the views change on the UI thread, because this branch
			// can be reached from a worker thread later in a chain.
			handler.post(new Runnable() {
				@Override
				public void run() {
					netremind_ll.setVisibility(View.VISIBLE);
					progressBar_ll.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * The title, back and requirement views are looked up inside the titlebar layout. The spinner
	 * stays visible until cached or server data is shown or a request ends.
	 */
	private void loadView() {
		titlebar = (LinearLayout) view.findViewById(R.id.titlebar);
		netremind_ll = (LinearLayout) view.findViewById(R.id.netremind_ll);
		
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);

		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);

		share_friend_title.setText("即时搜索订制");
		addfriend.setText("订制要求");
		
		pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		progressBar_ll = (LinearLayout) view.findViewById(R.id.progressbar);
		progressBar_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * PULL_FROM_END allows only pull-up, which pages through the cache. The pull-down callback is
	 * empty.
	 */
	private void setData() {
		// 设置下拉刷新文本
		pull_refresh_list.getLoadingLayoutProxy().setPullLabel(
				getResources().getString(R.string.common_pull_label));
		pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(
				getResources().getString(R.string.common_release_label));
		pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(
				getResources().getString(R.string.common_refresh_label));

		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// When the cache has no page 1, no adapter is attached here and the spinner stays until
		// message 1, 6 or 8 arrives.
		List<CommendBean> temp=CommendProvider.getInsatance(context).getCommendBeanByCategoryByPage(category,1);
		if(temp.size()!=0){
			configList(temp);
			adapter = new CommendListAdapter(context, list, handler);
			pull_refresh_list.setAdapter(adapter);
			progressBar_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * 标记已读、自己和直接好友后追加到列表
	 * @param beans
	 */
	private void configList(List<CommendBean> beans) {
		// Each bean is marked read when ReadCommendProvider knows its id. It is marked as the
		// user's own when the shown recommender (commendername when recomindex is "0", otherwise
		// recommendername) equals username, and as direct when a contact has that name. Each bean
		// is then appended to the end of list.
		CommendBean commendBean;
		int oldmarkscore;
		List<FriendsBean> friendsBeans=FriendsProvider.getInstance(context).getContactListAll();
		for (Iterator iterator = beans.iterator(); iterator.hasNext();) {
			commendBean = (CommendBean) iterator.next();
			if(ReadCommendProvider.getInstance(context).isExists(commendBean.getId())){
				commendBean.setReaded(1);
			}else{
				commendBean.setReaded(0);
			}
			// direct is set only inside this loop. With an empty contact list, it is never set.
			if(username.equals(commendBean.getRecomindex().equals("0")?commendBean.getCommendername():commendBean.getRecommendername())){
				commendBean.setIsself(true);
			}
			// The loop stops at the first contact whose name matches the shown recommender.
			for (int i = 0; i < friendsBeans.size(); i++) {
				if(commendBean.getRecomindex().equals("0")){		
					if(username.equals(commendBean.getCommendername())){
						commendBean.setIsself(true);
					}
					if(friendsBeans.get(i).getFriendname().equals(commendBean.getCommendername())){
						commendBean.setDirect(true);
						break;
					}
				}else{
					if(username.equals(commendBean.getRecommendername())){
						commendBean.setIsself(true);
					}
					if(friendsBeans.get(i).getFriendname().equals(commendBean.getRecommendername())){
						commendBean.setDirect(true);
						break;
					}
				}
			}
			// Snapshot of the current score, so clicklikeCount can later send the old and new
			// scores together.
			oldmarkscore=commendBean.getMarkscore();
			commendBean.setOldmarkscore(oldmarkscore);
			list.addLast(commendBean);
		}
	}
	/**
	 * Created with no Looper argument during fragment construction, so it is bound to that
	 * thread's looper. Messages 1, 6, 8 and 14 come from loading. The others come from the adapter
	 * with arg1 as the row index and arg2 as that row's counter.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 1:
				progressBar_ll.setVisibility(View.GONE);
				pull_refresh_list.onRefreshComplete();
				break;
				
			// Cases 3, 15, 16 and 17 open the same screen and differ only in the "type" extra,
			// which is set to msg.what. A matching result adds one to the row's unlike count.
			case 3:
				CommendBean bean3=list.get(msg.arg1);
				tempPosition=msg.arg1;
				tempCount=msg.arg2;
				Intent intent3=new Intent();
				intent3.setClass(context, ShareDelicacyUseActivity.class);
				intent3.putExtra("type", msg.what);
				intent3.putExtra("uid", userid);
				intent3.putExtra("bean", bean3);
				startActivityForResult(intent3, UNLIKE_REQUESTCODE);
				break;
			case 15:
				CommendBean bean11=list.get(msg.arg1);
				tempPosition=msg.arg1;
				tempCount=msg.arg2;
				Intent intent5=new Intent();
				intent5.setClass(context, ShareDelicacyUseActivity.class);
				intent5.putExtra("type", msg.what);
				intent5.putExtra("uid", userid);
				intent5.putExtra("bean", bean11);
				startActivityForResult(intent5, UNLIKE_REQUESTCODE);
				break;
			case 16:
				CommendBean bean1=list.get(msg.arg1);
				tempPosition=msg.arg1;
				tempCount=msg.arg2;
				Intent intent6=new Intent();
				intent6.setClass(context, ShareDelicacyUseActivity.class);
				intent6.putExtra("type", msg.what);
				intent6.putExtra("uid", userid);
				intent6.putExtra("bean", bean1);
				startActivityForResult(intent6, UNLIKE_REQUESTCODE);
				break;
			case 17:
				CommendBean bean7=list.get(msg.arg1);
				tempPosition=msg.arg1;
				tempCount=msg.arg2;
				Intent intent7=new Intent();
				intent7.setClass(context, ShareDelicacyUseActivity.class);
				intent7.putExtra("type", msg.what);
				intent7.putExtra("uid", userid);
				intent7.putExtra("bean", bean7);
				startActivityForResult(intent7, UNLIKE_REQUESTCODE);
				break;
			// Cases 4 and 18 both open forwarding. For the user's own row only a toast appears and
			// tempPosition is left unchanged.
			case 4:
				// 转发
				// 自己的推荐信息不能操作
				if(!list.get(msg.arg1).isIsself()){
					CommendBean bean=list.get(msg.arg1);
					tempPosition=msg.arg1;
					tempCount=msg.arg2;
					Intent intent=new Intent();
					intent.setClass(context, ShareDelicacyTransmitActivity.class);
					intent.putExtra("uid",userid);
					intent.putExtra("bean", bean);
					startActivityForResult(intent, TRANSMIT_REQUESTCODE);
				}else{
					Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				}
				break;
			case 18:
				// 转发
				// 自己的推荐信息不能操作
				if(!list.get(msg.arg1).isIsself()){
					CommendBean bean2=list.get(msg.arg1);
					tempPosition=msg.arg1;
					tempCount=msg.arg2;
					Intent intent2=new Intent();
					intent2.setClass(context, ShareDelicacyTransmitActivity.class);
					intent2.putExtra("uid",userid);
					intent2.putExtra("bean", bean2);
					startActivityForResult(intent2, TRANSMIT_REQUESTCODE);
				}else{
					Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				}
				break;
			// Cases 5 and 19 both open the comment screen. A matching result adds one to the row's
			// comment count.
			case 5:
				// 评论
				CommendBean bean4=list.get(msg.arg1);
				tempPosition=msg.arg1;
				tempCount=msg.arg2;
				Intent intent4=new Intent();
				intent4.setClass(context, ShareDelicacyCommentActivity.class);
				intent4.putExtra("bean", bean4);
				startActivityForResult(intent4, COMMENT_REQUESTCODE);
				break;
			case 19:
				// 评论
				CommendBean bean10=list.get(msg.arg1);
				tempPosition=msg.arg1;
				tempCount=msg.arg2;
				Intent intent8=new Intent();
				intent8.setClass(context, ShareDelicacyCommentActivity.class);
				intent8.putExtra("bean", bean10);
				startActivityForResult(intent8, COMMENT_REQUESTCODE);
				break;
			// The list is refreshed first so the adapter's change shows. Then, unless the row is
			// the user's own, the like mark is sent without waiting for a reply.
			case 2:
				adapter.notifyDataSetChanged();
				if(!list.get(msg.arg1).isIsself()){
					clicklikeCount(msg);
				}else{
					Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
				}
				break;
			case 6:
				// Only a chain's first server page reloads the list. Later pages go into the cache
				// only and are shown through pull-up paging.
				if(msg.arg1==1){
					progressBar_ll.setVisibility(View.GONE);
					List<CommendBean> temp=CommendProvider.getInsatance(context).getCommendBeanByCategoryByPage(category,1);
					// The list is cleared only when the cache returned rows. With an empty cache
					// the current rows stay, and configList adds nothing.
					if(temp.size()!=0){
						list.clear();
					}
					configList(temp);
					// A new adapter is attached on each first-page reply, so several selected
					// configs rebuild the list several times.
					adapter = new CommendListAdapter(context, list, handler);
					adapter.setList(list);
					pull_refresh_list.setAdapter(adapter);
				}
				break;
			// The detail screen gets the row index. An ITEM result then copies its counters and
			// read state back into this row.
			case 7:
				CommendBean commendBean=list.get(msg.arg1);
				tempPosition=msg.arg1;
				tempCount=msg.arg2;
				adapter.notifyDataSetChanged();
				Intent intent1 = new Intent();
				intent1.setClass(context, ShareCommendDetailActivity.class);
				intent1.putExtra("commendid", "" + commendBean.getId());
				intent1.putExtra("uid", userid);
				intent1.putExtra("tempPosition", tempPosition);
				intent1.putExtra("isCollect", true);
				intent1.putExtra("bean", commendBean);
				startActivityForResult(intent1, ITEM_REQUESTCODE);
				break;
			case 8:
				progressBar_ll.setVisibility(View.GONE);
				break;
			// Opened without a result request, so the stored tempPosition and tempCount are not
			// used afterwards.
			case 9:
				CommendBean commendBean1=list.get(msg.arg1);
				tempPosition=msg.arg1;
				tempCount=msg.arg2;
				Intent intent2=new Intent();
				intent2.setClass(context, GeneralQRCodeActivity.class);
				intent2.putExtra("uid", userid);
				intent2.putExtra("bean", commendBean1);
				startActivity(intent2);
				break;
			// For an indirect recommender the string id is parsed with Integer.parseInt and throws
			// on a non-numeric value. For a direct one the id is passed as returned by
			// getCommenderid.
			case 10:
				CommendBean commender = list.get(msg.arg1);
				Intent i=new Intent();
				i.setClass(context, FriendInfoActivity.class);
				if(commender.getRecomindex().equals("0")){//直接推荐人
					i.putExtra("friendname", commender.getCommendername());
					i.putExtra("friendid", commender.getCommenderid());
				}else{//间接推荐人
					i.putExtra("friendname", commender.getRecommendername());
					i.putExtra("friendid", Integer.parseInt(commender.getRecommenderid()));
				}
				startActivity(i);
				break;
			// Chooses direct or indirect recommender fields by the same rule as case 10.
			case 12:
				CommendBean commenderbean = list.get(msg.arg1);
				Intent ii=new Intent();
				ii.setClass(context, ShareMutualFriendActivity.class);
				if(commenderbean.getRecomindex().equals("0")){//直接推荐人
					ii.putExtra("friendid", commenderbean.getCommenderid());
					ii.putExtra("friend_commendername", commenderbean.getCommendername());
				}else{//间接推荐人
					ii.putExtra("friendid", Integer.parseInt(commenderbean.getRecommenderid()));
					ii.putExtra("friend_commendername", commenderbean.getRecommendername());
				}
				startActivity(ii);
				break;
			case 13:
				Intent intent13=new Intent();
				intent13.setClass(context, SelfInfoActivity.class);
				startActivity(intent13);
				break;
			// Sent after pull-up has appended rows, so the adapter redraws and the footer refresh
			// ends.
			case 14:
				adapter.notifyDataSetChanged();
				pull_refresh_list.onRefreshComplete();
				break;
			default:
				break;
			}
		};

		@SuppressWarnings({ "unchecked", "deprecation" })
		private void clicklikeCount(Message msg) {
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("action", "commend_likemark");
			ReIQ reIQ=new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.commend);
			reIQ.setTo("server@im-host.example");
			reIQ.setFrom(new StringBuilder().append(username).append("@").append("im-host.example").toString());
			reIQ.setType(IQ.Type.GET);
			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("uid", userid);
			itMap.put("username", username);
			itMap.put("commendid", list.get(msg.arg1).getId());
			itMap.put("commenderid", list.get(msg.arg1).getCommenderid());
			itMap.put("markscore", list.get(msg.arg1).getOldmarkscore()+","+list.get(msg.arg1).getMarkscore());
			reIQ.addItem(new ReItem(itMap));
			XmppConnectionManager.getInstance().doSend(reIQ);
		}
	};
	private void listenerView() {
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = null;
				// Above SDK 10 the public wireless settings action is used. Older versions address
				// the settings component directly with a VIEW action.
				if (android.os.Build.VERSION.SDK_INT > 10) {
		            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		        } else {
		            intent = new Intent();
		            ComponentName component = new ComponentName(
		                    "com.android.settings",
		                    "com.android.settings.WirelessSettings");
		            intent.setComponent(component);
		            intent.setAction("android.intent.action.VIEW");
		        }
		        startActivity(intent);
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		addfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customPopCoditionWindow(getActivity(), addfriend);
			}
		});
		pull_refresh_list
				.setOnRefreshListener(
						new PullToRefreshBase.OnRefreshListener2<ListView>() {
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
							}
							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// After 500 ms the next cached page is read on the UI thread. page
								// is incremented before the size check, so an empty read still
								// advances it.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// 上拉刷新
										List<CommendBean> beans = CommendProvider
												.getInsatance(context)
												.getCommendBeanByCategoryByPage(category,page);
										page++;
										if (beans.size() != 0) {
											configList(beans);
											handler.sendEmptyMessage(14);
										} else {
											handler.sendEmptyMessage(1);
										}
									}
								}, 500);
							}
						});
	}

	//返回当前页面刷新
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Relies on tempPosition and tempCount set by the handler just before the screen was
			// launched, e.g. arg2 4 gives a recommend count of 5. Each branch resets both to 0
			// afterwards.
			if(requestCode==TRANSMIT_REQUESTCODE&&resultCode==TRANSMIT_RESULTCODE){
				CommendBean bean=list.get(tempPosition);
				bean.setRecommendcount(tempCount+1);
				list.set(tempPosition, bean);
				adapter.notifyDataSetChanged();
				tempCount=0;
				tempPosition=0;
			}
			if(requestCode==COMMENT_REQUESTCODE&&resultCode==COMMENT_RESULTCODE){
				CommendBean bean=list.get(tempPosition);
				bean.setCommentcount(tempCount+1);
				list.set(tempPosition, bean);
				adapter.notifyDataSetChanged();
				tempCount=0;
				tempPosition=0;
			}
			//更新数据详情页==》浏览就更新
			if(requestCode==ITEM_REQUESTCODE&&resultCode==ITEM_RESULTCODE){
				// Copies the like, unlike, comment and recommend counts and the read state from
				// the returned bean. Any exception is logged, and finally still resets the fields
				// and redraws the list.
				try{
					CommendBean bean=(CommendBean) data.getSerializableExtra("bean");
					CommendBean tempbean=list.get(tempPosition);
					if(bean!=null){
						tempbean.setLikecount(bean.getLikecount());
						tempbean.setUnlikecount(bean.getUnlikecount());
						tempbean.setCommentcount(bean.getCommentcount());
						tempbean.setRecommendcount(bean.getRecommendcount());
						//更新浏览过的颜色
						tempbean.setReaded(bean.getReaded());
						list.set(tempPosition, tempbean);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					tempCount=0;
					tempPosition=0;
					adapter.notifyDataSetChanged();
				}
				
			}
			// Adds one to the unlike count of the row chosen in cases 3, 15, 16 or 17.
			if(requestCode==UNLIKE_REQUESTCODE&&resultCode==UNLIKE_RESULTCODE){
				CommendBean bean=list.get(tempPosition);
				bean.setUnlikecount(tempCount+1);
				list.set(tempPosition, bean);
				adapter.notifyDataSetChanged();
				tempCount=0;
				tempPosition=0;
			}
		}

		// 定制popupwindow
		public void customPopCoditionWindow(final Activity context,
				TextView binderView) {
			// The popup is sized to the full screen here, then resized below.
			final View view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.main_tab_custom_popu_layout, null);
			int h = context.getWindowManager().getDefaultDisplay().getHeight();
			int w = context.getWindowManager().getDefaultDisplay().getWidth();
			final PopupWindow mMenuView = new PopupWindow(view, w, h);
			// Width is half the screen plus 50 px, e.g. 590 on a 1080 px screen. The x offset
			// below is that width minus the anchor width minus 15, moved left so the popup sits
			// under the right end of the anchor.
			mMenuView.setWidth(w / 2 + 50);
			mMenuView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mMenuView.setFocusable(true);
			mMenuView.setAnimationStyle(R.style.addfriendstyle);
			// A fully transparent background, so only the inflated layout is visible.
			ColorDrawable dw = new ColorDrawable(0x00);
			mMenuView.setBackgroundDrawable(dw);
			int xoffInPixels = mMenuView.getWidth() - binderView.getWidth()
					- 15;
			mMenuView.showAsDropDown(binderView, -xoffInPixels, 0);
			LinearLayout ll_custom_condition = (LinearLayout) view
					.findViewById(R.id.ll_custom_condition);
			LinearLayout ll_custom_search = (LinearLayout) view
					.findViewById(R.id.ll_custom_search);
			// The search entry is hidden, so only the condition entry can be tapped.
			ll_custom_search.setVisibility(View.GONE);
			ll_custom_condition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(context, CustomConfigListActivity.class);
					startActivity(intent);
					mMenuView.dismiss();
				}
			});
			ll_custom_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, CustomConfigSearchActivity.class);
					startActivity(intent);
					mMenuView.dismiss();
				}
			});
			// When a touch is released above the top of pop_layout, the popup closes. Every touch
			// on the root view is consumed.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = view.findViewById(R.id.pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							mMenuView.dismiss();
						}
					}
					return true;
				}
			});
		}
}
