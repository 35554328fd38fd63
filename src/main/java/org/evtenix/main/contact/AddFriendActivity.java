/*
 * Drives the screen for adding a friend or a cooperating merchant by searching the server,
 * scanning a QR code or picking a phone contact. A text search checks network and login on the UI
 * thread, then calls requestSearchFriendInfo on a worker thread. That method sends a custom IQ
 * through XmppConnectionManager, and its packet listener fills searchFriendList and posts numeric
 * codes to mHandler. handleMessage then runs on the main thread: it shows toasts, or opens the
 * self, friend-info or mutual-friend screen. A QR result goes through requestUserid to code 6,
 * while a picked contact only fills the search box for the user to submit. searchFriendList,
 * friendname and searchType are written from worker threads and read on the main thread.
 */
package org.evtenix.main.contact;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.ZbarCaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.adapter.SearchFriendListAdapter;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.ShareMutualFriendActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 添加朋友
 *
 */
@SuppressLint("HandlerLeak")
public class AddFriendActivity extends YSBaseActivity {

	/** 扫描二维码的请求标志 */
	public static final int QRCODE_REQUEST = 1234;
	/** 扫描二维码的返回标志 */
	public static final int QRCODE_RESULT = 4321;

	/**
	 * Holds the activity weakly, so queued messages do not keep a finished screen alive. It
	 * forwards each message to the activity's handleMessage and then to remove.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<AddFriendActivity> mActivity;

		public CustomHandler(AddFriendActivity activity) {
			mActivity = new WeakReference<AddFriendActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// Runs after handling, so pending messages with the same code are dropped; several
				// queued code-2 messages from one search lead to one UI update.
				mActivity.get().remove(msg);
			}
		}
	}

	private LinearLayout titlebar;
	private ListView searchFriendListView;
	private TextView back_btn;
	private Button search_btn, search_qrcode, searchContact_btn;
	private EditText search_text;
	private TextView addfriend;
	private TextView title,contact_add_addfriend_search_toast;
	private ProgressBar progressBar;
	private FriendsProvider friendsProvider;
	private ImageView clear_imput,clear_image;


	/**
	 * friendname is the last text search term and is rewritten by the worker thread. string holds
	 * the "friend" intent extra: "0" selects friend wording, any other value selects merchant
	 * wording, and it is also passed to the add dialog.
	 */
	private String friendname = "", string;

	/** 合作商家UI */
	private LinearLayout cooperate_linear, addfirend_linear;
	/** 合作商家 */
	private EditText cooperate_search;
	/** 合作商家查询button */
	private Button cooperate_search_button;

	/**
	 * userId and userName come from the "evtenix_sp" preferences and may be null if they were
	 * never saved. userId is sent as "uid" in searches, and userName is compared
	 * case-insensitively to spot the user's own account.
	 */
	private String userId, invitationNumber, userName;


	/**
	 * Filled by the search packet listener and read by handleMessage and the list click handler.
	 * It is cleared at the start of each new search.
	 */
	private ArrayList<FriendBean> searchFriendList;
	private SearchFriendListAdapter searchFriendAdapter;

	private Context context;
	/**
	 * Reset to true on each dialog open and set false when the name is already in the local
	 * contact list, which suppresses the subscription request.
	 */
	private boolean isAdd = true;
	/**
	 * Sent to the server as a string: 0 means a phone number and 1 a user name. The merchant
	 * search sends 2 directly and does not touch this field.
	 */
	private int searchType = 0;// searchType: 搜索类型
	// 0:手机号搜索，1:用户名搜索，2:合作商家搜索

	/** 是否为合作商家转换显示 */
	private boolean iscooperater;

	private String mPageName = AddFriendActivity.class.getSimpleName();

	/**
	 * Created during construction with this activity, so messages are delivered on the main
	 * thread.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_contact_add_addfriend);

		// init must run before getData, because getData reads iscooperater. loadView must run
		// before getData and listenerView, because they use the views it finds.
		init();
		loadView();
		getData();
		listenerView();
		setData();

	}

	private void init() {
		context = this;
		// Private preferences shared with other screens of the app. The keys "userid" and
		// "username" must match where they are written.
		SharedPreferences userNameSp = getSharedPreferences("evtenix_sp",
				Context.MODE_PRIVATE);
		userId = userNameSp.getString("userid", null);
		userName = userNameSp.getString("username", null);
		
		searchFriendList = new ArrayList<FriendBean>();
		searchFriendAdapter = new SearchFriendListAdapter(context);
		friendsProvider = FriendsProvider.getInstance(context);

		// 默认为false,若iscooperater为true，显示合作商家UI
		iscooperater = getIntent().getBooleanExtra("iscooperater", false);

	}

	private void loadView() {

		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		searchFriendListView = (ListView) findViewById(R.id.testlistshow);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);

		search_btn = (Button) findViewById(R.id.search_cancel_button);
		clear_imput=(ImageView) findViewById(R.id.clear_imput);
		clear_image=(ImageView) findViewById(R.id.clear_image);
		search_text = (EditText) findViewById(R.id.search_text);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		contact_add_addfriend_search_toast=(TextView) findViewById(R.id.contact_add_addfriend_search_toast);
		
		cooperate_linear = (LinearLayout) findViewById(R.id.cooperate_linear);
		addfirend_linear = (LinearLayout) findViewById(R.id.addfirend_linear);
		cooperate_search = (EditText) findViewById(R.id.cooperate_search);
		search_qrcode = (Button) findViewById(R.id.search_qrcode);
		cooperate_search_button = (Button) findViewById(R.id.cooperate_search_button);
		
		searchContact_btn = (Button) findViewById(R.id.searchContact_tbn);

		progressBar = (ProgressBar) findViewById(R.id.progressbar_search);

		Intent intent = getIntent();
		// The "friend" extra is required: getExtras() and equals are called without null checks.
		string = intent.getExtras().getString("friend");
		// The title, the contacts button and the hint texts depend on this extra. Which search
		// panel is shown depends separately on iscooperater in getData.
		if (string.equals("0")) {
			title.setText("添加朋友");
			searchContact_btn.setVisibility(View.VISIBLE);
		} else {
			title.setText("添加合作商家");
			searchContact_btn.setVisibility(View.GONE);
			contact_add_addfriend_search_toast.setText("友说是信任朋友之间互帮互助互惠互利的平台，为了不让朋友们丧失对自己的信任，请仅与靠谱的商家建立合作关系！");
			search_qrcode.setText("扫一扫合作商家身份二维码");
		}

		back_btn.setVisibility(View.VISIBLE);

		addfriend.setVisibility(View.GONE);

	}

	/**
	 * 展示界面
	 */
	private void getData() {
		// Shows the merchant search panel when the "iscooperater" extra is true, otherwise the
		// friend search panel. Exactly one of the two is visible.
		if (iscooperater) {
			cooperate_linear.setVisibility(View.VISIBLE);
			addfirend_linear.setVisibility(View.GONE);
		} else {
			cooperate_linear.setVisibility(View.GONE);
			addfirend_linear.setVisibility(View.VISIBLE);
		}
	}

	private void setData() {
	};

	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with onPageEnd and onPause in onPause so each visible
		// period is counted once.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	};

	private void listenerView() {
		search_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The search button and the clear icon appear only while the box has text. The
				// clear icon's listener is set again on each change, replacing the previous one.
				if (search_text.getText().toString().length() > 0) {
					search_btn.setVisibility(View.VISIBLE);
					clear_imput.setVisibility(View.VISIBLE);
					clear_imput.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							search_text.setText("");
						}
					});
					
				} else {
					search_btn.setVisibility(View.GONE);
					clear_imput.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		cooperate_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same behaviour for the merchant box: the button and clear icon show only when
				// there is text.
				if (cooperate_search.getText().toString().length() > 0) {
					cooperate_search_button.setVisibility(View.VISIBLE);
					clear_image.setVisibility(View.VISIBLE);
					clear_image.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cooperate_search.setText("");
						}
					});
					
				} else {
					cooperate_search_button.setVisibility(View.GONE);
					clear_image.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		search_qrcode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 二维码查找
				Intent intent = new Intent();
				intent.setClass(context, ZbarCaptureActivity.class);
				// Expects the scanner to finish with QRCODE_RESULT and a "friend_json" extra,
				// which onActivityResult handles.
				startActivityForResult(intent, QRCODE_REQUEST);
			}
		});
		
		
		
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.hidden(AddFriendActivity.this);
				finish();
			}
		});

		// 通讯录
		searchContact_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses request code 0. onActivityResult recognises this path only by resultCode ==
				// RESULT_OK and does not check the request code.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						Contacts.CONTENT_URI), 0);
			}
		});

		// 普通好友搜索
		search_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(AddFriendActivity.this);
				// Stored in the field so the worker thread can normalise it and pass it to
				// requestSearchFriendInfo.
				friendname = search_text.getText().toString();
				// Clears old results first, so a search that returns nothing cannot leave stale
				// rows behind.
				searchFriendList.clear();
				searchFriendAdapter.notifyDataSetChanged();
				// Needs both a network and an authenticated XMPP session; otherwise only the
				// failure toast appears.
				if (NetWorkUtils.isNetworkAvailable(context)
						&& XmppConnectionManager.getConnection(context)
								.isAuthenticated()) {
					if (friendname.equals("")) {
						Toast.makeText(
								AddFriendActivity.this,
								AddFriendActivity.this
										.getString(R.string.contact_addfriend_input_null),
								Toast.LENGTH_SHORT).show();
					} else {

						// The IQ send runs off the UI thread. Results come back through the packet
						// listener and mHandler, not through this thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								XMPPConnection xmppConnection = XmppConnectionManager
										.getConnection(context);

								// The login state is checked again because the session may have
								// dropped since the click.
								if (XmppConnectionManager
										.getConnection(context)
										.isAuthenticated()) {
									// 判断手机号或者用户名
									if (StrUtil.isMobileNO(friendname)) {
										friendname = StrUtil
												.replaceBlank(friendname);// 将手机号中的空过滤掉
										// A mobile number has its blanks stripped by replaceBlank
										// after passing isMobileNO, then searches as type 0. Any
										// other text searches as type 1, unchanged.
										searchType = 0;
									} else {
										searchType = 1;
									}

									// Code 5 shows the progress bar before the request is sent.
									mHandler.sendEmptyMessage(5);
									requestSearchFriendInfo(userId,
											String.valueOf(searchType),
											friendname);
								} else {
									// When the session is not authenticated it reconnects and
									// searches without posting code 5, so no progress bar appears.
									// A connect failure posts code 3.
									try {
										xmppConnection.connect();
										// 判断手机号或者用户名
										if (StrUtil.isMobileNO(friendname)) {
											searchType = 0;
											friendname = StrUtil
													.replaceBlank(friendname);
										} else {
											searchType = 1;
										}
										requestSearchFriendInfo(userId,
												String.valueOf(searchType),
												friendname);
									} catch (XMPPException e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(3);
									}
								}
							}
						}).start();
						KeyBoardUtils.hidden(AddFriendActivity.this);
					}
				} else {
					Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// 合作商家搜索
		cooperate_search_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(AddFriendActivity.this);
				searchFriendList.clear();
				searchFriendAdapter.notifyDataSetChanged();

				if (NetWorkUtils.isNetworkAvailable(context)
						&& XmppConnectionManager.getConnection(context)
								.isAuthenticated()) {

					// A local copy that shadows the field, so the merchant search leaves the
					// friend search term unchanged.
					String friendname = cooperate_search.getText().toString();

					if (friendname.equals("")) {
						Toast.makeText(
								AddFriendActivity.this,
								AddFriendActivity.this
										.getString(R.string.contact_addfriend_input_null),
								Toast.LENGTH_SHORT).show();
					} else {
						// Counts bytes, not characters. Under Android's UTF-8 default, "abc" is 3
						// bytes and is rejected, "abcd" passes, and two Chinese characters take 6
						// bytes and pass.
						if (friendname.getBytes().length < 4) {// 至少4个字节
							Toast.makeText(context, "请输入两个汉字或者英文数字至少4位以上！",
									Toast.LENGTH_SHORT).show();
						} else {
							new Thread(new Runnable() {

								@Override
								public void run() {
									XMPPConnection xmppConnection = XmppConnectionManager
											.getConnection(context);

									if (XmppConnectionManager.getConnection(
											context).isAuthenticated()) {
										// Merchant searches always send search type "2".
										mHandler.sendEmptyMessage(5);
										requestSearchFriendInfo(userId,
												String.valueOf(2), friendname);
									} else {
										try {
											xmppConnection.connect();
											requestSearchFriendInfo(userId,
													String.valueOf(2),
													friendname);
										} catch (XMPPException e) {
											e.printStackTrace();
											mHandler.sendEmptyMessage(3);
										}
									}
								}
							}).start();
							KeyBoardUtils.hidden(AddFriendActivity.this);
						}
					}
				} else {
					Toast.makeText(context, "网络链接失败！", Toast.LENGTH_LONG).show();
				}
			}
		});

		// 点击跳转查看用户信息
		searchFriendListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Routes the tapped row the same way handleMessage routes a single result. The
				// user's own account opens their profile, and a name found in the local friends
				// store opens FriendInfoActivity. Anything else opens ShareMutualFriendActivity
				// with the id converted to int.
				if (userName.equalsIgnoreCase(searchFriendList.get(position)
						.getFriendname())) {
					Intent in = new Intent();
					in.setClass(context, SelfInfoActivity.class);
					startActivity(in);
				}else if (FriendsProvider.getInstance(context).isFriendExists(
						searchFriendList.get(position).getFriendname())) {// 数据库是否存在
																						// true:已经是好友了;false:可以加好友
					Intent in = new Intent();
					in.setClass(context, FriendInfoActivity.class);
					in.putExtra("friendid", searchFriendList.get(position)
							.getFriendid());
					in.putExtra("friendname", searchFriendList.get(position)
							.getFriendname());
					startActivity(in);
				} else {
					Intent in = new Intent();
					in.setClass(context, ShareMutualFriendActivity.class);
					in.putExtra("friendid",
							searchFriendList.get(position).getFriendid().intValue());
					in.putExtra("friend_commendername", searchFriendList
							.get(position).getFriendname());
					in.putExtra("searchFriend", true);
					startActivity(in);
				}
			}

		});
	};

	/**
	 * 好友弹窗
	 */
	public void addFriendDialog(final int i) {
		// Must be reset here because the field persists between dialogs, and a false left by an
		// earlier duplicate would block every later add.
		isAdd = true;
		final String name = searchFriendList.get(i).getFriendname();
		CustomDialogFactory.createAddFriend(AddFriendActivity.this).show(
				string, name, new CustomDialog.listener3() {
					public void cancel(View v, String edit) {

					}

					public void confirm(View v, String requestText) {
						if (NetWorkUtils.isNetworkAvailable(context)
								&& XmppConnectionManager.getConnection(context)
										.isAuthenticated()) {
							if (name.equalsIgnoreCase(userName)) {
								Toast.makeText(context,
										"自己不能添加自己哦！",
										Toast.LENGTH_LONG).show();
							} else {

								XMPPConnection xmppConnection = XmppConnectionManager
										.getConnection(context);

								Roster roster = xmppConnection.getRoster();
								String friendname = name
										+ "@"
										+ XmppConnectionManager.getConnection(
												context).getServiceName();

								ArrayList<FriendBean> all = new ArrayList<FriendBean>();
								// Checks case-insensitively against every locally stored contact.
								// A match clears isAdd and shows the friend or merchant toast
								// depending on string.
								all = (ArrayList<FriendBean>) friendsProvider
										.getContactListAll();
								if (all != null && !all.isEmpty()) {
									for (FriendBean friendBean : all) {
										if (name.equalsIgnoreCase(friendBean
												.getFriendname())) {
											isAdd = false;
											if (string.equals("0")) {
												Toast.makeText(context,
														"你们已经是朋友啦，不需再添加！",
														Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(context,
														"你们已经建立合作联系啦！",
														Toast.LENGTH_LONG).show();
											}

										}
									}
								}

								if (isAdd) {
									try {
										// Adds the roster entry, then sends a subscribe presence
										// to the same address. The dialog text goes in the
										// "requesttext" property, and a null text is sent as
										// "null".
										roster.createEntry(friendname, "", null);
										Presence presence = new Presence(
												Presence.Type.subscribe);
										presence.setProperty("requesttext",
												"" + requestText);
										presence.setTo(friendname);
										XmppConnectionManager
												.getConnection(context)
												.sendPacket(presence);

										Toast.makeText(context,
												"已发送添加请求，请等待对方验证",
												Toast.LENGTH_LONG).show();
										// The screen closes only when both sends complete without
										// an exception. On an exception a failure toast is shown.
										finish();
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(context, "添加请求发送失败，请重试！",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						} else {
							Toast.makeText(context, "网络链接失败！",
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	// 搜索加好友
	public void requestSearchFriendInfo(String muserid, String searchtype,
			String searchcontent) {
		// Builds a GET IQ with action "friend_search". Its single item carries the uid, the search
		// type and the search content.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "friend_search");
		ReIQ reIQ = new ReIQ(map, "request", ReIQType.friend);
		// Addressed to a fixed server account rather than to a user.
		reIQ.setTo("server@chat.example");
		reIQ.setType(Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", muserid);// 当前登录用户的userid
		itMap.put("searchtype", searchtype);
		itMap.put("searchcontent", searchcontent);

		reIQ.addItem(new ReItem(itMap));

		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> retMap,
							List<ReItem> items) {

						// Only a response that StrUtil.onSuccess accepts for the "friend_search"
						// action is processed. For any other response no code is posted, so the
						// progress bar stays visible.
						if (StrUtil.onSuccess(retMap, "friend_search")) {
							List<FriendBean> array = ContactHelper
									.getSearchFreindsInfoList(items, retMap);

							// An empty result posts 4 (merchant not found) in merchant mode and 1
							// (user not found) otherwise.
							if (array.size() == 0) {
								if (iscooperater) {
									mHandler.sendEmptyMessage(4);
								} else {
									mHandler.sendEmptyMessage(1);
								}
							} else {
								// Posts code 2 once per added row. Codes still queued are dropped
								// by remove after the first one is handled.
								for (int j = 0; j < array.size(); j++) {
									searchFriendList.add(array
											.get(j));
									mHandler.sendEmptyMessage(2);
								}
							}
						}

					}
				});
	}

	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		// Codes: 1 no such user, 2 results ready, 3 connection failure, 4 no such merchant, 5
		// search started, 6 QR user id resolved. All except 5 hide the progress bar.
		switch (msg.what) {

		case 1:
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "该用户不存在", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			progressBar.setVisibility(View.GONE);
			// A single hit opens a screen directly instead of showing a one-row list. The checks
			// run in order: own account, existing friend, then the mutual-friend screen.
			if (searchFriendList.size() != 0) {
				if (searchFriendList.size() == 1) {
					if (userName.equalsIgnoreCase(searchFriendList.get(0)
							.getFriendname())) {
						Intent in = new Intent();
						in.setClass(context, SelfInfoActivity.class);
						startActivity(in);
					}else if (FriendsProvider.getInstance(context).isFriendExists(
							searchFriendList.get(0).getFriendname())) {// 数据库是否存在
																				// true:已经是好友了;false:可以加好友
						Intent in = new Intent();
						in.setClass(context, FriendInfoActivity.class);
						in.putExtra("friendid", searchFriendList.get(0)
								.getFriendid());
						in.putExtra("friendname", searchFriendList.get(0)
								.getFriendname());
						startActivity(in);
					} else {
						LogUtils.e(searchFriendList.toString());
						Intent in = new Intent();
						in.setClass(context, ShareMutualFriendActivity.class);
						in.putExtra("friendid", searchFriendList.get(0)
								.getFriendid().intValue());
						in.putExtra("friend_commendername", searchFriendList
								.get(0).getFriendname());
						in.putExtra("searchFriend", true);
						startActivity(in);
					}
				} else {
					// With two or more hits the adapter gets the shared list and is attached to
					// the ListView, which shows every row.
					searchFriendAdapter.setList(searchFriendList);
					searchFriendListView.setAdapter(searchFriendAdapter);
					searchFriendAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 3:
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "网络异常或者服务断开连接！", Toast.LENGTH_LONG).show();
			break;

		case 4:
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "该合作商家不存在", Toast.LENGTH_SHORT).show();
			break;

		case 5:
			progressBar.setVisibility(View.VISIBLE);
			KeyBoardUtils.hidden(AddFriendActivity.this);
			break;
		case 6:
			progressBar.setVisibility(View.GONE);
			// Filled by requestUserid. The username comes from the QR code and the userid from the
			// server reply.
			Bundle bundle = msg.getData();
			String userid = bundle.getString("userid");
			String username = bundle.getString("username");
			LogUtils.e(username + "   ---  " + userid);
			Intent in = new Intent();
			in.setClass(context, ShareMutualFriendActivity.class);
			// The server value is passed as an int, so "1057" becomes 1057. Text that is not a
			// number throws NumberFormatException.
			in.putExtra("friendid", Integer.parseInt(userid));
			in.putExtra("friend_commendername", username);
			in.putExtra("searchFriend", true);
			startActivity(in);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Cursor cursor = null;
		// Stays true only when the scan path is not taken, so the finally block closes a cursor
		// only after a contact pick.
		boolean flg = true;
		try {
			 //扫描查找
			if (requestCode == QRCODE_REQUEST && resultCode == QRCODE_RESULT) {
				// QRCODE_RESULT (4321) is never RESULT_OK (-1), so a scan result never falls into
				// the contacts block below.
				flg=false;   
				String QRcode = data.getStringExtra("friend_json");
				if(StrUtil.isEmpty(QRcode)){
					return;
				}
				// Expects JSON with a string "username". Malformed JSON is caught by the outer
				// JSONException handler, which only logs it.
				JSONObject obj = new JSONObject(QRcode);
				String u = (String) obj.get("username");
				if (userName.equalsIgnoreCase(u)) {
					Toast.makeText(context, "亲，自己就不需要搜索添加自己啦！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The user's own name and existing friends are filtered out locally, so no server
				// lookup is sent for them.
				if (FriendsProvider.getInstance(context).isFriendExists(u)) {
					Toast.makeText(context, "你们已经是好友啦！", Toast.LENGTH_SHORT).show();
					return;
				}

				// 查找userid
				progressBar.setVisibility(View.VISIBLE);
				// The progress bar stays visible until code 6 arrives. No code is posted if the
				// server's reply fails the check in requestUserid.
				requestUserid(u);
			} 
			//通讯录查找
			if (resultCode == RESULT_OK) {
				// Any failure in reading the contact, such as a null result intent or a missing
				// column, is caught and clears the search box.
				try {
					ContentResolver reContentResolverol = getContentResolver();
					Uri contactData = data.getData();
					// This cursor is not managed by the activity, which would requery it on a restart
					// after it is closed. It is closed in finally only on this path.
					cursor = reContentResolverol.query(contactData, null, null, null, null);
					cursor.moveToFirst();
					String num = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					// Selects every number of the picked contact by id; for id 42 the filter reads
					// "contact_id = 42".
					Cursor phone = reContentResolverol.query(
							Phone.CONTENT_URI,
							null,
							Phone.CONTACT_ID + " = " + num, null, null);
					final ArrayList<String> list = new ArrayList<String>();
					while (phone.moveToNext()) {

						invitationNumber = phone
								.getString(phone
										.getColumnIndex(Phone.NUMBER));
						invitationNumber= StrUtil.replaceBlank(invitationNumber);
						list.add(invitationNumber);
					}
					// With several numbers the user picks one from a dialog. Otherwise the box
					// gets invitationNumber, which holds the last number read, or the value from
					// an earlier pick if there were no rows.
					if (list.size() > 1) {
						CustomDialogFactory.create(context).showList("选择一个号码",
								list, new CustomDialog.listenerList() {	
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										search_text
												.setText(list.get(position));
									}
								});
					} else {
						search_text.setText(invitationNumber);
					}
				} catch (Exception e) {
					e.printStackTrace();
					search_text.setText("");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Closes only the contact cursor, and only on the contact-pick path.
			if(flg&&resultCode == RESULT_OK){
				if (cursor != null) {
					cursor.close();
				}
			}			
		}
	}

	/**
	 * 查找userid
	 * 
	 * @param username
	 */
	public void requestUserid(final String username) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userid");
		ReIQ reIQ = new ReIQ(map, "request", ReIQType.request);
		reIQ.setTo("server@chat.example");
		// The sender is set to the scanned user's address on the same fixed domain.
		reIQ.setFrom(username + "@chat.example");
		reIQ.setType(Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("username", username);
		reIQ.addItem(new ReItem(itMap));

		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> retMap,
							List<ReItem> items) {
						// Proceeds only when the reply's resultCode equals "1" and its action
						// equals "get_userid"; the userid is then read from the first returned
						// item.
						if (retMap.get("resultCode").equals("1")
								&& retMap.get("action").equals("get_userid")) {

							Message message = mHandler.obtainMessage();
							message.what = 6;
							Bundle b = new Bundle();
							String userid = String.valueOf(items.get(0)
									.getMap().get("userid"));
							b.putString("userid", userid);
							b.putString("username", username);

							message.setData(b);
							mHandler.sendMessage(message);
						}
					}
				});
	}

	public void remove(Message msg) {
		// Removes every pending message with this code, not just the one that was handled.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message, so no toast or screen start runs after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

}
