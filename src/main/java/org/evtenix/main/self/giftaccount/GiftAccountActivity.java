/*
 * Shows the gift-account menu: five rows that each open another gift screen, plus a title-bar back
 * button that closes this one. onCreate inflates the layout and finds the title bar first,
 * loadView looks up the rows and the title-bar views, and listenerView registers this activity as
 * the click listener for all six views. onClick then dispatches on the clicked view's id. onResume
 * and onPause report page start and end to MobclickAgent under the class's simple name.
 */
package org.evtenix.main.self.giftaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;

public class GiftAccountActivity extends YSBaseActivity implements View.OnClickListener {
    private LinearLayout stockBalanceBtn, turnoverListBtn, giftBuyBtn,
            giveGiftBtn, giftCheckBtn,titlebar;
    private TextView back_btn,addfriend,title;
    /**
     * The same string is passed to onPageStart and onPageEnd, so the two calls pair up for this
     * page.
     */
    private String mPageName = GiftAccountActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_tab_self_giftaccount);
        // titlebar must be set before loadView, because loadView looks up the back, title and
        // addfriend views inside it and would throw on a null titlebar.
        titlebar=(LinearLayout)findViewById(R.id.titlebar);
        loadView();
        listenerView();
    }

    private void loadView() {
        stockBalanceBtn = (LinearLayout) findViewById(R.id.balance_btn);
        turnoverListBtn = (LinearLayout) findViewById(R.id.tradelist_btn);
        giftBuyBtn = (LinearLayout) findViewById(R.id.giftbuy_btn);
        giveGiftBtn = (LinearLayout) findViewById(R.id.giftgive_btn);
        giftCheckBtn = (LinearLayout) findViewById(R.id.giftcheck_btn);

        back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend=(TextView)titlebar.findViewById(R.id.addfriend_btn);
        title=(TextView)titlebar.findViewById(R.id.title);
        title.setText("礼品账户");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    
    /**
     * Runs after loadView, since it calls setOnClickListener on the fields that loadView fills.
     */
    private void listenerView() {
        stockBalanceBtn.setOnClickListener(this);
        turnoverListBtn.setOnClickListener(this);
        giftBuyBtn.setOnClickListener(this);
        giveGiftBtn.setOnClickListener(this);
        giftCheckBtn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here do nothing; addfriend is hidden and gets no listener, so it never
        // reaches this switch.
        switch (v.getId()) {
            case R.id.balance_btn:
                startActivity(new Intent(this, StockBalanceActivity.class));
                break;
            case R.id.tradelist_btn:
                startActivity(new Intent(this, TurnoverDetailActivity.class));
                break;
            case R.id.giftbuy_btn:
                startActivity(new Intent(this, GiftBuyActivity.class));
                break;
            case R.id.giftgive_btn:
                startActivity(new Intent(this,GiveGiftSelectFriendActivity.class));
                break;
            case R.id.giftcheck_btn:
                startActivity(new Intent(this,GiftCheckActivity.class));
                break;
            case R.id.reg_back_btn_custom:
                 finish();
                 break;

        }
    }

}
