/*
 * Shows the partner agreement text and, on confirm, reports the user's agreement to the server for
 * the offer id kept in shared preferences. postData builds a preferential_addagreeterms IQ,
 * registers MyPacketListener on the XMPP connection and then sends the IQ; each matching reply
 * becomes message 1 or 2 on mHandler, which shows a success or failure toast. The listener stays
 * registered until onDestroy removes it and clears the handler queue. The isVisible extra decides
 * whether the confirm button is shown at all.
 */
package org.evtenix.main.share.cooperate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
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
 * 合作方开启协议界面
 */
public class CooperateStartAgreementActivity extends YSBaseActivity {
	private LinearLayout titlebar;
	private TextView back,addfriend;
	private TextView title;	
	private SharedPreferences preferences;
	private Context context;
	/**
	 * Read in init before loadView, which hides the confirm button when it is false; it is true
	 * when the extra is absent.
	 */
	private boolean isVisible;//判断是否展示确定按钮
	private Button cooperate_agreement_confirm;
	private MyPacketListener myPacketListener;
	private String mPageName = CooperateStartAgreementActivity.class.getSimpleName();
	private final Handler mHandler = new CustomHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_agreement);
		init();
		loadView();
		getData();
		setData();
		listenerView();
	}
	
	private void init(){
		context = this;
		myPacketListener = new MyPacketListener();
		// The same preferences file that postData reads the offer id from.
		preferences = getSharedPreferences("evtenix_sp", MODE_PRIVATE);
		isVisible = getIntent().getBooleanExtra("isVisible", true);
	}
	
	private void loadView(){
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText(getString(R.string.manager_agreement_aggreement));
		back.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		cooperate_agreement_confirm = (Button) findViewById(R.id.cooperate_agreement_confirm);
		// Without the button postData can't be reached, so the screen only displays the agreement.
		if(!isVisible){
			cooperate_agreement_confirm.setVisibility(View.GONE);
		}
		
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
	
	private void listenerView(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cooperate_agreement_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postData();
			}
		});
	}
	
	private void getData(){
		
	}
	
	private void setData(){
		
	}
	
	private void postData(){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("action", "preferential_addagreeterms");
		ReIQ ciq = new ReIQ(map,"request", ReIQ.ReIQType.preferential);
		ciq.setTo("server@chat.example");
		ciq.setFrom(MainApplication.getUsername()+"@chat.example"+"/Smack");
		ciq.setType(IQ.Type.GET);
		Map<String ,Object> itmap = new HashMap<String,Object>();
		// Read from the "evtenix_sp" preferences; "0" is sent when no id was stored.
		itmap.put("preferid", preferences.getString("preferid", "0"));
		// The agreement wording is sent with the id, resolved from the string resource for the
		// current locale.
		itmap.put("agreeterms", context.getString(R.string.cooperate_agreement_content));
		ReItem item = new ReItem(itmap);
		ciq.addItem(item);
		// The filter passes only ReIQ replies to this action, so processPacket judges each one by its
		// result code.
		XmppConnectionManager.getConnection(context).addPacketListener(myPacketListener, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof ReIQ && "preferential_addagreeterms".equals(((ReIQ) packet).getMap().get("action"));
			}
		});
		// The listener is registered before the send so that a quick reply is not missed.
		XmppConnectionManager.getConnection(context).sendPacket(ciq);
	}
	
	
	private class MyPacketListener implements PacketListener{
		@Override
		public void processPacket(Packet packet) {
			// The cast holds because the filter admits only ReIQ packets.
			ReIQ reiq = (ReIQ) packet;
			Map<String,Object> map  =reiq.getMap();
			// Any resultCode other than "1", including none at all, counts as a failure.
			if("preferential_addagreeterms".equals(map.get("action")) && "1".equals(map.get("resultCode"))){
				mHandler.sendEmptyMessage(1);
			}else{
				mHandler.sendEmptyMessage(2);
			}
		}
		
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(context, "同步成功", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(context, "同步失败", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the same instance undoes the registration made in postData, so the connection
		// stops calling into this finished activity.
		XmppConnectionManager.getConnection(context).removePacketListener(myPacketListener);
		 //将Handler中所有的消息清空,如果Handler中有延迟执行的消息，该步骤是必须做的
        mHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Holds the activity weakly so pending toasts don't keep it alive; dispatches to the activity
	 * and then drops queued messages with the same number.
	 */
	private static class CustomHandler extends Handler {
				private WeakReference<CooperateStartAgreementActivity> mActivity;
				
		        public CustomHandler(CooperateStartAgreementActivity activity) {
		            mActivity = new WeakReference<CooperateStartAgreementActivity>(activity);
		        }
		        @Override
		        public void handleMessage(Message msg) {
		            if (mActivity.get() != null) {
		                mActivity.get().handleMessage(msg);
		                mActivity.get().remove(msg);
		            }
		        }
		}

		/**
		 * Removes pending messages with the same what, so several identical replies queued before
		 * handling show a single toast.
		 */
		public void remove(Message msg) {
			mHandler.removeMessages(msg.what);
		}
	

}
