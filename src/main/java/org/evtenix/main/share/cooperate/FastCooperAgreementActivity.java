/*
 * Shows the terms of an agreed cooperation, fetched from the server over XMPP. onCreate reads the
 * cooperation and offer ids from the launching Intent, binds the views and listeners, then sends a
 * cooperation_detail request. That reply stores the first cooperation bean and posts message 1 to
 * the handler, which sends a preferential_publicity request on the UI thread. That second reply
 * posts message 2 only when it holds at least one offer, and only then does setData fill the views
 * from the stored bean. The views must be bound before getData runs, because setData writes into
 * them.
 */
package org.evtenix.main.share.cooperate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 约好后页面
 */
public class FastCooperAgreementActivity extends Activity {
	private LinearLayout titlebar;
    private TextView back_btn;
	private TextView addfriend_btn;
	private TextView title;
	private TextView cooperate_master_time;
	private TextView cooperate_master_backway;
	private TextView cooperate_secondly_time;
	private TextView cooperate_secondly_backway;
	private TextView cooperate_introduce_time;
	private TextView cooperate_introduce_backway;
	private TextView cooperate_use_time;
	private TextView cooperate_use_backway;
	private TextView cooperate_detail_time;
	private TextView cooperate_detail_usersigntime;
	private TextView cooperate_detail_status;
	private TextView other_acontract;
	private TextView recommend_status;
	private LinearLayout cooperation_clause_ll;
    private TextView cooperate_detail_seller;
    private TextView cooperate_detail_commendernme;
    
    /**
     * Set by the cooperation_detail reply callback and read later by setData on the UI thread; it
     * stays null until a successful reply with at least one bean arrives.
     */
    private CooperateBean cooperateListBean;
    
    private String cooperate_status;
    private String mPageName = FastCooperAgreementActivity.class.getSimpleName();
	/**
	 * Created as a field while the activity is built on the main thread, so its messages run on
	 * the UI looper; the static nested class holds the activity only weakly.
	 */
	private final Handler mHandler = new CustomHandler(this);
	/**
	 * Both ids come from Intent extras; either may be null if the caller did not supply it, and
	 * each is sent as-is in its request item.
	 */
	private String cooperid;
	private String preferid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_fast_cooper_agreement);
		init();
		// loadView must run before getData, since the reply chain ends in setData, which writes
		// into these views.
		loadView(); // 初始化控件
		listenerView(); // 多个控件的监听
		getData();
	}

	/**
	 * 获合作协议内容
	 */
	private void getData() {
		cooperateDetailRequest(cooperid);
	}
	
	 /**
     * 初始化 
     */
    private void init() {
    	Intent intent = getIntent();
    	cooperid = intent.getStringExtra("cooperid");
    	preferid = intent.getStringExtra("preferid");
    }
    
	/**
	 * 视图加载
	 */
	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend_btn = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("合作协议");
		// The shared title bar layout has an add-friend button that this screen never uses, so it
		// is hidden.
		addfriend_btn.setVisibility(View.GONE);
		cooperate_master_time = (TextView) findViewById(R.id.cooperate_master_time);
		cooperate_master_backway = (TextView) findViewById(R.id.cooperate_master_backway);
		cooperate_secondly_time = (TextView) findViewById(R.id.cooperate_secondly_time);
		cooperate_secondly_backway = (TextView) findViewById(R.id.cooperate_secondly_backway);
		cooperate_introduce_time = (TextView) findViewById(R.id.cooperate_introduce_time);
		cooperate_introduce_backway = (TextView) findViewById(R.id.cooperate_introduce_backway);
		cooperate_use_time = (TextView) findViewById(R.id.cooperate_use_time);
		cooperate_use_backway = (TextView) findViewById(R.id.cooperate_use_backway);
		cooperate_detail_time = (TextView) findViewById(R.id.cooperate_detail_time);
		cooperate_detail_usersigntime = (TextView) findViewById(R.id.cooperate_detail_usersigntime);
		cooperate_detail_status = (TextView) findViewById(R.id.cooperate_detail_status);
		other_acontract = (TextView) findViewById(R.id.other_acontract);
		recommend_status = (TextView) findViewById(R.id.recommend_status);
		cooperation_clause_ll = (LinearLayout) findViewById(R.id.cooperation_clause_ll);
		cooperate_detail_seller = (TextView) findViewById(R.id.cooperate_detail_seller);
		cooperate_detail_commendernme = (TextView) findViewById(R.id.cooperate_detail_commendernme);
		

	}

	/**
	 * 页面加载统计接口
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	/**
	 * 页面停顿统计接口
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 对应每个监听控件
	 */
	private void listenerView() {
		cooperation_clause_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent4 = new Intent();
				intent4.setClass(FastCooperAgreementActivity.this,CooperateStartAgreementActivity.class);
				// Passes false as "isVisible" to the clause screen.
				intent4.putExtra("isVisible", false);
				startActivity(intent4);
			}
		});
		// 返回
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	
	/**
	 * Runs only from handler message 2, so cooperateListBean has already been set by the first
	 * reply. Dates are formatted from the bean's timestamps, and the reward terms are read from
	 * the JSON held in the bean's maxicode.
	 */
	private void setData() {
		cooperate_detail_seller.setText(cooperateListBean.getSellername());
		cooperate_detail_commendernme.setText(MainApplication.getUsername());
		String starttime = DateUtils.TimeStamp2DateYMD(cooperateListBean.getStarttime());
		String stoptime = DateUtils.TimeStamp2DateYMD(cooperateListBean.getEndtime());
		cooperate_detail_usersigntime.setText(DateUtils.TimeStamp2Date(cooperateListBean.getSubscribe()));
		// When the end time formats to an empty string, the term reads as having no fixed end
		// instead of "start 至 end".
		if(stoptime.equals("")){
			cooperate_detail_time.setText("无固定期限");
		}else{
			cooperate_detail_time.setText(starttime+" 至  "+stoptime);
		}
		
		
        //状态描述
        cooperate_status = String.valueOf(cooperateListBean.getStatus());
        updateStatus(cooperate_status);
        try {
            // With no maxicode the reward, clause and recommend views keep their layout defaults.
            if(!StrUtil.isEmpty(cooperateListBean.getMaxicode())){
                // Every key below is read with getInt or getString, which throw JSONException when
                // a key is absent or not convertible; the catch then leaves the remaining views
                // unfilled.
                JSONObject object=new JSONObject(cooperateListBean.getMaxicode());
                int masterbackway = object.getInt("commenderratio"); //主推方返利方式：1：无返利；2：按金额百分比；3：按每单金额。
                int usebackway = object.getInt("consumerratio");	 //消费者返利方式：1：无返利；2：按金额百分比；3：按每单金额。
                int secondlybackway = object.getInt("recommenderratio");  //次推方返利方式：1：无返利；2：按金额百分比；3：按每单金额。
                int introducebackway = object.getInt("introducerratio");  //引荐方返利方式：1：无返利；2：按金额百分比；3：按每单金额。
                int masterbacktime = object.getInt("commenderterms");
                int secondlybacktime = object.getInt("recommenderterms");
                int usebacktime = object.getInt("consumerterms");
                int introducebacktime = object.getInt("introducerterms");
                String masterValue = object.getString("masterValue");
                String secondlyValue =object.getString("secondlyValue");
                String introduceValue =object.getString("introduceValue");
                String useValue =object.getString("useValue");
                String otherMatters =object.getString("extra");
                // Matched with contains, so any value whose text includes "true" counts as
                // allowing public recommendation.
                String commendStatus =object.getString("cooperate_isopen");
                other_acontract.setText(otherMatters);
                if(commendStatus.contains("true")){
                    //true 允许公开推荐
                    recommend_status.setText("允许公开推荐");
                }else{
                    recommend_status.setText("不允许公开推荐");
                }
                
                // Each of the four parties (main promoter, secondary promoter, introducer,
                // consumer) gets the same pair of calls: its terms code sets the timing view and
                // its ratio code with value sets the reward view.
                setTimeValue(masterbacktime,cooperate_master_time);
                setCountValue(masterbackway,cooperate_master_backway,masterValue);
                
                setTimeValue(secondlybacktime,cooperate_secondly_time);
                setCountValue(secondlybackway,cooperate_secondly_backway,secondlyValue);
                
                
                setTimeValue(introducebacktime,cooperate_introduce_time);
                setCountValue(introducebackway,cooperate_introduce_backway,introduceValue);
                
                
                setTimeValue(usebacktime,cooperate_use_time);
                setCountValue(usebackway,cooperate_use_backway,useValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	
	}
	
	
	/**
	 * Codes 1 and 2 both show the same payout-timing text; any other code leaves the view
	 * unchanged.
	 */
	private void setTimeValue(int backtimetype, TextView view) {
        if(backtimetype == 1){
        	view.setText("随到随返（3个工作日以内）");
        }else if(backtimetype == 2){
        	view.setText("随到随返（3个工作日以内）");
        }
    }
    
	/**
	 * Builds the reward text from the ratio code; e.g. code 2 with "5" gives "按金额的5%", and code 3
	 * with "5" gives "按每单5元". Codes outside 1 to 3 leave the view unchanged.
	 */
	private void setCountValue(int backwaytype, TextView view,String backway) {
		if(backwaytype==1){
			view.setText("无返利");
		}else if(backwaytype==2){
			view.setText("按金额的"+backway+"%");
		}else if(backwaytype==3){
			view.setText("按每单"+backway+"元");
		}
	}

	/**
	 *  更新合作状态
	 * @param cooperate_status
	 */
	private void updateStatus(String cooperate_status) {
        // Maps the status code string to its label; a code outside -4 to 2 leaves the view's
        // previous text.
        if(cooperate_status.equals("-4")){
            cooperate_detail_status.setText("已结束");
        }else if(cooperate_status.equals("-3")){
            cooperate_detail_status.setText("已关闭");
        }else if(cooperate_status.equals("-2")){
            cooperate_detail_status.setText("冻结中");
        }else if(cooperate_status.equals("-1")){
            cooperate_detail_status.setText("待邀请");
        }else if(cooperate_status.equals("1")){
            cooperate_detail_status.setText("已确认");
        }else if(cooperate_status.equals("2")){
            cooperate_detail_status.setText("合作中");
        }else if(cooperate_status.equals("0")){
            cooperate_detail_status.setText("待确认");
        }
		
	}
	
	/**
	 * Forwards each message to the activity and then clears any still-queued messages with the
	 * same what value.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<FastCooperAgreementActivity> mActivity;

		public CustomHandler(FastCooperAgreementActivity activity) {
			mActivity = new WeakReference<FastCooperAgreementActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected the message is dropped, so neither
			// request nor view update happens.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// Removing by what drops duplicate queued messages of the same kind, so a burst of
				// replies triggers one follow-up each.
				mActivity.get().remove(msg);
			}
		}
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
            // Message 1 means the cooperation bean has been stored; the second request is chained
            // here so it starts from the UI thread.
            preferDetailRequest(preferid);
			break;
			
		case 2:
            // Message 2 means the offer request succeeded, and only now are the views filled.
            setData();  
            break;
	}
	}

    /**
     * Builds a GET IQ with action cooperation_detail and a single item carrying cooperid, sent
     * from the current user's address to the server's. The listener may run off the UI thread, so
     * it only stores the bean and hands off to mHandler.
     */
    private void cooperateDetailRequest(String cooperid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "cooperation_detail");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
        reIQ.setTo("server" + "@" + "chat-host.example");
        reIQ.setFrom(MainApplication.getUsername() + "@" + "chat-host.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("cooperid", cooperid);
        ReItem item = new ReItem(itemMap);
        reIQ.addItem(item);
        XmppConnectionManager.getInstance().doSend(reIQ,
                new onPacketListener(reIQ) {

                    @Override
                    public void onResult(Map<String, Object> resultMap,
                            List<ReItem> resultItems) {

                        // On a reply that fails the success check, or an empty list, nothing is
                        // posted and the screen keeps its layout defaults.
                        if (StrUtil.onSuccess(resultMap, "cooperation_detail")) {
                            List<CooperateBean> beans = ShareParseHelper
                                    .getCooperateList(resultItems, resultMap);
                            if (beans.size() >= 1) {
                            	// Only the first bean is kept; further beans in the reply are
                            	// ignored.
                            	cooperateListBean = beans.get(0);
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                });

    }

	/**
	 * Same IQ shape as cooperateDetailRequest but with action preferential_publicity and preferid
	 * in its item.
	 */
	private void preferDetailRequest(String preferid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "preferential_publicity");
        ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);
        reIQ.setTo("server" + "@" + "chat-host.example");
        reIQ.setFrom(MainApplication.getUsername() + "@" + "chat-host.example");
        reIQ.setType(IQ.Type.GET);
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("preferid", preferid);
        ReItem item = new ReItem(itemMap);
        reIQ.addItem(item);
        XmppConnectionManager.getInstance().doSend(reIQ,
                new onPacketListener(reIQ) {

                    @Override
                    public void onResult(Map<String, Object> resultMap,
                            List<ReItem> resultItems) {

                        if (StrUtil.onSuccess(resultMap, "preferential_publicity")) {
                            // The parsed offers are only counted; none of their fields are shown
                            // on this screen.
                            List<PreferBean> beans = ManagerHelper
                                    .getPreferList(resultItems, resultMap);
                            if (beans.size() >= 1) {
								// An empty offer list means message 2 is never sent, so setData
								// never runs even though the cooperation bean was loaded.
								mHandler.sendEmptyMessage(2);
							}
                        }
                    }
                });

    }
	
	
	/**
	 * Called by CustomHandler after handling, with the message just processed.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
}
