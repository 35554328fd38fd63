/*
 * Reads category rows through the category DAO of the common session and relies on a decimal id
 * layout in CID. Top-level categories are multiples of 1,000,000, and second-level ones are
 * multiples of 10,000 inside a top-level block; any other id lies inside a second-level block. The
 * same lazy singleton and observer reset as the other providers apply here, and each query returns
 * null when it throws.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.common.CategoryBeanDao.Properties;
import org.yx.common.lib.core.utils.LogUtils;

public class CategoryProvider implements Observer {
	private static Context appContext;
	private static CategoryProvider instance = null;

	public static CategoryProvider getInstance(Context context) {
		if (instance == null) {
			instance = new CategoryProvider();
			if (appContext == null)
				appContext = context.getApplicationContext();
			instance.mDaoSession = MainApplication.getCommonDaoSession(context);
			instance.dao = instance.mDaoSession.getCategoryBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	private CommonDaoSession mDaoSession;
	private CategoryBeanDao dao;

	public CategoryBean getCategoryByID(int categoryID) {
		CategoryBean bean = null;
		try {
			LogUtils.sql();
			QueryBuilder<CategoryBean> queryBuilder = dao.queryBuilder();
			queryBuilder.where(Properties.Cid.eq(categoryID));

			// unique() returns null when no row matches and throws when several do; that failure
			// is printed and null is returned.
			bean = queryBuilder.unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	public List<CategoryBean> getCategoryBiggerListAll() {
		List<CategoryBean> list = null;
		try {
			LogUtils.sql();
			QueryBuilder<CategoryBean> queryBuilder = dao.queryBuilder();
			// Raw SQL against the query's table alias T; 3000000 passes, 3010000 does not.
			WhereCondition sql = new WhereCondition.StringCondition(" T.'CID' % 1000000 = 0");
			queryBuilder.where(sql);
			queryBuilder.orderAsc(Properties.Sort);
			list = queryBuilder.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<CategoryBean> getCategoryAll() {
		List<CategoryBean> list = null;
		try {
			LogUtils.sql();
			QueryBuilder<CategoryBean> queryBuilder = dao.queryBuilder();
			queryBuilder.orderAsc(Properties.Cid);
			list = queryBuilder.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 二级分类加载数据
	 * 
	 * @param cid
	 * @return
	 */
	public List<CategoryBean> getCategorySmallListAll(int cid) {
		List<CategoryBean> list = null;
		try {
			LogUtils.sql();
			// Rounds down to the top-level block: cid 3010500 gives min 3000000. The bounds then
			// exclude 3000000 itself and 4000000, and the string condition keeps only ids such as
			// 3010000 and 3020000.
			int min = (cid / 1000000) * 1000000;
			QueryBuilder<CategoryBean> queryBuilder = dao.queryBuilder();

			WhereCondition sql = new WhereCondition.StringCondition(
					" T.'CID' % 1000000 != 0 AND T.'CID' % 10000 = 0 ");

			queryBuilder.where(Properties.Cid.gt(min), Properties.Cid.lt(min + 1000000), sql);
			queryBuilder.orderAsc(Properties.Sort);
			list = queryBuilder.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 三级分类加载
	 * 
	 * @param cid
	 * @return
	 */
	public List<CategoryBean> getCategorySmallThirdListAll(int cid) {
		List<CategoryBean> list = null;
		try {
			LogUtils.sql();
			// Rounds down to the second-level block: cid 3010500 gives min 3010000, so every id
			// from 3010001 to 3019999 is returned, with no further level filter.
			int min = (cid / 10000) * 10000;
			QueryBuilder<CategoryBean> queryBuilder = dao.queryBuilder();
			queryBuilder.where(Properties.Cid.gt(min), Properties.Cid.lt(min + 10000));
			queryBuilder.orderAsc(Properties.Sort);
			list = queryBuilder.list();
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
