/*
 * Hosts the contacts tab: onCreate wires the layout's rows and registers a broadcast receiver, and
 * it builds the WeChat, Weibo and QQ client objects. Each onResume reads two notification flags
 * from MainItemProvider to show or hide the red-dot images. Row clicks start other contact
 * screens, and the title bar's add button opens a popup from AddPopupWindowHelper.
 * SelectAddPopupWindow builds its own popup whose invite entry opens a share dialog that sends one
 * fixed title, description, page and icon to WeChat, Weibo, QQ or Qzone. Weibo sharing either
 * calls the installed client or falls back to a stored OAuth token, authorizing through
 * SsoHandler, whose result comes back through onActivityResult to AuthListener.
 */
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
import android.view.ViewGroup;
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

public class ContactActivityBack extends YSBaseActivity implements
View.OnClickListener {
	public static final String CHECK = null;
	private RelativeLayout new_contact;
	private LinearLayout re_public;
	private LinearLayout re_team, re_allContact;
	private RelativeLayout special_contact;
	private TextView addFriend_btn;
	/**
	 * Stays null until weiBoInit runs, and the sina_weibo callback calls weiBoInit before each
	 * use, so every tap gets a fresh instance.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private    LinearLayout titlebar;
	private ImageView nfnotify_image, specialnotify_image;
	private Context context;
	private TextView title, reg_back_btn;
	
	/**
	 * Every share path uses these two texts: WeChat, QQ, Qzone, the Weibo client message and the
	 * share editor screen.
	 */
	private static String SHARE_TITLE = "友说—好东西 朋友们分享";
	private static String SHARE_DESC = "亲爱的小伙伴们！我开始玩“友说”了，邀请你也来玩！在这里，你会得到前所未有的体验。\n";
	
	/**
	 * No shown code reassigns shareType, so qq() always sends the default QQ share type, and
	 * mExtarFlag always goes out as cflag 0.
	 */
	private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
	private int mExtarFlag = 0x00;
	/**
	 * Static, and init replaces it on every onCreate, so it always holds the instance from the
	 * latest creation of this screen.
	 */
	public static Tencent mTencent;
	private QQShare mQQShare = null;
	private QzoneShare mQzoneShare = null;
	
	// 新浪微博的
	 private WeiboAuth mWeiboAuth;
	    /**
	     * Filled either from SinaAccessTokenKeeper in the sina_weibo callback or by AuthListener
	     * after authorization.
	     */
	    private Oauth2AccessToken mAccessToken;
	    /**
	     * Stays null until an SSO authorization starts, and onActivityResult only forwards results
	     * once it is set.
	     */
	    private SsoHandler mSsoHandler;
	    
	 private IWXAPI wxapi;
	 
	 /**
	  * Used as the page key for the Umeng page start and end calls in onResume and onPause.
	  */
	 private String mPageName = ContactActivityBack.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact);
		LogUtils.e("Contact  onCreate");
		// init must run first because it assigns context, which setDrawable in loadView reads;
		// listenerView must follow loadView because it needs the views loadView found.
		init();
		loadView();
		listenerView();
	}

	private void init() {
		context = this;
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver();
		wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		// The app is registered with the same id it was created with, and this happens before any
		// sendReq in sendWXFriends.
		wxapi.registerApp("YOUR_WX_APP_ID");
	    
		  // 创建微博实例
	    mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
	    		"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	    
	    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	    // Both share helpers take the token of the Tencent instance created on the line above, so
	    // they must be built after it.
	    mQQShare = new QQShare(context, mTencent.getQQToken());
	    mQzoneShare = new QzoneShare(context, mTencent.getQQToken());
	}
	
	private void weiBoInit() {
		 // 创建微博分享接口实例
	    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
	    // 注册到新浪微博
	    if(mWeiboShareAPI.isWeiboAppInstalled()) {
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
		
		// The add button, title and back button are searched inside the title bar rather than the
		// whole window.
		addFriend_btn = (TextView) titlebar
				.findViewById(R.id.addfriend_btn);
		nfnotify_image = (ImageView) findViewById(R.id.nfnotify_image);
		specialnotify_image = (ImageView) findViewById(R.id.specialnotify_image);
		title = (TextView) titlebar.findViewById(R.id.title);
		reg_back_btn = (TextView) titlebar
				.findViewById(R.id.reg_back_btn_custom);
		title.setText("通讯录"); 
		reg_back_btn.setVisibility(View.GONE);
		// Clearing the text leaves only the compound drawable that setDrawable adds, so the button
		// shows as an icon.
		addFriend_btn.setText("");
		setDrawable(R.drawable.friend_add,addFriend_btn);
	}

	private void setDrawable(int drawableId,TextView tv){
    	Drawable d = context.getApplicationContext().getResources().getDrawable(drawableId);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first; 45
        // by 45 is in pixels and does not scale with screen density.
        d.setBounds(0, 0, 45, 45);
        tv.setCompoundDrawables(null, null, d, null);
	}
	private void listenerView() {
		new_contact.setOnClickListener(this);
		re_public.setOnClickListener(this);
		re_team.setOnClickListener(this);
		special_contact.setOnClickListener(this);
		re_allContact.setOnClickListener(this);
		
		addFriend_btn.setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); 
		MobclickAgent.onResume(this);
		// The dots are re-read on every resume, which also refreshes them after returning from
		// RequestActivity or the special contacts screen.
		sendNewRequest();
	}

	private void sendNewRequest() {
		// 301：新朋友提醒，302：特别联系人提醒
		boolean newfriend_notify = MainItemProvider.getInstance(context)
				.isExistsByTableId(301);
		boolean special_notify = MainItemProvider.getInstance(context)
				.isExistsByTableId(302);
		// INVISIBLE instead of GONE keeps the dot's space in the row, so the layout does not shift
		// when a notice arrives or clears.
		if (newfriend_notify) {
			nfnotify_image.setVisibility(View.VISIBLE);
		} else
			nfnotify_image.setVisibility(View.INVISIBLE);
		if (special_notify)
			specialnotify_image.setVisibility(View.VISIBLE);
		else
			specialnotify_image.setVisibility(View.INVISIBLE);
		// The broadcast goes out only when at least one of the two flags exists; when both are
		// absent nothing is sent.
		if (newfriend_notify || special_notify) {
			Intent checkUnReadIntent = new Intent();
			checkUnReadIntent.setAction("checkUnReadMsg_Action");
			this.sendBroadcast(checkUnReadIntent);
		}
	}
	private void registerReceiver() {
		IntentFilter filter_add = new IntentFilter();
		filter_add.addAction("AddFriend_Action");
		registerReceiver(myBroadCastReceiver, filter_add);
	}

	/**
	 * The receiver can only turn the new-friend dot on; it is hidden by a new_contact click or by
	 * the next resume if flag 301 is gone.
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("AddFriend_Action".equals(action)) {
				nfnotify_image.setVisibility(View.VISIBLE);

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_contact:
			// The dot is hidden before the request screen opens, and when this screen resumes,
			// sendNewRequest shows it again if flag 301 still exists.
			nfnotify_image.setVisibility(View.INVISIBLE);
			Intent requestIntent = new Intent();
			requestIntent.setClass(context, RequestActivity.class);
			startActivity(requestIntent);
			break;
		case R.id.special_contact:
			startActivity(new Intent(context, SpecialContactActivity.class));
			break;
		case R.id.re_public:
			startActivity(new Intent(context, PublicContactActivity.class));
			break;
		case R.id.re_team:
			// re_team and re_allContact both open LoadFriendActivity for the current username,
			// differing only in type 1 versus 0, and both finish this activity afterwards.
			Intent re_teamIntent = new Intent(context, LoadFriendActivity.class);
			re_teamIntent.putExtra("USERID", MainApplication.getUsername());
			re_teamIntent.putExtra("type", 1);
			startActivity(re_teamIntent);
			finish();
			break;
		case R.id.re_allContact:
			Intent intent = new Intent(context, LoadFriendActivity.class);
			intent.putExtra("USERID", MainApplication.getUsername());
			intent.putExtra("type",
					0);
			startActivity(intent);
			finish();
			break;
		case R.id.addfriend_btn: // 添加按钮
			AddPopupWindowHelper addPopupWindowHelper = new AddPopupWindowHelper(
					this);
			// The add button uses the helper class's popup, not the SelectAddPopupWindow method
			// defined below in this class.
			addPopupWindowHelper.SelectAddPopupWindow(addFriend_btn);
			break;
		}

	}

	/**
	 * The Activity parameter shadows the context field: the popup's own listeners start activities
	 * through the parameter, while the share callbacks call this class's methods, which use the
	 * field.
	 */
	public void SelectAddPopupWindow(Activity context,TextView binderView) {

		// 加载布局
		LayoutInflater inflater_add = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout_add = inflater_add.inflate(
				R.layout.main_tab_contact_add_layout, null);
		// 窗口的高度

		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		// Created at full screen size, then resized to half the screen width plus 50 pixels, with
		// the height wrapping its content.
		final PopupWindow mMenuView = new PopupWindow(layout_add, w, h);
		
		mMenuView.setWidth(w/2+50);
		mMenuView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuView.setFocusable(true);
		// 设置弹出窗体动画效果
		mMenuView.setAnimationStyle(R.style.addfriendstyle);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mMenuView.setBackgroundDrawable(dw);
		
		// Example: screen width 1080 gives a popup width of 590; with a 100-pixel anchor the
		// offset is 590 - 100 - 15 = 475, so the popup starts 475 pixels left of the anchor and
		// its right edge ends 15 pixels past the anchor's right edge.
		int xoffInPixels = mMenuView.getWidth() - binderView.getWidth() -15;
		mMenuView.showAsDropDown(binderView,-xoffInPixels, 0);

		LinearLayout ll_groupchat = (LinearLayout) layout_add
				.findViewById(R.id.ll_require);
		LinearLayout ll_addFriend = (LinearLayout) layout_add
				.findViewById(R.id.ll_addfriend);

		LinearLayout ll_addcooperater = (LinearLayout) layout_add
				.findViewById(R.id.ll_addcooperater);

		LinearLayout ll_addContact = (LinearLayout) layout_add
				.findViewById(R.id.ll_addcontact);

		LinearLayout ll_batchpass = (LinearLayout) layout_add
				.findViewById(R.id.ll_batchpass);
		LinearLayout ll_invite_friend = (LinearLayout) layout_add
				.findViewById(R.id.ll_invite_friend);

		ll_groupchat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
				// Adding a friend and adding a cooperator open the same AddFriendActivity,
				// differing only in iscooperater false or true and the friend extra "0" or "1".
				intent.putExtra("iscooperater", false);
				Bundle mybundle = new Bundle();
				mybundle.putString("friend", "0");
				intent.putExtras(mybundle);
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
				Bundle mybundle = new Bundle();
				mybundle.putString("friend", "1");
				intent.putExtras(mybundle);
				context.startActivity(intent);
				mMenuView.dismiss();
			}
		});

		ll_addContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						GetPhoneContactsActivity.class));
				mMenuView.dismiss();
			}
		});
		ll_batchpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				context.startActivity(new Intent(context,
						BatchPassActivity.class));
				mMenuView.dismiss();
			}
		});

		// On ACTION_UP above the top of pop_layout, the popup closes; returning true consumes
		// every touch on the inflated root.
		layout_add.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int paddingTop = layout_add.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < paddingTop) {
						mMenuView.dismiss();
					}
				}
				return true;
			}
		});
		
		// A touch listener, not a click listener, so it runs on the touch event itself; it closes
		// the popup, then opens the share dialog with five target callbacks.
		ll_invite_friend.setOnTouchListener(new View.OnTouchListener () {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mMenuView.dismiss();
			     // 自定义的弹窗
				CustomDialogFactory.create(context).showShareDialog(new CustomDialog.listener2() {
						@Override
						public void weixin_friend(View v) {
							// weixin_friend maps to the timeline scene and weixin to a chat
							// session; sendWXFriends turns any value other than the session scene
							// into the timeline.
							sendWXFriends(SendMessageToWX.Req.WXSceneTimeline);
						}

						@Override
						public void weixin(View v) {
							sendWXFriends(SendMessageToWX.Req.WXSceneSession);
						}

						@Override
						public void sina_weibo(View v) {
							weiBoInit();
							  // 已安装微博客户端时检查其环境并直接分享
						    if (mWeiboShareAPI.isWeiboAppInstalled()) {
						    	mWeiboShareAPI.checkEnvironment(true);
						    	 sendMessage(true, true, true, true, true, true);
						    }else {
						    	 mAccessToken = SinaAccessTokenKeeper.readAccessToken(context);
							        if (mAccessToken.isSessionValid()) {
							            intentToShareMsgActivity();
							        } else {
							            mSsoHandler = new SsoHandler(context, mWeiboAuth);
							            mSsoHandler.authorize(new AuthListener());
							        }
						    }
						}

						@Override
						public void qqzone(View v) {
							Bundle bundle = new Bundle();
				    		
				    		// Qzone gets an image-and-text share whose imageUrl is a list holding
				    		// one icon address.
				    		bundle.putInt("req_type", QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
				    		bundle.putString("title", SHARE_TITLE);
				    		bundle.putString("summary", SHARE_DESC);
				    		bundle.putString("targetUrl", "http://www.app.example/wap/templates/inwait.php");
				    		
				    		ArrayList<String> imgs = new ArrayList<String>();
				    		imgs.add("http://www.app.example/images/app_icon.png");
				    		bundle.putStringArrayList("imageUrl", imgs);
			                doShareToQzone(bundle);
				        }
				    
						@Override
				        public void qq(View v) {
				    		final Bundle params = new Bundle();
				    		params.putString("title", SHARE_TITLE);
				    		params.putString("targetUrl", "http://www.app.example/wap/templates/inwait.php");
				    		params.putString("summary", SHARE_DESC);
				    		params.putString("imageUrl", "http://www.app.example/images/app_icon.png");
				    		// With the default shareType the ternary picks "imageUrl", so this
				    		// line sets the same key and value as the line above; only the image
				    		// type would store it as imageLocalUrl.
				    		params.putString(shareType == QQShare.SHARE_TO_QQ_TYPE_IMAGE ? "imageLocalUrl" : "imageUrl", "http://www.app.example/images/app_icon.png");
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

	 /**
     * 跳转到分享编辑界面
     */
    private void intentToShareMsgActivity() {
        // The editor gets the fixed title, description and page, with the icon address passed
        // under both imageLoadUrl and imageUrl.
        Intent intent = new Intent();
        intent.setClass(context, ShareMsgActivity.class);
        intent.putExtra("title", SHARE_TITLE);
        intent.putExtra("desc", SHARE_DESC);
        intent.putExtra("url", "http://www.app.example/wap/templates/inwait.php");
        intent.putExtra("imageLoadUrl", "http://www.app.example/images/app_icon.png");
        intent.putExtra("imageUrl", "http://www.app.example/images/app_icon.png");
        startActivity(intent);
    }
    
	public void sendWXFriends(int flag) {
		boolean isWXAppInstalledAndSupported = wxapi
				.isWXAppInstalled();
		// Without WeChat installed, the user sees a toast and nothing is sent.
		if (!isWXAppInstalledAndSupported) {
			Toast.makeText(context, "未安装微信",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.app.example/wap/templates/inwait.php";
			WXMediaMessage msg = new WXMediaMessage(webpage);

			// The title is cut to at most 512 characters and the description to at most 1024; the
			// current texts are shorter, so both pass unchanged.
			if (SHARE_TITLE.length() > 512)
				msg.title = SHARE_TITLE.substring(0, 512);
			else
				msg.title = SHARE_TITLE;
			if (SHARE_DESC.length() > 1024)
				msg.description = SHARE_DESC.substring(0, 1024);
			else
				msg.description = SHARE_DESC;
			
			// The thumbnail comes from a bundled drawable, not the remote icon used by the other
			// share paths.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.app_share_icon);
			msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			
			// The transaction id is the type followed by the current milliseconds, e.g. "webpage"
			// with 123456 becomes "webpage123456".
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if(flag == SendMessageToWX.Req.WXSceneSession){
				req.scene =SendMessageToWX.Req.WXSceneSession;
			}else{
				req.scene =SendMessageToWX.Req.WXSceneTimeline;
			}
			
			if(wxapi.isWXAppInstalled()){
				wxapi.sendReq(req);
			}
		}

	}
	
	/**
     * 分享到QQ好友
     * 
     * @param params
     */
    private void doShareToQQ(final Bundle params) {
    	
        // The QQ share call runs on a new thread, and all three listener methods are empty, so
        // success, cancel and error give the user no feedback.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	mQQShare.shareToQQ(((Activity) context), params, new IUiListener() {
        			
        			@Override
        			public void onError(UiError arg0) {
        			}
        			
        			@Override
        			public void onCancel() {
        			}

        			@Override
        			public void onComplete(Object arg0) {
        			}
        		});
            }
        }).start();
    }
	
	/**
	 * 分享到QQ空间
	 * */
    private void doShareToQzone(final Bundle params) {
        // Same pattern as doShareToQQ: a new thread and a listener with empty bodies, so the Qzone
        // result is not reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQzoneShare.shareToQzone(((Activity) context), params, new IUiListener() {
                	
					@Override
					public void onError(UiError arg0) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onComplete(Object arg0) {
					}
				});
            }
        }).start();
    }
	
	/**
	 * 监听返回键
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back sends the user to the home screen with NEW_TASK instead of finishing, so this
		// activity stays in the background; other keys return false without calling super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent viewintent = new Intent(Intent.ACTION_MAIN);
			viewintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			viewintent.addCategory(Intent.CATEGORY_HOME);
			startActivity(viewintent);
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init; registration and removal happen once each
		// per activity instance.
		unregisterReceiver(myBroadCastReceiver);
	}
	
	private String buildTransaction(final String type) {
		// A null type yields only the milliseconds, e.g. "123456"; otherwise the type is prefixed.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(String.valueOf(type)).append(System.currentTimeMillis()).toString();
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// SSO 授权回调
        if (mSsoHandler != null) {
            // Results are forwarded only after sina_weibo has started an SSO authorization; other
            // activity results pass through super alone.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	 /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
    	String imageUrl = "http://www.app.example/images/app_icon.png";
        String url = "http://www.app.example/wap/templates/inwait.php";
        String desc = SHARE_DESC;
    	WeiboShareAPI mWeiboShareAPIMessage = WeiboShareAPI.getInstance(context,mWeiboShareAPI);
        // A client that supports the share API gets a multi-message at support level 10351 or
        // above and a single message below it; otherwise a toast appears. Both send the current
        // username, the fixed description, the page and the icon.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            if (supportApi >= 10351) {
	            	mWeiboShareAPIMessage.sendMultiMessage(MainApplication.getUsername(), desc, url, imageUrl);
            } else {
            	mWeiboShareAPIMessage.sendSingleMessage(MainApplication.getUsername(), desc, url, imageUrl);
            }
        } else {
            Toast.makeText(context, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Receives the SSO result forwarded by onActivityResult; its onComplete stores a valid token
     * and opens the share editor.
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid token is saved first so the next Weibo share without the client can skip
            // authorization and go straight to the editor.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
            	SinaAccessTokenKeeper.writeAccessToken(context, mAccessToken);
                intentToShareMsgActivity();
                
                Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
            } else {
                // 授权失败时可能返回 code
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
            // Authorization errors show only a generic toast; the exception's details are not
            // displayed.
            Toast.makeText(context, "授权错误", Toast.LENGTH_LONG).show();
        }
    }
 
}
