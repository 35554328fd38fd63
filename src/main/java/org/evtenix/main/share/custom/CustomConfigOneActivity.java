/*
 * Lets the user edit a single filter titled "我的订制一" for recommended content and store it on the
 * server over XMPP IQ packets, mirroring the result in the local CustomConfigProvider store. The
 * filter covers big and small category, province, city and district, friend scope, count type and
 * number, keyword, and public and selected flags. Every picker and input writes into the shared
 * bean field, and that bean is what gets serialized, sent and saved. Server replies arrive in
 * packet callbacks and are posted to mHandler as codes: 2 server data, 3 nothing usable, 1 saved,
 * 5 save failed, 4 save requested. handleMessage acts on those codes on the main thread.
 */
package org.evtenix.main.share.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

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
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.ExpandAnimation;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.core.CustomConfigProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * Lookup lists and their popups are rebuilt whenever the bean changes from outside a picker. A
 * list position chosen in a popup is stored in the bean as text and parsed back to open that popup
 * at the same row later.
 */
public class CustomConfigOneActivity extends YSBaseActivity {
	/**
	 * Passed to the analytics page start and end calls in onResume and onPause so both report
	 * under the same page name.
	 */
	private String mPageName = CustomConfigOneActivity.class.getSimpleName();

	private LinearLayout titlebar;
	/**
	 * Set to this in init, which must run before initPopWindow because every provider instance is
	 * fetched with it.
	 */
	private Context context;
	private TextView title, back_btn, addfriend;
	private View toolbar;

	private TextView custom_title, category_tv_bigger, category_tv_smaller,
			area_tv_provice, area_tv_city, area_tv_district, user_tv_name,
			user_tv_name_username, number_tv_count;

	/***
	 * 控件
	 */
	private EditText number_et_count, et_keyword;
	private CheckBox cb_isOpen, custom_title_cb;
	private Button btn_search;
	/**
	 * Holds the configs that saveServer sends, one item per entry. getData fills it from local
	 * rows or a default, and handler code 2 replaces it with the server's entry.
	 */
	private List<CustomConfigBean> list;
	/**
	 * The config being edited: null until getData runs, then the target of every picker, checkbox
	 * and text watcher. initPopWindow reads it to choose which small-category, city and district
	 * rows to load.
	 */
	private CustomConfigBean bean;
	// 产品大类
	private CustomPopuWindow bigger_pWindow;
	/**
	 * Index 0 is always a "不限" placeholder and provider rows follow, so a popup position is also
	 * an index into this list and is stored as biggerposition.
	 */
	private List<CategoryBean> categoryBeans;
	// 小类
	private CustomPopuWindow smaller_pWindow;
	/**
	 * Same layout as categoryBeans: a "不限" placeholder at index 0, then the small categories of
	 * one big category, refilled when a big category is picked.
	 */
	private List<CategoryBean> smallerBeans;
	// 省份
	private CustomPopuWindow provice_pWindow;
	/**
	 * Placeholder at index 0, then all provinces, so proviceposition indexes this list.
	 */
	private List<RegionBean> provice;
	// 城市
	private CustomPopuWindow city_pWindow;
	/**
	 * Placeholder at index 0, then the cities of one province; refilled when a province is picked.
	 */
	private List<RegionBean> city;
	// 县
	private CustomPopuWindow district_pWindow;
	/**
	 * Placeholder at index 0, then the districts of one city; refilled when a city is picked.
	 */
	private List<RegionBean> district;

	// 选择朋友
	private CustomPopuWindow username_pWindow;
	/**
	 * Has no placeholder row, so a popup position is the friend's index here and is stored as
	 * userposition.
	 */
	private List<FriendBean> friensBeans;

	// 朋友圈
	private CustomPopuWindow name_pWindow;
	/**
	 * The position picked here becomes friendscopeid, except that position 3 is stored as id 2
	 * together with ispublic "true".
	 */
	private List<String> nameList;

	// 数量选择
	private CustomPopuWindow count_pWindow;
	/**
	 * The position picked here is stored directly as counttype, with 0 meaning "不限".
	 */
	private List<String> countList;

	// 工厂
	private PopuWindowFactory factory;

	/**
	 * Made visible by handler code 4 when a save starts, and hidden again by codes 1, 2, 3 and 5.
	 */
	private LinearLayout progressBar_ll;// 加载进度
	/**
	 * Packet callbacks post here instead of touching views. Because onCreate itself runs on the
	 * main thread, no reply is handled before onCreate has returned and getData has set the bean.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_coustom_config_one);
		// Must come first: it sets context, which the provider lookups in initPopWindow use.
		init();
		// The bean is still null at this point, so the small-category, city and district lists are
		// seeded from fixed ids. setData later rebuilds them from the loaded bean.
		initPopWindow();
		// Must run before listenerView, which attaches listeners to the views found here.
		loadView();
		// Sends the server request and then settles bean from the local store or a default. The
		// server's answer can replace bean later through handler code 2.
		getData();
		// Listeners read bean only when the user acts, so by then getData has always set it.
		listenerView();
	}

	/**
	 * Builds every lookup list and wraps each one in a popup from the factory. It runs once from
	 * onCreate and again from setData, and each run replaces the lists and popup fields with new
	 * instances.
	 */
	private void initPopWindow() {
		factory = new PopuWindowFactory();
		// 初始化大类
		categoryBeans = new ArrayList<CategoryBean>();
		smallerBeans = new ArrayList<CategoryBean>();
		provice = new ArrayList<RegionBean>();
		city = new ArrayList<RegionBean>();
		district = new ArrayList<RegionBean>();

		friensBeans = new ArrayList<FriendBean>();
		nameList = new ArrayList<String>();
		countList = new ArrayList<String>();

		// 大类
		categoryBeans.add(new CategoryBean(null, 0, "不限", "不限", 0, 0));
		// Rows from the provider are appended only when the query returns a non-empty list;
		// otherwise only the placeholder row is shown.
		List<CategoryBean> tmp = CategoryProvider.getInstance(context)
				.getCategoryBiggerListAll();
		if (tmp != null && !tmp.isEmpty()) {
			categoryBeans.addAll(tmp);
		}
		bigger_pWindow = factory.produceCategoryWindow(context, categoryBeans);
		bigger_pWindow.setCount(2);
		// 小类
		smallerBeans.add(new CategoryBean(null, 0, "不限", "不限", 0, 0));
		// With a bean present, its biggercid text is parsed as an int. The default bean stores
		// "12000000", so for example the small list becomes the children of 12000000 plus the
		// placeholder.
		List<CategoryBean> small = CategoryProvider.getInstance(context)
				.getCategorySmallListAll(bean == null ? 1000000 : Integer.parseInt(bean.getBiggercid()));
		if (small != null && !small.isEmpty()) {
			smallerBeans.addAll(small);
		}
		smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
		smaller_pWindow.setCount(2);
		// 省份
		provice.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		List<RegionBean> provices = RegionProvider.getInstance(context)
				.getProvice();
		if (provices != null && !provices.isEmpty()) {
			provice.addAll(provices);
		}
		provice_pWindow = factory.produceRegionWindow(context, provice);
		provice_pWindow.setCount(3);
		// 城市
		city.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		// Until a bean is shown, the small-category, city and district lists are seeded from
		// fixed ids; then from the bean's stored big category, province and city. Picking a real
		// province or city rebuilds them.
		List<RegionBean> citys = RegionProvider.getInstance(context).getCity(
				bean == null ? provice.get(0).getParent_id() : Integer.parseInt(bean.getProviceid()));
		// Rows are appended behind the placeholder so that index 0 stays "不限" even when the
		// province has no cities.
		if (citys != null && !citys.isEmpty()) {
			city.addAll(citys);
		}
		city_pWindow = factory.produceRegionWindow(context, city);
		city_pWindow.setCount(3);
		// 区县
		district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		// Districts follow the bean's stored cityid, or the placeholder city's parent id when no
		// bean exists yet.
		List<RegionBean> districts = RegionProvider.getInstance(context)
				.getDistrict(bean == null ? city.get(0).getParent_id() : Integer.parseInt(bean.getCityid()));
		if (districts != null && !districts.isEmpty()) {
			district.addAll(districts);
		}
		district_pWindow = factory.produceRegionWindow(context, district);
		district_pWindow.setCount(3);
		// 选择联系人
		List<FriendBean> tmpFriendBean = FriendsProvider.getInstance(context)
				.getContactListAll();
		// Contacts are added without a placeholder, so index 0 is the first real friend.
		if (tmpFriendBean != null && !tmpFriendBean.isEmpty()) {
			friensBeans.addAll(tmpFriendBean);
		}
		username_pWindow = factory.produceUserNameWindow(context, friensBeans);
		username_pWindow.setCount(2);
		// 选择朋友圈
		nameList.add("特定朋友");
		// The order of this list matters: index 0 opens the contact picker, and the indexes are
		// stored as scope ids by the friend-scope listener.
		nameList.add("所有直接朋友");
		nameList.add("所有（含间接）朋友");
		nameList.add("公开号推荐");

		name_pWindow = factory.produceWindow(context, nameList);
		name_pWindow.setCount(2);
		// 数量选择
		countList.add("不限");
		// Index order defines counttype, from "不限" at 0 through to "评论数" at 4.
		countList.add("使用数");
		countList.add("点赞数");
		countList.add("转荐数");
		countList.add("评论数");
		count_pWindow = factory.produceWindow(context, countList);
		count_pWindow.setCount(2);
	}

	/**
	 * Creates list before getData adds entries to it, and sets context for all later provider
	 * calls.
	 */
	private void init() {
		context = this;
		list = new ArrayList<CustomConfigBean>();
	}

	/**
	 * Paired with onPause so every visible period of this page is reported as one start and end.
	 */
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
	 * 初始化控件
	 */
	private void loadView() {
		// The back button, add-friend button and title are looked up inside the title bar rather
		// than the whole layout.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_new);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("订制要求");

		custom_title = (TextView) findViewById(R.id.custom_title);
		category_tv_bigger = (TextView) findViewById(R.id.category_tv_bigger);
		category_tv_smaller = (TextView) findViewById(R.id.category_tv_smaller);
		area_tv_provice = (TextView) findViewById(R.id.area_tv_provice);
		area_tv_city = (TextView) findViewById(R.id.area_tv_city);
		area_tv_district = (TextView) findViewById(R.id.area_tv_district);
		user_tv_name = (TextView) findViewById(R.id.user_tv_name);
		user_tv_name_username = (TextView) findViewById(R.id.user_tv_name_username);
		number_tv_count = (TextView) findViewById(R.id.number_tv_count);

		number_et_count = (EditText) findViewById(R.id.number_et_count);
		cb_isOpen = (CheckBox) findViewById(R.id.cb_isOpen);
		et_keyword = (EditText) findViewById(R.id.et_keyword);

		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		custom_title_cb = (CheckBox) findViewById(R.id.custom_title_cb);
		btn_search = (Button) findViewById(R.id.btn_search);
		// 加载进度条
		progressBar_ll = (LinearLayout) findViewById(R.id.progressbar);

		// Only the back action is offered in the title bar; the add-friend button is removed from
		// the layout.
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	/***
	 * 获取数据
	 */
	private void getData() {
		// 从服务器加上本地
		requestServer();
		// 数据从数据库获取
		List<CustomConfigBean> tmp = CustomConfigProvider.getInstance(context)
				.getCustomListAll();
		// When the local store has entries, only those titled "我的订制一" are kept in list. The
		// default bean below is built only when no such entry is found.
		if (tmp != null && !tmp.isEmpty()) {
			// Every matching row is added to list, and bean ends up as the last match. With two
			// local rows titled "我的订制一", list holds both and the second one is edited.
			for (int i = 0; i < tmp.size(); i++) {
				if (tmp.get(i).getTitle().equals("我的订制一")) {
					list.add(tmp.get(i));
					bean = tmp.get(i);
				}
			}
		}
		// Builds a default that uses "不限" with position 0 for each region level and the small
		// category. It also fixes a preset big category, friend scope 2 and keyword "", so each
		// position string can be parsed by the popup handlers.
		if (bean == null) {
			bean = new CustomConfigBean();

			// 地区选择
			bean.setRegionid(0 + "");
			bean.setProviceid(0 + "");
			bean.setProvicename("不限");
			bean.setProviceposition(0 + "");

			bean.setCityid(0 + "");
			bean.setCityname("不限");
			bean.setCityposition(0 + "");

			bean.setDistictid(0 + "");
			bean.setDistictname("不限");
			bean.setDistictposition(0 + "");
			// 选择朋友圈
			bean.setFriendscopeid(2 + "");
			// Scope position 2 is the index of "所有（含间接）朋友" in nameList, so the stored name and the
			// popup row agree.
			bean.setFriendscopename("所有（含间接）朋友");
			bean.setFriendscopeposition(2 + "");
			// 大类id
			bean.setCid(12000000 + "");
			// cid and biggercid start equal; cid changes only when a small category other than
			// "不限" is picked.
			bean.setBiggercid(12000000 + "");
			bean.setBiggercidname("求助助人");
			bean.setBiggerposition(12 + "");
			// 小类 id
			bean.setSmallcid(0 + "");
			bean.setSmallcidname("不限");
			bean.setSmallposition(0 + "");
			// 关键字
			bean.setKeyword("");
			// 数量选择标识
			bean.setCounttype("0");
			bean.setCountname("不限");
			bean.setCountposition("0");
			// 数量
			bean.setCount("0");

			bean.setIspublic("false");
			bean.setUserid("0");
			bean.setUsername("0");
			bean.setUserposition("0");
			bean.setTimegap("0");
			bean.setIssearch("0");
			bean.setServerid("0");

			bean.setTitle("我的订制一");
			// 是否选择要求
			bean.setIsselect("true");
			// An id of -1 marks a config that did not come from the local store; it is sent as
			// "_id" in the JSON.
			bean.setId(-1L);

			list.add(bean);
		}
	}

	/***
	 * 从服务器获取数据
	 */
	private void requestServer() {
		// Sends a request only while the connection is authenticated; otherwise no packet and no
		// handler message are produced.
		MainApplication application = MainApplication.getInstance();
		// 是否已认证连接
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			// The uid item, with issearch "0", scopes the get_commend_order query to this user.
			String userid = application.getUserid();// 用户id
			String username = MainApplication.getUsername();
			// 数据
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "get_commend_order");

			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("uid", userid);
			itMap.put("issearch", 0 + "");
			ReItem reItem = new ReItem(itMap);

			ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
			reIQ.setTo("server@im.example");
			reIQ.setFrom(username + "@im.example");

			reIQ.setType(IQ.Type.GET);
			reIQ.addItem(reItem);
			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ) {

						@Override
						public void onResult(Map<String, Object> packetmap,
								List<ReItem> items) {
							if (StrUtil.onSuccess(packetmap,
									"get_commend_order")) {
								// An empty item list is answered with code 3, so the screen still
								// fills from the local or default bean.
								if (items.size() != 0) {
									try {
										Message message = mHandler
												.obtainMessage();
										message.what = 2;

										JSONArray array = new JSONArray();
										// Items without a "json" key are skipped. For example,
										// three items where only two carry json give an array of
										// length 2, still posted as code 2.
										for (int i = 0; i < items.size(); i++) {
											if (items.get(i).getMap()
													.containsKey("json")) {
												JSONObject object = new JSONObject(
														items.get(i).getMap()
																.get("json")
																.toString());
												array.put(object);
											}
										}
										// Parsing happens off the main thread; only the finished
										// array is handed to the handler.
										message.obj = array;
										mHandler.sendMessage(message);
									} catch (Exception e) {
										// Any item whose json text fails to parse turns the whole
										// reply into code 3, and the array built so far is
										// discarded.
										e.printStackTrace();
										// 获取数据异常
										mHandler.sendEmptyMessage(3);
									}
								} else {
									// 没有获取到数据
									mHandler.sendEmptyMessage(3);
								}
							} else {
								// A resultCode of "-2" is reported as a timeout, and any other
								// failure gets a generic message.
								if (packetmap.get("resultCode").equals("-2")) {
									Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG)
											.show();
								}
							}
						}
					});
		}
	}

	/**
	 * 保存订制到服务器
	 */
	private void saveServer() {
		// Needs an authenticated connection. Without one, the user only sees a toast and no packet
		// or handler message follows.
		MainApplication application = MainApplication.getInstance();

		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			ToastUtils.showLong(context, "网络连接失败，请重试!");
		} else {
			String userid = application.getUserid();// 用户id
			String username = MainApplication.getUsername();
			// 数据
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "save_commend_order");
			List<ReItem> reItems = new ArrayList<ReItem>();
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> itMap = new HashMap<String, Object>();
				itMap.put("uid", userid);
				// Double quotes are replaced with &quot; so the JSON text can sit inside the XML
				// payload of the IQ. Every entry in list is sent as its own item.
				itMap.put("json",
						customConfigToJson(list.get(i)).replaceAll("\"",
								"&quot;"));
				reItems.add(new ReItem(itMap));
			}
			// All entries go in one save_commend_order request, each as a separate item carrying
			// the uid and that entry's escaped JSON.
			ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
			reIQ.setTo("server@im.example");
			reIQ.setFrom(username + "@im.example");

			reIQ.setType(IQ.Type.GET);
			reIQ.addItem(reItems);
			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ) {

						@Override
						public void onResult(Map<String, Object> packetmap,
								List<ReItem> items) {
							// Success leads to code 1, which rewrites the local store and closes
							// the screen; any failure leads to code 5.
							if (StrUtil.onSuccess(packetmap,
									"save_commend_order")) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(5);
								if (packetmap.get("resultCode").equals("-2")) {

								}
							}
						}
					});
		}

	}

	/***
	 * 删除服务器订制
	 * 
	 * @param title
	 */
	protected void delcustomconfig(final String title) {
		// Sends del_commend_order with the uid and a title. It passes no listener, so the server's
		// reply is not handled.
		MainApplication application = MainApplication.getInstance();
		String userid = application.getUserid();// 用户id
		String username = MainApplication.getUsername();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "del_commend_order");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userid);
		itMap.put("title", title);
		ReItem reItem = new ReItem(itMap);

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@im.example");
		reIQ.setFrom(username + "@im.example");

		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(reItem);
		XmppConnectionManager.getInstance().doSend(reIQ, null);
	}

	/***
	 * 处理消息
	 * 
	 * @param msg
	 */
	public void handleMessage(Message msg) {
		// Runs on the main thread through CustomHandler, which then drops any queued messages that
		// have the same code.
		switch (msg.what) {
		case 1:
			progressBar_ll.setVisibility(View.GONE);
			Toast.makeText(context, "订制成功!", Toast.LENGTH_LONG).show();

			// The local store is emptied before the bean is inserted, so afterwards it holds only
			// this config.
			CustomConfigProvider.getInstance(context).deleteALL();
			CustomConfigProvider.getInstance(context).insert(bean);
			finish();
			break;

		case 2:
			progressBar_ll.setVisibility(View.GONE);

			// A null obj can only come from a code 2 sent without an array; in that case, as with
			// any parse failure, the current bean is shown as is.
			JSONArray jsonarray = (JSONArray) msg.obj;
			if (jsonarray != null) {
				try {
					if (jsonarray.length() != 0) {
						// Stops at the first entry titled "我的订制一", which then becomes the only
						// entry in list and the bean being edited.
						for (int i = 0; i < jsonarray.length(); i++) {
							CustomConfigBean tmp = jsonToCustomConfigBean((JSONObject) jsonarray
									.get(i));
							// A JSONException from any entry leaves the loop. For example, in an
							// array [bad, good], the good entry is never read and the local bean
							// stays.
							if (tmp.getTitle() != null) {
								if (tmp.getTitle().equals("我的订制一")) {
									list.clear();
									list.add(tmp);
									bean = tmp;
									break;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both server outcomes, codes 2 and 3, end in setData; these are the only places that
			// copy the bean onto the screen.
			setData();
			break;
		case 3:
			progressBar_ll.setVisibility(View.GONE);
			// No usable server data, so the bean chosen by getData is displayed.
			setData();
			break;

		// 订制
		case 4:
			// 显示进度
			progressBar_ll.setVisibility(View.VISIBLE);
			// Save requests pass through the handler so the progress bar is shown before the
			// packet is sent.
			saveServer();
			break;
		case 5:
			progressBar_ll.setVisibility(View.GONE);
			Toast.makeText(context, "订制失败，请重试!", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the pickers first so the small-category, city and district lists match the bean,
	 * then copies the bean into the views. Setting the edit texts and checkboxes fires their
	 * listeners, which write the same values back into the bean.
	 */
	private void setData() {
		initPopWindow();
		custom_title.setText(bean.getTitle());
		category_tv_bigger.setText(bean.getBiggercidname());
		category_tv_smaller.setText(bean.getSmallcidname());

		area_tv_provice.setText(bean.getProvicename());
		area_tv_city.setText(bean.getCityname());
		area_tv_district.setText(bean.getDistictname());
		user_tv_name.setText(bean.getFriendscopename());
		number_tv_count.setText(bean.getCountname());
		// Count and keyword are set after listenerView has attached the text watchers, so
		// bean.count and bean.keyword are rewritten with the same text.
		number_et_count.setText(bean.getCount());
		et_keyword.setText(bean.getKeyword());
		// Only scope id "0" ("特定朋友") shows the chosen contact. A stored id of "2" hides it whether
		// the name is "所有（含间接）朋友" or "公开号推荐".
		if (bean.getFriendscopeid().equals("0")) {
			user_tv_name_username.setVisibility(View.VISIBLE);
		} else {
			user_tv_name_username.setVisibility(View.GONE);
		}
		user_tv_name_username.setText(bean.getUsername());

		// 是否开放
		if (bean.getIspublic() != null
				&& !bean.getIspublic().trim().equals("")) {
			cb_isOpen.setChecked(Boolean.parseBoolean(bean.getIspublic()));
		} else {
			// A missing or blank flag is stored as "false" in the bean, and the checkbox keeps its
			// current state.
			bean.setIspublic("false");
		}
		// 是否选中
		if (bean.getIsselect() != null
				&& !bean.getIsselect().trim().equals("")) {
			custom_title_cb
					.setChecked(Boolean.parseBoolean(bean.getIsselect()));
		} else {
			bean.setIsselect("false");
		}
	}

	/***
	 * 控件监听
	 */
	private void listenerView() {
		// 返回
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 键盘隐藏
				KeyBoardUtils.hidden(CustomConfigOneActivity.this);
				finish();
			}
		});
		// 标题
		custom_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 动画
				ExpandAnimation expandAni = new ExpandAnimation(toolbar, 200);
				toolbar.startAnimation(expandAni);
			}
		});
		// 产品大类
		category_tv_bigger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field toggles its popup, opening it at the row number parsed from the bean,
				// and on every click it registers the callback that writes the picked row into the
				// bean.
				if (bigger_pWindow.isShowing()) {
					bigger_pWindow.dismiss();
				} else {
					bigger_pWindow.showAsDropDown(category_tv_bigger,
							Integer.parseInt(bean.getBiggerposition()));
				}
				bigger_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
							@Override
							public void getPosition(int position) {
								// Picking a big category resets only the small category's name and
								// position. It then loads that category's children and opens the
								// small popup right away, so the user can pick both in one pass.
								category_tv_bigger.setText(categoryBeans.get(
										position).getName());

								// 重置
								category_tv_smaller.setText("不限");
								bean.setSmallcidname("不限");
								bean.setSmallposition(0 + "");

								// 大类选择

								bean.setBiggercid(String
										.valueOf(categoryBeans.get(position)
												.getCid()));
								// Both biggercid and cid take the big category's id, so a filter
								// with no small category still targets the big one.
								bean.setBiggercidname(String
										.valueOf(categoryBeans.get(position)
												.getName()));
								bean.setBiggerposition(String.valueOf(position));
								// cid
								bean.setCid(String.valueOf(categoryBeans.get(
										position).getCid()));

								// A new list and popup are created for the chosen big category.
								// The small field's own click handler then uses this newer
								// smaller_pWindow.
								smallerBeans.clear();
								smallerBeans.add(new CategoryBean(null, 0, "不限",
										"不限", 0, 0));
								List<CategoryBean> small = CategoryProvider
										.getInstance(context)
										.getCategorySmallListAll(
												categoryBeans.get(position)
														.getCid());
								if (small != null && !small.isEmpty()) {
									smallerBeans.addAll(small);
								}
								smaller_pWindow = factory
										.produceCategoryWindow(context,
												smallerBeans);
								smaller_pWindow.setCount(2);
								// The small popup opens at smallposition, which was just reset to
								// "0", so it always starts at the placeholder row.
								smaller_pWindow.showAsDropDown(
										category_tv_smaller,
										Integer.parseInt(bean
												.getSmallposition()));

								smaller_pWindow
										.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
											@Override
											public void getPosition(int position) {
												category_tv_smaller
														.setText(smallerBeans
																.get(position)
																.getName());
												// 小类选择
												bean.setSmallcid(String
														.valueOf(smallerBeans
																.get(position)
																.getCid()));
												bean.setSmallcidname(String
														.valueOf(smallerBeans
																.get(position)
																.getName()));
												bean.setSmallposition(String
														.valueOf(position));
												// cid
												if (position != 0) {
													// Position 0 is the "不限" placeholder, so picking it
													// keeps cid as the big category's id. For example,
													// big cid X followed by small "不限" leaves cid X.
													bean.setCid(String.valueOf(smallerBeans
															.get(position)
															.getCid()));
												}
											}
										});
							}
						});
			}
		});

		// 产品小类
		category_tv_smaller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the small-category list last built, either by initPopWindow or by the
				// big-category handler.
				if (smaller_pWindow.isShowing()) {
					smaller_pWindow.dismiss();
				} else {
					smaller_pWindow.showAsDropDown(category_tv_smaller,
							Integer.parseInt(bean.getSmallposition()));
				}
				smaller_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
							@Override
							public void getPosition(int position) {
								category_tv_smaller.setText(smallerBeans.get(
										position).getName());
								// 小类选择
								bean.setSmallcid(String.valueOf(smallerBeans
										.get(position).getCid()));
								bean.setSmallcidname(String
										.valueOf(smallerBeans.get(position)
												.getName()));
								bean.setSmallposition(String.valueOf(position));
								// cid
								if (position != 0) {
									// As in the nested handler, a real small category overrides
									// cid while "不限" leaves it unchanged.
									bean.setCid(String.valueOf(smallerBeans
											.get(position).getCid()));
								}
							}
						});
			}
		});
		// 二级地区
		area_tv_provice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The province flow chains into the city popup and then the district popup, each
				// built from the row just picked.
				if (provice_pWindow.isShowing()) {
					provice_pWindow.dismiss();
				} else {
					provice_pWindow.showAsDropDown(area_tv_provice,
							Integer.parseInt(bean.getProviceposition()));
				}
				provice_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
							@Override
							public void getPosition(int position) {
								area_tv_provice.setText(provice.get(position)
										.getRegion_name());
								// 重置
								area_tv_city.setText("不限");
								area_tv_district.setText("不限");

								// City and district names and positions fall back to "不限" and 0 so
								// the next popups open at their placeholders.
								bean.setCityname("不限");
								bean.setCityposition(0 + "");
								bean.setDistictname("不限");
								bean.setDistictposition(0 + "");

								// Both proviceid and regionid take the province's id; a later city
								// or district pick narrows regionid further.
								bean.setProviceid(String.valueOf(provice.get(
										position).getRegion_id()));
								bean.setProvicename(provice.get(position)
										.getRegion_name());
								bean.setProviceposition(String.valueOf(position));
								// 地区id
								bean.setRegionid(String.valueOf(provice.get(
										position).getRegion_id()));

								// The city list is refilled in place, and a new popup is created
								// from it for the city field to use from now on.
								city.clear();
								city.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
								List<RegionBean> tmpCity = RegionProvider
										.getInstance(context).getCity(
												provice.get(position)
														.getRegion_id());
								if (tmpCity != null && !tmpCity.isEmpty()) {
									city.addAll(tmpCity);
								}
								city_pWindow = factory.produceRegionWindow(
										context, city);
								city_pWindow.setCount(3);
								city_pWindow.showAsDropDown(area_tv_city,
										Integer.parseInt(bean
												.getCityposition()));

								city_pWindow
										.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
											@Override
											public void getPosition(int position) {
												area_tv_city.setText(city.get(
														position).getRegion_name());
												// 重置
												area_tv_district.setText("不限");
												bean.setDistictname("不限");
												bean.setDistictposition(0 + "");

												bean.setCityid(String
														.valueOf(city.get(
																position)
																.getRegion_id()));
												bean.setCityname(city.get(
														position).getRegion_name());
												bean.setCityposition(String
														.valueOf(position));
												// 地区id
												if (position != 0) {
													// regionid moves to the city only for a real city.
													// Picking "不限" keeps it at the province, so regionid
													// is always the deepest level actually chosen in
													// this chain.
													bean.setRegionid(String
															.valueOf(city
																	.get(position)
																	.getRegion_id()));
												}

												// Districts are reloaded for the picked city, and
												// the district popup opens at the just-reset
												// position 0.
												district.clear();
												district.add(new RegionBean(null, 0,
														"不限", 0, 0, "", 0));
												List<RegionBean> temp = RegionProvider
														.getInstance(context)
														.getDistrict(
																city.get(position)
																		.getRegion_id());
												if (temp != null
														&& !temp.isEmpty()) {
													district.addAll(temp);
												}
												district_pWindow = factory
														.produceRegionWindow(
																context,
																district);
												district_pWindow.setCount(3);
												district_pWindow
														.showAsDropDown(
																area_tv_district,
																Integer.parseInt(bean
																		.getDistictposition()));

												district_pWindow
														.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
															@Override
															public void getPosition(
																	int position) {
																area_tv_district
																		.setText(district
																				.get(position)
																				.getRegion_name());
																bean.setDistictid(String
																		.valueOf(district
																				.get(position)
																				.getRegion_id()));
																bean.setDistictname(district
																		.get(position)
																		.getRegion_name());
																bean.setDistictposition(String
																		.valueOf(position));
																// 地区id
																if (position != 0) {
																	// A real district overrides regionid; "不限" keeps the
																	// city or province id already there.
																	bean.setRegionid(String
																			.valueOf(district
																					.get(position)
																					.getRegion_id()));
																}
															}
														});
											}
										});
							}
						});
			}
		});

		// 三级地区
		area_tv_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the city list built from the last province pick, or from the bean when the
				// page was filled.
				if (city_pWindow.isShowing()) {
					city_pWindow.dismiss();
				} else {
					city_pWindow.showAsDropDown(area_tv_city,
							Integer.parseInt(bean.getCityposition()));
				}
				city_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
							@Override
							public void getPosition(int position) {
								area_tv_city.setText(city.get(position)
										.getRegion_name());
								// 县的 重置
								area_tv_district.setText("不限");
								// 选择
								bean.setCityid(String.valueOf(city.get(position)
										.getRegion_id()));
								bean.setCityname(city.get(position)
										.getRegion_name());
								bean.setCityposition(String.valueOf(position));
								bean.setDistictname("不限");
								bean.setDistictposition(String.valueOf(0));
								// Here regionid follows the chosen row for every position,
								// including 0, before the district list is rebuilt for that city.
								bean.setRegionid(String.valueOf(city.get(
										position).getRegion_id()));

								// The district list and its popup are replaced, so the district
								// field's own handler then offers this city's districts.
								district.clear();
								district.add(new RegionBean(null, 0, "不限", 0, 0,
										"", 0));
								List<RegionBean> temp = RegionProvider
										.getInstance(context).getDistrict(
												city.get(position)
														.getRegion_id());
								if (temp != null && !temp.isEmpty()) {
									district.addAll(temp);
								}
								district_pWindow = factory
										.produceRegionWindow(context, district);
								district_pWindow.setCount(3);
								district_pWindow.showAsDropDown(
										area_tv_district, Integer.parseInt(bean
												.getDistictposition()));

								district_pWindow
										.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
											@Override
											public void getPosition(int position) {
												area_tv_district.setText(district
														.get(position)
														.getRegion_name());

												bean.setDistictid(String
														.valueOf(district.get(
																position)
																.getRegion_id()));
												bean.setDistictname(district.get(
														position).getRegion_name());
												bean.setDistictposition(String
														.valueOf(position));
												// 地区id
												if (position != 0) {
													// Only a real district narrows regionid below the
													// city picked just before.
													bean.setRegionid(String
															.valueOf(district
																	.get(position)
																	.getRegion_id()));
												}
											}
										});
							}
						});
			}
		});

		// 四级地区
		area_tv_district.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks from the current district list, whichever city produced it.
				if (district_pWindow.isShowing()) {
					district_pWindow.dismiss();
				} else {
					district_pWindow.showAsDropDown(area_tv_district,
							Integer.parseInt(bean.getDistictposition()));
				}
				district_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
							@Override
							public void getPosition(int position) {
								area_tv_district.setText(district.get(position)
										.getRegion_name());

								bean.setDistictid(String.valueOf(district.get(
										position).getRegion_id()));
								bean.setDistictname(district.get(position)
										.getRegion_name());
								bean.setDistictposition(String.valueOf(position));
								// 地区id
								if (position != 0) {
									// Position 0 leaves regionid at the level already chosen above
									// the district.
									bean.setRegionid(String.valueOf(district.get(
											position).getRegion_id()));
								}
							}
						});
			}
		});

		// 选择朋友圈
		user_tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The friend-scope popup opens at friendscopeposition, which keeps the raw index
				// even when the stored scope id differs.
				if (name_pWindow.isShowing()) {
					name_pWindow.dismiss();
				} else {
					name_pWindow.showAsDropDown(user_tv_name,
							Integer.parseInt(bean.getFriendscopeposition()));
				}
				name_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
							@Override
							public void getPosition(int position) {
								// The id, name and position all take the raw index first, and
								// position 3 is then remapped below.
								user_tv_name.setText(nameList.get(position));
								// 可见范围
								bean.setFriendscopeid(String.valueOf(position));
								bean.setFriendscopename(nameList.get(position));
								bean.setFriendscopeposition(String
										.valueOf(position));
								// Scope "特定朋友" needs a target, so the contact field appears and
								// the friend popup opens straight away.
								if (position == 0) {
									user_tv_name_username
											.setVisibility(View.VISIBLE);
									// Falls back to row 2 when userposition is not a number; the
									// default bean stores "0", so a new config opens at row 0.
									int userposition = 2;
									try {
										userposition = Integer.parseInt(bean
												.getUserposition());
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									username_pWindow.showAsDropDown(
											user_tv_name_username, userposition);
									username_pWindow
											.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
												@Override
												public void getPosition(
														int position) {
													user_tv_name_username
															.setText(UserHelper
																	.ShowFriendName(friensBeans
																			.get(position)));
													// The friend id is stored as userid, and the display
													// name from UserHelper is stored as username.
													// customConfigToJson sends them as friendid and
													// friendname.
													bean.setUserid(String
															.valueOf(friensBeans
																	.get(position)
																	.getFriendid()));
													bean.setUsername(UserHelper
															.ShowFriendName(friensBeans
																	.get(position)));
													bean.setUserposition(String
															.valueOf(position));
												}
											});
								} else {
									// "公开号推荐" is stored as scope id 2 with ispublic "true". Only
									// the bean changes; cb_isOpen keeps its checked state.
									if (position == 3) {
										bean.setFriendscopeid(2 + "");
										bean.setIspublic("true");
									}
									// INVISIBLE hides the contact field but keeps its space,
									// whereas setData uses GONE.
									user_tv_name_username
											.setVisibility(View.INVISIBLE);
								}
							}
						});
			}
		});
		// 选择联系人
		user_tv_name_username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same fallback to row 2 applies when the stored userposition cannot be
				// parsed.
				if (username_pWindow.isShowing()) {
					username_pWindow.dismiss();
				} else {
					int userposition = 2;
					try {
						userposition = Integer.parseInt(bean.getUserposition());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					username_pWindow.showAsDropDown(user_tv_name_username,
							userposition);
					username_pWindow
							.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
								@Override
								public void getPosition(int position) {
									user_tv_name_username
											.setText(UserHelper
													.ShowFriendName(friensBeans
															.get(position)));
									bean.setUserid(String.valueOf(friensBeans
											.get(position).getFriendid()));
									bean.setUsername(UserHelper
											.ShowFriendName(friensBeans
													.get(position)));
									bean.setUserposition(String
											.valueOf(position));
								}
							});
				}
			}
		});
		// 数量选择
		number_tv_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count popup opens at countposition, which always equals counttype because
				// both are set from the same index.
				if (count_pWindow.isShowing()) {
					count_pWindow.dismiss();
				} else {
					count_pWindow.showAsDropDown(number_tv_count,
							Integer.parseInt(bean.getCountposition()));
				}
				count_pWindow
						.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
							@Override
							public void getPosition(int position) {
								// Only the type of count is chosen here; the number itself comes
								// from number_et_count.
								number_tv_count.setText(countList.get(position));
								// 数量类型
								bean.setCounttype(String.valueOf(position));
								bean.setCountname(countList.get(position));
								bean.setCountposition(String.valueOf(position));
							}
						});
			}
		});

		// 开放
		cb_isOpen
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Stored as the text "true" or "false" so that setData can read it back
						// with Boolean.parseBoolean.
						bean.setIspublic(String.valueOf(isChecked));
					}
				});

		// 是否选中
		custom_title_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The same text form is used for the selected flag, which is sent as
						// "isselect".
						bean.setIsselect(String.valueOf(isChecked));
					}
				});
		// 数量选择框
		number_et_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The full current text is copied on every change, so bean.count always matches
				// the field, including "" when it is cleared.
				bean.setCount(number_et_count.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 关键字
		et_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The raw text is kept in the bean; it is passed through StrUtil.dealString only
				// when the JSON is built.
				bean.setKeyword(et_keyword.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 订制
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is routed through handler code 4. Several quick taps queue several 4s,
				// and after the first is handled the rest are removed by remove.
				mHandler.sendEmptyMessage(4);
			}
		});
	}

	/***
	 * 订制配置转换为Json
	 * 
	 * @param bean
	 * @return
	 */
	private String customConfigToJson(CustomConfigBean bean) {
		// Writes the keys that jsonToCustomConfigBean reads. "_id" carries the local row id, while
		// "id" carries serverid.
		JSONObject object = new JSONObject();
		try {
			// org.json's put drops the key when the value is null, so a null bean field gives JSON
			// that jsonToCustomConfigBean rejects on read.
			object.put("_id", bean.getId());
			object.put("title", bean.getTitle());

			object.put("cid", bean.getCid());

			object.put("biggercid", bean.getBiggercid());
			object.put("biggercidname", bean.getBiggercidname());
			object.put("biggerposition", bean.getBiggerposition());

			object.put("smallcid", bean.getSmallcid());
			object.put("smallcidname", bean.getSmallcidname());
			object.put("smallposition", bean.getSmallposition());

			object.put("regionid", bean.getRegionid());

			object.put("proviceid", bean.getProviceid());
			object.put("provicename", bean.getProvicename());
			object.put("proviceposition", bean.getProviceposition());

			object.put("cityid", bean.getCityid());
			object.put("cityname", bean.getCityname());
			object.put("cityposition", bean.getCityposition());

			object.put("distictid", bean.getDistictid());
			object.put("distictname", bean.getDistictname());
			object.put("distictposition", bean.getDistictposition());

			object.put("friendscopeid", bean.getFriendscopeid());
			object.put("friendscopename", bean.getFriendscopename());
			object.put("friendscopeposition", bean.getFriendscopeposition());

			object.put("counttype", bean.getCounttype());
			object.put("countname", bean.getCountname());
			object.put("countposition", bean.getCountposition());
			object.put("count", bean.getCount());

			object.put("keyword", StrUtil.dealString(bean.getKeyword()));

			// issearch and timegap are always sent as "0", whatever the bean holds.
			object.put("issearch", 0 + "");
			object.put("timegap", 0 + "");
			object.put("isselect", bean.getIsselect());
			object.put("id", bean.getServerid());

			object.put("ispublic", bean.getIspublic());

			object.put("friendid", bean.getUserid());
			object.put("friendname", bean.getUsername());

			// The uid comes from the application at send time, not from the bean.
			object.put("uid", MainApplication.getInstance().getUserid());
		} catch (JSONException e) {
			// On failure, the object built up to that point is still returned and sent.
			e.printStackTrace();
		}
		return object.toString();
	}

	/***
	 * json解析为订制配置
	 */
	private CustomConfigBean jsonToCustomConfigBean(JSONObject object) throws JSONException {
		// A local bean that shadows the field, so parsing never changes the screen's bean until
		// the caller assigns it.
		CustomConfigBean bean = new CustomConfigBean();
		// getString and getLong throw on a missing key. The exception goes on to the caller, so
		// no bean with fields left unset comes back.
		try {
			// The local row id comes from "_id", while the server id comes from "id" further down.
			bean.setId(object.getLong("_id"));
			bean.setTitle(object.getString("title"));

			bean.setCid(object.getString("cid"));

			bean.setBiggercid(object.getString("biggercid"));
			bean.setBiggercidname(object.getString("biggercidname"));
			bean.setBiggerposition(object.getString("biggerposition"));

			bean.setSmallcid(object.getString("smallcid"));
			bean.setSmallcidname(object.getString("smallcidname"));
			bean.setSmallposition(object.getString("smallposition"));

			bean.setRegionid(object.getString("regionid"));

			bean.setProviceid(object.getString("proviceid"));
			bean.setProvicename(object.getString("provicename"));
			bean.setProviceposition(object.getString("proviceposition"));

			bean.setCityid(object.getString("cityid"));
			bean.setCityname(object.getString("cityname"));
			bean.setCityposition(object.getString("cityposition"));

			bean.setDistictid(object.getString("distictid"));
			bean.setDistictname(object.getString("distictname"));
			bean.setDistictposition(object.getString("distictposition"));

			bean.setFriendscopeid(object.getString("friendscopeid"));
			bean.setFriendscopename(object.getString("friendscopename"));
			bean.setFriendscopeposition(object.getString("friendscopeposition"));

			bean.setCounttype(object.getString("counttype"));
			bean.setCountname(object.getString("countname"));
			bean.setCount(object.getString("count"));
			bean.setCountposition(object.getString("countposition"));

			bean.setKeyword(object.getString("keyword"));

			bean.setTimegap(0 + "");
			bean.setIssearch(0 + "");
			// timegap and issearch are reset to "0" rather than read, matching what
			// customConfigToJson sends.
			bean.setServerid(object.getString("id"));

			bean.setIsselect(object.getString("isselect"));

			bean.setUserid(object.getString("friendid"));
			bean.setUsername(object.getString("friendname"));

			// ispublic is the only optional key; when it is absent it becomes "false", like the
			// default in setData.
			if (object.has("ispublic")) {
				bean.setIspublic(object.getString("ispublic"));
			} else {
				bean.setIspublic("false");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return bean;
	}

	public void remove(Message msg) {
		// Called after each handled message to drop pending messages with the same code. For
		// example, a second queued 4 is removed once the first 4 has been handled.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every queued message and callback so none reaches this activity's views after it
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Static, and holding only a weak reference, so queued messages do not keep a finished
	 * activity in memory.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<CustomConfigOneActivity> mActivity;

		public CustomHandler(CustomConfigOneActivity activity) {
			mActivity = new WeakReference<CustomConfigOneActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped once the activity has been collected.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
}
