/*
 * Shows and edits message-reminder preferences: whether new messages notify, sound, vibration, a
 * notification tone, and three email notices. onCreate binds the views, fills the checkboxes from
 * local setting rows with code "messageRemind_setting", asks the server for the user's record and
 * only then registers listeners. Every later checkbox change or tone pick rewrites all seven local
 * rows through setDate and sets isChange. Leaving by the back button or back key then pushes the
 * flags to the server. The server's reply arrives through mHandler, which updates the checkboxes,
 * saves the rows and reloads them.
 */
package org.evtenix.main.self.setting;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateEmailActivity;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 消息提醒
 */
public class MessageRemindActivity extends YSBaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private Context context;
	private MainApplication application;
	private Vibrator vibrator;
	private CheckBox receive_newmessage_cb, voice_cb, shake_cb,
			setting_remind_message_custom_cb, setting_remind_message_feedback_cb,
			setting_remind_message_trade_cb;
	private SettingProvider settingProvider;
	private List<SettingBean> listSettingBeans;
	private Uri msgVoiceUri;
	private RelativeLayout newmessage_voice_layout;
	private TextView back_btn, addfriend, title;
	private LinearLayout titlebar;
	/**
	 * Account email, set from the get_userinfo reply or the email editor's result. It is volatile,
	 * so a write in the packet callback is visible to onCheckedChanged, which blocks email notices
	 * while it is empty.
	 */
	private volatile String email;
	/**
	 * Becomes "1" once any checkbox changes; only then does leaving the screen send the settings
	 * to the server.
	 */
	private String isChange = "0";
	/**
	 * Server flags where "0" means on and "1" means off. notifymsg follows the new-message
	 * checkbox, while notifyinfo and notifyMailedinfo stay "0" in this class.
	 */
	private String notifymsg = "0", notifyinfo = "0",notifyMailedinfo = "0";
	/**
	 * Request codes that tell the ringtone picker's result from the email editor's result in
	 * onActivityResult.
	 */
	private static final int NEWMSGRETURN = 1;
	private static final int EMAILRETURN = 2;
	private String mPageName = MessageRemindActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_message_remind);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		this.loadView();
		getData();
		getUserinfo();
		// Listeners are registered last, so the setChecked calls made by getData during loading
		// neither mark isChange nor rewrite the rows.
		listenerView();
	}

	private void init() {
		context = this;
		application = MainApplication.getInstance();
		settingProvider = SettingProvider.getInstance(context);
		listSettingBeans = new ArrayList<SettingBean>();
	}

	@SuppressWarnings("deprecation")
	private void loadView() {
		receive_newmessage_cb = (CheckBox) findViewById(R.id.receive_newmessage_cb);
		voice_cb = (CheckBox) findViewById(R.id.voice_cb);
		shake_cb = (CheckBox) findViewById(R.id.shake_cb);
		newmessage_voice_layout = (RelativeLayout) findViewById(R.id.newmessage_voice_layout);
		setting_remind_message_custom_cb = (CheckBox) findViewById(R.id.setting_remind_message_custom_cb);
		setting_remind_message_feedback_cb = (CheckBox) findViewById(R.id.setting_remind_message_feedback_cb);
		setting_remind_message_trade_cb = (CheckBox) findViewById(R.id.setting_remind_message_trade_cb);
		
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("消息提醒");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Reads every stored row of this screen and applies each by its name. Boolean.parseBoolean
	 * checks a box only for the text true, ignoring case, and unchecks it for anything else. Rows
	 * are appended to listSettingBeans on each call. Any exception is printed and ends the rest of
	 * the loop.
	 */
	private void getData() {
		try {
			List<SettingBean> tmp = settingProvider
					.getSettingByCodeBeanAll("messageRemind_setting");
			if (tmp != null && !tmp.isEmpty()) {
				listSettingBeans.addAll(tmp);
				for (int i = 0; i < listSettingBeans.size(); i++) {
					String name = listSettingBeans.get(i).getName();
					String data = listSettingBeans.get(i).getData();
					// Also keeps notifymsg in the server's 0-on/1-off form; for example, a stored
					// "false" gives "1". This row needs the exact text "true".
					if (name.equals("receive_newmessage")) {
						if (data.equals("true")) {
							receive_newmessage_cb.setChecked(true);
							notifymsg = "0";
						} else {
							receive_newmessage_cb.setChecked(false);
							notifymsg="1";
						}
					} else if (name.equals("voice")) {
						voice_cb.setChecked(Boolean.parseBoolean(data));
					} else if (name.equals("shake")) {
						shake_cb.setChecked(Boolean.parseBoolean(data));
					} else if (name.equals("newmessage_voice")) {
						msgVoiceUri = "null".equals(data) ? null : Uri.parse(data);
					} else if (name.equals("custom_email")) {
						setting_remind_message_custom_cb.setChecked(Boolean.parseBoolean(data));
					} else if (name.equals("feedback_email")) {
						setting_remind_message_feedback_cb.setChecked(Boolean.parseBoolean(data));
					} else if (name.equals("trade_email")) {
						setting_remind_message_trade_cb.setChecked(Boolean.parseBoolean(data));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	private void listenerView() {
		receive_newmessage_cb.setOnCheckedChangeListener(this);
		voice_cb.setOnCheckedChangeListener(this);
		shake_cb.setOnCheckedChangeListener(this);
		setting_remind_message_custom_cb.setOnCheckedChangeListener(this);
		setting_remind_message_feedback_cb.setOnCheckedChangeListener(this);
		setting_remind_message_trade_cb.setOnCheckedChangeListener(this);
		newmessage_voice_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNewMsgVoice();
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				// Sends only when something changed. saveNewRemindToServer reads the email
				// checkboxes directly, so their current state is sent too.
				if (isChange.equals("1")) {
					saveNewRemindToServer(application.getUserid(), notifymsg,
							notifyinfo,notifyMailedinfo);
				}
				finish();
			}
		});
	}
	

	/**
	 * Shared by all six checkboxes. It also fires when code calls setChecked and the box's state
	 * changes, as in handleMessage. Whatever the box, it ends by marking a change and rewriting
	 * all seven local rows.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.receive_newmessage_cb:
			if (isChecked) {
				notifymsg = "0";//0开启
			} else {
				notifymsg = "1";//1不开启
			}
			break;
		case R.id.shake_cb:
			if (isChecked) {
				// Vibrates for 500 ms as a preview when vibration is turned on.
				vibrator.vibrate(500);
			}
			break;
		case R.id.setting_remind_message_custom_cb://个人邮件
		case R.id.setting_remind_message_feedback_cb://意见反馈
		case R.id.setting_remind_message_trade_cb://交易通知
			// Email notices need an address. Checking any of the three while email is empty
			// unchecks all three and opens the email editor. The unchecks re-enter this method
			// with isChecked false, so they do not loop.
			if (isChecked && StrUtil.isEmpty(email)) {
				setting_remind_message_custom_cb.setChecked(false);
				setting_remind_message_feedback_cb.setChecked(false);
				setting_remind_message_trade_cb.setChecked(false);
				Intent intent = new Intent();
				intent.setClass(context, SelfInfoUpdateEmailActivity.class);
				intent.putExtra("email", "");
				startActivityForResult(intent, EMAILRETURN);
			} 
			break;
		default:
			break;
		}

		isChange = "1";
		setDate();
	}

	@SuppressWarnings("unused")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same save-if-changed step as the back button, then finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChange.equals("1")) {
				saveNewRemindToServer(application.getUserid(), notifymsg,
						notifyinfo,notifyMailedinfo);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Writes one row per setting from the current checkbox states and msgVoiceUri, each with code
	 * "messageRemind_setting" and the current time, through settingProvider.insert. getData reads
	 * the same names back.
	 */
	private void setDate() {
		setRecevieMsg();
		setVoice();
		setShake();
		setMSgVoice();
		setCustom();
		setFeedBack();
		setTrade();
	}

	private void setRecevieMsg() {
		SettingBean temp = new SettingBean();
		temp.setName("receive_newmessage");
		temp.setCode("messageRemind_setting");
		temp.setData(String.valueOf(receive_newmessage_cb.isChecked()));
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);

	}

	private void setVoice() {
		SettingBean temp = new SettingBean();
		temp.setName("voice");
		temp.setCode("messageRemind_setting");
		temp.setData(String.valueOf(voice_cb.isChecked()));
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);

	}

	private void setShake() {
		SettingBean temp = new SettingBean();
		temp.setName("shake");
		temp.setCode("messageRemind_setting");
		temp.setData(String.valueOf(shake_cb.isChecked()));
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);

	}

	private void setMSgVoice() {
		SettingBean temp = new SettingBean();
		temp.setName("newmessage_voice");
		temp.setCode("messageRemind_setting");
		// String.valueOf turns a null URI into the text "null", which getData reads back as no
		// tone.
		temp.setData(String.valueOf(msgVoiceUri));
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);
	}

	private void setCustom() {
		SettingBean temp = new SettingBean();
		temp.setName("custom_email");
		temp.setCode("messageRemind_setting");
		temp.setData(String.valueOf(setting_remind_message_custom_cb.isChecked()));
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);
	}
	
	private void setFeedBack() {
		SettingBean temp = new SettingBean();
		temp.setName("feedback_email");
		temp.setCode("messageRemind_setting");
		temp.setData(String.valueOf(setting_remind_message_feedback_cb.isChecked()));
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);
	}
	
	private void setTrade() {
		SettingBean temp = new SettingBean();
		temp.setName("trade_email");
		temp.setCode("messageRemind_setting");
		temp.setData(String.valueOf(setting_remind_message_trade_cb.isChecked()));
		temp.setUptime(DateUtils.getDate());
		settingProvider.insert(temp);
	}

	/**
	 * Opens the system notification-tone picker with the stored tone preselected. If no tone is
	 * stored, msgVoiceUri is set to the default notification URI here, before the picker returns.
	 * It is saved only when setDate next runs.
	 */
	private void setNewMsgVoice() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置提醒铃声");
		if (msgVoiceUri != null) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					msgVoiceUri);
		} else {
			msgVoiceUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					msgVoiceUri);
		}
		startActivityForResult(intent, NEWMSGRETURN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled picker or editor changes nothing here.
		if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
			case NEWMSGRETURN:
				try {
					// The picker returns null when silence is chosen. That null is kept and saved
					// the same way as no tone.
					Uri pickedUri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					msgVoiceUri = pickedUri;
					setDate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case EMAILRETURN:
				// The editor hands back the address it was left with.
				email = data.getStringExtra("email");
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 加载数据
	 */
	private void getUserinfo() {
		// Sends a get_userinfo GET for the current user id. On success it takes the email from the
		// first parsed user bean. It then posts the first result item's map to mHandler as message
		// 1, and handleMessage applies the server's notify flags to the checkboxes.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userinfo");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@xmpp-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
					List<UserInfoBean> beans = SelfHelper.getUserInfo(
							resultItems, resultMap);
					if(beans.size() != 0){
						email = beans.get(0).getEmail();
					}
					Map<String, Object> map = resultItems.get(0).getMap();
					Message temp = new Message();
					temp.what = 1;
					temp.obj = map;
					mHandler.sendMessage(temp);
				}
			}
		});

	}

	/**
	 * Sends a notify_setting IQ with the three passed flags and the three email checkboxes in the
	 * same 0-on/1-off form. For example, a checked trade box sends notify_trade "0". No listener
	 * is passed, so no reply is handled.
	 */
	private void saveNewRemindToServer(String uid, String notifyMSG,
			String notifyinfo,String notifyMailedinfo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "notify_setting");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@xmpp-host.example");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		itMap.put("notifyMSG", notifyMSG);
		itMap.put("notifyInfo", notifyinfo);
		itMap.put("NofityMailedInfo", notifyMailedinfo);
		itMap.put("notify_custom", setting_remind_message_custom_cb.isChecked() ? "0" : "1");
		itMap.put("notify_feedback", setting_remind_message_feedback_cb.isChecked() ? "0" : "1");
		itMap.put("notify_trade", setting_remind_message_trade_cb.isChecked() ? "0" : "1");
		
		ReItem reItem = new ReItem(itMap);
		reIQ.addItem(reItem);
		XmppConnectionManager.getInstance().doSend(reIQ, null);

	}

	/**
	 * Receives the server's user map through mHandler. A flag of "0" checks its box and anything
	 * else unchecks it. Because the listeners are registered by now, each box that changes state
	 * calls onCheckedChanged. setDate then saves the server state locally, and getData re-reads
	 * it, appending to listSettingBeans.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			notifymsg = (String) map.get("shouldNotifyMessage");
			String notify_custom = (String)map.get("notify_custom");
			String notify_feedback = (String)map.get("notify_feedback");
			String notify_trade = (String)map.get("notify_trade");
			if(notifymsg.equals("0")){
				receive_newmessage_cb.setChecked(true);
			}else{
				receive_newmessage_cb.setChecked(false);
			}
			
			if(notify_feedback.equals("0")){
				setting_remind_message_feedback_cb.setChecked(true);
			}else{
				setting_remind_message_feedback_cb.setChecked(false);
			}
			
			if(notify_custom.equals("0")){
				setting_remind_message_custom_cb.setChecked(true);
			}else{
				setting_remind_message_custom_cb.setChecked(false);
			}
			
			if(notify_trade.equals("0")){
				setting_remind_message_trade_cb.setChecked(true);
			}else{
				setting_remind_message_trade_cb.setChecked(false);
			}
			
			setDate();
			getData();
			break;
		}
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a destroyed activity reachable,
	 * and drops a message whose activity is gone. After handling a message, it clears any other
	 * queued messages with the same what.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<MessageRemindActivity> mActivity;

		public CustomHandler(MessageRemindActivity activity) {
			mActivity = new WeakReference<MessageRemindActivity>(activity);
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

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops all pending messages and callbacks so that none reach the activity after it is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
