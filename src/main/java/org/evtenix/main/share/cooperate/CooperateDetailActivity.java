/*
 * Shows the details of one cooperation agreement and lets the current user confirm it. The data
 * arrives one of two ways. When the launching intent's topic is "2", the detail is fetched from
 * the server over XMPP by cooperid, and a second fetch for the linked preference follows.
 * Otherwise a JSON string carried in the intent is parsed locally and the confirm button is
 * hidden. Each network call sends a request packet, polls for the reply on a worker thread and
 * passes the result to the main-thread handler by message code. Confirming updates the bean's
 * status and the local friend, cooperation and message-list records, and leaving hands the bean
 * back to the caller as result 1.
 */
package org.evtenix.main.share.cooperate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.communication.provider.CommunicationListProvider;
import org.evtenix.main.sql.dao.core.CooperateProvider;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.yx.common.lib.core.utils.DateUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 名称：合作详情界面
 */
public class CooperateDetailActivity extends Activity {

	private TextView cooperate_detail_title;			
	private TextView cooperate_detail_seller;			
	private TextView cooperate_detail_commendernme;	
	private TextView cooperate_master_time;			
	private TextView cooperate_master_backway;			
	private TextView cooperate_secondly_time;			
	private TextView cooperate_secondly_backway;		
	private TextView cooperate_introduce_time;			
	private TextView cooperate_introduce_backway;		
	private TextView cooperate_use_time;				
	private TextView cooperate_use_backway;				
	private TextView cooperate_detail_content;			
	private TextView cooperate_detail_prefer;			
	private TextView cooperate_detail_time;				
	private TextView cooperate_detail_usersigntime;		
	private TextView cooperate_detail_cycle;			
	private TextView cooperate_detail_settlestatus;		
	private TextView cooperate_detail_settledcount;		
	private TextView cooperate_detail_prolongtime;		
	private TextView cooperate_detail_status;			
	/**
	 * Hidden once the cooperation is confirmed or active, and always on the local JSON path.
	 */
	private Button change_cofirm;						
	
	
	/**
	 * Intent extra that selects the load path: "2" fetches from the server by cooperid, and any
	 * other value parses the local JSON message.
	 */
	private String topic;								
	private String cooperDetailMsg;						
	/**
	 * Set only on the server path, so the confirm request sends null on the local path, where the
	 * button is hidden anyway.
	 */
	private String cooperid;							
	private String preferid;							
	/**
	 * String form of the bean's status, compared against "-4" to "2" in setData.
	 */
	private String cooperate_status;					
	
	
	private Context context;							
	/**
	 * On the server path this stays null until the worker thread assigns it just before posting
	 * message 3.
	 */
	private CooperateBean cooperateListBean;			
	private PreferBean preferBean;						
	
	
	/**
	 * Row id in the communication list. The default 0 (extra missing) skips the maxicode check in
	 * getData.
	 */
	private int _id;									
	/**
	 * Defaults to 100 when the extra is absent, a value that matches none of the checks.
	 */
	private int status;									
	
	private CommunicationListProvider communicationListProvider;	
	private TextView cooperate_detail_back;				
	private MainApplication application;
	
	private TextView other_acontract;
	
	private TextView recommend_status;					

	// 1:确认成功 2:优惠详情已获取 3:合作详情已获取 4:确认失败
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {

				
				
				// Caches the preference returned by the server in the local preference store.
				case 2:
					PreferProvider.getInstance(context).insert(preferBean);
					break;
				// Runs only after cooperateListBean is set. On this path the listeners are
				// attached here, so clicks always see a filled bean, and the preference request is
				// chained after the detail arrives.
				case 3:
					setData();
					listenerView();
					preferDetailRequest(preferid);
					break;
				case 4:
					Toast.makeText(context, "确认失败!", Toast.LENGTH_SHORT).show();
					break;
				// Mirrors the server's acceptance in local state. Marking the list row's maxicode
				// "1" is what getData checks to hide the button the next time this row is opened.
				case 1:
					change_cofirm.setVisibility(View.GONE);
					Toast.makeText(context, "确认成功!", Toast.LENGTH_SHORT).show();
					cooperate_detail_status.setText("已确认");
					cooperateListBean.setStatus(2);
					
					FriendsProvider.getInstance(context).updateFriendCooperByFriendID(cooperateListBean.getSellerid(), "1");
					
					CooperateProvider.getInstance(context).insert(cooperateListBean);
					
					communicationListProvider.updateMaxIcodeById(_id, "1");
					break;
			}
		};
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. init sets context and the provider that getData reads, and loadView
		// must bind the views before getData hides the button or the local parser writes into two
		// text views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_communication_cooperative_detail);
		
		init();

		loadView();

		getData();

	}

	private void init() {
		
		((MainApplication) getApplication()).addActivity(this);

		application = (MainApplication) getApplication();

		// Starts at "0", which is awaiting confirmation, until setData reads the real status from
		// the bean.
		cooperate_status = "0";

		context = this;
		communicationListProvider = CommunicationListProvider.getInstance(context);
	}

	private void getData() {
		Intent intent = getIntent();
		
		topic = intent.getStringExtra("topic");
		
		// Any topic other than "2" takes the local JSON path.
		if (topic.equals("2")) {
			
			cooperid = intent.getStringExtra("cooperid");
			preferid = intent.getStringExtra("preferid");
			_id = intent.getIntExtra("_id", 0);
			status = intent.getIntExtra("status", 100);
			// A row already marked with maxicode "1" was confirmed earlier from this screen, so
			// the button is hidden.
			if(_id != 0){
				if(communicationListProvider.getMaxIcodeByID(_id).getMaxicode().equals("1")){
					change_cofirm.setVisibility(View.GONE);
				}
				
			}
			if(status == 2){
				
				change_cofirm.setVisibility(View.GONE);
				
			}
			cooperateDetailRequest(cooperid);
		} else {

			cooperDetailMsg = intent.getStringExtra("cooperdetailmsg");
			cooperateListBean = analyseCooperDetailMsgBody(cooperDetailMsg);
			// A null bean means a required key was missing, so the screen closes at once.
			if (cooperateListBean == null) {
				finish();
				return;
			}
			
			change_cofirm.setVisibility(View.GONE);
			setData();
			listenerView();
		}
	}

	
	private void loadView() {

		cooperate_detail_title = (TextView) findViewById(R.id.cooperate_detail_title);

		cooperate_detail_seller = (TextView) findViewById(R.id.cooperate_detail_seller);

		cooperate_detail_commendernme = (TextView) findViewById(R.id.cooperate_detail_commendernme);

		cooperate_master_time = (TextView) findViewById(R.id.cooperate_master_time);

		cooperate_master_backway = (TextView) findViewById(R.id.cooperate_master_backway);

		cooperate_secondly_time =  (TextView) findViewById(R.id.cooperate_secondly_time);

		cooperate_secondly_backway =  (TextView) findViewById(R.id.cooperate_secondly_backway);

		cooperate_introduce_time = (TextView) findViewById(R.id.cooperate_introduce_time);

		cooperate_introduce_backway = (TextView) findViewById(R.id.cooperate_introduce_backway);

		cooperate_use_time = (TextView) findViewById(R.id.cooperate_use_time);

		cooperate_use_backway = (TextView) findViewById(R.id.cooperate_use_backway);

		cooperate_detail_content = (TextView) findViewById(R.id.cooperate_detail_content);

		cooperate_detail_prefer = (TextView) findViewById(R.id.cooperate_detail_prefer);

		cooperate_detail_time = (TextView) findViewById(R.id.cooperate_detail_time);

		cooperate_detail_usersigntime = (TextView) findViewById(R.id.cooperate_detail_usersigntime);

		cooperate_detail_cycle = (TextView) findViewById(R.id.cooperate_detail_cycle);

		cooperate_detail_settlestatus = (TextView) findViewById(R.id.cooperate_detail_settlestatus);

		cooperate_detail_settledcount = (TextView) findViewById(R.id.cooperate_detail_settledcount);

		cooperate_detail_prolongtime = (TextView) findViewById(R.id.cooperate_detail_prolongtime);

		cooperate_detail_status = (TextView) findViewById(R.id.cooperate_detail_status);
		cooperate_detail_back = (TextView) findViewById(R.id.cooperate_detail_back);
		other_acontract = (TextView)findViewById(R.id.other_acontract);
		recommend_status = (TextView)findViewById(R.id.recommend_status);
		change_cofirm = (Button) findViewById(R.id.change_cofirm);
	}

	

	/**
	 * Each getString throws JSONException when its key is absent, so every key read here is
	 * required, and on that error the method returns null. The two text views are filled as a side
	 * effect before the beans are built. preferBean is also set here, so the preference screen
	 * gets its data without a server call.
	 */
	private CooperateBean analyseCooperDetailMsgBody(String jsonStr) {
		
		CooperateBean bean = null;
		
		JSONObject jsonObject;
		try {

			jsonObject = new JSONObject(jsonStr);

			String cid = jsonObject.getString("cid");

			String preferid = jsonObject.getString("preferid");

			String sellerid = jsonObject.getString("sellerid");

			String sellername = jsonObject.getString("sellername");
			
			String prefername = jsonObject.getString("prefername");
			
			String prefertitle = jsonObject.getString("prefertitle");

			String description = jsonObject.getString("description");

			String normalprefered = jsonObject.getString("normalprefered");
			
			String address = jsonObject.getString("address");
			
			String agreeterms = jsonObject.getString("agreeterms");
			
			String price = jsonObject.getString("price");
			
			String rate = jsonObject.getString("rate");
			
			String discount = jsonObject.getString("discount");
			
			String maxicode = jsonObject.getString("maxicode");
			
			String starttime = jsonObject.getString("starttime");
			
			String endtime = jsonObject.getString("endtime");
			
			String pstarttime = jsonObject.getString("pstarttime");
			
			String pendtime = jsonObject.getString("pendtime");
			
			String contactfile = jsonObject.getString("contactfile");
			
			String memo = jsonObject.getString("memo");
			
			String otherMatters = jsonObject.getString("extra");
			
			String commendStatus  = jsonObject.getString("cooperate_isopen");
			
			other_acontract.setText(otherMatters);
			
			// Boolean.parseBoolean is true only for "true" in any letter case. "TRUE" shows the
			// open-recommendation text, while "1" or "yes" shows the not-allowed text.
			if(commendStatus != null){
				if(Boolean.parseBoolean(commendStatus)){
					recommend_status.setText("允许公开推荐");
				} else {
					recommend_status.setText("不允许公开推荐");
				}
			}
			
			// cid, preferid, sellerid and normalprefered must be decimal integer strings for
			// Integer.valueOf.
			preferBean = new PreferBean(Integer.valueOf(preferid).intValue(), 
					Integer.valueOf(cid).intValue(), 
					Integer.valueOf(sellerid).intValue(), 
					sellername, prefername, prefertitle, 
					description, pstarttime, pendtime, 
					address, agreeterms, price, rate, 
					discount, maxicode);
			
			 bean = new CooperateBean
							( null, 0, Integer.valueOf(cid).intValue(), 
							Integer.valueOf(preferid).intValue(), 
							Integer.valueOf(normalprefered).intValue(), 
							0, 
							sellername, 
							0, "", "",
							0, "", starttime, endtime, "", 
							prefertitle, memo, contactfile, 
							maxicode, "", "", 0, "", 1, 0, -1, "", 0);

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Fills a new MsgBean key by key and never returns null. The first missing key raises
	 * JSONException and stops the parsing, so the bean keeps only the fields set before that key.
	 * For example, without "time" it carries userid through receive but has no time, file path or
	 * muc.
	 */
	public static MsgBean analyseMsgBody(String jsonStr) {
		
		JSONObject jsonObject;

		MsgBean msg = new MsgBean();
		try {

			jsonObject = new JSONObject(jsonStr);

			String userid = jsonObject.getString("userid");
			msg.setUserName(userid);

			String from = jsonObject.getString("from");
			msg.setFrom(from);

			String body = jsonObject.getString("msg");
			msg.setMsg(body);

			String date = jsonObject.getString("date");
			msg.setDate(date);

			String type = jsonObject.getString("type");
			msg.setType(type);

			String receive = jsonObject.getString("receive");
			msg.setReceive(receive);

			String time = jsonObject.getString("time");
			msg.setTime(time);
			String filePath = jsonObject.getString("filePath");
			msg.setFilePath(filePath);
			
			if(jsonObject.getString("muc") != null){
				msg.setMuc(jsonObject.getString("muc"));
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Reads only cooperateListBean, so it must not run before that bean is set.
	 */
	private void setData() {
		String starttime = DateUtils.TimeStamp2DateYMD(cooperateListBean.getStarttime());
		DateUtils.TimeStamp2DateYMDNew(cooperateListBean.getStarttime());
		String stoptime = DateUtils.TimeStamp2DateYMD(cooperateListBean.getEndtime());

		
		
		// -4 shows ended, -3 closed, -2 frozen, -1 awaiting invitation, 0 awaiting confirmation, 1
		// confirmed and 2 in cooperation. Any other value leaves the status text as the layout set
		// it.
		cooperate_status = String.valueOf(cooperateListBean.getStatus()) ;

		cooperate_detail_title.setText(cooperateListBean.getTitle());
		cooperate_detail_seller.setText(cooperateListBean.getSellername());
		cooperate_detail_commendernme.setText(((MainApplication) getApplication()).getUsername());
		
		if(cooperate_status.equals("-4")){
			cooperate_detail_status.setText("已结束");
		} else if(cooperate_status.equals("-3")){
			cooperate_detail_status.setText("已关闭");
		} else if(cooperate_status.equals("-2")){
			cooperate_detail_status.setText("冻结中");
		} else if(cooperate_status.equals("-1")){
			cooperate_detail_status.setText("待邀请");
		} else if(cooperate_status.equals("1")){
			cooperate_detail_status.setText("已确认");
			change_cofirm.setVisibility(View.GONE);
		}else if(cooperate_status.equals("2")){
			cooperate_detail_status.setText("合作中");
			change_cofirm.setVisibility(View.GONE);
		} else if(cooperate_status.equals("0")){
			cooperate_detail_status.setText("待确认");
		}
		// Every field from here down, including the signing time, settlement cycle and period, is
		// filled only when maxicode is non-empty. An empty maxicode leaves all of them untouched.
		if(!"".equals(cooperateListBean.getMaxicode())){
			
			try {

				// All twelve values are read before any view is set, so one missing key leaves all
				// eight rebate views unchanged. The fields after the catch are still filled.
				JSONObject object = new JSONObject(cooperateListBean.getMaxicode());
				
				int masterbackway = object.getInt("commenderratio");
				int usebackway	 = object.getInt("consumerratio");
				int secondlybackway = object.getInt("recommenderratio");
				int introducebackway = object.getInt("introducerratio");
				int masterbacktime = object.getInt("commenderterms");
				int secondlybacktime = object.getInt("recommenderterms");
				int usebacktime = object.getInt("consumerterms");
				int introducebacktime = object.getInt("introducerterms");
				String masterValue = object.getString("masterValue");
				String secondlyValue = object.getString("secondlyValue");
				String introduceValue = object.getString("introduceValue");
				String useValue = object.getString("useValue");
				
				
				setTimeValue(masterbacktime,cooperate_master_time);
				setCountValue(masterbackway, cooperate_master_backway, masterValue);
				setTimeValue(secondlybacktime,cooperate_secondly_time);
				setCountValue(secondlybackway, cooperate_secondly_backway, secondlyValue);
				setTimeValue(introducebacktime,cooperate_introduce_time);
				setCountValue(introducebackway, cooperate_introduce_backway, introduceValue);
				setTimeValue(usebacktime, cooperate_use_time);
				setCountValue(usebackway, cooperate_use_backway, useValue);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	try{
		// If the subscribe timestamp can't be formatted, the text is set to empty.
		cooperate_detail_usersigntime.setText(DateUtils.TimeStamp2Date(cooperateListBean.getSubscribe() ));
	}catch(Exception e){
		cooperate_detail_usersigntime.setText("");
	}
			// A settle cycle of 0 means weekly and any other value monthly. A settle status of 0
			// means unsettled and any other value settled.
			cooperate_detail_cycle.setText(cooperateListBean.getSettlecycle() == 0 ? "周结算" : "月结算");
			cooperate_detail_settlestatus.setText(cooperateListBean.getSettlestatus() == 0 ? "未结算" : "已结算");
			cooperate_detail_settledcount.setText(new StringBuilder().append(cooperateListBean.getSettledcount()).toString());
			cooperate_detail_prolongtime.setText(DateUtils.TimeStamp2Date(cooperateListBean.getProlongtime()));
	
			// If either formatted date is empty, the text reads as having no fixed term. Otherwise
			// both dates are joined with a "to" separator.
			if(starttime.equals("") || stoptime.equals("")){
				cooperate_detail_time.setText("无固定期限");
			}else{
				
				cooperate_detail_time.setText(new StringBuilder().append(starttime).append(" 至  ").append(stoptime).toString());
			}
		}
	}

	/**
	 * Types 1 and 2 show the same text: paid on arrival within three working days. Any other value
	 * leaves the view as it is.
	 */
	private void setTimeValue(int backtimetype,TextView view) {

		if (backtimetype == 1) {

			view.setText("随到随返（3个工作日以内）");
		} else if (backtimetype == 2) {

			view.setText("随到随返（3个工作日以内）");
		}
	}
	
	/**
	 * Type 1 shows no rebate, type 2 a percentage of the amount and type 3 a fixed sum per order.
	 * For example, type 2 with "5" gives "按金额的5%". Other types leave the view unchanged.
	 */
	private void setCountValue(int backwaytype,TextView view,String backway) {
		

		if (backwaytype == 1) {

			view.setText("无返利");
		} else if (backwaytype == 2) {

			view.setText("按金额的"+backway+"%");
		} else if (backwaytype== 3) {

			view.setText("按每单"+backway+"元");
		}
	}




	private void listenerView() {

		// Returns the bean, which may have been updated by a confirmation, to the caller with
		// result code 1.
		cooperate_detail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("cooperateListBean", cooperateListBean);
				setResult(1, getIntent().putExtras(bundle));
				finish();
			}
		});
		change_cofirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the current time in milliseconds as the signing time and an empty
				// additional field.
				acceptCooperRequest(
						cooperateListBean.getPreferid(), 
						cooperid, 
						cooperateListBean.getSellerid(), 
						cooperateListBean.getSellername(),
						application.getUserid(),
						System.currentTimeMillis(),
						"");
			}
		});
		cooperate_detail_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Opens the agreement screen with isVisible set to false.
				intent.setClass(context, CooperateStartAgreementActivity.class);
				intent.putExtra("isVisible", false);
				startActivity(intent);
			}
		});
		// Passes both beans to the preference screen. preferBean comes from the local parse or
		// from a finished preference request.
		cooperate_detail_prefer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, PreferDetailActivity.class);
				intent.putExtra("preferBean", preferBean);
				intent.putExtra("cooperateListBean", cooperateListBean);
				startActivity(intent);
			}
		});
	}
	/**
	 * Sends a GET cooperation IQ with a single item carrying cooperid. A worker thread then waits
	 * for the reply with the same packet id.
	 */
	private void cooperateDetailRequest(final String cooperid) {

		MainApplication application = (MainApplication) getApplication();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "cooperation_detail");

		final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.cooperation);

		reIQ.setTo("server@chat.example");
		reIQ.setFrom(application.getUsername() + "@" + "chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("cooperid", cooperid);
		ReItem item = new ReItem(itemMap);
		reIQ.addItem(item);

		XmppConnectionManager.getInstance().doSend(reIQ);

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Polls every 300 ms and checks the elapsed time before each sleep, so about 17
				// retries run before it gives up after roughly 5 seconds. On timeout it returns
				// without posting any message.
				ReIQ rep = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				long start = System.currentTimeMillis();
				while (null == rep) {

					if (System.currentTimeMillis() - start > 5000L) {

						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					rep = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				}

				Map<String, Object> map = rep.getMap();
				List<ReItem> items = rep.getItems();
				// Only the first bean is used. An empty list, or a reply with another action,
				// leaves the screen unfilled.
				if (map.get("action").equals("cooperation_detail")) {

					List<CooperateBean> beans = ShareParseHelper.getCooperateList(items, map);
					if (beans.size() >= 1) {

						// The bean is assigned on the worker thread, and then message 3 moves all
						// view work onto the main thread.
						cooperateListBean = beans.get(0);
						handler.sendEmptyMessage(3);
					}
				}
			}
		}).start();
	}
	/**
	 * Follows the same send-and-poll pattern as the detail request, but the reply must also carry
	 * resultCode "1" before the preference is used.
	 */
	private void preferDetailRequest(final String preferid) {

		MainApplication application = (MainApplication) getApplication();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "preferential_publicity");

		final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.preferential);

		reIQ.setTo("server@chat.example");
		reIQ.setFrom(application.getUsername() + "@" + "chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("preferid", preferid);
		ReItem item = new ReItem(itemMap);
		reIQ.addItem(item);

		XmppConnectionManager.getInstance().doSend(reIQ);

		new Thread(new Runnable() {

			@Override
			public void run() {

				ReIQ rep = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				long start = System.currentTimeMillis();
				while (null == rep) {

					if (System.currentTimeMillis() - start > 5000L) {

						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					rep = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				}

				Map<String, Object> map = rep.getMap();
				List<ReItem> items = rep.getItems();
				if (map.get("action").equals("preferential_publicity")) {

					if("1".equals(map.get("resultCode"))){
						
						List<PreferBean> beans = ShareParseHelper.getPreferList(items, map);

						if (beans.size() >= 1) {

							// The worker thread assigns the bean here, and message 2 stores it on
							// the main thread.
							preferBean = beans.get(0);
							handler.sendEmptyMessage(2);
						}
					}
				}
			}
		}).start();
	}
	/**
	 * When the application reports no connection, only a timeout toast is shown and nothing is
	 * sent.
	 */
	private void acceptCooperRequest(int preferid,String cooperid ,int sellerid,String sellername,String commenderid,Long subscribe,String additional) {

		if(!((MainApplication) getApplication()).isConnected()){
			
			Toast.makeText(context, "网络连接超时,请重试!", Toast.LENGTH_SHORT).show();
		}else {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "cooperation_accept");

		final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.cooperation);

		reIQ.setTo("server@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("preferid", preferid);
		itemMap.put("cooperid", cooperid);
		itemMap.put("sellerid", sellerid);
		itemMap.put("sellername", sellername);
		itemMap.put("commenderid", commenderid);
		itemMap.put("subscribe", subscribe);
		itemMap.put("additional", additional);
		ReItem item = new ReItem(itemMap);
		reIQ.addItem(item);

		XmppConnectionManager.getInstance().doSend(reIQ);

		new Thread(new Runnable() {

			@Override
			public void run() {

				ReIQ rep = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				long start = System.currentTimeMillis();
				while (null == rep) {

					if (System.currentTimeMillis() - start > 5000L) {

						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					rep = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
				}

				Map<String, Object> map = rep.getMap();
				rep.getItems();
				// Any reply other than an accepted action with resultCode "1" posts failure code
				// 4. A timeout returns earlier and posts neither message.
				if (map.get("action").equals("cooperation_accept") && "1".equals(map.get("resultCode"))) {
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
}
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	
	/**
	 * Every key press, not only back, returns the bean with result code 1 and closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("cooperateListBean", cooperateListBean);
		setResult(1, getIntent().putExtras(bundle));
		this.finish();
		return super.onKeyDown(keyCode, event);
	}

}
