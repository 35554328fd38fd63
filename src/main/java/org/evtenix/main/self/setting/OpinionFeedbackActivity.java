/*
 * Lets the user type feedback and send it to the server as a user_advice request. A submit click
 * hides the soft keyboard and calls commitOpinionToServer, which sends only while the XMPP
 * connection is authenticated. The reply callback posts message 1 on success or 2 on failure to
 * mHandler. handleMessage then shows either a dialog whose confirm finishes the activity or a
 * failure toast.
 */
package org.evtenix.main.self.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 意见反馈
 */
public class OpinionFeedbackActivity extends YSBaseActivity implements
		View.OnClickListener {
	private EditText opinion_content;
	private Button opinion_submit_btn;
	private MainApplication application;
	private Context context;
	private LinearLayout titlebar;
	private TextView back_btn, addfriend, title;
	private String mPageName= OpinionFeedbackActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_setting_about_feedbackopinion);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		context = this;
		loadView();
		listenerView();
	}

	@SuppressWarnings("deprecation")
	private void loadView() {
		opinion_content = (EditText) findViewById(R.id.opinion_content);
		opinion_submit_btn = (Button) findViewById(R.id.opinion_submit_btn);
		application = MainApplication.getInstance();
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("反馈意见");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
	}

	private void listenerView() {
		back_btn.setOnClickListener(this);
		opinion_submit_btn.setOnClickListener(this);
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
		switch (v.getId()) {
		case R.id.reg_back_btn_custom:
			finish();
			break;
		case R.id.opinion_submit_btn:
			String contenString = opinion_content.getText().toString();
			// Empty text sends nothing and shows no message. Whitespace-only text is not empty, so
			// it is sent.
			if (contenString.length() != 0) {
				// peekDecorView returns null when the window has no decor view yet, so the
				// keyboard is hidden only when one exists.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				commitOpinionToServer(application.getUserid(), contenString);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called by CustomHandler on the thread that created mHandler, which is the activity's own.
	 * Message 1 means a successful submit and 2 a failed one.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			CustomDialogFactory.create(context).showOneFeedBack(null, null,
					null, new CustomDialog.listener() {
						@Override
						public void confirm(View v) {
							finish();
						}
					});
			break;
		case 2:
			Toast.makeText(context, "提交失败！", Toast.LENGTH_LONG).show();
			break;
		}
	}

	public void commitOpinionToServer(final String userid, final String content) {
		// When the connection is not authenticated, nothing is sent and no message is posted, so
		// the screen stays as it is.
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "user_advice");
			ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.request);
			reIQ.setTo("server@xmpp-host.example");
			reIQ.setType(IQ.Type.GET);
			Map<String, Object> itMap = new HashMap<String, Object>();
			itMap.put("uid", userid);
			itMap.put("content", content);
			reIQ.addItem(new ReItem(itMap));
			XmppConnectionManager.getInstance().doSend(reIQ,
					new onPacketListener(reIQ) {

						@Override
						public void onResult(Map<String, Object> resultMap,
								List<ReItem> resultItems) {
							if (StrUtil.onSuccess(resultMap, "user_advice")) {
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						}
					});
		}
	}

	/**
	 * Holds the activity weakly and drops messages that arrive after it is gone. After handling a
	 * message, it clears any queued ones with the same what.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<OpinionFeedbackActivity> mActivity;
		public CustomHandler(OpinionFeedbackActivity activity) {
			mActivity = new WeakReference<OpinionFeedbackActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	private final Handler mHandler = new CustomHandler(this);
	
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued results so that none arrive after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

}
