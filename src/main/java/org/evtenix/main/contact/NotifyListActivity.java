/*
 * Shows the notifications of one category, chosen by the intent extra "type"; types 1, 2, 3, 4 and
 * 7 each get a title. onCreate removes the matching main-screen item, fills the list from
 * NotifyProvider and then sends a notify_list IQ. Reply items with typeid "33407" are parsed from
 * their json array into NotifyBeans and posted to the handler as code 3, which replaces the list
 * and deletes the stored rows of that type. Clicking a row with trade-verification text opens
 * PayForBussinessActivity with that row's json. On destroy, a type-7 list is written back to
 * storage.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.adapter.NotifyListAdapter;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.giftaccount.PayForBussinessActivity;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NotifyBean;
import org.evtenix.main.sql.dao.core.NotifyProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 通知列表，包含如：系统提示，交易提示，用户帮助，友说推荐，友说直返<br/>
 */
public class NotifyListActivity extends YSBaseActivity {
    private TextView title, back_btn;
    private TextView addfriend;
    private PullToRefreshListView notifyListView;
    private NotifyListAdapter adapter;
    private LinearLayout titlebar, no_message_ll;
    private TextView no_message_show;
    // 通知列表Provider
    private NotifyProvider notifyListProvider;
    private MainItemProvider mainItemProvider;

    /**
     * Created once in init and shared with each NotifyListAdapter. It is only changed in place
     * (clear, addFirst, addAll), so notifyDataSetChanged is enough for the adapter to see updates.
     */
    private LinkedList<NotifyBean> notifyList;
    private Context context;
    /**
     * Read from the intent with a default of 0. Type 0 and any other unlisted type set no title
     * and delete no main item.
     */
    private int type;
    private String mPageName = NotifyListActivity.class.getSimpleName();
    private final Handler mHandler = new CustomHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_special_notifylist);
        // init must run first because type drives the titles, the stored-data query, the request
        // filter and deleteTabid. setData runs before the request so stored rows appear while the
        // reply is pending.
        init();
        loadView();
        setData();
        notifyListRequest(MainApplication.getInstance().getUserid());
        listenerView();
    }

    private void init() {
        // 初始化各个数据和组件
        context = NotifyListActivity.this;
        mainItemProvider = MainItemProvider.getInstance(context);
        notifyList = new LinkedList<NotifyBean>();
        notifyListProvider = NotifyProvider.getInstance(context);
        type = this.getIntent().getIntExtra("type", 0);
        // Also runs again on message code 3 after the server reply arrives.
        deleteTabid(type);
    }

    /**
     * 加载界面<br/>
     */
    private void loadView() {
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        notifyListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
        no_message_show = (TextView) findViewById(R.id.no_message_show);
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
        // The checks are independent; a type not listed keeps the layout's default title text.
        if (type == 1) {//系统提示
            title.setText("系统提示");
        }
        if (type == 2) {//交易提示
            title.setText("交易提示");
        }
        if (type == 3) {
            title.setText("用户帮助");
        }
        if (type == 4) {
            title.setText("友说推荐");
        }
        if (type == 7) {
            title.setText("友说直返");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
     * 监听数据<br/>
     */
    private void listenerView() {

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list's click position runs one ahead of notifyList, so position 1 maps to
                // element 0.
                int index = position - 1;
                // Only rows whose content contains the trade-verification phrase respond to
                // clicks; other rows do nothing.
                if (notifyList.get(index).getContent().contains("交易验证单号")) {
                    // A non-zero status only shows a reminder toast; the payment screen still
                    // opens below.
                    if (!notifyList.get(index).getStatus().equals(0)) {
                        Toast.makeText(context, "您已经支付过了,需要再次支付吗？", Toast.LENGTH_LONG).show();
                    }
                    try {
                        // A row without json gets no navigation. A json that is missing "message1"
                        // or won't parse throws JSONException, which is caught, so nothing opens.
                        if (null != notifyList.get(index).getJson()) {
                            JSONObject obj = new JSONObject(notifyList.get(index).getJson());
                            String message1 = obj.getString("message1");
                            Intent intent = new Intent();
                            intent.putExtra("tradeDesc", message1);
                            intent.putExtra("get_cash_btn", "确认支付");
                            intent.putExtra("_id", notifyList.get(index).getId());
                            intent.putExtra("json", obj.toString());
                            intent.setClass(NotifyListActivity.this,
                                    PayForBussinessActivity.class);
                            startActivity(intent);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 加载网络数据<br/>
     *
     * @param uid
     */
    public void notifyListRequest(String uid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "notify_list");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.request);
        reIQ.setTo("server@im.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", uid);
        // Only type 7 adds a type filter to the request item; the other types send just the uid.
        if (type == 7) {
            itMap.put("type", "33407");
        }
        ReItem it = new ReItem(itMap);
        reIQ.addItem(it);
        XmppConnectionManager.getInstance().doSend(reIQ,
                new onPacketListener(reIQ) {
                    @Override
                    public void onResult(Map<String, Object> attributes,
                                         List<ReItem> item) {
                        if (StrUtil.onSuccess(attributes, "notify_list")) {
                            for (int i = 0; i < item.size(); i++) {
                                Map<String, Object> attrs = item.get(i).getMap();
                                // Compares as a string, so only items whose typeid is the string
                                // "33407" are parsed; all other items are skipped.
                                if ("33407".equals(attrs.get("typeid"))) {
                                    JSONArray array;
                                    try {
                                        array = new JSONArray(String.valueOf(attrs.get("json")));
                                        LinkedList<NotifyBean> tmp = new LinkedList<NotifyBean>();
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject object = (JSONObject) array.get(j);
                                            NotifyBean bean = new NotifyBean();
                                            bean.setContent(object.get("message").toString());
                                            bean.setType(7);
                                            // Falls back to the current date from DateUtils when
                                            // "time" is absent or empty.
                                            if (object.has("time") && !StrUtil.isEmpty(object.getString("time"))) {
                                                bean.setTime(object.getString("time"));
                                            } else {
                                                bean.setTime(DateUtils.getDate());
                                            }
                                            // addFirst reverses the array order: entries [a, b, c]
                                            // yield tmp [c, b, a].
                                            tmp.addFirst(bean);
                                        }
                                        // One message is posted per matching item, and each
                                        // replaces the whole list, so with several matching items
                                        // the last one posted is what remains shown.
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = 3;
                                        msg.obj = tmp;
                                        mHandler.sendMessage(msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 设置数据的方法<br/>
     */
    private void setData() {
        // The cast requires getListByType to return an ArrayList; any other List type throws
        // ClassCastException here.
        ArrayList<NotifyBean> noti = (ArrayList<NotifyBean>) notifyListProvider
                .getListByType(type);

        if (null != noti && !noti.isEmpty()) {
            // Clears earlier rows so a rebuild from storage (code 2) doesn't stack on the old
            // contents.
            if (null != notifyList && !notifyList.isEmpty()) {
                notifyList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            for (int i = 0; i < noti.size(); i++) {
                // A stored bean is skipped only when its content, its time and "type=" plus its
                // type all occur somewhere in the text of the whole list, which relies on how
                // NotifyBean.toString prints fields. The three strings may match different earlier
                // beans. Because of addFirst, provider order [x, y] becomes [y, x].
                if (!notifyList.toString().contains(noti.get(i).getContent()) ||
                        !notifyList.toString().contains(noti.get(i).getTime()) ||
                        !notifyList.toString().contains("type=" + noti.get(i).getType())) {

                    notifyList.addFirst(noti.get(i));
                }
            }
        }
        // The empty-state panel shows "暂无数据" whenever no rows remain after merging.
        if (notifyList.size() == 0) {
            no_message_ll.setVisibility(View.VISIBLE);
            no_message_show.setText("暂无数据");
        } else {
            no_message_ll.setVisibility(View.GONE);
        }
        // A new adapter is built over the same notifyList on every call, and the loading labels
        // and mode are set again each time.
        adapter = new NotifyListAdapter(context, notifyList);
        notifyListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.common_pull_label));
        notifyListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.common_release_label));
        notifyListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.common_refresh_label));
        notifyListView.setScrollingWhileRefreshingEnabled(true);
        // 设置下刷新模式
        notifyListView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter.setType(type);
        notifyListView.setAdapter(adapter);
    }

    /**
     * 按通知类型删除对应的主界面提示项<br/>
     *
     * @param type
     */
    private void deleteTabid(int type) {
        // Each known type maps to its own item2 id under tab id 302; other types delete nothing.
        if (type == 1) {
            mainItemProvider.deleteByTabidAndItem2(302, 10000001);
        }
        if (type == 2) {
            mainItemProvider.deleteByTabidAndItem2(302, 10000002);
        }
        if (type == 3) {
            mainItemProvider.deleteByTabidAndItem2(302, 10000003);
        }
        if (type == 4) {
            mainItemProvider.deleteByTabidAndItem2(302, 10000004);
        }
        if (type == 7) {
            mainItemProvider.deleteByTabidAndItem2(302, 10000007);
        }
    }

    /**
     * 处理消息机制<br/>
     *
     * @param msg
     */
    public void handleMessage(Message msg) {
        // Code 1 only refreshes the rows, code 2 rebuilds them from storage, and code 3 takes the
        // server result from msg.obj.
        switch (msg.what) {
            case 1:
                adapter.notifyDataSetChanged();
                break;

            case 2:
                setData();
                break;
            case 3:
                deleteTabid(type);
                // With a null obj the list stays as it is, but the stored rows of this type are
                // still deleted below.
                if (msg.obj != null) {
                    notifyList.clear();
                    notifyList.addAll((Collection<? extends NotifyBean>) msg.obj);
                    adapter.notifyDataSetChanged();
                }
                // Stored rows of this type are cleared once the server list is shown; for type 7,
                // onDestroy writes the shown list back.
                NotifyProvider.getInstance(context).deleteByType(type);
                break;
            default:
                break;
        }

    }

    /**
     * 移除Handler中的消息
     *
     * @param msg
     */
    public void remove(Message msg) {
        // Called after each handled message to drop any other queued messages with the same code.
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only type 7 persists its list, one insert per bean, so the next opening's setData can
        // show these rows before the server replies.
        if (type == 7) {
            for (int i = 0; i < notifyList.size(); i++) {
                NotifyProvider.getInstance(context).insert(notifyList.get(i));
            }
        }
        // Drops queued messages so none of them reaches the activity after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 静态内部类，防止Handler的内存泄漏。
     */
    private static class CustomHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * messages that arrive after collection are discarded.
         */
        private WeakReference<NotifyListActivity> mActivity;

        public CustomHandler(NotifyListActivity activity) {
            mActivity = new WeakReference<NotifyListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                mActivity.get().remove(msg);
            }
        }
    }

}
