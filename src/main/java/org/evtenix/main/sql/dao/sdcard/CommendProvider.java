/*
 * Keeps one shared CommendProvider that wraps the CommendBeanDao from
 * MainApplication.getSDCardDaoSession and offers bulk insert, lookups and deletes of CommendBean
 * rows grouped by category. Each method catches and prints its own exceptions, so reads return
 * null on failure and writes can stop partway.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class CommendProvider implements Observer {

	private SDCardDaoSession mDaoSession;
	private CommendBeanDao dao;
	private static CommendProvider instance;
	private static Context appContext;

	/**
	 * Builds an instance only when none exists; later calls return it unchanged and ignore their
	 * context. The first call needs a non-null context.
	 */
	public static CommendProvider getInsatance(Context context) {
		if (instance == null) {
			instance = new CommendProvider();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = MainApplication
					.getSDCardDaoSession(context);
			instance.dao = instance.mDaoSession.getCommendBeanDao();
			// Each rebuilt instance registers itself. An instance deregisters itself when it is
			// notified, so only the current instance stays registered.
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	// 最多保存前 30 条
	public void insert(List<CommendBean> list, int category) {
		if (list == null || list.isEmpty()) {
			return;
		}
		CommendBean tmp;
		try {

			// Example: a list of 45 writes items 0 to 29, and a list of 12 writes all 12. Each
			// bean's category is changed in the caller's object before insertOrReplace, and an
			// exception stops the loop with earlier rows already written.
			if (list.size() >= 30) {
				for (int i = 0; i < 30; i++) {
					tmp = list.get(i);
					tmp.setCategory(category);
					dao.insertOrReplace(tmp);
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					tmp = list.get(i);
					tmp.setCategory(category);
					dao.insertOrReplace(tmp);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteByCategory(int category) {
		try {
			LogUtils.sql();
			// Loads every row of the category, then deletes the rows one at a time.
			QueryBuilder<CommendBean> qb = dao.queryBuilder();
			qb.where(CommendBeanDao.Properties.Category.eq(category));
			List<CommendBean> result = qb.list();
			if (result == null || result.isEmpty())
				return;
			for (int i = 0; i < result.size(); i++) {
				dao.delete(result.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<CommendBean> getListByCategory(int category) {
		List<CommendBean> list = null;
		try {
			LogUtils.sql();
			QueryBuilder<CommendBean> qb = dao.queryBuilder();
			qb.where(CommendBeanDao.Properties.Category.eq(category));
			// Returns at most 10 rows with no ordering set, fewer than insert can store.
			qb.limit(10);
			list = qb.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<CommendBean> getAll() {
		List<CommendBean> list = null;
		try {
			list = dao.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void deleteAll() {
		try {
			dao.deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Stops observing and clears the static reference. The next getInsatance call builds a new
		// instance and a new DAO.
		observable.deleteObserver(this);
		instance = null;
	}
}
