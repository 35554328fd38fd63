/*
 * Account-security menu: after the title bar is set up, five rows each open their own screen with
 * a fresh explicit intent, and the back button finishes the activity. No result is expected from
 * any screen it starts.
 */
package org.evtenix.main.self.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.selfinfo.SelfInfoUpdateEmailActivity;

/**
 * 账户安全
 */
public class AccountSafetyActivity extends YSBaseActivity implements View.OnClickListener
{
	private RelativeLayout account_update_pwd, account_update_paypwd, account_binding, safety_notice_layout, safety_center_layout;
	private TextView title, addfriend;
	private TextView back_btn;
	private LinearLayout titlebar;

	private String mPageName = AccountSafetyActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_account_safety);

		// loadView reads the title views from titlebar. init must follow loadView because it
		// registers the back button that loadView assigns.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		loadView();
		init();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// The analytics page start and end calls are paired on resume and pause under the class's
		// simple name.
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

	private void loadView()
	{
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("账户安全");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void init()
	{
		account_update_pwd = (RelativeLayout) findViewById(R.id.account_update_pwd);
		account_update_pwd.setOnClickListener(this);

		account_update_paypwd = (RelativeLayout) findViewById(R.id.account_update_paypwd);
		account_update_paypwd.setOnClickListener(this);

		account_binding = (RelativeLayout) findViewById(R.id.account_binding);
		account_binding.setOnClickListener(this);

		safety_notice_layout = (RelativeLayout) findViewById(R.id.safety_notice_layout);
		safety_notice_layout.setOnClickListener(this);

		safety_center_layout = (RelativeLayout) findViewById(R.id.safety_center_layout);
		safety_center_layout.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent it = null;

		switch (v.getId())
		{
		// The binding row opens the email-update screen from the self-info package rather than a
		// screen in this package.
		case R.id.account_binding:
			it = new Intent();
			it.setClass(this, SelfInfoUpdateEmailActivity.class);
			startActivity(it);
			break;
		case R.id.account_update_pwd:
			it = new Intent();
			it.setClass(this, AccountSafetyUpdatePwdActivity.class);
			startActivity(it);
			break;
		case R.id.account_update_paypwd:
			it = new Intent();
			it.setClass(this, AccountSafetyUpdatePayPwdActivity.class);
			startActivity(it);
			break;
		case R.id.safety_notice_layout:
			it = new Intent();
			it.setClass(this, AccountSafetyNoticeActivity.class);
			startActivity(it);
			break;
		case R.id.safety_center_layout:
			it = new Intent();
			it.setClass(this, AccountSafetyCenterActivity.class);
			startActivity(it);
			break;
		// The back button shares this listener, so its id is handled here alongside the rows;
		// unmatched ids do nothing.
		case R.id.reg_back_btn_custom:
			finish();
			break;
			
		default:
			break;
		}

	}
}
