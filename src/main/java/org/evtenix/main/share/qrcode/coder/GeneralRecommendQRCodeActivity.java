/*
 * Shows a QR code that encodes a share link for a recommendation passed in the intent, and lets
 * the user save it as an image. onCreate reads the recommendation and user id, builds the title
 * bar, then draws the code from a JSON payload of ids. If the display name is not cached yet, an
 * XMPP user-info request runs first and its reply posts message 6 to redraw the code. A long press
 * saves the image after a confirm dialog; a weakly held handler carries the messages and is
 * cleared in onDestroy.
 */
package org.evtenix.main.share.qrcode.coder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class GeneralRecommendQRCodeActivity extends YSBaseActivity {
	private ImageView qrImgImageView;
	private Context context;
	private Bitmap qrCodeBitmap;
	
	private CommendBean bean;

	// 统计用的页面名称
	private String mPageName = GeneralRecommendQRCodeActivity.class
			.getSimpleName();
	/**
	 * title
	 */
	private TextView share_friend_title;
	private TextView back_btn;
	private TextView addfriend;
	private LinearLayout titlebar;
	private String uid;
	private String username;
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; after
	 * handling, every other queued message with the same what is dropped, so repeated redraw
	 * requests run once.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<GeneralRecommendQRCodeActivity> mActivity;

		public CustomHandler(GeneralRecommendQRCodeActivity activity) {
			mActivity = new WeakReference<GeneralRecommendQRCodeActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_general_recommend_code);
		// init runs before loadView and may post message 6; the handler only runs it after
		// onCreate returns, by which time the image view has been found.
		init();
		loadView();
		clearMomerry();
		generalQrCode();
		linstenrView();
	}

	private void clearMomerry() {
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	/**
	 * Does nothing without a recommendation; on an encoding or JSON error the stack trace is
	 * printed and the image stays empty.
	 */
	private void generalQrCode(){
		if(bean!=null){
			WindowManager manager = getWindowManager();
			Display display = manager.getDefaultDisplay();
			// Side length is 80% of the screen width, rounded down: a 1080-pixel-wide display
			// gives 864.
			int QR_WIDTH = (int) Math.floor(display.getWidth() * 0.8);
			try {
				qrCodeBitmap = EncodingHandler.createQRCode(
						"http://www.share-host.example/s/e.php?t=recommend&k="+URLEncoder.encode(toJsonString(uid,bean), "UTF-8"), QR_WIDTH);
				qrImgImageView.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	private void loadView(){
		/**
		 * title 初始化
		 */
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		share_friend_title.setText("生成转推荐二维码");
		addfriend.setVisibility(View.GONE);
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
	}
	
	private void init(){
		context = this;

		Intent intent = getIntent();
		username = MainApplication.getUsername();
		bean = (CommendBean) intent.getSerializableExtra("commendBean");
		uid = MainApplication.getInstance().getUserid();
		// With no cached display name, the name is fetched from the server and the redraw waits
		// for that reply; otherwise the redraw is queued at once.
		if(MainApplication.getInstance().getYsName() == null){
			updateUserInfo(uid);
		}else{
			mHandler.sendEmptyMessage(6);
		}
		
	};
	/**
	 * 页面动/静态跳转以及关闭页面时的回调方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 在Activity的onResume中调用：
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	/**
	 * 页面动/静态跳转以及关闭页面时的回调方法
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 在Activity的onPause中调用：
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private void linstenrView() {
		qrImgImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final String path = FileUtils.getInstance(context).getpicture_root_path(username);
				final String time = DateUtils.TimeStamp2QRCodeName(String.valueOf(System.currentTimeMillis()));
				// The shown path drops the SD card prefix, so the dialog and toast show a path
				// relative to the card.
				final String showPath = path.replace(FileUtils.SDCARDPATH, "")+time+".png";
				CustomDialogFactory.create(context).showConfirm("图片另存为", "路径："+showPath, new CustomDialog.listener(){

					@Override
					public void confirm(View v) {
						// The drawing cache is turned on only long enough to grab the view's
						// current pixels for saving, then released.
						qrImgImageView.setDrawingCacheEnabled(true);
						String path2 = ImageUtils.saveQRCode2Sdcard(qrImgImageView.getDrawingCache(), path, time);
						qrImgImageView.setDrawingCacheEnabled(false);
						Toast.makeText(context, "图片已经保存在"+showPath, Toast.LENGTH_LONG).show();
						try {
							startActivity(OpenfileUtils.openFile(path2));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				return true;
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void updateUserInfo( String uid){
		// 1、判断是否连接服务器
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "网络连接断开!", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// 2、构建请求体
			Map<String, Object> msg = new HashMap<String, Object>();
			msg.put("action", "get_userinfo");
			ReIQ iq = new ReIQ(msg, "request", ReIQ.ReIQType.account);
			iq.setTo("server@platform.example");
			iq.setType(IQ.Type.GET);
			Map<String, Object> imgInfo = new HashMap<String, Object>();
			imgInfo.put("uid", uid);
			// The uid goes in a separate item next to the action attribute; the server reply is
			// handled asynchronously in onPacketListener.
			iq.addItem(new ReItem(imgInfo));

			XmppConnectionManager.getInstance().doSend(iq,
					new onPacketListener(iq) {

						@Override
						public void onResult(Map<String, Object> attrMap,
								List<ReItem> items) {
							if (StrUtil.onSuccess(attrMap, "get_userinfo")) {
						
								List<UserInfoBean> result = SelfHelper
										.getUserInfo(items, attrMap);
								// An empty result leaves the name unset and sends no redraw, so
								// the code drawn in onCreate stays.
								if (result.size() == 0) {
								} else {
									UserInfoBean userInfoBean = result.get(0);
									MainApplication.getInstance().setYsName(userInfoBean.getYsname());
									mHandler.sendEmptyMessage(6);
								}
							}
						}
					});
		}
	}
	/**
	 * What 6 redraws the QR code; what 7 only shows a failure toast.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			generalQrCode();
			break;
		case 7:
			Toast.makeText(context, "生成优惠码失败，请重试", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Recycles the bitmap to free its pixel memory right away; the reference is cleared so
			// it is not used again.
			if (qrCodeBitmap != null) {
				qrCodeBitmap.recycle();
				qrCodeBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drops any pending redraw, so a late server reply cannot touch this activity after it is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * Every id is turned into a string; a server id of 12 and import flag of 1 give
	 * "commendid":"12" and "flag":"1".
	 */
	private String toJsonString(String commenderid, CommendBean bean)
			throws Exception {

		JSONObject json = new JSONObject();
		json.put("commenderid", commenderid);
		json.put("commendid", String.valueOf(bean.getServerid()));
		json.put("needid", String.valueOf(bean.getNeedid()));
		json.put("flag", String.valueOf(bean.getIsimport()));
		return json.toString();
	}
	/**
	 * Removes all queued messages with this code, not just the one handled.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
}
