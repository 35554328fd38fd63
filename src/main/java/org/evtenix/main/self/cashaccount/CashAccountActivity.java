/*
 * Cash-account menu screen: a set of rows, each of which opens its own screen, covering balance,
 * trade records, cash pay, gift buying, the lucky draw, recharge and withdrawal. onCreate inflates
 * the layout, binds the rows and the title bar, then attaches this activity as the single click
 * listener. onClick tells the rows apart by view id. The back button finishes the screen, and
 * analytics page tracking is started and stopped in onResume and onPause.
 */
package org.evtenix.main.self.cashaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenix.game.TigerActivity;
import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.giftaccount.GiftBuyActivity;

/**
 * @ClassName: CashAccountActivity
 * @Description: 现金账户界面
 */
public class CashAccountActivity extends YSBaseActivity implements View.OnClickListener {
	
	private LinearLayout titlebar;//标题
	private LinearLayout balanceBtn;//余额
	private LinearLayout tradelistBtn;//交易记录
	private LinearLayout cashpayBtn;//现金支付
	private LinearLayout giftbutBtn;//礼物购买
	private LinearLayout luck_draw_ll;//幸运抽奖
	private LinearLayout rechargeBtn;//充值
	private LinearLayout getcashBtn;//提现
	private TextView title,back_btn,addfriend;//标题、返回、添加
	
	private String mPageName = CashAccountActivity.class.getSimpleName();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount);	
		// loadView searches inside titlebar for the back button, add button and title, so titlebar
		// must be set first.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		loadGridView();
		listenerView();
	}
	
	private void init(){
	}
	
	/** 加载界面 **/
	private void loadView(){
		balanceBtn = (LinearLayout)findViewById(R.id.balance_btn);
		tradelistBtn = (LinearLayout)findViewById(R.id.tradelist_btn);
		cashpayBtn = (LinearLayout)findViewById(R.id.cashpay_btn);
		giftbutBtn = (LinearLayout)findViewById(R.id.giftbut_btn);
		luck_draw_ll = (LinearLayout)findViewById(R.id.luck_draw_ll);
		rechargeBtn = (LinearLayout)findViewById(R.id.recharge_btn);
		getcashBtn = (LinearLayout)findViewById(R.id.getcash_btn);
		
		// 为标题栏添加布局
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("现金账户");
		
		// 设置按钮显示
		back_btn.setVisibility(View.VISIBLE);
		// This screen has no add action, so that button is hidden and given no listener.
		addfriend.setVisibility(View.GONE);
	}
	
	private void loadGridView(){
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

	/** 加载监听 **/
	private void listenerView(){
		balanceBtn.setOnClickListener(this);
		cashpayBtn.setOnClickListener(this);
		getcashBtn.setOnClickListener(this);
		giftbutBtn.setOnClickListener(this);
		luck_draw_ll.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		tradelistBtn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each id starts a new activity on top of this one, so returning from it brings the user
		// back to the menu; only the back button finishes this screen.
		switch(v.getId()) {
		case R.id.balance_btn:
			startActivity(new Intent(this,BalanceActivity.class));
			break;
		case R.id.tradelist_btn:
			startActivity(new Intent(this,TradeDetailActivity.class));
			break;
		case R.id.cashpay_btn:
			startActivity(new Intent(this,CashPayActivity.class));
			break;
		case R.id.giftbut_btn:
			startActivity(new Intent(this,GiftBuyActivity.class));
			break;
		case R.id.luck_draw_ll:
			startActivity(new Intent(this,TigerActivity.class));
			break;
		case R.id.recharge_btn:
			startActivity(new Intent(this,ReChargeActivity.class));
			break;
		case R.id.getcash_btn:
			startActivity(new Intent(this,GetCashActivity.class));
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		}
	}
	
}
