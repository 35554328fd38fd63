/*
 * Shows the user's trade records in a list, lets the user filter them as all, incoming or
 * outgoing, and lets the user ask for a date range. On create it asks AccountHelper for the
 * records and passes mHandler as the callback. CustomHandler forwards message 12 to handleMessage,
 * which formats each record into a map and keeps the full set in tempList. Selecting a tab then
 * rebuilds detailList, the list the SimpleAdapter is bound to, from tempList. The range button
 * starts TradeSearchActivity for a result, and onActivityResult clears both lists and requests the
 * returned range.
 */
package org.evtenix.main.self.cashaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class TradeDetailActivity extends YSBaseActivity implements View.OnClickListener {
    private SimpleAdapter adapter;
    private TextView transaction_details_all;
    private TextView transaction_details_income;
    private TextView transaction_details_spending;
    private TextView addfriend;
    private TextView back_btn;
    private TextView title;
    private Context context;
    private LinearLayout no_message_ll;
    private TextView no_message_show;
    private LinearLayout netremind_ll;
    private LinearLayout progress;
    /**
     * The list the adapter displays. After setData binds it, it is only cleared and refilled in
     * place, because SimpleAdapter keeps this reference. Assigning a new list after that would
     * leave the adapter showing the old one.
     */
    private List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
    /**
     * Unfiltered records from the results received so far. Tab filters copy from it. Only
     * onActivityResult clears it, so without a search each message 12 appends to it.
     */
    private List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
    private LinearLayout titlebar;
    private MainApplication application;
    /**
     * Request code used both to start the search screen and to recognise its result in
     * onActivityResult.
     */
    private static final int RESULT_CODE_TARNSACTION_SEARCH = 1;
    private Intent intent;
    /**
     * listview列表
     */
    private ListView billListView;
	/**
	 * Page name given to MobclickAgent, started in onResume and ended in onPause.
	 */
	private String mPageName = TradeDetailActivity.class.getSimpleName();
    private final Handler mHandler=new CustomHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_self_cashaccount_transaction_details);
        application = MainApplication.getInstance();
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        // loadView must run before getData, because it sets context and progress, and getData
        // reads both.
        loadView();

        getData();
        // Creates adapter and the bound detailList. handleMessage calls
        // adapter.notifyDataSetChanged and fills detailList, so results can only be shown once
        // this has run.
        setData();
        buttonListener();

    }

    private void loadView() {
        context = this;
        billListView = (ListView) findViewById(R.id.accountdetails_list);
        billListView.setClickable(true);
        netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
        progress = (LinearLayout) findViewById(R.id.progressbar_linear);
        no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
        no_message_show = (TextView) findViewById(R.id.no_message_show);
        // These views are looked up inside titlebar, which onCreate finds before calling loadView.
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        title = (TextView) titlebar.findViewById(R.id.title);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title.setText("交易明细");
        // The addfriend view is reused as the range-search button; onClick handles it under the id
        // addfriend_btn.
        addfriend.setText("区间查询");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

    }

    private void setData() {
        detailList = new ArrayList<Map<String, Object>>();
        // Keys map to view ids pairwise: tradename to tradename, time to tradetime, tradecount to
        // trademoney. Maps built in handleMessage must use these exact keys to show up.
        adapter = new SimpleAdapter(TradeDetailActivity.this, detailList,
                R.layout.main_tab_self_giftaccount_transaction_item, new String[]{
                "tradename", "time", "tradecount"}, new int[]{
                R.id.tradename, R.id.tradetime,
                R.id.trademoney});
        billListView.setAdapter(adapter);

    }

    private void buttonListener() {
        transaction_details_all = (TextView) findViewById(R.id.transaction_details_all);
        transaction_details_income = (TextView) findViewById(R.id.transaction_details_income);
        transaction_details_spending = (TextView) findViewById(R.id.transaction_details_spending);
        transaction_details_all.setOnClickListener(this);
        transaction_details_income.setOnClickListener(this);
        transaction_details_spending.setOnClickListener(this);
        addfriend.setOnClickListener(this);

        netremind_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetWorkUtils.setNetWorkIntent(context);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab case gives itself the orige background and white text, and resets the other two
        // to transparent and #222222. It then rebuilds detailList from tempList. Every case,
        // including back and search, ends at notifyDataSetChanged.
        switch (v.getId()) {
            case R.id.transaction_details_all:
                transaction_details_all
                        .setBackgroundResource(R.color.orige);
                transaction_details_income
                        .setBackgroundResource(R.color.transparent);
                transaction_details_spending
                        .setBackgroundResource(R.color.transparent);
                transaction_details_all.setTextColor(Color
                        .parseColor("#FFFFFF"));
                transaction_details_income.setTextColor(Color
                        .parseColor("#222222"));
                transaction_details_spending.setTextColor(Color
                        .parseColor("#222222"));
                // Copies every stored record, so the all tab shows tempList unfiltered.
                detailList.clear();
                detailList.addAll(tempList);
                break;
            case R.id.transaction_details_income:
                transaction_details_all
                        .setBackgroundResource(R.color.transparent);
                transaction_details_income
                        .setBackgroundResource(R.color.orige);
                transaction_details_spending
                        .setBackgroundResource(R.color.transparent);
                transaction_details_all.setTextColor(Color
                        .parseColor("#222222"));
                transaction_details_income.setTextColor(Color
                        .parseColor("#FFFFFF"));
                transaction_details_spending.setTextColor(Color
                        .parseColor("#222222"));
                detailList.clear();
                // Income keeps records whose toid equals the current user id. With user "7", a
                // record with toid "7" and fromid "3" is listed here and not under spending. A
                // record with both ids equal to the user id appears under both tabs.
                for (int i = 0; i < tempList.size(); i++) {
                    Map<String, Object> map = tempList.get(i);
                    if ((application.getUserid())
                            .equals((tempList.get(i).get("toid")))) {
                        detailList.add(map);
                    }
                }
                break;
            case R.id.transaction_details_spending:
                transaction_details_all
                        .setBackgroundResource(R.color.transparent);
                transaction_details_income
                        .setBackgroundResource(R.color.transparent);
                transaction_details_spending
                        .setBackgroundResource(R.color.orige);
                transaction_details_all.setTextColor(Color
                        .parseColor("#222222"));
                transaction_details_income.setTextColor(Color
                        .parseColor("#222222"));
                transaction_details_spending.setTextColor(Color
                        .parseColor("#FFFFFF"));
                detailList.clear();
                // Spending keeps records whose fromid equals the current user id.
                for (int i = 0; i < tempList.size(); i++) {
                    Map<String, Object> map = tempList.get(i);
                    if ((application.getUserid())
                            .equals((tempList.get(i).get("fromid")))) {
                        detailList.add(map);
                    }
                }
                break;
            case R.id.addfriend_btn:
                intent = new Intent();
                intent.setClass(TradeDetailActivity.this, TradeSearchActivity.class);
                // The search screen's answer comes back in onActivityResult under this same
                // request code.
                startActivityForResult(intent, RESULT_CODE_TARNSACTION_SEARCH);
                break;
            case R.id.reg_back_btn_custom:
                finish();
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("SimpleDateFormat")
    public void handleMessage(Message msg){
    	// Only messages 12 and 5 are handled; any other what value is ignored.
    	switch(msg.what){
	    	case 12:
	    		progress.setVisibility(View.GONE);
	    		@SuppressWarnings("unchecked")
				List<ReItem> items=(List<ReItem>) msg.obj;
	    		// An empty result leaves both lists as they were. After a search, onActivityResult
	    		// has already cleared them, so the screen shows the empty-state text over a blank
	    		// list.
	    		if(items.size()==0){
	    			no_message_ll.setVisibility(View.VISIBLE);
                    no_message_show.setText("不好意思，还没有查到你的交易信息哦");
	    			break;
	    		}else{
	    			detailList.clear();
	    			no_message_ll.setVisibility(View.GONE);
	    	    	// Each ReItem's fields are copied into a new map. Items with no time are
	    	    	// skipped and never listed.
	    	    	for(ReItem reItem:items){
	        			Map<String, Object> temp=new HashMap<String, Object>();
	        			String timeString=(String) reItem.getMap().get("time");
	        			if(null==timeString){
	        			    continue;
	        			}
	        			long time;
                        // A time that is not a decimal number throws NumberFormatException, which
                        // is not caught here.
                        time = Long.parseLong(timeString);
	        			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        			// Times are shown in a fixed UTC+8 zone whatever the device zone is. For
	        			// example, time "0" is shown as 1970-01-01 08:00:00.
	        			format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

	        			temp.put("id",reItem.getMap().get("id"));
	        			temp.put("fromid",reItem.getMap().get("fromid"));
	        			temp.put("fromname",reItem.getMap().get("fromname"));
	        			temp.put("toid",reItem.getMap().get("toid"));
	        			temp.put("toname",reItem.getMap().get("toname"));
	        			temp.put("accounttype",reItem.getMap().get("accounttype"));
	        			temp.put("accountname",reItem.getMap().get("accountname"));
	        			temp.put("tradename",reItem.getMap().get("tradename"));
	        			temp.put("status",reItem.getMap().get("status"));
	        			// SimpleDateFormat.format accepts the boxed long as epoch milliseconds.
	        			temp.put("time",format.format(time));
	        			temp.put("addititional",reItem.getMap().get("addititional"));
		    			temp.put("tradecount",reItem.getMap().get("tradecount"));
	        			temp.put("tradetype",reItem.getMap().get("tradetype"));
	        			
	                    detailList.add(temp);
	                    // The same map object goes into both lists, so filtering shares entries
	                    // rather than copying them.
	                    tempList.add(temp);
	    	    	}
	    	    	// Clicking the all tab in code highlights it and replaces detailList with the
	    	    	// whole of tempList. After every non-empty result the view therefore resets to
	    	    	// all, whichever tab was selected before.
	    	    	onClick(transaction_details_all);
	        		adapter.notifyDataSetChanged();
	    		}
	    		break;
	    	// Message 5 only hides the progress bar and leaves the list as it is.
	    	case 5:
	    		progress.setVisibility(View.GONE);
	    		break;
    	}
    }

    //获取数据
    private void getData() {
        // When not authenticated, no request is sent and the progress bar stays hidden. onResume
        // shows the offline banner in that case.
        if (XmppConnectionManager.getConnection(context).isAuthenticated()){
            AccountHelper helper=new AccountHelper(TradeDetailActivity.this);
            progress.setVisibility(View.VISIBLE);
            // Same request as the range search, but with null start and end.
            helper.getTradeDetail("1", null, null,mHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // Rechecked on every resume, so the banner matches the connection state when returning
        // from another screen.
        if (XmppConnectionManager.getConnection(context).isAuthenticated()){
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

    /**
     * 显示搜索界面返回的信息并加载
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both lists are emptied only when the search returns data. A cancel with no data keeps
        // the shown trades.
        switch (requestCode) {
            case RESULT_CODE_TARNSACTION_SEARCH:

                if(data!=null){
                    detailList.clear();
                    tempList.clear();
                    adapter.notifyDataSetChanged();
                	// The default start is 30*60*60*1000 = 108,000,000 ms, which is 30 hours
                	// before now. It applies only when the extra is absent, as when the search
                	// screen returns an intent without extras.
                	long starttime=data.getLongExtra("starttime", new Date().getTime()-30l*60l*60l*1000l);
                	long endtime=data.getLongExtra("endtime", new Date().getTime());
                    if (XmppConnectionManager.getConnection(context).isAuthenticated()){
                    	progress.setVisibility(View.VISIBLE);
                    	AccountHelper helper=new AccountHelper(this);
                    	// Start and end go to the helper as decimal strings of epoch milliseconds.
                    	helper.getTradeDetail("1", String.valueOf(starttime), String.valueOf(endtime),mHandler);
                    }else{
                        // Both lists were already cleared above, so the list stays empty after
                        // this toast.
                        Toast.makeText(context, "网络连接失败!",Toast.LENGTH_LONG).show();
                    }
                }

                break;

            default:
                break;
        }

    }

	/**
	 * Called by CustomHandler after handling a message. It drops any further queued messages with
	 * the same what code, so queued duplicates are discarded.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message and callback, so none reaches handleMessage
		// after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Holds the activity through a WeakReference. Once the activity has been collected, incoming
	 * messages are ignored.
	 */
	private static class CustomHandler extends Handler{
		private WeakReference<TradeDetailActivity> mActivity;
		public CustomHandler(TradeDetailActivity activity){
			mActivity=new WeakReference<TradeDetailActivity>(activity);
		}
        @Override
        public void handleMessage(Message msg)
        {
        	if(mActivity.get()!=null){
        		mActivity.get().handleMessage(msg);
	            mActivity.get().remove(msg);
        	}
        }
    }
}
