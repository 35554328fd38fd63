/*
 * Shows a web page in a WebView and, when the launching intent carries a recommendation bean, lets
 * the user recommend that item to the server over XMPP or share it to WeChat, QQ, Qzone or Weibo.
 * onCreate runs a fixed sequence in which later steps read fields set by earlier ones: read extras
 * and rewrite the link, create the share SDK clients, bind views and load the URL, fill the title
 * and bottom bar, then attach listeners. The commendBean field gates every share and recommend
 * control, and the share builders read its title, description and icon. Recommendation results
 * arrive on an XMPP listener and are posted through a weakly referenced Handler that shows toasts.
 * onDestroy releases the QQ share objects, tears down the WebView and clears pending handler
 * messages.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.ShareMsgActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.helper.WebViewHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sina.SinaAccessTokenKeeper;
import org.evtenix.main.sina.WeiboShareAPI;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class ShareWebViewActivity extends Activity{
	private TextView title, return_back;
	private LinearLayout	web_view_bottom_linear;
	private TextView bottom_content, bottom_share;
	private ProgressBar progress;
	private WebView webView;
	private String url = "";
	private CommendBean commendBean;
	
    /**
     * Static, so it is created by the first instance of this activity and reused by every later
     * one in the same process.
     */
    public static Tencent mTencent; // qq分享
	private IWXAPI api; //微信分享需要
	
	/**
	 * Passed as req_type to both QQ and Qzone shares; it is only set here, so it stays 1.
	 */
	private int shareType = 1;
	/**
	 * Passed unchanged as the QQ share cflag.
	 */
	private int mExtarFlag = 0x00;
	private QQShare mQQShare = null; // QQ好友分享
	private String shareCommendTitle ;
	private SsoHandler mSsoHandler;
	private IWeiboShareAPI mWeiboShareAPI = null; //新浪分享所需要  
	private Oauth2AccessToken mAccessToken; // 新浪分享
	private WeiboAuth mWeiboAuth; // 新浪分享
	private QzoneShare mQzoneShare; // QQ空间
	private ImageView collect_btn; // 分享按钮
	private WebViewHelper webViewHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_web_view);
		// init must run before loadView, which loads url and reads commendBean. initShare must run
		// before lisentenerView, whose handlers use the SDK objects.
		init(); // 做一些初始化的工作。
		initShare(); // 初始化分享。
		loadView();
		loadData();
		lisentenerView();
	}
	
	private void initShare(){ 
		// 首先是微信分享做准备
		api = WXAPIFactory.createWXAPI(ShareWebViewActivity.this, "YOUR_WECHAT_APP_ID");  
		api.registerApp("YOUR_WECHAT_APP_ID");
		// 然后是qq分享需要准备的
		if(mTencent == null){
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);// Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。
		}
		// 分享只针对qq好友。
		mQQShare = new QQShare(this, mTencent.getQQToken());

		// 接着就是qq空间分享
		mQzoneShare = new QzoneShare(this, mTencent.getQQToken());
		// Used only when Weibo is not installed and no saved token is valid; SsoHandler then
		// authorizes with this key, redirect URI and scope list.
		mWeiboAuth = new WeiboAuth(ShareWebViewActivity.this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}  
	
	/**
	 * Called on every Weibo tap, so each tap replaces mWeiboShareAPI with a new instance;
	 * registration happens only when the Weibo client is installed.
	 */
	private void weiBoInit() {
		// 首先创建一个 IWeiboShareAPI 实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ShareWebViewActivity.this, "YOUR_SINA_APP_KEY");
		// 接着可以通过：
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		
		if(isInstalledWeibo){
			mWeiboShareAPI.registerApp(); // 将您的应用程序注册到新浪 微博客户端
		}
	}
	
	private String jdUrlChange(String url){
		String mUrl;
		if(url == null){
			mUrl = "http://www.app.example";
		}else{
			String head = "http://click.linktech.cn/?m=360buywap&a=YOUR_AFFILIATE_ID&l=99999&l_cd1=0&l_cd2=1&tu=";
			mUrl = url;
			//1. 正则表达式查找团购商品
			String patternTeam = "tuan.jd.com/team-\\d+.html";
			Pattern pt = Pattern.compile(patternTeam);
			Matcher mtc = pt.matcher( mUrl );
			
	        if( mtc.find() ){
	        	// 提取商品id
	        	String idPattern = "\\d+";
	        	Pattern ptId = Pattern.compile(idPattern);
	        	Matcher mtcId = ptId.matcher( mtc.group() );
	        	
	        	if(mtcId.find()){
	        		// 成功获得了id
	        		String goodid = mtcId.group();
	        		mUrl = head + "http://m.tuan.jd.com/wares_details.html?"
	        				+ "teamId=" + goodid + "&teamType=dp&resourceType=mtuan_page_detail2&resourceValue="
	        				+ goodid;
	        	}
	        }
		}
		
		return mUrl;
	}
	
	private void init(){
		webViewHelper = new WebViewHelper(this);
		// The bean is present only for recommendation pages; without it the page is a plain viewer
		// with no share or recommend UI.
		commendBean = (CommendBean) getIntent().getSerializableExtra("bean");
		// 这里首先判断是否是京东的推荐分享
		url = getIntent().getStringExtra("url");
		// Only recommendation links are rewritten; a plain url extra is loaded exactly as given.
		if(commendBean != null){
			// 只转换推荐的链接
			url = jdUrlChange(url);
			shareCommendTitle = commendBean.getTile();
		}
		Log.e("webview url: ", url);
	}

	private void loadView(){
		return_back = (TextView) findViewById(R.id.reg_back_btn_custom);
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.addfriend_btn).setVisibility(View.GONE);
		web_view_bottom_linear = (LinearLayout)findViewById(R.id.web_view_bottom_linear);
		bottom_content = (TextView)findViewById(R.id.web_view_bottom_content);
		bottom_share = (TextView)findViewById(R.id.web_view_bottom_share);
		collect_btn = (ImageView)findViewById(R.id.collect_btn);
		progress = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.content_web_view);
		
		// The helper receives the progress bar and WebView before loadUrl, so loading progress is
		// tracked from the first request.
		webViewHelper.setWebView(progress, webView);
		webView.loadUrl(url);
		
		// The share button is shown only for recommendation pages, so the share dialog cannot open
		// without a bean.
		if(commendBean != null){
			collect_btn.setVisibility(View.VISIBLE);
			collect_btn.setImageResource(R.drawable.webview_share);
		}
	}
	
	private void lisentenerView(){
		
		
		return_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation is delegated to the helper rather than finishing the activity
				// directly.
				webViewHelper.goBack();
			}
		});
		
		bottom_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 推荐
				if(commendBean != null){
					doRecommend(commendBean); 
				}
			}
		});
		
		collect_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				//分享对话框
				CustomDialogFactory.create(ShareWebViewActivity.this)
				                   .showShareDialog(new CustomDialog.listener2() {
					
					@Override
					public void weixin_friend(View arg0) {
						sendWXFriends(1);
					}

					@Override
					public void weixin(View arg0) {
						sendWXFriends(0);
					}

					@Override
					public void sina_weibo(View arg0) {
						// With the Weibo client installed, the share goes through the client.
						// Otherwise a saved OAuth token is read: if it is valid, ShareMsgActivity
						// opens at once; if not, SSO authorization runs and AuthListener opens the
						// same screen on success.
						weiBoInit();
						if (mWeiboShareAPI.isWeiboAppInstalled()) {   
							mWeiboShareAPI.checkEnvironment(true);  
							sendMessage(true, true, true, true, true, true);
						} else {
							mAccessToken= SinaAccessTokenKeeper.readAccessToken(ShareWebViewActivity.this);
							if (mAccessToken.isSessionValid()) {
								intentToShareMsgActivity();
							} else {  
								mSsoHandler = new SsoHandler(ShareWebViewActivity.this, mWeiboAuth);  
								mSsoHandler.authorize(new AuthListener());  
							}  
						}
					}

					@Override
					public void qqzone(View arg0) {
						Bundle params = new Bundle();
						params.putInt("req_type", shareType);
						
						// Title longer than 200 characters is cut to its first 199. For example, a
						// 250-character title becomes 199 characters, and a 150-character title
						// passes through unchanged.
						String title = shareCommendTitle.length() > 200 ? shareCommendTitle.substring(0, 199) : shareCommendTitle;
						params.putString("title", title);
						
						
						String shareDesc = StrUtil.dealXmlString(commendBean.getDesciption());
						if(shareDesc.length() > 600){
							// Summary is cut the same way, to its first 599 characters when longer
							// than 600.
							shareDesc = shareDesc.substring(0, 599);
						}
						params.putString("summary", shareDesc);
						// shareType never changes from 1, so targetUrl is included on every Qzone
						// share.
						if (shareType != 6) {
							params.putString("targetUrl", getShareUrl());
						}
						ArrayList<String> imageUrls = new ArrayList<String>();
						// Image URL is the server prefix plus the bean's icon path, passed through
						// changeToSamllPath.
						imageUrls.add(StrUtil.changeToSamllPath("http://platform.example:8080" + commendBean.getIcon()));
						if (imageUrls.size() == 0) {
							// 增加了一个默认的分享图片
							imageUrls.add("http://www.app.example/images/app_icon.png");
						}
						params.putStringArrayList("imageUrl", imageUrls);
						doShareToQzone(params);
					}

					@Override
					public void qq(View arg0) {
						Bundle params = new Bundle();
						// Text fields are skipped only for the image share type. The title is cut
						// to its first 29 characters when longer than 30, and the summary to 39
						// when longer than 40.
						if (shareType != QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
							String title = shareCommendTitle.length() > 30 ? shareCommendTitle.substring(0, 29) : shareCommendTitle;
							params.putString("title", title);
							params.putString("targetUrl", getShareUrl());
							String shareDesc = StrUtil.dealXmlString(commendBean.getDesciption());
							if(shareDesc.length() > 40){
								shareDesc = shareDesc.substring(0, 39);
							}
							params.putString("summary", shareDesc);
						}
						params.putString("imageUrl", StrUtil.changeToSamllPath("http://platform.example:8080" + commendBean.getIcon()));
						// Falls back to the bundled app icon URL when changeToSamllPath returns
						// null.
						if (params.getString("imageUrl") == null) {
							params.putString("imageUrl", "http://www.app.example/images/app_icon.png");
						}
						params.putString("appName", "友说");
						params.putInt("req_type", shareType);
						params.putInt("cflag", mExtarFlag);
						doShareToQQ(params);  //分享
					}
				});   
			}
		});
		// Scrolling up hides the bottom recommend bar and scrolling down shows it again, only for
		// recommendation pages. The visibility checks skip setVisibility calls that would change
		// nothing.
		webViewHelper.setScrollListener(new WebViewHelper.onScrollListener() {			
			@Override
			public void onScrollUp(int scrollY) {
				if(commendBean != null){
					if(web_view_bottom_linear.getVisibility() != View.GONE)
						web_view_bottom_linear.setVisibility(View.GONE);
				}
			}			
			@Override
			public void onScrollDown(int scrollY) {
				if(commendBean != null){
					if(web_view_bottom_linear.getVisibility() != View.VISIBLE)
						web_view_bottom_linear.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void loadData(){
		// 标签标题栏
		if(commendBean != null && commendBean.getTile() != null){
			// The bean title is shortened to 8 characters plus "..."; for example, a 10-character
			// title becomes its first 8 followed by "...".
			title.setText(specifyLenth(commendBean.getTile(), 8));
			// 底部文字栏设置
			bottom_content.setText("赶紧分享给朋友吧!");
			bottom_share.setText("推荐一下");
		}else{
			// With no bean title, the URL shortened to 20 characters is shown, and the recommend
			// bar is hidden.
			title.setText(specifyLenth(url, 20));
			web_view_bottom_linear.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a GET ReIQ addressed to the server with action recommend_add and one item holding the
	 * bean's ids and title, the current user's id and name, a fixed reason passed through
	 * dealString, and depth Integer.MAX_VALUE.
	 */
	private void doRecommend(CommendBean bean){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", "recommend_add"); 
		ReIQ reIQ = new ReIQ(map, "request" , ReIQ.ReIQType.commend);
		reIQ.setTo("server@platform.example");
		reIQ.setType(IQ.Type.GET);
		
		HashMap<String, Object> itMap = new HashMap<String, Object>();
		
		// 实现推荐功能；
		itMap.put("cid", bean.getCid());
		itMap.put("needid", bean.getNeedid());
		itMap.put("userid", MainApplication.getInstance().getUserid());
		itMap.put("username", MainApplication.getUsername());
		String reason = "我推荐了这个，觉得很不错，你也来试试吧!";
		reason = StrUtil.dealString(reason);
		itMap.put("reason", reason);
		
		itMap.put("commendid", bean.getServerid());
		itMap.put("commendtitle", bean.getTile());
		itMap.put("commenderid", bean.getCommenderid());
		itMap.put("flag", bean.getIsimport());
		itMap.put("commendername", bean.getCommendername());
		itMap.put("depth", Integer.MAX_VALUE);
		
		reIQ.addItem(new ReItem(itMap));
		
		// The result is delivered to the listener, and the outcome is forwarded as a message. what
		// 1 means success; what 2 carries the toast text, which is "already recommended" when
		// resultMap has a "message" key and "recommend failed" otherwise.
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ){
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultItems) {
				if(StrUtil.onSuccess(resultMap, "recommend_add")){
					mHandler.sendEmptyMessage(1);
				}else{
					Message msg = mHandler.obtainMessage();
					if(resultMap.containsKey("message")){
						msg.obj = "您已经推荐过了";
					}else{
						msg.obj = "推荐失败";
					}
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		});
		
	}
	
	/**
	 * The handler keeps only a weak reference to the activity, so queued messages do not keep a
	 * destroyed activity reachable; messages that arrive after it is collected are dropped.
	 */
	private final Handler mHandler = new CustomHandler(ShareWebViewActivity.this);
	
	private static class CustomHandler extends Handler {
		private WeakReference<ShareWebViewActivity> mActivity;
		public CustomHandler(ShareWebViewActivity activity) {
			mActivity = new WeakReference<ShareWebViewActivity>(activity);
		}
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After one message is handled, any other queued messages with the same what are
				// removed, so a burst of identical results shows one toast.
				mActivity.get().remove(msg);
			}
		}
	}
	
	/**
	 * Code 1 shows a fixed success toast; code 2 shows the text carried in msg.obj.
	 */
	public void handleMessage(Message msg){
		switch (msg.what) {
		case 1:
			ToastUtils.showShort(ShareWebViewActivity.this, "推荐成功!");
			break;
		case 2:
			ToastUtils.showShort(ShareWebViewActivity.this, msg.obj.toString());
			break;
		default:
			break;
		}
	}
	
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused and resumed together with the activity.
		webViewHelper.pauseWebView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webViewHelper.resumeWebView();
	}
	
	/**
	 * Returns the url field, which already holds the rewritten link for recommendation pages.
	 */
	private String getShareUrl(){
		// 直接返回原url
		return url;
	}

	// 新浪分享需要的，
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				SinaAccessTokenKeeper.writeAccessToken(ShareWebViewActivity.this, mAccessToken);
				intentToShareMsgActivity();
				Toast.makeText(ShareWebViewActivity.this, "授权成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 以下几种情况，您会收到 Code：
				// 1. 当您未在平台上注册的应用程序的包名与签名时；
				// 2. 当您注册的应用程序包名与签名不正确时；
				// 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(ShareWebViewActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ShareWebViewActivity.this, "授权错误", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	
	/**
	 * Passes the title, the raw description, the share URL, the full icon URL and its small-path
	 * variant to ShareMsgActivity for Weibo posting without the client.
	 */
	private void intentToShareMsgActivity(){
		Intent intent = new Intent();
		intent.setClass(ShareWebViewActivity.this, ShareMsgActivity.class);
		intent.putExtra("title", shareCommendTitle); // 标题
		intent.putExtra("desc", commendBean.getDesciption()); // 描述
		intent.putExtra("url", getShareUrl()); // 分享的地址
		String img = "http://platform.example:8080" + commendBean.getIcon();
		String imgload = StrUtil.changeToSamllPath(img);// 图片小的
		if(img == null){
			img = "http://www.app.example/images/app_icon.png";
			imgload = "http://www.app.example/images/app_icon.png";
		}
		intent.putExtra("imageUrl", img);
		intent.putExtra("imageLoadUrl", imgload);
		startActivity(intent);
	}
	
	/**
	 * Builds a WeChat webpage message on the UI thread, with the title limited to 512 characters
	 * and the description to 1024. The thumbnail is then downloaded on a worker thread, because
	 * network I/O is not allowed on the main thread.
	 */
	public void sendWXFriends(final int scene){  
		if(!api.isWXAppInstalled()){
			Toast.makeText(ShareWebViewActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
		}else{
			final WXWebpageObject webpage = new WXWebpageObject();  
			webpage.webpageUrl = getShareUrl();  
			final WXMediaMessage msg = new WXMediaMessage(webpage);  
			String titleText = StrUtil.dealXmlString(shareCommendTitle);
			if(StrUtil.dealXmlString(titleText).length() > 512){
				msg.title = StrUtil.dealXmlString(titleText).substring(0, 512);
			}else{
				msg.title = StrUtil.dealXmlString(titleText);
				
			}
			if(commendBean.getDesciption().length() > 1024){
				msg.description = StrUtil.dealXmlString(commendBean.getDesciption()).substring(0, 1024);
			}else{
				msg.description = StrUtil.dealXmlString(commendBean.getDesciption());
			}
			
			new Thread(new Runnable() { //起子线程来加载图片
				public void run() {
					try {
						InputStream in = new URL(StrUtil.changeToSamllPath(StrUtil.displayUrl(commendBean.getIcon()))).openStream();
						try {
							Bitmap thumb = BitmapFactory.decodeStream(in);
							// The downloaded icon is scaled to 170 by 160 before conversion to
							// bytes for the message thumbnail.
							msg.thumbData = ImageUtils.bmpToByteArray(ImageUtils.resizeImage(thumb,
									170, 160), true);  				
						} finally {
							in.close();
						}
					} catch (Exception e) {  
						e.printStackTrace(); 
					}
					// If any download or decode step failed, thumbData is still null, so the
					// bundled share icon is used instead.
					if(msg.thumbData == null){
						// 加载网络图片失败，加载本地图片
						Bitmap thumb = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.app_share_icon);
						msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);
					}	
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");  
					req.message = msg;
					if(scene == 0){
						req.scene = SendMessageToWX.Req.WXSceneSession;  
					}else{
						req.scene = SendMessageToWX.Req.WXSceneTimeline;  
					}
					
					// Installation is checked again because the worker thread runs after the first
					// check.
					if(api.isWXAppInstalled()){
						api.sendReq(req);  
					}
				}
			}).start();
		}
	}
	
	/**
	 * Appends the current time in milliseconds to the type, such as "webpage" followed by the
	 * timestamp, so each request gets a distinct transaction id.
	 */
	private String buildTransaction(final String type) {  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}
	
	// 分享到qq
	private void doShareToQQ(final Bundle params) {
		final ShareWebViewActivity activity = this;
		// The QQ SDK call runs on a new thread, and every listener callback ignores the outcome.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {
					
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
	

	// 分享到QQ空间
	private void doShareToQzone(final Bundle params) {
		if (ShareWebViewActivity.this != null) {
			final ShareWebViewActivity activity = this;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Qzone sharing follows the same pattern as the QQ share: a new thread and
					// callbacks that ignore the result.
					mQzoneShare.shareToQzone(activity, params, new IUiListener() {
						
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
	}
	
    /**
     * 微博会话请求
     * @param hasText,hasImage,hasWebpage,hasMusic,hasVideo,hasVoice
     *            是否发送文本，图片，多媒体， 音乐， 视频 ， 声音<br>
     */
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
            boolean hasMusic, boolean hasVideo, boolean hasVoice) {
    	String url = getShareUrl();
    	// Spaces are removed from the cleaned description, and the small icon path falls back to
    	// the bundled icon URL when it is null.
    	String shareDesc = StrUtil.dealXmlString(commendBean.getDesciption()).replace(" ", "");
    	// 图片的地址
		String img = "http://platform.example:8080" + commendBean.getIcon();
		String imgload = StrUtil.changeToSamllPath(img);// 图片小的
		if(imgload == null){
			imgload = "http://www.app.example/images/app_icon.png";
		}
		WeiboShareAPI shareAPI = WeiboShareAPI.getInstance(ShareWebViewActivity.this, mWeiboShareAPI);
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			// 微博客户端支持的 API 版本决定能否发送多条消息
			if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
				shareAPI.sendMultiMessage(MainApplication.getUsername(), shareDesc, url, imgload);
			} else {
				shareAPI.sendSingleMessage(MainApplication.getUsername(), shareDesc, url, imgload);
			}
		} else {
			Toast.makeText(ShareWebViewActivity.this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The share objects are released and nulled; removing all handler messages afterwards
		// prevents late recommendation toasts once the activity is gone.
		if(mQQShare != null){
			mQQShare.releaseResource();
			mQQShare = null;
		}
		if(mQzoneShare != null){
			mQzoneShare.releaseResource();
			mQzoneShare = null;
		}
		webViewHelper.destoryWebView();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Null becomes an empty string. Text longer than length keeps its first length characters and
	 * gains "..."; for example, "abcdefghij" with length 8 gives "abcdefgh...".
	 */
	public String specifyLenth(String text, int length) {
		if (text == null) {
			text = "";
		} else {
			if (text.length() > length) {
				text = text.substring(0, length) + "...";
			}
		}
		return text;
	}
}
