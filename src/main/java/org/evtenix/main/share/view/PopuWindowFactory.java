package org.evtenix.main.share.view;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evtenix.main.contact.bean.FriendsBean;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.core.FriendBean;

/**
 * Builds the choice popups from the lists the screens hold; each row shows the item's name, in
 * list order, so the reported index is the index into the caller's list.
 */
public class PopuWindowFactory {

	/**
	 * 产品分类
	 */
	public CustomPopuWindow produceCategoryWindow(Context context, List<? extends BasePopItemBean> list) {
		List<String> names = new ArrayList<String>();
		for (BasePopItemBean bean : list) {
			names.add(bean.getName());
		}
		return new CustomPopuWindow(context, names);
	}

	/**
	 * 省、市、区县
	 */
	public CustomPopuWindow produceRegionWindow(Context context, List<RegionBean> list) {
		List<String> names = new ArrayList<String>();
		for (RegionBean bean : list) {
			names.add(bean.getRegion_name());
		}
		return new CustomPopuWindow(context, names);
	}

	/**
	 * 联系人: takes a list of FriendBean (shown by UserHelper.ShowFriendName) or of FriendsBean
	 * (shown by friendname); the two lists cannot be separate overloads in Java.
	 */
	public CustomPopuWindow produceUserNameWindow(Context context, List<?> list) {
		List<String> names = new ArrayList<String>();
		for (Object bean : list) {
			if (bean instanceof FriendBean) {
				names.add(UserHelper.ShowFriendName((FriendBean) bean));
			} else if (bean instanceof FriendsBean) {
				names.add(((FriendsBean) bean).getFriendname());
			} else {
				names.add(String.valueOf(bean));
			}
		}
		return new CustomPopuWindow(context, names);
	}

	public CustomPopuWindow produceWindow(Context context, String[] items) {
		return new CustomPopuWindow(context, Arrays.asList(items));
	}

	public CustomPopuWindow produceWindow(Context context, List<String> items) {
		return new CustomPopuWindow(context, items);
	}

	/**
	 * 帮助说明
	 */
	public static CustomFaqPopuWindow produceFAQWindow(Activity context, String text, int textSize) {
		return new CustomFaqPopuWindow(context, text, textSize);
	}
}
