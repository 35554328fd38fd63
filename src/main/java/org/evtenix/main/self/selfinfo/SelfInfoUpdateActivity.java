/*
 * Edits the user's identity profile, received as a serialized UserInfoBean under "userinfo".
 * onCreate binds views in loadView, snapshots field texts in getView, fills the views from the
 * bean in setDate, and only then attaches click listeners. Sex is a two-way choice shown by
 * painting the chosen label with the sex_bg color and the other with the border drawable, and it
 * is tracked in the sex string as "0" or "1". Tapping the area row starts
 * SelfInfoUpdateAreaActivity for a result whose "address" and "city" extras replace the area text;
 * the done button only shows a toast.
 */
package org.evtenix.main.self.selfinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.self.bean.UserInfoBean;

public class SelfInfoUpdateActivity extends Activity implements View.OnClickListener{


	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private UserInfoBean userInfoBean;
	private LinearLayout area_rl;
	private TextView area_text;
	private EditText personalsign_rl;
	private TextView youxinaccount_rl;
	private EditText name_rl;
	private EditText realname_rl;
	private TextView sex_rn;
	private TextView sex_rl;
	private EditText publicname_rl;
	private EditText email_rl;
	private EditText phone_rl;
	/**
	 * Current sex choice as text: "0" highlights sex_rn, any other bean value highlights sex_rl,
	 * and taps set it to "0" or "1".
	 */
	private String sex;
	/**
	 * Resolved color value for the highlighted sex label, read once in loadView.
	 */
	private int sexcolor;
	/**
	 * Holds a drawable resource id, not a color, so it is always applied with
	 * setBackgroundResource to mark the unselected label.
	 */
	private int white;
	private String nameString;
	private String realnameString;
	private String sex_rnString;
	private String sex_rlString;
	private String publicnameString;
	private String emailString;
	private String phoneString;
	private String areaString;
	private String personalsignString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_update);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
		// getView runs before setDate, so the snapshot strings hold the layout's initial texts
		// rather than the bean's values.
		getView();
		setDate();
		listenerView();

	}

	private void loadView() {
		((MainApplication) getApplication()).addActivity(this);
		youxinaccount_rl = (TextView) findViewById(R.id.youxinaccount_rl);
		name_rl = (EditText) findViewById(R.id.name_rl);
		realname_rl = (EditText) findViewById(R.id.realname_rl);
		sex_rn = (TextView) findViewById(R.id.sex_rn);
		sex_rl = (TextView) findViewById(R.id.sex_rl);
		publicname_rl = (EditText) findViewById(R.id.publicname_rl);
		email_rl = (EditText) findViewById(R.id.email_rl);
		phone_rl = (EditText) findViewById(R.id.phone_rl);
		area_rl = (LinearLayout) findViewById(R.id.area_rl);
		area_text = (TextView) findViewById(R.id.area_text);
		personalsign_rl = (EditText) findViewById(R.id.personalsign_rl);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("身份信息");
		addfriend.setText("完成");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		sexcolor = getResources().getColor(R.color.sex_bg);
		white = R.drawable.border;
	}

	@SuppressWarnings("unused")
	private void setDate() {

		userInfoBean = (UserInfoBean) getIntent().getSerializableExtra("userinfo");
		youxinaccount_rl.setText(userInfoBean.getUsername());
		name_rl.setText(userInfoBean.getName());
		realname_rl.setText(userInfoBean.getRealname());
		// A sex value of 0 becomes "0" and highlights sex_rn; a value of 1 becomes "1" and
		// highlights sex_rl.
		sex = String.valueOf(userInfoBean.getSexValue());
		if (sex.equals("0")) {
			sex_rn.setBackgroundColor(sexcolor);
			sex_rl.setBackgroundResource(white);
		} else {
			sex_rl.setBackgroundColor(sexcolor);
			sex_rn.setBackgroundResource(white);
		}
		// publicname_rl is filled from the same getName value as name_rl, and email_rl keeps
		// whatever the layout provides.
		publicname_rl.setText(userInfoBean.getName());
		phone_rl.setText(userInfoBean.getPhonenum());
		area_text.setText(userInfoBean.getDistrict());
		personalsign_rl.setText(userInfoBean.getSignature());
	}

	/**
	 * Copies each field's current text into its matching String field; areaString is not assigned
	 * here.
	 */
	private void getView() {
		nameString = name_rl.getText().toString();
		realnameString = realname_rl.getText().toString();
		sex_rnString = sex_rn.getText().toString();
		sex_rlString = sex_rl.getText().toString();
		publicnameString = publicname_rl.getText().toString();
		emailString = email_rl.getText().toString();
		phoneString = phone_rl.getText().toString();
		personalsignString = personalsign_rl.getText().toString();
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
		sex_rn.setOnClickListener(this);
		sex_rl.setOnClickListener(this);
		area_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.addfriend_btn:
			Toast.makeText(this, "您点击了完成按钮", Toast.LENGTH_LONG).show();
			break;
		// Both labels are repainted so that exactly one shows the highlight color.
		case R.id.sex_rn:
			sex_rn.setBackgroundColor(sexcolor);
			sex_rl.setBackgroundResource(white);
			sex = "0";
			break;
		case R.id.sex_rl:
			sex_rl.setBackgroundColor(sexcolor);
			sex_rn.setBackgroundResource(white);
			sex = "1";
			break;
		case R.id.area_rl:
			Toast.makeText(this, "您点击了地区按钮", Toast.LENGTH_LONG).show();
			// The chosen province and city come back in onActivityResult.
			startActivityForResult(new Intent(this,SelfInfoUpdateAreaActivity.class), 0);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data changes the area text, so a cancelled pick leaves it as it
		// was. A missing extra is concatenated as "null", e.g. "X null".
		if (resultCode == RESULT_OK && data != null) {
			area_text.setText(data.getStringExtra("address") + " " + data.getStringExtra("city"));
		}
	}
}
