/*
 * Shows one phone contact's name and number and, depending on the status extra it was started
 * with, lets the user send an XMPP friend request, accept a pending one, or invite the contact by
 * SMS and a server-side reserve request. Status 1 wires addFriend, status 0 wires sendSMS and
 * inviteReserve, status 4 wires an inline accept handler, and statuses 2 and 3 only relabel the
 * button. Successful actions write the new relation state to the local NewFriendsProvider and
 * ContactProvider tables. Replies from background work reach the UI as what-codes 1 to 3 on
 * mHandler, which forwards them to handleMessage.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogAddFriend;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class GetContactListInfoActivity extends YSBaseActivity {

    private LinearLayout titlebar;
    private TextView back_btn, addfriend, title;
    /**
     * Set back to true at the start of each addFriend call and cleared when the looked-up name is
     * already in the local friend list, which stops the request from being sent.
     */
    private boolean isAdd = true;
    /**
     * Filled from the NewFriendsProvider record found by phone; it stays null when no record
     * exists, a case addFriend's confirm handler checks.
     */
    private String name = null;

    private TextView realname_text;
    private String realname;

    private TextView phone_text;
    private String phone;

    private Button sendadd_btn;
    private Button sendinvite_btn;
    private Button sendpass_btn;
    private LinearLayout invite_ll;
    private Context context;
    private MainApplication application;

    private int status;  //1表示添加好友，0表示邀请好友,2表示已添加,3表示等待验证,4表示同意添加
    private int ispass;  //1表示已发送预通过申请，0：表示未发送预通过申请
    /**
     * Stays 0 unless a NewFriendsProvider record is found; it keys the status updates and the
     * accept broadcast.
     */
    int friendid;

    private String mPageName = GetContactListInfoActivity.class.getSimpleName();

    /**
     * Created while the activity is being constructed, so it runs on the main looper and
     * background results posted to it can touch views.
     */
    private final Handler mHandler = new CustomHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_add_getcontact_list_info);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        // titlebar must be assigned before loadView, which looks up the back button, add button
        // and title inside it.
        init();
        loadView();
        listenerView();
    }

    private void init() {
        context = this;
        application = MainApplication.getInstance();
        Intent intent = getIntent();
        realname = intent.getStringExtra("name");
        phone = intent.getStringExtra("phone");
        // A missing extra gives 10, which matches no branch in listenerView, so only the back
        // button gets a listener and the title keeps its layout text.
        status = intent.getIntExtra("status", 10);
        ispass = intent.getIntExtra("ispass", 10);
    }

    private void loadView() {
        realname_text = (TextView) findViewById(R.id.realname_text);
        phone_text = (TextView) findViewById(R.id.phone_text);

        sendadd_btn = (Button) findViewById(R.id.sendadd_btn);
        sendinvite_btn = (Button) findViewById(R.id.sendinvite_btn);
        sendpass_btn = (Button) findViewById(R.id.sendpass_btn);
        invite_ll = (LinearLayout) findViewById(R.id.invitation_ll);

        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        back_btn.setVisibility(View.VISIBLE);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        addfriend.setVisibility(View.GONE);
        title = (TextView) titlebar.findViewById(R.id.title);

        realname_text.setText(realname);
        phone_text.setText(phone);

        // A reserve request already sent earlier is shown by graying the pass button; it stays
        // clickable, and the server's reply then yields message 2.
        if (ispass == 1) {
            sendpass_btn.setBackgroundResource(R.color.gray2);
        }
    }

    private void listenerView() {
        if (status == 1) {
            title.setText("添加好友");
            sendadd_btn.setVisibility(View.VISIBLE);
            invite_ll.setVisibility(View.GONE);
            sendadd_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFriend();
                }
            });
        } else if (status == 0) {
            title.setText("邀请朋友");
            sendadd_btn.setVisibility(View.GONE);
            invite_ll.setVisibility(View.VISIBLE);
            sendinvite_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSMS(phone);
                }
            });
            sendpass_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection is fetched once here so the background thread below connects
                    // the same object that was found unauthenticated.
                    final XMPPConnection connection = XmppConnectionManager.getConnection(context);
                    if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
                        inviteReserve(application.getUserid(), MainApplication.getUsername(), phone);
                    } else {
                        // connect() does blocking network work, so it runs off the main thread; on
                        // failure only message 3 is posted, while in the authenticated branch
                        // inviteReserve runs directly on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    connection.connect();
                                    inviteReserve(application.getUserid(), MainApplication.getUsername(), phone);
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(3);
                                }
                            }
                        }).start();
                    }
                }
            });
        } else if (status == 3) {
            title.setText("添加朋友");
            sendadd_btn.setText("等待验证");
            sendadd_btn.setVisibility(View.VISIBLE);
            invite_ll.setVisibility(View.GONE);
            sendadd_btn.setBackgroundColor(context.getResources().getColor(R.color.gray2));
        } else if (status == 2) {
            title.setText("添加朋友");
            sendadd_btn.setText("已添加");
            sendadd_btn.setVisibility(View.VISIBLE);
            invite_ll.setVisibility(View.GONE);
        } else if (status == 4) {
            title.setText("添加朋友");
            sendadd_btn.setText("同意添加");
            sendadd_btn.setVisibility(View.VISIBLE);
            invite_ll.setVisibility(View.GONE);
            sendadd_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs both a network and an authenticated session; otherwise nothing is
                    // written and only the network toast shows.
                    if (NetWorkUtils.isNetworkAvailable(context)
                            && XmppConnectionManager.getConnection(context).isAuthenticated()) {
                        NewFreindBean tmp = NewFriendsProvider.getInstance(context).getContact(phone);
                        if (tmp != null) {
                            name = tmp.getFriendname();
                            friendid = tmp.getFriendid();
                        }
                        // The JID is the looked-up name plus the server's service name, for
                        // example u42 and host giving u42@host; split("@")[0] below turns it back
                        // into u42 as the roster nickname.
                        String username = name + "@" + XmppConnectionManager.getConnection(context).getServiceName();
                        try {
                            Roster roster = XmppConnectionManager.getConnection(context).getRoster();
                            roster.createEntry(username, username.split("@")[0], null);
                            // A subscribed presence accepts the other side's earlier subscribe
                            // request, unlike the subscribe type sent in addFriend.
                            Presence subscriptionPresence = new Presence(Presence.Type.subscribed);
                            subscriptionPresence.setProperty("requesttext", "");
                            subscriptionPresence.setTo(username);
                            XmppConnectionManager.getConnection(context).sendPacket(subscriptionPresence);
                            Toast.makeText(context, "已同意添加对方为朋友", Toast.LENGTH_LONG).show();
                            Intent requIntent = new Intent();
                            requIntent.setAction("RequestNewFriendInfo_Agree_Action");
                            // friendid goes out as a string because it is concatenated with an
                            // empty string.
                            requIntent.putExtra("friendid", "" + friendid);
                            requIntent.putExtra("friendname", name);
                            sendBroadcast(requIntent);

                            //插入一条消息
                            MsgBean msgBean = new MsgBean("0", MainApplication.getUsername(), "亲，我们可以聊天了", DateUtils.getDate(), MsgBean.FROM_TYPE[1], MsgBean.TYPE[3], name, "time", "filepath", "_", "1", "_", "filesize", "true");
                            // A local greeting message and a matching conversation row are stored
                            // so the new friend shows up in the chat list with that text as its
                            // last message.
                            ChatHistoryProvider.getInstance(context).insert(msgBean);

                            //插入一条通信录信息
                            CommunicationBean bean = new CommunicationBean();
                            bean.setType("0");
                            bean.setTopic("8");
                            bean.setUid("");
                            bean.setUsername(MainApplication.getUsername());
                            bean.setFriendname(name);
                            bean.setLastmessage("亲，我们可以聊天了");
                            bean.setCreatetime(DateUtils.getDate());
                            bean.setUpdatetime(DateUtils.getDate());
                            bean.setStatus("0");
                            bean.setRemark("");
                            bean.setMaxicode("");
                            bean.setNewmsgcount(0);
                            bean.setNewmucname("");
                            CommunicationProvider.getInstance(context).insert(bean);

                            // A failure here is only logged, so the contact table and the button
                            // still move to the added state.
                            try {
                                NewFriendsProvider.getInstance(context).updateStatusByFriendid(friendid, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ContactProvider.getInstance(context).updateRelateStatusByPhone(phone, 2);
                            // The button is relabeled in place; the activity stays open, unlike
                            // after a sent request in addFriend.
                            sendadd_btn.setText("已添加");
                            sendadd_btn.setVisibility(View.VISIBLE);
                            invite_ll.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "操作失败，请稍后重试！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                KeyBoardUtils.hidden(GetContactListInfoActivity.this);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, so each visit is counted between resume
        // and pause.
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
     * Resolves the contact's account name and friend id from the phone number, then shows an input
     * dialog whose confirm callback validates and sends a subscribe request carrying the typed
     * text.
     */
    private void addFriend() {
        isAdd = true;
        final NewFriendsProvider newFriendsProvider = NewFriendsProvider.getInstance(context);
        try {
            NewFreindBean tmp = newFriendsProvider.getContact(phone);
            if (tmp != null) {
                name = tmp.getFriendname();
                friendid = tmp.getFriendid();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The JID is built before the dialog opens, from whatever name holds now; if the lookup
        // found nothing the string contains "null", but confirm rejects a null name before it is
        // used.
        final String username = name + "@" + XmppConnectionManager.getConnection(context).getServiceName();
        CustomDialogAddFriend dialog3 = CustomDialogFactory.createAddFriend(this);
        dialog3.show("", name, new CustomDialog.listener3() {
            @Override
            public void confirm(View v, String contentRequestStr) {
                if (NetWorkUtils.isNetworkAvailable(context)
                        && XmppConnectionManager.getConnection(context).isAuthenticated()) {
                    // The order of checks is unknown user, then self, then already a friend; only
                    // when all pass is anything sent.
                    if (name == null) {
                        Toast.makeText(context, "未找到该用户信息！", Toast.LENGTH_LONG).show();
                    } else if (name.equalsIgnoreCase(MainApplication.getUsername())) {
                        Toast.makeText(context, "自己不能添加自己为朋友哦！", Toast.LENGTH_LONG).show();
                    } else {
                        final Roster roster = XmppConnectionManager.getConnection(context).getRoster();
                        ArrayList<FriendBean> list = new ArrayList<>();
                        // The empty list made above is replaced by the provider's result, which is
                        // cast to ArrayList.
                        list = (ArrayList<FriendBean>) FriendsProvider.getInstance(context).getContactListAll();
                        if (null != list && !list.isEmpty()) {
                            for (FriendBean bean : list) {
                                if (name.equals(bean.getFriendname())) {
                                    isAdd = false;
                                    // Names starting with a digit get a different toast from
                                    // ordinary names.
                                    if (StrUtil.isNumStart(name)) {
                                        Toast.makeText(context, "你们已经建立合作关系啦！", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context, "你们已经是朋友啦，不需再添加！", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                }
                            }
                        }
                        if (isAdd) {
                            try {
                                // The roster entry is created before the subscribe presence. If
                                // either step throws, the status tables are left unchanged, a
                                // toast tells of the failure, and the activity stays open.
                                roster.createEntry(username, username.split("@")[0], null);
                                Presence subscriptionPresence = new Presence(Presence.Type.subscribe);
                                // The dialog text travels as a presence property; concatenating
                                // with an empty string turns a null into the text "null".
                                subscriptionPresence.setProperty("requesttext", "" + contentRequestStr);
                                subscriptionPresence.setTo(username);
                                XmppConnectionManager.getConnection(context).sendPacket(subscriptionPresence);
                                Toast.makeText(context, "已发送添加请求，请等待对方验证", Toast.LENGTH_LONG).show();
                                try {
                                    // The NewFriends row goes to 1 and the contact relation to 3,
                                    // the waiting-for-verification value that status 3 displays; a
                                    // failed NewFriends update is only logged.
                                    newFriendsProvider.updateStatusByFriendid(friendid, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ContactProvider.getInstance(context).updateRelateStatusByPhone(phone, 3);
                                // On success the activity closes at once; the toast above still
                                // shows after it ends.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "添加请求发送失败，请稍后重试！", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "网络连接失败！", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void cancel(View v, String contentRequestStr) {
            }
        });
    }

    /***
     * 调用系统发送短信功能
     */
    private void sendSMS(String phonenum) {
        // The smsto URI with ACTION_SENDTO opens the user's SMS app addressed to the number with
        // the body pre-filled; nothing is sent until the user sends it there.
        Uri smsToUri = Uri.parse("smsto:" + phonenum);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", "亲，给你推荐一款好用的APP叫“友说”，很多新颖独特的功能，注册需要推荐人，你可以填入我的手机号码，注册完赶紧加我\u55b2，我已经预先加过你了！");
        startActivity(intent);
    }

    /***
     * 预注册
     *
     * @param uid      邀请者ID
     * @param username 邀请者username
     * @param phonenum 被邀请者手机号码
     */
    public void inviteReserve(String uid, String username, String phonenum) {
        // Builds a SET IQ with action add_reserve_friend and one item holding inviter id, inviter
        // name and the invitee's phone number.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "add_reserve_friend");
        ReIQ reiq = new ReIQ(map, "request", ReIQ.ReIQType.friend);
        reiq.setTo("service@xmpp-host.example");// 设置发往哪里
        reiq.setType(IQ.Type.SET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", uid);
        itMap.put("username", username);
        itMap.put("phonenum", phonenum);
        reiq.addItem(new ReItem(itMap));
        // The reply callback maps a successful add_reserve_friend result to message 1 and anything
        // else to message 2, so the toasts run through mHandler on the main thread.
        XmppConnectionManager.getInstance().doSend(reiq, new onPacketListener(reiq) {
            @Override
            public void onResult(Map<String, Object> packetMap, List<ReItem> itemList) {
                if (StrUtil.onSuccess(packetMap, "add_reserve_friend")) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Called by CustomHandler on the main thread: 1 means the reserve request was accepted, 2
     * means the server refused it as already sent, 3 means connecting failed.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Toast.makeText(context, "已发送预通过请求！", Toast.LENGTH_LONG).show();
                sendpass_btn.setBackgroundColor(context.getResources().getColor(R.color.gray2));
                Intent intent = new Intent();
                // Setting RESULT_OK with an empty intent tells the calling activity, when this one
                // finishes, that a reserve request was sent.
                setResult(RESULT_OK, intent);
                break;
            case 2:
                Toast.makeText(context, "预通过请求已经发送过，无需再发送！", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(context, "网络异常或服务断开连接！", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * Drops any still-queued messages with the same code, so a burst of identical results shows
     * the toast once.
     */
    public void remove(Message msg){
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Clean up all the Messages and Runnables from the handler
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
     * messages arriving after it is collected are ignored.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<GetContactListInfoActivity> mActivity;

        public CustomHandler(GetContactListInfoActivity activity){
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handling and then purging same-code messages happen only while the activity is still
            // reachable.
            if(mActivity.get() != null){
                mActivity.get().handleMessage(msg);
                mActivity.get().remove(msg);
            }
        }
    }

}
