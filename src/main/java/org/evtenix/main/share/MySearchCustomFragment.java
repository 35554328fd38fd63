/*
 * Searches commendations in the background for each of the user's saved search configurations and
 * shows the results as a pull-up list. Each selected configuration starts a chain of XMPP query
 * pages. A worker thread polls for each reply, stores the results in a local database under one
 * shared category, and posts messages to the fragment's handler, which reloads the list from that
 * database. Pulling up reads further stored pages, and taps in list rows reach the handler as
 * numbered messages with the row position in arg1. Request-code pairs and the
 * tempPosition/tempCount fields link each launched child screen to the row its result updates.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.contact.bean.FriendsBean;
import org.evtenix.main.contact.provider.FriendsProvider;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.adapter.CommendListAdapter;
import org.evtenix.main.share.bean.CommendBean;
import org.evtenix.main.share.bean.CustomConfigBean;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.provider.CommendProvider;
import org.evtenix.main.share.provider.CustomConfigProvider;
import org.evtenix.main.share.provider.ReadCommendProvider;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * The handler is an anonymous inner Handler, which this annotation allows.
 */
@SuppressLint("HandlerLeak")
public class MySearchCustomFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; loadView looks up every other view inside it.
     */
    private View view;
    private TextView back_btn, addfriend, share_friend_title, my_search_toast;
    private LinearLayout titlebar;
    private PullToRefreshListView pull_refresh_list;
    private LinearLayout progressBar_ll, netremind_ll;
    private CommendListAdapter adapter;
    /**
     * Backing list shared with the adapter; configList appends to it and handler message 6 clears
     * it, so both must run on the main thread.
     */
    private LinkedList<CommendBean> list;
    private SharedPreferences preferences;
    private Context context;
    private String username, userid;
    private List<CustomConfigBean> configBeans;
    /**
     * Row position and its count at the moment a child screen was launched; onActivityResult reads
     * them to update that row, then resets both to 0.
     */
    private int tempPosition = 0, tempCount = 0;
    /**
     * Each request code pairs with its own result code, and onActivityResult acts only when both
     * match.
     */
    public static final int ITEM_REQUESTCODE = 21, ITEM_RESULTCODE = 12;
    public static final int TRANSMIT_REQUESTCODE = 1234, TRANSMIT_RESULTCODE = 4321;
    public static final int COMMENT_REQUESTCODE = 321, COMMENT_RESULTCODE = 123;
    public static final int UNLIKE_REQUESTCODE = 1235, UNLIKE_RESULTCODE = 5321;
    /**
     * Volatile because the worker thread writes it while requestData reads it on the main thread.
     */
    private volatile boolean isWork = true;
    /**
     * Next database page that pull-up will read; page 1 is shown on load, so counting starts at 2.
     */
    private int page = 2;
    /**
     * Database category under which every search result is stored and read back, shared by all
     * configuration chains.
     */
    private int category = 2000;

    /**
     * The order matters: getData and setData use views found in loadView, and setData shows the
     * cached page right away, while network results arrive later through the handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.main_tab_share_friend_coustom_list, null);
        init();
        loadView();
        listenerView();
        getData();
        setData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the network notice matches the connection state each time
        // the fragment returns to view.
        if (!((MainApplication) getActivity().getApplication()).isConnected()) {
            progressBar_ll.setVisibility(View.GONE);
            netremind_ll.setVisibility(View.VISIBLE);
        } else {
            netremind_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Every selected config starts its own request chain through initWorker. Each chain counts
     * its own pages; all chains share the category-2000 cache. An unselected entry only hides the
     * spinner.
     * An empty config list shows a notice instead of searching.
     */
    private void getData() {
        configBeans = CustomConfigProvider.getInstance(context).getCustomSearchListAll();
        // The isselect flag is compared as the string "true", so any other value, including null,
        // counts as unselected.
        if (configBeans.size() != 0) {
            for (int i = 0; i < configBeans.size(); i++) {
                if ("true".equals(configBeans.get(i).getIsselect())) {
                    initWorker(configBeans.get(i));
                } else {
                    progressBar_ll.setVisibility(View.GONE);
                }
            }
        } else {
            // Long toast telling the user that no search configuration is enabled.
            Toast.makeText(context, "暂未开启自动搜索订制", Toast.LENGTH_LONG).show();
            progressBar_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Runs before loadView and uses only the activity, so it touches no views.
     */
    private void init() {
        context = getActivity();
        ((MainApplication) getActivity().getApplication()).addActivity(getActivity());
        MainApplication application = (MainApplication) getActivity().getApplication();
        userid = application.getUserid();
        username = application.getUsername();
        preferences = getActivity().getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
        list = new LinkedList<CommendBean>();
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes the flag synchronously before the fragment continues.
        editor.putBoolean("isFriend", true);
        editor.commit();
        configBeans = new ArrayList<CustomConfigBean>();
        // The handler field is set when the fragment is constructed, so it is already non-null
        // here; row taps therefore reach it even before setData swaps in a new adapter.
        adapter = new CommendListAdapter(context, list, handler);
    }

    /**
     * Resets isWork and page, then asks for page 1 of this configuration.
     */
    private void initWorker(CustomConfigBean bean) {
        isWork = true;
        page = 2;
        requestData(bean, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // get the data corresponding to condition
    private void requestData(final CustomConfigBean bean, final int pageIndex) {
        // If isWork is false or the network is down, nothing is sent and the chain stops here.
        if (isWork) {
            // Both the device network and the application's XMPP connection must be up; otherwise
            // the network notice is shown and the spinner hidden.
            if (NetWorkUtils.isNetworkAvailable(context) && ((MainApplication) context.getApplicationContext()).isConnected()) {
                netremind_ll.setVisibility(View.GONE);
                Map<String, Object> map = new HashMap<String, Object>();
                Map<String, Object> itMap = new HashMap<String, Object>();
                map.put("action", "commend_search_only_new");
                // Any value other than exactly "true" is sent as "false".
                itMap.put("withpublic", bean.getIspublic().equals("true") ? "true" : "false");
                itMap.put("cid", bean.getCid());
                itMap.put("keyword", bean.getKeyword());
                // The stored scope index is sent one higher, for example "0" becomes 1; a
                // non-numeric value throws NumberFormatException.
                itMap.put("friendscope", Integer.parseInt(bean.getFriendscopeid()) + 1);
                itMap.put("regionid", bean.getRegionid());
                // The count type picks which of the four count filters gets the configured count,
                // and the other three are sent as "0". For example, type "2" with count "5" sends
                // likecount 5. Type "0" or an unknown type sends no nonzero filter; an unknown
                // type sends none of the four keys.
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
                // Position "1" searches as the user stored in the configuration; any other value
                // uses the logged-in user.
                if (bean.getFriendscopeposition().equals("1")) {
                    itMap.put("uid", bean.getUserid());
                } else {
                    itMap.put("uid", userid);
                }
                // The server returns pages of 10. pageindex starts at 1 for every config run.
                itMap.put("pageindex", pageIndex);
                itMap.put("pagecount", "10");
                itMap.put("timegap", bean.getTimegap());
                itMap.put("issearch", "1");
                itMap.put("id", bean.getId());
                // The action goes in the IQ's top-level map and the filters go in a single item.
                final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.commend);
                reIQ.setTo("server@chat.example");
                reIQ.setFrom(username + "@" + "chat.example");
                reIQ.setType(IQ.Type.GET);
                reIQ.addItem(new ReItem(itMap));
                // The reply is fetched separately by packet ID, so the worker thread below polls
                // for it.
                XmppConnectionManager.getInstance().doSend(reIQ);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 300 ms and gives up after 5 s with message 1, which hides
                        // the spinner and ends any pull refresh.
                        ReIQ packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
                        long start = System.currentTimeMillis();
                        while (packet == null) {
                            if (System.currentTimeMillis() - start > 5 * 1000) {
                                handler.sendEmptyMessage(1);
                                return;
                            }
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
                        }
                        // A reply with another action or a resultCode other than "1" ends the
                        // chain without any message.
                        Map<String, Object> packetmap = packet.getMap();
                        List<ReItem> items = packet.getItems();
                        if ("commend_search_only_new".equals(packetmap.get("action"))) {
                            if ("1".equals(packetmap.get("resultCode"))) {
                                List<CommendBean> beans = ShareParseHelper.getCommendSearchNewBean("commend_search_only_new", items, packetmap);
                                if (beans.size() != 0) {
                                    isWork = true;

                                    // Page 1 with results replaces the cached category rows, but
                                    // only when the list already shows rows.
                                    if(pageIndex == 1 &&  beans.size() != 0 && list.size() != 0){
                                        CommendProvider.getInsatance(context).deleteByCategory(category);
                                    }
                                    
                                    for (int i = 0; i < beans.size(); i++) {
                                        CommendBean loaclBean = beans.get(i);
                                        // Each result is tagged with the shared category, so
                                        // setData and pull-up can find it later.
                                        loaclBean.setCategory(category);
                                        CommendProvider.getInsatance(context).insert(loaclBean);
                                    }
                                    
                                    // Message 6 carries this chain's page number, so the list
                                    // is reloaded from the database once the chain's first page
                                    // has been stored.
                                    Message message = handler.obtainMessage();
                                    message.what = 6;
                                    message.arg1 = pageIndex;
                                    message.obj = beans;
                                    handler.sendMessage(message);
                                    // Waits 1.5 s between pages, then recurses. The chain ends
                                    // only when a page comes back empty or a request times out.
                                    try {
                                        Thread.sleep(1500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // keep fetching the next page until the server returns nothing
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestData(bean, pageIndex + 1);
                                        }
                                    });
                                } else {
                                    // An empty page stops this chain. Message 8 hides the
                                    // spinner only when the very first page was empty, meaning the
                                    // search found nothing.
                                    if(pageIndex < 2){
                                        handler.sendEmptyMessage(8);
                                    }
                                }
                            }
                        }
                    }
                }).start();

            } else {
                netremind_ll.setVisibility(View.VISIBLE);
                progressBar_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The title bar's title, back and add buttons are looked up inside the title bar layout, not
     * the root view.
     */
    private void loadView() {
        titlebar = (LinearLayout) view.findViewById(R.id.titlebar);
        netremind_ll = (LinearLayout) view.findViewById(R.id.netremind_ll);
        share_friend_title = (TextView) titlebar.findViewById(R.id.title);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.VISIBLE);
        share_friend_title.setText("后台搜索订制");
        addfriend.setText("订制要求");
        pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        progressBar_ll = (LinearLayout) view.findViewById(R.id.progressbar);
        my_search_toast = (TextView) view.findViewById(R.id.my_search_toast);
        // The spinner and notice start visible and are hidden later by setData, getData or handler
        // messages.
        progressBar_ll.setVisibility(View.VISIBLE);
        my_search_toast.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the pull labels, allows loading only by pulling up from the end, and shows cached page
     * 1 of the category if the database has any rows.
     */
    private void setData() {
        pull_refresh_list.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.common_pull_label));
        pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.common_release_label));
        pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.common_refresh_label));
        pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        List<CommendBean> temp = CommendProvider.getInsatance(context).getCommendBeanByCategoryByPage(category, 1);
        if (temp.size() != 0) {
            configList(temp);
            // A new adapter is built over the filled list; the one from init is replaced.
            adapter = new CommendListAdapter(context, list, handler);
            pull_refresh_list.setAdapter(adapter);
            progressBar_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Enriches each bean from the database, then appends it to the list. The name that counts is
     * the commender's when recomindex is "0", otherwise the recommender's. Read state comes from
     * the read-commendation table, isself is set when that name is the logged-in user, and direct
     * is set when a contact has that name.
     */
    private void configList(List<CommendBean> beans) {
        List<FriendsBean> friendsBeans = FriendsProvider.getInstance(context).getContactListAll();
        for (CommendBean commendBean : beans) {
            // Readed is 1 if the commendation's ID is in the read table, otherwise 0.
            if (ReadCommendProvider.getInstance(context).isExists(commendBean.getId())) {
                commendBean.setReaded(1);
            } else {
                commendBean.setReaded(0);
            }
            // Sets isself even when the contact list is empty and the loop below never runs.
            if (username.equals("0".equals(commendBean.getRecomindex()) ? commendBean.getCommendername() : commendBean.getRecommendername())) {
                commendBean.setIsself(true);
            }
            // With an empty contact list this loop never runs, so direct stays unset.
            // The loop stops at the first contact that matches.
            for (int i = 0; i < friendsBeans.size(); i++) {
                if (commendBean.getRecomindex().equals("0")) {
                    if (username.equals(commendBean.getCommendername())) {
                        commendBean.setIsself(true);
                    }
                    if (friendsBeans.get(i).getFriendname().equals(commendBean.getCommendername())) {
                        commendBean.setDirect(true);
                        break;
                    }
                } else {
                    if (username.equals(commendBean.getRecommendername())) {
                        commendBean.setIsself(true);
                    }
                    if (friendsBeans.get(i).getFriendname().equals(commendBean.getRecommendername())) {
                        commendBean.setDirect(true);
                        break;
                    }
                }
            }
            // Saves the current mark score, so clicklikeCount can later send the old and new
            // scores together, for example "3,4".
            int oldmarkscore = commendBean.getMarkscore();
            commendBean.setOldmarkscore(oldmarkscore);
            list.addLast(commendBean);
        }
    }

    /**
     * Wires the network notice to wireless settings, the back button to closing the activity, the
     * add button to the popup menu, and pull-up to reading the next cached page.
     */
    private void listenerView() {
        netremind_ll.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // API 11 and higher use the Settings action; older platforms open the wireless
                // settings activity by its explicit component.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        addfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customPopCoditionWindow(getActivity(), addfriend);
            }
        });
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After 500 ms reads the database page given by page, then advances page even if
                // it was empty. For example, right after initWorker the first pull reads page 2
                // and leaves page at 3. Rows send message 14, which refreshes the adapter; no rows
                // send message 1, which ends the refresh.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<CommendBean> listBean = CommendProvider.getInsatance(context).getCommendBeanByCategoryByPage(category, page);
                        page++;
                        if (listBean.size() != 0) {
                            configList(listBean);
                            handler.sendEmptyMessage(14);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The transmit screen reported success, so the stored count plus one becomes the row's
        // recommend count; for example, tempCount 4 sets it to 5.
        if (requestCode == TRANSMIT_REQUESTCODE && resultCode == TRANSMIT_RESULTCODE) {
            CommendBean bean = list.get(tempPosition);
            bean.setRecommendcount(tempCount + 1);
            list.set(tempPosition, bean);
            adapter.notifyDataSetChanged();
            tempCount = 0;
            tempPosition = 0;
        }
        // Same pattern as transmit, but for the comment count.
        if (requestCode == COMMENT_REQUESTCODE && resultCode == COMMENT_RESULTCODE) {
            CommendBean bean = list.get(tempPosition);
            bean.setCommentcount(tempCount + 1);
            list.set(tempPosition, bean);
            adapter.notifyDataSetChanged();
            tempCount = 0;
            tempPosition = 0;
        }
        // The detail screen returns an updated bean, whose counts and read state are copied onto
        // the row.
        if (requestCode == ITEM_REQUESTCODE && resultCode == ITEM_RESULTCODE) { // 子界面跳转回来，进行设置
            try {
                CommendBean bean = (CommendBean) data.getSerializableExtra("bean");
                CommendBean tempbean = list.get(tempPosition);
                if (bean != null) {
                    tempbean.setLikecount(bean.getLikecount());
                    tempbean.setUnlikecount(bean.getUnlikecount());
                    tempbean.setCommentcount(bean.getCommentcount());
                    tempbean.setRecommendcount(bean.getRecommendcount());
                    tempbean.setReaded(bean.getReaded());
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
        // The use screen reports back under this pair, and the row's unlike count becomes
        // tempCount plus one.
        if (requestCode == UNLIKE_REQUESTCODE && resultCode == UNLIKE_RESULTCODE) {
            CommendBean bean = list.get(tempPosition);
            bean.setUnlikecount(tempCount + 1);
            list.set(tempPosition, bean);
            adapter.notifyDataSetChanged();
            tempCount = 0;
            tempPosition = 0;
        }
    }

    @SuppressWarnings("deprecation")
    public void customPopCoditionWindow(final Activity context, final TextView binderView) {
        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_tab_custom_popu_layout, null);
        final int h = context.getWindowManager().getDefaultDisplay().getHeight();
        final int w = context.getWindowManager().getDefaultDisplay().getWidth();
        final PopupWindow mMenuView = new PopupWindow(view, w, h);
        mMenuView.setWidth(w / 2 + 50);
        mMenuView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuView.setFocusable(true);
        mMenuView.setAnimationStyle(R.style.addfriendstyle);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A background drawable is set because a PopupWindow needs one to close on back or outside
        // touches on older platforms; this one is fully transparent.
        mMenuView.setBackgroundDrawable(dw);
        // Shifts the popup left so its right edge sits 15 px past the anchor's right edge. For
        // example, on a 1080 px screen the width is 590; with a 120 px anchor the offset is 455,
        // applied as -455.
        int xoffInPixels = mMenuView.getWidth() - binderView.getWidth() - 15;
        mMenuView.showAsDropDown(binderView, -xoffInPixels, 0);
        LinearLayout ll_custom_condition = (LinearLayout) view.findViewById(R.id.ll_custom_condition);
        // The condition row is hidden, so only the search option can be tapped.
        ll_custom_condition.setVisibility(View.GONE);
        LinearLayout ll_custom_search = (LinearLayout) view.findViewById(R.id.ll_custom_search);
        ll_custom_condition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(context, CustomConfigListActivity.class);
                startActivity(intent);
                mMenuView.dismiss();
            }
        });
        ll_custom_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CustomConfigSearchActivity.class);
                startActivity(intent);
                mMenuView.dismiss();
            }
        });
        // Lifting a finger above the top of pop_layout closes the popup; returning true consumes
        // every touch on the popup's root view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        mMenuView.dismiss();
                    }
                }
                return true;
            }
        });
    }
    /**
     * Receives both worker-thread results (1, 6, 8) and row actions from the adapter. For row
     * actions, arg1 is the list position and arg2 the current count, which is saved for
     * onActivityResult.
     */
    private Handler handler = new Handler() {

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                progressBar_ll.setVisibility(View.GONE);
                // Used for a search timeout and for pull-up finding no more rows, so it both hides
                // the spinner and ends any pull refresh.
                pull_refresh_list.onRefreshComplete();
                break;
            case 8:
                progressBar_ll.setVisibility(View.GONE);
                break;
            case 14:
                adapter.notifyDataSetChanged();
                pull_refresh_list.onRefreshComplete();
                break;
            case 2:
                adapter.notifyDataSetChanged();
                // The user cannot like their own row; otherwise clicklikeCount sends the new mark
                // score.
                if (list.get(msg.arg1).isIsself()) {
                    Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
                } else {
                    clicklikeCount(msg);
                }
                break;
            // Opens the detail screen for the row, and its result comes back under
            // ITEM_REQUESTCODE.
            case 7: {
                CommendBean bean = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setClass(context, ShareCommendDetailActivity.class);
                intent.putExtra("commendid", "" + bean.getId());
                intent.putExtra("uid", userid);
                intent.putExtra("tempPosition", tempPosition);
                intent.putExtra("isCollect", true);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, ITEM_REQUESTCODE);
                break;
            }
            case 4:
            case 18:
                // Forwarding one's own row is refused with a toast; otherwise the transmit screen
                // opens, and its result updates the recommend count.
                if (list.get(msg.arg1).isIsself()) {
                    Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
                } else {
                    CommendBean bean = list.get(msg.arg1);
                    tempPosition = msg.arg1;
                    tempCount = msg.arg2;
                    Intent intent = new Intent();
                    intent.setClass(context, ShareDelicacyTransmitActivity.class);
                    intent.putExtra("uid", userid);
                    intent.putExtra("bean", bean);
                    startActivityForResult(intent, TRANSMIT_REQUESTCODE);
                }
                break;
            case 10: {
                CommendBean bean = list.get(msg.arg1);
                Intent intent = new Intent();
                intent.setClass(context, FriendInfoActivity.class);
                // For recomindex "0" the commender's ID is passed as is; otherwise the
                // recommender's ID is parsed from its string.
                if (bean.getRecomindex().equals("0")) {
                    intent.putExtra("friendname", bean.getCommendername());
                    intent.putExtra("friendid", bean.getCommenderid());
                } else {
                    intent.putExtra("friendname", bean.getRecommendername());
                    intent.putExtra("friendid", Integer.parseInt(bean.getRecommenderid()));
                }
                startActivity(intent);
                break;
            }
            case 12: {
                CommendBean bean = list.get(msg.arg1);
                Intent intent = new Intent();
                intent.setClass(context, ShareMutualFriendActivity.class);
                if (bean.getRecomindex().equals("0")) {
                    intent.putExtra("friendid", bean.getCommenderid());
                    intent.putExtra("friend_commendername", bean.getCommendername());
                } else {
                    intent.putExtra("friendid", Integer.parseInt(bean.getRecommenderid()));
                    intent.putExtra("friend_commendername", bean.getRecommendername());
                }
                startActivity(intent);
                break;
            }
            case 5:
            case 19: {
                CommendBean bean = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                Intent intent = new Intent();
                intent.setClass(context, ShareDelicacyCommentActivity.class);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, COMMENT_REQUESTCODE);
                break;
            }
            case 3:
            case 15:
            case 16:
            case 17: {
                CommendBean bean = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                Intent intent = new Intent();
                intent.setClass(context, ShareDelicacyUseActivity.class);
                // The message code is passed as the type extra, so the use screen knows which of
                // the four actions opened it.
                intent.putExtra("type", msg.what);
                intent.putExtra("uid", userid);
                intent.putExtra("bean", bean);
                startActivityForResult(intent, UNLIKE_REQUESTCODE);
                break;
            }
            // The QR screen is started without a result, so the saved temp fields stay until
            // another result arrives.
            case 9: {
                CommendBean bean = list.get(msg.arg1);
                tempPosition = msg.arg1;
                tempCount = msg.arg2;
                Intent intent = new Intent();
                intent.setClass(context, GeneralQRCodeActivity.class);
                intent.putExtra("uid", userid);
                intent.putExtra("bean", bean);
                startActivity(intent);
                break;
            }
            case 13: {
                Intent intent2 = new Intent();
                intent2.setClass(context, SelfInfoActivity.class);
                startActivity(intent2);
                break;
            }
            case 6:
                // the first page has just been stored, reload the list from the database
                if (msg.arg1 == 1) {
                    progressBar_ll.setVisibility(View.GONE);
                    List<CommendBean> temp = CommendProvider.getInsatance(context).getCommendBeanByCategoryByPage(category, 1);
                    if (temp.size() != 0) {
                        list.clear();
                    }
                    configList(temp);
                    // A new adapter is built over the same list and set again; the next pull-up
                    // still reads from the page field, which initWorker reset to 2.
                    adapter = new CommendListAdapter(context, list, handler);
                    adapter.setList(list);
                    pull_refresh_list.setAdapter(adapter);
                }
                break;
            default:
                break;
            }
        }

        // Sends the like action for the row in arg1 as the logged-in user, including the row's IDs
        // and its mark scores as "old,new". It does not wait for any reply.
        private void clicklikeCount(Message msg) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "commend_likemark");
            ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.commend);
            reIQ.setTo("server@chat.example");
            reIQ.setFrom(username + "@" + "chat.example");
            reIQ.setType(IQ.Type.GET);
            Map<String, Object> itMap = new HashMap<String, Object>();
            itMap.put("uid", userid);
            itMap.put("username", username);
            itMap.put("commendid", list.get(msg.arg1).getId());
            itMap.put("commenderid", list.get(msg.arg1).getCommenderid());
            itMap.put("markscore", list.get(msg.arg1).getOldmarkscore()
                    + "," + list.get(msg.arg1).getMarkscore());
            reIQ.addItem(new ReItem(itMap));
            XmppConnectionManager.getInstance().doSend(reIQ);
        }
    };
}
