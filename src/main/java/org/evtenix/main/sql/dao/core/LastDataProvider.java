/*
 * Gives single-instance access to the last-data table through the core DAO session, keyed by a
 * code column. It inserts, checks, deletes and replaces rows by code, and each method prints any
 * exception and returns a default. Like the friend provider, it drops its shared instance when the
 * application Observable notifies it.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class LastDataProvider implements Observer {

	private CoreDaoSession mDaoSession;
	private static Context appContext;
	private LastDataBeanDao dao;
	private static LastDataProvider instance;

	public static LastDataProvider getInsatance(Context context) {
		if (instance == null) {
			instance = new LastDataProvider();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = MainApplication
					.getCoreDaoSession(context);
			instance.dao = instance.mDaoSession
					.getLastDataBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	/**
	 * Returns the row id from insertOrReplace, or -1 if the write fails. A row with the same
	 * primary key is replaced rather than rejected.
	 */
	public long insert(LastDataBean lastDataBean) {
		long id = -1;
		try {
			id = dao.insertOrReplace(lastDataBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public boolean isExist(String code) {
		boolean isExist = false;
		try {
			LogUtils.sql();
			isExist = dao
					.isExist(LastDataBeanDao.Properties.Code
							.eq(code));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	public void delete(String code) {
		try {
			LogUtils.sql();
			QueryBuilder<LastDataBean> builder = dao
					.queryBuilder();
			builder.where(LastDataBeanDao.Properties.Code
					.eq(code));
			List<LastDataBean> tmp = builder.list();
			if (tmp != null && !tmp.isEmpty()) {
				for (int i = 0; i < tmp.size(); i++) {
					dao.delete(tmp.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAll() {
		try {
			LogUtils.sql();
			dao.deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Long updateByCode(LastDataBean entity) {
		Long id = -1l;
		try {
			LogUtils.sql();
			// The entity takes the primary key of the row with the same code and overwrites that
			// whole row. The stored id is returned, or -1 if no row has the code or any step
			// fails.
			LastDataBean tmp = getLastDataBeanByCode(entity.getCode());
			if (tmp != null) {
				entity.setId(tmp.getId());
				dao.update(entity);
			}
			id = tmp.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public LastDataBean getLastDataBeanByCode(String code) {
		LastDataBean mlast = null;
		try {
			LogUtils.sql();
			QueryBuilder<LastDataBean> builder = dao
					.queryBuilder();
			builder.where(LastDataBeanDao.Properties.Code
					.eq(code));
			// Null when no row or more than one row has the code, since unique() throws on
			// duplicates and the catch swallows it.
			mlast = builder.unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlast;
	}

	public List<LastDataBean> getAll() {
		List<LastDataBean> list = null;
		try {
			list = dao.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Unregisters and clears the shared instance, so the next getInsatance call rebuilds it
		// from the current session.
		observable.deleteObserver(this);
		instance = null;
	}
}
