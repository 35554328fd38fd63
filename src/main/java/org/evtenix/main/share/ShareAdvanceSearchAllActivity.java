/*
 * Searches recommendation entries on the server by keyword, region and category and shows them in
 * a list that loads 20 per page when pulled up. Each query is an XMPP IQ sent by searchData. Its
 * reply callback touches no views; it only posts numbered messages to mHandler, whose
 * handleMessage replaces the shared list for page 1, appends for later pages and advances
 * down_page. The same handler gets row actions that carry the row position in arg1 and open other
 * screens. Actions that expect a result save the position and a count in tempPosition and
 * tempCount, so onActivityResult can patch that row and then reset both to 0.
 */
package org.evtenix.main.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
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
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.share.view.CustomCategoryPopWindow;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomDialogSelectCity;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * *****************************
 * @desc  推荐页面
 * *****************************
 */
public class ShareAdvanceSearchAllActivity extends YSBaseActivity {

    /**
     * Request and result codes come in pairs, and onActivityResult acts only when both codes of a
     * pair match. For example, a comment screen started with 321 updates the row only if it
     * returns 123.
     */
    public static final int ITEM_REQUESTCODE = 21;
    public static final int ITEM_RESULTCODE = 12;
    public static final int COMMENT_REQUESTCODE = 321;
    public static final int COMMENT_RESULTCODE = 123;
    public static final int TRANSMIT_REQUESTCODE = 1234;
    public static final int TRANSMIT_RESULTCODE = 4321;
    public static final int UNLIKE_REQUESTCODE = 1235;
    public static final int UNLIKE_RESULTCODE = 5321;


    /**
     * Three-level category picker. It is built once in init and gets a fresh set of item listeners
     * each time category_select opens it.
     */
    private CustomCategoryPopWindow categoryPopWindow;
    private TextView category_select;

    /**
     * Used only as the log tag in CustomHandler.
     */
    private static final String TAG = "ShareAdvanceSearchActivity";
    private Context context;
    private TextView btn_search;
    private ClearEditText search_edit;
    private PullToRefreshListView pull_refresh_list;
    private FriendsHelper friendsHelper;
    /**
     * The same LinkedList instance is held by every CommendListAdapter built here. Handler cases
     * change it in place and then notify the adapter, rather than replacing the list.
     */
    private LinkedList<CommendBean> list;
    private CommendListAdapter adapter;
    private TextView back_title;
    private LinearLayout progressBar_ll;

    private RegionBean currentCity;
    private RegionBean currentDistrict;
    private TextView ts_tv;
    /**
     * Request code for ShareSelectCityActivity, which is started from the city dialog's changeCity
     * callback.
     */
    public static final int REQUEST_SELECT_CITY = 110;
    /**
     * Region id sent with each query. It starts from the "regionid" extra and is replaced when a
     * city or district is picked.
     */
    private String regionid;
    /**
     * Category id sent with each query. It starts from the "cid" extra and becomes the string form
     * of the chosen category's cid, for example 5 becomes "5".
     */
    private String cid;
    /**
     * Keyword used by the first query, by the search button and by pull-up paging. refreshData
     * passes the edit box text directly and does not store it here.
     */
    private String keyword;
    private CategoryBean currentCategory;
    /**
     * Top-level categories are loaded lazily on the first tap of category_select. groupData2 and
     * groupData3 hold the second and third levels, each with extra entries prepended.
     */
    private List<CategoryBean> groupData1;
    private List<CategoryBean> groupData2;
    private List<CategoryBean> groupData3;


    /**
     * Taken from the "searchtype" extra, defaulting to 1, and sent unchanged in every query.
     */
    private int searchtype = 1;

    /**
     * Next page to request. Each new search resets it to 1, and every non-empty result sets it to
     * the returned page plus one.
     */
    private int down_page = 1;

    /**
     * Row position and count captured when a child screen is launched for a result.
     * onActivityResult applies them and then sets both back to 0.
     */
    private int tempPosition = 0;
    private int tempCount = 0;

    /**
     * Page name reported to MobclickAgent in onResume and onPause, so each start has a matching
     * end.
     */
    private String mPageName = ShareAdvanceSearchAllActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_share_advance_search_all);
        // init reads the intent extras and creates the list before loadView finds the views.
        // searchData needs both, so it runs only after these two calls.
        init();
        loadView();
        searchData(keyword, down_page);
        listenerView();
    }

    private void init() {
        context = this;
        list = new LinkedList<CommendBean>();
        // This adapter shares list and mHandler, so until the first page-1 result replaces it, the
        // calls that notify the adapter still work on a valid instance.
        adapter = new CommendListAdapter(context, list,mHandler);

        Intent intent = getIntent();
        regionid = intent.getStringExtra("regionid");
        currentCity = (RegionBean) intent.getSerializableExtra("currentCity");
        currentDistrict = (RegionBean) intent.getSerializableExtra("currentDistrict");
        cid = intent.getStringExtra("cid");
        keyword = intent.getStringExtra("keyword");
        // Missing extras leave regionid, cid and keyword null, while searchtype falls back to 1.
        searchtype = intent.getIntExtra("searchtype", 1);


        friendsHelper = FriendsHelper.getInstance(getApplicationContext());
        // Placeholder category with cid 0, shown until the user picks one. It does not change the
        // cid field, which still holds the intent value.
        currentCategory = new CategoryBean();
        try {

            currentCategory.setName("类型");
            currentCategory.setByname("类型");
            currentCategory.setCid(0);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Created here, but its top-level data is only supplied on the first click of
        // category_select.
        categoryPopWindow = new CustomCategoryPopWindow(context);
    }

    private void loadView() {

        btn_search = (TextView) findViewById(R.id.btn_search);
        search_edit = (ClearEditText) findViewById(R.id.search_edit);
        back_title = (TextView) findViewById(R.id.back_title);
        progressBar_ll = (LinearLayout) findViewById(R.id.progressbar);
        // Pre-fills the search box with the keyword that the first query uses, so the box and the
        // results agree.
        search_edit.setText(keyword);


        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pull_refresh_list.setVisibility(View.VISIBLE);
        pull_refresh_list.getLoadingLayoutProxy().setPullLabel(
                getApplicationContext().getResources().getString(R.string.common_pull_label));
        pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(
                getApplicationContext().getResources().getString(R.string.common_release_label));
        pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(
                getApplicationContext().getResources().getString(R.string.common_refresh_label));
        // Lets the list scroll while the footer is loading a page.
        pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
        // Only pulling up from the bottom triggers loading, which reaches onPullUpToRefresh. The
        // pull-down callback is left empty.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);



        ts_tv = (TextView)findViewById(R.id.ts_tv);
        category_select = (TextView)findViewById(R.id.category_select);

        // With no "currentCity" extra, ts_tv keeps its layout text until a city is chosen.
        if(currentCity!=null){
            ts_tv.setText(currentCity.getRegion_name());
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

    // 查询key关键字：query_commend_list
    private void searchData(String keyword, final int page) {
        // Redraws the current rows right away, even when the request below is not sent.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // A query goes out only when the network is up and the XMPP connection is authenticated.
        // Otherwise the spinner is hidden, a toast is shown and nothing is requested.
        if (NetWorkUtils.isNetworkAvailable(context)
                && XmppConnectionManager.getConnection(context).isAuthenticated()) {
            // The full-screen spinner is shown only for page 1. Later pages rely on the
            // pull-to-refresh footer, which message 1 or 6 closes.
            if(page == 1){
                progressBar_ll.setVisibility(View.VISIBLE);
            }
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, Object> itMap = new HashMap<String, Object>();
            map.put("action", "query_commend_list");
            itMap.put("searchtype", searchtype);
            itMap.put("regionid", regionid);
            itMap.put("cid", cid);
            // Surrounding spaces are removed, so "  noodles " is sent as "noodles".
            itMap.put("keyword", keyword.trim());
            itMap.put("uid", MainApplication.getInstance().getUserid());
            // The page number goes as an int, while the page size below goes as the string "20".
            itMap.put("pageindex", page);
            itMap.put("pagecount", "20");
            ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
            reIQ.setTo("server@chatserver.example");
            reIQ.setFrom(MainApplication.getUsername() + "@chatserver.example");
            reIQ.setType(IQ.Type.GET);
            reIQ.addItem(new ReItem(itMap));
            // The callback only posts messages. The handler was created in a field initializer
            // while the activity was being built, so its messages run on that thread's looper,
            // where the views can be changed.
            XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
                @Override
                public void onResult(Map<String, Object> packetmap, List<ReItem> items) {
                    if (StrUtil.onSuccess(packetmap, "query_commend_list")) {
                        List<CommendBean> beans = ShareParseHelper.getFriendAndPublicCommendBean("query_commend_list", items, packetmap);
                        // An empty page 1 sends 8, which clears the list and shows a toast. An
                        // empty later page waits one second and then sends 1 to close the footer.
                        // down_page is left as it was, so if page 3 comes back empty, the next
                        // pull asks for page 3 again.
                        if(beans.size() == 0){
                            if(page == 1){
                                mHandler.sendEmptyMessage(8);
                            }else{
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mHandler.sendEmptyMessage(1);
                            }
                        }else{
                            // The page number travels in arg1 so that case 6 can choose between
                            // replacing and appending, and can set down_page to arg1 + 1.
                            Message message = mHandler.obtainMessage();
                            message.what = 6;
                            message.arg1 = page;
                            message.obj = beans;
                            mHandler.sendMessage(message);
                        }
                    } else {
                        // A failed reply only closes the spinner and footer and keeps the current
                        // rows.
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
        } else {
            progressBar_ll.setVisibility(View.GONE);
            ToastUtils.showShort(context, "网络连接失败请重试!");
        }
    }
    /**
     * @desc 刷新数据，选择类型或地区时
     */
    private void refreshData() {
        // Used after a category or region change. It restarts from page 1 with the edit box text,
        // which may differ from the keyword field if the user typed without pressing search.
        KeyBoardUtils.hidden(this);
        String keyword = search_edit.getText().toString();
        down_page = 1;
        searchData(keyword, down_page);
    }

    /**
     * @desc 至此城市名字
     */
    private void setCityName() {
        // An empty district name shows the city. Any other district name is shown and the city is
        // saved to the "evtenix_sp" preferences, with an empty district and the city's region id.
        // Nothing is saved when the city itself is shown.
        if(StrUtil.isEmpty(currentDistrict.getRegion_name())){
            ts_tv.setText(currentCity.getRegion_name());
        }else{
            ts_tv.setText(currentDistrict.getRegion_name());
            try {
                SharedPreferences.Editor edit = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).edit();
                edit.putString("city", currentCity.getRegion_name());
                edit.putString("district","");
                edit.putString("region_id", String.valueOf(currentCity.getRegion_id()));
                // commit writes synchronously. Any exception during the write is only printed, so
                // the label is already updated either way.
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void listenerView() {

        /**
         * @desc 类型选择
         */
        category_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hidden(ShareAdvanceSearchAllActivity.this);
                // Top-level categories are fetched only when the list is still null or empty, so
                // later clicks reuse the cached list.
                if (groupData1 == null || groupData1.size() == 0) {
                    groupData1 = CategoryProvider.getInstance(context)
                            .getCategoryBiggerListAll();
                    categoryPopWindow.setGroupData1(groupData1);
                }

                // A second tap on category_select closes the open popup without changing the
                // selection.
                if (categoryPopWindow.isShowing()) {
                    categoryPopWindow.dismiss();
                } else {
                    categoryPopWindow.showPupupWindow(category_select);
                    // First listener, for the top level. A category with no children is selected
                    // at once and triggers a refresh. Otherwise a second level is built with an
                    // "all" entry at index 0 that carries the parent cid.
                    categoryPopWindow.setListListener(new CustomCategoryPopWindow.OnItemListener() {
                                                          @Override
                                                          public void onItemClick(
                                                                  AdapterView<?> parent, View view, int position,
                                                                  long id) {
                                                              category_select.setText(groupData1.get(position)
                                                                      .getName());
                                                              Integer tmpCid = groupData1.get(position)
                                                                      .getCid();
                                                              List<CategoryBean> tmpCurrentList = CategoryProvider
                                                                      .getInstance(context)
                                                                      .getCategorySmallListAll(tmpCid);

                                                              List<CategoryBean> tmpList = new ArrayList<CategoryBean>();
                                                              // With no children, levels two and three are cleared
                                                              // so the popup cannot show stale sublists from a
                                                              // previous branch.
                                                              if (tmpCurrentList == null
                                                                      || tmpCurrentList.size() == 0) { // 没有下级
                                                                  categoryPopWindow.dismiss();
                                                                  categoryPopWindow.setGroupData2(null);
                                                                  categoryPopWindow.setGroupData3(null);
                                                                  currentCategory = groupData1.get(position);

                                                                  cid = currentCategory.getCid() + "";


                                                                  category_select
                                                                          .setText(currentCategory.getName());
                                                                  // 刷新数据
                                                                  refreshData();

                                                              } else {
                                                                  // Example: tapping cid 5 with children 7 and 8 gives
                                                                  // groupData2 = [all(5), 7, 8], so index 0 later
                                                                  // selects cid "5".
                                                                  CategoryBean tmp = new CategoryBean();
                                                                  tmp.setName("全部");
                                                                  tmp.setCid(tmpCid);
                                                                  tmpList.add(tmp);
                                                                  tmpList.addAll(tmpCurrentList);
                                                                  groupData2 = tmpList;
                                                                  categoryPopWindow.setGroupData2(groupData2);
                                                              }
                                                          }
                                                      },

                            new CustomCategoryPopWindow.OnItemListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // Index 0 is the "all" entry built by the first listener, so
                                    // picking it searches with the parent's cid.
                                    if (position != 0) { // 没有点全部

                                        category_select.setText(groupData2.get(position)
                                                .getName());
                                        Integer tmpCid = groupData2.get(position).getCid();

                                        List<CategoryBean> tmpCurrentList = CategoryProvider
                                                .getInstance(context).getCategorySmallThirdListAll(tmpCid);
                                        List<CategoryBean> tmpList = new ArrayList<CategoryBean>();
                                        if (tmpCurrentList == null
                                                || tmpCurrentList.size() == 0) { // 没有下级
                                            categoryPopWindow.dismiss();
                                            categoryPopWindow.setGroupData3(null);
                                            currentCategory = groupData2.get(position);

                                            cid = currentCategory.getCid() + "";

                                            category_select
                                                    .setText(currentCategory.getName());
                                            // 刷新数据
                                            refreshData();

                                        } else {
                                            // The third level gets two extra leading entries:
                                            // index 0 is a back entry with cid 0 and index 1 is
                                            // "all" with this level's cid. The third listener
                                            // therefore shifts real children to index 2 and up.
                                            CategoryBean tmp = new CategoryBean();
                                            tmp.setName("返回上一级");
                                            tmp.setCid(0);
                                            CategoryBean tmpAll = new CategoryBean();
                                            tmpAll.setName("全部");
                                            tmpAll.setCid(tmpCid);
                                            tmpList.add(tmp);
                                            tmpList.add(tmpAll);
                                            tmpList.addAll(tmpCurrentList);
                                            groupData3 = tmpList;
                                            categoryPopWindow.setGroupData3(groupData3);
                                        }
                                    } else { // 点全部
                                        categoryPopWindow.dismiss();
                                        categoryPopWindow.setGroupData3(null);
                                        // category_select is not changed here, so it keeps the
                                        // name set when the parent was tapped.
                                        currentCategory = groupData2.get(position);

                                        cid = currentCategory.getCid() + "";
                                        // 刷新数据
                                        refreshData();
                                    }
                                }
                            },

                            new CustomCategoryPopWindow.OnItemListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {

                                    // Index 0, the back entry, is not handled by this listener.
                                    // Index 1 searches with the level-two cid, and any higher
                                    // index selects that child.
                                    if (position != 0) { // 没有点回上一级按钮
                                        if (position == 1) { // 点全部
                                            categoryPopWindow.dismiss();
                                            categoryPopWindow.setGroupData3(null);
                                            currentCategory = groupData3.get(position);

                                            cid = currentCategory.getCid() + "";
                                            // 刷新数据
                                            refreshData();

                                        } else { // 点下级
                                            category_select.setText(groupData3.get(position)
                                                    .getName());
                                            currentCategory = groupData3.get(position);
                                            cid = currentCategory.getCid() + "";
                                            category_select.setText(currentCategory.getName());
                                            // 刷新数据
                                            refreshData();
                                        }
                                    }
                                }
                            });
                }

            }
        });

        pull_refresh_list
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // Any change in scroll state hides the soft keyboard, including the start
                        // of a fling.
                        KeyBoardUtils.hidden(ShareAdvanceSearchAllActivity.this);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                    }
                });


        ts_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dropdown opens with the current city and district preselected. It reports
                // back either a picked district or a request for the full city list.
                CustomDialogFactory.createSelectCity(ShareAdvanceSearchAllActivity.this).showByDropDown(
                        currentCity, currentDistrict,
                        new CustomDialogSelectCity.listenerCity() {


                            @Override
                            public void getCurrentDistrict(RegionBean city,
                                                           RegionBean district) {

                                currentCity = city;
                                currentDistrict = district;
                                setCityName();
                                // The query region is always the district's id here, even when
                                // setCityName ends up showing the city.
                                regionid = district.getRegion_id().toString();
                                refreshData();
                            }

                            @Override
                            public void changeCity() {
                                Intent intent = new Intent(context, ShareSelectCityActivity.class);
                                // The choice comes back in onActivityResult as the "regionBean"
                                // extra.
                                startActivityForResult(intent, REQUEST_SELECT_CITY);
                            }
                        });
            }
        });

        back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                KeyBoardUtils.hidden(ShareAdvanceSearchAllActivity.this);
                finish();
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                KeyBoardUtils.hidden(ShareAdvanceSearchAllActivity.this);
                down_page = 1;
                // Only the search button stores the typed text in the keyword field, which later
                // pull-up pages keep using.
                keyword = search_edit.getText().toString();
                // The spinner is shown before searchData's own checks. searchData hides it again
                // when the network or connection is down.
                progressBar_ll.setVisibility(View.VISIBLE);
                searchData(keyword, down_page);
            }
        });
        pull_refresh_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // These are the same two checks as in searchData. Here the footer still
                        // has to be closed, so message 1 is posted one second later, and down_page
                        // stays unchanged for a retry.
                        if (!NetWorkUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG)
                                    .show();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.sendEmptyMessage(1);
                                }
                            }, 1000);
                        } else if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
                            Toast.makeText(context, "连接服务器失败,请重试!", Toast.LENGTH_LONG).show();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.sendEmptyMessage(1);
                                }
                            }, 1000);
                        } else {// 加载下一页
                            // Requests down_page, which the last non-empty result set to its own
                            // page plus one.
                            searchData(keyword, down_page);
                        }
                    }
                });


    }


    private void handleMessage(Message msg) {
        switch (msg.what) {
            // Ends both loading indicators. The empty-later-page, failed-reply and offline paths
            // use it.
            case 1://刷新数据结束标记
                progressBar_ll.setVisibility(View.GONE);
                pull_refresh_list.onRefreshComplete();
                break;
            // arg1 is the row position. A like is sent only when the current user is neither the
            // commender nor the recommender, compared without regard to case, so "Amy" and "amy"
            // count as the same user.
            case 2://点赞
                adapter.notifyDataSetChanged();
                if (list.get(msg.arg1).getCommendername()
                        .equalsIgnoreCase(MainApplication.getUsername())) {
                    Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
                } else if (list.get(msg.arg1).getRecommendername()
                        .equalsIgnoreCase(MainApplication.getUsername())) {
                    Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
                } else {
                    clicklikeCount(msg);
                }
                break;
            // All four codes open the same screen, which gets the code as "type". The reply is
            // matched under UNLIKE_REQUESTCODE, which adds one to the unlike count.
            case 3:
            case 15:
            case 16:
            case 17:
            {
                CommendBean likeBean = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                Intent intent = new Intent();
                intent.setClass(context, ShareDelicacyUseActivity.class);
                intent.putExtra("type",msg.what);
                intent.putExtra("uid", MainApplication.getInstance().getUserid());
                intent.putExtra("bean", likeBean);
                startActivityForResult(intent, UNLIKE_REQUESTCODE);
            }
            break;
            // The row position and arg2 are saved so that a COMMENT_RESULTCODE reply can set the
            // comment count to arg2 or arg2 + 1.
            case 5://点击评论图标
            case 19://点击评论区域
                CommendBean commentBean = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;

                Intent intent2 = new Intent();
                intent2.setClass(context, ShareDelicacyCommentActivity.class);
                intent2.putExtra("bean", commentBean);
                startActivityForResult(intent2,COMMENT_REQUESTCODE);
                break;
            case 6://刷新完毕数据并显示，适配器
                progressBar_ll.setVisibility(View.GONE);
                List<CommendBean> temp = (List<CommendBean>) msg.obj;
                // Page 1 (the reply's own page, in arg1) replaces the whole list and attaches a
                // fresh adapter to the list view. The adapter built in init() is never attached;
                // the first successful page 1 is what shows data.
                if (msg.arg1 == 1) {
                    if(!list.isEmpty()){
                        list.clear();
                    }
                    list.addAll(friendsHelper.configList(temp));
                    adapter = new CommendListAdapter(context, list,mHandler);
                    pull_refresh_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    list.addAll(friendsHelper.configList(temp));
                    pull_refresh_list.onRefreshComplete();// 控制listview完成刷新
                    adapter.notifyDataSetChanged();// 控制listview更新数据
                }
                // Example: a reply for page 2 sets down_page to 3, which the next pull-up
                // requests.
                down_page = msg.arg1 + 1;
                break;
            case 7://访问web网页
            {
                // The row is recorded before the web view opens, in case that screen returns an
                // updated bean under ITEM_RESULTCODE.
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                adapter.notifyDataSetChanged();
                IntentUtils.goWebViewIntentForResult(this, list, tempPosition);
            }
            break;
            case 8://未搜索到相关数据
                // The old rows are dropped, so a page-1 search with no hits shows an empty list
                // rather than stale results.
                list.clear();
                adapter.notifyDataSetChanged();
                pull_refresh_list.onRefreshComplete();
                progressBar_ll.setVisibility(View.GONE);
                ToastUtils.showLong(context, "未搜索到相关数据，请重试");
                break;
            case 9://二维码
                // The QR screen is started without a request code, so nothing comes back for this
                // row.
                CommendBean bean3 = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                Intent intent3 = new Intent();
                intent3.setClass(context, GeneralQRCodeActivity.class);
                intent3.putExtra("uid", MainApplication.getInstance().getUserid());
                intent3.putExtra("bean", bean3);
                startActivity(intent3);
                break;
            case 10:
                CommendBean commendBean = list.get(msg.arg1);
                Intent friendIntent = new Intent();
                friendIntent.setClass(context,
                        FriendInfoActivity.class);
                // A recomindex of "0" opens the original commender, whose id is passed as stored.
                // Any other value opens the recommender, whose string id is parsed to an int
                // first.
                if(commendBean.getRecomindex().equals("0")){
                    friendIntent.putExtra("friendname", commendBean.getCommendername());
                    friendIntent.putExtra("friendid", commendBean.getCommenderid());
                }else{
                    friendIntent.putExtra("friendname", commendBean.getRecommendername());
                    friendIntent.putExtra("friendid", Integer.parseInt(commendBean.getRecommenderid()));
                }

                startActivity(friendIntent);
                break;
            case 12:
                CommendBean mutualBean = list.get(msg.arg1);
                Intent mutualIntent = new Intent();
                mutualIntent.setClass(
                        context,
                        ShareMutualFriendActivity.class);
                // Uses the same commender-or-recommender rule as case 10 to open the
                // mutual-friends screen.
                if(mutualBean.getRecomindex().equals("0")){
                    mutualIntent.putExtra("friendid", mutualBean.getCommenderid());
                    mutualIntent
                            .putExtra("friend_commendername", mutualBean
                                    .getCommendername());
                }else{
                    mutualIntent.putExtra("friendid", Integer.parseInt(mutualBean
                            .getRecommenderid()));
                    mutualIntent
                            .putExtra("friend_commendername", mutualBean
                                    .getRecommendername());
                }

                startActivity(mutualIntent);

                break;
            case 13:
                Intent selfIntent = new Intent();
                selfIntent.setClass(context, SelfInfoActivity.class);
                startActivity(selfIntent);
                break;
            case 14:
                adapter.notifyDataSetChanged();
                pull_refresh_list.onRefreshComplete();// 控制listview完成刷新
                break;
            case 18://转发
            {
                // Forwarding is refused when the row belongs to the current user. Otherwise the
                // position and arg2 are saved for the TRANSMIT_RESULTCODE reply.
                if (!list.get(msg.arg1).isIsself()) {
                    CommendBean bean = list.get(msg.arg1);
                    tempPosition = msg.arg1;
                    tempCount = msg.arg2;
                    Intent intent = new Intent();
                    intent.setClass(context, ShareDelicacyTransmitActivity.class);
                    intent.putExtra("uid", MainApplication.getInstance().getUserid());
                    intent.putExtra("bean", bean);
                    startActivityForResult(intent, TRANSMIT_REQUESTCODE);
                } else {
                    Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    /**
     * @desc 点赞
     */
    private void clicklikeCount(Message msg) {
        //点赞统计
        Map<String, Object> map = new HashMap<String, Object>();
        // Sent with a null listener, so no reply is handled. The row is updated locally whatever
        // the server does.
        map.put("action", "commend_likemark"); // 推荐点支持
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
        reIQ.setTo("server@chatserver.example");
        reIQ.setFrom(MainApplication.getUsername() + "@chatserver.example");
        reIQ.setType(IQ.Type.GET);

        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", MainApplication.getInstance().getUserid());
        itMap.put("username", MainApplication.getUsername());
        itMap.put("commendid", list.get(msg.arg1).getServerid());
        itMap.put("commenderid", list.get(msg.arg1).getCommenderid());
        // The score goes as "old,new". For example, an old score of 3 and a current score of 4
        // send "3,4".
        itMap.put(
                "markscore",
                list.get(msg.arg1).getOldmarkscore() + ","
                        + list.get(msg.arg1).getMarkscore());

        reIQ.addItem(new ReItem(itMap));

        XmppConnectionManager.getInstance().doSend(reIQ, null);

        //内存统计
        CommendBean bean = list.get(msg.arg1);
        // Sets the old score to the current one, so the next like is measured from the new value,
        // for example "4,5" after "3,4".
        bean.setOldmarkscore(bean.getMarkscore());
        list.set(msg.arg1, bean);
        adapter.notifyDataSetChanged();
    }

    /**
     * 处理其他页面返回的结果
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. A returned "regionBean" becomes both city and district,
        // so setCityName shows its name, and the search restarts with its region id.
        if (requestCode == REQUEST_SELECT_CITY && data != null && data.getSerializableExtra("regionBean") != null) {
            currentCity = (RegionBean) data.getSerializableExtra("regionBean");
            currentDistrict = currentCity;
            setCityName();
            regionid = currentCity.getRegion_id().toString();
            refreshData();
        }
        if(requestCode == TRANSMIT_REQUESTCODE && resultCode == TRANSMIT_RESULTCODE){
            CommendBean tmpBean = list.get(tempPosition);
            // The new count is built from tempCount, which is the arg2 captured at launch, not
            // from the row's stored count. It is incremented only when "transfer" is true.
            if (data.getBooleanExtra("transfer", false)) {
                tmpBean.setRecommendcount(tempCount + 1);
            } else {
                tmpBean.setRecommendcount(tempCount);
            }
            list.set(tempPosition, tmpBean);
            adapter.notifyDataSetChanged();
            tempCount = 0;
            tempPosition = 0;
        }
        if(requestCode == COMMENT_REQUESTCODE && resultCode ==COMMENT_RESULTCODE){
            CommendBean tmpBean = list.get(tempPosition);
            // Same rule as forwarding: a true "comment" extra sets the count to tempCount + 1, and
            // otherwise to tempCount.
            if (data.getBooleanExtra("comment", false)) {
                tmpBean.setCommentcount(tempCount + 1);
            } else {
                tmpBean.setCommentcount(tempCount);
            }
            list.set(tempPosition, tmpBean);
            adapter.notifyDataSetChanged();
            tempCount = 0;
            tempPosition = 0;
        }
        if(requestCode == ITEM_REQUESTCODE && resultCode == ITEM_RESULTCODE){
            try{
                // Copies the counters, read state and mark score from the returned bean onto the
                // row at tempPosition. Any exception is printed, and the finally block still
                // resets the saved values and redraws the list.
                CommendBean tmpRenderBean = (CommendBean) data.getSerializableExtra("bean");
                CommendBean tmpbean = list.get(tempPosition);

                if(tmpRenderBean!=null){
                    tmpbean.setLikecount(tmpRenderBean.getLikecount());
                    tmpbean.setUnlikecount(tmpRenderBean.getUnlikecount());
                    tmpbean.setCommentcount(tmpRenderBean.getCommentcount());
                    tmpbean.setRecommendcount(tmpRenderBean.getRecommendcount());
                    tmpbean.setReaded(tmpRenderBean.getReaded());

                    tmpbean.setMarkscore(tmpRenderBean.getMarkscore());
                    list.set(tempPosition, tmpbean);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                tempCount = 0;
                tempPosition = 0;
                adapter.notifyDataSetChanged();
            }

        }
        // The unlike count is always set to tempCount + 1 when this result code comes back,
        // whatever extras are returned.
        if(requestCode==UNLIKE_REQUESTCODE && resultCode == UNLIKE_RESULTCODE){
            CommendBean tmpBean = list.get(tempPosition);
            tmpBean.setUnlikecount(tempCount + 1);
            list.set(tempPosition, tmpBean);
            adapter.notifyDataSetChanged();
            tempCount = 0;
            tempPosition = 0;
        }
    }

    public void remove(Message msg) {
        // Drops every still-queued message with the same what, so duplicate taps already in the
        // queue are not handled twice.
        mHandler.removeMessages(msg.what);
    }

    private static class CustomHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while messages are still queued. Any
         * message that arrives after that is ignored.
         */
        private WeakReference<ShareAdvanceSearchAllActivity> mActivity;

        public CustomHandler(ShareAdvanceSearchAllActivity activity) {
            mActivity = new WeakReference<ShareAdvanceSearchAllActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if(mActivity.get() != null){
                LogUtils.i(TAG, String.valueOf(mActivity.get()) + "-----mActivity.get()" );
                // After a message is handled, every other queued message with the same what is
                // removed too, except results (6): a newer search's page must not be discarded.
                mActivity.get().handleMessage(msg);
                // 移除已处理过的消息
                if (msg.what != 6) {
                    mActivity.get().remove(msg);
                }
            }
        }
    }

    /**
     * Built when the activity object is created, so it is ready before init hands it to the first
     * adapter.
     */
    private final Handler mHandler = new CustomHandler(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared image memory cache when this screen is destroyed.
        ImageLoader.getInstance().clearMemoryCache();
        // A null token removes all pending messages and delayed runnables, including the
        // one-second footer posts from onPullUpToRefresh.
        mHandler.removeCallbacksAndMessages(null);
    }
}
