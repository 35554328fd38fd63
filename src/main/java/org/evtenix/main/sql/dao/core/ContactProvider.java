/*
 * Wraps the greenDAO ContactBeanDao as a process-wide singleton for reads and writes on the
 * contact table, mostly keyed by phone number. getInstance builds the instance from the session
 * that MainApplication supplies and registers it with MainApplication's observable. When that
 * observable notifies, update unregisters the instance and clears the singleton, so the next
 * getInstance binds to a fresh session. Every method catches its own exceptions, prints them and
 * falls back to false, null or doing nothing.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 用户和联系人关系 表操作
 */
public class ContactProvider implements Observer {

	private ContactBeanDao dao;
	/**
	 * Cached singleton; null until the first getInstance call, and null again after update runs.
	 */
	private static ContactProvider instance;
	private CoreDaoSession mDaoSession;
	private static Context appContext;

	/**
	 * Lazy initialisation: only the first call after a reset reads the session and registers as an
	 * observer, so later calls ignore their context argument.
	 */
	public static ContactProvider getInstance(Context context) {
		if (instance == null) {
			instance = new ContactProvider();
			if (appContext == null)
				appContext = context.getApplicationContext();
			instance.mDaoSession = MainApplication.getCoreDaoSession(context);
			instance.dao = instance.mDaoSession.getContactBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	public void insert(ContactBean bean, String phone) {
		try {
			// Exceptions are printed and swallowed, so the method returns normally whether or not
			// the row was written.
			dao.insert(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Returns dao.isExist for rows whose phone number equals the argument, or false if the query
	 * throws.
	 */
	public boolean isExists(String phonenum) {
		try {
			LogUtils.sql();
			return dao.isExist(ContactBeanDao.Properties.Phonenum.eq(phonenum));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void deleteByPhonenum(String phonenum) {
		try {
			LogUtils.sql();
			QueryBuilder<ContactBean> builder = dao.queryBuilder();
			builder.where(ContactBeanDao.Properties.Phonenum.eq(phonenum));
			List<ContactBean> list = builder.list();
			if (list == null || list.isEmpty())
				return;
			// Each matching entity is deleted on its own through the DAO; no match returns without
			// any write.
			for (int i = 0; i < list.size(); i++)
				dao.delete(list.get(i));
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	public void updateRelateStatusByPhone(String phonenum, int relatestatus) {
		try {
			LogUtils.sql();
			QueryBuilder<ContactBean> builder = dao.queryBuilder();
			builder.where(ContactBeanDao.Properties.Phonenum.eq(phonenum));
			// Every row with this number gets the new status. No match leaves the table
			// untouched.
			List<ContactBean> list = builder.list();
			if (list == null || list.isEmpty())
				return;
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setRelatestatus(relatestatus);
				dao.update(list.get(i));
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Same load-then-update loop as updateRelateStatusByPhone, writing ispass on every row that
	 * has this phone number.
	 */
	public void updateIsPassByPhone(String phonenum, int ispass) {
		try {
			LogUtils.sql();
			QueryBuilder<ContactBean> builder = dao.queryBuilder();
			builder.where(ContactBeanDao.Properties.Phonenum.eq(phonenum));
			List<ContactBean> list = builder.list();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setIspass(ispass);
				dao.update(list.get(i));
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	public void updateIsSameByPhone(String phonenum, int issame) {
		try {
			LogUtils.sql();
			QueryBuilder<ContactBean> builder = dao.queryBuilder();
			builder.where(ContactBeanDao.Properties.Phonenum.eq(phonenum));
			List<ContactBean> list = builder.list();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setIssame(issame);
				dao.update(list.get(i));
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	public ContactBean getAddressBookByPhone(String phonenum) {
		ContactBean bean = null;
		try {
			LogUtils.sql();
			QueryBuilder<ContactBean> builder = dao.queryBuilder();
			builder.where(ContactBeanDao.Properties.Phonenum.eq(phonenum));
			// greenDAO's unique returns null when nothing matches and throws when several rows
			// match; that exception is caught here, so duplicates also yield null.
			bean = builder.unique();
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public List<ContactBean> getAddressBookListAll() {
		List<ContactBean> list = null;
		try {
			// Returns every contact row, or null rather than an empty list if loading fails.
			list = dao.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<ContactBean> getAddressInviteList(int status) {
		List<ContactBean> listData = null;
		try {
			LogUtils.sql();
			QueryBuilder<ContactBean> builder = dao.queryBuilder();
			// Selects rows by relatestatus only; for example, status 2 returns each contact whose
			// relatestatus is 2.
			builder.where(ContactBeanDao.Properties.Relatestatus.eq(status));
			listData = builder.list();
			return listData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<ContactBean> getAddressSameList(int ispass, int issame) {
		List<ContactBean> listData = null;
		try {
			LogUtils.sql();
			QueryBuilder<ContactBean> builder = dao.queryBuilder();
			// Multiple where conditions are ANDed: ispass 1 with issame 0 returns only rows that
			// match both.
			builder.where(
					ContactBeanDao.Properties.Ispass.eq(ispass),
					ContactBeanDao.Properties.Issame.eq(issame));
			listData = builder.list();
			return listData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void deleteAll() {
		try {
			dao.deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public void update(Observable o, Object arg) {
		// Detaches from the observable and drops the cached instance; the next getInstance call
		// reattaches to the current session.
		o.deleteObserver(this);
		instance = null;
	}

}
