/*
 * Receives XMPP file transfers into the current user's folder and, once a file arrives, stores the
 * chat message that announced it. A "record" chat message is cached first by file path through
 * addFileMsg. An incoming request is then accepted only if its file stays inside the user's root
 * folder, and the file is received on a new thread. When the transfer completes, the cached
 * message is matched by file name and sender, written to history and communication records,
 * followed by UI broadcasts and an optional notification, and then removed from the cache. The
 * cache is a static map shared by all callers, and every method that touches it is synchronized.
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.LogUtils;

public class MyFileTransferListener implements FileTransferListener {
    /**
     * Pending file messages keyed by file name; a second message with the same key replaces the
     * first.
     */
    private static Map<String, MsgBean> caech = null;
    private static MyFileTransferListener instance = null;
    private final String TAG = "MyFileTransferListener";
    private Context context;

    public MyFileTransferListener(Context context) {
        this.context = context;
    }

    /**
     * The map is created only together with the first instance, so getInstance must run before any
     * of the cache methods. The application context is kept rather than the caller's.
     */
    public static MyFileTransferListener getInstance(Context context) {
        if (instance == null) {
            instance = new MyFileTransferListener(context.getApplicationContext());
            if (caech == null) {
                caech = new HashMap<>();
            }
        }
        return instance;
    }

    public synchronized void addFileMsg(String filename, MsgBean msg) {
        caech.put(filename, msg);
    }

    public synchronized void removeFileMsg(String filename) {
        if (caech.containsKey(filename)) {
            caech.remove(filename);
        }
    }

    /**
     * Matches only when both the file name is cached and the cached sender equals fromUser,
     * ignoring case; otherwise it returns null without removing anything.
     */
    public synchronized MsgBean getMsgBean(String filename, String fromUser) {
        if (caech.containsKey(filename)
                && caech.get(filename).getUserName()
                .equalsIgnoreCase(fromUser)) {
            return caech.get(filename);
        } else {
            return null;
        }

    }

    /**
     * Resolves both paths canonically, so "..", "." and links are collapsed before comparing. A
     * trailing separator is added to the base so a sibling such as "/data/user2/x" does not match
     * the base "/data/user". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void fileTransferRequest(FileTransferRequest request) {

                File root = new File(FileUtils.getInstance(context).getfile_root_path(MainApplication.getUsername()));
                if (!root.exists()) {
                    root.mkdirs();
                }
                // The requested file name is appended directly to the same root path string used
                // for root.
                final File file = new File(FileUtils.getInstance(context).getfile_root_path(MainApplication.getUsername())
                        + request.getFileName());
                // Requests whose resolved path leaves the root folder, for example a name
                // containing "../", are rejected before anything is written.
                if (!isInsideFolder(root, file)) {
                    request.reject();
                    return;
                }
                // accept incoming requests whose file stays in the user's folder
                final IncomingFileTransfer transfer = request.accept();

                // Receiving and the status polling run off the listener's thread, so the callback
                // returns right after accepting.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            transfer.recieveFile(file);
                            // The requestor's full address is cut at "@", so "bob@host/res" gives
                            // "bob", matching the user name kept on the cached message.
                            String fromUser = request.getRequestor().split("@")[0];
                            // The lookup uses the bare file name, so it only succeeds when the
                            // record message's file path equals that name. With no match the file
                            // is still received, but nothing is recorded or broadcast.
                            MsgBean msgBeanInfo = getMsgBean(file.getName(), fromUser);
                            if (msgBeanInfo == null) {
                                return;
                            }
                            msgBeanInfo.setFilePath(file.getPath());
                            msgBeanInfo.setFilestatus("0");
                            msgBeanInfo.setMsgstatus("1");
                            LogUtils.i(TAG, transfer.isDone() + "");
                            // Polls without sleeping until the transfer is done, logging progress
                            // each pass; an error status ends the loop early.
                            while (!transfer.isDone()) {
                                if (transfer.getStatus().equals(
                                        FileTransfer.Status.error)) {
                                    LogUtils.i("error",
                                            "ERROR!!! " + transfer.getError());
                                    break;
                                } else {
                                    LogUtils.i("info",
                                            "process:" + transfer.getProgress());
                                }
                            }
                            // Only a complete transfer records the message and clears its cache
                            // entry, so an error or refusal leaves the entry cached.
                            if (transfer.getStatus().equals(FileTransfer.Status.complete)) {
                                LogUtils.i("info",
                                        "Done+status:" + transfer.getStatus());
                                LogUtils.i("info",
                                        "Done+process:" + transfer.getProgress());
                                sendMessage(fromUser, msgBeanInfo);
                                removeFileMsg(file.getName());
                            } else {
                                if (transfer.getStatus().equals(FileTransfer.Status.refused)) {
                                }
                            }
                        } catch (XMPPException e) {
                            e.printStackTrace();
                            // On a receive failure the cached entry is dropped, so a later
                            // transfer of the same name finds no message.
                            removeFileMsg(file.getName());
                        }
                    }

                    // Stores the message and performs the same record, broadcast and notification
                    // steps as the common tail of the chat listener, always with ChatActivity as
                    // the notification target.
                    private void sendMessage(String fromUser, MsgBean msgBeanInfo) {
                        ChatHistoryProvider.getInstance(context)
                                .insert(msgBeanInfo);
                        Intent msgIntent = new Intent();
                        msgIntent
                                .setAction("ChatMsgReceiver_Action");
                        msgIntent.putExtra("FROMUSER", fromUser);
                        context.sendBroadcast(msgIntent);

                        CommunicationBean bean = new CommunicationBean();
                        bean.setType("0");
                        bean.setTopic("8");// 消息
                        bean.setUid("");// 这个跟消息无关，不知道有什么用，先默认为“”
                        bean.setUsername(MainApplication.getUsername());// 该信息的归属者
                        bean.setFriendname(fromUser);
                        bean.setLastmessage(msgBeanInfo.getMsg());
                        bean.setCreatetime(msgBeanInfo.getDate());
                        bean.setUpdatetime(msgBeanInfo.getDate());
                        bean.setStatus("0");// 0代表未读
                        bean.setRemark("");
                        bean.setMaxicode("");
                        bean.setNewmsgcount(0);// 默认为0
                        bean.setNewmucname("");// db+sp

                        CommunicationProvider.getInstance(context).insert(
                                bean);

                        MainItemBean mainItemBean = new MainItemBean();
                        mainItemBean.setTabid(200);
                        mainItemBean.setItem1(10000001);

                        MainItemProvider.getInstance(context).insert(
                                mainItemBean);

                        // 通知界面更新
                        Intent commuIntent = new Intent();
                        commuIntent
                                .setAction("Communication_Action");
                        context.sendBroadcast(commuIntent);
                        // The same Intent object is reused with a new action, so the two
                        // broadcasts carry the same extras, none here.
                        commuIntent
                                .setAction("checkUnReadMsg_Action");
                        context.sendBroadcast(commuIntent);

                        // Unlike the chat listener, the chat status is read through
                        // MainApplication.getInstance() instead of the context.
                        boolean ischatstatus = MainApplication.getInstance().getChatStatus() == 1;
                        if (!ischatstatus) {
                            NotifyBuilder.creatNotify(context,
                                    fromUser, "发来消息", "新消息提醒!",
                                    ChatActivity.class);// 判断应用是否在栈顶，来决定是否通知，如果应用获得了焦点，相当于它在栈顶，就不需要通知，由应用弹出语音和短信
                        }
                    }
                }).start();
    }
}
