/*
 * Shows the comments on one shared commend item, lets the user page through them, post a new
 * comment and delete their own. Requests go out as ReIQ packets through XmppConnectionManager. The
 * reply callbacks do not touch views: they fill listBeans or post a numbered message to mHandler,
 * and handleMessage then updates the screen. The pull-to-refresh list and its adapter both read
 * the shared listBeans, and currentpage advances only when a page arrives with items. Tapping a
 * row writes a reply prefix into the input box, and a successful post returns a result to the
 * caller and closes the screen.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

@SuppressLint("HandlerLeak")
public class ShareDelicacyCommentActivity extends YSBaseActivity{
	private Context context;
	private MainApplication application;
	/**
	 * The item whose comments are shown, read from the "bean" extra; its cid, serverid and
	 * commenderid key every request.
	 */
	private CommendBean bean;
	private LinearLayout titlebar;
	private PullToRefreshListView pull_refresh_list;
	private EditText share_tab_friend_comment_reason;
	private Button share_tab_friend_comment_confirm;
	private CommentListAdapter adapter;
	/**
	 * Backing list for the adapter: loaded pages are appended at the end, and the user's own new
	 * comment is put at the front.
	 */
	private LinkedList<CommetListBean> listBeans;
	/**
	 * False for the first load, set true on the first pull-up and never reset; sent as "up" with
	 * each page request.
	 */
	private boolean isRefresh;
	/**
	 * Page index sent as "pageindex"; starts at 1 and goes up by one after each non-empty page in
	 * message 1.
	 */
	private int currentpage;
	/**
	 * The reply prefix last written into the input, so the next row tap can swap it out instead of
	 * stacking a second prefix; cleared after a successful post.
	 */
	private String feedbackold;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private String feedback;
	/**
	 * Latest input text, set by the confirm and row click handlers; doComment cleans it, and
	 * message 2 reuses it to build the local row.
	 */
	private String content;
	private String mPageName = ShareDelicacyCommentActivity.class.getSimpleName();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_share_friend_comment_list);
		// init must run first: it reads the "bean" extra that getData needs, and it creates
		// listBeans before any reply can add to it.
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}

	private void init(){
		context = this;
		application = MainApplication.getInstance();
		adapter = new CommentListAdapter(context);
		// Requires the launching Intent to carry extras with a Serializable CommendBean under
		// "bean"; getExtras() must not be null.
		bean = (CommendBean) this.getIntent().getExtras().getSerializable("bean");
		listBeans = new LinkedList<CommetListBean>();
		isRefresh = false;
		feedback = "";
		feedbackold = "";
		currentpage = 1;
	}

	private void loadView(){
		titlebar = (LinearLayout)findViewById(R.id.titlebar);
		pull_refresh_list = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		share_tab_friend_comment_reason = (EditText)findViewById(R.id.share_tab_friend_comment_reason);
		share_tab_friend_comment_confirm = (Button)findViewById(R.id.share_tab_friend_comment_confirm);
		
		back_btn = (TextView)titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		title.setText("添加评论");
		
		share_tab_friend_comment_reason.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button style follows whether the box holds any text: white text on the
				// pressed background when non-empty, gray otherwise.
				if(share_tab_friend_comment_reason.getText().toString().length()>0){
					share_tab_friend_comment_confirm.setTextColor(Color.WHITE);
					share_tab_friend_comment_confirm.setBackgroundResource(R.drawable.login_button_press);
				}else{
					share_tab_friend_comment_confirm.setTextColor(getResources().getColor(R.color.gray3));
					share_tab_friend_comment_confirm.setBackgroundResource(R.drawable.im_chatroom_pic_bg);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * Requests one page of 20 comments for the current bean and page. On a successful non-empty
	 * reply, each parsed bean is flagged direct when isDirectFriend says so and is appended to
	 * listBeans, then message 1 carries the reply time. An empty or failed reply posts 3, which
	 * only ends the refresh animation and leaves currentpage unchanged.
	 */
	private void getData() {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("action", "commend_commentlist");
		final ReIQ reIQ = new ReIQ(map,"request",ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername()+"@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String,Object> itMap = new HashMap<String,Object>();
		itMap.put("cid", bean.getCid());
		itMap.put("pageindex", currentpage);
		itMap.put("pagecount", "20");
		itMap.put("commendid", bean.getServerid());
		itMap.put("time", System.currentTimeMillis());
		itMap.put("up", isRefresh);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultItems) {
				long cunrrent = System.currentTimeMillis();
				if(StrUtil.onSuccess(resultMap, "commend_commentlist")){
					if(resultItems.size()==0){
						mHandler.sendEmptyMessage(3);
					}else{
						List<CommetListBean> beans = ShareParseHelper.getCommentList(resultItems,resultMap);
						for(CommetListBean listBean : beans){
							if(isDirectFriend(listBean)){
								listBean.setDirect(true);
							}
							listBeans.add(listBean);
						}
						Message message = mHandler.obtainMessage();
						message.obj = cunrrent;
						message.what = 1;
						message.sendToTarget();
					}
				}else{
					mHandler.sendEmptyMessage(3);
				}
			}
		});
	}

	private void setData(){
		pull_refresh_list.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.common_pull_label));
		pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.common_release_label));
		pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.common_refresh_label));
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		// Only pulling up at the bottom starts a load, which matches the empty onPullDownToRefresh
		// below.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	
	/**
	 * A commenter counts as direct when it is the logged-in user (names compared ignoring case) or
	 * when its userid exists in the local friends store. The adapter uses this flag to decide
	 * whether to fetch a contact for the displayed name.
	 */
	private boolean isDirectFriend(CommetListBean listBean){
		boolean isDirectFriend;
		if(MainApplication.getUsername().equalsIgnoreCase(listBean.getUsername())){
			isDirectFriend = true;
		}else{
			isDirectFriend = FriendsProvider.getInstance(context).isExists(listBean.getUserid());
		}
		return isDirectFriend;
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
	
	private void listenerView(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareDelicacyCommentActivity.this);
				finish();
			}
		});
		share_tab_friend_comment_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.hidden(ShareDelicacyCommentActivity.this);
				content = share_tab_friend_comment_reason.getText().toString();
				doComment();
			}
		});
		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				TextView textview = (TextView) view.findViewById(R.id.share_tab_friend_comment_username);
				feedback = "回复:"+textview.getText().toString()+" ";
				content = share_tab_friend_comment_reason.getText().toString();
				// With no earlier prefix, the new one goes in front; otherwise the old prefix is
				// replaced in place. Example: with text "hi", tapping Tom gives "回复:Tom hi";
				// tapping Ann then replaces "回复:Tom " and gives "回复:Ann hi". If the user has
				// edited the old prefix away, replace finds nothing and the text stays as typed.
				String rep = feedbackold.length() == 0 ? feedback + content : content.replace(feedbackold, feedback);
				share_tab_friend_comment_reason.setText(rep);
				feedbackold = feedback;
			}
		});
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				// The load runs one second later on the main thread. Message 5 is queued right
				// after getData hands the request to doSend, so it refreshes the list and ends the
				// animation regardless of the reply.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getData();
						mHandler.sendEmptyMessage(5);
					}

				},  1000);
			}
		});
	}

	/**
	 * Posts the input text as a new comment. The text first goes through StrUtil.dealString; if
	 * only whitespace remains, a toast is shown and nothing is sent. A successful reply posts 2, a
	 * reply matching code "-1" posts 4 with the server's "message", and any other reply is
	 * ignored.
	 */
	private void doComment() {
		content = StrUtil.dealString(content);
		if (content.trim().equals("")) {
			Toast.makeText(context, " 评论不能为空哟！", Toast.LENGTH_LONG).show();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "commend_addcomment");
			final ReIQ reIQ = new ReIQ(map, "request",ReIQ.ReIQType.commend);
			reIQ.setTo("server@chat.example");
			reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
			reIQ.setType(IQ.Type.GET);
			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("cid", bean.getCid());
			itMap.put("userid", application.getUserid());
			itMap.put("username",MainApplication.getUsername());
			itMap.put("comment", content);
			itMap.put("commendid", bean.getServerid());
			itMap.put("smileycode", "");
			reIQ.addItem(new ReItem(itMap));
			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ) {
						
						@Override
						public void onResult(Map<String, Object> resultMap,
								List<ReItem> resultItems) {
							if (StrUtil.onSuccess(resultMap,
									"commend_addcomment")) {
								mHandler.sendEmptyMessage(2);
							}else if(StrUtil.onSuccess(resultMap,
									"commend_addcomment", "-1")){
								Message message = mHandler.obtainMessage();
								message.obj = resultMap.get("message");
								message.what = 4;
								mHandler.sendMessage(message);
							}
						}
					});
		}
	}
	
	/**
	 * Sends a delete request for the comment id with a null listener, so the reply is not read;
	 * the adapter removes the row locally.
	 */
	private void delComment(String id){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "comment_delete");
		final ReIQ reIQ = new ReIQ(map, "request",ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("id", id);
		itMap.put("commendid", bean.getServerid());
		itMap.put("commenderid", bean.getCommenderid());
		itMap.put("userid", application.getUserid());
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ,null);
	}
	
	
	/**
	 * CustomHandler holds the activity through a WeakReference so queued messages don't keep a
	 * finished activity alive; messages that arrive after it is collected are dropped.
	 */
	private final Handler mHandler = new CustomHandler(this);
	private static class CustomHandler extends Handler{
        private WeakReference<ShareDelicacyCommentActivity> mActivity;
        public CustomHandler(ShareDelicacyCommentActivity activity){
            mActivity = new WeakReference<ShareDelicacyCommentActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            if (mActivity.get() != null){
            	mActivity.get().handleMessage(msg);
            	// After handling, any still-queued messages with the same what are removed, so a
            	// burst of same-code messages collapses into one.
            	mActivity.get().remove(msg);
            }
        }
    };
	
	/**
	 * Runs on the main thread through mHandler. Codes: 1 page loaded, 2 comment posted, 3 empty or
	 * failed load, 4 server rejection text, 5 delayed pull-up done.
	 */
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1: {
			pull_refresh_list.onRefreshComplete();
			// On the first page a fresh adapter is attached. Later pages only notify, since the
			// adapter reads listBeans directly. currentpage then moves on, for example from 1 to
			// 2, so the next pull-up asks for page 2.
			if (currentpage == 1) {
				adapter = new CommentListAdapter(context);
				pull_refresh_list.setAdapter(adapter);			
			} else {
				adapter.notifyDataSetChanged();
			}
			currentpage = currentpage + 1;
		}
			break;
		case 2: {
			Toast.makeText(context, "评论成功", Toast.LENGTH_LONG).show();
			// The local row is built from content, the current username and DateUtils.getDate(),
			// and is put first so it sits at the top.
			listBeans.addFirst(new CommetListBean(1,MainApplication.getUsername(),1,content,"",DateUtils.getDate(),true));
			adapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.putExtra("comment", true);
			// Result code 123 with "comment" set to true tells the caller that a comment was
			// added.
			this.setResult(123, intent);
            share_tab_friend_comment_reason.setText("");
            feedbackold="";
            View view=getWindow().peekDecorView();
            // peekDecorView returns null while the window has no decor yet; the keyboard hide is
            // skipped in that case.
            if (view != null){
            	InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            	inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
            finish();
		}
			break;
		case 3:
			pull_refresh_list.onRefreshComplete();
			break;
		case 4:
			String message = (String) msg.obj;
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			break;
		case 5:
			adapter.notifyDataSetChanged();
			pull_refresh_list.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the unsent draft across recreation; onRestoreInstanceState puts it back into the
        // input box.
        outState.putSerializable("comment", share_tab_friend_comment_reason.getText().toString());
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        String comment = (String) savedState.getSerializable("comment");
        share_tab_friend_comment_reason.setText(comment);
    }
	
	public void remove(Message msg){
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages and any delayed pull-up runnable, so getData does not run after
		// destroy.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Reads the outer listBeans directly, so changes there show once notifyDataSetChanged is
	 * called.
	 */
	private class CommentListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CommentListAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listBeans.size();
		}

				@Override
		public Object getItem(int arg0) {
			return listBeans.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A reused row keeps its ViewHolder in the view tag, which saves the findViewById
			// calls; every field is still rebound below for the new position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.main_tab_share_friend_comment_item, null);
				holder.share_tab_friend_comment_content = (TextView) convertView.findViewById(R.id.share_tab_friend_comment_content);
				holder.share_tab_friend_comment_time = (TextView) convertView.findViewById(R.id.share_tab_friend_comment_time);
				holder.share_tab_friend_comment_username = (TextView) convertView.findViewById(R.id.share_tab_friend_comment_username);
				holder.share_tab_friend_comment_del = (TextView) convertView.findViewById(R.id.share_tab_friend_comment_del);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.share_tab_friend_comment_content.setText(StrUtil.dealXmlString(listBeans.get(position).getComment()));
			holder.share_tab_friend_comment_time.setText(listBeans.get(position).getCommenttime());
			// A contact is fetched only for direct commenters; others pass null to getShowName.
			// The application userid must parse as an int.
			FriendBean friendsBean = null;
			if(listBeans.get(position).isDirect()){
				friendsBean = FriendsProvider.getInstance(context).getContact(listBeans.get(position).getUserid());
			}
			holder.share_tab_friend_comment_username.setText(listBeans.get(position).getShowName(friendsBean,Integer.parseInt(application.getUserid())));
			// The delete link is shown only on rows whose bean is marked as self.
			if(listBeans.get(position).isSelf()){
				holder.share_tab_friend_comment_del.setVisibility(View.VISIBLE);
			}else{
				holder.share_tab_friend_comment_del.setVisibility(View.GONE);
			}
			holder.share_tab_friend_comment_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(context, "删除成功!", Toast.LENGTH_LONG).show();
					// A row without a server id is neither sent for deletion nor removed, but the
					// list is still refreshed.
					if(listBeans.get(position).getId()!= null){
						delComment(listBeans.get(position).getId());
						listBeans.remove(listBeans.get(position));
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		private class ViewHolder{
			TextView share_tab_friend_comment_username;
			TextView share_tab_friend_comment_time;
			TextView share_tab_friend_comment_content;
			TextView share_tab_friend_comment_del;
		}
	}
}
