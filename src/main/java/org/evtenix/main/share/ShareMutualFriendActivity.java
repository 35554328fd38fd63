/*
 * Shows the profile of one user or merchant, identified by the id and name in the launching
 * intent, and lets the viewer add them, chat, or open related lists. onCreate reads the extras,
 * sends an XMPP chat-status request, binds and arranges views for search or normal mode, then
 * sends a user-info request. Neither response callback touches views; each posts a what code (4
 * profile ready, 5 chat allowed, 6 chat not allowed) to mHandler. That handler forwards the code
 * to handleMessage on the thread that built the activity, and it holds the activity only weakly.
 */
package org.evtenix.main.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.communication.ChatActivity;
import org.evtenix.main.contact.MutualFriendActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 共同好友
 */
public class ShareMutualFriendActivity extends YSBaseActivity {
	private ImageLoader imageLoader;
	private TextView back_btn;// 返回
	private TextView addfriend;
	private TextView share_friend_title;//标题
	private Context context;//上下文对象
	private TextView friend_username;//友信号
	private TextView friend_nickname;//昵称
	private Button search_friends_commend_list;
	private ImageView friend_sex;//性别
	private TextView friend_district;//地区
	private TextView friend_sign;//签名
	private Button search_common_friends;
	private Button add_friends;
	private TextView textFriendlyCount; //获取好友的来源：能量值（好友数）
	private TextView signature;
	private LinearLayout titlebar;
	private TextView mutual_friend_text_or;
	private LinearLayout realname_ll;
	private TextView nametip_tv;
	private TextView realname_tv;
	private LinearLayout friendlycount_ll;
	private LinearLayout profession_ll;
	private LinearLayout department_ll;
	private LinearLayout interest_ll;
	private TextView workaddress_text;
	private TextView department_text;
	private TextView interest_text;
	private Button image;
	private Button communication_btn;//发起沟通
	private Button add_to_friend;//加为朋友
	private Button chat_friends;
	/**
	 * 头像
	 */
	private CircularImage friend_icon;
	private DisplayImageOptions options;
	private UserInfoBean userInfoBean;
	private String friend_commendername;
	/**
	 * Reset to true on every dialog open; set to false when the name already appears in the local
	 * contact list.
	 */
	private boolean isAdd = true;
	/**
	 * Target user id from the intent; 0 when the extra is absent, and sent as-is in both server
	 * requests.
	 */
	private int friendid;
	/**
	 * True switches the layout to add and start-chat buttons and changes how codes 5 and 6 are
	 * shown.
	 */
	private boolean searchFriend = false;
	private String mPageName = ShareMutualFriendActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_mutual_friend);
		// Must run first, because enableToChat and getFriendInfo both read friendid from the
		// intent.
		init();//初始化
		// The request goes out before views are bound. Its result comes back as a handler message,
		// and messages on the main looper are handled only after onCreate returns, so the views
		// exist by then.
		enableToChat();
		loadView();//各种控件
		listenerView();//监听
		getFriendInfo();//获取基本信息
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	 * 初始化方法
	 */
	private void init() {
		friendid = getIntent().getIntExtra("friendid", 0);
		friend_commendername = getIntent().getStringExtra("friend_commendername");
		searchFriend = getIntent().getBooleanExtra("searchFriend", false);
		context = this;
		imageLoader = ImageLoader.getInstance();
		// Display options shared by every displayImage call for the avatar.
		options = ImageLoaderFactory.getInstance(6);
	}
	/**
	 * 各种各样的控件
	 */
	private void loadView() {
		friend_username = (TextView) findViewById(R.id.friend_username);//友信号:注册的用户名
		friend_nickname = (TextView) findViewById(R.id.friend_nickname);//昵称（注册的时候，也就是默认的商家显示名称）
		search_friends_commend_list = (Button) findViewById(R.id.search_friends_commend_list);
		friend_sex = (ImageView) findViewById(R.id.friend_sex);//性别
		friend_district = (TextView) findViewById(R.id.friend_district);//地区
		friend_sign = (TextView) findViewById(R.id.friend_sign);
		search_common_friends = (Button) findViewById(R.id.search_common_friends);
		textFriendlyCount = (TextView) findViewById(R.id.textFriendlyCount);
		mutual_friend_text_or = (TextView) findViewById(R.id.mutual_friend_text_or);
		add_friends = (Button) findViewById(R.id.add_friends);
		workaddress_text = (TextView) findViewById(R.id.profession_text);
		department_text = (TextView) findViewById(R.id.department_text);
		interest_text = (TextView) findViewById(R.id.interest_text);
		profession_ll = (LinearLayout) findViewById(R.id.profession_ll);
		department_ll = (LinearLayout) findViewById(R.id.department_ll);
		interest_ll = (LinearLayout) findViewById(R.id.interest_ll);
		friend_icon = (CircularImage) findViewById(R.id.friend_icon);//头像
		image = (Button) findViewById(R.id.image);
		communication_btn = (Button) findViewById(R.id.communication_btn);
		add_to_friend = (Button) findViewById(R.id.add_to_friend);
		chat_friends = (Button) findViewById(R.id.chat_friends);

		nametip_tv = (TextView) findViewById(R.id.nametip_tv);
		realname_tv = (TextView) findViewById(R.id.realname_tv);
		realname_ll = (LinearLayout) findViewById(R.id.realname_ll);
		friendlycount_ll = (LinearLayout) findViewById(R.id.friendlycount_ll);
		signature = (TextView) findViewById(R.id.signature);

		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		share_friend_title.setText("朋友详情");
		// In search mode the add and chat buttons are shown and the mutual-friend controls hidden;
		// a name starting with a digit is treated as a merchant, which hides the personal rows and
		// relabels the title and add button.
		if (searchFriend) {
			add_to_friend.setVisibility(View.VISIBLE);
			chat_friends.setVisibility(View.VISIBLE);
			add_friends.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			communication_btn.setVisibility(View.GONE);

			if (StrUtil.isNumStart(friend_commendername)) {//商家
				profession_ll.setVisibility(View.GONE);
				department_ll.setVisibility(View.GONE);
				interest_ll.setVisibility(View.GONE);
				search_friends_commend_list.setVisibility(View.GONE);
				friendlycount_ll.setVisibility(View.GONE);
				realname_ll.setVisibility(View.VISIBLE);
				nametip_tv.setText("简称：");
				share_friend_title.setText("商家详情");
				add_friends.setText("添加合作商家");
			} else {
				mutual_friend_text_or.setVisibility(View.GONE);
				search_common_friends.setVisibility(View.GONE);
				search_friends_commend_list.setVisibility(View.GONE);
			}
		} else {
			// Outside search mode only the mutual-friend controls remain; communication_btn
			// visibility is decided later by codes 5 or 6.
			add_to_friend.setVisibility(View.GONE);
			chat_friends.setVisibility(View.GONE);
		}
	}

	/**
	 * 开启发起沟通模式
	 */
	private void enableToChat() {
		final Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("action", "chat_status");
		// Asks the server whether the viewer may chat with friendid; the uid goes in a single
		// item.
		ReIQ reIQ = new ReIQ(map1, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im.example");
		reIQ.setFrom(MainApplication.getUsername() + "@im.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("chatuid", friendid);
		reIQ.addItem(new ReItem(map));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				// Any failure, including an empty item list, posts 6. Only a first item whose
				// indirecttalkenable value is the string "0" posts 5.
				if (StrUtil.onSuccess(resultMap, "chat_status")) {

					if (resultItems.size() != 0) {
						Map<String, Object> map2 = resultItems.get(0).getMap();

						boolean indirecttalkenable = ((String) map2.get("indirecttalkenable"))
								.equals("0");
						if (indirecttalkenable) {
							mHandler.sendEmptyMessage(5);
						} else {
							mHandler.sendEmptyMessage(6);

						}
					} else {
						mHandler.sendEmptyMessage(6);
					}

				} else {
					mHandler.sendEmptyMessage(6);
				}
			}
		});
	}
	/**
	 * 监听各种控件
	 */
	private void listenerView() {
		// 返回
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//找共同好友
		search_common_friends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MutualFriendActivity.class);
				intent.putExtra("friendname", friend_commendername);
				intent.putExtra("friendid", friendid);
				startActivity(intent);
			}
		});

		search_friends_commend_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//找我的同类人.他们在此有精彩评论：
				Intent intent = new Intent();
				intent.setClass(context, ShareFriendMoreCommendActivity.class);
				intent.putExtra("friendName", friend_commendername);//友信号
				// Unlike the other screens, this one receives the id as a String, e.g. 42 becomes
				// "42".
				intent.putExtra("friendId", ("" + friendid));
				startActivity(intent);
			}
		});

		add_friends.setOnClickListener(new View.OnClickListener() {//添加好友

			@Override
			public void onClick(View arg0) {
				// Both add buttons open the same dialog; which one is visible depends on
				// searchFriend.
				addFriendDialog();
			}
		});

		add_to_friend.setOnClickListener(new View.OnClickListener() {//加为好友

			@Override
			public void onClick(View arg0) {
				addFriendDialog();
			}
		});

		communication_btn.setOnClickListener(new View.OnClickListener() {//沟通交流

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ChatActivity.class);
				intent.putExtra("friendname", friend_commendername);
				startActivity(intent); 
			}
		});
		
		chat_friends.setOnClickListener(new View.OnClickListener() {//发起沟通

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ChatActivity.class);
				intent.putExtra("friendname", friend_commendername);
				startActivity(intent); 
			}
		});

		friend_icon.setOnClickListener(new View.OnClickListener() {//出现大头像
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("com.mzhou.merchant.imageloader.IMAGE_POSITION", 0);
				// Falls back to the bundled default avatar; a non-empty icon path is appended to
				// the server base URL instead. The viewer gets a one-element array opened at
				// position 0.
				String defaultIconUrl = "drawable://" + R.drawable.img_head_out_new;
				if (null != userInfoBean && !StrUtil.isEmpty(userInfoBean.getIcon())) {
					defaultIconUrl = "http://im.example:8080" + userInfoBean.getIcon();
				}
				intent.putExtra("com.mzhou.merchant.imageloader.IMAGES", new String[]{defaultIconUrl});
				intent.setClass(context, PicPagerActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on the handler's thread for codes posted by the two XMPP callbacks. After each call,
	 * CustomHandler also drops any queued messages with the same code.
	 */
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 3:
			Toast.makeText(context, "加载数据失败", Toast.LENGTH_LONG).show();
			break;
		case 4:
			// Code 4 fills every field from userInfoBean; each empty string falls back to "未填写",
			// except the display name, which falls back to the username.
			if (userInfoBean != null) {
				if (!StrUtil.isEmpty(userInfoBean.getYsname()))
					friend_username.setText(userInfoBean.getYsname());//圈圈信号
				else
					friend_username.setText(userInfoBean.getUsername());

				if (!StrUtil.isEmpty(userInfoBean.getName()))//注册时填写的名字，勿随意改动
					friend_nickname.setText(userInfoBean.getName());
				else
					friend_nickname.setText("未填写");

				if (!StrUtil.isEmpty(userInfoBean.getRealname()))
					realname_tv.setText(userInfoBean.getRealname());
				else
					realname_tv.setText("未填写");

				//vSex 用户性别;1:女;2:其他;0:男
				if (userInfoBean.getSexValue() == 0)
					friend_sex.setImageResource(R.drawable.male);//男
				else if (userInfoBean.getSexValue() == 2) {
					friend_sex.setImageBitmap(null);//其他
				} else 
					friend_sex.setImageResource(R.drawable.female);//女			
				
				if (!StrUtil.isEmpty(userInfoBean.getAddress()))//好友地区
					friend_district.setText(userInfoBean.getAddress() + userInfoBean.getCity());
				else
					friend_district.setText("未填写");

				if (!StrUtil.isEmpty(userInfoBean.getFriendlycount()))
					textFriendlyCount.setText(userInfoBean.getFriendlycount());
				else
					textFriendlyCount.setText("100");

				// Usertype 1 is the merchant case: the signature row is relabelled as a merchant
				// introduction, and the work, department and interest fields are left untouched.
				if (userInfoBean.getUsertypeValue() != 1) {
					if (StrUtil.isEmpty(userInfoBean.getSignature()))
						friend_sign.setText("未填写");
					else
						friend_sign.setText(userInfoBean.getSignature());

					if (!StrUtil.isEmpty(userInfoBean.getWorkaddress()))
						workaddress_text.setText(userInfoBean.getWorkaddress());
					else
						workaddress_text.setText("未填写");

					if (!StrUtil.isEmpty(userInfoBean.getDepartment()))
						department_text.setText(userInfoBean.getDepartment());
					else
						department_text.setText("未填写");

					if (!StrUtil.isEmpty(userInfoBean.getInterest()))
						interest_text.setText(userInfoBean.getInterest());
					else
						interest_text.setText("未填写");

				} else {
					signature.setText("商家介绍           ");
					if (!StrUtil.isEmpty(userInfoBean.getSignature()))//商家介绍
						friend_sign.setText(userInfoBean.getSignature());
					else
						friend_sign.setText("未填写");
				}

				String iconpath = userInfoBean.getIcon();
				if (StrUtil.isEmpty(iconpath)) {
					imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new, friend_icon, options);
				} else {
					// A non-empty icon path is first turned into its small-image path, then into a
					// display URL.
					imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(iconpath)), friend_icon, options);
				}
			}
			break;
		case 5:
			// Code 5 shows the communicate button only outside search mode, with the matching
			// image and text.
			if (searchFriend) {
				communication_btn.setVisibility(View.GONE);
			} else {
				mutual_friend_text_or.setText(getString(R.string.mutual_friend_text_or));
				image.setBackgroundResource(R.drawable.mutual_image1);
				communication_btn.setVisibility(View.VISIBLE);
			}

			break;
		case 6:
			// Code 6 always hides the communicate button; outside search mode it also swaps the
			// image and text.
			communication_btn.setVisibility(View.GONE);
			if (searchFriend) {
			} else {
				image.setBackgroundResource(R.drawable.mutual_image2);
				mutual_friend_text_or.setText(getString(R.string.mutual_friend_text));
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Fetches the profile for uid. On success it may post 4 with the first parsed bean and then 5
	 * or 6 from the first item, so codes 5 and 6 can reach the handler from both requests.
	 */
	private void updateUserInfo(String uid) {
		// 对于个人信息的操作
		final Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("action", "get_userinfo");
		ReIQ reIQ = new ReIQ(map1, "request", ReIQ.ReIQType.account);
		reIQ.setTo("server@im.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		reIQ.addItem(new ReItem(map));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {

			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
					List<UserInfoBean> beans = SelfHelper.getUserInfo(resultItems, resultMap);
					// With no parsed bean, code 4 is never sent, so the labels keep their layout
					// defaults.
					if (beans.size() != 0) {
						userInfoBean = beans.get(0);
						mHandler.sendEmptyMessage(4);
					}

					// This reads the key "indirectTalkEnable"; 5 is posted only when its value is
					// "0", otherwise 6.
					if (resultItems.size() != 0) {
						Map<String, Object> map2 = resultItems.get(0).getMap();

						boolean indirectTalkEnable = ((String) map2
								.get("indirectTalkEnable")).equals("0");
						if (indirectTalkEnable) {
							mHandler.sendEmptyMessage(5);
						} else {
							mHandler.sendEmptyMessage(6);

						}
					} else {
						mHandler.sendEmptyMessage(6);
					}
				}
			}
		});
	}
	/**
	 * 根据加载的用户，从服务器获取个人服务信息
	 */
	private void getFriendInfo() {
		// The int id is sent as its decimal string, e.g. 7 becomes "7".
		updateUserInfo(String.valueOf(friendid));
	}

	/**
	 * 调用对话框，添加好友对话框
	 */
	private void addFriendDialog() {
		// Needed because a dialog closed earlier may have left isAdd false.
		isAdd = true;
		CustomDialogFactory.createAddFriend(ShareMutualFriendActivity.this).show("", friend_commendername, new CustomDialog.listener3() {

			@Override
			public void confirm(View mView, String requestText) {
				KeyBoardUtils.hidden(ShareMutualFriendActivity.this, mView);

				// Hides the keyboard twice, once through the dialog's view and once for the
				// activity.
				KeyBoardUtils.hidden(ShareMutualFriendActivity.this);
				// 先判断网络是否可用、是否已登陆
				if (NetWorkUtils.isNetworkAvailable(context)
						&& XmppConnectionManager.getConnection(context).isAuthenticated()) {
					Roster roster = XmppConnectionManager.getConnection(context).getRoster();
					// 判断自己是否已经添加该好友
					String username = friend_commendername + "@" + XmppConnectionManager.getConnection(context).getServiceName();
					ArrayList<FriendBean> list = new ArrayList<FriendBean>();
					list = (ArrayList<FriendBean>) FriendsProvider.getInstance(context).getContactListAll();
					if (list != null && !list.isEmpty()) {
						for (FriendBean bean : list) {
							// The loop does not stop at a match, so each matching contact shows
							// its own toast.
							if (friend_commendername.equals(bean.getFriendname())) {
								isAdd = false;
								Toast.makeText(context, "你们已经是朋友啦，不需再添加！", Toast.LENGTH_LONG).show();
							}
						}
					}
					if (isAdd) {

						try {
							// 发送请求
							roster.createEntry(username, "", null);

							Presence subscription = new Presence(Presence.Type.subscribe);
							subscription.setProperty("requesttext", "" + requestText);
							subscription.setTo(username);
							XmppConnectionManager.getConnection(context).sendPacket(subscription);
							KeyBoardUtils.hidden(ShareMutualFriendActivity.this);
							Toast.makeText(context, "已发送添加请求，请等待对方验证", Toast.LENGTH_LONG).show();
							// The screen closes only after the request has been sent; on an
							// exception it stays open and shows a retry toast.
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "添加请求发送失败，请重试！", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(context, "网络链接失败！", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void cancel(View mView, String edit) {
			}
		});
	}

	public void remove(Message msg) {
		// Removes any still-queued messages with the same what code, so duplicate 5 or 6 posts
		// from the two requests are handled once.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token clears every pending message and callback, so no queued code reaches views
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Created with no looper argument, so it binds to the looper of the thread constructing the
	 * activity.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Static with a weak reference, so a queued message does not keep a finished activity alive.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareMutualFriendActivity> mActivity;
		public CustomHandler(ShareMutualFriendActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each handled message is forwarded to handleMessage and then to remove; if the
			// activity has been collected, the message is ignored.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}
}
