/*
 * Handles messages arriving in a group chat room. processPacket takes the room name from the
 * sender address, skips messages whose nickname matches the current user, and passes the rest to
 * handleMessage. handleMessage parses the body, stores it in chat history, broadcasts
 * "groupChatMsg_Action", inserts an unread communication row for the room and broadcasts
 * "Communication_Action". The room name travels between the two methods through a field.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;

public class MyMucMessageListener implements PacketListener {
    private Context context;
    /**
     * Set by each processPacket call and read by handleMessage, so handleMessage uses whichever
     * room the latest packet came from.
     */
    private String chatRoomName;
    private String username;

    public MyMucMessageListener(Context context) {
        this.context = context;
        // The user name is captured once at construction, and later changes to the logged-in user
        // are not seen.
        this.username = MainApplication.getUsername();
    }

    @Override
    public void processPacket(Packet packet) {
        // The room is recorded before the own-message check, so it is updated even for skipped
        // packets.
        chatRoomName = packet.getFrom().split("@")[0];
        Message message = (Message) packet;
        String from = message.getFrom();
        // "room@conf/alice" splits into the room address and the nickname "alice"; an address with
        // no resource part is dropped.
        String[] fromParts = from.split("/");
        if (fromParts.length < 2) return;
        String fromNew = fromParts[1];
        // The user's own messages, echoed back by the room, are skipped, with a case-insensitive
        // match on the nickname.
        if (!fromNew.equalsIgnoreCase(username)) {
            handleMessage(from, message.getBody());
        }
    }

    /**
     * 处理接受群消息。
     *
     * @param from         人
     * @param message      消息内容
     */

    public void handleMessage(String from, String message) {
        // An unparseable body yields null and the message is dropped before anything is stored.
        MsgBean msgBean = MsgBean.analyseMsgBody(message);
        if (msgBean == null) return;
        String remarkMuc = msgBean.getRemarkmuc();

        ChatHistoryProvider.getInstance(context).insert(msgBean);
        Intent msgIntent = new Intent();
        msgIntent.setAction("groupChatMsg_Action");
        msgIntent.putExtra("FROMUSER", chatRoomName);
        // FROMUSER carries the room name, while the from extra carries the user name parsed from
        // the body.
        msgIntent.putExtra("from", msgBean.getUserName());
        context.sendBroadcast(msgIntent);

        CommunicationBean bean = new CommunicationBean();
        bean.setType("0");
        bean.setTopic("4");// 消息
        bean.setUid("");// 这个跟消息无关，不知道有什么用，先默认为“”
        bean.setUsername(username);// 该信息的归属者
        bean.setFriendname(chatRoomName);
        bean.setLastmessage(msgBean.getMsg());
        bean.setCreatetime(msgBean.getDate());
        bean.setUpdatetime(msgBean.getDate());
        bean.setStatus("0");// 0代表未读
        bean.setRemark("");
        bean.setMaxicode("");
        // Unlike the one-to-one listeners, this row carries the room remark parsed from the
        // message.
        bean.setNewmucname(remarkMuc);// db+sp
        bean.setNewmsgcount(0);// 默认为0
        CommunicationProvider.getInstance(context).insert(bean);

        // 通知界面更新
        Intent commuIntent = new Intent();
        commuIntent.setAction("Communication_Action");
        context.sendBroadcast(commuIntent);

        boolean ischatstatus = ((MainApplication) context.getApplicationContext()).getChatStatus() == 1;
        if (!ischatstatus) {
        }
    }
}
