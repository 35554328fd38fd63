/*
 * Logs the last recorded account into the XMPP connection and reports each outcome to an optional
 * Handler as a LOGIN/CONNECTED code, while broadcasting the online state. The class is a
 * singleton: start() checks the network, the stored account and the connection, then runs a
 * Mythread that calls reConnected while holding the instance lock. reConnected connects, logs in
 * and retries after errors. On success it sends the notify-list IQ and calls getOfflineMsg, which
 * stores each offline message, queues voice records for a background download through down_file,
 * and ends with stop(). stop() resets the counters so that a later start() can begin again.
 */
package org.evtenix.main.start;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.service.NotifyBuilder;
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class LoginTask {
	
	private static final String TAG = "LoginTask";
	
	/**
	 * Result codes sent through handler.sendEmptyMessage. CONNECTED_FIVECOUNT is sent when the
	 * retry counter in reConnected reaches 10.
	 */
	public static final int NETWORK_UNVAILABLE = 272;
	public static final int ACCOUNT_ISNULL = 273;
	public static final int CONNECTED_ISNULL = 274;
	public static final int CONNECTED_ISAUTH = 275;
	public static final int CONNECTED_FAILED = 276;
	public static final int CONNECTED_ALREADY = 277;
	public static final int ACCOUNT_INCORRECT =278;
	public static final int CONNECTED_FIVECOUNT =279;
	public static final int LOGIN_SUCCES = 280;
	public static final int OFFLINE_COMPETE=281;
	
	
	/**
	 * Pause in milliseconds before reConnected retries after an XMPP error, an unknown host or any
	 * other outer exception.
	 */
	public static final long RECONNECTED_TIME = 4000;
	public static final int TIME_OUT = 16000;
	
	/**
	 * Counts reConnected calls in the current retry chain; only stop() and the limit check reset
	 * it.
	 */
	private volatile int count = 0;
	/**
	 * Read once by Mythread.run and passed down as a parameter, so setAllowed does not change a
	 * retry chain already running.
	 */
	private volatile boolean reconnetedAllowed = true;
	private Context context;
	private Handler handler;
	private static LoginTask instance;
	/**
	 * Set at the start of reConnected and cleared only by stop(); while it is true, Mythread.run
	 * skips the login.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Last login thread started by start(); stop() interrupts it and drops the reference.
	 */
	private static Thread loginthread;
	private Mythread mythread;
	/**
	 * Number of login threads started since the last stop(); start() launches no thread once this
	 * reaches 5.
	 */
	private int threadCount = 0;
	
	/**
	 * Voice-record messages gathered by getOfflineMsg, shared by all callers and emptied in its
	 * finally block.
	 */
	private static List<MsgBean> recordList;
	
	private LoginTask(Context context){
		this(context,null);
	}
	
	private LoginTask(Context context,Handler handler){
		this.handler = handler;
		this.context = context;
	}
	
	/**
	 * The first call fixes the context and handler for good; later calls return that instance even
	 * if they pass a different handler.
	 */
	public static LoginTask getInstance(Context context ,Handler handler){
		if(instance == null){
			instance = new LoginTask(context,handler);
			if (recordList==null) {recordList = new ArrayList<MsgBean>();}
		}
		return instance;
	}
	
	public static LoginTask getInstance(Context context){
		return getInstance(context,null);
	}
	
	/**
	 * Checks run in order: no context does nothing, no network, no stored account, no connection,
	 * already authenticated, and only then a login thread is started.
	 */
	public void start(){
		if(context==null){
			return;
		}
		
		
		/* 网络不可用 */
		if(!NetWorkUtils.isNetworkAvailable(context)){
				// Reconnection is disabled on the connection's configuration before disconnecting,
				// so the connection does not retry while offline.
				if(handler!=null)
					handler.sendEmptyMessage(NETWORK_UNVAILABLE);
				sendOnlineBroadCast(context,false);
				XmppConnectionManager.getConnection(context).getConfiguration().setReconnectionAllowed(false);
				XmppConnectionManager.getConnection(context).disconnect();
				stop();
		}else{
			/*网络可用*/
			LoginBean bean = LoginRecordProvider.getInstance(context).getLastLogin();
			// No last-login record means there are no credentials, so the task reports
			// ACCOUNT_ISNULL and stops.
			if(bean == null){
				/* 用户为空 */
				if(handler!=null)
					handler.sendEmptyMessage(ACCOUNT_ISNULL);
				sendOnlineBroadCast(context,false);
				XmppConnectionManager.getConnection(context).disconnect();
				stop();
			}else{
				if(XmppConnectionManager.getConnection(context) == null){
					/* 服务器连接为空 */
					if(handler!=null)
						handler.sendEmptyMessage(CONNECTED_ISNULL);
					sendOnlineBroadCast(context,false);
					if(XmppConnectionManager.getConnection(context) != null)
						XmppConnectionManager.getConnection(context).disconnect();
					stop();
				}else if(XmppConnectionManager.getConnection(context).isAuthenticated()){
					/* 用户已登录*/
					sendOnlineBroadCast(context,true);
					if(handler!=null){
						handler.sendEmptyMessage(LOGIN_SUCCES);
						handler.sendEmptyMessage(CONNECTED_ALREADY);
						handler.sendEmptyMessage(CONNECTED_ISAUTH);
						
					}
					sendOnlineBroadCast(context, true);
					stop();
				}else{
					//登录
					if(mythread==null || mythread.bean!=bean){
						// The runnable is reused while the stored bean is the same object,
						// compared by reference, and rebuilt when a different bean is returned.
						mythread = instance.new Mythread(bean);
					}
					// A new Thread wraps the runnable on every call. With threadCount at 5 it is
					// created but never started until stop() resets the counter.
					loginthread = new Thread(mythread);
					try {
						if(threadCount<5){
							loginthread.start();
							threadCount++;
						}
					} catch (Exception e) {e.printStackTrace();}
				}
			}
		}
	}
	
	public void stop(){
		count = 0;
		isRunning = false;
		
		// Broadcasts the real state: online only when a connection exists and is authenticated.
		sendOnlineBroadCast(context,XmppConnectionManager.getConnection(context)!=null && XmppConnectionManager.getConnection(context).isAuthenticated());
		
		if(loginthread!=null){
			if(!loginthread.isInterrupted())
			loginthread.interrupt();
			loginthread = null;
		}
		threadCount = 0;
	}
	
	public void setAllowed(boolean allowed){
		reconnetedAllowed = allowed;
	}
	
	/**
	 * Runnable for the login thread; it holds the account to log in with.
	 */
	private class Mythread implements Runnable{
		private LoginBean bean;
		
		public Mythread(LoginBean bean){
			this.bean = bean;
		}
		
		@Override
		public void run() {
			// Skips the login when one is already marked running; otherwise reConnected runs under
			// the instance lock.
			if(!isRunning)
			synchronized(instance){
				reConnected(context,handler,reconnetedAllowed,bean);
			}
		}
	}

	/**
	 * Connects and logs in with the given account, then sends the success codes, or reports a
	 * failure, or calls itself again after a pause. Each return path that ends the attempt calls
	 * stop().
	 */
	private void reConnected(Context context,Handler handler,boolean reconnetedAllowed,LoginBean bean){
		isRunning = true;
		if(reconnetedAllowed){
			count++;
			// With retries allowed, the counter rises on each recursive call: calls 1 to 9
			// proceed, and on call 10 it resets to 0, sends CONNECTED_FIVECOUNT and stops.
			if(count>=10){
				count = 0;
				if(handler!=null)
				handler.sendEmptyMessage(CONNECTED_FIVECOUNT);
				XmppConnectionManager.getConnection(context).disconnect();
				stop();
				return;
			}
		}
		try {
			// The connect is tried twice. A failed first attempt resets the manager's connection,
			// and a failed second attempt reports CONNECTED_FAILED.
			if(!XmppConnectionManager.getConnection(context).isConnected()){
				try{
					XmppConnectionManager.getConnection(context).connect();
				}catch(Exception e){
					XmppConnectionManager.getInstance().reset(context);
				}
				if(!XmppConnectionManager.getConnection(context).isConnected()){

					try{
						XmppConnectionManager.getConnection(context).connect();
					}catch(Exception e){
						e.printStackTrace();
						XmppConnectionManager.getInstance().reset(context);	
						
						sendOnlineBroadCast(context,false);
						
						if (handler != null) {
							handler.sendEmptyMessage(CONNECTED_FAILED);
						}
						XmppConnectionManager.getConnection(context).disconnect();
						stop();
						return;
					}
				}
			}
			// Login failures are handled here so that they do not reach the outer catch.
			try{
				XmppConnectionManager.getConnection(context).login(bean.getUsername(), bean.getPassword());
			}catch(Exception e){
				e.printStackTrace();
				// An IllegalStateException is treated as success if the connection is still up;
				// otherwise the connection is reset, and after 5 s and a disconnect, the login is
				// retried.
				if(e instanceof IllegalStateException){
					sendOnlineBroadCast(context,true);
					
					if(XmppConnectionManager.getConnection(context).isConnected()){
						XmppConnectionManager.getInstance().sendPrecese(null, null);
						if(handler!=null){
							handler.sendEmptyMessage(LOGIN_SUCCES);
							handler.sendEmptyMessage(CONNECTED_ALREADY);
						}
						notifyListRequest(context);
						stop();
						return;
					}else{
						XmppConnectionManager.getInstance().reset(context);
						try {
							Thread.sleep(5000);
						} catch (Exception e1) {
							e1.printStackTrace();
						} 
						XmppConnectionManager.getConnection(context).disconnect();
						reConnected(context,handler,reconnetedAllowed,bean);
						return;
					}
				}else{
					XmppConnectionManager.getInstance().reset(context);
					sendOnlineBroadCast(context,false);
					// A missing XMPPError gives code 0. Codes 401 and 403 are reported as
					// ACCOUNT_INCORRECT and anything else as CONNECTED_FAILED; for example, code
					// 500 gives CONNECTED_FAILED.
					XMPPError loginError = e instanceof XMPPException ? ((XMPPException)e).getXMPPError() : null;
					int loginCode = loginError!=null ? loginError.getCode() : 0;
					if(handler!=null)
						handler.sendEmptyMessage(loginCode==401||loginCode==403 ? ACCOUNT_INCORRECT : CONNECTED_FAILED);
					stop();
					return;
				}
			}
			// Success path: broadcast, save the login record, request the notify list, then fetch
			// offline messages. getOfflineMsg calls stop(), so the running flag is cleared here.
			sendOnlineBroadCast(context,true);
			if(handler!=null)
			handler.sendEmptyMessage(LOGIN_SUCCES);
			// A fresh bean carrying only username and password is passed to the provider, so only
			// those fields reach the login-status update.
			LoginBean tmp = new LoginBean();
			tmp.setUsername(bean.getUsername());
			tmp.setPassword(bean.getPassword());
			LoginRecordProvider.getInstance(context).updateLoginStatusAndPassword(tmp);
			notifyListRequest(context);
			getOfflineMsg(XmppConnectionManager.getConnection(context),context,handler);
			
			//获取服务器外网ip信息
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String ip = NetWorkUtils.getIpAddress("chat-server.example");
						((MainApplication)context.getApplicationContext()).setIPAdress(ip);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					
				}
			}).start();
		} catch (Exception e1) {
			// Reached for exceptions not caught by the inner blocks. The connection is reset
			// first, and the error type then decides between a retry, ACCOUNT_INCORRECT or
			// CONNECTED_FAILED.
			e1.printStackTrace();
			XmppConnectionManager.getInstance().reset(context);
			if(e1 instanceof XMPPException){
				XMPPException xe = (XMPPException)e1;
				XMPPError error = xe.getXMPPError();
				int errorCode = 0;
				if(error!=null){
					errorCode = error.getCode();
				}
				// XMPP errors other than 401 and 403 are retried only when their code is positive.
				// With code 0 no branch runs and no code is sent.
				if(errorCode!=401&&errorCode!=403){
					if(errorCode>0){
						sendOnlineBroadCast(context,false);

						// Uses the parameter copied when the thread began, not the field.
						if(!reconnetedAllowed){
							if (handler != null) {
								handler.sendEmptyMessage(CONNECTED_FAILED);
							}
							stop();
						}else{
							try {
								Thread.sleep(RECONNECTED_TIME);
							} catch (InterruptedException e) {e.printStackTrace();}
							reConnected(context,handler,reconnetedAllowed,bean);
						}
					}
				}else{
					sendOnlineBroadCast(context,false);

					if(handler!=null)
					handler.sendEmptyMessage(ACCOUNT_INCORRECT);
					stop();
				}
			}else if(e1 instanceof UnknownHostException){
				// An unknown host follows the same retry-or-fail rule as a positive XMPP error
				// code.
				sendOnlineBroadCast(context,false);
				
				if(!reconnetedAllowed){
					if (handler != null) {
						handler.sendEmptyMessage(CONNECTED_FAILED);
					}
					stop();
				}else{
					try {
						Thread.sleep(RECONNECTED_TIME);
					} catch (InterruptedException e) {e.printStackTrace();}
					reConnected(context,handler,reconnetedAllowed,bean);
				}
			}else{
				// Any other exception also follows the retry-or-fail rule.
				sendOnlineBroadCast(context,false);
				
				if(!reconnetedAllowed){
					if (handler != null) {
						handler.sendEmptyMessage(CONNECTED_FAILED);
					}
					stop();
				}else{
					try {
						Thread.sleep(RECONNECTED_TIME);
					} catch (InterruptedException e) {e.printStackTrace();}
					reConnected(context,handler,reconnetedAllowed,bean);
				}
			}
		}
	}
	/**
	 * 离线通知逻辑方法
	 */
	public void notifyListRequest(Context context){
		// Builds a GET IQ with action notify_list and one item holding the current user id, then
		// sends it through the connection manager.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("action", "notify_list");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.request);
		reIQ.setTo("server@chat-server.example");
		reIQ.setType(IQ.Type.GET);
		Map<String,Object> itMap = new HashMap<String,Object>();
		itMap.put("uid", ((MainApplication)context.getApplicationContext()).getUserid());
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, null);
	}
	
	/**
	 * Announces the online state as the boolean extra isonline on the netremind_action broadcast.
	 */
	private void sendOnlineBroadCast(Context context,boolean isonline){
		Intent intent = new Intent();
		intent.setAction("netremind_action");
		intent.putExtra("isonline", isonline);
		context.sendBroadcast(intent);
	}
	//获取离线消息
	@SuppressWarnings("deprecation")
	public void getOfflineMsg(Connection connection,Context context,Handler handler){
		// Reads the server's offline messages and stores each by type. The server copies are
		// deleted only after the whole loop succeeds.
		OfflineMessageManager offlineManager = new OfflineMessageManager(connection);
		try {
			// The finally block below still runs after this return, so the presence,
			// OFFLINE_COMPETE and stop() are issued a second time.
			if(offlineManager.getMessageCount()<=0){
				sendOnlineBroadCast(context,true);
				XmppConnectionManager.getInstance().sendPrecese(null, null);
				if(handler!=null)
					handler.sendEmptyMessage(OFFLINE_COMPETE);
				instance.stop();
				return;
			}
			Iterator<Message> it = offlineManager.getMessages();
			String username = MainApplication.getUsername();
			while (it.hasNext()) {
				Message message = it.next();
				// Keeps the local part of the sender address; for example, user1@host/res gives
				// user1.
				String fromUser = message.getFrom().split("@")[0];
				// Bodies without the two characters {" are plain text; all others go through
				// MsgBean.analyseMsgBody as custom messages.
				if(!message.getBody().contains("{\"")){
					//普通消息
					MsgBean MsgBeanEntity = new MsgBean();
					MsgBeanEntity.setFrom("IN");
					MsgBeanEntity.setType("normal");
					MsgBeanEntity.setDate(DateUtils.getDate());
					MsgBeanEntity.setMsg(message.getBody());
					MsgBeanEntity.setReceive(username);
					MsgBeanEntity.setUserName(fromUser);
					MsgBeanEntity.setTime("时间");
					// The plain text is wrapped in a bean, then serialized and parsed again, so it
					// is stored in the same form as custom messages.
					MsgBean msgBean = MsgBean.analyseMsgBody(MsgBeanEntity.toString());
					
					if(msgBean!=null)
					ChatHistoryProvider.getInstance(context).insert(msgBean);
					//插入通讯消息
					CommunicationBean bean = new CommunicationBean();
					bean.setType("0");
					bean.setTopic("8");
					bean.setUid("");
					bean.setUsername(username);
					bean.setFriendname(fromUser);
					bean.setLastmessage(msgBean.getMsg());
					bean.setCreatetime(msgBean.getDate());
					bean.setUpdatetime(msgBean.getDate());
					bean.setStatus("0");
					bean.setRemark("");
					bean.setMaxicode("");
					bean.setNewmsgcount(0);
					bean.setNewmucname("");
					
					CommunicationProvider.getInstance(context).insert(bean);
				}else{
					
					//自定义消息
					MsgBean msgBean = MsgBean.analyseMsgBody(message.getBody());
					if(msgBean!=null){
						// Voice records are only queued here. They are downloaded and stored after
						// the loop, in the finally block.
						if (msgBean.getType().equals("record")) {
							addRecordMsg(msgBean);
							LogUtils.i(TAG, msgBean.toString());
							continue;
						}
						LogUtils.i(TAG, "-----"+msgBean.toString());
							
						if(msgBean.getType().equals("verify")){
							//插入通讯消息
							CommunicationBean bean = new CommunicationBean();
							bean.setType("0");
							bean.setTopic("3");
							bean.setUid("");
							bean.setUsername(username);
							bean.setFriendname(fromUser);
							bean.setLastmessage(msgBean.getMsg());
							bean.setCreatetime(msgBean.getDate());
							bean.setUpdatetime(msgBean.getDate());
							bean.setStatus("0");
							bean.setRemark("");
							bean.setMaxicode("");
							bean.setNewmsgcount(0);
							bean.setNewmucname("");
							
							CommunicationProvider.getInstance(context).insert(bean);
						}else if(msgBean.getType().equals("cooperdetail_check")){
							
							//插入通讯消息
							CommunicationBean bean = new CommunicationBean();
							bean.setType("0");
							bean.setTopic("8");  //合作协议审阅topic
							bean.setUid("");
							bean.setUsername(username);
							bean.setFriendname(fromUser);
							bean.setLastmessage("合作推广协议审阅!");
							bean.setCreatetime(msgBean.getDate());
							bean.setUpdatetime(msgBean.getDate());
							bean.setStatus("0");
							bean.setRemark(msgBean.getMsg());
							bean.setMaxicode("");
							bean.setNewmsgcount(0);
							bean.setNewmucname("");
							CommunicationProvider.getInstance(context).insert(bean);
							
							//临时的聊天记录
							MsgBean msg = new MsgBean();
							msg.setReceive(username);
							msg.setUserName(fromUser);
							msg.setDate(DateUtils.getDate());
							msg.setType(MsgBean.TYPE[6]);
							msg.setMsgstatus("1");
							msg.setFrom(MsgBean.FROM_TYPE[0]);
							msg.setMuc("_");
							msg.setMsg("合作推广协议审阅    点击查看详情");
							msg.setFilePath(msgBean.getMsg());
							msg.setFilesize("");
							msg.setFilestatus("");
							msg.setRemarkmuc("");
							msg.set_id("");
							msg.setTime("");
							// If the first insert returns -1, it is tried once more.
							if(ChatHistoryProvider.getInstance(context).insert(msg)==-1){
								ChatHistoryProvider.getInstance(context).insert(msg);
							}			
							
							Intent commuIntent = new Intent();
							commuIntent.setAction("CooperDetailCheck_Action");
							commuIntent.putExtra("coopermsg",msgBean.getMsg());
							context.sendBroadcast(commuIntent);
							
							NotifyBuilder.creatNotify(context, fromUser,"发来消息", "合作推广协议等待审阅!",MainActivity.class);
							// Moves on to the next message at once. The shared notifications after the
							// type switch are not sent for this message.
							continue;
						}else{
							// Friend-request replies go to the new-friends table and main item tab
							// 301 instead of the chat history.
							if("addfriend_reply".equals(msgBean.getType())){
								//添加好友结果回复 信息持久化消息盒子
								NewFreindBean tmp = new NewFreindBean();
								tmp.setFriendid(0);
								tmp.setFriendname(msgBean.getUserName());
								tmp.setRealname(msgBean.getUserName());
								tmp.setDescription(msgBean.getMsg());
								tmp.setCreatetime(msgBean.getDate());
								tmp.setStatus(0);
								
								NewFriendsProvider.getInstance(context).insertFriendVerify(tmp);
								/*******************通知消息盒子************/
								MainItemBean bean = new MainItemBean();
								bean.setTabid(301);
								bean.setItem1(10000001);
								MainItemProvider.getInstance(context).insert(bean);
								
								Intent addFriendIntent = new Intent();
								addFriendIntent.setAction("AddFriend_Action");
								context.sendBroadcast(addFriendIntent);
								
								Intent checkUnReadIntent = new Intent();
								checkUnReadIntent.setAction("checkUnReadMsg_Action");
								context.sendBroadcast(checkUnReadIntent);
							}else{
								try {
									// A status of "0" is raised to "1" before storing; a null
									// status throws and is caught here, so the message is still
									// inserted.
									if(msgBean.getMsgstatus().equals("0")){
										msgBean.setMsgstatus("1");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if(msgBean.getType().equals("record")){
									msgBean.setFilestatus("0");
								}
								
								ChatHistoryProvider.getInstance(context).insert(msgBean);
								
								Intent msgIntent = new Intent();
								msgIntent.setAction("ChatMsgReceiver_Action");
								msgIntent.putExtra("FROMUSER",fromUser);
								context.sendBroadcast(msgIntent);
								
								//插入通讯消息
								CommunicationBean bean = new CommunicationBean();
								bean.setType("0");
								bean.setTopic("8");
								bean.setUid("");
								bean.setUsername(username);
								bean.setFriendname(fromUser);
								bean.setLastmessage(msgBean.getMsg());
								bean.setCreatetime(msgBean.getDate());
								bean.setUpdatetime(msgBean.getDate());
								bean.setStatus("0");
								bean.setRemark("");
								bean.setMaxicode("");
								bean.setNewmsgcount(0);
								bean.setNewmucname("");
								
								CommunicationProvider.getInstance(context).insert(bean);
							}
						}
					}else{
						continue;
					}
					
					
					//插入消息体
					MainItemBean bean = new MainItemBean();
					// Shared tail for custom messages that reach it (verify, addfriend_reply and
					// other types): it records the main item, refreshes the list and the unread
					// count, and may notify. Plain-text messages skip it.
					bean.setTabid(200);
					bean.setItem1(10000001);
					MainItemProvider.getInstance(context).insert(bean);
					
	
					Intent commuIntent = new Intent();
					commuIntent.setAction("Communication_Action");
					context.sendBroadcast(commuIntent);
					
					Intent checkUnReadIntent = new Intent();
					checkUnReadIntent.setAction("checkUnReadMsg_Action");
					context.sendBroadcast(checkUnReadIntent);
					
										

					// The system notification is shown only when the application's chat status is
					// not 1.
					if(((MainApplication)context.getApplicationContext()).getChatStatus() != 1){
						NotifyBuilder.creatNotify(context, fromUser,"发来消息", "新消息提醒!",ChatActivity.class);
					}
				}
			}
			// An exception in the loop skips this deletion, so the messages stay on the server.
			offlineManager.deleteMessages();
		} catch (Exception e) {e.printStackTrace();
		}finally{
			// Runs whether or not reading succeeded: presence if still connected, online
			// broadcast, OFFLINE_COMPETE, the record downloads, then stop().
			if(XmppConnectionManager.getConnection(context).isConnected()){
				XmppConnectionManager.getInstance().sendPrecese(null, null);
			}
			sendOnlineBroadCast(context,true);
			
			if(handler!=null)
				handler.sendEmptyMessage(OFFLINE_COMPETE);
			
			
			// The shared list is copied and then cleared, so the download thread works on its own
			// snapshot.
			final List<MsgBean> records = new ArrayList<MsgBean>(recordList);
			recordList.clear();
			if (records.size()>0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						String FILE_ROOT_PATH = FileUtils.getInstance(context).getfile_root_path(MainApplication.getUsername());
						for (int j = 0; j < records.size(); j++) {
							// Each downloaded file is named from the current time in milliseconds
							// with an .amr suffix.
							String offLineRecordName = System.currentTimeMillis()+ ".amr";
							String recordFilePath = records.get(j).getFilePath();
							// Only server-relative paths starting with "/" are fetched; they are
							// appended to the server's base URL.
							if (recordFilePath == null || !recordFilePath.startsWith("/")) {
								continue;
							}
							try {
								LoginTask.this.down_file("http://chat-server.example:8080"+recordFilePath, FILE_ROOT_PATH+offLineRecordName,records.get(j));
							} catch (Exception e) {e.printStackTrace();}
						}
						
					}
				}).start();
			}
			
			instance.stop();
		}
		
	}
	
	public void addRecordMsg(MsgBean msgBean){
		recordList.add(msgBean);
	}
	/**
	 * Downloads url into path, then marks the bean as stored locally and passes it to sendMessage.
	 * It returns true when no exception is thrown.
	 */
	public boolean down_file(String url, String path,MsgBean msgBean) throws IOException {
		
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		FileOutputStream fos = null;
		try {
		// A content length of zero or less (-1 when unknown) throws before the file is created;
		// the finally block still closes the stream.
		int offLineRecordfileSize = conn.getContentLength();//根据响应获取文件大小
		if (offLineRecordfileSize <= 0){
			throw new RuntimeException("无法获知文件大小 ");
		}
		if (is == null) 
			throw new RuntimeException("stream is null");
		fos = new FileOutputStream(path);
		// 把数据存入路径+文件名
			byte buf[] = new byte[4096];
			int numread = 0;
			long remaining = offLineRecordfileSize;
			// Reads at most the remaining byte count on each pass; for example, 10000 bytes arrive
			// as 4096, 4096 and 1808. The loop also ends early at end of stream.
			while (remaining > 0 && (numread = is.read(buf, 0, (int) Math.min(buf.length, remaining))) != -1) {
				fos.write(buf, 0, numread);
				remaining -= numread;
			}

			// The bean now points to the local file, so the stored history and the notification
			// refer to the download.
			msgBean.setFilePath(path);
			msgBean.setFilestatus("0");
			msgBean.setMsgstatus("1");
			sendMessage(msgBean);
	
		} finally {
		try {
			if (is != null) is.close();
			if (fos != null) fos.close();
		} catch (Exception ex) {Log.e("tag", "error: " + ex.getMessage(), ex);}
		}
		return true;
	}

	/**
	 * Stores a downloaded record the same way getOfflineMsg stores custom messages: in the chat
	 * history, the conversation row and the main item, followed by the refresh broadcasts and a
	 * notification when the chat status is not 1.
	 */
	private void sendMessage(MsgBean msgBeanInfo) {
		ChatHistoryProvider.getInstance(context).insert(msgBeanInfo);	
 
		Intent msgIntent = new Intent();
		msgIntent.setAction("ChatMsgReceiver_Action");
		msgIntent.putExtra("FROMUSER",msgBeanInfo.getUserName());
		context.sendBroadcast(msgIntent);
		
		CommunicationBean bean = new CommunicationBean();
		bean.setType("0");
		bean.setTopic("8");
		bean.setUid("");
		bean.setUsername(MainApplication.getUsername());
		bean.setFriendname(msgBeanInfo.getUserName());
		bean.setLastmessage(msgBeanInfo.getMsg());
		bean.setCreatetime(msgBeanInfo.getDate());
		bean.setUpdatetime(msgBeanInfo.getDate());
		bean.setStatus("0");
		bean.setRemark("");
		bean.setMaxicode("");
		bean.setNewmsgcount(0);
		bean.setNewmucname("");
		CommunicationProvider.getInstance(context).insert(bean);
		
		MainItemBean mainItemBean = new MainItemBean();
		mainItemBean.setTabid(200);
		mainItemBean.setItem1(10000001);
		MainItemProvider.getInstance(context).insert(mainItemBean);
		
		/********************* 通知消息讯息盒子 ****************************/
		Intent commuIntent = new Intent();
		commuIntent.setAction("Communication_Action");
		context.sendBroadcast(commuIntent);
		
		Intent checkUnReadIntent = new Intent();
		checkUnReadIntent.setAction("checkUnReadMsg_Action");
		context.sendBroadcast(checkUnReadIntent);


		if(((MainApplication)context.getApplicationContext()).getChatStatus() != 1) {
			NotifyBuilder.creatNotify(context,msgBeanInfo.getUserName(),"发来消息", "新消息提醒!",ChatActivity.class);
		}
	}

}
