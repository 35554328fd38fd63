/*
 * Lets the user edit one social-sharing text passed in by the caller and hands it back as an
 * activity result. onCreate inflates the layout and looks up the title bar first, because init
 * finds the back and done buttons inside it; setDate then copies the "socalshare" extra into the
 * edit box. Pressing done returns the edited text under the same key with an "ismodify" flag from
 * comparing it to the original, while back finishes without setting a result.
 */
package org.evtenix.main.self.selfinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.self.bean.SocialToosBean;

public class SelfInfoSocialTollsActivity extends Activity implements View.OnClickListener{

	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private GridView social_toos_gridview_no;
	private GridView social_toos_gridview_yes;
	private SocialToosBean bean;
	private List<SocialToosBean> list;
	private Context context;
	private Intent intent;
	/**
	 * Original text from the launching intent, kept so onClick can tell whether the user changed
	 * it.
	 */
	private String socalshare;
	private EditText tools_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_socialtools);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
        // init must run before setDate, because setDate reads the intent field and writes into
        // tools_edit, both of which init assigns.
        init();
        setDate();

	}
	private void init(){
		((MainApplication)getApplication()).addActivity(this);
		intent = getIntent();
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		back_btn.setOnClickListener(this);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		addfriend.setOnClickListener(this);
		title = (TextView) titlebar.findViewById(R.id.title);
		tools_edit = (EditText) findViewById(R.id.tools_edit);
        title.setText("社交工具");
        addfriend.setText("完成");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.VISIBLE);
	}
	@SuppressWarnings("unused")
	private void setDate(){
        socalshare = intent.getStringExtra("socalshare");
        tools_edit.setText(socalshare);
	}
	/**
	 * On any item click it opens SelfInfoSocialTollsPutActivity with an empty bundle; the clicked
	 * position and id are ignored.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			 Bundle bundle = new Bundle();
			toOtherIntent(SelfInfoSocialTollsPutActivity.class,bundle);
			
		}
		
	}
	/**
	 * A non-null bundle travels as a nested extra under the "from_share" key; a null bundle starts
	 * the activity with no extras.
	 */
	private void toOtherIntent(@SuppressWarnings("rawtypes") Class cls,Bundle bundle){
		
		Intent intent = new Intent();
		intent.setClass(context, cls);
		if(bundle!=null){
			intent.putExtra("from_share", bundle);
		}
    	startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_btn:
			finish();
			break;
		case R.id.addfriend_btn:
			Intent returnIntent = new Intent();
			String get = tools_edit.getText().toString();
	        returnIntent.putExtra("socalshare", get);
            // Exact, case-sensitive comparison: an original "abc" edited to "abc " yields ismodify
            // true.
            if(socalshare.equals(get)){
            	returnIntent.putExtra("ismodify",false);
            }else {
            	returnIntent.putExtra("ismodify",true);
            }
	        setResult(RESULT_OK, returnIntent);
	        finish();
			break;


		default:
			break;
		}
		
	}

}
