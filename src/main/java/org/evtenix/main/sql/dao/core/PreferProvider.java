/*
 * Wraps the PreferBeanDao in a lazily created singleton whose methods catch and print every
 * exception, then return false, null or nothing instead of throwing. getInstance must be called
 * first: it takes the DAO from the application's core session and registers the instance as an
 * observer on the application's observable. When that observable notifies, update(Observable,
 * Object) removes the registration and clears the singleton, so the next getInstance call builds a
 * fresh one. Lookups and updates match rows on preferid rather than on the primary key.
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
 * 偏好 操作类
 */
public class PreferProvider  implements Observer {
	private static PreferProvider instance;
	private static Context appContext;
	private CoreDaoSession mDaoSession;
	private PreferBeanDao dao;
	
	/**
	 * Only the call that creates the instance uses the context. Later calls return the cached
	 * instance whatever context they pass. appContext is static and is set only once, so it
	 * survives a reset.
	 */
	public static PreferProvider getInstance(Context context) {
		if (instance == null) {
			instance = new PreferProvider();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
		    instance.mDaoSession=MainApplication.getCoreDaoSession(context);
			instance.dao = instance.mDaoSession.getPreferBeanDao();
			// This registration is what lets a notification reset the singleton through
			// update(Observable, Object).
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}
	/**
	 * 保存或者更新
	 * */
	public void insert(final PreferBean bean) {
		try {
				dao.insertOrReplace(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按 preferid 更新
	 * */
	public void update(final PreferBean bean) {
		try {
			 QueryBuilder<PreferBean> qb = dao.queryBuilder();
			   // The stored row's primary key is copied onto bean so that dao.update, which
			   // locates rows by key, overwrites that row. If no row has this preferid, nothing is
			   // written. More than one match makes unique() throw, which is caught here.
			   qb.where(PreferBeanDao.Properties.Preferid.eq(bean.getPreferid()));
			   PreferBean temp=qb.unique();
			   if(temp!=null){
				   bean.setId(temp.getId());
				   dao.update(bean);
			   }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断 preferid 是否存在
	 * */
	public boolean isExists(Integer preferid) {
		boolean isHaving = false;
		try {
			LogUtils.sql();
			// If the query throws, isHaving keeps its initial false, so a failure reads the same
			// as "not found".
			isHaving = dao
					.isExist(PreferBeanDao.Properties.Preferid.eq(preferid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHaving;
	}

	/**
	 * 插入事物
	 * */
	public void insert(final List<PreferBean> list) {
		try {
			if (list != null && !list.isEmpty()) {
				// All rows share one transaction, but each insert(bean) catches its own exception.
				// A failing row is therefore printed and skipped, and the other rows are still
				// committed.
				dao.getSession().runInTx(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < list.size(); i++) {
							insert(list.get(i));
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除全部
	 * */
	public void deleteAll() {
		try {
			dao.deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回所有数据
	 * 
	 * @return List
	 * */
	public List<PreferBean> getAllList() {
		List<PreferBean> list = null;
		try {
			// Returns null, not an empty list, when loading fails, so callers must handle both.
			list = dao.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 通过 preferid 返回数据
	 * 
	 * @return PreferBean
	 * */
	public PreferBean getPreferBeanByPreferid(int preferid) {
		PreferBean bean = null;
		try {
			LogUtils.sql();
			QueryBuilder<PreferBean> qb = dao.queryBuilder();
			qb.where(PreferBeanDao.Properties.Preferid.eq(preferid));
			bean = qb.unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 收到通知时,将对象置空，重新创建
	 * */
	@Override
	public void update(Observable observable, Object data) {
		// Callers that still hold the old instance keep using its old DAO. Only later getInstance
		// calls get a new one.
		observable.deleteObserver(this);
		instance=null;
	}
}
