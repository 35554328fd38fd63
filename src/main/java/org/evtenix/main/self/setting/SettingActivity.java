/*
 * Shows the settings menu. Each row opens its own sub-screen, and the title-bar back button
 * finishes this screen. The exit row asks for confirmation in a dialog; on confirm it calls
 * MainActivity.stopServer and then finishes. Each onResume shows or hides the new-version badge
 * from MainApplication.updateStatus.
 */
package org.evtenix.main.self.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;

public class SettingActivity extends YSBaseActivity implements View.OnClickListener  {
	private LinearLayout titlebar;
	private TextView back_btn,addfriend,title;
	private RelativeLayout remind_message_rl;//信息提醒、
	private RelativeLayout privacy_rl;//隐私、
	private RelativeLayout common_rl;//通用、
	private RelativeLayout account_safety_rl;//帐号与安全、
	private RelativeLayout about_ll;//关于、
	private ImageView new_vision_notice;//新版本提醒
	private RelativeLayout safety_exit_rl;//安全退出、
	private Context context;
	private String mPageName = SettingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
       // The layout must be set before loadView, because loadView looks up every row and title-bar
       // view in it.
       setContentView(R.layout.main_tab_self_setting);
       init();
       loadView();
       listenerView();
    }
    private void init(){
    	context=this;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // Runs on every resume rather than only in onCreate, so the badge follows updateStatus
        // after returning from a sub-screen.
        setDate();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    
    private void loadView(){
    	titlebar= (LinearLayout) findViewById(R.id.titlebar);
    	remind_message_rl=(RelativeLayout)findViewById(R.id.remind_message_rl);
    	privacy_rl=(RelativeLayout)findViewById(R.id.privacy_rl);
    	common_rl=(RelativeLayout)findViewById(R.id.common_rl);
    	account_safety_rl=(RelativeLayout)findViewById(R.id.account_safety_rl);
    	about_ll=(RelativeLayout)findViewById(R.id.about_ll);
    	new_vision_notice=(ImageView)findViewById(R.id.new_vision_notice);
    	safety_exit_rl=(RelativeLayout)findViewById(R.id.safety_exit_rl);
    	
    	// The back button, add-friend button and title are looked up inside titlebar, so loadView
    	// must find titlebar first.
    	back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend=(TextView)titlebar.findViewById(R.id.addfriend_btn);
		title=(TextView)titlebar.findViewById(R.id.title);
		title.setText("设置");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
    }
    
    private void listenerView(){
    	remind_message_rl.setOnClickListener(this);
    	privacy_rl.setOnClickListener(this);
    	common_rl.setOnClickListener(this);
    	account_safety_rl.setOnClickListener(this);
    	about_ll.setOnClickListener(this);
    	safety_exit_rl.setOnClickListener(this);
    	back_btn.setOnClickListener(this);
    }
    
    /**
     * Only updateStatus equal to 1 shows the badge; any other value hides it.
     */
    private void setDate(){
    	
    	if(MainApplication.updateStatus == 1){
    		 new_vision_notice.setVisibility(View.VISIBLE);
    	}else{
    		 new_vision_notice.setVisibility(View.GONE);
    	}
        
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.remind_message_rl: //信息通知
			  // Sub-screens are started without finishing this one, so their back action returns
			  // here.
			  startActivity(new Intent(SettingActivity.this,MessageRemindActivity.class));
			break;
		case R.id.privacy_rl: //隐私
			  startActivity(new Intent(SettingActivity.this,PrivacyActivity.class));
			break;
		case R.id.common_rl: //通用
			  startActivity(new Intent(SettingActivity.this,CommonActivity.class));
			break;
		case R.id.account_safety_rl://账号与安全
			  startActivity(new Intent(SettingActivity.this,AccountSafetyActivity.class));
			break;
		case R.id.about_ll:
			  startActivity(new Intent(SettingActivity.this,AboutUsActivity.class));
			break;
		case R.id.safety_exit_rl://安全退出
	        // The dialog gets a confirm callback and null as its second argument; only confirm
	        // does anything here.
	        CustomDialogFactory.create(context).showExitDialog(
	                new CustomDialog.listener() {
	                    @Override
	                    public void confirm(View arg0) {
	                        // Stops the server through MainActivity before this screen is
	                        // finished.
	                        MainActivity.stopServer(SettingActivity.this);
	                        SettingActivity.this.finish();
	                    }
	                }, null);
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		}
	}

}
