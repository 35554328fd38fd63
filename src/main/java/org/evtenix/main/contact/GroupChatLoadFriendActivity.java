/*
 * Lets the user pick friends from the locally stored contact list and start an XMPP group chat
 * with them. onCreate runs a fixed sequence. init prepares the providers and a room name. getData
 * reads every contact and builds a matching list of check states. setData drops repeated names and
 * gives both lists to the row adapter. listenerView wires the taps: each row tap flips that row's
 * flag in cbList, adds or removes the friend in groupChatList and updates count. The confirm
 * button then creates the room, sends invitations, stores a conversation record and broadcasts the
 * room name before closing the screen.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.adapter.GroupChatFriendListAdapter;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;

public class GroupChatLoadFriendActivity extends YSBaseActivity {
    private LinearLayout titlebar;
    private ListView contact_list;
    private AutoCompleteTextView search_actv;
    private Button search_cancel_button;
    private TextView back_btn, title, addfriend;
    private CheckBox choice_cb;
    private GroupChatFriendListAdapter friendAdapter;
    private MainApplication application;
    private FriendsProvider friendsProvider;
    private CommunicationProvider communicationListProvider;
    private ArrayList<FriendBean> friendList;
    private Context context;
    private List<Map<String, String>> fList = new ArrayList<Map<String, String>>();
    /**
     * One map per contact under the key "cb_status", in friendList order at the time getData
     * filled it; row clicks read and write it by list position.
     */
    private List<Map<String, Boolean>> cbList = new ArrayList<Map<String, Boolean>>();
    /**
     * Number of rows currently checked; it feeds the confirm label and the zero-selection check
     * before a room is created.
     */
    private int count = 0;
    private MultiUserChat muc;
    private String roomName, groupChatFriendName;
    /**
     * Built up during invitation by joining the selected names, then used as the text of the
     * stored conversation's last message.
     */
    private String allGroupChatName = "";
    private List<FriendBean> groupChatList;

    private String mPageName = GroupChatLoadFriendActivity.class.getSimpleName();

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_add_sendgroupmessage);
        titlebar = (LinearLayout) this.findViewById(R.id.titlebar);
        // Order matters: init creates friendList and the providers, loadView finds the views,
        // getData fills the lists, setData attaches the adapter to a list view that already
        // exists, and searchContacts builds its suggestions from the loaded names.
        init();
        loadView();
        getData();
        setData();
        searchContacts();
        listenerView();
    }

    private void init() {
        context = this;
        application = MainApplication.getInstance();
        application.setChatStatus(1);
        friendList = new ArrayList<FriendBean>();
        groupChatList = new ArrayList<FriendBean>();
        friendsProvider = FriendsProvider.getInstance(context);
        communicationListProvider = CommunicationProvider.getInstance(context);
        // The room name is the current time in milliseconds as a decimal string, for example
        // 123456789 becomes "123456789". It serves as the room's local part, the application map
        // key and the stored conversation's friend name.
        roomName = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Load view.
     */
    private void loadView() {
        search_actv = (AutoCompleteTextView) this.findViewById(R.id.search_actv);
        search_cancel_button = (Button) this.findViewById(R.id.search_cancel_button);
        contact_list = (ListView) this.findViewById(R.id.contact_list_view);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        title = (TextView) titlebar.findViewById(R.id.title);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);

        title.setText("发起群聊");
        addfriend.setText("确定（0）");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.VISIBLE);

        search_actv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cancel button is visible only while the search box holds text.
                if (search_actv.getText().toString().length() > 0) {
                    search_cancel_button.setVisibility(View.VISIBLE);
                } else {
                    search_cancel_button.setVisibility(View.GONE);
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

    /**
     * search contacts
     */
    @SuppressWarnings("unchecked")
    private void searchContacts() {
        // Suggestions are the friend names in friendList order; an empty list gives an empty
        // dropdown, and picking a suggestion does nothing.
        String[] arrays = new String[friendList.size()];
        for (int i = 0; i < friendList.size(); i++) {
            arrays[i] = friendList.get(i).getFriendname();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_dropdown_item_1line, arrays);
        search_actv.setAdapter(adapter);
        search_actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

    }

    /**
     * Loads the friend list and the initial check states.
     */
    private void getData() {
        try {
            // Any exception here is printed and swallowed, leaving the lists with whatever entries
            // were added before it.
            friendList = (ArrayList<FriendBean>) friendsProvider.getContactListAll();

            if (friendList != null && (!friendList.isEmpty())) {
                for (int i = 0; i < friendList.size(); i++) {
                    Map<String, String> flMap = new HashMap<String, String>();
                    Map<String, Boolean> cbMap = new HashMap<String, Boolean>();
                    flMap.put("fl_name", friendList.get(i).getFriendname());
                    // The adapter heads each letter group with sortLetters: the first pinyin
                    // letter of the shown name, or "#" for anything outside A-Z.
                    String letter = CharacterParser.getInstance().getSelling(
                            UserHelper.ShowFriendName(friendList.get(i))).trim().toUpperCase() + "#";
                    // The "#" appended above ensures substring(0, 1) has a character even when the
                    // pinyin is blank. For example, "zhang" becomes "ZHANG#" and gives "Z", while
                    // a name starting with "1" gives "#".
                    friendList.get(i).setSortLetters(letter.substring(0, 1).matches("[A-Z]") ? letter.substring(0, 1) : "#");
                    cbMap.put("cb_status", false);
                    fList.add(flMap);
                    cbList.add(cbMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the data.
     */
    private void setData() {
        // Removing duplicates only matters when there are at least two entries.
        if (friendList.size() > 1) {
            friendList = (ArrayList<FriendBean>) removeDuplicate(friendList);
        }
        // The adapter gets both the friend list and the check-state list, which are matched by
        // position.
        friendAdapter = new GroupChatFriendListAdapter(context, friendList, cbList);
        contact_list.setAdapter(friendAdapter);
    }

    // 按好友名去重，保留先出现的一项
    public List<FriendBean> removeDuplicate(List<FriendBean> list) {
        // For each i, j walks from the end down to i+1, so removing index j never shifts an index
        // still to be visited. Example: [A,B,A,C,B] with i=0 removes index 2 to give [A,B,C,B];
        // with i=1 it removes index 3, giving [A,B,C]. The list passed in is changed in place and
        // returned.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getFriendname().equals(list.get(i).getFriendname())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * Listener view.
     */
    private void listenerView() {
        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped row's checkbox is set directly, and cbList records the same state at
                // that position.
                choice_cb = (CheckBox) v.findViewById(R.id.choice_cb);
                // The stored Boolean is unboxed for the comparison.
                if (cbList.get(position).get("cb_status") == true) {
                    choice_cb.setChecked(false);
                    cbList.get(position).put("cb_status", false);
                    // List.remove(Object) drops the first entry equal to this friend.
                    groupChatList.remove(friendList.get(position));

                    // The guard keeps count from going below zero.
                    if (count >= 1) {
                        count--;
                    }

                } else {
                    choice_cb.setChecked(true);
                    cbList.get(position).put("cb_status", true);
                    groupChatList.add(friendList.get(position));
                    count++;
                }

                // Example: check two rows, then uncheck one, and the label shows a count of 1.
                addfriend.setText("确定（" + count + "）");
            }
        });

        addfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A room is never created with zero selections.
                if (count < 1) {
                    Toast.makeText(context, "您还未选择好友，不可创建群组聊天！", Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // The room is created synchronously inside the click handler; null means no
                    // connection or a failed creation or configuration.
                    muc = createRoom(roomName);
                    if (muc == null) {
                        Toast.makeText(context, "创建群组聊天失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The room is registered in the application under roomName before any
                    // invitation goes out.
                    application.setGroupChatMap(roomName, muc);

                    for (int i = 0; i < groupChatList.size(); i++) {
                        //邀请好友
                        groupChatFriendName = groupChatList.get(i).getFriendname();
                        // Only the last name gets no separator, so [a, b, c] gives "a、b、c".
                        if ((groupChatList.size() - 1) == i) {
                            allGroupChatName = allGroupChatName + groupChatFriendName;
                        } else {
                            allGroupChatName = allGroupChatName + groupChatFriendName + "、";
                        }
                        // Each selected friend is invited at an address formed from their friend
                        // name plus a fixed domain suffix.
                        muc.invite(groupChatFriendName + "@chat.example", "邀请你来谈谈人生");
                    }

                    // A conversation entry is recorded with the room name as both friendname and
                    // newmucname, with no unread messages and the invitation summary as its last
                    // message.
                    CommunicationBean b = new CommunicationBean();
                    b.setType("0");
                    b.setTopic("4");
                    b.setUid("");
                    b.setUsername(MainApplication.getUsername()); //当前登录人
                    b.setFriendname(roomName);//对方
                    b.setLastmessage("你邀请了" + allGroupChatName + "加入群聊");//聊天记录
                    b.setCreatetime(DateUtils.getDate());
                    b.setUpdatetime(DateUtils.getDate());
                    b.setStatus("0");
                    b.setRemark("");

                    b.setMaxicode("");//头像、地址
                    b.setNewmsgcount(0);//未读消息
                    b.setNewmucname(roomName);

                    communicationListProvider.insert(b); //更新消息表

                    // The broadcast carries the room name and a creation marker under the action
                    // "muc_action".
                    Intent intent = new Intent();
                    intent.setAction("muc_action");
                    intent.putExtra("iscreat", "creat");
                    intent.putExtra("roomname", roomName);
                    sendBroadcast(intent);
                    // the room is made for this screen's name, so the screen ends with it
                    finish();

                }

            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Creates the room.
     *
     * @param roomName the room name
     * @return the configured room, or null if there is no connection or creation failed
     */
    public MultiUserChat createRoom(String roomName) {
        // Without a live connection no network call is made and null is returned.
        XMPPConnection conn = XmppConnectionManager.getConnection(context);
        if (conn == null || !conn.isConnected()) {
            return null;
        }

        MultiUserChat muc;
        try {

            // The room address is roomName@conference. followed by the connection's service name.
            muc = new MultiUserChat(conn, roomName + "@conference." + conn.getServiceName());

            // The logged-in username is the nickname in the new room; an XMPPException here or
            // later returns null.
            muc.create(MainApplication.getUsername());

            //讨论组信息
            Form form = muc.getConfigurationForm();
            //配置讨论组信息
            Form submitForm = form.createAnswerForm();

            //初始化表单
            Iterator<FormField> i = form.getFields();
            // Every non-hidden field that has a variable gets its default answer, so the submitted
            // form starts complete before the specific answers below replace some of them.
            while (i.hasNext()) {
                FormField formField = i.next();
                if (!FormField.TYPE_HIDDEN.equals(formField.getType()) && formField.getVariable() != null) {
                    submitForm.setDefaultAnswer(formField.getVariable());
                }
            }

            //更改配置
            List<String> owners = new ArrayList<String>();
            // The connection's own user is listed as the room owner.
            owners.add(conn.getUser());
            submitForm.setAnswer("muc#roomconfig_roomowners", owners);
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            submitForm.setAnswer("muc#roomconfig_membersonly", false);//仅成员可加入
            submitForm.setAnswer("muc#roomconfig_allowinvites", true);//允许成员邀请他人
            submitForm.setAnswer("muc#roomconfig_enablelogging", true); //聊天信息可登陆

            submitForm.setAnswer("x-muc#roomconfig_reservednick", true);
            submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);//不允许更改昵称
            submitForm.setAnswer("x-muc#roomconfig_registration", false); //不允许用户注册


            // Submitting the answer form applies the configuration; a rejection throws
            // XMPPException and the method returns null.
            muc.sendConfigurationForm(submitForm);//发送请求

        } catch (XMPPException e1) {
            e1.printStackTrace();
            return null;
        }
        return muc;

    }


    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause for analytics under the class's simple
        // name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    /**
     * On pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        // This ends the analytics page session opened in onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * On destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
