/*
 * Shows the user's gift balances, lets them choose how many of each to cash in, and submits the
 * exchange. Loading is a two-step chain through one Handler: the gift-type reply (what 8) fills
 * typeList and then requests balances. The balance reply (what 11) keeps only types with a
 * positive balance and binds them to the list. Row listeners keep each type's chosen number, the
 * float total in gift_money_text and the tradeDesc summary in step. The pay button opens
 * GiftPayActivity, whose paypwd result drives exchangeGifts, and the server's reply codes come
 * back to handleMessage.
 */
package org.evtenix.main.self.giftaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.bean.Accounttype;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class GiftCheckActivity extends YSBaseActivity implements OnClickListener {
	/**
	 * Request code for the GiftPayActivity launch; onActivityResult acts only on this code.
	 */
	private static final int PAYRETURN=0x006f;
	private String mPageName = GiftCheckActivity.class.getSimpleName();
	private MainApplication application;
	private Context context;
	private LinearLayout progress;
	private GiftGridView adapter;
	private TextView gift_money_text;
	private ListView gift_list;
	/**
	 * Filled by the what-8 reply and filtered in place by the what-11 reply; the adapter holds
	 * this same list object, so quantities set in rows are what the total and exchangeGifts read.
	 */
	private List<Accounttype> typeList;
	private Button cashpay_btn;
	private LinearLayout change_cash_ll;
	private TextView no_message_show;
	private LinearLayout no_message_ll;
	private TextView back_btn;
	private TextView addfriend;
	private LinearLayout titlebar;
	private TextView title;
	private LinearLayout netremind_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_giftaccount_giftcheck);
		titlebar=(LinearLayout)findViewById(R.id.titlebar);
		init();
		getAccounttype();
	}
	private void init(){
		application=MainApplication.getInstance();
		context = this;
		progress = (LinearLayout) findViewById(R.id.progressbar_linear);
		gift_money_text=(TextView)findViewById(R.id.gift_money_text);
		cashpay_btn=(Button)findViewById(R.id.cashpay_btn);
		cashpay_btn.setOnClickListener(this);
		no_message_ll=(LinearLayout)findViewById(R.id.no_message_ll);
		no_message_show=(TextView)findViewById(R.id.no_message_show);
		gift_list=(ListView)findViewById(R.id.gift_list);
		change_cash_ll=(LinearLayout)findViewById(R.id.change_cash_ll);
		change_cash_ll.setVisibility(View.GONE);
		typeList=new ArrayList<Accounttype>();
		
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("礼品兑现");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);
		netremind_ll=(LinearLayout)findViewById(R.id.netremind_ll);
		netremind_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);				
			}
		});
	}
	

	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
		// Checked on every resume, so the network reminder bar reflects the XMPP login state each
		// time the page returns to the foreground.
		if(XmppConnectionManager.getConnection(context).isAuthenticated()){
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

	//获取礼品
	private void getAccounttype(){
		// Without an authenticated connection nothing is requested, so the progress bar stays
		// hidden and the list stays empty.
		if(XmppConnectionManager.getConnection(context).isAuthenticated()){
			progress.setVisibility(View.VISIBLE);
			AccountHelper helper=new AccountHelper(this);
			helper.getAccountType(mHandler);
		}
	}
	
	//获取余额
		private void getBalance(){
			AccountHelper helper=new AccountHelper(context);
			helper.getAccountBalanceByUid(application.getUserid(), mHandler);
		}
						
	/**
	 * Receives every reply the helpers post to mHandler; each branch that ends a request hides the
	 * progress bar.
	 */
	public void handleMessage(Message msg) {
	
	   switch(msg.what){
	   //交易出错
	   case -13:
		   progress.setVisibility(View.GONE);
		   Intent errorIntent=new Intent();
		   errorIntent.setClass(context, GiftTransactionError.class);
		   startActivity(errorIntent);
		   break;
	   //兑现结果
	   case 2:
		   ReIQ payiq=(ReIQ)msg.obj;
		   // "1".equals keeps a missing resultCode from throwing; any value other than "1" shows
		   // the failure toast.
		   if("1".equals(payiq.getMap().get("resultCode"))){
			   Toast.makeText(context, "亲：兑现成功！", Toast.LENGTH_SHORT).show();
		   }else{
			   Toast.makeText(context, "亲：兑现失败，请重试！", Toast.LENGTH_SHORT).show();
		   }
		   progress.setVisibility(View.GONE);
		   break;
	   case 5:
		   progress.setVisibility(View.GONE);
		   break;
		   //获取礼品
	   case 8:
		    // Each item's id and typevalue must be decimal strings, because parseInt throws
		    // otherwise; id 1 is skipped and never reaches typeList.
		    List<ReItem> items = (List<ReItem>) msg.obj;
			if(items.size()!=0){
			  for (ReItem item : items) {
				    Accounttype accounttype=new Accounttype();
				  	int id=Integer.parseInt((String) item.getMap().get("id"));
				  	  if(id!=1){
					  	accounttype.setId(id);
					  	accounttype.setTypename((String) item.getMap().get("typename"));
					  	accounttype.setTypevalue(Integer.parseInt((String) item.getMap().get("typevalue")));
					  	accounttype.setCurrency((String) item.getMap().get("currency"));
					  	accounttype.setDescription((String)item.getMap().get("description"));
					  	typeList.add(accounttype);
				  	  }
				    }
			}
		   // The balance request is chained here, so case 11 always runs against the types just
		   // collected, even when none arrived.
		   getBalance();
		   break;
	   //获取余额，只保留余额大于0的礼品
	   case 11:
		   // The outer loop keeps typeList's order. A type survives only if some balance entry
		   // with the same accounttype has an amount above zero, so "0.00" or a negative amount
		   // drops it. If two positive entries match one type, that object is added twice and
		   // holds the later amount.
		   List<ReItem> balanceItems = (List<ReItem>) msg.obj;
		   List<Accounttype> tempList=new ArrayList<Accounttype>();
		   tempList.addAll(typeList);
		   typeList.clear();
		   for(int i=0;i<tempList.size();i++){
			   for (ReItem item : balanceItems) {
				    Map<String, Object> itemAttribute=item.getMap();
				    // String.valueOf lets the accounttype value be either a String or a number,
				    // provided its text is a decimal integer.
				    int accounttype=Integer.valueOf(String.valueOf(itemAttribute.get("accounttype")));
				    if(accounttype==tempList.get(i).getId()){
				    	BigDecimal amount=new BigDecimal(itemAttribute.get("amount").toString());
				    	if(amount.compareTo(new BigDecimal(0))>0){
				    		tempList.get(i).setAmount(new BigDecimal(itemAttribute.get("amount").toString()));
						    typeList.add(tempList.get(i));
							   }
			          }
			    }
		   }
		  // A new adapter is built on each balance reply, bound to the same typeList object.
		  adapter=new GiftGridView(context, typeList);
		  gift_list.setAdapter(adapter);
		  if(typeList.size()>0){
		      change_cash_ll.setVisibility(View.VISIBLE);
		  }else{
			   no_message_ll.setVisibility(View.VISIBLE);
			   no_message_show.setText("你没有可兑现的礼品哦");
		  }
		  progress.setVisibility(View.GONE);
		 break;
	   //兑现成功
	   case 13:
				 progress.setVisibility(View.GONE);
			   Intent succesIntent=new Intent();
			   succesIntent.putExtra("tradeDesc",tradeDesc);
			   succesIntent.putExtra("success_msg", "恭喜您兑现成功");
			   succesIntent.setClass(context, GiftTransactionSuccess.class);
			   startActivity(succesIntent);
		   break;
	   default:
		   break;
	   }
	}
	@Override
	public void onClick(View v) {
	   switch(v.getId()){
	    case R.id.reg_back_btn_custom:
	       GiftCheckActivity.this.finish();
	       break;
	
	     case R.id.cashpay_btn:
		 	  // "0.0" is what String.valueOf produces for a zero float total, as written by the
		 	  // row watchers.
		 	  if(gift_money_text.getText().equals("0.0")){
			 		  Toast.makeText(context, "请添加礼品数量", Toast.LENGTH_SHORT).show();
		 	  }else{
			 		  Intent intent=new Intent();
					  // The ArrayList itself is Serializable, but its Accounttype elements must be
					  // too for the extra to be written; entries with number 0 are sent as well.
					  intent.putExtra("accountTypeList", (Serializable)typeList);
					  intent.putExtra("tradeDesc", tradeDesc);
					  intent.putExtra("get_cash_btn", "确认兑现");
					  intent.setClass(this, GiftPayActivity.class);
					  startActivityForResult(intent, PAYRETURN);
		 	 }
		   break;
		default:
		   break;
	   }
	}
	
	/**
	 * Sends only the types with a non-zero chosen number, plus the total exactly as displayed, for
	 * example "17.0"; the reply arrives as a Message on mHandler.
	 */
	private void exchangeGifts( String pwd){
		progress.setVisibility(View.VISIBLE);
		AccountHelper helper=new AccountHelper(this);
		List<Accounttype> temList=new ArrayList<Accounttype>();
		   for(Accounttype type:typeList){
			   if(type.getNumber()!=0){
				   temList.add(type);
			   }
		   }  
		   helper.accountExchange(pwd, temList,String.valueOf(gift_money_text.getText()),mHandler);
	}

	/**
	 * Holds the activity weakly, so queued replies do not keep a finished activity alive; messages
	 * that arrive after it is collected are dropped.
	 */
	private static class CustomHandler extends Handler {
		 
	    private WeakReference<GiftCheckActivity> mActivity;
	    public CustomHandler(GiftCheckActivity activity){
	        mActivity = new WeakReference<GiftCheckActivity>(activity);
	    }
	 
	    @Override
	    public void handleMessage(Message msg){
	        if(mActivity.get() != null){
	            mActivity.get().handleMessage(msg);
	            // After one message is handled, any still-queued messages with the same what are
	            // discarded, so a burst of same-code replies is processed once.
	            mActivity.get().remove(msg);
	        }
	    }
	}

	/**
	 * Created during construction, before onCreate, so it is ready before any helper call receives
	 * it.
	 */
	private final Handler mHandler = new CustomHandler(this);
	public void remove(Message msg) {
	    mHandler.removeMessages(msg.what);
	    }
	
	

	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Clears every pending message, so no reply touches views after the activity is gone.
	    mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Rebuilt by every row watcher and read by the pay click and the what-13 branch; it stays null
	 * until a watcher first fires.
	 */
	private String tradeDesc;
	private class GiftGridView extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Accounttype> accountTypeList;

		public GiftGridView(Context context,
				List<Accounttype> accountTypeList) {
			this.inflater = LayoutInflater.from(context);
			this.accountTypeList = accountTypeList;
		}

		public int getCount() {
			return accountTypeList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		/**
		 * One running total shared by all rows' watchers; it is reset and fully re-summed on each
		 * text change rather than adjusted.
		 */
		private float money;
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListItemView view;
			// Captured by this row's listeners; the recycled EditText's tag later tells which of
			// its accumulated watchers matches the current position.
			int selectID=position;
			if (convertView == null) {
				view = new ListItemView();
				convertView=inflater.inflate(R.layout.main_tab_self_gift_buy_item, null);
				view.gift_image=(ImageView)convertView.findViewById(R.id.gift_image);
				view.gift_name=(TextView)convertView.findViewById(R.id.gift_name);
				view.gift_price=(TextView)convertView.findViewById(R.id.gift_price);
				view.gift_number=(EditText)convertView.findViewById(R.id.gift_num);
				view.gift_add=(ImageView)convertView.findViewById(R.id.gift_add);
				view.gift_subtract=(ImageView)convertView.findViewById(R.id.gift_subtract);
				view.gift_descript=(TextView)convertView.findViewById(R.id.gift_descript);
				view.gift_descript.setVisibility(View.GONE);
				view.gift_title_discript=(TextView)convertView.findViewById(R.id.gift_title_discript);
				view.gift_title_discript.setText("总数量：");
				view.gift_unit=(TextView)convertView.findViewById(R.id.gift_unit);
				view.gift_unit.setVisibility(View.GONE);
				view.gift_danwei=(TextView)convertView.findViewById(R.id.gift_danwei);
				view.gift_unit_dips=(TextView)convertView.findViewById(R.id.gift_unit_dips);
				view.gift_unit_dips.setVisibility(View.GONE);
				view.giftexchange_title=(TextView)convertView.findViewById(R.id.giftexchange_title);
				view.giftexchange_title.setVisibility(View.GONE);
				convertView.setTag(view);
			} else {
				view = (ListItemView)convertView.getTag();
			}	
			// The later setText calls below overwrite gift_price with the truncated balance and
			// gift_danwei with the currency, so those values are the ones shown.
			view.gift_name.setText(accountTypeList.get(position).getTypename().toString());
			view.gift_price.setText(accountTypeList.get(position).getCurrency());
			view.gift_danwei.setText("商品详情");
			
			view.gift_add.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int num=typeList.get(selectID).getNumber();
					int amount=typeList.get(selectID).getAmount().intValue();
					// The cap is the balance truncated to int, so a balance of 2.5 allows at most
					// 2. Setting the text also fires the watcher, which stores the same number and
					// recomputes the total.
					if(num<amount){
					     num=typeList.get(selectID).getNumber();
						 typeList.get(selectID).setNumber(num+1);
					   
						 view.gift_number.setText(String.valueOf(num+1));
					}else{
						 Toast.makeText(GiftCheckActivity.this, "礼品兑现数量不能超过所剩数量", Toast.LENGTH_SHORT).show();
					}
				}		
			});
			
			view.gift_subtract.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int num=typeList.get(selectID).getNumber();
					// The quantity stops at 0; pressing minus at 0 does nothing.
					if(num>0){
						 num--;
						 typeList.get(selectID).setNumber(num);
						 view.gift_number.setText(String.valueOf(num));
					   }
					
				}});
			
			view.gift_number.setTag(selectID);
			// Every getView call adds one more watcher, so a recycled EditText carries watchers
			// from earlier positions. All of them recompute the total, but only the one whose
			// selectID equals the tag stores a number.
			view.gift_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable edit) {
					tradeDesc="兑换以下礼品：\n";
					money=0;
					String text=view.gift_number.getText().toString();
					// Replacing empty text with "0" re-enters this watcher with "0". The outer
					// pass then skips the store and only recomputes.
					if("".equals(text)){
						view.gift_number.setText("0");
					}
					// Only the watcher of the position this row currently shows stores the typed
					// quantity, capped by the truncated balance.
					if(!"".equals(text) && Integer.valueOf(selectID).equals(view.gift_number.getTag())){
						int typed;
						try{
							typed=Integer.parseInt(text);
						}catch(NumberFormatException e){
							// Text that parseInt rejects, such as a value too large for int,
							// counts as 0.
							typed=0;
						}
						int amount=typeList.get(selectID).getAmount().intValue();
						if(typed>amount){
							Toast.makeText(GiftCheckActivity.this, "礼品兑现数量不能超过所剩数量", Toast.LENGTH_SHORT).show();
							// Writing the cap re-enters the watcher, which stores it and
							// recomputes the total, so this pass returns early. With a balance of
							// 4.7 and 9 typed, the field shows 4 and number becomes 4.
							view.gift_number.setText(String.valueOf(amount));
							return;
						}
						// Math.max turns a parsed negative such as "-3" into 0.
						typeList.get(selectID).setNumber(Math.max(typed,0));
					}
						for(Accounttype accounttype:typeList){
							   // Example: typevalue 5 with number 3 plus typevalue 2 with number 1
							   // gives 17.0, and gift_money_text shows "17.0". Only types with
							   // number above 0 add a "number, currency, name" entry to tradeDesc.
							   money=money+(accounttype.getTypevalue()*1*accounttype.getNumber());
							   int num=accounttype.getNumber();
							   if(num>0){
								   tradeDesc=tradeDesc+num+accounttype.getCurrency()+accounttype.getTypename()+"  ";
							   }
						}
						gift_money_text.setText(String.valueOf(money));
						tradeDesc=tradeDesc+"\n兑换 "+money;
						}
			});
			
			view.gift_name.setText(accountTypeList.get(position).getTypename());
			// Because the watcher was attached above, this setText fires it, so the total and
			// tradeDesc are refreshed whenever a row is bound.
			view.gift_number.setText(String.valueOf(accountTypeList.get(position).getNumber()));
			view.gift_price.setText(String.valueOf(accountTypeList.get(position).getAmount().intValue()));
			view.gift_danwei.setText(String.valueOf(accountTypeList.get(position).getCurrency()));
			view.gift_descript.setText(String.valueOf(accountTypeList.get(position).getDescription()));
			// Ids outside 2–10 clear the image.
			switch(accountTypeList.get(position).getId()){
					     case 2: 
							view.gift_image.setBackgroundResource(R.drawable.goldcoin);
							break;
						 case 3: 
							view.gift_image.setBackgroundResource(R.drawable.silvercoin);
							break;
						 case 4: 
							view.gift_image.setBackgroundResource(R.drawable.rose);//rose
							break;
						 case 5: 
							view.gift_image.setBackgroundResource(R.drawable.giftbox);
							break;
						 case 6: 
							view.gift_image.setBackgroundResource(R.drawable.flowers);
							break;
						 case 7: 
							view.gift_image.setBackgroundResource(R.drawable.movietickets);
							break;
						 case 8: 
							view.gift_image.setBackgroundResource(R.drawable.coffer);
							break;	
						 case 9: 
							view.gift_image.setBackgroundResource(R.drawable.chocolate);
							break;	
						 case 10: 
							 view.gift_image.setBackgroundResource(R.drawable.candy);//candy
							 break;	
						 default:
							 view.gift_image.setBackgroundResource(0);
							 break;
				}
				return convertView;
			}
		
		public final class ListItemView {
			public ImageView gift_image,gift_add,gift_subtract;
			public TextView gift_name,gift_price,gift_descript,gift_unit,gift_danwei,gift_title_discript,gift_unit_dips,giftexchange_title;
			public EditText gift_number;
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);		  
		  // A cancelled payment screen leaves everything unchanged; with RESULT_OK, data is
		  // expected to carry the paypwd extra.
		  if(resultCode==RESULT_OK){
			 switch(requestCode){
			  	case PAYRETURN:
				String paypwd=data.getStringExtra("paypwd");
				exchangeGifts(paypwd);
				break;
				default:
				break;
			  }
		  }
	}
}
