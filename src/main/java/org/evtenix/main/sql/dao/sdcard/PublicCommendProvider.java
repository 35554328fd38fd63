/*
 * A lazily built singleton that stores CommendBean rows per category through PublicCommendBeanDao,
 * taken from the SD-card DAO session that MainApplication supplies. getInsatance wires up the DAO
 * and registers the instance as an observer of the application's observable. When that observable
 * notifies, update unregisters the instance and clears the singleton, so the next getInsatance
 * call builds a fresh one with the current session. Every data method catches its own exceptions,
 * so failures show only as printed stack traces, null returns or silent no-ops.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 公共模块 推荐数据表管理类
 */
public class PublicCommendProvider implements Observer {

    private PublicCommendBeanDao dao;
    private SDCardDaoSession mDaoSession;
    private static PublicCommendProvider instance = null;
    /**
     * Set on the first call only and never cleared by update, so it keeps the first application
     * context across resets.
     */
    private static Context appContext;

    /**
     * 获取单例，首次调用时保存应用Context并注册观察者
     */
    public static PublicCommendProvider getInsatance(Context context) {
        if (instance == null) {
            instance = new PublicCommendProvider();

            if (null == appContext)
                appContext = context.getApplicationContext();

            // The session and DAO are fetched once per instance and are refreshed only after
            // update drops the instance.
            instance.mDaoSession = MainApplication.getSDCardDaoSession(context);
            instance.dao = instance.mDaoSession.getPublicCommendBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    /**
     * 插入数据（最多30条）
     *
     * @param list     数据集合
     * @param category 对应的公共模块栏目id
     */
    public void insert(List<CommendBean> list, int category) {
        if (null == list || list.isEmpty()) {
            return;
        }
        try {
            // At most the first 30 beans are written: a list of 45 stores items 0 to 29, and a
            // list of 12 stores all 12. Each bean's category is set in place, so the caller's
            // objects change too, and insertOrReplace overwrites rows that share a key.
            if(list.size()>=30){
                for(int i=0;i<30;i++){
                    CommendBean tmp=list.get(i);
                    tmp.setCategory(category);
                    dao.insertOrReplace(tmp);
                }
            }else{
                for(int i=0;i<list.size();i++){
                    CommendBean tmp=list.get(i);
                    tmp.setCategory(category);
                    dao.insertOrReplace(tmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据公共模块栏目id删除记录
     *
     * @param pid 公共模块栏目id
     */
    public void deleteByPid(int pid) {
        try {
            LogUtils.sql();
            QueryBuilder<CommendBean> builder = dao.queryBuilder();
            builder.where(PublicCommendBeanDao.Properties.Category.eq(pid));
            // The matching rows are loaded first and then deleted one entity at a time.
            List<CommendBean> tmp = builder.list();
            if(tmp != null && !tmp.isEmpty()){
                for(int i=0;i<tmp.size();i++){
                    dao.delete(tmp.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据公共模块栏目id获取记录
     *
     * @param pid 公共模块栏目id
     * @return 记录列表，出错时为null
     */
    public List<CommendBean> getListByPid(int pid) {
        try {
            LogUtils.sql();
            QueryBuilder<CommendBean> builder = dao.queryBuilder();
            builder.where(PublicCommendBeanDao.Properties.Category.eq(pid));
            return builder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有
     *
     * @return 所有记录，出错时为null
     */
    public List<CommendBean> getAll() {
        try {
            return dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void update(Observable observable, Object data) {
        // The instance stops observing and the reference is dropped. The next getInsatance call
        // creates and registers a new instance.
        observable.deleteObserver(this);
        instance = null;

    }
}
