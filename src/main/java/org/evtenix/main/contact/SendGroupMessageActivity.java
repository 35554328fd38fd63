/*
 * Lets the user tick contacts in a letter-indexed list and sends the typed text to each ticked
 * contact over XMPP as a one-to-one chat message. onCreate runs init, loadView, getData, setData
 * and listenerView in that order. init must come first because getData uses friendsProvider and
 * friendList. loadView must come before setData and the listeners because they use the views it
 * finds. getData builds friendList and a parallel list of checkbox flags, setData dedupes, sorts
 * and binds them, and the item click listener keeps cbList, groupChatList and count in step.
 */
package org.evtenix.main.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.adapter.GroupChatFriendListAdapter;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.share.view.LetterComparator;
import org.evtenix.main.share.view.SideBar;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;

/**
 * 通讯录-群发消息
 */
public class SendGroupMessageActivity extends YSBaseActivity {
	private LinearLayout titlebar;
	private TextView title, back_btn, addfriend;
	private ListView contact_listView;
	private SideBar sideBar;
	private TextView dialog;
	private CheckBox choice_cb;
	/**
	 * friendList and cbList are both read by row position in the click handler, so a row's bean
	 * and its checked flag are looked up with the same index.
	 */
	private ArrayList<FriendBean> friendList;
	/**
	 * Holds the ticked contacts; count is raised and lowered beside it by the click handler and
	 * drives both the confirm label and the empty-selection check on send.
	 */
	private List<FriendBean> groupChatList;
	private GroupChatFriendListAdapter friendAdapter;
	private EditText content_edit;
	private Button send_btn;
	/**
	 * fList holds one map per friend with the name under "fl_name"; cbList holds one map per row
	 * with its checked flag under "cb_status".
	 */
	private List<Map<String, String>> fList = new ArrayList<Map<String, String>>();
	private List<Map<String, Boolean>> cbList = new ArrayList<Map<String, Boolean>>();
	private int count = 0;
	private FriendsProvider friendsProvider;
	private MainApplication application;
	private ChatManager chatManager;
	private Chat newChat;
	private Context context;
	private String groupChatFriendName; //循环群发好友的用户名
	private String content;
	private LinearLayout netremind_ll;
	private String mPageName = SendGroupMessageActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_add_sendgroupmessage);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}

	private void init() {
		context = this;
		application = MainApplication.getInstance();
		application.setChatStatus(1);
		// The chat manager is fetched once here and reused for every createChat call when sending.
		chatManager = XmppConnectionManager.getConnection(context).getChatManager();
		friendList = new ArrayList<FriendBean>();
		groupChatList = new ArrayList<FriendBean>();
		friendsProvider = FriendsProvider.getInstance(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Checked again on every resume, so the reminder bar follows the current authentication
		// state; tapping the bar opens network settings through NetWorkUtils.
		if(XmppConnectionManager.getConnection(context).isAuthenticated()){
			netremind_ll.setVisibility(View.GONE);
		}else{
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private void loadView() {
		content_edit = (EditText) findViewById(R.id.content_edit);
		contact_listView = (ListView) findViewById(R.id.contact_list_view);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		title = (TextView) titlebar.findViewById(R.id.title);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		send_btn = (Button) findViewById(R.id.send_btn);

		title.setText("群发消息");
		addfriend.setText("确定（0）");

		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		back_btn.setVisibility(View.VISIBLE);
		// Hides the confirm label that was made visible a few lines above; the click handler still
		// keeps its text updated with the selection count.
		addfriend.setVisibility(View.GONE);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		netremind_ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = friendAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contact_listView.setSelection(position);
				}

			}
		});

	}

	/**
	 * 获取数据库中的好友
	 */
	private void getData() {
		try {
			// Loads friends with usertype "0"; if the query or cast throws, the catch below leaves
			// friendList, fList and cbList empty.
			ArrayList<FriendBean> normalFriendList = (ArrayList<FriendBean>) friendsProvider.getListByUsertype("0");
			setSorter(normalFriendList);
			// Every row starts unchecked; one name map and one flag map are appended per friend,
			// in friendList order.
			for (int i = 0; i < friendList.size(); i++) {
				Map<String, String> flMap = new HashMap<String, String>();
				Map<String, Boolean> cbMap = new HashMap<String, Boolean>();
				flMap.put("fl_name", friendList.get(i).getFriendname());
				cbMap.put("cb_status", false);
				fList.add(flMap);
				cbList.add(cbMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 展现从数据库获取的好友列表
	 */
	private void setData() {
		// Duplicates are dropped first, then rows are ordered by LetterComparator using the sort
		// letters that setSorter assigned.
		if(friendList.size() > 1){
			friendList = (ArrayList<FriendBean>)removeDuplicate(friendList);
		}
		Collections.sort(friendList, new LetterComparator());
		friendAdapter = new GroupChatFriendListAdapter(context, friendList, cbList);
		friendAdapter.setList(friendList);
		friendAdapter.setcbList(cbList);
		contact_listView.setAdapter(friendAdapter);
	}
	/**
	 * 删除集合里的重复数据
	 */
	public List<FriendBean> removeDuplicate(List<FriendBean> list){
		// For each i the inner loop walks from the end down to i+1 and removes later entries whose
		// friend name equals entry i's, so the first occurrence survives; walking j downward keeps
		// removals from shifting entries not yet checked. Example: names [a, b, a, a] gives, at
		// i=0, removal of index 3 then 2, leaving [a, b]. The list is changed in place and the
		// same object is returned.
		for (int i=0; i<list.size()-1;i++){
			for (int j=list.size()-1; j>i; j--){
				if (list.get(j).getFriendname().equals(list.get(i).getFriendname())){
					list.remove(j);
				}
			}
		}
		return list;
	}
	
	
	/**
	 * 对拼音进行处理
	 * @SuppressLint("DefaultLocale") 关闭指定的lint类型检测警告, 这里如果不加的话，
	 * 因为toUpperCase()默认需要Locale.getDefault()，所以会警告：
	 * Implicitly using the default locale is a common source of bugs: Use toUpperCase(Locale) instead.
	 */
	@SuppressLint("DefaultLocale")
	private void setSorter(List<FriendBean> list) {
		// A null or empty input leaves friendList as it was.
		if (list != null && !list.isEmpty()) {
			friendList.clear();
			for (int i = 0; i < list.size(); i++) {
				FriendBean sortModel = list.get(i);
				// 汉字转换成拼音
				String pinyin;
				// A friend named exactly "u" gets "@" directly instead of a pinyin-derived letter.
				if (sortModel.getFriendname().equals("u")) {
					pinyin = "@";
				} else {
					// Any other friend's shown name from UserHelper.ShowFriendName is turned into
					// pinyin, and its first trimmed character, upper-cased, becomes the section
					// key.
					pinyin = CharacterParser.getInstance().getSelling(UserHelper.ShowFriendName(sortModel));
				}
				// An empty trimmed pinyin goes into the "#" section.
				String sortString = pinyin.trim().length() > 0 ? pinyin.trim().substring(0, 1).toUpperCase() : "#";

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				}else if(sortString.matches("@")){
					sortModel.setSortLetters("@");
				} else {
					sortModel.setSortLetters("#");
				}
				// Each bean is updated in place and appended, so friendList holds the same objects
				// the provider returned.
				friendList.add(sortModel);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 监听
	 */
	private void listenerView() {

		contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choice_cb = (CheckBox) view.findViewById(R.id.choice_cb);
				// The stored flag, not the checkbox, decides the toggle; the row's checkbox, the
				// flag, groupChatList and count are all changed together.
				if(cbList.get(position).get("cb_status") == true){
					choice_cb.setChecked(false);
					cbList.get(position).put("cb_status", false);
					// Removes the same bean object that was added when this row was ticked.
					groupChatList.remove(friendList.get(position));
					// Keeps count from dropping below zero.
					if(count >= 1){
						count--;
					}
				}else{
					choice_cb.setChecked(true);
					cbList.get(position).put("cb_status", true);
					groupChatList.add(friendList.get(position));
					count ++;
				}
				addfriend.setText("确定（"+count+"）");
			}
		});
		
		// 发送消息按钮
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				content = content_edit.getText().toString();
				// Empty text or an empty selection stops here, before anything is stored or sent.
				if(content.length() == 0){
					Toast.makeText(context, "亲。。说点话吧！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(count < 1){
					Toast.makeText(context,"您还没有选择好友哦！",Toast.LENGTH_SHORT).show();
					return;
				}
				for (int i = 0; i < groupChatList.size(); i++) {
					groupChatFriendName = groupChatList.get(i).getFriendname();
					// The recipient address is the friend name plus "@" plus the current
					// connection's service name.
					newChat = chatManager.createChat(groupChatFriendName+"@"+XmppConnectionManager.getConnection(context).getServiceName(), null);
				
					// This bean, with FROM_TYPE[1], is the copy written to local history, and its
					// text becomes the conversation's last message; the second bean below, with
					// FROM_TYPE[0], is the one serialized to JSON and sent.
					MsgBean mySendMsgBean = new MsgBean("0", MainApplication.getUsername(), content, DateUtils.getDate(),
							MsgBean.FROM_TYPE[1], MsgBean.TYPE[3], groupChatFriendName, "time", "filepath", "_", "1", "_", "filesize","true");
					CommunicationBean bean = new CommunicationBean();
					bean.setType("0");
					bean.setTopic("8"); //普通群发消息
					bean.setUid("");
					bean.setUsername(MainApplication.getUsername());
					bean.setFriendname(groupChatFriendName);
					bean.setLastmessage(mySendMsgBean.getMsg());
					bean.setCreatetime(DateUtils.getDate());
					bean.setUpdatetime(DateUtils.getDate());
					bean.setStatus("0");
					bean.setRemark("");
					bean.setMaxicode("sendgroup");
					bean.setNewmsgcount(0);
					bean.setNewmucname("");
					// Both stores are written before the network attempt, so a history entry
					// exists even when sending fails; _id is kept so that entry can be marked
					// afterwards.
					CommunicationProvider.getInstance(context).insert(bean);
					long _id = ChatHistoryProvider.getInstance(context).insert(mySendMsgBean);
					MsgBean sendMsgBean = new MsgBean("0", MainApplication.getUsername(), content, DateUtils.getDate(),
							MsgBean.FROM_TYPE[0], MsgBean.TYPE[3], groupChatFriendName, "time", "filepath", "_", "1", "_", "filesize","true");
					try {
						//先判断是否有网络
						if(NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isAuthenticated()){
							newChat.sendMessage(MsgBean.toJson(sendMsgBean));
							KeyBoardUtils.hidden(SendGroupMessageActivity.this);
							Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
							// On success the keyboard is hidden, a toast is shown and the activity
							// is finished.
							finish();
						}else{
							throw new IllegalStateException("网络异常,消息发不!");
						}
					} catch (Exception e) {
						Toast.makeText(context, "发送消息失败！", Toast.LENGTH_SHORT).show();
						ChatHistoryProvider.getInstance(context).updateMsgStatusById(String.valueOf(_id),"0");
						e.printStackTrace();
					}
				}
			}
		});

		// 返回
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the keyboard before leaving so it does not stay open after this screen
				// closes.
				KeyBoardUtils.hidden(SendGroupMessageActivity.this);
				finish();
			}
		});
	}

}
