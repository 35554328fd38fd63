/*
 * Defines the schema version and the six generated DAOs of the common database, and builds
 * sessions over it. CommonOpenHelper creates every table when the database file is new and then
 * runs the public.sql asset. DevOpenHelper upgrades by running one versioned asset script per
 * version step. The constructor registers each DAO class so that daoConfigMap holds a config for
 * all six, which CommonDaoSession then clones per session.
 */
package org.evtenix.main.sql.dao.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * Master of DAO (schema version 21): knows all DAOs.
 */
public class CommonDaoMaster extends AbstractDaoMaster {
	public static final String TAG = "LoginBeanDao";
	/**
	 * Passed to SQLiteOpenHelper; raising it sends existing databases through onUpgrade, and
	 * DevOpenHelper will then look for a public[old_new].sql asset for each new step.
	 */
	public static final int SCHEMA_VERSION = 21;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		LoginBeanDao.createTable(db, ifNotExists);
		CategoryBeanDao.createTable(db, ifNotExists);
		RegionBeanDao.createTable(db, ifNotExists);
		AdvertBeanDao.createTable(db, ifNotExists);
		HotItemBeanDao.createTable(db, ifNotExists);
		HotCategoryBeanDao.createTable(db, ifNotExists);
	}

	/** 执行修改，修改的话，主要是更新对应的要更新的表的字段的值... */
	public static void updateAllTable(SQLiteDatabase db, String path) {
		// Each DAO receives the same path suffix; DevOpenHelper passes "_config".
		LoginBeanDao.updateData(db, path);
		CategoryBeanDao.updateData(db, path);
		RegionBeanDao.updateData(db, path);
		AdvertBeanDao.updateData(db, path);
		HotItemBeanDao.updateData(db, path);
		HotCategoryBeanDao.updateData(db, path);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		LoginBeanDao.dropTable(db, ifExists);
		CategoryBeanDao.dropTable(db, ifExists);
		RegionBeanDao.dropTable(db, ifExists);
		AdvertBeanDao.dropTable(db, ifExists);
		HotItemBeanDao.dropTable(db, ifExists);
		HotCategoryBeanDao.dropTable(db, ifExists);
	}

	public static abstract class CommonOpenHelper extends SQLiteOpenHelper {

		private Context context;

		public CommonOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtils.d(TAG, "Creating tables for schema version " + SCHEMA_VERSION);
			long time = System.currentTimeMillis();
			LogUtils.d(TAG, "start ---- "+time);
			// ifNotExists is true, so creation does not fail on a table that already exists; the
			// asset script below then runs against the created tables.
			createAllTables(db, true);
			long time1 = System.currentTimeMillis();
			
			LogUtils.d(TAG, "createAllTables --use time-- "+(time1-time)+" ms");
			
			DbUtils.executeAssetsSQL(db, "public.sql", context);
			long time2 = System.currentTimeMillis();
			LogUtils.d(TAG, "------end ---- "+time1);
			LogUtils.d(TAG, "-----all use time ---- "+(time2-time)+" ms");
		}
	}

	/**
	 * Runs the per-version upgrade scripts from assets ("public[old_new].sql").
	 */
	public static class DevOpenHelper extends CommonOpenHelper {
		private Context context;

		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
			this.context = context;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + "---start");

			// Databases at version 12 or older first get updateAllTable with the "_config" suffix,
			// before any step scripts run.
			if (oldVersion <= 12) {
				updateAllTable(db, "_config");
			}

			if (newVersion > oldVersion) {
				// One script runs per version step, in ascending order: upgrading 19 to 21 runs
				// public[19_20].sql and then public[20_21].sql. Tables are not dropped, so the
				// scripts work on the existing data.
				int schemaCount = newVersion - oldVersion;
				for (int i = 0; i < schemaCount; i++) {
					LogUtils.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + "....");

					String fileName = "public[" + (oldVersion + i) + "_" + (oldVersion + i + 1) + "].sql";
					DbUtils.executeAssetsSQL(db, fileName, context);
				}
				LogUtils.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + "---end");
			}
		}
	}

	public CommonDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(LoginBeanDao.class);
		registerDaoClass(CategoryBeanDao.class);
		registerDaoClass(RegionBeanDao.class);
		registerDaoClass(AdvertBeanDao.class);
		registerDaoClass(HotItemBeanDao.class);
		registerDaoClass(HotCategoryBeanDao.class);
	}

	@Override
	public CommonDaoSession newSession() {
		// The default session gets a Session identity scope, so entities loaded through it are
		// cached per session.
		return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public CommonDaoSession newSession(IdentityScopeType type) {
		return new CommonDaoSession(db, type, daoConfigMap);
	}

}
