/*
 * Serves region lookups from the common DAO session, where provinces, cities and districts are
 * rows of one table told apart by Region_level 1, 2 and 3 and linked through Parent_id. A single
 * lazily created instance holds the DAO and registers itself with the application observable; a
 * notification from it clears the instance so the next getInstance calls getCommonDaoSession
 * again. Every query logs through LogUtils.sql(), catches any exception, prints it and returns
 * null, so callers must treat null as a failed lookup rather than as an empty result.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.common.RegionBeanDao.Properties;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 地区查询
 *
 */
public class RegionProvider implements Observer {

    /**
     * Bound once in getInstance; every query below goes through it.
     */
    private RegionBeanDao dao;
    private CommonDaoSession mDaoSession;
    private static RegionProvider instance = null;
    private static Context appContext;

    /**
     * Returns the cached provider, or builds one, wiring its session and DAO and subscribing it
     * before returning; the context argument is only read on creation, so later calls ignore it.
     */
    public static RegionProvider getInstance(Context context) {

        if (instance == null) {
            instance = new RegionProvider();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCommonDaoSession(context);
            instance.dao = instance.mDaoSession.getRegionBeanDao();
            // This registration is what lets update reset the singleton; without it the provider
            // would keep its first DAO for as long as the class stays loaded.
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    /**
     * 获取全部省
     */
    public List<RegionBean> getProvice() {
        List<RegionBean> regionList = null;
        try {
            LogUtils.sql();
            QueryBuilder<RegionBean> qb = dao.queryBuilder();
            // Level 1 alone selects provinces; no parent filter applies.
            qb.where(Properties.Region_level.eq(1));
            // list() gives an empty list when nothing matches, so null from this method only means
            // the query threw.
            regionList = qb.list();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return regionList;

    }

    /**
     * 根据省找市
     */
    public List<RegionBean> getCity(int parent_id) {
        List<RegionBean> regionList = null;
        try {
            LogUtils.sql();
            QueryBuilder<RegionBean> qb = dao.queryBuilder();
            // Both conditions are ANDed, e.g. getCity(5) returns level-2 rows whose Parent_id is
            // 5.
            qb.where(Properties.Region_level.eq(2), Properties.Parent_id.eq(parent_id));
            regionList = qb.list();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return regionList;
    }

    /**
     * 根据市找区（县）
     */
    public List<RegionBean> getDistrict(int parent_id) {
        List<RegionBean> regionList = null;
        try {
            LogUtils.sql();
            QueryBuilder<RegionBean> qb = dao.queryBuilder();
            // Same pattern one level down: level-3 rows whose parent is the given city id.
            qb.where(Properties.Region_level.eq(3), Properties.Parent_id.eq(parent_id));
            regionList = qb.list();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return regionList;
    }

    /**
     * 获取全部Region by cityid
     */
    public List<RegionBean> getListByCityId(int cityid) {
        List<RegionBean> regionList = null;
        try {
            LogUtils.sql();
            QueryBuilder<RegionBean> qb = dao.queryBuilder();
            // Unlike getDistrict, no level is checked, so every row whose Parent_id equals cityid
            // is returned whatever its level.
            qb.where(Properties.Parent_id.eq(cityid));
            regionList = qb.list();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return regionList;
    }

    /**
     * 根据id得到当前地区信息
     */
    public RegionBean getRegionByRegionID(int region_id) {
        RegionBean bean = null;
        try {
            LogUtils.sql();
            QueryBuilder<RegionBean> qb = dao.queryBuilder();
            qb.where(Properties.Region_id.eq(region_id));
            // unique() returns null when no row matches and throws when several do; that exception
            // is caught below, so a duplicated region_id also yields null.
            bean = qb.unique();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 获取Region by region_name
     */
    public RegionBean getCityByCityName(String cityName) {
        RegionBean region = null;
        try {
            LogUtils.sql();
            QueryBuilder<RegionBean> qb = dao.queryBuilder();
            // Only level-2 rows with an exact name match count; a name shared by two cities makes
            // unique() throw and the method return null.
            qb.where(Properties.Region_level.eq(2), Properties.Region_name.eq(cityName));
            region = qb.unique();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return region;
    }

    /**
     * 根据县区名获取县区
     */
    public RegionBean getDistrictByName(String district) {
        RegionBean region = null;
        try {
            LogUtils.sql();
            QueryBuilder<RegionBean> qb = dao.queryBuilder();
            qb.where(Properties.Region_level.eq(3), Properties.Region_name.eq(district));
            region = qb.unique();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return region;
    }

    /**
     * 获取所有的城市
     */
    public List<RegionBean> getAllCity() {
        List<RegionBean> cityList = null;
        try {
            LogUtils.sql();
            QueryBuilder<RegionBean> qb = dao.queryBuilder();
            // Region_id must be at most 828000, so a level-2 row with id 828001 or higher is left
            // out of the result.
            qb.where(Properties.Region_level.eq(2), Properties.Region_id.le(828000));
            cityList = qb.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityList;
    }

    @Override
    public void update(Observable observable, Object data) {
        // This unregisters this provider and clears the static reference. The next getInstance call
        // creates and registers a new provider.
        observable.deleteObserver(this);
        instance = null;
    }

}
