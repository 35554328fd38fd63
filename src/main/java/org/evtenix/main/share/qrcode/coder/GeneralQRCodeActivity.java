/*
 * Shows a QR code built from a recommendation record passed in the launching intent, and lets the
 * user request a discount code, copy it, push it to the seller, or save the QR image to storage.
 * onCreate runs init, loadView, generalQrCode and linstenrView in that order: init reads the uid
 * and bean extras and fills usercode, loadView binds the views that later steps draw into, and the
 * listeners are attached last. getPrefercode and postCode2Seller send requests over the XMPP
 * connection and report back only through mHandler, whose message codes handleMessage turns into
 * toasts and visibility changes. The JSON from toJsonString feeds both the QR payload and the
 * seller push.
 */
package org.evtenix.main.share.qrcode.coder;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import org.evtenix.main.sql.dao.common.LoginBean;
import org.evtenix.main.sql.dao.common.LoginRecordProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class GeneralQRCodeActivity extends YSBaseActivity{

	private LinearLayout titlebar;
	private TextView share_friend_title;
	private TextView back_btn;
	private TextView addfriend;
	private Button copy_btn;

	private Context context;
	
	private ImageView qrImgImageView;
	private CommendBean bean;
	private TextView tv_qr_prefercode;
	private Button btn_qr_prefercode;
	private Button sendCode;
	private TextView prompt_txt;
	private String uid;
	private String prefercode;
	/**
	 * Chooses which text message 3 shows; it starts true.
	 */
	private boolean isColsed = true;
	/**
	 * Taken from the last login record or, failing that, set later by the get_userinfo reply;
	 * message 6 shows the discount code only when this is non-empty.
	 */
	private String usercode;
	private String username;
	/**
	 * Kept in a field so onDestroy can recycle it.
	 */
	private Bitmap qrCodeBitmap;
	private String mPageName = GeneralQRCodeActivity.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		init();
		loadView();
		// The shared image loader's memory cache is emptied before the QR bitmap is allocated.
		clearMomerry();
		// Needs bean from init and qrImgImageView from loadView, so it must stay after both.
		generalQrCode();
		linstenrView();
	}

	private void clearMomerry() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * @Description: 生成二维码
	*/
	private void generalQrCode() {
		// Without a bean extra no QR is drawn and the image view keeps whatever the layout gives
		// it.
		if (bean!=null) {
			WindowManager manager = getWindowManager();
			Display display = manager.getDefaultDisplay();
			// For a 1080 px wide display this gives floor(864.0) = 864, passed as the code size.
			int width = (int) Math.floor(display.getWidth() *0.8);//获取屏幕宽度0.8后 二维码大小
			try {
				// The JSON is URL-encoded as UTF-8 so its quotes, braces and commas survive as one
				// query value, for example '{' becomes %7B.
				qrCodeBitmap = EncodingHandler.createQRCode("http://www.qrshare.example/s/e.php?t=p&k="+URLEncoder.encode(toJsonString(uid, bean), "UTF-8"), width);
				qrImgImageView.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e1) {
				e1.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化布局
	 */
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		sendCode = (Button) findViewById(R.id.sendCode);
		copy_btn = (Button) findViewById(R.id.copy_btn);
		prompt_txt = (TextView) findViewById(R.id.prompt_txt);
		back_btn.setVisibility(View.VISIBLE);//返回按钮可见
		addfriend.setVisibility(View.VISIBLE);//更多按钮可见
		share_friend_title.setText("使用优惠码");
		addfriend.setText("更多");
		// This later GONE wins, so the "more" button stays hidden even though its text is set.
		addfriend.setVisibility(View.GONE);
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		tv_qr_prefercode = (TextView) findViewById(R.id.tv_qr_prefercode);
		btn_qr_prefercode = (Button) findViewById(R.id.btn_qr_prefercode);
	}
	
	
	private void init() {
		context = this;
		Intent intent = getIntent();//获取传过来的数据
		uid = intent.getStringExtra("uid");
		username = MainApplication.getUsername();
		// May be null when the extra is missing; each later use either checks it or is reached
		// only after such a check.
		bean = (CommendBean) intent.getSerializableExtra("bean");//推荐数据
		LoginBean userLoginBean = LoginRecordProvider.getInstance(context).getLastLogin();
		// A non-empty cached user code is used at once; otherwise the server is asked and usercode
		// stays null until that reply arrives, so an early message 6 can still find it empty.
		if (userLoginBean != null && !StrUtil.isEmpty(userLoginBean.getUsercode())) {
			usercode = userLoginBean.getUsercode();//用户编码
		}else {
			updateUserInfo(uid);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the page-end calls in onPause so analytics time only the visible period.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void linstenrView() {
		btn_qr_prefercode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean!=null) {
					// The reply comes back as message 6 with the code or message 7 on failure.
					getPrefercode(bean.getCooperid());//获取码
				}else {
					Toast.makeText(context,"数据获取失败", Toast.LENGTH_LONG).show();
				}
			}
		});

		sendCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					postCode2Seller();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		qrImgImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				final String path = FileUtils.getInstance(context).getpicture_root_path(username);
				final String time = DateUtils.TimeStamp2QRCodeName(String.valueOf(System.currentTimeMillis()));

				// Strips the storage root from the folder so the dialog shows a shorter path, with
				// the timestamp name and .png appended.
				final String showPath = path.replace(FileUtils.SDCARDPATH, "") + time + ".png";

				CustomDialogFactory.create(context).showConfirm("图片另存为",
						"路径：" + showPath, new CustomDialog.listener() {
							@Override
							public void confirm(View arg0) {
								// The drawing cache is on only for this capture, so the saved
								// image is what the view renders rather than qrCodeBitmap itself.
								qrImgImageView.setDrawingCacheEnabled(true);
								String file = null;
								file = ImageUtils.saveQRCode2Sdcard(qrImgImageView.getDrawingCache(), path, time);
								qrImgImageView.setDrawingCacheEnabled(false);
								Toast.makeText(context, "图片已经保存在" + showPath, Toast.LENGTH_LONG).show();
								
								// startActivity throws when no app can open the file; that is
								// caught and logged.
								try {
									//打开该图片
									startActivity(OpenfileUtils.openFile(file));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

				// Returning true consumes the long press so no click follows it.
				return true;
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		copy_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				// The check is strictly greater, so API 11 itself uses the legacy text clipboard
				// and only API 12 and up use ClipData.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					c.setPrimaryClip(ClipData.newPlainText("ys", usercode + prefercode));
				} else {
					android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(usercode + prefercode);
				}
				Toast.makeText(context, "已经复制到剪贴板!", Toast.LENGTH_SHORT).show();

			}
		});
	}
	
	private void postCode2Seller() throws Exception {

		// The connection is checked before the bean, so only one toast appears when both fail.
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "连接服务器失败!",Toast.LENGTH_LONG).show();
		}else if (bean==null) {
			Toast.makeText(context, "获取数据失败!",Toast.LENGTH_LONG).show();
		}else {
			Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put("action", "add_sendpreferential");
			ReIQ reiq = new ReIQ(reqMap, "request", ReIQ.ReIQType.preferential);
			reiq.setTo("server@chatserver.example");
			reiq.setFrom(MainApplication.getUsername() + "@chatserver.example");
			reiq.setType(IQ.Type.GET);
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("uid", uid);
			values.put("username", username);
			// This is the same JSON the QR code carries. Double quotes are replaced with the
			// &quot; entity before it goes into the request item.
			values.put("maxicode", toJsonString(uid, bean).replaceAll("\"", "&quot;"));
			values.put("cooperid", bean.getCooperid());
			ReItem item = new ReItem(values);
			reiq.addItem(item);
			XmppConnectionManager.getInstance().doSend(reiq, new onPacketListener(reiq) {
				
				@Override
				public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
					// Success posts 8; any other reply posts 9, whose toast reports the
					// once-per-five-minutes limit.
					if (StrUtil.onSuccess(resultMap, "add_sendpreferential")) {
						mHandler.sendEmptyMessage(8);
					}else {
						mHandler.sendEmptyMessage(9);
					}
				}
			});
		}
	}

	/**
	 * 获取优惠码
	 */
	private void getPrefercode(int cooperid) {
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "连接服务器失败!",Toast.LENGTH_LONG).show();
		}else {
			Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put("action", "get_prefercode");
			ReIQ reiq = new ReIQ(reqMap, "request", ReIQ.ReIQType.cooperation);
			reiq.setTo("server@chatserver.example");
			reiq.setFrom(MainApplication.getUsername() + "@chatserver.example");
			reiq.setType(IQ.Type.GET);
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("cooperid", cooperid);
			// bean is not checked here because the only caller runs after the button listener's
			// null check.
			values.put("commendid", String.valueOf(bean.getServerid()));
			ReItem item = new ReItem(values);
			reiq.addItem(item);
			XmppConnectionManager.getInstance().doSend(reiq, new onPacketListener(reiq) {

				@Override
				public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
					if (StrUtil.onSuccess(resultMap, "get_prefercode")) {
						Message msg = mHandler.obtainMessage();
						msg.what = 6;
						// Only the first result item is read; the message hands the code to the
						// main thread, where case 6 stores it.
						msg.obj = resultItems.get(0).getMap().get("prefercode");
						mHandler.sendMessage(msg);
					} else {
						// Both branches post 7, so a no-permission reply looks the same to the
						// user as any other failure.
						if (StrUtil.onSuccess(resultMap, "preferential_publicity", "-1")) {
							//没有权限生成优惠码
							mHandler.sendEmptyMessage(7);
						}else {
							mHandler.sendEmptyMessage(7);
						}
					}
				}
			});
		}
	}


	/**
	 * 获取登录用户信息
	 * @param uid
	 */
	private void updateUserInfo(String uid) {
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Toast.makeText(context, "网络连接断开!", Toast.LENGTH_LONG).show();
			// Without a connection the screen is closed instead of waiting for a user code.
			finish();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "get_userinfo");
			ReIQ reiq = new ReIQ(map, "request", ReIQ.ReIQType.account);
			reiq.setTo("server@chatserver.example");
			reiq.setType(IQ.Type.GET);
			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("uid", uid);
			ReItem item = new ReItem(itMap);
			reiq.addItem(item);
			// This callback writes usercode and the login record directly instead of going through
			// mHandler.
			XmppConnectionManager.getInstance().doSend(reiq, new onPacketListener(reiq) {

				@Override
				public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
					if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
						List<UserInfoBean> beans = SelfHelper.getUserInfo(resultItems, resultMap);
						// Only the first returned user is used; an empty user code leaves the
						// login record untouched, so the next launch asks the server again.
						if (beans.size() != 0) {
							MainApplication.getInstance().setYsName(beans.get(0).getYsname());
							String Code = beans.get(0).getUsercode();
							if (!Code.equals("")) {
								LoginBean userLoginBean =new LoginBean();
								userLoginBean.setUsername(beans.get(0).getUsername());
								userLoginBean.setUsercode(beans.get(0).getUsercode());
								LoginRecordProvider.getInstance(context).updateUsercode(userLoginBean);
								usercode = beans.get(0).getUsercode();
							}
						}
					}
				}

			});
		}
	}

	/**
	 * Runs on the handler's thread via CustomHandler; case 6 and case 7 come from getPrefercode, 8
	 * and 9 from postCode2Seller.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(context, "结算成功", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(context, "延期成功", Toast.LENGTH_LONG).show();
			break;
		case 3:
			if (!isColsed) {
				Toast.makeText(context, "再次开启合作成功", Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(context, "关闭成功", Toast.LENGTH_LONG).show();
			}
			break;
		case 4:
			Toast.makeText(context, "确认成功", Toast.LENGTH_LONG).show();
			break;
		case 5:
			Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
			break;
		case 6:
			prefercode = (String) msg.obj;
			// With usercode "U12" and prefercode "345" the label shows "U12345"; without a user
			// code the request button comes back so the user can retry.
			if (usercode != null && !usercode.equals("")) {
				btn_qr_prefercode.setVisibility(View.GONE);
				copy_btn.setVisibility(View.VISIBLE);
				tv_qr_prefercode.setVisibility(View.VISIBLE);
				prompt_txt.setVisibility(View.VISIBLE);
				tv_qr_prefercode.setText(usercode + prefercode);
			}else {
				copy_btn.setVisibility(View.GONE);
				tv_qr_prefercode.setVisibility(View.GONE);
				btn_qr_prefercode.setVisibility(View.VISIBLE);
				tv_qr_prefercode.setText("生成优惠码失败，请重试");
			}
			break;
		case 7:
			btn_qr_prefercode.setVisibility(View.VISIBLE);
			Toast.makeText(context, "生成优惠码失败，请重试", Toast.LENGTH_LONG).show();
			tv_qr_prefercode.setText("生成优惠码失败，请重试");
			break;
		case 8:
			Toast.makeText(context, "优惠码已经发送，请等待商家收码确认，主动送码的有效期是5分钟!", Toast.LENGTH_LONG).show();
			break;
		case 9:
			Toast.makeText(context, "5分钟内只能发送一次!", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (qrCodeBitmap != null) {
				// Recycling frees the bitmap's pixel memory as the activity ends; the field is
				// cleared so it is not used again.
				qrCodeBitmap.recycle();
				qrCodeBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dropping every queued message keeps replies that arrive late from reaching a destroyed
		// activity's views.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Ids are turned into strings with String.valueOf while normalprefered is put as returned;
	 * JSONObject.put can throw, hence the throws clause.
	 */
	private String toJsonString(String uid,CommendBean bean) throws Exception {
		JSONObject result = new JSONObject();
		result.put("comsumerid",uid);
		result.put("commenderid",String.valueOf(bean.getCommenderid()));
		result.put("commendid",String.valueOf(bean.getServerid()));
		result.put("preferid",String.valueOf(bean.getPreferid()));
		result.put("normalprefered",bean.getNormalprefered());
		result.put("cooperid",String.valueOf(bean.getCooperid()));
		result.put("recommenderid",String.valueOf(bean.getRecommenderid()));
		return result.toString();
	}
	
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<GeneralQRCodeActivity> mActivity;

		public CustomHandler(GeneralQRCodeActivity activity) {
			mActivity = new WeakReference<GeneralQRCodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, other queued messages with the same code are dropped, so two
				// quick replies both posting 6 update the screen once.
				mActivity.get().remove(msg);
			}
		}
	}
	
	/**
	 * Removes by code only, so every pending message with that code goes, whatever its payload.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
}
