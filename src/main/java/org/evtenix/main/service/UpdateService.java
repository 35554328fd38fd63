/*
 * Downloads the update package on a worker thread and reports on it in a single notification slot.
 * onStartCommand resolves the name and address and shows 0%. The worker then runs download, which
 * refreshes the progress in 5-point steps. Last, showResult replaces the progress with an install
 * action or a failure note, and the worker sets MainApplication.updateStatus and stops the
 * service.
 */
package org.evtenix.main.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.utils.HttpUtil;

/**
 * 下载新版本：地址取MainApplication.setupdateUrl保存的downloadurl（经galvomex.server.http换成本机服务器），
 * 通知栏显示进度，下载完成后点击通知安装。
 */
public class UpdateService extends Service {

	/**
	 * One id for both the progress and result notifications, so the result replaces the ongoing
	 * progress entry.
	 */
	private static final int NOTIFY_ID = 2;

	private NotificationManager nManager;
	private String appName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A null intent or missing extra falls back to the app_name resource; the name titles the
		// notifications and also names the saved file.
		appName = intent == null ? null : intent.getStringExtra("app_name");
		if (appName == null) {
			appName = getString(R.string.app_name);
		}
		final String url = HttpUtil.serverUrl(MainApplication.getInstance().getupdateUrl());
		final File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ys"
				+ BaseConstant.DOWNLOADDIR + appName + ".apk");
		showProgress(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = download(url, apk);
				// 3 正在下载；失败时回到 1（有新版本），可以再次下载
				MainApplication.updateStatus = ok ? 0 : 1;
				showResult(ok, apk);
				stopSelf();
			}
		}).start();
		// Not restarted if killed; the worker thread calls stopSelf once it has reported the
		// result.
		return START_NOT_STICKY;
	}

	private boolean download(String url, File apk) {
		HttpURLConnection connection = null;
		try {
			// Creates the download folder first, since FileOutputStream cannot open a file in a
			// folder that does not exist.
			apk.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(BaseConstant.TIMEOUT);
			connection.setReadTimeout(BaseConstant.TIMEOUT);
			// Any status but 200 counts as failure, and then no file is opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = connection.getContentLength();
			long done = 0;
			int lastPercent = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// getContentLength gives -1 when the length is unknown, so the bar then stays
					// at 0%. Otherwise it refreshes only after 5 more points: with a total of
					// 1,000,000 bytes, the first refresh comes at 50,000 bytes (5%), and the next
					// at 100,000.
					if (total > 0 && done * 100 / total >= lastPercent + 5) {
						lastPercent = (int) (done * 100 / total);
						showProgress(lastPercent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showProgress(int percent) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.new_notify_icon)
				.setContentTitle(appName)
				.setContentText("正在下载 " + percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(true);
		nManager.notify(NOTIFY_ID, builder.getNotification());
	}

	@SuppressWarnings("deprecation")
	private void showResult(boolean ok, File apk) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.new_notify_icon)
				.setContentTitle(appName)
				.setAutoCancel(true);
		if (ok) {
			// 点击通知安装
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentText("下载完成，点击安装")
					.setContentIntent(PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_IMMUTABLE));
		} else {
			builder.setContentText("下载失败");
		}
		nManager.notify(NOTIFY_ID, builder.getNotification());
	}
}
