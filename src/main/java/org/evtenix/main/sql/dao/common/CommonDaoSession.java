/*
 * Holds one DAO per entity of the common database; all of them share one SQLiteDatabase and one
 * identity scope type chosen by the caller. The constructor takes each DAO's config from the map
 * built by CommonDaoMaster and clones it so this session gets its own identity scope. It then
 * creates the DAO on that config and registers it under its entity class. The getters hand out
 * those same DAO instances, and clear empties every scope.
 */
package org.evtenix.main.sql.dao.common;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class CommonDaoSession extends AbstractDaoSession {

	private final DaoConfig loginBeanDaoConfig;
	private final DaoConfig categoryBeanDaoConfig;
	private final DaoConfig regionBeanDaoConfig;
	private final DaoConfig advertBeanDaoConfig;
	private final DaoConfig hotItemBeanDaoConfig;
	private final DaoConfig hotCategoryBeanDaoConfig;

	private final LoginBeanDao loginBeanDao;
	private final CategoryBeanDao categoryBeanDao;
	private final RegionBeanDao regionBeanDao;
	private final AdvertBeanDao advertBeanDao;
	private final HotItemBeanDao hotItemBeanDao;
	private final HotCategoryBeanDao hotCategoryBeanDao;

	public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning leaves the master's shared config untouched, so sessions do not share cached
		// entities; get returns null for a DAO class the master did not register, and the clone
		// call then throws.
		loginBeanDaoConfig = daoConfigMap.get(LoginBeanDao.class).clone();
		loginBeanDaoConfig.initIdentityScope(type);

		categoryBeanDaoConfig = daoConfigMap.get(CategoryBeanDao.class).clone();
		categoryBeanDaoConfig.initIdentityScope(type);

		regionBeanDaoConfig = daoConfigMap.get(RegionBeanDao.class).clone();
		regionBeanDaoConfig.initIdentityScope(type);

		advertBeanDaoConfig = daoConfigMap.get(AdvertBeanDao.class).clone();
		advertBeanDaoConfig.initIdentityScope(type);

		hotItemBeanDaoConfig = daoConfigMap.get(HotItemBeanDao.class).clone();
		hotItemBeanDaoConfig.initIdentityScope(type);

		hotCategoryBeanDaoConfig = daoConfigMap.get(HotCategoryBeanDao.class).clone();
		hotCategoryBeanDaoConfig.initIdentityScope(type);

		loginBeanDao = new LoginBeanDao(loginBeanDaoConfig, this);
		categoryBeanDao = new CategoryBeanDao(categoryBeanDaoConfig, this);
		regionBeanDao = new RegionBeanDao(regionBeanDaoConfig, this);

		advertBeanDao = new AdvertBeanDao(advertBeanDaoConfig, this);
		hotItemBeanDao = new HotItemBeanDao(hotItemBeanDaoConfig, this);
		hotCategoryBeanDao = new HotCategoryBeanDao(hotCategoryBeanDaoConfig, this);

		// registerDao lets the generic AbstractDaoSession methods find the DAO from an entity's
		// class.
		registerDao(LoginBean.class, loginBeanDao);
		registerDao(CategoryBean.class, categoryBeanDao);
		registerDao(RegionBean.class, regionBeanDao);

		registerDao(AdvertBean.class, advertBeanDao);
		registerDao(HotItemBean.class, hotItemBeanDao);
		registerDao(HotCategoryBean.class, hotCategoryBeanDao);
	}

	/**
	 * Drops the cached entities of every DAO, so later loads read rows from the database again
	 * instead of returning objects already held.
	 */
	public void clear() {
		loginBeanDaoConfig.getIdentityScope().clear();
		categoryBeanDaoConfig.getIdentityScope().clear();
		regionBeanDaoConfig.getIdentityScope().clear();

		advertBeanDaoConfig.getIdentityScope().clear();
		hotItemBeanDaoConfig.getIdentityScope().clear();
		hotCategoryBeanDaoConfig.getIdentityScope().clear();
	}

	public LoginBeanDao getLoginBeanDao() {
		return loginBeanDao;
	}

	public CategoryBeanDao getCategoryBeanDao() {
		return categoryBeanDao;
	}

	public RegionBeanDao getRegionBeanDao() {
		return regionBeanDao;
	}

	public AdvertBeanDao getAdvertBeanDao() {
		return advertBeanDao;
	}

	public HotItemBeanDao getHotItemBeanDao() {
		return hotItemBeanDao;
	}

	public HotCategoryBeanDao getHotCategoryBeanDao() {
		return hotCategoryBeanDao;
	}

}
