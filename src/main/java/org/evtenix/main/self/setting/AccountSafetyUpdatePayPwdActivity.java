/*
 * Lets the user change a payment password, either by entering the old one or, when that path is
 * not taken, by a phone number and an SMS code. onCreate looks up the views, registers an SMS
 * content observer and asks AccountHelper for the current status. Replies come back as Message
 * codes into handleMessage, through a handler that holds the activity weakly. The status flag, set
 * by code 15 or by the forgot link, picks which fields are shown and which branch the submit
 * button validates. postUserPayPwd sends hashed passwords over XMPP and posts 5 or -5, while a
 * timer posts 8 each second to drive the resend countdown kept in count.
 */
package org.evtenix.main.self.setting;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.MD5AndKL;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

@SuppressLint("ResourceAsColor")
public class AccountSafetyUpdatePayPwdActivity extends YSBaseActivity
	implements View.OnClickListener 
{
	private MainApplication application;
	private LinearLayout titlebar;
	private LinearLayout updateLayout1;
	
	private Context context;

	private EditText newPayPwdEditText;
	private EditText confirmPayPwdEditText;

	private Button change_paypass_btn;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	
	private TextView forget_oldpass_text;
	private LinearLayout oldpwd_layout;//原支付密码布局
	private EditText oldpaypwd_edit;//原支付密码
	
	private EditText checkcode_edit;//验证码
	private Button checkcode_btn;//验证码按钮
	private EditText phonenum_edit;//手机号码
	
	private LinearLayout phonetext_ll;//验证码内容布局
	private LinearLayout check_ll;
	
	/**
	 * True makes submit take the old-password path (type 0); false makes it take the phone-code
	 * path (type 1). It stays false until message 15 sets it.
	 */
	private boolean status;//用于标记是否已有支付密码
	private Timer timer = null;
	private TimerTask task = null;
	private boolean isPause = false;
	/**
	 * Seconds left in the resend countdown. It is static, so every instance shares it; it starts
	 * at 120 on first load and each stopTimer sets it to 60.
	 */
	private static int count = 120;
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	private SmsObserver smsObserver;
	private String mPageName = AccountSafetyUpdatePayPwdActivity.class.getSimpleName();
	/**
	 * Created as the activity is built, so it binds to that thread's looper; every reply, tick and
	 * SMS callback in this class goes through it.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_account_safety_paypwd);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		// init must run first, because the status reply is handled by showing or hiding views that
		// init looks up.
		init();
		getPayPwdStatus();
	}

	private void init() {
		application = MainApplication.getInstance();
		context = this;

		newPayPwdEditText = (EditText) findViewById(R.id.new_paypwd_text);
		confirmPayPwdEditText = (EditText) findViewById(R.id.confirm_new_paypwd_text);
		change_paypass_btn = (Button) findViewById(R.id.change_paypass_btn);
		checkcode_btn = (Button) findViewById(R.id.checkcode_btn);
		checkcode_btn.setOnClickListener(this);
		
		updateLayout1 = (LinearLayout) findViewById(R.id.update_pwd_layout1);
		oldpwd_layout = (LinearLayout) findViewById(R.id.forget_pass_ll);
		oldpaypwd_edit = (EditText) findViewById(R.id.oldpaypwd_edit);
		
		checkcode_edit = (EditText) findViewById(R.id.checkcode_edit);
		phonenum_edit = (EditText) findViewById(R.id.phonenum_edit);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("修改支付密码");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

		back_btn.setOnClickListener(this);
		change_paypass_btn.setOnClickListener(this);
		
		oldpwd_layout.setVisibility(View.GONE);
		forget_oldpass_text = (TextView) findViewById(R.id.forget_oldpass_text);
		forget_oldpass_text.setOnClickListener(this);
		
		phonetext_ll = (LinearLayout) findViewById(R.id.phonetext_ll);
		check_ll = (LinearLayout) findViewById(R.id.check_ll);
		
		smsObserver = new SmsObserver(this,mHandler);
		// Passing mHandler makes onChange run on that handler's thread, so the observer can write
		// to checkcode_edit; onDestroy unregisters it.
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);//注册短信变化监听
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void getPayPwdStatus(){
		AccountHelper helper = new AccountHelper(context);
		helper.getUserPayPwd(mHandler);
	}
	/**点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkcode_btn:
			//发送验证短信并开始倒计时
			String phonenum = StrUtil.replaceBlank(phonenum_edit.getText().toString());
			if (StrUtil.isMobileNO(phonenum)) {
				AccountHelper helper = new AccountHelper(context);
				helper.sendSMSVerifyCode(phonenum,mHandler);
			    // The countdown starts as soon as the request is sent; a -16 reply stops it and
			    // restores the button.
			    startTimer();
			} else {
				Toast.makeText(context, "请输入正确的手机号",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forget_oldpass_text:
			//点击忘记支付密码后显示由手机号以及验证码组成的布局和点击事件；并把密码布局隐藏；
			mHandler.sendEmptyMessage(7);
			status = false;
			break;
		case R.id.change_paypass_btn:
			String newPayPwd = newPayPwdEditText.getText().toString();//新密码
			String confirmPayPwd = confirmPayPwdEditText.getText().toString();//确认新密码
			if(status){//如果有支付密码则获取原支付密码布局中的输入框内容和新密码和确认密码
				String oldPayPwd = oldpaypwd_edit.getText().toString();
				// Each field must hold more than whitespace, but the passwords are sent untrimmed.
				if(oldPayPwd.trim().length()!=0&&newPayPwd.trim().length()!=0&&confirmPayPwd.trim().length()!=0){
					if(newPayPwd.equals(confirmPayPwd)){
						postUserPayPwd(newPayPwd, oldPayPwd, null, 0);
					}else{
						Toast.makeText(this, "新支付密码不一致，请重新输入", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_LONG).show();
				}
			}else{//忘记支付密码布局中的验证码和新密码和确认密码
				String verifyCode = checkcode_edit.getText().toString();//验证码
				if(verifyCode.length()!=0){
					if(newPayPwd.trim().length()!=0&&confirmPayPwd.trim().length()!=0){
						if(newPayPwd.equals(confirmPayPwd)){
							// Type 1 sends a single space as the old password, which still gets
							// hashed, together with the code.
							postUserPayPwd(newPayPwd, " ", verifyCode, 1);
						}else{
							Toast.makeText(this, "新支付密码不一致，请重新输入", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
				}
			}
			// The keyboard is hidden whether or not validation passed.
			View view = getWindow().peekDecorView();//隐藏输入法  
			if (view != null) {  
			    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
			}
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		}
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			updateLayout1.setVisibility(View.VISIBLE);
			titlebar.setVisibility(View.GONE);
			break;
		case 2:
			updateLayout1.setVisibility(View.GONE);
			titlebar.setVisibility(View.VISIBLE);
			Toast.makeText(this, getString(R.string.login_activity_wrong),Toast.LENGTH_LONG).show();
			break;
		case 3:
			updateLayout1.setVisibility(View.GONE);
			titlebar.setVisibility(View.VISIBLE);
			Toast.makeText(this,getString(R.string.login_activity_connect_fail),Toast.LENGTH_SHORT).show();
			break;
		case 4:
			updateLayout1.setVisibility(View.GONE);
			titlebar.setVisibility(View.VISIBLE);
			Toast.makeText(this, getString(R.string.login_activity_null),Toast.LENGTH_SHORT).show();
			break;
		case 5://修改密码成功
			CustomDialogFactory.create(context).showConfirm("密码提示", "支付密码修改成功",
					new CustomDialog.listener() {
						@Override
						public void confirm(View arg0) {
							finish();
						}
					});
			break;
		case -5://修改密码失败
			// The payload is the reply extension map from postUserPayPwd. String.valueOf turns a
			// missing message into the text "null", which is then replaced by a generic error.
			Map<String, String> map = (Map<String, String>) msg.obj;
			String message = String.valueOf(map.get("message"));
			if(message.equals("null")){message = "异常";}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			break;
		case 16://验证码发送成功
			Toast.makeText(context, "验证码已经发送", Toast.LENGTH_LONG).show();
			break;
		case -16://验证码发送失败，手机号码必须是注册号码
			Toast.makeText(context, "验证码发送失败，手机号必须是注册号码", Toast.LENGTH_LONG).show();
			stopTimer();
			// Drops any queued countdown tick so it cannot rewrite the button after it is reset
			// here.
			mHandler.removeMessages(8);
			checkcode_btn.setClickable(true);
			checkcode_btn.setText("获取验证码");
			checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
			break;
		case 15://有无支付密码
			// Stores the reply in status and re-posts 6 or 7, so the layout change goes through
			// the same cases as the forgot link.
			Boolean isSecure = (Boolean) msg.obj;
            status = isSecure;
            if (isSecure) {
            	mHandler.sendEmptyMessage(6);
            } else {
            	mHandler.sendEmptyMessage(7);
            }
            break;
		case 7://忘记支付密码
			phonetext_ll.setVisibility(View.VISIBLE);
			check_ll.setVisibility(View.VISIBLE);
			oldpwd_layout.setVisibility(View.GONE);
			break;
		case 6://有原支付密码
			phonetext_ll.setVisibility(View.GONE);
			check_ll.setVisibility(View.GONE);
			oldpwd_layout.setVisibility(View.VISIBLE);
			break;
		case 8:
			updateTextView();
			break;
		}
	}
	/**向服务器发送修改支付密码*/
	public void postUserPayPwd(String newPayPwd,String oldPayPwd,String verifyCode,int type){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "set_pay_pwd");
		// The action name in the header must match the one StrUtil.onSuccess checks in the reply.
		final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("type", type);
		try {
			// If hashing fails, an empty string is sent in that field instead of aborting the
			// request.
			itMap.put("oldpaypwd", MD5AndKL.MD5(oldPayPwd));
		} catch (Exception e1) {
			e1.printStackTrace();
			itMap.put("oldpaypwd","");
		}
		try {
			itMap.put("newpaypwd", MD5AndKL.MD5(newPayPwd));
		} catch (Exception e1) {
			e1.printStackTrace();
			itMap.put("newpaypwd","");
		}
		itMap.put("verifycode", verifyCode);
		reIQ.addItem(new ReItem(itMap));

		// The result is passed to mHandler rather than touching views here, so UI updates run on
		// the handler's thread.
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> extension,
							List<ReItem> items) {
						if (StrUtil.onSuccess(extension,
								"set_pay_pwd")) {
							mHandler.sendEmptyMessage(5);
						} else {
							Message message = new Message();
							message.what = -5;
							message.obj = extension;
							mHandler.sendMessage(message);
						}
					}
				});
	}
	
	/** 开启重发倒计时定时器 */
	private void startTimer() {
		// Returns early while a task is scheduled, so repeated taps cannot start a second
		// countdown.
		if (task != null) {
			return;
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// Each run posts tick 8 and then sleeps a second, longer while isPause is
					// true, before it decrements. For example, with count at 120 the first tick,
					// one second after the tap, shows "120秒可重发".
					sendMessage(8);
					do {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					} while (isPause);
					synchronized (AccountSafetyUpdatePayPwdActivity.this) {
						// This check runs under the same lock as stopTimer, so a task that has
						// been cancelled and replaced cannot decrement the new countdown.
						if (AccountSafetyUpdatePayPwdActivity.this.task == this) {
							count--;
						}
					}
				}
			};
		}
		if (timer != null && task != null) {
			timer.schedule(task, 1000, 1000);
		}
	}

	/** 改变获取验证码按钮上的文字 */
	private void updateTextView() {
		// For example, count 45 gives "45秒可重发" on a grey, unclickable button. At 0 the button is
		// restored and stopTimer ends the ticks.
		checkcode_btn.setText(String.valueOf(count));
		if (count != 0) {
			checkcode_btn.setClickable(false);
			checkcode_btn.setText(count + "秒可重发");
			checkcode_btn.setBackgroundColor(getResources().getColor(R.color.gray3));
		} else {
			checkcode_btn.setClickable(true);
			checkcode_btn.setText("获取验证码");
			checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
			stopTimer();
		}
	}

	/** 释放资源 */
	private synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		count = 60;
	}
	/**发消息*/
	public void sendMessage(int message) {
		if (mHandler != null) {
			// Message.obtain takes a pooled message already targeted at mHandler.
			Message msg = Message.obtain(mHandler, message);
			mHandler.sendMessage(msg);
		}
	}
	/** 内容观察者 */
    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            // The handler passed to super decides which thread onChange runs on.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
				getSmsFromPhone();//发生短信变化的时候
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
    /**读取手机内的短信**/
    public void getSmsFromPhone() throws Exception {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[] { "body", "address", "person" };
        // Only messages dated within the last ten minutes are read (10 * 60 * 1000 = 600000 ms
        // before now).
        String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);    
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");    
        if (null == cur)
            return;
        // Because rows are sorted by date descending, the single moveToNext reads only the newest
        // message.
        if (cur.moveToNext()) {
            String body = cur.getString(cur.getColumnIndex("body"));
            if (body != null) {

               // The body must contain both fixed marker strings, and the code that
               // StrUtil.isMobileVerify extracts goes into the code field.
               if (body.contains("友说") && body.contains("验证码")) {
            	   checkcode_edit.setText(StrUtil.isMobileVerify(body));
                }
           }
       }
        cur.close();
    }
	/**
	 * Clears every pending message with the same code as msg; the handler calls this after each
	 * dispatch.
	 */
	public void remove(Message msg){
		mHandler.removeMessages(msg.what);
	}
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		if(smsObserver!=null){
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		stopTimer();
		// Removes queued ticks and replies so none reach the activity after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	private static class CustomHandler extends Handler {
        /**
         * Holding the activity weakly means queued messages do not keep a finished activity alive;
         * they are ignored once it is collected.
         */
        private WeakReference<AccountSafetyUpdatePayPwdActivity> mActivity;
        public CustomHandler(AccountSafetyUpdatePayPwdActivity activity) {  
        	mActivity = new WeakReference<AccountSafetyUpdatePayPwdActivity>(activity);  
        }
        @Override  
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, the other queued messages with the same code are dropped, so a
				// burst of one code leads to a single dispatch.
				mActivity.get().remove(msg);
            }
        }
	}
}
