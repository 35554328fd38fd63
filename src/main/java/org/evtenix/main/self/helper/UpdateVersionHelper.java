/*
 * Asks the XMPP server for the latest app version with a GET request IQ whose action is
 * check_version. The IQ carries one item with apptype, the installed versionCode as clientversion,
 * and the user id. It is sent through the shared connection manager, and the reply comes back only
 * as messages to the caller's Handler, so the caller learns the outcome from message codes rather
 * than from a return value.
 */
package org.evtenix.main.self.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class UpdateVersionHelper {

	private MainApplication application;

	public UpdateVersionHelper(Context context) {
		application = ((MainApplication) context.getApplicationContext());
	}
	
	/**
	 * 获取服务器软件版本号
	 */
	public void sendCheckVersion(final Handler handler){
		Map<String,Object> map = new HashMap<>() ;
		map.put("action", "check_version") ;
		final ReIQ reIQ = new ReIQ(map, "request");
		reIQ.setTo("server@imserver.example");
		reIQ.setFrom(MainApplication.getUsername() + "@imserver.example");
		reIQ.setType(IQ.Type.GET);
		
		Map<String,Object> itMap = new HashMap<>() ;
		itMap.put("apptype", MainApplication.apptype) ;
		try {
			itMap.put("clientversion", application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the app's own package can't be found, nothing is sent and the handler never hears
			// back.
			return ;
		}
		itMap.put("uid", application.getUserid()) ;
		reIQ.addItem(new ReItem(itMap)) ;
	
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if(StrUtil.onSuccess(resultMap, "check_version")){
					// A success with no items posts nothing; a success with items posts what=2
					// carrying the first item's map, and any non-success reply posts -2.
					if(resultItems.size()!=0){
						Message msg = new Message();
						msg.obj = resultItems.get(0).getMap();
						msg.what = 2;  
						handler.sendMessage(msg);
					}
					
				}else{
					handler.sendEmptyMessage(-2);
				}
			}
		});
	}
}
