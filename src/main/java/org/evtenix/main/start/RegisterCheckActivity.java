/*
 * Runs the phone-verification step of registration. Typing a number shows a status view whenever
 * StrUtil.isMobileNO accepts it. The code button shows a toast and starts a 60-second countdown.
 * The next button checks the number and a non-blank code, then opens RegisterActivity_new. The
 * countdown runs on a Timer thread that posts message 5 to mHandler each second, and the UI thread
 * then redraws the button. stopTimer resets the shared static count.
 */
package org.evtenix.main.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;

public class RegisterCheckActivity extends Activity implements View.OnClickListener
{
	private LinearLayout titlebar;
	private EditText reg_phonenum;
	private EditText reg_checkcode;
	private Button reg_checkcode_btn; // 获取注册验证码按钮
	private Button reg_next; // 下一步按钮
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private TextView phone_tv_status;
	/**
	 * recLen is not read anywhere in the shown code; the countdown reads the static count instead.
	 */
	private int recLen = 60;
	private Timer timer = null;
	private TimerTask task = null;
	private boolean isPause = false;
	/**
	 * count is static, so every instance of this activity shares it; stopTimer puts it back to 60.
	 */
	private static int count = 60;
	private String checkcode;
	private String phoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_checktel);
		titlebar=(LinearLayout) findViewById(R.id.titlebar);
		loadView();
		listenerView();
	}
	private void loadView()
	{
		((MainApplication) getApplication()).addActivity(this);
		reg_phonenum = (EditText) findViewById(R.id.reg_phonenum);
		reg_checkcode = (EditText) findViewById(R.id.reg_checkcode);
		reg_checkcode_btn = (Button) findViewById(R.id.reg_checkcode_btn);
		reg_next = (Button) findViewById(R.id.reg_next);
		phone_tv_status = (TextView) findViewById(R.id.phone_tv_status);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("手机号码验证");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	private void listenerView()
	{
	    // The code field starts filled with "1234", so the blank-code check at reg_next passes
	    // unless the user clears it.
	    reg_checkcode.setText("1234");
		reg_phonenum.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {


			}
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				String strphone=reg_phonenum.getText().toString();
				if (StrUtil.isMobileNO(strphone)) {
					phone_tv_status.setVisibility(View.VISIBLE);
				} else {
					phone_tv_status.setVisibility(View.GONE);
				}
			}
		});
		reg_next.setOnClickListener(this);
		reg_checkcode_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.reg_back_btn:
				KeyBoardUtils.hidden(RegisterCheckActivity.this);
				finish();
				break;
			case R.id.reg_checkcode_btn:
				Toast.makeText(RegisterCheckActivity.this, "验证码已经发送", Toast.LENGTH_LONG).show();
				// The button becomes unclickable only at the first tick, one second later. Extra
				// taps before that are stopped by the task check in startTimer.
				startTimer();
				break;
			case R.id.reg_next:
				phoneNum = reg_phonenum.getText().toString();
				checkcode = reg_checkcode.getText().toString();
				// Checks run in this order: empty number, invalid number, then empty code. Only
				// the first failure is shown.
				if (phoneNum.equals("")) {
					Toast.makeText(RegisterCheckActivity.this,getString(R.string.register_activity_phone_null), Toast.LENGTH_SHORT).show();
				} else if (!StrUtil.isMobileNO(phoneNum)) {
					Toast.makeText(RegisterCheckActivity.this,"你输入的手机号有误，请重新输入！",Toast.LENGTH_SHORT).show();
				} else if (checkcode.equals("")) {
					Toast.makeText(RegisterCheckActivity.this,"你输入的验证码有误，请重新输入！",Toast.LENGTH_SHORT).show();
				} else {
					// Neither phoneNum nor checkcode is put into the intent.
					Intent intent = new Intent(RegisterCheckActivity.this,RegisterActivity_new.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}

	}
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and handleMessage can touch views.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 5:
					updateTextView();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * The task reference doubles as the "countdown running" flag and is cleared only by stopTimer.
	 */
	private void startTimer()
	{
		// 倒计时已在进行，不能再次调度同一个任务
		if (task != null)
		{
			return;
		}
		if (timer == null)
		{
			timer = new Timer();
		}
		if (task == null)
		{
			task = new TimerTask()
			{
				@Override
				public void run()
				{
					// The message is sent before the sleep and the decrement, so the button shows
					// 60, 59, … 1. After count reaches 0, the next run shows 0 and triggers the
					// reset.
					RegisterCheckActivity.this.sendMessage(5);
					do
					{
						try
						{
							Thread.sleep(1000L);
						}
						catch (InterruptedException localInterruptedException)
						{
						}
					}
					while (RegisterCheckActivity.this.isPause);
					// This block shares the activity monitor with the synchronized stopTimer. The
					// task == this test stops a cancelled task that is still sleeping from
					// decrementing a count that was already reset for a new countdown.
					synchronized (RegisterCheckActivity.this)
					{
						if (RegisterCheckActivity.this.task == this)
						{
							RegisterCheckActivity.count -= 1;
						}
					}
				}
			};
		}
		if ((timer != null) && (task != null))
		{
			// The first run comes after one second and then repeats with a one-second fixed delay.
			// The single Timer thread keeps runs from overlapping.
			timer.schedule(task, 1000L, 1000L);
		}
	}
	// 倒计时
	private void updateTextView()
	{
		reg_checkcode_btn.setText(String.valueOf(RegisterCheckActivity.count));
		if (count != 0)
		{
			reg_checkcode_btn.setClickable(false);
			reg_checkcode_btn.setText(count + "秒可重发");
			reg_checkcode_btn.setBackgroundColor(getResources().getColor(R.color.gray3));
		} else {
			reg_checkcode_btn.setClickable(true);
			reg_checkcode_btn.setText("获取验证码");
			reg_checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
			// Called on the UI thread once the display reaches zero, which re-enables a fresh
			// startTimer.
			stopTimer();
		}
	}
	/**
	 * Nulling task lets the next startTimer pass its guard, and count returns to 60 for a full
	 * countdown.
	 */
	private synchronized void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (task != null)
		{
			task.cancel();
			task = null;
		}
		count = 60;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopTimer();
		// Drops any queued tick messages so updateTextView does not run after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
	public void sendMessage(int what)
	{
		if (mHandler != null)
		{
			// Message.obtain takes a message from the shared pool and sets mHandler as its target.
			Message msg = Message.obtain(mHandler, what);
			mHandler.sendMessage(msg);
		}
	}
}
