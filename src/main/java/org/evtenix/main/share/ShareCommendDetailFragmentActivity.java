/*
 * Shows the shared items passed in through the intent as swipeable pages and keeps the title-bar
 * buttons in step with the page on screen. init flattens the serialized list into one map with
 * three keys per index, and both the pager adapter and the page-change listener read from that
 * map. setData opens the pager at the passed position and sets up the title bar directly, and
 * isMyShare chooses between a more-button and a collect icon. Clicks on those buttons, key presses
 * and network notices are passed on to the adapter.
 */
package org.evtenix.main.share;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.YSBaseFragmentActivity;
import org.evtenix.main.share.adapter.ShareCommendDetailAdapter;
import org.evtenix.main.sql.dao.core.CollectProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;

public class ShareCommendDetailFragmentActivity extends YSBaseFragmentActivity {
	private TextView back_btn;
	private TextView addTextView;
	private ImageView share_detail_collect;
	private LinearLayout netremind_ll;
	private TextView toptitle;
	private ViewPager commend_pagers;
	private LinearLayout titlebar;
	/**
	 * Holds three entries per item, keys "i", "i_bean" and "i_ismyshare", so size()/3 is the item
	 * count.
	 */
	private Map<String,Object> fragments;
	private ShareCommendDetailAdapter adpater;
	private int currentposition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_commend_detail_fg_activity);
		init();
		loadView();
		setData();
		listenerView();
	}
	
	private void init(){
		fragments = new HashMap<String, Object>();
		Bundle bundle = getIntent().getExtras();
		currentposition = bundle.getInt("position");
		List<CommendBean> listBeans = (List<CommendBean>) bundle.getSerializable("listbean");
		boolean isMyShare = bundle.getBoolean("isMyShare");
		// For two beans the keys are "0", "0_bean", "0_ismyshare", "1", "1_bean" and
		// "1_ismyshare", six in all; every item gets the same isMyShare flag.
		for(int i = 0 ; i <listBeans.size();i++){
			fragments.put(""+i, i);
			fragments.put(i+"_bean", listBeans.get(i));
			fragments.put(i+"_ismyshare", isMyShare);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The offline banner is re-evaluated on every resume, so returning from network settings
		// hides it once a connection exists.
		if (NetWorkUtils.isNetworkAvailable(this)) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void listenerView(){
		netremind_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(ShareCommendDetailFragmentActivity.this);
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShareCommendDetailFragmentActivity.this.finish();
			}
		});
		
		addTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				adpater.morePopWindow(addTextView);
			}
		});
		
		share_detail_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				adpater.onClickCollect();
			}
		});
		
		commend_pagers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Toasts on the last page: with 6 map entries, 6 / 3 - 1 = 1, so reaching index 1
				// shows the message.
				if (position == fragments.size() / 3 -1) {
					ToastUtils.showLong(getApplicationContext(), "当前列表数据已经查看完了，请在信息列表里向上翻看");
				}
				boolean ismyshare = (Boolean)fragments.get(position+"_ismyshare");
				CommendBean bean = ((CommendBean)fragments.get(position+"_bean"));
				adpater.isMyshare(ismyshare,bean);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				LogUtils.d("");
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				LogUtils.d("");
			}
		});
	}
	
	private void setData(){
		toptitle.setText("分享详情");
		back_btn.setVisibility(View.VISIBLE);
		adpater = new ShareCommendDetailAdapter(getSupportFragmentManager(),fragments);
		commend_pagers.setAdapter(adpater);
		// Keeps two pages on each side of the current one alive.
		commend_pagers.setOffscreenPageLimit(2);
		// The page-change listener is registered later, in listenerView, so it cannot fire here;
		// the title bar for the first page is therefore set up explicitly below.
		commend_pagers.setCurrentItem(currentposition);
		boolean ismyshare = (Boolean)fragments.get(currentposition+"_ismyshare");
		CommendBean bean = ((CommendBean)fragments.get(currentposition+"_bean"));
		isMyShare(ismyshare,bean);
	}
	
	int width = 0;
	
	/**
	 * Measures the display width on the first call and caches it; 0 marks it as not yet measured.
	 */
	public  int getDefaultWidth() {
		if (width == 0) {
				WindowManager wm = getWindowManager();
				Display display = wm.getDefaultDisplay();
				width = display.getWidth();
		}
		return width;

	} 
	
	private void loadView(){
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_detail_collect = (ImageView) titlebar.findViewById(R.id.collect_btn);
		addTextView = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		toptitle = (TextView) titlebar.findViewById(R.id.title);
		commend_pagers = (ViewPager)findViewById(R.id.commend_pagers);
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
	}
	
	
	private void setDrawable(TextView textView){
		int drawable = R.drawable.share_detail_more;
		Drawable img = getApplicationContext().getResources().getDrawable(
				drawable);
		// setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
		// minimum size first.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		textView.setCompoundDrawables(img, null, null, null);
	}
	
	public void isMyShare(boolean ismyshare, CommendBean intentBean) {
		// Own items get the more-button; other items get the collect icon, drawn as saved or not
		// according to whether CollectProvider holds the item's server id.
		if (ismyshare || intentBean.isIsself() == true) {
			share_detail_collect.setVisibility(View.GONE);
			addTextView.setVisibility(View.VISIBLE);
			addTextView.setText("");
			setDrawable(addTextView);
		} else {
			addTextView.setVisibility(View.GONE);
			share_detail_collect.setVisibility(View.VISIBLE);
			if (CollectProvider.getInstance(getApplicationContext())
					.isExist(intentBean.getServerid())) {
				share_detail_collect
						.setBackgroundResource(R.drawable.collection_already);
			} else {
				share_detail_collect
						.setBackgroundResource(R.drawable.collection_nomal);
			}
		}
		// This check runs after both branches, so with no XMPP connection both buttons are hidden
		// whatever was chosen above.
		if (!XmppConnectionManager.getConnection(getApplicationContext())
				.isConnected()) {
			addTextView.setVisibility(View.GONE);
			share_detail_collect.setVisibility(View.GONE);
		}
	}
	
	public void setCollectBG(){
		share_detail_collect.setBackgroundResource(R.drawable.collection_already);
		
	}
	
	public void setCollectGone(){
		share_detail_collect.setVisibility(View.GONE);
	}
	
	public void setCollectBGNormal(){
		share_detail_collect
				.setBackgroundResource(R.drawable.collection_nomal);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The adapter sees every key first; its result is ignored and default handling still
		// decides the return value.
		adpater.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void dealNetMind(Intent intent) {
		adpater.dealNetMind(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fragments != null) {
			// Drops the item map and the beans it holds once the screen is gone.
			fragments.clear();
			fragments = null;
		}
	}
}
