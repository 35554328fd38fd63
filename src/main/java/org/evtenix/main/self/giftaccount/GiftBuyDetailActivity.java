/*
 * Shows a read-only summary of a gift purchase taken from the Bundle stored under the "bundle"
 * extra: username, typename, count and summoney fill the text fields, the title bar shows its back
 * view with addfriend hidden, and the return button closes the screen.
 */
package org.evtenix.main.self.giftaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;

public class GiftBuyDetailActivity extends YSBaseActivity implements View.OnClickListener{
    private TextView account_text,type_text,gift_buy_money_text;
    private EditText gift_buy_num_text;
    private Button return_btn;
    private LinearLayout titlebar;
    private TextView back_btn,title,addfriend;
    private Intent intent;
    private String mPageName = GiftBuyDetailActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_tab_self_gift_buy_detail);
        // Set before init, because init looks up the back, title and addfriend views inside
        // titlebar.
        titlebar=(LinearLayout)findViewById(R.id.titlebar);
        init();
    }
 private void init(){
     intent = getIntent();
     // The caller must supply this Bundle; without it, getBundleExtra returns null and init
     // throws. A missing key gives null, which setText shows as empty text, but summoney is
     // concatenated, so it shows as "null  元".
     Bundle bundle = intent.getBundleExtra("bundle");
     String  username=bundle.getString("username");
     String typename=bundle.getString("typename");
     String count=bundle.getString("count");
     String summoney=bundle.getString("summoney");
     account_text=(TextView)findViewById(R.id.account_text);
     account_text.setText(username);
     type_text=(TextView)findViewById(R.id.type_text);
     type_text.setText(typename);
     gift_buy_num_text=(EditText)findViewById(R.id.gift_buy_num_text);
     gift_buy_num_text.setText(count);
     gift_buy_money_text=(TextView)findViewById(R.id.gift_buy_money_text);
     gift_buy_money_text.setText(summoney+"  元");
     return_btn=(Button)findViewById(R.id.return_btn);
     return_btn.setOnClickListener(this);
     back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn_custom);
     addfriend=(TextView)titlebar.findViewById(R.id.addfriend_btn);
     title=(TextView)titlebar.findViewById(R.id.title);
     title.setText("交易详情");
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
    @Override
    public void onClick(View v) {
         // Only return_btn has this listener, so the screen closes without checking the view id.
         finish();
    }
}
