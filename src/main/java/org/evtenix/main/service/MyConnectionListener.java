/*
 * Relays XMPP connection state to the rest of the app as "netremind_action" broadcasts that carry
 * an isonline flag. Closing, closing on error and failed reconnection all send false, and a
 * successful reconnection sends true. A close on error whose message is exactly the stream
 * conflict text also sends "login_conflict".
 */
package org.evtenix.main.service;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.ConnectionListener;

public class MyConnectionListener implements ConnectionListener {

    private Context context;
    private static MyConnectionListener instance;

    public MyConnectionListener(Context context) {
        this.context = context;
    }

    /**
     * Returns one lazily built shared instance; only the first context passed is kept.
     */
    public static MyConnectionListener getInstance(Context context) {
        if (instance == null) {
            instance = new MyConnectionListener(context);
        }
        return instance;
    }


    @Override
    public void connectionClosed() {
        Intent netIntent1 = new Intent();
        netIntent1.setAction("netremind_action");
        netIntent1.putExtra("isonline", false);
        context.sendBroadcast(netIntent1);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Intent netIntent1 = new Intent();
        netIntent1.setAction("netremind_action");
        netIntent1.putExtra("isonline", false);
        context.sendBroadcast(netIntent1);
        // The match is exact on the exception message, so any other wording, or a null message,
        // sends no conflict broadcast.
        boolean isLoginConflict = "stream:error (conflict)".equals(e.getMessage());
        if (isLoginConflict) {
            Intent loginconflict = new Intent();
            loginconflict.setAction("login_conflict");
            context.sendBroadcast(loginconflict);
        }
    }

    @Override
    public void reconnectingIn(int i) {

    }

    @Override
    public void reconnectionFailed(Exception exception) {
        Intent netIntent1 = new Intent();
        netIntent1.setAction("netremind_action");
        netIntent1.putExtra("isonline", false);
        context.sendBroadcast(netIntent1);

    }

    @Override
    public void reconnectionSuccessful() {
        Intent intent = new Intent();
        intent.setAction("netremind_action");
        intent.putExtra("isonline", true);
        context.sendBroadcast(intent);
    }
}
