/*
 * Shows the details of one cooperation agreement and lets the user confirm one that is waiting for
 * confirmation. The launching intent picks the source. When topic is "2", the cooperation is
 * fetched over XMPP; its arrival (message 7) triggers a request for the offer, and the offer's
 * arrival (message 6) stores it and renders the screen. Otherwise a JSON message body is parsed
 * locally into both beans and rendered at once. Network callbacks only post numbered messages to a
 * handler created on the main thread, which holds the activity weakly. Confirming changes the
 * status at once and keeps the previous one in confirm_prev_status, so failure (5) can restore it
 * and success (4) can persist the records.
 */
package org.evtenix.main.share.cooperate;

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
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.helper.ManagerHelper;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.self.ShareSelfFragmentTabActivity;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.CooperateProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.sql.dao.sdcard.ChatHistoryProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class CooperateManagerDetailActivity extends YSBaseActivity implements View.OnClickListener{

	
	private TextView title;//自定义标题标准
	private TextView addfriend;//推荐按钮
	private TextView reg_back_btn;//返回按钮
	private Context context;//上下文参数
	private LinearLayout titlebar;//标题栏布局
	
	private TextView cooperate_detail_title;//合作标题
	private TextView cooperate_detail_seller;//商家
	private TextView cooperate_detail_commendernme;//联系信息(推荐者)
	private TextView cooperate_master_time;//返款时间（商户返佣）
	private TextView cooperate_master_backway;//返还方式（商户返佣）
	private TextView cooperate_secondly_time;//返还时间（推荐收益者）
	private TextView cooperate_secondly_backway;//返还方式(推荐收益者)
	private TextView cooperate_introduce_time;//返还时间（自己推荐收益者）
	private TextView cooperate_introduce_backway;//返还方式(自己推荐收益者)
	private TextView cooperate_use_time;//分佣时间（商户优惠）
	private TextView cooperate_use_backway;//返佣方式方式（商户优惠）
	private TextView cooperate_detail_time;//合作期限
	private TextView cooperate_detail_usersigntime;//用户签约时间
	private TextView cooperate_detail_status;//合作状态
	private TextView other_acontract;//其他约定
	
	private TextView recommend_status;//推荐状态
	private LinearLayout cooperation_clause_ll;//合作条款
	
	private LinearLayout special_cooperate_ll;//特殊优惠合作
	private ImageView load_special_cooperate;//特殊优惠合作右箭头
	private LinearLayout special_cooperate_content;//特殊优惠的内容
	private LinearLayout discount_msg_ll;//优惠信息
	private LinearLayout detail_msg_ll;//详细资料
	
	private Button change_cofirm;
	/**
	 * String form of the numeric cooperation status fed to updateStatus; starts as "0" and is set
	 * from the bean in setData or changed by a confirm tap.
	 */
	private String cooperate_status;
	private CooperateBean cooperateListBean;
	private PreferBean preferBean;
	
	private String cooperDetailMsg;//传递过来的合作详情消息体
	private int confirm_status;//传递过来的确认状态
	private String confirm_prev_status;//确认请求发出前的状态，请求结束后为null
	
	private String mPageName = CooperateManagerDetailActivity.class.getSimpleName();
	
	/**
	 * Created during construction, so messages are handled on the main thread; handleMessage acts
	 * on codes 4, 5, 6 and 7.
	 */
	private final Handler mHandler = new CustomHandler(CooperateManagerDetailActivity.this);
	
	/**
	 * Intent extras: topic picks the loading path, _id is the chat-history row updated on confirm,
	 * and status defaults to 100 when absent.
	 */
	private String topic;
	private String _id;
	private String cooperid;
	private String preferid;
	private int status;

	/**
	 * The two states of the collapsible special-offer section, toggled in onClick.
	 */
	private static final int SPECIAL_UP_STATE = 1 ;
	private static final int SPECIAL_STATE = 2 ;
	/**
	 * Static, but reset to collapsed in init so each new screen matches its collapsed layout.
	 */
	private static int SPECIAL_MSTATE  = SPECIAL_UP_STATE ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_manager_cooperative_detail_layout);
		
		// init must run first so the static toggle is collapsed; loadView must come before
		// getData, because getData and setData write to the views it looks up.
		init();
		loadView();
		getData();
		
		listenerView();
	}
	
	private void init() {
		cooperate_status="0";
		SPECIAL_MSTATE = SPECIAL_UP_STATE;
		context=CooperateManagerDetailActivity.this;
	}

	/**
	 * Requires a non-null topic extra, since it is compared with equals before any check.
	 */
	private void getData() {
		//得到intent的数据
		Intent intent=getIntent();
		topic=intent.getStringExtra("topic");
		_id=intent.getStringExtra("_id");
		
		if (topic.equals("2")) {
			cooperid=intent.getStringExtra("cooperid");
			preferid=intent.getStringExtra("preferid");
			confirm_status=intent.getIntExtra("confirm_status", 0);
			status=intent.getIntExtra("status", 100);
			if (confirm_status!=0) {
				
			}
			// Hides the confirm button before any network reply when this cooperation is already
			// stored locally under "2" or the status extra is 2.
			if (CooperateProvider.getInstance(context).isExists(cooperid, "2")||status==2) {
				change_cofirm.setVisibility(View.GONE);
			}
			// Asynchronous; the views are filled only after messages 7 and then 6 arrive, and stay
			// at layout defaults if either reply fails or is empty.
			cooperateDetailRequest(cooperid);
		}else {
			// Local path: the body is parsed here and no request is sent.
			cooperDetailMsg=intent.getStringExtra("cooperdetailmsg");
			cooperateListBean=analyseCooperDetailMsgBody(cooperDetailMsg);
			
			// Hidden unconditionally; the parsed bean has status -1, and updateStatus leaves the
			// button alone for "-1", so it stays hidden.
			change_cofirm.setVisibility(View.GONE);
			// A failed parse returns null, so nothing is rendered and the views keep their layout
			// defaults.
			if (cooperateListBean != null) {
				setData();
			}
		}
	}

	private void loadView() {
		titlebar=(LinearLayout)findViewById(R.id.titlebar);

		
		cooperate_detail_title=(TextView)findViewById(R.id.cooperate_detail_title);
		cooperate_detail_seller=(TextView)findViewById(R.id.cooperate_detail_seller);
		cooperate_detail_commendernme=(TextView)findViewById(R.id.cooperate_detail_commendernme);
		
		cooperate_master_time=(TextView)findViewById(R.id.cooperate_master_time);
		cooperate_master_backway=(TextView)findViewById(R.id.cooperate_master_backway);
		cooperate_secondly_time=(TextView)findViewById(R.id.cooperate_secondly_time);
		cooperate_secondly_backway=(TextView)findViewById(R.id.cooperate_secondly_backway);
		cooperate_introduce_time=(TextView)findViewById(R.id.cooperate_introduce_time);
		cooperate_introduce_backway=(TextView)findViewById(R.id.cooperate_introduce_backway);
		cooperate_use_time=(TextView)findViewById(R.id.cooperate_use_time);
		cooperate_use_backway=(TextView)findViewById(R.id.cooperate_use_backway);
		
		cooperate_detail_time=(TextView)findViewById(R.id.cooperate_detail_time);
		cooperate_detail_usersigntime=(TextView)findViewById(R.id.cooperate_detail_usersigntime);
		cooperate_detail_status=(TextView)findViewById(R.id.cooperate_detail_status);
		other_acontract=(TextView)findViewById(R.id.other_acontract);
		recommend_status=(TextView)findViewById(R.id.recommend_status);
		
		cooperation_clause_ll=(LinearLayout)findViewById(R.id.cooperation_clause_ll);
		special_cooperate_ll=(LinearLayout)findViewById(R.id.special_cooperate_ll);
		load_special_cooperate=(ImageView)findViewById(R.id.load_special_cooperate);
		special_cooperate_content=(LinearLayout)findViewById(R.id.special_cooperate_content);
		
		
		discount_msg_ll=(LinearLayout)findViewById(R.id.discount_msg_ll);
		detail_msg_ll=(LinearLayout)findViewById(R.id.detail_msg_ll);
		
		// Title-bar buttons are looked up inside titlebar. addfriend starts hidden; updateStatus
		// shows it for statuses 1 and 2.
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		reg_back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);

		title=(TextView) titlebar.findViewById(R.id.title);
		title.setText("合作详情");
		addfriend.setText("推荐");
		addfriend.setVisibility(View.GONE);
		reg_back_btn.setVisibility(View.VISIBLE);
		
		change_cofirm=(Button)findViewById(R.id.change_cofirm);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent page tracking; the start here pairs with the end in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Sends a GET IQ with action preferential_publicity and one item holding preferid; the reply
	 * is read in the listener callback.
	 */
	private void preferDetailRequest(String preferid) {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("action", "preferential_publicity");
		ReIQ iq=new ReIQ(map, "request", ReIQ.ReIQType.preferential);
		iq.setTo("server@chat-host.example");
		iq.setFrom(MainApplication.getUsername()+"@chat-host.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> item=new HashMap<String, Object>();
		item.put("preferid", preferid);
		ReItem reItem=new ReItem(item);
		iq.addItem(reItem);
		XmppConnectionManager.getInstance().doSend(iq, new onPacketListener(iq){
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "preferential_publicity")) {
					// Only the first offer in the reply is kept. An empty list or a reply that
					// StrUtil.onSuccess rejects posts nothing, so the screen is not rendered.
					List<PreferBean> beans = ManagerHelper.getPreferList(resultItems, resultMap);
					if (beans.size() >= 1) {
						// The field is assigned before message 6 is posted, so the handler sees
						// the new offer when it stores and renders it.
						preferBean = beans.get(0);
						mHandler.sendEmptyMessage(6);//优惠详情已获取
					}
				} 
			}
		});
	}

	/**
	 * Builds the offer into the preferBean field and returns the cooperation bean. It returns null
	 * on malformed JSON, a missing or non-numeric id field, or a NullPointerException. preferBean is assigned before its integer
	 * fields are parsed, so a failure can leave it partly filled.
	 */
	private CooperateBean analyseCooperDetailMsgBody(String jsonStr) {
		CooperateBean bean = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String cid=StrUtil.dealJson(jsonObject, "cid");
			String preferid=StrUtil.dealJson(jsonObject, "preferid");
			String sellerid=StrUtil.dealJson(jsonObject, "sellerid");
			String sellername=StrUtil.dealJson(jsonObject, "sellername");
			String prefername=StrUtil.dealJson(jsonObject, "prefername");
			String prefertitle=StrUtil.dealJson(jsonObject, "prefertitle");
			String description=StrUtil.dealJson(jsonObject, "description");
			String normalprefered=StrUtil.dealJson(jsonObject, "normalprefered");
			String address=StrUtil.dealJson(jsonObject, "address");
			String agreeterms=StrUtil.dealJson(jsonObject, "agreeterms");
			String price=StrUtil.dealJson(jsonObject, "price");
			String rate=StrUtil.dealJson(jsonObject, "rate");
			String discount=StrUtil.dealJson(jsonObject, "discount");
			String maxicode=StrUtil.dealJson(jsonObject, "maxicode");
			String starttime =StrUtil.dealJson(jsonObject, "starttime");
			String endtime =StrUtil.dealJson(jsonObject, "endtime");
			String pstarttime =StrUtil.dealJson(jsonObject, "pstarttime");
			String pendtime =StrUtil.dealJson(jsonObject, "pendtime");
			String contactfile=StrUtil.dealJson(jsonObject, "contactfile");
			String memo=StrUtil.dealJson(jsonObject, "memo");
			
			preferBean = new PreferBean();
			preferBean.setPreferid(Integer.valueOf(preferid));
			preferBean.setCid(Integer.valueOf(cid));
			preferBean.setSellerid(Integer.valueOf(sellerid));
			preferBean.setSellername(sellername);
			preferBean.setPrefername(prefername);
			preferBean.setPrefertitle(prefertitle);
			preferBean.setDescription(description);
			// The offer takes its dates from pstarttime and pendtime, while the cooperation bean
			// below uses starttime and endtime.
			preferBean.setStarttime(pstarttime);
			preferBean.setEndtime(pendtime);
			preferBean.setAddress(address);
			preferBean.setAgreeterms(agreeterms);
			preferBean.setPrice(price);
			preferBean.setRate(rate);
			preferBean.setDiscount(discount);
			preferBean.setMaxicode(maxicode);
			
			
			// The message carries no cooperation id, seller id, recommender or settlement data, so
			// these get fixed zero or empty values; cooperid is therefore 0 on this path.
			bean= new CooperateBean();
			bean.setCid(Integer.valueOf(cid));
			bean.setCooperid(0);
			bean.setPreferid(Integer.valueOf(preferid));
			// A non-numeric normalprefered throws NumberFormatException here and the method
			// returns null after preferBean was already filled.
			bean.setNormalprefered(Integer.valueOf(normalprefered));
			bean.setSellerid(0);
			bean.setSellername(sellername);
			bean.setAdditional("");
			bean.setSettleamount(0);
			
			bean.setCommenderid(0);
			bean.setCommendername("");
			bean.setSigntime("");
			bean.setInvitecount(0);
			bean.setSubscribe("");
			bean.setStarttime(starttime);
			bean.setEndtime(endtime);
			bean.setProlongtime("");
			bean.setTitle(prefertitle);
			bean.setMemo(memo);
			bean.setContactfile(contactfile);
			bean.setMaxicode(maxicode);
			bean.setQRcode("");
			bean.setPrefercode("");
			bean.setSettlecycle(0);
			bean.setSettletime("");
			bean.setSettlestatus(1);
			bean.setSettledcount(0);
			
			// Status -1 is shown by updateStatus as "待邀请".
			bean.setStatus(-1);
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return bean;
	}
	// 获取消息体
	public static MsgBean analyseMsgBody(String jsonStr) {
		MsgBean msg = new MsgBean();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			msg.setUserName(StrUtil.dealJson(jsonObject, "userid"));
			msg.setFrom(StrUtil.dealJson(jsonObject, "from"));
			msg.setMsg(StrUtil.dealJson(jsonObject, "msg"));
			msg.setDate(StrUtil.dealJson(jsonObject, "date"));
			msg.setType(StrUtil.dealJson(jsonObject, "type"));
			msg.setReceive(StrUtil.dealJson(jsonObject, "receive"));
			msg.setTime(StrUtil.dealJson(jsonObject, "time"));
			msg.setFilePath(StrUtil.dealJson(jsonObject, "filePath"));
			// muc is copied only when present, so the bean keeps its own default otherwise.
			if (StrUtil.dealJson(jsonObject, "muc") != null) {
				msg.setMuc(StrUtil.dealJson(jsonObject, "muc"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return msg;

	}
	/**
	 * Requires cooperateListBean to be non-null; both callers check it, either directly or by
	 * posting message 6 only after a bean was stored.
	 */
	private void setData() {
		String starttime=DateUtils.TimeStamp2DateYMD(cooperateListBean.getStarttime());
		String stoptime=DateUtils.TimeStamp2DateYMD(cooperateListBean.getEndtime());
		
		cooperate_detail_title.setText(cooperateListBean.getTitle());
		
		// Shows the seller under the friend's display name when the seller name matches a stored
		// contact, and the raw seller name otherwise.
		FriendBean bean=FriendsProvider.getInstance(context).getContactByName(cooperateListBean.getSellername());

		if (bean!=null) {
			cooperate_detail_seller.setText(UserHelper.ShowFriendName(bean));
		}else {
			cooperate_detail_seller.setText(cooperateListBean.getSellername());
		}
		
		// The recommender line always shows the current user, as "自己(username)".
		cooperate_detail_commendernme.setText("自己"+"("+MainApplication.getUsername()+")");
		
		cooperate_detail_usersigntime.setText(DateUtils.TimeStamp2Date(cooperateListBean.getSubscribe()));
		
		// An end time that converts to an empty string means no fixed term. Otherwise both dates
		// are joined, for example "start 至  end".
		if(stoptime.equals("")){
			cooperate_detail_time.setText("无固定期限");
		}else {
		cooperate_detail_time.setText(starttime+" 至  "+stoptime);
		}
		// For example status -1 becomes "-1", which updateStatus shows as "待邀请".
		cooperate_status=String.valueOf(cooperateListBean.getStatus());
		updateStatus(cooperate_status);
		
		try {
			// maxicode is a JSON object holding a return type, a time type and a value for each of
			// four parties, plus extra and cooperate_isopen. Every key is read before any view is
			// written, so one missing key throws and leaves all of these views unchanged.
			if (!StrUtil.isEmpty(cooperateListBean.getMaxicode())) {
				JSONObject object = new JSONObject(cooperateListBean.getMaxicode());
				//选择的返还方式
				int masterbackway=object.getInt("commenderratio");
				int usebackway=object.getInt("consumerratio");
				int secondlybackway=object.getInt("recommenderratio");
				int introducebackway=object.getInt("introducerratio");
				
				//选择的返还时间
				int masterbacktime=object.getInt("commenderterms");
				int secondlybacktime=object.getInt("recommenderterms");
				int usebacktime=object.getInt("consumerterms");
				int introducebacktime=object.getInt("introducerterms");
				
				//需要的数值
				String masterValue=object.getString("masterValue");
				String secondlyValue=object.getString("secondlyValue");
				String introduceValue=object.getString("introduceValue");
				String useValue=object.getString("useValue");
				
				String otherMatters= object.getString("extra");
				
				String  commendStatus=object.getString("cooperate_isopen");
				
				other_acontract.setText(otherMatters);
				// Matched by substring, so any value containing "true" counts as open.
				if (commendStatus.contains("true")) {
					recommend_status.setText("允许公开推荐");
				}else {
					recommend_status.setText("不允许公开推荐");
				}
				
				//商户返佣
				setTimeValue(masterbacktime, cooperate_master_time);
				setCountValue(masterbackway, cooperate_master_backway,masterValue);
				//推荐收益者
				setTimeValue(secondlybacktime, cooperate_secondly_time);
				setCountValue(secondlybackway, cooperate_secondly_backway,secondlyValue);
				
				//自己推荐收益
				setTimeValue(introducebacktime, cooperate_introduce_time);
				setCountValue(introducebackway, cooperate_introduce_backway,introduceValue);
				//商户优惠
				setTimeValue(usebacktime, cooperate_use_time);
				setCountValue(usebackway, cooperate_use_backway,useValue);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
     }

	/**
	 * Codes 1 and 2 both set the same text; any other code leaves the view unchanged.
	 */
	private void setTimeValue(int backtimetype, TextView view) {
		if (backtimetype==1) {
			view.setText("随到随返（3个工作日以内）");
		}else if(backtimetype==2){
			view.setText("随到随返（3个工作日以内）");
		}
	}
	/**
	 * Formats the return amount from its type: 1 means no rebate, 2 a percentage (value "5" gives
	 * "按金额的5%"), 3 a fixed sum per order (value "5" gives "按每单5元"). Other types leave the view
	 * unchanged.
	 */
	private void setCountValue(int backwaytype, TextView view ,String backway) {
		if (backwaytype==1) {
			view.setText("无返利");
		}else if(backwaytype==2){
			view.setText("按金额的"+backway+"%");
		}else if(backwaytype==3){
			view.setText("按每单"+backway+"元");
		}
	}
	private void updateStatus(String cooperate_status) {
		/*
		 * -4-已结束， -3-已关闭, -2-冻结中, -1-待邀请, 0-待确认,
		 * 1-已确认, 2-合作中
		 */
		if (cooperate_status.equals("-4")) {
			// The button is shown only for "0". "-1" leaves its visibility untouched, and unknown
			// codes change nothing. addfriend is shown for 1 and 2 but never hidden here, which is
			// why the failure case hides it explicitly.
			cooperate_detail_status.setText("已结束");
			change_cofirm.setVisibility(View.GONE);
			
		} else if (cooperate_status.equals("-3")) {
			cooperate_detail_status.setText("已关闭");
			change_cofirm.setVisibility(View.GONE);
		} else if (cooperate_status.equals("-2")) {
			cooperate_detail_status.setText("冻结中");
			change_cofirm.setVisibility(View.GONE);
		} else if (cooperate_status.equals("-1")) {
			cooperate_detail_status.setText("待邀请");
		} else if (cooperate_status.equals("1")) {
			cooperate_detail_status.setText("已确认");
			change_cofirm.setVisibility(View.GONE);
			addfriend.setVisibility(View.VISIBLE);
		} else if (cooperate_status.equals("2")) {
			cooperate_detail_status.setText("合作中");
			addfriend.setVisibility(View.VISIBLE);
			change_cofirm.setVisibility(View.GONE);
		} else if (cooperate_status.equals("0")) {
			cooperate_detail_status.setText("待确认");
			change_cofirm.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called from onCreate and again after the offer loads; setOnClickListener replaces the
	 * earlier listener, so the second call registers nothing twice.
	 */
	private void listenerView() {
		special_cooperate_ll.setOnClickListener(this);
		detail_msg_ll.setOnClickListener(this);
		discount_msg_ll.setOnClickListener(this);
		cooperation_clause_ll.setOnClickListener(this);
		change_cofirm.setOnClickListener(this);
		reg_back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);
	}
	/**
	 * 合作详情
	 * @param cooperid
	 */
	private void cooperateDetailRequest(String cooperid) {
		// Sends a GET IQ with action cooperation_detail and the cooperid; the callback only stores
		// the bean and posts, so no view is touched off the main thread.
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("action", "cooperation_detail");
		ReIQ iq=new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
		iq.setTo("server@chat-host.example");
		iq.setFrom(MainApplication.getUsername()+"@chat-host.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> item=new HashMap<String, Object>();
		item.put("cooperid", cooperid);
		ReItem reItem=new ReItem(item);
		iq.addItem(reItem);
		
		XmppConnectionManager.getInstance().doSend(iq,
				new onPacketListener(iq) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						
						if (StrUtil.onSuccess(resultMap, "cooperation_detail")) {
							List<CooperateBean> beans = ShareParseHelper
									.getCooperateList(resultItems, resultMap);
							// Only the first cooperation is kept. Message 7 then chains the offer
							// request, so the offer always arrives after the cooperation.
							if (beans.size() >= 1) {
								cooperateListBean = beans.get(0);
								mHandler.sendEmptyMessage(7);//合作详情已获取
							}
						} 
						
					}

				});
	}
	
	/**
	 * 合作操作请求
	 */
	protected void cooperateRequest(String action,String key,String value) {
		// Without a loaded cooperation nothing is sent and the failure message is posted instead.
		if (cooperateListBean == null) {
			mHandler.sendEmptyMessage(5);
			return;
		}
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("action", action);
		ReIQ iq=new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
		iq.setTo("server@chat-host.example");
		iq.setFrom(MainApplication.getUsername()+"@chat-host.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> item=new HashMap<String, Object>();
		item.put("cooperid", cooperateListBean.getCooperid());
		item.put(key, value);
		ReItem reItem=new ReItem(item);
		iq.addItem(reItem);
		
		XmppConnectionManager.getInstance().doSend(iq,
				new onPacketListener(iq) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						// The reply is matched against each action name in turn and mapped to
						// codes 1, 2 or 3. Other replies post failure only when resultCode is not
						// "1".
						if (StrUtil.onSuccess(resultMap, "cooperation_settleaccounts")) {
							mHandler.sendEmptyMessage(1);
						} else if(StrUtil.onSuccess(resultMap,
								"cooperation_prolong")) {
							mHandler.sendEmptyMessage(2);
						}else if(StrUtil.onSuccess(resultMap,
								"cooperation_changestate")){
							mHandler.sendEmptyMessage(3);
						}else {
							if (!resultMap.get("resultCode").equals("1")) {
								mHandler.sendEmptyMessage(5);
							}
						}
					}

				});
	}
	/**
	 * 确认合作
	 */
	private void cooperateRequest() {
		// Same guard as the other request: with no bean, failure (5) is posted. That restores the
		// earlier status, because onClick records it before calling here.
		if (cooperateListBean == null) {
			mHandler.sendEmptyMessage(5);
			return;
		}
		MainApplication app = MainApplication.getInstance();
		
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("action", "cooperation_confirm");
		ReIQ iq=new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
		iq.setTo("server@chat-host.example");
		iq.setFrom(MainApplication.getUsername()+"@chat-host.example");
		iq.setType(IQ.Type.GET);
		Map<String, Object> item=new HashMap<String, Object>();
		item.put("cooperid", cooperateListBean.getCooperid());
		// The current user's id is sent as sellerid; the recommender id and name come from the
		// loaded bean.
		item.put("sellerid", app.getUserid());
		item.put("commenderid", cooperateListBean.getCommenderid());
		item.put("commendername", cooperateListBean.getCommendername());
		ReItem reItem=new ReItem(item);
		iq.addItem(reItem);
		
		XmppConnectionManager.getInstance().doSend(iq,
				new onPacketListener(iq) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						// Any reply other than a successful cooperation_confirm is treated as
						// failure, so the UI always leaves the pending state.
						if (StrUtil.onSuccess(resultMap, "cooperation_confirm")) {
							mHandler.sendEmptyMessage(4);//确认成功
						} else {
							mHandler.sendEmptyMessage(5);
						}
					}

				});
	}
	
	/**************************************** 自定义handler部分 ************************************/

	private static class CustomHandler extends Handler {

		/**
		 * Held weakly so queued messages do not keep a finished activity alive; messages arriving
		 * after it is collected are dropped.
		 */
		private WeakReference<CooperateManagerDetailActivity> mActivity;

		public CustomHandler(CooperateManagerDetailActivity activity) {
			mActivity = new WeakReference<CooperateManagerDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling, any other queued messages with the same code are removed, so
				// duplicate replies are processed once.
				mActivity.get().remove(msg);
			}
		}

	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 7://合作详情已获取，继续请求优惠详情
			// Uses the preferid from the intent, not the one in the fetched cooperation.
			preferDetailRequest(preferid);
			break;
		case 6://优惠详情已获取
			// The offer is stored locally before rendering; setData then reads only
			// cooperateListBean.
			PreferProvider.getInstance(context).insert(preferBean);
			setData();
			listenerView();
			break;
		case 4:{//确认成功
				// Cleared first, so a later failure message no longer rolls this confirmation
				// back.
				confirm_prev_status = null;
				change_cofirm.setVisibility(View.GONE);
				Toast.makeText(context, "确认成功!", Toast.LENGTH_SHORT).show();
				cooperate_detail_status.setText("已确认");
				cooperateListBean.setStatus(2);
				
				// Marks the seller's friend entry as cooperating ("1"), stores the bean locally,
				// and rewrites the originating chat message (_id) with status "1" and a
				// confirmation text.
				FriendsProvider.getInstance(context).updateFriendCooperByFriendID(cooperateListBean.getSellerid(),"1");
				CooperateProvider.getInstance(context).insert(cooperateListBean);
				ChatHistoryProvider.getInstance(context).updateMsgCooperateStatusById(_id, "1","合作推广协议已确认       点击查看详情");
				}
			break;
		case 5://操作失败
			Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
			// Rolls back only while a confirm is in flight. Example: status "0", tap confirm gives
			// "2" (合作中); failure restores "0", so the label is 待确认 again, the button is visible
			// and enabled, and addfriend is hidden again.
			if (confirm_prev_status != null) {
				cooperate_status = confirm_prev_status;
				confirm_prev_status = null;
				if (cooperateListBean != null) {
					// The restored string always came from String.valueOf of an int or the initial
					// "0", so it parses back cleanly.
					cooperateListBean.setStatus(Integer.valueOf(cooperate_status));
				}
				updateStatus(cooperate_status);
				addfriend.setVisibility(View.GONE);
				change_cofirm.setVisibility(View.VISIBLE);
				change_cofirm.setEnabled(true);
			}
			break;
		default:
			break;

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_cofirm:
			// Disabled until success hides it or failure re-enables it, so a second tap cannot
			// send a duplicate request.
			change_cofirm.setEnabled(false);
			// The previous status must be saved before the request, because a missing bean makes
			// cooperateRequest post failure right away.
			confirm_prev_status = cooperate_status;
			cooperate_status="2";//更改状态为合作中
			updateStatus(cooperate_status);
			cooperateRequest();//发送确认请求
			if (cooperateListBean != null) {
				cooperateListBean.setStatus(2);
			}
			
			break;
		case R.id.cooperation_clause_ll://合作条款
			Intent intent4=new Intent();
			intent4.setClass(context, CooperateStartAgreementActivity.class);
			intent4.putExtra("isVisible", false);
			startActivity(intent4);
			break;
		case R.id.special_cooperate_ll://特殊合作
			// The state is static, but init resets it, so every new screen starts collapsed.
			if (SPECIAL_MSTATE==SPECIAL_UP_STATE) {
				special_cooperate_content.setVisibility(View.VISIBLE);
				load_special_cooperate.setImageResource(R.drawable.hidden_special_content);
				SPECIAL_MSTATE =SPECIAL_STATE;
			}else if (SPECIAL_MSTATE==SPECIAL_STATE) {
				SPECIAL_MSTATE =SPECIAL_UP_STATE;
				load_special_cooperate.setImageResource(R.drawable.load_special_content);
				special_cooperate_content.setVisibility(View.GONE);
			}
			break;
		case R.id.discount_msg_ll://优惠信息
			Intent intent2=new Intent();
			intent2.setClass(context, CooperatePreferDetailActivity.class);
			// Both beans travel as intent extras; preferBean is still null if the offer has not
			// loaded yet.
			intent2.putExtra("preferBean", preferBean);
			intent2.putExtra("cooperateListBean", cooperateListBean);
			startActivity(intent2);
			break;
		case R.id.detail_msg_ll://详细介绍
			Intent intent3=new Intent();
			intent3.setClass(context, CooperateIntroduceActivity.class);
			intent3.putExtra("preferBean", preferBean);
			intent3.putExtra("cooperateListBean", cooperateListBean);
			startActivity(intent3);
			break;
		// Opens the share screen with a bundle under "from_share" holding frommodify 1, cid and
		// cooperid from the loaded bean.
		case R.id.addfriend_btn://推广按钮
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("frommodify", 1);
			bundle.putInt("cid", cooperateListBean.getCid());
			bundle.putInt("cooperid", cooperateListBean.getCooperid());
			intent.putExtra("from_share", bundle);
			intent.setClass(context, ShareSelfFragmentTabActivity.class);
			startActivity(intent);
			break;
		case R.id.reg_back_btn_custom://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Back returns the current bean with result code 1 and finishes. Other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// The bean, possibly null, is added to the launching intent's extras and returned as the
		// result.
		Bundle bundle = new Bundle();
		bundle.putSerializable("cooperateListBean", cooperateListBean);
		setResult(1, getIntent().putExtras(bundle));
		finish();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Drops every pending message so no reply is handled after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Removes queued messages with the same code as the one just handled; called by CustomHandler
	 * after each delivery.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}


}
