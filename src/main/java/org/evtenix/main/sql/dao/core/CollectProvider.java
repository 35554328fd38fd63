/*
 * Wraps the core session's favourites DAO behind a lazily created single instance that subscribes
 * to the application observable and drops itself when notified, so the next getInstance rebinds to
 * a DAO from getCoreDaoSession. Writes and reads each catch any exception and print it: failed
 * deletes are silent, a failed insert returns -1, and failed reads return null or false.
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
 * 收藏
 *
 */
public class CollectProvider implements Observer {

    private CollectBeanDao dao;
    private CoreDaoSession mDaoSession;

    private static CollectProvider instance = null;
    private static Context appContext;

    /**
     * Same creation pattern as the other providers: the context is only read when no instance
     * exists.
     */
    public static CollectProvider getInstance(Context context) {

        if (instance == null) {
            instance = new CollectProvider();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getCollectBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    /**
     * 新增收藏
     * 
     * @param mCollectBean
     * @return 插入的行id，失败为-1
     */
    public long insert(CollectBean mCollectBean) {
        // -1 is kept when the bean is null or the insert throws; otherwise the row id from
        // insertOrReplace is returned, e.g. 7 when the row with key 7 was written or replaced.
        long ret = -1;
        if (mCollectBean != null) {
            try {
                ret = dao.insertOrReplace(mCollectBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 根据id删除
     * 
     * @param _id
     */
    public void delete(Long _id) {
        try {
            // Nothing reports whether a row was actually removed.
            dao.deleteByKey(_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已经收藏
     * 
     * @param commendid
     */
    public boolean isExist(Integer commendid) {
        boolean flag = false;
        try {
            LogUtils.sql();
            // Delegates to the DAO's isExist, true when at least one row has this Commendid.
            flag = dao.isExist(org.evtenix.main.sql.dao.core.CollectBeanDao.Properties.Commendid
                    .eq(commendid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 根据id查找
     * 
     * @param _id
     */
    public CollectBean getCollect(Long _id) {
        CollectBean collect = null;
        try {
            LogUtils.sql();
            // load returns null for a key with no row, the same value as the failure path.
            collect = dao.load(_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collect;
    }

    /**
     * 根据commendid查找
     * 
     * @param serverid
     */
    public CollectBean getCollectByServerid(int serverid) {
        CollectBean collect = null;
        try {
            LogUtils.sql();
            QueryBuilder<CollectBean> qb = dao.queryBuilder();
            // Matches the Commendid column against the argument despite the parameter's name.
            qb.where(org.evtenix.main.sql.dao.core.CollectBeanDao.Properties.Commendid
                    .eq(serverid));
            // unique() throws if two favourites share a commendid; the catch turns that into null.
            collect = qb.unique();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return collect;
    }

    /**
     * 获取全部
     */
    public List<CollectBean> getCollectListAll() {
        List<CollectBean> collectList = null;

        try {
            // Reads every row into memory at once.
            collectList = dao.loadAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectList;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Deregistering before clearing instance stops the observable from holding this provider;
        // the next getInstance creates and registers a new one.
        observable.deleteObserver(this);
        instance = null;
    }

}
