/*
 * Lets the user pick a gift recipient, either from the locally stored friend list or by searching
 * a user ID on the server, and then opens GiveGiftActivity with the chosen FriendBean under the
 * key "friendBean". onCreate runs init, loadView, getData, setData and listenerView in that order.
 * The adapter is built in init on an empty list, getData replaces friendList with the provider's
 * contacts, and setData hands that same list to the adapter so list positions match friendList
 * indices. A server search sends an IQ whose reply arrives in a packet listener, which posts
 * message 1 (not found) or 2 (found) to mHandler; handleMessage then shows a toast or starts the
 * gift screen.
 */
package org.evtenix.main.self.giftaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.evtenix.main.contact.adapter.RadioFriendListAdapter;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

@SuppressLint("ResourceAsColor")
public class GiveGiftSelectFriendActivity extends YSBaseActivity
{
    private Context context;
    private Button search_btn; // 搜索按钮
    private TextView back_btn,title,addfriend;
    private AutoCompleteTextView search_actv; // 模糊搜索
    private ListView contact_list;
    private LinearLayout no_message_ll;
    private LinearLayout titlebar;
    private TextView no_message_show;
    private MainApplication application;

    /**
     * Backs the list view; item clicks index into it directly, so it must stay the same list that
     * setData passes to the adapter.
     */
    private ArrayList<FriendBean> friendList;
    private RadioFriendListAdapter friendAdapter;

    private FriendsProvider friendsProvider;
    /**
     * One map per stored friend, keyed "fl_name", filled by getData before names with a leading
     * digit are filtered out, so it can hold more entries than friendList.
     */
    private List<Map<String,String>> fList=new ArrayList<Map<String,String>>();
    /**
     * Parallel to fList: entry i holds "cb_status" = false for the same friend as fList entry i.
     */
    private List<Map<String,Boolean>> cbList=new ArrayList<Map<String,Boolean>>();
    private LinearLayout netremind_ll;
    /**
     * Page name reported to the analytics page start and end calls in onResume and onPause.
     */
    private String mPageName=GiveGiftSelectFriendActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_add_give_gift_select);
        // The title bar is looked up before loadView because loadView searches inside it for the
        // back button, the title and the add-friend view.
        titlebar=(LinearLayout) findViewById(R.id.titlebar);
        init();
        loadView();
        getData();
        setData();
        listenerView();
    }

    private void init()
    {
        context = this;
        application=MainApplication.getInstance();
        application.setChatStatus(1);
        friendList=new ArrayList<FriendBean>();
        // The adapter starts on this empty list; setData later swaps in the list loaded by
        // getData.
        friendAdapter=new RadioFriendListAdapter(context, friendList);
        friendsProvider=FriendsProvider.getInstance(context);
    }

    private void loadView()
    {
        search_actv = (AutoCompleteTextView) findViewById(R.id.search_actv);
        search_btn = (Button) findViewById(R.id.search_btn);
        contact_list = (ListView) findViewById(R.id.contact_list_view);
        no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
        no_message_show = (TextView) findViewById(R.id.no_message_show);

        /*---自定义打开标题栏---*/
        back_btn=(TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        title=(TextView) titlebar.findViewById(R.id.title);
        addfriend=(TextView) titlebar.findViewById(R.id.addfriend_btn);
        title.setText("选择赠送对象");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);

        // Banner that onResume shows while the XMPP connection is not authenticated; tapping it
        // hands off to NetWorkUtils to open network settings.
        netremind_ll=(LinearLayout) findViewById(R.id.netremind_ll);
        netremind_ll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NetWorkUtils.setNetWorkIntent(context);
            }
        });

        // The search box cannot take focus until it is touched, so opening the screen does not
        // focus it; the touch listener enables focus and returns false so normal touch handling
        // still runs.
        search_actv.setFocusableInTouchMode(false);
        search_actv.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                search_actv.setFocusableInTouchMode(true);
                search_actv.requestFocus();
                return false;
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void getData()
    {
        try
        {
            // Any exception in this block is caught below and only printed, so the screen still
            // opens with whatever list friendList holds at that point.
            friendList=(ArrayList<FriendBean>) friendsProvider.getContactListAll();
            if (friendList != null&&!friendList.isEmpty())
            {
                //过滤以数字开头的好友
                ArrayList<FriendBean> list = new ArrayList<FriendBean>();
                // Iterate over a copy so that removing from friendList does not shift the indices
                // being walked; with names "a", "1b", "c" the loop visits all three and friendList
                // ends as "a", "c".
                list.addAll(friendList);
                for (int i = 0; i < list.size(); i++)
                {
                    Map<String,String> flMap=new HashMap<String,String>();
                    Map<String,Boolean> cbMap=new HashMap<String,Boolean>();
                    flMap.put("fl_name", list.get(i).getFriendname());
                    cbMap.put("cb_status", false);
                    fList.add(flMap);
                    cbList.add(cbMap);
                    // Names starting with a digit are dropped from the displayed list, matching
                    // the search rule that rejects IDs with a leading digit.
                    if(StrUtil.isNumStart(list.get(i).getFriendname()))
                    {
                        friendList.remove(list.get(i));
                    }
                }
            }
            else
            {
                // On a null or empty result the hint area invites the user to type an ID and
                // search instead.
                no_message_ll.setVisibility(View.VISIBLE);
                no_message_show.setText("没有发现你的朋友\n你也可以直接输入好友友说号进行赠送哦");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setData()
    {
        // Passes the filtered list so that adapter rows and friendList indices line up for the
        // click handler.
        friendAdapter.setList(friendList);
        contact_list.setAdapter(friendAdapter);
    }

    private void listenerView()
    {
        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes friendList directly, which holds because the adapter was given
                // this very list.
                FriendBean bean = friendList.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("friendBean", bean);
                intent.putExtras(bundle);
                intent.setClass(context, GiveGiftActivity.class);
                startActivity(intent);
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Checks run in order: empty input, then a leading digit, then connection state;
                // if the connection is not authenticated, nothing is sent and no message is shown.
                String search_name=search_actv.getText().toString().trim().trim();
                if(search_name.equals(""))
                {
                    Toast.makeText(context, "友说号不能为空!", Toast.LENGTH_LONG).show();
                }
                else if(StrUtil.isNumStart(search_name))
                {
                    Toast.makeText(context, "友说号不能数字开头!", Toast.LENGTH_LONG).show();
                }
                else if(XmppConnectionManager.getConnection(context).isAuthenticated())
                {
                    requestSearchFriendInfo(application.getUserid(), "1", search_name);
                }
            }
        });
    }

    /*--------------------------------------------Handler处理开始--------------------------------------------*/
    private final Handler mHandler=new CustomHandler(GiveGiftSelectFriendActivity.this);
    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity alive; after
     * each message it removes any other queued messages with the same what, so repeated replies of
     * one kind are handled once.
     */
    private static class CustomHandler extends Handler
    {
        private WeakReference<GiveGiftSelectFriendActivity> mActivity;
        public CustomHandler(GiveGiftSelectFriendActivity activity)
        {
            mActivity = new WeakReference<GiveGiftSelectFriendActivity>(activity);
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
    /**
     * what 1 shows a not-found toast; what 2 takes the FriendBean from obj and opens the gift
     * screen the same way a list click does.
     */
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1: // 未找到对象
                Toast.makeText(context, "未查询到指定对象!", Toast.LENGTH_LONG).show();
                break;
            case 2: // 找到对象
                FriendBean bean=(FriendBean) msg.obj;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("friendBean", bean);
                intent.putExtras(bundle);
                intent.setClass(context, GiveGiftActivity.class);
                startActivity(intent);
                break;
        }
    }
    public void remove(Message msg)
    {
        mHandler.removeMessages(msg.what);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops every pending message so that no toast or screen start follows a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }
    /*--------------------------------------------Handler处理结束--------------------------------------------*/


    /**
     * 查找好友
     * <li>说明：向服务器发送查询指定用户信息的IQ包，查询结果通过mHandler通知界面
     */
    public void requestSearchFriendInfo(String userId,String searchtype,String searchcontent)
    {
        // Builds a friend_search GET IQ addressed to the fixed server address, with one item
        // carrying uid, searchtype and searchcontent.
        Map<String, Object> map=new HashMap<String,Object>();
        map.put("action", "friend_search");
        ReIQ reIQ=new ReIQ(map, "request", ReIQ.ReIQType.friend);
        reIQ.setTo("server@chat-host.example");
        reIQ.setType(IQ.Type.GET);
        Map<String,Object> itMap=new HashMap<String,Object>();
        itMap.put("uid", userId);
        itMap.put("searchtype", searchtype);
        itMap.put("searchcontent", searchcontent);
        reIQ.addItem(new ReItem(itMap));

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ)
        {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems)
            {
                // Replies that fail the success check send nothing, so the user gets no feedback
                // in that case.
                if(StrUtil.onSuccess(resultMap,"friend_search"))
                {
                    XmppConnectionManager.getInstance();
                    List<FriendBean> list=ContactHelper.getSearchFreindsInfoList(resultItems,resultMap);
                    // Results go through mHandler because this callback may not run on the UI
                    // thread; only the first match is used, so two matches lead to the gift screen
                    // for list.get(0).
                    if(list.size()==0)
                    {
                        mHandler.sendEmptyMessage(1); // 未找到信息
                    }
                    else if(list.size()!=0)
                    {
                        Message msg=mHandler.obtainMessage();
                        msg.what=2;
                        msg.obj=list.get(0);
                        mHandler.sendMessage(msg);
                    }
                    else // 返回信息为空
                    {
                        mHandler.sendEmptyMessage(1); // 未找到信息
                    }
                }
            }
        });
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-evaluated on every resume, so returning from network settings updates the banner.
        if(XmppConnectionManager.getConnection(context).isAuthenticated())
        {
            netremind_ll.setVisibility(View.GONE);
        }
        else
        {
            netremind_ll.setVisibility(View.VISIBLE);
        }
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
