/*
 * Shows the friends that the signed-in user shares with the friend whose id arrives in the intent
 * extra "friendid". onCreate builds the views, sends a get_common_friend IQ over the XMPP
 * connection and attaches listeners. The reply callback matches the returned ids against the
 * locally stored contacts and posts one of three codes to a CustomHandler: 1 for the matched list,
 * 2 when there are no local contacts, 3 when the request fails. handleMessage swaps in the matched
 * list, sorts it by date and binds it to the list view, whose row clicks open FriendInfoActivity.
 * onDestroy drops queued messages and nulls the list.
 */
package org.evtenix.main.contact;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 查询共同好友的界面<br/>
 */
public class MutualFriendActivity extends YSBaseActivity {
    private TextView addfriend, back_btn;
    private LinearLayout titlebar;
    private TextView share_friend_title;
    private PullToRefreshListView pull_refresh_list;
    private FriendListAdapter friendAdapter;
    /**
     * The list that is shown and indexed by row clicks. handleMessage code 1 replaces it with the
     * matched list, and onDestroy sets it to null, which handleMessage checks for.
     */
    private List<FriendBean> friendList;
    /**
     * Defaults to 0 when the intent carries no "friendid" extra; the value is sent as-is in the
     * request item.
     */
    private int friendid;
    private Context context;
    //进行时间排序
    private Comparator<FriendBean> comparator = new Comparator<FriendBean>() {

        // Parses each bean's date string as epoch milliseconds and orders ascending, so the oldest
        // entry comes first. A date that is not a decimal long makes parseLong throw, which aborts
        // the whole sort.
        @Override
        public int compare(FriendBean lhs, FriendBean rhs) {
            Date date1 = new Date(Long.parseLong(lhs.getDate()));
            Date date2 = new Date(Long.parseLong(rhs.getDate()));
            return date1.compareTo(date2);
        }
    };
    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private String mPageName = MutualFriendActivity.class.getSimpleName();
    /**
     * Created with the activity, so it binds to the main thread's looper, and the network
     * callback's results are handled on the UI thread.
     */
    private final Handler mHandler = new CustomHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_share_friend_mutual_friend_new);
        // Order matters: init supplies friendid and the adapter, loadView finds pull_refresh_list,
        // getData needs friendid, and listenerView needs the views from loadView.
        init();
        loadView();
        getData();
        listenerView();

    }

    /**
     * 初始化数据<br/>
     */
    private void init() {
        friendid = this.getIntent().getIntExtra("friendid", 0);
        context = this;
        friendList = new ArrayList<FriendBean>();
        // The adapter starts over the empty list and is only attached to the view in setData.
        friendAdapter = new FriendListAdapter(context, friendList);
    }

    /**
     * 加载界面<br/>
     */
    private void loadView() {
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        share_friend_title = (TextView) titlebar.findViewById(R.id.title);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
        share_friend_title.setText("查询共同朋友");
    }

    /**
     * 获取共同好友的数据<br/>
     */
    private void getData() {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("action", "get_common_friend");
        //生成一个请求对象
        ReIQ reIQ = new ReIQ(attrs, "request", ReIQ.ReIQType.friend);
        // 设置发送给的跟人
        reIQ.setTo("server@im.example");
        // 发送人
        reIQ.setFrom(MainApplication.getUsername() + "@im.example");
        // 请求类型
        reIQ.setType(IQ.Type.GET);
        // The request item carries both ids, the signed-in user's uid and the friend's id, so the
        // reply lists friends common to the two.
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", MainApplication.getInstance().getUserid());
        itMap.put("friendid", friendid);
        ReItem reItem = new ReItem(itMap);
        reIQ.addItem(reItem);
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                // Only a result map that StrUtil.onSuccess accepts for this action leads to
                // matching; any other reply posts code 3.
                if (StrUtil.onSuccess(resultMap, "get_common_friend")) {
                    //获取所有的朋友
                    List<FriendBean> friendsBeans = FriendsProvider.getInstance(context)
                            .getContactListAll();
                    //如果没有朋友就直接提示
                    if (friendsBeans == null || friendsBeans.isEmpty()) {
                        //标示没有查询到共同好友
                        mHandler.sendEmptyMessage(2);
                    } else {
                        //新建一个ID为共同好友的集合
                        List<FriendBean> resultBeans = new ArrayList<FriendBean>();
                        // For each local contact, scans the returned items for one whose "id"
                        // string equals the contact's friendid; the break adds a contact at most
                        // once. The result keeps local contact order and drops ids that aren't
                        // stored locally. Example: local ids 5, 8, 9 and returned "9", "5" give
                        // [5, 9].
                        for (int i = 0; i < friendsBeans.size(); i++) {
                            for (int j = 0; j < resultItems.size(); j++) {
                                //返回集合中的ID==数据库中的ID
                                if (resultItems.get(j).getMap().get("id").toString()
                                        .equals(String.valueOf(friendsBeans.get(i).getFriendid()))) {
                                    //那么该数据就是我们要查询的数据
                                    resultBeans.add(friendsBeans.get(i));
                                    break;
                                }
                            }
                        }
                        // An empty match still goes out as code 1, so the list shows empty and no
                        // "none found" toast appears.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = resultBeans;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    //标示加载数据失败
                    mHandler.sendEmptyMessage(3);
                }
            }
        });

    }

    /**
     * 设置数据<br/>
     */
    private void setData() {
        // Sorts friendList in place before binding, so the row positions and the click handler
        // read the same order.
        Collections.sort(friendList, comparator);
        friendAdapter.setList(friendList);
        pull_refresh_list.setAdapter(friendAdapter);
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
     * 加载监听<br/>
     */
    private void listenerView() {
        pull_refresh_list.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.common_pull_label));
        pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.common_release_label));
        pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.common_refresh_label));
        pull_refresh_list.setScrollingWhileRefreshingEnabled(true);
        // 设置下刷新模式
        pull_refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);
        pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, FriendInfoActivity.class);
                // The list's click position runs one ahead of friendList, so position 1 maps to
                // element 0.
                intent.putExtra("friendname", friendList.get(position - 1).getFriendname());
                intent.putExtra("friendid", friendList.get(position - 1).getFriendid());
                startActivity(intent);

            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 共同好友适配器
     */
    private class FriendListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private List<FriendBean> friendList;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        /**
         * Caches the inflater, the shared ImageLoader and the display options used by every row.
         */
        public FriendListAdapter(Context context, List<FriendBean> friendList) {
            this.context = context;
            mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.friendList = friendList;
            imageLoader = ImageLoader.getInstance();
            options = ImageLoaderFactory.getInstance(1);
        }

        /**
         * Only swaps the reference and does not notify; setData re-sets the adapter right after
         * calling it.
         */
        public void setList(List<FriendBean> friendList) {
            this.friendList = friendList;
        }


        @Override
        public int getCount() {
            // A null list is treated as zero rows.
            return friendList == null ? 0 : friendList.size();
        }

        @Override
        public Object getItem(int position) {
            return friendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and tags a ViewHolder only for a new view; recycled views reuse the holder
            // found in their tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.main_tab_contact_mutualfriend_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.headImage = (CircularImage) convertView.findViewById(R.id.friend_icon);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.friend_nickname);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Shows the name from UserHelper with the raw friendname in brackets, as
            // "shown(friendname)".
            viewHolder.userName.setText(UserHelper.ShowFriendName(friendList.get(position)) + "(" + friendList.get(position).getFriendname() + ")");

            if (StrUtil.isEmpty(friendList.get(position).getIcon())) {
                // 没有头像时显示默认头像
                imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new, viewHolder.headImage, options);
            } else {
                imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(friendList.get(position).getIcon())), viewHolder.headImage, options);
            }
            return convertView;
        }

        private class ViewHolder {
            private CircularImage headImage;
            private TextView userName;
        }
    }

    /**
     * 处理消息机制<br/>
     *
     * @param msg
     */
    public void handleMessage(Message msg) {
        // The codes match those posted from getData: 1 carries the matched beans in msg.obj, 2 and
        // 3 only show a toast.
        switch (msg.what) {
            case 1:
                // A null list means onDestroy has run, so a late result is ignored.
                if (friendList == null) {
                    break;
                }
                // Empties the old list object before the reference moves to the new result;
                // setData then passes the new list to the adapter.
                friendList.clear();
                //替换为查询到的共同好友数据
                friendList = (List<FriendBean>) msg.obj;
                //刷新界面
                setData();
                break;
            case 2:
                Toast.makeText(context, "没有查询到共同朋友!", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(context, "加载数据失败", Toast.LENGTH_LONG).show();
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
        // Drops queued results; a reply that arrives later finds the list null and is skipped.
        mHandler.removeCallbacksAndMessages(null);
        if (friendList != null) {
            friendList.clear();
            friendList = null;
        }
    }

    /**
     * 静态内部类，防止Handler的内存泄漏。
     */
    private static class CustomHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * messages that arrive after collection are discarded.
         */
        private WeakReference<MutualFriendActivity> mActivity;

        public CustomHandler(MutualFriendActivity activity) {
            mActivity = new WeakReference<MutualFriendActivity>(activity);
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
