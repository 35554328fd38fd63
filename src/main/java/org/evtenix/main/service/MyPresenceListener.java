/*
 * Handles incoming XMPP presence packets for friend requests and friend removals, keeping the
 * local friend tables and the screens in step. A subscribe or subscribed presence that carries a
 * requesttext property has its request text recorded in requestMap. It then triggers an IQ asking
 * the server for the sender's base info. The asynchronous reply stores the sender in the
 * new-friends table and raises a notification when the sender is not on the roster. When the
 * sender is already on the roster, an automatic subscribed reply is sent, the sender is stored as
 * a friend and a first chat message is seeded. An unsubscribe presence deletes the sender's
 * recent-contact, chat-history, friend and new-friend rows, and each outcome ends in a broadcast
 * intent.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.RequestActivity;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.ContactBean;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class MyPresenceListener implements PacketListener {
	private Context context;
	/**
	 * Shared instance created lazily by getInstance, so the context of the first caller is the one
	 * used for every later packet.
	 */
	private static MyPresenceListener instance;
	/**
	 * Pending requests keyed by the sender's user name (the JID part before "@"), with the request
	 * text as the value; insertNewFriend reads the entry and removes it once the row is stored.
	 */
	private Map<String, String> requestMap;

	public MyPresenceListener(Context context) {
		this.context = context;
	}

	/**
	 * Returns the same listener on every call; the context argument only matters on the first
	 * call.
	 */
	public static MyPresenceListener getInstance(Context context) {
		if (null == instance) {
			instance = new MyPresenceListener(context);
		}
		return instance;
	}

	@Override
	public void processPacket(Packet packet) {
		// The cast assumes only presence packets reach this listener; any other packet type would
		// throw ClassCastException here.
		Presence presence = (Presence) packet;
		// 添加好友请求
		if (presence.getType() == Presence.Type.subscribe ||presence.getType()==Presence.Type.subscribed) {
			// The check runs on the serialized XML, so presences without a requesttext property,
			// such as a plain subscribed acknowledgement, leave the method here.
			if (!packet.toXML().contains("<property><name>requesttext</name>")) {
				return;// 不是加好友请求，直接忽略掉
			}
			String pFriendJid = packet.getFrom();
			Roster roster = XmppConnectionManager
					.getConnection(context).getRoster();
			RosterEntry entry = roster.getEntry(pFriendJid);// 在本地好友列表中查找请求方
			//不是好友
			if (entry == null) {// 对方请求加我为好友
				if (null != packet.getProperty("requesttext")) {//获取请求内容
					//收集请求方用户名(key)和请求内容(value)
					addFriendName(packet.getFrom().split("@")[0],String.valueOf(packet.getProperty("requesttext")));
				} else {
					// An absent property stores an empty string rather than letting String.valueOf
					// turn null into the text "null".
					addFriendName(packet.getFrom().split("@")[0], "");
				}
				// isRequest true sends the server reply to insertNewFriend; step "1" is passed
				// through unchanged as the item's step field.
				requestNewFriendInfo(pFriendJid.split("@")[0], "1",true);// 查详细信息
			} else {
				// 请求方已在好友列表中，自动回复同意
				// 收集请求方用户名(key)和请求内容(value)
				addFriendName(packet.getFrom().split("@")[0], "");
				// The reply carries a one-space requesttext, so it holds the property this method
				// filters on.
				Presence response = new Presence(Presence.Type.subscribed);
				response.setProperty("requesttext", " ");
				response.setTo(pFriendJid);
				XmppConnectionManager.getConnection(context).sendPacket(response);
				// isRequest false sends the reply to the friends table and dealNewFriend instead
				// of the new-friends table.
				requestNewFriendInfo(pFriendJid.split("@")[0], "1",false);// 查详细信息
			}

		}
		//删除好友
		if(presence.getType()==Presence.Type.unsubscribe){
			// The user name is the JID local part; for example "alice@host/res" gives "alice".
			String deleteName=packet.getFrom().split("@")[0];
			//删除最近联系人
			CommunicationProvider.getInstance(context).deleteByUsername(MainApplication.getUsername(), deleteName);
			//删除聊天记录
			ChatHistoryProvider.getInstance(context).delete(MainApplication.getUsername(), deleteName);
			//删除好友
			FriendsProvider.getInstance(context).deleteByFriendname(deleteName);
			// A failure while deleting the new-friend row is printed and ignored, so the delete
			// broadcast below is still sent.
			try{
			NewFriendsProvider.getInstance(context).deleteByFriendName(
					deleteName);
			}catch (Exception e) {e.printStackTrace();}
			// 触发删除监听
			Intent deteleIntent = new Intent();
			deteleIntent.setAction("detele_action");
			context.sendBroadcast(deteleIntent);
		}
	}
	
	// 收集请求方用户名(key)和请求内容(value)，已有记录时只用非空内容覆盖
	private void addFriendName(String friendName, String text) {
		if(null ==requestMap){
			requestMap = new ConcurrentHashMap<String, String>();
		}
		// For example, "hi" followed by "" keeps "hi", while a later "hello" replaces it.
		if(!requestMap.containsKey(friendName)){
			requestMap.put(friendName, text);
		}else if (!StrUtil.isEmpty(text)){
			requestMap.put(friendName, text);	
		}
	}
	

	
	
	/**
	 * 添加好友时，请求扩展信息。isRequest为true表示对方请求加我，存入新的朋友表；否则对方已是好友，直接存入好友表
	 * 
	 * @param friendname
	 */
	private void requestNewFriendInfo(final String friendname, String step,final boolean isRequest) {
		// 1.防止断网和未登录情况下误发
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			// When not authenticated nothing is sent, so the request text stays in requestMap
			// until a later request for the same user gets its reply stored.
			return;
		}
		// 2.发送
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "friend_baseinfo");
		ReIQ reIQ = new ReIQ(map, "request",
				ReIQ.ReIQType.friend);
		// The query goes as a GET IQ to a fixed server JID, with action friend_baseinfo and one
		// item holding friendname and step.
		reIQ.setTo("server@xmpp-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("friendname", friendname);
		itMap.put("step", step);
		reIQ.addItem(new ReItem(itMap));
		// The reply is handled later in onResult, which uses the friendname and isRequest captured
		// from this call.
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						// Only a reply whose result map reports success for friend_baseinfo is
						// used; any other reply is dropped without effect.
						if (StrUtil.onSuccess(resultMap, "friend_baseinfo")) {
							List<FriendBean> list = ContactHelper
									.getNewFreindsInfoList(resultItems,
											resultMap);
							// 3.保存
							if (list.size() != 0) {
								// The first reply item supplies the friend id used by both
								// branches below.
								String friendId = (String) resultItems.get(0).getMap().get("friendid");
								if(isRequest){//对方请求加我为好友
									//保存到新的朋友表
									insertNewFriend(friendname, resultItems,friendId);
								}else{
									FriendsProvider.getInstance(context)
										.insert(list);
									//插入首条聊天记录并更新新朋友状态
									dealNewFriend(friendname, friendId);
								}
							}
						}
					}

				});
	}
	/**
	 * 添加新朋友
	 * @param friendname
	 * @param resultItems
	 */
	 private void insertNewFriend(String friendname,
				List<ReItem> resultItems,String friendId) {
			// 4.添加新朋友
			String phone = (String) resultItems.get(0).getMap().get("phonenum");
			String realname = (String) resultItems.get(0).getMap()
					.get("realname");
			String friendicon = (String) resultItems.get(0).getMap()
					.get("icon");
			// The request text gathered by addFriendName becomes both the notification text after
			// the name and the stored description.
			String temp=requestMap.get(friendname);		
			// The home-page marker and the notification happen only the first time this friend id
			// appears; the new-friends row below is inserted either way.
			if (!NewFriendsProvider.getInstance(context)
					.isExistByFrienid(String.valueOf(friendId))) {// 不存在时才提醒
				// 添加好友，主页显示新朋友标识
				MainItemBean tmp = new MainItemBean();
				tmp.setTabid(301);
				tmp.setItem1(10000001);// 固定的新朋友标识
				MainItemProvider.getInstance(context).insert(tmp);
				// 已是好友时通知中显示其备注名，否则显示用户名
				FriendBean bean = FriendsProvider.getInstance(context)
						.getContactByName(friendname);
				if (bean != null) {
					NotifyBuilder.creatNotify(context, friendname, "验证请求",
							UserHelper.ShowFriendName(bean) + "："+temp,
							RequestActivity.class);
				} else {
					NotifyBuilder.creatNotify(context, friendname, "验证请求",
							friendname + "："+temp, RequestActivity.class);
				}
			}
			// 按手机号查询通讯录本地关联信息
			ContactBean addressRelateList = ContactProvider.getInstance(
					context).getAddressBookByPhone(phone);
			// A matching address-book entry replaces the server's real name with the locally
			// stored one.
			if (addressRelateList != null) {
				realname = addressRelateList.getRealname();
			}
			// 5.添加到新的朋友表
			NewFreindBean tmp = new NewFreindBean();
			// Integer.valueOf throws NumberFormatException if the server id is not numeric, which
			// stops the insert and both broadcasts.
			tmp.setFriendid(Integer.valueOf(friendId));
			tmp.setFriendname(friendname);
			tmp.setPhonenum(phone);
			tmp.setRealname(realname);
			tmp.setDescription(temp);
			tmp.setFriendicon(friendicon);
			tmp.setCreatetime(DateUtils.getDate());
			// This row starts with status 3, while dealNewFriend sets a matching row to 2.
			tmp.setStatus(3);							
			NewFriendsProvider.getInstance(context).insertFriendVerify(tmp);							
			//处理保存到新的朋友表后的数据后的操作
			requestMap.remove(friendname);
			// 添加新的朋友表后，触发添加监听
			Intent addFriendIntent = new Intent();
			// Sent only after the row is stored and the map entry removed, so listeners see the
			// new data.
			addFriendIntent.setAction("AddFriend_Action");
			context.sendBroadcast(addFriendIntent);
			// 触发未读消息检查
			Intent checkUnReadIntent = new Intent();
			checkUnReadIntent.setAction("checkUnReadMsg_Action");
			context.sendBroadcast(checkUnReadIntent);
		}

	 /**
		 * 对方已是好友时，插入首条聊天记录和最近联系人，并将新的朋友表及通讯录的状态更新为已同意
		 * @param friendname
		 * @param friendId
		 */
		private void dealNewFriend(String friendname, String friendId) {		
			String myselffriendname = MainApplication.getUsername();
			// The same greeting is used as the first chat message and as the recent contact's last
			// message.
			String content="亲，我们可以聊天了！";
			String time=DateUtils.getDate();
			// 2.添加聊天话题(回应)
			MsgBean msgBean2 = new MsgBean("0", friendname, content,
					time, MsgBean.FROM_TYPE[0], MsgBean.TYPE[3],
					myselffriendname, "time",
					"filepath", "_", "1", "_", "filesize",
					"true");
			List<MsgBean> list = ChatHistoryProvider
					.getInstance(context).getChatMsgByUserName(
							myselffriendname, friendname);
			// Seeding happens only when there is no chat history with this friend yet, so a
			// repeated accept adds nothing twice.
			if (list == null || list.isEmpty()) {// 防止重复添加
				ChatHistoryProvider.getInstance(context).insert(
						msgBean2);
				CommunicationBean bean = new CommunicationBean();
				bean.setType("0");
				bean.setTopic("8");
				bean.setUid("");
				bean.setUsername(myselffriendname);
				bean.setFriendname(friendname);
				bean.setLastmessage(content);
				bean.setCreatetime(DateUtils.getDate());
				bean.setUpdatetime(DateUtils.getDate());
				bean.setStatus("0");
				bean.setRemark("");
				bean.setMaxicode("");
				// The seeded recent contact starts with no unread messages.
				bean.setNewmsgcount(0);
				bean.setNewmucname("");
				CommunicationProvider.getInstance(context)
						.insert(bean);
			}
			// 3.更新新的朋友表和通讯录的状态
			try {
				// Only an existing new-friend row is set to status 2; the address-book entry is
				// then updated through that row's phone number.
				if (NewFriendsProvider.getInstance(context).isExistByFriendname(
						friendname)) {// 存在时才更新
					NewFriendsProvider.getInstance(context)
							.updateStatusByFriendname(friendname,
									2);
							// A non-numeric friendId lands in the NumberFormatException handler
							// and skips the address-book update, but the broadcasts below still
							// fire.
							NewFreindBean newFreindBean = NewFriendsProvider.getInstance(context).getContact(Integer.parseInt(friendId));
							if(newFreindBean!=null){
								String phone = newFreindBean.getPhonenum();
								ContactProvider.getInstance(context).updateRelateStatusByPhone(phone,
										2);
							}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 触发同意监听
			Intent agreeIntent = new Intent();
			agreeIntent.setAction("agree_action");
			context.sendBroadcast(agreeIntent);
			// 触发未读消息检查
			Intent checkUnReadIntent = new Intent();
			checkUnReadIntent.setAction("checkUnReadMsg_Action");
			context.sendBroadcast(checkUnReadIntent);
		}
}
