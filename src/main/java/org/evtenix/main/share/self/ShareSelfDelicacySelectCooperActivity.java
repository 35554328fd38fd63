/*
 * Shows a paged list of cooperation records fetched over XMPP, lets the user pick one, and returns
 * it as the activity result. In onCreate, cached records from CooperateProvider are shown first
 * and page 1 is requested. Each server reply is posted to mHandler, whose handleMessage runs on
 * the main looper; it appends the rows, stores the list, and asks for the preferential records
 * named by the page's preferid values. Pulling up from the list end requests the next page through
 * down_page. Tapping a row's checkbox returns that bean, and tapping its title opens a detail
 * screen for status 1 or 2.
 */
package org.evtenix.main.share.self;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.cooperate.CooperateManagerDetailActivity;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.CooperateProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 选择合作协议
 */
public class ShareSelfDelicacySelectCooperActivity extends YSBaseActivity {
    private TextView cooperate_title_with_someone;
    private LinearLayout no_message_ll;
    private TextView back_btn, addfriend;
    private ImageView collect_btn;
    private PullToRefreshListView pull_refresh_list;
    private List<CooperateBean> list;
    private Context context;
    private CooperListAdapter adapter;
    private LinearLayout titlebar;
    private LinearLayout progressbar_linear;
    /**
     * Next page to request; it starts at 1 and advances only in the non-empty branch of
     * handleMessage. An empty first page leaves it at 1, while an empty later page still advances
     * it (page 3 empty gives 4).
     */
    private int down_page = 1;
    /**
     * Record id whose row is drawn as checked. It comes from the launching intent and is 0 when
     * that extra is absent.
     */
    private int cooperid;
    private String mPageName = ShareSelfDelicacySelectCooperActivity.class.getSimpleName();
    /**
     * Created on the main thread in the field initializer, so this handler delivers on the main
     * looper. That lets network callbacks update views through it.
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
     * Messages that arrive after the activity has been collected are dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<ShareSelfDelicacySelectCooperActivity> mActivity;
        public CustomHandler(ShareSelfDelicacySelectCooperActivity activity) {
            mActivity = new WeakReference<ShareSelfDelicacySelectCooperActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After a message is handled, any other queued messages with the same what are
                // removed. For example, a second queued what=1 page result would be discarded.
                mActivity.get().remove(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here. init sets context and list before setDefaultData reads the cache
        // with that context, and loadView must find the views before setDefaultData configures
        // them.
        setContentView(R.layout.main_tab_contact_loadproject_list);
        init();
        loadView();
        setDefaultData();
        getData(down_page);
        listenerView();
    }

    private void init() {
        context = this;
        list = new ArrayList<CooperateBean>();
        cooperid = getIntent().getIntExtra("cooperid", 0);
    }

    private void loadView() {
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        cooperate_title_with_someone = (TextView) titlebar.findViewById(R.id.title);

        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        progressbar_linear = (LinearLayout) findViewById(R.id.progressbar_linear);
        cooperate_title_with_someone = (TextView) titlebar.findViewById(R.id.title);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        collect_btn = (ImageView) titlebar.findViewById(R.id.collect_btn);

    }

    private void setDefaultData() {
        // The empty-state view is looked up here rather than in loadView. It must exist before
        // handleMessage can show it.
        no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
        cooperate_title_with_someone.setText("选择合作协议");

        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
        collect_btn.setVisibility(View.GONE);
        addfriend.setText("");
        pull_refresh_list.getLoadingLayoutProxy().setPullLabel(
                getResources().getString(R.string.common_pull_label));
        pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(
                getResources().getString(R.string.common_release_label));
        pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(
                getResources().getString(R.string.common_refresh_label));
        pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
        // Only a pull from the list end triggers a refresh callback, which is why
        // onPullDownToRefresh does nothing.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Cached rows are shown at once. The progress bar is shown only when the cache is null or
        // empty. The first fetched page later replaces these rows.
        List<CooperateBean> tmp = CooperateProvider.getInstance(context).getCoopetateList();
        if (tmp != null && !tmp.isEmpty()) {
            progressbar_linear.setVisibility(View.GONE);
            list = tmp;
            adapter = new CooperListAdapter(context, list);
            adapter.setCooperId(cooperid);
            pull_refresh_list.setAdapter(adapter);
        } else {
            progressbar_linear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    private void listenerView() {
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field down_page is read at pull time, so each pull requests the page after
                // the last non-empty first page or later page handled.
                getData(down_page);
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * The parameter shadows the field of the same name. The request asks for 20 records per page,
     * with the current user id as commenderid and sellerid 0.
     */
    private void getData(int down_page) {
        final MainApplication application = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "cooperation_records");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
        reIQ.setTo("server@im.example");
        reIQ.setFrom(MainApplication.getUsername() + "@im.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("commenderid", application.getUserid());
        itemMap.put("sellerid", 0);
        itemMap.put("page", down_page);
        itemMap.put("pageCount", "20");
        ReItem item = new ReItem(itemMap);
        reIQ.addItem(item);
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                // A successful reply is parsed into a CooperateBean list and sent as what=1. Any
                // failure is sent as what=3, which only shows a toast.
                if (StrUtil.onSuccess(resultMap, "cooperation_records")) {
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    message.obj = ManagerHelper.getCooperateManagerList(resultItems, resultMap);
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Called by CustomHandler on the main thread. For every message kind, it first hides the
     * progress bar and ends the pull-refresh animation, so a failed load never leaves the spinner
     * running.
     */
    public void handleMessage(Message msg) {
        //隐藏滚动条
        progressbar_linear.setVisibility(View.GONE);
        pull_refresh_list.onRefreshComplete();
        switch (msg.what) {
            case 1:
                // msg.obj is the list built by ManagerHelper.getCooperateManagerList in getData.
                List<CooperateBean> listBeans = (List<CooperateBean>) msg.obj;
                // An empty first page shows the empty-state view and does not advance down_page,
                // so the next pull asks for page 1 again.
                if (listBeans.size() == 0 && down_page == 1) {
                    no_message_ll.setVisibility(View.VISIBLE);
                } else {
                    if (down_page == 1) {
                        // A fresh list on page 1 drops any rows that setDefaultData took from the
                        // cache.
                        list = new ArrayList<CooperateBean>();
                    }
                    // Builds a parenthesised, comma-separated list of distinct preferid values for
                    // requestPrefer.
                    StringBuilder builder = new StringBuilder();
                    builder.append("(");
                    for (int i = 0; i < listBeans.size(); i++) {
                    	//去除重复
                    	if (!("," + builder.substring(1)).contains("," + listBeans.get(i).getPreferid() + ",")) {
                    		builder.append(listBeans.get(i).getPreferid());
                            builder.append(",");
						}
                    }
                    // This drops the trailing comma, so "(5,7," becomes "(5,7" and then "(5,7)".
                    // The id list is taken from this page's rows.
                    if (builder.length() > 1) {
                        builder.deleteCharAt(builder.length() - 1);
                        builder.append(")");
                        requestPrefer(builder.toString());
                    }

                    for (int i = 0; i < listBeans.size(); i++) {
                        // Only these seven fields are copied from each parsed bean into the
                        // displayed list. Other fields the parser may set are not kept.
                        CooperateBean bean = new CooperateBean();
                        bean.setCommendername(listBeans.get(i).getCommendername());
                        bean.setTitle(listBeans.get(i).getTitle());
                        bean.setSellername(listBeans.get(i).getSellername());
                        bean.setStatus(listBeans.get(i).getStatus());
                        bean.setStarttime(listBeans.get(i).getStarttime());
                        bean.setPreferid(listBeans.get(i).getPreferid());
                        bean.setCooperid(listBeans.get(i).getCooperid());
                        list.add(bean);
                    }

                    // Page 1 gets a new adapter bound to the new list. Later pages reuse the
                    // adapter, which shares the same list object, so the appended rows appear
                    // after notifyDataSetChanged.
                    if (down_page == 1) {
                        adapter = new CooperListAdapter(context, list);
                        pull_refresh_list.setAdapter(adapter);
                        adapter.setCooperId(cooperid);
                    } else {
                        adapter.setCooperId(cooperid);
                        adapter.notifyDataSetChanged();
                    }
                    //插入数据库
                    CooperateProvider.getInstance(context).insert(list);
                    //页数加1
                    down_page++;
                }
                break;
            case 2:
                // The row at arg1 is removed. An index outside the list throws, the catch ignores
                // it, and the adapter is still refreshed.
                int position = msg.arg1;
                try {
                    list.remove(position);
                } catch (Exception e) {
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                ToastUtils.showShort(context, "没有查询到相关数据");
                break;
            case 4:
                ToastUtils.showShort(context, "删除失败");
                break;
        }
    }

    /**
     * 按id列表请求优惠信息并存入数据库
     *
     * @param preferids 形如 "(1,2)" 的id列表
     */
    private void requestPrefer(String preferids) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "preferential_list_ids");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);
        reIQ.setTo("server@im.example");
        reIQ.setFrom(MainApplication.getUsername() + "@im.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("id", preferids);
        ReItem item = new ReItem(itemMap);
        reIQ.addItem(item);
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                if (StrUtil.onSuccess(resultMap, "preferential_list_ids")) {
                    // This local list shadows the activity's list field; it holds preferential
                    // records, not cooperation rows.
                    List<PreferBean> list = ShareParseHelper
                            .getPreferList(resultItems, resultMap);
                    if (list.size() != 0) {
                        PreferProvider.getInstance(context).insert(list);
                    }
                }
            }
        });
    }

    /**
     * Clears every queued message that has the same what as msg.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending messages so that handleMessage cannot touch views after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 合作协议适配器类
     */
    private class CooperListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<CooperateBean> list;
        /**
         * Stays 0 until setCooperId is called. handleMessage calls it for each adapter it creates
         * or reuses, and setDefaultData calls it for the cached-list adapter.
         */
        private int cooperid;

        public CooperListAdapter(Context context, List<CooperateBean> list) {
            this.list = list;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCooperId(int cooperid) {
            this.cooperid = cooperid;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id because the list holds no separate key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            // A new row is inflated only when no recycled view is offered. Otherwise the
            // ViewHolder stored in the tag is reused, which avoids repeated findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.main_tab_contact_loadproject_select_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.loadproject_title = (TextView) view
                        .findViewById(R.id.loadproject_title);
                viewHolder.loadproject_status = (TextView) view
                        .findViewById(R.id.loadproject_status);
                viewHolder.select_img = (ImageView) view
                        .findViewById(R.id.select_img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            CooperateBean bean = list.get(position);

            viewHolder.loadproject_title.setText(bean.getTitle());
            //1确认,-1待邀请,0待确认,2合作中,-2冻结中，-3已关闭，-4已结束
            if (String.valueOf(bean.getStatus()).equals("-4")) {
                viewHolder.loadproject_status.setText("已结束");
            } else if (String.valueOf(bean.getStatus()).equals("-3")) {
                viewHolder.loadproject_status.setText("已关闭");
            } else if (String.valueOf(bean.getStatus()).equals("-2")) {
                viewHolder.loadproject_status.setText("冻结中");
            } else if (String.valueOf(bean.getStatus()).equals("-1")) {
                viewHolder.loadproject_status.setText("待邀请");
            } else if (String.valueOf(bean.getStatus()).equals("1")) {
                viewHolder.loadproject_status.setText("已确认");
            } else if (String.valueOf(bean.getStatus()).equals("2")) {
                viewHolder.loadproject_status.setText("合作中");
            } else if (String.valueOf(bean.getStatus()).equals("0")) {
                viewHolder.loadproject_status.setText("待确认");
            }

            // The row is shown as checked when its cooperid equals the one the caller passed in
            // the intent.
            if (cooperid == bean.getCooperid()) {
                viewHolder.select_img.setImageResource(R.drawable.checkbox_bag_pressed);
            } else {
                viewHolder.select_img.setImageResource(R.drawable.checkbox_bag_normal);
            }

            // Listeners are set again on every bind, so a recycled view always refers to its
            // current position.
            viewHolder.select_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launching intent is reused as the result, so its original extras travel
                    // back together with the chosen bean. The cast needs CooperateBean to
                    // implement Serializable, or it fails when the checkbox is tapped.
                    Intent intent = getIntent();
                    intent.putExtra("cooperBean", (Serializable) list.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            viewHolder.loadproject_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //1确认,-1待邀请,0待确认,2合作中,-2冻结中，-3已关闭，-4已结束
                    if (String.valueOf(list.get(position).getStatus()).equals("1")
                            || String.valueOf(list.get(position).getStatus()).equals("2")) {
                        Intent intent = new Intent();
                        intent.setClass(context, CooperateManagerDetailActivity.class);
                        intent.putExtra("topic", "2");
                        // cooperid and preferid are sent as strings, while status is sent with its
                        // own type.
                        intent.putExtra("cooperid", String.valueOf(list.get(position)
                                .getCooperid()));
                        intent.putExtra("preferid", String.valueOf(list.get(position)
                                .getPreferid()));
                        intent.putExtra("status", list.get(position).getStatus());
                        startActivity(intent);
                    }
                }
            });
            return view;
        }

        /**
         * Caches the three child views of a row so that recycled views skip the lookups.
         */
        private class ViewHolder {
            TextView loadproject_title;
            TextView loadproject_status;
            /**
             * 选择Img
             */
            ImageView select_img;
        }
    }

}
