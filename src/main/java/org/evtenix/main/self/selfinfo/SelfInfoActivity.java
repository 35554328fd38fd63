/*
 * Shows the logged-in user's profile and routes edits of it. onCreate binds the views, shows the
 * cached copy and then requests get_userinfo. The reply comes back on the network listener and is
 * passed through mHandler (what 1) to the UI thread, which replaces userInfoBean, updates the
 * application's ysname, rewrites the cache and redraws. Rows open edit screens, and
 * onActivityResult applies returned values through change. ysname and email results are only
 * cached locally, while phone, area, profession and social results call saveUserInfo, which sends
 * the whole profile and answers with what 2 or -2. socalshare lives outside the bean and is sent
 * alongside it.
 */
package org.evtenix.main.self.selfinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.self.helper.SelfHelper;
import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 我的资料：显示get_userinfo的资料并打开各项的修改界面。
 * 友说号和邮箱由它们的界面直接提交服务器；手机号、地区、职业信息和社交工具返回后用user_register保存。
 * 资料缓存在设置里（code "selfinfo"，name "userinfobean"），“自己”页面先读这个缓存。
 */
public class SelfInfoActivity extends YSBaseActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell apart which edit screen returned; they must
	 * stay distinct.
	 */
	private static final int REQUEST_YSNAME = 1;
	private static final int REQUEST_PHONE = 2;
	private static final int REQUEST_EMAIL = 3;
	private static final int REQUEST_AREA = 4;
	private static final int REQUEST_PROFESSION = 5;
	private static final int REQUEST_SOCIAL = 6;

	private Context context;
	private TextView back_btn, addfriend, title;
	private ImageView head_image;
	private TextView name_text, ysname_text, username_text, sex_text, phone_text, email_text, area_text,
			signature_text, profession_text, social_text;

	/** 当前资料，没加载到之前各项为空 */
	private UserInfoBean userInfoBean = UserInfoBean.analyseMsgBody("{}");
	/**
	 * Taken from the first reply item rather than the bean; shown and saved separately from it.
	 */
	private String socalshare = "";
	private DisplayImageOptions options;

	private String mPageName = SelfInfoActivity.class.getSimpleName();
	/**
	 * Carries network replies onto the UI thread; see CustomHandler for how the activity is
	 * referenced.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Static and holding only a WeakReference, so queued messages do not keep a finished activity
	 * in memory; messages arriving after the activity is collected are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<SelfInfoActivity> mActivity;

		public CustomHandler(SelfInfoActivity activity) {
			mActivity = new WeakReference<SelfInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo);
		context = this;
		loadView();
		// The cache is drawn first so the screen is filled while get_userinfo is pending.
		readCache();
		getUserInfo();
	}

	private void loadView() {
		back_btn = (TextView) findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) findViewById(R.id.title);
		title.setText("个人信息");
		addfriend.setVisibility(View.GONE);
		back_btn.setOnClickListener(this);

		head_image = (ImageView) findViewById(R.id.selfinfo_head_image);
		name_text = (TextView) findViewById(R.id.selfinfo_name_text);
		ysname_text = (TextView) findViewById(R.id.selfinfo_ysname_text);
		username_text = (TextView) findViewById(R.id.selfinfo_username_text);
		sex_text = (TextView) findViewById(R.id.selfinfo_sex_text);
		phone_text = (TextView) findViewById(R.id.selfinfo_phone_text);
		email_text = (TextView) findViewById(R.id.selfinfo_email_text);
		area_text = (TextView) findViewById(R.id.selfinfo_area_text);
		signature_text = (TextView) findViewById(R.id.selfinfo_signature_text);
		profession_text = (TextView) findViewById(R.id.selfinfo_profession_text);
		social_text = (TextView) findViewById(R.id.selfinfo_social_text);

		int[] rows = { R.id.selfinfo_name_ll, R.id.selfinfo_ysname_ll, R.id.selfinfo_qrcard_ll, R.id.selfinfo_phone_ll,
				R.id.selfinfo_email_ll, R.id.selfinfo_area_ll, R.id.selfinfo_profession_ll, R.id.selfinfo_social_ll };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		// Display options for the head image, with img_head_out_new as its placeholder drawable.
		options = ImageLoaderFactory.getInstance(6, R.drawable.img_head_out_new);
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

	/** 先显示缓存的资料 */
	private void readCache() {
		// All settings under code "selfinfo"; only the entry named "userinfobean" is used, and if
		// several match, each is applied in turn and the last one stays.
		List<SettingBean> tmp = SettingProvider.getInstance(context).getSettingByCodeBeanAll("selfinfo");
		if (tmp != null) {
			for (SettingBean bean : tmp) {
				if ("userinfobean".equals(bean.getName())) {
					UserInfoBean cached = UserInfoBean.analyseMsgBody(bean.getData());
					// An entry that fails to parse is skipped, leaving the current bean shown.
					if (cached != null) {
						userInfoBean = cached;
						setView();
					}
				}
			}
		}
	}

	private void getUserInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "get_userinfo");
		ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.account);
		reIQ.setTo("server@" + BaseConstant.SERVER_NAME);
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				// Runs on the listener thread; only a success with at least one parsed bean posts
				// anything, so a failure leaves the cached data on screen.
				if (StrUtil.onSuccess(resultMap, "get_userinfo")) {
					List<UserInfoBean> beans = SelfHelper.getUserInfo(resultItems, resultMap);
					if (beans.size() != 0) {
						// Assigned on the network thread before the message is handled, so setView
						// in case 1 already shows the new value.
						socalshare = StrUtil.parseMap(resultItems.get(0).getMap(), "socalshare");
						mHandler.sendMessage(mHandler.obtainMessage(1, beans.get(0)));
					}
				}
			}
		});
	}

	/**
	 * 用user_register保存资料（整份资料一起发送）
	 */
	private void saveUserInfo() {
		// Sends the whole profile, so unchanged fields go with their current values; ysname and
		// email are not part of this request. It uses the ysreg type, is addressed to SERVER_NAME
		// itself and is typed SET.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "user_register");
		ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.ysreg);
		reIQ.setTo(BaseConstant.SERVER_NAME);
		reIQ.setType(IQ.Type.SET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("username", MainApplication.getUsername());
		itMap.put("userid", MainApplication.getInstance().getUserid());
		itMap.put("name", userInfoBean.getName());
		itMap.put("realname", userInfoBean.getRealname());
		itMap.put("sex", userInfoBean.getSexValue());
		itMap.put("icon", userInfoBean.getIcon());
		itMap.put("phonenum", userInfoBean.getPhonenum());
		itMap.put("address", userInfoBean.getAddress());
		itMap.put("city", userInfoBean.getCity());
		itMap.put("district", userInfoBean.getDistrict());
		itMap.put("signature", userInfoBean.getSignature());
		itMap.put("workaddress", userInfoBean.getWorkaddress());
		itMap.put("department", userInfoBean.getDepartment());
		itMap.put("interest", userInfoBean.getInterest());
		itMap.put("socalshare", socalshare);
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "user_register")) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(-2);
				}
			}
		});
	}

	/**
	 * 1 资料已取到；2 保存成功；-2 保存失败
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The reply replaces any local edits; the application's ysname is updated before the
			// cache and the view.
			userInfoBean = (UserInfoBean) msg.obj;
			MainApplication.getInstance().setYsName(userInfoBean.getYsname());
			saveCache();
			setView();
			break;
		case 2:
			// The cache is only rewritten after the server confirms, so a failed save never leaves
			// an unsaved edit in the cache.
			saveCache();
			setView();
			Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
			break;
		case -2:
			// The bean still holds the rejected edit: readCache reverts it to the last cached copy
			// and getUserInfo refetches from the server, while socalshare is only reset once that
			// reply arrives.
			readCache();
			getUserInfo();
			Toast.makeText(context, "保存失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void saveCache() {
		SettingBean bean = new SettingBean();
		bean.setName("userinfobean");
		bean.setCode("selfinfo");
		// The whole bean is stored as JSON, the same form readCache parses back.
		bean.setData(UserInfoBean.toJson(userInfoBean));
		bean.setUptime(DateUtils.getDate());
		SettingProvider.getInstance(context).insert(bean);
	}

	private void setView() {
		ImageLoader.getInstance().displayImage(StrUtil.displayUrl(userInfoBean.getIcon()), head_image, options);
		name_text.setText(userInfoBean.getName());
		ysname_text.setText(userInfoBean.getYsname());
		username_text.setText(userInfoBean.getUsername());
		// Sex value 0 shows 男, 1 shows 女, and any other value shows nothing.
		sex_text.setText(userInfoBean.getSexValue() == 0 ? "男" : userInfoBean.getSexValue() == 1 ? "女" : "");
		phone_text.setText(userInfoBean.getPhonenum());
		email_text.setText(userInfoBean.getEmail());
		// Address and city joined by a space, with doEmpty applied to each.
		area_text.setText(StrUtil.doEmpty(userInfoBean.getAddress()) + " " + StrUtil.doEmpty(userInfoBean.getCity()));
		signature_text.setText(userInfoBean.getSignature());
		profession_text.setText(userInfoBean.getWorkaddress());
		social_text.setText(socalshare);
	}

	/** 改一项资料（UserInfoBean没有set方法，经JSON转一次） */
	private void change(String key, String value) {
		try {
			JSONObject json = new JSONObject(UserInfoBean.toJson(userInfoBean));
			json.put(key, value);
			userInfoBean = UserInfoBean.analyseMsgBody(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.reg_back_btn_custom:
			finish();
			return;
		case R.id.selfinfo_name_ll:
			intent.setClass(context, SelfInfoUpdateActivity.class);
			// Passes the whole bean and uses startActivity, so edits made there do not come back
			// through onActivityResult.
			intent.putExtra("userinfo", userInfoBean);
			startActivity(intent);
			return;
		case R.id.selfinfo_ysname_ll:
			intent.setClass(context, SelfInfoUpdateYsNameActivity.class);
			intent.putExtra("ysname", userInfoBean.getYsname());
			startActivityForResult(intent, REQUEST_YSNAME);
			return;
		case R.id.selfinfo_qrcard_ll:
			intent.setClass(context, SelfInfoQRCardActivity.class);
			// The username is sent both as username and as youxinaccount.
			intent.putExtra("username", userInfoBean.getUsername());
			intent.putExtra("icon", userInfoBean.getIcon());
			intent.putExtra("youxinaccount", userInfoBean.getUsername());
			startActivity(intent);
			return;
		case R.id.selfinfo_phone_ll:
			intent.setClass(context, SelfInfoUpdatePhoneNumberActivity.class);
			intent.putExtra("phoneNumber", userInfoBean.getPhonenum());
			startActivityForResult(intent, REQUEST_PHONE);
			return;
		case R.id.selfinfo_email_ll:
			intent.setClass(context, SelfInfoUpdateEmailActivity.class);
			intent.putExtra("email", userInfoBean.getEmail());
			startActivityForResult(intent, REQUEST_EMAIL);
			return;
		case R.id.selfinfo_area_ll:
			// Unlike the other edit screens, no current values are passed.
			intent.setClass(context, SelfInfoUpdateAreaActivity.class);
			startActivityForResult(intent, REQUEST_AREA);
			return;
		case R.id.selfinfo_profession_ll:
			intent.setClass(context, SelfInfoProfessionActivity.class);
			intent.putExtra("workaddress", userInfoBean.getWorkaddress());
			intent.putExtra("department", userInfoBean.getDepartment());
			intent.putExtra("interest", userInfoBean.getInterest());
			startActivityForResult(intent, REQUEST_PROFESSION);
			return;
		case R.id.selfinfo_social_ll:
			intent.setClass(context, SelfInfoSocialTollsActivity.class);
			intent.putExtra("socalshare", socalshare);
			startActivityForResult(intent, REQUEST_SOCIAL);
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or missing data changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_YSNAME:
			// 友说号已由修改界面提交
			change("ysname", data.getStringExtra("ysname"));
			MainApplication.getInstance().setYsName(userInfoBean.getYsname());
			saveCache();
			setView();
			break;
		case REQUEST_EMAIL:
			// 邮箱的绑定和解绑已由邮箱界面提交
			change("email", data.getStringExtra("email"));
			saveCache();
			setView();
			break;
		case REQUEST_PHONE:
			// Without ismodify nothing is saved, even on RESULT_OK.
			if (data.getBooleanExtra("ismodify", false)) {
				change("phonenum", data.getStringExtra("phoneNo"));
				saveUserInfo();
			}
			break;
		case REQUEST_AREA:
			if (data.getBooleanExtra("ismodify", false)) {
				change("address", data.getStringExtra("address"));
				// Both fields are changed first, then one save sends them together.
				change("city", data.getStringExtra("city"));
				saveUserInfo();
			}
			break;
		case REQUEST_PROFESSION:
			if (data.getBooleanExtra("ismodify", false)) {
				change("workaddress", data.getStringExtra("workaddress"));
				change("department", data.getStringExtra("department"));
				change("interest", data.getStringExtra("interest"));
				saveUserInfo();
			}
			break;
		case REQUEST_SOCIAL:
			if (data.getBooleanExtra("ismodify", false)) {
				// Set directly, since socalshare is not part of the bean.
				socalshare = data.getStringExtra("socalshare");
				saveUserInfo();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any replies still queued so they are not handled after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}
}
