/*
 * Shows the user's contacts from ContactProvider as a checklist with every row checked at first,
 * and on confirm sends one XMPP "add_reserve_friend" request per checked phone number. onCreate
 * runs init, loadView, getData, setData and listenerView in that order: getData fills friendList
 * with rows and their status maps, and setData dedups, sorts and binds them. setData also starts a
 * worker thread that reads the address book and call log and flags contacts found in the call log.
 * Results reach the UI thread only as messages to mHandler. The row listener, the select-all box
 * and the confirm button share count, cbList and groupChatList.
 */
package org.evtenix.main.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.adapter.BatchPassListAdapter;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CharacterParser;
import org.evtenix.main.share.view.LetterComparator_Address;
import org.evtenix.main.share.view.SideBar;
import org.evtenix.main.sql.dao.core.ContactBean;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class BatchPassActivity extends YSBaseActivity {

    private Context context;
    private ListView contact_listView;
    private SideBar sideBar;
    private TextView dialog, back_btn, title, addfriend;

    private BatchPassListAdapter friendAdapter;
    private CheckBox choice_cb, sure_cb;
    /**
     * One map per friend, built in getData, holding the real name under the key "fl_name".
     */
    private List<Map<String, String>> fList = new ArrayList<Map<String, String>>();//自己
    /**
     * One map per row, holding the checked flag under "cb_status"; the adapter receives the same
     * list, and the listeners read and write it by row position.
     */
    private ArrayList<Map<String, Boolean>> cbList = new ArrayList<Map<String, Boolean>>();// 用于记录状态
    private ArrayList<ContactBean> friendList;// 存放自己好友名称的
    /**
     * Contacts whose phone numbers are sent on confirm; it starts as every friend because every
     * row starts checked.
     */
    private List<ContactBean> groupChatList;//存放需要提交数据的
    private ArrayList<ContactBean> allList;//手机通讯录所有人
    /**
     * A Set, so a number that appears many times in the call log is kept once; only numbers
     * accepted by StrUtil.isMobileNO go in.
     */
    private Set<String> callList;// 存放通话记录拿出来的数据
    private MainApplication application;
    private LinearLayout titlebar;

    /**
     * Number of checked rows, echoed in the confirm button label as "确定（n）".
     */
    private int count = 0; // 选中的多选框的个数
    private LinearLayout netremind_ll;

    private String mPageName = BatchPassActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_add_batchpass);
        titlebar = ((LinearLayout) findViewById(R.id.titlebar));
        // The order matters: init creates the lists that getData fills, loadView finds addfriend
        // before setData writes its label, and setData creates friendAdapter, which the side bar
        // and the listeners use.
        init();
        loadView();
        getData();
        setData();
        listenerView();
    }

    private void init() {
        context = this;
        application = MainApplication.getInstance();
        application.setChatStatus(1);
        friendList = new ArrayList<ContactBean>();
        groupChatList = new ArrayList<ContactBean>();
        callList = new HashSet<String>();
    }

    @SuppressWarnings("deprecation")
    private void loadView() {
        contact_listView = (ListView) findViewById(R.id.contact_list_view);
        sure_cb = (CheckBox) findViewById(R.id.sure_cb);

        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        title = (TextView) titlebar.findViewById(R.id.title);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title.setText("批量预通过");
        // The label reads 0 until setData writes the real count.
        addfriend.setText("确定（0）");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.VISIBLE);
        addfriend.setTextSize(18);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        back_btn.setVisibility(View.VISIBLE);

        netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
        netremind_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetWorkUtils.setNetWorkIntent(context);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter's first character to the first row of that
                // section; -1 means no row has it, so the list stays where it is.
                int position = friendAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contact_listView.setSelection(position);
                }
            }
        });
    }

    private void getData() {
        // setSorter replaces friendList with the provider's rows, stamped with sort letters; then
        // each friend gets a name map and a status map set to checked. Any exception is printed,
        // and the lists keep whatever was added before it.
        try {
            /* 好友处理 */
            setSorter(ContactProvider.getInstance(context).getAddressSameList(0, 1));
            for (int i = 0; i < friendList.size(); i++) {
                Map<String, String> flMap = new HashMap<String, String>();
                Map<String, Boolean> cbMap = new HashMap<String, Boolean>();
                flMap.put("fl_name", friendList.get(i).getRealname()); // 给好友Map赋值名称
                cbMap.put("cb_status", true); // 给Map赋状态 (默认选中)
                fList.add(flMap);
                cbList.add(cbMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 自己好友的赋值
    private void setData() {
        // The cast holds because removeDuplicate edits the given ArrayList in place and returns
        // that same object.
        if (friendList.size() > 1) {
            friendList = (ArrayList<ContactBean>) removeDuplicate(friendList);
        }

        // LetterComparator_Address orders by the sort letters set in setSorter, so the side bar's
        // section lookup matches the list order.
        Collections.sort(friendList, new LetterComparator_Address());
        friendAdapter = new BatchPassListAdapter(context, friendList, cbList);
        friendAdapter.setList(friendList);
        friendAdapter.setcbList(cbList);
        contact_listView.setAdapter(friendAdapter);

        // Every row starts checked, so the count is the list size and all friends are queued; for
        // 5 friends the button reads "确定（5）".
        count = friendList.size();
        groupChatList.addAll(friendList);
        addfriend.setText("确定（" + count + "）");
        // The call-log scan runs off the UI thread after a 1.5 s pause; it reports back only
        // through mHandler, because views must be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                readCall();// 读取手机所有联系人 并判断改联系人是否在手机通话纪录中存在
            }
        }).start();
    }

    // 去重
    public List<ContactBean> removeDuplicate(List<ContactBean> list) {
        // Each entry i is compared with the later entries, with j walking back from the end so a
        // removal never shifts entries not yet checked. For numbers [A,B,A,C,B]: i=0 removes index
        // 2, giving [A,B,C,B]; i=1 removes index 3, giving [A,B,C].
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getPhonenum().equals(list.get(i).getPhonenum())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    private void readCall() {
        // Runs on the worker thread. An empty or null address book sends message 2, which zeroes
        // the label and shows a toast, and the call log is not scanned.
        allList = (ArrayList<ContactBean>) ContactProvider.getInstance(context).getAddressBookListAll();
        if (allList == null || allList.isEmpty()) {
            mHandler.sendEmptyMessage(2);
            return;
        }
        getCallHistory();// 获取手机通话纪录列表
    }

    @SuppressLint("DefaultLocale")
    private void setSorter(List<ContactBean> list) {
        // A null or empty list leaves friendList untouched instead of clearing it.
        if (list != null && !list.isEmpty()) {
            friendList.clear();
            for (int i = 0; i < list.size(); i++) {
                ContactBean bean = list.get(i);
                // Takes the first character of the getSelling result in upper case: A–Z stays as
                // is, "@" stays "@", anything else becomes "#". An empty result goes into "#".
                String pinyin = CharacterParser.getInstance().getSelling(bean.getRealname()).trim();
                String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
                if (sortString.matches("[A-Z]")) {
                    bean.setSortLetters(sortString.toUpperCase());
                } else if (sortString.matches("@")) {
                    bean.setSortLetters("@");
                } else {
                    bean.setSortLetters("#");
                }
                friendList.add(bean);
            }
        }
    }

    private void listenerView() {

        contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicking a row flips its status entry, moves the contact into or out of
                // groupChatList and updates the label; count never drops below zero.
                choice_cb = (CheckBox) view.findViewById(R.id.choice_cb);
                if (cbList.get(position).get("cb_status")) {
                    choice_cb.setChecked(false);
                    cbList.get(position).put("cb_status", false);
                    groupChatList.remove(friendList.get(position));
                    if (count >= 1) {
                        count--;
                    }
                } else {
                    choice_cb.setChecked(true);
                    cbList.get(position).put("cb_status", true);
                    groupChatList.add(friendList.get(position));
                    count++;
                }
                addfriend.setText("确定（" + count + "）");
            }
        });

        sure_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean check) {
                // Checking rebuilds groupChatList from scratch so no contact is queued twice;
                // unchecking sets every flag false and removes each friend. notifyDataSetChanged
                // redraws the checkboxes from cbList.
                if (check) {
                    count = friendList.size();
                    addfriend.setText("确定（" + count + "）");
                    groupChatList.clear();
                    for (int i = 0; i < friendList.size(); i++) {
                        cbList.get(i).put("cb_status", true);
                        groupChatList.add(friendList.get(i));
                    }
                    friendAdapter.notifyDataSetChanged();
                } else {
                    count = 0;
                    addfriend.setText("确定（" + count + "）");
                    for (int i = 0; i < friendList.size(); i++) {
                        cbList.get(i).put("cb_status", false);
                        groupChatList.remove(friendList.get(i));
                    }
                    friendAdapter.notifyDataSetChanged();
                }
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                KeyBoardUtils.hidden(BatchPassActivity.this);
                finish();
            }
        });

        addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Nothing is sent unless at least one contact is selected and the XMPP connection
                // is authenticated; otherwise the click does nothing.
                if (groupChatList.size() > 0 && XmppConnectionManager.getConnection(context).isAuthenticated()) {
                    for (int i = 0; i < groupChatList.size(); i++) {
                        String phonenum = groupChatList.get(i).getPhonenum();
                        inviteReserve(application.getUserid(), MainApplication.getUsername(), phonenum);
                    }
                }
            }
        });
    }

	/* 手机通话纪录的读取 */

    private void getCallHistory() {
        // 调用ContentResolver的query方法//游标
        Cursor cursor = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI, null,
                null, null, null);
        // With an empty call log no message is sent, so the list is not refreshed; the cursor is
        // closed either way.
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                cursor.getString(cursor.getColumnIndex("name"));
                String number = cursor.getString(cursor.getColumnIndex("number"));

                if (StrUtil.isMobileNO(number)) {
                    callList.add(number);
                }
            }
            // Each address-book entry whose number equals a call-log number is marked 1 in the
            // provider by a nested scan over both collections.
            if (callList.size() > 0 && allList.size() > 0) {
                for (String callListBean : callList) {
                    for (ContactBean addressBookBean : allList) {
                        String addressPhone = addressBookBean.getPhonenum();
                        if (callListBean.equals(addressPhone)) {
                            ContactProvider.getInstance(context).updateIsSameByPhone(addressPhone, 1);// 是否是在通话记录中存在；通讯录1:是0：否
                        }
                    }
                }
            }
            // Message 1 refreshes the list on the UI thread after the provider updates.
            mHandler.sendEmptyMessage(1);
        }
        cursor.close();
    }

    /**
     * Handler SUB_CLASS
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity alive; if it has been collected, the message is dropped. After dispatch, remove()
     * clears any other queued messages with the same code.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<BatchPassActivity> mActivity;

        public CustomHandler(BatchPassActivity activity) {
            mActivity = new WeakReference<BatchPassActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                mActivity.get().remove(msg);
            }
        }

    }

    /**
     * Codes: 1 after the call-log scan, 2 when the address book is empty, 3 when the server
     * confirms an add_reserve_friend request.
     */
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 1:
                friendAdapter.notifyDataSetChanged();
                break;
            case 2:
                count = 0;
                addfriend.setText("确定（" + count + "）");
                Toast.makeText(context, "暂未读取到您的手机联系人", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(context, "已发送预通过请求！", Toast.LENGTH_SHORT).show();
                // A batch sends one request per contact, so several code-3 replies can come back;
                // the first one closes the screen.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a SET IQ of friend type with action add_reserve_friend and one item holding uid,
     * username and phonenum. Success is checked with StrUtil.onSuccess and signalled through
     * mHandler, so the toast and finish run on the handler's thread.
     */
    public void inviteReserve(String uid, String username, String phonenum) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "add_reserve_friend");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
        reIQ.setTo("server@xmpp.example");
        reIQ.setType(IQ.Type.SET);

        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", uid);
        itMap.put("username", username);
        itMap.put("phonenum", phonenum);
        reIQ.addItem(new ReItem(itMap));

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                if (StrUtil.onSuccess(resultMap, "add_reserve_friend")) {
                    mHandler.sendEmptyMessage(3);
                }
            }
        });
    }


    // 销毁handler数据
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message and callback so none is handled after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void remove(android.os.Message msg) {
        mHandler.removeMessages(msg.what);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page and session opened in onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // The network banner shows while the connection is not authenticated; tapping it calls
        // NetWorkUtils.setNetWorkIntent, as wired in loadView.
        if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
            netremind_ll.setVisibility(View.GONE);
        } else {
            netremind_ll.setVisibility(View.VISIBLE);
        }
    }

}
