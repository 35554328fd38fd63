/*
 * A singleton over CommendReadBeanDao that records which commendid values have been read and
 * answers whether one has. It uses the same reset pattern as PublicCommendProvider: when
 * MainApplication's observable notifies, update unregisters the instance and drops it, so the next
 * getInstance call rebuilds it with the current session.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 已读公共模块 已读数据表管理类
 */
public class ReadCommendProvider implements Observer {
    private SDCardDaoSession mDaoSession;
    private CommendReadBeanDao dao;
    private static ReadCommendProvider instance = null;
    private static Context appContext;

    public static ReadCommendProvider getInstance(Context context) {
        if (null == instance) {
            instance = new ReadCommendProvider();
            if (null == appContext)
                appContext = context.getApplicationContext();

            instance.mDaoSession = MainApplication.getSDCardDaoSession(context);
            instance.dao = instance.mDaoSession.getCommendReadBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    /**
     * 插入数据
     *
     * @param bean
     * @return rowid，出错时为-1
     */
    public long insert(CommendReadBean bean) {
        try {
            LogUtils.sql();
            // Because COMMENDID is UNIQUE, inserting a bean whose commendid already exists
            // replaces that row instead of failing.
            return dao.insertOrReplace(bean);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 查询
     *
     * @return 是否已经存在
     */
    public boolean isExists(Integer commendid) {
        boolean result = false;
        try {
            LogUtils.sql();
            // A failed query returns false, the same answer as "not read".
            result = dao.isExist(CommendReadBeanDao.Properties.Commendid.eq(commendid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void update(Observable observable, Object data) {
        observable.deleteObserver(this);
        instance = null;

    }
}
