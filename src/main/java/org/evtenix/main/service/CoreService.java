package org.evtenix.main.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.helper.CommunicationParseHelper;
import org.evtenix.main.contact.NotifyListActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.core.ContactBean;
import org.evtenix.main.sql.dao.core.ContactProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.start.LoginOtherActivity;
import org.evtenix.main.start.LoginTask;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 核心服务
 */
public class CoreService extends Service {

	private boolean isStart = true;
	private boolean isJoin = true;
	private String phone;
	private HashMap<MultiUserChat, Boolean> map = new HashMap<MultiUserChat, Boolean>();
	private SharedPreferences preferences;
	private boolean isregister = false;


	private Set<ContactBean> addressRelateLists;
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID};

	private Context context;

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	private static final int PHONES_NUMBER_INDEX = 1;

	private static final int PHONES_PHOTO_ID_INDEX = 2;

	private static final int PHONES_CONTACT_ID_INDEX = 3;

	@Override
	public void onCreate() {
		init();
		readContact();
		LoginTask.getInstance(context).notifyListRequest(context);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		registerBroadCast();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (myBroadcastReceiver != null) {
			isregister = false;
			unregisterReceiver(myBroadcastReceiver);
		}
		if (addressRelateLists != null) {
			addressRelateLists.clear();
			addressRelateLists = null;
		}
		super.onDestroy();
	}

	private void init() {
		context = this;
		preferences = this.getSharedPreferences(
				"evtenix_sp",
				Context.MODE_PRIVATE);
		addressRelateLists = new HashSet<ContactBean>();
		isregister = false;
	}
	
	//读取联系人
	private void readContact(){
		phone = preferences.getString("phone_server", "");
		// 到服务器获取我的真实手机号
		requestPhoneByUid(MainApplication.getInstance().getUserid());
		try {
			if(LoginRecordProvider.getInstance(context).getLastLogin() != null){
				if(LoginRecordProvider.getInstance(context).isNeedModify(MainApplication.getUsername())){
					new Thread(new Runnable() {
						@Override
						public void run() {
							final Set<ContactBean> addressRelateLists = new HashSet<ContactBean>();
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					        if(mTelephonyManager.getSimState()==TelephonyManager.SIM_STATE_READY){
					        	try {
					        		
									addressRelateLists.addAll(getSIMContacts());
									
								} catch (Exception e) {
									e.printStackTrace();
								}
					        }
							
							try {
								Thread.sleep(40);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							try {
								addressRelateLists.addAll(getPhoneContacts());
								
							} catch (Exception e) {
								e.printStackTrace();
							}
									
							try {
								Thread.sleep(40);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// 如果获取的电话号码不是手机号，那么就从集合中删除
							Iterator<ContactBean> iteratorPhonenum = addressRelateLists
									.iterator();
							while (iteratorPhonenum.hasNext()) {
								ContactBean addressRelateList = iteratorPhonenum
										.next();
								String string = StrUtil
										.replaceBlank(addressRelateList
												.getPhonenum());
								if (!StrUtil.isMobileNO(string)) {
									iteratorPhonenum.remove();
								}
							}

							try {
								Thread.sleep(40);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// 从本地数据库中获取电话列表
							List<ContactBean> list = ContactProvider
									.getInstance(context)
									.getAddressBookListAll();
							// 读取通讯录跟本地数据库的交集
							List<ContactBean> repeatPhoneList = new ArrayList<ContactBean>();
							if (list != null && !list.isEmpty()) {
								Iterator<ContactBean> iteratorrepeat = addressRelateLists
										.iterator();
								while (iteratorrepeat.hasNext()) {
									ContactBean addressBookBean = iteratorrepeat
											.next();
									for (int i = 0; i < list.size(); i++) {
										if (addressBookBean.getPhonenum()
												.equals(list.get(i)
														.getPhonenum())) {
											repeatPhoneList
													.add(addressBookBean);
											break;
										}
									}
								}
							}
							try {
								Thread.sleep(40);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// 联系人集合删掉好友集合
							List<FriendBean> FriendBeans = FriendsProvider
									.getInstance(context).getContactListAll();
							if (FriendBeans != null && !FriendBeans.isEmpty()) {
								Iterator<ContactBean> itfriends = addressRelateLists
										.iterator();
								while (itfriends.hasNext()) {
									ContactBean addressBookBean = itfriends.next();
									for (int i = 0; i < FriendBeans.size(); i++) {
										if (addressBookBean.getPhonenum().equals(
												FriendBeans.get(i).getPhonenum())) {
											itfriends.remove();
											break;
										}
									}
								}
							}

							try {
								Thread.sleep(40);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// 联系人跟本地数据库的交集删除，不在添加联系人到本地
							for (int i = 0; i < repeatPhoneList.size(); i++) {
								for (ContactBean addressBean : addressRelateLists) {
									if (repeatPhoneList.get(i).getPhonenum()
											.equals(addressBean.getPhonenum())) {
										addressRelateLists.remove(addressBean);
										break;
									}
								}
							}
							// 插入不是自己号码的联系人
							Iterator<ContactBean> insertIterator = addressRelateLists
									.iterator();
							while (insertIterator.hasNext()) {
								try {
									Thread.sleep(40);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								try {
									ContactBean addressRelateList = insertIterator
											.next();
									if (!addressRelateList.getPhonenum().trim()
											.equals(phone)) {
										ContactProvider.getInstance(context)
												.insert(addressRelateList, phone);
									}
									Thread.sleep(40);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (Exception e) {
									insertIterator.remove();
									e.printStackTrace();
								}
							}
							Intent intent = new Intent();
							intent.setAction("getphonefinish_action");
							sendBroadcast(intent);
							// 发送通讯录
							friendCheckNew(addressRelateLists);
						}
					}).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * 注册广播
	 */
	private void registerBroadCast() {
		if (!isregister) {
			IntentFilter mucFilter = new IntentFilter();
			mucFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mucFilter.addAction("muc_action");
			mucFilter.addAction("login_conflict");
			mucFilter.addAction("notify_action_33701");
			registerReceiver(myBroadcastReceiver, mucFilter);
			isregister = true;
		}
	}

	/**
	 * 内部广播类
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				//登录验证
				if (NetWorkUtils.isNetworkAvailable(context)) {
					sendOnlineBroadCast(true);
					LoginTask.getInstance(context).start();
				} else {
					sendOnlineBroadCast(false);
				}
			} else if ("muc_action".equals(action)) {
				String isCreat = intent.getStringExtra("iscreat");
				String roomName = intent.getStringExtra("roomname");

				MultiUserChat muc = MainApplication.getInstance()
						.getGroupChatMap(roomName);
				if (isJoin) {
					map.put(muc, true);
				} else {
					map.put(muc, false);
				}
				boolean isFirst = map.get(muc);
				if (muc != null) {
					if ("creat".equals(isCreat)) {
						muc.addMessageListener(new MyMucMessageListener(context));
						isStart = false;
					} else {
						if (isFirst) {
							if (isStart) {
								muc.addMessageListener(new MyMucMessageListener(context));
								isJoin = false;
							}
						}
					}
				}

			}else if (action.equals("login_conflict")){
				CustomDialogFactory.create(CoreService.this,false).showConflictDialog(new CustomDialog.listener() {
					@Override
					public void confirm(View v) {
						Intent intent = new Intent();
						intent.setClass(context, LoginOtherActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						LoginRecordProvider.getInstance(context).logout();
					}
				}, new CustomDialog.listener1() {
					@Override
					public void cancel(View v) {
						LoginRecordProvider.getInstance(context).logout();
						MainActivity.stopServer(context);
					}
				});
			}else if (action.equals("notify_action_33701")){
				String json = intent.getStringExtra("json");
				showSettleNotify(json);
			}
		}
	};

	/**
	 * 读取sd卡手机联系人
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ContactBean> getSIMContacts() throws Exception {
		List<ContactBean> addressRelateLists = new ArrayList<ContactBean>();
		ContentResolver resolver = context.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,
				null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);

				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				String phone = StrUtil.replaceBlank(phoneNumber);
				ContactBean bean = new ContactBean();
				bean.setRealname(contactName);
				bean.setPhonenum(phone);
				bean.setRelatestatus(0);
				bean.setIspass(0);
				bean.setIssame(0);
				addressRelateLists.add(bean);
			}
			phoneCursor.close();
		}
		return addressRelateLists;
	}

	/**
	 * 得到手机通讯录联系人信息
	 * 
	 * @throws Exception
	 */
	private List<ContactBean> getPhoneContacts() throws Exception {
		List<ContactBean> addressRelateLists = new ArrayList<ContactBean>();
		ContentResolver resolver = context.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber_ph = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber_ph))
					continue;
				// 得到联系人名称
				String contactName_ph = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				// 得到联系人ID
				Long contactid_ph = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 得到联系人头像ID
				Long photoid_ph = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// photoid 大于0 表示联系人有头像
				if (photoid_ph > 0) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
							contactid_ph);
					InputStream photoStream = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					if (photoStream != null) {
						photoStream.close();
					}
				}

				// 去掉联系人中的特殊字符
				String phone = StrUtil.replaceBlank(phoneNumber_ph);
				
				ContactBean bean = new ContactBean();
				bean.setRealname(contactName_ph);
				bean.setPhonenum(phone);
				bean.setRelatestatus(0);
				bean.setIspass(0);
				bean.setIssame(0);
				addressRelateLists.add(bean);

			}
			phoneCursor.close();
		}
		return addressRelateLists;
	}
	/**
	 * 显示通知
	 */
	private void showSettleNotify(String json){
		try {
			JSONArray ja = new JSONArray(json);
			if (ja.length()>0){
				for (int i = 0; i < ja.length(); i++){
					JSONObject jo = ja.getJSONObject(i);
					String message1 =jo.getString("message1");
					CustomDialogFactory.create(this).showNotifyDialog(message1, new CustomDialog.listener() {
						@Override
						public void confirm(View v) {
							Intent intent = new Intent();
							intent.putExtra("type", 2);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(CoreService.this, NotifyListActivity.class);
							startActivity(intent);
						}
					}, new CustomDialog.listener1() {
						@Override
						public void cancel(View v) {
							
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把通讯录号码发给服务器，检查新朋友
	 */
	public void friendCheckNew(final Set<ContactBean> contacts) {
		final String uid = MainApplication.getInstance().getUserid();
		if (StrUtil.isEmpty(uid) || !canSend()) {
			return;
		}
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()){
			return;
		}
		
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "friends_checknew");
		final ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.friend);
		reIQ.setTo("server@chat.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		StringBuilder phoneNumList = new StringBuilder();
		boolean first = true;
		phoneNumList.append("[");
		for(ContactBean contact:contacts){
			if (first) {
				phoneNumList.append("'" + contact.getPhonenum() + "'");
				first = false;
			}else{
				phoneNumList.append(",'" + contact.getPhonenum() + "'");
			}
		}
		phoneNumList.append("]");
		itMap.put("phonenumlist", phoneNumList.toString());
		itMap.put("uid", uid);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "friends_checknew")) {
							List<NewFreindBean> newFriends = CommunicationParseHelper
									.getNewFreindsBeanList(resultItems,
											resultMap);
							LogUtils.i("-newFriends---",newFriends.toString());
							if(newFriends.size() !=0) {
								removeExsitFriends(newFriends);
								List<NewFreindBean> notifyList = updateCotactStatus(newFriends);
								for (int z = 0; z < newFriends.size(); z++) {
									if (StrUtil
											.replaceBlank(
													newFriends
															.get(z)
															.getPhonenum())
											.equals(StrUtil
													.replaceBlank(phone))) {
										newFriends.remove(newFriends
												.get(z));
										z--;
									}else{
										ContactBean bean = ContactProvider.getInstance(context).getAddressBookByPhone(newFriends.get(z).getPhonenum());
										if(bean !=null){
											newFriends.get(z).setRealname(bean.getRealname());
										}
									}
								}
								if (notifyList.size()>0) {
									LogUtils.i("--notifyList--",notifyList.toString());
									NewFriendsProvider.getInstance(context).insert(newFriends, phone);
									MainItemBean bean = new MainItemBean();
									bean.setTabid(301);
									bean.setItem1(10000001);
									MainItemProvider.getInstance(context).insert(bean);
									Intent intent = new Intent();
									intent.setAction("getphonefinish_action");
									sendBroadcast(intent);
									intent = new Intent();
									intent.setAction("checkUnReadMsg_Action");
									sendBroadcast(intent);
								}
								LoginRecordProvider.getInstance(context).updateModifyTime(MainApplication.getUsername());
							}
						} 
					}
				});
	}

	private List<NewFreindBean> updateCotactStatus(List<NewFreindBean> newFriends){
		List<NewFreindBean> localNewFriends = NewFriendsProvider.getInstance(context).getAll();
		List<NewFreindBean> notifyList = newFriends;
		if(localNewFriends !=null && !localNewFriends.isEmpty()){
			notifyList = new ArrayList<NewFreindBean>(newFriends);
			for(int j=0;j<localNewFriends.size();j++){
				for(int i=0;i<newFriends.size();i++){
					if(localNewFriends.get(j).getStatus().equals(5)){
						ContactProvider.getInstance(context).updateRelateStatusByPhone(localNewFriends.get(j).getPhonenum(), 4);
					}
					if(newFriends.get(i).getPhonenum().equalsIgnoreCase(localNewFriends.get(j).getPhonenum())){
						notifyList.remove(newFriends.get(i));
					}
				}		
			}
			
		}
		return notifyList;
	}
	/**
	 * 删除已经是好友的
	 * @param newFriends
	 */
	private void removeExsitFriends(List<NewFreindBean> newFriends){
		List<FriendBean> localFriends = FriendsProvider.getInstance(context).getContactListAll();
		if (localFriends != null && !localFriends.isEmpty()) {
			for(int n=0;n<localFriends.size();n++){
				for(int m=0;m<newFriends.size();m++){
					if (newFriends.get(m).getFriendname().equalsIgnoreCase(localFriends.get(n).getFriendname())) {
						ContactProvider.getInstance(context).deleteByPhonenum(newFriends.get(m).getPhonenum());
					}else{
						ContactProvider.getInstance(context).updateRelateStatusByPhone(newFriends.get(m).getPhonenum(), 1);
					}
				}					
			}
			
		}
	}
	/**
	 * 发送在线通知广播
	 * @param isonline
	 */
	private void sendOnlineBroadCast(boolean isonline) {
		Intent intent = new Intent();
		intent.setAction("netremind_action");
		intent.putExtra("isonline", isonline);
		sendBroadcast(intent);
	}
	
	public short IsUserOnLine(String strUrl, String username) {
		short shOnLineState = 0;
		try {
			URL oUrl = new URL(strUrl + username + "@chat.example&type=xml");
			URLConnection oConn = oUrl.openConnection();
			if (oConn != null) {
				BufferedReader oIn = new BufferedReader(new InputStreamReader(
						oConn.getInputStream()));
				if (null != oIn) {
					String strFlag;
					try {
						strFlag = oIn.readLine();
					} finally {
						oIn.close();
					}
					if (strFlag != null) {
						if (strFlag.indexOf("type=\"unavailable\"") >= 0) {
							shOnLineState = 2;
						}

						if (strFlag.indexOf("type=\"error\"") >= 0) {
							shOnLineState = 0;
						} else if (strFlag.indexOf("priority") >= 0
								|| strFlag.indexOf("id=\"") >= 0) {
							shOnLineState = 1;
						}
					}
				}
			}
		} catch (Exception e) {
			return (short) 0;
		}

		return shOnLineState;
	}
	/**
	 * 从服务器获取自己的手机号码
	 * 
	 * @param userid
	 */
	public void requestPhoneByUid(final String userid) {
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()){
			return;
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userphonenum");

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@chat.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userid);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "get_userphonenum")) {
							phone = resultItems.get(0).getMap().get("phonenum").toString();
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("phone_server", phone);
							editor.commit();
						}
					}
				});
	}

	private boolean canSend() {
		List<SettingBean> tmp = SettingProvider.getInstance(context)
				.getSettingByCodeBeanAll("privacy_setting");
		if (tmp != null && !tmp.isEmpty()) {
			for (int i = 0; i < tmp.size(); i++) {
				if (tmp.get(i).getName()
						.equals("recommend_friend")) {
					if (tmp.get(i).getData().equals("false")) {
						return false;
					}
				}
			}
		}
		return true;
	}

}
