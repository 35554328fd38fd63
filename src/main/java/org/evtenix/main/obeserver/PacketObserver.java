/*
 * Passes each received ReIQ to the registered Observers. It also stores replies whose packet ID
 * was registered with waitPacket, so a poller can take them with getPacket. Both maps are
 * ConcurrentHashMaps.
 */
package org.evtenix.main.obeserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.yx.common.lib.core.xmpp.iq.ReIQ;

/**
 * 数据包观察者：MyPacketListener把收到的每个ReIQ交给setPacket，
 * 由此通知各个onPacketListener（按请求的packetID匹配）。
 * 用轮询方式等待的请求（waitPacket登记过的ID），其回复保存下来，由getPacket取走。
 */
public class PacketObserver extends java.util.Observable {

	private Map<String, ReIQ> packets = new ConcurrentHashMap<String, ReIQ>();

	private Map<String, Boolean> waiting = new ConcurrentHashMap<String, Boolean>();

	public void setPacket(ReIQ iq) {
		// Only IDs still listed in waiting are stored. Removing the ID there means a second reply
		// with the same ID still reaches the observers but is not stored again.
		if (iq.getPacketID() != null && waiting.remove(iq.getPacketID()) != null) {
			packets.put(iq.getPacketID(), iq);
		}
		setChanged();
		notifyObservers(iq);
	}

	/**
	 * 登记一个要轮询的请求ID，其回复到达后保存，直到getPacket取走
	 */
	public void waitPacket(String packetID) {
		waiting.put(packetID, Boolean.TRUE);
	}

	/**
	 * 回复还没到时返回null；取到后不再保存
	 */
	public ReIQ getPacket(String packetID) {
		return packets.remove(packetID);
	}
}
