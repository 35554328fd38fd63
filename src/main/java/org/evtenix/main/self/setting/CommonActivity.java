/*
 * General settings screen: it shows the stored chat font size, opens pickers for font size and
 * chat folder, and confirms clearing all chat history. onCreate must call init, loadView, getData
 * and loadListener in that order, because getData needs the label found in init and the listeners
 * need the views found in loadView. onActivityResult inserts the returned font size as a setting
 * and reloads the label; a picture result is scaled, saved and stored as the chat background path.
 */
package org.evtenix.main.self.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.CommunicationProvider;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.ImageUtils;

public class CommonActivity extends YSBaseActivity implements View.OnClickListener {
	private Context context; // 上下文环境

	private LinearLayout titlebar; // 标题栏组建
	private TextView title; // 标题栏名称
	private TextView back_btn; // 返回按键
	private TextView addfriend; // 新增好友按键，在本界面不可见

	private SettingProvider settingProvider;
	/**
	 * Never cleared, so each getData call appends to it. Because the loop overwrites the label for
	 * every fontSize entry, the last matching entry decides what is shown.
	 */
	private List<SettingBean> listSettingBeans;

	private TextView textSizeView; // 文字大小

	/**
	 * 字体 小 中 大 超大
	 */
	private static final String[] FONT_SIZE_TYPE = { "small", "middle", "big",
			"superbig" };

	/**
	 * 字体大小Activity返回标示
	 */
	private static final int FONT_SIZE = 2001;

	/**
	 * 文件夹列表Activity返回标示
	 */
	private static final int FORM_FILE = 2002;

	/**
	 * TAKE_PICTURE: 拍照修改头像
	 */
	private static final int TAKE_PICTURE = 1234;
	/**
	 * CHOOSE_PICTURE: 本地相册修改头像
	 */
	private static final int CHOOSE_PICTURE = 4321;

	/**
	 * 字体类型
	 */
	private String fontSizeType; // 字体类型

	/**
	 * Shown while a picked picture is being saved; progressText carries its message.
	 */
	private LinearLayout progressbar; // 滚动限制时候加载栏
	private TextView progressText; // 提示语

	/**
	 * Per-user picture folder from FileUtils. init creates temp.jpg in it, and picked pictures are
	 * saved here.
	 */
	public String PICTURE_ROOT_PATH;

	/**
	 * 设置字体大小的单击事件
	 */
	private RelativeLayout chatFontSizeComp;

	/**
	 * 聊天数据保存位置的单击事件
	 */
	private RelativeLayout chatDataSavePathComp;

	/**
	 * 清楚聊天的单击事件
	 */
	private RelativeLayout chatDataClearComp;

	private ChatHistoryProvider helper;

	private String mPageName;

	/**
	 * mPageName is the page key reported to analytics in onResume and onPause.
	 */
	public CommonActivity() {
	    mPageName = CommonActivity.class.getSimpleName();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_common);

		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		init();
		loadView();
		getData();
		loadListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);// 保证 onPageEnd 在onPause
											// 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);

	}

	private void init() {
		// context must be set first, since every following call uses it.
		context = this;
		PICTURE_ROOT_PATH = FileUtils.getInstance(context)
				.getpicture_root_path(MainApplication.getUsername());
		//创建一个缓存路径
		FileUtils.createTmpPictureFile(PICTURE_ROOT_PATH, "temp.jpg");

		settingProvider = SettingProvider.getInstance(context);

		textSizeView = (TextView) findViewById(R.id.text_size);
		listSettingBeans = new ArrayList<SettingBean>();

		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		progressText = (TextView) progressbar.findViewById(R.id.progressbar_pt);

		helper = ChatHistoryProvider.getInstance(context);
	}

	private void loadView() {

		chatFontSizeComp = (RelativeLayout) findViewById(R.id.setting_font_size); // 设置字体

		chatDataSavePathComp = (RelativeLayout) findViewById(R.id.setting_chat_site); // 文件保存设置

		chatDataClearComp = (RelativeLayout) findViewById(R.id.setting_clear_char_data); // 删除聊天

		// 设置标题
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("通用");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void getData() {

		try {
			// A null or empty result shows "中" and sets fontSizeType to an empty string, which is
			// what the font picker then receives.
			List<SettingBean> tmp = settingProvider
					.getSettingByCodeBeanAll("fontSize_setting");
			if (tmp != null && !tmp.isEmpty()) {
				listSettingBeans.addAll(tmp);
				for (int i = 0; i < listSettingBeans.size(); i++) {
					String name = listSettingBeans.get(i).getName();
					String data = listSettingBeans.get(i).getData();
					// Example: data "big" gives "大", while "middle" or any unknown code gives "中".
					// A null name or data throws here; the catch logs it and keeps the label as
					// set so far.
					if (name.equals("fontSize")) {
						if (data.equals(FONT_SIZE_TYPE[0])) {
							textSizeView.setText("小");
						} else if (data.equals(FONT_SIZE_TYPE[2])) {
							textSizeView.setText("大");
						} else if (data.equals(FONT_SIZE_TYPE[3])) {
							textSizeView.setText("超大");
						} else {
							textSizeView.setText("中");
						}

						fontSizeType = data;
					}
				}
			} else {
				textSizeView.setText("中");
				fontSizeType = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadListener() {
		chatFontSizeComp.setOnClickListener(this);
		chatDataSavePathComp.setOnClickListener(this);
		chatDataClearComp.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	protected void clearRecord() {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.setting_font_size:
			intent = new Intent();
			// The current code goes out as the "fontSize" extra, and the picker returns its choice
			// under the same key.
			intent.putExtra("fontSize", fontSizeType);
			intent.setClass(context, CommonFontSizeActivity.class);
			startActivityForResult(intent, FONT_SIZE);
			break;
		case R.id.setting_chat_site:
		    Intent fileIntent = new Intent(context,
                    CommonSelectFolderActivity.class);
            startActivityForResult(fileIntent, FORM_FILE);
			break;
		case R.id.setting_clear_char_data:

			// Confirming deletes everything in both ChatHistoryProvider and CommunicationProvider;
			// cancelling does nothing.
			CustomDialogFactory
                    .create(context)
                    .showConfirm("将清空所有个人和群的聊天记录",
                    new CustomDialog.listener() {
						@Override
						public void confirm(View v) {
							helper.deleteAll();
							CommunicationProvider.getInstance(context)
									.deleteAll();
						}
					});
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FONT_SIZE:
				// Each change inserts a new row under code fontSize_setting rather than editing
				// one; getData then reads all such rows.
				SettingBean temp = new SettingBean();
				temp.setName("fontSize");
				temp.setCode("fontSize_setting");
				temp.setData(data.getStringExtra("fontSize").toString());
				temp.setUptime(DateUtils.getDate());
				settingProvider.insert(temp);
				getData();
				break;

			case CHOOSE_PICTURE: // 返回相册事件

				progressText.setText("正在处理图片...");
				progressbar.setVisibility(View.VISIBLE);
				// The picture is scaled and written on the main thread between showing and hiding
				// the progress bar.
				String choose_pic_path = ImageUtils.saveSmallPicture2Sdcard(
						context, data.getData(), PICTURE_ROOT_PATH);
				// A null or empty path means nothing was saved, so no setting is written.
				if (choose_pic_path != null && choose_pic_path.length() > 0) {
					SettingBean tmp = new SettingBean();
					tmp.setName("chat_background");
					tmp.setCode("common_setting");

					tmp.setData(choose_pic_path);
					tmp.setUptime(DateUtils.getDate());
					settingProvider.insert(tmp);
				}
				progressbar.setVisibility(View.GONE);
				break;
			}

		}
	}

}
