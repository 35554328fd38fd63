/*
 * Reads and writes settings through a singleton holding the core session's SettingBeanDao. The
 * singleton registers with the application's observable and is cleared on any notification, so the
 * next getInstance call fetches the DAO again. insert acts as an upsert keyed by name, and
 * getSettingByCodeBeanAll lists settings by code.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 设置项的读写, over SettingBeanDao. Same observer-reset singleton as FriendsProvider.
 */
public class SettingProvider implements Observer {

	private static SettingProvider instance;
	private SettingBeanDao dao;

	public static SettingProvider getInstance(Context context) {
		if (instance == null) {
			instance = new SettingProvider();
			// The context is used only when the instance is built; later calls return the cached
			// DAO.
			instance.dao = MainApplication.getCoreDaoSession(context).getSettingBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	/** 按name保存: 已有同名的设置时改写这些行, 否则新增 */
	public void insert(SettingBean bean) {
		try {
			LogUtils.sql();
			// Fetches every row with this name, so duplicate names are all updated together below.
			List<SettingBean> list = dao.queryBuilder().where(SettingBeanDao.Properties.Name.eq(bean.getName())).list();
			if (list.isEmpty()) {
				dao.insert(bean);
			} else {
				for (SettingBean tmp : list) {
					// Only code, data and uptime are copied. The existing rows keep their ids and
					// names, and the passed bean is not stored, so its id stays unchanged. For
					// example, two rows named "x" at ids 4 and 7 both get the new values.
					tmp.setCode(bean.getCode());
					tmp.setData(bean.getData());
					tmp.setUptime(bean.getUptime());
				}
				// Writes all matched rows in one transaction.
				dao.updateInTx(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 这个code下的所有设置项; 出错时为null */
	public List<SettingBean> getSettingByCodeBeanAll(String code) {
		List<SettingBean> list = null;
		try {
			LogUtils.sql();
			// A code with no rows yields an empty list; only an exception leaves the result null.
			list = dao.queryBuilder().where(SettingBeanDao.Properties.Code.eq(code)).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void update(Observable observable, Object data) {
		observable.deleteObserver(this);
		instance = null;
	}
}
