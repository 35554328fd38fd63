package org.evtenix.main.communication;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.adapter.ChatLastAdapter;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;

public class CommunicationActivityBack extends YSBaseActivity {
	private LinearLayout titlebar, netremind_ll;
	private TextView back_btn, addfriend_btn, title;
	private ProgressBar progress_bar;
	private RelativeLayout nomsg_ll;
	private ListView chatListView;
	private List<CommunicationBean> chatList;
	private ChatLastAdapter lastAdapter;
	private String friendName;
	private Context context;

	public static CommunicationActivityBack activity ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_communication);
		init();
		loadView();
		listenerView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.e(" Communi  onstart");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.e("Communi restart");
	}
	private void init() {
		activity = this;
		context = this;
		chatList = new ArrayList<CommunicationBean>();
		lastAdapter = new ChatLastAdapter(this, chatList);
		registerReceiver();
	}
	/**
	 * 注册广播监听
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("Communication_Action");
		filter.addAction("notify_action");
		filter.addAction("notify_action_33512");
		filter.addAction("GroupInvite_Action");
		filter.addAction("CooperDetailCheck_Action");
		filter.addAction("verify_action");
		filter.addAction("accept_action");
		filter.addAction("agree_action");
		registerReceiver(myBroadCastReceiver, filter);
	}

	/*绑定布局的xml*/
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		progress_bar = (ProgressBar) titlebar.findViewById(R.id.progress_bar);
		addfriend_btn=(TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		nomsg_ll = (RelativeLayout) findViewById(R.id.nomsg_ll);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		chatListView = (ListView) findViewById(R.id.chat_list);
	}
	/*绑定触摸事件*/
	private void listenerView() {
		title.setText("交流");
		addfriend_btn.setVisibility(View.GONE);
		back_btn.setVisibility(View.GONE);
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				friendName = chatList.get(position).getFriendname();
				if(chatList.get(position).getTopic().equals("3")){
					mHandler.sendEmptyMessage(1);
				}else if(chatList.get(position).getTopic().equals("2")||
						chatList.get(position).getTopic().equals("4")||chatList.get(position).getTopic().equals("5")){
				}else{
					//进入与好友的聊天页面
					Intent intent = new Intent();
					intent.setClass(CommunicationActivityBack.this, ChatActivity.class);
					intent.putExtra("friendname", friendName);
					startActivity(intent);
				}
				//清零该会话的未读数并通知
				CommunicationProvider.getInstance(context).updateNewsCountToZero(MainApplication.getUsername(),friendName);
				sendNewMsgNotify();
			}
		});
		chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				FriendBean friend = FriendsProvider.getInstance(context).getContactByName(chatList.get(position).getFriendname());
				if(friend==null){
					CustomDialogFactory.create(CommunicationActivityBack.this).showYes("删除与【"+chatList.get(position).getFriendname()+"】的会话？",
							new CustomDialog.listener() {
						@Override
						public void confirm(View view) {
							CommunicationProvider.getInstance(CommunicationActivityBack.this.context).delete(chatList.get(position).getId());
							CommunicationProvider.getInstance(CommunicationActivityBack.this.context)
							.updateNewsCountToZero(MainApplication.getUsername(), chatList.get(position).getFriendname());
							getLastChatInfoFromSqlite();
						}
					});
				}else{
					CustomDialogFactory.create(CommunicationActivityBack.this).showYes("删除与【"+UserHelper.ShowFriendName(friend)+"】的会话？",
							new CustomDialog.listener() {
						@Override
						public void confirm(View view) {
							CommunicationProvider.getInstance(CommunicationActivityBack.this.context).delete(chatList.get(position).getId());
							CommunicationProvider.getInstance(CommunicationActivityBack.this.context)
							.updateNewsCountToZero(MainApplication.getUsername(), chatList.get(position).getFriendname());
							getLastChatInfoFromSqlite();
						}
					});
				}
				return true;
			}
		});
	}
	private void sendNewMsgNotify(){
		boolean newMsgNotify = CommunicationProvider.getInstance(context).queryNewMsgCount();
		Intent mIntent = new Intent();
		mIntent.setAction("newmsgnotify_action");
		mIntent.putExtra("newmsgnotify", newMsgNotify);
		sendBroadcast(mIntent);
	}
	@Override
	protected void dealNetMind(Intent intent) {
		/*Communication交流页面显示网络变化提醒*/
		if (NetWorkUtils.isNetworkAvailable(context)) {
			netremind_ll.setVisibility(View.GONE);
			if(! XmppConnectionManager.getConnection(context).isAuthenticated()){
				progress_bar.setVisibility(View.VISIBLE);
			}else{
				progress_bar.setVisibility(View.GONE);
			}
		}else{
			netremind_ll.setVisibility(View.VISIBLE);
			progress_bar.setVisibility(View.GONE);
		}
	}

	/**
	 * 接收广播,刷新会话列表
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("Communication_Action")){
				getLastChatInfoFromSqlite();
			}else if(action.equals("notify_action")){
				getLastChatInfoFromSqlite();
			}else if(action.equals("GroupInvite_Action")){
				getLastChatInfoFromSqlite();
			}else if(action.equals("CooperDetailCheck_Action")){
				intent.getStringExtra("invitename");
				intent.getStringExtra("coopermsg");
				getLastChatInfoFromSqlite();
			}else if(action.equals("accept_action")){
				String from_name = intent.getStringExtra("fromname");
				CommunicationBean cb = new CommunicationBean();
				cb.setType("0");
				cb.setTopic("2");
				cb.setUid("");
				cb.setUsername(MainApplication.getUsername());
				cb.setFriendname(from_name);
				cb.setLastmessage("用户已同意邀请！");
				cb.setCreatetime(DateUtils.getDate());
				cb.setUpdatetime(DateUtils.getDate());
				cb.setStatus("0");
				cb.setRemark("");
				cb.setMaxicode("");
				cb.setNewmsgcount(0);
				cb.setNewmucname("");
				CommunicationProvider.getInstance(context).insert(cb);
				getLastChatInfoFromSqlite();
			}else if(action.equals("notify_action_33512")){
				getLastChatInfoFromSqlite();
			}else if("agree_action".equals(action)){
				getLastChatInfoFromSqlite();
			}
		}
	};

	/**
	 * 从本地数据库获取最近回话列表的信息
	 */
	@SuppressLint("SimpleDateFormat") private void getLastChatInfoFromSqlite() {
		List<CommunicationBean> list = CommunicationProvider.getInstance(context).getChatListAll();
		LogUtils.e("CommunicationBean","--11--"+list.toString());
		if(null==list||list.isEmpty()){
			nomsg_ll.setVisibility(View.VISIBLE);
			chatListView.setVisibility(View.GONE);
			sendNewMsgNotify();
		}else{
			LogUtils.e("CommunicationBean","--22--"+list.toString());
			nomsg_ll.setVisibility(View.GONE);
			chatListView.setVisibility(View.VISIBLE);
			if(chatList!=null&&!chatList.isEmpty()){
				chatList.clear();
			}
			chatList.addAll(list);
			LogUtils.e("CommunicationBean","--33--"+chatList.toString());
			if(chatList.size()!=1){
				Collections.sort(chatList, new Comparator<CommunicationBean>() {
					java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
					@SuppressLint("SimpleDateFormat")
					private Date getDay(CommunicationBean item) {
						if (item == null) {
							return null;
						}
						Date d = null;
						if (item.getUpdatetime() != null) {
							try {
								d = sdf.parse(DateUtils.getDate(item.getUpdatetime()));
							} catch (ParseException e) {
							}
						}
						return d;
					}
					@Override
					public int compare(CommunicationBean lhs, CommunicationBean rhs) {
						Date d1 = getDay(lhs);
						Date d2 = getDay(rhs);
						if (d1 == null && d2 == null) {
							return 0;
						} else if (d1 == null) {
							return -1;
						} else if (d2 == null) {
							return 1;
						}
						return d2.compareTo(d1);
					}
				});
			}
			if(lastAdapter==null ){
				lastAdapter = new ChatLastAdapter(this, chatList);
			}
			LogUtils.e("CommunicationBean","--44--"+chatList.toString());
			lastAdapter.setList(chatList);
			chatListView.setAdapter(lastAdapter);
			LogUtils.e("CommunicationBean","--55--"+lastAdapter.getCount());
			sendNewMsgNotify();
		}
	}
	/* 处理手机的返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory("android.intent.category.HOME");
			startActivity(intent);
			return true;
		}
		return false;
	}
	/*消息处理*/
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(context, "收到消息",Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
	/* 消息移除 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	/*onPause*/
	private String mPageName=CommunicationActivityBack.class.getSimpleName();
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}	
	/*onResume*/
	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		if(XmppConnectionManager.getConnection(context).isAuthenticated()){
			netremind_ll.setVisibility(View.GONE);
			progress_bar.setVisibility(View.GONE);
		}else if(NetWorkUtils.isNetworkAvailable(context)){
			progress_bar.setVisibility(View.VISIBLE);
			netremind_ll.setVisibility(View.GONE);
		}else{
			netremind_ll.setVisibility(View.VISIBLE);
			progress_bar.setVisibility(View.GONE);
		}
		getLastChatInfoFromSqlite();
	}
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.e("Communication  onStop");
	}
	/*
	 * 重写onDestroy避免内存泄露
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.e("Communication  onDestroy");
		unregisterReceiver(myBroadCastReceiver);
		if (activity == this) {
			activity = null;
		}
		//清空handler
		mHandler.removeCallbacksAndMessages(null);
	}
	//避免Handler泄露
	private static class CustomHandler extends Handler {
		private WeakReference<CommunicationActivityBack> mActivity;
		public CustomHandler(CommunicationActivityBack activity) {
			mActivity = new WeakReference<CommunicationActivityBack>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	private final Handler mHandler = new CustomHandler(this);
}
