/*
 * Shows one category of shared items as a pull-up, paged list: rows cached in CommendProvider
 * appear first, then pages are requested from the server as XMPP IQ queries built from the search
 * bean defaultSearchbean. initWorkerThread resets paging and bumps requestSeq, and requestData
 * sends the query. Its listener only posts Messages to CustomHandler, which hands them to
 * handleMessage on the thread that built the activity. There, message 6 appends a page through
 * configList, 8 shows the empty state, and 1 ends the refresh. Row actions arrive as messages with
 * the row index in arg1 and a count in arg2 (the adapter is given mHandler); tempPosition and
 * tempCount hold these until onActivityResult writes the changed count back. The list is written
 * back to CommendProvider on the back key and in onDestroy.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.adapter.CommendListAdapter;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.sql.dao.sdcard.CommendProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * <p>
 * 该类负责实现分享美味tab页面的展示<br>
 * 1.显示分享的美味信息内容<br>
 * 2.对分享的内容进行赞、传递、的评论和反馈信息的查看
 * 3.和服务器进行交互进行各种操作<br>
 * </p>
 * ClassName: ShareDelicacyActivity <br/>
 * Function: 分享美味TAB页面显示 <br/>
 */
@SuppressLint("HandlerLeak")
public class ShareDelicacyActivity extends YSBaseActivity {

    protected static final String TAG = "ShareDelicacyActivity";
    // 访问其它相关Activity的请求码和获取码
    public final static int ITEM_REQUESTCODE = 21;
    public final static int ITEM_RESULTCODE = 12;
    /**
     * Each request code pairs with the result code beside it; onActivityResult changes a row only
     * when both match.
     */
    public final static int COMMENT_REQUESTCODE = 321;
    public final static int COMMENT_RESULTCODE = 123;
    public final static int TRANSMIT_REQUESTCODE = 1234;
    public final static int TRANSMIT_RESULTCODE = 4321;
    public final static int UNLIKE_REQUESTCODE = 1235;
    public final static int UNLIKE_RESULTCODE = 5321;
    // 上下文对象
    private Context context;
    // application对象
    private MainApplication application;
    // 提示网络异常的布局
    private LinearLayout netremind_ll;
    // 上拉加载listview
    private PullToRefreshListView pull_refresh_list;
    // 加载进度布局
    private LinearLayout progressBar_ll;
    /**
     * Hidden in loadView; configList shows it with an explanatory text when the first page holds
     * no item from anyone but "u".
     */
    private TextView learn_about_public;
    // 显示所有的美味列表
    private LinkedList<CommendBean> list;
    // 和list相对应的适配器
    private CommendListAdapter adapter;
    // 临时变量,用来在不同的fragment和activity之间交互保存数据信息
    private int tempPosition = 0;
    // 临时变量,用来在不同的fragment和activity之间交互保存数据信息
    private int tempCount = 0;
    // 加载的页码
    private int down_page = 1;
    // Incremented on every fresh load; replies carrying an older value are ignored.
    private volatile int requestSeq = 0;
    // 无消息提示的LinearLayout
    private LinearLayout no_message_ll;
    /**
     * Holds "region_id", read both in init and again in onResume.
     */
    private SharedPreferences preferences;

    /**
     * Search criteria sent by requestData; built by setDefaultBean, then adjusted in init, and its
     * region id is replaced by doSearch.
     */
    private CustomConfigBean defaultSearchbean;
    /**
     * Key under which CommendProvider loads, deletes and stores the cached rows of this list.
     */
    private int category;
    /**
     * Copied into the search bean's cid fields; the value 3000000 also forces region "-1" in init.
     */
    private int cid;// 分类id
    private FriendsHelper friendsHelper;
    /**
     * Handler bound to this activity only through a weak reference; every network and row event
     * reaches handleMessage through it.
     */
    private final Handler mHandler = new CustomHandler(this);
    /**
     * Page name passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause.
     */
    private String mPageName = ShareDelicacyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters: init sets category, list and the search bean that the
        // later steps read. loadView must run before setData and initWorkerThread, since both
        // touch netremind_ll, progressBar_ll and pull_refresh_list. setData shows cached rows
        // before the network request starts.
        super.onCreate(savedInstanceState);
        // 设置界面在加载前的参数
        setContentView(R.layout.main_tab_share_friend_list);
        // 初始化变量
        init();
        // 加载布局
        loadView();
        // 监听布局
        listenerView();
        // 设置数据
        setData();
        // 与网络数据进行交互
        initWorkerThread();
    }

    /**
     * <p>
     * 初始化参数<br/>
     */
    private void init() {
        context = getApplicationContext();
        application = MainApplication.getInstance();
        // The launching intent must carry a "from_share" bundle holding "cid" and "category"; the
        // next two lines read it without a null check.
        Bundle bundle = getIntent().getBundleExtra("from_share");
        cid = bundle.getInt("cid");
        category = bundle.getInt("category");

        preferences = getSharedPreferences("evtenix_sp",
                Context.MODE_PRIVATE);
        // Falls back to "0" when no region has been stored.
        String region_id = preferences.getString("region_id", "0");
        list = new LinkedList<CommendBean>();
        // setDefaultBean reads the cid field, so cid has to be assigned above this line.
        defaultSearchbean = setDefaultBean();
        // Only the scope id changes; friendscopeposition stays "2", so requestData sends the
        // logged-in user's id as uid.
        defaultSearchbean.setFriendscopeid("3");
        defaultSearchbean.setRegionid(region_id);
        friendsHelper = FriendsHelper.getInstance(getApplicationContext());
       // This is the only place in this code that sets region "-1", and onResume re-searches only
       // while the region is still "-1".
       if (cid == 3000000) {
           // cid为3000000时区域限制为-1
           defaultSearchbean.setRegionid("-1");
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        String region_id = preferences.getString("region_id", "0");
        // Acts only while the region is "-1": a stored region other than "-1" triggers one search,
        // and doSearch then replaces the "-1", so later resumes do nothing. Example: stored "0"
        // gives region "0", a reload, then no further action.
        if (defaultSearchbean.getRegionid().equals("-1")) {
            if (region_id.equals(defaultSearchbean.getRegionid())) {
            } else {
                RegionBean bean = new RegionBean();
                // An empty stored region is searched as region 0.
                if (StrUtil.isEmpty(region_id)) {
                    bean.setRegion_id(0);
                } else {
                    bean.setRegion_id(Integer.parseInt(region_id));
                }
                doSearch(bean);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * 根据传入的城市进行查询
     * @param city 城市参数
     */
    public void doSearch(RegionBean city) {
        // The new region is stored as a string; initWorkerThread then starts again from page 1 and
        // invalidates replies to earlier searches.
        defaultSearchbean.setRegionid(String.valueOf(city.getRegion_id()));
        initWorkerThread();
    }

    /**
     * 创建一个自定义搜索条件bean
     */
    private CustomConfigBean setDefaultBean() {
        // Most fields here are display values. Of them, requestData reads only cid, keyword,
        // regionid, counttype, count, friendscopeposition and userid; counttype "0" makes all four
        // counter filters "0".
        CustomConfigBean bean = new CustomConfigBean();
        bean.setTitle("高级搜索");

        bean.setRegionid("0");
        bean.setProviceid("0");
        bean.setProvicename("不限");
        bean.setProviceposition("0");
        bean.setCityid("0");
        bean.setCityname("不限");
        bean.setCityposition("0");
        bean.setDistictid("0");
        bean.setDistictname("不限");
        bean.setDistictposition("0");

        bean.setFriendscopeid("2");
        bean.setFriendscopename("所有（含间接）朋友");
        bean.setFriendscopeposition("2");

        bean.setCid(String.valueOf(cid));
        bean.setBiggercid(String.valueOf(cid));
        bean.setBiggercidname("");
        bean.setBiggerposition("");
        bean.setSmallcid("0");
        bean.setSmallcidname("不限");
        bean.setSmallposition("0");
        bean.setKeyword("");

        bean.setCounttype("0");
        bean.setCountname("不限");
        bean.setCountposition("0");
        bean.setCount("0");
        bean.setIspublic("false");

        bean.setUserid("0");
        bean.setUsername("0");
        bean.setUserposition("0");

        bean.setTimegap("1800000");//最新半小时信息

        bean.setIssearch("1");
        bean.setServerid("0");
        bean.setIsselect("true");
        bean.setId(0l);
        return bean;
    }

    /**
     * <p>
     * 从网络中获取美味的信息<br/>
     * 获取美味的信息之前先判断网络是否连接<br/>
     * 网络如果未连接，则显示网络异常提示
     */
    private void initWorkerThread() {
        // The page reset and sequence bump happen before the connectivity check, so even when
        // nothing is sent, a reply still in flight from an earlier request is ignored.
        down_page = 1;
        requestSeq++;
        if (NetWorkUtils.isNetworkAvailable(context)) {
            // A request needs both a network and an authenticated XMPP connection; otherwise the
            // reminder bar shows, the spinner hides and nothing is sent.
            if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
                netremind_ll.setVisibility(View.GONE);
                // The list is not cleared here; case 6 clears it when page 1 arrives, so cached
                // rows stay visible until replaced.
                requestData(down_page);
            } else {
                netremind_ll.setVisibility(View.VISIBLE);
                progressBar_ll.setVisibility(View.GONE);
            }
        } else {
            netremind_ll.setVisibility(View.VISIBLE);
            progressBar_ll.setVisibility(View.GONE);
        }
    }

    /**
     * <p>
     * 向服务器发送查询条件获取分享美味的信息<br/>
     * 发送的条件根据自定义查询条件bean来设置<br/>
     * @param page 页码
     */
    private void requestData(final int page) {
        // Alias of the shared search bean, so its current field values are read at send time.
        CustomConfigBean bean = defaultSearchbean;
        // Captured sequence number; any initWorkerThread call between send and reply makes this
        // reply stale. Example: a request sent with seq 2, then doSearch raises requestSeq to 3,
        // so the reply for 2 is dropped.
        final int seq = requestSeq;
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> itMap = new HashMap<String, Object>();
        map.put("action", "commend_list_search");
        itMap.put("withpublic", "false");
        itMap.put("cid", bean.getCid());
        itMap.put("keyword", bean.getKeyword());
        // 获取好友范围 固定为3
        itMap.put("friendscope", 3);
        itMap.put("regionid", bean.getRegionid());
        // 计数类型
        if (bean.getCounttype().equals("0")) {
            itMap.put("usecount", "0");
            itMap.put("likecount", "0");
            itMap.put("recommendcount", "0");
            itMap.put("commentcount", "0");
        } else if (bean.getCounttype().equals("1")) {
            itMap.put("usecount", bean.getCount());
            itMap.put("likecount", "0");
            itMap.put("recommendcount", "0");
            itMap.put("commentcount", "0");
        } else if (bean.getCounttype().equals("2")) {
            itMap.put("usecount", "0");
            itMap.put("likecount", bean.getCount());
            itMap.put("recommendcount", "0");
            itMap.put("commentcount", "0");
        } else if (bean.getCounttype().equals("3")) {
            itMap.put("usecount", "0");
            itMap.put("likecount", "0");
            itMap.put("recommendcount", bean.getCount());
            itMap.put("commentcount", "0");
        } else if (bean.getCounttype().equals("4")) {
            itMap.put("usecount", "0");
            itMap.put("likecount", "0");
            itMap.put("recommendcount", "0");
            itMap.put("commentcount", bean.getCount());
        }
        // 获取搜索范围
        if (bean.getFriendscopeposition().equals("0")) {
            itMap.put("uid", bean.getUserid());
        } else {
            itMap.put("uid", application.getUserid());
        }
        // pageindex starts at 1 from down_page; page size is fixed at 10, sent as a string.
        itMap.put("pageindex", page);
        itMap.put("pagecount", "10");
        // map carries the action name and itMap the query item; they travel as the IQ's header and
        // single item.
        final ReIQ reIQ = new ReIQ(map, "request",
                ReIQ.ReIQType.commend);
        reIQ.setTo("server@platform.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "platform.example");
        reIQ.setType(IQ.Type.GET);
        reIQ.addItem(new ReItem(itMap));
        // The listener touches no views; it only posts messages to mHandler, whose handleMessage
        // runs on the thread that created the activity.
        XmppConnectionManager.getInstance().doSend(reIQ,
                new onPacketListener(reIQ) {
                    @Override
                    public void onResult(Map<String, Object> packetmap,
                                         List<ReItem> items) {
                        // Replies for a superseded request end here and send nothing.
                        if (seq != requestSeq) {
                            return;
                        }
                        if (StrUtil.onSuccess(packetmap,
                                "commend_list_search")) {
                            final List<CommendBean> beans = ShareParseHelper
                                    .getCommendSearchNewBean(
                                            "commend_list_search", items,
                                            packetmap);
                            // A non-empty page goes to case 6 with the sequence number in arg1, so
                            // the UI side can check it again.
                            if (beans.size() != 0) {
                                // 发送消息给handler
                                Message message = mHandler.obtainMessage();
                                message.what = 6;
                                message.obj = beans;
                                message.arg1 = seq;
                                mHandler.sendMessage(message);
                            } else {
                                // An empty page 1 becomes message 8, which shows the empty state.
                                // An empty later page waits one second and then sends message 1,
                                // which only ends the refresh; down_page stays the same, so the
                                // next pull asks for that page again.
                                if (page == 1) {
                                    // 首次进来,加载数据为0,提示用户信息为空
                                    mHandler.obtainMessage(8, seq, 0).sendToTarget();
                                } else {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        } else {
                            // A failed reply sends message 1, which carries no sequence number and
                            // so is handled even for a superseded request.
                            mHandler.sendEmptyMessage(1);

                        }
                    }
                });
    }

    /**
     * <p>
     * 对布局文件进行加载<br/>
     */
    private void loadView() {
        // The progress bar starts visible and stays so until a page, an empty result or a failure
        // hides it.
        netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        progressBar_ll = (LinearLayout) findViewById(R.id.progressbar);
        learn_about_public = (TextView) findViewById(R.id.learn_about_public);
        progressBar_ll.setVisibility(View.VISIBLE);
        learn_about_public.setCompoundDrawables(null, null, null, null);
        learn_about_public.setVisibility(View.GONE);
        no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
    }

    /**
     * <p>
     * 设置布局中的数据<br/>
     */
    private void setData() {
        // Sets the loading labels for the pull-to-refresh header and footer from string resources.
        pull_refresh_list.getLoadingLayoutProxy().setPullLabel(
                getApplicationContext().getResources().getString(
                        R.string.common_pull_label));
        pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(
                getApplicationContext().getResources().getString(
                        R.string.common_release_label));
        pull_refresh_list.getLoadingLayoutProxy()
                .setRefreshingLabel(
                        getApplicationContext().getResources().getString(
                                R.string.common_refresh_label));
        pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
        // Only pulling from the end is enabled, which loads the next page; the pull-down callback
        // is empty.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 读取数据
        List<CommendBean> temp = CommendProvider.getInsatance(context)
                .getListByCategory(category);
        // The adapter wraps the same list instance, so later clear and addAll calls on list show
        // up after notifyDataSetChanged.
        adapter = new CommendListAdapter(context, list, mHandler);
        if (temp == null || temp.isEmpty()) {
            progressBar_ll.setVisibility(View.VISIBLE);
        } else {
            list.clear();
            // down_page is still 1 here, so configList also runs its other-sharer check on cached
            // rows.
            configList(temp);
            progressBar_ll.setVisibility(View.GONE);
            no_message_ll.setVisibility(View.GONE);
        }
        pull_refresh_list.setAdapter(adapter);
    }

    /**
     * <p>
     * 对分享美味内容的列表进行配置<br/>
     * @param tempSub
     */
    private void configList(List<CommendBean> tempSub) {
        // Rows pass through FriendsHelper.configList and are appended, never merged, so page 1
        // relies on the caller clearing list first.
        list.addAll(friendsHelper.configList(tempSub));
        adapter.notifyDataSetChanged();
        // On page 1 it counts rows whose sharer is not "u": Recomindex "0" checks the commender
        // name, anything else the recommender name. Example: three rows all shared by "u" give a
        // count of 0, which switches the parent tab and shows the hint.
        if (down_page == 1) {
            // 获取第一页
            int otherSharerCount = 0;
            for (int i = 0; i < list.size(); i++) {
                CommendBean bean = list.get(i);
                if (bean.getRecomindex().equals("0")) {
                    if (!bean.getCommendername().equals("u")) {
                        otherSharerCount++;
                    }
                } else {
                    if (!bean.getRecommendername().equals("u")) {
                        otherSharerCount++;
                    }
                }
            }
            if (otherSharerCount == 0) {
                // 没有一个分享美味信息
                // 切换tab页面
                ((ShareDelicacyTabActivity) getParent()).skipTab();
                learn_about_public.setVisibility(View.VISIBLE);
                boolean onlyU = false;
                // onlyU becomes true only when getCount() equals Integer 1 and that single contact
                // is named "u"; it picks which hint text appears.
                if (FriendsProvider.getInstance(context).getCount()
                        .equals(1)) {
                    if (FriendsProvider.getInstance(context)
                            .getContactListAll().get(0).getFriendname()
                            .equals("u")) {
                        onlyU = true;
                    } else {
                        onlyU = false;
                    }
                } else {
                    onlyU = false;
                }
                if (onlyU) {
                    learn_about_public
                            .setText("您还没有发布分享信息，您也没有添加朋友，您自己或者您的朋友或者朋友的朋友发布了分享信息，您可以在此看见");
                } else {
                    learn_about_public
                            .setText("您以及您的朋友还没发布分享信息，如果发布了，您自己、您的朋友、您的朋友的朋友都能在这里看到了！");
                }
            }
        }
    }

    /**
     * <p>
     * 监听布局<br/>
     */
    private void listenerView() {
        // 网络设置按钮
        netremind_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the reminder bar opens the system network settings through NetWorkUtils.
                NetWorkUtils.setNetWorkIntent(context);
            }
        });

        // 设置上拉加载
        pull_refresh_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Asks for down_page, which case 6 has already advanced past the last page
                        // received. requestSeq is not bumped, so the reply is accepted and
                        // appended. Without a connection it shows a toast, then sends message 1
                        // after one second to close the footer.
                        if (NetWorkUtils.isNetworkAvailable(context)) {
                            if (XmppConnectionManager
                                    .getConnection(context).isAuthenticated()) {
                                requestData(down_page);
                            } else {
                                Toast.makeText(context,
                                        "连接服务器失败,请重试!",
                                        Toast.LENGTH_LONG).show();
                                mHandler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                mHandler.sendEmptyMessage(1);
                                            }
                                        }, 1000);
                            }
                        } else {
                            Toast.makeText(context, "网络连接失败",
                                    Toast.LENGTH_LONG).show();
                            mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            mHandler.sendEmptyMessage(1);
                                        }
                                    }, 1000);
                        }
                    }
                });
    }

    /**
     * Two groups of messages are dispatched here. Network results are 1, 6, 8 and 14. Row actions
     * take the row index in arg1 and a count in arg2; those that start an activity for result
     * store both in tempPosition and tempCount for onActivityResult.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // These four codes open ShareDelicacyUseActivity with the code as "type"; a result
            // under UNLIKE_REQUESTCODE adds one to the row's unlike count.
            case 3:
            case 15:
            case 16:
            case 17:
                CommendBean bean = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                Intent intent = new Intent();
                intent.setClass(context, ShareDelicacyUseActivity.class);
                intent.putExtra("type", msg.what);
                intent.putExtra("uid", application.getUserid());
                intent.putExtra("bean", bean);
                startActivityForResult(intent, UNLIKE_REQUESTCODE);
                break;

            // 显示二维码
            case 9:
                // The QR code screen is started without a result, so the stored position and count
                // are not read back.
                CommendBean bean1 = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                Intent intent2 = new Intent();
                intent2.setClass(context, GeneralQRCodeActivity.class);
                intent2.putExtra("uid", application.getUserid());
                intent2.putExtra("bean", bean1);
                startActivity(intent2);
                break;
            // 点击头像查看好友联系人的信息
            case 10:
                CommendBean bean10 = list.get(msg.arg1);
                Intent intent10 = new Intent();
                intent10.setClass(context, FriendInfoActivity.class);
                // Recomindex "0" identifies the original sharer, whose id is passed as is;
                // otherwise the forwarder's id is a string and is parsed to int.
                if (bean10.getRecomindex().equals("0")) {
                    // 直接获得
                    intent10.putExtra("friendname", bean10.getCommendername());
                    intent10.putExtra("friendid", bean10.getCommenderid());
                } else {
                    intent10.putExtra("friendname",
                            bean10.getRecommendername());
                    intent10.putExtra("friendid", Integer.parseInt(bean10
                            .getRecommenderid()));
                }
                startActivity(intent10);
                break;
            // 点击条目中的其余地方，可以跳转到详细条目
            case 7:
                // The detail screen receives the whole list plus the position; its returned bean
                // updates that row in onActivityResult.
                CommendBean bean7 = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                adapter.notifyDataSetChanged();
                Intent intent7 = new Intent();
                intent7.setClass(context, ShareCommendDetailFragmentActivity.class);
                intent7.putExtra("listbean", list);
                intent7.putExtra("position", tempPosition);
                startActivityForResult(intent7, ITEM_REQUESTCODE);
                break;
            case 19:
                // Cases 19 and 5 both open the comment screen; a result adds to the comment count.
                CommendBean bean19 = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                Intent intent19 = new Intent();
                intent19.setClass(context,
                        ShareDelicacyCommentActivity.class);
                intent19.putExtra("bean", bean19);
                startActivityForResult(intent19, COMMENT_REQUESTCODE);
                break;
            case 5:
                CommendBean bean5 = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                Intent intent5 = new Intent();
                intent5.setClass(context,
                        ShareDelicacyCommentActivity.class);
                intent5.putExtra("bean", bean5);
                startActivityForResult(intent5, COMMENT_REQUESTCODE);
                break;
            case 18:
                // The user's own items cannot be forwarded; only others' items open the transmit
                // screen.
                if (!list.get(msg.arg1).isIsself()) {
                    CommendBean bean18 = list.get(msg.arg1);
                    tempPosition = msg.arg1;
                    tempCount = msg.arg2;
                    Intent intent18 = new Intent();
                    intent18.setClass(context,
                            ShareDelicacyTransmitActivity.class);
                    intent18.putExtra("uid", application.getUserid());
                    intent18.putExtra("bean", bean18);
                    startActivityForResult(intent18, TRANSMIT_REQUESTCODE);
                } else {
                    Toast.makeText(context, "自己的推荐信息不能操作",
                            Toast.LENGTH_LONG).show();
                }
                break;
            // 点击赞一个
            case 2:
                adapter.notifyDataSetChanged();
                // Liking is refused when either the sharer or the forwarder name equals the
                // current username, ignoring case.
                if(list.get(msg.arg1).getCommendername().equalsIgnoreCase(MainApplication.getUsername())){
                    Toast.makeText(context, "自己的推荐信息不能操作",
                            Toast.LENGTH_LONG).show();
                }else if(list.get(msg.arg1).getRecommendername().equalsIgnoreCase(MainApplication.getUsername())){
                    Toast.makeText(context, "自己的推荐信息不能操作",
                            Toast.LENGTH_LONG).show();
                }else{
                    clicklikeCount(msg);
                }
                break;
            case 6:
                // Replies from a superseded request are dropped. On page 1 the cached rows for the
                // category are deleted and the list cleared before appending; save2Sql later
                // writes the list back. down_page rises after each non-empty page, so after page 1
                // arrives the next pull asks for page 2.
                if (msg.arg1 != requestSeq) {
                    break;
                }
                no_message_ll.setVisibility(View.GONE);
                pull_refresh_list.onRefreshComplete();
                List<CommendBean> temp = (List<CommendBean>) msg.obj;
                // 加载数据
                if (temp.size() != 0) {
                    if (down_page == 1) {
                        progressBar_ll.setVisibility(View.GONE);
                        CommendProvider.getInsatance(context).deleteByCategory(
                                category);
                        list.clear();
                    }
                    configList(temp);
                    down_page++;
                }
                break;
            // 处理无数据状态的提示信息
            case 8:
                // Same sequence check as case 6; an empty first page shows the no-message layout
                // and switches the parent tab.
                if (msg.arg1 != requestSeq) {
                    break;
                }
                pull_refresh_list.onRefreshComplete();
                progressBar_ll.setVisibility(View.GONE);
                no_message_ll.setVisibility(View.VISIBLE);
                ((ShareDelicacyTabActivity) getParent()).skipTab();
                break;
            case 13:
                Intent intent13 = new Intent();
                intent13.setClass(context,
                        SelfInfoActivity.class);
                startActivity(intent13);
                break;
            // Carries no sequence number; it only hides the spinner and closes the refresh header
            // or footer.
            case 1:
                progressBar_ll.setVisibility(View.GONE);
                pull_refresh_list.onRefreshComplete();
                break;
            case 14:
                adapter.notifyDataSetChanged();
                pull_refresh_list.onRefreshComplete();
                break;
            case 12:
                // Opens the mutual-friend screen for the sharer or forwarder, chosen by Recomindex
                // as in case 10.
                CommendBean bean12 = list.get(msg.arg1);
                Intent intent12 = new Intent();
                intent12.setClass(context, ShareMutualFriendActivity.class);
                if (bean12.getRecomindex().equals("0")) {
                    // 直接获得
                    intent12.putExtra("friendid", bean12.getCommenderid());
                    intent12.putExtra("friend_commendername",
                            bean12.getCommendername());
                } else {
                    intent12.putExtra("friendid",
                            Integer.parseInt(bean12.getRecommenderid()));
                    intent12.putExtra("friend_commendername",
                            bean12.getRecommendername());
                }
                startActivity(intent12);
                break;
            default:
                break;
        }
    }

    /**
     * <p>
     * 赞一个的处理<br/>
     * @param msg
     */
    private void clicklikeCount(Message msg) {
        // Sends the like mark as "old,new" scores; for example, an old score of 2 and a new score
        // of 4 send "2,4". No listener is given, so no reply is processed. The old score then
        // takes the new value, so the next like sends the new score as its baseline.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "commend_likemark");
        ReIQ reIQ = new ReIQ(map, "request",
                ReIQ.ReIQType.commend);
        reIQ.setTo("server@platform.example");
        reIQ.setFrom(MainApplication.getUsername() + "@"
                + "platform.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", application.getUserid());
        itMap.put("username", MainApplication.getUsername());
        itMap.put("commendid", list.get(msg.arg1).getServerid());
        itMap.put("commenderid", list.get(msg.arg1).getCommenderid());
        itMap.put("markscore", list.get(msg.arg1).getOldmarkscore() + ","
                + list.get(msg.arg1).getMarkscore());
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, null);
        CommendBean bean = list.get(msg.arg1);
        bean.setOldmarkscore(bean.getMarkscore());
        list.set(msg.arg1, bean);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch reads the row at tempPosition and, where used, the count saved from arg2
        // when the screen was opened, then resets both to 0. Example: a forward from a row whose
        // count was 4 sets the count to 5 when "transfer" is true, otherwise back to 4.
        CommendBean bean;
        if (requestCode == TRANSMIT_REQUESTCODE
                && resultCode == TRANSMIT_RESULTCODE) {
            bean = list.get(tempPosition);
            boolean transfer = data.getBooleanExtra("transfer", false);
            if (transfer) {
                bean.setRecommendcount(tempCount + 1);
            } else {
                bean.setRecommendcount(tempCount);
            }
            list.set(tempPosition, bean);
            adapter.notifyDataSetChanged();
            tempCount = 0;
            tempPosition = 0;
        }
        if (requestCode == COMMENT_REQUESTCODE
                && resultCode == COMMENT_RESULTCODE) {
            bean = list.get(tempPosition);
            boolean comment = data.getBooleanExtra("comment", false);
            if (comment) {
                bean.setCommentcount(tempCount + 1);
            } else {
                bean.setCommentcount(tempCount);
            }
            list.set(tempPosition, bean);
            adapter.notifyDataSetChanged();
            tempCount = 0;
            tempPosition = 0;
        }
        // The detail result copies six counters and flags from the returned bean. Any exception is
        // printed, and the finally block still resets the temporaries and refreshes the list.
        if (requestCode == ITEM_REQUESTCODE) {
            if (resultCode == ITEM_RESULTCODE) {
                try {
                    CommendBean bean1 = (CommendBean) data
                            .getSerializableExtra("bean");
                    CommendBean tempbean = list.get(tempPosition);
                    if (bean1 != null) {
                        tempbean.setLikecount(bean1.getLikecount());
                        tempbean.setUnlikecount(bean1.getUnlikecount());
                        tempbean.setCommentcount(bean1.getCommentcount());
                        tempbean.setRecommendcount(bean1.getRecommendcount());
                        tempbean.setReaded(bean1.getReaded());
                        tempbean.setMarkscore(bean1.getMarkscore());
                        list.set(tempPosition, tempbean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    tempCount = 0;
                    tempPosition = 0;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if (requestCode == UNLIKE_REQUESTCODE
                && resultCode == UNLIKE_RESULTCODE) {
            // The unlike result always adds one to the saved count.
            bean = list.get(tempPosition);
            bean.setUnlikecount(tempCount + 1);
            list.set(tempPosition, bean);
            adapter.notifyDataSetChanged();
            tempCount = 0;
            tempPosition = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key writes the list to the database before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            save2Sql();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * <p>
     * 保存欲更新的数据信息到数据库<br/>
     */
    private void save2Sql() {
        // Stores every row under the category; this replaces the rows that case 6 deleted when
        // page 1 arrived.
        CommendProvider.getInsatance(context.getApplicationContext()).insert(
                list, category);
    }

    @Override
    protected void dealNetMind(Intent intent) {
        // Shows or hides the reminder bar by network state alone, without checking XMPP
        // authentication.
        if (NetWorkUtils.isNetworkAvailable(context)) {
            netremind_ll.setVisibility(View.GONE);
        } else {
            netremind_ll.setVisibility(View.VISIBLE);
        }
    }

    public void remove(Message msg) {
        // Drops every still-queued message with the same what. CustomHandler calls this after each
        // handled message, so a burst of equal messages is handled once.
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy() {
        // Saves the list, frees cached images from memory and clears all pending messages and
        // delayed runnables, so none reach the activity after it is destroyed.
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        save2Sql();
        ImageLoader.getInstance().clearMemoryCache();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive; messages
     * arriving after it is collected are ignored.
     */
    private static class CustomHandler extends Handler {

        private WeakReference<ShareDelicacyActivity> mActivity;

        public CustomHandler(ShareDelicacyActivity activity) {
            mActivity = new WeakReference<ShareDelicacyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                LogUtils.i(TAG, mActivity.get() + "-----mActivity.get()");
                mActivity.get().handleMessage(msg);
                // After handling, removes queued messages that share this message's what.
                mActivity.get().remove(msg);
            }
        }
    }
}
