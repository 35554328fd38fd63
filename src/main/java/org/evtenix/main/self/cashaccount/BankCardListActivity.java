/*
 * Shows the signed-in user's bank cards in a list and lets the user pick one or add a new one.
 * onCreate binds the views, builds an empty adapter over detailList and then asks
 * AccountHelper.getBankCard for the cards. The reply arrives through CustomHandler as message 18
 * carrying a List of ReItem, which handleMessage copies into detailList. A card added in
 * AddCardActivity comes back through onActivityResult and is appended to the same list. Tapping a
 * row hands its holder name and number back to the calling screen as the result and closes this
 * one.
 */
package org.evtenix.main.self.cashaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * @ClassName: BankCardListActivity
 * @Description: 银行卡列表
 */
public class BankCardListActivity extends YSBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView title,back_btn,addfriend;//标题、返回、添加
	private ListView card_list;//列表
	private LinearLayout netremind_ll,no_list_ll,titlebar,progress;
	private TextView list_null_message;
	
	private Context context;
	
	private List<Map<String,Object>> detailList = new ArrayList<Map<String,Object>>();
	private SimpleAdapter adapter;

	private String mPageName = BankCardListActivity.class.getSimpleName();
	private final Handler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_cashaccount_bankcard_list);
		// The titlebar must be found before loadView, because loadView looks up the back button
		// and title inside it.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		// 加载界面
		loadView();
		// 加载监听
		listenerView();
		// setData has to run before getData, so the adapter exists before any card reply reaches
		// handleMessage.
		setData();
		getData();
	}

	private void loadView() {
		context = this;
		
		no_list_ll = (LinearLayout)findViewById(R.id.no_list_ll);
		list_null_message = (TextView)findViewById(R.id.list_null_message);
		card_list = (ListView)findViewById(R.id.card_list);
		// 为标题栏添加布局
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		progress = (LinearLayout)findViewById(R.id.progressbar_linear);
		title = (TextView) titlebar.findViewById(R.id.title);
		addfriend.setText("添加");
	

		// 设置按钮显示
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.VISIBLE);
		
		netremind_ll = (LinearLayout)findViewById(R.id.netremind_ll);
		
		Intent intent = getIntent();
		// The caller must start this activity with extras holding "my_card"; that string becomes
		// the screen title.
		String keystring = intent.getExtras().getString("my_card");
		title.setText(keystring);
	}
	
	/** 请求银行卡数据 **/
	private void getData(){
		// The request is sent only on an authenticated connection; otherwise the list stays empty
		// and onResume shows the network notice.
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			AccountHelper helper=new AccountHelper(this);
			progress.setVisibility(View.VISIBLE);
			helper.getBankCard(mHandler);
		}
	}
	
	/** 设置列表数据 **/
	private void setData() {
		// The adapter is bound to this list instance, so later updates clear and add to it in
		// place; replacing the list would leave the adapter showing the old one.
		detailList = new ArrayList<Map<String,Object>>();
		adapter = new SimpleAdapter(context, detailList,
 				R.layout.main_tab_self_cashaccount_bankcard_list_item,
 				new String[] { "cardmaster" ,"cardno" },
 				new int[] { R.id.card_username,R.id.card_number });
 		card_list.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
		}else{
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);	
		MobclickAgent.onPause(this);
	}

	

	/** 加载监听 **/
	private void listenerView() {
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
		card_list.setOnItemClickListener(this);

		// 点击网络提示时打开网络设置
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
	}
	
	/**
	 * Runs on the handler's thread for each reply. Message 18 rebuilds the rows and message 5 only
	 * hides the progress bar.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 18:
			detailList.clear();
			@SuppressWarnings("unchecked")
			List<ReItem> items = (List<ReItem>) msg.obj;
			// An empty reply shows the no-records panel, which onActivityResult hides again once a
			// card is added.
			if (items.size() == 0) {
				no_list_ll.setVisibility(View.VISIBLE);
				list_null_message.setText("你还没有银行卡记录，点击“添加”银行卡记录");
			}
			for (ReItem reItem : items) {
				Map<String, Object> reMap = reItem.getMap();
				Map<String, Object> temp = new HashMap<String, Object>();
				// The server's "username" value becomes the "cardmaster" key, which the adapter
				// maps to the holder-name view.
				temp.put("cardmaster", reMap.get("username"));
				temp.put("cardno", reMap.get("cardno"));
				detailList.add(temp);
			}
			adapter.notifyDataSetChanged();
			progress.setVisibility(View.GONE);
			break;
		case 5:
			progress.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.reg_back_btn_custom:
				finish();
				break;
			case R.id.addfriend_btn:
				intent = new Intent();
				intent.setClass(this, AddCardActivity.class);
				startActivityForResult(intent, 1);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with request code 1 appends a row; a cancelled add leaves the list
		// unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				Map<String, Object> temp = new HashMap<String, Object>();
				temp.put("cardmaster", data.getStringExtra("cardmaster"));
				temp.put("cardno", data.getStringExtra("cardno"));
				detailList.add(temp);
				no_list_ll.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
		// Position i indexes detailList directly, because the adapter wraps that same list in the
		// same order.
		Map<String,Object> map = detailList.get(i);
		backResult(map.get("cardmaster").toString(),map.get("cardno").toString());
	}
	
	private void backResult(String cardusername,String cardno){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("cardmaster", cardusername);
		returnIntent.putExtra("cardno", cardno);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	public void remove(Message msg) {
		// Drops every still-queued message with the same what, so two queued replies of the same
		// kind are handled only once.
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null clears all pending messages, so none reach the activity after it is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private static class CustomHandler extends Handler{
		
		/**
		 * The weak reference lets the activity be collected while messages are queued; once it is
		 * gone, messages are ignored.
		 */
		private WeakReference<BankCardListActivity> mActivity;
		
		public CustomHandler(BankCardListActivity activity) {
			mActivity = new WeakReference<BankCardListActivity>(activity);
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
