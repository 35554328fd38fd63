/*
 * Shows the user's saved custom search conditions in a list. It reads them from the local provider
 * first and asks the server over XMPP only when the local store returns nothing. Server replies
 * arrive in listener callbacks and are passed to the handler as numbered messages: 2 carries a
 * JSONArray of conditions, 3 means no usable data and builds three default entries, and 1 reports
 * a finished save and closes the screen. Message 4 pushes the whole list back to the server, and a
 * successful save replaces the local store with the items the server returns. The handler is also
 * given to every adapter, and each rebind builds a new adapter over the same list.
 */
package org.evtenix.main.share.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.adapter.CustomListAdapter;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.core.CustomConfigProvider;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 定制条件列表
 */
public class CustomConfigListActivity extends YSBaseActivity {

	private Context context;
	private CustomListAdapter adapter;
	private TextView addfriend;
	private TextView back_btn;
	private TextView title;
	private LinearLayout titlebar;
	private ListView custom_config_list;
	/**
	 * The single backing list that every adapter instance shares. getData and handleMessage append
	 * to it and saveServer reads it, and nothing here clears it, so each load adds to what is
	 * already there.
	 */
	private List<CustomConfigBean> list;
	// 友盟统计页面名称
	private String mPageName = CustomConfigListActivity.class.getSimpleName();
	// 自定义消息机制
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_coustom_config_list);
		init();
		loadView();
		// This call must come after init, which creates list, and after loadView, because it binds
		// an adapter to custom_config_list.
		getData();// 获取定制列表
		listenerView();
	}

	/**
	 * 初始化
	 */
	private void init() {
		context = this;
		list = new ArrayList<CustomConfigBean>();
		// This first adapter is never attached to the ListView; each load path replaces it with a
		// fresh one that it then binds.
		adapter = new CustomListAdapter(context, list, mHandler);
	}

	/**
	 * 加载布局
	 */
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		custom_config_list = (ListView) findViewById(R.id.custom_config_list);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_new);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText(getString(R.string.main_tab_custom_popu_condition));
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

	}

	/**
	 * 获取数据
	 */
	private void getData() {

		List<CustomConfigBean> tmp = CustomConfigProvider.getInstance(context)
				.getCustomListAll();
		// A null or empty local result falls through to the server request, and the list stays
		// blank until handler message 2 or 3 arrives.
		if (tmp != null && !tmp.isEmpty()) {
			list.addAll(tmp);
			adapter = new CustomListAdapter(context, list, mHandler);
			custom_config_list.setAdapter(adapter);
		} else {
			requestServer();
		}

	}

	private void requestServer() {
		MainApplication application = MainApplication.getInstance();
		// When the connection is not authenticated, this returns silently. The list then stays
		// empty and no default entries are added.
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			return;
		}
		String userid = application.getUserid();
		String username = MainApplication.getUsername();
		// 封装action
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_commend_order");
		// 封装下级元素item
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userid);// 用户ID
		itMap.put("issearch", "0");
		ReItem reItem = new ReItem(itMap);

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@xmpp.example");
		reIQ.setFrom(username + "@xmpp.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(reItem);

		// The callback does not touch list itself. It only posts messages to mHandler, so every
		// list change happens in handleMessage.
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> packetmap,
							List<ReItem> items) {
						if (StrUtil.onSuccess(packetmap, "get_commend_order")) {
							if (items.size() != 0) {

								try {
									Message message = mHandler
											.obtainMessage();
									message.what = 2;
									JSONArray array = new JSONArray();
									// Items without a json key are skipped. For example, a reply
									// of three items where one lacks json gives a two-element
									// array. If any item fails to parse, the whole batch is
									// dropped and message 3 is sent instead.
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
									message.obj = array;
									mHandler.sendMessage(message);

								} catch (Exception e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(3);

								}

							} else {
								// An empty success reply is treated the same as a parse failure,
								// so it leads to the default entries.
								mHandler.sendEmptyMessage(3);

							}
						} else {
							// A resultCode of "-2" is reported as a timeout and any other failure
							// gets a generic toast. No handler message is sent, so the list stays
							// empty.
							if (packetmap.get("resultCode").equals("-2")) {
								Toast.makeText(context, "连接超时",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "获取数据失败",
										Toast.LENGTH_LONG).show();
							}
						}

					}
				});
	}

	/**
	 * 同步定制到服务器
	 */
	private void saveServer() {
		MainApplication application = MainApplication.getInstance();
		// Unlike requestServer, this method tells the user when the connection is not
		// authenticated.
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			ToastUtils.showLong(context, "网络连接失败，请重试!");
			return;
		}
		String userid = application.getUserid();
		String username = MainApplication.getUsername();
		// 封装action
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "save_commend_order");

		// One item is built per list entry, so an empty list sends the action with no items.
		List<ReItem> reItems = new ArrayList<ReItem>();
		for (int i = 0; i < list.size(); i++) {
			// 封装下级元素item
			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("uid", userid);// 用户ID
			// Only double quotes are escaped, e.g. {"title":"a"} becomes
			// {&quot;title&quot;:&quot;a&quot;}. Each list entry goes out as its own item.
			itMap.put(
					"json",
					customConfigToJson(list.get(i)).replaceAll("\"",
							"&quot;"));
			ReItem reItem = new ReItem(itMap);
			reItems.add(reItem);
		}

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@xmpp.example");
		reIQ.setFrom(username + "@xmpp.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(reItems);

		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> packetmap,
							List<ReItem> items) {
						if (StrUtil.onSuccess(packetmap, "save_commend_order")) {
							// deleteSearchAll(false) runs before the inserts. An item whose json
							// fails to parse is skipped, so the local store can end up with fewer
							// entries than were sent.
							CustomConfigProvider.getInstance(context)
									.deleteSearchAll(false);
							for (int i = 0; i < items.size(); i++) {
								try {
									CustomConfigProvider
											.getInstance(context)
											.insert(jsonToCustomConfigBean(new JSONObject(
													String.valueOf(items.get(i)
															.getMap()
															.get("json")))));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Message 1 is sent even if some inserts failed, which closes the
							// screen.
							mHandler.sendEmptyMessage(1);
						} else {
							if (packetmap.get("resultCode").equals("-2")) {
								Toast.makeText(context, "连接超时",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "保存失败",
										Toast.LENGTH_LONG).show();
							}
						}

					}
				});

	}

	/**
	 * Sends a delete request for one condition, identified only by its title. It has no
	 * authentication check, and with a null listener its reply is not handled here.
	 */
	protected void delcustomconfig(String title) {
		MainApplication application = MainApplication.getInstance();
		String userid = application.getUserid();
		String username = MainApplication.getUsername();
		// 封装action
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "del_commend_order");
		// 封装下级元素item
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userid);// 用户ID
		itMap.put("title", title);
		ReItem reItem = new ReItem(itMap);

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@xmpp.example");
		reIQ.setFrom(username + "@xmpp.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(reItem);

		XmppConnectionManager.getInstance().doSend(reIQ, null);

	}

	/**
	 * Builds a new adapter over the shared list and binds it, so the ListView reflects the list's
	 * current contents.
	 */
	private void setData() {
		adapter = new CustomListAdapter(context, list, mHandler);
		custom_config_list.setAdapter(adapter);
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Reached after a successful save; the screen closes right after the toast.
			Toast.makeText(context, "订制成功!", Toast.LENGTH_LONG).show();
			finish();
			break;
		case 2:
			// The array was built in requestServer's callback. Parsed entries are appended to
			// list, and a JSONException from any element stops the loop while keeping the entries
			// added so far; setData still runs.
			JSONArray jsonarray = (JSONArray) msg.obj;
			if (jsonarray != null) {
				try {
					if (jsonarray.length() != 0) {
						for (int i = 0; i < jsonarray.length(); i++) {
							list.add(jsonToCustomConfigBean((JSONObject) jsonarray
									.get(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			setData();
			break;
		case 3:
			// Defaults are created only when the list is empty, so a message 3 after data has
			// loaded only rebinds the view.
			if (list.size() == 0) {
				for (int i = 0; i < 3; i++) {
					CustomConfigBean config = new CustomConfigBean();
					config.setRegionid("0");
					config.setProviceid("0");
					config.setProvicename("不限");
					config.setProviceposition("0");
					config.setCityid("0");
					config.setCityname("不限");
					config.setCityposition("0");
					config.setDistictid("0");
					config.setDistictname("不限");
					config.setDistictposition("0");
					config.setFriendscopeid("2");
					config.setFriendscopename("所有（含间接）朋友");
					config.setFriendscopeposition("2");
					config.setCid("12000000");
					config.setBiggercid("12000000");
					config.setBiggercidname("求助助人");
					config.setBiggerposition("12");
					config.setSmallcid("0");
					config.setSmallcidname("不限");
					config.setSmallposition("0");
					config.setKeyword("");
					config.setCounttype("0");
					config.setCountname("不限");
					config.setCountposition("0");
					config.setCount("0");
					config.setIspublic("false");
					config.setUserid("0");
					config.setUsername("0");
					config.setUserposition("0");
					config.setTimegap("0");
					config.setIssearch("0");
					config.setServerid("0");
					// Only the first default entry is selected. The three entries get ids -1, -2
					// and -3 and their titles in order.
					if (i == 0) {
						config.setTitle("我的订制一");
						config.setIsselect("true");
						config.setId(-1l);
					} else if (i == 1) {
						config.setTitle("我的订制二");
						config.setIsselect("false");
						config.setId(-2l);
					} else {
						config.setTitle("我的订制三");
						config.setIsselect("false");
						config.setId(-3l);
					}
					list.add(config);
				}
			}
			setData();
			break;
		case 4:// 同步定制到服务器
			// Message 4 is the only path to saveServer.
			saveServer();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause, so each visible period is recorded
		// once.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before finish so it does not stay open over the previous
				// screen.
				KeyBoardUtils.hidden(CustomConfigListActivity.this);
				finish();
			}
		});
	}

	/**
	 * The local id goes out as "_id" and the server id as "id", which matches how
	 * jsonToCustomConfigBean reads them back. issearch and timegap are always sent as "0". If a
	 * put throws, the error is printed and the partly filled object is still returned.
	 */
	private String customConfigToJson(CustomConfigBean bean) {
		JSONObject object = new JSONObject();
		try {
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
			// The keyword passes through StrUtil.dealString before it is stored; the other fields
			// are copied as they are.
			object.put("keyword", StrUtil.dealString(bean.getKeyword()));
			object.put("issearch", "0");
			object.put("timegap", "0");
			object.put("isselect", bean.getIsselect());
			object.put("id", bean.getServerid());
			object.put("ispublic", bean.getIspublic());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	/**
	 * "ispublic" is optional and defaults to "false". Every other key is required: the first
	 * missing one stops parsing with a JSONException for the caller. timegap and
	 * issearch are always reset to "0".
	 */
	private CustomConfigBean jsonToCustomConfigBean(JSONObject object) throws JSONException {
		CustomConfigBean bean = new CustomConfigBean();
		try {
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
			bean.setTimegap("0");
			bean.setIssearch("0");
			// "id" maps to serverid, and "_id" was read into the local id above, the reverse of
			// customConfigToJson.
			bean.setServerid(object.getString("id"));
			bean.setIsselect(object.getString("isselect"));
			if (object.has("ispublic")) {
				bean.setIspublic(object.getString("ispublic"));
			} else {
				bean.setIspublic("false");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// The exception is rethrown so each caller handles it its own way: handleMessage stops
			// its loop, and saveServer skips that one item.
			throw e;
		}

		return bean;
	}

	public void remove(Message msg) {
		// After a message is handled, any queued messages with the same what are dropped. For
		// example, if two message 4s were queued, saveServer runs once.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued messages are dropped so that no callback reaches a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a finished
	 * activity alive. Once the activity is collected, incoming messages are ignored.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<CustomConfigListActivity> mActivity;

		public CustomHandler(CustomConfigListActivity activity) {
			mActivity = new WeakReference<CustomConfigListActivity>(activity);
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
