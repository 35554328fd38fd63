/*
 * Shows the current phone number from the "phoneNumber" extra and takes a new one in an edit
 * field. Saving checks the entry with StrUtil.isMobileNO and, when it differs from the old number,
 * returns it as "phoneNo" with "ismodify" true. The back button or a tap on the title bar closes
 * the screen without setting a result.
 */
package org.evtenix.main.self.selfinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.yx.common.lib.core.utils.StrUtil;

public class SelfInfoUpdatePhoneNumberActivity extends YSBaseActivity implements View.OnClickListener {

	private LinearLayout titlebar;
	private EditText phoneNumberEditText;
	private TextView phoneNumberTextView;

	private Intent intent;
	private String phoneNumber;

	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	
	//友盟统计
	private String mPageName = SelfInfoUpdatePhoneNumberActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_phone);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		intent = getIntent();
		// The extra must be read before initView, which shows it in phoneNumberTextView.
		getDate();
		initView();
	}

	private void initView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		phoneNumberTextView = (TextView) findViewById(R.id.phone_number_text);
		phoneNumberEditText = (EditText) findViewById(R.id.phone_number_edit);
		phoneNumberTextView.setText(phoneNumber);

		// A tap anywhere on the title bar finishes the activity (case R.id.titlebar).
		titlebar.setOnClickListener(this);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		
		title.setText("解绑手机");
		addfriend.setText("保存");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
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

	private void getDate() {
		phoneNumber = intent.getStringExtra("phoneNumber");
	}
	
	@Override
	public void onClick(View v) {
		String phoneString;
		switch (v.getId()) {
		case R.id.titlebar:
			finish();
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		case R.id.addfriend_btn:
			phoneString = phoneNumberEditText.getText()
					.toString();
			if (StrUtil.isMobileNO(phoneString)) {
				// An unchanged number finishes without setResult, so the caller gets Android's
				// default RESULT_CANCELED and no extras.
				if (!phoneNumber.equals(phoneString)) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("phoneNo", phoneString);
					returnIntent.putExtra("ismodify", true);
					setResult(RESULT_OK, returnIntent);
				}
				finish();
			} else {
				// An invalid number opens a dialog whose confirm does nothing, so the activity
				// stays open for another try.
				CustomDialogFactory.create(SelfInfoUpdatePhoneNumberActivity.this).showConfirm(
						"提示", "手机号不正确，请重新输入", new CustomDialog.listener() {
							@Override
							public void confirm(View view) {
							}
						});
			}
			break;
		}
	}
}
