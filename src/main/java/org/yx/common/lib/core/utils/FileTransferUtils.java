/*
 * Starts outgoing XMPP file transfers with Smack's FileTransferManager to the user's /Smack
 * resource on the given server. Both overloads store the transfer in the static sendTransfer
 * field, where callers can read its status after sendFile returns. Each new send replaces the
 * previous reference.
 */
package org.yx.common.lib.core.utils;

import java.io.File;

import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public class FileTransferUtils {
	/**
	 * Overwritten by every send, so only the most recent transfer is reachable here.
	 */
	public static OutgoingFileTransfer sendTransfer;

	/**
	 * 文件发送方法  
	 */
	public static void sendFile(final String userName,final String filePath,final String severName,final XMPPConnection conn) throws XMPPException {
		//创建传输管理类  
		  FileTransferManager sendFilemanager=new FileTransferManager(conn);
		  //管理者创建一个传输的实体对象  
		  sendTransfer=sendFilemanager.createOutgoingFileTransfer(userName+"@"+severName+"/Smack");
		  //通过传输实体，传输文件，和文件的注释  
		  sendTransfer.sendFile(new File(filePath),"send file");

	}

	/**
	 * 用当前连接发送文件，文件说明取消息内容
	 */
	public static void sendFile(String userName, String filePath, String severName, MsgBean bean) throws XMPPException {
		// Uses the connection held by XmppConnectionManager and the message text as the transfer
		// description. The other overload takes the connection as an argument and sends a fixed
		// description.
		FileTransferManager sendFilemanager = new FileTransferManager(XmppConnectionManager.getConnection());
		sendTransfer = sendFilemanager.createOutgoingFileTransfer(userName + "@" + severName + "/Smack");
		sendTransfer.sendFile(new File(filePath), bean.getMsg());
	}
}
