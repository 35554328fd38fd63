/*
 * Records a group chat invitation as an unread communication entry and announces it with a
 * "GroupInvite_Action" broadcast. The room address is cut at "@", and that room name, with the
 * invitation reason, is stored as the entry's friend name and last message and is sent in the
 * broadcast extras. The connection, inviter, password and message arguments are not used.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.yx.common.lib.core.utils.DateUtils;

public class MyInvitationListener implements InvitationListener {

	private Context context;
	private static MyInvitationListener instance;

	public MyInvitationListener(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates one shared instance and keeps only the first context passed.
	 */
	public static MyInvitationListener getInstance(Context context) {
		if (instance == null) {
			instance = new MyInvitationListener(context);
		}
		return instance;
	}

	@Override
	public void invitationReceived(Connection conn, String room,

									String inviter, String reason, String password, Message message) {
		CommunicationBean bean = new CommunicationBean();
		bean.setType("0");
		bean.setTopic("4");// 消息
		bean.setUid("");// 这个跟消息无关，不知道有什么用，先默认为“”
		bean.setUsername(MainApplication.getUsername());// 该信息的归属者
		
		bean.setFriendname(room.split("@")[0]);
		bean.setLastmessage(reason);
		// Both timestamps come from the device clock at receipt, since an invitation carries no
		// sent date here.
		bean.setCreatetime(DateUtils.getDate());
		bean.setUpdatetime(DateUtils.getDate());
		bean.setStatus("0");// 0代表未读
		bean.setRemark("");
		bean.setMaxicode("");
		bean.setNewmsgcount(0);// 默认为0
		bean.setNewmucname("");// db+sp

		CommunicationProvider.getInstance(context).insert(bean);

		

		Intent intent = new Intent();
		intent.setAction("GroupInvite_Action");
		intent.putExtra("room", room.split("@")[0]);
		intent.putExtra("reason", reason);

		context.sendBroadcast(intent);

		
	}

}
