/*
 * Hosts two tabs that swap between a simple and a detailed share fragment, both reading the
 * from_share bundle from the intent. The bundle's flags choose the title and the tab checked
 * first. Camera, pick and crop results arrive at this activity and are forwarded to the fragment
 * on screen. shareToOther opens a dialog that sends the link to WeChat chat, Moments, a Weibo
 * compose screen, QQ or Qzone, creating the WeChat and QQ clients lazily.
 */
package org.evtenix.main.share.self;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import org.evtenix.main.YSBaseFragmentActivity;
import org.evtenix.main.contact.ShareMsgActivity;
import org.evtenix.main.crop.Crop;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 我要分享/我要求助：快速分享(ShareSelfDelicacySimpleFragment)和详细分享(ShareSelfDelicacyActivity)两个页签。
 * 两个界面都从 intent 的 "from_share" Bundle 读 cid、wanthelp、orign、recommondTitle、cooperid。
 */
public class ShareSelfFragmentTabActivity extends YSBaseFragmentActivity {

	/**
	 * Null when the intent carries no from_share extra; every read in this class checks for that.
	 */
	private Bundle bundle;
	/**
	 * Tracks the fragment last put in the container so activity results can be forwarded to it.
	 */
	private Fragment currentFragment;
	private TextView back_btn, title;
	private RadioGroup group;
	private IWXAPI api; // 微信分享
	private Tencent mTencent; // qq分享
	private String mPageName = ShareSelfFragmentTabActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_self_fragment_tab);
		((MainApplication) getApplication()).addActivity(this);
		bundle = getIntent().getBundleExtra("from_share");
		// loadView must run before listenerView and the tab check, since both need the views it
		// finds; the tab check must follow listenerView so it triggers the first fragment.
		loadView();
		listenerView();
		// 求助、原创和合作推广只有详细分享里有对应的设置，其余先显示快速分享
		if (bundle != null && (bundle.getBoolean("wanthelp") || bundle.getBoolean("orign") || bundle.getInt("cooperid") != 0)) {
			((RadioButton) findViewById(R.id.share_self_tab_detail)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.share_self_tab_simple)).setChecked(true);
		}
	}

	private void loadView() {
		back_btn = (TextView) findViewById(R.id.reg_back_btn_custom);
		title = (TextView) findViewById(R.id.title);
		group = (RadioGroup) findViewById(R.id.share_self_tab_group);
		// A wanthelp bundle retitles the screen as a help request; a missing bundle gives the
		// plain share title.
		title.setText(bundle != null && bundle.getBoolean("wanthelp") ? "我要求助" : "我要分享");
	}

	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.share_self_tab_simple:
					showFragment(new ShareSelfDelicacySimpleFragment());
					break;
				case R.id.share_self_tab_detail:
					showFragment(new ShareSelfDelicacyActivity());
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 两个界面的草稿按同一个 cid 存取，所以同一时间只留一个
	 */
	private void showFragment(Fragment fragment) {
		currentFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.share_self_tab_content, fragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session timing for analytics, paired with onPageEnd and onPause below.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照、相册和裁剪由 Crop 从 activity 发起，结果交给当前的分享界面
		if (currentFragment != null && (requestCode == Crop.REQUEST_CAMERA
				|| requestCode == Crop.REQUEST_PICK || requestCode == Crop.REQUEST_CROP)) {
			// Forwarded so the fragment on screen receives the image even though the request came
			// back to the activity.
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 分享成功后向外分享（微信、朋友圈、新浪微博、QQ、QQ空间）
	 */
	public void shareToOther(final String shareTitle, final String shareDesc, String commendid,
			ArrayList<DocumentBean> files) {
		// The shared link is URL_C followed by the id, e.g. id 42 gives URL_C + "42".
		final String url = BaseConstant.URL_C + commendid;
		// Computed once so every channel in the dialog uses the same picture.
		final String imageUrl = shareImageUrl(files);
		CustomDialogFactory.create(this).showShareDialog(new CustomDialog.listener2() {
			@Override
			public void weixin(View v) {
				// The session scene sends to a chat; the timeline scene below posts to Moments.
				sendWX(shareTitle, shareDesc, url, SendMessageToWX.Req.WXSceneSession);
			}

			@Override
			public void weixin_friend(View v) {
				sendWX(shareTitle, shareDesc, url, SendMessageToWX.Req.WXSceneTimeline);
			}

			@Override
			public void sina_weibo(View v) {
				// Weibo goes through a separate compose screen, given the full image URL plus the
				// smaller variant from changeToSamllPath for loading.
				Intent intent = new Intent(ShareSelfFragmentTabActivity.this, ShareMsgActivity.class);
				intent.putExtra("title", shareTitle);
				intent.putExtra("desc", shareDesc);
				intent.putExtra("url", url);
				intent.putExtra("imageUrl", imageUrl);
				intent.putExtra("imageLoadUrl", StrUtil.changeToSamllPath(imageUrl));
				startActivity(intent);
			}

			@Override
			public void qq(View v) {
				Bundle params = new Bundle();
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
				// QQ gets the title cut to 30 characters and the summary, after dealXmlString, cut
				// to 40; Qzone below allows 200 and 600.
				params.putString(QQShare.SHARE_TO_QQ_TITLE, cut(shareTitle, 30));
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, cut(StrUtil.dealXmlString(shareDesc), 40));
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
				params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "友说");
				new QQShare(ShareSelfFragmentTabActivity.this, tencent().getQQToken())
						.shareToQQ(ShareSelfFragmentTabActivity.this, params, uiListener);
			}

			@Override
			public void qqzone(View v) {
				Bundle params = new Bundle();
				params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
				params.putString(QzoneShare.SHARE_TO_QQ_TITLE, cut(shareTitle, 200));
				params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, cut(StrUtil.dealXmlString(shareDesc), 600));
				params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageUrl);
				params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
				new QzoneShare(ShareSelfFragmentTabActivity.this, tencent().getQQToken())
						.shareToQzone(ShareSelfFragmentTabActivity.this, params, uiListener);
			}
		});
	}

	/**
	 * 第一张上传的图片，没有时用应用图标
	 */
	private String shareImageUrl(ArrayList<DocumentBean> files) {
		if (files != null) {
			for (DocumentBean bean : files) {
				// Only the first document of type image counts; a null or image-less list falls
				// through to the app icon.
				if ("image".equals(bean.getType())) {
					return StrUtil.displayUrl(bean.getFilepath());
				}
			}
		}
		return "http://www.app.example/images/app_icon.png";
	}

	private void sendWX(String shareTitle, String shareDesc, String url, int scene) {
		// The WeChat client is created and registered once, on the first share, then reused.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		// Without the WeChat app installed the request is dropped and a toast shown.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Title and description are capped at 512 and 1024 characters after dealXmlString.
		msg.title = cut(StrUtil.dealXmlString(shareTitle), 512);
		msg.description = cut(StrUtil.dealXmlString(shareDesc), 1024);
		// The thumbnail is always the bundled share icon, not the chosen image.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_share_icon);
		msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Appending the current time in milliseconds gives each request its own transaction
		// string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private Tencent tencent() {
		// Created on the first QQ or Qzone share and kept for later ones.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		return mTencent;
	}

	private static String cut(String text, int max) {
		if (text == null) {
			return "";
		}
		// Null becomes an empty string; longer text keeps its first max chars, e.g. cut("abcdef",
		// 4) is "abcd".
		return text.length() > max ? text.substring(0, max) : text;
	}

	/**
	 * Only errors reach the user, as a toast; completion and cancel are ignored.
	 */
	private IUiListener uiListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareSelfFragmentTabActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	};
}
