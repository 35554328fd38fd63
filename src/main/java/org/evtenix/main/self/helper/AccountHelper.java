/*
 * Builds account requests for the server and reports their outcome through a caller's Handler.
 * Each public method fills one or more item maps (newItem seeds the current user's uid), and send
 * wraps them through request into a GET ReIQ carrying the action. send checks login and sends
 * through XmppConnectionManager. On the reply it posts the ok code with the result items or the
 * fail code with the reply attributes. getUserPayPwd uses its own listener to reduce the reply to
 * a Boolean. smsPhone is static and shared by every instance, so sendSMSVerifyCode has to run
 * before isVerifyCode for the code to be checked against the right number.
 */
package org.evtenix.main.self.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.bean.Accounttype;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.BaseConstant;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 账户相关请求（现金/礼品账户、银行卡、支付密码、短信验证码）。
 * 每个请求发一个account类型的IQ，结果通过Handler返回：
 * 成功为各自的what（列表类的obj为List&lt;ReItem&gt;），失败为负的what；
 * 列表类失败或超时为5，未登录为-10。
 */
public class AccountHelper {

	/** 最近一次发送短信验证码的手机号，校验验证码时一起发送 */
	private static String smsPhone = "";

	/**
	 * Source of the current user id and of the connection checked in isLogin.
	 */
	private MainApplication application;

	public AccountHelper(Context context) {
		// Holds the application context only, so a helper kept by a screen does not keep that
		// screen alive.
		application = (MainApplication) context.getApplicationContext();
	}

	/**
	 * 账户余额，type为账户类型（1为现金）；成功10，obj为List&lt;ReItem&gt;（accounttype amount）
	 */
	public void getBalance(String type, Handler handler) {
		// Failure arrives as what 5 with the reply attribute map as obj.
		Map<String, Object> itMap = newItem();
		itMap.put("accounttype", type);
		send("account_balance", items(itMap), 10, 5, handler);
	}

	/**
	 * 账户类型列表；成功8，obj为List&lt;ReItem&gt;（id typename typevalue currency description）
	 */
	public void getAccountType(Handler handler) {
		send("account_type", items(newItem()), 8, 5, handler);
	}

	/**
	 * 某用户所有账户的余额；成功11，obj为List&lt;ReItem&gt;（accounttype amount）
	 */
	public void getAccountBalanceByUid(String uid, Handler handler) {
		// Uses a plain map instead of newItem, so the uid sent is the argument, not the logged-in
		// user.
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		send("account_balance", items(itMap), 11, 5, handler);
	}

	/**
	 * 交易明细，type为账户类型（-1为全部），starttime/endtime为毫秒，可为null；成功12
	 */
	public void getTradeDetail(String type, String starttime, String endtime, Handler handler) {
		Map<String, Object> itMap = newItem();
		itMap.put("accounttype", type);
		// A null bound is left out of the item entirely rather than sent empty.
		if (starttime != null) {
			itMap.put("starttime", starttime);
		}
		if (endtime != null) {
			itMap.put("endtime", endtime);
		}
		send("account_trades", items(itMap), 12, 5, handler);
	}

	/**
	 * 礼品兑现：每种礼品一个item（accounttype count），amount为总金额；成功13，失败-13
	 */
	public void accountExchange(String paypwd, List<Accounttype> list, String amount, Handler handler) {
		// typeItems gives one item per gift type, each repeating paypwd and the total amount.
		send("account_exchange", typeItems(list, paypwd, amount), 13, -13, handler);
	}

	/**
	 * 赠送礼品给好友；成功14，失败-14
	 */
	public void giftPresent(Accounttype type, String friendid, String friendname, String uid, String paypwd,
			String count, String title, String addtitional, String message, Handler handler) {
		// uid here is the parameter, not the logged-in user; type supplies both the id and the
		// name.
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", uid);
		itMap.put("paypwd", paypwd);
		itMap.put("accounttype", type.getId());
		itMap.put("accountname", type.getTypename());
		itMap.put("friendid", friendid);
		itMap.put("friendname", friendname);
		itMap.put("count", count);
		itMap.put("title", title);
		itMap.put("addtitional", addtitional);
		itMap.put("message", message);
		send("gift_present", items(itMap), 14, -14, handler);
	}

	/**
	 * 是否已设置支付密码；成功15，obj为Boolean
	 */
	public void getUserPayPwd(final Handler handler) {
		// When not logged in, isLogin has already posted -10 and nothing is sent.
		if (!isLogin(handler)) {
			return;
		}
		final ReIQ reIQ = request("get_pay_pwd", items(newItem()));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> packetmap, List<ReItem> items) {
				// Needs both a success reply and at least one item; haspaypwd counts as set only
				// when it equals the string "true", so a missing key or any other value gives
				// false.
				if (StrUtil.onSuccess(packetmap, "get_pay_pwd") && items.size() != 0) {
					Message msg = handler.obtainMessage(15);
					msg.obj = Boolean.valueOf("true".equals(items.get(0).getMap().get("haspaypwd")));
					handler.sendMessage(msg);
				} else {
					// Failure or an empty reply both post -15 with no obj.
					handler.sendEmptyMessage(-15);
				}
			}
		});
	}

	/**
	 * 给手机号（须为注册号码）发送短信验证码；成功16，失败-16
	 */
	public void sendSMSVerifyCode(String phonenum, Handler handler) {
		// Stored before the request goes out, so a later isVerifyCode uses this number even if the
		// send itself failed.
		smsPhone = phonenum;
		Map<String, Object> itMap = newItem();
		itMap.put("phonenum", phonenum);
		send("send_sms_code", items(itMap), 16, -16, handler);
	}

	/**
	 * 校验短信验证码；正确17，错误-17
	 */
	public void isVerifyCode(String code, Handler handler) {
		Map<String, Object> itMap = newItem();
		// Uses the number from the most recent sendSMSVerifyCode on any instance.
		itMap.put("phonenum", smsPhone);
		itMap.put("code", code);
		send("check_sms_code", items(itMap), 17, -17, handler);
	}

	/**
	 * 银行卡列表；成功18，obj为List&lt;ReItem&gt;（username cardno）
	 */
	public void getBankCard(Handler handler) {
		send("get_bankcard", items(newItem()), 18, 5, handler);
	}

	/**
	 * 添加银行卡；成功19，失败-19
	 */
	public void addBankCard(String username, String cardno, Handler handler) {
		Map<String, Object> itMap = newItem();
		itMap.put("username", username);
		itMap.put("cardno", cardno);
		send("add_bankcard", items(itMap), 19, -19, handler);
	}

	/**
	 * 购买礼品：每种礼品一个item（accounttype count），amount为总金额；成功9，失败-9
	 */
	public void buyGift(List<Accounttype> list, String paypwd, String amount, Handler handler) {
		send("buy_gift", typeItems(list, paypwd, amount), 9, -9, handler);
	}

	/**
	 * 校验支付密码（MD5）；正确21，错误-21
	 */
	public void checkUserPayPwd(String paypwd, Handler handler) {
		Map<String, Object> itMap = newItem();
		itMap.put("paypwd", paypwd);
		send("check_pay_pwd", items(itMap), 21, -21, handler);
	}

	/**
	 * 用账户余额向商家付款，map为付款内容；成功100，失败-100
	 */
	public void paytoBusiness(Map<String, Object> map, Handler handler) {
		Map<String, Object> itMap = newItem();
		// putAll runs after newItem, so a "uid" entry in map replaces the current user's id.
		itMap.putAll(map);
		send("pay_business", items(itMap), 100, -100, handler);
	}

	/**
	 * A fresh map per call, so items never share entries.
	 */
	private Map<String, Object> newItem() {
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", application.getUserid());
		return itMap;
	}

	private List<ReItem> items(Map<String, Object> itMap) {
		List<ReItem> items = new ArrayList<ReItem>();
		items.add(new ReItem(itMap));
		return items;
	}

	/**
	 * Each item repeats paypwd and the same total amount, while count comes from that type's
	 * number; for example, two types with total "30" give two items, both carrying amount "30". An
	 * empty list yields a request with no items.
	 */
	private List<ReItem> typeItems(List<Accounttype> list, String paypwd, String amount) {
		List<ReItem> items = new ArrayList<ReItem>();
		for (Accounttype type : list) {
			Map<String, Object> itMap = newItem();
			itMap.put("paypwd", paypwd);
			itMap.put("accounttype", type.getId());
			itMap.put("accountname", type.getTypename());
			itMap.put("count", type.getNumber());
			itMap.put("amount", amount);
			items.add(new ReItem(itMap));
		}
		return items;
	}

	/**
	 * The action is the only attribute; every request is addressed to server@SERVER_NAME and typed
	 * GET, including ones that change data such as add_bankcard.
	 */
	private ReIQ request(String action, List<ReItem> items) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", action);
		ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.account);
		reIQ.setTo("server@" + BaseConstant.SERVER_NAME);
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(items);
		return reIQ;
	}

	/** 未登录时发-10 */
	private boolean isLogin(Handler handler) {
		// Checks the authenticated state of the application's connection.
		if (!XmppConnectionManager.getConnection(application).isAuthenticated()) {
			handler.sendEmptyMessage(-10);
			return false;
		}
		return true;
	}

	/**
	 * 发送请求：成功时发ok（obj为回复的items），否则发fail（obj为回复的属性）
	 */
	private void send(final String action, List<ReItem> items, final int ok, final int fail, final Handler handler) {
		// Checked before anything is built; when not authenticated, -10 is posted and no request
		// is sent.
		if (!isLogin(handler)) {
			return;
		}
		ReIQ reIQ = request(action, items);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> packetmap, List<ReItem> resultItems) {
				Message msg;
				// obj differs by outcome, a List of ReItem for ok and the attribute Map for fail,
				// so handlers must cast according to what.
				if (StrUtil.onSuccess(packetmap, action)) {
					msg = handler.obtainMessage(ok, resultItems);
				} else {
					msg = handler.obtainMessage(fail, packetmap);
				}
				handler.sendMessage(msg);
			}
		});
	}
}
