/*
 * Uploads a batch of files in parallel, one background thread per path, and broadcasts a single
 * result once every file has answered. onStartCommand takes the user id, commend id, paths and
 * position strings from the intent, resets the reply count and failure flag, then starts the
 * threads. Each thread posts its index to the handler on success or -1 on failure. The reply that
 * brings the count up to the number of paths sends the "upload_action" broadcast and stops the
 * service.
 */
package org.evtenix.main.share.file;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileUploadService extends Service {
	private String[] filepaths;
	private String[] position;
	int cont = 0;
	// Set when any file fails, so the last reply to arrive does not report success for all.
	boolean failed = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate(){
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent,int flag, int startId) {
		final String userid = intent.getExtras().getString("userid");
		final String commedid = intent.getExtras().getString("commendid");
		filepaths = intent.getStringArrayExtra("filepaths");
		// position is read by the same index as filepaths, so it must hold at least as many
		// entries.
		position = intent.getStringArrayExtra("position");
		// a new batch starts its count and result afresh
		cont = 0;
		failed = false;
		for(int i=0;i<filepaths.length;i++){ 
			final int index = i;
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileList files = null;
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", userid);
					params.put("commendid", commedid);
					String path = "";
					if(filepaths[index].startsWith("file:/")){
						// substring(5) strips only "file:" and keeps the slash, so
						// "file:/sdcard/a.jpg" becomes "/sdcard/a.jpg".
						path = filepaths[index].substring(5,filepaths[index].length());
						params.put("filetype", "image");
					}else{
						path =  filepaths[index] ;
						params.put("filetype", "file");
					}
					params.put("index", position[index]);
					File file=new File(path);
					try {
						files = new FileList(file.getName(), file, "", null);
						if(files==null)return;
					} catch (Exception e) {
						e.printStackTrace();
						// Returning here sends no message, so this file is never counted.
						return ;
					}
					try {
						boolean bol = FileUpload.post("http://upload.example:8080/fileUploadDown/androidupload",params,files);
						if(bol){
							// Indexes are never negative, so a success code never collides with
							// the -1 failure code.
							handler.sendEmptyMessage(index);
						}else{
							handler.sendEmptyMessage(-1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}
			}).start();
		}
		return START_NOT_STICKY;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Built with the service, so replies are handled one at a time on that thread's looper, which
	 * keeps the cont and failed updates from racing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case -1:
				failed = true;
				// falls through: a failed file is counted like any other, and the last one to
				// answer reports the batch
			default:
				cont++;
				if(filepaths.length == cont){
					Intent intent = new Intent();  
					intent.setAction("upload_action");      
					intent.putExtra("upload_msg", failed ? "上传失败" : "上传成功");  
					sendBroadcast(intent);
					stopSelf();
				}
				break;
			}
		}
	};
}
