/*
 * Shows whether a shared recommendation has been, or can be, put forward to a public account, and
 * lets the user apply for that. onCreate fires two XMPP queries, one for the recommendation's
 * current public status and one for the user's public accounts, and each reply is posted to
 * mHandler as a message code. handleMessage then changes the views to match. The apply button
 * either opens a dialog to create an account, when the list is still empty, or opens a picker of
 * known accounts. Either path ends in the status-update request, whose success closes the screen.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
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
import org.evtenix.main.sql.dao.core.PublicName;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * @Description:查看此分享公众号推广情况
 */
public class ShareListPublicConditionActivity extends YSBaseActivity {
	private Context context;
	private LinearLayout titlebar;
	private LinearLayout select_group;
	private TextView back_btn;
	private TextView addfriend;
	private TextView title;
	private TextView text;
	private Button applicant_public;
	private Button notargree;
	private Button agree;
	/**
	 * Index of the account last picked in the selection dialog, used to look up its id in list.
	 */
	private int select;
	private TextView applicantion_public_toast;
	/**
	 * Recommendation passed in the launching intent; its server id (and cid) identify it in every
	 * status request.
	 */
	private CommendBean commendBean;
	/**
	 * Accounts filled from the publicnumber_list reply (code 3) and grown by one when a new
	 * account is created (code 5).
	 */
	private List<PublicName> list;
	private MainApplication application;
	private String mPageName = ShareListPublicConditionActivity.class
			.getSimpleName();
	/**
	 * Holds the name typed for a new account until the server returns its pid, then is stored in
	 * list.
	 */
	private PublicName currentPublic;
	/**
	 * Routes every network reply back into handleMessage; it holds only a weak reference to this
	 * activity.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_self_sharelist_public_condition);
		// init must run before the requests because isPublicRequest and getPublicList read
		// commendBean and application from it.
		this.init();
		this.loadView();
		// The replies are queued on mHandler, so they are handled only after onCreate returns and
		// every view is bound.
		this.isPublicRequest();
		this.getPublicList();
		this.setData();
		this.listenerView();
	}

	private void init() {
		this.context = this;
		this.application = MainApplication.getInstance();
		list = new ArrayList<PublicName>();
		this.commendBean = (CommendBean) this.getIntent().getSerializableExtra(
				"commendBean");
		currentPublic = new PublicName();
	}

	private void loadView() {
		this.titlebar = (LinearLayout) this.findViewById(R.id.titlebar);
		this.back_btn = (TextView) this.titlebar
				.findViewById(R.id.reg_back_btn_custom);
		this.addfriend = (TextView) this.titlebar
				.findViewById(R.id.addfriend_btn);
		this.title = (TextView) this.titlebar.findViewById(R.id.title);
		this.title.setText("申请公开推荐");
		this.back_btn.setVisibility(View.VISIBLE);
		this.addfriend.setVisibility(View.GONE);
		this.text = (TextView) this.findViewById(R.id.text);
		this.applicant_public = (Button) this.findViewById(R.id.applicant_public);
		this.applicantion_public_toast = (TextView) this
				.findViewById(R.id.applicantion_public_toast);

		this.select_group = (LinearLayout) this.findViewById(R.id.select_group);
		this.notargree = (Button) this.findViewById(R.id.not_argree);
		this.agree = (Button) this.findViewById(R.id.argree);

	}

	private void setData() {
		// The string resource is rendered as HTML and given a link movement method so links inside
		// it can be tapped.
		this.applicantion_public_toast.setText(Html
				.fromHtml(getString(R.string.applicantion_public_toast)));
		applicantion_public_toast.setMovementMethod(LinkMovementMethod
				.getInstance());
	}

	protected void onResume() {
		super.onResume();
		// Page start and end are reported under the activity's simple class name, kept in
		// mPageName.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void listenerView() {
		this.back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareListPublicConditionActivity.this);
				ShareListPublicConditionActivity.this.finish();
			}
		});
		this.notargree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareListPublicConditionActivity.this.finish();
			}
		});
		this.agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting swaps the agreement group and its notice for the status text and the
				// apply button.
				text.setVisibility(View.VISIBLE);
				applicant_public.setVisibility(View.VISIBLE);
				select_group.setVisibility(View.GONE);
				applicantion_public_toast.setVisibility(View.GONE);
			}
		});

		this.applicant_public.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the account list has not arrived yet or is empty, the user is asked to create
				// an account instead of picking one.
				if (list.size() <= 0) {
					addPublicName();
				} else {
					selectPublicName(list);
				}
			}
		});
	}

	private void addPublicName() {
		CustomDialogFactory.create(context)
				.showEidtTextDialog("填写公开号名称", "",
						new CustomDialog.listener3() {

							@Override
							public void confirm(View arg0, String str) {
								if (str == null || str.length() == 0) {
									Toast.makeText(context, "公开号不能为空!",
											Toast.LENGTH_LONG).show();
								} else {
									addPublic(str);
								}
							}

							@Override
							public void cancel(View arg0, String edit) {

							}
						});
	}

	private void selectPublicName(final List<PublicName> list) {
		// Builds the dialog labels in list order, so the clicked position arg2 indexes straight
		// back into list.
		String[] array = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i).getPublicname();
		}
		CustomDialogFactory.create(context).showList("选择公开号", array,
				new CustomDialog.listenerList() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						select = arg2;
						applicatPublic(list.get(select).getPublicid());
					}
				});
	}

	/**
	 * Asks the server to set the recommendation's status to 4 for account pid; success posts code
	 * 4, and any other result posts code 2.
	 */
	private void applicatPublic(String pid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_updatestatus");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@im-host.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("commendid", commendBean.getServerid());
		itMap.put("status", "4");
		itMap.put("uid", application.getUserid());
		itMap.put("pid", pid);
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap,
								"commend_updatestatus")) {
							Message msg = mHandler.obtainMessage();
							// The first item's map is attached only when the reply has items; the
							// code 4 branch does not read it.
							if (resultItems.size() != 0) {
								Map<String, Object> map = resultItems.get(0)
										.getMap();
								msg.obj = map;
							}
							msg.what = 4;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					}
				});
	}

	/**
	 * Queries the current public status of this recommendation for the user; a successful reply
	 * carries the first item's map as code 1.
	 */
	private void isPublicRequest() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_publicstatus");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@im-host.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("commendid", commendBean.getServerid());
		itMap.put("cid", commendBean.getCid());
		itMap.put("uid", application.getUserid());
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap,
								"commend_publicstatus")) {
							Map<String, Object> map = resultItems.get(0).getMap();
							Message msg = mHandler.obtainMessage();
							msg.obj = map;
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					}
				});
	}

	/**
	 * Fetches the user's public accounts; only a successful reply is posted, as code 3, so a
	 * failure leaves list as it is.
	 */
	private void getPublicList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "publicnumber_list");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-host.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "publicnumber_list")) {
							Message message = mHandler.obtainMessage();
							message.what = 3;
							message.obj = resultItems;
							mHandler.sendMessage(message);
						}
					}
				});
	}

	/**
	 * Creates a public account named pname. Success with items posts the new pid as code 5; a
	 * reply with result "2" and a message posts that message as code 6; anything else posts code
	 * 2.
	 */
	private void addPublic(String pname) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "add_publicnumber");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		itMap.put("pname", pname);
		// The name is recorded now because the reply carries only the pid, which code 5 joins to
		// this name.
		currentPublic.setPublicname(pname);
		ReItem item = new ReItem(itMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {
					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap, "add_publicnumber")) {
							if (resultItems.size() != 0) {
								String pid = (String) resultItems.get(0)
										.getMap().get("pid");
								Message msg = mHandler.obtainMessage();
								msg.obj = pid;
								msg.what = 5;
								mHandler.sendMessage(msg);
							}
						} else if (StrUtil.onSuccess(resultMap,
								"add_publicnumber", "2")) {
							if (resultItems.size() != 0
									&& resultItems.get(0).getMap()
											.containsKey("message")) {
								String str = (String) resultItems.get(0)
										.getMap().get("message");
								Message msg = mHandler.obtainMessage();
								msg.obj = str;
								msg.what = 6;
								mHandler.sendMessage(msg);
							}
						} else {
							mHandler.sendEmptyMessage(2);
						}
					}
				});

	}

	@SuppressLint("HandlerLeak")
	public void handleMessage(Message msg) {
		// Dispatches on the code set by the request callbacks: 1 status, 2 failure, 3 account
		// list, 4 applied, 5 account created, 6 server message.
		switch (msg.what) {
		case 1:
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			applicant_public.setVisibility(View.VISIBLE);
			String txt = String.valueOf(map.get("message"));
			// Status "3" or "4" shows the server message on a disabled button; "5" shows it but
			// leaves the button usable. Any status not tested here leaves the button visible with
			// its layout text.
			if ("3".equals(map.get("status"))) {
				applicant_public.setText(txt);
				applicant_public.setEnabled(false);
			} else if ("4".equals(map.get("status"))) {
				applicant_public.setText(txt);
				applicant_public.setEnabled(false);
			} else if ("5".equals(map.get("status"))) {
				applicant_public.setText(txt);
			} else if ("1".equals(map.get("status"))) {
				this.text.setText("已经删除");
				text.setVisibility(View.VISIBLE);
				applicant_public.setVisibility(View.GONE);
			} else if ("2".equals(map.get("status"))) {
				this.text.setText("已经删除");
				text.setVisibility(View.VISIBLE);
				applicant_public.setVisibility(View.GONE);
			} else if ("0".equals(map.get("status"))) {
				applicant_public.setVisibility(View.GONE);
				if ("1".equals(map.get("public"))) {
					applicant_public.setText("申请公开推荐");
					applicantion_public_toast.setVisibility(View.VISIBLE);
					select_group.setVisibility(View.VISIBLE);
					text.setVisibility(View.GONE);
				} else {
					text.setText(txt);
					text.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 2:
			text.setText("操作失败,请重试!");
			break;
		case 3:
			List<ReItem> items = (List<ReItem>) msg.obj;
			// Items are appended, not replacing existing entries; pid and pname go through
			// String.valueOf, so a missing key becomes the text "null".
			for (int i = 0; i < items.size(); i++) {
				Map<String, Object> result = items.get(i).getMap();
				PublicName p = new PublicName();
				p.setPublicid(String.valueOf(result.get("pid")));
				p.setPublicname(String.valueOf(result.get("pname")));
				list.add(p);
			}
			break;
		case 4:
			Toast.makeText(context, "申请成功,等待审核!", Toast.LENGTH_LONG).show();
			ShareListPublicConditionActivity.this.finish();
			break;
		case 5:
			String pid = (String) msg.obj;
			currentPublic.setPublicid(pid);
			// The new account is added to list before applying, so a later tap on the apply button
			// offers it in the picker.
			list.add(currentPublic);
			// Creating an account leads straight into the status-update request with its pid.
			applicatPublic(pid);
			break;
		case 6:
			String str = (String) msg.obj;
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Called after each handled message; it drops any still-queued messages with the same code, so
	 * a burst of identical replies is handled only once.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears queued replies so none reach the views after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Static, so it keeps no implicit reference to the activity; a message that arrives after the
	 * activity is collected is ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareListPublicConditionActivity> mActivity;

		public CustomHandler(ShareListPublicConditionActivity activity) {
			this.mActivity = new WeakReference<ShareListPublicConditionActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
}
