/*
 * Keeps one lazily created provider over the hot-item DAO of the common session for replacing,
 * loading and clearing hot item rows. Registration with the application's observable in
 * getInstance lets a notification drop this instance, after which getInstance opens a new one on
 * the current session.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class HotItemProvider implements Observer {
	private static Context appContext;
	private static HotItemProvider instance = null;

	public static HotItemProvider getInstance(Context context) {
		if (instance == null) {
			instance = new HotItemProvider();
			if (appContext == null)
				appContext = context.getApplicationContext();
			instance.mDaoSession = MainApplication.getCommonDaoSession(context);
			instance.dao = instance.mDaoSession.getHotItemBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	private CommonDaoSession mDaoSession;
	private HotItemBeanDao dao;

	public void insert(List<HotItemBean> list) {
		if (list != null && !list.isEmpty()) {
			deletAll();
		}
		try {
			LogUtils.sql();
			for (int i = 0; i < list.size(); i++) {
				// Rows are inserted one at a time; if one fails, the ones before it stay and the
				// rest are skipped, since the catch wraps the whole loop.
				HotItemBean entity = list.get(i);
				dao.insert(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<HotItemBean> getAll() {
		List<HotItemBean> list = null;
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
