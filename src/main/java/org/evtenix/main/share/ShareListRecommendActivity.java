/*
 * Shows the user's own recommendations in an expandable list with two groups, main recommendations
 * and forwarded ones. Each onResume clears the cached data and sends an XMPP IQ request. The reply
 * callback marks each item as direct when the relevant person is the user or a stored friend,
 * appends it to commendBeans and posts message 2. A weak-reference handler delivers that message
 * to handleMessage, where getData splits commendBeans into groupData and childData and sets a new
 * adapter. Tapping a child opens the detail screen with that child's whole group and its index.
 */
package org.evtenix.main.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.adapter.ExpandListAdapter;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 *  分享list
 */
public class ShareListRecommendActivity extends YSBaseActivity {
	private ExpandableListView expandableListView; // 可展开的listview
	private Context context; // 上下文
	/**
	 * Group titles, set in getData: index 0 holds main recommendations and index 1 holds forwarded
	 * ones.
	 */
	private String[] group = null;
    private final static String G_TEXT = "G_TEXT";
    private final static String G_COUNT_TEXT = "G_COUNT_TEXT";
    private final static String C_TEXT = "C_TEXT";
	/**
	 * One map per group, with its title under G_TEXT and its item count as a string under
	 * G_COUNT_TEXT. Its indexes line up with childData.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();   // GroupData
	/**
	 * One list per group, where each child is a single-entry map holding its CommendBean under
	 * C_TEXT. getData rebuilds it in full each time.
	 */
	private List<List<Map<String, CommendBean>>> childData = new ArrayList<List<Map<String, CommendBean>>>();   //ChildData
	private ExpandListAdapter adapter;
	private MainApplication application;
	/**
	 * Collects beans from network replies. It is cleared on resume and set to null on destroy,
	 * which is why the callback and getData check it for null.
	 */
	private LinkedList<CommendBean> commendBeans;
	private LinearLayout netremind_ll;
	private LinearLayout progressbar;
	//友盟
    private String mPageName = ShareListRecommendActivity.class.getSimpleName();
    /**
     * Created while the activity is built on the main thread, so messages posted from the network
     * callback are handled on that thread.
     */
    private final Handler mHandler = new CustomHandler(this);

    /**
     * 弱引用持有Activity,避免内存泄露
     */
    private static class CustomHandler extends Handler {
        private WeakReference<ShareListRecommendActivity> mActivity;

        public CustomHandler(ShareListRecommendActivity activity) {
            mActivity = new WeakReference<ShareListRecommendActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, the message is simply dropped.
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // Drops any other queued messages with the same what, so several replies arriving
                // close together lead to one list rebuild.
                mActivity.get().remove(msg);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_share_sharelist_recommend);
        init(); // 初始化
        loadView(); // 加载视图
        ListenerView();//实现事件的监听

    }

    @Override
    protected void onResume() {
    	super.onResume();
        MobclickAgent.onPageStart(mPageName);
    	// 清空数据
    	commendBeans.clear();
    	groupData.clear();
    	childData.clear();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    	// Passing up as false with the current time as dividetime asks for the page that starts
    	// from now.
    	requestCommendList(false, String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

	/**
	 * 初始化
	 */
	private void init() {
		context = this;
        application = MainApplication.getInstance();
		commendBeans = new LinkedList<CommendBean>();
	}
	
	/**
	 * 加载视图
	 */
	private void loadView() {



		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
        netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
        progressbar = (LinearLayout) findViewById(R.id.progressbar);
        // The spinner is shown only when the network is available and the XMPP connection is
        // authenticated. Otherwise the network reminder is shown and the progress bar keeps its
        // layout default.
        if(NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isAuthenticated()){
            netremind_ll.setVisibility(View.GONE);
            progressbar.setVisibility(View.VISIBLE);
        }else{
            netremind_ll.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * 事件的监听
	 */
	
	private void ListenerView() {
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				intent.setClass(context, ShareCommendDetailFragmentActivity.class);
                // Copies every bean of the tapped group into a fresh list, so the detail screen
                // gets the whole group plus an index into it. For example, tapping the third child
                // of group 1 sends the forwarded list with position 2.
                LinkedList<CommendBean> tmp = new LinkedList<CommendBean>();
                for(int i =0 ; i < childData.get(groupPosition).size() ; i++){
                    tmp.add(childData.get(groupPosition).get(i).get(C_TEXT));
                }
				intent.putExtra("listbean", tmp);
				intent.putExtra("isMyShare", true);
                intent.putExtra("position", childPosition);
				startActivity(intent);
                adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

    /**
     * 请求推荐列表
     * @param up
     * @param dividetime
     */
    private void requestCommendList(boolean up,String dividetime){
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("action", "my_list");
        map.put("uid", application.getUserid());
        map.put("cid", "0");
        map.put("dividetime", dividetime);
        map.put("up", up);
        map.put("pagecount","10");
        // The parameters travel in a commend-type ReIQ sent as a GET to a fixed server address,
        // and pagecount asks for ten items.
        ReIQ reIQ = new ReIQ(map,"request", ReIQ.ReIQType.commend);
        reIQ.setTo("server@chat.example");
        reIQ.setType(IQ.Type.GET);

        XmppConnectionManager.getInstance().doSend(reIQ,new onPacketListener(reIQ){
            @Override
            public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
                if(StrUtil.onSuccess(resultMap,"my_list")){
                    List list = ShareParseHelper.getCommendList(resultItems,resultMap);
                    if(list != null){
                        Iterator<CommendBean> it = list.iterator();
                        while(it.hasNext()){
                            CommendBean commendBean = it.next();
                            // For "0", a main recommendation, directness is judged by the original
                            // commender; otherwise it is judged by the forwarder. An item becomes
                            // direct when that person is the logged-in user (names compared
                            // ignoring case) or a stored friend. Items matching neither keep
                            // whatever isdirect value the parser gave them.
                            if(commendBean.getRecomindex().equals("0")){
                                if( MainApplication.getUsername().equalsIgnoreCase(commendBean.getCommendername())){
                                    commendBean.setIsdirect("true");
                                }else if( FriendsProvider.getInstance(context).isExists(commendBean.getCommenderid())){
                                    commendBean.setIsdirect("true");
                                }
                            }else{
                                if( MainApplication.getUsername().equalsIgnoreCase(commendBean.getRecommendername())){
                                    commendBean.setIsdirect("true");
                                }else if( FriendsProvider.getInstance(context).isExists(Integer.valueOf(commendBean.getRecommenderid()))){
                                    commendBean.setIsdirect("true");
                                }
                            }
                            // Skips appending when a reply arrives after onDestroy has set the
                            // list to null.
                            if(commendBeans != null) {
                                commendBeans.addLast(commendBean);
                            }
                        }
                        // 2: 数据加载完成
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }
    /**
     * 处理消息
     */
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 2:
                // Runs on the handler's thread, so touching views here is allowed.
                getData();
                progressbar.setVisibility(View.GONE);
			    break;
			default:
			    break;
		}
	}
    /**
     * 去除消息
     */
    public void remove(Message msg){
        mHandler.removeMessages(msg.what);
    }

	/**
	 * Rebuilds both groups from commendBeans. For example, recomindex values 0, 2, 0, 1, 0 give
	 * group 0 a count of "3" and group 1 a count of "2".
	 */
	private void getData() {
        groupData.clear();
        childData.clear();
		List<Map<String, CommendBean>> commenList = new ArrayList<Map<String, CommendBean>>(); // Child
		List<Map<String, CommendBean>> recommenList = new ArrayList<Map<String, CommendBean>>(); // Child
		if(commendBeans != null){
            for (int i = 0; i < commendBeans.size(); i++) {
                Map<String, CommendBean> childMap = new HashMap<String, CommendBean>(); // 每个孩子一条信息
                childMap.put(C_TEXT,commendBeans.get(i));
                // Any value other than "0" lands in the forwarded group.
                if(commendBeans.get(i).getRecomindex().equals("0")){    //如果是0就是主推荐
                    commenList.add(childMap);
                }else{
					recommenList.add(childMap);
				}
			}   

		group = new String[]{"主推荐(分享)","转推荐(分享)"};    //组赋值
        for (int i = 0; i < group.length; i++) {
            Map<String, String> groupMap = new HashMap<String, String>(); // 每条信息
            if(i == 0){
                groupMap.put(G_COUNT_TEXT, String.valueOf(commenList.size())); // 主推荐个数
            }else{
                groupMap.put(G_COUNT_TEXT, String.valueOf(recommenList.size())); // 转推荐个数
            }
            groupMap.put(G_TEXT, group[i]); // 组名
            groupData.add(groupMap);
        }
        // 两个组，对应两个子列表
        childData.add(commenList); // 主推荐
        childData.add(recommenList); // 转推荐

		// A new adapter is set on every rebuild instead of notifying the old one. Every group is
		// then expanded, since the new adapter starts with its groups collapsed.
		adapter = new ExpandListAdapter(context, groupData, childData);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null); // 不想有箭头
		int groupCount = adapter.getGroupCount();
        // 默认展开所有组
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
		}

	}

    /**
     * 销毁时释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so no rebuild runs on a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        ImageLoader.getInstance().clearMemoryCache();
        if(commendBeans != null) {
            commendBeans.clear();
            // Setting the list to null makes any late network reply skip appending, through the
            // null check in the callback.
            commendBeans = null;
        }
    }
}
