/*
 * Collects optional profile details after phone registration, keeps them as a draft in the
 * "evtenix_sp" SharedPreferences, and then opens LoginOtherActivity with the new account's
 * credentials. The save button checks the network and connects XMPP off the main thread if needed
 * before calling saveMethod. With a referrer filled in, saveMethod sends a verification IQ, and
 * the reply posts a message code to the handler; with no referrer it posts code 5 at once. The
 * canSave flag decides whether the draft is written, and onResume and onPause both write it. The
 * back controls and the area picker clear the flag, while an area result or a save tap sets it
 * again.
 */
package org.evtenix.main.start;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateAreaActivity;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * @ClassName: RegisterDetailInfoActivity
 * @Description: 注册界面完善用户信息界面
 */
public class RegisterDetailInfoActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout titlebar;
	private TextView title,back_btn,addfriend;
	private Button skip_btn,save_btn;
	private ImageView pro_image;
	private EditText nick_edit,realname_edit,invite_edit;
	private RelativeLayout area_rl,more_rl;
	private LinearLayout more_info_ll;
	private RadioGroup sex_group;
	private RadioButton man_rbtn,woman_rbtn;
	private TextView areaText,workaddress_text,department_text,interest_text;
	private CheckBox isfriend_cb;
	private ProgressDialog progressDialog;
	
	/**
	 * password and phoneNum come from the launching intent and are null if those extras are
	 * absent; the other four are refreshed from the form by getEditTextValue.
	 */
	private String password="",phoneNum="",nick="",realName="";
	/**
	 * address, city and district change only through an OK result from the area picker, so until
	 * then the stored draft carries empty strings for them.
	 */
	private String inviteUserName = "",address = "",city = "",district = "";
	
	private Context context;
	private String mPageName=RegisterDetailInfoActivity.class.getSimpleName();
	private String workaddress,department,interest;
	/**
	 * Built during field initialisation on the main thread, so this handler runs its messages and
	 * posted runnables on the UI thread, even when the network thread or the packet callback sends
	 * them.
	 */
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Holds the activity only weakly so queued messages cannot keep a finished screen alive; a
	 * message that arrives after the activity is collected is dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<RegisterDetailInfoActivity> mActivity;
		public CustomHandler(RegisterDetailInfoActivity activity) {
			mActivity = new WeakReference<RegisterDetailInfoActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if(mActivity.get()!=null ){
				mActivity.get().handleMessage(msg);
				// After a message is handled, any other queued messages with the same code are
				// removed, so a burst of identical codes runs once.
				mActivity.get().remove(msg);
			}
		}
	}
	
	/**
	 * 更新地址
	 */
	private static final int UPDATE_AREA=14;
	
	/**
	 * Gates save2SharedPreference. It is true at start, after a save tap and after an OK area
	 * result; it is false after the area tap, the back button and the back key.
	 */
	private boolean canSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_register_detailinfo_layout);
		init();
		// Clears any draft left in evtenix_sp by an earlier run before the form is shown.
		removeSharedPreference();
		loadView();
		listenerView();
	}

	/**
	 * @Description 初始化信息
	 */
	private void init() {
		context = this;
        Intent intent = getIntent();
        password = intent.getStringExtra("password");
        phoneNum = intent.getStringExtra("phonenum");
		canSave=true;
	}

	/**
	 * @Description 加载系统控件
	 */
	private void loadView() 
	{
		//加载标题栏
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		skip_btn = (Button) findViewById(R.id.skip_btn);
		nick_edit = (EditText) findViewById(R.id.nick_edit);
		realname_edit = (EditText) findViewById(R.id.realname_edit);
		save_btn = (Button) findViewById(R.id.save_btn);
		area_rl = (RelativeLayout) findViewById(R.id.area_rl);
		areaText = (TextView) findViewById(R.id.area_text);
		isfriend_cb = (CheckBox) findViewById(R.id.isfriend_cb);
		invite_edit = (EditText) findViewById(R.id.invitecode_edit);
        pro_image = (ImageView) findViewById(R.id.pro_image);
        workaddress_text = (TextView) findViewById(R.id.workaddress_text);
        department_text = (TextView) findViewById(R.id.department_text);
        interest_text = (TextView) findViewById(R.id.interest_text);
        more_rl = (RelativeLayout) findViewById(R.id.more_rl);
        more_info_ll = (LinearLayout) findViewById(R.id.more_info_ll);
        sex_group = (RadioGroup) findViewById(R.id.sex_group);
        man_rbtn = (RadioButton) findViewById(R.id.man_rbtn);
        woman_rbtn = (RadioButton) findViewById(R.id.woman_rbtn);
		// The back button and title are looked up inside the title bar.
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend =  (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView)titlebar.findViewById(R.id.title);
		title.setText("详细资料");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	/**
	 * @Description 监听界面元素
	 */
	private void listenerView() 
	{
		skip_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		area_rl.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		more_rl.setOnClickListener(this);
		more_info_ll.setOnClickListener(this);
		// Only the drawables are swapped here; the checked state itself is read later through
		// man_rbtn.isChecked().
		sex_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
	              switch (checkedId) {
	              case R.id.man_rbtn:
	            	  man_rbtn.setButtonDrawable(R.drawable.radio_checked);
	            	  woman_rbtn.setButtonDrawable(R.drawable.radio_press_off);
	                break;
	              case R.id.woman_rbtn:
	            	  woman_rbtn.setButtonDrawable(R.drawable.radio_checked);
	            	  man_rbtn.setButtonDrawable(R.drawable.radio_press_off);
	                break;
	              }
			}
		});
	}

	/**
	 * @Description 点击事件
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.skip_btn://跳过
			// Skipping needs both a network and a live XMPP connection; otherwise the user only
			// sees a toast and stays on this screen.
			if (NetWorkUtils.isNetworkAvailable(context)) {
				if(XmppConnectionManager.getConnection(context).isConnected())
					intentActivity();
				else
					Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(context, "网络连接失败,请重试!", Toast.LENGTH_SHORT).show();
			break;
		case R.id.more_rl://更多信息
			if(more_info_ll.getVisibility() == View.VISIBLE)
			{
				pro_image.setBackgroundResource(R.drawable.show_down);
				more_info_ll.setVisibility(View.GONE);
			}
			else
			{
				pro_image.setBackgroundResource(R.drawable.show_up);
				more_info_ll.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.save_btn://点击保存按钮
		{
			KeyBoardUtils.hidden(this);
			// Turns draft writes back on in case a cancelled area pick left canSave false.
			canSave=true;
			// Clears the stored draft keys before the attempt; they are written again by the code
			// 5 path, or by the next pause or resume while canSave is true.
			removeSharedPreference();
			save2Server();
		}	
			break;
		case R.id.area_rl://地区
		{
			// Stops draft writes while the picker covers this screen. Only an OK result turns them
			// back on, so a cancelled pick leaves canSave false until the next save tap.
			canSave=false;
			Intent areaIntent = new Intent();
			areaIntent.setClass(this, SelfInfoUpdateAreaActivity.class);
			startActivityForResult(areaIntent, UPDATE_AREA);
		}
			break;
		case R.id.reg_back_btn_custom:
			KeyBoardUtils.hidden(this);
			// Returns to login without the register extras that intentActivity adds.
			startActivity(new Intent(context,LoginOtherActivity.class));
			canSave=false;
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Description 发送到服务器保存
	 */
	private void save2Server() {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			if (!XmppConnectionManager.getConnection(context).isConnected()) {
				// connect() blocks, so it runs off the main thread, and saveMethod, which may show a
				// toast, is then posted back to the main thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							XmppConnectionManager.getConnection(context).connect();
							mHandler.post(new Runnable() {
								public void run() {
									saveMethod();
								}
							});
						} catch (XMPPException e) {
							e.printStackTrace();
							// Code 11 dismisses any dialog and shows the timeout toast.
							mHandler.sendEmptyMessage(11);
						}
					}
				}).start();
			} else
				saveMethod();
		} else
			Toast.makeText(context, "网络未连接,请打开网络连接!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * @Description 校验推荐人后保存，未填写推荐人时直接保存
	 */
	private void saveMethod() {
		// The fields must be refreshed first, because the referrer check below reads
		// inviteUserName.
		getEditTextValue();
		// An empty referrer skips the server check and goes straight to code 5, which stores the
		// draft and leaves.
		if (inviteUserName.length() > 0) {
			// The referrer must pass at least one of the three StrUtil checks; otherwise only a
			// toast is shown and no request is sent.
			if (StrUtil.isNumStart(inviteUserName) || 
					StrUtil.isCharStart(inviteUserName) ||
					StrUtil.isMobileNO(inviteUserName)) {
                if(StrUtil.isMobileNO(inviteUserName)){
                	inviteUserName = StrUtil.replaceBlank(inviteUserName);
                }
				// Type "3" with an empty phone number; the reply comes back asynchronously in
				// onResult.
				requestVerify("3", inviteUserName, "");
				// The progress dialog is shown through the handler.
				mHandler.sendEmptyMessage(2);
			} else{
				Toast.makeText(context, "请输入正确的友说号！", Toast.LENGTH_SHORT).show();
			}
		} else
			mHandler.sendEmptyMessage(5);
	}
	
	/**
	 * @Description 界面跳转
	 */
	private void intentActivity() {
		// Closes the dialog opened by code 2 during referrer verification.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Intent intent = new Intent();
		intent.setClass(context,LoginOtherActivity.class);
		// register=1 together with the phone number and password tells LoginOtherActivity this arrival
		// comes straight from registration.
		intent.putExtra("register", 1);
		intent.putExtra("username", phoneNum);
		intent.putExtra("password", password);
		startActivity(intent);
		// Finishing means back from the login screen does not return here.
		finish();
	}
	
	/**
	 * Message codes: 2 opens a progress dialog, 5 stores the draft and moves on to login, 6
	 * reports an unknown referrer, and 11 reports a connection or verification failure. Codes 1
	 * and 3 report failure or success.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "完善信息失败,请重试!",
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// Each code 2 opens a new dialog and replaces the reference; the user can cancel it
			// with back.
			progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
			progressDialog.setCancelable(true);
			break;
		case 3:
			Toast.makeText(context, "完善信息成功！",
					Toast.LENGTH_SHORT).show();
			intentActivity();
			break;
		case 5:
			// The draft is stored before navigation so the login screen can find it; nothing is
			// written if canSave is false at this point.
			save2SharedPreference();
			intentActivity();
			break;
		case 6:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "您所填写的推荐人不存在哦！",
					Toast.LENGTH_LONG).show();
			break;
		case 11:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT)
					.show();
			break;
		}
		
	}

	/**
	 * @Description 友盟应用统计
	 */
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Writes the current form into evtenix_sp, but only while canSave is true.
		save2SharedPreference();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		// Writes the form into evtenix_sp again, only while canSave is true, so the back key,
		// back button and area picker leave it untouched.
		save2SharedPreference();
	}
	
//===========================================核心逻辑=================================================
	/**
	 * @Description 从编辑框获取数据
	 */
	private void getEditTextValue() {
		nick = nick_edit.getText().toString().trim().replace(" ", "");//获取昵称    去掉空格
		realName = realname_edit.getText().toString().trim().replace(" ", "");//获取真实姓名
		workaddress = workaddress_text.getText().toString();
		department = department_text.getText().toString();
		interest = interest_text.getText().toString();
		inviteUserName = invite_edit.getText().toString().trim().replace(" ", "");		
	}


	/**
	 * @Description 移除中间数据
	 */
	private void removeSharedPreference() {
		// These are the four keys that save2SharedPreference writes.
		SharedPreferences sPreferences = getSharedPreferences("evtenix_sp", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor  = sPreferences.edit();
		editor.remove("fromregister");
		editor.remove("invitecode");
		editor.remove("isregister");
		editor.remove("isfriend");
		editor.commit();
	}

	/**
	 * @Description 保存编辑框内的数据
	 */
	private void save2SharedPreference() {
		if(canSave)
		{
			getEditTextValue();
            if(StrUtil.isMobileNO(inviteUserName)){
            	inviteUserName = StrUtil.replaceBlank(inviteUserName);
            }
			// Sex is 0 when the man button is checked and 1 otherwise, including when neither is
			// checked. phoneNum fills two separate positions in the bean.
			UserInfoBean userInfoBean = new UserInfoBean(0, "", man_rbtn.isChecked() ? 0 : 1, "", phoneNum, "", 0, 
					nick, realName, address, city, district, "", phoneNum, "", "", "", workaddress, department, interest, "");
			SharedPreferences sPreferences = getSharedPreferences("evtenix_sp", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sPreferences.edit();
			// The bean is stored as JSON under "fromregister", and "isregister" true marks that a
			// registration draft exists.
			editor.putString("fromregister", UserInfoBean.toJson(userInfoBean));
			editor.putString("invitecode", inviteUserName);
			editor.putBoolean("isfriend", isfriend_cb.isChecked());
			editor.putBoolean("isregister", true);
			// commit writes synchronously, so the draft is on disk before intentActivity starts
			// the next screen.
			editor.commit();
		}
	}

	/**
	 * @Description 监听手机返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Turns off draft writes so the pause that follows the back press leaves evtenix_sp as
			// it is.
			canSave=false;
		}
		// The event still goes to the superclass, so the default back handling finishes the
		// activity after canSave is cleared.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Description 调用其它Activity ， 返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker changes nothing, and canSave stays false.
		if (resultCode == Activity.RESULT_OK) 
		{
			switch (requestCode) 
			{
			// 更新地区
			case UPDATE_AREA:
				canSave=true;
				// With RESULT_OK the result intent is expected to be present, since data is
				// dereferenced without a check.
				address = data.getStringExtra("address");
				city = data.getStringExtra("city");
				district =data.getStringExtra("district");
				// The label joins address and city with no separator and leaves out district, so
				// address "A" with city "B" shows "AB".
				areaText.setText(address + city);
				break;
			default:
				break;
			}
		}
	}


/****************************************************end************************************************************/

	
	/**
	 * @Description 发送Iq请求 根据Type值 来判断  友说用户名是否存在
	 * @param type    3友说帐号  
	 * @param value   值
	 * @param phonume 手机号
	 */
 	private void requestVerify(String type, String value, String phonume) {
		// The outer map carries the action name, and the single item carries type, value and
		// phonume.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "registing_verify");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.ysreg);
		reIQ.setTo("xmpp-service.example");
		// A GET IQ sent to a fixed service address.
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("type", type);
		itMap.put("value", value);
		itMap.put("phonume", phonume);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				// A successful reply with at least one item whose type is "3" proceeds with 5 on
				// result "true" and gives 6 otherwise. Any other reply, or none, gives 11.
				if (StrUtil.onSuccess(resultMap, "registing_verify") && resultItems.size() > 0) {
					ReItem item = resultItems.get(0);
					if ("3".equals(item.getMap().get("type"))) {
						if ("true".equals(item.getMap().get("result"))) {
							mHandler.sendEmptyMessage(5);
						} else {
							mHandler.sendEmptyMessage(6);
						}
					}
				} else {
					mHandler.sendEmptyMessage(11);
				}
			}
		});
	}
	
 	/**
 	 * Called by CustomHandler after each dispatch to drop queued duplicates of the same code.
 	 */
 	public void remove(Message msg)
 	{
 		mHandler.removeMessages(msg.what);
 	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages and posted runnables, so a late connect or verification result
		// cannot reach a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
	}

}
