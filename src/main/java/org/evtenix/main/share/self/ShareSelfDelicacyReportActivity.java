/*
 * Lets the user file a complaint about a recommended item. Extras from the starting Intent choose
 * which set of reason checkboxes is shown and supply the item and seller details. On submit, the
 * checked reasons and the extra text are joined into one reason string and sent as an
 * add_report_commend request over XMPP. When the connection is not authenticated, it connects
 * first. Results come back as Message codes on mHandler: 2 means success and closes the screen, 1
 * means the server refused, and 3 means the connect failed; each code dismisses the progress
 * dialog.
 */
package org.evtenix.main.share.self;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 美食佳肴投诉界面
 */
public class ShareSelfDelicacyReportActivity extends YSBaseActivity {
	private Context context;
	private TextView title,back_btn,addfriend;
	private LinearLayout titlebar;
	private LinearLayout business_ll,no_business_ll;
	private CheckBox business_cb1,business_cb2,business_cb3,no_business_cb1,no_business_cb2;
	private EditText add_edit;
	private Button submit_btn;
	private CommendBean commendBean;
	private ProgressDialog progressDialog;
    private String mPageName = ShareSelfDelicacyReportActivity.class.getSimpleName();
	/**
	 * 判断是否合作
	 */
	private boolean hascooper;
	/**
	 * Seller name, seller id and flag come from the Intent and are passed unchanged into the
	 * request item.
	 */
	private String sellername,sellerid,flag;
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Forwards messages through a weak reference, so a queued message does not keep a closed
	 * activity reachable. After each message, remove(msg) discards queued messages with the same
	 * code.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareSelfDelicacyReportActivity> mActivity;

		public CustomHandler(ShareSelfDelicacyReportActivity activity) {
			mActivity = new WeakReference<ShareSelfDelicacyReportActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_commend_report);
		init();
		loadView();
		listenerView();
	}
	private void init() {
		context = this;
		Intent intent = getIntent();
		// Without the hasCooperate extra the form uses the non-cooperating variant. The bean extra
		// must be present, because submitRequest reads its fields directly.
		hascooper = intent.getBooleanExtra("hasCooperate", false);
		sellername = intent.getStringExtra("sellername");
		sellerid = intent.getStringExtra("sellerid");
		flag = intent.getStringExtra("flag");
		commendBean = (CommendBean)intent.getSerializableExtra("bean");
	}
	private void loadView() {
		business_ll = (LinearLayout) findViewById(R.id.business_ll);
		no_business_ll = (LinearLayout) findViewById(R.id.no_business_ll);
		business_cb1 = (CheckBox) findViewById(R.id.business_cb1);
		business_cb2 = (CheckBox) findViewById(R.id.business_cb2);
		business_cb3 = (CheckBox) findViewById(R.id.business_cb3);
		
		no_business_cb1 = (CheckBox) findViewById(R.id.no_business_cb1);
		no_business_cb2 = (CheckBox) findViewById(R.id.no_business_cb2);
		add_edit = (EditText) findViewById(R.id.add_edit);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		title = (TextView)titlebar.findViewById(R.id.title);
		back_btn = (TextView)titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView)titlebar.findViewById(R.id.addfriend_btn);
		addfriend.setVisibility(View.GONE);
		title.setText("投诉");
		back_btn.setVisibility(View.VISIBLE);
		// Only one checkbox group is visible, and submitMethod reads the same flag, so boxes in
		// the hidden group never reach the reason.
		if (hascooper) {
			business_ll.setVisibility(View.VISIBLE);
			no_business_ll.setVisibility(View.GONE);
		} else {
			no_business_ll.setVisibility(View.VISIBLE);
			business_ll.setVisibility(View.GONE);
		}
	}
	private void listenerView() {
		submit_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				submitMethod();
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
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
	private void submitMethod() {
		// Concatenates the texts of the checked boxes with no separator. Example: boxes A and C
		// checked give "AC".
		final StringBuilder builder = new StringBuilder();
		if (hascooper) {
			builder.append(business_cb1.isChecked() ? business_cb1.getText().toString() : "");
			builder.append(business_cb2.isChecked() ? business_cb2.getText().toString() : "");
			builder.append(business_cb3.isChecked() ? business_cb3.getText().toString() : "");
		} else {
			builder.append(no_business_cb1.isChecked() ? no_business_cb1.getText().toString() : "");
			builder.append(no_business_cb2.isChecked() ? no_business_cb2.getText().toString() : "");
		}
		// Validation trims the join of the checked texts and the extra text, so nothing checked
		// and an extra of only spaces gives a toast. Example: with only the extra "late", the
		// reason becomes "补充：late" after trimming.
		if ((builder.toString() + add_edit.getText().toString()).trim().equals("")) {//无填写信息时
			Toast.makeText(context, "请选择或者填写相关举报理由！", Toast.LENGTH_LONG).show();
		} else {
			builder.append("  补充：" + add_edit.getText().toString());
			// The dialog can be cancelled while waiting; handleMessage dismisses it for each
			// result code.
			progressDialog = ProgressDialog.show(context, null, "正在提交...    ");
			progressDialog.setCancelable(true);
			//判断Xmpp连接是否通畅
			if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							XmppConnectionManager.getConnection(context).connect();
							submitRequest(commendBean, builder.toString().trim(), sellername, sellerid);
						} catch (XMPPException e) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							mHandler.sendEmptyMessage(3);//连接超时，重试
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				submitRequest(commendBean, builder.toString().trim(), sellername, sellerid);
			}
		}
	}
	/**
	 * Turns result codes into feedback: 1 means the server refused, 2 means success and closes the
	 * screen, and 3 means the connect failed. Each code first dismisses the dialog if one was
	 * shown.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "提交失败,请重试!", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "提交成功！", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 3:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds one item holding the item's ids and names, the reporter's username and userid, the
	 * reason, the seller fields and the flag. Only a reply that StrUtil.onSuccess accepts for
	 * add_report_commend counts as success (message 2); any other reply gives message 1.
	 */
	private void submitRequest(CommendBean bean, String reason,String sellername, String sellerid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "add_report_commend");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("commenderid", bean.getCommenderid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("reason", reason);
		itMap.put("cooperid", bean.getCooperid());
		itMap.put("pname", bean.getPname());
		itMap.put("userid", MainApplication.getInstance().getUserid());
		itMap.put("sellername", sellername);
		itMap.put("pid", bean.getPid());
		itMap.put("sellerid", sellerid);
		itMap.put("commendername", bean.getCommendername());
		itMap.put("commendid", bean.getServerid());
		itMap.put("flag",flag);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "add_report_commend")) {
							mHandler.sendEmptyMessage(2);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				});
	}
	/**
	 * Drops queued messages with the same what code; CustomHandler calls this after each message.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token clears every pending message, so no result reaches a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
