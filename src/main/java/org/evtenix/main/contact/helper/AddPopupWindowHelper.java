/*
 * Builds the contact tab's "add" drop-down menu and the invite-sharing flow behind it.
 * SelectAddPopupWindow shows the menu under an anchor view. Most entries open another activity and
 * dismiss the menu. The invite entry opens a share dialog whose callbacks route to WX, Qzone, QQ
 * or Weibo sharing. The WX, Weibo-auth and QQ/Qzone clients are created once in the constructor,
 * while the Weibo share API is rebuilt on every Weibo share. Weibo sharing uses the client app
 * when it is installed; otherwise it uses a saved OAuth token, or an SSO authorization whose
 * result reaches AuthListener.
 */
package org.evtenix.main.contact.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.AddFriendActivity;
import org.evtenix.main.contact.BatchPassActivity;
import org.evtenix.main.contact.GetPhoneContactsActivity;
import org.evtenix.main.contact.SendGroupMessageActivity;
import org.evtenix.main.contact.ShareMsgActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sina.SinaAccessTokenKeeper;
import org.evtenix.main.sina.WeiboShareAPI;
import org.yx.common.lib.core.utils.ImageUtils;

public class AddPopupWindowHelper extends Activity {
	
	/**
	 * Public and static, so all instances share one Tencent client, and each construction replaces
	 * it with one built from the application context.
	 */
	public static Tencent mTencent;

	/**
	 * Title and description are reused by every share channel, and WX sharing cuts them to 512 and
	 * 1024 characters.
	 */
	private static String SHARE_TITLE = "Hi~找优惠太方便了，我们一起来玩友说吧！";
	private static String SHARE_DESC = "花钱的时候比比哪家更优惠，看看朋友们的推荐，不要再买贵啦！不要再买错啦！";
	
	private QQShare mQQShare;
	private QzoneShare mQzoneShare;
	private IWXAPI wxapi;
	private Oauth2AccessToken mAccessToken;
	private IWeiboShareAPI mWeiboShareAPI;
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeiboAuth;
	/**
	 * Host activity used for inflation, window metrics, starting activities, toasts and as the SDK
	 * context.
	 */
	private Activity context;

	/**
	 * Sets the QQ request type and, in qq(), whether the icon goes under the local-image key.
	 * Nothing in this class reassigns it or mExtarFlag, so QQ shares go out as the default type
	 * with cflag 0.
	 */
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private int mExtarFlag = 0;


	/**
	 * Requires a live Activity. init() runs at once, so the SDK clients exist before any menu is
	 * shown.
	 */
	public AddPopupWindowHelper(Activity context) {
		this.mWeiboShareAPI = null;
		this.mQQShare = null;
		this.context = context;
		init();
	}

	private void init() {
		// The app ID is registered here, once, so it is already registered before any sendReq in
		// sendWXFriends.
		wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		wxapi.registerApp("YOUR_WX_APP_ID");
		mWeiboAuth = new WeiboAuth(
				context,
				"YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");
		// Both share objects below take this Tencent instance's token, so they must be built after
		// it.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		mQQShare = new QQShare(context, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(context, mTencent.getQQToken());
	}

	/**
	 * Runs at the start of each Weibo share, so mWeiboShareAPI stays null until then. Registration
	 * happens only when the client app is present.
	 */
	private void weiBoInit()
	{
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		if (mWeiboShareAPI.isWeiboAppInstalled())
			mWeiboShareAPI.registerApp();
	}

			
			
	/**
	 * Shows the menu first, then wires each entry. The popup is a local captured by the listeners,
	 * so each call creates an independent popup.
	 */
	public void SelectAddPopupWindow(final View binderView) 
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout_add = inflater.inflate(R.layout.main_tab_contact_add_layout,
				null);
		// The full-screen size only seeds the constructor; width and height are replaced just
		// below.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		final PopupWindow mMenuView = new PopupWindow(layout_add, w, h);

		mMenuView.setWidth(w/2+50);
		mMenuView.setHeight(LayoutParams.WRAP_CONTENT);
		mMenuView.setFocusable(true);
		mMenuView.setAnimationStyle(R.style.addfriendstyle);

		// A non-null background lets the focusable popup close on outside touches and the back
		// key.
		ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		mMenuView.setBackgroundDrawable(dw);
		// Shifting left by this amount puts the popup's right edge 15 px past the anchor's right
		// edge. For example, with w = 1080 the popup is 590 wide; for a 100 px anchor the offset
		// is 475, so the right edge lands at anchor left + 115, which is anchor right + 15.
		int xoffInPixels = mMenuView.getWidth() - binderView.getWidth() - 15;
		mMenuView.showAsDropDown(binderView, -xoffInPixels, 0);
		LinearLayout ll_groupchat = (LinearLayout) layout_add.findViewById(R.id.ll_require);
		LinearLayout ll_addFriend=(LinearLayout)layout_add.findViewById(R.id.ll_addfriend);
		LinearLayout ll_addcooperater=(LinearLayout)layout_add.findViewById(R.id.ll_addcooperater);
		LinearLayout ll_addContact=(LinearLayout)layout_add.findViewById(R.id.ll_addcontact);
		LinearLayout ll_batchpass=(LinearLayout)layout_add.findViewById(R.id.ll_batchpass);
		LinearLayout ll_invite_friend=(LinearLayout) layout_add.findViewById(R.id.ll_invite_friend);
	
		// Each entry starts its activity first and then dismisses the popup.
		ll_groupchat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, SendGroupMessageActivity.class);
				context.startActivity(intent);
				mMenuView.dismiss();
			}
		});
		
		// The friend and cooperater entries open the same activity and differ only in their
		// extras: iscooperater false with friend "0" here, and true with "1" below.
		ll_addFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, AddFriendActivity.class);
				intent.putExtra("iscooperater", false);
				Bundle bundle=new Bundle();
				bundle.putString("friend", "0");
				intent.putExtras(bundle);
				context.startActivity(intent);
				mMenuView.dismiss();
			}
		});
		
		ll_addcooperater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, AddFriendActivity.class);
				intent.putExtra("iscooperater", true);
				Bundle bundle=new Bundle();
				bundle.putString("friend", "1");
				intent.putExtras(bundle);
				context.startActivity(intent);
				mMenuView.dismiss();
			}
		});
		
		ll_addContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,GetPhoneContactsActivity.class));
				mMenuView.dismiss();
			}
		});
		
		ll_batchpass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				context.startActivity(new Intent(context,BatchPassActivity.class));
				mMenuView.dismiss();
			}
		});
		// Touches on the transparent area above pop_layout close the menu on finger-up. Returning
		// true consumes every touch that reaches the root.
		layout_add.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = layout_add.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						mMenuView.dismiss();
					}
				}
				return true;
			}
		});

		// Closes the menu and opens the share dialog. Returning true consumes the touch.
		ll_invite_friend.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mMenuView.dismiss();

				CustomDialogFactory.create(context).showShareDialog(new CustomDialog.listener2() {
					@Override
					public void weixin_friend(View arg0) {
						// weixin_friend maps to the timeline scene and weixin to the session
						// scene.
						sendWXFriends(SendMessageToWX.Req.WXSceneTimeline);
					}

					@Override
					public void weixin(View arg0) {
						sendWXFriends(SendMessageToWX.Req.WXSceneSession);
					}

					@Override
					public void sina_weibo(View arg0) {
						// If the client is installed, the share goes through sendMessage.
						// Otherwise a saved valid token opens ShareMsgActivity directly, or SSO
						// authorization starts and its result arrives in AuthListener.
						weiBoInit();
						if (mWeiboShareAPI.isWeiboAppInstalled()) {
							mWeiboShareAPI.checkEnvironment(true);
							sendMessage(true, true, true, true, true, true);
						} else {
							mAccessToken = SinaAccessTokenKeeper
									.readAccessToken(context);
							if (mAccessToken.isSessionValid()) {
								intentToShareMsgActivity();
							} else {
								mSsoHandler = new SsoHandler(context,
										mWeiboAuth);
								mSsoHandler.authorize(new AuthListener());
							}
						}
					}

					@Override
					public void qqzone(View arg0) {
						// Qzone gets an image-text request with the icon as a one-element URL
						// list. The invite link carries the current user id as k.
						final Bundle params = new Bundle();
						params.putInt("req_type", QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);

						params.putString("title", SHARE_TITLE);
						params.putString("summary", SHARE_DESC);
						params.putString("targetUrl", "http://www.share-app.example/s/e.php?t=i&k="+ MainApplication.getInstance().getUserid());

						List<String> list = new ArrayList<String>();
						list.add("http://www.share-app.example/images/app_icon.png");
						params.putStringArrayList("imageUrl", (ArrayList<String>) list);

						doShareToQzone(params);
					}

					@Override
					public void qq(View arg0) {
						final Bundle params = new Bundle();

						params.putString("title", SHARE_TITLE);
						params.putString("targetUrl", "http://www.share-app.example/s/e.php?t=i&k="+ MainApplication.getInstance().getUserid());
						params.putString("summary", SHARE_DESC);
						params.putString("imageUrl", "http://www.share-app.example/images/app_icon.png");

						// With the default shareType this writes "imageUrl" again with the same
						// value; only the image type stores the icon as imageLocalUrl instead.
						params.putString((AddPopupWindowHelper.this.shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? "imageLocalUrl" : "imageUrl"), "http://www.share-app.example/images/app_icon.png");

						params.putString("appName", "友说");
						params.putInt("req_type", AddPopupWindowHelper.this.shareType);
						params.putInt("cflag", AddPopupWindowHelper.this.mExtarFlag);
						doShareToQQ(params);
					}
				});
				return true;
			}
		});
	}
	
	/**
	 * Used by the no-client Weibo path and by AuthListener after a valid token. Passes the same
	 * title, description, invite link and icon to ShareMsgActivity.
	 */
	private void intentToShareMsgActivity() {
		Intent intent = new Intent();
		intent.setClass(context,
				ShareMsgActivity.class);
		intent.putExtra("title", SHARE_TITLE);
		intent.putExtra("desc", SHARE_DESC);
		intent.putExtra("url", "http://www.share-app.example/s/e.php?t=i&k="+ MainApplication.getInstance().getUserid());
		intent.putExtra("imageLoadUrl", "http://www.share-app.example/images/app_icon.png");
		intent.putExtra("imageUrl", "http://www.share-app.example/images/app_icon.png");
		// this helper is never attached as an activity, so start through the host
		context.startActivity(intent);
	}

	/**
	 * When WX is absent, shows a toast and sends nothing. Any scene other than Session is sent as
	 * Timeline.
	 */
	public void sendWXFriends(int scene) {
		if (!wxapi.isWXAppInstalled())
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
		else {
			WXWebpageObject webpageObj = new WXWebpageObject();
			webpageObj.webpageUrl = "http://www.share-app.example/s/e.php?t=i&k="+ MainApplication.getInstance().getUserid();

			WXMediaMessage msg = new WXMediaMessage(webpageObj);
			// A title over 512 characters keeps its first 512, and a description over 1024 keeps
			// its first 1024; for example, an 1100-character description is cut to 1024. The
			// current constants are well under both limits.
			if (SHARE_TITLE.length() > 512)
				msg.title = SHARE_TITLE.substring(0, 512);
			else
				msg.title = SHARE_TITLE;
			if (SHARE_DESC.length() > 1024)
				msg.description = SHARE_DESC.substring(0, 1024);
			else
				msg.description = SHARE_DESC;

			// The thumbnail comes from a bundled drawable, not the remote icon URL the other
			// channels use.
			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_share_icon);

			msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (scene == SendMessageToWX.Req.WXSceneSession) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			if (wxapi.isWXAppInstalled())
				wxapi.sendReq(req);
		}
	}
	
	/**
	 * Runs the share on a new thread, and the listener callbacks do not act on the result.
	 */
	private void doShareToQQ(final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ(context, params, new IUiListener() {

					@Override
					public void onCancel() {
						if (AddPopupWindowHelper.this.shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {

						}
					}

					@Override
					public void onComplete(Object arg0) {

					}

					@Override
					public void onError(UiError arg0) {

					}
				});

			}
		}).start();
	}

	/**
	 * Same threading as doShareToQQ, but targets Qzone.
	 */
	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQzoneShare.shareToQzone(context, params, new IUiListener() {

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(UiError arg0) {

					}

					@Override
					public void onComplete(Object arg0) {

					}
				});

			}
		}).start();
	}

	/**
	 * Appends the current millisecond time to the type: "webpage" at 12345 ms gives
	 * "webpage12345", and a null type gives just "12345". Two calls within the same millisecond
	 * produce the same id.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}


	/**
	 * Forwards results to the SSO handler, which exists only after a Weibo authorization has
	 * started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives the outcome of the SSO authorization started in sina_weibo.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// A valid token is saved before moving on, so the next share finds it through
			// readAccessToken and skips authorization.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				SinaAccessTokenKeeper.writeAccessToken(context,
						mAccessToken);

				intentToShareMsgActivity();
				Toast.makeText(context, "授权成功",
						Toast.LENGTH_SHORT).show();
			} else {
				// When the session is invalid, the failure toast appends the returned code if one
				// is present.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(
					context,
					"授权错误", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Picks the Weibo message form by the client's supported API level. Level 10351 or higher
	 * sends a multi message and lower levels send a single one, both with the username,
	 * description, invite link and icon.
	 */
	private void sendMessage(boolean hasText, boolean hasImage,
							 boolean hasWebpage, boolean hasMusic, boolean hasVideo,
							 boolean hasVoice) {
		String imageUrl = "http://www.share-app.example/images/app_icon.png";
		String url = "http://www.share-app.example/s/e.php?t=i&k="+ MainApplication.getInstance().getUserid();
		String shareDesc = AddPopupWindowHelper.SHARE_DESC;

		WeiboShareAPI shareAPI = WeiboShareAPI
				.getInstance(context, mWeiboShareAPI);
		// If the client reports no SDK support, a toast is shown and nothing is sent.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351 ) {
				shareAPI.sendMultiMessage(MainApplication.getUsername(), shareDesc, url, imageUrl);
			} else {
				shareAPI.sendSingleMessage(MainApplication.getUsername(), shareDesc, url, imageUrl);
			}
		} else {
			Toast.makeText(context, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}
	}
}
