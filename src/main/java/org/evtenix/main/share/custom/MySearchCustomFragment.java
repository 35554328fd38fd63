/*
 * Shows a pull-to-refresh list of recommendation entries found by running the user's saved search
 * configurations as XMPP IQ requests. onCreateView runs init, loadView, listenerView and setData
 * in that order, and setData first shows the entries cached under category. Each onResume calls
 * getData, which sends one paged request per selected config. Replies reach mHandler as numbered
 * messages, and handleMessage merges them into the shared list. handleMessage also turns row
 * actions into activity launches, whose results onActivityResult writes back into list. The list
 * is saved to the database on back and in onStop.
 */
package org.evtenix.main.share.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenix.main.pulltorefresh.PullToRefreshBase;
import com.evtenix.main.pulltorefresh.PullToRefreshListView;
import com.evtenix.main.pulltorefresh.internal.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.ShareDelicacyCommentActivity;
import org.evtenix.main.share.ShareDelicacyTransmitActivity;
import org.evtenix.main.share.ShareDelicacyUseActivity;
import org.evtenix.main.share.ShareMutualFriendActivity;
import org.evtenix.main.share.adapter.CommendListAdapter;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.core.CustomConfigProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.sql.dao.sdcard.CommendProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

@SuppressLint("DefaultLocale")
public class MySearchCustomFragment extends Fragment{
	
	/**
	 * Set to the hosting activity in init; loadView and every request depend on it being set
	 * first.
	 */
	private Context context;
	private View view;
	private LinearLayout titlebar,netremind_ll,progressBar_ll;
	private TextView share_friend_title,back_btn,addfriend,my_search_toast;
	private PullToRefreshListView pull_refresh_list;
	/**
	 * Backs the adapter and is handed to FriendsHelper output, the database and IntentUtils;
	 * handler messages use arg1 as an index into it, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private LinkedList<CommendBean> list;
	private CommendListAdapter adapter;
	/**
	 * Row index and count saved when an activity is started for result; onActivityResult writes a
	 * count of tempCount+1 back to that row, then resets both to 0.
	 */
	private int tempPosition = 0, tempCount = 0;
	/**
	 * Page number used by the next request; while it is 1, the next non-empty reply replaces the
	 * list instead of extending it.
	 */
	private int down_page = 1;
	// Raised on each full reload; page replies from an earlier reload are ignored.
	private int request_gen = 0;
	/**
	 * Each request code is checked together with its matching result code in onActivityResult, so
	 * a result is applied only when both match.
	 */
	public static final int COMMENT_REQUESTCODE = 321, COMMENT_RESULTCODE = 123;
	public static final int ITEM_REQUESTCODE = 21, ITEM_RESULTCODE = 12;
	public static final int TRANSMIT_REQUESTCODE = 1234, TRANSMIT_RESULTCODE = 4321;
	public static final int UNLIKE_REQUESTCODE = 1235, UNLIKE_RESULTCODE = 5321;
	private FriendsHelper friendsHelper;
	/**
	 * Key under which entries are read, deleted and inserted in CommendProvider.
	 */
	private int category = 2000;
	/**
	 * Refilled by getData and reused by pull-up, so pull-up follows the configs loaded at the last
	 * resume.
	 */
	private List<CustomConfigBean> configBeans;
	/**
	 * Receives the callback results, the delayed end-of-refresh posts and, through the adapter,
	 * row actions; onStop clears its queue.
	 */
	protected final Handler mHandler = new CustomHandler(this);
	
	/**
	 * Holds the fragment weakly, so queued messages do not keep it alive; messages that arrive
	 * after it has been collected are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<MySearchCustomFragment> mActivity;  
		  
        public CustomHandler(MySearchCustomFragment activity) {  
            mActivity = new WeakReference<MySearchCustomFragment>(activity);  
        }  
          
        @Override  
        public void handleMessage(Message msg) {  
            //处理消息  
        	if(mActivity.get()!=null){
        		mActivity.get().handleMessage(msg);
        	}
        }  
	}
	
	/**
	 * Page name passed to both onPageStart and onPageEnd, so the two calls pair up.
	 */
	private String mPageName = MySearchCustomFragment.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: loadView uses the context set by init, listenerView needs the loaded
		// views, and setData needs the adapter, friendsHelper and the list view.
		init();
		loadView(inflater);
		listenerView();
		setData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Without an authenticated connection the reminder bar replaces the spinner; getData still
		// runs, and initWorker repeats the check for each config.
		if(!XmppConnectionManager.getConnection(context).isAuthenticated()){
			progressBar_ll.setVisibility(View.GONE);
			netremind_ll.setVisibility(View.VISIBLE);
		}else{
			netremind_ll.setVisibility(View.GONE);
		}
		// Every resume starts a full reload from page 1.
		getData();
		MobclickAgent.onPageStart(mPageName); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	
	/**
	 * Raising request_gen first means page replies to any earlier round are dropped in case 6. The
	 * stored configs are then copied into configBeans. Each selected config goes through
	 * initWorker, and each unselected one hides the spinner. With no configs, the user gets a
	 * toast and the spinner is hidden.
	 */
	private void getData(){
		//读取搜索订制配置并逐条请求
		request_gen++;
		List<CustomConfigBean> tmp = CustomConfigProvider.getInstance(context).getCustomSearchListAll();
		if(tmp!=null&&!tmp.isEmpty()){
			configBeans.clear();
			configBeans.addAll(tmp);
			for(int i = 0 ; i < configBeans.size() ; i++ ){
				if("true".equals(configBeans.get(i).getIsselect())){
					initWorker(configBeans.get(i));
				}else{
					progressBar_ll.setVisibility(View.GONE);
				}
			}
		}else{
			configBeans.clear();
			Toast.makeText(context,"暂未开启自动搜索订制",Toast.LENGTH_LONG).show();
			progressBar_ll.setVisibility(View.GONE);
		}
	}
	
	private void init(){
		context = getActivity();
		list = new LinkedList<CommendBean>();
		configBeans = new ArrayList<CustomConfigBean>();
		adapter = new CommendListAdapter(context, list, mHandler);
		friendsHelper = FriendsHelper.getInstance(getActivity().getApplicationContext());
	}

	/**
	 * Resets down_page to 1 before sending, so this config's reply is treated as a first page.
	 */
	private void initWorker(CustomConfigBean bean) {
		down_page = 1;
		if (!NetWorkUtils.isNetworkAvailable(context)  || !XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.VISIBLE);
			progressBar_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.GONE);
			requestData(bean);
		}
	}
	
	/**
	 * Builds a commend_search_only_new GET query from one config and sends it. The reply listener
	 * passes results back through mHandler, so list and view changes happen only in handleMessage.
	 */
	private void requestData(CustomConfigBean bean){
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> itMap = new HashMap<String, Object>();
		map.put("action", "commend_search_only_new");
		// 是否包含公开信息
		itMap.put("withpublic",bean.getIspublic().equals("true") ? "true" : "false");
		// 按分类
		itMap.put("cid", bean.getCid());
		// 标题关键
		itMap.put("keyword",bean.getKeyword());
		//指定用户侧朋友圈范围
		itMap.put("friendscope", (Integer.parseInt(bean.getFriendscopeid())+1));
		//分享辐射地区范围
		itMap.put("regionid", bean.getRegionid());
		// 根据计数规则进行的搜索(count是标准,countype是那个类型,0 未定义无次数限制,1使用人数,2喜欢人数,3推广人数,4评论人数)
		if(bean.getCounttype().equals(""+0)){
			itMap.put("usecount", "" + 0);
			itMap.put("likecount", "" + 0);
			itMap.put("recommendcount", "" + 0);
			itMap.put("commentcount", "" + 0);
		}else if(bean.getCounttype().equals(""+1)){
			itMap.put("usecount", bean.getCount());
			itMap.put("likecount", "" + 0);
			itMap.put("recommendcount", "" + 0);
			itMap.put("commentcount", "" + 0);
		}else if(bean.getCounttype().equals(""+2)){
			itMap.put("usecount", "" + 0);
			itMap.put("likecount", bean.getCount());
			itMap.put("recommendcount", "" + 0);
			itMap.put("commentcount", "" + 0);
		}else if(bean.getCounttype().equals(""+3)){
			itMap.put("usecount", "" + 0);
			itMap.put("likecount", ""+0);
			itMap.put("recommendcount", bean.getCount());
			itMap.put("commentcount", "" + 0);
		}else if(bean.getCounttype().equals(""+4)){
			itMap.put("usecount", "" + 0);
			itMap.put("likecount", "" + 0);
			itMap.put("recommendcount", "" + 0);
			itMap.put("commentcount",bean.getCount());
		}
		//来源为1时使用配置中的用户id,否则使用自己的
		if(bean.getFriendscopeposition().equals(""+1)){
			itMap.put("uid" ,bean.getUserid());
		}else{
			itMap.put("uid" ,MainApplication.getInstance().getUserid());
		}
		// The page and generation are captured at send time, because both fields may change before
		// the reply arrives; they travel back in arg1 and arg2.
		final int page = down_page;
		final int gen = request_gen;
		itMap.put("pageindex", page);
		// Requests 20 entries per page.
		itMap.put("pagecount", "20");
		itMap.put("timegap", bean.getTimegap());
		itMap.put("issearch", "1");
		itMap.put("id", bean.getServerid());//自定义id
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername()+"@chat.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			
			@Override
			public void onResult(Map<String, Object> resultMap,List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "commend_search_only_new")) {
					List<CommendBean> beans = ShareParseHelper.getCommendSearchNewBean("commend_search_only_new",resultItems, resultMap);
					// An empty first page sends 8, and an empty later page sends 1 after a
					// one-second pause; both end the refresh and hide the spinner. Neither carries
					// the generation, so neither is filtered.
					if(beans.size()==0){
						if(page==1){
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
						// A non-empty page goes to case 6 with its page number in arg1 and its
						// generation in arg2.
						Message message = mHandler.obtainMessage();
						message.what = 6;
						message.arg1 = page;
						message.arg2 = gen;
						message.obj = beans;
						mHandler.sendMessage(message);
					}
				}else{
					// A failed response only ends the refresh indicator.
					mHandler.sendEmptyMessage(1);
				}
			}
		});
		
	}
	
	/**
	 * Inflates the layout without a parent, finds the title bar controls and sets their texts; the
	 * spinner starts visible until data or a reply hides it.
	 */
	private void loadView(LayoutInflater inflater){
		view = inflater.inflate(R.layout.main_tab_share_friend_coustom_list, null);
		titlebar = (LinearLayout) view.findViewById(R.id.titlebar);
		netremind_ll = (LinearLayout) view.findViewById(R.id.netremind_ll);
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView)titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		share_friend_title.setText("后台搜索订制");
		addfriend.setText("订制要求");
		pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		progressBar_ll = (LinearLayout) view.findViewById(R.id.progressbar);
		my_search_toast = (TextView) view.findViewById(R.id.my_search_toast);
		progressBar_ll.setVisibility(View.VISIBLE);
		my_search_toast.setVisibility(View.VISIBLE);
		ViewCompat.setBackground(titlebar, context.getResources().getDrawable(R.drawable.custom_background));
	}
	
	/**
	 * Configures the list for pull-up loading only, then shows cached entries for category before
	 * any network reply arrives.
	 */
	private void setData(){
		//设置提示文字
		pull_refresh_list.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.common_pull_label));
		pull_refresh_list.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.common_release_label));
		pull_refresh_list.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.common_refresh_label));
		//设置为上拉加载
		pull_refresh_list.setScrollingWhileRefreshingEnabled(true);  
		// PULL_FROM_END makes pull-up the only gesture that loads data, which is why
		// onPullDownToRefresh is empty.
		pull_refresh_list.setMode(com.evtenix.main.pulltorefresh.PullToRefreshBase.Mode.PULL_FROM_END);
		//先显示数据库中缓存的数据
		List<CommendBean> temp = CommendProvider.getInsatance(context).getListByCategory(category);
		
		// Replaces the adapter made in init with a new one over the same list and handler; this
		// one is attached to the list view.
		adapter = new CommendListAdapter(context, list, mHandler);
		if(temp!=null&&!temp.isEmpty()){
			list.clear();
			// Cached rows go through the same configList path as network rows; the spinner is
			// hidden because there is something to show.
			configList(temp);
			progressBar_ll.setVisibility(View.GONE);
		}else{
			progressBar_ll.setVisibility(View.VISIBLE);
		}
		pull_refresh_list.setAdapter(adapter);
	}
	
	
	
	/**
	 * Appends the entries as returned by friendsHelper.configList, not the raw beans, then
	 * refreshes the adapter.
	 */
	private void configList(List<CommendBean> beans){
		//数据处理
		list.addAll(friendsHelper.configList(beans));
		adapter.notifyDataSetChanged();
	}
	
	private void listenerView(){
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			// Saves the current list before finishing, so the cache is up to date when the screen
			// is reopened.
			@Override
			public void onClick(View v) {
				//添加入库
				save2Sql();
				getActivity().finish();
			}
		});
		
		addfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customPopCoditionWindow(getActivity(),addfriend);
			}
		});
		
		// Pull-up fails fast without a network or an authenticated connection: a toast, then
		// message 1 after two seconds stops the indicator.
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!NetWorkUtils.isNetworkAvailable(context)){
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 2000);
				}else if(!XmppConnectionManager.getConnection(context).isAuthenticated()){
					Toast.makeText(context, "连接服务器失败,请重试!", Toast.LENGTH_LONG).show();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 2000);
				}else{
					
					// Pull-up requests the current down_page, the page after the last one loaded,
					// for every selected config.
					boolean sent = false;
					// down_page is not reset here, so every selected config asks for the same next
					// page. If none is selected, sent stays false and message 1 stops the
					// indicator.
					if(configBeans.size()!=0){
						
						for(int i = 0 ; i < configBeans.size() ; i++){
							if("true".equals(configBeans.get(i).getIsselect())){
								requestData(configBeans.get(i));
								sent = true;
							}
						}
						
					}
					if(!sent){
						mHandler.sendEmptyMessage(1);
					}
				}
			}
		});
		
	}
	
	/**
	 * Codes 1, 6 and 8 are sent from this class. The other codes are not sent here; for those,
	 * arg1 is a row index into list and arg2 is the row's current count.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 结束刷新
			progressBar_ll.setVisibility(View.GONE);
			pull_refresh_list.onRefreshComplete();
			break;
		// The adapter is refreshed before the own-entry check; a like on another user's entry is
		// reported to the server.
		case 2://点赞
			adapter.notifyDataSetChanged();
			if(!list.get(msg.arg1).isIsself()){
				clicklikeCount(msg);
			}else{
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
			}
			break;
		// All four codes open the same use screen and pass the code as type; a matching result
		// adds one to unlikecount.
		case 3://消费了
		case 15:
		case 16:
		case 17:
			CommendBean bean15 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent15 = new Intent();
			intent15.setClass(context, ShareDelicacyUseActivity.class);
			intent15.putExtra("type", msg.what);
			intent15.putExtra("uid", MainApplication.getInstance().getUserid());
			intent15.putExtra("bean", bean15);
			startActivityForResult(intent15,UNLIKE_REQUESTCODE);
			break;
		// Entries marked as the user's own cannot be forwarded; otherwise a matching result adds
		// one to recommendcount.
		case 4://推广了
		case 18:
			if(!list.get(msg.arg1).isIsself()){
				CommendBean bean = list.get(msg.arg1);
				tempPosition = msg.arg1;
				tempCount = msg.arg2;
				Intent intent = new Intent();
				intent.setClass(context, ShareDelicacyTransmitActivity.class);
				intent.putExtra("uid", MainApplication.getInstance().getUserid());
				intent.putExtra("bean", bean);
				startActivityForResult(intent,TRANSMIT_REQUESTCODE);
			}else{
				Toast.makeText(context, "自己的推荐信息不能操作", Toast.LENGTH_LONG).show();
			}
			break;
		// A matching result adds one to commentcount of the saved row.
		case 5://评论
		case 19:
			CommendBean bean5 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent5 = new Intent();
			intent5.setClass(context, ShareDelicacyCommentActivity.class);
			intent5.putExtra("bean", bean5);
			startActivityForResult(intent5,COMMENT_REQUESTCODE);
			break;
		// Results from every selected config share one down_page. Only a non-empty response that
		// arrives while it is still 1 deletes the cached category and clears the list. It then
		// becomes the replied page plus one, so a second config's first page is appended, not
		// used as a replacement, and a later pull-up asks for the next page.
		case 6://接收数据之后做处理
			pull_refresh_list.onRefreshComplete();
			@SuppressWarnings("unchecked")
			List<CommendBean> temp = (List<CommendBean>) msg.obj;
			// The refresh indicator has already been stopped, so a stale reply only stops the
			// spinner and changes nothing else.
			if(msg.arg2 != request_gen){
				break;
			}
			if(temp.size()!=0){
				if(down_page==1){
					progressBar_ll.setVisibility(View.GONE);
					CommendProvider.getInsatance(context).deleteByCategory(category);
					list.clear();
				}
				configList(temp);
				// Example: configs A and B are selected and down_page is 1. A returns page 1 with
				// 20 rows, so the list is cleared and filled and down_page becomes 2. B's page 1
				// then finds down_page at 2, so it is appended, and down_page stays 2 for the next
				// pull-up.
				down_page = msg.arg1 + 1;
			}
			break;
		// Saves the row before opening the web view, so a later result is applied to that row.
		case 7://点击项消息处理
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			adapter.notifyDataSetChanged();
			IntentUtils.goWebViewIntentForResult(getActivity(), list, tempPosition);
			break;
		case 8://首页请求不到新数据
			progressBar_ll.setVisibility(View.GONE);
			pull_refresh_list.onRefreshComplete();
			break;
		case 9://二维码
			CommendBean bean9 = list.get(msg.arg1);
			tempPosition = msg.arg1;
			tempCount = msg.arg2;
			Intent intent9 = new Intent();
			intent9.setClass(context, GeneralQRCodeActivity.class);
			intent9.putExtra("uid", MainApplication.getInstance().getUserid());
			intent9.putExtra("bean", bean9);
			startActivity(intent9);
			break;
		// A recomindex of "0" opens the commender's profile; otherwise it opens the recommender's
		// profile, with the id parsed from its string.
		case 10://去信息人信息页面
			CommendBean bean10 = list.get(msg.arg1);
			Intent intent10 = new Intent();
			intent10.setClass(context, FriendInfoActivity.class);
			//从推广信息中获取成员相关
			if(bean10.getRecomindex().equals("0")){//没有推广
				//（获取者信息）
				intent10.putExtra("friendname",bean10.getCommendername());
				intent10.putExtra("friendid",bean10.getCommenderid());
			}else{//有推广信息（显示推广人信息）
				intent10.putExtra("friendname",bean10.getRecommendername());
				intent10.putExtra("friendid",Integer.parseInt(bean10.getRecommenderid()));
			}
			startActivity(intent10);
			break;
		// Chooses commender or recommender in the same way as case 10, for the mutual-friends
		// screen.
		case 12:
			CommendBean bean12 = list.get(msg.arg1);
			Intent intent = new Intent();
			intent.setClass(context, ShareMutualFriendActivity.class);
			if(bean12.getRecomindex().equals("0")){//没有推广
				//（获取者信息）
				intent.putExtra("friendid",bean12.getCommenderid());
				intent.putExtra("friend_commendername",bean12.getCommendername());
			}else{//有推广信息（显示推广人信息）
				intent.putExtra("friendid",Integer.parseInt(bean12.getRecommenderid()));
				intent.putExtra("friend_commendername",bean12.getRecommendername());
			}
			startActivity(intent);
			break;
		case 13://跳转自己的页面
			Intent intent13 = new Intent();
			intent13.setClass(context, SelfInfoActivity.class);
			startActivity(intent13);
			break;
		case 14://刷新列表并结束刷新
			adapter.notifyDataSetChanged();
			pull_refresh_list.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	
	
	// 通知服务器点赞评分
	private void clicklikeCount(Message msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_likemark");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername()+"@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("username", MainApplication.getUsername());
		// 推荐记录id
		itMap.put("commendid",list.get(msg.arg1).getId());
		// 推荐者UID
		itMap.put("commenderid",list.get(msg.arg1).getCommenderid());			
		itMap.put("markscore", list.get(msg.arg1).getOldmarkscore()+","+list.get(msg.arg1).getMarkscore());
		reIQ.addItem(new ReItem(itMap));

		XmppConnectionManager.getInstance().doSend(reIQ, null);
	}
	
	/**
	 * Each branch needs list to still hold the row at tempPosition; a reload that clears or
	 * shrinks list in between changes which row is updated.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == TRANSMIT_REQUESTCODE && resultCode == TRANSMIT_RESULTCODE){
			CommendBean bean = list.get(tempPosition);
			bean.setRecommendcount(tempCount+1);
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		if(requestCode == COMMENT_REQUESTCODE && resultCode == COMMENT_RESULTCODE){
			CommendBean bean = list.get(tempPosition);
			bean.setCommentcount(tempCount+1);
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
		if(requestCode == ITEM_REQUESTCODE && resultCode == ITEM_RESULTCODE){
			// Copies the returned counters and read state onto the existing row instead of
			// replacing it. A missing intent or extra is caught, and the finally block still
			// resets the saved row and refreshes.
			try{
				CommendBean bean = (CommendBean) data.getSerializableExtra("bean");
				CommendBean tempbean = list.get(tempPosition);
				if(bean!=null){
					tempbean.setLikecount(bean.getLikecount());
					tempbean.setUnlikecount(bean.getUnlikecount());
					tempbean.setCommentcount(bean.getCommentcount());
					tempbean.setRecommendcount(bean.getRecommendcount());
					tempbean.setReaded(bean.getReaded());
					list.set(tempPosition, tempbean);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				tempCount = 0;
				tempPosition = 0;
				adapter.notifyDataSetChanged();
			}
		}
		if(requestCode == UNLIKE_REQUESTCODE && resultCode == UNLIKE_RESULTCODE){
			CommendBean bean = list.get(tempPosition);
			bean.setUnlikecount(tempCount+1);
			list.set(tempPosition, bean);
			adapter.notifyDataSetChanged();
			tempCount = 0;
			tempPosition = 0;
		}
	}
	
	//订制菜单弹出
	public void customPopCoditionWindow(final Activity context, TextView binderView) {
		LayoutInflater layoutInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(R.layout.main_tab_custom_popu_layout, null);
		// PopupWindow的宽高
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 创建popupWindow对象
		final PopupWindow mMenuView = new PopupWindow(view, w, h);
		// Width is half the screen plus 50; for example, a 1080-pixel-wide screen gives 590, and
		// the height wraps its content.
		mMenuView.setWidth((w / 2)+50);
		mMenuView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuView.setFocusable(true);
		// 设置popupWindow动画和背景
		mMenuView.setAnimationStyle(R.style.addfriendstyle);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mMenuView.setBackgroundDrawable(dw);
		// With a popup 590 wide and a button 150 wide, the offset is 425. Showing at -425 puts the
		// popup's right edge 15 pixels past the button's right edge.
		int xoffInPixels = mMenuView.getWidth() - binderView.getWidth() - 15;
		// 显示popupWindow
		mMenuView.showAsDropDown(binderView, -xoffInPixels, 0);
				
		LinearLayout ll_custom_condition = (LinearLayout) view.findViewById(R.id.ll_custom_condition);
		// The view-configs entry is hidden, so only the search-requirements entry can be tapped.
		ll_custom_condition.setVisibility(View.GONE);
		LinearLayout ll_custom_search = (LinearLayout) view.findViewById(R.id.ll_custom_search);
			
		//订制查看
		ll_custom_condition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看订制
				Intent intent = new Intent();
				intent.setClass(context, CustomConfigListActivity.class);
				startActivity(intent);
				mMenuView.dismiss();
			}
		});
		
		ll_custom_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 订制要求
				Intent intent = new Intent();
				intent.setClass(context,CustomConfigSearchActivity.class);
				startActivity(intent);
				mMenuView.dismiss();
				
			}
		});

		// A tap that ends above the top of pop_layout dismisses the popup; every touch is
		// consumed.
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
	 * Saves the list and removes every pending message and delayed post, so no queued result or
	 * end-of-refresh post runs after the fragment stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		//清除图片缓存
		ImageLoader.getInstance().clearMemoryCache();
		//添加入库
		save2Sql();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	
	/**
	 * Writes the whole list under category; setData reads it back as the cache on the next start.
	 */
	private void save2Sql(){
		CommendProvider.getInsatance(context.getApplicationContext()).insert(list,category);
	}

}
