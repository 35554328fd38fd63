/*
 * Shows one public account's recommendation list and lets the user follow or unfollow that
 * account. On create it first fills the list from a local cache keyed by the numeric pid. Then, if
 * the network is up and the XMPP connection is authenticated, it sends two IQ requests: one for
 * the account's details and follow state, and one for the first page of recommendations. Every
 * server reply becomes a Message on mHandler, and handleMessage updates the views, the list and
 * the follow flag by message code. Pulling up fetches the next page with the current keyword, the
 * search button restarts at page one, and onDestroy writes the list back to the cache.
 */
package org.evtenix.main.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.adapter.PublicCommendListAdapter;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomListView;
import org.evtenix.main.sql.dao.core.PublicName;
import org.evtenix.main.sql.dao.core.PublicNameProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.sql.dao.sdcard.PublicCommendProvider;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class ShareListPublicCommendListActivity extends YSBaseActivity {

    private LinearLayout search, netremind_ll;
    private TextView back, title, search_btn, intro, public_name;
    private PullToRefreshScrollView pull_refresh_scroll;
    private CustomListView refresh_listview;
    private LinearLayout progressBar_ll;
    private Context context;
    private ClearEditText search_edit;
    private FriendsHelper friendsHelper;

    /**
     * Rows shown on screen. The same LinkedList instance is handed to PublicCommendListAdapter, so
     * appended rows appear after notifyDataSetChanged. Messages 7 and 9 index into it with
     * msg.arg1.
     */
    private LinkedList<CommendBean> list;
    private PublicCommendListAdapter adapter;
    /**
     * Page index sent as pageindex in the next list request. It only advances in message 6, so a
     * page that came back empty is requested again on the next pull-up. It is volatile because it
     * is read inside reply callbacks as well as written by handleMessage and the click listeners.
     */
    private volatile int down_page = 1;
    private String pid;
    private String pname;
    private CircularImage headIcon;
    private Button attention;
    /**
     * Follow state as text: "1" means followed, "0" means not followed. It starts empty, so
     * clickIsAttention opens no dialog until message 15, 4 or 5 has set it.
     */
    private String isAttention = "";
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Text of the last search. Pull-up paging reuses it, so later pages keep the same filter until
     * another search runs. Leaving search mode clears the edit box but not this value.
     */
    private String keyword = "";
    private String mPageName = ShareListPublicCommendListActivity.class.getSimpleName();
    int firstVisible = 0;

    private final Handler mHandler = new CustomHandler(this);

    /**
     * Reaches the activity only through a weak reference, so messages still queued do not keep a
     * finished activity alive; once it is collected, messages are dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<ShareListPublicCommendListActivity> mActivity;

        public CustomHandler(ShareListPublicCommendListActivity activity) {
            this.mActivity = new WeakReference<ShareListPublicCommendListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After a message is handled, every still-queued message with the same what is
                // removed. For example, if two replies each queued message 1, only the first is
                // handled.
                mActivity.get().remove(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_share_public_friend_list);
        // The order matters: init reads pid and pname, loadView binds views, listenerView and
        // setData need those views and pname, and initWorkerThread uses netremind_ll and pid.
        init();
        loadView();
        listenerView();
        setData();
        initWorkerThread();

    }

    private void init() {
        context = this;
        list = new LinkedList<CommendBean>();
        pid = getIntent().getStringExtra("pid");
        pname = getIntent().getStringExtra("pname");
        friendsHelper = FriendsHelper.getInstance(getApplicationContext());
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderFactory.getInstance(7);
    }

    private void initWorkerThread() {
        // Always restarts at page one, so the reply to the first request takes the replace branch
        // of message 6 rather than appending.
        down_page = 1;
        // Requests are sent only when both the network and the XMPP login are available; otherwise
        // only the reminder bar is shown and the cached rows stay.
        if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isAuthenticated()) {
            netremind_ll.setVisibility(View.GONE);
            getPublicInfo();
            getPublicList(keyword);
        } else {
            netremind_ll.setVisibility(View.VISIBLE);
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



    private void getPublicInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "search_publicnumber_detail");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        // Details request. The first reply item's map goes to message 15. An empty reply posts
        // only message 1, and a failed reply posts nothing.
        reIQ.setTo("server@chat-host.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", MainApplication.getInstance().getUserid());
        itMap.put("pname", pname);
        itMap.put("pid", pid);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                if (StrUtil.onSuccess(resultMap, "search_publicnumber_detail")) {
                    if (resultItems.size() != 0) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 15;
                        msg.obj = resultItems.get(0).getMap();
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    /**
     * 查询公开号推荐列表
     */
    private void getPublicList(String keyword) {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> itMap = new HashMap<String, Object>();
        // Region id saved in preferences, defaulting to "0" when none is stored; it is sent as
        // regionid with every page request.
        String region_id = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).getString("region_id", "0");
        map.put("action", "get_publiccommend");
        itMap.put("pid", pid);
        itMap.put("pageindex", down_page);
        // Page size of 20 rows, sent as a string, while pageindex is sent as the int down_page.
        itMap.put("pagecount", "20");
        itMap.put("keyword", keyword);
        itMap.put("regionid", region_id);
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
        reIQ.setTo("server@chat-host.example");
        reIQ.setFrom(MainApplication.getUsername() + "@chat-host.example");
        reIQ.setType(IQ.Type.GET);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                if (StrUtil.onSuccess(resultMap, "get_publiccommend")) {
                    // Message 1 is posted before the page is parsed, so the pull-up indicator
                    // stops whatever the page contains.
                    mHandler.sendEmptyMessage(1);
                    List<CommendBean> currentList = ShareParseHelper.getCommendSearchNewBean("get_publiccommend", resultItems, resultMap);
                    if (currentList.size() == 0) {
                        // An empty page counts as "no data" only while down_page is still 1. An
                        // empty later page just ends the refresh and keeps the rows already shown.
                        if (down_page < 2) {
                            mHandler.sendEmptyMessage(8);
                        }
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = 6;
                        message.obj = currentList;
                        mHandler.sendMessage(message);
                        // Holds this callback for 1.5 seconds after the page is posted. The page
                        // counter is advanced by message 6 in handleMessage, not here.
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(1);
                }

            }
        });
    }

    private void loadView() {
        search = (LinearLayout) findViewById(R.id.search);
        netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
        back = (TextView) findViewById(R.id.back);
        pull_refresh_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scroll);
        refresh_listview = (CustomListView) findViewById(R.id.refresh_listview);
        progressBar_ll = (LinearLayout) findViewById(R.id.progressbar);
        title = (TextView) findViewById(R.id.title);
        search_btn = (TextView) findViewById(R.id.search_btn);
        search_edit = (ClearEditText) findViewById(R.id.search_edit);
        intro = (TextView) findViewById(R.id.intro);
        public_name = (TextView) findViewById(R.id.public_name);
        headIcon = (CircularImage) findViewById(R.id.headIcon);
        attention = (Button) findViewById(R.id.attention);
    }

    private void setData() {
        pull_refresh_scroll.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.common_pull_label));
        pull_refresh_scroll.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.common_release_label));
        pull_refresh_scroll.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.common_refresh_label));
        pull_refresh_scroll.setScrollingWhileRefreshingEnabled(true);
        // Only pull-from-end is enabled, so the gesture loads the next page and
        // onPullDownToRefresh is left empty.
        pull_refresh_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //公开号截取前5个字做展示
        if (pname.length() > 5)
            title.setText("\"" + pname.subSequence(0, 5) + "...\"" + "推荐列表");
        else
            title.setText("\"" + pname + "\"" + "推荐列表");
        // The title above shows at most five characters of pname: "ABCDEFG" becomes "ABCDE..." in
        // quotes, followed by the list label. public_name shows the full name.
        public_name.setText(pname);

        /* **显示缓存数据** */
        try {
            // The cache is keyed by Integer.parseInt(pid). A non-numeric pid throws
            // NumberFormatException, which is caught, so no cached rows are shown and the progress
            // bar keeps its layout visibility.
            List<CommendBean> tmp = PublicCommendProvider.getInsatance(context).getListByPid(Integer.parseInt(pid));
            if (tmp != null && !tmp.isEmpty()) {
                if (list == null) {
                    list = new LinkedList<CommendBean>();
                } else {
                    list.clear();
                }
                progressBar_ll.setVisibility(View.GONE);
                // Cached rows go through friendsHelper.configList, the same as network pages,
                // before the adapter sees them.
                list.addAll(friendsHelper.configList(tmp));
                adapter = new PublicCommendListAdapter(context, list, mHandler);
                adapter.setList(list);
                refresh_listview.setAdapter(adapter);
            } else {
                progressBar_ll.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void clickSearch() {
        // Toggles between title mode and search mode. Search mode hides the title, shows the
        // search button and stretches the search box with weight 1. Title mode restores a
        // wrap-content box with a 10-pixel right margin and empties the edit text.
        if (title.getVisibility() == View.VISIBLE) {
            title.setVisibility(View.GONE);
            search_btn.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams searchParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            searchParam.weight = 1;
            searchParam.gravity = android.view.Gravity.CENTER;
            search.setLayoutParams(searchParam);
            search_edit.setHint("请输入关键词");
        } else {
            title.setVisibility(View.VISIBLE);
            search_btn.setVisibility(View.GONE);
            LinearLayout.LayoutParams searchParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            searchParam.weight = 0;
            searchParam.gravity = android.view.Gravity.CENTER;
            searchParam.rightMargin = 10;
            search_edit.setText("");
            search_edit.setHint("");
            search.setLayoutParams(searchParam);
        }
    }

    private void listenerView() {
        netremind_ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NetWorkUtils.setNetWorkIntent(context);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyBoardUtils.hidden(ShareListPublicCommendListActivity.this);
                // In search mode, back leaves search mode instead of closing the screen. The
                // keyboard is hidden in both cases.
                if (title.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    clickSearch();
                }

            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (title.getVisibility() == View.VISIBLE) {
                    clickSearch();
                }
            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Searching resets down_page to 1 before sending, so the reply replaces the list
                // through the down_page == 2 branch of message 6 instead of appending to it.
                if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isAuthenticated()) {
                    KeyBoardUtils.hidden(ShareListPublicCommendListActivity.this);
                    progressBar_ll.setVisibility(View.VISIBLE);
                    down_page = 1;
                    keyword = search_edit.getText().toString();
                    getPublicList(keyword);
                } else {
                    ToastUtils.showShort(context, "网络连接失败");
                }

            }
        });
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clickIsAttention();
            }
        });

        pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            public void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
            }

            public void onPullUpToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // The next-page request is posted on mHandler 500 ms later, so onDestroy's
                // removeCallbacksAndMessages also cancels a pending one.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        getPublicList(keyword);
                    }
                }, 500);
            }
        });

        search_edit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only switches to search mode while the title is shown; it does not run the
                // search. Returning false lets the edit text still process the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (title.getVisibility() == View.VISIBLE) {
                        clickSearch();
                    }
                }

                return false;
            }
        });
    }

    /**
     * Runs on mHandler's looper and dispatches on msg.what: 1 ends the refresh, 2 and 3 finish
     * follow and unfollow, 4 and 5 set the follow state, 6 delivers a page, 8 marks an empty first
     * page, 7 and 9 act on row msg.arg1, 11 reports a connect failure, 14 refreshes rows, and 15
     * fills in the account details.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                pull_refresh_scroll.onRefreshComplete();
                break;

            case 2:
                Toast.makeText(context, "关注成功！", Toast.LENGTH_SHORT).show();
                attention.setText("取消关注");
                PublicName bean = new PublicName();
                bean.setPublicid(pid);
                bean.setPublicname(pname);
                bean.setStatus(1);
                // Following is also recorded locally as a PublicName row with status 1, and
                // message 3 deletes it by pid.
                PublicNameProvider.getInstance(context).insertPublicNameBean(bean);
                isAttention = "1";
                break;

            case 3:
                attention.setText("关注");
                Toast.makeText(context, "已取消关注！", Toast.LENGTH_SHORT).show();
                PublicNameProvider.getInstance(context).deleteByPublicid(pid);
                isAttention = "0";
                break;

            case 4:
                attention.setText("取消关注");
                isAttention = "1";
                break;

            case 5:
                attention.setText("关注");
                isAttention = "0";
                break;
            case 6:
                // down_page is advanced before it is tested. A first page moves it from 1 to 2 and
                // takes the replace branch, rebuilding the adapter. The next page moves it to 3
                // and is appended to the same list. Casting msg.obj relies on the sender having
                // posted a List of CommendBean.
                down_page++;
                List<CommendBean> currentList = (List<CommendBean>) msg.obj;
                try {
                    if (down_page == 2) {
                        if (currentList.size() == 0) {
                            Toast.makeText(context, "没有查询到相关信息!", Toast.LENGTH_LONG).show();
                        }
                        if (list == null) {
                            list = new LinkedList<CommendBean>();
                        } else {
                            list.clear();
                        }
                        progressBar_ll.setVisibility(View.GONE);
                        list.addAll(friendsHelper.configList(currentList));
                        adapter = new PublicCommendListAdapter(context, list, mHandler);
                        adapter.setList(list);
                        refresh_listview.setAdapter(adapter);
                    } else {
                        // Appended rows reuse the existing adapter, which must already exist from
                        // an earlier first page. Any exception here is caught and printed, so a
                        // failed append leaves the list unchanged on screen.
                        list.addAll(friendsHelper.configList(currentList));
                        adapter.notifyDataSetChanged();
                        pull_refresh_scroll.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Clears the rows in place through the shared list rather than replacing the adapter,
            // so a later first page builds a new adapter anyway.
            case 8:
                progressBar_ll.setVisibility(View.GONE);
                if (list != null && adapter != null) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(context, "无数据,请重试!", Toast.LENGTH_SHORT).show();
                break;

            // msg.arg1 is the row position in list. The adapter is refreshed before the web view
            // is opened for that row.
            case 7:
                adapter.notifyDataSetChanged();
                IntentUtils.goWebViewIntent(context, list, msg.arg1);
                break;

            case 11:
                Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT).show();
                break;

            case 14:
                adapter.notifyDataSetChanged();
                pull_refresh_scroll.onRefreshComplete();
                break;

            case 9:
                // msg.arg1 selects the row whose CommendBean is passed, together with the user id,
                // to GeneralQRCodeActivity.
                CommendBean bean1 = list.get(msg.arg1);
                Intent intent = new Intent();
                intent.setClass(context, GeneralQRCodeActivity.class);
                intent.putExtra("uid", MainApplication.getInstance().getUserid());
                intent.putExtra("bean", bean1);
                startActivity(intent);
                break;
            case 15:
                // The map is the first item of the details reply. isattention other than null or
                // "0" shows the unfollow label and is kept as the follow state.
                @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) msg.obj;
                isAttention = (String) map.get("isattention");
                if (isAttention == null || isAttention.equals("0")) {
                    attention.setText("关注");
                } else {
                    attention.setText("取消关注");
                }
                intro.setText("简介:" + map.get("signature"));
                String headUrl = (String) map.get("icon");
                // An empty icon URL falls back to the bundled default head image. Otherwise the
                // small-image path of the URL is shown.
                if (StrUtil.isEmpty(headUrl)) {
                    imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new, headIcon, options);
                } else {
                    imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(headUrl)), headIcon, options);
                }
                break;
        }
    }

    @Override
    protected void dealNetMind(Intent intent) {
        // Only the reminder bar follows the network state here. Nothing is reloaded when the
        // network comes back.
        if (NetWorkUtils.isNetworkAvailable(context)) {
            netremind_ll.setVisibility(View.GONE);
        } else {
            netremind_ll.setVisibility(View.VISIBLE);
        }
    }

    private void clickIsAttention() {
        // Each branch asks for confirmation first. When the connection is down, connect() runs on
        // a new thread because it does network I/O, which Android does not allow on the main
        // thread. An XMPPException then posts message 11 and the request is not sent.
        if (isAttention.equals("0")) {
            CustomDialogFactory.create(this).showConfirm("确认添加公开号[" + pname + "]到通讯录吗？", new CustomDialog.listener() {
                public void confirm(View arg0) {
                    if (!XmppConnectionManager.getConnection(context).isConnected()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    XmppConnectionManager.getConnection(context).connect();
                                    addPublicAttention(pname, pid);
                                } catch (XMPPException e) {
                                    mHandler.sendEmptyMessage(11);
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        addPublicAttention(pname, pid);
                    }
                }
            });
        }
        if (isAttention.equals("1")) {
            CustomDialogFactory.create(this).showConfirm("确认从通讯录中移除公开号[" + pname + "]吗？", new CustomDialog.listener() {
                public void confirm(View arg0) {
                    if (!XmppConnectionManager.getConnection(context).isConnected()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    XmppConnectionManager.getConnection(context).connect();
                                    deleteAttention(pid);
                                } catch (XMPPException e) {
                                    mHandler.sendEmptyMessage(11);
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        deleteAttention(pid);
                    }
                }
            });
        }
    }

    /**
     * 检查用户是否已关注该公开号
     */
    public void checkIsAttention(final String pid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "is_attention");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        reIQ.setTo("server@chat-host.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", MainApplication.getInstance().getUserid());
        itMap.put("pid", pid);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                if (StrUtil.onSuccess(resultMap, "is_attention")) {
                    // Reads isattention from the first reply item and posts 4 for "1" or 5 for
                    // "0". Any other value posts nothing.
                    if (resultItems.get(0).getMap().get("isattention").equals("1")) {
                        mHandler.sendEmptyMessage(4);
                    }
                    if (resultItems.get(0).getMap().get("isattention").equals("0")) {
                        mHandler.sendEmptyMessage(5);
                    }
                }
            }
        });
    }

    /**
     * 取消关注
     */
    private void deleteAttention(final String pid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "delete_attention");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        reIQ.setTo("server@chat-host.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", MainApplication.getInstance().getUserid());
        itMap.put("pid", pid);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                // Only a successful reply posts message 3, which updates the button, the flag and
                // the local record. A failed reply leaves the state unchanged.
                if (StrUtil.onSuccess(resultMap, "delete_attention")) {
                    mHandler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 关注公开号
     */
    private void addPublicAttention(final String pname, final String pid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "add_attention");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        reIQ.setTo("server@chat-host.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", MainApplication.getInstance().getUserid());
        itMap.put("pname", pname);
        itMap.put("pid", pid);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                // Only a successful reply posts message 2, which sets the flag to "1" and stores
                // the account locally.
                if (StrUtil.onSuccess(resultMap, "add_attention")) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    public void remove(Message msg) {
        // Removes every queued message with the same what, which collapses duplicate replies of
        // one kind.
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The current rows are saved under the numeric pid before list is nulled, so the next
            // visit can show them at once. A non-numeric pid skips saving.
            PublicCommendProvider.getInsatance(context).insert(list, Integer.parseInt(pid));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Drops pending messages and the delayed pull-up runnable so that nothing touches views
        // after destruction. Replies arriving later can still queue new messages.
        mHandler.removeCallbacksAndMessages(null);
        ImageLoader.getInstance().clearMemoryCache();
        if (list != null) {
            list = null;
        }
    }
}
