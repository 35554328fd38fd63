/*
 * Turns any uncaught exception into a crash report and a restart at the login screen.
 * handleException starts a thread that appends the report to a per-day text file under rootDir.
 * Meanwhile, when the network is up, it uploads the other files in rootDir and deletes each one
 * the server accepts. Afterwards the user is logged out, the login activity is started in a new
 * task and the process is killed; the crash goes to the earlier default handler only for a null
 * exception.
 */
package org.evtenix.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;

import org.apache.http.Header;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.start.LoginOtherActivity;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.HttpUtil;
import org.yx.common.lib.core.utils.NetWorkUtils;

public class YXUnExceptionHandler implements UncaughtExceptionHandler {

	private MainApplication application;
	/**
	 * Read when this object is constructed, so it holds whichever default handler was in place at
	 * that moment.
	 */
	private UncaughtExceptionHandler mDefaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	private String rootDir;
	public YXUnExceptionHandler(MainApplication application, String rootDir) {
		super();
		this.application = application;
		this.rootDir = rootDir;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for null, so a null exception with no earlier handler
		// still takes the restart path.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The one-second pause gives the log thread and any started uploads time to run
				// before the process is killed; anything unfinished then is lost.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			application.startActivity(restartLogin());
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Clears the stored login and returns an intent for LoginOtherActivity; FLAG_ACTIVITY_NEW_TASK
	 * is needed because it is started from the application context rather than an activity.
	 */
	public Intent restartLogin() {
		LoginRecordProvider.getInstance(application).logout();
		Intent intent = new Intent();
		intent.setClass(application, LoginOtherActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Appends the crash report to today's log file and uploads the older log files.
	 *
	 * @param ex
	 * @return false only when ex is null
	 */
	private boolean handleException(final Throwable ex) {

		if (ex == null) {
			return false;
		}

		// Building and writing the report happen on their own thread, so the upload loop below
		// runs without waiting for them.
		new Thread() {
			public void run() {
				Looper.prepare();
				StackTraceElement[] array = ex.getStackTrace();
				StringBuilder builder = new StringBuilder();
				builder.append("\n");
				builder.append(MainApplication.getUsername());
				builder.append("\n");
				try {
					PackageInfo info = application.getApplicationContext()
							.getPackageManager()
							.getPackageInfo(application.getPackageName(), 0);
					builder.append("[vsersionName=" + info.versionName
							+ "],[versionCode=" + info.versionCode + "]");
					builder.append("\n");
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				builder.append(DateUtils.TimeStamp2Date(String
						.valueOf(System.currentTimeMillis()))
						+ "    ***************  Product Model: "
						+ Build.MODEL
						+ ",,"
						+ Build.VERSION.RELEASE
						+ "  ******************");
				builder.append("\n");

				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				// Writes the full trace, then each cause's trace again in turn, into an in-memory
				// string.
				ex.printStackTrace(printWriter);
				Throwable cause = ex.getCause();
				while (cause != null) {
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}
				printWriter.close();
				String value = writer.toString();

				builder.append(value);
				builder.append("\n");
				// The top-level frames are appended once more, tab-indented, after the printed
				// traces.
				for (int i = 0; i < array.length; i++) {
					builder.append("\t");
					builder.append(array[i]);
					builder.append("\n");
				}
				File filedir = new File(
						rootDir);
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				File logfile = new File(
						rootDir,
						DateUtils.TimeStamp2Date(System.currentTimeMillis())
								+ ".txt");
				FileOutputStream fos = null;
				OutputStreamWriter osw = null;
				try {
					// Opened in append mode, so several crashes on the same day collect in one
					// file.
					fos = new FileOutputStream(logfile, true);
					osw = new OutputStreamWriter(fos, "utf-8");
					osw.write(builder.toString());

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The writer is closed before the stream so its buffered text is flushed into
					// the stream first.
					if (osw != null) {
						try {
							osw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				Looper.loop();
			}
		}.start();

		if (NetWorkUtils.isNetworkAvailable(application
				.getApplicationContext())) {
			// Built with the same date call as the log file name above, so the two names match for
			// the current day.
			String exfile = DateUtils.TimeStamp2Date(System
					.currentTimeMillis()) + ".txt";
			File file = new File(rootDir);
			// the log thread may not have made the folder yet on the first crash
			file.mkdirs();
			for (int i = 0; i < file.list().length; i++) {
				final File fn = new File(rootDir, file.list()[i]);
				// today's log is still being written, only older ones are uploaded
				if (!exfile.equals(fn.getName())) {
					try {

						RequestParams params = new RequestParams();
						params.put("uid", "0");
						params.put("type", "log");
						// Missing or empty files are skipped, so no request is sent for them.
						if (fn.exists() && fn.length()>0) {
							params.put("profile_picture", fn);
							HttpUtil.post(
									"http://upload.example:8080/fileUploadDown/upload",
									params, new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers, byte[] responseBody) {
											if (statusCode == 200) {
												String content = new String(
														responseBody);
												// A file is deleted only after a 200 response whose
												// body contains "true"; any other outcome keeps it
												// for a later crash to try again.
												if (content.contains("true")) {
													fn.delete();
												}
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
										}

									});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return true;
	}
}
