/*
 * Turns incoming one-to-one chat messages into local records, UI broadcasts and notifications,
 * branching on the type field of the parsed message body. Each new chat gets a message listener
 * that drops offline-delivery messages and then routes by type. A "record" message is parked in
 * the MyFileTransferListener cache until its file arrives. Other types write
 * CommunicationProvider, NewFriendsProvider, ChatHistoryProvider or MainItemProvider rows. Every
 * type except "record" and "cooperdetail_check" then runs a common tail that inserts a main-item
 * row, broadcasts refresh actions and may post a notification.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.communication.RequestActivity;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.evtenix.main.sql.dao.core.NewFriendsProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.yx.common.lib.core.utils.DateUtils;

/**
 * Shared listener; its one Context is used for every provider lookup, broadcast and notification
 * below.
 */
public class MyChatManagerListener implements ChatManagerListener {

    private Context context;
    private static MyChatManagerListener instance;

    public MyChatManagerListener(Context context) {
        this.context = context;
    }

    /**
     * Lazily builds one shared instance and keeps the first context given; later calls return that
     * instance and ignore their argument.
     */
    public static MyChatManagerListener getInstance(Context context) {
        if (instance == null) {
            instance = new MyChatManagerListener(context);
        }
        return instance;
    }

    @Override
    public void chatCreated(Chat chat, boolean able) {

        // A fresh listener is attached to every chat the manager creates; the able flag is not
        // consulted.
        chat.addMessageListener(new MessageListener() {
            @Override
            public void processMessage(Chat chat, Message message) {
                // 过滤掉离线消息
                if (!message.toXML().toString().contains("http://jabber.org/protocol/offline")) {
                    // A null result from parsing means the body could not be read, so the message
                    // is dropped with no record or broadcast.
                    MsgBean msgBean = MsgBean.analyseMsgBody(message.getBody());
                    if (msgBean == null) return;
                    String fromUser = msgBean.getUserName();

                    // A message with a null type is ignored after parsing.
                    if (msgBean.getType() != null) {
                        if (msgBean.getType().equals("record")) {
                            // Only caches the message by its file path; no history row, broadcast
                            // or notification is made here, because MyFileTransferListener stores
                            // the message once the matching file has finished arriving.
                            MyFileTransferListener.getInstance(context).addFileMsg(msgBean.getFilePath(), msgBean);

                        } else {
                            // A verify message only adds a communication row and then falls
                            // through to the common main-item, broadcast and notification steps
                            // below.
                            if (msgBean.getType().equals("verify")) {
                                CommunicationBean bean = new CommunicationBean();
                                bean.setType("0");
                                bean.setTopic("3");// 消息
                                bean.setUid("");// 这个跟消息无关，不知道有什么用，先默认为“”
                                bean.setUsername(MainApplication.getUsername());// 该信息的归属者
                                bean.setFriendname(fromUser);
                                bean.setLastmessage(msgBean.getMsg());
                                bean.setCreatetime(msgBean.getDate());
                                bean.setUpdatetime(msgBean.getDate());
                                bean.setStatus("0");// 0代表未读
                                bean.setRemark("");
                                bean.setMaxicode("");
                                bean.setNewmsgcount(0);// 默认为0
                                bean.setNewmucname("");// db+sp
                                CommunicationProvider.getInstance(context).insert(
                                        bean);



                            }else if(msgBean.getType().equals("cooperdetail_check")){//合作推广协议审核
                                // Unlike verify, the stored last message is a fixed text rather
                                // than the incoming text.
                                CommunicationBean bean = new CommunicationBean();
                                bean.setType("0");
                                bean.setTopic("8");// 消息
                                bean.setUid("");// 这个跟消息无关，不知道有什么用，先默认为“”
                                bean.setUsername(MainApplication.getUsername());// 该信息的归属者
                                bean.setFriendname(fromUser);
                                bean.setLastmessage("合作推广协议审阅!");
                                bean.setCreatetime(msgBean.getDate());
                                bean.setUpdatetime(msgBean.getDate());
                                bean.setStatus("0");// 0代表未读
                                bean.setRemark("");
                                bean.setMaxicode("");
                                bean.setNewmsgcount(0);// 默认为0
                                bean.setNewmucname("");// db+sp
                                CommunicationProvider.getInstance(context).insert(
                                        bean);

                                //将新的消息插入数据库
                                MsgBean tmpMsg=new MsgBean();
                                tmpMsg.setReceive(MainApplication.getUsername());
                                tmpMsg.setUserName(fromUser);
                                // The date is taken at receipt time, whereas the communication row
                                // above uses the sender's date.
                                tmpMsg.setDate(DateUtils.getDate());
                                tmpMsg.setType(MsgBean.TYPE[6]);
                                tmpMsg.setMsgstatus("1");
                                tmpMsg.setFrom(MsgBean.FROM_TYPE[0]);
                                tmpMsg.setMuc("_");
                                tmpMsg.setMsg("合作推广协议审阅    " +
                                        "点击查看详情");
                                // The incoming message text is carried in the file path field, and
                                // the same text is sent in the coopermsg extra below.
                                tmpMsg.setFilePath(msgBean.getMsg());
                                tmpMsg.setFilesize("");
                                tmpMsg.setFilestatus("");
                                tmpMsg.setRemarkmuc("");
                                tmpMsg.set_id("");
                                tmpMsg.setTime("");


                                // When the first insert reports -1, the insert is attempted
                                // exactly once more and its result is not checked.
                                if( ChatHistoryProvider.getInstance(context).insert(tmpMsg)==-1)
                                    ChatHistoryProvider.getInstance(context).insert(tmpMsg);
                                Intent msgIntent = new Intent();
                                msgIntent.setAction("ChatMsgReceiver_Action");
                                msgIntent.putExtra("FROMUSER", fromUser);
                                context.sendBroadcast(msgIntent);


                                Intent commuIntent = new Intent();
                                commuIntent.setAction("CooperDetailCheck_Action");
                                commuIntent.putExtra("coopermsg", msgBean.getMsg());
                                context.sendBroadcast(commuIntent);

                                NotifyBuilder.creatNotify(context,
                                        fromUser, "发来消息", "合作推广协议等待审阅!",
                                        ChatActivity.class);
                                // Returning here skips the common tail, so this type adds no tab
                                // 200 row and sends no checkUnReadMsg or Communication broadcast;
                                // its notification is posted unconditionally above, whatever the
                                // chat status.
                                return;

                            } else if (msgBean.getType().equals(
                                    "addfriend_reply")) {
                                // 添加到朋友申请
                                NewFreindBean tmp = new NewFreindBean();
                                // dao
                                tmp.setFriendid(0);
                                // Both the friend name and the real name take the sender's user
                                // name, since the body carries no separate real name.
                                tmp.setFriendname(msgBean.getUserName());
                                tmp.setRealname(msgBean.getUserName());
                                tmp.setDescription("");
                                tmp.setCreatetime(msgBean.getDate());
                                tmp.setStatus(0);

                                NewFriendsProvider.getInstance(context)
                                        .insertFriendVerify(tmp);
                                // end dao

                                MainItemBean bean = new MainItemBean();
                                // This reply also adds a tab 301 row, in addition to the tab 200
                                // row the common tail inserts.
                                bean.setTabid(301);
                                bean.setItem1(10000001);

                                MainItemProvider.getInstance(context).insert(bean);
                                Intent addFriendIntent = new Intent();
                                addFriendIntent.setAction("AddFriend_Action");
                                context.sendBroadcast(addFriendIntent);

                                // 消息界面
                                Intent checkUnReadIntent = new Intent();
                                checkUnReadIntent
                                        .setAction("checkUnReadMsg_Action");
                                context.sendBroadcast(checkUnReadIntent);

                            } else {

                                // A null status throws inside this try; the exception is printed,
                                // the status stays null and processing continues.
                                try {
                                    if (msgBean.getMsgstatus().equals("0"))
                                        msgBean.setMsgstatus("1");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (msgBean.getType().equals("record"))
                                    msgBean.setFilestatus("0");

                                // The parsed bean is stored as received, apart from any status
                                // change made above.
                                ChatHistoryProvider.getInstance(context)
                                        .insert(msgBean);
                                Intent msgIntent = new Intent();
                                msgIntent.setAction("ChatMsgReceiver_Action");
                                msgIntent.putExtra("FROMUSER", fromUser);
                                context.sendBroadcast(msgIntent);

                                CommunicationBean bean = new CommunicationBean();
                                bean.setType("0");
                                bean.setTopic("8");// 消息
                                bean.setUid("");// 这个跟消息无关，不知道有什么用，先默认为“”
                                bean.setUsername(MainApplication.getUsername());// 该信息的归属者
                                bean.setFriendname(fromUser);
                                bean.setLastmessage(msgBean.getMsg());
                                bean.setCreatetime(msgBean.getDate());
                                bean.setUpdatetime(msgBean.getDate());
                                bean.setStatus("0");// 0代表未读
                                bean.setRemark("");
                                bean.setMaxicode("");
                                bean.setNewmsgcount(0);// 默认为0
                                bean.setNewmucname("");// db+sp
                                CommunicationProvider.getInstance(context).insert(
                                        bean);
                            }
                            // 更新主界面
                            MainItemBean bean = new MainItemBean();
                            bean.setTabid(200);
                            bean.setItem1(10000001);

                            MainItemProvider.getInstance(context).insert(bean);

                            Intent commuIntent = new Intent();
                            commuIntent
                                    .setAction("checkUnReadMsg_Action");
                            context.sendBroadcast(commuIntent);

                            Intent intent=new Intent();
                            intent.setAction("Communication_Action");
                            context.sendBroadcast(intent);

                            // The notification is posted only when the application's chat status
                            // is anything other than 1.
                            boolean ischatstatus = ((MainApplication) context
                                    .getApplicationContext()).getChatStatus() == 1;

                            if (!ischatstatus) {
                                // Friend-request replies open RequestActivity from the
                                // notification, and every other type reaching here opens
                                // ChatActivity.
                                if (msgBean.getType().equals("addfriend_reply"))// 如果是回复好友申请信息，通知栏应该到好友申请界面
                                {
                                    NotifyBuilder.creatNotify(context,
                                            fromUser, "回复消息", "新消息提醒!",
                                            RequestActivity.class);// 判断应用是否在栈顶，来决定是否通知，如果应用获得了焦点，相当于它在栈顶，就不需要通知，由应用弹出语音和短信
                                } else {
                                    NotifyBuilder.creatNotify(context,
                                            fromUser, "发来消息", "新消息提醒!",
                                            ChatActivity.class);// 判断应用是否在栈顶，来决定是否通知，如果应用获得了焦点，相当于它在栈顶，就不需要通知，由应用弹出语音和短信
                                }

                            }
                        }
                    }
                }
            }
        });

    }
}
