/*
 * Posts one share for a signed cooperation. onCreate reads cooperid, agreenmentid and cid from the
 * intent and prefills the topic. The share button checks the input and the connection before
 * commendAdd sends a commend_add request, and the reply reaches the views only through handler. On
 * success the new commendid is wrapped in a one-item list and opened in
 * ShareCommendDetailFragmentActivity; any other reply only shows a toast.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 扫码签约后的快捷推荐：按扫到的合作(cooperid)和协议(agreenmentid)发布一条分享(commend_add)，成功后打开详情。
 * 附带值 cooperid、agreenmentid、prefertitle、cid 都是字符串，签约没有成功时为 ""。
 */
@SuppressLint("HandlerLeak")
public class FastCooperationSimpleShareActivity extends YSBaseActivity {

	private String cooperid;
	private String agreenmentid;
	private String cid;
	private TextView back_btn, title;
	private EditText etShareTopic, etShareContent;
	private Button btnShare;
	private LinearLayout progressbar;
	private TextView progressText;
	private String mPageName = FastCooperationSimpleShareActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_fast_cooperation_simple_share);
		((MainApplication) getApplication()).addActivity(this);
		Intent intent = getIntent();
		cooperid = intent.getStringExtra("cooperid");
		agreenmentid = intent.getStringExtra("agreenmentid");
		cid = intent.getStringExtra("cid");
		loadView();
		// The prefilled topic may be null or empty; the share button then refuses to send until a
		// topic is typed.
		etShareTopic.setText(intent.getStringExtra("prefertitle"));
		listenerView();
	}

	private void loadView() {
		back_btn = (TextView) findViewById(R.id.reg_back_btn_custom);
		title = (TextView) findViewById(R.id.title);
		title.setText("快捷推荐");
		etShareTopic = (EditText) findViewById(R.id.etShareTopic);
		etShareContent = (EditText) findViewById(R.id.etShareContent);
		btnShare = (Button) findViewById(R.id.btnShare);
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		progressText = (TextView) findViewById(R.id.progressbar_pt);
	}

	private void listenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: a blank topic (spaces alone
				// count as blank), no cooperid, no network, then an unauthenticated XMPP
				// connection.
				if (etShareTopic.getText().toString().trim().equals("")) {
					Toast.makeText(FastCooperationSimpleShareActivity.this, "分享主题不能为空", Toast.LENGTH_LONG).show();
				} else if (StrUtil.isEmpty(cooperid)) {
					Toast.makeText(FastCooperationSimpleShareActivity.this, "签约没有成功，不能推荐", Toast.LENGTH_LONG).show();
				} else if (!NetWorkUtils.isNetworkAvailable(FastCooperationSimpleShareActivity.this)) {
					Toast.makeText(FastCooperationSimpleShareActivity.this, "网络断开连接,请重试!", Toast.LENGTH_LONG).show();
				} else if (!XmppConnectionManager.getConnection(FastCooperationSimpleShareActivity.this).isAuthenticated()) {
					Toast.makeText(FastCooperationSimpleShareActivity.this, "连接服务器失败,请重试!", Toast.LENGTH_LONG).show();
				} else {
					// The progress bar is hidden again only in handler, when a reply arrives.
					progressbar.setVisibility(View.VISIBLE);
					progressText.setText("正在提交数据...");
					commendAdd();
				}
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
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 1 发布成功(obj 为 commendid)，2 发布失败
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden first, for both outcomes.
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				Toast.makeText(FastCooperationSimpleShareActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
				CommendBean bean = new CommendBean();
				bean.setServerid(Integer.parseInt((String) msg.obj));
				bean.setNeedid("0");
				bean.setRecommenderid("0");
				LinkedList<CommendBean> list = new LinkedList<CommendBean>();
				list.add(bean);
				Intent intent = new Intent(FastCooperationSimpleShareActivity.this, ShareCommendDetailFragmentActivity.class);
				intent.putExtra("listbean", list);
				intent.putExtra("isMyShare", true);
				intent.putExtra("position", 0);
				startActivity(intent);
				// Finished so that Back from the detail page does not return to this form.
				finish();
				break;
			case 2:
				Toast.makeText(FastCooperationSimpleShareActivity.this, "一分钟之内不能重复发送两次,请稍后重试!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a commend_add IQ with a single item and sends it. The listener's onResult posts
	 * message 1 with the commendid, or message 2. Several values are fixed: commendertype 1,
	 * notify 0, recommenddepth Integer.MAX_VALUE, an online-only address and an empty region.
	 */
	private void commendAdd() {
		MainApplication application = MainApplication.getInstance();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_add");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@share-host.example");
		reIQ.setFrom(MainApplication.getUsername() + "@share-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itemMap = new HashMap<String, Object>();
		// A missing cid goes out as "0".
		itemMap.put("cid", StrUtil.isEmpty(cid) ? "0" : cid);
		itemMap.put("commenderid", application.getUserid());
		itemMap.put("commendername", MainApplication.getUsername());
		itemMap.put("commendertype", 1);
		itemMap.put("notify", 0);
		itemMap.put("isnotify", "true");
		itemMap.put("title", StrUtil.dealString(etShareTopic.getText().toString()));
		itemMap.put("desciption", StrUtil.dealString(etShareContent.getText().toString()));
		itemMap.put("extra", "");
		itemMap.put("recommenddepth", Integer.MAX_VALUE);
		itemMap.put("benefit", "");
		itemMap.put("cooperid", cooperid);
		itemMap.put("preferid", agreenmentid);
		// validtime and invalidtime are epoch milliseconds sent as strings.
		itemMap.put("validtime", String.valueOf(System.currentTimeMillis()));
		// 一周后截止
		itemMap.put("invalidtime", String.valueOf(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L));
		itemMap.put("address", "线上(无地址)");
		itemMap.put("regionid", "");
		itemMap.put("normalprefered", "1");
		reIQ.addItem(new ReItem(itemMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				// Success needs both the action's success flag and at least one item, because the
				// id is read from the first item; anything else is posted as 2.
				if (StrUtil.onSuccess(resultMap, "commend_add") && resultItems.size() > 0) {
					Message message = handler.obtainMessage(1);
					// The raw map value is passed on; handler casts it to String and parses it as
					// an int.
					message.obj = resultItems.get(0).getMap().get("commendid");
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
	}
}
