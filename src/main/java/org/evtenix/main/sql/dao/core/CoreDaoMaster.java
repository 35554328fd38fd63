/*
 * Defines the greenDAO schema at version 21 and the helpers that open the database. Static methods
 * create, drop or update the same fourteen tables in a fixed order. The constructor registers the
 * matching DAO classes, so that newSession can build a CoreDaoSession over them. CoreOpenHelper
 * passes SCHEMA_VERSION to SQLiteOpenHelper, which calls onCreate for a new database and onUpgrade
 * when the stored version is lower. DevOpenHelper's upgrade first calls updateAllTable for
 * databases at version 12 or below, then runs one asset SQL script for each version step.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import org.evtenix.main.MainApplication;
import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * Master of DAO (schema version 21): knows all DAOs.
 */
public class CoreDaoMaster extends AbstractDaoMaster {
	public static final String TAG = "LoginBeanDao";
	public static final int SCHEMA_VERSION = 21;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		CommunicationBeanDao.createTable(db, ifNotExists);
		ContactBeanDao.createTable(db, ifNotExists);
		FriendBeanDao.createTable(db, ifNotExists);
		CooperateBeanDao.createTable(db, ifNotExists);
		NewFreindBeanDao.createTable(db, ifNotExists);
		SettingBeanDao.createTable(db, ifNotExists);
		CollectBeanDao.createTable(db, ifNotExists);
		LastDataBeanDao.createTable(db, ifNotExists);
		PreferBeanDao.createTable(db, ifNotExists);
		CustomConfigBeanDao.createTable(db, ifNotExists);
		MainItemBeanDao.createTable(db, ifNotExists);
		NotifyBeanDao.createTable(db, ifNotExists);
		DocumentBeanDao.createTable(db, ifNotExists);
		PublicNameDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		CommunicationBeanDao.dropTable(db, ifExists);
		ContactBeanDao.dropTable(db, ifExists);
		FriendBeanDao.dropTable(db, ifExists);
		CooperateBeanDao.dropTable(db, ifExists);
		NewFreindBeanDao.dropTable(db, ifExists);
		SettingBeanDao.dropTable(db, ifExists);
		CollectBeanDao.dropTable(db, ifExists);
		LastDataBeanDao.dropTable(db, ifExists);
		PreferBeanDao.dropTable(db, ifExists);
		CustomConfigBeanDao.dropTable(db, ifExists);
		MainItemBeanDao.dropTable(db, ifExists);
		NotifyBeanDao.dropTable(db, ifExists);
		DocumentBeanDao.dropTable(db, ifExists);
		PublicNameDao.dropTable(db, ifExists);
	}

	/** Update underlying database table using DAOs. */
	public static void updateAllTable(SQLiteDatabase db, String dbName) {
		CommunicationBeanDao.updateData(db, dbName);
		ContactBeanDao.updateData(db, dbName);
		FriendBeanDao.updateData(db, dbName);
		CooperateBeanDao.updateData(db, dbName);
		NewFreindBeanDao.updateData(db, dbName);
		SettingBeanDao.updateData(db, dbName);
		CollectBeanDao.updateData(db, dbName);
		LastDataBeanDao.updateData(db, dbName);
		PreferBeanDao.updateData(db, dbName);
		CustomConfigBeanDao.updateData(db, dbName);
		MainItemBeanDao.updateData(db, dbName);
		NotifyBeanDao.updateData(db, dbName);
		DocumentBeanDao.updateData(db, dbName);
		PublicNameDao.updateData(db, dbName);
	}

	public static abstract class CoreOpenHelper extends SQLiteOpenHelper {
		public CoreOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtils.d(TAG, "Creating tables for schema version " + SCHEMA_VERSION);
			long start = System.currentTimeMillis();
			LogUtils.d(TAG, "start ---- "+start);
			// Passes ifNotExists as true for all tables; the log lines around this call report the
			// elapsed milliseconds.
			createAllTables(db, true);
			long end = System.currentTimeMillis();
			LogUtils.d(TAG, "createAllTables --use time-- "+(end-start)+" ms");
			long end1 = System.currentTimeMillis();
			LogUtils.d(TAG, "------end ---- "+end);
			LogUtils.d(TAG, "-----all use time ---- "+(end1-start)+" ms");
		}
	}

	/**
	 * Upgrades by running the asset SQL script of each version step.
	 */
	public static class DevOpenHelper extends CoreOpenHelper {
		/**
		 * Kept so that onUpgrade can read shared preferences and load asset scripts.
		 */
		private Context context;

		public DevOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
			this.context = context;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.d(TAG, "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + "---start");
			if (oldVersion <= 12) {
				// The user name comes from MainApplication first and falls back to the username
				// entry in the evtenix_sp preferences.
				String usrename = MainApplication.getUsername();
				if(StrUtil.isEmpty(usrename)){
					SharedPreferences prefs=context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
					usrename=prefs.getString("username", "");
				}
				if(StrUtil.isEmpty(usrename)){
					LogUtils.d(TAG, "未找到数据库，暂不升级");
					// Without a user name updateAllTable is skipped; the asset scripts below
					// still run for this database.
				} else {
					LogUtils.d(TAG, "-数据库升级--" + usrename);
					updateAllTable(db, usrename);
				}
			}
			// Guard so that an equal or lower target runs no scripts; past this point changeCnt is
			// always positive.
			if (newVersion <= oldVersion) {
				LogUtils.d(TAG, "暂不升级");
				return;
			}
			// One script runs per version step: upgrading from 19 to 21 runs ys[19_20].sql and
			// then ys[20_21].sql, in that order.
			int changeCnt = newVersion - oldVersion;
			for (int i = 0; i < changeCnt; i++) {
				LogUtils.d(TAG, "Upgrading schema from version " + oldVersion
						+ " to " + newVersion + "....");
				String schemaName = "ys[" + (oldVersion + i) + "_"
						+ (oldVersion + i + 1) + "].sql";
				// Scripts are loaded from the app assets through DbUtils, using the context stored
				// in the helper.
				DbUtils.executeAssetsSQL(db, schemaName, context);

			}
			LogUtils.d(TAG, "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + "---end");
		}
	}

	public CoreDaoMaster(SQLiteDatabase db) {
		// Each registered DAO class adds an entry to daoConfigMap, which both newSession overloads
		// pass to CoreDaoSession.
		super(db, SCHEMA_VERSION);
		registerDaoClass(CommunicationBeanDao.class);
		registerDaoClass(ContactBeanDao.class);
		registerDaoClass(FriendBeanDao.class);
		registerDaoClass(CooperateBeanDao.class);
		registerDaoClass(NewFreindBeanDao.class);
		registerDaoClass(SettingBeanDao.class);
		registerDaoClass(CollectBeanDao.class);
		registerDaoClass(LastDataBeanDao.class);
		registerDaoClass(PreferBeanDao.class);
		registerDaoClass(CustomConfigBeanDao.class);
		registerDaoClass(MainItemBeanDao.class);
		registerDaoClass(NotifyBeanDao.class);
		registerDaoClass(DocumentBeanDao.class);
		registerDaoClass(PublicNameDao.class);
	}

	@Override
	public CoreDaoSession newSession() {
		// Session identity scope: within one session, loading the same row twice returns the same
		// cached entity object.
		return new CoreDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public CoreDaoSession newSession(IdentityScopeType type) {
		// Lets the caller choose the identity scope, for example None to turn off entity caching.
		return new CoreDaoSession(db, type, daoConfigMap);
	}

}
