/*
 * Lets the user bind, change or unbind the account email through XMPP account requests sent to one
 * server address. onCreate builds the views from the "email" intent extra and then asks the server
 * for the user's info. Each request callback posts a numbered message to mHandler, and
 * handleMessage applies the result to the views on the main thread. Binding takes two clicks on
 * one shared edit field: first the address is checked and a code is mailed, then the same field
 * takes the code. The email and ismodify fields carry the outcome back to the caller through
 * backResult when the user leaves.
 */
package org.evtenix.main.self.selfinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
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

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class SelfInfoUpdateEmailActivity extends YSBaseActivity implements
		View.OnClickListener {
	private Context context;
	private MainApplication application;
	private LinearLayout progress;
	private TextView progressbar_pt;
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private EditText emailEditText;
	private TextView title;
	private Intent intent;
	/**
	 * Current address: starts as the intent extra, is replaced by the server value in message 3 or
	 * by a validated entry, and becomes "" after unbinding; backResult returns it.
	 */
	private String email;
	/**
	 * Becomes true only in message 6 (successful unbinding); a successful bind leaves it
	 * unchanged.
	 */
	private boolean ismodify = false;
	/**
	 * Set once a valid address has been entered, so a late get_userinfo reply (message 3) cannot
	 * overwrite what the user typed.
	 */
	private boolean emailEdited = false;
	private TextView bangding_email;
	private LinearLayout no_bangding;
	private TextView already_email;
	private LinearLayout already_bangding;
	private TextView remove_email;
	private TextView change_email;
	private Button check_email_btn;
	private Button email_authcode_btn;
	private LinearLayout inputemail_layout;
       
	//友盟统计
	private String mPageName = SelfInfoUpdateEmailActivity.class.getSimpleName();
	
	/**
	 * Request callbacks post here rather than touching views directly, so all view changes run on
	 * the main thread.
	 */
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep it alive, and
	 * a message that arrives after it is collected is dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<SelfInfoUpdateEmailActivity> mActivity;
	    public CustomHandler(SelfInfoUpdateEmailActivity activity) {  
	    	mActivity = new WeakReference<SelfInfoUpdateEmailActivity>(activity);
	    }
	    @Override
	    public void handleMessage(Message msg) {
	    	if(mActivity.get() != null){
	    		mActivity.get().handleMessage(msg);
	    		// After handling, every other queued message with the same what is removed; for
	    		// example, a second queued 1 is discarded.
	    		mActivity.get().remove(msg);
	    	}
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_email);
		// Order matters: initView reads the "email" extra, and setView needs it. getUserInfo then
		// posts the server value in 3, which replaces it unless a new address was entered.
		init();
		initView();
		setView();
		getUserInfo();
	}

	private void init() {
		context = SelfInfoUpdateEmailActivity.this;
		application = MainApplication.getInstance();
		intent = getIntent();
	}
	
   private void initView() {
		progress = (LinearLayout) findViewById(R.id.progressbar_linear);
		progressbar_pt = (TextView) findViewById(R.id.progressbar_pt);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		back_btn.setOnClickListener(this);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		addfriend.setText("保存");
		addfriend.setOnClickListener(this);
		emailEditText = (EditText) findViewById(R.id.email_edit);
		emailEditText
				.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailEditText.setText(email);

		bangding_email = (TextView) findViewById(R.id.bangding_email);
		bangding_email.setOnClickListener(this);

		no_bangding = (LinearLayout) findViewById(R.id.no_bangding);
		no_bangding.setVisibility(View.VISIBLE);

		check_email_btn = (Button) findViewById(R.id.check_email_btn);
		check_email_btn.setOnClickListener(this);

		remove_email = (TextView) findViewById(R.id.remove_email);
		remove_email.setOnClickListener(this);

		change_email = (TextView) findViewById(R.id.change_email);
		change_email.setOnClickListener(this);

		already_bangding = (LinearLayout) findViewById(R.id.already_bangding);
		inputemail_layout = (LinearLayout) findViewById(R.id.inputemail_layout);
		email_authcode_btn = (Button) findViewById(R.id.email_authcode_btn);
		email_authcode_btn.setOnClickListener(this);

		already_email = (TextView) findViewById(R.id.already_email);

		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("绑定邮箱");
        back_btn.setVisibility(View.VISIBLE);
		// The save button stays hidden, so the result reaches the caller only through backResult.
		addfriend.setVisibility(View.GONE);
		email = intent.getStringExtra("email");
	}

	/**
	 * With no address, shows the unbound prompt; otherwise hides both the prompt and the input
	 * area and shows the address. It does not change already_bangding's visibility.
	 */
	private void setView(){
		if(StrUtil.isEmpty(email)){
			no_bangding.setVisibility(View.VISIBLE);
		}else{
			no_bangding.setVisibility(View.GONE);
			inputemail_layout.setVisibility(View.GONE);
			already_email.setText(email);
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

	@Override
	public void onClick(View v) {
		String emailString;
		switch (v.getId()) {
		case R.id.bangding_email:
			no_bangding.setVisibility(View.GONE);
			inputemail_layout.setVisibility(View.VISIBLE);
			already_bangding.setVisibility(View.GONE);
			break;
		case R.id.check_email_btn:
			emailString = emailEditText.getText().toString();
			// Only addresses that StrUtil.isEmail accepts go on to a request; anything else shows
			// a toast and leaves the state as it is.
			if (!StrUtil.isEmail(emailString)) {
				Toast.makeText(SelfInfoUpdateEmailActivity.this,
						"邮箱地址不正确,请输入常用邮箱！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The address is stored here because requestSend and requestAuthCode(String) both
				// send the email field, not the text box.
				email = emailEditText.getText().toString();
				emailEdited = true;
			}
			progress.setVisibility(View.VISIBLE);
			progressbar_pt.setText("正在发送验证码···");
			KeyBoardUtils.hidden(this);
			requestSend();
			break;
		case R.id.email_authcode_btn:
			// The same edit field holds the code because message 1 cleared it. Fewer than 6
			// characters is rejected, and longer input is sent as it is.
			String code = emailEditText.getText().toString();
			if (code.length() < 6) {
				Toast.makeText(SelfInfoUpdateEmailActivity.this, "请输入正确的验证码！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			requestAuthCode(code);
			break;
		case R.id.remove_email:
			CustomDialogFactory.create(context).showConfirm("确认解绑", "解绑后将收不到邮件，确认不接受邮件通知吗？",
					new CustomDialog.listener() {
						@Override
						public void confirm(View view) {
							// Type 1 is the only value for which a successful reply posts message
							// 6; the uid is passed explicitly together with delBinding true.
							requestAuthCode(1, application.getUserid(), true);
						}
					});
			break;
		case R.id.change_email:
			// Returns to the address-entry stage: the check button is shown again and the code
			// button is hidden.
			already_bangding.setVisibility(View.GONE);
			inputemail_layout.setVisibility(View.VISIBLE);
			check_email_btn.setVisibility(View.VISIBLE);
			email_authcode_btn.setVisibility(View.GONE);
			title.setText("变更邮箱");
			emailEditText.setText("");
			emailEditText.setHint("请输入新的邮箱地址");
			break;
		case R.id.reg_back_btn_custom:
			backResult();
			break;
		}
	}

	/**
	 * Sends validation_email with the uid, the username and the stored email. Success posts 1 to
	 * switch to code entry; failure posts 4, which only hides the progress bar.
	 */
	public void requestSend() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "validation_email");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("email", email);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap,List<ReItem> resultItems) {
				if(StrUtil.onSuccess(resultMap, "validation_email")){
					mHandler.sendEmptyMessage(1);
				}else{
					mHandler.sendEmptyMessage(4);
				}
			}
		});
	}

	/**
	 * Sends the entered code together with the email saved at the check step, so the server can
	 * match the two. Success posts 2; failure posts 4.
	 */
	public void requestAuthCode(String code) {
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "email_validationCode");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("validationCode", code);
		itMap.put("email", email);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap,List<ReItem> resultItems) {
				if(StrUtil.onSuccess(resultMap, "email_validationCode")){
					mHandler.sendEmptyMessage(2);
				}else{
					mHandler.sendEmptyMessage(4);
				}
			}
		});
	}

	/**
	 * The unbind variant sends only the uid and delBinding, with no email or code. Success posts 6
	 * only when type is 1; failure posts -6, which handleMessage has no case for.
	 */
	public void requestAuthCode(final int type, String uid, boolean delBinding) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "email_validationCode");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		itMap.put("delBinding", delBinding);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap,List<ReItem> resultItems) {
				if(StrUtil.onSuccess(resultMap, "email_validationCode")){
					if (type == 1) {
						mHandler.sendEmptyMessage(6);
					}
				}else{
					mHandler.sendEmptyMessage(-6);
				}
			}
		});
	}

	public void handleMessage(Message msg) {
		switch(msg.what){
		// Code mailed: clears the field for the code and swaps the check button for the code
		// button, then hides the soft keyboard if a decor view exists.
		case 1:
			Toast.makeText(context, "发送验证码成功，请到邮箱查阅", Toast.LENGTH_SHORT)
					.show();
			progress.setVisibility(View.GONE);
			emailEditText.setText("");
			emailEditText.setHint("请输入6位验证码");
			check_email_btn.setVisibility(View.GONE);
			email_authcode_btn.setVisibility(View.VISIBLE);
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		// Bound: hides the input area and shows the stored email in the bound panel.
		case 2:
			Toast.makeText(context, "验证成功", Toast.LENGTH_SHORT).show();
			progress.setVisibility(View.GONE);
			inputemail_layout.setVisibility(View.GONE);
			already_bangding.setVisibility(View.VISIBLE);
			already_email.setText(email);
			view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		case 3:
			// Applies the server address only while the user has not entered one, then rebuilds
			// the view from it.
			if (!emailEdited) {
				email = (String) msg.obj;
				setView();
			}
			break;
		case 4:
			progress.setVisibility(View.GONE);
			break;
		case 5:
			progress.setVisibility(View.GONE);
			break;
		// Unbound: shows the bind prompt again, clears the address and marks the change for
		// backResult.
		case 6:
			no_bangding.setVisibility(View.VISIBLE);
			already_bangding.setVisibility(View.GONE);
			email = "";
			ismodify = true;
			break;
		}
	}

    /**
     * The server email is passed through message 3 and applied on the main thread unless the user
     * has entered a new address. An empty result
     * list returns without posting, leaving the view built from the intent extra.
     */
    private void getUserInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userinfo");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
					List<UserInfoBean> beans = SelfHelper.getUserInfo(resultItems, resultMap);
					if(beans.size() == 0){
						return;
					}
					// Side effect: the application's name is updated from the first returned bean
					// before the email is posted.
					MainApplication.getInstance().setYsName(beans.get(0).getYsname());
					mHandler.obtainMessage(3, beans.get(0).getEmail()).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(-3);
				}
			}
		});
	}
    
	/**
	 * Always reports RESULT_OK; after an unbind the caller gets email "" with ismodify true.
	 */
	private void backResult() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("email", email);
		returnIntent.putExtra("ismodify", ismodify);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the back key reaches super; backResult has already called
        // finish.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	backResult();
        }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called by CustomHandler after each message.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every message still queued at this point.
		mHandler.removeCallbacksAndMessages(null);
	}
}
