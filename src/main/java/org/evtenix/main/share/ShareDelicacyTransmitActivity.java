/*
 * Shows the users who passed on one recommendation, lets the current user forward it again with a
 * reason, and lets them delete their own rows. The recommendation comes in as the intent extra
 * "bean". Each server exchange is an XMPP IQ sent through XmppConnectionManager. Its callback
 * posts a numbered message to CustomHandler, and handleMessage applies the result to the views.
 * The callbacks and CommentListAdapter share the single listBeans list, so new or removed rows
 * appear after notifyDataSetChanged. The page counter only moves forward when a page actually
 * arrives (code 1).
 */
package org.evtenix.main.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class ShareDelicacyTransmitActivity extends YSBaseActivity  {

	private Context context;
	
	/**
	 * The same list object is handed to the adapter. Rows are appended or removed here and then
	 * shown by notifying the adapter, never by replacing the list.
	 */
	private LinkedList<CommetListBean> listBeans;
	private PullToRefreshListView pull_refresh_list;
	private CommentListAdapter adapter;
	
	private LinearLayout titlebar;
	private TextView back_btn,addfriend,title;
	
	private EditText share_tab_friend_transmit_reason;
	private ImageView share_tab_friend_transmit_confirm;
	
	private String mPageName = ShareDelicacyTransmitActivity.class.getSimpleName();

	private boolean isRefresh;
	/**
	 * Next page index to request. It starts at 1 and is incremented only in handleMessage code 1.
	 */
	private int currentpage;

	/**
	 * The recommendation being forwarded, read from the launching intent. Every request in this
	 * activity uses its ids.
	 */
	private CommendBean bean;
	
	/**
	 * Created with the activity, so its messages are handled on the UI thread. All network results
	 * reach the views through it.
	 */
	private final Handler mHandler = new CustomHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_transmit);

		// The order matters: init supplies bean, context and currentpage for getData, and loadView
		// finds the views that setData and listenerView configure. getData only sends a request,
		// so the list is filled later through code 1.
		init();
		loadView();
		getData(currentpage);
		setData();
		listenerView();
	}

	private void init(){
		Intent intent = this.getIntent();
		// Requires the intent to carry extras with a serializable "bean"; without extras getExtras
		// returns null and this line throws.
		bean = (CommendBean) intent.getExtras().getSerializable("bean");
		context = this;
		listBeans = new LinkedList<CommetListBean>();
		isRefresh = false;
		currentpage = 1;
	}
	
	private String getReason(){
		return share_tab_friend_transmit_reason.getText().toString();
	}
	
	private void loadView(){
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_tab_friend_transmit_reason = (EditText) findViewById(R.id.share_tab_friend_transmit_reason);

		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		share_tab_friend_transmit_confirm = (ImageView) findViewById(R.id.share_tab_friend_transmit_confirm);
		
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("转发列表");
		
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		
		// Setting the text in onRestoreInstanceState also triggers this watcher, so the icon
		// matches the restored reason.
		share_tab_friend_transmit_reason.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This only swaps the drawable; the confirm click handler refuses an empty reason.
				if(getReason().length() > 0){
					share_tab_friend_transmit_confirm.setBackgroundResource(R.drawable.skin_toolbar_icon_re_click);
				}else{
					share_tab_friend_transmit_confirm.setBackgroundResource(R.drawable.skin_toolbar_icon_re_click_disabled);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private void getData(int page) {
		
		// Without an authenticated connection nothing is sent and no message is posted, so the
		// list stays empty.
		if(!XmppConnectionManager.getConnection(context).isAuthenticated()){
			return;
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "recommend_user_list");
		
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		// Asks for one page of 20 users for this recommendation. For example, on the first load
		// pageindex is 1; after that page arrives, code 1 raises currentpage to 2 for the next
		// pull-up.
		itMap.put("cid", bean.getCid());
		itMap.put("pageindex", page);
		itMap.put("pagecount", "20");
		itMap.put("commendid", bean.getServerid());
		itMap.put("time", System.currentTimeMillis());
		// isRefresh becomes true at the first pull-up and is not reset here.
		itMap.put("up", isRefresh);

		reIQ.addItem(new ReItem(itMap));
		
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap,List<ReItem> resultItems) {

				if(StrUtil.onSuccess(resultMap,"recommend_user_list")){
					if(resultItems.size() == 0){
						mHandler.sendEmptyMessage(4);//用来清空网络动画
					}else{
						List<CommetListBean> beans = ShareParseHelper.getReCommendList(resultItems,resultMap);
						for(CommetListBean listBean : beans){
							// A row whose user is in the local friends store is marked direct, so
							// the adapter can look up the friend's contact when building the
							// display name.
							if(isDirectFriend(listBean)){
								listBean.setDirect(true);
							}
							// The current user's own rows are marked both direct and self; self
							// rows show the delete button.
							if(isSelf(listBean)){
								listBean.setDirect(true);
								listBean.setSelf(true);
							}
							listBeans.addLast(listBean);
						}
						
						// When the server reports success but the parsed list is empty, nothing is
						// posted, so the refresh animation is stopped only by the pull-up
						// runnable's code 4.
						if(beans.size() > 0){
							Message message = mHandler.obtainMessage();
							message.obj = listBeans;
							message.what = 1;
							message.sendToTarget();
						}
						
					}					
				}else{//获取失败
					mHandler.sendEmptyMessage(4);//用来清空网络动画
				}			
			}
		});
	}
	
	private boolean isDirectFriend(CommetListBean listBean){
		return FriendsProvider.getInstance(context).isExists(listBean.getUserid());
	}
	
	private boolean isSelf(CommetListBean listBean){
		return MainApplication.getUsername().equalsIgnoreCase(listBean.getUsername());
	}
	
	private void setData(){
		
		pull_refresh_list.getLoadingLayoutProxy().setPullLabel(this.getResources().getString(R.string.common_pull_label));
		pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(this.getResources().getString(R.string.common_release_label));
		pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(this.getResources().getString(R.string.common_refresh_label));
		
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	
	private void listenerView() {
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareDelicacyTransmitActivity.this);
				finish();
			}
		});
		
		share_tab_friend_transmit_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareDelicacyTransmitActivity.this);
				// Forwarding is refused when the current user is the commender or the recommender.
				// It is also refused when the trimmed reason is empty or no forwarding depth is
				// left.
				if(bean.getCommendername().equalsIgnoreCase(MainApplication.getUsername())){
					Toast.makeText(context, "此条信息不可转推荐!", Toast.LENGTH_LONG).show();
					
				}else if(bean.getRecommendername().equalsIgnoreCase(MainApplication.getUsername())) {
					Toast.makeText(context, "此条信息不可转推荐!", Toast.LENGTH_LONG).show();
							
				}else if(getReason().trim().length() == 0) {
					Toast.makeText(context, "请填写转发理由!", Toast.LENGTH_LONG).show();
				}else {
					
					// Recomindex "0" takes the remaining depth from getRecommenddepth; any other
					// value parses the getDepth string. A depth of 0 or less, or an unparsable
					// string, stops the forward.
					if(bean.getRecomindex().equals("0")){
						try {
							if(bean.getRecommenddepth().intValue() <= 0){
								Toast.makeText(context, "此条信息不可转推荐!", Toast.LENGTH_LONG).show();
								return;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Toast.makeText(context, "此条信息不可转推荐!", Toast.LENGTH_LONG).show();
							return;
						}
					}else{
						try {
							if(Integer.parseInt(bean.getDepth()) <= 0){
								Toast.makeText(context, "此条信息不可转推荐!", Toast.LENGTH_LONG).show();
								return;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Toast.makeText(context, "此条信息不可转推荐!", Toast.LENGTH_LONG).show();
							return;
						}
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("action", "recommend_add");
					ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
					reIQ.setTo("server@chat.example");
					reIQ.setType(IQ.Type.GET);

					Map<String, Object> itMap = new HashMap<String, Object>();
					itMap.put("cid", bean.getCid());
					itMap.put("needid", bean.getNeedid());
					itMap.put("userid", MainApplication.getInstance().getUserid());
					itMap.put("username", MainApplication.getUsername());
					// The reason is passed through StrUtil.dealString before it goes into the
					// request item.
					itMap.put("reason", StrUtil.dealString(getReason()));
					itMap.put("commendid", bean.getServerid());
					itMap.put("commendtitle", bean.getTile());
					itMap.put("commenderid", bean.getCommenderid());
					itMap.put("commendername", bean.getCommendername());
					
					// The forwarded copy carries one less depth than this one. For example, a
					// depth of "3" sends 2, and a depth of "1" sends 0.
					if(bean.getRecomindex().equals("0")){
						itMap.put("depth",bean.getRecommenddepth().intValue() - 1);
						
					}else{
						int i = 0;
						try {
							i = Integer.parseInt(bean.getDepth()) - 1;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						itMap.put("depth",i);
					}

					reIQ.addItem(new ReItem(itMap));
					
					XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
						@Override
						public void onResult(Map<String, Object> resultMap,List<ReItem> resultItems) {

							if(StrUtil.onSuccess(resultMap, "recommend_add")){
								mHandler.sendEmptyMessage(2);
							}else{
								// The server's "message" text is shown when the reply has one;
								// otherwise a fixed failure text is shown through code 5.
								Message msg = mHandler.obtainMessage();
								if(resultMap.containsKey("message")){
									msg.obj = resultMap.get("message");
								}else{
									msg.obj = "转发失败";
								}
								msg.what = 5;
								mHandler.sendMessage(msg);
							}				
						}
					});
				}
			}
		});
		
		// Only pull-up is wired up, because setData puts the list in PULL_FROM_END mode; the
		// pull-down callback is empty.
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				isRefresh = true;
				
				// The runnable runs on the handler's thread about a second after the pull, then
				// requests currentpage. Code 4 is sent in finally whether the request was sent,
				// skipped or threw. It can arrive before the reply, so the animation may stop
				// before the new page shows.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
				
						try {
							getData(currentpage);
						} catch (Exception e) {
							e.printStackTrace();
						} finally{
							mHandler.sendEmptyMessage(4);
						}
					}
				}, 1000);
				
			}
		});
	}
	
	/**
	 * Runs on the UI thread for every code CustomHandler receives: 1 page loaded, 2 forward
	 * accepted, 3 and 4 stop the pull animation, 5 show an error text, 6 remove a deleted row.
	 */
	public void handleMessage(Message msg) {
    	switch (msg.what) {
		case 1:
			
			pull_refresh_list.onRefreshComplete();  

			// The first page creates the adapter over listBeans. Later pages are already appended
			// to that list, so a notify is enough.
			if(currentpage == 1){
				adapter = new CommentListAdapter(context, listBeans);
				pull_refresh_list.setAdapter(adapter);
			}else{
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
			
			currentpage++;
			break;
		case 2:
			Toast.makeText(context, "转发成功!", Toast.LENGTH_SHORT).show();
			String content = (String) msg.obj;
			listBeans.add(new CommetListBean(1, MainApplication.getUsername(), 1, content, "", DateUtils.getDate(),true));
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			
			share_tab_friend_transmit_reason.setText("");
			Intent intent = new Intent();
			intent.putExtra("transfer", true);
			// Returns result code 4321 with "transfer" set to true so the caller can tell a
			// forward happened; the activity then closes.
			setResult(4321, intent);
			
			finish();
			break;
		case 3:
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			pull_refresh_list.onRefreshComplete();  //网络回复,上拉动画停止
			break;
		case 4:
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			pull_refresh_list.onRefreshComplete();  //网络回复,上拉动画停止
			break;
		case 5:
			String message = (String) msg.obj;
			Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
			break;
		case 6:
			// obj is the row captured when the delete button was clicked. A row no longer in the
			// list gives index -1, which throws inside the try, so no toast is shown.
			int position = listBeans.indexOf(msg.obj);
			try {
				listBeans.remove(position);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(context,"删除成功!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				
			}
			break;
		}
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the typed reason under "transferreason" so it can be written back into the field
		// after recreation.
		outState.putSerializable("transferreason", getReason());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		String comment = (String) savedState.getSerializable("transferreason");
		share_tab_friend_transmit_reason.setText(comment);
	}
	
	private static class CustomHandler extends Handler{

		private WeakReference<ShareDelicacyTransmitActivity> mActivity;
		
		public CustomHandler(ShareDelicacyTransmitActivity activity){
			mActivity = new WeakReference<ShareDelicacyTransmitActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(mActivity.get() != null){
				mActivity.get().handleMessage(msg);
				// After handling a message, any other queued messages with the same code are
				// discarded, except row deletions. For example, three pending 4s collapse into one.
				if(msg.what != 6){
					mActivity.get().remove(msg);
				}
			}
		}
		
	}
	
	public void remove(Message msg) {
		// Clears every pending message with this code. CustomHandler calls it after handling each
		// code except 6.
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Drops the delayed pull-up runnable and any queued results so they do not run against a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Binds each CommetListBean to one comment row. Because it is an inner class, it reads bean
	 * from the activity when building delete requests.
	 */
	private class CommentListAdapter extends BaseAdapter {
		
		private LinkedList<CommetListBean> list;
		private LayoutInflater inflater;

		public CommentListAdapter(Context context, LinkedList<CommetListBean> list) {
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.main_tab_share_friend_comment_item, null);
				
				holder.share_tab_friend_comment_content = (TextView) convertView.findViewById(R.id.share_tab_friend_comment_content);
				holder.share_tab_friend_comment_time = (TextView) convertView.findViewById(R.id.share_tab_friend_comment_time);
				holder.share_tab_friend_comment_username = (TextView) convertView.findViewById(R.id.share_tab_friend_comment_username);
				holder.share_tab_friend_comment_del = (TextView) convertView.findViewById(R.id.share_tab_friend_comment_del);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.share_tab_friend_comment_content.setText(StrUtil.dealXmlString(list.get(position).getComment()));
			holder.share_tab_friend_comment_time.setText(list.get(position).getCommenttime());
			
			FriendBean friendsBean = null;
			if(list.get(position).isDirect()){
				friendsBean = FriendsProvider.getInstance(context).getContact(list.get(position).getUserid());
			}
			// The display name uses the friend contact for direct rows, or null otherwise. The
			// current user id is parsed with Integer.parseInt, so a non-numeric id throws here.
			holder.share_tab_friend_comment_username.setText(list.get(position).getShowName(friendsBean,Integer.parseInt(MainApplication.getInstance().getUserid())));
			
			if(list.get(position).isSelf()){//是自己就可以删
				holder.share_tab_friend_comment_del.setVisibility(View.VISIBLE);
			}else{
				holder.share_tab_friend_comment_del.setVisibility(View.GONE);
			}
			
			// A new listener is attached on each bind so a recycled view deletes the row it now
			// shows, not the one it showed before.
			holder.share_tab_friend_comment_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteRequest(position);
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView share_tab_friend_comment_content;
			TextView share_tab_friend_comment_time;
			TextView share_tab_friend_comment_username;
			TextView share_tab_friend_comment_del;
		}
		
		/**
		 * Asks the server to set status "1" for this user on the recommendation. Only on success
		 * does it post code 6 carrying the row object.
		 */
		private void deleteRequest(final int position){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "commend_updatestatus");
			ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
			reIQ.setTo("server@chat.example");
			reIQ.setType(IQ.Type.GET);

			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("commendid", bean.getServerid());
			itMap.put("status", "1");
			itMap.put("uid",MainApplication.getInstance().getUserid());
			// The row is captured now because positions can shift before the reply arrives. Code 6
			// finds it again with indexOf instead of trusting the old position.
			final CommetListBean item = list.get(position);

			reIQ.addItem(new ReItem(itMap));
			
			XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
				@Override
				public void onResult(Map<String, Object> resultMap,List<ReItem> resultItems) {

					if(StrUtil.onSuccess(resultMap,"commend_updatestatus")){
						Message msg = mHandler.obtainMessage();
						msg.what = 6;
						msg.arg1 = position;
						msg.obj = item;
						mHandler.sendMessage(msg);
					}
				}
			});
		}
	}
}
