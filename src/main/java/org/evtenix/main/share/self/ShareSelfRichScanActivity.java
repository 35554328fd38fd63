/*
 * Signs a quick cooperation with a merchant right after its QR code is scanned, then lets the user
 * open the merchant's offer, introduction and agreement screens or go on to share it. onCreate
 * runs init, loadView, listenerView and setData in that order: the scanned JSON is read and
 * escaped, the views are bound and wired, and then a fast_cooperation IQ is sent over XMPP. The
 * packet callback fills the id fields and posts message 1 or 2 to the handler. The handler then
 * shows either the merchant panel or the failure text, on the thread that built the activity.
 * Buttons clicked before a successful reply send the initial empty ids.
 */
package org.evtenix.main.share.self;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.FastCooperationSimpleShareActivity;
import org.evtenix.main.share.cooperate.CooperateIntroduceActivity;
import org.evtenix.main.share.cooperate.CooperatePreferDetailActivity;
import org.evtenix.main.share.cooperate.FastCooperAgreementActivity;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.ToastDialogFactory;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 自推合作商扫码后界面
 */
public class ShareSelfRichScanActivity extends Activity {
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView addfriend_btn;
	private TextView title;
	private Button btnShare;
	private Button btnLater;
	private LinearLayout llPrivilegeInfo;
	private LinearLayout llIntroduceData;
	private LinearLayout llCooperAgreement;
	
	private TextView tvFail;
	private RelativeLayout rl;
	private TextView tvName;
	private TextView prefer_faq, intro_faq, cooper_faq;
	/**
	 * cooperId, agreenmentid, preferId, preferTitle, name and cid start empty and are filled only
	 * by a successful fast_cooperation reply; the click handlers read them at click time, not when
	 * they are attached.
	 */
	private String cooperId = "";
	private String agreenmentid="";
	private String preferId="";
	private String preferTitle="";
	private String name = "";
	private String cid = "";
	private Context context;
	
	/**
	 * Scanned payload from the friend_json extra, escaped by init and then sent unchanged as the
	 * qrcode item of the request.
	 */
	private String cooperJson;
	/**
	 * Set only when setData finds a network, then dismissed by the handler or by onDestroy.
	 */
	private ProgressDialog progressDialog;
	private MainApplication application;

	/**
	 * Same key for onPageStart in onResume and onPageEnd in onPause, so each page visit is timed
	 * as one pair.
	 */
	private String mPageName = ShareSelfRichScanActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_self_richscan);
		// Order matters: listenerView needs the views bound by loadView, and setData may queue a
		// result message whose handling writes to tvName, tvFail and rl.
		init();
		loadView();
		listenerView();
		setData();
	}

	private void init() {
		application = (MainApplication) getApplication();
		context = this;
		// The launching intent must carry friend_json, because the next check calls contains on
		// this value.
		cooperJson = getIntent().getStringExtra("friend_json");
		// The JSON travels as the qrcode value of an XMPP packet, so each double quote is sent as
		// &quot;. For example, {"id":"7"} becomes {&quot;id&quot;:&quot;7&quot;}.
		if(cooperJson.contains("\"")) {
			cooperJson = cooperJson.replaceAll("\"", "&quot;");
		}
		LogUtils.i("---ShareSelfRichScanActivity-----", cooperJson);
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend_btn = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("快捷推荐商家");
		addfriend_btn.setVisibility(View.GONE);

		btnShare = (Button) findViewById(R.id.btnShare);
		btnLater = (Button) findViewById(R.id.btnLater);
		
		llPrivilegeInfo = (LinearLayout) findViewById(R.id.llPrivilegeInfo);
		llIntroduceData = (LinearLayout) findViewById(R.id.llIntroduceData);
		llCooperAgreement = (LinearLayout) findViewById(R.id.llCooperAgreement);
		
		tvName = (TextView) findViewById(R.id.tvName);
		tvFail = (TextView) findViewById(R.id.tvFail);
		rl = (RelativeLayout) findViewById(R.id.rl);
		
		prefer_faq = (TextView) findViewById(R.id.prefer_faq);
		intro_faq = (TextView) findViewById(R.id.intro_faq);
		cooper_faq = (TextView) findViewById(R.id.cooper_faq);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( mPageName );
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Dropping queued messages keeps a late sign-up result from touching views or showing a
		// toast after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Built while the activity is constructed, so its messages run on that thread's looper
	 * whatever thread the XMPP listener calls back on; this is how the reply reaches the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 shows the merchant name and the panel rl and hides tvFail; message 2 hides
			// rl and shows tvFail instead.
			switch (msg.what) {
			case 1:// 签约成功
				// The dialog is null when setData() found no network or the screen was destroyed,
				// so both cases guard the dismiss.
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				tvName.setVisibility(View.VISIBLE);
				tvName.setText(name);
				tvFail.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
				ToastUtils.showLong(ShareSelfRichScanActivity.this, "签约成功！");
				break;
			case 2:// 签约失败
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				ToastUtils.showLong(ShareSelfRichScanActivity.this, "签约失败！");
				tvFail.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	private void setData() {
		// With no network, only a short toast is shown. No dialog
		// opens, no request is sent and no result message ever arrives.
		if (!NetWorkUtils.isNetworkAvailable(context)) {
			Toast.makeText(this, "网络未连接,请打开网络连接!",Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ProgressDialog.show(context, null, "签约中，请稍后...");
			// A dialog is already open here, so the not-connected branch posts message 2 to close
			// it and report failure instead of sending the request.
			if (XmppConnectionManager.getConnection(context).isConnected()) {
				fastCooperationRequest(cooperJson);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	private void listenerView() {
		intro_faq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastDialogFactory.showToastDialog(context, R.string.introduce_faq);
			}
		});

		cooper_faq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastDialogFactory.showToastDialog(context, R.string.agreement_faq);
			}
		});

		prefer_faq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastDialogFactory.showToastDialog(context, R.string.prefer_faq);
			}
		});

		llPrivilegeInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toOTherActivity(CooperatePreferDetailActivity.class);// 优惠详细信息界面

			}
		});
		llIntroduceData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toOTherActivity(CooperateIntroduceActivity.class);// 资料介绍界面

			}
		});
		llCooperAgreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toOTherActivity(FastCooperAgreementActivity.class);// 合作协议界面

			}
		});
		// The share screen gets cooperid, agreenmentid, prefertitle and cid from the sign-up
		// reply; unlike toOTherActivity, it gets no preferid or flags.
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cooperid", cooperId);
				intent.putExtra("agreenmentid", agreenmentid);
				intent.putExtra("prefertitle", preferTitle);
				intent.putExtra("cid", cid);
				intent.setClass(ShareSelfRichScanActivity.this, FastCooperationSimpleShareActivity.class);
				startActivity(intent);
			}
		});
		btnLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity finishes only once the user confirms this notice, not at the moment
				// Later is tapped.
				CustomDialogFactory.create(ShareSelfRichScanActivity.this).showOneKnown("以后可以在友说主菜单->通讯录->合作商家里找到对应商家的合作推广协议并做推荐", new CustomDialog.listener() {
					@Override
					public void confirm(View v) {
						finish();
					}
				});
			}
		});
		// 返回
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 跳到下个界面
	 */
	private void toOTherActivity(Class<?> cls) {
		Intent intent = new Intent();
		// Each of the three detail screens gets fromQrcode and isMyShare set to true, plus the
		// signed cooperid and preferid.
		intent.putExtra("fromQrcode", true);
		intent.putExtra("cooperid", cooperId);
		intent.putExtra("preferid", preferId);
		intent.putExtra("isMyShare", true);

		intent.setClass(ShareSelfRichScanActivity.this, cls);
		startActivity(intent);
	}
	/**
	 * 快捷签约
	 */
	private void fastCooperationRequest(final String qrcodeJson) {
		// Builds a GET cooperation IQ with action fast_cooperation, sent from the current user's
		// account to the server account, carrying one item with username, userid and the escaped
		// qrcode.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "fast_cooperation");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@chat-host.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> map_item = new HashMap<String, Object>();
		map_item.put("username", MainApplication.getUsername());
		map_item.put("userid", application.getUserid());
		map_item.put("qrcode", qrcodeJson);
		ReItem item = new ReItem(map_item);
		reIQ.addItem(item);

		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> list) {
				// Success needs both a fast_cooperation success result and at least one item. Only
				// the first item is read, and a key that item lacks sets its field to null.
				if (StrUtil.onSuccess(resultMap, "fast_cooperation") && list.size() > 0) {
					ReItem resultItem = list.get(0);
					cooperId = (String) resultItem.getMap().get("cooperid");
					preferId = (String) resultItem.getMap().get("preferid");
					agreenmentid = (String) resultItem.getMap().get("agreenmentid");
					preferTitle = (String) resultItem.getMap().get("prefertitle");
					name = (String) resultItem.getMap().get("name");
					cid = (String) resultItem.getMap().get("cid");
					handler.sendEmptyMessage(1);//签约成功
				} else {
					handler.sendEmptyMessage(2);//签约失败
				}
			}
		});

	}
}
