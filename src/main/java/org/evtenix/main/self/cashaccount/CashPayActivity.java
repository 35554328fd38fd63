/*
 * Sends a cash-payment request to the server over the shared XMPP connection. requestPayCash packs
 * the payer, payee, account and trade fields into one ReItem inside a ReIQ marked with action
 * "account_paycash". It registers a packet listener before sending, and only one listener is kept
 * at a time: each call removes the previous one, and onDestroy removes the last. Apart from that,
 * the screen only shows a title bar whose back button closes it.
 */
package org.evtenix.main.self.cashaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * @ClassName: CashPayActivity
 * @Description: 现金支付
 */
public class CashPayActivity extends YSBaseActivity implements View.OnClickListener {
	
	private LinearLayout titlebar;//标题
	private TextView title,back_btn,addfriend;//标题、返回、添加
	
	private String mPageName = CashPayActivity.class.getSimpleName();
	
	/**
	 * Holds the most recent reply listener, so a later call or onDestroy can unregister exactly
	 * that instance.
	 */
	private PacketListener payListener;//支付结果监听
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cash_pay);	
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		loadView();
	}
	
	private void loadView(){
		// 为标题栏添加布局
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("现金支付");
		
		// 设置按钮显示
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		
		back_btn.setOnClickListener(this);
	}
	
	/**
	 * @Title: requestPayCash
	 * @Description: 发送支付信息
	 * @param fromid--转出方id
	 * @param fromname--转出方名称
	 * @param toid--转入方id
	 * @param toname--转入方名称
	 * @param accounttype--账户类型
	 * @param accountname--账户名称
	 * @param tradetype--交易类型
	 * @param tradecount--交易数量
	 * @param addtitional--附加信息
	 */
	public void requestPayCash(String fromid,String fromname,String toid,String toname,
					String accounttype,String accountname,
					String tradetype,String tradecount,String addtitional){
		// 构建iq信息
		Map<String, Object> map=new HashMap<String, Object>();
		// The server routes the request by this action value, and the reply listener checks the
		// same value.
		map.put("action", "account_paycash");
		ReIQ reIQ=new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername()+"@chat.example/Smack");
		reIQ.setType(IQ.Type.GET);
		
		// All nine fields are sent as strings exactly as given, including tradecount, with no
		// checks here.
		Map<String, Object> itMap=new HashMap<String, Object>();
		itMap.put("fromid", fromid);
		itMap.put("fromname", fromname);
		itMap.put("toid", toid);
		itMap.put("toname", toname);
		itMap.put("accounttype", accounttype);
		itMap.put("accountname", accountname);
		itMap.put("tradetype", tradetype);
		itMap.put("tradecount", tradecount);
		itMap.put("addtitional", addtitional);
		
		ReItem reItem=new ReItem(itMap);
		reIQ.addItem(reItem);
		// 监听信息
		XmppConnectionManager.getInstance();
		// Registered before the packet is sent. The listener from an earlier call is removed first.
		if (payListener != null) {
			XmppConnectionManager.getConnection(this).removePacketListener(payListener);
		}
		// Registering before sendPacket means a reply that arrives quickly is not missed.
		XmppConnectionManager.getConnection(this).addPacketListener(payListener = new PacketListener() {  
			
			@Override
			public void processPacket(Packet arg0) {
				ReIQ reIQ = (ReIQ)arg0;
				Map<String,Object> map = reIQ.getMap();
				// A reply is taken as a successful payment only when resultCode is "1" and the
				// action matches this request.
				if(map.get("resultCode").equals("1") && map.get("action").equals("account_paycash")){
				}
			}
		}, new PacketFilter() {
			
			@Override
			public boolean accept(Packet arg0) {
				// The filter lets through every ReIQ on the connection, whatever its action, so
				// processPacket must check the action itself.
				return (arg0 instanceof ReIQ);
			}
		});
		XmppConnectionManager.getInstance();
		XmppConnectionManager.getConnection(this).sendPacket(reIQ);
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
	public void onDestroy() {
		// Unregistering here stops the connection from holding a listener created by this activity
		// after it is gone; clearing the field avoids a second removal.
		if (payListener != null) {
			XmppConnectionManager.getConnection(this).removePacketListener(payListener);
			payListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.reg_back_btn_custom:
				finish();
				break;
		}
	}
	
}
