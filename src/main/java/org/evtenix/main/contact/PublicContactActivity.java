/*
 * Shows the user's followed public accounts as a letter-indexed list, with a side bar for jumping
 * to a letter and an unfollow action. onCreate runs init, loadView, getData and listenerView in
 * that order: getData needs the views from loadView, and the listeners use the adapter and list it
 * fills. getData reads the local PublicNameProvider table, assigns each entry a sort letter in
 * setSorter, then de-duplicates, sorts and rebinds in setData. Unfollowing sends a
 * delete_attention IQ over XMPP. On success, a message to mHandler removes the local row and
 * reloads; a "public_attention" broadcast also triggers a reload.
 */
package org.evtenix.main.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.adapter.PublicAdapter;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.ShareListPublicCommendListActivity;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.LetterComparator_Public;
import org.evtenix.main.share.view.SideBar;
import org.evtenix.main.sql.dao.core.PublicName;
import org.evtenix.main.sql.dao.core.PublicNameProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.evtenix.xmpp.XmppFriendTask;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class PublicContactActivity extends YSBaseActivity{

	private ListView publicListView;
	/**
	 * Backing list for the adapter and for position lookups in the click handlers; setData may
	 * replace it with the de-duplicated list.
	 */
	private ArrayList<PublicName> publicList;
	private Context context;
	private MainApplication application;
	private PublicAdapter publicAdapter;

	
	
	private LinearLayout no_message_ll;
	private TextView no_message_show;
	
	private TextView back_btn;
	private TextView addfriend;
	private LinearLayout titlebar;
	private TextView title;
	

	private SideBar sideBar;
	private TextView dialog;
	
	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private String mPageName = PublicContactActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_public);
		init();
		loadView();
		getData();
		listenerView();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// Runs before loadView and getData, so publicList exists and the receiver is registered
		// before any data is loaded.
		this.context = this;
		application = MainApplication.getInstance();
		publicList = new ArrayList<PublicName>();
		IntentFilter filter = new IntentFilter();
		filter.addAction("public_attention");
		registerReceiver(myReceiver, filter);
	}

	/* 注册广播 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("public_attention")) {
				getData();
			}
		}
	};
	
	/**
	 * 初始化主界面
	 */
	@SuppressWarnings("deprecation")
	private void loadView() {
		publicListView = (ListView) findViewById(R.id.contact_list_view);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);
		
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn); 
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("公开号");
		
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		

		sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 侦听
	 */
	private void listenerView(){
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = publicAdapter == null ? -1 : publicAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                	publicListView.setSelection(position);
                }
            }
        });
		
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
	     });
		
		
		
		publicListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
                Intent intent = new Intent();
                // The position indexes publicList, which must still match the adapter's order;
                // setData binds the adapter to the same sorted list.
                intent.putExtra("pid",publicList.get(position).getPublicid());
				intent.putExtra("pname", publicList.get(position).getPublicname());
				intent.setClass(context, ShareListPublicCommendListActivity.class);
				startActivity(intent);
			}
	     });
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		
		// Issues a count request through XmppFriendTask; the rows shown below come only from the
		// local PublicNameProvider table.
		XmppFriendTask.getInstance(context).getPublicCount(application.getUserid());
		
		ArrayList<PublicName> array = new ArrayList<PublicName>();
		List<PublicName> publicArray = PublicNameProvider.getInstance(context).getPublicListAll(); 
		
		if(publicArray != null && !publicArray.isEmpty()){
			no_message_ll.setVisibility(View.GONE);
			array.clear();
			// Relies on the provider returning an ArrayList; setSorter then copies the entries
			// into publicList.
			array = (ArrayList<PublicName>) publicArray;
			setSorter(array);
			setData();
		}else{
			no_message_ll.setVisibility(View.VISIBLE);
			// The empty case still calls setData so the adapter is rebound to an empty list and
			// stale rows disappear.
			publicList.clear();
			setData();
			
			no_message_show.setText("没有查到您关注的公开号！"+"\n"+"提示：在查询到公开号的推荐信息时，"+"\n"+"\t\t\t\t\t点击公开号名称，在右上角可以选择关注");
		}
	}
	
	/**
	 * Runs on mHandler's thread. what 1 carries the row position in arg1 and the account name in
	 * obj, and asks for confirmation before unfollowing. what 11 reports a failed reconnect. what
	 * 3 arrives from deleteAttention's success callback with the pid in its data bundle.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			final int position = msg.arg1;
			final String pname = (String) msg.obj;
			CustomDialogFactory.create(context).showConfirm("确认从通讯录中移除公开号【"+ pname +"】吗？", new CustomDialog.listener() {
				@Override
				public void confirm(View pop) {
					
					// connect() blocks, so a disconnected client reconnects on a new thread, and
					// the delete request is sent from there. A connection failure is posted back
					// as what 11 so the toast shows on the handler's thread.
					if(!XmppConnectionManager.getConnection(context).isConnected()){
	        			new Thread(new Runnable() {
	        				@Override
	        				public void run() {
	        					 try {
	        						XmppConnectionManager.getConnection(context).connect();
	        						deleteAttention(publicList.get(position).getPublicid());
								} catch (XMPPException e) {
									mHandler.sendEmptyMessage(11);
									e.printStackTrace();
								}
	        				  }        				
	        			}).start();
	        		}else{
	        			deleteAttention(publicList.get(position).getPublicid());
	        		}
				}
			});
			break;
		case 11:
			Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			String pid = msg.getData().getString("pid");
			Toast.makeText(context, "已取消关注！", Toast.LENGTH_SHORT).show();
			// The local row is deleted only after the server confirms, so getData then rebuilds
			// the list without it.
			PublicNameProvider.getInstance(context).deleteByPublicid(pid);
			getData();
			break;
		default:
			break;
		}
		
		
		
	}

	/**
	 * 为ListView填充数据
	 * @param array
	 */
	@SuppressLint("DefaultLocale")
	private void setSorter(List<PublicName> array) {
		
		// Assigns each entry a single-character sortLetters value. A name exactly "u" gets "@".
		// Otherwise the first character of CharacterParser's spelling is uppercased: "b..."
		// becomes "B", and a digit such as "3..." becomes "#". The spelling must be non-empty
		// after trimming, or substring(0, 1) throws.
		publicList.clear();
		
		for (int i = 0; i < array.size(); i++) {
			PublicName pdata = array.get(i);
			
			
			String pinyin = "";
			if(pdata.getPublicname().equals("u")){
				pinyin = "@";
			}else{
				pinyin = CharacterParser.getInstance().getSelling(pdata.getPublicname());
			}
			
			String letter = pinyin.trim().substring(0, 1).toUpperCase();
			
			if(letter.matches("[A-Z]")){
				pdata.setSortLetters(letter.toUpperCase());
			}else if(letter.matches("@")){
				pdata.setSortLetters("@");
			}else{
				pdata.setSortLetters("#");
			}
			publicList.add(pdata);
		}
	}
	
	/**
	 * 设置数据
	 */
	private void setData() {
		// A list of zero or one entry cannot hold duplicates, so the scan is skipped.
		if(publicList.size()>1){
			publicList = removeDuplicate(publicList);
		}
		Collections.sort(publicList, new LetterComparator_Public());
	    // A new adapter is built on every reload and handed mHandler, so its rows can post
	    // unfollow requests (what 1) back to this activity.
	    publicAdapter = new PublicAdapter(context,publicList,mHandler);
		publicAdapter.setList(publicList);
	    publicListView.setAdapter(publicAdapter);
	}
	
	/**
	 * Removes, in place, later entries whose name matches an earlier one ignoring case, so the
	 * first occurrence survives. j runs from the end, so a removal never shifts indices still to
	 * be checked. Example: ["Ab", "x", "aB"] becomes ["Ab", "x"]. The same list object is
	 * returned.
	 */
	public ArrayList<PublicName> removeDuplicate(ArrayList<PublicName> list) {// 去除重复项
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getPublicname().equalsIgnoreCase(list.get(i).getPublicname())) {
					list.remove(j);
				}
			}
		}
		return list;
	}
	
	/**
	 * 删除关注
	 */
	private void deleteAttention(final String pid) {
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("action", "delete_attention");
		
		// Builds a GET IQ with action delete_attention. Its single item carries the current user
		// id and the account id to unfollow.
		ReIQ reiq = new ReIQ(map,"request",ReIQ.ReIQType.account);
		reiq.setTo("server@chat-service.example");
		reiq.setType(IQ.Type.GET);
		
		Map<String,Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("pid", pid);
		reiq.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reiq, new onPacketListener(reiq) {
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> array) {
				// The callback may run off the main thread, so the result is posted to mHandler as
				// what 3 rather than touching views here. A failed result posts nothing.
				if(StrUtil.onSuccess(map, "delete_attention")){
					Bundle bundle = new Bundle();
					bundle.putString("pid", pid);
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});	
	}

	/**
	 * handler优化
	 */
	public void remove(Message msg){
		// After a message is handled, pending messages with the same what are dropped, so repeated
		// queued requests collapse into one.
		mHandler.removeMessages(msg.what);
	}
		
	/**
	 * Created in a field initializer on the thread building the activity, so the handler and its
	 * messages run on that thread's looper.
	 */
	private final Handler mHandler = new CustomHandler(this);
	private static class CustomHandler extends Handler {
		/**
		 * The weak reference lets a finished activity be collected while messages are still
		 * queued; when it is gone, messages are ignored.
		 */
		private WeakReference<PublicContactActivity> mActivity;
		public CustomHandler(PublicContactActivity activity){
			mActivity = new WeakReference<PublicContactActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if(mActivity.get()!=null){
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in init and drops every pending handler message, so
		// neither touches this activity after it is destroyed.
		unregisterReceiver(myReceiver);
		//清空Handler
		mHandler.removeCallbacksAndMessages(null);
	}
}
