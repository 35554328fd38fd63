/*
 * An Observer bound to one request's packet ID. update ignores other packets, removes itself and
 * posts onResult to the main looper, while startTimeout posts a delayed fallback. The
 * AtomicBoolean lets whichever comes first, the reply or the timeout, win, so onResult runs at
 * most once.
 */
package org.evtenix.main.obeserver;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 请求的回调：用请求的ReIQ构造，只接收packetID相同的回复，只回调一次。
 * onResult在主线程执行（有的回调直接弹Toast）。
 * 超时没有回复时，回调 {action:请求的action, resultCode:"-2"}（连接超时）。
 */
public abstract class onPacketListener implements Observer {

	private String packetID;

	private Object action;

	private AtomicBoolean done = new AtomicBoolean(false);

	public onPacketListener(ReIQ reIQ) {
		this.packetID = reIQ.getPacketID();
		// The action is kept only so that a timeout result can name the request it answers.
		this.action = reIQ.getMap().get("action");
	}

	@Override
	public void update(Observable observable, Object data) {
		final ReIQ reIQ = (ReIQ) data;
		if (!packetID.equals(reIQ.getPacketID())) {
			return;
		}
		// The observer is removed even if the timeout already fired; removing an observer that is
		// no longer registered does nothing.
		observable.deleteObserver(this);
		if (done.compareAndSet(false, true)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onResult(reIQ.getMap(), reIQ.getItems());
				}
			});
		}
	}

	/**
	 * 等待timeout毫秒，还没有回复就停止观察并回调连接超时
	 */
	public void startTimeout(final Observable observable, long timeout) {
		// startTimeout must be called separately; without it, a request that never gets a reply
		// leaves this listener registered.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				observable.deleteObserver(onPacketListener.this);
				if (done.compareAndSet(false, true)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("action", action);
					map.put("resultCode", "-2");
					onResult(map, new ArrayList<ReItem>());
				}
			}
		}, timeout);
	}

	public abstract void onResult(Map<String, Object> packetmap, List<ReItem> items);
}
