/*
 * Gives app code one shared access point to the custom menu table through the CustomConfigBeanDao
 * of the application's CoreDaoSession. getInstance builds the instance on first use and registers
 * it with MainApplication's observable; a notification detaches it and drops the instance, so the
 * next getInstance call fetches the session again. insert updates when a row with the same title
 * and issearch exists, and the readers split rows by issearch 1 or 0. Every method catches its
 * exceptions and prints the stack trace, so a failure shows up as no change, false or null.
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
 * 自定义菜单 数据库表服务类
 * 
 * 
 */
public class CustomConfigProvider implements Observer{
	
    private static Context appContext;

    private static CustomConfigProvider instance = null;
    private CoreDaoSession mDaoSession;
    private CustomConfigBeanDao dao;

    /**
     * c is read only when no instance exists, so later calls with another context get the instance
     * made the first time.
     */
    public static CustomConfigProvider getInstance(Context c) {
        if (instance == null) {
        	instance = new CustomConfigProvider();
            if (appContext == null) {
                appContext = c.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCoreDaoSession(c);
            instance.dao = instance.mDaoSession.getCustomConfigBeanDao();
            MainApplication.getOberser().addObserver(instance);//注册监听切换账号
        }
        return instance;
    }

    public void insert(CustomConfigBean entity) {
    	if(entity!=null){
    		 try {
                 // A matching title and issearch pair routes the bean to update, so the stored row
                 // is overwritten instead of duplicated.
                 if(isExist(entity.getTitle(), entity.getIssearch())){
                	 update(entity);
                 }else{
                	 dao.insertOrReplace(entity);
                 }
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
    }
    
    /**
     * Looks the row up by title and issearch and copies its id onto entity before updating. With no
     * match, nothing is written.
     */
    public void update(CustomConfigBean entity) {
    	if(entity!=null){
    		 try {
    			 QueryBuilder<CustomConfigBean> builder = dao.queryBuilder();
                //构建查询条件
                builder.where(CustomConfigBeanDao.Properties.Title.eq(entity.getTitle()),
                		CustomConfigBeanDao.Properties.Issearch.eq(entity.getIssearch()));
                // unique throws if more than one row matches, and the catch below then turns the
                // call into a skipped update.
                CustomConfigBean tmp = builder.unique();
                if(tmp!=null){
                	entity.setId(tmp.getId());
                	dao.update(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
    }
    
    public boolean isExist(String title,String issearch){
    	boolean isExist=false;
    	try {
    		// A query error leaves the result false, so insert falls through to insertOrReplace.
    		isExist =dao.isExist(CustomConfigBeanDao.Properties.Title.eq(title),CustomConfigBeanDao.Properties.Issearch.eq(issearch));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }
    
    public void deleteSearchAll(boolean issearch){
    	try {
			LogUtils.sql();
			QueryBuilder<CustomConfigBean> builder = dao.queryBuilder();
			// 构建查询条件
			builder.where(CustomConfigBeanDao.Properties.Issearch
					.eq(issearch ? 1 : 0));
			List<CustomConfigBean> list = builder.list();
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					CustomConfigBean model = list.get(i);
					dao.delete(model);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public List<CustomConfigBean> getCustomSearchListAll(){
    	List<CustomConfigBean> list=null;
    	try {
			LogUtils.sql();
			QueryBuilder<CustomConfigBean> builder = dao.queryBuilder();
			// 构建查询条件
			builder.where(CustomConfigBeanDao.Properties.Issearch.eq(1));
			list = builder.list();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	 // null comes back only after an exception; no matching rows give an empty list.
    	 return list;
    }
    
    public List<CustomConfigBean> getCustomListAll(){
    	List<CustomConfigBean> list=null;
    	try {
			LogUtils.sql();
			QueryBuilder<CustomConfigBean> builder = dao.queryBuilder();
			// 构建查询条件
			builder.where(CustomConfigBeanDao.Properties.Issearch.eq(0));
			// Highest ids come first: rows with ids 3, 7 and 5 return as 7, 5, 3.
			builder.orderDesc(CustomConfigBeanDao.Properties.Id);//倒序
			list = builder.list();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	 return list;
    }
    
    
    public List<CustomConfigBean> getALL(){
    	List<CustomConfigBean> list=null;
    	try{
    		 list=dao.loadAll();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return list;
    }

    public void deleteALL(){
    	try{
   		 	dao.deleteAll();
   	}catch(Exception e){
   		e.printStackTrace();
   	}
    }

    @Override
    public void update(Observable observable, Object data) {
        // Unregistering before clearing instance keeps the old provider from getting later
        // notifications; the next getInstance builds a new one from whatever session
        // MainApplication then returns.
        observable.deleteObserver(this);
        instance = null;
    }
}
