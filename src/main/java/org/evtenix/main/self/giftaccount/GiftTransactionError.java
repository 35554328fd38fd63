/*
 * Shows a fixed failure screen after a gift purchase, exchange or present fails, reusing the
 * success layout and overwriting its texts. init binds the title bar and the two description
 * views, fills them with the failure wording and routes both the back button and back_ll to
 * onClick, which simply finishes. onResume and onPause report page start and end to Umeng
 * analytics under the simple class name.
 */
package org.evtenix.main.self.giftaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 交易失败界面：礼品购买、兑现、赠送失败时打开（不带参数），与GiftTransactionSuccess同一布局。
 */
public class GiftTransactionError extends YSBaseActivity implements View.OnClickListener{
	private TextView addfriend;
	
	private TextView back_btn;
	private TextView title;
	
	private LinearLayout titlebar;
	private LinearLayout back_ll;	
	private TextView transaction_desc;
	private TextView transaction_type;
	
	/**
	 * Same key in onResume and onPause so each page-start event has a matching page-end.
	 */
	private String mPageName = GiftTransactionError.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared with the success screen; init must run after this, because the lookups that
		// follow need this layout's views.
		setContentView(R.layout.main_tab_self_gift_transaction_success);
		init();
	}
	private void init(){	
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		// Looked up inside titlebar, so these ids resolve within the title bar rather than
		// anywhere in the layout.
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("交易失败");
		back_btn.setVisibility(View.VISIBLE);
		// The right-hand title button has no role on this screen.
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);

		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(this);

		transaction_desc = (TextView) findViewById(R.id.transaction_desc);
		transaction_type = (TextView) findViewById(R.id.transaction_type);
		// These texts overwrite whatever the shared success layout shows.
		transaction_desc.setText("请稍后重试");
		transaction_type.setText("很抱歉，交易失败");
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

	@Override
	public void onClick(View v) {
		// Both the title-bar back button and back_ll close the screen; any other id is ignored.
		switch (v.getId()) {
		case R.id.reg_back_btn_custom:
			finish();
			break;
		case R.id.back_ll:
			finish();
			break;	
		default:
			break;
		}
	}
}
