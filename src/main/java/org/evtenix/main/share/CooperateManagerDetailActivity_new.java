/*
 * Shows the details of one cooperation agreement and lets the user confirm it. The intent extra
 * "topic" picks one of two ways to load it. With "2", a chain of XMPP IQ requests runs: the
 * cooperation_detail reply posts message 7, which sends preferential_publicity, and that reply
 * posts message 6, which stores the offer and fills the views. Any other topic parses a JSON
 * agreement carried in the intent. Each request polls for its reply on a background thread and
 * passes results to the main thread through handler codes. onCreate has to look up the views
 * before getData, because getData already hides the confirm button.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.communication.provider.CommunicationListProvider;
import org.evtenix.main.contact.helper.ManagerHelper;
import org.evtenix.main.sql.dao.core.CooperateProvider;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.share.cooperate.CooperateStartAgreementActivity;
import org.evtenix.main.share.cooperate.PreferDetailActivity;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 合作管理详情页
 * */
public class CooperateManagerDetailActivity_new extends Activity implements View.OnClickListener{
	/**
	 * Looked up in onCreate before loadView runs, because loadView finds the back button, the
	 * add-friend button and the title inside this bar.
	 */
	private LinearLayout titlebar;
	private CommunicationListProvider communicationListProvider;
	private TextView cooperate_detail_back;//返回
    private MainApplication application;
	/**
	 * The agreement on display. It is set either by parsing the intent JSON or by the background
	 * thread in cooperateDetailRequest. setData, the confirm request and handler case 4 read it,
	 * and it goes back to the caller on exit. It stays null when parsing fails, and then setData
	 * is skipped.
	 */
	private CooperateBean cooperateListBean;
	private TextView cooperate_detail_title;// 合作主题
	private TextView cooperate_detail_seller;// 商家
	private TextView cooperate_detail_commendernme;// 兼职
	private TextView cooperate_master_time;// 主要的推荐时间
	private TextView cooperate_master_backway;// 主要的推荐返利比例
	private TextView cooperate_secondly_time;// 次要的推荐时间
	private TextView cooperate_secondly_backway;// 次要的推荐返利比例
	private TextView cooperate_use_time;// 推荐的使用时间
	private TextView cooperate_use_backway;// 推荐的使用返利比例
	private TextView cooperate_introduce_time;// 商家推荐给推荐人的时间
	private TextView cooperate_introduce_backway;// 商家推荐给推荐人的比例
	private TextView addfriend;// 添加商家为好友
	private TextView cooperate_detail_content;// 合作介绍
	private TextView cooperate_detail_time;// 合作有效期/合作协议
	private TextView cooperate_detail_cycle;// 合作结算周期
	private TextView cooperate_detail_prolongtime;// 合作延期签署日期
	private TextView cooperate_detail_usersigntime;// 用户签署时间
	private TextView cooperate_detail_status;// 合作当前状态
	private TextView cooperate_detail_settledcount;// 合作累计结算数
	private TextView cooperate_detail_settlestatus;// 本期结算情况
	private TextView other_acontract;// 其他约定
	private TextView reg_back_btn;// 返回
	private Button change_cofirm;// 确认协议
	private TextView title;// 标题
	/**
	 * The value "2" selects the server path in getData; any other value selects the intent JSON
	 * path.
	 */
	private String topic;
	/**
	 * Chat-history row id taken from the intent; handler case 4 uses it to update that message's
	 * agreement status text.
	 */
	private String _id;
	private String cooperDetailMsg;
	private Context context;
	/**
	 * String form of the agreement status code. init sets it to "0", setData overwrites it from
	 * the bean, and a successful confirm sets it to "2".
	 */
	private String cooperate_status;
	private String cooperid;
	private int confirm_status;
	/**
	 * Read from the intent with a default of 100, which matches no branch; a value of 2 hides the
	 * confirm button.
	 */
	private int status;
	private LinearLayout special_cooperate_ll;// 专属合作协议
	private LinearLayout cooperation_clause_ll;// 合作协议条款
	private ImageView load_special_cooperate;
	/**
	 * Starts at SPECIAL_UP_STATE, which is collapsed. Being static, it is shared by every instance,
	 * and init sets it back to collapsed for each new screen.
	 */
	private static int SPECIAL_MSTATE = 1;
	private final static int SPECIAL_UP_STATE = 1;
	private final static int SPECIAL_STATE = 2;
	private LinearLayout special_cooperate_content;
	private TextView recommend_status;
	private LinearLayout discount_msg_ll;// 优惠项点击
	private LinearLayout detail_msg_ll;// 订单详情点击
	/**
	 * Offer id from the intent, kept so handler case 7 can request the offer once the agreement
	 * reply arrives.
	 */
	private String preferid;
	/**
	 * Offer details passed to both detail screens. They come from the intent JSON or from the
	 * preferential_publicity reply, so on the server path this is null until that reply is
	 * handled.
	 */
	private PreferBean preferBean;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main_tab_manager_cooperative_detail_layout);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		init();
		loadView();
		getData();
		listenerView();
		}

	/**
	 * 初始化组件
	 * */
	private void init() {
		((MainApplication)getApplication()).addActivity(this);
		cooperate_status = "0";
		// The state is static, so without this reset a new screen would take on an earlier
		// screen's expanded state, and its first tap would collapse instead of expand.
		SPECIAL_MSTATE = SPECIAL_UP_STATE;
		context = this;
		application = (MainApplication)getApplication();
		communicationListProvider = CommunicationListProvider.getInstance(context);	
	}

	

	/**
	 * 获取传递过来的数据
	 * */
	private void getData() {
		Intent intent = getIntent();
		topic = intent.getStringExtra("topic");
		_id = intent.getStringExtra("_id");
		if (topic.equals("2")) {
			cooperid = intent.getStringExtra("cooperid");
			preferid = intent.getStringExtra("preferid");
			confirm_status = intent.getIntExtra("confirm_status", 0);
			status = intent.getIntExtra("status", 100);
			// The button is hidden when CooperateProvider reports this cooperid as existing with
			// "2", or when the passed status is 2. updateStatus shows it again later if the loaded
			// status is "1".
			if (CooperateProvider.getInstance(context).isExists(cooperid, "2")) {
				change_cofirm.setVisibility(View.GONE);
			}
			if(status == 2){
				change_cofirm.setVisibility(View.GONE);
			}
			// Returns at once; the reply is handled on a background thread and continues through
			// handler code 7.
			cooperateDetailRequest(cooperid);
		} else {
			cooperDetailMsg = intent.getStringExtra("cooperdetailmsg");
			cooperateListBean = analyseCooperDetailMsgBody(cooperDetailMsg);
			// Hidden on this path. It comes back only if setData's updateStatus sees status "1".
			change_cofirm.setVisibility(View.GONE);
			if (cooperateListBean != null) {
				setData();
			}
			listenerView();
		}
	}

	/**
	 * 请求优惠信息详情
	 * */
	private void preferDetailRequest(String preferid) {
		MainApplication application = (MainApplication)getApplication();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "preferential_publicity");
		final ReIQ reIQ = new ReIQ(map,ReIQ.REQUEST,ReIQ.ReIQType.preferential);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(application.getUsername()+"@"+"chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("preferid", preferid);
		ReItem item = new ReItem(map2);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ);

		// The reply is looked up by packet id. The thread checks once at once, then sleeps 300 ms
		// between checks and stops once more than 5000 ms have passed, which is about 17 checks
		// before it gives up.
		new Thread(new Runnable() {  
			@Override  
			public void run() {  
				ReIQ packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());  
				long time = System.currentTimeMillis();  
				while (packet == null) {  
					if (System.currentTimeMillis() - time > 5000) {  
						packet = null;  
						break;  
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());  
				}
				if (packet != null) {
					Map<String, Object>packetmap = packet.getMap();
					List<ReItem> items = packet.getItems();
					if(packetmap.get("action").equals("preferential_publicity") && packetmap.get("resultCode").equals("1")){
						List<PreferBean> preferList = ManagerHelper.getPreferList(items, packetmap);
						if (preferList.size()>=1) {
							preferBean = preferList.get(0);
							// Views cannot be touched from this thread, so the result goes to the
							// main-thread handler, where case 6 stores the offer and fills the
							// screen.
							handler.sendEmptyMessage(6);
						}
					}
				}
			}  
		}).start();
		
	}

	/**
	 * 解析协议列表消息体
	 * */
	private CooperateBean analyseCooperDetailMsgBody(String cMsgBody) {
		CooperateBean result = null;
		try {
			JSONObject jsonObject = new JSONObject(cMsgBody);
			String cid = jsonObject.getString("cid");// 协议id
			String preferid = jsonObject.getString("preferid");// 优惠信息ID
			String sellerid = jsonObject.getString("sellerid");// 商家ID
			String sellername = jsonObject.getString("sellername");// 商家名称
			String prefername = jsonObject.getString("prefername");// 合作主题
			String prefertitle = jsonObject.getString("prefertitle");// 优惠信息内容标题
			String description = jsonObject.getString("description");// 优惠信息描述
			String normalprefered = jsonObject.getString("normalprefered");// 单位标价
			String address = jsonObject.getString("address");// 地址
			String agreeterms = jsonObject.getString("agreeterms");// 合作协议条款
			String price = jsonObject.getString("price");// 商品价格
			String rate = jsonObject.getString("rate");// 提成比例
			String discount = jsonObject.getString("discount");// 让利规则
			String maxicode = jsonObject.getString("maxicode");// 返利规则(JSON)
			String starttime = jsonObject.getString("starttime");// 合作开始时间
			String endtime = jsonObject.getString("endtime");// 合作结束时间
			String pstarttime = jsonObject.getString("pstarttime");// 优惠开始时间
			String pendtime = jsonObject.getString("pendtime");// 优惠结束时间
			String contactfile = jsonObject.getString("contactfile");// 凭证
			String memo = jsonObject.getString("memo");// 备注

			// The offer is built from the same JSON, so the two detail screens have data without
			// the network request used on the topic "2" path.
			preferBean = new PreferBean(Integer.valueOf(preferid), Integer.valueOf(cid), Integer.valueOf(sellerid), sellername, prefername, prefertitle, description, pstarttime, pendtime, address, agreeterms, price, rate, discount, maxicode);
			// Only the values read above go into the bean. The remaining constructor slots get
			// fixed 0, -1, 1, "" or null values.
			result = new CooperateBean(null, 0, Integer.valueOf(cid), 
					Integer.valueOf(preferid), 
					Integer.valueOf(normalprefered), 
					0, 
					sellername, 
					0, 
					"", 
					"", 
					0, 
					"", 
					starttime,
					endtime, 
					"", 
					prefertitle,  
					memo, 
					contactfile, 
					maxicode, 
					"", 
					"", 
					0, 
					"",
					1,
					0,-1, "", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析消息记录的消息体
	 * */
	public static MsgBean analyseMsgBody(String msgBody) {
		MsgBean result = new MsgBean();
		try {
			JSONObject jsonObject = new JSONObject(msgBody);
			result.setUserName(jsonObject.getString("userid"));
			result.setFrom(jsonObject.getString("from"));
			result.setMsg(jsonObject.getString("msg"));
			result.setDate(jsonObject.getString("date"));
			result.setType(jsonObject.getString("type"));
			result.setReceive(jsonObject.getString("receive"));
			result.setTime(jsonObject.getString("time"));
			result.setFilePath(jsonObject.getString("filePath"));
			if (jsonObject.getString("muc") != null) {
				result.setMuc(jsonObject.getString("muc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置传过来的数据
	 * */
	private void setData() {
		String starttime = DateUtils.TimeStamp2DateYMD(cooperateListBean.getStarttime());
		String stoptime = DateUtils.TimeStamp2DateYMD(cooperateListBean.getEndtime());
		cooperate_detail_title.setText(cooperateListBean.getTitle()); 
		cooperate_detail_seller.setText(cooperateListBean.getSellername());
		cooperate_detail_commendernme.setText(((MainApplication)getApplication()).getUsername());
		cooperate_detail_usersigntime.setText(DateUtils.TimeStamp2Date(StrUtil.doEmpty(cooperateListBean.getSubscribe())));
		// A settle cycle of 0 shows the weekly label; any other value, for example 1, shows the
		// monthly label. The settle status works the same way: 0 means unsettled, anything else
		// settled.
		cooperate_detail_cycle.setText(cooperateListBean.getSettlecycle() == 0 ? "周结算":"月结算");
		cooperate_detail_settlestatus.setText(cooperateListBean.getSettlestatus() == 0 ? "未结算":"已结算");
		cooperate_detail_settledcount.setText(cooperateListBean.getSettledcount()+"");
		cooperate_detail_prolongtime.setText(DateUtils.TimeStamp2Date(cooperateListBean.getProlongtime()));
		// An empty end date from TimeStamp2DateYMD shows the "no fixed term" label. Otherwise the
		// text is the two dates joined, such as "start 至  end".
		if (stoptime.equals("")) {
			cooperate_detail_time.setText("无固定期限");
		}else{
			cooperate_detail_time.setText(starttime + " 至  " + stoptime);
		}
		/** 0：待确认、1：已确认、2：合作中、-1：待邀请、-2：冻结中、-3：已关闭、-4：已结束 */
		cooperate_status = String.valueOf(cooperateListBean.getStatus());
		updateStatus(cooperate_status);
		
		/** 处理Code */
		try {
			// With no maxicode the method returns here, and the rebate rows, other terms and
			// recommend status keep their layout text.
			if(StrUtil.empty(cooperateListBean.getMaxicode())){
				return;
			}
			// Every key is read before any view is set, so one missing key throws JSONException
			// and leaves all the rebate rows, other terms and recommend status unchanged.
			JSONObject jsonObject = new JSONObject(cooperateListBean.getMaxicode());
			int masterbackway = jsonObject.getInt("commenderratio");// 主要的推荐返利比例
			int usebackway = jsonObject.getInt("consumerratio");// 推荐的使用返利比例
			int secondlybackway = jsonObject.getInt("recommenderratio");// 次要的推荐返利比例
			int introducebackway = jsonObject.getInt("introducerratio");// 商家推荐给推荐人的返利比例
			int masterbacktime = jsonObject.getInt("commenderterms");// 商家支付主要推荐返利到账时间
			int secondlybacktime = jsonObject.getInt("recommenderterms");// 商家支付次要推荐返利到账时间
			int usebacktime = jsonObject.getInt("consumerterms");// 消费者购买返利到账时间
			int introducebacktime = jsonObject.getInt("introducerterms");// 商家支付给推荐人返利到账时间
			String masterValue = jsonObject.getString("masterValue");// 主要推荐返利比例的值
			String secondlyValue = jsonObject.getString("secondlyValue");// 次要推荐返利比例的值
			String introduceValue = jsonObject.getString("introduceValue");// 商家推荐给推荐人的比例的值
			String useValue = jsonObject.getString("useValue");// 购买返利比例的值
			String otherMatters = jsonObject.getString("extra");
			String commendStatus = jsonObject.getString("cooperate_isopen");
			other_acontract.setText(otherMatters);
			// Any value containing "true" counts as open, so "true" and "isTrue" both give the
			// "allowed" label.
			if (commendStatus.contains("true")) {
				recommend_status.setText("允许公开推荐");
			}else {
				recommend_status.setText("不允许公开推荐");
			}
			// Each of the four rebate kinds fills one time view and one amount view from its own
			// terms code, ratio code and value.
			setTimeValue(masterbacktime,cooperate_master_time);
			setCountValue(masterbackway,cooperate_master_backway,masterValue);
			setTimeValue(secondlybacktime,cooperate_secondly_time);
			setCountValue(secondlybackway,cooperate_secondly_backway,secondlyValue);
			setTimeValue(introducebacktime,cooperate_introduce_time);
			setCountValue(introducebackway,cooperate_introduce_backway,introduceValue);
			setTimeValue(usebacktime, cooperate_use_time);
			setCountValue(usebackway, cooperate_use_backway,useValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置返利时间
	 * */
	private void setTimeValue(int backtimetype ,TextView timetv) {
		/** 结算时间：1:“随到随返（3个工作日以内）”、2:“随到随返（3个工作日以内）” */
		if (backtimetype == 1) {
			timetv.setText("随到随返（3个工作日以内）");
		}else if(backtimetype == 2){
			timetv.setText("随到随返（3个工作日以内）");
		}
	}
	
	/**
	 * 设置返利方式
	 * */
	private void setCountValue(int backwaytype ,TextView backwaytv,String backwayValue) {
		/** 结算方式：1：“无”、2:“按金额的百分比”、3:“按每单一定的金额” */
		if (backwaytype == 1) {
			backwaytv.setText("无返利");
		}else if(backwaytype == 2){
			backwaytv.setText("按金额的"+backwayValue+"%");
		}else if(backwaytype == 3){
			backwaytv.setText("按每单"+backwayValue+"元");
		}
	}

	/**
	 * 设置合作状态
	 * */
	private void updateStatus(String cooperate_status) {
		if (cooperate_status.equals("-4")) {
			cooperate_detail_status.setText("已结束");
		}else if(cooperate_status.equals("-3")){
			cooperate_detail_status.setText("已关闭");
		}else if(cooperate_status.equals("-2")){
			cooperate_detail_status.setText("冻结中");
		}else if(cooperate_status.equals("-1")){
			cooperate_detail_status.setText("待邀请");
		}else if(cooperate_status.equals("1")){
			cooperate_detail_status.setText("已确认");
			change_cofirm.setVisibility(View.VISIBLE);
			change_cofirm.setEnabled(true);
		}else if(cooperate_status.equals("2")){
			cooperate_detail_status.setText("合作中");
		}else if(cooperate_status.equals("0")){
			cooperate_detail_status.setText("待确认");
		}
	}

	/**
	 * 组件监听
	 * */
	private void listenerView() {
		special_cooperate_ll.setOnClickListener(this);// 专属合作协议点击
		cooperate_detail_back.setOnClickListener(this);// title返回
		detail_msg_ll.setOnClickListener(this);// 商品详情点击
		discount_msg_ll.setOnClickListener(this);// 优惠项点击
		cooperation_clause_ll.setOnClickListener(this);// 合作协议条款
		change_cofirm.setOnClickListener(this);// 确认协议
		reg_back_btn.setOnClickListener(this);// 返回
	}

	/**
	 * 组件创建
	 * */
	private void loadView() {
		cooperate_detail_title = (TextView) findViewById(R.id.cooperate_detail_title);
		cooperate_detail_seller = (TextView) findViewById(R.id.cooperate_detail_seller);
		cooperate_detail_commendernme = (TextView) findViewById(R.id.cooperate_detail_commendernme);
		cooperate_master_time  = (TextView) findViewById(R.id.cooperate_master_time);
		cooperate_master_backway  = (TextView) findViewById(R.id.cooperate_master_backway);
		cooperate_secondly_time  = (TextView) findViewById(R.id.cooperate_secondly_time);
		cooperate_secondly_backway  = (TextView) findViewById(R.id.cooperate_secondly_backway);
		cooperate_introduce_time  = (TextView) findViewById(R.id.cooperate_introduce_time);
		cooperate_introduce_backway  = (TextView) findViewById(R.id.cooperate_introduce_backway);
		cooperate_use_time  = (TextView) findViewById(R.id.cooperate_use_time);
		cooperate_use_backway  = (TextView) findViewById(R.id.cooperate_use_backway);
		cooperate_detail_content = (TextView) findViewById(R.id.cooperate_detail_content);
		cooperate_detail_time = (TextView) findViewById(R.id.cooperate_detail_time);
		cooperate_detail_usersigntime  = (TextView) findViewById(R.id.cooperate_detail_usersigntime);
		cooperate_detail_cycle = (TextView) findViewById(R.id.cooperate_detail_cycle);
		cooperate_detail_settlestatus = (TextView) findViewById(R.id.cooperate_detail_settlestatus);
		cooperate_detail_settledcount = (TextView) findViewById(R.id.cooperate_detail_settledcount);
		cooperate_detail_prolongtime  = (TextView) findViewById(R.id.cooperate_detail_prolongtime);
		cooperate_detail_status = (TextView) findViewById(R.id.cooperate_detail_status);
		other_acontract = (TextView) findViewById(R.id.other_acontract);
		recommend_status = (TextView) findViewById(R.id.recommend_status);
		cooperation_clause_ll = (LinearLayout) findViewById(R.id.cooperation_clause_ll);
		special_cooperate_ll = (LinearLayout) findViewById(R.id.special_cooperate_ll);
		load_special_cooperate = (ImageView) findViewById(R.id.load_special_cooperate);
		special_cooperate_content = (LinearLayout) findViewById(R.id.special_cooperate_content);
		discount_msg_ll = (LinearLayout) findViewById(R.id.discount_msg_ll);
		detail_msg_ll = (LinearLayout) findViewById(R.id.detail_msg_ll);
		// Both back fields resolve to the same reg_back_btn view, so their clicks reach onClick
		// with that id.
		cooperate_detail_back = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		change_cofirm = (Button) findViewById(R.id.change_cofirm);
	    addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
	    reg_back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
	    title = (TextView) titlebar.findViewById(R.id.title);
	    title.setText("合作详情");
		cooperate_detail_back.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		change_cofirm = (Button) findViewById(R.id.change_cofirm);
	}

	/**
	 * 请求合作信息详情
	 * */
	private void cooperateDetailRequest(String cooperid) {
		MainApplication application = (MainApplication)getApplication();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "cooperation_detail");
		final ReIQ reIQ = new ReIQ(map,ReIQ.REQUEST,ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(application.getUsername()+"@"+"chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("cooperid", cooperid);
		ReItem item = new ReItem(map2);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ);

		new Thread(new Runnable() {   
			@Override  
			public void run() {  
				ReIQ packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());  
				long time = System.currentTimeMillis();  
				while (packet == null) {  
					if (System.currentTimeMillis() - time > 5000) {  
						packet = null;  
						break;  
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());  
				}
				if (packet != null) {
					Map<String, Object> packetmap = packet.getMap();
					List<ReItem> items = packet.getItems();
					if (packetmap.get("action").equals("cooperation_detail")) {
						List<CooperateBean> cooperList = ShareParseHelper.getCooperateList(items, packetmap);
						if (cooperList.size()>=1) {
							cooperateListBean = cooperList.get(0);
							handler.sendEmptyMessage(7);
						}
					}
				}
			}  
		}).start();  
	}

	/**
	 * 合作请求
	 * */
	private void cooperateRequest(String action, final String key,String value) {
		MainApplication application = (MainApplication)getApplication();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", action);
		final ReIQ reIQ = new ReIQ(map,ReIQ.REQUEST,ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(application.getUsername()+"@"+"chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("cooperid", cooperateListBean.getCooperid());
		map2.put(key, value);
		ReItem item = new ReItem(map2);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ);

		new Thread(new Runnable() {   
			@Override  
			public void run() {  
				ReIQ packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());  
				long time = System.currentTimeMillis();  
				while (packet == null) {  
					if (System.currentTimeMillis() - time > 5000) {  
						packet = null;  
						break;  
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());  
				}
				if (packet != null) {
					Map<String, Object>packetmap = packet.getMap();
					packet.getItems();
					if(packetmap.get("action").equals("cooperation_settleaccounts") && packetmap.get("resultCode").equals("1")){
						handler.sendEmptyMessage(1);
					}else if(packetmap.get("action").equals("cooperation_prolong") && packetmap.get("resultCode").equals("1")){
						handler.sendEmptyMessage(2);
					}else if(packetmap.get("action").equals("cooperation_changestate") && packetmap.get("resultCode").equals("1")){
						handler.sendEmptyMessage(3);
					}else if(!packetmap.get("resultCode").equals("1")){
						handler.sendEmptyMessage(5);
					}
				}
			}  
		}).start();  
	}


	/**
	 * 确认合作请求
	 * */
	private void cooperateRequest() {
		MainApplication application = (MainApplication)getApplication();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "cooperation_confirm");
		final ReIQ reIQ = new ReIQ(map,ReIQ.REQUEST,ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(application.getUsername()+"@"+"chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("cooperid", cooperateListBean.getCooperid());
		map2.put("sellerid", application.getUserid());
		map2.put("commenderid", cooperateListBean.getCommenderid());
		map2.put("commendername", cooperateListBean.getCommendername());
		ReItem item = new ReItem(map2);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ);

		new Thread(new Runnable() {   
			@Override  
			public void run() {  
				ReIQ packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());  
				long time = System.currentTimeMillis();  
				while (packet == null) {  
					if (System.currentTimeMillis() - time > 5000) {  
						packet = null;  
						break;  
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());  
				}
				if (packet != null) {
					Map<String, Object>packetmap = packet.getMap();
					packet.getItems();
					// Only a successful confirm posts message 4. A failed reply or a timeout posts
					// message 5, which enables the button disabled in onClick again.
					if(packetmap.get("action").equals("cooperation_confirm") && packetmap.get("resultCode").equals("1")){
						handler.sendEmptyMessage(4);
					}else{
						handler.sendEmptyMessage(5);
					}
				}else{
					handler.sendEmptyMessage(5);
				}
			}  
		}).start();  
	}



	/**
	 * 
	 * 消息处理器
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 4:
				change_cofirm.setVisibility(View.GONE);
				Toast.makeText(context, "确认成功!", Toast.LENGTH_SHORT).show();
				cooperate_detail_status.setText("已确认");
				// The bean's status is set to 2 before the bean is inserted below, so the stored
				// copy and the bean returned on exit both carry the new status.
				cooperateListBean.setStatus(2);
				cooperate_status = "2";
				/* 更新好友的兼职状态 */
				FriendsProvider.getInstance(context).updateFriendCooperByFriendID(cooperateListBean.getSellerid(), "1");
				/* 更新协议列表状态 */
				CooperateProvider.getInstance(context).insert(cooperateListBean);
				/* 更新聊天记录中协议的状态 */
				ChatHistoryProvider.getInstance(context).updateMsgCooperateStatusById(_id, "1","兼职营销协议已确认       点击查看详情");
				break;
			case 5:
				Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
				change_cofirm.setEnabled(true);
				break;
			// The last step of the server path. The offer is stored locally first, then the
			// agreement and offer are shown.
			case 6:
				PreferProvider.getInstance(context).insert(preferBean);
				setData();
				listenerView();
				break;
			// The agreement is now in cooperateListBean; fetching the offer continues the chain,
			// which ends at case 6.
			case 7:// 请求优惠信息详情
				preferDetailRequest(preferid);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key it returns result code 1 with the current bean before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("cooperateListBean", cooperateListBean);
			// Result code 1 carries the current bean back, including the status 2 set after a
			// confirm.
			setResult(1, getIntent().putExtras(bundle));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cooperate_detail_back:// title返回
			Bundle bundle = new Bundle();
			bundle.putSerializable("cooperateListBean", cooperateListBean);
			setResult(1, getIntent().putExtras(bundle));
			finish();
			break;
		case R.id.change_cofirm:// 签署协议
			// Disabled before the request is sent, so a second tap cannot send another confirm.
			// The status becomes 2 once the server confirms.
			change_cofirm.setEnabled(false);
			cooperateRequest();
			break;
		case R.id.cooperation_clause_ll:// 合作协议
			Intent intent4 = new Intent();
			intent4.setClass(context, CooperateStartAgreementActivity.class);
			intent4.putExtra("isVisible", false);
			startActivity(intent4);
			break;
		case R.id.special_cooperate_ll:// 专属合作协议的点击触发，伸缩
			// The toggle keeps SPECIAL_MSTATE, the arrow icon and the content visibility in step.
			// Expanding shows the content and the hide icon; collapsing reverses both.
			if (SPECIAL_MSTATE == SPECIAL_UP_STATE) {
				special_cooperate_content.setVisibility(View.VISIBLE);
				load_special_cooperate.setImageResource(R.drawable.hidden_special_content);
				//进入展开状态
				SPECIAL_MSTATE = SPECIAL_STATE;
			}else if (SPECIAL_MSTATE == SPECIAL_STATE) {
				SPECIAL_MSTATE = SPECIAL_UP_STATE;
				load_special_cooperate.setImageResource(R.drawable.load_special_content);
				special_cooperate_content.setVisibility(View.GONE);
			}
			break;
		case R.id.discount_msg_ll:// 优惠项点击
			Intent intent2 = new Intent();
			intent2.setClass(context, PreferDetailActivity.class);
			// On the server path both extras are null until the replies arrive, so the detail
			// screens receive whatever has loaded so far.
			intent2.putExtra("preferBean", preferBean);
			intent2.putExtra("cooperateListBean", cooperateListBean);
			startActivity(intent2);
			break;
		case R.id.detail_msg_ll:// 订单详情点击
			Intent intent3 = new Intent();
			intent3.setClass(context, PreferDetailIntroduceActivity.class);
			intent3.putExtra("preferBean", preferBean);
			intent3.putExtra("cooperateListBean", cooperateListBean);
			startActivity(intent3);
			break;
		case R.id.reg_back_btn:// title返回
			Bundle backBundle = new Bundle();
			backBundle.putSerializable("cooperateListBean", cooperateListBean);
			setResult(1, getIntent().putExtras(backBundle));
			finish();
			break;
		default:
			break;
		}

	}
}
