/*
 * Builds a drop-down menu under a given view; each row opens a contact-related screen, and the
 * invite row opens a share dialog for WeChat session or timeline, Weibo, Qzone and QQ. The
 * constructor needs a live Activity, because init creates the WeChat, Weibo auth, Tencent and
 * QQ/Qzone share objects from it, and later calls use those objects. Weibo sharing goes through
 * the installed client when there is one. Without the client, a saved valid token leads to
 * ShareMsgActivity; otherwise SSO authorization runs, and its AuthListener saves the token and
 * opens the same screen. All shares use the fixed title, description, link and icon.
 */
package org.evtenix.main.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import java.util.ArrayList;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sina.SinaAccessTokenKeeper;
import org.evtenix.main.sina.WeiboShareAPI;
import org.yx.common.lib.core.utils.ImageUtils;

public class AddPopupWindowActivity extends Activity{
	
	private WeiboAuth mWeiboAuth;

    private IWXAPI wxapi;

	/**
	 * Because this field is static, every instance shares the Tencent object from the most recent
	 * construction.
	 */
	public static Tencent mTencent;

	private Activity context;
	
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI  mWeiboShareAPI = null;

	private SsoHandler mSsoHandler;

	/** 认证后的 AccessToken */
    private Oauth2AccessToken mAccessToken;

	private static String SHARE_TITLE = "友说—好东西 朋友们分享";

	private static String SHARE_DESC = "亲爱的小伙伴们！我开始玩“友说”了，邀请你也来玩！在这里，你会得到前所未有的体验。\n";
	
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	/**
	 * This value is sent as SHARE_TO_QQ_EXT_INT and has no flag bits set.
	 */
	private int mExtarFlag = 0x00;

	private QQShare mQQShare = null;
	private QzoneShare mQzoneShare;
	
	/**
	 * Setup runs here rather than in onCreate, so the SDK objects are ready as soon as the object
	 * is built.
	 */
	public AddPopupWindowActivity(Activity context){
		this.context=context;
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		
		//微信
		wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		// Registering the app id with the WeChat client is needed before sendReq can deliver
		// messages.
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		
		//微博
		mWeiboAuth= new WeiboAuth(context, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
		
		
		// Tencent is built with the application context, while QQShare and QzoneShare take the
		// activity plus this instance's token, so those two shares depend on this line running
		// first.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",context.getApplicationContext());

		mQQShare = new QQShare(context , mTencent.getQQToken());
		mQzoneShare = new QzoneShare(context, mTencent.getQQToken());
		
	}

	
	@SuppressWarnings("deprecation")
	public  void SelectAddPopupWindow( TextView binderView) {
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout_add=inflater.inflate(R.layout.main_tab_contact_add_layout, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		final PopupWindow mMenuView = new PopupWindow(layout_add, w, h);
        // Worked example: on a display 1080 pixels wide, the popup is 1080/2+50 = 590 pixels wide.
        mMenuView.setWidth(w/2+50);
        mMenuView.setHeight(LayoutParams.WRAP_CONTENT);
        // Focus together with a background drawable, even a transparent one, lets outside touches
        // and the back key dismiss the popup on older platform versions.
        mMenuView.setFocusable(true);
        mMenuView.setAnimationStyle(R.style.addfriendstyle);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        mMenuView.setBackgroundDrawable(dw);

		// A negative x offset shifts the popup left by this amount, which puts its right edge 15
		// pixels past the anchor's right edge. Worked example: a 590-pixel popup and a 100-pixel
		// anchor give an offset of 475, so the popup starts 475 pixels left of the anchor.
		int xoffInPixels = mMenuView.getWidth() - binderView.getWidth()-15;
		mMenuView.showAsDropDown(binderView, -xoffInPixels, 0);
		LinearLayout ll_groupchat=(LinearLayout) layout_add.findViewById(R.id.ll_require);
		LinearLayout ll_addFriend=(LinearLayout) layout_add.findViewById(R.id.ll_addfriend);
		LinearLayout ll_addcooperater=(LinearLayout)layout_add.findViewById(R.id.ll_addcooperater);
		LinearLayout ll_addContact=(LinearLayout) layout_add.findViewById(R.id.ll_addcontact);
		LinearLayout ll_batchpass=(LinearLayout) layout_add.findViewById(R.id.ll_batchpass);
		LinearLayout ll_invite_friend=(LinearLayout) layout_add.findViewById(R.id.ll_invite_friend);
		// Each row starts its screen first and then dismisses the popup.
		ll_groupchat.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) { 
            Intent intent = new Intent();
			intent.setClass(context, SendGroupMessageActivity.class);
			context.startActivity(intent);
			mMenuView.dismiss();
	    }});
		ll_addFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, AddFriendActivity.class);
				// Friend mode sends iscooperater false together with friend "0"; the cooperator
				// row below sends true and "1".
				intent.putExtra("iscooperater", false);
				Bundle bundle=new Bundle();
				bundle.putString("friend", "0");
				intent.putExtras(bundle);
				context.startActivity(intent);
				mMenuView.dismiss();
		    }});

		ll_addcooperater.setOnClickListener(new View.OnClickListener() {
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
		
		ll_addContact.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			context.startActivity(new Intent(context, GetPhoneContactsActivity.class));
			mMenuView.dismiss();
			
        }});

		ll_batchpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context,BatchPassActivity.class));
				mMenuView.dismiss();
			}
		});

        // Inside the inflated layout, releasing a touch above the top of pop_layout dismisses the
        // popup. Returning true consumes every touch on the layout.
        layout_add.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = layout_add.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						mMenuView.dismiss();
					}
				}				
				return true;
			}
		});
		
		// This is a touch listener, so it runs for each touch event the row receives, starting
		// with the press, not only when a click completes.
		ll_invite_friend.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMenuView.dismiss();
                // 分享对话框
                CustomDialogFactory.create(context).showShareDialog(new CustomDialog.listener2() {
					@Override
					public void weixin_friend(View v) {
						sendWXFriends(SendMessageToWX.Req.WXSceneTimeline);
					}

					@Override
					public void weixin(View v) {
						sendWXFriends(SendMessageToWX.Req.WXSceneSession);
					}

					@Override
					public void sina_weibo(View v) {
	                    // weiBoInit creates the share API again on every tap, so mWeiboShareAPI is
	                    // non-null for the check below.
	                    weiBoInit();
	                    // 检查微博客户端环境是否正常，如未安装微博，弹出对话框询问用户下载微博客户端
	                    if (mWeiboShareAPI.isWeiboAppInstalled()) {
	                        mWeiboShareAPI.checkEnvironment(true);
	                        sendMessage(true, true,true,true,true,true);//微博消息发送
	                    } else {
	                        // Without the client, a token saved earlier by AuthListener lets the
	                        // share go straight to ShareMsgActivity; otherwise SSO starts and
	                        // AuthListener continues the flow.
	                        mAccessToken = SinaAccessTokenKeeper.readAccessToken(context);
	                        if (mAccessToken.isSessionValid()) {
	                            // 跳转到微博分享界面
	                            intentToShareMsgActivity();
	                        } else {
	                            // The handler is kept in a field so that onActivityResult can pass
	                            // the authorization result back to it.
	                            mSsoHandler = new SsoHandler(context, mWeiboAuth);
	                            mSsoHandler.authorize(new AuthListener());
	                        }
	                    }
					}

					@Override
					public void qqzone(View v) {
						final Bundle params = new Bundle();
						// The image-text type takes its images as a list of URLs, which is why the
						// icon is wrapped in an ArrayList.
						params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
						params.putString(QzoneShare.SHARE_TO_QQ_TITLE, SHARE_TITLE);
						params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, SHARE_DESC);
						params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://www.share.example/wap/templates/inwait.php");
						ArrayList<String> list = new ArrayList<String>();
						list.add("http://www.share.example/images/app_icon.png");
						params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, list);
						doShareToQzone(params);
					}

					@Override
					public void qq(View v) {
						final Bundle params = new Bundle();
						params.putString(QQShare.SHARE_TO_QQ_TITLE, SHARE_TITLE);
						params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,"http://www.share.example/wap/templates/inwait.php");
						params.putString(QQShare.SHARE_TO_QQ_SUMMARY, SHARE_DESC);
						params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,"http://www.share.example/images/app_icon.png");
						// With the default shareType, this ternary picks SHARE_TO_QQ_IMAGE_URL
						// again. Only SHARE_TO_QQ_TYPE_IMAGE would store the address as a local
						// image path.
						params.putString(shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL: QQShare.SHARE_TO_QQ_IMAGE_URL,"http://www.share.example/images/app_icon.png");
						params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "友说");
						params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
						params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);
						doShareToQQ(params);
					}
				});
				
				return true;
			}
		});
	}
	
    /**
     * 跳转到微博分享界面
     */
    private void intentToShareMsgActivity() {
        // The fixed share content is passed as extras; imageLoadUrl and imageUrl both carry the
        // same icon address.
        Intent intent = new Intent();
        intent.setClass(context, ShareMsgActivity.class);

        intent.putExtra("title", SHARE_TITLE);
        intent.putExtra("desc", SHARE_DESC);
        intent.putExtra("url", "http://www.share.example/wap/templates/inwait.php");
        intent.putExtra("imageLoadUrl", "http://www.share.example/images/app_icon.png");
        intent.putExtra("imageUrl", "http://www.share.example/images/app_icon.png");
        context.startActivity(intent);
    }
	
	/**
	 * 微信好友或朋友圈分享
	 * @param flag SendMessageToWX.Req.WXSceneTimeline(朋友圈) or SendMessageToWX.Req.WXSceneSession(好友)
	 */
	public void sendWXFriends(int flag){
		//判断手机是否安装微信
		if (!wxapi.isWXAppInstalled()) {
			//提醒用户没有安装微信
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			// This returns after the toast, so no message is built when WeChat is missing.
			return ;
		}else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl =  "http://www.share.example/wap/templates/inwait.php";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = SHARE_TITLE;
			msg.description = SHARE_DESC;

			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_share_icon);
			msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req=new SendMessageToWX.Req();
			// The transaction id is "webpage" followed by the current milliseconds; for example,
			// 12345 would give "webpage12345".
			req.transaction=buildTransaction("webpage");
			req.message=msg;
            // Any flag other than WXSceneSession, including unexpected values, posts to the
            // timeline.
            if (flag == SendMessageToWX.Req.WXSceneSession){
			    req.scene=SendMessageToWX.Req.WXSceneSession;
            }else {
                req.scene=SendMessageToWX.Req.WXSceneTimeline;
            }
			if (wxapi.isWXAppInstalled()){
				wxapi.sendReq(req);
			}
		}

	}

	/**
	 * qq分享
	 */
	private void doShareToQQ(final Bundle params) {
		// The QQ share call runs on a new background thread. All listener callbacks are empty, so
		// completion, errors and cancels are ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				mQQShare.shareToQQ(context, params, new IUiListener() {

					@Override
					public void onCancel() {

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
	
	/**
	 * qq空间分享
	 */
	private void doShareToQzone(final Bundle params) {
		// Like the QQ path, this runs on a new thread, and every outcome callback is empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				mQzoneShare.shareToQzone(context, params,	new IUiListener() {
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
	
	/**
	 * A null type gives only the millisecond count, with no prefix.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    /**
     * 微博微博分享的初始化
     */
    private void weiBoInit() {
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        
        // 是否在微博客户端注册
        if (mWeiboShareAPI.isWeiboAppInstalled()) {
            // Registration happens only when the Weibo client is installed; otherwise the API
            // object is created but left unregistered.
            mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
        }
    }

	/**
	 * 发送微博
	 * @param hasText text or other
	 * @param hasImage image or other
	 * @param hasWebpage webpage or other
	 * @param hasMusic music or other
	 * @param hasVideo video or other
	 * @param hasVoice voice or other
	 */
	private void sendMessage(boolean hasText, boolean hasImage,boolean hasWebpage, boolean hasMusic, boolean hasVideo,boolean hasVoice) {

		String imagePath = "http://www.share.example/images/app_icon.png";
		String url = "http://www.share.example/wap/templates/inwait.php";
		String desc = SHARE_DESC;


		WeiboShareAPI shareAPI =  WeiboShareAPI.getInstance(
				context,  mWeiboShareAPI);

		// A client reporting a support level of at least 10351 gets the multi-message call; a
		// lower level gets the single-message call. Both pass the current username, description,
		// link and icon through the WeiboShareAPI wrapper.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351 ) {
				shareAPI.sendMultiMessage(MainApplication.getUsername(), desc, url, imagePath);
			} else {
				shareAPI.sendSingleMessage(MainApplication.getUsername(), desc, url, imagePath);
			}
		} else {
			// This toast covers every case where the client reports no API support.
			Toast.makeText(context, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 微博认证授权回调类。
	 * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
	 *    该回调才会被执行。
	 * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
	 * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {
		
	    @Override
	    public void onComplete(Bundle values) {
	        // 从 Bundle 中解析 Token
	        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	        // A valid token is saved before ShareMsgActivity opens, so the next Weibo tap without
	        // the client skips authorization.
	        if (mAccessToken.isSessionValid()) {
	            // 保存 Token 到 SharedPreferences
	            SinaAccessTokenKeeper.writeAccessToken(context, mAccessToken);
	            intentToShareMsgActivity();
	            Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
	        } else {
	            // 当您注册的应用程序签名不正确时就会收到错误 Code，请确保签名正确
	            String code = values.getString("code");
	            String message = "授权失败";
	            // When values carries a non-empty code, it is appended on a new line after the
	            // failure text.
	            if (!TextUtils.isEmpty(code)) {
	                message = message + "\nObtained the code: " + code;
	            }
	            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	        }
	        
	    }

	    /**
	     * A cancelled authorization does nothing, and the user stays on the current screen.
	     */
	    @Override
	    public void onCancel() {
	        
	    }

	    @Override
	    public void onWeiboException(WeiboException e) {
	    	// The toast uses the wrapped activity rather than this object, because this object was
	    	// built by its constructor and not launched as a screen.
	    	Toast.makeText(AddPopupWindowActivity.this.context, "授权错误",
					Toast.LENGTH_LONG).show();
	    	
	    }
	}
}
