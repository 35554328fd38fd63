/*
 * Shows the signed-in user's contacts as a letter-sorted list with a side letter index, a search
 * dialog and a per-row delete. The "type" intent extra chooses the set: 0 loads friends, 1 loads
 * cooperating merchants, read from FriendsProvider by user type "0" or "1". getData pulls the
 * rows, setSorter gives each a section letter, and setData removes duplicates, sorts and rebinds a
 * new adapter. Deleting a contact removes the XMPP roster entry and the local rows, then
 * broadcasts "detele_action". This activity's own receiver catches that broadcast, reloads the
 * list and uploads the remaining phone numbers.
 */
package org.evtenix.main.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.communication.adapter.FriendListAdapter;
import org.evtenix.main.contact.helper.AddPopupWindowHelper;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.cooperate.SellerCooperateListActivity;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomSearchDialog;
import org.evtenix.main.share.view.LetterComparator;
import org.evtenix.main.share.view.SideBar;
import org.evtenix.main.share.view.SortModel;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.evtenix.xmpp.XmppFriendTask;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 联系人
 * 
 */
public class LoadFriendActivity extends YSBaseActivity implements AdapterView.OnItemClickListener {

	private Context context;
	private ListView contact_listviView;// 联系人列表
	private FriendsProvider friendsProvider;
	private List<FriendBean> friendList;
	private TextView back_btn;
	private TextView search_autocompletetextview;

	private LinearLayout no_message_ll;
	private LinearLayout search_linear;
	private TextView no_message_show;
	private MainApplication application;
	private FriendListAdapter friendAdapter;// 适配器
	private SideBar sideBar;
	private TextView dialog;
	private TextView addfriend;
	private LinearLayout titlebar;
	/**
	 * Set from the "type" extra in init. Only 0 and 1 have branches; any other value leaves the
	 * list empty and row clicks do nothing.
	 */
	private int type = 0;
	/**
	 * Holds the id of the last long-pressed row, used to look the contact up before confirming a
	 * delete.
	 */
	private int friendid;
	/**
	 * Static handle to the live activity, assigned in init and cleared in onDestroy only while it
	 * still points here.
	 */
	public static LoadFriendActivity instance = null;
	private TextView title;
	private final String TAG = LoadFriendActivity.class.getSimpleName();

	private String mPageName = LoadFriendActivity.class.getSimpleName();

	/**
	 * The order matters: init reads the intent type and registers the receiver, loadView binds the
	 * views that getData writes to, and listenerView builds its search names from the list getData
	 * has just filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_loadfriend_list);
		init();
		loadView();
		getData();
		listenerView();
	}

	public LoadFriendActivity() {
	}

	private void init() {
		instance = this;
		context = this;
		application = MainApplication.getInstance();
		friendList = new ArrayList<FriendBean>();
		friendsProvider = FriendsProvider.getInstance(context);
		type = getIntent().getIntExtra("type", 0);

		// Registered here and unregistered in onDestroy, so broadcasts are handled only while the
		// activity exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction("detele_action");
		filter.addAction("UpdateFriendList_Aciton");
		registerReceiver(updateFriendListReceiver, filter);

	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		search_linear = (LinearLayout) findViewById(R.id.search_linear);
		contact_listviView = (ListView) findViewById(R.id.contact_list_view);
		search_autocompletetextview = (TextView) findViewById(R.id.search_autocompletetextview);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		back_btn.setVisibility(View.VISIBLE);

		addfriend.setVisibility(View.VISIBLE);
		addfriend.setText("");
		setDrawable(R.drawable.friend_add, addfriend);
		// The side bar can be touched before any adapter is set, hence the null check.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (friendAdapter == null) {
					return;
				}
				// Looks up the first row whose section starts with the touched letter; -1 means no
				// row has that letter, and the list is left where it is.
				int position = friendAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contact_listviView.setSelection(position);
				}
			}
		});
	}

	/**
	 * Sizes the drawable to a 45 by 45 pixel square and puts it at the right side of the text.
	 */
	private void setDrawable(int resId, TextView view) {
		Drawable drawable = context.getApplicationContext().getResources().getDrawable(resId);
		float board = 45;
		drawable.setBounds(0, 0, (int) board, (int) board);
		view.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Reached through CustomHandler and acts only on what == 1, reloading the list for the current
	 * type. Other codes, including the 2 posted after an upload, pass through without effect.
	 */
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			switch (type) {
			case 0:
				setSorter((ArrayList<FriendBean>) friendsProvider.getListByUsertype("0"));
				setData();
				title.setText("朋友");
				break;
			case 1:
				setSorter((ArrayList<FriendBean>) friendsProvider.getListByUsertype("1"));
				setData();
				if (friendList.size() == 0) {
					no_message_ll.setVisibility(View.VISIBLE);
					no_message_show.setText("没有查到您的合作商家！\n提示：您在与商家互相确认合作关系或者扫描商家提供的快捷推荐码推荐商家后，相应的合作商家会在此出现");
				} else {
					no_message_ll.setVisibility(View.GONE);
				}
				title.setText("合作商家");
				break;
			}
		}
	}

	/**
	 * getData is called at startup and on either broadcast. It sets the title and empty-state hint
	 * for the type, then shows the empty layout when the provider returns null or no rows.
	 */
	private void getData() {
		// Asks XmppFriendTask for the friend count; this method does not wait for or read any
		// result.
		XmppFriendTask.getInstance(context).getFriendCount(application.getUserid(), MainApplication.getUsername());
		List<FriendBean> tmp = new ArrayList<FriendBean>();
		switch (type) {
		case 0:
			title.setText("朋友");
			tmp = friendsProvider.getListByUsertype("0");
			no_message_show.setText("您还没有添加朋友!\n提示:添加朋友后，添加的朋友以及TA\n" + "\t\t\t的朋友（也即您的间接朋友、二度\n" + "\t\t\t朋友）的分享信息您都可以查询到");
			break;
		case 1:
			title.setText("合作商家");
			tmp = friendsProvider.getListByUsertype("1");
			no_message_show.setText("没有查到您的合作商家！\n提示：您在与商家互相确认合作关系或者\n" + "\t\t\t扫描商家提供的快捷推荐码推荐商\n" + "\t\t\t家后，相应的合作商家会在此出现");
			break;
		}
		if (!(tmp == null || tmp.isEmpty())) {
			no_message_ll.setVisibility(View.GONE);
			setSorter((ArrayList<FriendBean>) tmp);

			setData();

		} else {
			no_message_ll.setVisibility(View.VISIBLE);
			// setSorter leaves friendList untouched for an empty input, so it is cleared here to
			// stop the old rows from showing.
			friendList.clear();
			setData();
		}
	}
	
	/**
	 * Rebuilds friendList from the given rows, stamping each bean with a section letter. Nothing
	 * changes when the input is null or empty.
	 */
	@SuppressLint("DefaultLocale")
	private void setSorter(List<FriendBean> list) {
		if (null != list && !list.isEmpty()) {
			friendList.clear();
			for (int i = 0; i < list.size(); i++) {
				FriendBean bean = list.get(i);
				String pinyin = "";
				// 汉字转换成拼音
				if (bean.getFriendname().equals("u")) {
					// A friendname of "u" is put in its own "@" section instead of getting a
					// pinyin letter from its display name.
					pinyin = "@";
				} else {
					pinyin = CharacterParser.getInstance().getSelling(UserHelper.ShowFriendName(bean));
				}
				// Takes the first character of the trimmed pinyin; a blank pinyin goes into the
				// "#" section. For example, "zhangsan" gives "Z".
				String sortString = pinyin.trim().length() > 0 ? pinyin.trim().substring(0, 1).toUpperCase() : "#";

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					// Letters A to Z keep their own section, "@" stays "@", and anything else,
					// such as a digit or symbol, falls into "#".
					bean.setSortLetters(sortString.toUpperCase());
				} else if (sortString.matches("@")) {
					bean.setSortLetters("@");
				} else {
					bean.setSortLetters("#");
				}
				friendList.add(bean);
			}

		}

	}

	private void setData() {
		// 根据a-z进行排序源数据
		if (friendList.size() > 1) {
			// Duplicates are removed before the sort, and the result is kept in friendList because
			// the adapter and the click handlers index into that list.
			friendList = removeDuplicate(friendList);
		}
		// LetterComparator sets the section order, and getPositionForSection relies on rows being
		// grouped by letter.
		Collections.sort(friendList, new LetterComparator());
		// A new adapter is built on every reload instead of updating the old one, so the side bar
		// always reads the current adapter.
		friendAdapter = new FriendListAdapter(context, friendList);
		friendAdapter.setList(friendList);
		contact_listviView.setAdapter(friendAdapter);
	}

	// 去重
	public List<FriendBean> removeDuplicate(List<FriendBean> list) {
		// Keeps the first row of each friendname, ignoring case, and edits the list in place. The
		// inner loop runs backward so removals do not shift unchecked indexes. For example, [a, B,
		// A, b] loses "A" when i = 0 and "b" when i = 1, which leaves [a, B].
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getFriendname().equalsIgnoreCase(list.get(i).getFriendname())) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	private void listenerView() {
		// The search dialog is built once from the names in friendList at this point; later
		// reloads by getData do not rebuild it.
		List<SortModel> sortModels = new ArrayList<SortModel>();
		for (int i = 0; i < friendList.size(); i++) {
			sortModels.add(new SortModel(friendList.get(i).getFriendname(), ""));
		}
		final CustomSearchDialog customSearchView = CustomDialogFactory.create(context, sortModels);

		contact_listviView.setOnItemClickListener(this);

		contact_listviView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
				// The position indexes friendList, which matches the adapter because setData binds
				// the same list.
				final String friendname = friendList.get(position).getFriendname();
				friendid = friendList.get(position).getFriendid();
				FriendBean bean = FriendsProvider.getInstance(context).getContact(friendid);
				if (bean == null) {
					Toast.makeText(context, "未查询到该账号!", Toast.LENGTH_LONG).show();
					return true;
				} else {
					String content = "删除该【" + UserHelper.ShowFriendName(bean) + "】合作商家？";
					// The friend wording is used when StrUtil.isCharStart accepts the name or the
					// name is "u"; every other name gets the merchant wording.
					if (StrUtil.isCharStart(friendname) || friendname.equalsIgnoreCase("u")) {
						content = "删除该【" + UserHelper.ShowFriendName(bean) + "】好友？";
					}
					CustomDialogFactory.create(context).showYes(content, new CustomDialog.listener() {
						@Override
						public void confirm(View arg0) {
							removeUser(friendname);
						}
					});
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		search_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customSearchView.showDialog();
			}
		});

		search_autocompletetextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customSearchView.showDialog();
			}
		});
		// A name picked in search opens ChatActivity directly with that friendname.
		customSearchView.addSearchName(new CustomSearchDialog.ISearchName() {
			@Override
			public void searchName(String name) {
				Intent intent = new Intent();
				intent.setClass(LoadFriendActivity.this, ChatActivity.class);
				intent.putExtra("friendname", name);
				startActivity(intent);
			}
		});

		// Goes back to MainActivity with CURRENT set to 2, the same way as the hardware back key
		// in onKeyDown.
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				intent.putExtra("CURRENT", 2);
				startActivity(intent);
				finish();

			}
		});

		addfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AddPopupWindowHelper(LoadFriendActivity.this).SelectAddPopupWindow(addfriend);
			}
		});
	}

	/**
	 * The page name passed to MobclickAgent is the class's simple name, and each onPageStart here
	 * is paired with onPageEnd in onPause.
	 */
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
	 * Type 0 opens the friend's profile with name, nickname and id; type 1 opens the merchant's
	 * cooperation list with name and id.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		switch (type) {
		case 0:
			FriendBean info = friendList.get(position);
			// 跳转到好友资料界面，并把当前好友的信息传递过去
			Intent intent = new Intent();
			intent.setClass(this, FriendInfoActivity.class);
			String friendName = info.getFriendname();
			String nickName = info.getNickname();
			int friendId = info.getFriendid();
			intent.putExtra("friendname", friendName);
			intent.putExtra("usernick", nickName);
			intent.putExtra("friendid", friendId);
			startActivity(intent);
			break;
		case 1:
			Intent intent2 = new Intent();
			intent2.putExtra("friendname", friendList.get(position).getFriendname());
			intent2.putExtra("friendid", friendList.get(position).getFriendid());
			intent2.setClass(context, SellerCooperateListActivity.class);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * Returns false and shows a toast when the network is down or the XMPP connection is not
	 * authenticated, and makes no changes in either case.
	 */
	public boolean removeUser(String friendname) {
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
			return false;
		}

		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
			return false;
		}

		Roster roster = XmppConnectionManager.getConnection(context).getRoster();

		// The roster JID is the friendname with the server's domain appended.
		RosterEntry entry = roster.getEntry(friendname + "@" + XmppConnectionManager.getConnection(context).getServiceName());
		// With no roster entry, the local data is still deleted, but the result is false.
		if (entry == null) {
			deleteInfo(friendname);
			return false;
		}

		// Local data is deleted only after removeEntry succeeds; if it throws, the local rows stay
		// and a failure toast is shown.
		try {
			roster.removeEntry(entry);
			deleteInfo(friendname);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "删除失败！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Deletes the conversation, chat history and friend row for this user and friend, then the
	 * new-friend record, whose failure is logged and ignored.
	 */
	private void deleteInfo(String friendname) {
		CommunicationProvider.getInstance(context).deleteByUsername(MainApplication.getUsername(), friendname);
		ChatHistoryProvider.getInstance(context).delete(MainApplication.getUsername(), friendname);
		FriendsProvider.getInstance(context).deleteByFriendname(friendname);
		try {
			NewFriendsProvider.getInstance(context).deleteByFriendName(friendname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The "detele_action" broadcast reaches updateFriendListReceiver, which reloads the list
		// and uploads the remaining phone numbers.
		Intent deteleIntent = new Intent();
		deteleIntent.setAction("detele_action");
		sendBroadcast(deteleIntent);
	}

	/**
	 * Builds a two-level ReIQ: the top map carries action "friends_upload", and one item carries
	 * the user id and the phone number list.
	 */
	public void requestUploadFriends(String userId, ArrayList<String> list) {
		Map<String, Object> map = new HashMap<String, Object>();// 表示第一层的标签
		map.put("action", "friends_upload");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@selfplatform.com.cn");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();// 表示第二层的标签
		itMap.put("uid", userId);
		itMap.put("friends", list);
		ReItem reItem = new ReItem(itMap);
		reIQ.addItem(reItem);
		// On a result that StrUtil.onSuccess accepts for "friends_upload", posts message 2 to
		// mHandler.
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "friends_upload")) {
                    mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * The back key opens MainActivity on tab 2 and finishes this activity, and the event still
	 * goes on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			intent.putExtra("CURRENT", 2);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 删除一个消息 removeMessages
	public void remove(final Message msg) {
		// Clears any other queued messages with the same code, so several posted before handling
		// are processed once.
		mHandler.removeMessages(msg.what);
	}

	/**
	 * Undoes the receiver registration from init and drops pending handler messages so nothing
	 * runs after destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.i(TAG, "退出--LoadFriendActivity--onDestroy");
		unregisterReceiver(updateFriendListReceiver);
		// Another instance may already have replaced the static field; only this activity's own
		// reference is cleared.
		if (instance == this) {
			instance = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		if (friendList != null) {
			friendList.clear();
			friendList = null;
		}
	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread, where getData can touch
	 * views.
	 */
	private BroadcastReceiver updateFriendListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions reload through getData; only "detele_action" also uploads the phone
			// numbers.
			if (action.equals("UpdateFriendList_Aciton")) {
				getData();
			}

			if (action.equals("detele_action")) {
				// Phone numbers are collected from the list after getData reloads it.
				getData();
				ArrayList<String> phoneNumList = new ArrayList<String>();
				for (int i = 0; i < friendList.size(); i++) {
					String phoneNum = friendList.get(i).getPhonenum();
					phoneNumList.add(phoneNum);
				}
				requestUploadFriends(application.getUserid(), phoneNumList);
			}
		}
	};

	/**
	 * Built at field initialization, so it is ready before onCreate and any upload callback.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity in memory.
	 * Once the activity is gone, messages are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<LoadFriendActivity> mActivity;

		public CustomHandler(LoadFriendActivity activity) {
			mActivity = new WeakReference<LoadFriendActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// When the activity is still alive, handles the message and then removes duplicates of
			// the same code still in the queue.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

}
