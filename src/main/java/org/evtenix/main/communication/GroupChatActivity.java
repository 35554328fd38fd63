/*
 * Runs one XMPP multi-user chat room screen. init joins the room named by the "friendname" extra,
 * then the message list is filled from ChatHistoryProvider and shown through ChatListAdapter.
 * Outgoing text, voice, picture and file messages go to the room as JSON MsgBean announcements;
 * voice, picture and file messages are followed by a Smack file transfer. Each is then added to
 * listMsgBean and written to both the history and the communication list. One main-thread Handler
 * carries work posted by the send button, adapter rows and transfer-polling threads (codes 2 to
 * 8), while a broadcast receiver reloads the list from the database.
 */
package org.evtenix.main.communication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.galvomex.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.adapter.ChatListAdapter;
import org.evtenix.main.communication.bean.CommuListBean;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.communication.provider.CommunicationListProvider;
import org.evtenix.main.communication.view.RecordView;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.FileTransferUtils;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.evtenix.xmpp.XmppConnectionManager;

/**
 * @ClassName: GroupChatActivity
 * @Description: 群聊界面
 */
public class GroupChatActivity extends Activity implements OnClickListener {
	/***************************private 属性变量******************************/
	// 显示菜单
	private PopupWindow mMenuView;

	/**
	 * Fetched again from the current connection on every onResume through msgManager.
	 */
	private ChatManager cm;

	private Context context;
	/**
	 * Backing list of the adapter. Handler cases 4, 6, 7 and 8 use msg.arg1 as an index into it,
	 * so every add or remove must be followed by notifyDataSetChanged to keep adapter positions
	 * and list indexes aligned.
	 */
	private List<MsgBean> listMsgBean;
	/**
	 * Built in listenerView with the handler, so rows can post codes 4, 6, 7 and 8 back to this
	 * activity.
	 */
	private ChatListAdapter adapter;
	/**
	 * Assigned in sendMsgBean during onResume; the TextWatcher in listenerView styles it, which
	 * works because onResume runs before the user can type.
	 */
	private Button btsend;

	private RelativeLayout rl_sendfile;
	private EditText msgEditText;

	private ImageView changeRoomName_btn;
	// 添加附件
	private ImageView btattach;

	// 发送录音
	private RecordView record_btn;
	private ImageButton record_img;
	/**
	 * One flag shared by the record toggle, the attachment panel (isEnable) and the back key: true
	 * means the panel is hidden and the text field is in use, false means the panel is open.
	 */
	private boolean isVisible = true;

	// 添加表情
	private ImageButton face_imgbtn;
	private RelativeLayout faceLayout;
	
	// 返回
	private TextView mBtnBack;
	// 当前用户
	public String userName;
	// 录音名字
	private String recordName;
	// 群聊的名称
	private String roomName;
	/**
	 * Title view: shows remarkRoomName when the caller passed one, otherwise roomName;
	 * updateRoomName rewrites it after a rename.
	 */
	private TextView currentChat;
	// 返回的上个界面的实体
	private String from;
	// 消息长按弹出菜单
	private CustomPopuWindow customPopuWindow;

	/**
	 * Created in init and released in onDestroy, so its lifetime matches this activity.
	 */
	private SmackAndroid smackAndroid;
	// 显示接受的消息
	private ListView chat_listview;
	// 单聊对象
	private Chat newchat;
	// 声音
	private MediaPlayer mPlayer;
	// 通讯列表数据库
	private CommunicationListProvider provider;
	// 消息列表数据库管理者
	private ChatHistoryProvider helper;
	// 群聊
	private MultiUserChat muc;
	/**
	 * Display name from the "newmucname" extra; null means the title falls back to roomName. It is
	 * carried inside every text MsgBean and communication list entry, and is replaced after a
	 * successful rename.
	 */
	private String remarkRoomName;
	// 设置
	private SettingProvider settingProvider;
	private List<SettingBean> listSettingBeans;
	// application定义的全局private变量
	private MainApplication application;
	
	private LayoutInflater inflater_add;
	private View layout_add;
	private LinearLayout ll_addMark;
	private EditText changeEditText;

	/**
	 * The three setup calls must keep this order: init fills roomName, the root paths, muc and the
	 * empty list; loadView finds the views; listenerView then builds the adapter over the list and
	 * fills it from the database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_communication_chat);		
		init();
		loadView();
		listenerView();
	}

	/**
	 * Runs on every return to the screen, so the send button is rebound and a chat background
	 * changed in settings is picked up without recreating the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 发送消息
		msgManager();
		// 设置背景
		setChatBackground();
	}

	/**
	 * @Title: init
	 * @Description: 初始化
	 * @return void 返回类型
	 */
	private void init() {
		((MainApplication) getApplication()).addActivity(this);
		// Registers the message receiver exactly once; it is unregistered on the two leave
		// paths (back button and back key), which both finish the activity, or else in onDestroy.
		context = this;
		// Paired with smackAndroid.onDestroy in onDestroy.
		smackAndroid = SmackAndroid.init(context);
		application = (MainApplication) getApplication();
		// Status 1 marks that a group chat is open; both leave paths set it to 2 before finishing.
		application.setChatStatus(1);

		userName = application.getUsername();
		provider = CommunicationListProvider.getInstance(context);

		// roomName is the local part of the room address and the key for the history rows, the
		// communication list rows and the application's group chat map.
		roomName = getIntent().getStringExtra("friendname");
		remarkRoomName = getIntent().getStringExtra("newmucname");
		// 接受文件的根目录
		FILE_ROOT_PATH = FileUtils.getInstance(context).getfile_root_path(userName);
		// 录音接收文件的根目录
		RECORD_ROOT_PATH = FileUtils.getInstance(context).getrecord_root_path(userName);
		// 图片接收文件的根目录
		PICTURE_ROOT_PATH = FileUtils.getInstance(context).getpicture_root_path(userName);

		// Same singleton lookup as a few lines above; the result is identical.
		provider = CommunicationListProvider.getInstance(context);
		listMsgBean = new LinkedList<MsgBean>();
		helper = ChatHistoryProvider.getInstance(context);
		// 加入聊天室
		muc = joinMultiUserChat(userName, roomName);
		// 将muc添加进Application
		application.setGroupChatMap(roomName, muc);
		// 广播当前进入的群聊
		Intent mucIntent = new Intent();
		// muc is null here when there was no connection or the join failed; it is still stored in
		// the map, and later sends then throw inside their try blocks, so those messages are saved
		// with status "0". The broadcast tells listeners which room is now open.
		mucIntent.setAction("muc_action");
		mucIntent.putExtra("roomname", roomName);
		sendBroadcast(mucIntent);

		// 本地文件管理，判断是否有该文件夹，没有则进行建立
		File root = new File(FILE_ROOT_PATH);
		// The file and picture roots are created up front so incoming transfers and saved photos
		// have a target; the record root is only created when the record toggle is pressed.
		if (!root.exists()) {
			root.mkdirs();
		}

		File pictureRootFile = new File(PICTURE_ROOT_PATH);
		if (!pictureRootFile.exists()) {
			pictureRootFile.mkdirs();
		}

		// 接收消息广播 
		IntentFilter filter = new IntentFilter();
		filter.addAction("groupChatMsg_Action");
		// Registered once here; the back button and back key each unregister it before finishing,
		// and onDestroy tolerates the second attempt.
		registerReceiver(msgReceiver, filter);

		// A one-item menu with count 1, so its callbacks deliver position 0, which case 4 of the
		// handler treats as delete.
		customPopuWindow = new CustomPopuWindow(context, new String[] { "删除" });
		customPopuWindow.setCount(1);

		settingProvider = SettingProvider.getInstance(context);
		listSettingBeans = new ArrayList<SettingBean>();
	}

	/**
	 * The title branch uses remarkRoomName as given; an empty string would still be chosen over
	 * roomName.
	 */
	private void loadView() {
		currentChat = (TextView) findViewById(R.id.current_chat);
		if(remarkRoomName == null){
			currentChat.setText(roomName);
		}else {
			currentChat.setText(remarkRoomName);
		}
		rl_sendfile = (RelativeLayout)findViewById(R.id.rl_sendfile);
		btattach = (ImageView) findViewById(R.id.btn_add);

		mBtnBack = (TextView) findViewById(R.id.btn_back);
		// Same view id as chat_listview in initRecord; both fields point at the one list.
		listview = (ListView) findViewById(R.id.chat_listview);
		msgEditText = (EditText) findViewById(R.id.et_sendmessage);
		face_imgbtn = (ImageButton) findViewById(R.id.image_face);
		changeRoomName_btn = (ImageView)findViewById(R.id.info_btn);
	}

	private void listenerView() {

		this.face_imgbtn.setOnClickListener(this);
		this.btattach.setOnClickListener(this);
		changeRoomName_btn.setOnClickListener(this);
		// Always-scroll transcript mode keeps the newest row in view whenever the adapter reports
		// a change.
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		adapter = new ChatListAdapter(context, listMsgBean, handler);
		// Filled before setAdapter; the notify inside only matters once the adapter is attached.
		getListMsgFromSqlite();
		listview.setAdapter(adapter);
		mBtnBack.setOnClickListener(this);
		msgEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the callback arguments, so the send button
				// turns white on any non-empty text and grey when the field is emptied.
				String edit_text = msgEditText.getText().toString();

				if (edit_text.length() > 0) {
					btsend.setTextColor(Color.WHITE);
					btsend.setBackgroundResource(R.drawable.im_chatroom_send_btn_normal);
				} else {
					btsend.setTextColor(getResources().getColor(R.color.gray3));
					btsend.setBackgroundResource(R.drawable.im_chatroom_pic_bg);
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
	}

	// 加入到聊天室中
	public MultiUserChat joinMultiUserChat(String user, String roomsName) {
		// Builds the room address as roomsName@conference.<server service name> and joins with the
		// user's nickname, no password and Smack's default reply timeout. Returns null when the
		// connection is missing or down, or when the join throws XMPPException, so every caller
		// must expect null.
		XMPPConnection connection = XmppConnectionManager.getConnection();
		if (connection == null || !connection.isConnected())
			return null;
		MultiUserChat chat;
		try {
			// 聊天的房间
			chat = new MultiUserChat(connection, roomsName + "@conference."
					+ connection.getServiceName());
			// 历史记录上限设为0
			DiscussionHistory history = new DiscussionHistory();
			// Zero characters of history asks the server to replay nothing on join, because past
			// messages come from the local database instead.
			history.setMaxChars(0);
			// 用户加入聊天室

			chat.join(user, null, history, SmackConfiguration.getPacketReplyTimeout());
			Log.i("MultiUserChat", "会议室【" + roomsName + "】加入成功........");
		} catch (XMPPException e) {
			e.printStackTrace();
			Log.i("MultiUserChat", "会议室【" + roomsName + "】加入失败........");
			return null;
		}
		return chat;
	}

	/**
	 * @Title: msgManager
	 * @Description:消息管理
	 * @return void 返回类型
	 */
	private void msgManager() {
		// getConnection() is dereferenced directly here, then the send button is wired.
		cm = XmppConnectionManager.getConnection().getChatManager();
		sendMsgBean();
	}

	/**
	 * Appends a fresh copy of each stored message for roomName to listMsgBean without clearing it
	 * first; the receiver clears before calling so a reload does not duplicate rows. Any exception
	 * is logged and leaves whatever rows were already appended.
	 */
	public void getListMsgFromSqlite() {
		try {
			List<MsgBean> msgBeans = helper.getChatMsgByRoomName(roomName);

			for (MsgBean chatMsgBean : msgBeans) {
				listMsgBean.add(new MsgBean(chatMsgBean.get_id(), chatMsgBean
						.getUserName(), chatMsgBean.getMsg(), chatMsgBean
						.getDate(), chatMsgBean.getFrom(), chatMsgBean
						.getType(), chatMsgBean.getReceive(), chatMsgBean
						.getTime(), chatMsgBean.getFilePath(), chatMsgBean
						.getMuc(), chatMsgBean.getMsgstatus()));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the voice toggle and the long-press delete menu. Each toggle press swaps the text
	 * field for the RecordView and hands it a new save path; each finished recording immediately
	 * gets a fresh path so the next one never overwrites the file just sent.
	 */
	public void initRecord() {
		record_img = (ImageButton) findViewById(R.id.record_img);
		record_btn = (RecordView) findViewById(R.id.record_btn);
		record_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isVisible) {
					msgEditText.setVisibility(View.INVISIBLE);
					record_btn.setVisibility(View.VISIBLE);
				} else {
					msgEditText.setVisibility(View.VISIBLE);
					record_btn.setVisibility(View.INVISIBLE);
				}
				// Equivalent to isVisible = !isVisible; it flips the flag shared with the
				// attachment panel.
				isVisible = !isVisible ? true : false;
				File record_file = new File(RECORD_ROOT_PATH);
				if (!record_file.exists()) {
					record_file.mkdirs();
				}
				// Path example: RECORD_ROOT_PATH "/r/" with millis 123 gives "/r/123.amr"; the
				// root is concatenated directly, so it must already end with a separator.
				recordName = RECORD_ROOT_PATH + System.currentTimeMillis()
						+ ".amr";
				record_btn.setSavePath(recordName);
				record_btn
						.setOnFinishedRecordListener(new RecordView.OnFinishedRecordListener() {
							// 发送消息
							@Override
							public void onFinishedRecord(String audioPath,
									int time) {
								Log.i("RECORD!!!",
										"finished!!!!!!!!!! save to "
												+ audioPath);
								recordName = RECORD_ROOT_PATH
										+ System.currentTimeMillis() + ".amr";
								record_btn.setSavePath(recordName);
								// A null audioPath from RecordView means nothing was recorded;
								// only a toast is shown and nothing is stored.
								if (audioPath != null) {
									MsgBean from = null;
									String recordfilename = null;
									String[] arr_filename;
									// Keeps the bare file name: "/r/123.amr" splits into ["", "r",
									// "123.amr"] and the last element "123.amr" is sent to the
									// room. split never returns null, so the check only guards an
									// empty array.
									arr_filename = audioPath.split("/");
									if (arr_filename != null
											&& arr_filename.length > 0) {
										recordfilename = arr_filename[arr_filename.length - 1];
									}
									try {
										// The local copy carries the full path and FROM_TYPE[1];
										// the copy sent to the room carries only the file name and
										// FROM_TYPE[0]. The "1" argument is the send status that
										// resend later sets to "1"; the failure path uses "0".
										from = new MsgBean(
												"0",
												userName,
												time + getString(R.string.chat_record_message),
												DateUtils.getDate(),
												MsgBean.FROM_TYPE[1],
												MsgBean.TYPE[0], roomName, time
														+ "", audioPath, "",
												"1", "_",
												"filesize", "true");

										listMsgBean.add(from);
										// 群聊
										MsgBean msgToWho = new MsgBean(
												"0",
												userName,
												time + getString(R.string.chat_record_message),
												DateUtils.getDate(),
												MsgBean.FROM_TYPE[0],
												MsgBean.TYPE[0], roomName, time
														+ "", recordfilename, "",
												"1", "_",
												"filesize", "false");

										// The announcement goes first; if it throws, the file
										// transfer below is skipped and the catch replaces the
										// optimistic row.
										muc.sendMessage(MsgBean.toJson(msgToWho));
										adapter.notifyDataSetChanged();
										// 只有发送消息能成功才去发送语音文件
										FileTransferUtils.sendFile(roomName,
												audioPath, "xmpp.example",from);

									} catch (Exception e) {
										// Removes the optimistic row so the failed copy with
										// status "0" does not appear twice.
										listMsgBean.remove(from);
										try {
											from = new MsgBean(
													"0",
													userName,
													time + getString(R.string.chat_record_message),
													DateUtils.getDate(),
													MsgBean.FROM_TYPE[1],
													MsgBean.TYPE[0], roomName, time
															+ "", audioPath, "",
													"0", "_",
													"filesize", "true");

											listMsgBean.add(from);
											adapter.notifyDataSetChanged();
											e.printStackTrace();
										} catch (Exception e2) {
											e2.printStackTrace();
											// Returning here skips the database writes, so nothing
											// is persisted when even the failure row cannot be
											// built.
											return;
										}
									}

									try {
										// Persists whichever bean survived, success or failure
										// version; media messages use type "8" in the
										// communication list.
										helper.insert(from);
										provider.insert(new CommuListBean(0,
												"0", "8", "", userName,
												roomName, from.getMsg(), DateUtils.getDate(),
												DateUtils.getDate(), "0"));
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									Toast.makeText(context, "send fail",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}

		});

		// Long press offers the delete popup only for rows of type file, normal, photo or record;
		// other rows return false so the default handling applies. A long press while the popup
		// shows just dismisses it.
		chat_listview = (ListView) findViewById(R.id.chat_listview);
		chat_listview
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position, long id) {
						String type = listMsgBean.get(position).getType();
						// 设置删除
						final String _id = listMsgBean.get(position).get_id();
						if ("file".equals(type) || "normal".equals(type)
								|| "photo".equals(type) || "record".equals(type)) {
							if (!customPopuWindow.isShowing()) {
								customPopuWindow.showAsDropDown(view);
							} else {
								customPopuWindow.dismiss();
							}
							customPopuWindow
									.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
										@Override
										public void getPosition(int posit) {
											// Deletes by the captured database id and then removes
											// the row at the captured index, keeping the list and
											// the stored history in step.
											helper.delete(_id);
											listMsgBean.remove(position);
											adapter.notifyDataSetChanged();
										}
									});
							return true;
						} else {
							return false;
						}

					}
				});

	}

	/**
	 * Releases any earlier player first, so only one voice message plays at a time. prepare is
	 * synchronous and blocks the calling thread; failures propagate to the caller, which is
	 * handler case 6.
	 */
	public void startPlay(String tempFile) throws Exception {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPlayer = new MediaPlayer();
		mPlayer.setDataSource(tempFile);
		mPlayer.prepare();
		mPlayer.start();
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				arg0.release();
				// A new playback may already have replaced mPlayer, so the field is cleared only
				// when the finished player is still the current one.
				if (mPlayer == arg0) {
					mPlayer = null;
				}
			}
		});
	}

	public void sendMsgBean() {
		btsend = (Button) findViewById(R.id.btn_send);
		btsend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending itself runs in handler case 2, so the button only checks for non-empty
				// text; empty input shows a toast instead.
				if (msgEditText.getText().toString().length() > 0) {
					handler.sendEmptyMessage(2);
				} else {
					Toast.makeText(context, "Send information can't be empty",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	
	/** 
	 * @Title: SelectAddPopupWindow 
	 * @Description: 显示自定义的SelectAddPopupWindow
	 */
	public void SelectAddPopupWindow() {
		// Shows the rename menu as a popup anchored under the info button.
		inflater_add = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout_add = inflater_add.inflate(
				R.layout.main_tab_contact_add_beizhu_layout, null);
		
		((TextView)layout_add.findViewById(R.id.change_text)).setText("修改会议室名称");

		// 创建一个PopuWidow对象
		int h = getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		mMenuView = new PopupWindow(layout_add, w, h);
		
		// Width is half the screen plus 50 px, e.g. 410 px on a 720 px screen; height follows the
		// content.
		mMenuView.setWidth(w / 2 + 50);
		mMenuView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 使PopupWindow可获取焦点
		mMenuView.setFocusable(true);

		mMenuView.setAnimationStyle(R.style.addfriendstyle);

		// 在点击菜单项的时候必须setBackgroundDrawable,这一句必须要加上
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mMenuView.setBackgroundDrawable(dw);

		// Right-aligns the popup under the button: with width 410 and a 60 px button, xoff is 360,
		// so the popup starts 360 px left of the button and its right edge ends 10 px inside the
		// button's right edge.
		int xoffInPixels = mMenuView.getWidth() - changeRoomName_btn.getWidth() + 10;
		mMenuView.showAsDropDown(changeRoomName_btn, -xoffInPixels, 0);
		ll_addMark = (LinearLayout) layout_add.findViewById(R.id.ll_addMark);
		ll_addMark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenuView.dismiss();
				// A new EditText is built for every dialog because a view can only have one
				// parent, and updateRoomName reads its text through the changeEditText field.
				changeEditText = new EditText(context);
				updateRoomName(changeEditText);
			}
		});
	}
	
	/**
	 * Renames the room by fetching its configuration form, answering muc#roomconfig_roomname and
	 * submitting it. Only after the server accepts does it update the title, the communication
	 * list and history rows keyed by the old roomName, and remarkRoomName; an XMPPException leaves
	 * all of them unchanged. roomName itself stays the same, so the room address and keys are
	 * unchanged. A null muc returns silently.
	 */
	private void updateRoomName(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle("请输入群名称：")
                .setView(view);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String newRoomName = changeEditText.getText().toString();
                    if (muc == null) {
                        return;
                    }
                    Form form = muc.getConfigurationForm().createAnswerForm();
                    form.setAnswer("muc#roomconfig_roomname", newRoomName);
                    muc.sendConfigurationForm(form);
                    currentChat.setText(newRoomName);
                    CommunicationListProvider.getInstance(context).updateRoomNameByParticipants(userName, roomName, newRoomName);
                    ChatHistoryProvider.getInstance(context).updateRoomNameByMuc(roomName, newRoomName);
                    remarkRoomName = newRoomName;
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("取消", null);

        builder.create().show();
	}

	// 添加附件功能按钮
	@Override
	public void onClick(View v) {
		// Dispatcher for the back button, rename menu, emoji dialog and attachment panel.
		switch (v.getId()) {
			// Leave path: clears the unread count, reuses this intent retargeted to MainActivity
			// with CURRENT 1, unregisters the receiver, sets chat status 2 and finishes; the back
			// key performs the same sequence.
			case R.id.btn_back :
				KeyBoardUtils.hidden(this);
				provider.updateNewsCountToZero(userName, roomName);
				int current = 1;
				Intent intent = this.getIntent();
				intent.setClass(context, MainActivity.class);
				intent.putExtra("CURRENT", current);
				unregisterReceiver(msgReceiver);
				startActivity(intent);
				application.setChatStatus(2);
				finish();
				break;
			case R.id.info_btn:		
				// 会议室  设置会议室名字
				SelectAddPopupWindow();
				break;
			case R.id.image_face :
				createExpressionDialog();
				break;
			// Each press toggles the panel and rebinds the listeners below, replacing the ones set
			// by earlier presses.
			case R.id.btn_add :
				isEnable();
				msgEditText.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// Touching the text field closes the panel and brings back focus and the
						// keyboard; returning false lets the field still handle the touch itself.
						rl_sendfile.setVisibility(View.GONE);
						getFcs();
						getKeyboard();
						return false;
					}
				});

				ImageView send_file = (ImageView) findViewById(R.id.send_file);
				ImageView send_pic = (ImageView) findViewById(R.id.send_pic);
				send_file.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								FileListActivity.class);
						// FileListActivity answers through onActivityResult with FORM_FILE and a
						// "filepath" extra.
						startActivityForResult(intent, FORM_FILE);
					}
				});
				send_pic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new SelectPictureActivity(context).select(userName);
					}
				});

				break;
			default :
				break;
		}
	}

	// 接收图片 视频信息
	private static final int FORM_FILE = 2002;// 调用SD卡文件
	/**
	 * Request codes; onActivityResult matches them, so the launching screens must use the same
	 * values.
	 */
	private static final int RECORD_VIDEO = 2010;
	private static final int CHOOSE_VIDEO = 2020;
	private static final int TAKE_PICTURE = 1234;
	/**
	 * Per-user root directories filled in init; receivedFile and case 6 concatenate FILE_ROOT_PATH
	 * directly with a file name.
	 */
	public String FILE_ROOT_PATH;
	public String PICTURE_ROOT_PATH;
	public String RECORD_ROOT_PATH;
	private static final int CHOOSE_PICTURE = 4321;
	private static final int SCALE = 5;// 照片缩小比例

	/**
	 * Handles only RESULT_OK. Each media branch builds a local bean with the full path and an
	 * outgoing bean with the bare name, announces it to the room, shows it, starts the transfer
	 * and a status thread, and on any exception shows a status "0" copy instead; then it persists
	 * the result.
	 */
	@Override
	/** 系统启动相关的选择界面，返回相应的值 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// 照相，发图片
				case TAKE_PICTURE : {
					// The captured photo is reloaded from PICTURE_ROOT_PATH/takePicName through
					// ImageUtils.getimage and saved again under a millisecond name, so the file
					// sent is the new copy.
					Bitmap newBitmap = ImageUtils
							.getimage(PICTURE_ROOT_PATH
									+ "/"
									+ SelectPictureActivity.takePicName);
					String pic_path = ImageUtils.savePhotoToSDCard(newBitmap,
							PICTURE_ROOT_PATH,
							String.valueOf(System.currentTimeMillis()));

					// A zero-length path from the save skips the whole send.
					if (pic_path.length() > 0) {
						MsgBean from = null;
						MsgBean to = null;
						String picturefilename = null;

						String[] arr_filename = pic_path.split("/");
						if (arr_filename != null && arr_filename.length > 0) {
							picturefilename = arr_filename[arr_filename.length - 1];
						}
						try {
							from = new MsgBean("0", userName,
									getString(R.string.chat_picture_message),
									DateUtils.getDate(), MsgBean.FROM_TYPE[1],
									MsgBean.TYPE[2], roomName, "", pic_path,
									"", "1", "_", "filesize", "true");

							to = new MsgBean("0", userName,
									getString(R.string.chat_picture_message),
									DateUtils.getDate(), MsgBean.FROM_TYPE[0],
									MsgBean.TYPE[2], roomName, "",
									picturefilename, "", "1", "_", "filesize",
									"false");
							muc.sendMessage(MsgBean.toJson(to));
							listMsgBean.add(from);
							adapter.notifyDataSetChanged();
							FileTransferUtils.sendFile(roomName, pic_path,
									"xmpp.example",from);
							// Reads the transfer that sendFile just left in
							// FileTransferUtils.sendTransfer, so these two calls must stay in this
							// order.
							new MyFileStatusThread(FileTransferUtils.sendTransfer,
									from).start();
						} catch (Exception e) {
							from = new MsgBean("0", userName,
									getString(R.string.chat_picture_message),
									DateUtils.getDate(), MsgBean.FROM_TYPE[1],
									MsgBean.TYPE[2], roomName, "", pic_path,
									"", "0", "_", "filesize", "true");
							listMsgBean.add(from);
							adapter.notifyDataSetChanged();
							e.printStackTrace();
						}
						// Written whether the send succeeded or failed; the stored status tells
						// them apart.
						helper.insert(from);
						provider.insert(new CommuListBean(0, "0", "8", "",
								userName, roomName, from.getMsg(),
								DateUtils.getDate(), DateUtils.getDate(), "0"));
					}
				}
					break;
				case FORM_FILE : // 文件对话框，返回文件所在的地址
					// data is dereferenced directly; the file list screen is expected to return a
					// "filepath" extra.
					String filepath = data.getStringExtra("filepath");
					if (filepath.length() > 0) {
						MsgBean from = null;
						MsgBean to = null;
						String myfilename = null;
						String[] arr_filename;

						arr_filename = filepath.split("/");
						if (arr_filename != null && arr_filename.length > 0) {
							myfilename = arr_filename[arr_filename.length - 1];
						}
						try {
							from = new MsgBean("0", userName,
									getString(R.string.chat_file_message),
									DateUtils.getDate(), MsgBean.FROM_TYPE[1],
									MsgBean.TYPE[1], roomName, "", filepath,
									"", "1", "_", "filesize", "true");

							to = new MsgBean("0", userName,
									getString(R.string.chat_file_message),
									DateUtils.getDate(), MsgBean.FROM_TYPE[0],
									MsgBean.TYPE[1], roomName, "", myfilename,
									"", "1", "_", "filesize", "false");
							muc.sendMessage(MsgBean.toJson(to));
							listMsgBean.add(from);
							adapter.notifyDataSetChanged();
							FileTransferUtils.sendFile(roomName, filepath,
									"xmpp.example",from);
							new MyFileStatusThread(FileTransferUtils.sendTransfer,
									from).start();
						} catch (Exception e) {
							from = new MsgBean("0", userName,
									getString(R.string.chat_file_message),
									DateUtils.getDate(), MsgBean.FROM_TYPE[1],
									MsgBean.TYPE[1], roomName, "", filepath,
									"", "0", "_", "filesize", "true");
							listMsgBean.add(from);
							adapter.notifyDataSetChanged();
							e.printStackTrace();
						}
						helper.insert(from);
						provider.insert(new CommuListBean(0, "0", "8", "",
								userName, roomName, from.getMsg(),
								DateUtils.getDate(), DateUtils.getDate(), "0"));

					}
					break;
				// Unlike the other branches, the video row uses the shorter constructor, is added
				// before sending, is not written to history or the communication list, and a
				// failure is only logged.
				case RECORD_VIDEO :
					String videopath = data.getStringExtra("videopath");
					if (videopath.length() > 0) {
						MsgBean from = new MsgBean(userName,
								getString(R.string.chat_video_message),
								DateUtils.getDate(), MsgBean.FROM_TYPE[1],
								MsgBean.TYPE[1], roomName, "", videopath);
						listMsgBean.add(from);
						String videofilename = null;
						String[] arr_filename;

						arr_filename = videopath.split("/");
						if (arr_filename != null && arr_filename.length > 0) {
							videofilename = arr_filename[arr_filename.length - 1];
						}

						MsgBean to = new MsgBean(userName,
								getString(R.string.chat_video_message),
								DateUtils.getDate(), MsgBean.FROM_TYPE[0],
								MsgBean.TYPE[1], roomName, "", videofilename);
						adapter.notifyDataSetChanged();
						try {
							muc.sendMessage(MsgBean.toJson(to));
							FileTransferUtils.sendFile(roomName, videopath,
									"xmpp.example",from);
							new MyFileStatusThread(FileTransferUtils.sendTransfer,
									from).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case CHOOSE_PICTURE : // 照片
					// The gallery URI is decoded into a full bitmap and saved as a new file under
					// PICTURE_ROOT_PATH; an I/O error is logged and nothing is sent.
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData();
					try {
						Bitmap photo = MediaStore.Images.Media.getBitmap(
								resolver, originalUri);
						if (photo != null) {
							String choose_pic_path = ImageUtils.savePhotoToSDCard(
									photo,
									PICTURE_ROOT_PATH,
									String.valueOf(System.currentTimeMillis()));
							if (choose_pic_path.length() > 0) {
								MsgBean from = null;
								MsgBean to = null;
								String picturefilename = null;

								String[] arr_filename = choose_pic_path
										.split("/");
								if (arr_filename != null
										&& arr_filename.length > 0) {
									picturefilename = arr_filename[arr_filename.length - 1];
								}
								try {
									from = new MsgBean(
											"0",
											userName,
											getString(R.string.chat_phone_picture_message),
											DateUtils.getDate(),
											MsgBean.FROM_TYPE[1],
											MsgBean.TYPE[2], roomName, "",
											choose_pic_path, "", "1", "_",
											"filesize", "true");

									to = new MsgBean(
											"0",
											userName,
											getString(R.string.chat_phone_picture_message),
											DateUtils.getDate(),
											MsgBean.FROM_TYPE[0],
											MsgBean.TYPE[2], roomName, "",
											picturefilename, "", "1", "_",
											"filesize", "false");
									// Same order as the camera branch: announcement, row, file
									// transfer, then the status thread on sendTransfer.
									muc.sendMessage(MsgBean.toJson(to));
									listMsgBean.add(from);
									adapter.notifyDataSetChanged();
									FileTransferUtils.sendFile(roomName,
											choose_pic_path,
											"xmpp.example",from);
									new MyFileStatusThread(
											FileTransferUtils.sendTransfer, from)
											.start();
								} catch (Exception e) {
									from = new MsgBean(
											"0",
											userName,
											getString(R.string.chat_phone_picture_message),
											DateUtils.getDate(),
											MsgBean.FROM_TYPE[1],
											MsgBean.TYPE[2], roomName, "",
											choose_pic_path, "", "0", "_",
											"filesize", "true");
									listMsgBean.add(from);
									adapter.notifyDataSetChanged();
									e.printStackTrace();
								}
								helper.insert(from);
								provider.insert(new CommuListBean(0, "0", "8",
										"", userName, roomName, from.getMsg(),
										DateUtils.getDate(), DateUtils.getDate(),
										"0"));
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default :
					break;
			}
		}
	}

	// 接收到消息
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		// Ignores the intent's content beyond "from": the list is cleared and rebuilt from the
		// history, so new messages appear only once whoever sends the broadcast has stored them.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("groupChatMsg_Action")) {

				from = intent.getStringExtra("from");
				listMsgBean.clear();
				// 从数据库取出接收到的消息信息放到ListMsgBean
				getListMsgFromSqlite();
			}

		}
	};

	// 文件传输response
	public void receivedFile() {
		// Registers a listener on a new FileTransferManager for the current connection.
		FileTransferManager manager = new FileTransferManager(
				XmppConnectionManager.getConnection());

		manager.addFileTransferListener(new FileTransferListener() {

			public void fileTransferRequest(FileTransferRequest request) {
				// Accepted files are saved as FILE_ROOT_PATH plus the sender's name; the matching
				// announcement row is found by file name, given the local path, and watched by a
				// status thread.
				if (shouldAccept(request)) {
					IncomingFileTransfer transfer = request.accept();
					try {
						File file = new File(FILE_ROOT_PATH
								+ request.getFileName());
						handler.obtainMessage();
						transfer.recieveFile(file);
						// The lookup can return null on an empty list, in which case setFilePath
						// below throws outside the XMPPException catch.
						MsgBean msgbean = queryMsgBeanForListMsgBean(file
								.getName());
						msgbean.setFilePath(file.getPath());
						new MyFileStatusThread(transfer, msgbean).start();
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				} else {
					// A rejected request becomes a status STATUS[1] row posted as handler code 5,
					// so the list and adapter are changed on the main thread.
					request.reject();
					MsgBean from = null;
					String[] arg_file_transfer_error = { roomName,
							request.getFileName(), DateUtils.getDate(), "IN",
							MsgBean.TYPE[0], MsgBean.STATUS[1] };
					from = new MsgBean(null, arg_file_transfer_error[0],
							"redio", arg_file_transfer_error[2],
							arg_file_transfer_error[3], MsgBean.TYPE[0],
							MsgBean.STATUS[1]);

					Message m = handler.obtainMessage();
					m.what = 5;
					m.obj = from;
					handler.sendMessage(m);
				}

			}
		});

	}

	/**
	 * Opening the panel removes focus from the text field so the keyboard does not compete with
	 * it; closing gives focus back.
	 */
	private void isEnable() {
		if (isVisible) {
			rl_sendfile.setVisibility(View.VISIBLE);
			lostFcs();
		} else {
			rl_sendfile.setVisibility(View.GONE);
			getFcs();
		}
		isVisible = isVisible ? false : true;
	}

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
	 * Flag 0 asks for the keyboard without forcing it.
	 */
	private void getKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) msgEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(msgEditText, 0);
	}

	@SuppressWarnings("unused")
	private void dissKeyboard() {
		try {
			// getCurrentFocus may return null when nothing has focus; the resulting exception is
			// caught and logged.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ListView listview;
	private ViewFlipper viewFlipper;
	private LinearLayout pagePoint;
	/**
	 * One drawable id per emoji f000 to f106, filled by createGridView; an entry whose field
	 * cannot be read stays 0.
	 */
	private int[] imageIds = new int[107];
	private Dialog builder;

	private ArrayList<ArrayList<HashMap<String, Object>>> listGrid = null;

	private ArrayList<ImageView> pointList = null;

	// 显示表情
	private void createExpressionDialog() {
		// Emoji picker dialog sized to the full screen width and 95% of its height.
		builder = new Dialog(context);
		GridView gridView = createGridView();
		builder.setContentView(gridView);
		builder.setTitle("默认表情");
		Window dialogWindow = builder.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// 高度设置为屏幕的0.95
		p.height = (int) (d.getHeight() * 0.95);
		p.width = d.getWidth(); // 宽度设置为屏幕的1.0
		dialogWindow.setAttributes(p);
		builder.show();
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The modulo keeps the index inside the 107-entry array even if the grid reported
				// a larger position.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						imageIds[arg2 % imageIds.length]);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				// 左补0，达到程序的健壮性
				String str = null;
				// Zero-pads the position to three digits: 7 gives "f007", 42 gives "f042", 106
				// gives "f106". Every token is then exactly four characters.
				if (arg2 < 10) {
					str = "f00" + arg2;
				} else if (arg2 < 100) {
					str = "f0" + arg2;
				} else {
					str = "f" + arg2;
				}
				SpannableString spannableString = new SpannableString(str);
				// The span covers all four characters, so the field shows the picture while its
				// text, and so the sent message, still holds the "fNNN" code.
				spannableString.setSpan(imageSpan, 0, 4,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgEditText.append(spannableString);
				builder.dismiss();
			}
		});
	}

	/**
	 * Looks up each R.drawable field f000 to f106 by reflection and reads its static id value; a
	 * missing field is logged and leaves 0. The grid shows five columns of these images.
	 */
	private GridView createGridView() {
		GridView view = new GridView(this);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 107; i++) {
			try {
				// 左补0，达到程序的健壮性
				if (i < 10) {
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField(
							"f00" + i).get(null).toString());
				} else if (i < 100) {
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField(
							"f0" + i).get(null).toString());
				} else {
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField(
							"f" + i).get(null).toString());
				}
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

			Map<String, Object> listItem = new HashMap<String, Object>();

			listItem.put("image", imageIds[i]);

			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.main_tab_communication_chat_face_item,
				new String[] { "image" }, new int[] { R.id.faceitem_iv });
		view.setAdapter(simpleAdapter);
		view.setNumColumns(5);
		view.setBackgroundColor(Color.rgb(214, 211, 214));
		view.setHorizontalSpacing(1);
		view.setVerticalSpacing(1);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/**
	 * Main-thread dispatcher: 2 sends the typed text, 3 refreshes the list, 4 opens the row menu,
	 * 5 adds a rejected-transfer row, 6 plays a voice message, 7 opens a profile, 8 resends a
	 * failed message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 发送消息
				case 2 :
					MsgBean from = null;
					String edit_text = msgEditText.getText().toString();
					try {
						// Local and outgoing copies differ only in FROM_TYPE; both carry status
						// "1", roomName as the muc field and remarkRoomName.
						from = new MsgBean("0", userName, edit_text,
								DateUtils.getDate(), MsgBean.FROM_TYPE[1],
								MsgBean.TYPE[3], roomName,"time","filepath", roomName,"1", remarkRoomName);
						
						// 开始发送消息
						MsgBean msgToWho = new MsgBean("0", userName,
								edit_text, DateUtils.getDate(),
								MsgBean.FROM_TYPE[0], MsgBean.TYPE[3],
								roomName,"time","filepath", roomName,"1",remarkRoomName);

						// Sends only when the device has network and the application reports a
						// connection; otherwise the thrown exception routes to the catch, which
						// records a status "0" copy.
						if (NetWorkUtils.isNetworkAvailable(context)
								&& ((MainApplication) getApplication()).isConnected()) {
							muc.sendMessage(MsgBean.toJson(msgToWho));
						} else {
							throw new Exception();
						}
						listMsgBean.add(from);
						// 发送消息成功之后进行适配器的修改
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
						// from is null only when building the bean itself threw; then nothing is
						// shown or stored.
						if (from != null) {
							from = new MsgBean("0", userName, edit_text,
									DateUtils.getDate(), MsgBean.FROM_TYPE[1],
									MsgBean.TYPE[3], roomName,"time","filepath", roomName,"0", remarkRoomName);
							listMsgBean.add(from);
							adapter.notifyDataSetChanged();
						}
					} finally {
						// Runs after both success and failure, so the surviving bean is always
						// stored, text messages use type "4" in the communication list, and the
						// input is cleared either way.
						if (from != null) {
							helper.insert(from);
							provider.insert(new CommuListBean(0, "0", "4", "",
									userName, roomName, from.getMsg(),
									DateUtils.getDate(), DateUtils.getDate(),
									"0", "", "", 0, remarkRoomName));

							msgEditText.setText("");
						}
					}

					break;
				// 更新列表
				case 3 :
					adapter.notifyDataSetChanged();
					break;
				// 复制 删除等 弹出菜单的功能
				case 4 :
					String type;
					// arg1 is the adapter row position: it indexes listMsgBean, and the child view is
					// found from it past the header and the first visible row.
					int position = msg.arg1;

					// Child index example: row 12 with no header and row 10 first visible gives
					// child 2. A row scrolled off screen yields null as the popup anchor.
					View view = listview.getChildAt(position + listview.getHeaderViewsCount() - listview.getFirstVisiblePosition());

					type = listMsgBean.get(position).getType();
					// 设置删除
					final String _id = listMsgBean.get(position).get_id();

					if ("file".equals(type) || "normal".equals(type)
							|| "photo".equals(type) || "record".equals(type)) {
						if (!customPopuWindow.isShowing()) {
							customPopuWindow.showAsDropDown(view);
						} else {
							customPopuWindow.dismiss();
						}
						customPopuWindow
								.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {

									@SuppressLint("NewApi")
									@Override
									public void getPosition(int posit) {
										// 删除消息
										if (posit == 0) {
											// Position 0 is delete; since the popup was built with
											// one item, the copy branch below needs a menu with
											// more items.
											helper.delete(_id);
											listMsgBean.remove(position);
											adapter.notifyDataSetChanged();
										}
										// 复制消息
										else {
											// The content clipboard manager is used above
											// Honeycomb, the text one on older versions.
											if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
												android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												c.setPrimaryClip(ClipData
														.newPlainText(
																"ys",
																listMsgBean
																		.get(position)
																		.getMsg()));
											} else {
												android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												c.setText(listMsgBean.get(
														position).getMsg());
											}
											Toast.makeText(context, "已经复制到剪贴板!",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}

					break;
				// 先发送再接收 发送了 拒绝接收
				case 5 :
					// Adds the rejected-transfer row built in receivedFile and stores it like any
					// media message.
					MsgBean c_from = (MsgBean) msg.obj;
					listMsgBean.add(c_from);
					adapter.notifyDataSetChanged();
					helper.insert(c_from);
					provider.insert(new CommuListBean(0, "0", "8", "", userName,
							roomName, c_from.getMsg(), DateUtils.getDate(),
							DateUtils.getDate(), "0"));
					break;
				// 播放语音信息
				case 6 :
					int currentPositon = msg.arg1;
					try {
						// A path containing "/" is the sender's own full path; a bare name belongs
						// to a received file and is resolved under FILE_ROOT_PATH.
						if(listMsgBean.get(currentPositon).getFilePath().contains("/")){
							startPlay(listMsgBean.get(currentPositon).getFilePath());
						}else{
							startPlay(FILE_ROOT_PATH+listMsgBean.get(currentPositon).getFilePath());
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				// 进入到用户信息界面
				case 7 :
					// Own messages open the self profile; any other sender opens the friend
					// profile with "friendname" set to that user name.
					int currentPosition = msg.arg1;
					String nameString = listMsgBean.get(currentPosition)
							.getUserName();

					// 跳转到自定义的信息界面
					if (nameString.equals(userName)) {
						Intent selfinfoIntent = new Intent();
						selfinfoIntent.setClass(context,
								SelfInfoActivity.class);

						startActivity(selfinfoIntent);

					} else {
						Intent i = new Intent();
						i.setClass(context, FriendInfoActivity.class);
						i.putExtra("friendname", nameString);
						startActivity(i);
					}

					break;
				// 重新发送消息
				case 8 :
					// Index of the failed row captured for the confirm dialog; the row is read
					// only when the user confirms.
					final int current = msg.arg1;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage("是否重新发送？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											final MsgBean msgBean = listMsgBean
													.get(current);
											try {
												// 翻转发送者和接收者之间的关系以便消息能够重新发送
												msgBean.setFrom("IN");
												if (NetWorkUtils
														.isNetworkAvailable(context)
														&& ((MainApplication) getApplication())
																.isConnected()) {
													muc.sendMessage(MsgBean
															.toJson(msgBean));
												} else {
													throw new Exception();
												}
												// 返回调整顺序
												msgBean.setFrom("OUT");
												// Only on success is status "1" set and written by
												// id; on failure just the from value is restored, so
												// the row stays marked as failed.
												msgBean.setMsgstatus("1");
												adapter.notifyDataSetChanged();
												helper.updateMsgById(msgBean
														.get_id(), msgBean
														.getFrom(), msgBean
														.getMsgstatus());
											} catch (Exception e) {
												msgBean.setFrom("OUT");
												adapter.notifyDataSetChanged();
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					builder.create().show();

					break;
				default :
					break;
			}
		}
	};

	// 轮询文件传输状态的线程
	class MyFileStatusThread extends Thread {
		/**
		 * Polls a transfer once a second until it is done, maps its final status into the bean's
		 * receive field (error to STATUS[2], refused to STATUS[1], anything else to STATUS[0]) and
		 * posts code 3 so the adapter redraws. It has no time limit.
		 */
		private FileTransfer transfer;
		private MsgBean msgbean;

		public MyFileStatusThread(FileTransfer tf, MsgBean msgBean) {
			this.transfer = tf;
			this.msgbean = msgBean;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 3;
			// An interrupt is only logged; the loop keeps waiting until the transfer reports done.
			while (!transfer.isDone()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 失败
			if (transfer.getStatus().equals(FileTransfer.Status.error)) {
				msgbean.setReceive(MsgBean.STATUS[2]);
			} else if (transfer.getStatus().equals(FileTransfer.Status.refused)) {
				msgbean.setReceive(MsgBean.STATUS[1]);
			} else {
				msgbean.setReceive(MsgBean.STATUS[0]);
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Accepts only plain file names: non-empty, equal to their own File name part, and not "." or
	 * "..". So "a.txt" passes, while "dir/a.txt" and "../x" fail because their name part is
	 * "a.txt" and "x".
	 */
	private boolean shouldAccept(FileTransferRequest request) {
		String name = request.getFileName();
		return name != null && name.length() > 0
				&& name.equals(new File(name).getName())
				&& !".".equals(name) && !"..".equals(name);
	}

	/**
	 * Scans from the newest row backwards for one whose file path is contained in filename, e.g.
	 * "123.amr" matches a row holding "123.amr". With no match it returns the last row examined,
	 * the oldest, and with an empty list it returns null.
	 */
	private MsgBean queryMsgBeanForListMsgBean(String filename) {
		MsgBean msgbean = null;
		for (int i = listMsgBean.size() - 1; i >= 0; i--) {
			msgbean = listMsgBean.get(i);
			if (filename != null && filename.contains(msgbean.getFilePath())) {
				return msgbean;
			}
		}
		return msgbean;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the Smack helper created in init.
		smackAndroid.onDestroy();
		try {
			unregisterReceiver(msgReceiver);
		} catch (IllegalArgumentException e) {
			// already unregistered on a leave path
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes the attachment panel when it is open; only a second back leaves the
		// room, with the same steps as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isVisible) {
				rl_sendfile.setVisibility(View.GONE);
				isVisible = !isVisible;

			} else {
				// 返回后自动修改通知栏中的消息数量
				provider.updateNewsCountToZero(userName, roomName);
				int current = 1;
				Intent intent = this.getIntent();
				intent.setClass(context, MainActivity.class);
				intent.putExtra("CURRENT", current);
				unregisterReceiver(msgReceiver);
				startActivity(intent);
				application.setChatStatus(2);
				finish();
			}
			return true;
		}
		// Only the back key is consumed; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	// 更换聊天背景
	private void setChatBackground() {
		try {

			// Reads all "common_setting" entries; a "chat_background" entry's data is treated as
			// an image file path.
			listSettingBeans = settingProvider
					.getSettingByCodeBeanAll("common_setting");
			if (listSettingBeans.size() != 0) {
				for (int i = 0; i < listSettingBeans.size(); i++) {
					String name = listSettingBeans.get(i).getName();
					String data = listSettingBeans.get(i).getData();
					if (name.equals("chat_background") && data != null) {
						// createFromPath returns null for a path it cannot decode, which clears
						// the background; with several matching entries the last one wins.
						Drawable d = Drawable.createFromPath(data);
						listview.setBackgroundDrawable(d);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
