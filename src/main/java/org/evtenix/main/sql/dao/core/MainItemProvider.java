/*
 * Wraps MainItemBeanDao in a lazily created singleton that reads, counts and deletes main-screen
 * items by tabid and item values. getInstance builds the instance once, takes the DAO from the
 * application's core session and registers it as an observer. When that observable notifies,
 * update unregisters it and clears the instance, so the next getInstance call builds a fresh one
 * with a new DAO. Failures are printed and swallowed: counts fall back to 0 and lists to null.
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
 * 主界面提示项(徽标)的读写. Same lazily created, observer-reset singleton as FriendsProvider, over
 * MainItemBeanDao.
 */
public class MainItemProvider implements Observer {

	private static MainItemProvider instance;
	private MainItemBeanDao dao;

	public static MainItemProvider getInstance(Context context) {
		if (instance == null) {
			instance = new MainItemProvider();
			instance.dao = MainApplication.getCoreDaoSession(context).getMainItemBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	public void insert(MainItemBean bean) {
		try {
			dao.insert(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 是否有这个tabid的提示项 */
	public boolean isExistsByTableId(int tabid) {
		return getCountByTabid(tabid) > 0;
	}

	public long getCountByTabid(int tabid) {
		// An exception leaves count at 0, so isExistsByTableId reports false when the query fails.
		long count = 0;
		try {
			LogUtils.sql();
			count = dao.queryBuilder().where(MainItemBeanDao.Properties.Tabid.eq(tabid)).count();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/** 这个tabid的第一条, 没有时为null */
	public MainItemBean getMainItemByTabid(int tabid) {
		List<MainItemBean> list = query(dao.queryBuilder().where(MainItemBeanDao.Properties.Tabid.eq(tabid)));
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public List<MainItemBean> getListByTabidandItem1(int tabid, int item1) {
		return query(dao.queryBuilder().where(MainItemBeanDao.Properties.Tabid.eq(tabid),
				MainItemBeanDao.Properties.Item1.eq(item1)));
	}

	/** 这个tabid中item2不为0的提示项 */
	public List<MainItemBean> getMainItemBeanListByTabidandItem2(int tabid) {
		// notEq(0) is SQL <>, so rows whose ITEM2 is NULL are left out as well as those equal to
		// 0.
		return query(dao.queryBuilder().where(MainItemBeanDao.Properties.Tabid.eq(tabid),
				MainItemBeanDao.Properties.Item2.notEq(0)));
	}

	private List<MainItemBean> query(QueryBuilder<MainItemBean> builder) {
		List<MainItemBean> list = null;
		try {
			LogUtils.sql();
			list = builder.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void deleteByItem3(Integer item3) {
		delete(dao.queryBuilder().where(MainItemBeanDao.Properties.Item3.eq(item3)));
	}

	public void deleteByTabidAndItem2(int tabid, int item2) {
		delete(dao.queryBuilder().where(MainItemBeanDao.Properties.Tabid.eq(tabid),
				MainItemBeanDao.Properties.Item2.eq(item2)));
	}

	private void delete(QueryBuilder<MainItemBean> builder) {
		List<MainItemBean> list = query(builder);
		if (list != null && !list.isEmpty()) {
			// Deletes the matched entities in one transaction; a null list from a failed query, or
			// an empty one, deletes nothing.
			dao.deleteInTx(list);
		}
	}

	public void deleteByKey(Long id) {
		try {
			dao.deleteByKey(id);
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
