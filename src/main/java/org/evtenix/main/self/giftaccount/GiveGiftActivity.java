/*
 * Lets the user give gifts from their own gift balances to the friend passed in the starting
 * intent. On creation it first asks AccountHelper for the gift account types, but only when the
 * XMPP connection is authenticated. Once that reply reaches mHandler it asks for the user's
 * balances, and handleMessage merges the two replies into typeList for GiftListAdapter. Selecting
 * a row sets type, the counter or the typed field sets a count, and the pay button opens
 * GiftPayActivity for a password. Its result sends giftPresent, and that reply opens
 * GiftTransactionSuccess or GiftTransactionError.
 */
package org.evtenix.main.self.giftaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.self.bean.Accounttype;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.main.share.view.SelectPicPopupWindow;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class GiveGiftActivity extends YSBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private GiftListAdapter adapter;
	private Button cashpay_btn;
	private TextView addfriend;
	private DisplayImageOptions options;
	private FriendBean friend;
	private ImageLoader imageLoader;
	private List<Accounttype> typeList;
	//the currently selected gift type
	private Accounttype type=null;
	private ImageView friend_icon;
	private TextView friend_nickname;
	private ImageView gift_add;
	private ImageView gift_subtract;
	private EditText gift_num;
	private Intent intent;
	private ListView gift_list;
	private TextView no_message_show;
	private LinearLayout no_message_ll;
	private LinearLayout nogift_notice_ll;
	private LinearLayout progress;
	private String message;
	private EditText message_show;
	private TextView leave_message;
	private TextView right_now_buy_gift;
	private LinearLayout titlebar;
	private TextView back_btn;
	private TextView title;
	private Context context;
	private TextView contact_gift_buy_text;
	private LinearLayout netremind_ll;
	/**
	 * Message text captured from message_show when the pay button is pressed, later sent with
	 * giftPresent in onActivityResult.
	 */
	private String message_showsString;
	SelectPicPopupWindow menuWindow; 
	private MainApplication application;
	/**
	 * Request code for GiftPayActivity, matched again in onActivityResult.
	 */
	private static final int PAYRETURN = 111;
	private String mPageName=GiveGiftActivity.class.getSimpleName();
	/**
	 * Gift count shared by the counter buttons, the pay button and onActivityResult, which sends
	 * whatever value is left here.
	 */
	private int num=0;
	/**
	 * Built in onClick for the pay button and reused by handleMessage case 14 for the success
	 * screen.
	 */
	private String tradeDesc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_giftaccount_giftgive);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		intent=getIntent();
		// Order matters: getDate and getAccountType write into views that init finds first.
		init();
		getDate();
		getAccountType();
	}
	private void init(){
		context = this;
		application = MainApplication.getInstance();
		gift_list=(ListView) findViewById(R.id.gift_list);
		gift_list.setOnItemClickListener(this);
		
		cashpay_btn=(Button) findViewById(R.id.cashpay_btn);
		cashpay_btn.setOnClickListener(this);

		friend_nickname = (TextView) findViewById(R.id.friend_nickname);
		friend_icon = (ImageView) findViewById(R.id.friend_icon);
		right_now_buy_gift = (TextView) findViewById(R.id.right_now_buy_gift);
		right_now_buy_gift.setOnClickListener(this);
		no_message_ll = (LinearLayout) findViewById(R.id.no_message_ll);
		no_message_show = (TextView) findViewById(R.id.no_message_show);
		nogift_notice_ll = (LinearLayout) findViewById(R.id.nogift_notice_ll);


		contact_gift_buy_text = (TextView) findViewById(R.id.contact_gift_buy_text);
		contact_gift_buy_text.setOnClickListener(this);
		
		gift_subtract = (ImageView)findViewById(R.id.gift_subtract);
		gift_subtract.setOnClickListener(this);

		gift_add=(ImageView)findViewById(R.id.gift_add);
		gift_add.setOnClickListener(this);
		
		gift_num = (EditText) findViewById(R.id.gift_num);
		TextPaint tp = gift_num.getPaint();
		tp.setFakeBoldText(true);
		
		progress = (LinearLayout)findViewById(R.id.progressbar_linear);

		leave_message = (TextView) findViewById(R.id.leave_message);
		leave_message.setOnClickListener(this);

		message_show = (EditText) findViewById(R.id.message_show);
		typeList=new ArrayList<Accounttype>();
		// Placeholder only; getDate replaces it with the FriendBean from the "friendBean" extra.
		friend=new FriendBean();

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("礼品赠送");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		options= ImageLoaderFactory.getInstance(1);
		
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
		netremind_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NetWorkUtils.setNetWorkIntent(context);
			}
		});
		
	}
	private void getDate(){
		friend=(FriendBean) intent.getSerializableExtra("friendBean");
		friend_nickname.setText(UserHelper.ShowFriendName(friend));
		// A null icon, an empty one or the literal text "null" all fall back to the default head
		// drawable; otherwise the small-size path of the icon is loaded.
		if(friend.getIcon() == null){
			imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new,friend_icon,options);
		}else if (friend.getIcon().equals("")||friend.getIcon().equals("null")) {
			imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new,friend_icon,options);
		} else {
			imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(friend.getIcon())),friend_icon,options);
		}
	}
	@Override
	protected void onResume() {	   
	    super.onResume();
	    MobclickAgent.onPageStart(mPageName); 
	    MobclickAgent.onResume(this);          
	    // Rechecked on every resume, so the network banner appears whenever the connection is not
	    // authenticated and tapping it calls NetWorkUtils.setNetWorkIntent.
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
	
	//request the gift account types when connected
	private void getAccountType() {
		// When not authenticated, no request is sent, the progress stays hidden and the list stays
		// empty until the activity is created again.
		if(XmppConnectionManager.getConnection(context).isAuthenticated()){
			progress.setVisibility(View.VISIBLE);
			AccountHelper helper=new AccountHelper(this);
			helper.getAccountType(mHandler);
		}
	}

	/**
	 * Called by CustomHandler with each reply that AccountHelper posts to mHandler; the what code
	 * selects the step.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		//handle result of account type request
		case 8:
			@SuppressWarnings("unchecked")
			List<ReItem> list = (List<ReItem>) msg.obj;
			// An empty type list only hides the progress, so no balance request follows and the
			// list is never filled.
			if(list.size()!=0){
				for(ReItem item:list){
					// Ids and typevalue arrive as strings; a non-numeric one throws
					// NumberFormatException here.
					int id=Integer.parseInt((String) item.getMap().get("id"));
					if(id!=1){//account type 1 is not shown in the list View
						Accounttype type=new Accounttype();
						type.setId(id);	
						type.setTypename((String) item.getMap().get("typename"));
						type.setTypevalue(Integer.parseInt((String) item.getMap().get("typevalue")));
						type.setCurrency((String) item.getMap().get("currency"));
						type.setDescription((String) item.getMap().get("description"));
						typeList.add(type);
					}
				}
				//get specific account balance
				getBalance();
			}else{
				progress.setVisibility(View.GONE);
			}
			break;
		//handle result of specific account request
		case 11:
			// Rebuilds typeList so it keeps only the types the user owns: each type is kept once
			// for each balance entry of the same id whose amount is above zero.
			progress.setVisibility(View.GONE);
			@SuppressWarnings("unchecked")
			List<ReItem> list2 = (List<ReItem>) msg.obj;
			List<Accounttype> tempList =new ArrayList<Accounttype>();
			tempList.addAll(typeList);

			typeList.clear();
			// Example: types 2, 3, 4 with balances 2 = "5", 3 = "0", 4 = "1.5" give typeList [2
			// with 5, 4 with 1.5]; the adapter then shows 5 and 1, because it uses intValue. Order
			// follows the type list, not the balance reply.
			for(int i=0;i<tempList.size();i++){
				for (ReItem item2 : list2) {
					Map<String,Object> itemAttribute=item2.getMap();
					int accounttype=Integer.valueOf(String.valueOf(itemAttribute.get("accounttype")));
					if(accounttype==tempList.get(i).getId()){	
						BigDecimal amount=new BigDecimal(itemAttribute.get("amount").toString());
						if (amount.compareTo(new BigDecimal(0))>0) {
							tempList.get(i).setAmount(new BigDecimal(itemAttribute.get("amount").toString()));
							typeList.add(tempList.get(i));
						}
					}
				}
			}
			// A new adapter is built on each reply, wrapping typeList directly rather than a copy.
			adapter = new GiftListAdapter(this,typeList);
		    gift_list.setAdapter(adapter);
		    if (typeList.size()>0) {
				nogift_notice_ll.setVisibility(View.GONE);
			}else {
				no_message_ll.setVisibility(View.VISIBLE);
				no_message_show.setText("你没有礼品了，去买点再送给朋友吧！");
			}
			break;
			// Success of giftPresent: tradeDesc still holds the text built when the pay button was
			// pressed.
			case 14:
				progress.setVisibility(View.GONE);
				Intent succesIntent=new Intent();
				succesIntent.putExtra("tradeDesc",tradeDesc);
				succesIntent.putExtra("success_msg","恭喜您赠送成功");
				succesIntent.setClass(context, GiftTransactionSuccess.class);
				startActivity(succesIntent);
				break;
			// Failure of giftPresent opens the error screen with no extras.
			case -14:
				progress.setVisibility(View.GONE);
				Intent i=new Intent();
				i.setClass(context,GiftTransactionError.class);
				startActivity(i);
				break;
			// Only hides the progress bar.
			case 5:
				progress.setVisibility(View.GONE);
				break;
		default:
			break;
		}
	}
	//get specific account balance by current userid
	private void getBalance(){
		// Asks for every balance of the logged-in user; the reply comes back as what 11.
		AccountHelper helper=new AccountHelper(context);
		helper.getAccountBalanceByUid(application.getUserid(), mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cashpay_btn:
			// Reads the message box itself, so text typed there directly is sent even without
			// using the popup.
			message_showsString = message_show.getText().toString();
			if (type==null) {
				Toast.makeText(this, "请在上方选择礼品", Toast.LENGTH_SHORT).show();
			} else {
				// A count typed into the field is taken too, within the balance as for gift_add.
				try {
					num = Math.max(Integer.parseInt(gift_num.getText().toString()), 0);
				} catch (NumberFormatException e) {
					num = 0;
				}
				// The limit is the integer part of the balance, the same bound gift_add uses; for
				// example, a balance of 1.5 allows at most 1.
				if (num > type.getAmount().intValue()) {
					Toast.makeText(this, "礼品赠送数量不能超过所剩数量", Toast.LENGTH_SHORT).show();
					break;
				}
				type.setNumber(num);
				// Empty, non-numeric or negative input has already become 0 and is rejected here.
				if (type.getNumber()==0) {
					Toast.makeText(context, "赠送礼品数不能为0", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent();
					// Example: num 3 with currency and type name gives "赠送 3" followed by them,
					// then a line with the friend's name and a line with the message.
					tradeDesc="赠送 "+num+type.getCurrency()+type.getTypename()+"\n给："+UserHelper.ShowFriendName(friend)+"\n留言："+message_showsString;
					intent.putExtra("tradeDesc", tradeDesc);
					intent.putExtra("get_cash_btn", "确认赠送");
					intent.setClass(GiveGiftActivity.this, GiftPayActivity.class);
					// The password comes back through onActivityResult with request code
					// PAYRETURN.
					startActivityForResult(intent, PAYRETURN);
				}
			}
			break;

		case R.id.gift_subtract:
			if (type==null) {
				Toast.makeText(this, "请在上方选择礼品", Toast.LENGTH_SHORT).show();
			}else {
			// Steps from the count stored in type, not from the text in gift_num, so a typed value
			// only counts after the pay button syncs it; the count never goes below 0.
			num=type.getNumber();
			if (num>0) {
				num--;
				type.setNumber(num);
				gift_num.setText(String.valueOf(num));
			}
			}
			break;

		case R.id.gift_add:
			if (type==null) {
				Toast.makeText(this, "请在上方选择礼品", Toast.LENGTH_SHORT).show();
			} else {
				num=type.getNumber();
				// Stops at the integer part of the balance and shows a toast instead of going past
				// it.
				if(num<type.getAmount().intValue()){
					num++;
					type.setNumber(num);
					gift_num.setText(String.valueOf(num));
				}else {
					Toast.makeText(this, "礼品赠送数量不能超过所剩数量", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		
		case R.id.right_now_buy_gift:
			Intent intent=new Intent(context,GiftBuyActivity.class);
			startActivity(intent);
			break;
		case R.id.leave_message:
			// The popup receives the current message and reports its button through itemsOnClick.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick,message);
			menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.contact_gift_buy_text:
			intent=new Intent(this,GiftBuyActivity.class);
			startActivity(intent);
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Choosing a row always resets the count to 1, both in the field and in the chosen type.
		type=typeList.get(position);
		num=1;
		gift_num.setText(String.valueOf(num));
		type.setNumber(num);
		// getChildAt only returns rows that are on screen, so off-screen positions give null and
		// are skipped; getView restores the radio state for those rows when they scroll into view.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = gift_list.getChildAt(i);
			if (v != null) {
			ImageView radio = (ImageView) v.findViewById(R.id.radio_image);
			radio.setBackgroundResource(R.drawable.btn_radio_on_disabled_holo_light);
			} 
		}
		ImageView radio = (ImageView) view.findViewById(R.id.radio_image);
		radio.setBackgroundResource(R.drawable.btn_radio_on_focused_holo_dark);
	}
	/**
	 * Handles the popup's send button: it reads the edit box beside the button and rejects text
	 * that is blank after trimming. Otherwise it closes the popup, copies the text into
	 * message_show and relabels the leave-message button.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			EditText leave_msg;
			switch (v.getId()) {
			case R.id.leave_msg_btn:
				View parent=(View) v.getParent();
				leave_msg = (EditText) parent.findViewById(R.id.leave_msg_edit);
				message=leave_msg.getText().toString();
				if(message.trim().equals("")){
					Toast.makeText(context, "留言不能为空", Toast.LENGTH_SHORT).show();
				}else{
					menuWindow.dismiss();
					message_show.setText(message);
					leave_message.setText("修改");
					Toast.makeText(context, "留言成功", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the payment screen sends nothing and leaves the current selection and count
		// as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PAYRETURN:
				progress.setVisibility(View.VISIBLE);
				// The password and the current type, num and message_showsString go to
				// giftPresent, and the reply arrives as what 14 or -14.
				String paypwd=data.getStringExtra("paypwd");
				String addtitional="赠送礼品给："+UserHelper.ShowFriendName(friend);
				AccountHelper helper=new AccountHelper(this);
				//gift present 
				helper.giftPresent(type, String.valueOf(friend.getFriendid()),friend.getFriendname(), String.valueOf(application.getUserid()),paypwd, String.valueOf(num),"赠送礼品",addtitional,message_showsString, mHandler);
				
				break;
			default:
				break;
			}
		}
	}
	// Handler
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Holds the activity weakly so pending replies do not keep it alive; if it has been collected,
	 * the message is dropped.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<GiveGiftActivity> mActivity;

		public CustomHandler(GiveGiftActivity activity) {
			mActivity = new WeakReference<GiveGiftActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				// After handling a message, drops any still-queued messages with the same what
				// code.
				mActivity.get().remove(msg);
			}
		}
	}

	public void remove(Message msg) {
		// removeMessages only clears messages not yet delivered, with this what code, from
		// mHandler's queue.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending reply so none reaches the activity after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Shows each owned gift type as a radio row with its icon, name, the integer part of its
	 * balance and its currency.
	 */
	private class GiftListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<Accounttype> accountTypeList;
		public GiftListAdapter(Context context,
				List<Accounttype> accountTypeList) {
			this.context = context;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.accountTypeList = accountTypeList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return accountTypeList == null ? 0 : accountTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return accountTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			
			// New rows are inflated once and their views cached in a ViewHolder; recycled rows
			// reuse the tag.
			ViewHolder viewHolder = null;
			if (converView == null) {
				converView = inflater.inflate(R.layout.main_tab_self_giftaccount_radio_item, null);
				viewHolder = new ViewHolder();
				viewHolder.gift_image = (ImageView)converView.findViewById(R.id.gift_image);
				viewHolder.gift_name = (TextView)converView.findViewById(R.id.gift_name);
				viewHolder.gift_amount = (TextView)converView.findViewById(R.id.gift_price);
				viewHolder.gift_danwei = (TextView)converView.findViewById(R.id.gift_danwei);

				viewHolder.give_gift_discript =(TextView)converView.findViewById(R.id.give_gift_discript);
				// Fixed labels and hidden views are set only when a row is inflated, because
				// recycled rows keep them.
				viewHolder.give_gift_discript.setText("总数量：");
				viewHolder.gift_yuan =(TextView)converView.findViewById(R.id.gift_yuan);
				viewHolder.gift_yuan.setVisibility(View.GONE);
				viewHolder.gift_mei_dips =(TextView)converView.findViewById(R.id.gift_mei_dips);
				viewHolder.gift_mei_dips.setVisibility(View.GONE);
				viewHolder.gift_descript =(TextView)converView.findViewById(R.id.gift_descript);
				viewHolder.gift_descript.setVisibility(View.GONE);

				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			// The type id picks the icon. Ids outside 2–10 clear the image.
			switch (accountTypeList.get(position).getId()) {
			case 2:
				viewHolder.gift_image.setBackgroundResource(R.drawable.goldcoin);
				break;
			case 3:
				viewHolder.gift_image.setBackgroundResource(R.drawable.silvercoin);
				break;
			case 4:
				viewHolder.gift_image.setBackgroundResource(R.drawable.rose);
				break;
			case 5:
				viewHolder.gift_image.setBackgroundResource(R.drawable.giftbox);
				break;
			case 6:
				viewHolder.gift_image.setBackgroundResource(R.drawable.flowers);
				break;
			case 7:
				viewHolder.gift_image.setBackgroundResource(R.drawable.movietickets);
				break;
			case 8:
				viewHolder.gift_image.setBackgroundResource(R.drawable.coffer);
				break;
			case 9:
				viewHolder.gift_image.setBackgroundResource(R.drawable.chocolate);
				break;
			case 10:
				viewHolder.gift_image.setBackgroundResource(R.drawable.candy);
				break;

			default:
				viewHolder.gift_image.setBackgroundResource(0);
				break;
			}
			viewHolder.gift_name.setText(accountTypeList.get(position).getTypename());
			viewHolder.gift_amount.setText(String.valueOf(accountTypeList.get(position).getAmount().intValue()));
			viewHolder.gift_danwei.setText(accountTypeList.get(position).getCurrency());
			viewHolder.gift_descript.setText(String.valueOf(accountTypeList.get(position).getDescription()));
			// Compares by reference with the selected type, so a recycled row shows the right
			// radio state; before any selection the row keeps its layout default.
			if (type != null) {
				ImageView radio = (ImageView) converView.findViewById(R.id.radio_image);
				radio.setBackgroundResource(accountTypeList.get(position) == type
						? R.drawable.btn_radio_on_focused_holo_dark
						: R.drawable.btn_radio_on_disabled_holo_light);
			}
			
			return converView;
		}
		private class ViewHolder {
			ImageView gift_image;
			TextView gift_name;
			TextView gift_amount;
			TextView gift_danwei;
			TextView give_gift_discript;
			TextView gift_yuan;
			TextView gift_mei_dips;
			TextView gift_descript;
		}
	}
}
