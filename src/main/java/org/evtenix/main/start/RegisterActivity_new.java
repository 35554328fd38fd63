/*
 * Runs a registration screen that checks each entry with the server over XMPP before it creates
 * the account. Focus, text and click listeners start background threads that call requestVerify.
 * That method sends a verify query, polls for the reply and posts a code to handler, which marks
 * the field right or wrong and sets the matching isInvitation, isPhoneNum, isCheckCode or
 * isUserName flag. The register button walks the fields in order and starts AsyncRegister only
 * when every flag and the agreement box are set, while run enforces a 15-second limit on it. Field
 * text is saved to shared preferences as it is typed and restored in onResume, and a Timer drives
 * the resend countdown on the code button through mHandler.
 */
package org.evtenix.main.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Registration;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.share.view.CustomFaqPopuWindow;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReIQ.ReIQType;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * This activity complete register function.	
 */

@SuppressLint("ResourceAsColor")
public class RegisterActivity_new extends Activity implements OnClickListener, Runnable {
	
	/** The xmpp connection. */
	private XMPPConnection connection;
	
	/** The context. */
	private Context context;
	
	/** The invitation edit. */
	private EditText invitation_edit;
	
	/** The username edit. */
	private EditText username_edit;
	
	/** The password edit. */
	private EditText password_edit;
	
	/** The password2 edit. */
	private EditText password2_edit;	

	/** The status textview. */
	private TextView tv_status;
	
	/** The agreement textview. */
	private TextView agreement;
	
	/** The wait ll. */
	private LinearLayout wait_ll;
	
	/** The titlebar. */
	private LinearLayout titlebar;
	
	/** The is agree. */
	private boolean isAgree = false;

	/** The register_result. */
	private int register_result;

	/** The back_btn. */
	private TextView back_btn;
	
	/** The register_btn. */
	private Button register_btn;

	/** The user name. */
	private String userName;
	
	/** The password. */
	private String password;
	
	/** The password2. */
	private String password2;

	/** The agree_cb. */
	private CheckBox agree_cb;
	
	/** The preferences. */
	private SharedPreferences preferences;
	
	/** The editor. */
	private Editor editor;
	
	/** The invita_text. */
	private TextView invita_text;
	
	/** The invita_image. */
	private ImageView invita_image;
	
	/** The username_correct_image. */
	private ImageView username_correct_image;
	
	/** The phone_correct_image. */
	private ImageView phone_correct_image;
	
	/** The verify_correct_image. */
	private ImageView verify_correct_image;
	
	/** The search_contact. */
	private ImageView search_contact;
	
	/** The invitation_number. */
	private String invitationNumber;
	
	/** The invitation. */
	private String invitation;
	
	/** The phone num. */
	private String phoneNum;
	
	/** The phonenum_edit. */
	private EditText phonenum_edit;
	
	/** The checkcode_edit. */
	private EditText checkcode_edit;
	
	/** The check code. */
	private String checkCode;

	/** The username_error_text. */
	private TextView username_error_text;
	
	/** The phone_error_text. */
	private TextView phone_error_text;

	/** The verify_error_text. */
	private TextView verify_error_text;
	
	/** The is invitation. */
	private boolean isInvitation = false;
	
	/** The is check code. */
	private boolean isCheckCode = false;
	
	/** The is phone num. */
	private boolean isPhoneNum = false;
	
	/** The is user name. */
	private boolean isUserName = false;
	
	/** The recLen. */
	private int recLen = 60;  
	
	/** The checkcode_btn. */
	private Button checkcode_btn;
	
	/** The timer. */
	private Timer timer = null;  
	
	/** The task. */
	private TimerTask task = null;  
	/**
	 * Seconds left before a new check code can be requested. It is static, so every instance of
	 * this activity shares it; stopTimer puts it back to 60, and the timer task lowers it by one
	 * per tick.
	 */
	private static int count=60;
	
	/**
	 * While true, the countdown task keeps sleeping in one-second steps before it lowers count.
	 * Nothing shown here sets it to true.
	 */
	private boolean isPause = false;
	
	
	/**
	 * Created anew on each register click, because an AsyncTask instance can be executed only
	 * once; run also needs it so that it can cancel a registration that runs too long.
	 */
	private AsyncRegister asyncTask; 

    /**
     * Popup that shows the register FAQ text, dropped down under invite_faq when that icon is
     * tapped.
     */
    private CustomFaqPopuWindow faq;
	
	private ImageView invite_faq;
	
	/**
	 * Views in the shared title bar: title gets this screen's heading and addfriend is hidden.
	 */
	private TextView title,addfriend;
	
	/**
	 * Builds the screen in a fixed order: init must run first because the listeners use
	 * preferences, editor and connection, and loadView must run before listenerView because the
	 * listeners are attached to the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_register_layout);
		// Found before loadView, because back_btn and title are looked up inside this layout and
		// not in the whole window.
		titlebar =(LinearLayout)findViewById(R.id.titlebar);
		/** initialize*/
		init();
		/** find view by id*/
		loadView();
		/** add listener*/
		listenerView();
	}
	
	/**
	 * Restores the draft the TextWatchers saved, so an interrupted registration refills every
	 * field. A key that was never saved gives an empty string, which leaves the field blank.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		invitation = preferences.getString("invitation_register", "");
		phoneNum = preferences.getString("phonenum_register", "");
		checkCode = preferences.getString("checkcode_register", "");
		userName = preferences.getString("username_register", "");
		password = preferences.getString("password_register", "");
		password2 = preferences.getString("password2_register", "");
		// Setting the text here fires the TextWatchers again; they write the same values back, and
		// the invitation watcher clears isInvitation, so the code has to be checked again.
		invitation_edit.setText(invitation);
		phonenum_edit.setText(phoneNum);
		checkcode_edit.setText(checkCode);
		username_edit.setText(userName);
		password_edit.setText(password);
		password2_edit.setText(password2);
	}

	/**
	 * Cancels the countdown so its Timer thread stops and the shared count goes back to 60 for the
	 * next instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
	}

	/**
	 * This method initialize.
	 */
	private void init(){
		// Keeps the activity as context, so anonymous listeners and the handler can show toasts
		// and start activities.
		context =this;
		((MainApplication) getApplication()).addActivity(this);
		// The connection is fetched once here; checkIsConnected uses this reference to test the
		// link and reconnect.
		connection = XmppConnectionManager.getConnection();
		// Draft values are kept in this private preferences file under the *_register keys.
		// AsyncRegister removes them after a successful registration.
		preferences = this.getSharedPreferences("evtenix_sp",Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * This method find view by id.
	 */
	private void loadView() {
		invitation_edit=(EditText)findViewById(R.id.invitation_edit);
		phonenum_edit=(EditText)findViewById(R.id.phonenum_edit);
		checkcode_edit=(EditText)findViewById(R.id.checkcode_edit);
		username_edit=(EditText) findViewById(R.id.username_edit);
		password_edit=(EditText) findViewById(R.id.password_edit);
		password2_edit=(EditText) findViewById(R.id.password2_edit);
		tv_status =(TextView)findViewById(R.id.tv_status);
		username_error_text = (TextView)findViewById(R.id.username_error_text);
		phone_error_text = (TextView)findViewById(R.id.phone_error_text);
		verify_error_text = (TextView)findViewById(R.id.verify_error_text);
		agreement = (TextView)findViewById(R.id.agreement);
		search_contact =(ImageView)findViewById(R.id.search_contact);
		username_correct_image=(ImageView)findViewById(R.id.username_correct_image);
		phone_correct_image = (ImageView)findViewById(R.id.phone_correct_image);
		verify_correct_image = (ImageView)findViewById(R.id.verify_correct_image);
		checkcode_btn=(Button)findViewById(R.id.checkcode_btn);
		agree_cb=(CheckBox) findViewById(R.id.agree_cb);
		invita_image =(ImageView)findViewById(R.id.invita_image);
		invita_text = (TextView)findViewById(R.id.invita_text);
		wait_ll =(LinearLayout)findViewById(R.id.progressbar);
		register_btn=(Button)findViewById(R.id.register_btn);
		// Looked up inside titlebar, because the back button and the title belong to the title bar
		// layout.
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		
		addfriend = (TextView)findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		
		faq = PopuWindowFactory.produceFAQWindow(this, getString(R.string.register_faq), 12);
		invite_faq=(ImageView) findViewById(R.id.invite_faq);
		
		// Reuses the shared title bar: it gets this screen's heading, shows the back button and
		// hides the add-friend button, which this screen does not use.
		title.setText("注册友说");
		back_btn.setVisibility(View.VISIBLE);
		
		addfriend.setVisibility(View.GONE);
	}
	
	/**
	 * This method add listener.
	 */
	public void listenerView()
	{
		/** Add listener.*/
		search_contact.setOnClickListener(this);
		checkcode_btn.setOnClickListener(this);
		agreement.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		
		// Tapping the small help icon opens the FAQ popup anchored under the icon itself.
		invite_faq.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				faq.showAsDropDown(v);
			}
		});
		
		/** Add content change listener.*/
		invitation_edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, the code is checked with the server as verify type "3"; the
				// result comes back later through handler messages 5 or 6. An empty field sends
				// nothing.
				if(!hasFocus){
					invitation = invitation_edit.getText().toString();
					// Strips spaces inside the text as well as at the ends, so "AB 12" is checked
					// as "AB12". The other fields use the same normalising step.
					invitation=invitation.trim().replace(" ", "");
					if(invitation.length()>0){
						new Thread(new Runnable(){
							@Override
							public void run() {
								if(checkIsConnected()){
									requestVerify("3", invitation, "");
								}
							}
						}).start();
						
					}	
				}
				else{
					// Gaining focus hides the old right or wrong mark, so no stale result shows
					// while the user edits.
					invita_image.setVisibility(View.GONE);
					invita_text.setVisibility(View.GONE);
				}
			}
		});
		
		// Any edit clears isInvitation, so the register button has to verify the code again before
		// it moves on to the phone number.
		invitation_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isInvitation = false;
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				  // Only non-empty text is saved. Clearing the field leaves the last non-empty
				  // value in preferences, and onResume will restore it. The other watchers follow
				  // the same rule.
				  if(s.length() > 0){
					  editor.putString("invitation_register", String.valueOf(s));
					  editor.commit();
				  }
		    }
		});
		
		// Checks the number as it is typed: once it reaches exactly 11 characters and
		// StrUtil.isMobileNO accepts it, a type "2" check starts at once. A shorter or longer
		// entry only hides the marks, and an 11-character entry that fails the format test shows
		// the error at once.
		phonenum_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phoneNum = phonenum_edit.getText().toString();
				phoneNum=phoneNum.trim().replace(" ", "");
				if(phoneNum.length()>0){  
					if(phoneNum.length()==11){
						if(StrUtil.isMobileNO(phoneNum))
						{	
							// Network work runs off the UI thread; requestVerify then reports back
							// through handler codes 3 or 4.
							new Thread(new Runnable(){
								@Override
								public void run() {
									if(checkIsConnected()){
										requestVerify("2", phoneNum, "");
									}
								}
							}).start();
						}
						else
						{
							Toast.makeText(context, " 您输入的号码不正确！", Toast.LENGTH_SHORT).show();	
							phone_correct_image.setBackgroundResource(R.drawable.error);
							phone_correct_image.setVisibility(View.VISIBLE);
							phone_error_text.setText("号码不正确");
							phone_error_text.setVisibility(View.VISIBLE);
						}
					}
					else{
						phone_correct_image.setVisibility(View.GONE);
						phone_error_text.setVisibility(View.GONE);
					}
				}
				else{
					phone_correct_image.setVisibility(View.GONE);
					phone_error_text.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					editor.putString("phonenum_register", String.valueOf(s));
					editor.commit();
				}
		    }		
		});
		
		// The focus-loss check covers lengths the text watcher skips: any non-empty number that
		// fails isMobileNO shows the error, and any number that passes is sent for a type "2"
		// check. An 11-digit valid number is therefore checked again here after the text watcher
		// has checked it.
		phonenum_edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					phoneNum = phonenum_edit.getText().toString();
					phoneNum=phoneNum.trim().replace(" ", "");
					if (phoneNum.length()>0)
					{
						if(!StrUtil.isMobileNO(phoneNum))
						{
							Toast.makeText(context, " 您输入的号码不正确！", Toast.LENGTH_SHORT).show();	
							phone_correct_image.setBackgroundResource(R.drawable.error);
							phone_correct_image.setVisibility(View.VISIBLE);
							phone_error_text.setText("号码不正确");
							phone_error_text.setVisibility(View.VISIBLE);
						}
						else{
							new Thread(new Runnable(){
								@Override
								public void run() {
									if(checkIsConnected()){
										requestVerify("2", phoneNum, "");
									}
								}
							}).start();
						}
					}
				
				}
				else{
					phone_correct_image.setVisibility(View.GONE);
					phone_error_text.setVisibility(View.GONE);
				}
			}
		});
		
		// The check code is verified against the phone number, so both must be non-empty. The
		// request uses type "5", with the code as the value and the number as the third argument,
		// and the answer arrives as handler code 7 or 8.
		checkcode_edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					checkCode = checkcode_edit.getText().toString();
					phoneNum = phonenum_edit.getText().toString();
					checkCode=checkCode.trim().replace(" ", "");
					phoneNum=phoneNum.trim().replace(" ", "");
					if(checkCode.length()>0 && phoneNum.length()>0){
						new Thread(new Runnable(){
							@Override
							public void run() {
								if(checkIsConnected()){
									requestVerify("5", checkCode, phoneNum);
								}
							}
						}).start();
					}
				}
				else{
					verify_correct_image.setVisibility(View.GONE);
					verify_error_text.setVisibility(View.GONE);
				}
			}
		});
		
		checkcode_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					  editor.putString("checkcode_register", String.valueOf(s));
					  editor.commit();
				 }
	    	}
		});
		
		
		// A username is sent for a type "1" availability check only when StrUtil.isCharStart
		// accepts it. Otherwise the error mark and text appear, and tapping the mark clears the
		// field.
		username_edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					userName=username_edit.getText().toString();
					userName=userName.trim().replace(" ", "");
					if(userName.length()>0)
					{
						if(StrUtil.isCharStart(userName))
						{							
							new Thread(new Runnable(){
								@Override
								public void run() {
									if(checkIsConnected()){
										requestVerify("1", userName, "");
									}
								}
							}).start();
						}
						else
						{
							Toast.makeText(context, "用户名必须以字母开头,5~12位长度", Toast.LENGTH_SHORT).show();	
							username_correct_image.setBackgroundResource(R.drawable.error);
							username_correct_image.setVisibility(View.VISIBLE);
							username_correct_image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									username_edit.setText("");
									username_correct_image.setVisibility(View.GONE);
									username_error_text.setVisibility(View.GONE);
								}
							});
							username_error_text.setText("字母开头,5~12位");
							username_error_text.setVisibility(View.VISIBLE);
						}
					}
				}
				else{
					username_correct_image.setVisibility(View.GONE);
					username_error_text.setVisibility(View.GONE);
				}
			}
		});
		
		username_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					  editor.putString("username_register", String.valueOf(s));
					  editor.commit();
				  }
		    }
		});
		
		// LengthFilter stops typing past 20 characters, so the length check in the focus listeners
		// mostly catches passwords shorter than 6.
		password_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		password2_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		
		// Only warns with a toast here. The length rule is enforced again in the register click
		// handler, which refuses passwords outside 6 to 20 characters.
		password_edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus)
				{
					password =  password_edit.getText().toString();
					password=password.trim().replace(" ", "");
					if(password.length()>0)
					{
						if(password.length()<6 || password.length()>20)
						{
							Toast.makeText(context, "亲。。密码长度为6~20位哦！", Toast.LENGTH_SHORT).show();	
						}
					}
				}
			}
		});
		
		password_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					  editor.putString("password_register", String.valueOf(s));
					  editor.commit();
				  }
		    }
		});
		
		
		password2_edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus)
				{
					password2 =  password2_edit.getText().toString();
					password2=password2.trim().replace(" ", "");
					if(password2.length()>0)
					{
						if(password2.length()<6 || password2.length()>20)
						{
							Toast.makeText(context, "亲。。密码长度为6~20位哦！", Toast.LENGTH_SHORT).show();	
						}
					}
				}
			}
		});
		
		password2_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					  editor.putString("password2_register", String.valueOf(s));
					  editor.commit();
				  }
		    }
		});
		
		// isAgree mirrors the checkbox; the last step of the register click needs it to be true.
		agree_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if(isChecked)
				{
					isAgree=true;
				}
				else
				{
					isAgree=false;
				}
			}
		});
		
		// Tapping the invitation mark empties the field; its text watcher then clears
		// isInvitation, and the hide calls remove the marks.
		invita_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//Clear invitation code
				invitation_edit.setText("");
				invita_image.setVisibility(View.GONE);
				invita_text.setVisibility(View.GONE);
			}
		});
		
		phone_correct_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				phonenum_edit.setText("");
				phone_correct_image.setVisibility(View.GONE);
				phone_error_text.setVisibility(View.GONE);
			}
		});
		
		verify_correct_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				checkcode_edit.setText("");
				verify_correct_image.setVisibility(View.GONE);
				verify_error_text.setVisibility(View.GONE);
			}
		});
		
		username_correct_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				username_edit.setText("");
				username_correct_image.setVisibility(View.GONE);
				username_error_text.setVisibility(View.GONE);
			}
		});

	}

	
	/**
	 * @param v The target View
	 * The onclick event listener.
	 */
	public void onClick(View v) {
		// The register case is a chain of gates in the order invitation, phone, check code,
		// username, password, agreement. At the first field not yet verified, it starts that
		// field's server check and stops, so the user taps again once the handler has set the
		// flag. For example, with a verified invitation and an unverified phone, the first tap
		// sends a type "2" check, handler code 3 sets isPhoneNum, and the next tap moves on to the
		// check code.
		switch (v.getId()) {	
		
		//click the button confirm input all information is correct.
		case R.id.register_btn:
			asyncTask = new AsyncRegister();
			// -1 means "no result yet". run polls for this value to decide whether the
			// registration has timed out, and doInBackground replaces it with 0 to 3.
			register_result = -1;
			invitation=invitation_edit.getText().toString();
			userName=username_edit.getText().toString();
			phoneNum=phonenum_edit.getText().toString();
			checkCode=checkcode_edit.getText().toString();
			password=password_edit.getText().toString();
			password2=password2_edit.getText().toString();
			invitation=invitation.trim().replace(" ", "");
			userName=userName.trim().replace(" ", "");
			phoneNum=phoneNum.trim().replace(" ", "");
			checkCode=checkCode.trim().replace(" ", "");
			password=password.trim().replace(" ", "");
			password2=password2.trim().replace(" ", "");
			// Every value is read again and normalised from the fields, so the checks use what is
			// shown now and not what the focus listeners last saw.
			if(invitation.equals(""))
			{
				Toast.makeText(this, getString(R.string.register_activity_invitation_null), Toast.LENGTH_SHORT).show();	
			}
			else
			{
				if(!isInvitation)
				{
					new Thread(new Runnable(){
						@Override
						public void run() {
							if(checkIsConnected()){
								requestVerify("3", invitation, "");
							}
						}
					}).start();
				}
				else
				{
					if(phoneNum.equals("")){
						Toast.makeText(this, getString(R.string.register_activity_phone_null), Toast.LENGTH_SHORT).show();	
					}
					else
					{
						if(StrUtil.isMobileNO(phoneNum)){
							if(!isPhoneNum){
								new Thread(new Runnable(){
									@Override
									public void run() {
										if(checkIsConnected()){
											requestVerify("2", phoneNum, "");
										}
									}
								}).start();
							}
							else
							{	
								if(checkCode.equals(""))
								{
									Toast.makeText(this, getString(R.string.register_activity_checkcode_null), Toast.LENGTH_SHORT).show();	
								}
								else
								{
									if(!isCheckCode){
										new Thread(new Runnable(){
											@Override
											public void run() {
												if(checkIsConnected()){
													requestVerify("5", checkCode, phoneNum);
												}
											}
										}).start();
									}
									else
									{
										if(userName.equals(""))
										{
											Toast.makeText(this, "友说号不能为空！", Toast.LENGTH_SHORT).show();	
										}
										else if(!StrUtil.isCharStart(userName)){
											Toast.makeText(this, "友说号为字母开头，5~12位", Toast.LENGTH_SHORT).show();
										}
										else {
											if(!isUserName){
												new Thread(new Runnable(){
													@Override
													public void run() {
														if(checkIsConnected()){
															requestVerify("1", userName, "");
														}
													}
												}).start();
											}
											else
											{
												if(password.equals("")||password2.equals(""))
												{
													Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();	
												}
												else
												{
													// Both passwords must be 6 to 20 characters after
													// spaces are removed; for example, "abc 12" becomes
													// "abc12", which has 5 characters and is refused.
													if(password.length()<6|| password2.length()<6 || password.length()>20 || password2.length()>20)
													{
														Toast.makeText(context, "亲。。密码长度为6~20位哦！", Toast.LENGTH_LONG).show();	
													}
													else
													{
														if(!password.equals(password2)){	
															Toast.makeText(this, getString(R.string.register_activity_different), Toast.LENGTH_SHORT).show();
														}
														else
														{
															if(!isAgree){
																Toast.makeText(this, "亲。。你需要阅读和同意友说使用协议才能注册哦！", Toast.LENGTH_SHORT).show();
															}
															else{
																	// Shows the progress view, runs the registration in
																	// the background, and starts this activity's run
																	// method as a watchdog that cancels the task if no
																	// result is set within 15 seconds.
																	wait_ll.setVisibility(View.VISIBLE);
																	asyncTask.execute(0);
																	new Thread(this).start();
															}												
														}
													}
												}
											}
										}
									}
								}
							}
						}
						else
						{
							Toast.makeText(this, "号码有误！", Toast.LENGTH_SHORT).show();	
						}
					}
				}
			}
			break;
		//手机页面回退
		case R.id.reg_back_btn:
			// Hides the soft keyboard before it leaves, then opens the login screen and closes
			// this one.
			KeyBoardUtils.hidden(this);
			startActivity(new Intent(context,LoginOtherActivity.class ));
			finish();
			break;
		//get phone number to get invitation code
		case R.id.search_contact:
			invita_image.setVisibility(View.GONE);
			invita_text.setVisibility(View.GONE);
			// Opens the contacts picker; the chosen contact comes back in onActivityResult, which
			// fills the invitation field from that contact's phone numbers.
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI), 0);
			break;

	    //Get verify code
		case R.id.checkcode_btn:
			// A check code can be requested only after the phone number has passed its server
			// check (handler code 3).
			if(isPhoneNum){
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(checkIsConnected()){
							// The toast and the timer are started through handler.post, because a
							// Toast has to be created on the UI thread and this code runs on a
							// worker thread. The countdown starts before the type "4" request, and
							// handler code 10 stops it if the server reports failure.
							handler.post(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(context, "验证码已经发送", Toast.LENGTH_LONG).show();
									startTimer();
								}
							});
							requestVerify("4", phoneNum, "");
						}
					}
				}).start();
			}
			else 
			{
				// If isPhoneNum is false but the number has a valid format, the user is asked to
				// verify the number first; otherwise the number-format error is shown.
				if(StrUtil.isMobileNO(phoneNum))
				{
					
					Toast.makeText(context, "请验证手机号码!", Toast.LENGTH_LONG).show();
				}
				else {
					if(!StrUtil.isMobileNO(phoneNum)){
						Toast.makeText(context, "手机号码不正确！", Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_LONG).show();
					}				
				}
			}	
			break;

		//Read the service of agreement
		case R.id.agreement:
			startActivity(new Intent(this, RegisterAgreementActivity.class));
			break;

		default:
			break;
		}
	}
		
	/**
	 * @return true if xmpp connected,else false.
	 */
	private boolean checkIsConnected(){
		// Assumes the link is up, and reconnects only when it is down. Handler code 11 reports the
		// drop and code 12 a successful reconnect; an XMPPException during connect makes the
		// result false. Callers run it on worker threads because connect blocks.
		boolean isConnected = true;	
		if(!connection.isConnected()) {
			handler.sendEmptyMessage(11);
			try {
				connection.connect();
				handler.sendEmptyMessage(12);
			} catch (XMPPException e) {
				isConnected = false ;
				e.printStackTrace();
			}
		}
		return isConnected;
	}

	/**
	 * Runs on the UI thread, where worker threads send their results. Codes 1 to 8 come in pairs
	 * from requestVerify, an odd code meaning the server accepted the value and an even code
	 * meaning it refused it, and each pair sets one of the isUserName, isPhoneNum, isInvitation or
	 * isCheckCode flags that the register button reads.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
			switch (msg.what) {
			// Sent by requestVerify after 5 seconds without a reply, and by run after 15 seconds
			// without a registration result; it hides the progress view and reports a timeout.
			case 0:
				wait_ll.setVisibility(View.GONE);
				Toast.makeText(context, getString(R.string.register_activity_connect_timeout),Toast.LENGTH_SHORT).show();
				break;
			case 1:
				username_correct_image.setBackgroundResource(R.drawable.register_correct);
				username_correct_image.setVisibility(View.VISIBLE);
				username_error_text.setVisibility(View.GONE);
				isUserName = true;
				break;
			case 2:
				username_correct_image.setBackgroundResource(R.drawable.error);
				username_correct_image.setVisibility(View.VISIBLE);
				username_error_text.setText("该用户已被注册");
				username_error_text.setVisibility(View.VISIBLE);
				isUserName = false;
				break;
			case 3:
				phone_correct_image.setBackgroundResource(R.drawable.register_correct);
				phone_correct_image.setVisibility(View.VISIBLE);
				phone_error_text.setVisibility(View.GONE);
				isPhoneNum = true;
				break;
			case 4:
				phone_correct_image.setBackgroundResource(R.drawable.error);
				phone_correct_image.setVisibility(View.VISIBLE);
				phone_error_text.setText("该手机号已被注册");
				phone_error_text.setVisibility(View.VISIBLE);
				isPhoneNum = false;
				break;
			case 5:
				invita_image.setBackgroundResource(R.drawable.register_correct);
				invita_image.setVisibility(View.VISIBLE);
				invita_text.setVisibility(View.GONE);
				isInvitation = true;
				break;
			case 6:
				invita_image.setBackgroundResource(R.drawable.error);
				invita_image.setVisibility(View.VISIBLE);
				invita_text.setText("推荐码错误");
				invita_text.setVisibility(View.VISIBLE);
				isInvitation = false;
				break;
			case 7:
				verify_correct_image.setBackgroundResource(R.drawable.register_correct);
				verify_correct_image.setVisibility(View.VISIBLE);
				verify_error_text.setVisibility(View.GONE);
				isCheckCode = true;
				break;
			case 8:
				verify_correct_image.setBackgroundResource(R.drawable.error);
				verify_correct_image.setVisibility(View.VISIBLE);
				verify_error_text.setText("验证码错误");
				verify_error_text.setVisibility(View.VISIBLE);
				isCheckCode = false;
				break;

			// A failed check-code request: the button is enabled again and its label and
			// background restored, and stopTimer ends the countdown and resets count to 60.
			case 10:
				Toast.makeText(context, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
				checkcode_btn.setClickable(true);
				checkcode_btn.setText("获取验证码");
				checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
				stopTimer();
				break;
			case 11:
				Toast.makeText(context, "网络连接已断开！", 30).show();
				break;
			case 12:
				Toast.makeText(context, "连接成功！", 500).show();
				break;
			
			/**Register to server success, jump to registerdetailinfo.*/
			case 13:
				Intent intent = new Intent();
				intent.setClass(context, RegisterDetailInfoActivity.class);
				intent.putExtra("username", userName);
				intent.putExtra("password", password);
				intent.putExtra("phonenum", phoneNum);
				startActivity(intent);
				finish();
				break;
			}	
			
		}
	};
		
	/** This new thread for send*/
	@Override
	public void run() {
		// Watchdog started next to AsyncRegister. It wakes every 1.5 seconds and stops as soon as
		// register_result leaves -1. If the value is still -1 after more than 15 seconds (about
		// the tenth wake-up, at 15.0 seconds plus), it cancels the task and sends handler code 0.
		boolean flag = true;
		long startTime = System.currentTimeMillis();
		while(flag)
		{
		try {
				Thread.sleep(1500);
				if(register_result == -1)
				{
					if(System.currentTimeMillis()-startTime>15000)
					{
						flag = false;
						asyncTask.cancel(true);
						handler.sendEmptyMessage(0);
					} 
				}
				else
				{
					flag = false;
				}
			} catch (Exception e) {
				// Any exception, including an interrupt during sleep, ends the watch without
				// cancelling the task.
				e.printStackTrace();
				flag = false;
				break;
			} 
		}
	}

	/**
	 *select contact info include name and phone number.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);

	      // Only a completed pick is handled; a cancelled picker returns another result code and
	      // nothing changes.
	      if (resultCode == RESULT_OK) {
	         ContentResolver reContentResolverol = getContentResolver();
	         Uri contactData = data.getData();
	         @SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
	         cursor.moveToFirst();
	         String num = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	       
	         //get list of all phone numbers of contact
	         Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	        		 null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + num, null, null);
	         ArrayList<String> list=new ArrayList<String>();  
	         while (phone.moveToNext()) {

	        	 // Each phone row's "data1" column is cleaned with StrUtil.replaceBlank, so the
	        	 // list holds one entry per stored number.
	        	 invitationNumber = phone.getString(phone.getColumnIndex("data1"));
	        	 invitationNumber=StrUtil.replaceBlank(invitationNumber);
	        	 list.add(invitationNumber);
							
	         }
			 phone.close();
			 // With several numbers, a dialog lets the user pick one. With one number it is used
			 // directly, and each path fills the invitation field and starts a type "3" check.
			 if(list.size()>1){
					final CharSequence[] items=new CharSequence[list.size()];
					for(int i=0;i<list.size();i++){
						items[i]=list.get(i);
					}
				    AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    builder.setTitle("选择一个号码为推荐人");
				    builder.setItems(items, new DialogInterface.OnClickListener() {
				        @Override
						public void onClick(DialogInterface dialog, int item) {
				            //set invitation code
							invitation_edit.setText(items[item]);
							invitation= invitation_edit.getText().toString();
							if(invitation.length()>0){
								new Thread(new Runnable(){
									@Override
									public void run() {
										if(checkIsConnected()){
											requestVerify("3", invitation, "");
										}
									}
								}).start();
							}
				        }
				    });
				    AlertDialog alert = builder.create();
				    alert.show();
				}
				else{
					//set invitation code
				    invitation_edit.setText(invitationNumber);
				    // The value is read back from the field after setText, so it matches what the
				    // field now holds.
				    invitation= invitation_edit.getText().toString();
				    if(invitation.length()>0){
						new Thread(new Runnable(){
							@Override
							public void run() {
								if(checkIsConnected()){
									requestVerify("3", invitation, "");
								}
							}
						}).start();
				    }				
				}
	      }
	}
	
	/**
	 * Sends a Smack Registration IQ of type SET carrying the name, password, phoneNum and
	 * invitation fields, then waits for the reply with the same packet ID, up to
	 * SmackConfiguration's reply timeout. It returns 0 when no reply arrives, 1 on a RESULT reply,
	 * 2 when the error text is "conflict(409)", and 3 for any other error. It blocks, so it is
	 * called only from AsyncRegister.doInBackground.
	 */
	@SuppressLint("HandlerLeak")
	public int register(String name,String pw)
	{
		Registration reg = new Registration();			
		reg.setType(IQ.Type.SET);		
		reg.setTo("chatserver.example");
		reg.setAttributes(new HashMap<String, String>());
		reg.getAttributes().put("username", name);
		reg.getAttributes().put("password", pw);
		reg.getAttributes().put("name", name);
		reg.getAttributes().put("phonenum", phoneNum);
		reg.getAttributes().put("typeid", "0");
		reg.getAttributes().put("invitecode",invitation);
		reg.getAttributes().put("android", "createUser_android");
		// The collector is created before sending, so a fast reply cannot arrive before anything
		// is listening for it. Matching both the packet ID and the IQ class picks out this reply
		// alone.
		PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()),
				new PacketTypeFilter(IQ.class));
		PacketCollector collector = XmppConnectionManager.getConnection().createPacketCollector(filter);
		XmppConnectionManager.getConnection().sendPacket(reg);
		IQ result = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// Cancelling the collector removes it from the connection once the wait ends, whether or
		// not a reply came.
		collector.cancel();
		
		int result_type = 0;
		if (result == null) 
		{
			Log.e("RegistActivity", "No response from server.");
		} 
		else if(result.getType() == IQ.Type.RESULT) 
		{
			Log.e("register", "REGISTER SUCCESS");  
			result_type = 1;
		}              
		else if (result.getError().toString().equalsIgnoreCase("conflict(409)")) 
		{
			Log.e("RegistActivity", "IQ.Type.ERROR: " + result.getError().toString());
			result_type = 2;
		} 
		else 
		{
			Log.e("RegistActivity", "IQ.Type.ERROR: " + result.getError().toString());
			result_type = 3;
		}
		return result_type;
	}
	
	/**
	 * Send message to server,judge the method of registration.
	 */
	private void requestVerify(String type, String value, String phone){
		// Sends a "registing_verify" GET query whose single item carries type, value and phonume,
		// then polls on a new thread for the reply with the same packet ID. Types map to handler
		// codes: "1" username gives 1 or 2, "2" phone gives 3 or 4, "3" invitation gives 5 or 6,
		// "5" check code gives 7 or 8, and "4" (send a code) gives 10 only on failure.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("action", "registing_verify");
		final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQType.ysreg);
		reIQ.setTo("chatserver.example");
		reIQ.setType(Type.GET);
		Map<String,Object> itMap = new HashMap<String, Object>();
		itMap.put("type", type);
		itMap.put("value", value);
		itMap.put("phonume", phone);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ);
		
		// The wait runs on its own thread, so the caller's thread is not blocked; it polls every
		// 300 ms and gives up with handler code 0 after more than 5 seconds.
		new Thread(new Runnable(){
			@Override
			public void run() {
				ReIQ packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				long oritime = System.currentTimeMillis();
				while(packet==null){
					if((System.currentTimeMillis()-oritime)>5000){
						handler.sendEmptyMessage(0);
						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				}				
				Map<String, Object> packetmap = packet.getMap();
				List<ReItem> items = packet.getItems();
				// Only the first item of a reply whose action is "registing_verify" is read; any
				// other reply is dropped without a message.
				if("registing_verify".equals(packetmap.get("action"))){
					if(items.size()>0){
						ReItem item = items.get(0);
						if("1".equals(item.getMap().get("type"))){
							if("true".equals(item.getMap().get("result")))
							handler.sendEmptyMessage(1);
							else
							handler.sendEmptyMessage(2);
						}
						if("2".equals(item.getMap().get("type"))){
							if(("true").equals(item.getMap().get("result")))
							handler.sendEmptyMessage(3);
							else
							handler.sendEmptyMessage(4);
						}
						if("3".equals(item.getMap().get("type"))){
							if("true".equals(item.getMap().get("result")))
							handler.sendEmptyMessage(5);
							else
							handler.sendEmptyMessage(6);
						}
						if("5".equals(item.getMap().get("type"))){
							if("true".equals(item.getMap().get("result")))
							handler.sendEmptyMessage(7);
							else
							handler.sendEmptyMessage(8);
						}
						// A successful send is not reported, because the countdown already started
						// when the request went out; only a refusal sends code 10.
						if("4".equals(item.getMap().get("type"))){
							if(!"true".equals(item.getMap().get("result")))
							handler.sendEmptyMessage(10);
						}
					}
				}			
			}
		}).start();
	}
	
	@SuppressWarnings("unused")
	private void saveUserInfoToServer(String username, String phonenum,String invitecode,String icon,String sex,String dimensionFile,String socalshare,
			String typeid,String name, String userid,String realname,String address,String city,String district,String signature){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("action", "user_register");
		final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQType.ysreg);
		reIQ.setTo("chatserver.example");
		reIQ.setType(Type.SET);
		Map<String,Object> itMap = new HashMap<String, Object>();
		itMap.put("username", username);
		itMap.put("phonenum", phonenum);
		itMap.put("invitecode", invitecode);
		itMap.put("icon", icon);
		itMap.put("sex", sex);
		itMap.put("dimensionFile", dimensionFile);
		itMap.put("socalshare", socalshare);
		itMap.put("typeid",typeid);
		itMap.put("name", name);
		itMap.put("userid", userid);
		itMap.put("realname", realname);
		itMap.put("district", district);
		itMap.put("signature", signature);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ);
		new Thread(new Runnable(){
			@Override
			public void run() {
				ReIQ packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				long oritime = System.currentTimeMillis();
				while(packet==null){
					if((System.currentTimeMillis()-oritime)>5000){
						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				}					
				@SuppressWarnings("unused")
				Map<String, Object> packetmap = packet.getMap();
				@SuppressWarnings("unused")
				List<ReItem> items = packet.getItems();
				handler.sendEmptyMessage(13);
			}
		}).start();
	}
	
	/**
	 * Separate from handler: here code 5 means a countdown tick and calls updateTextView on the UI
	 * thread, while in handler code 5 means a valid invitation.
	 */
	@SuppressLint("HandlerLeak")
	public  Handler mHandler =  new Handler() {
		@SuppressWarnings("deprecation")
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				updateTextView();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Starts the one-second countdown at most once: an existing task makes the call return, so
	 * repeated taps do not stack timers. The first tick comes after one second.
	 */
	private void startTimer(){
		if(task != null){
			return;
		}
		if(timer == null){
			timer = new Timer();   
		}
		if(task == null){  
			task = new TimerTask(){   
	        	public void run() {  
	        		// Each tick first asks mHandler to redraw the button with the current count,
	        		// then waits one second before lowering it. The button therefore shows 60
	        		// first, and the tick that shows 0 is the one that ends the countdown.
	        		sendMessage(5);
	        		do {
	        			try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {

						}
	        		} while(isPause);
	        		// The decrement holds the same lock as stopTimer and happens only while this
	        		// task is still the current one, so a tick that was already running when
	        		// stopTimer reset count to 60 cannot lower the new value.
	        		synchronized (RegisterActivity_new.this) {
	        			if (RegisterActivity_new.this.task == this) {
	        				count--;
	        			}
	        		}
	        	}   
	        };   
		}
	    
    	if(timer != null && task != null)
    		timer.schedule(task, 1000, 1000);    
	}
	
	/**
	 * Runs on the UI thread for each tick. While count is above 0, the button is disabled, gray,
	 * and shows the seconds left; at 0 it is enabled again, its label and selector are restored,
	 * and stopTimer resets count.
	 */
	private void updateTextView(){
		checkcode_btn.setText(String.valueOf(count));
		if(count!=0){	
			checkcode_btn.setClickable(false);
			checkcode_btn.setText(count+"秒可重发");
			checkcode_btn.setBackgroundColor(getResources().getColor(R.color.gray3));
		}else{
			checkcode_btn.setClickable(true);
			checkcode_btn.setText("获取验证码");
			checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
			stopTimer();
		}
	}
	
	/**
	 * Synchronized on the activity, like the task's decrement. Clearing both fields lets a later
	 * startTimer build a fresh Timer and task, because a cancelled java.util.Timer cannot schedule
	 * anything again.
	 */
	private synchronized void stopTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(task != null){
			task.cancel();
			task = null;
		}  
		count = 60;
	}
	
	/**
	 * Called from the Timer thread; Message.obtain takes a pooled message addressed to mHandler,
	 * so the UI work happens on the main thread.
	 */
	public void sendMessage(int id){   
		if (mHandler != null) {      
			Message message = Message.obtain(mHandler, id);       
			mHandler.sendMessage(message);
		}
	}
	/**
	 * Runs register off the UI thread. doInBackground records the outcome in register_result,
	 * which also stops the watchdog in run, and onPostExecute acts on it on the UI thread.
	 */
	public class AsyncRegister extends AsyncTask<Integer, Integer, Integer> {

      @Override
      protected void onPreExecute()
      {
           super.onPreExecute();
           
      }
      
      @SuppressLint({ "ShowToast", "ShowToast" })
	@Override
	protected Integer doInBackground(Integer... params) {         	  
			// When the connection cannot be made, the result is 0, the same as no reply from the
			// server, and onPostExecute reports it as a connection failure.
			if(checkIsConnected()){ //Register to server
				switch(register(userName,password))
				{
					case 0:
						register_result=0;
						break;
					//Register to server success
					case 1:			
						register_result=1;
						break;

					//User already exist!
					case 2:
						register_result=2;
						break;
					//Register to server fail
					case 3:
						register_result=3;
						break;
					default:
						break;
				}
			}
			else
			{
				register_result=0;
			}
         	return register_result;
      }
      
      /**
       *  @param result
       *  @see android.os.AsyncTask#onPostExecute(java.lang.Object)
       */
      //thread end
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			switch(result)
			{
				case 0:
					wait_ll.setVisibility(View.GONE);
					Toast.makeText(context, getString(R.string.register_activity_connect_fail),Toast.LENGTH_SHORT).show();
					break;
				// Success opens the detail screen with the username, password and phone number,
				// removes every saved *_register draft so onResume will not refill a finished
				// form, and closes this screen with RESULT_OK.
				case 1:
					Toast.makeText(context, getString(R.string.register_activity_success),Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(context, RegisterDetailInfoActivity.class);
					intent.putExtra("username", userName);
					intent.putExtra("password", password);
					intent.putExtra("phonenum", phoneNum);
					startActivity(intent);
					editor.remove("invitation_register");
					editor.remove("phonenum_register");
					editor.remove("checkcode_register");
					editor.remove("username_register");
					editor.remove("password_register");
					editor.remove("password2_register");
					editor.commit();
					setResult(RESULT_OK);
					finish();	
					break;
					
				// Result 2 comes from a "conflict(409)" error, meaning the name is already taken;
				// results 0, 2 and 3 all hide the progress view so the user can try again.
				case 2:
					wait_ll.setVisibility(View.GONE);
					Toast.makeText(context, getString(R.string.register_activity_isexist),Toast.LENGTH_SHORT).show();
					break;
					
				case 3:
					wait_ll.setVisibility(View.GONE);
					Toast.makeText(context, getString(R.string.register_activity_fail),Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(context, "网络连接已断开！",Toast.LENGTH_LONG).show();
					break;
					
				default:
					break;
			}
	  }
   }
	
}
