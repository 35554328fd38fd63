/*
 * Builds the share home tab, which shows a banner pager, a hot-item grid and a hot-category list.
 * At creation each block is filled from its local provider, or from built-in defaults when the
 * provider returns nothing. On resume, while MainApplication.needRequest is 0, four XMPP IQ
 * requests go out. Their callbacks post results to a weak-referenced handler, which stores them in
 * the providers, refills the same lists the adapters hold and sets needRequest to 1. Downloads and
 * preference writes also end in handler messages. A boolean mode switches between the compact
 * layout and a full category list, and the back key steps out of the full list before leaving to
 * the home screen.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.internal.ViewCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.adapter.CommendHotListAdapter;
import org.evtenix.main.share.adapter.CommendIndexListNewAdapter;
import org.evtenix.main.share.adapter.ShareFriendGridAdapter;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.view.CustomGridView;
import org.evtenix.main.share.view.CustomListView;
import org.evtenix.main.share.view.CustomScrollView;
import org.evtenix.main.share.view.autoscroll.AdvertImagePagerAdapter;
import org.evtenix.main.share.view.autoscroll.AutoScrollViewPager;
import org.evtenix.main.share.view.autoscroll.CirclePageIndicatorB;
import org.evtenix.main.sql.dao.common.AdvertBean;
import org.evtenix.main.sql.dao.common.AdvertProvider;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.HotCategoryBean;
import org.evtenix.main.sql.dao.common.HotCategoryProvider;
import org.evtenix.main.sql.dao.common.HotItemBean;
import org.evtenix.main.sql.dao.common.HotItemProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.main.utils.ListUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * Runs as a tab child: setAdvertData casts getParent() to MainActivity, so this activity must be
 * hosted inside one. The handler lint warning is suppressed because CustomHandler is static and
 * holds the activity only weakly.
 */
@SuppressLint("HandlerLeak")
public class ShareActivity extends YSBaseActivity {
    /**
     * Request and result codes are paired by their trailing comments: item detail, comment,
     * forward and unlike screens each have one code sent out and one expected back.
     */
    public final static int ITEM_REQUESTCODE = 21;//进入分享详情页
    public final static int ITEM_RESULTCODE = 12;  //返回值
    public final static int COMMENT_REQUESTCODE = 321;//进入评论页
    public final static int COMMENT_RESULTCODE = 123; //返回值
    public final static int TRANSMIT_REQUESTCODE = 1234;//进入转发页
    public final static int TRANSMIT_RESULTCODE = 4321;//返回值
    public final static int UNLIKE_REQUESTCODE = 1235;
    public final static int UNLIKE_RESULTCODE = 5321;//返回值

    private LinearLayout share_linear_friend;

    private CustomScrollView share_index_scroll;
    private LinearLayout index_search_linear;

    private ShareFriendGridAdapter friendAdapter;
    private LinearLayout share_linear_easy;

    private CustomGridView hot_gridview;
    private CustomListView category_listview;

    /**
     * Set to this in init, which runs before any provider or adapter call that takes it.
     */
    private Activity context;
    /**
     * Passed to the analytics page start and end calls in onResume and onPause, so both calls
     * report the same page.
     */
    private String mPageName = ShareActivity.class.getSimpleName();

    private Button search_btn;

    private ImageView location_btn;
    private Button search_edit;
    private AutoScrollViewPager viewPager;//广告
    private CirclePageIndicatorB indicator;

    private ListView share_friend_grid;

    /**
     * Registered in init and unregistered in onDestroy, so it only fires while the activity
     * exists.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // Re-applies the current mode. If the category adapter is still missing, it tries to
            // build it from the provider.
            if ("shareAction".equals(action)) {
                updatePage();
                if (friendAdapter == null) {
                    List<CategoryBean> tmp = CategoryProvider.getInstance(context).getCategoryAll();
                    // An empty or null provider list leaves friendAdapter null, so a later
                    // broadcast or a switch to the full list tries again.
                    if (tmp != null && !tmp.isEmpty()) {
                        friendAdapter = new ShareFriendGridAdapter(context, tmp);
                        share_friend_grid.setAdapter(friendAdapter);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_share);
        LogUtils.e(" Share  onCreate");
        // The order matters. init sets context for the providers. loadView must run before
        // setDefaultPage, because updatePage reads share_linear_easy. setSearchView assigns
        // index_search_linear, which handler case 1 uses for the background.
        init();
        loadView();
        setDefaultPage(false);
        listenerFriendView();
        setSearchView();
        // These three calls show cached or default content at once; the network refresh happens
        // later in onResume.
        setShareBanner();
        setHotItem();
        setHotCategory();
        // Uses the hot words and icon url that an earlier checkShareIcon saved in preferences, so
        // the first launch may show neither.
        setServerBG();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e(" Share  onstart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.e("share restart");
    }

    @SuppressLint("UseValueOf")
    private void setHotItem() {
        List<HotItemBean> tmpHotItem = HotItemProvider.getInstance(context).getAll();
        if (tmpHotItem != null && !tmpHotItem.isEmpty()) {
            hotItemBeans = tmpHotItem;
            setHotItemData(hotItemBeans);
        } else {
            List<HotItemBean> defaultData = new ArrayList<HotItemBean>();
            // Four fallback entries with ids 1, 2, 4 and 5. Each trailing comment repeats the
            // entry's third constructor argument.
            defaultData.add(new HotItemBean(new Long(1), "/fileUploadDown/files/11942/commend/e5a45aa3-727a-404c-9aba-af0c5a0d2039.jpg", "59", new Integer(1), new Integer(0), "亲 ~包邮哦!", "9块9包邮", "ff6e00"));//59
            defaultData.add(new HotItemBean(new Long(2), "/fileUploadDown/files/11955/icon/10e78d30-9040-4e5d-ae93-becb8ebdacb5.jpg", "60", new Integer(2), new Integer(0), "购物返利", "友说直返", "6acbc0"));//60
            defaultData.add(new HotItemBean(new Long(4), "/fileUploadDown/files/12060/icon/5cfa8e15-dc58-43b1-a702-e52d65296020.jpg", "63", new Integer(4), new Integer(0), "抢！拼的是速度", "限时特价", "badd75"));//63
            defaultData.add(new HotItemBean(new Long(5), "/fileUploadDown/files/12250/icon/d4013374-bba3-4640-b4f3-f4f897fc4e77.png", "433", new Integer(5), new Integer(0), "刷卡更省钱", "信用卡特惠", "ff8472"));//433
            hotItemBeans = defaultData;
            setHotItemData(hotItemBeans);
        }
    }

    @SuppressLint("UseValueOf")
    private void setHotCategory() {
        List<HotCategoryBean> tmpHotCategory = HotCategoryProvider.getInstance(context).getAll();
        if (tmpHotCategory != null && !tmpHotCategory.isEmpty()) {
            hotCategoryBeans = tmpHotCategory;
            setHotCategory(hotCategoryBeans);
        } else {
            List<HotCategoryBean> defaultData = new ArrayList<HotCategoryBean>();
            defaultData.add(new HotCategoryBean(new Long(1), "网上购物", "3000000", new Integer(1), ""));
            defaultData.add(new HotCategoryBean(new Long(2), "网上购物", "3000000", new Integer(0), "{\"createTime\":\"1415094775000\",\"readed\":0,\"likecount\":5,\"desciption\":\"食品安全最让人揪心的年代一定要跟大家分享好东西。这是我北大师兄做的元帅无抗猪肉产品。一直期待着能吃上放心猪肉（国产的猪肉...\",\"friendicon\":\"\",\"ispublic\":\"\",\"benefit\":\"\",\"searchPosition\":0,\"usecount\":5,\"needid\":\"\",\"recommenderid\":\"\",\"id\":1689,\"recommendtime\":\"\",\"title\":\"强烈推荐高品质的放心无抗猪肉产品\",\"commentcount\":0,\"notify\":0,\"unlikecount\":0,\"showtime\":\"\",\"invalidtime\":\"0\",\"icon\":\"/fileUploadDown/files/10947/94cbe461-1f90-4781-b0cc-8a4264b7b435.jpg\",\"recomindex\":\"0\",\"recommenddepth\":2147483647,\"normalprefered\":1,\"markscore\":0,\"status\":\"3\",\"recommendcount\":2,\"extra\":\"\",\"preferid\":331,\"viewcount\":181165,\"pid\":\"2\",\"recommendstatus\":\"3\",\"cid\":3010000,\"depth\":\"\",\"isdirect\":\"false\",\"recommendreason\":\"\",\"commenderid\":10630,\"flag\":0,\"commendertype\":1,\"regionid\":0,\"address\":\"线上(无地址)\",\"validTime\":\"0\",\"pname\":\"实话实说\",\"cooperid\":374,\"recommendername\":\"\",\"commendername\":\"sample_user\"}"));
            defaultData.add(new HotCategoryBean(new Long(3), "网上购物", "3000000", new Integer(0), "{\"createTime\":\"1425548025000\",\"readed\":0,\"likecount\":1,\"desciption\":\"不知是风湿关节炎还是年纪大的缘故，母亲的腿部尤其膝盖时不常会酸胀疼痛，几十年了也没有好的办法。理疗仪从来没用过，因为太相...\",\"friendicon\":\"\",\"ispublic\":\"\",\"benefit\":\"\",\"searchPosition\":0,\"usecount\":1,\"needid\":\"\",\"recommenderid\":\"\",\"id\":2148,\"recommendtime\":\"\",\"title\":\"推荐治疗关节炎的理疗器\",\"commentcount\":0,\"notify\":0,\"unlikecount\":0,\"showtime\":\"\",\"invalidtime\":\"0\",\"icon\":\"/fileUploadDown/files/10630/commend/7677cd79-7e15-47fc-86e8-65dc1492f39a.jpg\",\"recomindex\":\"0\",\"recommenddepth\":2147483647,\"normalprefered\":1,\"markscore\":0,\"status\":\"3\",\"recommendcount\":0,\"extra\":\"\",\"preferid\":533,\"viewcount\":178602,\"pid\":\"2\",\"recommendstatus\":\"3\",\"cid\":3030000,\"depth\":\"\",\"isdirect\":\"false\",\"recommendreason\":\"\",\"commenderid\":10630,\"flag\":0,\"commendertype\":1,\"regionid\":0,\"address\":\"线上(无地址)\",\"validTime\":\"0\",\"pname\":\"实话实说\",\"cooperid\":597,\"recommendername\":\"\",\"commendername\":\"sample_user\"}"));
            defaultData.add(new HotCategoryBean(new Long(4), "餐饮生活", "1000000", new Integer(1), ""));
            defaultData.add(new HotCategoryBean(new Long(5), "餐饮生活", "1000000", new Integer(0), "{\"createTime\":\"1416889916000\",\"readed\":0,\"likecount\":1,\"desciption\":\"受朋友之邀去这家别具特色的餐厅享受美食，巴马小屋的名字很低调，但她的出身可一点都不低调，她是长寿之乡巴马概念和高标准有机...\",\"friendicon\":\"\",\"ispublic\":\"\",\"benefit\":\"\",\"searchPosition\":0,\"usecount\":0,\"needid\":\"\",\"recommenderid\":\"\",\"id\":1800,\"recommendtime\":\"\",\"title\":\"长寿+有机，有品位的特色餐厅巴马小屋\",\"commentcount\":0,\"notify\":0,\"unlikecount\":0,\"showtime\":\"\",\"invalidtime\":\"0\",\"icon\":\"/fileUploadDown/files/11161/8d764ee0-4adf-461d-9dfc-e824d2f91c66.jpg\",\"recomindex\":\"0\",\"recommenddepth\":2147483647,\"normalprefered\":1,\"markscore\":0,\"status\":\"3\",\"recommendcount\":0,\"extra\":\"\",\"preferid\":424,\"viewcount\":70174,\"pid\":\"2\",\"recommendstatus\":\"3\",\"cid\":1010000,\"depth\":\"\",\"isdirect\":\"false\",\"recommendreason\":\"\",\"commenderid\":10630,\"flag\":0,\"commendertype\":1,\"regionid\":440307,\"address\":\"示例省示例市示例区示例路1号示例大院\",\"validTime\":\"0\",\"pname\":\"实话实说\",\"cooperid\":469,\"recommendername\":\"\",\"commendername\":\"sample_user\"}"));
            defaultData.add(new HotCategoryBean(new Long(6), "餐饮生活", "1000000", new Integer(0), "{\"createTime\":\"1431007549000\",\"readed\":0,\"likecount\":0,\"desciption\":\"原价:59元,现价：52元\",\"friendicon\":\"\",\"ispublic\":\"\",\"benefit\":\"\",\"searchPosition\":0,\"usecount\":0,\"needid\":\"\",\"recommenderid\":\"\",\"id\":473645,\"recommendtime\":\"\",\"title\":\"单人自助午餐1位，钟爱自助\",\"commentcount\":0,\"notify\":0,\"unlikecount\":0,\"showtime\":\"\",\"invalidtime\":\"1450627200000\",\"icon\":\"/fileUploadDown/files/http://p1.meituan.net/100.0/deal/__20268507__7577613.jpg\",\"recomindex\":\"0\",\"recommenddepth\":0,\"normalprefered\":0,\"markscore\":0,\"status\":\"3\",\"recommendcount\":0,\"extra\":\"\",\"preferid\":0,\"viewcount\":10038,\"pid\":\"43\",\"recommendstatus\":\"3\",\"cid\":1010000,\"depth\":\"\",\"isdirect\":\"false\",\"recommendreason\":\"\",\"commenderid\":11858,\"flag\":1,\"commendertype\":0,\"regionid\":110105,\"address\":\"示例区示例大街1号示例商业区三楼\",\"validTime\":\"0\",\"pname\":\"美团优选\",\"cooperid\":0,\"recommendername\":\"\",\"commendername\":\"meituan\"}"));
            defaultData.add(new HotCategoryBean(new Long(7), "酒店旅游", "2000000", new Integer(1), ""));
            defaultData.add(new HotCategoryBean(new Long(8), "酒店旅游", "2000000", new Integer(0), "{\"createTime\":\"1430201308000\",\"readed\":0,\"likecount\":2,\"desciption\":\"去哪儿网购买度假品类商品请点击以下链接购买可以直接获得返利（返利会自动支付到您的友说账户），请使用电脑登录购买，请长按下\",\"friendicon\":\"\",\"ispublic\":\"\",\"benefit\":\"\",\"searchPosition\":0,\"usecount\":0,\"needid\":\"\",\"recommenderid\":\"\",\"id\":2796,\"recommendtime\":\"\",\"title\":\"去哪儿网购买度假品类商品直接返利入口\",\"commentcount\":0,\"notify\":0,\"unlikecount\":0,\"showtime\":\"\",\"invalidtime\":\"0\",\"icon\":\"/fileUploadDown/files/11955/commend/0b6ad15c-49cc-40b7-9c6d-4590d33d16da.jpg\",\"recomindex\":\"0\",\"recommenddepth\":2147483647,\"normalprefered\":1,\"markscore\":0,\"status\":\"3\",\"recommendcount\":0,\"extra\":\" \",\"preferid\":0,\"viewcount\":74093,\"pid\":\"60\",\"recommendstatus\":\"3\",\"cid\":2000000,\"depth\":\"\",\"isdirect\":\"false\",\"recommendreason\":\"\",\"commenderid\":11955,\"flag\":0,\"commendertype\":1,\"regionid\":0,\"address\":\"线上(无地址)\",\"validTime\":\"0\",\"pname\":\"友说直返\",\"cooperid\":0,\"recommendername\":\"\",\"commendername\":\"youszf\"}"));
            defaultData.add(new HotCategoryBean(new Long(9), "酒店旅游", "2000000", new Integer(0), "{\"createTime\":\"1431396723000\",\"readed\":0,\"likecount\":2,\"desciption\":\"携程网购买商品请点击以下链接购买可以直接获得返利（返利会自动支付到您的友说账户），如果使用电脑登录购买，请长按下面入口文...\",\"friendicon\":\"\",\"ispublic\":\"\",\"benefit\":\"\",\"searchPosition\":0,\"usecount\":0,\"needid\":\"\",\"recommenderid\":\"\",\"id\":3181,\"recommendtime\":\"\",\"title\":\"携程旅行网订房、购票直接返利入口\",\"commentcount\":0,\"notify\":0,\"unlikecount\":0,\"showtime\":\"\",\"invalidtime\":\"0\",\"icon\":\"/fileUploadDown/files/11955/commend/af939908-1603-4bd6-8cea-453a25225364.jpg\",\"recomindex\":\"0\",\"recommenddepth\":2147483647,\"normalprefered\":1,\"markscore\":0,\"status\":\"3\",\"recommendcount\":0,\"extra\":\"\",\"preferid\":0,\"viewcount\":73104,\"pid\":\"60\",\"recommendstatus\":\"3\",\"cid\":2000000,\"depth\":\"\",\"isdirect\":\"false\",\"recommendreason\":\"\",\"commenderid\":11955,\"flag\":0,\"commendertype\":1,\"regionid\":0,\"address\":\"线上(无地址)\",\"validTime\":\"0\",\"pname\":\"友说直返\",\"cooperid\":0,\"recommendername\":\"\",\"commendername\":\"youszf\"}"));
            hotCategoryBeans = defaultData;
            setHotCategory(hotCategoryBeans);
        }
    }

    @SuppressLint("UseValueOf")
    private void setShareBanner() {
        List<AdvertBean> tmpBanner = AdvertProvider.getInstance(context).getAll();
        if (tmpBanner != null && !tmpBanner.isEmpty()) {
            advertBeans = tmpBanner;
            setAdvertData(advertBeans);
        } else {
            List<AdvertBean> defaultData = new ArrayList<AdvertBean>();
            defaultData.add(new AdvertBean(new Long(1), new Integer(1), "drawable://2130838357", "435", 0, new Integer(1), 0, "友说惠选公开号", "{\"pid\":435,\"pname\":\"友说惠选\",\"status\":0,\"type\":1,\"userid\":12251}"));
            defaultData.add(new AdvertBean(new Long(2), new Integer(1), "drawable://2130838355", "434", 0, new Integer(2), 0, "团购优惠公开号", "{\"pid\":434,\"pname\":\"团购优惠\",\"status\":0,\"type\":1,\"userid\":12249}"));
            defaultData.add(new AdvertBean(new Long(3), new Integer(1), "drawable://2130838354", "59", 0, new Integer(3), 0, "9.9公开号", "{\"pid\":59,\"pname\":\"9块9包邮\",\"status\":0,\"type\":5,\"userid\":11942}"));
            defaultData.add(new AdvertBean(new Long(4), new Integer(1), "drawable://2130838356", "433", 0, new Integer(4), 0, "信用卡优惠公开号", "{\"pid\":433,\"pname\":\"信用卡特惠\",\"status\":0,\"type\":1,\"userid\":12250}"));
            advertBeans = defaultData;
            setAdvertData(advertBeans);
        }
    }

    /**
     * 获取banner广告
     */
    private void getBannerData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "search_advert");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
        reIQ.setType(IQ.Type.GET);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> packetmap, List<ReItem> items) {
                if (StrUtil.onSuccess(packetmap, "search_advert") && items.size() != 0) {
                    List<AdvertBean> adverts = ShareParseHelper.getAdvertList(items, packetmap);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = adverts;
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 获取热门推荐
     */
    private void getHotData() {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> itMap = new HashMap<String, Object>();
        map.put("action", "search_hot_column");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
        reIQ.setType(IQ.Type.GET);

        itMap.put("page", 1);
        reIQ.addItem(new ReItem(itMap));

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> packetmap, List<ReItem> items) {
                if (StrUtil.onSuccess(packetmap, "search_hot_column") && items.size() != 0) {
                    List<HotItemBean> hotitems = ShareParseHelper.getHotItemList(items, packetmap);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = hotitems;
                    msg.what = 4;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 获取热门搜索
     */
    private void checkShareIcon() {
        if (!XmppConnectionManager.getConnection(context).isConnected()) {
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "get_commend_icon");
        ReIQ reIQ = new ReIQ(map, "request");
        reIQ.setTo("server@chat.example");
        reIQ.setType(IQ.Type.GET);

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                if (StrUtil.onSuccess(resultMap, "get_commend_icon") && resultItems.size() != 0) {
                    // Each result item is written and committed on its own, so when several items
                    // carry a value for the same key, the last one wins.
                    for (int i = 0; i < resultItems.size(); i++) {
                        String title = (String) resultItems.get(i).getMap().get("title");
                        String cooperation_url = (String) resultItems.get(i).getMap().get("cooperation_url");
                        SharedPreferences.Editor editor = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).edit();
                        if (!StrUtil.isEmpty(title)) {
                            try {
                                JSONArray array = new JSONArray(title);
                                // Within one array, later entries overwrite earlier ones, and
                                // empty values are skipped. For example,
                                // [{"title":"a","url":"u1"},{"title":"b","url":""}] saves hot_word
                                // b and server_icon_url u1.
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject obj = array.getJSONObject(j);
                                    String hot_word = (String) obj.get("title");
                                    String server_icon_url = (String) obj.get("url");
                                    if (!StrUtil.isEmpty(hot_word))
                                        editor.putString("hot_word", hot_word);
                                    if (!StrUtil.isEmpty(server_icon_url))
                                        editor.putString("server_icon_url", server_icon_url);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!StrUtil.isEmpty(cooperation_url))
                            editor.putString("cooperation_url", cooperation_url);
                        editor.commit();
                    }
                    // Code 6 reruns setServerBG, so newly saved hot words and the icon are applied
                    // without a restart.
                    mHandler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * 获取热门分类数据
     */
    private void getHotCategoryData() {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> itMap = new HashMap<String, Object>();
        map.put("action", "search_homepage_category");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
        reIQ.setTo("server@chat.example");
        reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
        reIQ.setType(IQ.Type.GET);

        itMap.put("page", 1);
        itMap.put("region", "0");
        reIQ.addItem(new ReItem(itMap));

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> packetmap, List<ReItem> items) {
                if (StrUtil.onSuccess(packetmap, "search_homepage_category") && items.size() != 0) {
                    List<HotCategoryBean> results = ShareParseHelper.getHotCategoryBeanList(items, packetmap);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = results;
                    msg.what = 5;
                    mHandler.sendMessage(msg);

                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Builds the city and district from the saved region preferences and opens the advanced search
     * with them.
     */
    private void doSearch(String keyword) {
        RegionBean currentDistrict = new RegionBean();
        RegionBean currentCity = new RegionBean();
        SharedPreferences preferences = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
        String region_id = preferences.getString("region_id", "");
        String region_city = preferences.getString("city", "");
        String region_district = preferences.getString("district", "");
        // Three cases. An empty region_id gives city id 0 with the name given in the code. A
        // region_id with an empty city gives the fixed city 440300. Otherwise the stored names are
        // used and region_id is parsed, which throws if it is not numeric.
        if (region_id.equals("")) {
            currentDistrict.setParent_id(440300);
            currentDistrict.setRegion_name("");
            currentCity.setRegion_name("线上");
            currentCity.setRegion_id(0);
        } else if (region_city.equals("")) {
            currentDistrict.setParent_id(440300);
            currentDistrict.setRegion_name("");
            currentCity.setRegion_name("深圳市");
            currentCity.setRegion_id(440300);
        } else {
            currentDistrict.setRegion_name(region_district);
            currentCity.setRegion_name(region_city);
            if (StrUtil.isEmpty(region_id))
                currentCity.setRegion_id(0);
            else
                currentCity.setRegion_id(Integer.valueOf(region_id));
        }
        Intent search = new Intent(context, ShareAdvanceSearchActivity.class);
        // The regionid extra takes the district's id when one is set and not blank, and otherwise
        // the city's id.
        if (currentDistrict != null && currentDistrict.getRegion_id() != null && !StrUtil.isEmpty(currentDistrict.getRegion_id().toString())) {
            search.putExtra("regionid", String.valueOf(currentDistrict.getRegion_id()));
        } else {
            search.putExtra("regionid", String.valueOf(currentCity.getRegion_id()));
        }
        search.putExtra("currentCity", currentCity);
        search.putExtra("currentDistrict", currentDistrict);
        search.putExtra("keyword", keyword);
        search.putExtra("cid", "0");
        startActivity(search);
    }

    /*
    设置商圈背景
     */
    private void setServerBG() {
        String hot_word = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).getString("hot_word", "");
        if (!StrUtil.isEmpty(hot_word)) {
            LinearLayout _hot_search = (LinearLayout) findViewById(R.id.share_activity_hot_search_linear);
            // Clearing first keeps repeated calls, such as the one from handler case 6, from
            // adding the same words twice.
            _hot_search.removeAllViews();
            // Words are separated by tabs. For "热门搜索\tA\tB" it adds three labels, and only A and B
            // become clickable. Each one opens the delicacy list with its word as the keyword.
            String[] keywords = hot_word.split("\t");
            for (int i = 0; i < keywords.length; i++) {
                TextView textView = new TextView(this);
                textView.setText(keywords[i]);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(10, 10, 10, 10);
                _hot_search.addView(textView);
                // The copy is final so the click listener can capture this loop's word.
                final String key = keywords[i];
                if (i != 0) {//除掉“热门搜索”
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("keyword", key);
                            bundle.putInt("cid", 0);
                            bundle.putInt("showType", 2);
                            bundle.putBoolean("nodistance", true);
                            toOtherIntent(ShareDelicacyAllActivity.class, bundle);
                        }
                    });
                }
            }
        }

        //获取服务器地址，然后设置背景
        final String server_icon_url = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).getString("server_icon_url", "");
        if (!StrUtil.isEmpty(server_icon_url)) {
            // The image is fetched on a new thread into the picture root path. The resulting Uri
            // is posted as code 1, so the background is set on the handler's thread.
            final File file = new File(FileUtils.getInstance(context).getpicture_root_path("ys"));
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uri = ImageUtils.getImageURI(server_icon_url, file);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = uri;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        // A failed download is only logged, and the search area keeps its current
                        // background.
                        e.printStackTrace();
                    }

                }
            };

            new Thread(runnable).start();
        }
    }

    private void setSearchView() {
        index_search_linear = (LinearLayout) findViewById(R.id.index_search_linear);
        // The search area is sized to one third of the screen height; for example, a 1920 pixel
        // screen gives 640.
        int height = (MainApplication.getInstance().getScreenHeight(this) / 3);
        MainApplication.getInstance().setParamsByScreen(index_search_linear, 0, height);
        search_btn = (Button) findViewById(R.id.search_btn);
        location_btn = (ImageView) findViewById(R.id.location_btn);
        search_edit = (Button) findViewById(R.id.search_edit);

        // Each category shortcut opens the same list screen with a fixed cid and title, through
        // toOtherIntent.
        findViewById(R.id.share_activity_meishi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("category_title", "美食");
                bundle.putInt("cid", 1010000);
                bundle.putInt("showType", 2);
                toOtherIntent(ShareDelicacyAllActivity.class, bundle);

            }
        });
        findViewById(R.id.share_activity_dianying).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("category_title", "电影");
                bundle.putInt("cid", 1025700);
                bundle.putInt("showType", 2);
                toOtherIntent(ShareDelicacyAllActivity.class, bundle);
            }
        });
        findViewById(R.id.share_activity_ktv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("cid", 1025800);
                bundle.putString("category_title", "KTV");
                bundle.putInt("showType", 2);
                toOtherIntent(ShareDelicacyAllActivity.class, bundle);
            }
        });
        findViewById(R.id.share_activity_gengduo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to the full category list; the back key or a broadcast-driven refresh
                // keeps that mode.
                setDefaultPage(true);
            }
        });
        // The search field is a button here. It and the search button open the list screen with an
        // empty title, cid 0 and nodistance set.
        search_edit.setOnClickListener(new View.OnClickListener() {//搜索

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("recommondTitle", "");
                bundle.putInt("showType", 2);
                bundle.putInt("cid", 0);
                bundle.putBoolean("nodistance", true);
                toOtherIntent(ShareDelicacyAllActivity.class, bundle);

            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("recommondTitle", "");
                bundle.putInt("cid", 0);
                bundle.putInt("showType", 2);
                bundle.putBoolean("nodistance", true);
                toOtherIntent(ShareDelicacyAllActivity.class, bundle);
            }
        });
        location_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Because search_edit is a Button, the keyword passed on is the button's current
                // label.
                String keyword = search_edit.getText().toString().trim();
                Intent intent = new Intent(ShareActivity.this, ShareBDMapLocalSearchActivity.class);
                intent.putExtra("cid", 0);
                intent.putExtra("keyword", keyword);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("Share  onResume");
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // Runs before the requests so the visible block matches isALL even when no request is
        // sent.
        updatePage();
        // After any of handler codes 3, 4 or 5 sets needRequest to 1, later resumes send none of
        // the four requests. Replies already in flight are still delivered.
        if (MainApplication.needRequest == 0) {
            checkShareIcon();
            getBannerData();
            getHotData();
            getHotCategoryData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e("Share  onPause");
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        // Auto scroll is stopped while the page is hidden.
        if (viewPager != null && viewPager.isAutoScroll()) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * The receiver registered here is unregistered in onDestroy; both must stay paired, or
     * unregistering throws.
     */
    private void init() {
        context = this;

        IntentFilter shareFilter = new IntentFilter();
        shareFilter.addAction("shareAction");
        registerReceiver(myReceiver, shareFilter);
    }

    private void loadView() {
        share_linear_friend = (LinearLayout) findViewById(R.id.share_linear_friend);
        share_friend_grid = (ListView) findViewById(R.id.share_activity_more_list_view);
        share_linear_easy = (LinearLayout) findViewById(R.id.share_linear_easy);
        hot_gridview = (CustomGridView) findViewById(R.id.hot_gridview);
        category_listview = (CustomListView) findViewById(R.id.category_listview);
        viewPager = (AutoScrollViewPager) findViewById(R.id.share_banner);
        indicator = (CirclePageIndicatorB) findViewById(R.id.share_banner_indicator);
    }

    /**
     * false shows the compact layout, true shows the full category list. It is only changed
     * through setDefaultPage.
     */
    private boolean isALL = false;

    public void setDefaultPage(boolean flag) {
        isALL = flag;
        updatePage();
    }

    /**
     * 根据flag更新fenxiang 页面
     */
    public void updatePage() {
        if (!isALL) {
            if (share_linear_easy.getVisibility() == View.GONE) {
                share_linear_easy.setVisibility(View.VISIBLE);
                share_linear_friend.setVisibility(View.GONE);
            }
        } else {
            if (share_linear_easy.getVisibility() == View.VISIBLE) {
                share_linear_easy.setVisibility(View.GONE);
                share_linear_friend.setVisibility(View.VISIBLE);
                if (friendAdapter != null && friendAdapter.getCount() != 0) {
                    friendAdapter.notifyDataSetChanged();
                } else {
                    List<CategoryBean> tmp = CategoryProvider.getInstance(context).getCategoryAll();
                    if (tmp != null && !tmp.isEmpty()) {
                        friendAdapter = new ShareFriendGridAdapter(context, tmp);
                        share_friend_grid.setAdapter(friendAdapter);
                    }
                }
            }
        }
    }

    private void listenerFriendView() {
    }

    //跳转至别的activity，若bundle不为null则作为参数传递
    private void toOtherIntent(Class<?> _class, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, _class);
        if (bundle != null)
            intent.putExtra("from_share", bundle);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isALL) {
                setDefaultPage(false);
            } else {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
            flag = true;
        }
        return flag;
    }

    @SuppressLint("NewApi")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Drawable background = null;
                InputStream in = null;
                try {
                    if (msg.obj != null) {
                        in = getContentResolver().openInputStream((Uri) msg.obj);
                        background = Drawable.createFromStream(in, null);
                        if (background != null) {
                            ViewCompat.setBackground(index_search_linear, background);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 2:
                Intent checkUnReadIntent = new Intent();
                checkUnReadIntent.setAction("checkUnReadMsg_Action");
                sendBroadcast(checkUnReadIntent);
                break;
            case 3://广告信息
                // Marks the data as fetched, which stops the requests in later onResume calls.
                MainApplication.needRequest = 1;
                List<AdvertBean> adverts = (List<AdvertBean>) msg.obj;
                // The new list is written to the provider before the null check, so even when the
                // on-screen list is gone, the next setShareBanner reads the fresh data.
                AdvertProvider.getInstance(context).insert(adverts);
                if (advertBeans == null) {
                    break;
                }
                advertBeans.clear();
                advertBeans.addAll(adverts);
                // The list the adapter holds is refilled in place, so notifyDataSetChanged on the
                // adapter already set shows the new entries.
                if (advertAdapter == null) {
                    setAdvertData(advertBeans);
                } else {
                    advertAdapter.notifyDataSetChanged();
                }
                break;
            case 4://热门预定, 热门推荐数据
                MainApplication.needRequest = 1;
                List<HotItemBean> hotitems = (List<HotItemBean>) msg.obj;
                // As in case 3: store, then refill the list in place and refresh or create the
                // adapter.
                HotItemProvider.getInstance(context).insert(hotitems);
                if (hotItemBeans == null) {
                    break;
                }
                hotItemBeans.clear();
                hotItemBeans.addAll(hotitems);
                if (hotItemAdapter == null) {
                    setHotItemData(hotItemBeans);
                } else {
                    hotItemAdapter.notifyDataSetChanged();
                }
                break;
            case 5://热门分类网上购物数据
                MainApplication.needRequest = 1;
                List<HotCategoryBean> results = (List<HotCategoryBean>) msg.obj;
                // As in case 3, for the hot-category list and its adapter.
                HotCategoryProvider.getInstance(context).insert(results);
                if (hotCategoryBeans == null) {
                    break;
                }
                hotCategoryBeans.clear();
                hotCategoryBeans.addAll(results);
                if (hotCategoryAdapter == null) {
                    setHotCategory(hotCategoryBeans);
                } else {
                    hotCategoryAdapter.notifyDataSetChanged();
                }
                break;
            case 6:
                setServerBG();
                break;
        }
    }

    private CommendIndexListNewAdapter hotCategoryAdapter;

    /**
     * Always creates a new adapter over the given list and replaces the list view's adapter.
     * Handler case 5 calls it only when no adapter exists yet.
     */
    private void setHotCategory(List<HotCategoryBean> results) {
        hotCategoryAdapter = new CommendIndexListNewAdapter(context, results);
        category_listview.setAdapter(hotCategoryAdapter);
    }

    private CommendHotListAdapter hotItemAdapter;

    /**
     * Same for the hot-item grid. The adapter keeps the list object that handler case 4 refills.
     */
    private void setHotItemData(List<HotItemBean> hotitems) {
        hotItemAdapter = new CommendHotListAdapter(context, hotitems);
        hot_gridview.setAdapter(hotItemAdapter);
    }

    /**
     * These start empty but are replaced in onCreate by the provider or default lists. After that
     * they are the same objects the adapters display, so they are mutated and never reassigned,
     * until onDestroy.
     */
    private List<HotCategoryBean> hotCategoryBeans = new ArrayList<HotCategoryBean>();
    private List<HotItemBean> hotItemBeans = new ArrayList<HotItemBean>();
    private List<AdvertBean> advertBeans = new ArrayList<AdvertBean>();

    /**
     * The handler is created while the activity is being built on the main thread, so posted
     * messages are handled on that thread, where views may be touched.
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * Holds the activity through a weak reference, so queued messages do not keep a destroyed
     * activity alive. Messages arriving after it is collected are dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<ShareActivity> mActivity;

        public CustomHandler(ShareActivity activity) {
            mActivity = new WeakReference<ShareActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After handling, every other queued message with the same code is removed. For
                // example, if two code 1 messages are waiting, handling the first discards the
                // second.
                mActivity.get().remove(msg);
            }
        }
    }

    private AdvertImagePagerAdapter advertAdapter;

    private void setAdvertData(List<AdvertBean> adverts) {
        share_index_scroll = (CustomScrollView) findViewById(R.id.share_index_scroll);
        // The scroll view gets the host MainActivity's float listener, which is why this method
        // needs the tab parent.
        share_index_scroll.setOnTouchListener(((MainActivity) getParent()).getFloatListener());
        advertAdapter = new AdvertImagePagerAdapter(this, adverts);
        viewPager.setAdapter(advertAdapter);
        // The indicator is bound after the adapter is set so it reads the current page count.
        indicator.setViewPager(viewPager);
        viewPager.startAutoScroll();
        // 从中间位置开始，且对齐到第一张广告
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % ListUtils.getSize(adverts));
    }

    /**
     * Removes every pending message with that code from mHandler, not only the given one.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("Share  onStop");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("Share  onStop");
        // Matches the registration in init.
        unregisterReceiver(myReceiver);

        // The cached lists are dropped on destroy. Any handler message arriving later leaves
        // them unset.
        if (hotCategoryBeans != null) {
            hotCategoryBeans = null;
        }
        if (hotItemBeans != null) {
            hotItemBeans = null;
        }
        if (advertBeans != null) {
            advertBeans = null;
        }
    }
}
