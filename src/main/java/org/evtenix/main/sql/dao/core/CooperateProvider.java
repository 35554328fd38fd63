/*
 * Singleton access layer over CooperateBeanDao, keyed by the cooperid field rather than by the row
 * id. It is created and reset like the contact provider: getInstance binds to MainApplication's
 * session and registers as an observer, and update drops the cached instance. Exceptions are
 * caught in each method and turned into -1, 0, false, null or no action.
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
 * 合作关系
 */
public class CooperateProvider implements Observer  {
	private CooperateBeanDao dao;
	private static CooperateProvider instance;
	private CoreDaoSession mDaoSession;
	private static Context appContext;

	public static CooperateProvider getInstance(Context context) {
		if (instance == null) {
			instance = new CooperateProvider();
			if (appContext == null)
				appContext = context.getApplicationContext();
			instance.mDaoSession = MainApplication.getCoreDaoSession(context);
			instance.dao = instance.mDaoSession.getCooperateBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	public long insert(CooperateBean bean) {
		// Returns the row id from dao.insert, or -1 when bean is null or the insert throws.
		long rowId=-1;
		try {
			if(bean==null) return rowId;
			rowId=dao.insert(bean);
			return rowId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}
	
	public void insert(List<CooperateBean> list) {
		if(list==null || list.isEmpty()) return;
		try {
			// Each entry is checked against the database before it is inserted, so ids already
			// stored, and repeats later in the same list, are skipped. For example, with cooperid
			// 5 stored, a list of 5, 7, 7 inserts one row for 7. An exception stops the loop and
			// leaves earlier inserts in place.
			for(int i=0;i<list.size();i++){
				if(!isExists(list.get(i).getCooperid())){
					long rowId=dao.insert(list.get(i));
					LogUtils.e(rowId+"不存在 "+list.get(i).getCooperid());
				}else{
					LogUtils.e("存在 "+list.get(i).getCooperid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	public void update(CooperateBean bean) {
		try {
			QueryBuilder<CooperateBean> builder = dao.queryBuilder();
			builder.where(CooperateBeanDao.Properties.Cooperid.eq(bean.getCooperid()));
			// unique throws if several rows share the cooperid; that is caught, and nothing is
			// updated.
			CooperateBean tmp=builder.unique();
			if(tmp==null) return;
			// Overwrites the caller's id so that dao.update writes to the stored row; the bean
			// passed in is changed as a side effect.
			bean.setId(tmp.getId());
			dao.update(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	public boolean isExists(Integer cooperid) {
		try {
			LogUtils.sql();
			return dao.isExist(CooperateBeanDao.Properties.Cooperid.eq(cooperid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isExists(String cooperid,String status) {
		try {
			LogUtils.sql();
			// Both conditions must match, with cooperid and status given as strings.
			return dao.isExist(
					CooperateBeanDao.Properties.Cooperid.eq(cooperid),
					CooperateBeanDao.Properties.Status.eq(status)
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void deleteByCooperid(int cooperid) {
		try {
			LogUtils.sql();
			QueryBuilder<CooperateBean> builder = dao.queryBuilder();
			builder.where(CooperateBeanDao.Properties.Cooperid.eq(cooperid));
			List<CooperateBean> list = builder.list();
			if (list == null || list.isEmpty())
				return;
			for (int i = 0; i < list.size(); i++)
				dao.delete(list.get(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * 根据合作id获取套餐id
	 *
	 * @param cooperid
	 * @return
	 */
	public int getPreferidByCooperid(int cooperid) {
		try {
			LogUtils.sql();
			QueryBuilder<CooperateBean> builder = dao.queryBuilder();
			builder.where(CooperateBeanDao.Properties.Cooperid.eq(cooperid));
			List<CooperateBean> list = builder.list();
			if (list == null || list.isEmpty())
				return 0;
			// The query already filters on cooperid, so this returns the first row's preferid. A
			// null preferid fails on unboxing; the exception is caught and the method returns 0.
			for (int i = 0; i < list.size(); i++)
				if (list.get(i).getCooperid() == cooperid)
					return list.get(i).getPreferid();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 根据合作id获取合作关系
	 *
	 * @param cooperid
	 * @return
	 */
	public CooperateBean getCooperateByCooperid(int cooperid) {
		try {
			LogUtils.sql();
			QueryBuilder<CooperateBean> builder = dao.queryBuilder();
			builder.where(CooperateBeanDao.Properties.Cooperid.eq(cooperid));
			List<CooperateBean> list = builder.list();
			if (list == null || list.isEmpty())
				return null;
			for (int i = 0; i < list.size(); i++)
				if (list.get(i).getCooperid() == cooperid)
					return list.get(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<CooperateBean> getCoopetateList() {
		List<CooperateBean> list = null;
		try {
			// Returns all stored rows, or null if loading fails.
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
		return;
	}

	@Override
	public void update(Observable o, Object arg) {
		o.deleteObserver(this);
		instance = null;		
	}

}
