/*
 * Implements the password-reset screen: the user enters a phone number, a code is sent by SMS and
 * checked, and a new password is submitted over the XMPP connection. Field listeners and button
 * clicks start background threads that call checkIsConnected and then requestVerify or
 * findPasswordRequest. Those build a ReIQ GET whose reply handler turns the first result item into
 * an integer message on mHandler. handleMessage then updates the shared flags isregister, isverify
 * and isCheckCode and the UI on the main thread. A Timer drives the 60-second resend countdown
 * through message 5, and an SMS ContentObserver fills the code field from the newest recent
 * message.
 */
package org.evtenix.main.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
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

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.Base64;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 找回密码
 */
@SuppressLint("ResourceAsColor")
public class RegisterFindPassActivity extends Activity implements View.OnClickListener {
    /**
     * Shown only while the reset request is in flight; it is dismissed on messages 11, 12 and 15
     * and when a connection attempt fails.
     */
    private ProgressDialog progressDialog;
    private Context context;
    private LinearLayout titlebar;
    private EditText phonenum_edit, password_edit, password_edit1, checkcode_edit;
    private Button checkcode_btn, reg_next;
    private TextView back_btn, addfriend, title;
    /**
     * Written by the listeners and onClick and read by background threads; it is reread from the
     * edit field with blanks removed before most uses.
     */
    private String phoneNum = "";
    /**
     * Set true by message 7 and false by message 8; the final submit in onClick waits for it.
     */
    private boolean isCheckCode = false;
    /**
     * 0 means no registration reply yet, 1 means the number is not registered (message 4), 2 means
     * it is registered (message 3); onClick chooses its branch by this value.
     */
    private int isregister = 0;
    /**
     * Becomes true only when the server confirms a code was sent (message 9) and is reset by
     * message 10.
     */
    private boolean isverify = false;
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Static, so the value is kept across instances; stopTimer puts it back to 60 and the timer
     * task lowers it by one per tick.
     */
    private static int count = 60;
    private SmsObserver smsObserver;
    /**
     * Only the timer task reads it; while true, a tick waits without lowering the count.
     */
    private boolean isPause = false;
    private String password = "";
    private String password2 = "";
    /**
     * Covers every SMS folder, not only the inbox, and is used both for observing changes and for
     * the query in getSmsFromPhone.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    private String mPageName = RegisterFindPassActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        // loadView must run before listenerView, because listenerView attaches to the views that
        // loadView looks up.
        init();
        loadView();
        listenerView();
    }

    private void init() {
        context = this;
        smsObserver = new SmsObserver(this, mHandler);
        // Registered with notifyForDescendants true, so a change under any child URI of the SMS
        // provider also reaches the observer; onDestroy unregisters it.
        getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
    }

    private void loadView() {
        phonenum_edit = (EditText) findViewById(R.id.phonenum_edit);
        checkcode_edit = (EditText) findViewById(R.id.checkcode_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        password_edit1 = (EditText) findViewById(R.id.password_edit1);
        checkcode_btn = (Button) findViewById(R.id.checkcode_btn);
        reg_next = (Button) findViewById(R.id.reg_next);
        // The back button and the title are looked up inside the title bar layout, not the whole
        // content view.
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend = (TextView) findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        title.setText("重置密码");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired with onPause for analytics page tracking.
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
        checkcode_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        reg_next.setOnClickListener(this);

        phonenum_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the registration check fires each time the text reaches
                // 11 valid digits, for example once when the 11th digit is typed.
                phoneNum = StrUtil.replaceBlank(phonenum_edit.getText().toString());
                if (phoneNum.length() > 0 && phoneNum.length() == 11) {
                    if (StrUtil.isMobileNO(phoneNum)) {
                        // The network call runs off the main thread; its reply comes back as
                        // message 3 or 4 and sets isregister.
                        new Thread(new Runnable() {
                            public void run() {
                                if (checkIsConnected()) {
                                    requestVerify("2", phoneNum, "");
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(context, " 您输入的号码不正确！", Toast.LENGTH_SHORT).show();
                    }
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
        phonenum_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the number again when focus leaves the field, for cases where the text
                // watcher did not trigger a lookup.
                if (!hasFocus) {
                    phoneNum = StrUtil.replaceBlank(phonenum_edit.getText().toString());
                    if (phoneNum.length() > 0) {
                        if (!StrUtil.isMobileNO(phoneNum)) {
                            Toast.makeText(context, " 您输入的号码不正确！", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            new Thread(new Runnable() {
                                public void run() {
                                    if (checkIsConnected()) {
                                        requestVerify("2", phoneNum, "");
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });
        checkcode_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Type "5" sends the code as value and the phone number as the third field;
                    // the reply is message 7 or 8.
                    final String checkCode = checkcode_edit.getText().toString().trim().replace(" ", "");
                    phoneNum = phonenum_edit.getText().toString().replace(" ", "");
                    if (checkCode.length() > 0 && phoneNum.length() > 0) {
                        new Thread(new Runnable() {
                            public void run() {
                                if (checkIsConnected()) {
                                    requestVerify("5", checkCode, phoneNum);
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        password_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // Only warns; onClick enforces the same 6 to 20 length before submitting.
                if (!arg1) {
                    password = password_edit.getText().toString();
                    password = password.trim().replace(" ", "");
                    if (password.length() > 0) {
                        if (password.length() < 6 || password.length() > 20) {
                            Toast.makeText(context, "亲。。密码长度为6~20位哦！", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

        password_edit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (!arg1) {
                    password2 = password_edit1.getText().toString();
                    password2 = password2.trim().replace(" ", "");
                    if (password2.length() > 0) {
                        if (password2.length() < 6 || password2.length() > 20) {
                            Toast.makeText(context, "亲。。密码长度为6~20位哦！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Button actions go through isregister, isverify and isCheckCode, so a single tap may only
        // fetch the missing server answer and return.
        switch (v.getId()) {
            case R.id.checkcode_btn: // 验证码
                // The emptiness check reads the edit field, while the mobile-number check below
                // uses phoneNum as the listeners last stored it.
                if (phonenum_edit.getText().toString().trim().length() == 0) {// 对象为空
                    Toast.makeText(context, "手机号码不能为空哦！", Toast.LENGTH_LONG).show();
                } else {
                    if (!StrUtil.isMobileNO(phoneNum)) {
                        Toast.makeText(context, "手机号码输入错误!", Toast.LENGTH_LONG).show();
                    } else {
                        // With no registration reply yet, the lookup is repeated and the user must
                        // tap again once message 3 or 4 has arrived.
                        if (isregister == 0) {
                            new Thread(new Runnable() {
                                public void run() {
                                    if (checkIsConnected()) {
                                        requestVerify("2", phoneNum, "");
                                    }
                                }
                            }).start();

                        } else if (isregister == 1) {
                            Toast.makeText(context, "手机号码未注册友说账号!", Toast.LENGTH_LONG).show();

                        } else if (isregister == 2) {
                            new Thread(new Runnable() {
                                public void run() {
                                    // The connection is checked off the main thread, and its
                                    // result is posted back so the toasts and the timer start run
                                    // on the main thread.
                                    final boolean connected = checkIsConnected();
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (connected) {
                                                phoneNum = StrUtil.replaceBlank(phoneNum);
                                                Toast.makeText(context, "验证码已经发送", Toast.LENGTH_LONG).show();
                                                // Type "4" asks the server to send the code; message
                                                // 9 or 10 reports the outcome, and startTimer starts
                                                // the resend countdown.
                                                requestVerify("4", phoneNum, "");
                                                startTimer();
                                            } else {
                                                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                }
                break;
            case R.id.reg_next:// 下一步
                // All three inputs are reread with spaces removed, so a value left over from a
                // focus listener is not reused.
                password = password_edit.getText().toString().trim().replace(" ", "");
                password2 = password_edit1.getText().toString().trim().replace(" ", "");
                phoneNum = phonenum_edit.getText().toString().trim().replace(" ", "");
                if (phoneNum != null && !phoneNum.equals("")) {
                    if (!StrUtil.isMobileNO(phoneNum)) {
                        Toast.makeText(context, "请填写正确的手机号码！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 请求校验验证码
                    if (!isverify) {
                        if (isregister == 0) {
                            new Thread(new Runnable() {
                                public void run() {
                                    if (checkIsConnected()) {
                                        requestVerify("2", phoneNum, "");
                                    }
                                }
                            }).start();

                        } else if (isregister == 1) {
                            Toast.makeText(context, "手机号未注册友说账号!", Toast.LENGTH_LONG).show();

                        } else if (isregister == 2) {
                            Toast.makeText(this, "验证码已经发送", Toast.LENGTH_LONG).show();
                            phoneNum = StrUtil.replaceBlank(phoneNum);
                            new Thread(new Runnable() {
                                public void run() {
                                    if (checkIsConnected()) {
                                        requestVerify("4", phoneNum, "");
                                        startTimer();
                                    }
                                }
                            }).start();
                        }
                        return;
                    }
                    // The code is taken without trimming, unlike the other fields.
                    final String checkCode = checkcode_edit.getText().toString();
                    if (checkCode.equals("")) {
                        Toast.makeText(this, getString(R.string.register_activity_checkcode_null), Toast.LENGTH_SHORT).show();
                        return;
                    } else {

                        // 请求校验验证码
                        if (!isCheckCode) {
                            new Thread(new Runnable() {
                                public void run() {
                                    if (checkIsConnected()) {
                                        requestVerify("5", checkCode, phoneNum);
                                    }
                                }
                            }).start();
                            return;
                        }
                        if (password.equals("") || password2.equals("")) {
                            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both entries must be 6 to 20 characters; for example a 5-character entry
                        // is rejected before the match test.
                        if (password.length() < 6 || password2.length() < 6 || password.length() > 20 || password2.length() > 20) {
                            Toast.makeText(context, "亲。。密码长度为6~20位哦！",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!password.equals(password2)) {
                            Toast.makeText(this, getString(R.string.register_activity_different), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            progressDialog = ProgressDialog.show(context, null, "请稍后...    ");
                            progressDialog.setCancelable(true);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkIsConnected()) {
                                        // Sends an empty username and the password as Base64 of
                                        // its bytes in the platform default charset; the reply
                                        // arrives as message 11, 12 or 15.
                                        findPasswordRequest(phoneNum, "", checkCode, Base64.encode(password.getBytes()));
                                    }
                                }
                            }).start();
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.register_activity_phone_null), Toast.LENGTH_SHORT).show();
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
     * Returns true when the connection is already up or connect() succeeds; on XMPPException it
     * dismisses any progress dialog, posts message 13 and returns false.
     */
    private boolean checkIsConnected() {
        boolean isconnected = true;
        if (!XmppConnectionManager.getConnection(context).isConnected()) {
            try {
                XmppConnectionManager.getConnection(context).connect();
            } catch (XMPPException e1) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                mHandler.sendEmptyMessage(13);
                isconnected = false;
                e1.printStackTrace();
            }
        }
        return isconnected;
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity
     * reachable; messages that arrive after it has been collected are dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<RegisterFindPassActivity> mActivity;

        public CustomHandler(RegisterFindPassActivity activity) {
            mActivity = new WeakReference<RegisterFindPassActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After handling, pending messages with the same code are discarded, so duplicate
                // countdown ticks or replies that were queued together are processed once.
                mActivity.get().remove(msg);
            }
        }
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, and every state change below runs there.
     */
    private final Handler mHandler = new CustomHandler(this);
    /**
     * Codes come from requestVerify (3, 4, 5, 7, 8, 9, 10), findPasswordRequest (11, 12, 15),
     * checkIsConnected (13) and the timer task (5).
     */
    public void handleMessage(Message msg) {
        switch (msg.what) { // 根据不同的消息类型进行处理
            case 14:
                Toast.makeText(context, "连接成功！", Toast.LENGTH_SHORT).show();
                break;

            case 13:
                Toast.makeText(context, "网络连接已断开！", Toast.LENGTH_SHORT).show();
                break;

            // A rejected code clears isCheckCode, so the next submit sends a new type "5" check.
            case 8:
                ToastUtils.showShort(context, "验证码不正确!");
                isCheckCode = false;
                break;

            case 7:
                isCheckCode = true;
                break;

            case 9:
                isverify = true;
                break;

            // A failed send resets the button and stops the countdown, which also puts count back
            // to 60.
            case 10:// 验证码重发按钮初始化
                isverify = false;
                Toast.makeText(context, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
                checkcode_btn.setClickable(true);
                checkcode_btn.setText("获取验证码");
                checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
                stopTimer();
                break;

            case 4:
                isregister = 1;// 未注册
                break;
            case 3:
                isregister = 2;// 注册
                break;
            case 0:// 超时
                Toast.makeText(context, getString(R.string.register_activity_connect_timeout), Toast.LENGTH_SHORT).show();
                break;
            // Posted by each timer tick and also by a successful type "3" reply; both redraw the
            // countdown button.
            case 5:
                updateTextView();
                break;
            case 12:
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "修改失败！", Toast.LENGTH_LONG).show();

                break;
            // On success the screen closes; on failure (12) it stays open for another attempt.
            case 11:
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "修改成功！", Toast.LENGTH_LONG).show();
                finish();
                break;
            // Shows the server-supplied text from the item's "message" entry.
            case 15: {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                String message = (String) msg.obj;
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 请求验证：可以判断验证码成功与否与是否注册
     */
    private void requestVerify(String type, String value, String phonume) {
        // 获取验证码
        Map<String, Object> map = new HashMap<>();
        // Every lookup uses the same action and target; only the item's three fields change with
        // the type.
        map.put("action", "registing_verify");
        ReIQ getReIQ = new ReIQ(map, "request", ReIQ.ReIQType.ysreg);
        getReIQ.setTo("imserver.example");
        getReIQ.setType(IQ.Type.GET);
        Map<String, Object> itmap = new HashMap<>();
        // For types "2" and "4", value is the phone number and the third field is empty; for "5",
        // value is the code and phonume is the number.
        itmap.put("type", type);
        itmap.put("value", value);
        itmap.put("phonume", phonume);
        ReItem reItem = new ReItem(itmap);
        getReIQ.addItem(reItem);
        // 发送
        XmppConnectionManager.getInstance().doSend(getReIQ, new onPacketListener(getReIQ) {
            @Override
            public void onResult(Map<String, Object> resMap, List<ReItem> items) {
                // Only the first item is read, and nothing is posted if the response fails the
                // success check or has no items.
                if (StrUtil.onSuccess(resMap, "registing_verify") && !items.isEmpty()) {
                    ReItem item = items.get(0);
                    if ("1".equals(item.getMap().get("type"))) {
                        if ("true".equals(item.getMap().get("result"))) {
                            mHandler.sendEmptyMessage(1); // 该手机号可用
                        } else {
                            mHandler.sendEmptyMessage(2); // 该手机号不可用
                        }
                    }
                    // For type "2", a true result means the number is free (not registered), so it
                    // maps to 4; false maps to 3, which lets the reset continue.
                    if ("2".equals(item.getMap().get("type"))) {
                        if ("true".equals(item.getMap().get("result"))) {
                            mHandler.sendEmptyMessage(4);// 该手机号可用 不能找回密码
                        } else {
                            mHandler.sendEmptyMessage(3);// 该手机号就 可以找回密码
                        }
                    }
                    if ("3".equals(item.getMap().get("type"))) {
                        if ("true".equals(item.getMap().get("result"))) {
                            mHandler.sendEmptyMessage(5); // 发送验证码成功
                        } else {
                            mHandler.sendEmptyMessage(6); // 发送验证码失败
                        }
                    }
                    if ("5".equals(item.getMap().get("type"))) {
                        if ("true".equals(item.getMap().get("result"))) {
                            mHandler.sendEmptyMessage(7); // 验证成功
                        } else {
                            mHandler.sendEmptyMessage(8); // 验证失败
                        }
                    }
                    if ("4".equals(item.getMap().get("type"))) {
                        if ("true".equals(item.getMap().get("result"))) {
                            mHandler.sendEmptyMessage(9); // 发送验证码成功
                        } else {
                            mHandler.sendEmptyMessage(10); // 发送验证码失败
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a retrieve_password request with the phone, username, code and encoded password in
     * one item; the reply becomes message 11, 12 or 15.
     */
    private void findPasswordRequest(String phonum, String username, String verificationCode, String securityCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "retrieve_password");
        ReIQ getReIQ = new ReIQ(map, "request", ReIQ.ReIQType.ysreg);
        getReIQ.setTo("imserver.example");
        getReIQ.setType(IQ.Type.GET);
        Map<String, Object> itmap = new HashMap<>();
        itmap.put("phonum", phonum);
        itmap.put("username", username);
        itmap.put("verificationCode", verificationCode);
        itmap.put("securityCode", securityCode);
        ReItem reItem = new ReItem(itmap);
        getReIQ.addItem(reItem);
        // 发送
        XmppConnectionManager.getInstance().doSend(getReIQ, new onPacketListener(getReIQ) {
            @Override
            public void onResult(Map<String, Object> resMap, List<ReItem> items) {
                // The plain success check gives 11 for a true result and 12 for any other value.
                if (StrUtil.onSuccess(resMap, "retrieve_password") && !items.isEmpty()) {
                    ReItem item = items.get(0);
                    if ("true".equals(item.getMap().get("result"))) {
                        mHandler.sendEmptyMessage(11);
                    } else {
                        mHandler.sendEmptyMessage(12);
                    }
                }
                // A separate check with the "-1" variant forwards the server's message text when
                // the result is "false".
                if (StrUtil.onSuccess(resMap, "retrieve_password", "-1") && !items.isEmpty()) {
                    ReItem item = items.get(0);
                    if ("false".equals(item.getMap().get("result"))) {
                        Message msg = new Message();
                        msg.what = 15;
                        msg.obj = (String) item.getMap().get("message");
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Starting again while a task exists does nothing, so repeated taps do not stack countdowns;
     * the Timer is created on demand because stopTimer discards it.
     */
    private void startTimer() {
        if (task != null)
            return;
        if (timer == null)
            timer = new Timer();

        if (task == null) {
            // Each run first posts message 5 to show the current count, then sleeps one second and
            // lowers count unless isPause is set.
            task = new TimerTask() {
                public void run() {
                    sendMessage(5);
                    while (true) {
                        // 暂停与开始
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        if (!isPause) {
                            // The decrement holds the activity lock, like stopTimer, and checks
                            // that this task is still the current one, so a cancelled task waking
                            // from sleep cannot lower the reset count.
                            synchronized (RegisterFindPassActivity.this) {
                                if (RegisterFindPassActivity.this.task == this) {
                                    count--;
                                }
                            }
                            break;
                        }
                    }
                }
            };
        }

        // First run after one second, then repeated at one-second intervals until stopTimer
        // cancels it.
        if (timer != null && task != null)
            timer.schedule(task, 1000, 1000);
    }

    /**
     * For example, at count 42 the button is disabled and reads "42秒可重发"; at 0 it is re-enabled
     * and stopTimer resets count to 60.
     */
    private void updateTextView() {
        // This text is always replaced by one of the two branches below.
        checkcode_btn.setText(String.valueOf(count));
        if (count != 0) {
            checkcode_btn.setEnabled(false);
            checkcode_btn.setText(count + "秒可重发");
            checkcode_btn.setBackgroundColor(getResources().getColor(R.color.gray4));
        } else {
            checkcode_btn.setEnabled(true);
            checkcode_btn.setText("获取验证码");
            checkcode_btn.setBackgroundResource(R.drawable.reg_sendcode_selector);
            stopTimer();
        }
    }

    /**
     * Synchronized with the tick in the task, so the reset to 60 cannot interleave with a
     * decrement.
     */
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

    /**
     * 动态监听短信中的验证码
     */
    class SmsObserver extends ContentObserver {

        /**
         * The handler passed in is mHandler, so onChange, and therefore the edit of the code
         * field, runs on that handler's thread.
         */
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // Any query or parsing error is printed and ignored, so a failed read simply
                // leaves the field unchanged.
                getSmsFromPhone();
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
    }

    /**
     * 获取短信验证码
     *
     * @throws Exception
     */
    public void getSmsFromPhone() throws Exception {
        // Reads only the newest message from the last ten minutes and fills the code field when it
        // looks like a verification text.
        ContentResolver cr = getContentResolver();
        String[] projection = {"body", "address", "person"};
        // Ten minutes is 10 × 60 × 1000 = 600000 ms subtracted from the current time; the
        // provider's date column is compared in the same milliseconds.
        String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
        if (null == cur)
            return;
        try {
            // Sorted newest first, so only one row, the latest, is checked.
            if (cur.moveToNext()) {
                String body = cur.getString(cur.getColumnIndex("body"));
                // Both fixed substrings must be present; StrUtil.isMobileVerify extracts the text
                // placed in the field.
                if (body != null && body.contains("友说") && body.contains("验证码")) {
                    checkcode_edit.setText(StrUtil.isMobileVerify(body));
                }
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Removes every pending message with the same what code, not only this one.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }

    /**
     * Called from the timer thread; Message.obtain reuses a pooled message bound to mHandler.
     */
    public void sendMessage(int what) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops SMS callbacks and the countdown so nothing touches the views after destruction.
        super.onDestroy();
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        stopTimer();
        // Clears anything still queued, including ticks and server replies that arrived late.
        mHandler.removeCallbacksAndMessages(null);
    }
}
