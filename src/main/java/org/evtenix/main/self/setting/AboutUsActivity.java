/*
 * About screen: it shows the installed version name, an update badge driven by the shared
 * MainApplication.updateStatus flag, and rows that open the intro, feedback, service-terms and web
 * pages. Tapping the logo swaps it for a generated QR code of the download link. Tapping that code
 * or the version row asks UpdateVersionHelper to check for a new version, and the reply comes back
 * through the weak-reference handler to handleMessage. When an update is offered, updateVersion
 * stores the download URL, shows the change log, and on confirm starts UpdateService.
 */
package org.evtenix.main.self.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.UpdateVersionHelper;
import org.evtenix.main.service.UpdateService;
import org.evtenix.main.share.qrcode.coder.EncodingHandler;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.start.RegisterAgreementActivity;
import org.evtenix.xmpp.XmppConnectionManager;

public class AboutUsActivity extends YSBaseActivity implements View.OnClickListener {

	private TextView official_website, sevice_provision, our_weibo;
	private TextView title, addfriend;
	private TextView back_btn;

	private RelativeLayout introduce_function;// 功能介绍
	private RelativeLayout feedback_help;// 帮助与反馈
	private ImageView our_logo, qr_code_app_image;// 友说logo

	private TextView	tips_text;// 扫描二维码

	private Context context;
	

	private RelativeLayout version_update;
	private LinearLayout titlebar;
	private ImageView new_vision_notice;// 新版本通知
	private TextView version;//版本号

	private String mPageName = AboutUsActivity.class.getSimpleName();
	private final Handler mHandler = new CustomHandler(this);
	
	/**
	 * The weak reference keeps pending version-check replies from holding the activity; after each
	 * message it also removes queued messages with the same what code.
	 */
	private static class CustomHandler extends Handler
	{
		private WeakReference<AboutUsActivity> mActivity;
	 
		public CustomHandler(AboutUsActivity activity)
		{
			mActivity = new WeakReference<AboutUsActivity>(activity);
		}
		 
		@Override
		public void handleMessage(Message msg)
		{
			if (mActivity.get() != null)
			{
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_about);

		// titlebar must be found before loadView, which looks up the back, action and title views
		// inside it. loadView must also run before listenerView, which registers on the fields it
		// sets.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		context = this;

		loadView();
		listenerView();
		setDate();
	}

	private void loadView()
	{

		official_website = (TextView) findViewById(R.id.official_website);
		sevice_provision = (TextView) findViewById(R.id.sevice_provision);
		our_weibo = (TextView) findViewById(R.id.our_weibo);
		introduce_function = (RelativeLayout) findViewById(R.id.introduce_function);
		feedback_help = (RelativeLayout) findViewById(R.id.feedback_help);
		our_logo = (ImageView) findViewById(R.id.our_logo);

		qr_code_app_image = (ImageView) findViewById(R.id.qr_code_app_image);
		tips_text = (TextView) findViewById(R.id.tips_text);
		version_update = (RelativeLayout) findViewById(R.id.version_update);
		new_vision_notice = (ImageView) findViewById(R.id.new_vision_notice);
		version = (TextView) findViewById(R.id.version);
		// The version row gets its listener here; the other clickable views are registered in
		// listenerView.
		version_update.setOnClickListener(this);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("关于友说");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void setDate()
	{
		// Only status 1 shows the badge; confirming a download below sets 3, so the badge is not
		// shown on later visits after that.
		if (MainApplication.updateStatus == 1)
		{
			new_vision_notice.setVisibility(View.VISIBLE);
		}
		
		try
		{
			// Reads the installed package's versionName and shows it after "V "; if the lookup
			// throws, the label keeps its layout text.
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText("V "+packageInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}

	private void listenerView()
	{
		official_website.setOnClickListener(this);
		sevice_provision.setOnClickListener(this);
		our_weibo.setOnClickListener(this);
		our_logo.setOnClickListener(this);
		qr_code_app_image.setOnClickListener(this);
		introduce_function.setOnClickListener(this);
		feedback_help.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent it = null;
		switch (v.getId())
		{
		case R.id.our_logo:
			generalQrCode();
			break;
		// The QR image only becomes visible after the logo is tapped. Tapping it, like the version
		// row, starts a version check, but only while the XMPP session is authenticated; otherwise
		// the tap does nothing.
		case R.id.qr_code_app_image:
			if (XmppConnectionManager.getConnection(context).isAuthenticated())
			{
				UpdateVersionHelper helper1 = new UpdateVersionHelper(context);
				helper1.sendCheckVersion(mHandler);
			}
			break;
		case R.id.version_update:
			if (XmppConnectionManager.getConnection(context).isAuthenticated())
			{
				UpdateVersionHelper helper = new UpdateVersionHelper(context);
				helper.sendCheckVersion(mHandler);
			}
			break;
		case R.id.introduce_function:

			it = new Intent(this, IntroduceFunActivity.class);
			startActivity(it);

			break;
		case R.id.feedback_help:

			it = new Intent(this, FeedBackActivity.class);
			startActivity(it);

			break;
		case R.id.official_website:

			Uri uri = Uri.parse("http://www.product.example");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);

			break;
		case R.id.sevice_provision:

			it = new Intent(this, RegisterAgreementActivity.class);
			startActivity(it);

			break;
		case R.id.our_weibo:

			Uri uri3 = Uri.parse("http://s.weibo.com/weibo/%25E5%258F%258B%25E8%25AF%25B4APP&Refer=index");
			it = new Intent(Intent.ACTION_VIEW, uri3);
			startActivity(it);

			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		default:
			break;
		}
	}

	public void handleMessage(Message msg)
	{
		// The reply codes handled are 2, whose obj is the server's map with an "update" string,
		// and -2 for failure; any other code is ignored. Only the exact string "true" counts as an
		// update.
		switch (msg.what)
		{
		case 2:
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String update = (String) map.get("update");
			if ("true".equals(update))
			{
				// Setting 1 here is what setDate reads to show the badge on later visits.
				MainApplication.updateStatus = 1;// 有更新
				updateVersion(map);
			}
			else
			{
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
			}
			break;
		case -2:
			Toast.makeText(context, "检测版本失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public void updateVersion(Map<String, Object> map)
	{
		// Stores the download URL on the application before the dialog is shown, so it is already
		// stored when the user confirms and UpdateService starts. The change log uses '|' as a
		// line separator: "fix A|fix B" is shown as two lines.
		MainApplication.getInstance().setupdateUrl((String) map.get("downloadurl"));

		CustomDialogFactory.create(this).showOneUpdate("新版特性", map.get("updatelog").toString().replace("|", "\n"), new CustomDialog.listener()
		{
			@Override
			public void confirm(View arg0)
			{
					// Status 3 marks a download in progress, and the badge is hidden at once; the
					// service receives the app name as an extra.
					MainApplication.updateStatus = 3;// 正在下载
					new_vision_notice.setVisibility(View.GONE);
					Intent updateIntent = new Intent(context, UpdateService.class);
					updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
					startService(updateIntent);
			}
		});
	}

	private void generalQrCode()
	{
		// The QR side is 80% of the display width, rounded down: a 1079-pixel-wide display gives
		// 863.2, which becomes 863.
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		double dwidth = display.getWidth() * 0.8;
		int width = (int) Math.floor(dwidth);

		try
		{
			Bitmap bitmap = EncodingHandler.createQRCode("http://www.product.example/load/download.php?token=1", width);
			qr_code_app_image.setImageBitmap(bitmap);
			our_logo.setVisibility(View.GONE);
			qr_code_app_image.setVisibility(View.VISIBLE);
			tips_text.setText("扫描或者点击上面二维码可直接下载");
		}
		catch (WriterException e)
		{
			// If encoding fails the error is only printed, and the logo stays in place with the QR
			// image still hidden.
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	public void remove(Message msg)
	{
		mHandler.removeMessages(msg.what);
	}
	 
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops pending version-check replies so handleMessage never runs after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
	
}
