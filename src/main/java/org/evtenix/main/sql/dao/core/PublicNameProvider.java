/*
 * Wraps PublicNameDao in a lazily created singleton whose methods catch and print every exception
 * instead of throwing. getInstance must be called first: it takes the DAO from the application's
 * core session and registers the instance as an observer. A notification from that observable
 * clears the singleton so the next getInstance call rebuilds it. Writes use insertOrReplace, so
 * the UNIQUE publicid column replaces any existing row, while updates and deletes match rows on
 * publicid.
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
 * 特别号信息操作类
 */
public class PublicNameProvider implements Observer {

	private static PublicNameProvider instance;
	private static Context appContext;
	private CoreDaoSession mDaoSession;
	private PublicNameDao dao;

	/**
	 * Only the creating call uses the context. Later calls return the cached instance, and the
	 * static appContext is set once and kept across resets.
	 */
	public static PublicNameProvider getInstance(Context context) {
		if (instance == null) {
			instance = new PublicNameProvider();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = MainApplication.getCoreDaoSession(context);
			instance.dao = instance.mDaoSession.getPublicNameDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	/**
	 * 插入事物 存在则替换
	 * */
	public void insert(final List<PublicName> list) {
		try {
			if (list != null && !list.isEmpty()) {
				// No exception is caught inside the loop, so one failing row makes runInTx roll
				// back every row in the list. The exception is then caught and printed below.
				dao.getSession().runInTx(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < list.size(); i++) {
							dao.insertOrReplace(list.get(i));
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 总个数
	 * */
	public Long getCount(){
		// -1 signals that counting failed, as distinct from 0 for an empty table.
		Long count=-1L;
		try {
			count=dao.count();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 保存
	 * */
	public void insertPublicNameBean(final PublicName bean) {
		try {
			dao.insertOrReplace(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新
	 * */
	public void updatePublicNamePublicId(final String publicid,final PublicName bean) {
		try {
			QueryBuilder<PublicName> qb = dao.queryBuilder();
			// Rows are matched on the publicid argument, not bean's own publicid. The stored row's
			// key is copied onto bean so dao.update overwrites it, and nothing is written when
			// there is no match.
			qb.where(PublicNameDao.Properties.Publicid.eq(publicid));
			 PublicName temp=qb.unique();
			   if(temp!=null){
				   bean.setId(temp.getId());
				   dao.update(bean);
			   }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按 publicid 删除
	 * @param id publicid
	 * */
	public void deleteByPublicid(final String id) {
		try {
			LogUtils.sql();
			QueryBuilder<PublicName> qb = dao.queryBuilder();
			qb.where(PublicNameDao.Properties.Publicid.eq(id));
			// Rows are deleted one by one. Because PUBLICID is UNIQUE, at most one row normally
			// matches.
			List<PublicName> list = qb.list();
			if(list != null && !list.isEmpty()){
				for (int i = 0; i < list.size(); i++) {
					dao.delete(list.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除所有的特别号
	 * */
	public void deleteAll() {
		try {
			dao.deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 返回特别号集合
	 * */
	public List<PublicName> getPublicListAll(){
		List<PublicName> list = null;
		try {
			// Returns null, not an empty list, when loading fails.
			list = dao.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 收到通知时,将对象置空，重新创建
	 * */
	@Override
	public void update(Observable observable, Object data) {
		// After this, getInstance creates a new instance. References held earlier keep their old
		// DAO.
		observable.deleteObserver(this);
		instance=null;
	}
}
