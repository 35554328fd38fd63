/*
 * Screen for changing the user's account name: it pre-fills the current name from the launching
 * intent, checks the edited value's length, then sends it to the server as an XMPP account
 * request. The server's reply arrives on a listener callback and is passed through the
 * weak-reference handler to the activity's handleMessage. That method hides the progress bar and
 * either returns the new name to the caller with RESULT_OK or shows the server's error text. When
 * the connection is down it is opened on a worker thread first, and the request is then posted
 * back to the main thread.
 */
package org.evtenix.main.self.selfinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class SelfInfoUpdateYsNameActivity extends YSBaseActivity
{
	private TextView reg_back_btn_custom,title;
	private Context context;
	private LinearLayout progress;
	private ClearEditText ysname_edit;
	private TextView addfriend_btn;//保存
	
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Holds the activity only weakly so queued replies do not keep a finished activity alive;
	 * after dispatch it also drops any other queued messages with the same what code, so a
	 * repeated reply is shown once.
	 */
	private static class CustomHandler extends Handler
	{
		private WeakReference<SelfInfoUpdateYsNameActivity> mActivity;
	 
		public CustomHandler(SelfInfoUpdateYsNameActivity activity)
		{
			mActivity = new WeakReference<SelfInfoUpdateYsNameActivity>(activity);
		}
		 
		@Override
		public void handleMessage(Message msg)
		{
			if (mActivity.get() != null)
			{
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	
	private String mPageName = SelfInfoUpdateYsNameActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_ysname);
		context=this;
		
		reg_back_btn_custom=(TextView)findViewById(R.id.reg_back_btn_custom);
		progress=(LinearLayout)findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		reg_back_btn_custom.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				KeyBoardUtils.hidden(SelfInfoUpdateYsNameActivity.this);
				SelfInfoUpdateYsNameActivity.this.finish();
			}
		});
		title=(TextView)findViewById(R.id.title);
		title.setText("修改友说号");
		
		addfriend_btn=(TextView)findViewById(R.id.addfriend_btn);
		addfriend_btn.setText("保存");
		addfriend_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				progress.setVisibility(View.VISIBLE);
				KeyBoardUtils.hidden(SelfInfoUpdateYsNameActivity.this);
			    
				// Only ASCII spaces are removed, and this happens before the length check, so "abc
				// def" becomes "abcdef" (6 characters) and passes, while "abc de" becomes 5 and is
				// rejected.
				final String ysname = ysname_edit.getText().toString().replace(" ","");//去除所有空格
				
				//友说号不能小于6位,或者大于12位
				if (ysname.length()<6 || ysname.length()>12 )
				{
					progress.setVisibility(View.GONE);
					ToastUtils.showShort(context, "友说号长度限制为6~12位,请重试!");
				}
				else
				{
					// When connected, the request is sent at once on the UI thread; otherwise the
					// connection is opened first. A failed connect only hides the progress bar,
					// with no message to the user.
					if (XmppConnectionManager.getConnection(context).isConnected()) 
					{
						updateYSName(ysname);
					}
					else
					{
						// The connection is opened off the UI thread; the request and the
						// progress change are posted back to it.
						new Thread(new Runnable() {
							public void run() {
								try
								{
									XmppConnectionManager.getConnection(context).connect();
									mHandler.post(new Runnable() {
										public void run() {
											updateYSName(ysname);
										}
									});
								}
								catch (XMPPException e1)
								{
									mHandler.post(new Runnable() {
										public void run() {
											progress.setVisibility(View.GONE);
										}
									});
								}
							}
						}).start();
					}
				}
			}
		});
		
		// The field is bound here, after the save listener is created; the listener only reads it
		// on a click, by which time it is set. The launching intent is expected to carry extras
		// with a "ysname" string to pre-fill.
		ysname_edit = (ClearEditText) findViewById(R.id.ysname_edit);//设置原有的本地友说号
		Bundle extras = getIntent().getExtras();
		String ysname = extras.getString("ysname");
		ysname_edit.setText(ysname);
	}
	
	//修改友说号
	private void updateYSName(String ysname)
	{
		// Builds a SET IQ whose header carries action update_ysname and whose single item carries
		// the new name and the current user id. The reply callback posts what 1 on success, or
		// what 2 with the message text from the first returned item otherwise.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("action", "update_ysname");
		ReIQ reIQ = new ReIQ(map, "request",ReIQ.ReIQType.account);
		reIQ.setTo("server@chat.example");
		reIQ.setType(IQ.Type.SET);
	
		Map<String,Object> itMap = new HashMap<String,Object>();
		itMap.put("ysname", ysname);//新的友说号
		itMap.put("userid", MainApplication.getInstance().getUserid());
		reIQ.addItem(new ReItem(itMap));

		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ)
		{
			@Override
			public void onResult(Map<String, Object> map, List<ReItem> list)
			{
				if(StrUtil.onSuccess(map, "update_ysname"))//修改成功
				{
					 mHandler.sendEmptyMessage(1);
				}
				else
				{
					Message msg = mHandler.obtainMessage() ;
					msg.obj = list.get(0).getMap().get("message") ;//错误信息
					msg.what = 2;
					mHandler.sendMessage( msg ) ;
				}
			}
		});
	}
	
	public void handleMessage(Message msg)
	{
		// Runs for both outcomes, so the progress bar shown by the save click is cleared on either
		// reply.
		progress.setVisibility(View.GONE);
		switch( msg.what )
		{
			case 1:
				ToastUtils.showShort(context, "修改成功");
				// The returned name is read again from the field, not taken from the value that
				// was sent, and placed on the launching intent as the activity result.
				Intent intent = getIntent();
				//回传新的友说号
				intent.putExtra("ysname",ysname_edit.getText().toString().replace(" ",""));//去除所有空格
				//设置结果码和结果值
				setResult(RESULT_OK, intent);
				SelfInfoUpdateYsNameActivity.this.finish();
				break;
			case 2:
				String message = (String)msg.obj;
				ToastUtils.showShort(context, message);
				break;
			default:break;
		}
	}

	public void remove(Message msg)
	{
		mHandler.removeMessages(msg.what);
	}
	 
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears pending replies and posted runnables so none of them touch the views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
