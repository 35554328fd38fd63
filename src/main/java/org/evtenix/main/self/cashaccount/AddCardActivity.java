/*
 * Lets the user enter a cardholder name and a card number, and formats the number into groups of
 * four as it is typed. On submit it checks both fields, strips the spaces from the number and
 * shows a progress dialog. It then passes both values to AccountHelper.addBankCard. If the XMPP
 * connection is down, it first connects on a worker thread. Replies arrive as messages on
 * mHandler, which forwards them through a weak reference to handleMessage: 19 returns the card to
 * the caller through setResult, and -19 and 11 show error toasts. The spacing watcher's fields are
 * written in beforeTextChanged, then onTextChanged, then read in afterTextChanged.
 */
package org.evtenix.main.self.cashaccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.XMPPException;
import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;

/**
 * 添加银行卡
 *
 */
public class AddCardActivity extends YSBaseActivity implements
		View.OnClickListener {
	private Button bankcard_add_btn;
	private EditText cardname_text;
	private EditText cardnumber_text;
	private ImageView clear_accountname;
	private ImageView clear_cardnumber;
	private TextView title;
	private String cardnameString;
	private String cardnumberString;

	private ImageView read_card_number;

	private TextView back_btn;
	private LinearLayout titlebar;
	private TextView addfriend;

	private ProgressDialog progressDialog;
	private Context context;
	private LinearLayout netremind_ll;

	private String mPageName = AddCardActivity.class.getSimpleName();
	/**
	 * Receives replies from AccountHelper and the worker thread; remove and onDestroy clear
	 * messages on this same instance.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Handler管理类，防止内存泄漏
	 *
	 */
	private static class CustomHandler extends Handler {

		/**
		 * Held weakly so queued messages do not keep a finished activity reachable.
		 */
		private WeakReference<AddCardActivity> mActivity;

		public CustomHandler(AddCardActivity aty) {
			mActivity = new WeakReference<AddCardActivity>(aty);
		}

		/**
		 * Forwards only while the activity is still reachable, then drops any other pending
		 * messages with the same what, so one result is handled once.
		 */
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_balance_addcard);
		// Must be assigned before loadView, which looks up the back button, title and addfriend
		// views inside it.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		listenerView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the reminder bar updates after the user comes back from the
		// network settings it opens.
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void loadView() {
		// Set before anything else; onResume and the click handlers use it, and onCreate calls
		// loadView before onResume runs.
		context = this;

		cardname_text = (EditText) findViewById(R.id.cardname_text);
		cardnumber_text = (EditText) findViewById(R.id.cardnumber_text);
		cardnumber_text.getPaint().setFakeBoldText(true);
		bankCardNumAddSpace(cardnumber_text);

		clear_accountname = (ImageView) findViewById(R.id.clear_accountname);
		clear_cardnumber = (ImageView) findViewById(R.id.clear_cardnumber);
		bankcard_add_btn = (Button) findViewById(R.id.bankcard_add_btn);

		read_card_number = (ImageView) findViewById(R.id.read_card_number);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);

		title.setText("添加新银行卡");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
		bankcard_add_btn.setOnClickListener(this);

		read_card_number.setOnClickListener(this);
		clear_accountname.setOnClickListener(this);
		clear_cardnumber.setOnClickListener(this);
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		cardname_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while the field has text; onClick empties the field,
				// which hides the icon again through this watcher.
				if(cardname_text.getText().toString().length()>0){
					clear_accountname.setVisibility(View.VISIBLE);
				}else{
					clear_accountname.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		cardnumber_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(cardnumber_text.getText().toString().length()>0){
					clear_cardnumber.setVisibility(View.VISIBLE);
				}else{
					clear_cardnumber.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}



	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_accountname:
			cardname_text.setText("");
			break;
		case R.id.clear_cardnumber:
			cardnumber_text.setText("");
			break;
		case R.id.read_card_number:
			Toast.makeText(this, "扫描银行卡", Toast.LENGTH_SHORT).show();
			break;
		case R.id.bankcard_add_btn:
			cardnameString = cardname_text.getText().toString();
			cardnumberString = cardnumber_text.getText().toString();
			// Both fields must be non-blank after trimming, otherwise a toast asks for them.
			if(cardnameString.trim().length()!=0 && cardnumberString.trim().length()!=0){
				// The length still counts the group spaces, which are removed only below: "1234"
				// is rejected, while the formatted "1234 5" passes with length 6.
				if(cardnumberString.trim().length()<5){
					Toast.makeText(context, "请输入有效的银行卡号", Toast.LENGTH_SHORT).show();
				}else{
					final AccountHelper helper = new AccountHelper(context);
					// From here cardnumberString holds digits only; this value is sent and later
					// returned by backResult.
					cardnumberString = cardnumberString.trim().replace(" ", "");
					progressDialog = ProgressDialog.show(context, null,
							"请稍后...    ");
					// Cancelling only hides the dialog; the request continues, and its reply still
					// reaches handleMessage.
					progressDialog.setCancelable(true);
					// connect() is a blocking network call, so it runs off the main thread, and
					// addBankCard follows on that thread once connected; an already connected
					// session sends the request directly.
					if (!XmppConnectionManager.getConnection(context).isConnected()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									XmppConnectionManager.getConnection(context).connect();
									helper.addBankCard(cardnameString, cardnumberString,
											mHandler);
								} catch (XMPPException e) {
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									// Routes to case 11 of handleMessage, which shows the timeout
									// toast on the main thread.
									mHandler.sendEmptyMessage(11);
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						helper.addBankCard(cardnameString, cardnumberString,
								mHandler);
					}
				}
			}else{
				Toast.makeText(this, "持卡人姓名或卡号不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread through CustomHandler, and every handled case dismisses the dialog
	 * first. On 19 it finishes with a result; on -19 and 11 it stays on this screen so the user
	 * can retry.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 19:
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
			backResult();
			break;

		case -19:
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			Toast.makeText(context, "添加失败，请重试", Toast.LENGTH_SHORT).show();
			break;

		case 11:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT)
					.show();

			break;

		default:
			break;
		}
	}

	/**
	 * 返回结果
	 */
	private void backResult() {
		// The caller receives the name as typed under "cardmaster" and the space-free number under
		// "cardno".
		Intent returnIntent = new Intent();
		returnIntent.putExtra("cardmaster", cardnameString);
		returnIntent.putExtra("cardno", cardnumberString);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * State shared by the spacing watcher: old length and old space count (konggeNumberB), new
	 * length, the working buffer and the reformat flag.
	 */
	int beforeTextLength = 0;
	int onTextLength = 0;
	boolean isChanged = false;
	int location = 0;// 记录光标的位置
	private char[] tempChar;
	private StringBuffer buffer = new StringBuffer();
	int konggeNumberB = 0;

	private void bankCardNumAddSpace(final EditText mEditText){
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Reformats only when the length changed and is over 3. When setText below
				// re-enters this watcher, isChanged is still true, so this branch resets it and
				// the nested afterTextChanged does nothing, which stops an endless loop.
				if (onTextLength != beforeTextLength && onTextLength > 3 && isChanged == false) {
					isChanged = true;
				} else {
					isChanged = false;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = mEditText.getSelectionEnd(); // 当前输入光标的位置
					int index = 0;
					// Removes every space; index advances only when nothing was deleted, because a
					// deletion shifts the next character into the same index.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					// Each inserted space shifts later digits right by one, so positions 4, 9, 14
					// and 19 give a gap after every four digits: "12345678" becomes "1234 5678".
					while (index < buffer.length()) {
						// 输入银行卡时，每4个，间距显示
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// The cursor moves right by the number of added spaces. Typing a fifth digit
					// after "1234" gives B=0 and C=1, so the cursor moves from 5 to 6, after the
					// "5" in "1234 5". It is never moved left.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String result = buffer.toString();
					// Clamps the cursor into 0..length so setSelection gets a valid position.
					if (location > result.length()) {
						location = result.length();
					} else if (location < 0) {
						location = 0;
					}
					mEditText.setText(result);
					Editable etable = mEditText.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
	}

	public void remove(Message msg) {
		// Removes only messages still queued with this what, not the one being handled.
		mHandler.removeMessages(msg.what);
	}

	protected void onDestroy() {
		super.onDestroy();
		// A null token clears every pending message and callback, so none is delivered after
		// destroy.
		mHandler.removeCallbacksAndMessages(null);
	}
}
