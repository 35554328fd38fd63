/*
 * Shows the user's QR card: the account as text, a QR bitmap sized to the screen, and an avatar
 * downloaded in the background. onCreate runs initView, then getDate, then generalQrCode. getDate
 * needs the views from initView, and it must fill generalCode before the QR is drawn. The download
 * thread hands the saved image's Uri to the main thread through a handler that holds the activity
 * only weakly, and onDestroy drops any message still queued.
 */
package org.evtenix.main.self.selfinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.share.qrcode.coder.EncodingHandler;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.ImageUtils;

public class SelfInfoQRCardActivity extends YSBaseActivity implements View.OnClickListener{

	private TextView back_btn, addfriend,title;
	private ImageView collect_btn;
	private LinearLayout titlebar;
	
	private ImageView qrCardImageView, iconImageView;
	private TextView usernameTextView;
	
	private Context context;
	private Intent intent;
	private ContentResolver contentResolver;
	private String youxinaccount, username ;
	/**
	 * Local picture folder for this username, taken from FileUtils; it is handed to the avatar
	 * download.
	 */
	public String PICTURE_ROOT_PATH;
	/**
	 * generalCode holds the JSON text that is encoded into the QR code.
	 */
	private String icon, generalCode;
	
	private String mPageName = SelfInfoQRCardActivity.class.getSimpleName();
	private final Handler mHandler = new CustomHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_qrcard);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		
		intent = getIntent();
		initView();
		getDate();
		generalQrCode();
		
	}

	private void initView() {
		context = this;
		qrCardImageView = (ImageView) findViewById(R.id.qr_code_card_image);
		usernameTextView = (TextView) findViewById(R.id.username_text);
		usernameTextView.getPaint().setFakeBoldText(true);	//加粗
		iconImageView = (ImageView) findViewById(R.id.icon_imageView);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		collect_btn = (ImageView) titlebar.findViewById(R.id.collect_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("我的二维码");
		collect_btn.setBackgroundResource(R.drawable.extension_qrcode_more);
		
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		collect_btn.setVisibility(View.GONE);
		
		back_btn.setOnClickListener(this);
	}
	
	private void getDate() {
		youxinaccount = intent.getStringExtra("youxinaccount");
		username = intent.getStringExtra("username");
		usernameTextView.setText(youxinaccount);
		icon = intent.getStringExtra("icon");
		PICTURE_ROOT_PATH = FileUtils.getInstance(context).getpicture_root_path(username);
		contentResolver = getContentResolver();
		
		// The payload is a JSON object with two keys, e.g. {"youxinaccount":"a1","username":"u1"};
		// a null extra leaves its key out, because JSONObject.put removes the mapping for a null
		// value.
		JSONObject object = new JSONObject();
		try {
			object.put("youxinaccount", youxinaccount);
			object.put("username", username);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		generalCode = object.toString();
		
		// The download starts last, after PICTURE_ROOT_PATH and contentResolver are set, because
		// the thread and handleMessage read them.
		downIcon(icon);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private void generalQrCode() {
		if (generalCode != null) {
			WindowManager manager = getWindowManager();
			Display display = manager.getDefaultDisplay();
			// The QR side is 80% of the screen width, floored: a 1080-pixel-wide display gives
			// 864.
			int widthPixels = (int) Math.floor(display.getWidth() * 0.8);
			
			try {
				// The JSON text is appended as it is after the k= parameter of the share URL.
				Bitmap bm = EncodingHandler.createQRCode("http://www.qrshare.example/s/e.php?t=f&k="+generalCode, widthPixels);
				qrCardImageView.setImageBitmap(bm);
				
			} catch (WriterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reg_back_btn_custom:
			finish();
			break;
			
		default:
			finish();
			break;
		}
	}
	
	/**
	 * Runs on the main thread through CustomHandler; what=1 carries the Uri returned by the
	 * download, which is decoded into a bitmap through the content resolver.
	 */
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 1: 
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver,(Uri) msg.obj);
				if (bitmap != null) {
					iconImageView.setImageBitmap(bitmap);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
			
		default:
			break;
		}
	};
	
	
	/**
	 * 下载头像
	 */
	private void downIcon(final String path) {
		// The download is skipped when the path is null, empty or the literal text "null".
		if (path != null && !path.equals("null")&&!path.equals("")) {
			Runnable r2 = new Runnable() {
				@Override
				public void run() {
					try {
						File file = new File(PICTURE_ROOT_PATH);
						
						/** 调用下载图片的方法   服务器  图片路径 */
						Uri uri = ImageUtils.getImageURI(
								"http://imserver.example:8080" + path, file);
						
						// obtainMessage returns a Message bound to mHandler, so the Uri is
						// delivered on the main thread's queue.
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = uri;
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			Thread myT = new Thread(r2);
			myT.start();
		}
	}

	/**
	 * Removes any other queued messages with the same what, so a single update is handled once and
	 * duplicates are dropped.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Static, with a weak reference, so a queued message does not keep a finished activity in
	 * memory; once the activity is collected, its messages are ignored.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<SelfInfoQRCardActivity> mActivity;

		public CustomHandler(SelfInfoQRCardActivity activity) {
			this.mActivity = new WeakReference<SelfInfoQRCardActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}  
}
