/*
 * Turns the items of a get_userinfo reply into UserInfoBean objects, one per item, in reply order.
 * Each field is read by key from the item's attribute map, with uid, sex and usertype parsed as
 * ints through StrUtil.parseMapInt and the rest read as strings. The map argument is not read. An
 * empty item list yields an empty list, not null.
 */
package org.evtenix.main.self.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtenix.main.self.bean.UserInfoBean;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 个人资料处理
 */
public class SelfHelper {

	/**
	 * get_userinfo的回复转成资料，每个item一个
	 */
	public static List<UserInfoBean> getUserInfo(List<ReItem> items, Map<String, Object> map) {
		// Always returned non-null, so callers can test size directly.
		List<UserInfoBean> beans = new ArrayList<UserInfoBean>();
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> itemAttribute = items.get(i).getMap();
			// Arguments are positional: this order has to match UserInfoBean's constructor, and
			// the keys are the reply's field names; friendlycount stays a string.
			UserInfoBean bean = new UserInfoBean(StrUtil.parseMapInt(itemAttribute, "uid"),
					StrUtil.parseMap(itemAttribute, "usercode"),
					StrUtil.parseMapInt(itemAttribute, "sex"),
					StrUtil.parseMap(itemAttribute, "icon"),
					StrUtil.parseMap(itemAttribute, "username"),
					StrUtil.parseMap(itemAttribute, "ysname"),
					StrUtil.parseMapInt(itemAttribute, "usertype"),
					StrUtil.parseMap(itemAttribute, "name"),
					StrUtil.parseMap(itemAttribute, "realname"),
					StrUtil.parseMap(itemAttribute, "address"),
					StrUtil.parseMap(itemAttribute, "city"),
					StrUtil.parseMap(itemAttribute, "district"),
					StrUtil.parseMap(itemAttribute, "signature"),
					StrUtil.parseMap(itemAttribute, "phonenum"),
					StrUtil.parseMap(itemAttribute, "email"),
					StrUtil.parseMap(itemAttribute, "friendlycount"),
					StrUtil.parseMap(itemAttribute, "birthday"),
					StrUtil.parseMap(itemAttribute, "workaddress"),
					StrUtil.parseMap(itemAttribute, "department"),
					StrUtil.parseMap(itemAttribute, "interest"),
					StrUtil.parseMap(itemAttribute, "remark"));
			beans.add(bean);
		}
		return beans;
	}
}
