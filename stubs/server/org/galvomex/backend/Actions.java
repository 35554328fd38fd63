// Part of the backend stand-in (see BackendServer): the app's custom IQ actions and their in-memory store.
package org.galvomex.backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the backend stand-in: the app's custom actions ({@code <request action="...">} IQs),
 * answered as {@code <result action resultCode [message]>} with items, from an in-memory store of
 * what the app sent earlier in the run. Tables are lists of string rows; "id" is given by the
 * store, and keys starting with "_" stay inside. Actions whose data no action of the app produces
 * answer success with no items; payments and top-ups answer unpaid (resultCode 0).
 */
final class Actions {
	/** Actions answered on a stream that has not logged in yet. */
	private static final Set<String> PRE_AUTH = new HashSet<String>(Arrays.asList("get_username", "get_username_ysname",
			"registing_verify", "retrieve_password", "user_register", "check_version"));
	private static final String[] FLAGS = { "shouldCommendContacts", "shouldFindMyPhonenum", "indirectTalkEnable",
			"indirectAddEnable", "shouldNotifyMessage", "notifyInfo", "NofityMailedInfo", "notify_custom", "notify_feedback",
			"notify_trade", "sex", "usertype", "friendlycount" };
	private static final String[] PROFILE = { "realname", "icon", "signature", "address", "city", "workaddress",
			"department", "interest", "ysname", "email", "usercode" };

	/** Text-message and e-mail codes "sent", by phone number (or "email:" + uid). */
	final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, List<Map<String, String>>> db = new HashMap<String, List<Map<String, String>>>();
	private final Random random = new Random();
	/** Lottery draws each user has a day. */
	private static final int DRAWS_PER_DAY = 1;
	private int seq = 10000;

	// ---------------------------------------------------------------- the store

	String next() {
		return String.valueOf(++seq);
	}

	private List<Map<String, String>> table(String t) {
		List<Map<String, String>> rows = db.get(t);
		if (rows == null)
			db.put(t, rows = new ArrayList<Map<String, String>>());
		return rows;
	}

	Map<String, String> add(String t, Map<String, String> row) {
		if (!row.containsKey("id"))
			row.put("id", next());
		row.put("_ms", String.valueOf(System.currentTimeMillis()));
		table(t).add(row);
		return row;
	}

	/** The rows whose keys hold the given values (pairs of key, value). */
	List<Map<String, String>> all(String t, String... kv) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		rows: for (Map<String, String> r : table(t)) {
			for (int i = 0; i < kv.length; i += 2)
				if (!kv[i + 1].equals(r.get(kv[i])))
					continue rows;
			out.add(r);
		}
		return out;
	}

	Map<String, String> one(String t, String... kv) {
		List<Map<String, String>> l = all(t, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	void del(String t, String... kv) {
		table(t).removeAll(all(t, kv));
	}

	Map<String, String> user(String name) {
		return one("user", "username", BackendServer.lower(name));
	}

	private Map<String, String> uid(String uid) {
		return one("user", "uid", v(uid));
	}

	/** A new account from in-band registration, every field kept. */
	void register(Map<String, String> row) {
		row.put("id", next());
		row.put("uid", row.get("id"));
		row.put("usercode", row.get("id"));
		row.put("usertype", v(row.get("typeid")).isEmpty() ? "0" : row.get("typeid"));
		for (String f : FLAGS)
			if (!row.containsKey(f))
				row.put(f, f.startsWith("notify_") ? "1" : "0"); // "0" is on; e-mail notices wait for an address
		for (String f : PROFILE)
			if (!row.containsKey(f))
				row.put(f, "");
		add("user", row);
	}

	/** owner's roster row for contact, made (with no subscription) when there is none. */
	Map<String, String> rosterRow(String owner, String contact) {
		Map<String, String> r = one("roster", "owner", owner, "jid", contact);
		return r != null ? r : add("roster", row("owner", owner, "jid", contact, "name", "", "group", "", "sub", "none", "date", now()));
	}

	/** A file uploaded through /fileUploadDown/androidupload for a recommendation. */
	void attachFile(String commendid, String index, String type, String path, String name, int size) {
		if (commendid != null && one("commend", "id", commendid) != null)
			add("file", row("commendid", commendid, "fileindex", v(index), "keytype", v(type), "content", path, "filename", name,
					"filesize", String.valueOf(size)));
	}

	// ---------------------------------------------------------------- dispatch

	/** The {@code <result>} for one request, or null when it needs a login that is missing. */
	El run(El req, String me) {
		String a = v(req.attr("action"));
		if (me == null && !PRE_AUTH.contains(a))
			return null;
		Map<String, String> q = new HashMap<String, String>(req.at);
		List<El> items = new ArrayList<El>();
		for (El i : req.kids)
			if ("item".equals(i.name))
				items.add(i);
		if (!items.isEmpty())
			q.putAll(items.get(0).at);
		El r = new El("result", req.ns).a("action", a).a("resultCode", "1");
		try {
			act(a, q, items, me, r);
		} catch (RuntimeException e) {
			e.printStackTrace();
			fail(r, "-1", String.valueOf(e));
		}
		return r;
	}

	private void act(String a, Map<String, String> q, List<El> items, String me, El r) {
		Map<String, String> u = uid(first(q, "uid", "userid", "fromid", "chatuid")), c;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		switch (a) {
		// ---- accounts, login and registration
		case "get_userid":
			c = user(q.get("username"));
			if (c == null)
				fail(r, "-1", "用户不存在");
			else
				item(r, row("userid", c.get("uid"), "username", c.get("username")));
			break;
		case "get_username":
		case "get_username_ysname":
			c = a.equals("get_username") ? one("user", "phonenum", v(q.get("phonenum"))) : byYsname(q.get("ysname"));
			// 登录框里输入的也可以是用户名或手机号
			if (c == null && a.equals("get_username_ysname"))
				c = user(v(q.get("ysname"))) != null ? user(v(q.get("ysname"))) : one("user", "phonenum", v(q.get("ysname")));
			if (c == null)
				fail(r, "-1", "用户不存在");
			else
				item(r, row("username", c.get("username")));
			break;
		case "registing_verify":
			registingVerify(q, r);
			break;
		case "retrieve_password":
			c = given(q.get("phonum")) ? one("user", "phonenum", q.get("phonum")) : user(q.get("username"));
			if (c == null || !v(q.get("verificationCode")).equals(codes.get(c.get("phonenum")))) {
				fail(r, "-1", null);
				item(r, row("result", "false", "message", c == null ? "该手机号未注册" : "验证码错误"));
			} else {
				String pwd = v(q.get("securityCode"));
				try {
					pwd = new String(Base64.getMimeDecoder().decode(pwd), StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					// kept as sent
				}
				c.put("password", pwd.replace(" ", ""));
				codes.remove(c.get("phonenum"));
				item(r, row("result", "true"));
			}
			break;
		case "user_register":
			c = user(q.get("username"));
			if (c == null) {
				fail(r, "-1", "用户不存在");
				break;
			}
			for (Map.Entry<String, String> e : q.entrySet())
				if (!e.getKey().equals("action") && !e.getKey().equals("userid") && !e.getKey().equals("username"))
					c.put(e.getKey(), e.getValue());
			break;
		case "get_userinfo":
			if (u == null)
				fail(r, "-1", "用户不存在");
			else
				item(r, view(u)).a("userid", u.get("uid"));
			break;
		case "get_userphonenum":
			if (u == null)
				fail(r, "-1", "用户不存在");
			else
				item(r, row("phonenum", u.get("phonenum")));
			break;
		case "chat_status":
			if (u != null)
				item(r, row("indirecttalkenable", u.get("indirectTalkEnable")));
			break;
		case "privacy_setting":
			if (u != null)
				copy(q, u, "commendContacts", "shouldCommendContacts", "findMyPhonenum", "shouldFindMyPhonenum", "indirectTalk",
						"indirectTalkEnable", "indirectAdd", "indirectAddEnable");
			break;
		case "notify_setting":
			if (u != null)
				copy(q, u, "notifyMSG", "shouldNotifyMessage", "notifyInfo", "notifyInfo", "NofityMailedInfo", "NofityMailedInfo",
						"notify_custom", "notify_custom", "notify_feedback", "notify_feedback", "notify_trade", "notify_trade");
			break;
		case "update_ysname":
			c = byYsname(q.get("ysname"));
			if (u == null || v(q.get("ysname")).isEmpty() || (c != null && c != u)) {
				fail(r, "-1", null);
				item(r, row("message", u == null ? "用户不存在" : "该友说号已被使用"));
			} else {
				u.put("ysname", q.get("ysname"));
				item(r, row("ysname", q.get("ysname")));
			}
			break;
		case "validation_email":
			if (u != null)
				sendCode("email:" + u.get("uid"), v(q.get("email")));
			break;
		case "email_validationCode":
			if (u == null)
				fail(r, "-1", "用户不存在");
			else if ("true".equals(q.get("delBinding")))
				u.put("email", "");
			else if (v(q.get("validationCode")).equals(codes.get("email:" + u.get("uid"))))
				u.put("email", v(q.get("email")));
			else
				fail(r, "-1", "验证码错误");
			break;
		case "set_pay_pwd":
			if (u == null)
				fail(r, "-1", "用户不存在");
			else if ("1".equals(q.get("type")) && !v(q.get("verifycode")).equals(codes.get(u.get("phonenum"))))
				fail(r, "-1", "验证码错误");
			else if (!"1".equals(q.get("type")) && u.containsKey("_paypwd") && !u.get("_paypwd").equals(q.get("oldpaypwd")))
				fail(r, "-1", "原支付密码错误");
			else
				u.put("_paypwd", v(q.get("newpaypwd")));
			break;
		case "check_version": // the newest version its operator published, if newer than the client's
			c = null;
			for (Map<String, String> ver : table("version"))
				if (num(ver.get("versioncode")) > num(c == null ? q.get("clientversion") : c.get("versioncode")))
					c = ver;
			item(r, c == null ? row("update", "false") : row("update", "true", "updatelog", c.get("updatelog"), "downloadurl", c.get("downloadurl")));
			break;
		case "user_advice":
			add("advice", row("uid", v(q.get("uid")), "content", v(q.get("content")), "time", now()));
			break;
		case "notify_list":
			notices(r, v(q.get("uid")), q.get("type"), 0);
			break;

		// ---- friends
		case "friends_update":
			if (u != null)
				for (Map<String, String> o : table("user"))
					if (relate(u.get("username"), o.get("username")) != null)
						item(r, friend(u.get("username"), o));
			break;
		case "search_friend_count":
			item(r, row("count", String.valueOf(u == null ? 0 : friends(u.get("username")).size())));
			break;
		case "friends_checknew":
			List<String> phones = numbers(q.get("phonenumlist"));
			for (Map<String, String> o : table("user"))
				if (o != u && phones.contains(o.get("phonenum")) && !"1".equals(o.get("shouldCommendContacts")))
					item(r, row("uid", o.get("uid"), "username", o.get("username"), "realname", o.get("realname"), "phonenum",
							o.get("phonenum")));
			break;
		case "add_reserve_friend":
			if (one("reserve", "uid", v(q.get("uid")), "phonenum", v(q.get("phonenum"))) != null)
				fail(r, "-1", "已经发送过");
			else
				add("reserve", row("uid", v(q.get("uid")), "username", v(q.get("username")), "phonenum", v(q.get("phonenum"))));
			break;
		case "get_reserve_friend":
			for (Map<String, String> o : all("reserve", "uid", v(q.get("uid"))))
				item(r, row("phonenum", o.get("phonenum")));
			break;
		case "friend_search":
			String text = v(q.get("searchcontent")).trim(), type = v(q.get("searchtype"));
			for (Map<String, String> o : table("user")) {
				boolean hit = type.equals("0") ? text.equals(o.get("phonenum")) && !"1".equals(o.get("shouldFindMyPhonenum"))
						: type.equals("2") ? !"0".equals(o.get("usertype")) && (o.get("username").contains(text.toLowerCase()) || v(o.get("name")).contains(text))
								: text.equalsIgnoreCase(o.get("username")) || text.equalsIgnoreCase(o.get("ysname"));
				if (hit && o != u)
					item(r, u == null ? view(o) : friend(u.get("username"), o));
			}
			break;
		case "search_friend_detail":
			c = uid(q.get("toid"));
			if (c != null)
				item(r, u == null ? view(c) : friend(u.get("username"), c));
			break;
		case "friend_baseinfo":
			c = user(q.get("friendname"));
			if (c != null) {
				El f = item(r, friend(me, c));
				f.a("friendid", f.at.remove("uid")).a("friendname", f.at.remove("username"));
			}
			break;
		case "friend_changerelate":
		case "set_friend_nick":
			c = one("roster", "owner", a.equals("set_friend_nick") ? me : BackendServer.lower(q.get("username")), "jid",
					BackendServer.lower(q.get("fname")));
			if (c == null)
				fail(r, "-1", "不是好友");
			else
				copy(q, c, "relate", "relate", "nick", "nick");
			break;
		case "get_common_friend":
			c = uid(q.get("friendid"));
			if (u != null && c != null)
				for (String f : friends(u.get("username")))
					if (friends(c.get("username")).contains(f))
						item(r, row("id", user(f).get("uid"), "username", f));
			break;
		case "friends_upload":
			if (u != null)
				u.put("_friendphones", v(q.get("friends")));
			break;

		// ---- public accounts
		case "add_publicnumber":
			if (one("public", "pname", v(q.get("pname"))) != null || v(q.get("pname")).isEmpty()) {
				fail(r, "2", null);
				item(r, row("message", "该公开号名称已被使用"));
			} else {
				item(r, row("pid", add("public", row("uid", v(q.get("uid")), "pname", q.get("pname"), "signature", "", "icon", "",
						"status", "1")).get("id")));
			}
			break;
		case "publicnumber_list":
			for (Map<String, String> p : all("public", "uid", v(q.get("uid"))))
				item(r, row("pid", p.get("id"), "pname", p.get("pname")));
			break;
		case "is_attention":
			item(r, row("isattention", one("attention", "uid", v(q.get("uid")), "pid", v(q.get("pid"))) != null ? "1" : "0"));
			break;
		case "add_attention":
			if (one("attention", "uid", v(q.get("uid")), "pid", v(q.get("pid"))) == null)
				add("attention", row("uid", v(q.get("uid")), "pid", v(q.get("pid")), "pname", v(q.get("pname"))));
			break;
		case "delete_attention":
			del("attention", "uid", v(q.get("uid")), "pid", v(q.get("pid")));
			break;
		case "attention_list":
			for (Map<String, String> at : all("attention", "uid", v(q.get("uid")))) {
				c = one("public", "id", at.get("pid"));
				if (c != null)
					item(r, row("pid", c.get("id"), "pname", c.get("pname"), "status", c.get("status"), "icon", c.get("icon")));
			}
			break;
		case "attention_count":
			item(r, row("count", String.valueOf(all("attention", "uid", v(q.get("uid"))).size())));
			break;
		case "search_publicnumber_detail":
			c = one("public", "id", v(q.get("pid")));
			if (c != null)
				item(r, row("pid", c.get("id"), "pname", c.get("pname"), "signature", c.get("signature"), "icon", c.get("icon"),
						"isattention", one("attention", "uid", v(q.get("uid")), "pid", c.get("id")) != null ? "1" : "0"));
			break;
		case "search_hot_column":
			rows.addAll(table("public"));
			rows.sort(Comparator.comparingInt(p -> -all("attention", "pid", p.get("id")).size()));
			for (Map<String, String> p : rows)
				item(r, row("pid", p.get("id"), "pname", p.get("pname"), "description", p.get("signature"), "icon", p.get("icon"),
						"status", p.get("status"), "sort", String.valueOf(r.kids.size() + 1), "color", "000000"));
			break;

		// ---- recommendations
		case "commend_add":
			commendAdd(q, items.isEmpty() ? new ArrayList<El>() : items.get(0).kids, r);
			break;
		case "commend_updatestatus":
			c = one("commend", "id", v(q.get("commendid")));
			if (c == null) {
				fail(r, "-1", "该分享不存在");
				break;
			}
			c.put("status", v(q.get("status")));
			Map<String, String> pub = one("public", "id", v(q.get("pid")));
			if (pub != null)
				c.putAll(row("pid", pub.get("id"), "pname", pub.get("pname"), "isopen", "1"));
			break;
		case "commend_publicstatus":
			c = one("commend", "id", v(q.get("commendid")));
			if (c == null)
				fail(r, "-1", "该分享不存在");
			else
				item(r, row("status", c.get("status"), "public", "0".equals(c.get("status")) ? "1" : "0", "message",
						"4".equals(c.get("status")) ? "已申请公开推荐" : "1".equals(c.get("status")) || "2".equals(c.get("status")) ? "已经删除" : ""));
			break;
		case "my_list":
			List<Entry> own = circle(q, Arrays.asList(v(q.get("uid"))), false);
			final long divide = lng(q.get("dividetime"));
			final boolean up = "true".equals(q.get("up")) || "1".equals(q.get("up"));
			if (divide > 0)
				own.removeIf(e -> up ? e.ms <= divide : e.ms >= divide);
			l2(r, page(own, q));
			break;
		case "commend_list_search":
		case "commend_search_only_new":
			List<String> scope = given(q.get("friendid")) ? Arrays.asList(q.get("friendid")) : circleIds(u);
			List<Entry> found = circle(q, scope, "true".equals(q.get("withpublic")));
			if (a.equals("commend_search_only_new")) {
				String key = "_seen" + q.get("id");
				long since = u == null ? 0 : lng(u.get(key));
				found.removeIf(e -> e.ms <= since);
				if (u != null)
					u.put(key, String.valueOf(System.currentTimeMillis()));
			}
			l2(r, page(found, q));
			break;
		case "public_commend_list":
		case "get_publiccommend":
			List<Entry> pubs = new ArrayList<Entry>();
			for (Map<String, String> p : commends(q, null, true))
				if (!a.equals("get_publiccommend") || v(q.get("pid")).equals(p.get("pid")))
					pubs.add(new Entry(p, null));
			l2(r, page(pubs, q));
			break;
		case "query_commend_list":
			List<Entry> mine = "7".equals(q.get("type")) ? new ArrayList<Entry>() : circle(q, circleIds(u), false);
			El direct = item(r, row("type", "commend")), recs = item(r, row("type", "recommend")), open = item(r, row("type", "publiccommend"));
			for (Entry e : page(mine, q)) {
				sub(direct, view(e.c)).a("recomindex", e.reco == null ? "0" : "1");
				if (e.reco != null)
					sub(recs, reco(e.reco)).a("id", e.c.get("id")).a("cid", e.c.get("cid")).a("title", e.c.get("title"))
							.a("nickName", e.c.get("commendername"));
			}
			if (!"6".equals(q.get("type")))
				for (Map<String, String> p : page(commends(q, null, true), q))
					sub(open, view(p)).a("recomindex", "0");
			break;
		case "search_bestcommend_list":
			List<Entry> best = circle(q, circleIds(u), true);
			best.sort(Comparator.comparingInt(e -> -num(e.c.get("likecount"))));
			Set<String> seen = new HashSet<String>();
			for (Entry e : page(best, q))
				if (seen.add(e.c.get("id"))) {
					El it = item(r, view(e.c)).a("recomindex", "0");
					for (Map<String, String> f : all("file", "commendid", e.c.get("id")))
						sub(it, f);
				}
			break;
		case "search_homepage_category":
			Map<String, El> groups = new LinkedHashMap<String, El>();
			for (Entry e : circle(new HashMap<String, String>(), circleIds(user(me)), true)) {
				Map<String, String> p = e.c;
				String cat = String.valueOf(num(p.get("cid")) / 1000000 * 1000000);
				if (!groups.containsKey(cat))
					groups.put(cat, item(r, row("cid", cat, "cname", "")));
				sub(groups.get(cat), view(p)).a("recomindex", "0");
			}
			break;
		case "search_advert": // banners, hot words and icons are never made through the app
		case "get_commend_icon":
			break;
		case "get_collect":
			for (Map<String, String> f : all("collect", "uid", v(q.get("uid"))))
				item(r, view(f));
			break;
		case "add_collect":
			item(r, row("id", add("collect", row("uid", v(q.get("uid")), "commendid", v(q.get("commendid")), "title", v(q.get("title")), "cid", v(q.get("cid")),
					"needid", v(q.get("needid")), "commenderid", v(q.get("commenderid")), "commendername", v(q.get("commendername")),
					"recommenderid", v(q.get("recommenderid")), "flag", v(q.get("flag")), "createtime", now())).get("id")));
			break;
		case "delete_collect":
			del("collect", "uid", v(q.get("uid")), "id", v(q.get("collectid")));
			break;
		case "search_order_count":
			long after = lng(q.get("searchtime"));
			int count = 0;
			for (Entry e : circle(new HashMap<String, String>(), friendIds(u), false))
				if (e.ms > after)
					count++;
			item(r, row("count", String.valueOf(count), "searchtime", String.valueOf(System.currentTimeMillis())));
			break;
		case "commend_likemark":
			c = one("commend", "id", v(q.get("commendid")));
			if (c == null) {
				fail(r, "-1", "该分享不存在");
				break;
			}
			String score = v(q.get("markscore"));
			score = score.substring(score.lastIndexOf(',') + 1);
			del("mark", "commendid", c.get("id"), "uid", v(q.get("uid")));
			add("mark", row("commendid", c.get("id"), "uid", v(q.get("uid")), "username", v(q.get("username")), "markscore", score,
					"message", v(q.get("message")), "usetime", now()));
			c.put("likecount", String.valueOf(all("mark", "commendid", c.get("id"), "markscore", "1").size()));
			c.put("unlikecount", String.valueOf(all("mark", "commendid", c.get("id"), "markscore", "-1").size()));
			break;
		case "user_list":
			String kind = v(q.get("type"));
			rows = kind.equals("2") ? all("use", "commendid", v(q.get("commendid")))
					: all("mark", "commendid", v(q.get("commendid")), "markscore", kind);
			for (Map<String, String> m : pageRows(rows, q))
				item(r, row("uid", m.get("uid"), "username", m.get("username"), "message", v(m.get("message")), "usetime", m.get("_ms")));
			break;
		case "commend_commentlist":
			for (Map<String, String> m : pageRows(all("comment", "commendid", v(q.get("commendid"))), q)) {
				Map<String, String> x = view(m); x.put("commenttime", m.get("_ms")); item(r, x); }
			break;
		case "commend_addcomment":
			c = one("commend", "id", v(q.get("commendid")));
			if (c == null || v(q.get("comment")).trim().isEmpty()) {
				fail(r, "-1", c == null ? "该分享已删除" : "评论不能为空");
				break;
			}
			item(r, row("id", add("comment", row("commendid", c.get("id"), "cid", c.get("cid"), "userid", v(q.get("userid")), "username",
					v(q.get("username")), "comment", q.get("comment"), "smileycode", v(q.get("smileycode")), "commenttime", now())).get("id")));
			c.put("commentcount", String.valueOf(all("comment", "commendid", c.get("id")).size()));
			break;
		case "comment_delete":
			c = one("commend", "id", v(q.get("commendid")));
			del("comment", "id", v(q.get("id")), "commendid", v(q.get("commendid")));
			if (c != null)
				c.put("commentcount", String.valueOf(all("comment", "commendid", c.get("id")).size()));
			break;
		case "commend_reasonlist":
		case "recommend_user_list":
			for (Map<String, String> m : pageRows(all("recommend", "commendid", v(q.get("commendid"))), q))
				item(r, a.equals("recommend_user_list") ? row("userid", m.get("userid"), "username", m.get("username"), "reason",
						m.get("reason"), "time", m.get("_ms")) : row("id", m.get("id"), "cid", m.get("cid"), "userid", m.get("userid"),
								"username", m.get("username"), "comment", m.get("reason"), "smileycode", "", "commenttime", m.get("_ms")));
			break;
		case "recommend_add":
			c = one("commend", "id", v(q.get("commendid")));
			if (c == null || one("recommend", "commendid", c.get("id"), "userid", v(q.get("userid"))) != null) {
				fail(r, "-1", c == null ? "该分享已删除" : "您已经推荐过了");
				break;
			}
			Map<String, String> re = add("recommend", row("commendid", c.get("id"), "cid", c.get("cid"), "parentneedid", v(q.get("needid")),
					"userid", v(q.get("userid")), "username", v(q.get("username")), "reason", v(q.get("reason")), "time", now(), "status", "0",
					"depth", v(q.get("depth")), "flag", v(q.get("flag"))));
			c.put("recommendcount", String.valueOf(all("recommend", "commendid", c.get("id")).size()));
			item(r, row("needid", re.get("id")));
			break;
		case "add_report_commend":
			add("report", new LinkedHashMap<String, String>(q)).remove("action");
			break;
		case "get_commend_order":
			for (Map<String, String> o : all("order", "uid", v(q.get("uid"))))
				if (q.get("issearch") == null || q.get("issearch").equals(o.get("issearch")))
					item(r, row("json", o.get("json")));
			break;
		case "save_commend_order":
			boolean cleared = false;
			for (El it : items) {
				String json = v(it.attr("json")).replace("&quot;", "\"");
				String issearch = jsonValue(json, "issearch");
				if (!cleared)
					table("order").removeAll(all("order", "uid", v(it.attr("uid")), "issearch", issearch));
				cleared = true;
				String id = jsonValue(json, "id");
				if (id.isEmpty()) {
					id = next();
					json = json.replaceFirst("\\{", "{\"id\":\"" + id + "\",");
				}
				add("order", row("id", id, "uid", v(it.attr("uid")), "title", jsonValue(json, "title"), "issearch", issearch, "json", json));
				item(r, row("json", json));
			}
			break;
		case "del_commend_order":
			del("order", "uid", v(q.get("uid")), "title", v(q.get("title")));
			break;

		// ---- cooperation and offers
		case "fast_cooperation":
			Map<String, String> j = json(v(q.get("qrcode")).replace("&quot;", "\""));
			if (!given(j.get("preferid")) || !given(j.get("sellerid"))) {
				fail(r, "-1", "二维码无效");
				break;
			}
			Map<String, String> prefer = one("prefer", "preferid", j.get("preferid"));
			if (prefer == null) {
				prefer = add("prefer", new LinkedHashMap<String, String>(j));
				prefer.put("preferid", j.get("preferid"));
				prefer.putAll(row("starttime", j.get("pstarttime"), "endtime", j.get("pendtime"))); // the offer's own dates
			}
			Map<String, String> co = new LinkedHashMap<String, String>(j);
			co.putAll(row("commenderid", v(q.get("userid")), "commendername", v(q.get("username")), "signtime", now(), "status", "0"));
			co.put("title", first(j, "title", "prefertitle"));
			co.remove("id");
			co = add("cooperation", co);
			co.put("cooperid", co.get("id"));
			notify(co.get("sellerid"), "33512", co, "commenderid", "preferid", "cooperid", "commendername", "additional", "subscribe");
			item(r, row("cooperid", co.get("id"), "preferid", co.get("preferid"), "agreenmentid", v(co.get("agreenmentid")),
					"prefertitle", v(first(j, "prefertitle", "title")), "name", v(first(j, "sellername", "name")), "cid", v(j.get("cid"))));
			break;
		case "cooperation_records":
			for (Map<String, String> m : table("cooperation"))
				if (v(q.get("commenderid")).equals(m.get("commenderid")) && (!given(q.get("sellerid")) || q.get("sellerid").equals(m.get("sellerid"))))
					rows.add(m);
			for (Map<String, String> m : pageRows(rows, q))
				item(r, view(m));
			break;
		case "cooperation_detail":
			c = one("cooperation", "id", v(q.get("cooperid")));
			if (c != null)
				item(r, view(c));
			break;
		case "cooperation_accept":
		case "cooperation_confirm":
		case "cooperation_settleaccounts":
		case "cooperation_prolong":
		case "cooperation_changestate":
			c = one("cooperation", "id", v(q.get("cooperid")));
			if (c == null) {
				fail(r, "-1", "合作不存在");
				break;
			}
			for (Map.Entry<String, String> e : q.entrySet())
				if (!a.equals("cooperation_confirm") && !e.getKey().equals("action") && !e.getKey().equals("cooperid"))
					c.put(e.getKey(), e.getValue());
			if (a.equals("cooperation_accept")) {
				c.put("status", "0");
				notify(c.get("sellerid"), "33512", c, "commenderid", "preferid", "cooperid", "commendername", "additional", "subscribe");
			} else if (a.equals("cooperation_confirm")) {
				c.put("status", "1");
			}
			break;
		case "cooperation_delete":
			del("cooperation", "id", v(q.get("cooperid")));
			break;
		case "get_prefercode":
			c = one("cooperation", "id", v(q.get("cooperid")));
			if (c == null) {
				fail(r, "-1", "合作不存在");
				break;
			}
			String code = String.valueOf(10000000 + random.nextInt(90000000));
			add("prefercode", row("prefercode", code, "cooperid", c.get("id"), "commendid", v(q.get("commendid")), "uid", v(me)));
			item(r, row("prefercode", code));
			break;
		case "add_sendpreferential":
			Map<String, String> maxicode = json(v(q.get("maxicode")).replace("&quot;", "\""));
			if (all("use", "commendid", v(maxicode.get("commendid")), "uid", v(q.get("uid"))).stream()
					.anyMatch(m -> System.currentTimeMillis() - lng(m.get("_ms")) < 5 * 60 * 1000)) {
				fail(r, "-1", "5分钟内只能发送一次!");
				break;
			}
			c = one("commend", "id", v(maxicode.get("commendid")));
			Map<String, String> order = add("use", row("commendid", v(maxicode.get("commendid")), "cooperid", v(q.get("cooperid")), "uid", v(q.get("uid")), "username",
					v(q.get("username")), "maxicode", v(q.get("maxicode")), "message", "", "usetime", now()));
			if (c != null)
				c.put("usecount", String.valueOf(all("use", "commendid", c.get("id")).size()));
			// the code sent is the order that the cooperation's merchant settles; its sender owes it
			Map<String, String> cooperation = one("cooperation", "id", v(q.get("cooperid")));
			String what = c == null ? "" : v(c.get("title"));
			if (cooperation != null)
				notify(v(q.get("uid")), "33701", row("message1", "商家" + v(cooperation.get("sellername")) + "已收到您的优惠码，请支付「" + what + "」的消费",
						"message2", "「" + what + "」待支付，交易验证单号：" + order.get("id"), "sellerid", cooperation.get("sellerid"), "sellername",
						cooperation.get("sellername"), "orderid", order.get("id"), "commendid", v(maxicode.get("commendid")), "commendtitle", what,
						"consumeid", v(q.get("uid")), "consumename", v(q.get("username")), "time", now()));
			break;
		case "preferential_publicity":
			c = one("prefer", "preferid", v(q.get("preferid")));
			if (c != null)
				item(r, view(c));
			break;
		case "preferential_list_ids":
			for (String id : numbers(q.get("id")))
				if ((c = one("prefer", "preferid", id)) != null)
					item(r, view(c));
			break;
		case "preferential_addagreeterms":
			c = one("prefer", "preferid", v(q.get("preferid")));
			if (c == null)
				c = add("prefer", row("preferid", v(q.get("preferid"))));
			c.put("agreeterms", v(q.get("agreeterms")));
			break;

		// ---- lottery, cash and gift accounts (the AccountHelper names are this stand-in's). Account
		// kinds (table "accounttype": id typename typevalue currency description) are the operator's,
		// the app makes none; kind "1" is cash. Balances are kept per uid and kind, trades with their
		// time in milliseconds.
		case "lottery_getnumber": // DRAWS_PER_DAY chances a day
			if (u == null || all("draw", "uid", u.get("uid"), "day", today()).size() >= DRAWS_PER_DAY) {
				fail(r, "-1", "今天的抽奖机会已用完");
				break;
			}
			item(r, view(add("draw", row("uid", u.get("uid"), "day", today(), "number", String.valueOf(random.nextInt(10)),
					"winnumber", String.valueOf(random.nextInt(10)), "rewardamount", String.valueOf(1 + random.nextInt(10)),
					"claimed", "0"))));
			break;
		case "lottery_drawreward": // a win is claimed once, within 7 days
			c = null;
			for (Map<String, String> d : all("draw", "uid", v(q.get("uid")), "claimed", "0"))
				if (d.get("number").equals(d.get("winnumber")) && System.currentTimeMillis() - lng(d.get("_ms")) < 7L * 24 * 3600 * 1000
						&& (!given(q.get("winnumber")) || q.get("winnumber").equals(d.get("winnumber"))))
					c = d;
			if (c == null) {
				fail(r, "-1", "没有可领取的奖励");
				break;
			}
			c.put("claimed", "1");
			trade(null, c.get("uid"), "1", num(c.get("rewardamount")), "抽奖奖励", "");
			item(r, row("result", "true", "rewardamount", c.get("rewardamount")));
			break;
		case "lottery_quit":
			item(r, row("playedcount", v(q.get("playedcount"))));
			break;
		case "account_type":
			for (Map<String, String> k : table("accounttype"))
				item(r, view(k));
			break;
		case "account_balance": // one kind, or every kind (cash first)
			String t = first(q, "accounttype", "type");
			for (String k : given(t) ? Arrays.asList(t) : kinds())
				item(r, row("accounttype", k, "amount", String.valueOf(amount(v(q.get("uid")), k))));
			break;
		case "account_trades": // newest first; kind and time span when given
			long since = lng(q.get("starttime")), until = given(q.get("endtime")) ? lng(q.get("endtime")) : Long.MAX_VALUE;
			for (Map<String, String> m : table("trade"))
				if ((v(q.get("uid")).equals(m.get("fromid")) || v(q.get("uid")).equals(m.get("toid")))
						&& (!given(q.get("accounttype")) || "-1".equals(q.get("accounttype")) || q.get("accounttype").equals(m.get("accounttype")))
						&& lng(m.get("time")) >= since && lng(m.get("time")) <= until)
					rows.add(0, m);
			for (Map<String, String> m : rows)
				item(r, view(m));
			break;
		case "get_pay_pwd":
			item(r, row("haspaypwd", u != null && u.containsKey("_paypwd") ? "true" : "false"));
			break;
		case "check_pay_pwd":
			if (!payPwd(u, q))
				fail(r, "-1", "支付密码错误");
			break;
		case "send_sms_code": // 只发往注册号码
			if (u == null || !v(q.get("phonenum")).equals(u.get("phonenum")))
				fail(r, "-1", "手机号必须是注册号码");
			else
				sendCode(v(q.get("phonenum")), v(q.get("phonenum")));
			break;
		case "check_sms_code":
			if (!v(q.get("code")).equals(codes.get(v(q.get("phonenum")))))
				fail(r, "-1", "验证码错误");
			break;
		case "get_bankcard":
			for (Map<String, String> b : all("bankcard", "uid", v(q.get("uid"))))
				item(r, row("username", b.get("username"), "cardno", b.get("cardno")));
			break;
		case "add_bankcard":
			add("bankcard", row("uid", v(q.get("uid")), "username", v(q.get("username")), "cardno", v(q.get("cardno"))));
			break;
		case "gift_present":
			c = uid(q.get("friendid"));
			if (!payPwd(u, q))
				fail(r, "-1", "支付密码错误");
			else if (c == null)
				fail(r, "-1", "用户不存在");
			else if (num(q.get("count")) <= 0 || amount(u.get("uid"), v(q.get("accounttype"))) < num(q.get("count")))
				fail(r, "-1", "余额不足");
			else
				trade(u.get("uid"), c.get("uid"), v(q.get("accounttype")), num(q.get("count")), "赠送礼品", v(q.get("addtitional")));
			break;
		case "buy_gift": // paid from the cash balance
		case "account_exchange":
			swap(a.equals("buy_gift"), u, q, items, r);
			break;
		case "account_withdraw": // from the cash balance to one of the user's bank cards
			if (!payPwd(u, q))
				fail(r, "-1", "支付密码错误");
			else if (one("bankcard", "uid", u.get("uid"), "cardno", v(q.get("cardno"))) == null)
				fail(r, "-1", "银行卡不存在");
			else if (num(q.get("amount")) <= 0 || amount(u.get("uid"), "1") < num(q.get("amount")))
				fail(r, "-1", "余额不足");
			else
				trade(u.get("uid"), null, "1", num(q.get("amount")), "提现", v(q.get("username")) + " " + v(q.get("cardno")));
			break;
		case "account_paycash": // payments and top-ups are never paid here
		case "pay_business":
		case "recharge":
			fail(r, "0", "未支付");
			break;
		default:
			fail(r, "-1", "unknown action " + a);
		}
	}

	private void registingVerify(Map<String, String> q, El r) {
		String type = v(q.get("type")), value = v(q.get("value")).trim();
		boolean ok;
		if (type.equals("1"))
			ok = !value.isEmpty() && user(value) == null && byYsname(value) == null;
		else if (type.equals("2"))
			ok = !value.isEmpty() && one("user", "phonenum", value) == null;
		else if (type.equals("3"))
			ok = user(value) != null || byYsname(value) != null;
		else if (type.equals("4"))
			ok = sendCode(value, value);
		else
			ok = type.equals("5") && !value.isEmpty() && value.equals(codes.get(v(q.get("phonume"))));
		item(r, row("type", type, "result", String.valueOf(ok)));
	}

	private boolean sendCode(String key, String to) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(key, code);
		System.out.println("[backend] verification code for " + to + ": " + code);
		return true;
	}

	private void commendAdd(Map<String, String> q, List<El> subs, El r) {
		Map<String, String> c = one("commend", "id", v(q.get("commendid")));
		if (c == null) {
			c = add("commend", row("createTime", now(), "status", "0", "usecount", "0", "likecount", "0", "unlikecount", "0",
					"recommendcount", "0", "commentcount", "0", "viewcount", "0", "markscore", "0", "recomindex", "0", "pid", "", "pname", ""));
			Map<String, String> author = uid(q.get("commenderid"));
			c.put("nickName", author == null ? v(q.get("commendername")) : v(author.get("name")));
			for (String f : friends(author == null ? "" : author.get("username")))
				notify(user(f).get("uid"), "33601", row("cid", v(q.get("cid")), "commendid", c.get("id")));
		}
		for (Map.Entry<String, String> e : q.entrySet())
			if (!e.getKey().equals("action") && !e.getKey().equals("commendid"))
				c.put(e.getKey(), e.getValue());
		if (!subs.isEmpty())
			del("file", "commendid", c.get("id"));
		for (El s : subs) {
			add("file", row("commendid", c.get("id"), "fileindex", v(s.attr("index")), "keytype", v(s.attr("type")), "content",
					v(s.attr("content")), "filename", v(s.attr("filename")), "filesize", v(s.attr("filesize"))));
			if ("image".equals(s.attr("type")) && v(c.get("icon")).isEmpty())
				c.put("icon", v(s.attr("content")));
		}
		item(r, row("commendid", c.get("id")));
	}

	// ---------------------------------------------------------------- friends

	/**
	 * me's relation to other from their roster rows: the kept look/receive flags (default 4) for
	 * friends, -3 when other accepted me and I have not answered, -2 for other's open request.
	 */
	private String relate(String me, String other) {
		Map<String, String> mine = one("roster", "owner", v(me), "jid", v(other)), theirs = one("roster", "owner", v(other), "jid", v(me));
		String sub = mine == null ? "none" : mine.get("sub");
		if (sub.equals("both"))
			return given(mine.get("relate")) ? mine.get("relate") : "4";
		if (sub.equals("to"))
			return "-3";
		if (theirs != null && "subscribe".equals(theirs.get("ask")) && !sub.equals("from"))
			return "-2";
		return null;
	}

	private List<String> friends(String me) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> r : all("roster", "owner", v(me)))
			if (r.get("sub").equals("both"))
				out.add(r.get("jid"));
		return out;
	}

	private List<String> friendIds(Map<String, String> u) {
		List<String> ids = new ArrayList<String>();
		if (u != null)
			for (String f : friends(u.get("username")))
				ids.add(user(f).get("uid"));
		return ids;
	}

	/** The user and their friends: whose shares and recommendations make up the friend circle. */
	private List<String> circleIds(Map<String, String> u) {
		List<String> ids = friendIds(u);
		if (u != null)
			ids.add(u.get("uid"));
		return ids;
	}

	private Map<String, String> friend(String me, Map<String, String> o) {
		Map<String, String> f = view(o);
		Map<String, String> mine = one("roster", "owner", v(me), "jid", o.get("username"));
		String rel = relate(me, o.get("username"));
		f.putAll(row("talkid", o.get("uid"), "relate", rel == null ? "0" : rel, "nick", mine == null ? "" : v(mine.get("nick")),
				"group", mine == null ? "" : mine.get("group"), "date", mine == null ? "" : mine.get("date"), "friendlyvalue", "0"));
		return f;
	}

	private Map<String, String> byYsname(String ysname) {
		for (Map<String, String> u : table("user"))
			if (given(ysname) && ysname.trim().equalsIgnoreCase(u.get("ysname")))
				return u;
		return null;
	}

	// ---------------------------------------------------------------- recommendations

	/** A share, or a share reached through a friend's recommendation (reco), with its time. */
	private static final class Entry {
		final Map<String, String> c, reco;
		final long ms;

		Entry(Map<String, String> c, Map<String, String> reco) {
			this.c = c;
			this.reco = reco;
			ms = Long.parseLong((reco != null ? reco : c).get("_ms"));
		}
	}

	/** Shares that are not deleted and match the search fields of q, newest first. */
	private List<Map<String, String>> commends(Map<String, String> q, List<String> authors, boolean onlyPublic) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : table("commend")) {
			if ("1".equals(c.get("status")) || "2".equals(c.get("status")) || (authors != null && !authors.contains(c.get("commenderid")))
					|| (onlyPublic && !given(c.get("pid"))))
				continue;
			int cid = num(q.get("cid"));
			if (cid > 0 && cid != num(c.get("cid")) && !(cid % 1000000 == 0 && cid / 1000000 == num(c.get("cid")) / 1000000))
				continue;
			if (given(q.get("regionid")) && given(c.get("regionid")) && !q.get("regionid").equals(c.get("regionid")))
				continue;
			String k = v(q.get("keyword")).trim();
			if (!k.isEmpty() && !(v(c.get("title")) + v(c.get("desciption")) + v(c.get("address"))).contains(k))
				continue;
			boolean enough = true;
			for (String n : new String[] { "usecount", "likecount", "recommendcount", "commentcount" })
				enough &= num(c.get(n)) >= num(q.get(n));
			if (enough)
				out.add(c);
		}
		out.sort(Comparator.comparingLong(c -> -Long.parseLong(c.get("_ms"))));
		return out;
	}

	/** The shares of authors and the shares they recommended, plus public shares if asked. */
	private List<Entry> circle(Map<String, String> q, List<String> authors, boolean withPublic) {
		List<Entry> out = new ArrayList<Entry>();
		for (Map<String, String> c : commends(q, authors, false))
			out.add(new Entry(c, null));
		List<Map<String, String>> all = commends(q, null, false);
		for (Map<String, String> re : table("recommend"))
			if (authors.contains(re.get("userid")))
				for (Map<String, String> c : all)
					if (c.get("id").equals(re.get("commendid")))
						out.add(new Entry(c, re));
		if (withPublic)
			for (Map<String, String> c : commends(q, null, true))
				if (!authors.contains(c.get("commenderid")))
					out.add(new Entry(c, null));
		out.sort(Comparator.comparingLong(e -> -e.ms));
		return out;
	}

	/** The two-item list form: item 1 holds the shares, item 2 the recommendations they point to. */
	private void l2(El r, List<Entry> entries) {
		El shares = item(r, row()), recos = item(r, row());
		for (Entry e : entries) {
			El s = sub(shares, view(e.c)).a("recomindex", "0");
			if (e.reco != null) {
				sub(recos, reco(e.reco));
				s.a("recomindex", String.valueOf(recos.kids.size()));
			}
		}
	}

	private Map<String, String> reco(Map<String, String> re) {
		Map<String, String> by = uid(re.get("userid"));
		return row("needid", re.get("id"), "userid", re.get("userid"), "username", re.get("username"), "reason", re.get("reason"), "time",
				re.get("time"), "status", re.get("status"), "depth", re.get("depth"), "friendicon", by == null ? "" : v(by.get("icon")));
	}

	/** Hands uid's notices kept since the given time (of one typeid when given) to r as notify_list items, and forgets them. */
	El notices(El r, String uid, String type, long since) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : all("notify", "uid", uid))
			if ((!given(type) || type.equals(n.get("typeid"))) && lng(n.get("_ms")) >= since)
				rows.add(n);
		table("notify").removeAll(rows);
		for (Map<String, String> n : rows)
			item(r, row("typeid", n.get("typeid"), "json", n.get("json")));
		return r;
	}

	/** Keeps a notice for uid: one JSON entry of data's keys (all of them when none are named). */
	void notify(String uid, String typeid, Map<String, String> data, String... keys) {
		StringBuilder j = new StringBuilder("[{");
		for (String k : keys.length > 0 ? Arrays.asList(keys) : data.keySet())
			j.append(j.length() > 2 ? "," : "").append('"').append(k).append("\":\"").append(v(data.get(k)).replace("\\", "\\\\").replace("\"", "\\\""))
					.append('"');
		if (given(uid))
			add("notify", row("uid", uid, "typeid", typeid, "json", j.append("}]").toString()));
	}

	/** Moves count of one kind from one user to another (null: the operator's side) and keeps the trade. */
	private void trade(String from, String to, String type, int count, String name, String additional) {
		if (from != null)
			balance(from, type).put("amount", String.valueOf(amount(from, type) - count));
		if (to != null)
			balance(to, type).put("amount", String.valueOf(amount(to, type) + count));
		Map<String, String> kind = one("accounttype", "id", type), f = uid(from), t = uid(to);
		Map<String, String> m = add("trade", row("time", String.valueOf(System.currentTimeMillis()), "fromid", v(from), "fromname",
				f == null ? "" : f.get("username"), "toid", v(to), "toname", t == null ? "" : t.get("username"), "accounttype", type,
				"accountname", kind != null ? kind.get("typename") : type.equals("1") ? "现金" : "", "currency",
				kind != null ? kind.get("currency") : type.equals("1") ? "元" : "", "tradename", name, "tradecount",
				String.valueOf(count), "status", "1", "addititional", additional));
		// a trade notice to each party
		String what = count + m.get("currency") + m.get("accountname");
		notify(from, "33402", row("message", name + "：支出" + what + (t == null ? "" : "，给" + t.get("username")), "time", now()));
		notify(to, "33402", row("message", name + "：收入" + what + (f == null ? "" : "，来自" + f.get("username")), "time", now()));
	}

	/**
	 * buy_gift (cash into gifts, at each kind's typevalue) and account_exchange (gifts back into
	 * cash): one item per kind with its count; all of it or, with too little, none.
	 */
	private void swap(boolean buy, Map<String, String> u, Map<String, String> q, List<El> items, El r) {
		if (!payPwd(u, q)) {
			fail(r, "-1", "支付密码错误");
			return;
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		int value = 0;
		for (El i : items) {
			Map<String, String> kind = one("accounttype", "id", v(i.attr("accounttype")));
			int n = num(i.attr("count"));
			if (n <= 0)
				continue;
			if (kind == null || kind.get("id").equals("1")) {
				fail(r, "-1", "没有这种礼品");
				return;
			}
			counts.put(kind.get("id"), n + (counts.containsKey(kind.get("id")) ? counts.get(kind.get("id")) : 0));
			value += n * num(kind.get("typevalue"));
		}
		boolean enough = value > 0 && (!buy || amount(u.get("uid"), "1") >= value);
		for (Map.Entry<String, Integer> e : counts.entrySet())
			enough &= buy || amount(u.get("uid"), e.getKey()) >= e.getValue();
		if (!enough) {
			fail(r, "-1", "余额不足");
			return;
		}
		String me = u.get("uid"), name = buy ? "购买礼品" : "礼品兑现";
		if (buy)
			trade(me, null, "1", value, name, "");
		for (Map.Entry<String, Integer> e : counts.entrySet())
			trade(buy ? null : me, buy ? me : null, e.getKey(), e.getValue(), name, "");
		if (!buy)
			trade(null, me, "1", value, name, "");
	}

	private boolean payPwd(Map<String, String> u, Map<String, String> q) {
		return u != null && u.containsKey("_paypwd") && u.get("_paypwd").equals(q.get("paypwd"));
	}

	private Map<String, String> balance(String uid, String type) {
		Map<String, String> b = one("balance", "uid", uid, "accounttype", type);
		return b != null ? b : add("balance", row("uid", uid, "accounttype", type, "amount", "0"));
	}

	private int amount(String uid, String type) {
		return num(balance(uid, type).get("amount"));
	}

	/** Cash, then the operator's gift kinds. */
	private List<String> kinds() {
		List<String> out = new ArrayList<String>(Arrays.asList("1"));
		for (Map<String, String> k : table("accounttype"))
			if (!out.contains(k.get("id")))
				out.add(k.get("id"));
		return out;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// ---------------------------------------------------------------- small helpers

	private static El item(El r, Map<String, String> attrs) {
		El i = new El("item", r.ns);
		i.at.putAll(attrs);
		r.add(i);
		return i;
	}

	private static El sub(El item, Map<String, String> attrs) {
		El s = new El("subitem", item.ns);
		s.at.putAll(attrs);
		item.add(s);
		return s;
	}

	private static void fail(El r, String code, String message) {
		r.a("resultCode", code).a("message", message);
	}

	/** A row without the store's own keys (those starting with "_") and without the password. */
	private static Map<String, String> view(Map<String, String> row) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : row.entrySet())
			if (!e.getKey().startsWith("_") && !e.getKey().equals("password"))
				out.put(e.getKey(), e.getValue());
		return out;
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], v(kv[i + 1]));
		return m;
	}

	/** Copies request fields to a row under other names (pairs of request name, row name). */
	private static void copy(Map<String, String> q, Map<String, String> to, String... names) {
		for (int i = 0; i < names.length; i += 2)
			if (q.containsKey(names[i]))
				to.put(names[i + 1], q.get(names[i]));
	}

	private static <T> List<T> page(List<T> l, Map<String, String> q) {
		int size = Math.max(1, num(first(q, "pagecount", "pageCount")) > 0 ? num(first(q, "pagecount", "pageCount")) : 20);
		int from = Math.max(0, num(first(q, "pageindex", "page")) - 1) * size;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private static List<Map<String, String>> pageRows(List<Map<String, String>> l, Map<String, String> q) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(l);
		sorted.sort(Comparator.comparingLong(m -> -Long.parseLong(m.get("_ms"))));
		return page(sorted, q);
	}

	private static String first(Map<String, String> q, String... keys) {
		for (String k : keys)
			if (q.get(k) != null && !q.get(k).isEmpty())
				return q.get(k);
		return "";
	}

	private static List<String> numbers(String s) {
		List<String> out = new ArrayList<String>();
		Matcher m = Pattern.compile("\\d+").matcher(v(s));
		while (m.find())
			out.add(m.group());
		return out;
	}

	/** The flat string and number fields of a JSON object. */
	private static Map<String, String> json(String s) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)").matcher(s);
		while (m.find())
			out.put(m.group(1), m.group(3) != null ? m.group(3).replace("\\\"", "\"") : m.group(2));
		return out;
	}

	private static String jsonValue(String json, String key) {
		return v(json(json).get(key));
	}

	private static boolean given(String s) {
		return s != null && !s.trim().isEmpty() && !s.equals("0") && !s.equals("-1") && !s.equals("null");
	}

	private static long lng(String s) {
		try {
			return Long.parseLong(v(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(v(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String v(String s) {
		return s == null ? "" : s;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
