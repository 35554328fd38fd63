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
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 
 * <ul>
 * <li>业务说明：我的分享</li>
 * </ul>
 * 
 */
public class ShareListShareCaregoryActivity extends YSBaseActivity {

	private MainApplication application;

	private final String TAG = "ShareListShareCaregoryActivity";
	
	private LinearLayout netremind_ll, progressbar;
	private Context context;
	private ExpandableListView expandableListView;
	private String[] group = null;
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	private List<List<Map<String, CommendBean>>> childData = new ArrayList<List<Map<String, CommendBean>>>();
	private ExpandListAdapter adapter;
	private LinkedList<CommendBean> commendBeans;
	private String mPageName = ShareListShareCaregoryActivity.class
			.getSimpleName();
	private final Handler mHandler = new CustomHandler(this);
	private long start = 0;

	private static class CustomHandler extends Handler {

		private WeakReference<ShareListShareCaregoryActivity> mActivity;

		public CustomHandler(ShareListShareCaregoryActivity activity) {
			this.mActivity = new WeakReference<ShareListShareCaregoryActivity>(
					activity);
		}

		/**
		 * The weak reference keeps a queued message from holding a finished activity alive. After
		 * a message is handled, any queued messages with the same what are dropped, so several
		 * pending refreshes collapse into one.
		 */
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_sharelist_recommend);

		init();
		loadView();
		listenerView();
	}
	

	/***
	 * 
	 * <ul>
	 * <li>说明：初始化</li>
	 * </ul>
	 * 
	 */
	private void init() {
		context = this;
		application = MainApplication.getInstance();
		commendBeans = new LinkedList<CommendBean>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);

		// groupData and childData are the same lists the adapter reads. They are emptied and the
		// adapter is notified before the refetch, so it never indexes rows that are gone.
		commendBeans.clear();
		groupData.clear();
		childData.clear();
		
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}

		// 获取服务器上的数据列表
		requestCommendList(false, String.valueOf(System.currentTimeMillis()));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	/***
	 * 
	 * <ul>
	 * <li>说明：加载控件</li>
	 * </ul>
	 * 
	 */
	private void loadView() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		netremind_ll = (LinearLayout) this.findViewById(R.id.netremind_ll);
		progressbar = (LinearLayout) this.findViewById(R.id.progressbar);

		// Loading shows only when the network is up and the XMPP session is authenticated.
		// Otherwise the reminder is shown instead.
		if (NetWorkUtils.isNetworkAvailable(context)
				&& XmppConnectionManager
						.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 
	 * <ul>
	 * <li>说明：对列表子项的点击进行处理</li>
	 * </ul>
	 * 
	 */
	private void listenerView() {
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The tapped child's bean is used to clear its badge after the detail
						// screen starts.
						CommendBean commendBean = childData
								.get(groupPosition).get(childPosition)
								.get("C_TEXT");
					
						Intent intent = new Intent();
						intent.setClass(context,
								ShareCommendDetailFragmentActivity.class);
						// The whole group is passed with the tapped position so the detail screen
						// can move between siblings in order.
						LinkedList<CommendBean> linkedList = new LinkedList<CommendBean>();
						for (int i = 0; i < childData.get(groupPosition).size(); i++) {
							linkedList.add(childData.get(groupPosition).get(i)
									.get("C_TEXT"));
						}
						intent.putExtra("listbean", linkedList);
						intent.putExtra("isMyShare", true);
						intent.putExtra("position",
								childPosition);
						startActivity(intent);

						// 隐藏徽标名
						MainItemProvider.getInstance(context).deleteByItem3(
								commendBean.getServerid());
						childData.get(groupPosition).get(childPosition)
								.put("C_SHOW_ICON", null);

						// 判断组名是否显示徽标名
						int isexsist = 0;
						for (int i = 0; i < childData.get(groupPosition).size(); i++) {
							if (childData.get(groupPosition).get(i)
									.get("C_SHOW_ICON") != null) {
								isexsist++;
							}
						}

						// The group keeps its badge while at least one child still has one.
						if (isexsist != 0) {
							groupData.get(groupPosition).put("SHOW_ICON",
									"true");
						} else {
							groupData.get(groupPosition).put("SHOW_ICON",
									"false");
						}
						adapter.notifyDataSetChanged();
						return true;
					}
				});
	}

	/***
	 * 
	 * <ul>
	 * <li>说明：获取我的分享列表</li>
	 * </ul>
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void requestCommendList(boolean up, String dividetime) {
		// start is shared with the reply callback and getData so the three log lines measure time
		// from this request.
		start = System.currentTimeMillis();
		LogUtils.d(TAG, "开始时间=" + start);

		Map<String, Object> map = new HashMap<String, Object>();

		// The first page is requested with up false, cid "0" and the current time as dividetime,
		// 10 items at a time.
		map.put("action", "my_list");
		map.put("uid", application.getUserid());
		map.put("cid", "0");
		map.put("dividetime", dividetime);
		map.put("up", up);
		map.put("pagecount", "10");
		
		ReIQ iq = new ReIQ(map, "request", ReIQ.ReIQType.commend);

		iq.setTo("server@xmpp-host.example");
		iq.setType(IQ.Type.GET);

		// The reply only fills commendBeans and posts message 1. Views are built later in
		// handleMessage through mHandler.
		XmppConnectionManager.getInstance().doSend(iq,
				new onPacketListener(iq) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "my_list")) {
							LogUtils.d(TAG, "数据返回="
									+ (System.currentTimeMillis() - start)
									+ " ms");
							// 解析数据
							List<CommendBean> commentariesArrayList = ShareParseHelper
									.getCommendList(resultItems, resultMap);
							if (commentariesArrayList != null) {
								List<FriendBean> friendsBeans = FriendsProvider
										.getInstance(context).getContactListAll();
								for (Iterator<CommendBean> itr = commentariesArrayList
										.iterator(); itr.hasNext();) {
									CommendBean commend = itr.next();
									// When recomindex is "0", commendername is checked; otherwise
									// recommendername is. A share is marked direct when that name
									// equals the current user or a friend name, ignoring case.
									// Otherwise isdirect is left as parsed.
									if (commend.getRecomindex().equals("0")) {
										if (MainApplication
												.getUsername()
												.equalsIgnoreCase(
														commend.getCommendername())) {
											commend.setIsdirect("true");
										} else {
											if (null != friendsBeans
													&& !friendsBeans.isEmpty()) {
												for (int i = 0; i < friendsBeans
														.size(); i++) {
													if (friendsBeans
															.get(i)
															.getFriendname()
															.equalsIgnoreCase(
																	commend.getCommendername())) {
														commend.setIsdirect("true");
														break;
													}
												}
											}
										}
									} else {
										if (MainApplication
												.getUsername()
												.equalsIgnoreCase(
														commend.getRecommendername())) {
											commend.setIsdirect("true");
										} else {
											if (null != friendsBeans
													&& !friendsBeans.isEmpty()) {
												for (int i = 0; i < friendsBeans
														.size(); i++) {
													if (friendsBeans
															.get(i)
															.getFriendname()
															.equalsIgnoreCase(
																	commend.getRecommendername())) {
														commend.setIsdirect("true");
														break;
													}
												}
											}
										}
									}
									
									// commendBeans is null after onDestroy, so a reply that
									// arrives late is dropped here.
									if (commendBeans != null) {
										commendBeans.addLast(commend);
									}
								}
								LogUtils.d(
										TAG,
										"数据解析处理"
												+ (System.currentTimeMillis() - start)
												+ " ms");
								// Message 1 is sent only when parsing returned a list, so on
								// failure or a null list the progress bar stays visible.
								mHandler.sendEmptyMessage(1);
							}
						}
					}
				});
	}

	/**
	 * <ul>
	 * <li>说明：进行消息处理</li>
	 * </ul>
	 * 
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 数据分类处理
			getData();
			// The spinner is hidden only after the lists are built and the adapter is set.
			progressbar.setVisibility(View.GONE);
			break;

		}
	}

	/**
	 * The click listener uses the literals "C_TEXT", "C_SHOW_ICON" and "SHOW_ICON" directly, so
	 * these values must stay equal to them.
	 */
	private static final String G_TEXT = "G_TEXT";
	private static final String G_COUNT_TEXT = "G_COUNT_TEXT";
	private static final String G_ISSHOW = "SHOW_ICON";
	private static final String C_TEXT = "C_TEXT";
	private static final String C_ISSHOW = "C_SHOW_ICON";

	/***
	 * 
	 * <ul>
	 * <li>说明：将解析完成的数据进行分类</li>
	 * </ul>
	 * 
	 */
	@SuppressWarnings({ "unchecked" })
	private void getData() {
		List<Map<String, CommendBean>> delicacyList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> hotelList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> shoppingList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> healthList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> educationList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> houseList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> jobList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> bussinessList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> financialList = new ArrayList<Map<String, CommendBean>>();

		List<Map<String, CommendBean>> marraryList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> spiritfootList = new ArrayList<Map<String, CommendBean>>();
		List<Map<String, CommendBean>> helpList = new ArrayList<Map<String, CommendBean>>();
		Map<String, String> groupMap;
		if (commendBeans != null) {
			// 判断是否显示组名徽标
			List<MainItemBean> beans = MainItemProvider.getInstance(context)
					.getListByTabidandItem1(405, 10000005);
			for (int i = 0; i < commendBeans.size(); i++) {
				Map<String, CommendBean> childMap = new HashMap<String, CommendBean>();
				childMap.put(C_TEXT, commendBeans.get(i));
				// A child starts with no badge, and only a matching badge row fills C_SHOW_ICON.
				childMap.put(C_ISSHOW, null);

				if (null != beans && !beans.isEmpty()) {
					for (int j = 0; j < beans.size(); j++) {
						// 删除列表中已不存在的数据
						if (commendBeans
								.toString()
								.contains(
										beans.get(j).getItem3() + "") == false) {
							MainItemProvider.getInstance(context).deleteByKey(
									beans.get(j).getId());
						} else if (commendBeans.get(i).getServerid()
								.equals(beans.get(j).getItem3())) {
							childMap.put(C_ISSHOW, commendBeans.get(i));
							break;
						}
					}
				}

				// The category is the millions part of cid: 9001234 / 1000000 = 9 goes to
				// financialList. A quotient outside 1 to 12, such as 0 for a cid under 1000000,
				// matches no branch, so that share is left out of every group.
				if (commendBeans.get(i).getCid() / 1000000 == 1) {

					delicacyList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 2) {

					hotelList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 3) {

					shoppingList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 4) {

					healthList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 5) {

					educationList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 6) {

					houseList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 9) {

					financialList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 8) {

					bussinessList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 7) {

					jobList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 10) {

					marraryList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 11) {

					spiritfootList.add(childMap);

				} else if (commendBeans.get(i).getCid() / 1000000 == 12) {

					helpList.add(childMap);

				}

			}

			// Group titles are indexed by position. This order must match the count branches
			// below, the groupData indexes set in the badge loop and the childData.add order,
			// where 9 maps to index 6, 8 to 7 and 7 to 8.
			group = new String[] { "餐饮生活", "酒店旅游", "网上购物", "医疗健康", "教育培训",
					"房屋汽车", "金融服务", "商务合作", "招聘求职", "婚恋交友", "精神粮食", "求助助人" };
		

			for (int i = 0; i < group.length; i++) {
				groupMap = new HashMap<String, String>();
				if (i == 0) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(delicacyList
							.size()));
				} else if (i == 1) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(hotelList.size()));
				} else if (i == 2) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(shoppingList
							.size()));
				} else if (i == 3) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(healthList.size()));
				} else if (i == 4) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(educationList
							.size()));
				} else if (i == 5) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(houseList.size()));
				} else if (i == 6) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(financialList
							.size()));
				} else if (i == 7) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(bussinessList
							.size()));
				} else if (i == 8) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(jobList.size()));
				} else if (i == 9) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(marraryList
							.size()));
				} else if (i == 10) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(spiritfootList
							.size()));
				} else if (i == 11) {
					groupMap.put(G_COUNT_TEXT, String.valueOf(helpList.size()));
				}
				groupMap.put(G_TEXT, group[i]);
				// Every group starts without a badge, and only the loop below turns some on.
				groupMap.put(G_ISSHOW, "false");
				groupData.add(groupMap);
			}

			// 判断是否显示组名徽标
			Map<String, CommendBean> map = new HashMap<String, CommendBean>();
			for (int j = 0; j < beans.size(); j++) {
				// The category for a badge row is item2 modulo 10000000. For example, 10000009 %
				// 10000000 = 9 flags group 6, matching how cid 9xxxxxx is placed.
				if (beans.get(j).getItem2() % 10000000 == 1) {
					groupMap = groupData.get(0);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(0, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 2) {
					groupMap = groupData.get(1);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(1, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 3) {
					groupMap = groupData.get(2);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(2, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 4) {
					groupMap = groupData.get(3);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(3, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 5) {
					groupMap = groupData.get(4);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(4, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 6) {
					groupMap = groupData.get(5);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(5, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 9) {
					groupMap = groupData.get(6);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(6, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 8) {
					groupMap = groupData.get(7);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(7, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 7) {
					groupMap = groupData.get(8);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(8, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 10) {
					groupMap = groupData.get(9);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(9, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 11) {
					groupMap = groupData.get(10);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(10, groupMap);
				} else if (beans.get(j).getItem2() % 10000000 == 12) {
					groupMap = groupData.get(11);
					groupMap.put(G_ISSHOW, "true");
					groupData.set(11, groupMap);
				}
			}

			// childData must follow the same order as group, or a child click opens a list from
			// the wrong category.
			childData.add(delicacyList);
			childData.add(hotelList);
			childData.add(shoppingList);
			childData.add(healthList);
			childData.add(educationList);
			childData.add(houseList);
			childData.add(financialList);
			childData.add(bussinessList);
			childData.add(jobList);
			childData.add(marraryList);
			childData.add(spiritfootList);
			childData.add(helpList);

			// A new adapter is made on every load over the shared lists.
			adapter = new ExpandListAdapter(context, groupData, childData);
			expandableListView.setAdapter(adapter);
			// A null indicator removes the default expand arrow.
			expandableListView.setGroupIndicator(null);

			LogUtils.d(TAG,
					"数据分类处理处理=" + (System.currentTimeMillis() - start) + " ms");
		}
	}

	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	/**
	 * <ul>
	 * <li>说明：内存回收</li>
	 * </ul>
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are removed so handleMessage cannot run against a destroyed activity.
		// commendBeans is then set to null, which the reply callback checks.
		mHandler.removeCallbacksAndMessages(null);
		if (commendBeans != null) {
			commendBeans.clear();
			commendBeans = null;
		}
		ImageLoader.getInstance()
				.clearMemoryCache();
	}

}
