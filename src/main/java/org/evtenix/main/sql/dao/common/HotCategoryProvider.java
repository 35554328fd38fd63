/*
 * Stores hot category rows through the hot-category DAO of the common session, with the same lazy
 * singleton and observer reset as the other providers. Besides replacing the table from a list, it
 * can build the rows from a flat map of indexed keys. Each CommendBean is turned into a JSON
 * string before storage, and the rows are then handed to the list insert.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;

public class HotCategoryProvider implements Observer {
	private static Context appContext;
	private static HotCategoryProvider instance = null;

	public static HotCategoryProvider getInstance(Context context) {
		if (instance == null) {
			instance = new HotCategoryProvider();
			if (appContext == null)
				appContext = context.getApplicationContext();
			instance.mDaoSession = MainApplication.getCommonDaoSession(context);
			instance.dao = instance.mDaoSession.getHotCategoryBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	private CommonDaoSession mDaoSession;
	private HotCategoryBeanDao dao;

	public void insert(List<HotCategoryBean> list) {
		if (list != null && !list.isEmpty()) {
			deletAll();
		}
		try {
			LogUtils.sql();
			for (int i = 0; i < list.size(); i++) {
				HotCategoryBean entity = list.get(i);
				dao.insert(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insert(Map<String, Object> maps) {
		try {
			LogUtils.sql();
			List<HotCategoryBean> list = new LinkedList<HotCategoryBean>();

			// Each row takes four keys (title_i, iscategory_i, bean_i, cid_i), so the count is
			// size/4: eight keys give rows 0 and 1, and nine keys also give two rows.
			for (int i = 0; i < maps.size() / 4; i++) {
				HotCategoryBean entity = new HotCategoryBean();
				String title = StrUtil.parseMap(maps, "title_" + i);

				int iscategory = StrUtil.parseMapInt(maps, "iscategory_" + i);

				CommendBean bean = (CommendBean) StrUtil.parseMapObject(maps, "bean_" + i);
				String cid = StrUtil.parseMap(maps, "cid_" + i);

				entity.setCid(cid);
				entity.setCommend(bean.toJsonString());
				entity.setIscategory(iscategory);
				entity.setTitle(title);

				list.add(entity);

			}
			// All rows are built before this call, so an exception while building any entry is
			// caught before deletAll runs, leaving the table unchanged.
			insert(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<HotCategoryBean> getAll() {
		List<HotCategoryBean> list = null;
		try {
			LogUtils.sql();
			list = dao.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void deletAll() {
		try {
			LogUtils.sql();
			dao.deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		observable.deleteObserver(this);
		instance = null;
	}

}
