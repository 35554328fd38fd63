package org.evtenix.main.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.RequestActivity;
import org.evtenix.main.contact.helper.AddPopupWindowHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sina.SinaAccessTokenKeeper;
import org.evtenix.main.sina.WeiboShareAPI;
import org.evtenix.main.sql.dao.core.MainItemProvider;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.LogUtils;

public class ContactActivityBackNew extends YSBaseActivity implements View.OnClickListener {

	private LinearLayout titlebar, re_allContact, re_public, re_team;// 头部id
	private TextView addFriend_btn, title, reg_back_btn;
	private Context context = null;
	private RelativeLayout new_contact;// 新的联系人
	private RelativeLayout special_contact;// 特别关心
	private ImageView nfnotify_image, specialnotify_image;
	private SsoHandler mSsoHandler;
	public static final String CHECK = null;
	private Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth;
	private IWXAPI wxapi;
	private IWeiboShareAPI mWeiboShareAPI = null;
	/*qq start*/
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	public static Tencent mTencent;
	private int mExtarFlag = 0x00;
	private QQShare mQQShare = null;
	private static String SHARE_TITLE = "Hi~找优惠太方便了，我们一起来玩友说吧！";
	private static String SHARE_DESC = "花钱的时候比比哪家更优惠，看看朋友们的推荐，不要再买贵啦！不要再买错啦！\n";
	// qqzone
	private QzoneShare mQzoneShare;
	/*qq end*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact);
		LogUtils.e("Contact  onResume");
		init();
		loadView();
		listenerView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.e(" Contact  onstart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.e("Contact restart");
	}

	private void init() {
		context = this;
		registerReceiver();

		wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write");
		/* qq share */
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// Both share objects take their token from mTencent, so it must be created first. mTencent
		// is static and is replaced on every onCreate.
		mQQShare = new QQShare(context, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(context, mTencent.getQQToken());
	}

	private void weiBoInit() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// The app is registered only when the client is installed. sina_weibo checks installation
		// again after this call.
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerApp();
		}
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		new_contact = (RelativeLayout) findViewById(R.id.new_contact);
		re_public = (LinearLayout) findViewById(R.id.re_public);
		re_team = (LinearLayout) findViewById(R.id.re_team);
		special_contact = (RelativeLayout) findViewById(R.id.special_contact);
		re_allContact = (LinearLayout) findViewById(R.id.re_allContact);
		addFriend_btn = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		nfnotify_image = (ImageView) findViewById(R.id.nfnotify_image);
		specialnotify_image = (ImageView) findViewById(R.id.specialnotify_image);
		title = (TextView) titlebar.findViewById(R.id.title);
		reg_back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		title.setText("通讯录");
		reg_back_btn.setVisibility(View.GONE);
		addFriend_btn.setText("");
		setDrawable(R.drawable.friend_add, addFriend_btn);
	}

	private void setDrawable(int iconResId, TextView tv) {
		Drawable drawable = context.getApplicationContext().getResources().getDrawable(iconResId);
		float board = 45;
		// setCompoundDrawables draws nothing unless bounds are set. The icon is fixed at 45 x 45
		// px, whatever the density.
		drawable.setBounds(0, 0, (int) board, (int) board);
		tv.setCompoundDrawables(null, null, drawable, null);
	}

	private void listenerView() {
		new_contact.setOnClickListener(this);
		re_public.setOnClickListener(this);
		re_team.setOnClickListener(this);
		special_contact.setOnClickListener(this);
		re_allContact.setOnClickListener(this);
		addFriend_btn.setOnClickListener(this);
	}

	public void onPause() {
		super.onPause();
		// Page end and pause pair with the page start and resume in onResume, under the same page
		// name.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * A field initializer, so it is set when the activity is built, before onPause or onResume use
	 * it.
	 */
	private String mPageName = ContactActivityBackNew.class.getSimpleName();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Runs on every resume, so dots hidden by a tap are checked again against the provider.
		sendNewRequest();
	}

	private void sendNewRequest() {
		// A dot shows for each of table ids 301 and 302 that has an entry in the provider. If
		// either shows, checkUnReadMsg_Action is broadcast.
		boolean newfriend_notify = MainItemProvider.getInstance(context).isExistsByTableId(301);
		boolean special_notify = MainItemProvider.getInstance(context).isExistsByTableId(302);
		if (newfriend_notify) {
			nfnotify_image.setVisibility(View.VISIBLE);
		} else {
			nfnotify_image.setVisibility(View.INVISIBLE);
		}
		if (special_notify) {
			specialnotify_image.setVisibility(View.VISIBLE);
		} else {
			specialnotify_image.setVisibility(View.INVISIBLE);
		}
		if (newfriend_notify || special_notify) {
			Intent checkUnReadIntent = new Intent();
			checkUnReadIntent.setAction("checkUnReadMsg_Action");
			sendBroadcast(checkUnReadIntent);
		}

	}

	/**
	 * Registered in init during onCreate and unregistered in onDestroy. The two must stay paired,
	 * or the receiver leaks or is unregistered twice.
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only turns the new-friend dot on. It is turned off when that row is tapped.
			if ("AddFriend_Action".equals(action)) {
				nfnotify_image.setVisibility(View.VISIBLE);
			}
		}
	};

	private void registerReceiver() {
		IntentFilter filter_add = new IntentFilter();
		filter_add.addAction("AddFriend_Action");
		registerReceiver(myBroadCastReceiver, filter_add);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.new_contact:
			// Hidden right away on tap. The next onResume shows it again if the provider still has
			// entries.
			nfnotify_image.setVisibility(View.INVISIBLE);
			Intent requestIntent = new Intent();
			requestIntent.setClass(context, RequestActivity.class);
			startActivity(requestIntent);
			break;
		case R.id.special_contact:
			Intent intent5 = new Intent(context, SpecialContactActivity.class);
			startActivity(intent5);
			break;
		case R.id.re_public:// 公众号
			Intent intent6 = new Intent(context, PublicContactActivity.class);
			startActivity(intent6);
			break;
		case R.id.re_team:// 朋友圈
			Intent re_teamIntent = new Intent(context, LoadFriendActivity.class);
			re_teamIntent.putExtra("USERID", MainApplication.getUsername());
			re_teamIntent.putExtra("type", 1);
			startActivity(re_teamIntent);
			// This screen is finished after launching the team list, so back from there does not
			// return here.
			finish();
			break;
		case R.id.re_allContact:
			intent = new Intent(context, LoadFriendActivity.class);
			intent.putExtra("USERID", MainApplication.getUsername());
			intent.putExtra("type", 0);
			startActivity(intent);
			// Same as the team row but with type 0. This screen is finished here too.
			finish();
			break;
		case R.id.addfriend_btn:
			new AddPopupWindowHelper(this).SelectAddPopupWindow(addFriend_btn);
			break;
		}
	}


	public void SelectAddPopupWindow(final Activity context,// 上下文环境
			final TextView binderView)// 弹窗依附的按钮
	{

		LayoutInflater inflater_add = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View layout_add = inflater_add.inflate(R.layout.main_tab_contact_add_layout, null);// 菜单布局
		final int h = context.getWindowManager().getDefaultDisplay().getHeight();
		final int w = context.getWindowManager().getDefaultDisplay().getWidth();

		// The full-screen size given here is only a starting value. The next two lines replace it
		// with a fixed width and a wrap-content height.
		final PopupWindow mMenuView = new PopupWindow(layout_add, w, h);
		mMenuView.setWidth(w / 2 + 50);// 宽度
		mMenuView.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);// 高度
		mMenuView.setFocusable(true);// 获取焦点
		mMenuView.setAnimationStyle(R.style.addfriendstyle);// 弹出动画样式
		// The popup is focusable and gets a background drawable, fully transparent here, so the
		// back key and outside touches can close it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mMenuView.setBackgroundDrawable(dw);

		// The popup is half the screen width plus 50 px. For a 1080 px screen and a 100 px button,
		// xoff is 590 - 100 - 15 = 475. Shifting left by that puts the popup's right edge 15 px
		// past the button's right edge.
		int xoffInPixels = mMenuView.getWidth() - binderView.getWidth() - 15;
		mMenuView.showAsDropDown(binderView, -xoffInPixels, 0);// 显示的位置

		// 创建群聊
		LinearLayout ll_groupchat = (LinearLayout) layout_add.findViewById(R.id.ll_require);
		// 添加朋友
		LinearLayout ll_addFriend = (LinearLayout) layout_add.findViewById(R.id.ll_addfriend);
		// 添加合作伙伴
		LinearLayout ll_addcooperater = (LinearLayout) layout_add.findViewById(R.id.ll_addcooperater);
		// 添加联系人
		LinearLayout ll_addContact = (LinearLayout) layout_add.findViewById(R.id.ll_addcontact);
		LinearLayout ll_batchpass = (LinearLayout) layout_add.findViewById(R.id.ll_batchpass);
		LinearLayout ll_invite_friend = (LinearLayout) layout_add.findViewById(R.id.ll_invite_friend);
		ll_groupchat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 群聊
				Intent intent = new Intent();
				intent.setClass(context, SendGroupMessageActivity.class);
				context.startActivity(intent);
				mMenuView.dismiss();
			}
		});
		ll_addFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddFriendActivity.class);
				intent.putExtra("iscooperater", false);
				Bundle bundle = new Bundle();
				bundle.putString("friend", "0");
				intent.putExtras(bundle);
				context.startActivity(intent);
				mMenuView.dismiss();
			}
		});
		ll_addcooperater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddFriendActivity.class);
				intent.putExtra("iscooperater", true);
				Bundle bundle = new Bundle();
				bundle.putString("friend", "1");
				intent.putExtras(bundle);
				context.startActivity(intent);
				mMenuView.dismiss();
			}
		});
		ll_addContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, GetPhoneContactsActivity.class));
				mMenuView.dismiss();
			}
		});
		// 批量通过
		ll_batchpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				context.startActivity(new Intent(context, BatchPassActivity.class));
				mMenuView.dismiss();
			}
		});
		// Every touch on the menu's root is consumed. Only a finger lifted above the top of
		// pop_layout closes the popup.
		layout_add.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int height = layout_add.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						mMenuView.dismiss();
					}
				}
				return true;
			}
		});

		// The menu is closed before the share dialog opens, so the dialog is never stacked over
		// it.
		ll_invite_friend.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mMenuView.dismiss();
				CustomDialogFactory.create(context).showShareDialog(new CustomDialog.listener2() {
					@Override
					public void weixin_friend(View view) {
						sendWXFriends(SendMessageToWX.Req.WXSceneTimeline);
					}

					@Override
					public void weixin(View view) {
						sendWXFriends(SendMessageToWX.Req.WXSceneSession);
					}

					@Override
					public void sina_weibo(View view) {
						// The share API is recreated on each tap. Without the client installed, it
						// falls back to a stored token, or else starts SSO authorization.
						weiBoInit();
						if (mWeiboShareAPI.isWeiboAppInstalled()) {
							mWeiboShareAPI.checkEnvironment(true);
							sendMessage(true, true, true, true, true, true);
						} else { // 是否已登录
							mAccessToken = SinaAccessTokenKeeper.readAccessToken(context);
							if (mAccessToken.isSessionValid()) {
								intentToShareMsgActivity();
							} else {
								mSsoHandler = new SsoHandler(context, mWeiboAuth);
								// The authorization result comes back through onActivityResult.
								// That forwards it to this handler, which then calls AuthListener.
								mSsoHandler.authorize(new AuthListener());
							}
						}
					}

					@Override
					public void qqzone(View view) {
						final Bundle params = new Bundle();
						params.putInt("req_type", QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
						params.putString("title", SHARE_TITLE);
						params.putString("summary", SHARE_DESC);
						params.putString("targetUrl", "http://share.example/s/e.php?t=i&k="+MainApplication.getInstance().getUserid());
						ArrayList<String> list = new ArrayList<String>();
						list.add("http://share.example/images/app_icon.png");
						params.putStringArrayList("imageUrl", list);
						doShareToQzone(params);
					}

					@Override
					public void qq(View view) {
						final Bundle params = new Bundle();
						params.putString("title", SHARE_TITLE);
						params.putString("targetUrl", "http://share.example/s/e.php?t=i&k="+MainApplication.getInstance().getUserid());
						params.putString("summary", SHARE_DESC);
						params.putString("imageUrl", "http://share.example/images/app_icon.png");
						// With the image share type the icon URL goes under imageLocalUrl. With
						// the default type it writes imageUrl a second time, with the same value.
						params.putString((shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE) ? "imageLocalUrl" : "imageUrl", "http://share.example/images/app_icon.png");
						params.putString("appName", "友说");
						params.putInt("req_type", shareType);
						params.putInt("cflag", mExtarFlag);
						doShareToQQ(params);
					}
				});
				return true;
			}
		});
	}

	private void intentToShareMsgActivity() {
		Intent intent = new Intent();
		intent.setClass(context, ShareMsgActivity.class);
		intent.putExtra("title", SHARE_TITLE);
		intent.putExtra("desc", SHARE_DESC);
		intent.putExtra("url", "http://share.example/s/e.php?t=i&k="+MainApplication.getInstance().getUserid());
		intent.putExtra("imageLoadUrl", "http://share.example/images/app_icon.png");
		intent.putExtra("imageUrl", "http://share.example/images/app_icon.png");
		startActivity(intent);
	}

	public void sendWXFriends(int scene) {
		// The install check covers the whole send. The second check before sendReq repeats the
		// same test.
		if (!wxapi.isWXAppInstalled()) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://share.example/s/e.php?t=i&k="+MainApplication.getInstance().getUserid();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// The title is capped at 512 characters and the description at 1024. The current
			// constants are shorter, so both take the plain branch.
			if (SHARE_TITLE.length() > 512) {
				msg.title = SHARE_TITLE.substring(0, 512);
			} else {
				msg.title = SHARE_TITLE;
			}
			if (SHARE_DESC.length() > 1024) {
				msg.description = SHARE_DESC.substring(0, 1024);
			} else {
				msg.description = SHARE_DESC;
			}
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_icon);
			msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Scene 0 sends to a chat session and any other value to the timeline. weixin_friend
			// passes 1, weixin passes 0.
			if (scene == SendMessageToWX.Req.WXSceneSession)
				req.scene = SendMessageToWX.Req.WXSceneSession;
			else
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			if (wxapi.isWXAppInstalled()) {
				wxapi.sendReq(req);
			}
		}
	}

	/**
	 * The share call runs on a new thread. All listener callbacks are empty, so the result of the
	 * share is not reported.
	 */
	private void doShareToQQ(final Bundle params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ((Activity) context, params, new IUiListener() {
					@Override
					public void onCancel() {
						if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
						}
					}

					@Override
					public void onComplete(Object response) {
					}

					@Override
					public void onError(UiError e) {
					}
				});
			}
		}).start();
	}

	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQzoneShare.shareToQzone((Activity) context, params, new IUiListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onError(UiError e) {

					}

					@Override
					public void onComplete(Object response) {
					}
				});
			}
		}).start();
	}

	// 返回键回到系统桌面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back opens the home screen in a new task instead of finishing, so this activity stays
		// alive. Other keys return false and are not consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent("android.intent.action.MAIN");

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory("android.intent.category.HOME");
			startActivity(intent);
			ret = true;
		}
		return ret;
	}

	protected void onStop() {
		super.onStop();
		LogUtils.e("Contact  onStop");
	}

	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(myBroadCastReceiver);
		LogUtils.e("Contact  onDestroy");
	}

	private String buildTransaction(final String type) {
		// A null type gives just the current millis. "webpage" gives "webpage" followed by the
		// millis, so each request gets its own transaction id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid token is saved, so the next share skips authorization and goes straight to
			// ShareMsgActivity.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				SinaAccessTokenKeeper.writeAccessToken(context, mAccessToken);
				intentToShareMsgActivity();
				Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message += "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "授权错误", Toast.LENGTH_LONG).show();
		}
	}

	// 向新浪微博发消息
	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		String img = "http://share.example/images/app_icon.png";
		String web = "http://share.example/s/e.php?t=i&k="+MainApplication.getInstance().getUserid();
		String str = SHARE_DESC;
		WeiboShareAPI sapi = WeiboShareAPI.getInstance(context, mWeiboShareAPI);
		// Clients that don't report API support get only a toast, and nothing is sent.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			// Clients reporting 10351 or higher get the multi-message call. Older supported
			// clients get the single-message call.
			if (supportApi >= 10351) {
				sapi.sendMultiMessage(MainApplication.getUsername(), str, web, img);
			} else {
				sapi.sendSingleMessage(MainApplication.getUsername(), str, web, img);
			}
		} else {
			Toast.makeText(context, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_LONG).show();
		}
	}

}
