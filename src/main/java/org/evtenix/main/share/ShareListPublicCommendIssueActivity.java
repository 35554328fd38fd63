/*
 * Asks the server over XMPP to set the status of the recommendation passed in the "bean" extra,
 * and reports success. issueRequest sends a ReIQ with action commend_updatestatus and one item
 * holding the bean's server id and status "4". A background thread then polls
 * XmppConnectionManager for the reply with the same packet id every 300 ms, for up to five
 * seconds. A matching success reply posts message 1 to handler, which shows a toast and finishes.
 * On timeout or any other reply, nothing is shown and the screen stays open.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class ShareListPublicCommendIssueActivity extends Activity {
	
	private TextView title;
	private TextView back_btn;
	private TextView addfriend;
	
	private Button issue_btn;
	
	private LinearLayout titlebar;
	
	private Context context;
	private CommendBean bean;
	private MainApplication application;
	
	/**
	 * The field is initialised while the activity is constructed on the main thread, so
	 * handleMessage runs there; this lets the worker thread trigger the toast and finish safely
	 * through it.
	 */
	private Handler handler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Only message 1, the success signal from issueRequest, is handled; any other what
			// value is ignored.
			case 1:
				Toast.makeText(context, "发布成功！", Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_self_sharelist_public_commend_issue);
		
		titlebar=(LinearLayout)findViewById(R.id.titlebar);
		
		init();
		loadView();
		listenerView();
	}
	
	private void init() {
		((MainApplication) getApplication()).addActivity(this);
		context=this;
		application=(MainApplication)getApplication();
		
		Intent intent=getIntent();
		bean=(CommendBean)intent.getExtras().getSerializable("bean"); 
	}

	private void loadView() {
		issue_btn=(Button)findViewById(R.id.issue_btn);
		
		back_btn=(TextView)titlebar.findViewById(R.id.reg_back_btn);
		addfriend=(TextView)titlebar.findViewById(R.id.addfriend_btn);
		title=(TextView)titlebar.findViewById(R.id.title);
		
		title.setText("转公开推荐（发布）");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		issue_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each press sends a new request and starts its own polling thread.
				issueRequest();
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void issueRequest() {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("action", "commend_updatestatus");
		final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST,ReIQ.ReIQType.commend);
		reIQ.setTo("server@service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap=new HashMap<String, Object>();
		// The bean's server id identifies the recommendation on the server; the status value is
		// sent as the fixed string "4".
		itMap.put("commendid", bean.getServerid());
		itMap.put("status", "4");
		ReItem reitem=new ReItem(itMap);
		reIQ.addItem(reitem);
		// The request is sent before the thread starts; the reply is later matched through reIQ's
		// packet id.
		XmppConnectionManager.getInstance().doSend(reIQ);
		new Thread(new Runnable() {

			@Override
			public void run() {
				ReIQ packet=XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				long getpacketStart = System.currentTimeMillis();
				// A reply that arrives after one second is picked up within about 300 ms; if none
				// arrives within five seconds, the thread returns without any message.
				while (packet == null) {
					if (System.currentTimeMillis() - getpacketStart > 5 * 1000) {
						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				}
				Map<String, Object> packetmap = packet.getMap();
				packet.getItems();
				// Success requires a resultCode of "1" and an action that echoes
				// commend_updatestatus; only then is message 1 posted.
				if (packetmap.get("resultCode").equals("1")&&packetmap.get("action").equals("commend_updatestatus")) {
					handler.sendEmptyMessage(1);
				}
			}
			
		}).start();
	}
}
