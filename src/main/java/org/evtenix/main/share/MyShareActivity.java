/*
 * Shows the share entry screen: a grid of categories from getCategoryBiggerListAll plus fixed
 * entries for help, original content and QR scanning. Each grid item or fixed entry opens
 * ShareSelfFragmentTabActivity through toOtherIntent, which wraps the category id and flags in a
 * Bundle under the "from_share" extra. Closing with the cancel icon or the back key starts
 * MainActivity and finishes this screen. A receiver for "shareAction" is registered in init and
 * unregistered in onDestroy.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.ZbarCaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.share.adapter.MyShareGridAdapter;
import org.evtenix.main.share.self.ShareSelfFragmentTabActivity;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;

/**
 * 我要分享
 */
@SuppressLint("HandlerLeak")
public class MyShareActivity extends YSBaseActivity {
	private ImageView cancel_image,ivQrcode;
	private GridView share_self_grid;
	private ImageView share_self_help;
	private ImageView share_self_original;
	private Activity context;
	private List<CategoryBean> listBeans;
	private MyShareGridAdapter friendAdapter;
	private String mPageName = MyShareActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_tab_share_myshare_layout);
		init();
		loadView();
		getData();

		listenerSelfView();
	}
	private void init() {
		context = this;
		listBeans = new ArrayList<CategoryBean>();
		
		IntentFilter shareFilter = new IntentFilter();
		shareFilter.addAction("shareAction");
		// Registered during onCreate and unregistered in onDestroy, so the receiver spans exactly
		// the activity's lifetime.
		registerReceiver(myReceiver, shareFilter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	private void loadView() {
		share_self_grid = (GridView) findViewById(R.id.share_self_grid);
		share_self_help = (ImageView) findViewById(R.id.share_self_help);
		share_self_original = (ImageView) findViewById(R.id.share_self_original);
		cancel_image=(ImageView) findViewById(R.id.cancel_image);
		ivQrcode = (ImageView) findViewById(R.id.ivQrcode);
	}
	private void getData() {
		// When the provider returns null or an empty list, setData is skipped, so the grid gets no
		// adapter and no item listener.
		List<CategoryBean> tmp = CategoryProvider.getInstance(context).getCategoryBiggerListAll();
		if (tmp != null && !tmp.isEmpty()) {
			listBeans.addAll(tmp);
			setData();
		}
	}
	private void setData() {
		
		friendAdapter = new MyShareGridAdapter(context, listBeans);
		share_self_grid.setAdapter(friendAdapter);
		share_self_grid.setOnItemClickListener(new shareSelfGridItemClicklistener());
		
	}
	
	private void listenerSelfView() {
		share_self_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// Fixed category id for the help entry, paired with the "wanthelp" flag; the
				// original entry below uses 11000000 with "orign".
				bundle.putInt("cid", 12000000);
				bundle.putBoolean("wanthelp", true);
				toOtherIntent(ShareSelfFragmentTabActivity.class, bundle);
			}
		});
		share_self_original.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putInt("cid", 11000000);
				bundle.putBoolean("orign", true);
				toOtherIntent(ShareSelfFragmentTabActivity.class, bundle);
			}
		});
		cancel_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, MainActivity.class);
				// Starts MainActivity with NEW_TASK and then finishes this screen, the same exit
				// the back key uses.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				finish();
			}
		});
		ivQrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ZbarCaptureActivity.class);
				// This boolean extra tells the scanner that it was opened from sharing.
				intent.putExtra("share_qrcode", true);
				startActivity(intent);
			}
		});
	}

	class shareSelfGridItemClicklistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// position indexes listBeans, the same list handed to the adapter, so the clicked cell
			// and the category match.
			bundle.putString("recommondTitle", listBeans.get(position).getName());
			bundle.putInt("cid", listBeans.get(position).getCid());
			toOtherIntent(ShareSelfFragmentTabActivity.class, bundle);
		}

	}

	private void toOtherIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		// The whole bundle travels as one nested extra, so the target reads "cid" and the flags
		// from the "from_share" bundle, not from the intent directly.
		if (bundle != null)
			intent.putExtra("from_share", bundle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true; every other key returns false without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			finish();
			return true;
		}
		return false;

	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			String action = intent.getAction();
			if("shareAction".equals(action)){
				
			}
		};
	};
	
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in init.
        unregisterReceiver(myReceiver);
    }
}
