/*
 * Hosts two tabs, each running its own activity through an Intent, and switches between them from
 * a two-button RadioGroup. The tab tags SHARECAREGORY and RECOMMEND link the radio buttons to the
 * tabs. setContentView must run before init, because TabActivity's getTabHost reads the host from
 * the inflated layout. The first tab added, SHARECAREGORY, is the current one at start.
 */
package org.evtenix.main.share;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.galvomex.R;
import org.evtenix.main.MainApplication;

/**
 * 我的分享列表
 * 
 * 
 */
public class ShareSelfShareListActivity extends TabActivity {

	private TabHost tabHost;
	
	private TextView back_btn;
	private TextView share_title_f;
	private TextView addfriend;
	
	private RadioGroup group;
	private RadioButton recommend_rbtn;
	private RadioButton shareCateGory_rbtn;
	
	private LinearLayout titlebar;

	private Context context;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_self_sharelist);
		init();
		loadView();
		ListenerView();
	}

	/**
	 * 初始化
	 */
	private void init() {
		context=this;
		// 添加到退出集合中
		((MainApplication) this.getApplication()).addActivity(this);
		// This works only after setContentView has installed a layout containing the TabHost,
		// which onCreate does before calling init.
		tabHost=this.getTabHost();
		initTab();
	}
	
	/**
	 * 初始化两个面板卡
	 */
	private void initTab() {
		Intent intent =null;
		// 我的分享
		intent = new Intent(ShareSelfShareListActivity.this,
				ShareListShareCaregoryActivity.class);
		// The tag strings here must match those passed to setCurrentTabByTag in onCheckedChanged.
		// A mismatch would leave that radio button not switching tabs.
		spec = tabHost.newTabSpec("SHARECAREGORY").setIndicator(
				"SHARECAREGORY");
		spec.setContent(intent);
		tabHost.addTab(spec);
		// 我的推荐列表
		intent = new Intent(ShareSelfShareListActivity.this,
				ShareListRecommendActivity.class);
		spec = tabHost.newTabSpec("RECOMMEND").setIndicator("RECOMMEND");
		spec.setContent(intent);
		tabHost.addTab(spec);
	}
	/**
	 * A single spec field is reused for both tabs. It is only read inside initTab.
	 */
	private TabHost.TabSpec spec;
	/**
	 * 加载视图
	 */
	private void loadView() {
		group = (RadioGroup) findViewById(R.id.group);
		recommend_rbtn = (RadioButton) findViewById(R.id.recommend_rbtn);
		shareCateGory_rbtn = (RadioButton) findViewById(R.id.sharecategory_rbtn);
		
		titlebar= (LinearLayout) findViewById(R.id.titlebar);
		// These lookups search inside titlebar, so the title, back and add-friend ids resolve
		// within the title bar view.
		share_title_f=(TextView) titlebar.findViewById(R.id.title);
		back_btn=(TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend =(TextView)titlebar.findViewById(R.id.addfriend_btn);
		
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		share_title_f.setText("分享列表");
	}

	/**
	 * 监听视图
	 */
	private void ListenerView() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareSelfShareListActivity.this.finish();
			}
		});
		
		 /** 绑定一个匿名监听器 **/    
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {    
            @Override    
            public void onCheckedChanged(RadioGroup group, int checkedId) {    
                 /** 获取用户选中的RadioButton **/    
                switch (checkedId) {    
                 /** 如果选中的是分享分类 **/    
                case R.id.sharecategory_rbtn:
                    // checkedId is the id of the newly checked button. A cleared group reports -1,
                    // which falls to default and leaves the current tab unchanged.
                    tabHost.setCurrentTabByTag("SHARECAREGORY");
                    break;
                /** 如果选中的是推荐 **/    
                case R.id.recommend_rbtn:
                    tabHost.setCurrentTabByTag("RECOMMEND");
                    break;
                default:
                    break;
                }
            }
        });
	}

}
