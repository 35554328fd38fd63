/*
 * Shows one preferential offer of a cooperation partner and builds the list of that partner's
 * contact files with their local download state. The data arrives in one of two ways: passed in as
 * serialized beans, or, when opened from a QR code, fetched by two chained XMPP IQ requests,
 * cooperation detail first and then the offer, with each step handed on through mHandler. setData
 * fills the screen only once both beans are set, and onActivityResult refreshes one list entry
 * when a DOWNLOADFILE_REQUEST result comes back.
 */
package org.evtenix.main.share.cooperate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 优惠详细内容
 */
public class CooperatePreferDetailActivity extends YSBaseActivity {
	private LinearLayout titlebar;
	private TextView back_btn,addfriend_btn;//后退按钮
	private TextView title;
	private TextView prefer_content;
	/**
	 * Filled by setData in the order of the partner's contactfile JSON array; onActivityResult
	 * reads and replaces entries by download_position, so indexes follow that order.
	 */
	private List<DocumentBean> commedDetailBeans;
	/**
	 * -1 means no entry is waiting for a download result; onActivityResult touches the list only
	 * when this holds a real index, and resets it to -1 once the stored document is found.
	 */
	private int download_position = -1;
	private Context context;
	/**合作名单**/
	private CooperateBean cooperateListBean;
	private PreferBean preferBean;
	private String cooperId;
	private String preferId;
	/**从二维码跳入的**/
	private boolean isFromQrcode;
	/**
	 * Request and result codes that onActivityResult must both match before it refreshes an entry.
	 */
	public static final int DOWNLOADFILE_REQUEST = 0x7a;
    public static final int DOWNLOADFILE_RESULT = 0xd3 ;
    private String mPageName = CooperatePreferDetailActivity.class.getSimpleName();
	/**
	 * Created while the activity is constructed, so it handles messages on that thread; the
	 * network callbacks send message numbers here so that the next step runs on that thread.
	 */
	private final Handler mHandler = new CustomHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_preferential_detail);
		init();
		loadView();
		listenerView();
		// Must run after loadView, because on the non-QR path setData writes into prefer_content
		// at once.
		getData();
	}
	
	private void init(){
		context = this;
	}
	
	private void loadView(){
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend_btn = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		back_btn.setVisibility(View.VISIBLE);
		addfriend_btn.setVisibility(View.GONE);
		title.setText("优惠内容详情");
		prefer_content = (TextView) findViewById(R.id.prefer_content);
	}
	
	
	private void getData(){
		commedDetailBeans = new ArrayList<DocumentBean>();
		Intent intent = getIntent();
		// With fromQrcode true, only the ids arrive and both beans are fetched; otherwise both
		// beans must come as serializable extras, and if either is missing setData shows nothing.
		isFromQrcode = intent.getBooleanExtra("fromQrcode", false);
		if(isFromQrcode){
			cooperId = intent.getStringExtra("cooperid");
			preferId = intent.getStringExtra("preferid");
			// Only the cooperation detail is requested here; the offer request for preferId is
			// sent from handleMessage case 1 after this one succeeds.
			cooperateDetailRequest(cooperId);
		}else{
			preferBean = (PreferBean) intent.getSerializableExtra("preferBean");
			cooperateListBean = (CooperateBean) intent.getSerializableExtra("cooperateListBean");
			setData();
		}
	}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Page start and end are paired in onResume and onPause under the class name, so the
	        // analytics library counts time on this screen.
	        MobclickAgent.onPageStart(mPageName);
	        MobclickAgent.onResume(this);
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd(mPageName); 
	        MobclickAgent.onPause(this);
	    }
	private void cooperateDetailRequest(String cooperid){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("action", "cooperation_detail");
		ReIQ ciq = new ReIQ(map,"request", ReIQ.ReIQType.cooperation);
		ciq.setTo("server@chat.example");
		ciq.setFrom(MainApplication.getUsername()+"@chat.example");
		ciq.setType(IQ.Type.GET);
		Map<String,Object> itemMap = new HashMap<String, Object>();
		itemMap.put("cooperid", cooperid);
		ReItem item = new ReItem(itemMap);
		ciq.addItem(item);
		XmppConnectionManager.getInstance().doSend(ciq, new onPacketListener(ciq) {
			@Override
			public void onResult(Map<String, Object> resultmap, List<ReItem> items) {
				// On failure or an empty list no message is sent, so the offer request never
				// starts and the screen stays empty; when several partners come back, only the
				// first is kept.
				if(StrUtil.onSuccess(resultmap, "cooperation_detail")){
						List<CooperateBean> list = ShareParseHelper.getCooperateList(items, resultmap);
						if(list.size()>=1){
							cooperateListBean = list.get(0);
							mHandler.sendEmptyMessage(1);
						}
				}
			}
		});
	}
	
	private void preferDetailRequest(String preferid){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("action", "preferential_publicity");
		ReIQ ciq = new ReIQ(map,"request", ReIQ.ReIQType.preferential);
		ciq.setTo("server@chat.example");
		ciq.setFrom(MainApplication.getUsername()+"@chat.example");
		ciq.setType(IQ.Type.GET);
		Map<String,Object> itemMap = new HashMap<String, Object>();
		itemMap.put("preferid", preferid);
		ReItem item = new ReItem(itemMap);
		ciq.addItem(item);
		XmppConnectionManager.getInstance().doSend(ciq, new onPacketListener(ciq) {
			@Override
			public void onResult(Map<String, Object> resultmap, List<ReItem> items) {
				if(StrUtil.onSuccess(resultmap, "preferential_publicity")){
					// As with the partner, only the first offer is used; message 2 then fills the
					// screen through setData.
					List<PreferBean> preferBeans = ManagerHelper.getPreferList(items, resultmap);
					if(preferBeans.size()>=1){
						preferBean = preferBeans.get(0);
						mHandler.sendEmptyMessage(2);
					}
				}
			}
		});
	}
	
	/**
	 * 设置数据
	 */
	private void setData(){
		// Both beans are needed: the text comes from the offer and the file list from the partner.
		if(preferBean !=null && cooperateListBean!=null){
			String content = preferBean.getDescription();
			prefer_content.setText(StrUtil.dealXmlString(content));
			try {
				    // contactfile holds a JSON array of file objects, each needing filepath,
				    // filename, filesize, filetype and position; a missing key throws
				    // JSONException, which ends the loop but keeps the entries already added.
				    JSONArray jsonarr = new JSONArray(cooperateListBean.getContactfile());
				    for (int i = 0; i < jsonarr.length(); i++) {
					    JSONObject json = jsonarr.getJSONObject(i);
						 DocumentBean basebean = new DocumentBean();
						 basebean.setFilepath(json.getString("filepath"));
						 basebean.setFilename(json.getString("filename"));
						 basebean.setFilepath(json.getString("filepath"));
						 basebean.setFilesize(json.getString("filesize"));
						 basebean.setType(json.getString("filetype"));
						 basebean.setIndex(json.getInt("position"));
						 // The key ties each file to the partner, e.g. cooperid 12 gives
						 // "cooperid_12"; the bean, with this key set, is checked against
						 // DocumentProvider, so two files of which only the first is stored get
						 // statuses "1" and "0".
						 basebean.setCommendid("cooperid_"+cooperateListBean.getCooperid());
						 if(DocumentProvider.getInstance(context).isExist(basebean)){
							 basebean.setStatus("1");
						 }else{
							 basebean.setStatus("0");
						 }
						 commedDetailBeans.add(basebean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Message 1 means the partner arrived on the QR path and starts the offer request; message 2
	 * means the offer arrived and fills the screen.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			preferDetailRequest(preferId);
			break;
		case 2:
			setData();
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == DOWNLOADFILE_REQUEST){
			if(resultCode == DOWNLOADFILE_RESULT){
				if(download_position != -1){
					// The entry is looked up again among the stored documents; if none is found,
					// download_position stays set and a later result retries the same index.
					DocumentBean detailBean = commedDetailBeans.get(download_position);
					DocumentBean bean = DocumentProvider.getInstance(context).getDocByCommendIdAndFileName(detailBean);
					if(bean != null){
						// Missing values fall back to "false" for status and an empty path, so the
						// entry never takes a null from the stored document.
						detailBean.setStatus(bean.getStatus() != null ? bean.getStatus():"false");
						detailBean.setFilepath(bean.getFilepath() != null ? bean.getFilepath():"");
						commedDetailBeans.set(download_position, detailBean);
						download_position = -1;
					}
				}
			}
		}
	}
	
	private void listenerView(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(CooperatePreferDetailActivity.this);
				finish();
			}
		});
	}
	
	/**
	 * Holds the activity weakly so queued messages don't keep a finished activity alive; once it
	 * is gone, messages are dropped unhandled.
	 */
	private static class CustomHandler extends Handler {
        private WeakReference<CooperatePreferDetailActivity> mActivity;

        public CustomHandler(CooperatePreferDetailActivity activity) {
            mActivity = new WeakReference<CooperatePreferDetailActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                // After handling, any other queued messages with the same number are removed, so a
                // repeated step runs only once.
                mActivity.get().remove(msg);
            }
        }
	}
    
   public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
}
