/*
 * Runs the phone-number registration screen: it restores earlier input from shared preferences on
 * resume, checks the phone number, password, agreement box and network when the register button is
 * pressed, then sends a verification IQ over the shared XMPP connection. The packet listener turns
 * the server reply into integer message codes posted to a handler, and handleMessage acts on them
 * on the UI thread, either opening the verify screen or showing an error. Input is saved back to
 * preferences on pause, so leaving and returning keeps what was typed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 类说明 : 注册页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private LinearLayout phone_ll;
	private LinearLayout password_ll;
	private ImageView password_correct_image;
	private ClearEditText phone_edit;
	private ClearEditText password_edit;
	private CheckBox agree_cb;
	private TextView agreement;
	private Button register_btn;
	/**
	 * Set by onResume from preferences and overwritten with the cleaned input in registerMethod;
	 * handleMessage case 1 forwards these values, so they must be assigned before the request is
	 * sent.
	 */
	private String phoneNum = "";
	private String password = "";
	private Context context;		
	private ProgressDialog progressDialog;
	private String mPageName = RegisterActivity.class.getSimpleName();
	/**
	 * Built during field initialisation on the thread that creates the activity, so its messages
	 * are handled on that thread; the XMPP callback and the connect thread only post codes here.
	 */
	private final Handler mHandler = new CustomHandler(this);

    /**
     * Holds the activity weakly so a reply arriving after the activity is gone does not keep it
     * alive; messages are then dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<RegisterActivity> mActivity;
        public CustomHandler(RegisterActivity activity) {
            mActivity = new WeakReference<RegisterActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After handling, any still-queued messages with the same code are removed, so
                // repeated replies of one kind act once.
                mActivity.get().remove(msg);
            }
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_register_layout);
		// The order matters: listenerView registers listeners on views that loadView must already
		// have found.
		init();//初始化值
		loadView();//加载控件
		listenerView();//加载控件监听事件
	}
	
	/**
	 * 初始化值
	 */
	private void init() {
		context = this;		
	}
	
	/**
	 * 加载控件
	 */
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		
		phone_ll = (LinearLayout) findViewById(R.id.phone_ll);
		password_ll = (LinearLayout)findViewById(R.id.password_ll);
		
		phone_edit = (ClearEditText)findViewById(R.id.phone_edit);
		password_edit = (ClearEditText)findViewById(R.id.password_edit);
		
		agree_cb = (CheckBox)findViewById(R.id.agree_cb);
		register_btn = (Button)findViewById(R.id.register_btn);
		agreement = (TextView)findViewById(R.id.agreement);
		
		password_correct_image = (ImageView) findViewById(R.id.password_correct_image);
		
		// The back button and title are looked up inside the title bar view, not the whole layout.
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("注册友说");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		// The same preference file is read in onResume, so whatever is in the fields when the
		// screen pauses comes back on return.
		SharedPreferences sp=getSharedPreferences("evtenix_sp",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("password_register",password_edit.getText().toString());
		editor.putString("username_register", phone_edit.getText().toString());	
		// The phone field is stored under two keys; onResume reads only the phonenum and password
		// keys.
		editor.putString("phonenum_register", phone_edit.getText().toString());	
		editor.commit();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Runs after onCreate each time the screen returns, so saved values replace the field
		// contents and reset phoneNum and password before any new click.
		SharedPreferences preferences=getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		phoneNum=preferences.getString("phonenum_register","");
		password=preferences.getString("password_register","");
		phone_edit.setText(phoneNum);
		password_edit.setText(password);
	}
	
	/**
	 * 加载控件监听事件
	 */
	private void listenerView() {
		password_correct_image.setOnClickListener(this);
		agreement.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		textChangeListener();
	}
	
	/**
	 * 文本框输入变化监听事件
	 */
	private void textChangeListener() {
	}

	@Override
	public void onClick(View view) {
		// Back returns to LoginOtherActivity and closes this screen; the image next to the
		// password field only clears it.
		switch (view.getId()) {
		case R.id.reg_back_btn_custom:
			Intent intent = new Intent();
			intent.setClass(context, LoginOtherActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.register_btn:
			registerMethod();//注册按钮被点击事件处理
			break;
		case R.id.password_correct_image:
			password_edit.setText("");
			break;
		case R.id.agreement:
			startActivity(new Intent(context, RegisterAgreementActivity.class));
			break;
		}
		
	}

	/**
	 * 注册按钮被点击事件处理
	 */
	private void registerMethod() {
		// Spaces are stripped from both inputs, so " 138 0000 0000 " becomes "13800000000" before
		// StrUtil.replaceBlank and the mobile check.
		KeyBoardUtils.hidden(this);
		phoneNum = StrUtil.replaceBlank(phone_edit.getText().toString()
				.trim().replace(" ",""));
		password = password_edit.getText().toString()
				.trim().replace(" ", "");
		// Checks run in a fixed order and only the first failure is shown as a toast; nothing is
		// sent unless all four pass.
		if(!StrUtil.isMobileNO(phoneNum)){
			Toast.makeText(context, "您输入的手机号码不正确,请重新输入!", Toast.LENGTH_LONG).show();
		}else if(!StrUtil.isPasswordLimit(password)){
			Toast.makeText(context, "密码长度为6~20位,请重新输入!", Toast.LENGTH_LONG).show();
		}else if(!agree_cb.isChecked()){
			Toast.makeText(this, "您需要阅读和同意友说使用协议才能注册!", Toast.LENGTH_SHORT).show();
		}else if(!NetWorkUtils.isNetworkAvailable(context)){
			Toast.makeText(this, "网络未连接,请打开网络连接!", Toast.LENGTH_SHORT).show();
		}else{
			// Cancelable, so the user can dismiss the wait without stopping the request.
			progressDialog = ProgressDialog.show(context, null, "请稍后...");
			progressDialog.setCancelable(true);
			// Connecting blocks, so it runs on a new thread; when already connected the request
			// goes out straight from the UI thread.
			if(!XmppConnectionManager.getConnection(context).isConnected()){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							XmppConnectionManager.getConnection(context).connect();
							requestVerify("2",phoneNum,phoneNum);
						}  catch (XMPPException e) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
				            // Connection failure posts code 11, which shows a timeout toast.
				            mHandler.sendEmptyMessage(11);                
							e.printStackTrace();
						}
					}
				}).start();					
			}else{
				requestVerify("2",phoneNum,phoneNum);
			}
		}
		
	}
	
	/**
	 * Handler消息处理
	 */
	public void handleMessage(Message msg) {
		// Runs on the handler's thread; codes come from requestVerify's listener or the connect
		// thread.
		switch (msg.what) {
		case 0:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context,getString(R.string.register_activity_connect_timeout),Toast.LENGTH_SHORT).show();
			break;
		// Success passes the cleaned phone number as both phonenum and username, plus the
		// password, to the verify screen, then finishes.
		case 1:
			Intent intent = new Intent();
			intent.setClass(context, RegisterVerifyActivity.class);
			intent.putExtra("phonenum", phoneNum);
			intent.putExtra("username", phoneNum);
			intent.putExtra("password", password);
			startActivity(intent);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			finish();
			break;
		// Code 2 is a "false" result for type "2", which this screen shows as an
		// already-registered dialog.
		case 2:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			CustomDialogFactory.create(context).showOneKnown("该手机号已被注册啦！", new CustomDialog.listener() {
				@Override
				public void confirm(View view) {
				}
			});
			break;
		case 4:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			CustomDialogFactory.create(context).showOneKnown("该手机号已被注册啦！", new CustomDialog.listener() {
				@Override
				public void confirm(View view) {
				}
			});
			break;
		case 11:
			Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT).show();
			break;
		case 13:
			// Replaces progressDialog with a new dialog without dismissing any earlier one.
			progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
	
			break;
		}
	}
	
	/**
	 * 发送注册手机号校验请求
	 */
	private void requestVerify(String type,String value,String phonenum) {
		// Builds a GET IQ with action registing_verify and one item carrying type, value and
		// phonume; registerMethod always passes type "2" with the phone number as both value and
		// phonume.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "registing_verify");

		final ReIQ reIQ = new ReIQ(map,"request",ReIQ.ReIQType.ysreg);
		reIQ.setTo("chat-service.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("type", type);
		itMap.put("value", value);
		itMap.put("phonume", phonenum);
		reIQ.addItem(new ReItem(itMap));
		// The reply's first item decides the code: its type picks the family and its result "true"
		// or not picks success or failure, e.g. type "2" with result "true" posts 1.
		onPacketListener listener = new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "registing_verify")) {
						// Only the first item is read; an empty item list counts like a failed
						// reply.
						if (items.size() > 0) {
							ReItem reItem = items.get(0);
							if ("2".equals(reItem.getMap().get("type"))) {
								if ("true".equals(reItem.getMap().get("result"))) {
									mHandler.sendEmptyMessage(1);
								} else {
									mHandler.sendEmptyMessage(2);
								}
							}	
							if ("3".equals(reItem.getMap().get("type"))) {
								if ("true".equals(reItem.getMap().get("result"))) {
									mHandler.sendEmptyMessage(5);
								} else {
									mHandler.sendEmptyMessage(6);
								}
							}	
							if ("5".equals(reItem.getMap().get("type"))) {
								if ("true".equals(reItem.getMap().get("result"))) {
									mHandler.sendEmptyMessage(7);
								} else {
									mHandler.sendEmptyMessage(8);
								}
							}	
							if ("4".equals(reItem.getMap().get("type"))) {
								if ("true".equals(reItem.getMap().get("result"))) {					
								}else{
									mHandler.sendEmptyMessage(10);
								}
							}	
						} else {
							mHandler.sendEmptyMessage(0);
						}
				} else {
					// A reply that StrUtil.onSuccess rejects for registing_verify posts code 0,
					// the timeout toast.
					mHandler.sendEmptyMessage(0);
				}
			}
		};
		XmppConnectionManager.getInstance().doSend(reIQ, listener);
	}
		
	public void remove(Message msg) {
		// Removes every pending message with this code, not only the one handled.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears all queued messages so none are handled after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the title-bar back button, opening LoginOtherActivity
		// before finishing; the event is still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(context, LoginOtherActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
