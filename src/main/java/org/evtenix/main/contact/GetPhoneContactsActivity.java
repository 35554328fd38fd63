/*
 * Shows the phone's address-book rows from the local contact table, sorted by the first letter of
 * each name's spelling, with a side-bar index and a search dialog. Opening a row starts
 * GetContactListInfoActivity. Unless the caller passes isfrommain, a background thread reads SIM
 * and device contacts and keeps only mobile numbers that are neither stored yet nor friends'
 * numbers. It inserts those into the table, posts 14 to reload the list, and asks the server which
 * of them are new friends. Adapter row actions, broadcasts and XMPP IQ replies all arrive as
 * Handler message codes, which handleMessage runs on the main thread through CustomHandler. The
 * fields sourceDateList and addressList are replaced on each reload, and current and
 * currentPosition record which row a pending result applies to.
 */
package org.evtenix.main.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.helper.CommunicationParseHelper;
import org.evtenix.main.contact.adapter.GetPhoneListAdapter;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomSearchDialog;
import org.evtenix.main.share.view.PinyinComparator;
import org.evtenix.main.share.view.SideBar;
import org.evtenix.main.share.view.SortModel;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.ContactBean;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 手机联系人列表显示页面
 */
public class GetPhoneContactsActivity extends YSBaseActivity {

	/**
	 * Request code for GetContactListInfoActivity; a RESULT_OK reply carrying it marks the row at
	 * current as passed.
	 */
	private static final int ISPASS = 2222;
	/**
	 * The four *_INDEX constants below read cursor columns by their position in this array, so
	 * reordering it means changing them too.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	/**
	 * Friend name that addFriend looks up in the new-friend table for the chosen phone; the
	 * add-friend dialog shows it and its confirm step checks it.
	 */
	private String name = null;
	/**
	 * Reset to true at the start of each addFriend and cleared when the name matches an existing
	 * friend, which stops the subscribe request.
	 */
	private boolean isAdd = true;
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	/**
	 * Index into sourceDateList of the row last opened in the info activity; onActivityResult
	 * applies the result to this row.
	 */
	private int current;
	/**
	 * Row index taken from message 7, so message 8 knows which row's invite succeeded.
	 */
	private int currentPosition;
	private Context context;
	private ContactProvider addressBookProvider;
	/**
	 * Rows loaded from the local contact table; getData only replaces it when the table returns a
	 * non-empty list.
	 */
	private ArrayList<ContactBean> addressList;
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	/**
	 * One SortModel per addressList entry, sorted by letter; the arg1 of handler messages 4, 5, 7
	 * and 10 is an index into this list.
	 */
	private List<SortModel> sourceDateList;
	private boolean isfrommain;
	private GetPhoneListAdapter adapter;
	private SideBar sideBar;
	/**
	 * Contacts gathered by the background reader. Because it is a HashSet, duplicate removal here
	 * depends on ContactBean's equals and hashCode.
	 */
	private Set<ContactBean> addressRelateLists;
	private LinearLayout progressBar_ll;
	private TextView title, back_btn;
	private ListView getContactListView;
	private LinearLayout titlebar, search_linear;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * The user's own number, read from preferences or filled in by requestPhoneByUid; it is kept
	 * out of inserted contacts and out of new-friend results.
	 */
	private String phone;
	private TextView addfriend, search_autocompletetextview;
	private String phoneNum;
	/**
	 * Friend id from the new-friend record found for a phone, used when updating that record's
	 * status.
	 */
	private int friendid;
	private TextView dialog;
	private MainApplication application;
	/**
	 * The broadcast triggers the same reload (14) that the background reader posts when it
	 * finishes.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("getphonefinish_action")) {
				LogUtils.i("读取完手机号码接收到广播。。。。。。");
				mHandler.sendEmptyMessage(14);
			}
		}
	};
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private String mPageName = GetPhoneContactsActivity.class.getSimpleName();
	/**
	 * Created while the activity is constructed, so it runs on the main looper; background threads
	 * and IQ callbacks post to it so that UI work happens on the main thread.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: titlebar must be set before loadView, getData and setData need the
		// provider from init, and listenerView needs the adapter and list that setData builds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_getphonecontact_layout);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		getData();
		setData();
		if (!isfrommain) {
			readContact();
		}
		listenerView();
	}

	/**
	 * Registers the receiver here; onDestroy unregisters it.
	 */
	private void init() {
		context = this;
		application = MainApplication.getInstance();
		addressRelateLists = new HashSet<ContactBean>();
		addressBookProvider = ContactProvider.getInstance(context);
		addressList = new ArrayList<ContactBean>();
		preferences = getSharedPreferences("evtenix_sp",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Defaults to false, so readContact runs unless the caller explicitly passes true.
		isfrommain = this.getIntent().getBooleanExtra("isfrommain", false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("getphonefinish_action");
		registerReceiver(myReceiver, intentFilter);
	}

	private void loadView() {
		search_linear = (LinearLayout) findViewById(R.id.search_linear);
		search_autocompletetextview = (TextView) findViewById(R.id.search_autocompletetextview);
		getContactListView = (ListView) findViewById(R.id.getcontact_list);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		progressBar_ll = (LinearLayout) findViewById(R.id.progressbar);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("添加手机联系人");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		// The side bar shows the letter being touched in this overlay view.
		sideBar.setTextView(dialog);

	}

	/**
	 * If the table is empty or null, the previous addressList is kept, so a reload never clears
	 * rows already shown.
	 */
	private void getData() {
		List<ContactBean> tmp = addressBookProvider.getAddressBookListAll();
		if (tmp != null && !tmp.isEmpty()) {
			addressList = (ArrayList<ContactBean>) tmp;
		}
	}

	/**
	 * Each call builds a new SortModel list and a new adapter, so the list view is fully replaced
	 * on every reload.
	 */
	private void setData() {
		// A list with fewer than two rows cannot contain a repeated phone.
		if (addressList.size() > 1) {
			addressList = (ArrayList<ContactBean>) removeDuplicate(addressList);
		}
		sourceDateList = filledData(addressList, characterParser);
		adapter = new GetPhoneListAdapter(context, mHandler, sourceDateList);
		Collections.sort(sourceDateList, pinyinComparator);
		getContactListView.setAdapter(adapter);
	}

	/**
	 * Keeps the first row for each phone number and removes later ones, changing the given list in
	 * place. The inner loop counts down so that removing an item does not skip the next one. For
	 * example, phones [A,B,A,C,B] become [A,B,C,B] after i=0 and then [A,B,C] after i=1.
	 */
	public List<ContactBean> removeDuplicate(List<ContactBean> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getPhonenum()
						.equals(list.get(i).getPhonenum())) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	/**
	 * Builds one model per bean in input order and keeps a reference to the bean, so clicks and
	 * handler messages can get back to the ContactBean.
	 */
	private List<SortModel> filledData(List<ContactBean> date,
			CharacterParser characterParser) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getRealname());
			// Uses the first letter of the name's spelling from CharacterParser. A row whose first
			// letter falls outside A–Z, such as a digit, or whose spelling is empty, is grouped
			// under "#" in the side bar.
			String str = characterParser.getSelling(date.get(i).getRealname());
			str = str.length() > 0 ? str.substring(0, 1).toUpperCase(Locale.getDefault()) : "#";
			// For example, a spelling of "li" gives "L" as its group, while "3" becomes "#".
			if (str.matches("[A-Z]")) {
				sortModel.setSortLetters(str.toUpperCase(Locale.getDefault()));
			} else {
				sortModel.setSortLetters("#");
			}
			sortModel.setAddressRelateList(date.get(i));
			mSortList.add(sortModel);
		}
		return mSortList;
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

	/**
	 * The search dialog is created once, with the list that exists at this point.
	 */
	private void listenerView() {
		final CustomSearchDialog customSearchView = CustomDialogFactory.create(context,
				sourceDateList);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 when no row has that letter; the list then
				// stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					getContactListView.setSelection(position);
				}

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

		customSearchView.addSearchName(new CustomSearchDialog.ISearchName() {

			@Override
			public void searchName(String name) {
				// The first row whose name matches exactly is the one opened, so when names repeat
				// the earliest sorted row wins.
				for (int i = 0; i < sourceDateList.size(); i++) {
					if (name.equals(sourceDateList.get(i).getName())) {
						current = i;
						break;
					}
				}
				ContactBean address = sourceDateList.get(current)
						.getAddressRelateList();
				String nameString = address.getRealname();
				String phoneString = address.getPhonenum();
				int status = address.getRelatestatus();
				int ispass = address.getIspass();

				Intent intent = new Intent();
				intent.setClass(context, GetContactListInfoActivity.class);
				intent.putExtra("name", nameString);
				intent.putExtra("phone", phoneString);
				intent.putExtra("status", status);
				intent.putExtra("ispass", ispass);
				// The result comes back to onActivityResult under ISPASS.
				startActivityForResult(intent, ISPASS);
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard before finishing so it does not stay open over the
				// previous screen.
				KeyBoardUtils.hidden(GetPhoneContactsActivity.this);
				GetPhoneContactsActivity.this.finish();
			}
		});

		getContactListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Stored so that onActivityResult updates this same row.
						current = position;
						ContactBean address = sourceDateList.get(position)
								.getAddressRelateList();
						String nameString = address.getRealname();
						String phoneString = address.getPhonenum();
						int status = address.getRelatestatus();
						int ispass = address.getIspass();

						Intent intent = new Intent();
						intent.setClass(context,
								GetContactListInfoActivity.class);
						intent.putExtra("name", nameString);
						intent.putExtra("phone", phoneString);
						intent.putExtra("status", status);
						intent.putExtra("ispass", ispass);
						startActivityForResult(intent, ISPASS);
					}

				});

	}

	/**
	 * Opens the system SMS composer with a prefilled invitation to the given number; the message
	 * is only sent if the user sends it from that app.
	 */
	private void sendSMS(String phonenum) {
		Uri uri = Uri.parse("smsto:" + phonenum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body",
				"亲，给你推荐一款好用的APP叫“友说”，很多新颖独特的功能，注册需要推荐人，你可以填入我的手机号码，注册完赶紧加我喲，我已经预先加过你了！");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with ISPASS has an effect. The bean's ispass is set to 1 in memory and in
		// the local table by phone, then the list is refreshed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ISPASS: {
				SortModel model = sourceDateList.get(current);
				ContactBean list = model.getAddressRelateList();
				list.setIspass(1);
				addressList.set(addressList.indexOf(list), list);
				addressBookProvider
						.updateIsPassByPhone(list.getPhonenum(), 1);
				model.setAddressRelateList(list);
				sourceDateList.set(current, model);
				adapter.notifyDataSetChanged();
				break;
			}
			}
		}
	}

	/**
	 * Called on the main thread by CustomHandler. Codes 4, 5, 7 and 10 carry a row index in arg1,
	 * while the other codes come from broadcasts, the background reader or IQ replies.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The reserve invite sent for message 7 succeeded; the row saved in currentPosition is
		// marked passed in memory and in the table, as onActivityResult does.
		case 8:
			Toast.makeText(context, "已发送预通过请求！", Toast.LENGTH_LONG).show();
			SortModel model = sourceDateList.get(currentPosition);
			ContactBean list = model.getAddressRelateList();
			list.setIspass(1);
			addressList.set(addressList.indexOf(list), list);
			addressBookProvider.updateIsPassByPhone(list.getPhonenum(), 1);
			model.setAddressRelateList(list);
			sourceDateList.set(currentPosition, model);
			adapter.notifyDataSetChanged();
			break;

		// Posted when the background reader finishes or the broadcast arrives: it hides the
		// progress bar and reloads from the local table.
		case 14:
			progressBar_ll.setVisibility(View.GONE);
			getData();
			setData();
			break;

		// Spaces are removed before the mobile check, and only a valid mobile number opens the
		// add-friend dialog.
		case 5:
			phoneNum = StrUtil
					.replaceBlank(sourceDateList.get(msg.arg1)
							.getAddressRelateList().getPhonenum());
			if (StrUtil.isMobileNO(phoneNum)) {
				addFriend(msg.arg1);
			} else {
				Toast.makeText(context, "对方不是手机号码，不能做处理哦！", Toast.LENGTH_LONG).show();
			}
			break;

		// When the connection is already authenticated the invite is sent right away. Otherwise
		// the connect, which is a blocking network call, runs on a new thread, and a connect
		// failure posts 12.
		case 7: {
			currentPosition = msg.arg1;
			phoneNum = StrUtil.replaceBlank(sourceDateList.get(msg.arg1)
					.getAddressRelateList().getPhonenum());
			if (StrUtil.isMobileNO(phoneNum)) {
				final XMPPConnection connection = XmppConnectionManager
						.getConnection(context);
				if (XmppConnectionManager.getConnection(context)
						.isAuthenticated()) {
					inviteReserve(application.getUserid(),
							MainApplication.getUsername(), phoneNum);
				} else {
					new Thread((new Runnable() {

						@Override
						public void run() {
							try {
								connection.connect();
								inviteReserve(application.getUserid(),
										MainApplication.getUsername(), phoneNum);
							} catch (XMPPException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(12);
							}
						}
					})).start();
				}
			} else {
				Toast.makeText(context, "对方不是手机号码，不能做处理哦！", Toast.LENGTH_LONG).show();
			}
		}
			break;

		// Only a valid mobile number gets the SMS invitation composer.
		case 4:
			phoneNum = StrUtil
					.replaceBlank(sourceDateList.get(msg.arg1)
							.getAddressRelateList().getPhonenum());
			if (StrUtil.isMobileNO(phoneNum)) {
				sendSMS(phoneNum);
			} else {
				Toast.makeText(context, "对方不是手机号码，不能做处理哦！", Toast.LENGTH_LONG).show();
			}
			break;

		// Reloads the list from the local table, as 14 does. The server's ispass list is
		// requested either way.
		case 1:
			getData();
			setData();
			ispassFromServer(application.getUserid());
			break;

		case 9: // 从服务器获取联系人ispass数据，用于更新本地
			getData();
			setData();
			break;

		case 10: // 同意对方加我为好友
			// Needs both a network and an authenticated XMPP session; otherwise it shows a toast
			// and returns without changing anything.
			if (!NetWorkUtils.isNetworkAvailable(context)
					|| !(XmppConnectionManager.getConnection(context)
							.isAuthenticated())) {
				Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
				return;
			}
			int position = msg.arg1;
			ContactBean addressBean = sourceDateList.get(position)
					.getAddressRelateList();
			String phoneNum = addressBean.getPhonenum();
			NewFreindBean tmp = null;
			String nameString = null;
			try {
				tmp = NewFriendsProvider.getInstance(context).getContact(
						phoneNum);
				if (tmp != null) {
					nameString = tmp.getFriendname();
					friendid = tmp.getFriendid();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The peer's address is built from the friend name in the new-friend record plus the
			// connection's service name.
			final String username = nameString + "@"
					+ XmppConnectionManager.getConnection(context).getServiceName();
			try {
				Roster roster = XmppConnectionManager.getConnection(context)
						.getRoster();
				// Adds a roster entry named by the part before "@", then sends a subscribed
				// presence, which accepts the peer's pending request.
				roster.createEntry(username, username.split("@")[0], null);
				Presence subscription = new Presence(Presence.Type.subscribed);
				subscription.setProperty("requesttext", "");
				subscription.setTo(username);
				XmppConnectionManager.getConnection(context).sendPacket(
						subscription);
				Toast.makeText(context, "已同意添加对方为朋友", Toast.LENGTH_LONG).show();
				// The friend id goes out as a string so other screens can update their own lists.
				Intent requIntent = new Intent();
				requIntent.setAction("RequestNewFriendInfo_Agree_Action");
				requIntent.putExtra("friendid", "" + friendid);
				requIntent.putExtra("friendname", nameString);
				sendBroadcast(requIntent);
				try {
					// Status 2 is written to the new-friend record and as the contact's relate
					// status; the bean is changed in memory as well, so the list refresh shows it.
					NewFriendsProvider.getInstance(context)
							.updateStatusByFriendid(friendid, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ContactProvider.getInstance(context).updateRelateStatusByPhone(
						phoneNum, 2);
				addressBean.setRelatestatus(2);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// The server did not report success for add_reserve_friend.
		case 11:
			Toast.makeText(context, "预通过请求已经发送过，无需再发送！", Toast.LENGTH_LONG).show();
			break;

		// Posted when connecting for a reserve invite fails.
		case 12:
			Toast.makeText(context, "网络断开连接！", Toast.LENGTH_LONG).show();
			break;

		default:
			break;

		}
	}

	/**
	 * Looks up the new-friend record for the row's phone and opens the add-friend dialog. All
	 * network work happens in the dialog's confirm callback.
	 */
	private void addFriend(int position) {
		isAdd = true;
		ContactBean addressBean = sourceDateList.get(position)
				.getAddressRelateList();
		final String phoneNum = addressBean.getPhonenum();
		NewFreindBean tmp = null;
		tmp = NewFriendsProvider.getInstance(context).getContact(phoneNum);
		if (tmp != null) {
			name = tmp.getFriendname();
			friendid = tmp.getFriendid();
		}
		CustomDialogFactory.createAddFriend(this).show("", name,
				new CustomDialog.listener3() {

					@Override
					public void confirm(final View arg0, String requestText) {
						// The request is refused without an authenticated connection and a
						// network.
						if (!NetWorkUtils.isNetworkAvailable(context)
								|| !(XmppConnectionManager.getConnection(
										context).isAuthenticated())) {
							Toast.makeText(context, "网络链接失败！", Toast.LENGTH_LONG).show();
							return;
						}
						// A missing record or the user's own name stops the request here.
						if (name == null) {
							Toast.makeText(context, "未找到该用户信息！", Toast.LENGTH_LONG).show();
						} else if (name.equalsIgnoreCase(MainApplication
								.getUsername())) {
							Toast.makeText(context, "自己不能添加自己哦！", Toast.LENGTH_LONG).show();
						} else {
							Roster roster = XmppConnectionManager
									.getConnection(context).getRoster();
							final String username = name
									+ "@"
									+ XmppConnectionManager.getConnection(
											context).getServiceName();
							// Matches friends by name without regard to case; on a match isAdd is
							// cleared, and the toast text depends on whether the name starts with
							// a digit.
							ArrayList<FriendBean> list = (ArrayList<FriendBean>) FriendsProvider
									.getInstance(context).getContactListAll();
							if (list != null && !list.isEmpty()) {
								for (FriendBean bean : list) {
									if (name.equalsIgnoreCase(bean
											.getFriendname())) {
										isAdd = false;
										if (StrUtil.isNumStart(name)) {
											Toast.makeText(context,
													"你们已经建立合作联系啦！", Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(context,
													"你们已经是朋友啦，不需再添加！", Toast.LENGTH_LONG).show();
										}
									}
								}
							}
							// On success the new-friend record gets status 1 and the contact gets
							// relate status 3, then the screen closes. If creating the entry or
							// sending throws, these updates are skipped and a retry toast is
							// shown.
							if (isAdd) {
								try {
									roster.createEntry(username, "", null);
									Presence subscription = new Presence(
											Presence.Type.subscribe);
									subscription.setProperty("requesttext", ""
											+ requestText);
									subscription.setTo(username);
									XmppConnectionManager.getConnection(
											context).sendPacket(subscription);
									Toast.makeText(context, "已发送添加请求，请等待对方验证",
											Toast.LENGTH_LONG).show();
									try {
										NewFriendsProvider.getInstance(context)
												.updateStatusByFriendid(
														friendid, 1);
									} catch (Exception e) {
										e.printStackTrace();
									}
									ContactProvider.getInstance(context)
											.updateRelateStatusByPhone(phoneNum,
													3);
									finish();
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(context, "添加请求发送失败，请重试！",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}

					@Override
					public void cancel(View arg0, String edit) {

					}
				});
	}

	/**
	 * Sends a SET request with action add_reserve_friend, carrying the inviter's uid and name and
	 * the invitee's number. The reply is turned into message 8 on success or 11 otherwise, so the
	 * UI work happens on the handler.
	 */
	public void inviteReserve(String uid, String username, String phonenum) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "add_reserve_friend");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.SET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		itMap.put("username", username);// 邀请人
		itMap.put("phonenum", phonenum);// 被邀请人手机号码
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);

		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "add_reserve_friend")) {
							mHandler.sendEmptyMessage(8);
						} else {
							mHandler.sendEmptyMessage(11);// 预通过请求已经发送过，无需再发送
						}
					}
				});
	}

	/**
	 * Fetches the numbers the server already marks as passed and writes ispass=1 for each. Posts 9
	 * once after all returned numbers are written, so the list is reloaded from the local table.
	 */
	public void ispassFromServer(String uid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_reserve_friend");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.SET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);

		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						// A failed reply or an empty item list writes nothing and posts no 9, so
						// the list is not reloaded.
						if (StrUtil.onSuccess(resultMap, "get_reserve_friend")
								&& resultItems.size() > 0) {
							for (int i = 0; i < resultItems.size(); i++) {
								String phone = (String) resultItems.get(i)
										.getMap().get("phonenum");
								ContactProvider.getInstance(context)
										.updateIsPassByPhone(phone, 1);
							}
							mHandler.sendEmptyMessage(9);
						}
					}
				});
	}

	/**
	 * Reads the stored own number and asks the server for it when none is stored; the server's
	 * reply saves it for later runs. The contact scan then runs on a new thread.
	 */
	private void readContact() {
		phone = preferences.getString("phone_server", "");
		if (phone.equals("")) {
			requestPhoneByUid(application.getUserid());
		}
		try {
			// Steps: SIM contacts, then device contacts, then keep only mobile numbers. Numbers
			// already in the table and friends' numbers are dropped, the rest are inserted except
			// the user's own, 14 is posted, and friendCheckNew is called with what remains.
			new Thread(new Runnable() {

				@Override
				public void run() {
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					int state = telephonyManager.getSimState();
					// SIM contacts are only read when the SIM reports SIM_STATE_READY.
					if (state == TelephonyManager.SIM_STATE_READY) {
						try {
							addressRelateLists.addAll(getSIMContacts());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						Thread.sleep(40);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					try {
						addressRelateLists.addAll(getPhoneContacts());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						Thread.sleep(40);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					// 删除异常手机号码
					Iterator<ContactBean> iteratorPhonenum = addressRelateLists
							.iterator();
					while (iteratorPhonenum.hasNext()) {
						ContactBean addressRelateList = iteratorPhonenum.next();
						String string = StrUtil
								.replaceBlank(addressRelateList.getPhonenum());
						if (!StrUtil.isMobileNO(string)) {
							iteratorPhonenum.remove();
						}
					}
					try {
						Thread.sleep(40);
					} catch (InterruptedException e3) {
						e3.printStackTrace();
					}
					List<ContactBean> list = ContactProvider.getInstance(
							context).getAddressBookListAll();
					// 先获取重复的联系人，然后删除重复联系人后在进行插入
					// 与本地联系人重复联系人
					ArrayList<ContactBean> repeatPhoneList = new ArrayList<ContactBean>();
					// Collects gathered contacts whose phone is already in the local table, so
					// they are removed before inserting.
					Iterator<ContactBean> iteratorrepeat = addressRelateLists
							.iterator();
					while (iteratorrepeat.hasNext()) {
						ContactBean addressBookBean = iteratorrepeat.next();
						for (int i = 0; i < list.size(); i++) {
							if (addressBookBean.getPhonenum().equals(
									list.get(i).getPhonenum())) {
								repeatPhoneList.add(addressBookBean);
								break;
							}
						}
					}

					try {
						Thread.sleep(40);
					} catch (InterruptedException e6) {
						e6.printStackTrace();
					}

					List<FriendBean> friendsBeans = FriendsProvider
							.getInstance(context).getContactListAll();
					if (friendsBeans != null && !friendsBeans.isEmpty()) {
						Iterator<ContactBean> itfriends = addressRelateLists
								.iterator();
						// Numbers belonging to existing friends are removed straight from the set
						// through the iterator.
						while (itfriends.hasNext()) {
							ContactBean addressBookBean = itfriends.next();
							for (int i = 0; i < friendsBeans.size(); i++) {
								if (addressBookBean.getPhonenum().equals(
										friendsBeans.get(i).getPhonenum())) {
									itfriends.remove();
									break;
								}
							}
						}
					}

					try {
						Thread.sleep(40);
					} catch (InterruptedException e4) {
						e4.printStackTrace();
					}

					// 集合删除重复联系人
					for (int i = 0; i < repeatPhoneList.size(); i++) {
						Iterator<ContactBean> it = addressRelateLists
								.iterator();
						while (it.hasNext()) {
							ContactBean addressBean = it.next();
							if (repeatPhoneList.get(i).getPhonenum()
									.equals(addressBean.getPhonenum())) {
								// remove is called on the set rather than on the iterator, so the
								// loop must break right away; calling next() again would throw
								// ConcurrentModificationException. A new iterator is made for each
								// repeated phone.
								addressRelateLists.remove(addressBean);
								break;
							}
						}
					}

					Iterator<ContactBean> insertIterator = addressRelateLists
							.iterator();
					while (insertIterator.hasNext()) {
						try {
							Thread.sleep(40);
						} catch (InterruptedException e5) {
							e5.printStackTrace();
						}
						ContactBean addressRelateList = insertIterator.next();
						// The user's own number is never inserted; each inserted row is stored
						// with phone as its owner.
						if (!addressRelateList.getPhonenum().trim()
								.equals(phone)) {
							ContactProvider.getInstance(context)
									.insert(addressRelateList, phone);
						}
						try {
							Thread.sleep(40);
						} catch (InterruptedException e6) {
							e6.printStackTrace();
						}
					}
					// The reload is posted before the server check. friendCheckNew runs on this
					// background thread and gets only the numbers that survived the filters.
					mHandler.sendEmptyMessage(14);
					friendCheckNew(addressRelateLists);
				}
			}).start();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Reads SIM contacts through the icc/adn provider with the same projection. It skips empty
	 * numbers, removes spaces and gives every bean a status of 0. It posts 13 when nothing is
	 * listed yet, and exceptions go up to the caller's catch.
	 */
	public List<ContactBean> getSIMContacts() throws Exception {
		List<ContactBean> addressRelateLists = new ArrayList<ContactBean>();
		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 查询SIM卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = cr.query(uri, PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			if (addressList.size() == 0) {
				mHandler.sendEmptyMessage(13);
			}
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空或者为空字段时跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				String phone = StrUtil.replaceBlank(phoneNumber);
				mContactsName.add(contactName);
				mContactsNumber.add(phone);
				ContactBean bean = new ContactBean();
				bean.setRealname(contactName);
				bean.setPhonenum(phone);
				bean.setRelatestatus(0);
				bean.setIspass(0);
				bean.setIssame(0);
				addressRelateLists.add(bean);
			}
			phoneCursor.close();
		}
		return addressRelateLists;
	}

	/**
	 * Reads device phone rows the same way as getSIMContacts, one bean per phone row, so a contact
	 * with two numbers gives two beans.
	 */
	private List<ContactBean> getPhoneContacts() throws Exception {
		List<ContactBean> addressRelateLists = new ArrayList<ContactBean>();
		ContentResolver resolver = context.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			if (addressList.size() == 0) {
				mHandler.sendEmptyMessage(13);
			}
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber_ph = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空或者为空字段时跳过当前循环
				if (TextUtils.isEmpty(phoneNumber_ph))
					continue;
				// 得到联系人名称
				String contactName_ph = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				// 得到联系人ID
				Long contactid_ph = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 得到联系人头像ID
				Long photoid_ph = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// photoid 大于0 表示联系人有头像
				if (photoid_ph > 0) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactid_ph);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					if (input != null) {
						input.close();
					}
				}
				String phone = StrUtil.replaceBlank(phoneNumber_ph);

				mContactsName.add(contactName_ph);
				mContactsNumber.add(phone);

				ContactBean bean = new ContactBean();
				bean.setRealname(contactName_ph);
				bean.setPhonenum(phone);
				bean.setRelatestatus(0);
				bean.setIspass(0);
				bean.setIssame(0);
				addressRelateLists.add(bean);
			}
			phoneCursor.close();
		}
		return addressRelateLists;
	}

	/**
	 * Sends nothing when there is no uid, when the recommend_friend privacy setting is off, or
	 * when the connection is not authenticated.
	 */
	public void friendCheckNew(final Set<ContactBean> contacts) {
		String uid = MainApplication.getInstance().getUserid();
		if (StrUtil.isEmpty(uid) || !canSend()) {
			return;
		}
		if (!XmppConnectionManager.getConnection(context)
				.isAuthenticated()) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "friends_checknew");

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		// 先将电话号码弄成JSONArray
		StringBuilder phoneNumList = new StringBuilder();
		boolean first = true;
		phoneNumList.append("[");
		for (ContactBean contact : contacts) {
			if (first) {
				phoneNumList.append("'" + contact.getPhonenum() + "'");
				first = false;
			} else {
				phoneNumList.append(",'" + contact.getPhonenum() + "'");
			}
		}
		phoneNumList.append("]");
		itMap.put("phonenumlist", phoneNumList.toString());
		itMap.put("uid", uid);
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);

		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				// For a successful reply, existing friends are removed from the contact table and
				// numbers already in the new-friend table are left out of notifyList. The user's
				// own number is dropped and real names are filled in from the table. When
				// notifyList is non-empty, the records are stored and an unread mark is raised,
				// and the check time is updated whenever the reply listed anyone.
				if (StrUtil.onSuccess(resultMap, "friends_checknew")) {
					List<NewFreindBean> newFriends = CommunicationParseHelper
							.getNewFreindsBeanList(resultItems, resultMap);
					LogUtils.i("-newFriends---", newFriends.toString());
					if (0 != newFriends.size()) {
						removeExsitFriends(newFriends);
						List<NewFreindBean> notifyList = updateCotactStatus(newFriends);
						for (int z = 0; z < newFriends.size(); z++) {
							if (StrUtil
									.replaceBlank(newFriends.get(z).getPhonenum())
									.equals(StrUtil.replaceBlank(phone))) {
								newFriends.remove(newFriends.get(z));
								// Steps the index back after removal so the element that shifted
								// into slot z is not skipped.
								z--;
							} else {
								ContactBean bean = ContactProvider.getInstance(context)
										.getAddressBookByPhone(newFriends.get(z).getPhonenum());
								if (bean != null) {
									newFriends.get(z).setRealname(bean.getRealname());
								}
							}
						}
						if (notifyList.size() > 0) {
							LogUtils.i("--notifyList--", notifyList.toString());
							NewFriendsProvider.getInstance(context).insert(newFriends, phone);
							// 更新主界面tab提示
							MainItemBean bean = new MainItemBean();
							bean.setTabid(301);
							bean.setItem1(10000001);
							MainItemProvider.getInstance(context).insert(bean);
							// 发广播显示未读消息提示
							Intent checkUnReadIntent = new Intent();
							checkUnReadIntent
									.setAction("checkUnReadMsg_Action");
							sendBroadcast(checkUnReadIntent);
						}
						// 更改数据库用户最后检验联系人时间
						LoginRecordProvider.getInstance(context).updateModifyTime(
								MainApplication.getUsername());
					}
				}
			}
		});
	}

	/**
	 * Returns a copy of newFriends without the phones already in the local new-friend table,
	 * compared without regard to case; with no local rows it returns newFriends itself. For
	 * example, local [P1 (status 5), P2] and new [P2, P3] give [P3]. Each local status-5 record
	 * also sets its contact's relate status to 4, once per incoming entry.
	 */
	private List<NewFreindBean> updateCotactStatus(
			List<NewFreindBean> newFriends) {
		List<NewFreindBean> notifyList;
		List<NewFreindBean> localNewFriends = NewFriendsProvider.getInstance(
				context).getAll();
		if (localNewFriends != null && !localNewFriends.isEmpty()) {
			notifyList = new ArrayList<NewFreindBean>(newFriends);
			for (int j = 0; j < localNewFriends.size(); j++) {
				for (int i = 0; i < newFriends.size(); i++) {
					if (localNewFriends.get(j).getStatus().equals(5)) {
						ContactProvider.getInstance(context)
								.updateRelateStatusByPhone(
										localNewFriends.get(j).getPhonenum(),
										4);
					}
					if (newFriends
							.get(i)
							.getPhonenum()
							.equalsIgnoreCase(
									localNewFriends.get(j).getPhonenum())) {
						notifyList.remove(newFriends.get(i));
					}
				}
			}
		} else {
			notifyList = newFriends;
		}
		return notifyList;
	}

	/**
	 * For each local friend and incoming entry pair, a matching friend name deletes that contact
	 * row by phone, and any other pair sets the phone's relate status to 1.
	 */
	private void removeExsitFriends(List<NewFreindBean> newFriends) {
		List<FriendBean> localFriends = FriendsProvider.getInstance(context)
				.getContactListAll();
		if (localFriends != null && !localFriends.isEmpty()) {
			for (int n = 0; n < localFriends.size(); n++) {
				for (int m = 0; m < newFriends.size(); m++) {
					if (newFriends
							.get(m)
							.getFriendname()
							.equalsIgnoreCase(
									localFriends.get(n).getFriendname())) {
						ContactProvider.getInstance(context)
								.deleteByPhonenum(
										newFriends.get(m).getPhonenum());
					} else {
						ContactProvider
								.getInstance(context)
								.updateRelateStatusByPhone(
										newFriends.get(m).getPhonenum(),
										1);
					}
				}
			}
		}
	}

	/**
	 * Sends a GET request with action get_userphonenum. On success the first item's phonenum is
	 * stored in phone and in preferences, so later calls to readContact skip this request.
	 */
	public void requestPhoneByUid(String userid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userphonenum");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userid);
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);

		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "get_userphonenum")) {
							phone = resultItems.get(0).getMap().get("phonenum")
									.toString();
							editor.putString("phone_server", phone);
							editor.commit();
						}
					}
				});
	}

	/**
	 * Returns false only when a privacy_setting row named recommend_friend holds exactly "false";
	 * when the setting is missing, sending is allowed.
	 */
	private boolean canSend() {
		List<SettingBean> tmp = SettingProvider.getInstance(context)
				.getSettingByCodeBeanAll("privacy_setting");
		if (tmp != null && !tmp.isEmpty()) {
			for (int i = 0; i < tmp.size(); i++) {
				if (tmp.get(i).getName()
						.equals("recommend_friend")) {
					if (tmp.get(i).getData().equals("false")) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Drops every queued message with the same code as msg.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		// Unregisters the receiver added in init and drops any messages still queued on the
		// handler, so none run after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);

	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
	 * activity in memory; once it has been collected, messages are ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<GetPhoneContactsActivity> mActivity;

		public CustomHandler(GetPhoneContactsActivity activity) {
			mActivity = new WeakReference<GetPhoneContactsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After a message is handled, any other queued messages with the same what are
				// removed.
				mActivity.get().remove(msg);
			}
		}
	}
}
