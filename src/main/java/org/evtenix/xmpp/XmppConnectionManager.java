/*
 * Owns the app's single Smack XMPPConnection as a static field and routes custom IQ requests over
 * it. The static block teaches Smack to parse replies into ReIQ. The connection constructor
 * attaches the packet, presence, chat and roster listeners, and connect() adds the listeners that
 * need a live link. doSend either registers an onPacketListener with the packet observer or marks
 * the packet ID as awaited, so the reply can be polled through getPacket. reset replaces the
 * connection object, and the new object still has to be connected.
 */
package org.evtenix.xmpp;

import android.content.Context;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.service.MyChatManagerListener;
import org.evtenix.main.service.MyConnectionListener;
import org.evtenix.main.service.MyFileTransferListener;
import org.evtenix.main.service.MyInvitationListener;
import org.evtenix.main.service.MyPacketListener;
import org.evtenix.main.service.MyPresenceListener;
import org.evtenix.main.service.MyRosterListener;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReParseXmlProvider;

/**
 * XMPP连接管理：整个应用只有一个连接对象，发送自定义请求，把回复交给请求的监听器。
 * 服务器地址取系统属性 galvomex.server.host / galvomex.server.port，
 * 默认为 BaseConstant.SERVER_NAME / SERVER_PORT。
 */
public class XmppConnectionManager {

	private static XmppConnectionManager instance;

	private static MyXMPPConnection connection;

	static {
		// 服务器的回复为<result>，命名空间与请求相同
		for (ReIQ.ReIQType type : ReIQ.ReIQType.values()) {
			// One provider per ReIQType, keyed by element ReIQ.RESULT and by ReIQ.NAMESPACE plus
			// the type's name, so every reply type is parsed by ReParseXmlProvider.
			ProviderManager.getInstance().addIQProvider(ReIQ.RESULT, ReIQ.NAMESPACE + type.name(), new ReParseXmlProvider());
		}
		// 好友请求由MyPresenceListener处理，不自动同意
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	/**
	 * 第一次调用时建立连接对象并注册监听器，以后返回同一个对象（reset之后重建）
	 */
	public static synchronized MyXMPPConnection getConnection(Context context) {
		if (connection == null) {
			String host = System.getProperty("galvomex.server.host", BaseConstant.SERVER_NAME);
			// The port property must be numeric text; otherwise Integer.parseInt throws and no
			// connection is built.
			int port = Integer.parseInt(System.getProperty("galvomex.server.port", String.valueOf(BaseConstant.SERVER_PORT)));
			// Host and port may be overridden, but the XMPP service name stays
			// BaseConstant.SERVER_NAME.
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, BaseConstant.SERVER_NAME);
			// TLS is not negotiated with the server.
			config.setSecurityMode(SecurityMode.disabled);
			connection = new MyXMPPConnection(config, context.getApplicationContext());
		}
		return connection;
	}

	public static MyXMPPConnection getConnection() {
		return getConnection(MainApplication.getInstance());
	}

	/**
	 * 发送请求，回复（按packetID匹配）交给listener的onResult；listener可以为null
	 */
	public void doSend(ReIQ reIQ, onPacketListener listener) {
		// Registering before sending means a fast reply cannot arrive while no listener is in
		// place.
		if (listener != null) {
			MainApplication.getPacketOberser().addObserver(listener);
			listener.startTimeout(MainApplication.getPacketOberser(), BaseConstant.TIMEOUT);
		}
		send(reIQ);
	}

	/**
	 * 发送请求，回复由getPacket(reIQ.getPacketID())取得
	 */
	public void doSend(ReIQ reIQ) {
		// The ID is marked as awaited before the packet is sent, so the reply cannot arrive first.
		MainApplication.getPacketOberser().waitPacket(reIQ.getPacketID());
		send(reIQ);
	}

	/**
	 * 回复还没到时返回null
	 */
	public ReIQ getPacket(String packetID) {
		return MainApplication.getPacketOberser().getPacket(packetID);
	}

	/**
	 * 断开并丢弃当前连接，重新建立一个连接对象
	 */
	public void reset(Context context) {
		// This is the same lock as the static synchronized getConnection, so no caller can obtain
		// the old connection mid-reset. A failed disconnect is only logged, and the reference is
		// dropped anyway.
		synchronized (XmppConnectionManager.class) {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				connection = null;
			}
		}
		// Builds a new, unconnected MyXMPPConnection with fresh listeners.
		getConnection(context);
	}

	/**
	 * user为null时发送上线状态；否则把type状态发给 user@服务器
	 */
	public void sendPrecese(String user, Presence.Type type) {
		// A null type means available. For example, user "u1" with Type.subscribed is addressed to
		// "u1@" plus the connection's service name.
		Presence presence = new Presence(type == null ? Presence.Type.available : type);
		if (user != null) {
			presence.setTo(user + "@" + getConnection().getServiceName());
		}
		send(presence);
	}

	private void send(org.jivesoftware.smack.packet.Packet packet) {
		// 没有连接时不发送，等待回复的监听器会收到超时
		if (getConnection().isConnected()) {
			getConnection().sendPacket(packet);
		}
	}

	/**
	 * 应用的连接：getConfiguration()公开（LoginTask要关掉自动重连），建立时注册监听器
	 */
	public static class MyXMPPConnection extends XMPPConnection {

		private Context context;

		private FileTransferManager fileTransferManager;

		public MyXMPPConnection(ConnectionConfiguration config, Context context) {
			super(config);
			this.context = context;
			// PacketTypeFilter passes only packets of the given class, so MyPacketListener sees
			// parsed ReIQ replies and MyPresenceListener sees presences.
			addPacketListener(MyPacketListener.getInstance(context), new PacketTypeFilter(ReIQ.class));
			addPacketListener(MyPresenceListener.getInstance(context), new PacketTypeFilter(Presence.class));
			getChatManager().addChatListener(MyChatManagerListener.getInstance(context));
			getRoster().addRosterListener(MyRosterListener.getInstance(context));
		}

		@Override
		public ConnectionConfiguration getConfiguration() {
			return super.getConfiguration();
		}

		/**
		 * 这些监听器只能在连接上以后注册
		 */
		@Override
		public void connect() throws XMPPException {
			super.connect();
			addConnectionListener(MyConnectionListener.getInstance(context));
			MultiUserChat.addInvitationListener(this, MyInvitationListener.getInstance(context));
			// The null check keeps repeated connect() calls on one object from creating a second
			// FileTransferManager.
			if (fileTransferManager == null) {
				fileTransferManager = new FileTransferManager(this);
				fileTransferManager.addFileTransferListener(MyFileTransferListener.getInstance(context));
			}
		}
	}
}
