/*
 * Turns parsed reply items, each an attribute map from ReItem.getMap, into FriendBean and
 * PublicName objects for the contact list. Every list builder walks items in order and emits one
 * bean per item, so an output index matches its input index. The friend builders differ only in
 * which keys they read: the new-friend variant takes id and name from "friendid" and "friendname",
 * the others from "uid" and "username", and the search variant leaves talk id, relation, date,
 * group and friendliness unset. Numeric fields go through StrUtil.parseMapInt and text fields
 * through StrUtil.parseMap.
 */
package org.evtenix.main.contact.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.PublicName;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 通讯录相关资料处理
 */
public class ContactHelper {

	/**
	 * 查找新朋友
	 */
	public static List<FriendBean> getNewFreindsInfoList(List<ReItem> items, Map<String, Object> map) {
		// An empty items list yields an empty, non-null list, while items itself must not be null.
		List<FriendBean> beans = new ArrayList<FriendBean>();
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> itemAttribute = items.get(i).getMap();
			FriendBean bean = new FriendBean();
			// Here the id and account name come from "friendid" and "friendname", unlike the other
			// builders, which read "uid" and "username".
			bean.setTalkid(StrUtil.parseMapInt(itemAttribute, "talkid"));
			bean.setFriendid(StrUtil.parseMapInt(itemAttribute, "friendid"));
			bean.setFriendname(StrUtil.parseMap(itemAttribute, "friendname"));
			bean.setRealname(StrUtil.parseMap(itemAttribute, "realname"));
			bean.setAddress(StrUtil.parseMap(itemAttribute, "address"));
			bean.setIcon(StrUtil.parseMap(itemAttribute, "icon"));
			// Wire keys do not mirror setter names: nickname is filled from "name", byname from
			// "nick", groups from "group" and friendly count from "friendlyvalue".
			bean.setNickname(StrUtil.parseMap(itemAttribute, "name"));
			bean.setPhonenum(StrUtil.parseMap(itemAttribute, "phonenum"));
			bean.setSex(StrUtil.parseMapInt(itemAttribute, "sex"));
			bean.setSignature(StrUtil.parseMap(itemAttribute, "signature"));
			bean.setByname(StrUtil.parseMap(itemAttribute, "nick"));
			bean.setUsertype(StrUtil.parseMapInt(itemAttribute, "usertype"));
			bean.setRelate(StrUtil.parseMap(itemAttribute, "relate"));
			bean.setDate(StrUtil.parseMap(itemAttribute, "date"));
			bean.setGroups(StrUtil.parseMap(itemAttribute, "group"));
			bean.setFriendlycount(StrUtil.parseMap(itemAttribute, "friendlyvalue"));
			bean.setYsname(StrUtil.parseMap(itemAttribute, "ysname"));
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * 搜索好友
	 */
	public static List<FriendBean> getSearchFreindsInfoList(List<ReItem> items, Map<String, Object> map) {
		List<FriendBean> beans = new ArrayList<FriendBean>();
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> itemAttribute = items.get(i).getMap();
			FriendBean bean = new FriendBean();
			// Search results carry no talk id, relation, date, group or friendliness, so those
			// fields stay as a new FriendBean holds them.
			bean.setFriendid(StrUtil.parseMapInt(itemAttribute, "uid"));
			bean.setFriendname(StrUtil.parseMap(itemAttribute, "username"));
			bean.setRealname(StrUtil.parseMap(itemAttribute, "realname"));
			bean.setAddress(StrUtil.parseMap(itemAttribute, "address"));
			bean.setIcon(StrUtil.parseMap(itemAttribute, "icon"));
			bean.setNickname(StrUtil.parseMap(itemAttribute, "name"));
			bean.setPhonenum(StrUtil.parseMap(itemAttribute, "phonenum"));
			bean.setSex(StrUtil.parseMapInt(itemAttribute, "sex"));
			bean.setSignature(StrUtil.parseMap(itemAttribute, "signature"));
			bean.setUsertype(StrUtil.parseMapInt(itemAttribute, "usertype"));
			bean.setByname(StrUtil.parseMap(itemAttribute, "nick"));
			bean.setYsname(StrUtil.parseMap(itemAttribute, "ysname"));
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * 创建列表bean
	 */
	public static List<FriendBean> getFreindsInfoList(List<ReItem> items, Map<String, Object> map) {
		List<FriendBean> beans = new ArrayList<FriendBean>();
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> itemAttribute = items.get(i).getMap();
			FriendBean bean = new FriendBean();
			// Reads the same keys as getFriendInfo, including talkid, but for every item rather
			// than only the first.
			bean.setTalkid(StrUtil.parseMapInt(itemAttribute, "talkid"));
			bean.setFriendid(StrUtil.parseMapInt(itemAttribute, "uid"));
			bean.setFriendname(StrUtil.parseMap(itemAttribute, "username"));
			bean.setRealname(StrUtil.parseMap(itemAttribute, "realname"));
			bean.setAddress(StrUtil.parseMap(itemAttribute, "address"));
			bean.setIcon(StrUtil.parseMap(itemAttribute, "icon"));
			bean.setNickname(StrUtil.parseMap(itemAttribute, "name"));
			bean.setPhonenum(StrUtil.parseMap(itemAttribute, "phonenum"));
			bean.setSex(StrUtil.parseMapInt(itemAttribute, "sex"));
			bean.setSignature(StrUtil.parseMap(itemAttribute, "signature"));
			bean.setUsertype(StrUtil.parseMapInt(itemAttribute, "usertype"));
			bean.setRelate(StrUtil.parseMap(itemAttribute, "relate"));
			bean.setDate(StrUtil.parseMap(itemAttribute, "date"));
			bean.setByname(StrUtil.parseMap(itemAttribute, "nick"));
			bean.setGroups(StrUtil.parseMap(itemAttribute, "group"));
			bean.setFriendlycount(StrUtil.parseMap(itemAttribute, "friendlyvalue"));
			bean.setYsname(StrUtil.parseMap(itemAttribute, "ysname"));
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * 查找联系人信息
	 */
	public static FriendBean getFriendInfo(List<ReItem> items, Map<String, Object> map) {
		FriendBean bean = new FriendBean();
		// Only the first item is read, and an empty list makes items.get(0) throw
		// IndexOutOfBoundsException, so callers must pass at least one item.
		Map<String, Object> itemAttribute = items.get(0).getMap();
		bean.setTalkid(StrUtil.parseMapInt(itemAttribute, "talkid"));
		bean.setFriendid(StrUtil.parseMapInt(itemAttribute, "uid"));
		bean.setFriendname(StrUtil.parseMap(itemAttribute, "username"));
		bean.setRealname(StrUtil.parseMap(itemAttribute, "realname"));
		bean.setAddress(StrUtil.parseMap(itemAttribute, "address"));
		bean.setIcon(StrUtil.parseMap(itemAttribute, "icon"));
		bean.setNickname(StrUtil.parseMap(itemAttribute, "name"));
		bean.setPhonenum(StrUtil.parseMap(itemAttribute, "phonenum"));
		bean.setSex(StrUtil.parseMapInt(itemAttribute, "sex"));
		bean.setSignature(StrUtil.parseMap(itemAttribute, "signature"));
		bean.setUsertype(StrUtil.parseMapInt(itemAttribute, "usertype"));
		bean.setRelate(StrUtil.parseMap(itemAttribute, "relate"));
		bean.setDate(StrUtil.parseMap(itemAttribute, "date"));
		bean.setByname(StrUtil.parseMap(itemAttribute, "nick"));
		bean.setGroups(StrUtil.parseMap(itemAttribute, "group"));
		bean.setFriendlycount(StrUtil.parseMap(itemAttribute, "friendlyvalue"));
		bean.setYsname(StrUtil.parseMap(itemAttribute, "ysname"));
		return bean;
	}

	/**
	 * 创建公众号信息
	 */
	public static List<PublicName> getPublicInfo(List<ReItem> items, Map<String, Object> map) {
		List<PublicName> beans = new ArrayList<PublicName>();
		// Both checks call equals on a literal, so a missing or null "action" or "resultCode" just
		// fails the test. For example, action "attention_list" with resultCode "0" returns an
		// empty list.
		if ("attention_list".equals(map.get("action"))) {
			if ("1".equals(map.get("resultCode"))) {
				for (int i = 0; i < items.size(); i++) {
					Map<String, Object> itemAttribute = items.get(i).getMap();
					PublicName bean = new PublicName();
					bean.setPublicid(StrUtil.parseMap(itemAttribute, "pid"));
					bean.setPublicname(StrUtil.parseMap(itemAttribute, "pname"));
					bean.setStatus(StrUtil.parseMapInt(itemAttribute, "status"));
					bean.setIcon(StrUtil.parseMap(itemAttribute, "icon"));
					// Retain and attention id are not read from the reply, so they are set to
					// empty strings.
					bean.setRetain("");
					bean.setAttentionid("");
					beans.add(bean);
				}
			}
		}
		// The result is never null, because a rejected reply gives an empty list.
		return beans;
	}
}
