/*
 * Handles incoming XMPP packets. A packet with an error goes no further; every `ReIQ` packet is
 * published to the application's packet observer. When the action is "notify_list", each carried
 * item is dispatched on its typeid. Each branch parses the item's embedded JSON array and writes
 * rows through the communication, chat history, notify and main item providers, and some branches
 * also send package-scoped broadcasts or a system notification. All provider and broadcast calls
 * go through the one `Context` held by the shared instance, which is set by the first
 * `getInstance` call.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NotifyBean;
import org.evtenix.main.sql.dao.core.NotifyProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 数据包监听器
 */
public class MyPacketListener implements PacketListener {

	/**
	 * Created lazily by the first `getInstance` call and returned by every later one, so all later
	 * callers share the `Context` passed on that first call.
	 */
	private static MyPacketListener instance;

	/**
	 * Supplies the package name that scopes every broadcast, the provider lookups and the
	 * notification builder.
	 */
	private Context context;


	public MyPacketListener(Context context) {

		this.context = context;
	}

	/**
	 * A `context` passed after the first call is ignored, because the existing instance is
	 * returned unchanged.
	 */
	public static MyPacketListener getInstance(Context context) {
		if (instance == null) {
			instance = new MyPacketListener(context);
		}
		return instance;
	}

	@Override
	public void processPacket(Packet packet) {
		// The error details go only into a local map, so an errored packet is neither published to
		// the observer nor parsed for notifications.
		if (packet.getError() != null) {
			Map<String, Object> faimap = new HashMap<String, Object>();
			faimap.put("errorCode", packet.getError().getCode());
			faimap.put("errorMessage", packet.getError().getMessage());
			faimap.put("errorType", packet.getError().getType());
			faimap.put("errorCondition", packet.getError().getCondition());
		} else {
			if (packet instanceof ReIQ) {
				ReIQ reIQ = (ReIQ) packet;
				// Publication happens before the action check, so observers receive every `ReIQ`
				// packet, not only "notify_list" ones.
				MainApplication.getPacketOberser().setPacket(reIQ);
				if ("notify_list".equals(reIQ.getMap().get("action"))) {
					dealNotify(reIQ.getItems());
				}

			}
		}
	}

	/**
	 * Walks every item and picks a branch by comparing the "typeid" attribute as a string. An item
	 * whose typeid matches no branch parses nothing but still triggers the unread-check broadcast
	 * at the end of the loop body. Each branch catches its own parse errors. A bad entry therefore
	 * stops only the rest of that item's array: rows already inserted for earlier entries stay,
	 * and later items are still processed.
	 */
	private void dealNotify(List<ReItem> items) {
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> itemAttribute = items.get(i).getMap();
			// 33511 is a cooperation invitation from a seller. A missing "json" attribute becomes
			// the text "null", which does not parse as a JSON array and lands in the catch.
			if ("33511".equals(itemAttribute.get("typeid"))) {
				try {
					JSONArray array = new JSONArray(
							String.valueOf(itemAttribute.get("json")));
					List<CooperateBean> beans = new ArrayList<>();
					for (int i2 = 0; i2 < array.length(); i2++) {
						JSONObject object = (JSONObject) array.get(i2);
						CooperateBean bean = new CooperateBean();
						bean.setSellername(String.valueOf(object
								.get("sellername")));
						// An empty id string maps to 0; a non-numeric one throws
						// `NumberFormatException`. `object.get` throws `JSONException` when the
						// key is absent. Either exception abandons the remaining entries of this
						// array.
						if (StrUtil.isEmpty(object.get("sellerid").toString())) {
							bean.setSellerid(0);
						} else {
							bean.setSellerid(Integer.valueOf(object.get(
									"sellerid").toString()));
						}
						if (StrUtil.isEmpty(object.get("preferid").toString())) {
							bean.setPreferid(0);
						} else {
							bean.setPreferid(Integer.valueOf(object.get(
									"preferid").toString()));
						}
						if (StrUtil.isEmpty(object.get("cooperid").toString())) {
							bean.setCooperid(0);
						} else {
							bean.setCooperid(Integer.valueOf(object.get(
									"cooperid").toString()));
						}
						bean.setTitle(String.valueOf(object.get("title")));
						bean.setStarttime(String.valueOf(object
								.get("starttime")));
						bean.setEndtime(String.valueOf(object.get("endtime")));
						beans.add(bean);
						
						 // The broadcast is limited to this app's package. Its extras carry the
						 // raw id strings, so an empty cooperid arrives here as "" while the bean
						 // holds 0.
						 Intent notifyIntent = new Intent();
							notifyIntent.setAction("notify_action");
							notifyIntent.setPackage(context.getPackageName());
							notifyIntent.putExtra("invitename", String.valueOf(object.get("sellername")));
							notifyIntent.putExtra("cooperid", String.valueOf(object.get("cooperid").toString()));
							notifyIntent.putExtra("preferid", String.valueOf(object.get("preferid").toString()));
							context.sendBroadcast(notifyIntent);

						String username = MainApplication.getUsername();
						String receiver = String.valueOf(object.get("sellername"));
						String cooperid =String.valueOf(object
								.get("cooperid").toString());
						String preferid = String.valueOf(object
								.get("preferid").toString());
						// Conversation row with topic "8": uid carries the cooperid and remark
						// carries the preferid, and new message count starts at 0.
						CommunicationBean tmp = new CommunicationBean();
						tmp.setType("0");
						tmp.setTopic("8");
						tmp.setUid(cooperid);
						tmp.setUsername(username);
						tmp.setFriendname(receiver);
						tmp.setLastmessage("合作推广协议等待确认");
						tmp.setCreatetime(DateUtils.getDate());
						tmp.setUpdatetime(DateUtils.getDate());
						tmp.setStatus("0");
						tmp.setRemark(preferid);
						tmp.setMaxicode("");
						tmp.setNewmucname("");
						tmp.setNewmsgcount(0);
						CommunicationProvider.getInstance(context).insert(tmp);
						
						// Chat history entry written as if sent by the seller (userName is the
						// seller, receive is the current user). `filePath` and `filesize` are
						// reused to carry cooperid and preferid.
						MsgBean msg = new MsgBean();
						msg.setUserName(receiver);
						msg.setReceive(username);
						msg.setDate(DateUtils.getDate());
						msg.setType(MsgBean.TYPE[7]);
						msg.setMsgstatus("1");
						msg.setFrom(MsgBean.FROM_TYPE[0]);
						msg.setMuc("_");
						msg.setMsg("合作推广协议等待确认      点击查看详情");
						msg.setFilePath(cooperid);
						msg.setFilesize(preferid);
						msg.setFilestatus("0");
						msg.setRemarkmuc("");
						msg.set_id("");
						msg.setTime("");
						ChatHistoryProvider.getInstance(context).insert(msg);
						// Raises a system notification per entry, so an array of three invitations
						// produces three notifications.
						NotifyBuilder.creatNotify(context, String.valueOf(object.get("sellername")), "发来消息", "合作推广协议等待确认", MainActivity.class);
			
					}
				} catch (JSONException | NumberFormatException e) {
					// The exception is only logged; nothing is rolled back.
					e.printStackTrace();
				}
			} else if ("33512".equals(itemAttribute.get("typeid"))) {
				// 33512 reports that an invitation was accepted. Its conversation row uses topic
				// "6" and stores subscribe in `maxicode`. Here the broadcast is sent after the
				// insert and adds a "subscribe" extra.
				try {
					JSONArray array = new JSONArray(
							String.valueOf(itemAttribute.get("json")));
					List<CooperateBean> beans = new ArrayList<>();
					for (int i2 = 0; i2 < array.length(); i2++) {
						JSONObject object = (JSONObject) array.get(i2);
						CooperateBean bean = new CooperateBean();
						if (StrUtil.isEmpty(object.get("commenderid")
								.toString())) {
							bean.setCommenderid(0);
						} else {
							bean.setCommenderid(Integer.valueOf(object.get(
									"commenderid").toString()));
						}
						if (StrUtil.isEmpty(object.get("preferid").toString())) {
							bean.setPreferid(0);
						} else {
							bean.setPreferid(Integer.valueOf(object.get(
									"preferid").toString()));
						}
						if (StrUtil.isEmpty(object.get("cooperid").toString())) {
							bean.setCooperid(0);
						} else {
							bean.setCooperid(Integer.valueOf(object.get(
									"cooperid").toString()));
						}
						bean.setCommendername(String.valueOf(object
								.get("commendername")));
						bean.setAdditional(String.valueOf(object
								.get("additional")));
						bean.setSubscribe(String.valueOf(object.get("subscribe")));
						beans.add(bean);
						
						String inviteName = String.valueOf(object.get("commendername"));
						String cooperid =String.valueOf(object
								.get("cooperid").toString());
						String preferid = String.valueOf(object
								.get("preferid").toString());
						// A missing "subscribe" key throws `JSONException` here, after the bean is
						// built but before any row for this entry is written.
						String subscribe = String.valueOf(object.get("subscribe").toString());
						CommunicationBean tmp = new CommunicationBean();
						tmp.setType("0");
						tmp.setTopic("6");
						tmp.setUid(cooperid);
						tmp.setUsername(MainApplication.getUsername());
						tmp.setFriendname(inviteName);
						tmp.setLastmessage("用户已接受邀请");
						tmp.setCreatetime(DateUtils.getDate());
						tmp.setUpdatetime(DateUtils.getDate());
						tmp.setStatus("0");
						tmp.setRemark(preferid);
						tmp.setMaxicode(subscribe);
						tmp.setNewmucname("");
						tmp.setNewmsgcount(0);
						CommunicationProvider.getInstance(context).insert(tmp);
						
						 Intent notifyIntent = new Intent();
						notifyIntent.setAction("notify_action_33512");
						notifyIntent.setPackage(context.getPackageName());
						notifyIntent.putExtra("invitename", String.valueOf(object.get("commendername")));
						notifyIntent.putExtra("cooperid", String.valueOf(object.get("cooperid").toString()));
						notifyIntent.putExtra("preferid", String.valueOf(object.get("preferid").toString()));
						notifyIntent.putExtra("subscribe", String.valueOf(object.get("subscribe").toString()));
						context.sendBroadcast(notifyIntent);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			} else if ("33401".equals(itemAttribute.get("typeid"))) {
				
				// 33401 to 33404 share one shape: each entry's "message" becomes a `NotifyBean`
				// whose type is the typeid's last digit (1 to 4). Each entry then adds a main item
				// row under tab 302 with item1 10000002 and item2 10000001 to 10000004 to match.
				try {
					JSONArray array = new JSONArray(String.valueOf(itemAttribute
							.get("json")));
					List<NotifyBean> beans = new ArrayList<>();
					for (int i2 = 0; i2 < array.length(); i2++) {
						JSONObject object = (JSONObject) array.get(i2);
						NotifyBean bean = new NotifyBean();
						bean.setContent(String.valueOf(object.get("message")
								.toString()));
						beans.add(bean);
						bean.setType(1);
						// A "time" value that is present but empty falls back to the current date,
						// the same as a missing one.
						if (object.has("time")
								&& !StrUtil.isEmpty(object.getString("time")))
							bean.setTime(object.getString("time"));
						else
							bean.setTime(DateUtils.getDate());
						NotifyProvider.getInstance(context).insert(bean);
						
						MainItemBean tmp = new MainItemBean();
						tmp.setTabid(302);
						tmp.setItem1(10000002);
						tmp.setItem2(10000001);
						// One main item row is inserted per entry, so an array of three messages
						// adds three tab-302 rows.
						MainItemProvider.getInstance(context).insert(tmp);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if("33402".equals(itemAttribute.get("typeid"))){
				// 33402: type 2, and main item item2 is 10000002.
				try {
					JSONArray array = new JSONArray(String.valueOf(itemAttribute
							.get("json")));
					List<NotifyBean> beans = new ArrayList<>();
					for (int i2 = 0; i2 < array.length(); i2++) {
						JSONObject object = (JSONObject) array.get(i2);
						NotifyBean bean = new NotifyBean();
						bean.setContent(String.valueOf(object.get("message").toString()));
						bean.setType(2);
						if(object.has("time")&&!StrUtil.isEmpty(object.getString("time")))
							bean.setTime(object.getString("time"));
						else
							bean.setTime(DateUtils.getDate());
						beans.add(bean);
						NotifyProvider.getInstance(context).insert(bean);
						
						MainItemBean tmp = new MainItemBean();
						tmp.setTabid(302);
						tmp.setItem1(10000002);
						tmp.setItem2(10000002);
						MainItemProvider.getInstance(context).insert(tmp);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if("33403".equals(itemAttribute.get("typeid"))){
				// 33403: type 3, and main item item2 is 10000003.
				try {
					JSONArray array = new JSONArray(String.valueOf(itemAttribute.get("json")));
					List<NotifyBean> beans = new ArrayList<>();
					for (int i2 = 0; i2 < array.length(); i2++) {
						JSONObject object = (JSONObject) array.get(i2);
						NotifyBean bean = new NotifyBean();
						bean.setContent(String.valueOf(object.get("message").toString()));
						bean.setType(3);
						if(object.has("time")&&!StrUtil.isEmpty(object.getString("time")))
							bean.setTime(object.getString("time"));
						else
							bean.setTime(DateUtils.getDate());
						beans.add(bean);
						NotifyProvider.getInstance(context).insert(bean);
						
						MainItemBean tmp = new MainItemBean();
						tmp.setTabid(302);
						tmp.setItem1(10000002);
						tmp.setItem2(10000003);
						MainItemProvider.getInstance(context).insert(tmp);
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if("33404".equals(itemAttribute.get("typeid"))){
				// 33404: type 4, and main item item2 is 10000004.
				try {
					JSONArray array = new JSONArray(String.valueOf(itemAttribute.get("json")));
					List<NotifyBean> beans = new ArrayList<>();
					for (int i2 = 0; i2 < array.length(); i2++) {
						JSONObject object = (JSONObject) array.get(i2);
						NotifyBean bean = new NotifyBean();
						bean.setContent(String.valueOf(object.get("message").toString()));
						bean.setType(4);
						if(object.has("time")&&!StrUtil.isEmpty(object.getString("time")))
							bean.setTime(object.getString("time"));
						else
							bean.setTime(DateUtils.getDate());
						beans.add(bean);
						NotifyProvider.getInstance(context).insert(bean);
						
						MainItemBean tmp = new MainItemBean();
						tmp.setTabid(302);
						tmp.setItem1(10000002);
						tmp.setItem2(10000004);
						MainItemProvider.getInstance(context).insert(tmp);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if("33407".equals(itemAttribute.get("typeid"))){	//通知类
				// Nothing from the entries is stored. A non-empty array adds exactly one tab-302
				// row with item2 10000007, and an empty array ("[]") adds none.
				try {
					JSONArray array = new JSONArray(String.valueOf(itemAttribute.get("json")));
									if(array.length()!=0){							
						MainItemBean tmp = new MainItemBean();
						tmp.setTabid(302);
						tmp.setItem1(10000002);
						tmp.setItem2(10000007);
						MainItemProvider.getInstance(context).insert(tmp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if("33601".equals(itemAttribute.get("typeid"))){	//推荐通知
				try {
					JSONArray array = new JSONArray(String.valueOf(itemAttribute.get("json")));
									for (int i2 = 0; i2 < array.length(); i2++) {
							// getString throws JSONException when cid or commendid is missing. A
							// cid or commendid that is not an integer throws NumberFormatException
							// from parseInt, which is caught below and skips the rest of this item.
							String cid = ((JSONObject)array.get(i2)).getString("cid");
							String commendid = ((JSONObject)array.get(i2)).getString("commendid");
							
							// the millions part of cid selects the item id
							int itemid = 0;
							// Example: cid "3004512" gives 3004512 / 1000000 = 3, so itemid is
							// 10000003. A quotient outside 1 to 12, such as cid "512" giving 0 or
							// "-2000000" giving -2, leaves itemid at 0.
							if(Integer.parseInt(cid)/1000000==1){
								itemid = 10000001;
							} else if(Integer.parseInt(cid)/1000000==2) {
								itemid = 10000002;
							} else if(Integer.parseInt(cid)/1000000==3) {
								itemid = 10000003;
							} else if(Integer.parseInt(cid)/1000000==4) {
								itemid = 10000004;
							} else if(Integer.parseInt(cid)/1000000==5) {
								itemid = 10000005;
							} else if(Integer.parseInt(cid)/1000000==6) {
								itemid = 10000006;
							} else if(Integer.parseInt(cid)/1000000==7) {
								itemid = 10000007;
							} else if(Integer.parseInt(cid)/1000000==8) {
								itemid = 10000008;
							} else if(Integer.parseInt(cid)/1000000==9) {
								itemid = 10000009;
							} else if(Integer.parseInt(cid)/1000000==10) {
								itemid = 10000010;
							} else if(Integer.parseInt(cid)/1000000==11) {
								itemid = 10000011;
							} else if(Integer.parseInt(cid)/1000000==12) {
								itemid = 10000012;
							}
							// A row is inserted only when no tab-405 row exists yet. While one
							// exists, entries are parsed but dropped, so at most the first
							// qualifying entry is kept. The broadcast is sent only when a row was
							// actually inserted.
							MainItemBean mainItemBean = MainItemProvider.getInstance(context).getMainItemByTabid(405);
							if(mainItemBean==null){
								MainItemBean tmp = new MainItemBean();
								tmp.setTabid(405);
								tmp.setItem1(10000005);
								tmp.setItem2(itemid);
								tmp.setItem3(Integer.parseInt(commendid));
								MainItemProvider.getInstance(context).insert(tmp);
								
								Intent intent = new Intent();
								intent.setAction("notify_action_33601");
								intent.setPackage(context.getPackageName());
								context.sendBroadcast(intent);
							}
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			} else if("33701".equals(itemAttribute.get("typeid"))) {
				// 33701 stores "message2" rather than "message", as type 2 with status 0, and
				// keeps the entry's full JSON text. `getString` throws `JSONException` when
				// "message2" is missing.
				try {
					JSONArray array = new JSONArray(String.valueOf(itemAttribute.get("json")));
					List<NotifyBean> beans = new ArrayList<>();
					for (int i2 = 0; i2 < array.length(); i2++) {
						JSONObject obj = (JSONObject) array.get(i2);
						String message2 = obj.getString("message2");
						NotifyBean bean = new NotifyBean();
						bean.setContent(message2);
						bean.setType(2);
						if(obj.has("time")&&!StrUtil.isEmpty(obj.getString("time")))
							bean.setTime(obj.getString("time"));
						else
							bean.setTime(DateUtils.getDate());
						bean.setStatus(0);
						bean.setJson(obj.toString());
						beans.add(bean);
						NotifyProvider.getInstance(context)
								.insert(bean);
						
						MainItemBean tmp = new MainItemBean();
						tmp.setTabid(302);
						tmp.setItem1(10000002);
						tmp.setItem2(10000002);
						// Uses the same tab-302 row shape as 33402 (item2 10000002).
						MainItemProvider.getInstance(context).insert(tmp);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent outside the try, so it goes out even when parsing failed part-way. It
				// carries the raw "json" attribute text, which is "null" if the attribute is
				// absent.
				Intent notifyIntent = new Intent();
				notifyIntent.setAction("notify_action_33701");
				notifyIntent.setPackage(context.getPackageName());
				notifyIntent.putExtra("json",
						String.valueOf(itemAttribute.get("json"))
						);
				context.sendBroadcast(notifyIntent);
			}
			// Reached for every item, whether its typeid matched, its branch succeeded or its
			// exception was caught, so one "notify_list" packet with n items sends n of these
			// broadcasts.
			Intent checkUnReadIntent = new Intent();
			checkUnReadIntent.setAction("checkUnReadMsg_Action");
			checkUnReadIntent.setPackage(context.getPackageName());
			context.sendBroadcast(checkUnReadIntent);
		}
	}

}
