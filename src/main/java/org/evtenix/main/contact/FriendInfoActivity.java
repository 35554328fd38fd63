/*
 * Shows one friend's profile, first from the local friend store and then again after the server
 * answers over XMPP. onCreate reads the intent extras, binds the views, draws the stored
 * FriendBean, sends a search_friend_detail request, and only then attaches the listeners. The
 * request's reply listener stores the parsed bean and posts message 2 to a handler, which runs
 * setData again on the UI thread. setData reloads the bean by name into the shared beans field.
 * Flipping either permission switch sends a friend_changerelate request and writes the new relate
 * code to the store; if the server reports failure, the friend info is requested again.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.contact.helper.ContactHelper;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.PicPagerActivity;
import org.evtenix.main.share.ShareFriendMoreCommendActivity;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class FriendInfoActivity extends YSBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CircularImage friend_icon;
	private TextView friendName_tv;
	private TextView remarkName_tv;
	private TextView realName_tv;
	private TextView nickName_tv;
	private TextView address_text;
	private TextView signature_text;
	private TextView friendlyText;
	private TextView textFriendlyCount;

	private ImageView image_sex;
	private Button sendmessage_btn;
	private Button search_friends_commend_list;
	private CheckBox islook_cb;
	private CheckBox isreceive_cb;
	private TextView isreceive_text;
	private TextView islook_text;
	private LinearLayout titlebar;
	private LinearLayout limit_linear;
	private TextView back_btn;
	private TextView addfriend;
	private ImageView collect_btn;
	private LinearLayout ll_address;
	private TextView title;
	private Context context;

	private MainApplication application;
	private String friendName = "";// 我的好友的名字
	private int friendId;
	private TextView nicknametext;
	private TextView signature;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private FriendsProvider friendsProvider;
	/**
	 * Latest bean for this friend. setData replaces it with the row read from the store, the info
	 * reply replaces it with the parsed bean, and onActivityResult edits its remark.
	 */
	private FriendBean beans;
	/**
	 * True only while setData is setting the switches, so that onCheckedChanged skips those
	 * changes and sends no relate request.
	 */
	private boolean settingRelate;
	
	/**
	 * Page name used for the analytics page start and end calls in onResume and onPause.
	 */
	private String mPageName = FriendInfoActivity.class.getSimpleName();

	private LayoutInflater inflater_add; // title下方弹出的添加备注选择项视图
	private View layout_add;
	private LinearLayout ll_addMark;
	private PopupWindow mMenuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_friendinfo);
		init();
		loadView();
		setData();
		requestFriendInfo(application.getUserid(), String.valueOf(friendId));
		listenerView();

	}

	/**
	 * Created during construction on the UI thread, so it uses the main looper and setData runs
	 * where views may be touched.
	 */
	private final Handler mHandler = new CustomHandler(this); 
	
    /**
     * A static class holding only a weak reference, so queued messages do not keep a finished
     * activity alive. Once the activity is collected, messages are dropped.
     */
    private static class CustomHandler extends Handler{
        private WeakReference<FriendInfoActivity> mActivity;
       
        public CustomHandler(FriendInfoActivity activity) {
        mActivity =  new WeakReference<FriendInfoActivity>(activity);
      }

        @Override
       public void handleMessage(Message msg) {
        if (mActivity.get() != null) {
          // After the message is handled, remove(msg) clears any queued messages with the same
          // what. If three replies queue three message 2s, the first one redraws and the other two
          // are discarded.
          mActivity.get().handleMessage(msg);
          mActivity.get().remove(msg);
        }
      }
    }
    
    /**
     * Only message 2 does anything: it redraws from the store. Other codes are ignored.
     */
    public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			setData();
			break;

		default:
			break;
		}
	}

	private void init() {
		context = this;
		application = MainApplication.getInstance();
		Intent intent = getIntent();
		friendName = intent.getStringExtra("friendname");
		// If the intent has no friendid extra, the id defaults to 1. That value then goes into the
		// friend info request.
		friendId = intent.getIntExtra("friendid", 1);
		friendsProvider = FriendsProvider.getInstance(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderFactory.getInstance(6,
				R.drawable.img_head_out_new);

		// Opening your own name sends you to the self profile screen. finish only schedules
		// closing, so onCreate still runs the remaining setup steps.
		if (friendName.equalsIgnoreCase(MainApplication.getUsername())) {
			Intent intent2 = new Intent();
			intent2.setClass(context, SelfInfoActivity.class);
			startActivity(intent2);
			this.finish();
		}

	}

	/**
	 * Looks up the title bar's children inside titlebar. It sets a fixed title, shows the back and
	 * "more" buttons and hides the add-friend button.
	 */
	private void loadView() {

		titlebar = (LinearLayout) findViewById(R.id.titlebar);

		friendName_tv = (TextView) findViewById(R.id.friendname);
		remarkName_tv = (TextView) findViewById(R.id.remarkName);
		realName_tv = (TextView) findViewById(R.id.realName);
		nickName_tv = (TextView) findViewById(R.id.nickName);
		address_text = (TextView) findViewById(R.id.address_text);
		signature_text = (TextView) findViewById(R.id.signature_text);

		islook_cb = (CheckBox) findViewById(R.id.islook_cb);
		isreceive_cb = (CheckBox) findViewById(R.id.isreceive_cb);
		sendmessage_btn = (Button) findViewById(R.id.sendmessage_btn);
		friend_icon = (CircularImage) findViewById(R.id.friend_icon);

		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		collect_btn = (ImageView) titlebar.findViewById(R.id.collect_btn);
		title = (TextView) titlebar.findViewById(R.id.title);

		image_sex = (ImageView) findViewById(R.id.image_sex);
		limit_linear = (LinearLayout) findViewById(R.id.limit_linear);
		friendlyText = (TextView) findViewById(R.id.friendlyText);
		textFriendlyCount = (TextView) findViewById(R.id.textFriendlyCount);

		nicknametext = (TextView) findViewById(R.id.nicknametext);
		islook_text = (TextView) findViewById(R.id.islook_text);
		isreceive_text = (TextView) findViewById(R.id.isreceive_text);
		signature = (TextView) findViewById(R.id.signature);
		title.setText("详细资料");
		collect_btn.setImageResource(R.drawable.more_show);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		collect_btn.setVisibility(View.VISIBLE);

		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		search_friends_commend_list = (Button) findViewById(R.id.search_friends_commend_list);

	}

	private void setData() {
		// If the store has no row for this name, nothing is redrawn, and the views keep their
		// layout defaults or their last values.
		beans = friendsProvider.getContactByName(friendName);

		if (beans != null) {

			// Picks one of three layouts. Usertype 0 with any name other than "u" shows the share
			// list, permission rows and friendliness count. The name "u" hides the count, the
			// permission rows and the address row, whatever its usertype. Any other usertype gets
			// the layout marked with the existing 商号 comment: it shows a 商家介绍 label and hides the
			// sex icon, the permission rows and the count.
			if (beans.getUsertype().equals(0)
					&& !friendName.equals("u")) {
				search_friends_commend_list.setVisibility(View.VISIBLE);
				signature.setText("个性签名     ");
				limit_linear.setVisibility(View.VISIBLE);
				textFriendlyCount.setVisibility(View.VISIBLE);
				friendlyText.setVisibility(View.VISIBLE);
		
			} else if (friendName.equals("u")) {
				search_friends_commend_list.setVisibility(View.VISIBLE);
				signature.setText("个性签名     ");
				textFriendlyCount.setVisibility(View.GONE);
				friendlyText.setVisibility(View.GONE);
				limit_linear.setVisibility(View.GONE);
				ll_address.setVisibility(View.GONE);

			} else {
				//商号
				search_friends_commend_list.setVisibility(View.GONE);
				signature.setText("商家介绍     ");
				signature_text.setHint("未填写");
				nicknametext.setText("商号简称:");
				image_sex.setVisibility(View.GONE);
				limit_linear.setVisibility(View.GONE);
				textFriendlyCount.setVisibility(View.GONE);
				friendlyText.setVisibility(View.GONE);
			}
			// The sex icon is shown only for usertype 0 with a non-null sex. Sex 0 uses the male
			// icon and 他 wording, 2 clears the image and uses (TA), and any other value uses the
			// female icon and 她.
			if (beans.getSex() == null) {

				image_sex.setVisibility(View.GONE);
			} else if (beans.getUsertype().equals(0)) {
				image_sex.setVisibility(View.VISIBLE);
				if (beans.getSex().equals(0)) {
					image_sex.setImageResource(R.drawable.male);
					islook_text.setText("不让他看我的分享信息");
					isreceive_text.setText("不看他的分享信息");
					search_friends_commend_list.setText("他的分享信息");
				} else if (beans.getSex().equals(2)) {
					image_sex.setImageBitmap(null);
					islook_text.setText("不让(TA)看我的分享信息");
					isreceive_text.setText("不看(TA)的分享信息");
					search_friends_commend_list.setText("(TA)的分享信息");

				} else {
					image_sex.setImageResource(R.drawable.female);
					islook_text.setText("不让她看我的分享信息");
					isreceive_text.setText("不看她的分享信息");
					search_friends_commend_list.setText("她的分享信息");

				}
			} else {
				image_sex.setVisibility(View.GONE);
			}

			remarkName_tv.setText(UserHelper.ShowFriendName(beans));
			// The ysname is used only if it has a character other than a space. For example, "  "
			// falls back to the friendname.
			if (beans != null && beans.getYsname() != null
					&& !StrUtil.isEmpty(beans.getYsname().replace(" ", ""))) {
				friendName_tv.setText(beans.getYsname());
			} else {
				friendName_tv.setText(beans.getFriendname());
			}
			// An empty real name hides the field. Otherwise it is shown in parentheses, e.g. "(Li
			// Lei)".
			if (StrUtil.isEmpty(beans.getRealname())) {
				realName_tv.setVisibility(View.GONE);
			} else {
				realName_tv.setText("(" + beans.getRealname() + ")");
			}

			if (StrUtil.isEmpty(beans.getAddress().toString())) {
				address_text.setText("未填写");
			} else {
				address_text.setText(beans.getAddress());
			}

			if (StrUtil.isEmpty(beans.getNickname().toString())) {
				nickName_tv.setText("未填写");
			} else {
				nickName_tv.setText(beans.getNickname());
			}

			// An empty friendliness count is shown as "100" rather than as a placeholder.
			if (StrUtil.isEmpty(beans.getFriendlycount().toString())) {
				textFriendlyCount.setText("100");
			} else {
				textFriendlyCount.setText(beans.getFriendlycount());
			}

			// A missing signature is shown as text for personal accounts and as a hint for others.
			// This matches the hint already set in the merchant branch.
			if (StrUtil.isEmpty(beans.getSignature())) {
				if (beans.getUsertype().equals(0)) {
					signature_text.setText("未填写");
				} else {
					signature_text.setHint("未填写");
				}
			} else {
				signature_text.setText(beans.getSignature());
			}

			// When this runs again for message 2, listenerView has already attached the listeners,
			// so onCheckedChanged is told to ignore the switch changes made here. Relate codes: "1" means look
			// off and receive on, "2" both off, "3" look on and receive off, "4" both on. Any
			// other value leaves the switches as they are.
			settingRelate = true;
			if (beans.getRelate().equals("1")) {
				islook_cb.setBackgroundResource(R.drawable.switch_off);
				islook_cb.setChecked(false);
				isreceive_cb.setBackgroundResource(R.drawable.switch_on);
				isreceive_cb.setChecked(true);
			} else if (beans.getRelate().equals("2")) {
				islook_cb.setBackgroundResource(R.drawable.switch_off);
				islook_cb.setChecked(false);
				isreceive_cb.setBackgroundResource(R.drawable.switch_off);
				isreceive_cb.setChecked(false);
			} else if (beans.getRelate().equals("3")) {
				islook_cb.setBackgroundResource(R.drawable.switch_on);
				islook_cb.setChecked(true);
				isreceive_cb.setBackgroundResource(R.drawable.switch_off);
				isreceive_cb.setChecked(false);
			} else if (beans.getRelate().equals("4")) {
				islook_cb.setBackgroundResource(R.drawable.switch_on);
				islook_cb.setChecked(true);
				isreceive_cb.setBackgroundResource(R.drawable.switch_on);
				isreceive_cb.setChecked(true);
			}
			// Cleared before any later user tap, so real toggles reach onCheckedChanged again.
			settingRelate = false;
			String imageUri = "drawable://" + R.drawable.img_head_out_new;
			if (StrUtil.isEmpty(beans.getIcon())) {

				imageLoader.displayImage(imageUri, friend_icon, options);
			} else {
				imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(beans.getIcon())), friend_icon, options);
			}

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page timing. onPause ends it.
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
	 * 请求好友信息
	 */
	private	void requestFriendInfo(String userId, String friendId){

		// Builds a GET IQ addressed to the chat server, with the action in the header map and one
		// item that carries the requester and target ids.
		Map<String,Object> map =new HashMap<String,Object>();
		map.put("action", "search_friend_detail");
		ReIQ reIQ =new ReIQ(map, "request" , ReIQ.ReIQType.friend);
		reIQ.setTo("server@chat-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String,Object> itMap =new HashMap<String,Object>();
		itMap.put("fromid", userId);
		itMap.put("toid", friendId);
		reIQ.addItem(new ReItem(itMap));
		
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ){
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultItems) {
				// A failed reply is ignored, and the screen keeps what setData drew from the
				// store.
				if(StrUtil.onSuccess(resultMap, "search_friend_detail")){
					beans = ContactHelper.getFriendInfo(resultItems, resultMap);
					// The redraw reloads the bean by name from the store rather than using the
					// parsed object. The parsed bean is written to the store by id just below.
					mHandler.sendEmptyMessage(2);
					if(beans != null){
						// friendId here is the String parameter, built by String.valueOf from an
						// int, so parseInt gets a plain number.
						friendsProvider.updateFriendBeanFriendID(Integer.parseInt(friendId), beans);
					}
				}
			}
		});
		
	}

	/**
	 * 监听view
	 */
	private void listenerView() {
		// Attached after the first setData, so the switch states set during creation trigger no
		// relate requests. Later redraws rely on settingRelate instead.
		islook_cb.setOnCheckedChangeListener(this);
		isreceive_cb.setOnCheckedChangeListener(this);
		sendmessage_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		collect_btn.setOnClickListener(this);
		remarkName_tv.setOnClickListener(this);
		textFriendlyCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the friendliness count only shows an explanatory toast.
				CustomDialogFactory.createToast(context).showToast(R.string.selfinfo_friendlytext);
			}
		});
		
		// Opens the picture pager at position 0 with a single image. If there is no bean or icon
		// it shows the default drawable; otherwise it shows the server host followed by the stored
		// icon path, not the small path used for the avatar.
		friend_icon.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("com.mzhou.merchant.imageloader.IMAGE_POSITION",0);
				String imageUri = "drawable://" + R.drawable.img_head_out_new;
				if (beans == null || StrUtil.isEmpty(beans.getIcon())) {
					String imageUrl[] = { imageUri };
					intent.putExtra("com.mzhou.merchant.imageloader.IMAGES",
							imageUrl);
				} else {
					String imageUrl[] = { "http://chat-service.example:8080"
							+ beans.getIcon() };
					intent.putExtra("com.mzhou.merchant.imageloader.IMAGES",
							imageUrl);
				}
				intent.setClass(context, PicPagerActivity.class);
				startActivity(intent);
			}
		});
		search_friends_commend_list.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ShareFriendMoreCommendActivity.class);
				intent.putExtra("friendName", friendName);
				// Passes the id to the share list as a String, while the remark editor receives it
				// as an int.
				intent.putExtra("friendId", String.valueOf(friendId));
				startActivity(intent);
			}
				
		});

	}

	/**
	 * Works out the relate code from the new state of the tapped switch and the current state of
	 * the other one: look and receive on gives 4, look only gives 3, receive only gives 1, neither
	 * gives 2. For example, turning look on while receive is off sends "3" and stores "3". Store
	 * errors are printed and not rethrown, so the server request is already sent either way.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (settingRelate) {
			return;
		}
		switch (buttonView.getId()) {
		case R.id.islook_cb:

			if (isChecked) {
				islook_cb.setBackgroundResource(R.drawable.switch_on);
				if (isreceive_cb.isChecked()) {
					// The relate request identifies both sides by username, while the friend info
					// request uses numeric ids.
					requestChangeRelate(MainApplication.getUsername(),
							friendName, "4");
					try {
						friendsProvider.updateFriendRelateByFriendId(
								friendId, "4");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!isreceive_cb.isChecked()) {
					requestChangeRelate(MainApplication.getUsername(),
							friendName, "3");
					try {
						friendsProvider.updateFriendRelateByFriendId(
								friendId, "3");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				islook_cb.setBackgroundResource(R.drawable.switch_off);
				if (isreceive_cb.isChecked()) {
					requestChangeRelate(MainApplication.getUsername(),
							friendName, "1");
					try {
						friendsProvider.updateFriendRelateByFriendId(
								friendId, "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!isreceive_cb.isChecked()) {
					requestChangeRelate(MainApplication.getUsername(),
							friendName, "2");
					try {
						friendsProvider.updateFriendRelateByFriendId(
								friendId, "2");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		// Same mapping as the look switch, with this switch's new state taking the receive
		// position.
		case R.id.isreceive_cb:
			if (isChecked) {
				isreceive_cb.setBackgroundResource(R.drawable.switch_on);
				if (islook_cb.isChecked()) {
					requestChangeRelate(MainApplication.getUsername(),
							friendName, "4");
					try {
						friendsProvider.updateFriendRelateByFriendId(
								friendId, "4");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!islook_cb.isChecked()) {
					requestChangeRelate(MainApplication.getUsername(),
							friendName, "1");
					try {
						friendsProvider.updateFriendRelateByFriendId(
								friendId, "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				isreceive_cb.setBackgroundResource(R.drawable.switch_off);
				if (islook_cb.isChecked()) {
					requestChangeRelate(MainApplication.getUsername(),
							friendName, "3");
					try {
						friendsProvider.updateFriendRelateByFriendId(
								friendId, "3");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!islook_cb.isChecked()) {
					requestChangeRelate(MainApplication.getUsername(),
							friendName, "2");
					try {
						friendsProvider.updateFriendRelateByFriendId(
								friendId, "2");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}

	}

	/**
	 * Handles the remark label, send message, back and the "more" button. Sending a message opens
	 * the chat and closes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remarkName:
			Intent remarkIntent = new Intent();
			remarkIntent.setClass(context, FriendInfoMarkActivity.class);
			remarkIntent.putExtra("friendid", friendId);
			// A null display name is sent as an empty string, so the remark editor always receives
			// a byname extra.
			if (UserHelper.ShowFriendName(beans) != null)
				remarkIntent.putExtra("byname",
						UserHelper.ShowFriendName(beans));
			else
				remarkIntent.putExtra("byname", "");
			remarkIntent.putExtra("fname", friendName);
			// Request code 100. onActivityResult checks only the result code, so any result with
			// code 20 is treated as a remark edit.
			startActivityForResult(remarkIntent, 100);
			break;
		case R.id.sendmessage_btn:
			Intent intent = new Intent();
			intent.setClass(context, ChatActivity.class);
			intent.putExtra("friendname", friendName);
			startActivity(intent);
			this.finish();
			break;
		case R.id.reg_back_btn_custom:
			this.finish();
			break;
		case R.id.collect_btn:
			SelectAddPopupWindow();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 20 carries the new remark in the "remark" extra. Only the label and the in-memory
		// bean are updated here.
		if (resultCode == 20) {
			String byname = data.getStringExtra("remark");
			remarkName_tv.setText(byname);
			beans.setByname(byname);
		}
	}

	/**
	 * Sends the relate code for this pair. A successful reply needs no action because the switches
	 * and store were already updated when the change was made.
	 */
	public void requestChangeRelate(String username, String friendjid, String relate){
		Map<String,Object> map =new HashMap<String,Object>();
		map.put("action", "friend_changerelate");
		ReIQ reIQ =new ReIQ(map, "request" , ReIQ.ReIQType.friend);
		reIQ.setTo("server@chat-service.example");
		reIQ.setType(IQ.Type.GET);
		Map<String,Object> itMap =new HashMap<String,Object>();
		itMap.put("username", username);
		itMap.put("fname", friendjid);
		itMap.put("relate", relate);
		reIQ.addItem(new ReItem(itMap));
		
		// On a failed reply the friend info is requested again, so the store and switches follow the server.
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ){
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultItems) {
				if(!StrUtil.onSuccess(resultMap, "friend_changerelate")){
					requestFriendInfo(application.getUserid(), String.valueOf(friendId));
				}
			}
		});
	}
	
	// 添加备注的弹出菜单
		public void SelectAddPopupWindow() {
			// Each tap inflates a new menu layout and creates a new PopupWindow. The focusable,
			// transparent-background window is dismissed by touches outside it.
			inflater_add = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			layout_add = inflater_add.inflate(
					R.layout.main_tab_contact_add_beizhu_layout, null);
			int h = getWindowManager().getDefaultDisplay().getHeight();
			int w = getWindowManager().getDefaultDisplay().getWidth();
			// 设置弹出窗体的View
			mMenuView = new PopupWindow(layout_add, w, h);
			// 设置弹出窗体的宽
			mMenuView.setWidth(w / 2 + 50);
			// 设置弹出窗体的高
			mMenuView.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体可点击
			mMenuView.setFocusable(true);
			mMenuView.setAnimationStyle(R.style.addfriendstyle);
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// 设置弹出窗体的背景
			mMenuView.setBackgroundDrawable(dw);

			// 弹出视图向左偏移，出现在按钮的左下方
			int xoffInPixels = mMenuView.getWidth() - collect_btn.getWidth()
					+ 10;
			// A negative x offset moves the popup left. With a 590px popup and a 96px button, xoff
			// is -504, so the popup's right edge ends 10px left of the button's right edge.
			mMenuView.showAsDropDown(collect_btn, -xoffInPixels, 0);

			ll_addMark = (LinearLayout) layout_add
					.findViewById(R.id.ll_addMark);
			// The menu's single item opens the remark editor with the same extras as tapping the
			// remark label, then closes the menu.
			ll_addMark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent remarkIntent = new Intent();
					remarkIntent.setClass(context, FriendInfoMarkActivity.class);
					remarkIntent.putExtra("friendid", friendId);
					if (UserHelper.ShowFriendName(beans) != null)
						remarkIntent.putExtra("byname",
						UserHelper.ShowFriendName(beans));
					else
						remarkIntent.putExtra("byname", "");
					remarkIntent.putExtra("fname", friendName);
					startActivityForResult(remarkIntent, 100);
					mMenuView.dismiss();
				}
			});
		}
	    /**
	     * Drops every queued message with the same what. The message being handled has already
	     * been dequeued, so it is not affected.
	     */
	    public void remove(Message msg) {  
			mHandler.removeMessages(msg.what);
		} 

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Passing null removes all pending callbacks and messages, so no queued message 2 is
			// handled after the activity is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
}
