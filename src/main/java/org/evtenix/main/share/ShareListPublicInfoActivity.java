/*
 * Shows a detail screen for one public account, whose id and name arrive as the "pid" and "pname"
 * intent extras, and lets the user follow or unfollow it. onCreate binds the views, wires the
 * listeners and, when the network is up and the XMPP session is authenticated, sends a detail
 * request. Server replies become integer message codes posted to CustomHandler. handleMessage then
 * updates the views, the isAttention flag and the local PublicNameProvider store. The follow
 * button reads isAttention to choose between add and remove, so it only acts once a reply has set
 * that flag to "0" or "1".
 */
package org.evtenix.main.share;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.PublicName;
import org.evtenix.main.sql.dao.core.PublicNameProvider;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 分享推荐公开号详情
 */
public class ShareListPublicInfoActivity extends YSBaseActivity {
	private LinearLayout netremind_ll;		//网络不可用提醒
	private LinearLayout titlebar;
	private TextView share_friend_title;
	private TextView back_btn;
	private TextView addfriend;
	private LinearLayout progressBar_ll;
	private TextView intro;
	private TextView public_name;
	private Button attention;
	private Button more;
	private Context context; 
	private String pid;// 公开号唯一标识
	private String pname;// 公开号名称
	/**
	 * Holds the follow state as the server's string: "0" means not followed and "1" means
	 * followed. It stays empty until a reply arrives, and while it is empty a tap on the follow
	 * button shows no dialog.
	 */
	private String isAttention = "";// 是否为关注的公开号
	private CircularImage headIcon;	//头像
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String mPageName = ShareListPublicInfoActivity.class.getSimpleName();
	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper. Network
	 * callbacks and worker threads post codes here so that view changes happen on that thread.
	 */
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_public_info);
		// init must run first because setData uses pname and initWorkerThread uses context.
		// loadView must come before listenerView and initWorkerThread, which touch the bound
		// views.
		init();
		loadView();
		listenerView();
		setData();
		initWorkerThread();
	}

	private void init() {
		context = this;
		pid = getIntent().getStringExtra("pid");
		pname = getIntent().getStringExtra("pname");
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderFactory.getInstance(7);
	}

	private void initWorkerThread() {
		// Both a reachable network and an authenticated XMPP session are required. Otherwise the
		// offline banner shows and the spinner is hidden here, since no reply will arrive to hide
		// it.
		if (NetWorkUtils.isNetworkAvailable(context) && XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
			getPublicInfo();// 从网络获取公开号的相关信息
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
			progressBar_ll.setVisibility(View.GONE);
		}
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		progressBar_ll = (LinearLayout) findViewById(R.id.progressbar);
		// The spinner starts visible and is hidden only by codes 1, 6 or 8, or by the offline
		// branch of initWorkerThread.
		progressBar_ll.setVisibility(View.VISIBLE);
		intro = (TextView) findViewById(R.id.intro);
		public_name = (TextView) findViewById(R.id.public_name);
		headIcon =  (CircularImage)findViewById(R.id.headIcon);
		attention = (Button) findViewById(R.id.attention);
		more = (Button) findViewById(R.id.more);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume pair with the page end and pause calls in onPause under the same
		// mPageName.
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}
	private void setData() {
		share_friend_title.setText("公开号");
		// The name comes straight from the intent extra, so it shows before any server reply.
		public_name.setText(pname);
		
	}

	private void listenerView() {

		netremind_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent( context);
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 关注
		attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickIsAttention();
			}
		});
		// 浏览更多公开号
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the same pid and pname on to the recommendation list screen so it opens
				// for this account.
				Intent intent = new Intent();
				intent.putExtra("pid", pid);
				intent.putExtra("pname", pname);
				intent.setClass(context, ShareListPublicCommendListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows a confirm dialog that matches the current follow state, and only sends a request on
	 * confirm. If the connection is down, it reconnects on a new thread because connect blocks. It
	 * posts 11 if connecting throws; otherwise it sends the add or remove request from that
	 * thread.
	 */
	private void clickIsAttention() {
		// 关注
		if (isAttention.equals("0")) {
			CustomDialogFactory.create(this).showConfirm("确认添加公开号["+pname+"]到通讯录吗？", new CustomDialog.listener() {
				@Override
				public void confirm(View arg0) {
					if (!XmppConnectionManager.getConnection(context).isConnected()) {
						new Thread(new Runnable() {
							public void run() {
								try {
									XmppConnectionManager.getConnection(context).connect();
									addPublicAttention(pname, pid);// 连接到服务器之后再添加
								} catch (XMPPException e) {
									mHandler.sendEmptyMessage(11);
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						addPublicAttention(pname, pid);
					}
				}
			});
		}
		// 取消关注
		if (isAttention.equals("1")) {
			CustomDialogFactory.create(this).showConfirm("确认从通讯录中移除公开号["+pname+"]吗？", new CustomDialog.listener() {
				@Override
				public void confirm(View arg0) {
					if (!XmppConnectionManager.getConnection(context).isConnected()) {
						new Thread(new Runnable() {
							public void run() {
								try {
									XmppConnectionManager.getConnection(context).connect();
									deleteAttention(pid);// 连接到服务器之后再删除
								} catch (XMPPException e) {
									mHandler.sendEmptyMessage(11);
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						deleteAttention(pid);
					}
				}
			});
		}
	}

	/**
	 * Dispatches codes: 1 means no detail items, 6 carries the detail map in msg.obj, and 8 means
	 * the detail request failed. Code 2 confirms a follow, 3 confirms an unfollow, 4 and 5 give
	 * the follow state from checkIsAttention, and 11 reports a connect failure. Codes 2 and 3 also
	 * keep the local PublicNameProvider table in step, and codes 2 to 5 set isAttention so the
	 * next tap picks the opposite action.
	 */
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// 获取公开号的详细信息请求无结果
		case 1:
			progressBar_ll.setVisibility(View.GONE);
			break;
		// 获取公开号的详细信息请求成功
		case 6:
			progressBar_ll.setVisibility(View.GONE);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			isAttention = (String) map.get("isattention");
			// Any value other than null or "0" counts as followed, so the label offers unfollow;
			// for example, "1" gives "取消关注".
			if (isAttention != null && !isAttention.equals("0")) {
				attention.setText("取消关注");
			} else {
				attention.setText("关注");
			}
			intro.setText((CharSequence) map.get("signature"));
			String headUrl = (String) map.get("icon");//头像
			// An empty icon URL falls back to a bundled drawable. Otherwise the small-size path is
			// turned into a display URL.
			if (StrUtil.isEmpty(headUrl)) {
				imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new, headIcon, options);
			}else{
				imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(headUrl)), headIcon, options);
			}
			break;
		// 无数据
		case 8:
			progressBar_ll.setVisibility(View.GONE);
			Toast.makeText(context, "无数据,请重试!", Toast.LENGTH_SHORT).show();
			break;
		// 添加到通讯录中
		case 2:
			attention.setText("取消关注");
			Toast.makeText(context, "关注成功！", Toast.LENGTH_SHORT).show();
			// Stores the account locally with status 1 once the server confirms the follow.
			PublicName bean = new PublicName();
			bean.setPublicid(pid);
			bean.setPublicname(pname);
			bean.setStatus(1);
			PublicNameProvider pP = PublicNameProvider.getInstance(context);
			pP.insertPublicNameBean(bean);
			isAttention = "1";
			break;
		// 从通讯录中移除
		case 3:
			attention.setText("关注");
			Toast.makeText(context, "已取消关注！", Toast.LENGTH_SHORT).show();
			PublicNameProvider nP2 = PublicNameProvider.getInstance(context);
			// Removes the local row by pid, mirroring the insert done for code 2.
			nP2.deleteByPublicid(pid);
			isAttention = "0";
			break;
		// 是关注的，直接显示移除
		case 4:
			attention.setText("取消关注");
			isAttention = "1";
			break;
		// 不关注，直接显示添加到通讯录
		case 5:
			attention.setText("关注");
			isAttention = "0";
			break;
		// 连接服务器超时
		case 11:
			Toast.makeText(context, "连接服务器超时,请重试!", Toast.LENGTH_SHORT).show();
			break;	
		}
	}
	
	@Override
	protected void dealNetMind(Intent intent) {
		// Called by the base activity with a connectivity intent. It only toggles the banner and
		// does not retry the detail request.
		if (NetWorkUtils.isNetworkAvailable(context)) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 查看公开号是否为关注的
	 */
	public void checkIsAttention(String pid) {
		// Asks the server whether the current user follows pid, reading only the first reply item.
		// It posts 4 for "1" or 5 for "0"; other values or a failed result post nothing.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "is_attention");
		// All four requests share this shape: an action map, an account-type ReIQ sent as GET to
		// the same server address, and one ReItem carrying the user id and the account fields.
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("pid", pid);
		ReItem rt = new ReItem(itMap);
		reIQ.addItem(rt);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "is_attention")) {
					if (items.get(0).getMap().get("isattention").equals("1")) {
						mHandler.sendEmptyMessage(4);
					}
					if (items.get(0).getMap().get("isattention").equals("0")) {
						mHandler.sendEmptyMessage(5);
					}
				}
			}
		});
	}

	/**
	 * 取消关注该公开号
	 */
	private void deleteAttention(String pid) {
		// Sends the unfollow request. Only a successful result posts 3, so a failure leaves the
		// button and the local store unchanged.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "delete_attention");

		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("pid", pid);
		ReItem rt = new ReItem(itMap);
		reIQ.addItem(rt);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "delete_attention")) {
					mHandler.sendEmptyMessage(3);
				}
			}
		});
	}

	/**
	 * 添加到通讯录中 --"关注"
	 */
	private void addPublicAttention(String pname, String pid) {
		// Sends the follow request with both name and id. Only a successful result posts 2, so a
		// failure changes nothing on screen.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "add_attention");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("pname", pname);
		itMap.put("pid", pid);
		ReItem rt = new ReItem(itMap);
		reIQ.addItem(rt);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				if (StrUtil.onSuccess(map, "add_attention")) {
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * 获取公开号的详细信息
	 */
	private void getPublicInfo() {
		// Fetches the account detail; the first item's map becomes msg.obj for code 6.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "search_publicnumber_detail");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("pname", pname);
		itMap.put("pid", pid);
		ReItem rt = new ReItem(itMap);
		reIQ.addItem(rt);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

			@Override
			public void onResult(Map<String, Object> map, List<ReItem> items) {
				// If the server reports failure, 8 is posted so the spinner hides and a toast shows.
				// A success with no items posts 1, which only hides the spinner.
				if (StrUtil.onSuccess(map, "search_publicnumber_detail")) {
					if (items.size() != 0) {
						// obtainMessage takes a Message from the shared pool instead of allocating
						// a new one for each reply.
						Message msg = mHandler.obtainMessage();
						msg.what = 6;
						msg.obj = items.get(0).getMap();
						mHandler.sendMessage(msg);

					} else {
						mHandler.sendEmptyMessage(1);
					}
				} else {
					mHandler.sendEmptyMessage(8);
				}
			}
		});
	}
	/**
	 * Drops any still-queued messages with the same code, so duplicates of a code that has just
	 * been handled are discarded.
	 */
	public void remove(Message m){
		mHandler.removeMessages(m.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending messages so none reach handleMessage after the views are gone; the null
		// token matches every callback and message.
		mHandler.removeCallbacksAndMessages(null);
		// Clears the memory cache of the loader returned by ImageLoader.getInstance(), which is
		// the same instance init stored.
		ImageLoader.getInstance().clearMemoryCache();
	}
    
    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive. Being static, it carries no implicit reference to the outer instance.
     */
    private static class CustomHandler extends Handler{
		private WeakReference<ShareListPublicInfoActivity> mActivity;
    	public CustomHandler(ShareListPublicInfoActivity activity){
    		mActivity =  new WeakReference<ShareListPublicInfoActivity>(activity);
    	}
    	@Override
		public void handleMessage(Message msg) {
    		// If the activity has already been collected, the message is dropped without any
    		// effect.
    		if(mActivity.get() != null){
    			mActivity.get().handleMessage(msg);	
    			mActivity.get().remove(msg);
			}
		}
    }
}
