/*
 * Shows the help-and-feedback menu: six help topic rows plus a feedback button, each opening its
 * own activity. onCreate inflates the layout and binds titlebar. loadView then binds the views and
 * sets up the title bar, and listenerView afterwards attaches this activity as the click listener;
 * the listener step relies on fields that loadView fills. onClick dispatches on view id and starts
 * the matching activity on top of this one, leaving this screen on the back stack. Only the back
 * button finishes it.
 */
package org.evtenix.main.self.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;

/**帮助反馈*/
public class FeedBackActivity extends YSBaseActivity implements View.OnClickListener {
    private LinearLayout reg_login_req;
    private LinearLayout friend_ship_req;
    private LinearLayout share_recommend_req;
    private LinearLayout business_cooperation_req;
    private LinearLayout account_manager_req;
    private LinearLayout open_recommend_req;
    private Button feedback_btn;
    // title
    private LinearLayout titlebar;
    private TextView title;
    private TextView back_btn;
    private TextView addfriend;
    /**
     * Page name sent to the analytics agent on resume and pause, so this screen is tracked
     * separately.
     */
    private String mPageName = FeedBackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_self_setting_about_feedback);
        // The title and back views are looked up inside titlebar, so it must be bound before
        // loadView runs.
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        loadView();
        listenerView();
    }

    private void loadView() {
        reg_login_req = (LinearLayout) findViewById(R.id.reg_login_req);
        friend_ship_req = (LinearLayout) findViewById(R.id.friend_ship_req);
        share_recommend_req = (LinearLayout) findViewById(R.id.share_recommend_req);
        business_cooperation_req = (LinearLayout) findViewById(R.id.business_cooperation_req);
        account_manager_req = (LinearLayout) findViewById(R.id.account_manager_req);
        open_recommend_req = (LinearLayout) findViewById(R.id.open_recommend_req);
        feedback_btn = (Button) findViewById(R.id.feedback_btn);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        // The right-hand title bar button is looked up through the whole layout and then hidden;
        // it gets no listener in listenerView.
        addfriend = (TextView) findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        title.setText("帮助与反馈");
        // The back button is made visible explicitly so the user can leave this screen.
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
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

    /**
     * Registers this activity for every view bound in loadView except the hidden button and the
     * title. A view left out here would never reach onClick.
     */
    private void listenerView() {
        reg_login_req.setOnClickListener(this);
        friend_ship_req.setOnClickListener(this);
        share_recommend_req.setOnClickListener(this);
        business_cooperation_req.setOnClickListener(this);
        account_manager_req.setOnClickListener(this);
        open_recommend_req.setOnClickListener(this);
        feedback_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each case builds an explicit intent with no extras, so the target screens receive no
        // data from this one.
        Intent sintent;
        switch (v.getId()) {
            case R.id.reg_login_req:// 注册登录
                sintent = new Intent(this, ReqRegUseActivity.class);
                startActivity(sintent);
                break;
            case R.id.friend_ship_req:
                sintent = new Intent(this, ReqFriShipActivity.class);
                startActivity(sintent);
                break;
            case R.id.share_recommend_req:
                sintent = new Intent(this, ReqShareRecomendActivity.class);
                startActivity(sintent);
                break;
            case R.id.business_cooperation_req:
                sintent = new Intent(this, ReqBusinessCooperActivity.class);
                startActivity(sintent);
                break;
            case R.id.account_manager_req://账户管理
                sintent = new Intent(this, ReqAccountManagerActivity.class);
                startActivity(sintent);
                break;
            case R.id.open_recommend_req:
                sintent = new Intent(this, ReqOpenRecommendActivity.class);
                startActivity(sintent);
                break;
            case R.id.feedback_btn:// 意见反馈
                sintent = new Intent(this, OpinionFeedbackActivity.class);
                startActivity(sintent);
                break;
            // Back closes only this screen and returns to whichever activity started it.
            case R.id.reg_back_btn_custom:
                finish();
                break;
            default:
                break;
        }
    }
}
