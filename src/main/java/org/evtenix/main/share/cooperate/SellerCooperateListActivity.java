/*
 * Shows the paged list of cooperation records between the current user and one friend, fetched
 * from the server as XMPP IQ requests. onCreate reads the friend's name and id from the intent,
 * binds the title bar and pull-to-refresh list, requests page 1 and then attaches the listeners;
 * each later pull from the list's end requests the page held in down_page. Server replies reach
 * listener callbacks, which post numbered messages to a weakly held Handler that calls
 * handleMessage: code 1 appends records, 2 removes a deleted record, 3 and 4 show toasts. The list
 * field is the adapter's backing data, so appends and removals appear once the adapter is
 * notified.
 */
package org.evtenix.main.share.cooperate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.contact.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.CooperateProvider;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 与好友的合作记录
 * */
public class SellerCooperateListActivity extends YSBaseActivity {
    private PullToRefreshListView pull_refresh_list;
    private LinearLayout progressbar_linear,titlebar,no_message_ll;
    private TextView cooperate_title_with_someone,back_btn,addfriend;
    private ImageView collect_btn;
    private CooperListAdapter adapter;
    /**
     * Backing data shared by reference with CooperListAdapter; it grows only in handleMessage code
     * 1 and shrinks only in code 2.
     */
    private List<CooperateBean> list;
    /**
     * Next page to request; starts at 1 and is advanced only in handleMessage after a code 1
     * reply, so a failed request (code 3) leaves it unchanged and the next pull asks for the same
     * page again.
     */
    private int down_page = 1;
    private String friendName;
    /**
     * Defaults to 0 when the intent has no "friendid" extra; it is sent as the sellerid of each
     * request and handed on to FriendInfoActivity.
     */
    private int friendid;
    private Context context;
    private String mPageName = SellerCooperateListActivity.class.getSimpleName();
    /**
     * Holds the activity through a weak reference, so queued replies do not keep a finished
     * activity reachable; onDestroy also clears its queue.
     */
    private final Handler mHandler = new CustomHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_loadproject_list);
        init();
        loadView();
        setDefaultData();
        getData(down_page);
        listenerView();
    }

    private void init(){
        context =  SellerCooperateListActivity.this;
        friendName = getIntent().getStringExtra("friendname");
        list = new ArrayList<CooperateBean>();
        friendid = getIntent().getIntExtra("friendid", 0);

    }
    private void loadView() {
        titlebar = (LinearLayout)findViewById(R.id.titlebar);
        cooperate_title_with_someone = (TextView) titlebar.findViewById(R.id.title);
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        progressbar_linear = (LinearLayout) findViewById(R.id.progressbar_linear);
        cooperate_title_with_someone = (TextView) titlebar.findViewById(R.id.title);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        collect_btn = (ImageView)titlebar.findViewById(R.id.collect_btn);
    }
    /**
     * The progress layout shown here stays visible until the first reply of any kind, because
     * handleMessage hides it for every message code.
     */
    private void setDefaultData(){
        no_message_ll = (LinearLayout)findViewById(R.id.no_message_ll);
        cooperate_title_with_someone.setText("与 ["+friendName+"]的合作");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
        collect_btn.setVisibility(View.VISIBLE);
        addfriend.setText("");
        collect_btn.setImageResource(R.drawable.mm_title_btn_contact_normal);// 联系人
        progressbar_linear.setVisibility(View.VISIBLE);
        pull_refresh_list.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.common_pull_label));
        pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.common_release_label));
        pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.common_refresh_label));
        pull_refresh_list.setScrollingWhileRefreshingEnabled(true);// 正在刷新的时候允许滚动
        // Only pulling from the end of the list triggers a refresh, so loading runs one way,
        // appending later pages.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }
    @Override
    protected void onResume() {
        // Page start here pairs with page end in onPause, both labelled with the class's simple
        // name.
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长

    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 事件
     * */
    private void listenerView() {
        //上拉加载下一页
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }

            // Requests down_page, which handleMessage has already moved past the last page it
            // appended.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getData(down_page);
            }
        });
        //list点击事件
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (list == null || list.isEmpty()) return;

                // Clicked position is shifted down by one to index the list; position 1 maps to
                // list item 0.
                int newPosition = position - 1;
                Intent intent = new Intent();
                intent.setClass(context, CooperateManagerDetailActivity.class);
                // The detail screen receives topic "2", the cooperation and preference ids as
                // strings, and the record's status unchanged.
                intent.putExtra("topic","2");
                intent.putExtra("cooperid",String.valueOf(list.get(newPosition).getCooperid()));
                intent.putExtra("preferid",String.valueOf(list.get(newPosition).getPreferid()));
                intent.putExtra("status",list.get(newPosition).getStatus());
                startActivity(intent);
            }
        });
        //删除
        pull_refresh_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning false on an empty list leaves the long press unconsumed.
                if(list == null || list.isEmpty()) return false;

                CustomDialogFactory.create(context).showConfirm("将从服务器删除,确认操作吗?",new CustomDialog.listener() {
                    @Override
                    public void confirm(View arg0) {
                        // The local database row and the list row are removed only when the
                        // server reports success (code 2), matched by cooperation id.
                        delCooperation(list.get(position - 1).getCooperid(),position - 1);
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
        //查看合作好友信息
        collect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 进入好友详细信息页面
                Intent infoIntent = new Intent();
                infoIntent.setClass(context, FriendInfoActivity.class);
                infoIntent.putExtra("friendname", friendName);
                infoIntent.putExtra("friendid", friendid);
                startActivity(infoIntent);
            }
        });
        //返回
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SellerCooperateListActivity.this.finish();
            }
        });
    }

    /**
     * 合作列表
     * @param down_page 页码
     * */
    private void getData(int down_page) {
        // Builds a GET IQ for action cooperation_records carrying one item: the current user as
        // commenderid, the friend as sellerid, the page number and a page size of 20 sent as a
        // string.
        MainApplication application = MainApplication.getInstance();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "cooperation_records");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
        reIQ.setTo("server@im-host.example");
        reIQ.setFrom(MainApplication.getUsername() + "@im-host.example");
        reIQ.setType(IQ.Type.GET);

        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("commenderid", application.getUserid());
        itemMap.put("sellerid", friendid);
        itemMap.put("page", down_page);//页码
        itemMap.put("pageCount", "20");
        ReItem item = new ReItem(itemMap);
        reIQ.addItem(item);
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> map, List<ReItem> paramList) {
                // When the reply is accepted for this action, ManagerHelper turns the reply items
                // into CooperateBean objects posted as code 1; any other reply posts code 3 with
                // no data.
                if (StrUtil.onSuccess(map,"cooperation_records")) {//返回成功
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    message.obj = ManagerHelper.getCooperateManagerList(paramList,map);//合作记录列表
                    mHandler.sendMessage(message);
                }else {
                    mHandler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 删除服务器的合作记录
     * @param position
     *            在list中的位置
     *  @param cooperid
     *            合作记录id
     * */
    private void delCooperation(int cooperid , final int position) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "cooperation_delete");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
        reIQ.setTo("server@im-host.example");
        reIQ.setFrom(MainApplication.getUsername() + "@im-host.example");
        reIQ.setType(IQ.Type.GET);

        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("cooperid", cooperid);
        ReItem item = new ReItem(itemMap);
        reIQ.addItem(item);
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
            @Override
            public void onResult(Map<String, Object> map, List<ReItem> paramList) {
                if(StrUtil.onSuccess(map,"cooperation_delete")) {
                    Message message = mHandler.obtainMessage();
                    message.what = 2;
                    message.arg1 =  position;
                    message.arg2 = cooperid;
                    mHandler.sendMessage(message);
                }else {
                    mHandler.sendEmptyMessage(4);
                }

            }
        });
    }

    /**
     * Runs on the looper mHandler was created on, the activity's thread. The progress layout is
     * hidden and the pull indicator is completed first, for every code, so a failed request still
     * ends the refresh animation.
     */
    public void handleMessage(Message msg) {
        progressbar_linear.setVisibility(View.GONE);
        pull_refresh_list.onRefreshComplete();
        switch (msg.what) {
            case 1:// 填充数据
                List<CooperateBean> listBeans = (List<CooperateBean>) msg.obj;
                // An empty first page shows the no-message layout and returns before an adapter
                // exists and before down_page advances; an empty later page falls through, appends
                // nothing and still advances the page.
                if (listBeans.size() == 0 && down_page == 1) {
                    no_message_ll.setVisibility(View.VISIBLE);
                    return;
                }

                for (int i = 0; i < listBeans.size(); i++) {
                    // Each received bean is copied field by field into a new CooperateBean before
                    // being appended to the shared list.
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

                // The first page creates the adapter over the shared list; later pages only notify
                // it. For example, page 1 with 20 rows sets the adapter and makes down_page 2; the
                // next pull fetches page 2, appends it, notifies and makes down_page 3.
                if (down_page == 1) {
                    adapter = new CooperListAdapter(context,list);
                    pull_refresh_list.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                down_page++;
                break;
            case 2:
                int position = msg.arg1;
                int delCooperid = msg.arg2;
                // The row is looked up by its cooperation id, since earlier removals may have
                // shifted positions.
                CooperateProvider.getInstance(context).deleteByCooperid(delCooperid);
                // Only the first list entry with that id is removed; if none matches, the list is
                // left as it was.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getCooperid() == delCooperid) {
                        list.remove(i);
                        break;
                    }
                }
                // The adapter is null when no page has been loaded yet, for example after an empty
                // first page.
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }

                break;
            case 3:
                ToastUtils.showShort(context,"没有查询到相关数据");
            break;
            case 4:
                ToastUtils.showShort(context,"删除失败");
            break;
        }
    }

    /**
     * Drops every message still queued with the same code as the one just handled.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }

    /**
     * If the activity has already been collected, incoming messages are ignored.
     */
    private static class CustomHandler extends Handler {

        private WeakReference<SellerCooperateListActivity> mActivity;

        public CustomHandler(SellerCooperateListActivity activity) {
            mActivity = new WeakReference<SellerCooperateListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After a message is handled, any queued messages with the same code are dropped,
                // except delete successes, each of which names its own row.
                if (msg.what != 2) {
                    mActivity.get().remove(msg);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every queued message and callback so no reply is handled after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Reads the same list object the activity mutates, so it needs only notifyDataSetChanged to
     * show appends and removals.
     */
    private class CooperListAdapter extends BaseAdapter {
        private List<CooperateBean> list;
        private LayoutInflater inflater;

        public CooperListAdapter(Context context,List<CooperateBean> list) {
            this.list = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The row id is simply its position, not the cooperation id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered; the ViewHolder stored as the
            // view's tag spares repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.main_tab_contact_loadproject_item, null);
                viewHolder = new ViewHolder();
                viewHolder.loadproject_title = (TextView) convertView
                        .findViewById(R.id.loadproject_title);
                viewHolder.loadproject_status = (TextView) convertView
                        .findViewById(R.id.loadproject_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CooperateBean bean = list.get(position);
            viewHolder.loadproject_title.setText(bean.getTitle());

            // The status is compared as its string form; each of the seven values -4, -3, -2, -1,
            // 0, 1 and 2 maps to its own fixed label.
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

            return convertView;
        }

        /**
         * Caches the two text views of one row layout so that recycled rows reuse them.
         */
        private class ViewHolder {
            TextView loadproject_status, loadproject_title;
        }
    }
}
