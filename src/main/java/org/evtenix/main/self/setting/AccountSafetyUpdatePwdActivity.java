/*
 * Password change screen for the logged-in user. onCreate reads the stored login record and posts
 * message 6 or 9 to the handler, which picks the input rows to show; the forgot-password link
 * posts 7 and switches later submits to the SMS path. On submit, the fields are checked locally.
 * The old-password path then calls updatePwd directly, and the SMS path asks AccountHelper to
 * verify the code, with the handler acting on 17, -17 and -16. updatePwd changes the password over
 * the XMPP connection on a worker thread and reports back through CustomHandler. A Timer counts
 * down the resend button through message 8.
 */
package org.evtenix.main.self.setting;

import android.content.Context;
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
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.galvomex.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;

public class AccountSafetyUpdatePwdActivity extends YSBaseActivity implements View.OnClickListener
{
  /**
   * Set to this in init and used for toasts, helpers, providers and the success dialog.
   */
  private Context con;
  private EditText nowPwdEditText;
  private EditText newPwdEditText;
  private EditText confirmPwdEditText;
  private TextView back_btn;
  private TextView addfriend;
  private LinearLayout updateLayout1;
  private Button change_paypass_btn;
  /**
   * Re-read from LoginRecordProvider on each submit; message 5 stores newPwd under its username.
   */
  private LoginBean bean;
  private LinearLayout titlebar;
  private TextView title;
  /**
   * Set on submit and read later by the worker thread in updatePwd and by message 5, so it must be
   * assigned before updatePwd runs.
   */
  private String newPwd;
  private TextView forget_oldpass_text;// 忘记密码
  /**
   * False means the old-password path; the forgot link sets it true, and no shown code sets it
   * back.
   */
  private boolean status = false;
  private LinearLayout phonetext_ll;
  private LinearLayout check_ll;
  private LinearLayout oldpass_ll;
  private EditText checkcode_edit, phonenum_edit;
  private String mPageName = AccountSafetyUpdatePwdActivity.class.getSimpleName();

  /**
   * 发送验证码
   */
  private Button checkcode_btn;

  /**
   * titlebar must be found before init, since init looks up the back button and title inside it.
   */
  @Override
  protected void onCreate(Bundle arg0)
  {
    super.onCreate(arg0);
    setContentView(R.layout.main_tab_self_setting_account_safety_pwd);
    titlebar = (LinearLayout) findViewById(R.id.titlebar);
    init();
  }

  /**
   * 功能:初始化控件
   */
  private void init()
  {
    con = this;
    nowPwdEditText = (EditText) findViewById(R.id.now_pwd_text);
    newPwdEditText = (EditText) findViewById(R.id.new_pwd_text);
    confirmPwdEditText = (EditText) findViewById(R.id.confirm_new_pwd_text);
    updateLayout1 = (LinearLayout) findViewById(R.id.update_pwd_layout1);
    phonetext_ll = (LinearLayout) findViewById(R.id.phonetext_ll);
    check_ll = (LinearLayout) findViewById(R.id.check_ll);
    oldpass_ll = (LinearLayout) findViewById(R.id.oldpass_ll);
    forget_oldpass_text = (TextView) findViewById(R.id.forget_oldpass_text);
    forget_oldpass_text.setOnClickListener(this);
    checkcode_edit = (EditText) findViewById(R.id.checkcode_edit);
    phonenum_edit = (EditText) findViewById(R.id.phonenum_edit);
    checkcode_btn = (Button) findViewById(R.id.checkcode_btn);
    checkcode_btn.setOnClickListener(this);
    change_paypass_btn = (Button) findViewById(R.id.change_paypass_btn);
    change_paypass_btn.setOnClickListener(this);

    // 添加标题
    back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
    addfriend = (TextView) findViewById(R.id.addfriend_btn);
    title = (TextView)titlebar.findViewById(R.id.title);
    addfriend.setText("保存");
    back_btn.setVisibility(View.VISIBLE);
    addfriend.setVisibility(View.GONE);
    back_btn.setOnClickListener(this);
    addfriend.setOnClickListener(this);

    // For user type 10, the stored password fills the current-password field and message 9 hides
    // all three rows, so the old-password check compares the stored value with itself. Other types
    // get message 6, which shows only the old-password row. A null record leaves the title unset
    // and posts nothing.
    bean = LoginRecordProvider.getInstance(this).getLoggingUser();
    if (bean != null)
    {
      if (bean.getUsertype() == 10)
      {
        title.setText("设置密码");
        nowPwdEditText.setText(bean.getPassword());
        mHandler.sendEmptyMessage(9);
      }
      else
      {
        title.setText("修改密码");
        mHandler.sendEmptyMessage(6);
      }
    }
  }

  
  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onPageStart(mPageName);   //统计页面
    MobclickAgent.onResume(this);           //统计时长
    
  }
  
  
  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPageEnd(mPageName);//保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
    MobclickAgent.onPause(this);
    
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
    /** 返回 **/
    case R.id.reg_back_btn_custom:
      finish();
      break;
    case R.id.checkcode_btn:
      // Blanks are stripped before the mobile-number check. The countdown starts as soon as the
      // request is issued, not when it succeeds; message -16 cuts it short.
      String phoneString = StrUtil.replaceBlank(phonenum_edit.getText().toString());
      if (StrUtil.isMobileNO(phoneString))
      {
        AccountHelper accountHelper = new AccountHelper(con);
        accountHelper.sendSMSVerifyCode(phoneString, mHandler);
        startTimer();
      }
      else
      {
        Toast.makeText(con, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
      }
      break;

    // Message 7 swaps the old-password row for the phone and code rows.
    case R.id.forget_oldpass_text:
      mHandler.sendEmptyMessage(7);
      status = true; // 修改密码
      break;

    /** 修改密码 **/
    case R.id.change_paypass_btn:
      // If the login record is null, the button does nothing, not even hiding the keyboard.
      bean = LoginRecordProvider.getInstance(this).getLoggingUser();
      if (bean != null)
      {
        String nowPwd = nowPwdEditText.getText().toString();
        newPwd = newPwdEditText.getText().toString();
        String confirmPwd = confirmPwdEditText.getText().toString();
        // Every field must contain non-whitespace text, but the comparisons use the untrimmed
        // text. So "abc " passes the emptiness test and must still match the stored password
        // exactly.
        if (!status)
        {
          /** 密码框为空时 添加相应提示 **/
          if (nowPwd.trim().length() != 0 && newPwd.trim().length() != 0 && confirmPwd.trim().length() != 0)
          {
            if (nowPwd.equals(bean.getPassword()))
            {
              if (newPwd.equals(confirmPwd))
                updatePwd();
              else
              {
                Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_LONG).show();
                confirmPwdEditText.setFocusableInTouchMode(true);
              }
            }
            else
            {
              Toast.makeText(this, "原始登陆密码有误,请重新输入", Toast.LENGTH_LONG).show();
              nowPwdEditText.setFocusableInTouchMode(true);
            }
          }
          else
          {
            Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_LONG).show();
          }
        }
        else
        {
          // The SMS path only checks that the code is non-empty and ignores the current-password
          // field; the change waits for the verification reply on the handler.
          String checkcode = checkcode_edit.getText().toString();
          if (checkcode.length() != 0)
          {
            if (newPwd.trim().length() != 0 && confirmPwd.trim().length() != 0)
            {
              if (newPwd.equals(confirmPwd))
              {
                AccountHelper accountHelper = new AccountHelper(con);
                accountHelper.isVerifyCode(checkcode, mHandler);
              }
              else
              {
                Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_LONG).show();
              }
            }
            else
            {
              Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
          }
        }
        // The keyboard is hidden whatever the validation outcome.
        View view = getWindow().peekDecorView();// 收起键盘
        if (view != null)
        {
          InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
      }
      break;
    }
  }

  /**
   * Runs on the main thread through CustomHandler. Codes 1 to 5 come from updatePwd, 6, 7 and 9
   * toggle rows, 8 is the timer tick, and 17, -17 and -16 answer the verification calls.
   */
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    // While the request runs, the progress layout replaces the title bar; codes 2 to 4 restore it.
    case 1:
      updateLayout1.setVisibility(View.VISIBLE);
      titlebar.setVisibility(View.GONE);
      break;
    case 2:
      updateLayout1.setVisibility(View.GONE);
      titlebar.setVisibility(View.VISIBLE);
      Toast.makeText(this, getString(R.string.login_activity_wrong), Toast.LENGTH_LONG).show();
      break;
    case 3:
      updateLayout1.setVisibility(View.GONE);
      titlebar.setVisibility(View.VISIBLE);
      Toast.makeText(this, getString(R.string.login_activity_connect_fail), Toast.LENGTH_SHORT).show();
      break;
    case 4:
      updateLayout1.setVisibility(View.GONE);
      titlebar.setVisibility(View.VISIBLE);
      Toast.makeText(this, getString(R.string.login_activity_null), Toast.LENGTH_SHORT).show();
      break;
    case 5:

      // On success, the local login record gets the new password; confirming the dialog stops the
      // server through MainActivity and closes the screen.
      if (bean != null)
      {
        LoginRecordProvider.getInstance(con).updatePasswordByName(bean.getUsername(), newPwd);
        CustomDialogFactory.create(con).showConfirm("密码提示","密码修改成功，请重新登录", new CustomDialog.listener()
        {
          @Override
          public void confirm(View v)
          {
              MainActivity.stopServer(con);
              finish();
          }
        });
      }
      break;
    case 6:
      phonetext_ll.setVisibility(View.GONE);
      check_ll.setVisibility(View.GONE);
      oldpass_ll.setVisibility(View.VISIBLE);
      break;
    case 7:
      phonetext_ll.setVisibility(View.VISIBLE);
      check_ll.setVisibility(View.VISIBLE);
      oldpass_ll.setVisibility(View.GONE);
      break;
    case 8:
      updateTextView();
      break;
    case 9:
      phonetext_ll.setVisibility(View.GONE);
      check_ll.setVisibility(View.GONE);
      oldpass_ll.setVisibility(View.GONE);
      break;
    case 17:
    {
      updatePwd();
      break;
    }
    case -17:
    {
      Toast.makeText(con, "验证码错误", Toast.LENGTH_LONG).show();
      break;
    }
    // Setting count to 0 makes updateTextView re-enable the button and call stopTimer, which
    // resets count to 60.
    case -16:
    {
      Toast.makeText(con, "验证码发送失败，手机号必须是注册号码", Toast.LENGTH_LONG).show();
      count = 0;
      updateTextView();
      break;
    }
    }
  }

  /**
   * 修改密码
   */
  private void updatePwd()
  {
    // If the connection is not authenticated, the method returns without any message or toast.
    if (XmppConnectionManager.getConnection(con).isAuthenticated())
    {
      final XMPPConnection connection = XmppConnectionManager.getConnection(con);
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {

          mHandler.sendEmptyMessage(1);
          try
          {
            connection.getAccountManager().changePassword(newPwd);
            // After the change, an available presence is sent before reporting success with 5.
            Presence presence = new Presence(Presence.Type.available);
            connection.sendPacket(presence);
            mHandler.sendEmptyMessage(5);

          }
          catch (Exception e)
          {
            e.printStackTrace();
            // Codes 401 and 403 both map to message 2; any other code, a missing XMPPError (code
            // stays 0) or a non-XMPP exception maps to 3.
            if (e instanceof XMPPException)
            {
              XMPPException ex = (XMPPException) e;
              XMPPError error = ex.getXMPPError();
              int errorCode = 0;
              if (error != null)
              {
                errorCode = error.getCode();
              }

              if (errorCode == 401)
              {
                mHandler.sendEmptyMessage(2);
              }
              else if (errorCode == 403)
              {
                mHandler.sendEmptyMessage(2);
              }
              else
              {
                mHandler.sendEmptyMessage(3);
              }

            }
            else
            {
              mHandler.sendEmptyMessage(3);
            }

          }
        }
      }).start();
    }
  }

  private Timer timer = null;
  private TimerTask task = null;
  /**
   * Static, so it is shared by every instance and outlives the activity. It starts at 120, but
   * stopTimer resets it to 60, so the first countdown in a process runs from 120 and later ones
   * from 60.
   */
  private static int count = 120;
  /**
   * While true, each tick keeps sleeping in one-second steps before decrementing.
   */
  private boolean isPause = false;

  /**
   * 启动时钟
   */
  private void startTimer()
  {
    // An existing task means a countdown is running, so repeated taps don't stack tasks.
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

        // Each tick posts 8 first, so the first tick shows 120, then sleeps, then decrements. The
        // lock is the same monitor as the synchronized stopTimer, and the identity check stops a
        // cancelled task from decrementing after the reset to 60.
        public void run()
        {
          sendMessage(8);
          do
          {
            try
            {
              Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
            }
          }
          while (isPause);
          synchronized (AccountSafetyUpdatePwdActivity.this) {
            if (AccountSafetyUpdatePwdActivity.this.task == this) {
              count--;
            }
          }
        }
      };
    }

    if (timer != null && task != null)
    {
      // First run after one second, then every second. The Timer's single thread runs ticks one at
      // a time.
      timer.schedule(task, 1000, 1000); // 1s后启动任务，每个1s执行
    }
  }

  /**
   * 功能:显示剩余时间
   */
  private void updateTextView()
  {
    // When count reaches 0, the button is re-enabled with its original text and background, and
    // stopTimer tears down the timer for the next request.
    checkcode_btn.setText(String.valueOf(count));
    if (count != 0)
    {
      checkcode_btn.setClickable(false);
      checkcode_btn.setText(count + "秒可重发");
      checkcode_btn.setBackgroundResource(R.color.gray3);
    }
    else
    {
      checkcode_btn.setClickable(true);
      checkcode_btn.setText("获取验证码");
      checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
      stopTimer();
    }
  }

  /**
   * 关闭时钟
   */
  private synchronized void stopTimer()
  {
    // Both are nulled so startTimer builds fresh ones, because a cancelled java.util.Timer cannot
    // schedule again.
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

  /**
   * Called from the timer thread; the message is taken from the pool and delivered on the
   * handler's thread.
   */
  public void sendMessage(int id)
  {
    if (mHandler != null)
    {
      Message message = Message.obtain(mHandler, id);
      mHandler.sendMessage(message);
    }
  }

  /**
   * Drops any still-queued messages with the same code once one is handled, so queued duplicate
   * ticks collapse into one.
   */
  public void remove(Message msg)
  {
    mHandler.removeMessages(msg.what);
  }

  /**
   * Created during field initialisation, before onCreate, so init can already post to it.
   */
  private final Handler mHandler = new CustomHandler(this);
  @Override
  protected void onDestroy()
  {
    // The timer is stopped and pending messages are dropped, so no queued tick or result reaches
    // the closing screen.
    super.onDestroy();
    stopTimer();
    mHandler.removeCallbacksAndMessages(null);
  }
  
  /**
   * Holds the activity weakly so queued messages don't keep a finished screen alive; messages are
   * ignored once it has been collected.
   */
  private static class CustomHandler extends Handler
  {
    private WeakReference<AccountSafetyUpdatePwdActivity> mActivity;
    
    public CustomHandler(AccountSafetyUpdatePwdActivity activity)
    {
      mActivity = new WeakReference<AccountSafetyUpdatePwdActivity>(activity);
    }
    
    @Override
    public void handleMessage(Message msg)
    {
      if(mActivity.get() != null)
      {
        mActivity.get().handleMessage(msg);
        mActivity.get().remove(msg);
      }
    }
  }
}
