/*
 * Shows four privacy switches, keeps each as a "true"/"false" row under code "privacy_setting"
 * through SettingProvider, and mirrors each as a "0"/"1" code for the chat server, where "0" means
 * allow or show. onCreate draws the switches from the local rows, then asks the server for the
 * user's info over XMPP. The reply reaches handleMessage through mHandler, which writes the server
 * values into local rows and redraws the switches. Toggling a switch writes its row at once and
 * sets isChange. Leaving by the back key or the title-bar button sends all four codes in one
 * request, but only when isChange is "1".
 */
package org.evtenix.main.self.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class PrivacyActivity extends YSBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout titlebar;
    private TextView back_btn, addfriend, title;
    private CheckBox recommend_friend_cb, search_from_contact_cb,
            allow_otherfriend_chat_cb, allow_otherfriend_add_cb;
    private SettingProvider settingProvider;
    private Context context;
    private List<SettingBean> listSettingBeans;
    private MainApplication application;
    /**
     * Shared by all four switches, so it only holds the state of the last one toggled; it becomes
     * the "true"/"false" text of that switch's local row.
     */
    private boolean isClick = false;
    /**
     * Becomes "1" on any user toggle; nothing in this class sets it back to "0", so once set,
     * every later exit sends the request.
     */
    private String isChange = "0";
    private String commendContacts = "1";//手机通讯录：[1:不显示，0:显示] 
    private String findMyPhonenum = "0";//是否允许手机号码搜索：[1:不允许，0:允许] 
    private String indirectTalk = "0";// 是否允许间接好友发起聊天 0是允许，1是不允许
    private String indirectAdd = "0"; // 是否允许间接好友添加，默认是"0"为允许添加，“1”不允许添加
    private String mPageName = PrivacyActivity.class.getSimpleName();

    /**
     * Created while the activity's fields are initialized, so it is bound to the main thread's
     * Looper and handleMessage runs there even when the network callback does not.
     */
    private final Handler mHandler = new CustomHandler(this);

    private static class CustomHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a finished activity reachable; once the
         * activity is collected, messages are dropped.
         */
        private WeakReference<PrivacyActivity> mActivity;

        public CustomHandler(PrivacyActivity activity) {
            mActivity = new WeakReference<PrivacyActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After one message is handled, any further queued messages with the same what are
                // removed, so a burst of replies is applied once.
                mActivity.get().remove(msg);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_self_setting_privacy);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        // Order matters: init creates settingProvider and listSettingBeans, which getData needs.
        // getData runs before listenerView, so its setChecked calls fire no listener and isChange
        // stays "0".
        init();
        loadView();
        getData();
        // Uses the application reference set in init to fill the uid of the request.
        getUserinfo();
        listenerView();
    }

    private void init() {
        context = this;
        settingProvider = SettingProvider.getInstance(context);
        listSettingBeans = new ArrayList<SettingBean>();
        application = MainApplication.getInstance();
    }

    private void loadView() {
        recommend_friend_cb = (CheckBox) findViewById(R.id.recommend_friend_cb);
        search_from_contact_cb = (CheckBox) findViewById(R.id.search_from_contact_cb);
        allow_otherfriend_chat_cb = (CheckBox) findViewById(R.id.allow_otherfriend_chat_cb);
        allow_otherfriend_add_cb = (CheckBox) findViewById(R.id.allow_otherfriend_add_cb);

        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        title.setText("隐私");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    private void getData() {
        try {
            List<SettingBean> tmp = settingProvider
                    .getSettingByCodeBeanAll("privacy_setting");
            if (tmp != null && !tmp.isEmpty()) {
                listSettingBeans.addAll(tmp);
                for (int i = 0; i < listSettingBeans.size(); i++) {
                    String name = listSettingBeans.get(i).getName();
                    String data = listSettingBeans.get(i).getData();
                    if (name.equals("recommend_friend")) {
                        if (data.equals("true")) {
                            recommend_friend_cb
                                    .setBackgroundResource(R.drawable.switch_on);
                            recommend_friend_cb.setChecked(true);
                            commendContacts = "0";
                        } else {
                            recommend_friend_cb
                                    .setBackgroundResource(R.drawable.switch_off);
                            recommend_friend_cb.setChecked(false);
                            commendContacts = "1";
                        }
                    } else if (name.equals("search_from_contact")) {
                        if (data.equals("true")) {
                            search_from_contact_cb
                                    .setBackgroundResource(R.drawable.switch_on);
                            search_from_contact_cb.setChecked(true);
                            findMyPhonenum = "0";
                        } else {
                            search_from_contact_cb
                                    .setBackgroundResource(R.drawable.switch_off);
                            search_from_contact_cb.setChecked(false);
                            findMyPhonenum = "1";
                        }
                    } else if (name.equals("allow_otherfriend_chat")) {
                        if (data.equals("true")) {
                            allow_otherfriend_chat_cb
                                    .setBackgroundResource(R.drawable.switch_on);
                            allow_otherfriend_chat_cb.setChecked(true);
                            indirectTalk = "0";
                        } else {
                            allow_otherfriend_chat_cb
                                    .setBackgroundResource(R.drawable.switch_off);
                            allow_otherfriend_chat_cb.setChecked(false);
                            indirectTalk = "1";
                        }

                    } else {
                        if (data.equals("true")) {
                            allow_otherfriend_add_cb
                                    .setBackgroundResource(R.drawable.switch_on);
                            allow_otherfriend_add_cb.setChecked(true);
                            indirectAdd = "0";
                        } else {
                            allow_otherfriend_add_cb
                                    .setBackgroundResource(R.drawable.switch_off);
                            allow_otherfriend_add_cb.setChecked(false);
                            indirectAdd = "1";
                        }


                    }


                }


            }

        } catch (Exception e) {
            // The exception is printed and swallowed, so a row that throws stops the remaining
            // rows from being applied and leaves the screen partly drawn.
            e.printStackTrace();
        }


    }

    private void listenerView() {

        recommend_friend_cb.setOnCheckedChangeListener(this);
        search_from_contact_cb.setOnCheckedChangeListener(this);
        allow_otherfriend_chat_cb.setOnCheckedChangeListener(this);
        allow_otherfriend_add_cb.setOnCheckedChangeListener(this);

        back_btn.setOnClickListener(this);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.recommend_friend_cb:
                if (isChecked) {
                    recommend_friend_cb
                            .setBackgroundResource(R.drawable.switch_on);
                    isClick = true;
                    commendContacts = "0";
                } else {
                    recommend_friend_cb
                            .setBackgroundResource(R.drawable.switch_off);
                    isClick = false;
                    commendContacts = "1";
                }
                isChange = "1";
                // String.valueOf(boolean) yields "true" or "false", the same text getData compares
                // against when it reads the row back.
                setRecommend(String.valueOf(isClick));
                break;
            case R.id.search_from_contact_cb:
                if (isChecked) {
                    search_from_contact_cb
                            .setBackgroundResource(R.drawable.switch_on);
                    isClick = true;
                    findMyPhonenum = "0";
                } else {
                    search_from_contact_cb
                            .setBackgroundResource(R.drawable.switch_off);
                    isClick = false;
                    findMyPhonenum = "1";
                }
                isChange = "1";
                setContact(String.valueOf(isClick));
                break;
            case R.id.allow_otherfriend_chat_cb:
                if (isChecked) {
                    allow_otherfriend_chat_cb
                            .setBackgroundResource(R.drawable.switch_on);
                    isClick = true;
                    indirectTalk = "0";
                } else {
                    allow_otherfriend_chat_cb
                            .setBackgroundResource(R.drawable.switch_off);
                    isClick = false;
                    indirectTalk = "1";
                }
                isChange = "1";
                setAllowedOther(String.valueOf(isClick));
                break;
            case R.id.allow_otherfriend_add_cb:
                if (isChecked) {
                    allow_otherfriend_add_cb
                            .setBackgroundResource(R.drawable.switch_on);
                    isClick = true;
                    indirectAdd = "0";
                } else {
                    allow_otherfriend_add_cb
                            .setBackgroundResource(R.drawable.switch_off);

                    isClick = false;
                    indirectAdd = "1";
                }
                isChange = "1";
                setAllowedOtherAdd(String.valueOf(isClick));
                break;
            default:

                break;
        }

    }

    /**
     * Builds one row stamped with the current date and passes it to settingProvider.insert. The
     * three set methods that follow differ only in the row name.
     */
    private void setRecommend(String data) {
        SettingBean temp = new SettingBean();
        temp.setName("recommend_friend");
        temp.setCode("privacy_setting");
        temp.setData(data);
        temp.setUptime(DateUtils.getDate());
        settingProvider.insert(temp);
    }

    private void setContact(String data) {
        SettingBean temp = new SettingBean();
        temp.setName("search_from_contact");
        temp.setCode("privacy_setting");
        temp.setData(data);
        temp.setUptime(DateUtils.getDate());
        settingProvider.insert(temp);

    }

    private void setAllowedOther(String data) {
        SettingBean temp = new SettingBean();
        temp.setName("allow_otherfriend_chat");
        temp.setCode("privacy_setting");
        temp.setData(data);
        temp.setUptime(DateUtils.getDate());
        settingProvider.insert(temp);

    }

    private void setAllowedOtherAdd(String data) {
        SettingBean temp = new SettingBean();
        temp.setName("allow_otherfriend_add");
        temp.setCode("privacy_setting");
        temp.setData(data);
        temp.setUptime(DateUtils.getDate());
        settingProvider.insert(temp);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts page and session analytics for this screen; onPause ends them, so the two calls
        // stay paired.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }


    /**
     * Builds a request IQ for action "privacy_setting" carrying the uid and all four current
     * codes, including ones the user did not touch. It is sent with a null listener, so no reply
     * is handled.
     */
    private void savePrivacySettingToServer() {
        MainApplication application = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "privacy_setting");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        reIQ.setTo("server@chat-host.example");

        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", application.getUserid());
        itMap.put("commendContacts", commendContacts);//手机通讯录：[1:不显示，0:显示] 
        itMap.put("findMyPhonenum", findMyPhonenum);//是否允许手机号码搜索：[1:不允许，0:允许]
        //是否允许间接好友发起聊天:[1:不允许，0:允许]
        itMap.put("indirectTalk", indirectTalk);
        itMap.put("indirectAdd", indirectAdd);
        ReItem reItem = new ReItem(itMap);
        reIQ.addItem(reItem);
        XmppConnectionManager.getInstance().doSend(reIQ, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here. finish() runs before super.onKeyDown, whose result is
        // returned unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving through the title-bar back button does the same send before finish().
            if (isChange.equals("1")) {
                savePrivacySettingToServer();
            }
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Sends pending privacy changes to the server, then finishes.
            case R.id.reg_back_btn_custom:
                if (isChange.equals("1")) {
                    savePrivacySettingToServer();
                }
                finish();
                break;
        }
    }

    /**
     * Sends a GET request for action "get_userinfo" with one item holding the uid. The listener
     * does not touch views; it hands the reply to mHandler so the redraw happens on the main
     * thread.
     */
    private void getUserinfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "get_userinfo");
        final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        reIQ.setTo("server@chat-host.example");
        reIQ.setType(IQ.Type.GET);

        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", application.getUserid());

        ReItem reItem = new ReItem(itMap);
        reIQ.addItem(reItem);

        XmppConnectionManager conn = XmppConnectionManager.getInstance();
        conn.doSend(reIQ, new onPacketListener(reIQ) {

            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                // Replies that StrUtil.onSuccess rejects are ignored, leaving the locally drawn
                // switches as they are.
                if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
                    // Only the first result item's map is used.
                    Map<String, Object> item = resultItems.get(0).getMap();
                    Message message = new Message();
                    // what 1 is the only case handleMessage handles, and remove() clears further
                    // queued messages by this same code.
                    message.what = 1;
                    message.obj = item;
                    mHandler.sendMessage(message);
                }
            }
        });

    }

    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // The server values overwrite the local rows and then getData redraws the switches.
        // Listeners are detached while the switches are redrawn and attached again afterwards, so
        // this redraw does not count as a user change.
        switch (msg.what) {
            case 1:
                // Server codes are turned back into local "true"/"false" rows by testing for "0".
                // Example: shouldCommendContacts "1" gives setRecommend("false"), and getData then
                // draws that switch off.
                Map<String, Object> item = (Map<String, Object>) msg.obj;
                commendContacts = item.get("shouldCommendContacts").toString();
                findMyPhonenum = item.get("shouldFindMyPhonenum").toString(); // 通过手机号码找到我
                indirectTalk = item.get("indirectTalkEnable").toString();
                setRecommend(String.valueOf(commendContacts.equals("0")));
                setContact(String.valueOf(findMyPhonenum.equals("0")));
                setAllowedOther(String.valueOf(indirectTalk.equals("0")));
                recommend_friend_cb.setOnCheckedChangeListener(null);
                search_from_contact_cb.setOnCheckedChangeListener(null);
                allow_otherfriend_chat_cb.setOnCheckedChangeListener(null);
                allow_otherfriend_add_cb.setOnCheckedChangeListener(null);
                getData();
                listenerView();

                break;
        }
    }

    /**
     * Drops any still-queued messages with the same what from mHandler; called by CustomHandler
     * right after each message is handled.
     */
    public void remove(android.os.Message msg) {
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every message still queued when the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
