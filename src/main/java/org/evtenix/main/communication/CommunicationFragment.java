package org.evtenix.main.communication;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class CommunicationFragment extends Fragment{
	public static CommunicationFragment activity;
	
	private List<CommunicationBean> chatList;
	private ChatLastAdapter lastAdapter;

	private String friendName;
	
	private RelativeLayout nomsg_ll;
	private LinearLayout netremind_ll;
	private ListView chatListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_communication, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
		loadView(view);
		listenerView();
	}
	
	private void init() {
		activity=this;
		chatList = new ArrayList<CommunicationBean>();
		lastAdapter = new ChatLastAdapter(getActivity(), chatList);
		registerReceiver();
	}
	
	/**
	 * Title:广播接收
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("Communication_Action")) {
				getLastChatInfoFromSqlite();
			} else if (action.equals("notify_action")) {
				getLastChatInfoFromSqlite();
			} else if (action.equals("GroupInvite_Action")) {
				getLastChatInfoFromSqlite();
			} else if (action.equals("CooperDetailCheck_Action")) {
				intent.getStringExtra("invitename");
				intent.getStringExtra("coopermsg");
				getLastChatInfoFromSqlite();
			} else if (action.equals("accept_action")) {
				String fromName = intent.getStringExtra("fromname");
				CommunicationBean communication=new CommunicationBean();
				communication.setType("0");
				communication.setTopic("2");
				communication.setUid("");
				communication.setUsername(MainApplication.getUsername());
				communication.setFriendname(fromName);
				communication.setLastmessage("用户已同意邀请！");
				communication.setCreatetime(DateUtils.getDate());
				communication.setUpdatetime(DateUtils.getDate());
				communication.setStatus("0");
				communication.setRemark("");
				communication.setMaxicode("");
				communication.setNewmsgcount(0);
				communication.setNewmucname("");
				CommunicationProvider.getInstance(context).insert(communication);
				getLastChatInfoFromSqlite();
			} else if (action.equals("notify_action_33512")) {
				getLastChatInfoFromSqlite();
			}else if ("agree_action".equals(action)) {
				getLastChatInfoFromSqlite();
			}
		}
	};

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Communication_Action");
		intentFilter.addAction("notify_action");
		intentFilter.addAction("notify_action_33512");
		intentFilter.addAction("CooperDetailCheck_Action");
		intentFilter.addAction("GroupInvite_Action");
		intentFilter.addAction("verify_action");
		intentFilter.addAction("accept_action");
		intentFilter.addAction("agree_action");
		getActivity().registerReceiver(myBroadCastReceiver, intentFilter);
	}

	private void loadView(View view) {
		nomsg_ll = (RelativeLayout) view.findViewById(R.id.nomsg_ll);
		netremind_ll = (LinearLayout) view.findViewById(R.id.netremind_ll);
		chatListView = (ListView) view.findViewById(R.id.chat_list);
	}

	private void listenerView() {
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity()!=null){
					NetWorkUtils.setNetWorkIntent(getActivity());
				}
			}
		});
		

		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				friendName=chatList.get(position).getFriendname();
				if(chatList.get(position).getTopic().equals("3")){
					mHandler.sendEmptyMessage(1);
				} else if (chatList.get(position).getTopic().equals("2")) {
				} else if (chatList.get(position).getTopic().equals("4")) {
				} else if(chatList.get(position).getTopic().equals("5")){
				} else {
					Intent intent =new Intent();
					intent.setClass(getActivity(), ChatActivity.class);
					intent.putExtra("friendname", friendName);
					
					startActivity(intent);
				}
				//更改未读记录
				if(getActivity()!=null){
					CommunicationProvider.getInstance(getActivity()).updateNewsCountToZero(MainApplication.getUsername(),friendName);
				}
				sendNewMsgNotify();
			}
		});

		chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(getActivity()!=null){
					FriendBean fbean=FriendsProvider.getInstance(getActivity()).getContactByName(chatList.get(position).getFriendname());
					if(fbean==null){
						CustomDialogFactory.create(getActivity()).showYes("删除与【"
								+ chatList.get(position).getFriendname() + "】的会话？",
								new CustomDialog.listener() {
									@Override
									public void confirm(View v) {
										CommunicationProvider.getInstance(getActivity()).delete(chatList.get(position).getId());
										CommunicationProvider.getInstance(getActivity()).updateNewsCountToZero(MainApplication.getUsername(), chatList.get(position).getFriendname());
										getLastChatInfoFromSqlite();
									}
								});
					}else{
						CustomDialogFactory.create(getActivity()).showYes("删除与【"
								+UserHelper.ShowFriendName(fbean) + "】的会话？",
								new CustomDialog.listener() {
									@Override
									public void confirm(View v) {
										CommunicationProvider.getInstance(getActivity()).delete(chatList.get(position).getId());
										CommunicationProvider.getInstance(getActivity()).updateNewsCountToZero(MainApplication.getUsername(), chatList.get(position).getFriendname());
										getLastChatInfoFromSqlite();
									}
								});
					}
				}
				return true;
			}
		});
	}
	
	
	/**
	 * Title:发送新消息通知广播
	 */
	private void sendNewMsgNotify() {
		if(getActivity()!=null){
			boolean hasNewMsg=CommunicationProvider.getInstance(getActivity()).queryNewMsgCount();
			Intent intent = new Intent();
			intent.setAction("newmsgnotify_action");
			intent.putExtra("newmsgnotify", hasNewMsg);
			getActivity().sendBroadcast(intent);
		}
	}
	
	/**
	 * Title:处理网络广播
	 */
	public void dealNetMind(Intent networkIntent) {
		if(getActivity()!=null){
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				netremind_ll.setVisibility(View.GONE);
				if (!XmppConnectionManager.getConnection(getActivity()).isAuthenticated()) {
				}
			} else {
				netremind_ll.setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * Title:从聊天列表获取最后一条记录
	 */
	@SuppressLint("SimpleDateFormat")
	private void getLastChatInfoFromSqlite() {
		if(getActivity()!=null){
			List<CommunicationBean> tmp = CommunicationProvider.getInstance(getActivity()).getChatListAll();
			LogUtils.e("CommunicationBean","--11--"+tmp);
			if (tmp != null && !tmp.isEmpty()) {
				LogUtils.e("CommunicationBean","--22--"+tmp.toString());
				nomsg_ll.setVisibility(View.GONE);
				chatListView.setVisibility(View.VISIBLE);
				if (chatList != null && !chatList.isEmpty()) {
					chatList.clear();
				}
				chatList.addAll(tmp);
				LogUtils.e("CommunicationBean","--33--"+chatList.toString());
				// 最新的聊天记录在最上面
				if (chatList.size() != 1) {
					Collections.sort(chatList, new Comparator<CommunicationBean>() {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd  HH:mm:ss");

						//取更新时间
						@SuppressLint("SimpleDateFormat")
						private Date getDay(CommunicationBean commu) {
							Date d = null;
							if (commu != null && commu.getUpdatetime() != null) {
								try {
									d = sdf.parse(DateUtils.getDate(commu.getUpdatetime()));
								} catch (ParseException e) {
								}
							}
							return d;
						}

						@Override
						//大小比较
						public int compare(CommunicationBean o1, CommunicationBean o2) {
							Date d1 = getDay(o1);
							Date d2 = getDay(o2);
							return d1 == null && d2 == null ? 0 : d1 == null ? -1: d2 == null ? 1 : d2.compareTo(d1);
						}
					});
				}

				if (lastAdapter == null) {
					lastAdapter = new ChatLastAdapter(getActivity(),chatList);
				}

				LogUtils.e("CommunicationBean","--44--"+chatList.toString());
				
				lastAdapter.setList(chatList);
				chatListView.setAdapter(lastAdapter);
				
				LogUtils.e("CommunicationBean","--55--"+lastAdapter.getCount());
				
				sendNewMsgNotify();// 发送通知

			} else {
				nomsg_ll.setVisibility(View.VISIBLE);
				chatListView.setVisibility(View.GONE);
				sendNewMsgNotify();
			}
		}
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if(getActivity()!=null){
				Toast.makeText(getActivity(), "收到消息", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		//判断网络连接
		if(getActivity()!=null){
			if (XmppConnectionManager.getConnection(getActivity()).isAuthenticated()) {
				netremind_ll.setVisibility(View.GONE);
			} else if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				netremind_ll.setVisibility(View.GONE);
			} else {
				netremind_ll.setVisibility(View.VISIBLE);
			}
		}
		getLastChatInfoFromSqlite();
	}
	
	
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.e("Communication  onDestroy");
		getActivity().unregisterReceiver(myBroadCastReceiver);
		if (activity == this) {
			activity = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}
	/** 自定义handler处理返回消息 */
	private final Handler mHandler = new CustomHandler(this);

	/** 静态内部类,弱引用持有Fragment */
	private static class CustomHandler extends Handler {
		private WeakReference<CommunicationFragment> mActivity;

		public CustomHandler(CommunicationFragment activity) {
			mActivity = new WeakReference<CommunicationFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
}
