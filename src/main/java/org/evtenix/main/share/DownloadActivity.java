/*
 * Downloads one shared file from the file server into the user's download folder, shows progress,
 * and then offers to open it. onCreate builds a DocumentBean from the launching intent, taken
 * either from a chat MsgBean or from a ready DocumentBean, and reserves the local file. The
 * download button starts a worker thread that runs down_file. down_file streams the response to
 * disk and posts messages 0, 1 and 2 through mHandler, which the UI thread turns into progress
 * updates and finally a database record. fileSize and downLoadFileSize are written by the worker
 * and read by the handler; leaving with back after a success returns result 211.
 */
package org.evtenix.main.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 下载文件
 */
public class DownloadActivity extends YSBaseActivity{

	private LinearLayout titlebar;
	private TextView title, back_btn,addfriend;
	private LinearLayout show_more;
	private ImageView hidden_btn;
	private ImageView show_btn;
	private TextView already_down;
	private Button download_btn;
	private ProgressBar download_pg;
	/**
	 * A new worker is created on each press of the download button; cancel interrupts it, and
	 * down_file checks the interrupt flag between reads.
	 */
	private Thread downThread;
	private LinearLayout download_cancel;
	/**
	 * Set only by the completion message; back navigation then reports result 211 to the caller.
	 */
	private boolean downsuccessful=false;
	/**
	 * Intent extra; only the exact string "true" selects the chat-message path in init.
	 */
	private String isMsgDown;
	private String savepath;
	private String username;
	private TextView file_name;
	private TextView file_size;
	private LinearLayout file_save_path_linear;
	private TextView download_file_path;
	private DocumentBean detail_bean;
	private Button btnOpenfile;
	private Context context;
	private String mPageName = DownloadActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_share_download_item);

		init();
		loadView();

		setData();
		listenerView();

	}

	/**
	 * Fills detail_bean and the name and size labels from the intent, then prepares the local
	 * target file. For chat messages the record id is the user name, an underscore and the message
	 * id, e.g. "tom_42", and the message text serves as the file name.
	 */
	private void init() {
		detail_bean=new DocumentBean();
		Intent intent=getIntent();
		isMsgDown=intent.getStringExtra("msg_down");
		file_name=(TextView)findViewById(R.id.file_name);
		file_size=(TextView)findViewById(R.id.file_size);
		if("true".equals(isMsgDown)){
			MsgBean msgBean=(MsgBean)intent.getSerializableExtra("msg_bean");
			detail_bean.setCommendid(msgBean.getUserName()+"_"+msgBean.get_id());
			detail_bean.setFilepath(msgBean.getFilePath());
			detail_bean.setFilename(msgBean.getMsg());
			detail_bean.setFilesize(msgBean.getFilesize());
			file_name.setText(msgBean.getMsg());
			// A size of "0" or an empty size shows a blank label; any other value must parse as a
			// long, e.g. "2048" is formatted by convertFileSize.
			if("0".equals(detail_bean.getFilesize())||StrUtil.isEmpty(detail_bean.getFilesize())){
				file_size.setText("");
			}else{
				file_size.setText(FileUtils.convertFileSize(Long.parseLong(detail_bean.getFilesize())));
			}
			
		}else{
			// Launches that are not from a message replace the empty bean created above with the
			// one passed as "detail_bean".
			detail_bean=(DocumentBean)intent.getSerializableExtra("detail_bean");
			file_name.setText(detail_bean.getFilename());
			if("0".equals(detail_bean.getFilesize())||StrUtil.isEmpty(detail_bean.getFilesize())){
				file_size.setText("");
			}else{
				file_size.setText(FileUtils.convertFileSize(Long.parseLong(detail_bean.getFilesize())));
			}
		}
		
		
		username = MainApplication.getUsername();
		context = this;
		
		// Resolved before the name checks below, which all build paths as savepath followed
		// directly by the file name.
		savepath = FileUtils.getInstance(context).getfile_download_path(username);
		
		// With no file name a timestamp is used, e.g. "1700000000000"; the placeholder file gets
		// that timestamp with getFileType's result appended directly, while detail_bean keeps only
		// the timestamp.
		if(StrUtil.isEmpty(detail_bean.getFilename())){
			String tmpname = ""+System.currentTimeMillis();
			if(StrUtil.isEmpty(detail_bean.getFilepath())){
				if(StrUtil.isEmpty(getFileType(detail_bean.getFilepath())))
					FileUtils.createTmpPictureFile(savepath,tmpname);
				else
					FileUtils.createTmpPictureFile(savepath,tmpname+getFileType(detail_bean.getFilepath()));
			}else{
				if(StrUtil.isEmpty(getFileType(detail_bean.getFilepath())))
					FileUtils.createTmpPictureFile(savepath,tmpname);
				else
					FileUtils.createTmpPictureFile(savepath,tmpname+getFileType(detail_bean.getFilepath()));
			}
			detail_bean.setFilename(tmpname);
			file_name.setText(detail_bean.getFilename());
		}else{
			// A supplied name gets a placeholder file only when it resolves inside savepath;
			// otherwise nothing is created here and MyThread refuses the name later.
			if(isInDownloadFolder(detail_bean.getFilename()))
				FileUtils.createTmpPictureFile(savepath,detail_bean.getFilename());
		}
		
	}

	/**
	 * Resolves both paths canonically, so "." and ".." segments collapse before the comparison.
	 * The name is appended straight to savepath: with savepath "/d/", "a.pdf" gives "/d/a.pdf" and
	 * passes, while "../a.pdf" gives "/a.pdf" and fails. Requiring the base plus a separator as
	 * the prefix also rejects a name that resolves to the folder itself; any IOException counts as
	 * outside.
	 */
	private boolean isInDownloadFolder(String name) {
		try {
			File base = new File(savepath).getCanonicalFile();
			File target = new File(savepath + name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Returns the text after the last dot of the final path segment, without the dot:
	 * "/x/report.pdf" gives "pdf", "/x/README" gives "", and a null or empty argument gives "".
	 * Dots in directory names don't count, because only File.getName is inspected.
	 */
	public String getFileType(String fileUri){
		String name="";
		if(StrUtil.isEmpty(fileUri))
			return"";
		
		File file  = new File(fileUri);
		String fineName=file.getName();
		if(fineName.lastIndexOf(".")==-1)
			name="" ;
		else
			name=fineName.substring(fineName.lastIndexOf(".")+1, fineName.length());
		return name;
	}

	private void loadView() {
		hidden_btn = (ImageView) findViewById(R.id.hidden_btn);
		show_btn=(ImageView)findViewById(R.id.show_btn);
		show_more = (LinearLayout) findViewById(R.id.show_more);
		already_down=(TextView)findViewById(R.id.already_down);
		download_btn=(Button)findViewById(R.id.download_btn);
		download_cancel=(LinearLayout)findViewById(R.id.download_cancel);
		download_pg=(ProgressBar)findViewById(R.id.download_pg);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		file_save_path_linear=(LinearLayout) findViewById(R.id.file_save_path_linear);
		download_file_path=(TextView)findViewById(R.id.download_file_path);
		btnOpenfile=(Button)findViewById(R.id.openfile_btn);
	}

	private void setData() {
		title.setText("下载文件");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		hidden_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show_more.setVisibility(View.GONE);
				hidden_btn.setVisibility(View.GONE);
				show_btn.setVisibility(View.VISIBLE);
			}
		});
		// Same exit as onKeyDown: result 211 tells the caller that a file was stored.
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(downsuccessful)
					setResult(211);
				finish();
			}
		});

		download_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Each press creates a fresh thread; disabling the button keeps a second
					// download from starting while one runs.
					downThread=new Thread(new MyThread());
					downThread.start();
					download_btn.setEnabled(false);
			}
		});
		download_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Interrupting only sets the flag. The worker stops at its next loop check, closes
				// both streams and throws, so message 2 is never sent and no record is stored.
				download_btn.setEnabled(true);
				if(downThread != null)
					downThread.interrupt();
			}
		});
		btnOpenfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// Opens the file at the same savepath-plus-name location the download wrote
					// to; if no app handles the intent, the exception produces a toast.
					startActivity(OpenfileUtils.openFile(savepath+detail_bean.getFilename()));
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(context, "没有找到应用打开该类型的文件！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private class MyThread implements Runnable {
		public MyThread() {
		}

		@Override
		public void run() {
			try {
					// Checks the name again just before writing, so a name that resolves outside
					// savepath never reaches FileOutputStream; this failure, like any download
					// IOException, is only printed.
					if(!isInDownloadFolder(detail_bean.getFilename()))
						throw new IOException("invalid file name: " + detail_bean.getFilename());
					// The server-relative filepath is appended to the fixed base URL; the local
					// file is savepath plus the file name.
					down_file("http://files.example:8080"+detail_bean.getFilepath(),savepath+detail_bean.getFilename());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both counters are written on the worker thread and read on the UI thread when the handler
	 * runs.
	 */
	private int fileSize;// 文件总大小
	private int downLoadFileSize;// 已下载文件大小

	/*
	 * 从服务器下载指定的文件
	 */
	public boolean down_file(String url, String path) throws IOException {
		// 下载函数

		URL myURL = new URL(url);
		// Copies the response body to path in 4 KB chunks. A positive Content-Length is required
		// because it becomes the progress bar maximum: a missing length (-1) or a length of 0
		// throws before any file is opened. Progress goes out as message 0 once, message 1 after
		// each chunk and message 2 at the end.
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小

		if (this.fileSize <= 0)
			throw new IOException("无法获知文件大小 ");

		if (is == null)
			throw new RuntimeException("stream is null");

		FileOutputStream fos = new FileOutputStream(path);

		byte buf[] = new byte[1024*4];
		downLoadFileSize = 0;
		sendMsg(0);
		while (true) {
			// cancel interrupts this thread: the copy stops without reporting a finished download
			if (Thread.currentThread().isInterrupted()) {
				is.close();
				fos.close();
				throw new InterruptedIOException("download cancelled");
			}
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			// Counts the bytes actually read, so the total equals the bytes written; e.g. 10000
			// bytes may arrive as 4096, 4096 and 1808.
			downLoadFileSize += numread;
			sendMsg(1);
		}

        // Sent before the streams are closed; an error while closing is only logged, and the
        // method still returns true.
        sendMsg(2);
        try {
            is.close();
            fos.close();
        } catch (Exception ex) {
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }
		return true;
	}

	/**
	 * Posts an empty message whose what is the flag, so no data travels with it; the handler reads
	 * the shared counters instead.
	 */
	private void sendMsg(int flag) {
		mHandler.sendEmptyMessage(flag);
	}

	    private final Handler mHandler = new CustomHandler(this);

	    /**
	     * Holds only a weak reference, so queued messages don't keep the activity alive; once it
	     * has been collected, messages are dropped.
	     */
	    private static class CustomHandler extends Handler {
	        // WeakReference to the outer class's instance.
	        private WeakReference<DownloadActivity> mActivity;

	        public CustomHandler(DownloadActivity activity) {
	            mActivity = new WeakReference<DownloadActivity>(activity);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            if (mActivity.get() != null) {
	            	mActivity.get().handleMessage(msg);
	                // Removing queued messages with the same what after handling one collapses a
	                // backlog of progress messages, since the next one shown reads the latest
	                // counter anyway.
	                mActivity.get().remove(msg);
	            }
	        }
	    }
	public void handleMessage(Message msg) {

		// Runs on the UI thread, so this tests the UI thread's flag, not the worker's.
		if(!Thread.currentThread().isInterrupted()){
		switch (msg.what) {
		case 0:
			// 按照文件的大小设置进度条的最大值
			download_pg.setMax(fileSize);
			break;
		case 1:
			// 改变当前进度调的进度值
			download_pg.setProgress(downLoadFileSize);
			already_down.setText(FileUtils.convertFileSize(downLoadFileSize));
			break;
		case 2:
			downThread.interrupt();
			// Stores a record with status "1", the reported content length as its size, and the
			// folder rather than the full file path as filepath; downsuccessful then enables
			// result 211.
			DocumentBean bean =new DocumentBean();
			bean.setCommendid(detail_bean.getCommendid());
			bean.setFilename(detail_bean.getFilename());
			bean.setFilesize(String.valueOf(fileSize));
			bean.setFilepath(savepath);
			bean.setStatus("1");
			bean.setType(detail_bean.getType());
			DocumentProvider.getInstance(context).insert(bean);
			downsuccessful=true;		
			Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
			download_btn.setText("下载完成");
			btnOpenfile.setVisibility(View.VISIBLE);
			already_down.setText(FileUtils.convertFileSize(downLoadFileSize));
			file_save_path_linear.setVisibility(View.VISIBLE);
			download_file_path.setText(savepath+detail_bean.getFilename());
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity here and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(downsuccessful)
				setResult(211);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message so that none runs against views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
