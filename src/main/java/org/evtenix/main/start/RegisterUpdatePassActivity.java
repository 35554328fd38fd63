/*
 * Collects a new password twice and checks it on the completion button. Both fields must be
 * non-empty and equal; otherwise a toast names the problem. The back button finishes the activity.
 * The click handler does only this checking.
 */
package org.evtenix.main.start;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.galvomex.R;
import org.evtenix.main.MainApplication;

public class RegisterUpdatePassActivity extends Activity implements View.OnClickListener
{
	private LinearLayout titlebar;
	private EditText pass1;
	private EditText pass2;
	private Button complate_btn; // 完成按钮
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private String password; // 密码1
	private String password2; // 密码2
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_updatepass);
		titlebar=(LinearLayout) findViewById(R.id.titlebar);
		loadView();
		listenerView();
	}
	private void loadView()
	{
		((MainApplication) getApplication()).addActivity(this);
		pass1 = (EditText) findViewById(R.id.reg_password);
		pass2 = (EditText) findViewById(R.id.reg_password2);
		complate_btn = (Button) findViewById(R.id.complate_btn);
		// The back button and title are looked up inside the title bar, while the other views come
		// from the whole layout.
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("设置新密码");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}
	private void listenerView()
	{
		complate_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.reg_back_btn:
				finish();
				break;
			case R.id.complate_btn:
				password = pass1.getText().toString();
				password2 = pass2.getText().toString();
				// The emptiness check comes first, so two empty fields never reach the equality
				// test. Spaces count as content, and the comparison is exact and case-sensitive.
				if (password.equals("") || password2.equals(""))
				{
					Toast.makeText(RegisterUpdatePassActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if (!password.equals(password2))
				{
					Toast.makeText(RegisterUpdatePassActivity.this, getString(R.string.register_activity_different), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
}
