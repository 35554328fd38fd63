/*
 * Keeps the local friend, new-friend, chat-list and followed-public-account tables in step with
 * the server over XMPP. Each request method builds a ReIQ GET addressed to the server JID, with an
 * action name and one item carrying the user id, and sends it through XmppConnectionManager. The
 * reply is handled later in an onPacketListener callback. getFriendCount and getPublicCount only
 * ask for a count, and they call requestFriendsInfo or requestPublicInfo when that count differs
 * from the local row count, so they are the cheap entry points. Every provider lookup and
 * broadcast uses the single Context held by the shared instance.
 */
package org.evtenix.xmpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.ContactBean;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.core.PublicName;
import org.evtenix.main.sql.dao.core.PublicNameProvider;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class XmppFriendTask {
	
	
	/**
	 * Read inside the reply callbacks, which run after the request method has already returned.
	 */
	private Context context;
	
	
	private static XmppFriendTask INSTANCE ;
	
	
	
	/**
	 * Creates the instance on the first call. Later calls return that same instance and ignore
	 * their context argument, so the Context passed first is the one kept.
	 */
	public static XmppFriendTask getInstance(Context context){
		if(INSTANCE==null){
			INSTANCE = new XmppFriendTask(context);
		} 
		return INSTANCE;
	}
	
	private XmppFriendTask(Context context){
		this.context=context;
	}
	
	
		
    /**
     * Fetches the full friend list and rebuilds local state from it, in this order: replace the
     * friends table, add new-friend rows for relation -2, prune new-friend rows with status 2 or 4
     * whose friend is gone, then drop chat entries for non-friends. username is used only in that
     * last deletion.
     */
    @SuppressLint("DefaultLocale")
	public void requestFriendsInfo(final String userId,final String username) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "friends_update");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
        reIQ.setTo("server@"+BaseConstant.SERVER_NAME);
        reIQ.setType(IQ.Type.GET);


        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", userId);
        reIQ.addItem(new ReItem(itMap));

        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

            @SuppressLint("DefaultLocale")
			@Override
            public void onResult(Map<String, Object> packetmap, List<ReItem> items) {
                // Local data changes only when StrUtil.onSuccess accepts the reply for this
                // action; any other reply leaves everything untouched.
                if (StrUtil.onSuccess(packetmap,"friends_update")) {
                    List<FriendBean> friendbeans = ContactHelper.getFreindsInfoList(items,packetmap);

                    // An empty list keeps the old friends table, so an empty reply cannot wipe
                    // local friends. The loop then does nothing, but the two pruning passes below
                    // still run against the existing table.
                    if (!friendbeans.isEmpty()) {
                    	// 首先以好友的信息为准  先更新数据在说!!
                    	// 删除本地的好友数据
                    	FriendsProvider.getInstance(context).deleteAll();
                    }

                    for (int i = 0; i < friendbeans.size(); i++) {
                        FriendBean fidinfo = friendbeans.get(i);
                        
                        // getRelate() is dereferenced directly, so each FriendBean built by
                        // ContactHelper must carry a non-null relation code. The subscribed
                        // presence goes out before the local insert and the contact update.
                        if(fidinfo.getRelate().equals("-3")){//接受了别的好友邀请
                        	
                        	XmppConnectionManager.getInstance().sendPrecese(fidinfo.getFriendname(), Presence.Type.subscribed);
                        	FriendsProvider.getInstance(context).insertFriendBean(fidinfo);
                        	
                        	//对应  ContactBean 中状态为2  就是默认的友信的号
                        	ContactProvider.getInstance(context).updateRelateStatusByPhone(fidinfo.getPhonenum(),2);
                        	Intent agreeIntent = new Intent();
                        	agreeIntent.setAction("agree_action");
                        	context.sendBroadcast(agreeIntent);
                        }
                        
                        // Relations 2, 3 and 4 are stored as plain friends. -3 was already
                        // inserted above, and -2 goes only to the new-friend table, so no bean is
                        // inserted twice. Any other code is not stored.
                        if(fidinfo.getRelate().equals("2")||fidinfo.getRelate().equals("3")||fidinfo.getRelate().equals("4"))
                        	FriendsProvider.getInstance(context).insertFriendBean(fidinfo);
                        // 主动增加的好友
                        if (fidinfo.getRelate().equals("-2")) {
                            // Stays null unless a pending request exists for this friend id with a
                            // non-empty description. A lookup that throws is logged and also
                            // leaves it null. The existence check is by id, but the fetch is by
                            // friend name.
                            String temp = null;
                            // 如果创建好友申请时添加了个人说明的话取出之
                            if (NewFriendsProvider.getInstance(context).isExistByFrienid(
                                    String.valueOf(fidinfo.getFriendid()))) {
                                try {
                                    NewFreindBean newFreindsBean = NewFriendsProvider
                                            .getInstance(context)
                                            .getContactByFriendName(fidinfo.getFriendname());
                                    if (newFreindsBean != null
                                            && !StrUtil.isEmpty(newFreindsBean.getDescription()))
                                        temp = newFreindsBean.getDescription();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // 判断被添加的好友是否在通讯录中存在
                            String realname;
                            // Display name priority: the address-book name matched by phone, else
                            // the server's realname, else the account name. Example: with no
                            // address-book match and an empty realname, the row shows
                            // fidinfo.getFriendname().
                            ContactBean addressRelateList = ContactProvider.getInstance(context)
                                    .getAddressBookByPhone(fidinfo.getPhonenum());
                            if (addressRelateList != null) {
                                // 本地的用户名
                                realname = addressRelateList.getRealname();
                            } else {
                                if (StrUtil.isEmpty(fidinfo.getRealname())) {
                                    realname = fidinfo.getFriendname();
                                } else {
                                    realname = fidinfo.getRealname();
                                }
                            }
                            NewFreindBean newFreindBean = new NewFreindBean();
                            newFreindBean.setFriendid(fidinfo.getFriendid());
                            newFreindBean.setFriendname(fidinfo.getFriendname());
                            newFreindBean.setPhonenum(fidinfo.getPhonenum());
                            newFreindBean.setRealname(realname);
                            newFreindBean.setDescription(temp);
                            newFreindBean.setCreatetime(DateUtils.getDate());
                            // Status 3 is outside the 2/4 set pruned below. These rows therefore
                            // survive cleanup even though -2 friends are never put in the friends
                            // table.
                            newFreindBean.setStatus(3);//对方
                            newFreindBean.setFriendicon(fidinfo.getIcon());
                            
                            NewFriendsProvider.getInstance(context).insertFriendVerify(newFreindBean);
                            
                            // Sent once per -2 entry, so a reply with three new requests
                            // broadcasts three times.
                            Intent checkUnReadIntent = new Intent();
                            checkUnReadIntent.setAction("checkUnReadMsg_Action");
                            context.sendBroadcast(checkUnReadIntent);
                        }
                    }
                    // 以获取到到好友信息为准  更新本地的
                    List<NewFreindBean> newFriendsList = NewFriendsProvider.getInstance(context).getAll();
                    // Runs after the friends table has been rebuilt, so isFriendExists sees the
                    // new list rather than the deleted one.
                    if(!newFriendsList.isEmpty()){
                        Iterator<NewFreindBean> iterator = newFriendsList.iterator();
                        while (iterator.hasNext()) {
                        	NewFreindBean friendbean =  iterator.next();
                        	//状态为2或4的  就去判断好友中间是否含有  如果没有则 删除
                        	if(friendbean.getStatus()==2||friendbean.getStatus()==4){
                        		// The existence check lowercases the name, while the delete below
                        		// uses the name exactly as stored in the new-friend row. A delete
                        		// that throws is logged, and the loop continues.
                        		if(!FriendsProvider.getInstance(context).isFriendExists(friendbean.getFriendname().toLowerCase())){
                        			try {
										NewFriendsProvider.getInstance(context).deleteByFriendName(friendbean.getFriendname());
                        			} catch (Exception e) {
										e.printStackTrace();
									}
                        		}
                        	}
                        }
                    }
                    // 删除聊天列表中 好友列表里已不存在的好友
                    List<CommunicationBean> tmp = CommunicationProvider.getInstance(context).getChatListAll();
                    // Each chat entry whose friend name is absent from the rebuilt friends table
                    // is deleted for this username. A null or empty chat list skips the step.
                    if(tmp!=null && !tmp.isEmpty()){
                        Iterator<CommunicationBean> it = tmp.iterator();
                        while(it.hasNext()){
                        	CommunicationBean bean = it.next();
                        	if(!FriendsProvider.getInstance(context).isFriendExists(bean.getFriendname().toLowerCase()))
                        		CommunicationProvider.getInstance(context).deleteByUsername(username,bean.getFriendname());
                        }
                    }
                }
            }

        });

    }
    
    
    
    /**
     * Fetches the followed public accounts, passes them to PublicNameProvider.insert and
     * broadcasts public_attention. The reply is accepted on a matching action alone, without the
     * onSuccess check used for friends, and nothing is deleted here first.
     */
    public void requestPublicInfo(final String uid){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "attention_list");
        ReIQ reIQ = new ReIQ(map, "request",ReIQ.ReIQType.account);
        reIQ.setTo("server@"+BaseConstant.SERVER_NAME);
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", uid);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
			    // Putting the literal first means a reply with no action key is simply ignored
			    // instead of failing.
			    if("attention_list".equals(resultMap.get("action"))){
			    	List<PublicName> beans = ContactHelper.getPublicInfo(resultItems,resultMap);
			    	PublicNameProvider.getInstance(context).insert(beans);
			    	Intent intent = new Intent();
			    	intent.setAction("public_attention");
			    	context.sendBroadcast(intent);
			    }
			}
		});
    }
    
    
    /**
     * Asks the server for the friend count and calls requestFriendsInfo only when that count
     * differs from FriendsProvider.getCount(). It returns at once, sending nothing, when the
     * network is unavailable or the connection is not authenticated.
     */
    public void getFriendCount(final String userId,final String username){
    	
    	if (!(NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isAuthenticated())) return;
    	
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "search_friend_count");
        ReIQ reIQ = new ReIQ(map, "request",ReIQ.ReIQType.friend);
        reIQ.setTo("server@"+BaseConstant.SERVER_NAME);
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", userId);
        reIQ.addItem(new ReItem(itMap));
        
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				
				// The size guard keeps get(0) from failing on an empty item list. The count is
				// read as a String from the first item's map.
				if (StrUtil.onSuccess(resultMap, "search_friend_count") && resultItems.size() != 0){
                    String count = (String)resultItems.get(0).getMap().get("count");
                    
                    // Example: a server count of 12 against 10 local rows triggers a full refresh,
                    // while 12 against 12 does nothing. A count that does not parse is logged and
                    // the refresh is skipped.
                    try {
                    	// 好友数量不一致时要重新获取好友信息
						if( FriendsProvider.getInstance(context).getCount()!=Long.valueOf(count)){
							// Issued from inside this callback, so the full list arrives later
							// through a second listener.
							requestFriendsInfo(userId,username);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    /**
     * Follows the same pattern as getFriendCount for public accounts. It requires only
     * isConnected, not isAuthenticated, and compares against PublicNameProvider.getCount().
     */
    public void getPublicCount(final String uid) {
    	if (!(NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isConnected())) return;
    	Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "attention_count");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
        reIQ.setTo("server@"+BaseConstant.SERVER_NAME);
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", uid);
        reIQ.addItem(new ReItem(itMap));
        XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
			    if("attention_count".equals(resultMap.get("action"))&&resultItems.size()!=0){
			    	String count = (String) resultItems.get(0).getMap().get("count");
			    	try {
						// A mismatch in either direction, more or fewer local rows, triggers
						// requestPublicInfo.
						if(PublicNameProvider.getInstance(context).getCount()!=Long.valueOf(count))
							requestPublicInfo(uid);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
			    }
			}
		});
	}

}
