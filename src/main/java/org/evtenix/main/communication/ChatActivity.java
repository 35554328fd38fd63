/*
 * Runs a one-to-one chat screen with the friend named in the launching intent, sending typed text
 * over a Smack Chat and keeping every message in local chat history. listMsgBean is the shared
 * state behind ChatListAdapter: page 1 of history fills it at start, pull-to-refresh puts older
 * pages in front, sending appends, and the ChatMsgReceiver_Action broadcast clears and reloads it.
 * The send button, the adapter and the download thread post numbered Message objects to mHandler,
 * whose CustomHandler passes them to handleMessage on the main thread. onCreate must call init
 * first, because it builds the list, adapter, chat and providers; loadView then finds the views
 * that listenerView wires up and fills with history.
 */
package org.evtenix.main.communication;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.internal.ViewCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.galvomex.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.adapter.ChatListAdapter;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.contact.LoadFriendActivity;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.PicPagerActivity;
import org.evtenix.main.share.cooperate.CooperateManagerDetailActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.XListView;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.ExpressionUtils;
import org.yx.common.lib.core.utils.HttpUtil;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;

/*
 * 聊天框
 */
@SuppressLint("ResourceAsColor")
public class ChatActivity extends YSBaseActivity implements View.OnClickListener {

	/**
	 * Shared application object; its chat status is set to 1 in init and to 2 in
	 * onBackToMainActivity.
	 */
	private MainApplication application;
	/**
	 * Read only by onKeyDown: while false, back shows the input row instead of leaving; it starts
	 * as true.
	 */
	private boolean isVisible = true;

	/**
	 * The same list instance is handed to ChatListAdapter, so every change here must be followed
	 * by notifyDataSetChanged for the rows to match.
	 */
	private LinkedList<MsgBean> listMsgBean;
	private List<SettingBean> listSettingBeans;
	private TextView currentChat;// 聊天人姓名
	private ImageView face_imgbtn;// 表情
	private Button btnSend;// 发送
	private TextView mBtnBack;// 返回

	private ImageView info_btn;
	/**
	 * Row id returned by the last helper.insert in handlerSendMsg_Case2; its failure path uses it
	 * to find the row to mark as unsent.
	 */
	private long msg_id;
	private String friendName;
	private EditText msgEditText;
	private LinearLayout inputtext_ll;
	private TextView progressText;
	private LinearLayout progressbar;
	private ChatListAdapter adapter;
	private ChatHistoryProvider helper;
	private CommunicationProvider provider;
	private Context context;

	private Chat newchat;
	private CustomPopuWindow customPopuWindow;
	private ChatManager chatManager;
	private SettingProvider settingProvider;

	/**
	 * Filled by createGridView with drawable resource ids looked up by reflection for the emoticon
	 * grid.
	 */
	private int[] imageIds = new int[107];
	private MsgBean myPhotoMsgBean;
	private MsgBean myFileMsgBean;

	private XListView listview;
	/**
	 * Next history page to request on pull-to-refresh; page 1 is loaded at start, so it begins at
	 * 2, and msgReceiver resets it.
	 */
	private int page = 2;

	private final String TAG = "ChatActivity";

	/**
	 * Page name passed to the analytics agent's start and end calls in onResume and onPause.
	 */
	private String mPageName = ChatActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_communication_chat);

		init();
		loadView();
		listenerView();

	}

	/**
	 * 初始化数组与通讯管理工具
	 */
	private void init() {
		this.context = this;

		application = MainApplication.getInstance();
		application.setChatStatus(1);

		listMsgBean = new LinkedList<MsgBean>();
		listSettingBeans = new ArrayList<SettingBean>();
		friendName = getIntent().getStringExtra("friendname");
		// The adapter gets mHandler so taps inside rows can come back here as messages to
		// handleMessage.
		adapter = new ChatListAdapter(context, listMsgBean, mHandler);
		chatManager = XmppConnectionManager.getConnection(getApplicationContext()).getChatManager();
		// The peer address is friendName with the server domain appended. No message listener is
		// attached, so this screen learns of incoming messages only through the
		// ChatMsgReceiver_Action broadcast, which reloads from storage.
		newchat = chatManager.createChat(friendName + "@im-server.example", null);
		// Must run before the helper.getCount() log below and before listViewListener reads
		// history through helper.
		initProvider();
		createDiretory();
		// Registered here for the whole life of the activity and unregistered in onDestroy.
		registerReceiver();
		popuWindowSource();
		NotificationManager nManager;
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears the notification with id 1 when the chat opens.
		nManager.cancel(1);
		LogUtils.d(TAG, "聊天数量---" + helper.getCount());
	}

	private void initProvider() {
		provider = CommunicationProvider.getInstance(context);
		helper = ChatHistoryProvider.getInstance(context);
		settingProvider = SettingProvider.getInstance(context);
	}

	private void createDiretory() {
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ChatMsgReceiver_Action");
		registerReceiver(msgReceiver, filter);
	}

	private void popuWindowSource() {
		// Menu index 0 is delete and index 1 is copy; both popup callbacks treat 0 as delete and
		// any other index as copy.
		customPopuWindow = new CustomPopuWindow(context, new String[] { "删除", "复制" });
		customPopuWindow.setCount(1);
	}

	/**
	 * 加载控件资源
	 */
	private void loadView() {
		currentChat = (TextView) findViewById(R.id.current_chat);
		// If the friend is not a stored contact, the raw name from the intent is shown as the
		// title.
		FriendBean beans = FriendsProvider.getInstance(context).getContactByName(friendName);
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		progressText = (TextView) progressbar.findViewById(R.id.progressbar_pt);
		if (beans != null) {
			String friendname = UserHelper.ShowFriendName(beans);
			currentChat.setText(friendname);
		} else {
			currentChat.setText(friendName);
		}

		btnSend = (Button) findViewById(R.id.btn_send);
		mBtnBack = (TextView) findViewById(R.id.btn_back);

		listview = (XListView) findViewById(R.id.chat_listview);

		inputtext_ll = (LinearLayout) findViewById(R.id.inputtext_ll);
		msgEditText = (EditText) findViewById(R.id.et_sendmessage);
		face_imgbtn = (ImageView) findViewById(R.id.image_face1);
		info_btn = (ImageView) findViewById(R.id.info_btn);

	}

	private void listenerView() {

		face_imgbtn.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		info_btn.setOnClickListener(this);

		listViewListener();

		msgEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Switches the send button between its active and grey styles as soon as the field
				// becomes non-empty or empty.
				if (msgEditText.getText().toString().length() > 0) {
					btnSend.setTextColor(Color.WHITE);
					btnSend.setBackgroundResource(R.drawable.im_chatroom_send_btn_normal);
				} else {
					btnSend.setTextColor(Color.parseColor("#666666"));
					btnSend.setBackgroundResource(R.drawable.im_chatroom_pic_bg);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (msgEditText.getText().toString().length() > 0) {
					// Sending goes through handleMessage case 2 rather than running inline.
					mHandler.sendEmptyMessage(2);
				} else {
					Toast.makeText(context, "亲，说点什么吧！", Toast.LENGTH_SHORT).show();
				}
			}

		});

		sendRecordMethod();
	}

	/**
	 * 下拉加载的监听
	 */
	private void listViewListener() {
		// History must be in the list before the count check below: fewer than 10 rows, for
		// example 7, turns pull-to-refresh off, since there is probably no older page.
		getListMsgFromSqlite();
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setDivider(null);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listview.setAdapter(adapter);
		if (adapter.getCount() < 10) {
			listview.setPullRefreshEnable(false);
		} else {
			listview.setPullRefreshEnable(true);
		}
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				Log.i("liang", "刷新");
				// Loading waits 1000 ms on the main thread, so the refresh header stays visible
				// before rows change.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Log.i("//System.out", "刷新");

						// An empty or null page ends the refresh without advancing page, so the
						// next pull asks for the same page again.
						List<MsgBean> msgBeans = helper.getChatMsgByPager(page, MainApplication.getUsername(),
								friendName);
						if (msgBeans == null || msgBeans.isEmpty()) {
							onLoad();
							return;
						}

						page++;

						// Each row goes to the front, so the whole page ends up before the rows
						// already shown, in the reverse of the order the provider returned.
						for (int i = 0; i < msgBeans.size(); i++) {
							listMsgBean.addFirst(msgBeans.get(i));
							adapter.notifyDataSetChanged();
						}
						listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						// Transcript mode is switched off so prepending does not jump the list to
						// the bottom; it then scrolls to page size plus 4, for example to position
						// 14 after 10 older rows.
						listview.smoothScrollToPosition(msgBeans.size() + 4);
						listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						adapter.notifyDataSetChanged();
						listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						onLoad();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
			}
		});

	}

	/**
	 * Ends both the header and footer animations and sets the header's last-refresh label.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * 从sqlite中获取消息
	 * 
	 */
	public void getListMsgFromSqlite() {
		// Loads page 1 for the logged-in user and this friend. Each row is copied into a new
		// MsgBean and pushed to the front, so listMsgBean holds the reverse of the returned order.
		List<MsgBean> msgBeans = helper.getChatMsgByPager(1, MainApplication.getUsername(), friendName);
		if (msgBeans == null || msgBeans.isEmpty()) {
			return;
		}
		for (MsgBean chatMsgBean : msgBeans) {
			listMsgBean.addFirst(new MsgBean(chatMsgBean.get_id(), chatMsgBean.getUserName(), chatMsgBean.getMsg(),
					chatMsgBean.getDate(), chatMsgBean.getFrom(), chatMsgBean.getType(), chatMsgBean.getReceive(),
					chatMsgBean.getTime(), chatMsgBean.getFilePath(), chatMsgBean.getMuc(), chatMsgBean.getMsgstatus(),
					chatMsgBean.getRemarkmuc(), chatMsgBean.getFilesize(), chatMsgBean.getFilestatus()));
			adapter.notifyDataSetChanged();
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * 长按消息弹出删除/复制菜单
	 */
	public void sendRecordMethod() {

		// Long-press menu on the list: the adapter index is position - 1, and only rows of type
		// "normal" get the delete/copy popup.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
				boolean hasSelect = false;
				// 获得控件的当前位置
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				DisplayMetrics displayMetrics = new DisplayMetrics();
				Display display = getWindowManager().getDefaultDisplay();
				display.getMetrics(displayMetrics);

				TextView textView = (TextView) view.findViewById(R.id.formclient_row_msg);
				TextView textView2 = null;
				if (textView == null) {
					textView2 = (TextView) view.findViewById(R.id.formclient_row_msg_out);
				}

				String type = listMsgBean.get(position - 1).getType();
				String from = listMsgBean.get(position - 1).getFrom();
				final String _id = listMsgBean.get(position - 1).get_id();

				// Other types return false, which leaves the long press unconsumed.
				if ("normal".equals(type)) {

					if (!(customPopuWindow.isShowing())) {
						// Y offset from the bottom: for the first visible row it is screen height
						// minus twice the row's top, otherwise screen height minus top minus half
						// the row height, e.g. 1920 - 600 - 100 = 1220.
						if (listview.getFirstVisiblePosition() == position) {
							customPopuWindow.showAtLocation(view, Gravity.BOTTOM, location[0],
									display.getHeight() - location[1] * 2, position);
						} else {
							customPopuWindow.showAtLocation(view, Gravity.BOTTOM, location[0],
									display.getHeight() - location[1] - view.getHeight() / 2, position);
						}
					} else {
						customPopuWindow.dismiss();
					}
					// The callback captures _id and position from this long press, so delete
					// removes exactly that row from storage and from the list.
					customPopuWindow.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
						// popuwindow的监听事件
						@SuppressLint("NewApi")
						@Override
						public void getPosition(int posit) {
							if (posit == 0) {
								helper.delete(_id);
								listMsgBean.remove(position - 1);
								adapter.notifyDataSetChanged();

							} else {
								// The clipboard API is chosen by platform level: ClipData above
								// Honeycomb, the older text ClipboardManager otherwise.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
									android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									c.setPrimaryClip(ClipData.newPlainText("ys",
											listMsgBean.get(position - 1).getMsg()));
								} else {
									android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									c.setText(listMsgBean.get(position - 1).getMsg());
								}
								Toast.makeText(context, "已经复制到剪贴板!", Toast.LENGTH_SHORT).show();
							}
						}

					});
					// Returning true consumes the long press so no ordinary item click follows.
					hasSelect = true;
				}
				return hasSelect;
			}
		});
	}

	/**
	 * Main-thread dispatcher for every message posted to mHandler; msg.what picks the action, arg1
	 * usually carries an index into listMsgBean, and values without a case are ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 下载完成标记
			// 得到hanlder里面的消息
			String path = msg.getData().getString("path");
			int position = msg.arg1;
			// arg1 is the row index the download thread was given; the row's file status is set to
			// "6" before redrawing.
			listMsgBean.get(position).setFilestatus("6");
			// 刷新listview
			adapter.notifyDataSetChanged();
			// 下载完成弹窗提示
			CustomDialogFactory.create(this).showOneKnown("下载完成，图片已下载到(" + path + ")目录下");
			break;
		case 2: // 发送消息
			handlerSendMsg_Case2();
			break;
		case 3: // 聊天内容加载刷新
			adapter.notifyDataSetChanged();
			break;
		case 4:// 长按聊天框
			handlerDeleteMsg_Case4(msg);
			break;
		case 6:
			handlerMsgType_Case6(msg);
			break;
		case 7:// 点击头像
			int currentPosition = msg.arg1;
			String nameString = listMsgBean.get(currentPosition).getUserName();
			// The row's sender is compared case-insensitively with the logged-in user: own
			// messages open the self profile, any other opens the profile of this chat's friend.
			if (nameString.equalsIgnoreCase(MainApplication.getUsername())) {
				Intent selfinfoIntent = new Intent();
				selfinfoIntent.setClass(context, SelfInfoActivity.class);
				startActivity(selfinfoIntent);
			} else {
				toFriendInfoActivity();
			}
			break;
		case 8:
			handlerResendMsg_Case8(msg);
			break;
		case 14:// 聊天内容的图片
			int picturePosition = msg.arg1;
			String[] array = null;
			// 判断点击的是不是图片
			if (listMsgBean.get(picturePosition).getType().equals("photo")) {

				// 如果图片是接收到的消息
				if (listMsgBean.get(picturePosition).getFrom().equals("IN")) {
					// Received photos are opened from the server by their stored path; sent photos
					// below use a local file URI.
					array = new String[] { HttpUtil.serverUrl("http://im-server.example:8080" + listMsgBean.get(picturePosition).getFilePath()) };
				}
				// 如果图片是自己发送的消息
				if (listMsgBean.get(picturePosition).getFrom().equals("OUT")) {
					array = new String[] { "file:/" + listMsgBean.get(picturePosition).getFilePath() };
				}

			}
			// array stays null for non-photo rows or a "from" that is neither IN nor OUT, and then
			// no viewer opens.
			if (array != null && array.length != 0) {
				Intent pictureIntent = new Intent();
				pictureIntent.putExtra("com.mzhou.merchant.imageloader.IMAGE_POSITION", picturePosition);
				pictureIntent.putExtra("com.mzhou.merchant.imageloader.IMAGES", array);
				pictureIntent.setClass(context, PicPagerActivity.class);
				startActivity(pictureIntent);
			}
			break;
		case 17:
			Toast.makeText(context, "无权限或者文件格式不对!", Toast.LENGTH_LONG).show();
			break;
		case 19:// 录音发送失败
			Toast.makeText(context, "语音发送失败！", Toast.LENGTH_LONG).show();
			break;
		case 20:// 录音发送成功和保存录音服务器url方法
			Bundle b = msg.getData();
			String record_id = b.getString("record_id");
			String recordFileName = b.getString("recordFileName");

			// Updates only the first row whose id matches record_id; storage is updated even when
			// no row in memory matches.
			for (int j = 0; j < listMsgBean.size(); j++) {
				if (listMsgBean.get(j).get_id().equals(String.valueOf(record_id))) {
					listMsgBean.get(j).setFilePath(recordFileName);
					break;
				}
			}
			ChatHistoryProvider.getInstance(context).updateMsgFilePathyId(record_id, recordFileName);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	private void handlerResendMsg_Case8(Message msg) {
		final int current = msg.arg1;
		// Asks before resending row arg1; on success the row is marked "1" in memory and storage,
		// on failure "0" only in memory.
		CustomDialogFactory.create(this).showYes("是否重新发送？", new CustomDialog.listener() {

			@Override
			public void confirm(View v) {
				MsgBean msgBean = listMsgBean.get(current);
				try {
					// The outgoing JSON carries FROM_TYPE[0], as sendChatMsgBean does for a first
					// send, and the row is set back to FROM_TYPE[1] right after so it keeps
					// showing as the user's own message.
					msgBean.setFrom(MsgBean.FROM_TYPE[0]);
					newchat.sendMessage(MsgBean.toJson(msgBean));
					msgBean.setFrom(MsgBean.FROM_TYPE[1]);
					msgBean.setMsgstatus("1");
					adapter.notifyDataSetChanged();
					helper.updateMsgById(msgBean.get_id(), "OUT", "1");
				} catch (Exception e) {
					msgBean.setFrom(MsgBean.FROM_TYPE[1]);
					msgBean.setMsgstatus("0");
					adapter.notifyDataSetChanged();
				}
			}

		});
	}

	private void handlerMsgType_Case6(Message msg) {
		int currentPositon = msg.arg1;
		// TYPE[6] and TYPE[7] rows open the cooperation detail screen with different extras; any
		// other type does nothing.
		if (listMsgBean.get(currentPositon).getType().equals(MsgBean.TYPE[6])) {
			Intent intent = new Intent();
			intent.setClass(context, CooperateManagerDetailActivity.class);
			intent.putExtra("invitename", listMsgBean.get(currentPositon).getReceive());
			intent.putExtra("topic", "5");
			intent.putExtra("cooperdetailmsg", listMsgBean.get(currentPositon).getFilePath());
			intent.putExtra("_id", listMsgBean.get(currentPositon).get_id());
			startActivity(intent);
		} else if (listMsgBean.get(currentPositon).getType().equals(MsgBean.TYPE[7])) {
			Intent intent = new Intent();
			intent.setClass(context, CooperateManagerDetailActivity.class);
			intent.putExtra("topic", "2");
			intent.putExtra("cooperid", listMsgBean.get(currentPositon).getFilePath());
			intent.putExtra("preferid", listMsgBean.get(currentPositon).getFilesize());
			intent.putExtra("confirm_status", listMsgBean.get(currentPositon).getFilestatus());
			intent.putExtra("_id", listMsgBean.get(currentPositon).get_id());
			startActivity(intent);
		}
	}

	// 发送消息Handler
	private void handlerSendMsg_Case2() {
		// Builds two beans with the same text: the stored and displayed one uses FROM_TYPE[1] and
		// the transmitted one FROM_TYPE[0]. The order is insert to get an id, append to the list,
		// write the conversation summary, then send only when the network is up and the connection
		// is authenticated.
		String content;
		try {
			content = msgEditText.getText().toString();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "user is login", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			msgEditText.setText("");
			return;
		}
		try {
			MsgBean myChatMsgBean = new MsgBean(
					/* msgid */"0", MainApplication.getUsername(), content, DateUtils.getDate(),
					/* from */MsgBean.FROM_TYPE[1],
					/* type */MsgBean.TYPE[3],
					/* receive */friendName,
					/* time */"time",
					/* filepath */"filepath",
					/* muc */"_",
					/* msgstatus */"1",
					/* remarkmuc */"_",
					/* filesize */"filesize",
					/* filestatus */"true");

			MsgBean sendChatMsgBean = new MsgBean("0", MainApplication.getUsername(), content, DateUtils.getDate(),
					MsgBean.FROM_TYPE[0], MsgBean.TYPE[3], friendName, "time", "filepath", "_", "1", "_", "filesize",
					"true");

			// The row id is written back into the bean so the failure path and later updates can
			// find this row.
			msg_id = helper.insert(myChatMsgBean);

			myChatMsgBean.set_id(String.valueOf(msg_id));
			listMsgBean.addLast(myChatMsgBean);
			adapter.notifyDataSetChanged();

			CommunicationBean bean = new CommunicationBean();
			bean.setType("0");
			bean.setTopic("8");
			bean.setUid("");
			bean.setUsername(MainApplication.getUsername());
			bean.setFriendname(friendName);
			bean.setLastmessage(myChatMsgBean.getMsg());
			bean.setCreatetime(DateUtils.getDate());
			bean.setUpdatetime(DateUtils.getDate());
			bean.setStatus("0");
			bean.setRemark("");
			bean.setMaxicode("");
			bean.setNewmsgcount(0);
			bean.setNewmucname("");

			// Writes a conversation summary carrying this message as its last message.
			provider.insert(bean);

			if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isAuthenticated()) {
				newchat.sendMessage(MsgBean.toJson(sendChatMsgBean));
			} else {
				// Throwing sends a missing connection into the same catch that marks the row as
				// unsent with status "0".
				throw new IllegalStateException("网络异常,消息发不出去!");
			}

		} catch (Exception e) {
			try {
				for (int j = 0; j < listMsgBean.size(); j++) {
					if (listMsgBean.get(j).get_id().equals(String.valueOf(msg_id))) {
						helper.updateMsgStatusById(String.valueOf(msg_id), "0");
						listMsgBean.get(j).setMsgstatus("0");
						break;
					}
				}
				adapter.notifyDataSetChanged();
				e.printStackTrace();
			} catch (Exception e2) {
				try {
					e2.printStackTrace();
				} catch (Exception e3) {
					Toast.makeText(getApplicationContext(), "user is login", Toast.LENGTH_LONG).show();
					e3.printStackTrace();
				}
			}
		}
		// Reached after both success and failure, so the input is cleared either way.
		msgEditText.setText("");
	}

	/**
	 * Like the long-press path, but arg1 is used directly as the list index with no header offset.
	 */
	private void handlerDeleteMsg_Case4(Message msg) {

		// 获得控件的位置
		final int position = msg.arg1;
		final String _id = listMsgBean.get(position).get_id();

		if ("normal".equals(listMsgBean.get(position).getType())) {

			if (!(customPopuWindow.isShowing())) {
				// The popup is anchored under the row's visible child: position plus header count
				// minus first visible, e.g. 5 + 1 - 3 = child 3; a row scrolled above the top uses
				// child 0.
				if ((position - listview.getFirstVisiblePosition()) < 0) {
					customPopuWindow.showAsDropDown(listview.getChildAt(0));
				} else {
					customPopuWindow.showAsDropDown(listview.getChildAt(position + listview.getHeaderViewsCount() - listview.getFirstVisiblePosition()));
				}

			} else {
				customPopuWindow.dismiss();
			}
			customPopuWindow.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
				// popuwindow的监听事件
				@SuppressLint("NewApi")
				@Override
				public void getPosition(int posit) {
					if (posit == 0) {
						helper.delete(_id);
						listMsgBean.remove(position);
						adapter.notifyDataSetChanged();

					} else {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
							android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							c.setPrimaryClip(ClipData.newPlainText("ys", listMsgBean.get(position).getMsg()));
						} else {
							android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(listMsgBean.get(position).getMsg());

						}
						Toast.makeText(context, "已经复制到剪贴板!", Toast.LENGTH_SHORT).show();
					}
				}

			});
		}

	}

	@SuppressWarnings("unused")
	private void setDefaultMsg(String msg) {
		CommunicationBean tmp = new CommunicationBean();
		tmp.setType("0");
		tmp.setTopic("8");
		tmp.setUid("");
		tmp.setUsername(MainApplication.getUsername());
		tmp.setFriendname(friendName);
		tmp.setLastmessage(msg);
		tmp.setCreatetime(DateUtils.getDate());
		tmp.setUpdatetime(DateUtils.getDate());
		tmp.setStatus("0");
		tmp.setRemark("");
		tmp.setMaxicode("");
		tmp.setNewmsgcount(0);
		tmp.setNewmucname("");
		provider.insert(tmp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Hides the soft keyboard before leaving the screen.
			KeyBoardUtils.hidden(this);
			onBackToMainActivity();
			break;
		case R.id.info_btn:
			toFriendInfoActivity();
			break;
		case R.id.image_face1:
			// Makes the input visible so the chosen emoticon has somewhere to be appended.
			msgEditText.setVisibility(View.VISIBLE);
			createExpressionDialog();
			break;

		}
	}

	// 跳转到好友详情页面
	private void toFriendInfoActivity() {
		FriendBean beans = FriendsProvider.getInstance(context).getContactByName(friendName);
		// Profiles need the contact's friendid, so names not in the contact table get an
		// explanatory dialog instead.
		if (beans == null) {
			CustomDialogFactory.create(this).showOneKnown("该用户（对方友说号）不在您的通讯录里，来历不明！");
		} else {
			Intent infoIntent = new Intent();
			infoIntent.setClass(context, FriendInfoActivity.class);
			infoIntent.putExtra("friendid", beans.getFriendid());
			infoIntent.putExtra("friendname", friendName);
			startActivity(infoIntent);
		}
	}

	// 返回首页
	private void onBackToMainActivity() {
		// Before leaving, the chat status is set to 2 and this conversation's unread count is
		// reset to zero; LoadFriendActivity is finished if its static instance is set, then
		// MainActivity opens with CURRENT = 1.
		application.setChatStatus(2);
		provider.updateNewsCountToZero(MainApplication.getUsername(), friendName);
		if (LoadFriendActivity.instance != null) {
			LogUtils.i(TAG, "退出--LoadFriendActivity");
			LoadFriendActivity.instance.finish();
		}
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.putExtra("CURRENT", 1);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Makes the input focusable by touch and requests focus.
	 */
	private void getFcs() {
		msgEditText.setFocusable(true);
		msgEditText.setFocusableInTouchMode(true);
		msgEditText.requestFocus();
	}

	private void lostFcs() {
		msgEditText.setFocusable(false);
		msgEditText.setFocusableInTouchMode(false);
		msgEditText.clearFocus();

	}

	/**
	 * Asks the input method to show the soft keyboard for the message field.
	 */
	private void getKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) msgEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(msgEditText, 0);
	}

	private void createExpressionDialog() {
		CustomDialogFactory.createGridView(context).show(createGridView(), new CustomDialog.listenerList() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String str = "";

				// The grid position is zero-padded to three digits after "f": 7 gives f007, 23
				// gives f023, 105 gives f105.
				if (position < 10) {
					str = "f00" + position;
				} else if (position < 100) {
					str = "f0" + position;
				} else {
					str = "f" + position;
				}

				@SuppressWarnings("rawtypes")
				Class c = R.drawable.class;

				// The pattern matches f000 through f099; the image is scaled to a square with the
				// side given by the chat_tab_edit_image dimension.
				String zhengze = "f0[0-9]{2}";
				int with = (int) getResources().getDimension(R.dimen.chat_tab_edit_image);
				SpannableString spannableString = ExpressionUtils.getExpressionString_assign(c, context, str, zhengze,
						with, with);
				msgEditText.append(spannableString);
			}
		});
	}

	private GridView createGridView() {
		final GridView view = new GridView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 生成动态数组，并且转入数据
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Builds 40 grid entries with the same "f" name format as createExpressionDialog; a failed
		// reflection lookup is printed and leaves that slot at its old value, 0 at first.
		for (int i = 0; i < 40; i++) {
			if (i < 10) {
				try {
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f00" + i).get(null).toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else if (i < 100) {
				try {
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f0" + i).get(null).toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				try {
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f" + i).get(null).toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.main_tab_communication_chat_face_item,
				new String[] { "image" }, new int[] { R.id.faceitem_iv });

		view.setAdapter(simpleAdapter);

		view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Four columns, so the 40 entries fill 10 rows.
		view.setNumColumns(4);
		view.setHorizontalSpacing(1);
		view.setVerticalSpacing(3);
		// Replaces the earlier MATCH_PARENT layout with a WRAP_CONTENT height.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);

		return view;
	}

	private void downThreadInBackGround(final String path, final int position) {

		// Creates the picture directory if needed, then downloads on a new thread with a 5 s
		// connect timeout. Only an HTTP 200 response writes the file and posts what 1 with the
		// directory in "path", the row index in arg1 and the file path in obj; other codes or
		// exceptions post nothing.
		final File rootfile = new File(FileUtils.getInstance(context).getpicture_root_path("ys"));
		if (!rootfile.exists()) {
			rootfile.mkdirs();
		}
		// Keeps the last segment with its leading slash, e.g. "/img/a.jpg" gives "/a.jpg"; a path
		// with no "/" makes substring(-1) throw before the thread starts.
		String name = path.substring(path.lastIndexOf("/"));
		final File file = new File(rootfile, name);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(HttpUtil.serverUrl("http://im-server.example:8080" + path));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						is.close();
						fos.close();
						Message msg = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						// 需要传递的地址
						bundle.putString("path", rootfile.toString());
						msg.setData(bundle);
						// 更改handler中的状态是下载完成状态
						msg.what = 1;
						msg.arg1 = position;
						msg.obj = file.getAbsolutePath();
						mHandler.sendMessage(msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 监听键盘是否是返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always returns true: if the input row was hidden it is shown again, with the send
		// button visible only when trimmed text is non-empty; otherwise the screen leaves through
		// onBackToMainActivity.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (!isVisible) {
				inputtext_ll.setVisibility(View.VISIBLE);
				if (msgEditText.getText().toString().trim().length() > 0) {
					btnSend.setVisibility(View.VISIBLE);
				} else {
					btnSend.setVisibility(View.GONE);
				}
				// Always sets isVisible to true, since this branch runs only while it is false.
				isVisible = !isVisible ? true : false;
			} else {
				onBackToMainActivity();
			}
			return true;
		}

		// Only back is consumed; other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Appends the "common_setting" entries to listSettingBeans, so repeated calls accumulate them.
	 * Each "chat_background" entry with data loads a drawable from that file path as the list
	 * background, the last one applied winning; any exception is printed and ignored.
	 */
	private void setChatBackground() {
		try {
			List<SettingBean> tmp = settingProvider.getSettingByCodeBeanAll("common_setting");
			if (tmp != null && !tmp.isEmpty()) {
				listSettingBeans.addAll(tmp);
			}

			if (listSettingBeans.size() != 0) {
				for (int i = 0; i < listSettingBeans.size(); i++) {
					String name = listSettingBeans.get(i).getName();
					String data = listSettingBeans.get(i).getData();
					if (name.equals("chat_background") && data != null) {
						Drawable d = Drawable.createFromPath(data);
						ViewCompat.setBackground(listview, d);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; messages arriving after
	 * it is collected are dropped. After each message it removes other queued messages with the
	 * same what, so e.g. a second queued send (what 2) is discarded.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<ChatActivity> mActivity;

		public CustomHandler(ChatActivity activity) {
			mActivity = new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}

		}
	};

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (msgReceiver != null)
			unregisterReceiver(msgReceiver);
		// Clears the delayed refresh Runnable and queued messages so none run against a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Field initializers run when the activity is constructed, so mHandler exists before onCreate
	 * passes it to the adapter in init.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page start and resume calls, paired with the end and pause calls in onPause.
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
	 * Reacts only to ChatMsgReceiver_Action by rebuilding the list from storage.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ChatMsgReceiver_Action")) {
				// Rebuilds from the first stored page only; older pages loaded by pulling are
				// dropped and paging restarts at page 2.
				page = 2;
				listMsgBean.clear();
				adapter.notifyDataSetChanged();
				getListMsgFromSqlite();
			}

		}
	};

}
