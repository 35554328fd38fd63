/*
 * Shows a Sina Weibo share form filled from the launching intent's text and image, holds the text
 * to 140 characters, and posts the text plus the share URL and image URL through StatusesAPI.
 * onCreate runs loadView, listenerView and setDate in that order; loadView reads the intent and
 * context and finds the views the other two use. Tapping share shows the progress overlay, reads
 * the saved access token and starts the upload. mListener hides the overlay when the request
 * completes or fails, and finishes the activity after a successful post.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.sina.SinaAccessTokenKeeper;
import org.evtenix.main.sina.StatusesAPI;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**新浪微博分享
 * 
 */
public class ShareMsgActivity extends YSBaseActivity implements View.OnClickListener{
	private LinearLayout titlebar,progress;
	private TextView title,back_btn,addfriend;
	private EditText share_content;
	private ImageView share_img;
	private Button share_btn;
	private TextView surplus_words,progressbar_pt;
	/**
	 * A single limit shared by the text watcher, the remaining-count label and the truncation of
	 * the prefilled text.
	 */
	private int num = 140;
	private Intent intent;
	private Context context;
	private Oauth2AccessToken mAccessToken;
	private String shareImageUrl,shareUrl,shareDesc;
	private StatusesAPI mStatusesAPI;
	public String PICTURE_ROOT_PATH;
	private String mPageName = ShareMsgActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share_sina_layout);
		loadView();
		listenerView();
		setDate();
	}
	
	private void loadView() {
		intent = getIntent();
		context = this;
		PICTURE_ROOT_PATH = FileUtils.getInstance(context).getpicture_root_path(MainApplication.getUsername());
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		surplus_words = (TextView) findViewById(R.id.surplus_words);
		title = (TextView) titlebar.findViewById(R.id.title);
		progress = (LinearLayout) findViewById(R.id.progressbar_linear);
		progressbar_pt = (TextView)findViewById(R.id.progressbar_pt);
		title.setText("分享到新浪微博");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		share_content = (EditText) findViewById(R.id.share_content);
		share_img = (ImageView) findViewById(R.id.share_img);
		share_btn = (Button) findViewById(R.id.share_btn);
	
		share_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				temp = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The label can show a negative count for a moment, for example -1 at 141
				// characters, before the extra character is removed.
				int number = num - s.length();
				surplus_words.setText("您还可以输入" + number + "个字");
				selectionStart = share_content.getSelectionStart();
				selectionEnd = share_content.getSelectionEnd();
				// When over the limit with the cursor past the start, the character just before
				// the cursor is deleted; for example, 141 characters with the cursor at 141
				// deletes the range 140 to 141 and leaves 140. setText then runs this watcher
				// again, which refreshes the remaining count for the shorter text.
				if (temp.length() > num && selectionStart > 0) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					share_content.setText(s);
					share_content.setSelection(tempSelection);
				}
			}
		});

	}
	private void setDate() {
		shareImageUrl = intent.getStringExtra("imageUrl");
		shareUrl = intent.getStringExtra("url");
		shareDesc = StrUtil.dealXmlString(intent.getStringExtra("desc"));
		// Longer text is cut to its first 139 characters and a space is added, giving exactly 140;
		// for example, 200 characters become 139 plus " ". The cursor is then placed at the end.
		if(shareDesc.length() > num){
			shareDesc = shareDesc.substring(0, 139);
			shareDesc = shareDesc + " ";
			Toast.makeText(context, "分享字数不能超过140个，默认截取前面140个字", Toast.LENGTH_LONG).show();
		}
		share_content.setText(shareDesc);
		share_content.setSelection(shareDesc.length());
		String imageLoadUrl = intent.getStringExtra("imageLoadUrl");
		// The image named by "imageLoadUrl" is resolved to a Uri under the user's picture folder
		// and decoded through the content resolver; any failure is only printed, and the image
		// view is left unchanged.
		try {
			File file = new File(PICTURE_ROOT_PATH);
			Uri uri = ImageUtils.getImageURI(imageLoadUrl, file);
			LogUtils.d("分享图片路径", uri.toString());
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
			share_img.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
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
	
	
	private void listenerView() {
		back_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reg_back_btn_custom:
			finish();
			break;
		case R.id.share_btn:
			progressbar_pt.setText("正在分享···");
			progress.setVisibility(View.VISIBLE);
			 // The token is read fresh on each tap; the posted text is the editor text with
			 // shareUrl appended directly, with no separator.
			 mAccessToken = SinaAccessTokenKeeper.readAccessToken(context);
			 mStatusesAPI = new StatusesAPI(mAccessToken);
			 mStatusesAPI.uploadUrlText(share_content.getText()+shareUrl,shareImageUrl, null, null,null,mListener);
			break;
		}
	}
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// The response's leading JSON key decides the toast: "statuses" reports a timeline
			// fetch, "created_at" reports a posted status and also closes the screen, and anything
			// else reports failure; an empty response shows no toast. The overlay is hidden in
			// every case.
			if (!TextUtils.isEmpty(response)) {
				if (response.startsWith("{\"statuses\"")) {
					Toast.makeText(context, "获取微博信息流成功", Toast.LENGTH_LONG).show();
				} else if (response.startsWith("{\"created_at\"")) {
					Toast.makeText(context, "发送微博成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(context, "发送微博失败", Toast.LENGTH_LONG).show();
				}
			}
			progress.setVisibility(View.GONE);
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "发送微博失败", Toast.LENGTH_LONG).show();
			LogUtils.d("sina",e.toString() );
			progress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * A message whose what is 5 hides the progress overlay; other values are ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			progress.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * Holds only a weak reference, so a queued message does not keep a destroyed activity alive;
	 * after dispatching a message it drops any other pending messages with the same what.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareMsgActivity> mActivity;
		public CustomHandler(ShareMsgActivity activity) {
			mActivity = new WeakReference<ShareMsgActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	// 清除同类待处理消息
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	/**
	 * Built during construction, so it exists before onCreate runs; onDestroy clears every pending
	 * callback and message so none reaches the activity after it is destroyed.
	 */
	private final Handler mHandler = new CustomHandler(this);
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}
}
