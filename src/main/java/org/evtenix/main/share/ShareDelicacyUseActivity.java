/*
 * Shows one page after another of users who reacted to a recommendation passed in the launching
 * Intent. For dislike lists it also lets the user submit a dislike with a written reason. The type
 * extra picks which list getData requests over XMPP. Each reply appends parsed entries to
 * listBeans and posts a message to mHandler, whose handleMessage attaches or refreshes the adapter
 * and advances currentpage. Pulling up from the list end fetches currentpage again. A successful
 * dislike posts message 2, which adjusts the bean's counters, sets a result and finishes the
 * screen.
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
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
* @ClassName: ShareDelicacyUseActivity
* @Description: (使用点赞页面)
*/ 
public class ShareDelicacyUseActivity extends YSBaseActivity {
	private TextView back_btn, addfriend,title; 
	/**
	 * Recommendation being shown; both requests read its ids, and a successful dislike changes its
	 * counts and mark scores in place.
	 */
	private CommendBean bean;
	private LinearLayout titlebar,share_tab_friend_unlike_ll;
	private Context context; 
	/**
	 * Shared list: getData's reply listener appends to it and CommentListAdapter reads it
	 * directly, so entries from every page accumulate here.
	 */
	private LinkedList<CommetListBean> listBeans;
	private CommentListAdapter adapter;
	/**
	 * Sent as the "up" flag of the next request and cleared by getData as soon as that request is
	 * built.
	 */
	private boolean isRefresh;
	/**
	 * Next page to request, starting at 1; only message 1 advances it.
	 */
	private int currentpage;
	private PullToRefreshListView pull_refresh_list;
	private EditText share_tab_friend_unlike_reason;
	/**
	 * Kind of list from the Intent: 3 and 17 give the dislike list, 15 the use list and 16 the
	 * like list; loadView and the pull-up handler map it the same way.
	 */
	private int type;
	private Button share_tab_friend_unlike_confirm;
	private String mPageName = ShareDelicacyUseActivity.class.getSimpleName();
	
	/**
	 * The calls run in this order because loadView reads type and bean, which init must load
	 * first, and it already sends the page 1 request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_like);
		init();
		loadView();
		setData();
		listenerView();
	}

	/**
	 * The launching Intent must carry extras holding a serialized CommendBean under "bean" and an
	 * int under "type".
	 */
	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bean = (CommendBean) bundle.getSerializable("bean");
		type = bundle.getInt("type");
		context = this;
		listBeans = new LinkedList<CommetListBean>();
		adapter = new CommentListAdapter(context);
		isRefresh = false;
		currentpage = 1;
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		pull_refresh_list=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom); 
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn); 
		title = (TextView) titlebar.findViewById(R.id.title);
		share_tab_friend_unlike_ll = (LinearLayout) findViewById(R.id.share_tab_friend_unlike_ll);
		share_tab_friend_unlike_reason = (EditText) findViewById(R.id.share_tab_friend_unlike_reason);
		share_tab_friend_unlike_confirm = (Button) findViewById(R.id.share_tab_friend_unlike_confirm);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		// Styles the confirm button as active whenever the field holds any text, spaces included;
		// the real length check happens on click.
		share_tab_friend_unlike_reason.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(share_tab_friend_unlike_reason.getText().toString().length()>0){
					share_tab_friend_unlike_confirm.setTextColor(Color.WHITE);
					share_tab_friend_unlike_confirm.setBackgroundResource(R.drawable.login_button_press);
				}else{
					share_tab_friend_unlike_confirm.setTextColor(getResources().getColor(R.color.gray3));
					share_tab_friend_unlike_confirm.setBackgroundResource(R.drawable.im_chatroom_pic_bg);
				}										
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	
		// Only the dislike kinds show the reason panel; any other type value sets no title and
		// requests nothing.
		switch (type) {
		case 3:
		case 17:
			share_tab_friend_unlike_ll.setVisibility(View.VISIBLE);
			title.setText("点鄙列表");
			getData(currentpage,-1);
			break;
		case 15:
			title.setText("使用列表");
			share_tab_friend_unlike_ll.setVisibility(View.GONE);
			getData(currentpage,2);
			break;
		case 16:
			share_tab_friend_unlike_ll.setVisibility(View.GONE);
			title.setText("点赞列表");
			getData(currentpage,1);
			break;
		}
			
	}
	
	/**
	 * Sends a commend_likemark request that marks the recommendation as disliked, with the
	 * optional reason; only a success reply acts, by posting message 2.
	 */
	private synchronized void clicklikeCount() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_likemark");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat-host.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("commenderid", bean.getCommenderid());
		itMap.put("commendid", bean.getServerid());
		// Only a reason with non-space text is sent. The click handler checks the trimmed
		// length, so a reason of spaces alone is rejected there.
		if (share_tab_friend_unlike_reason.getText().toString().trim().length() > 0) {
			itMap.put("message", share_tab_friend_unlike_reason.getText().toString());
		}	 
	    // Sends the previous score and the new one as a pair, so an old score of 1 gives "1,-1".
	    itMap.put("markscore",bean.getOldmarkscore()+",-1");
		reIQ.addItem(new ReItem(itMap));
		// The old score is copied from the current one before the reply arrives; handleMessage
		// case 2 copies it again before changing markscore.
		bean.setOldmarkscore(bean.getMarkscore());
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> m, List<ReItem> l) {
						if (StrUtil.onSuccess(m, "commend_likemark")) {
							mHandler.sendEmptyMessage(2);
						} 
					}
				});
	}

	/**
	 * Requests one page of the list. Here type is the server list code (-1, 1 or 2), which hides
	 * the activity's field of the same name.
	 */
	private void getData(int page,int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "user_list");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat-host.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("cid", bean.getCid());
		itMap.put("pageindex", page);
		// Page size goes as the string "20", unlike pageindex, which is an int.
		itMap.put("pagecount","20");
		itMap.put("commendid", bean.getServerid());
		itMap.put("type", type); //-- -1(点鄙列表) 1(点赞列表) 2 (使用列表)
		itMap.put("time", System.currentTimeMillis());
		itMap.put("up", isRefresh);
		isRefresh = false;
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> m, List<ReItem> l) {
					    long cunrrent = System.currentTimeMillis();
						if (StrUtil.onSuccess(m, "user_list")) {
                            // An empty page and a failed reply both post 4, which only stops the
                            // refresh animation, so currentpage stays the same and the next pull
                            // asks for the same page.
                            if (l.size()==0){
                            	mHandler.sendEmptyMessage(4);
                            } else{
                            	List<CommetListBean> beans=ShareParseHelper.getLikeList(l, m);
    							for(CommetListBean listBean : beans){
    								// Marks entries that the adapter should resolve through the
    								// local friends store when it shows names.
    								if (isDirectFriend(listBean)) {
    									listBean.setDirect(true);
    		    					}
    								listBeans.addLast(listBean);
    							}
    							// Message 1 is posted only while isRefresh is false; getData clears
    							// it once the request is built. It alone attaches the adapter on
    							// page 1 and advances currentpage.
    							if(!isRefresh){
     								Message message = mHandler.obtainMessage();
    								message.obj = cunrrent;
    								message.what = 1;
    								message.sendToTarget();
    							}
                            }						
						}else{
							mHandler.sendEmptyMessage(4);
						}
					}
				});
	}
	@SuppressLint("DefaultLocale")
	private boolean isDirectFriend(CommetListBean listBean){
		if(MainApplication.getUsername().equalsIgnoreCase(listBean.getUsername())||
				FriendsProvider.getInstance(context).isExists(listBean.getUserid())){
			return true;
		}
		return false;
	}

	private void setData() {
		pull_refresh_list.getLoadingLayoutProxy().setPullLabel(
				getResources().getString(R.string.common_pull_label));
		pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(
				getResources().getString(R.string.common_release_label));
		pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(
				getResources().getString(R.string.common_refresh_label));
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
		// Only pulling up from the list end loads more; the pull-down callback stays empty.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);		
	}



    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired across onResume and onPause so the analytics time
        // this screen.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
	
	
	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareDelicacyUseActivity.this);
				finish();
			}
		});
		share_tab_friend_unlike_confirm.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.hidden(ShareDelicacyUseActivity.this);
				String reason = share_tab_friend_unlike_reason.getText().toString().trim();
				// Rejects dislikes of a recommendation the user created or recommended before
				// looking at the reason.
				if (bean.getCommendername().equalsIgnoreCase(MainApplication.getUsername())){
					Toast.makeText(context, "自己的推荐信息不可点鄙", Toast.LENGTH_LONG).show();
				} else if (bean.getRecommendername().equalsIgnoreCase(MainApplication.getUsername())){
					Toast.makeText(context, "自己的推荐信息不可点鄙", Toast.LENGTH_LONG).show();
				}
				else if (reason.length() < 5) {					
					Toast.makeText(context, "点鄙理由不能少于5个字!",Toast.LENGTH_LONG).show();
				 } else { clicklikeCount(); }
			}
		});

		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Set before the delayed fetch, so the request built one second later carries
				// up=true.
				isRefresh = true;
				// Runs on mHandler after 1000 ms, so onDestroy's removeCallbacksAndMessages also
				// drops a pending fetch.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							switch (type) {
							case  3:
							case  17:
								getData(currentpage,-1);
								break;
							case  15:
								getData(currentpage,2);
								break;
							case  16:
								getData(currentpage,1);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Posted whether or not getData threw. It ends the pull animation once
							// the request is sent, without waiting for the reply.
							mHandler.sendEmptyMessage(3);
						}
					}
				}, 1000);
			}
		});		
	}

	/**
	 * Runs on the main thread through CustomHandler; every list change reaches the adapter here.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {	
		case 1:
			pull_refresh_list.onRefreshComplete(); 
			// The first page installs a fresh adapter on the list, and later pages only notify it.
			// After page 1, currentpage becomes 2, so the next pull asks for page 2.
			if(currentpage==1){
   			adapter = new CommentListAdapter(context);
   			pull_refresh_list.setAdapter(adapter);
   		}else{
   			adapter.notifyDataSetChanged();
   		}
   		currentpage++;
			break;
		case 3:
		case 4:
			pull_refresh_list.onRefreshComplete(); 
			adapter.notifyDataSetChanged();
			break;
		case 2:
			// Mark score changes for another user's recommendation: null or 0 becomes -1 with one
			// more dislike; -1 goes back to 0 with one fewer; 1 becomes -1, moving one count from
			// likes to dislikes. For example, markscore 1 with likecount 5 and unlikecount 2 ends
			// as -1, 4 and 3.
			if (!bean.isIsself()) {
			    bean.setOldmarkscore(bean.getMarkscore());
			    if (bean.getMarkscore() == null || bean.getMarkscore() == 0) {
			    	bean.setUnlikecount(bean.getUnlikecount() + 1);
			    	bean.setMarkscore(-1);
				} else if (bean.getMarkscore() == -1) {
					bean.setMarkscore(0);
					bean.setUnlikecount(bean.getUnlikecount() - 1);
				} else if (bean.getMarkscore() == 1) {
					bean.setMarkscore(-1);
					bean.setLikecount(bean.getLikecount() - 1);
					bean.setUnlikecount(bean.getUnlikecount() + 1);
				}
			}
			// Result code 5321 together with the changed bean lets the caller see the dislike went
			// through.
			setResult(5321);
			Toast.makeText(this, "点鄙成功!", Toast.LENGTH_LONG).show();
			// Hides the soft keyboard only when the window already has a decor view.
			View view =ShareDelicacyUseActivity.this.getWindow().peekDecorView();
	        if(view!=null){
	          InputMethodManager inputmanger = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
	          inputmanger.hideSoftInputFromWindow( view.getWindowToken(),0);
	        }
			finish();
		}
	}


	/**
	 * Drops queued messages with the same what after one is handled, so two pending 3s collapse
	 * into one.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Holds the activity only through a weak reference, so queued messages don't keep it in
	 * memory. Once it has been collected, incoming messages are ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareDelicacyUseActivity> mActivity;

		public CustomHandler(ShareDelicacyUseActivity activity) {
			mActivity = new WeakReference<ShareDelicacyUseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();
        // Clears queued messages and the delayed pull-up fetch so that nothing reaches a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null); 
    }  

	/**
	 * Reads listBeans directly rather than keeping a copy, so notifyDataSetChanged after appends
	 * is enough to show new rows.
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
			// The item id is just the row position.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when no convertView is given, and its
			// views are cached in a ViewHolder tag.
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.share_tab_friend_comment_content.setText(StrUtil
					.dealXmlString(listBeans.get(position).getMessage()));
			holder.share_tab_friend_comment_time.setText(listBeans
					.get(position).getCommenttime());
			FriendBean friendsBean = null;
			// Only entries marked direct look up a contact in the friends store; the others pass
			// null to getShowName.
			if (listBeans.get(position).isDirect()) {
				  friendsBean = FriendsProvider.getInstance(
						context).getContact(listBeans.get(position).getUserid());
			}
			holder.share_tab_friend_comment_username.setText(listBeans
					.get(position).getShowName(
							friendsBean,
							Integer.parseInt(MainApplication.getInstance()
									.getUserid())));
			return convertView;
		}

		private class ViewHolder {
			TextView share_tab_friend_comment_content, share_tab_friend_comment_time,
					share_tab_friend_comment_username;
		}
	}
}
