/*
 * Sets up greenDAO access to four DAOs (chat, commend-read, commend and public-commend) at schema
 * version 21. The constructor registers each DAO class so that newSession can hand their configs
 * to an SDCardDaoSession. SDCardOpenHelper places the database file on external storage when it is
 * mounted, and otherwise in the app's files directory. DevOpenHelper upgrades an existing file in
 * two steps: a per-user update for old versions up to 12, then one asset SQL script per version
 * step.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.io.File;

import org.evtenix.main.MainApplication;
import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.StrUtil;

public class SDCardDaoMaster extends AbstractDaoMaster {
	public static final String TAG = "LoginBeanDao";
	/**
	 * The flag goes unchanged to each DAO's createTable, and onCreate passes true.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		ChatBeanDao.createTable(db, ifNotExists);
		CommendReadBeanDao.createTable(db, ifNotExists);
		CommendBeanDao.createTable(db, ifNotExists);
		PublicCommendBeanDao.createTable(db, ifNotExists);
	}

	
	/**
	 * Calls each DAO's updateData with the given name, which onUpgrade supplies as the user name.
	 * Only three DAOs are covered here, while create and drop also handle PublicCommendBeanDao.
	 */
	public static void updateAllTable(SQLiteDatabase db,String dbName){
		ChatBeanDao.updateData(db,dbName);
		CommendReadBeanDao.updateData(db, dbName);
		CommendBeanDao.updateData(db, dbName);
	}
	
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		ChatBeanDao.dropTable(db, ifExists);
		CommendReadBeanDao.dropTable(db, ifExists);
		CommendBeanDao.dropTable(db, ifExists);
		PublicCommendBeanDao.dropTable(db, ifExists);
	}

	/**
	 * The 21 here matches the version SDCardOpenHelper gives SQLiteOpenHelper. Each registered
	 * class gets a DaoConfig in daoConfigMap, and sessions clone those configs.
	 */
	public SDCardDaoMaster(SQLiteDatabase db) {
		super(db, 21);
		registerDaoClass(ChatBeanDao.class);
		registerDaoClass(CommendReadBeanDao.class);
		registerDaoClass(CommendBeanDao.class);
		registerDaoClass(PublicCommendBeanDao.class);
	}

	/**
	 * The default scope gives each session its own entity cache, and the overload lets the caller
	 * pick another scope type.
	 */
	@Override
	public SDCardDaoSession newSession() {
		return new SDCardDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public SDCardDaoSession newSession(IdentityScopeType type) {
		return new SDCardDaoSession(db, type, daoConfigMap);
	}

	/**
	 * Subclasses must supply onUpgrade. The constructor's name is turned into a full file path
	 * before it reaches SQLiteOpenHelper.
	 */
	public static abstract class SDCardOpenHelper extends SQLiteOpenHelper {
		public SDCardOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, getMyDatabaseName(context,name), factory, 21);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtils.d(TAG, "Creating tables for schema version 21");
			long start=System.currentTimeMillis();
			LogUtils.d(TAG, "start ---- "+start);
			SDCardDaoMaster.createAllTables(db, true);
			long end=System.currentTimeMillis();
			LogUtils.d(TAG, "createAllTables --use time-- "+(end-start)+" ms");
			long end1=System.currentTimeMillis();
			LogUtils.d(TAG, "------end ---- "+end);
			LogUtils.d(TAG, "-----all use time ---- "+(end1-start)+" ms");
		}
		
		/**
		 * 获得数据库存储位置（sd卡可用时放在sd卡上）
		 */
	private static String getMyDatabaseName(Context context, String dbName) {
		LogUtils.d(TAG, "*****************getMyDatabaseName****************** ");
		boolean isSdcardEnable = false;
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)){
			//如果sd卡已挂载
			isSdcardEnable = true;
		}
		String dbPath;
		if(isSdcardEnable){
			dbPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/ys/databases/";
		}else{
			dbPath = context.getFilesDir().getPath() + "/database/";
		}
		File dbp = new File(dbPath);

		if(!dbp.exists()){
			dbp.mkdirs();
		}
		String databasename = dbPath + dbName;
		LogUtils.d(TAG, "*************getMyDatabaseName********************** "+databasename);
		return databasename;
	}
	}

	public static class DevOpenHelper extends SDCardOpenHelper {
		/**
		 * Kept so onUpgrade can read SharedPreferences and pass it to DbUtils.executeAssetsSQL.
		 */
		private Context context;
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
			this.context = context;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.d(TAG, "********Upgrading*********getMyDatabaseName****************** ");
			LogUtils.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + "---start");
			// Old versions up to 12 first get the per-user update. The name comes from
			// MainApplication, falling back to "username" in "evtenix_sp". With neither set, only
			// that step is skipped and the scripts below still run.
			if(oldVersion<=12){
				String usrename=MainApplication.getUsername();
				if(StrUtil.isEmpty(usrename)){
					SharedPreferences sp=context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
					usrename=sp.getString("username", "");
				}
				if(StrUtil.isEmpty(usrename)){
					LogUtils.d(TAG, "未找到数据库，暂不升级");
				}else{
					LogUtils.d(TAG, "-数据库升级--"+usrename);
					SDCardDaoMaster.updateAllTable(db,usrename);
				}
			}
			// Scripts run one per step, in order. For example, old 19 and new 21 run
			// comchat[19_20].sql and then comchat[20_21].sql, while an equal or lower new version
			// runs none.
			if(newVersion<=oldVersion){
				LogUtils.d(TAG, "暂不升级");
			}else{
				int changeCnt=newVersion-oldVersion;
				for(int i=0;i<changeCnt;i++){
					LogUtils.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion+"....");
					String schemaName="comchat["+(oldVersion+i)+"_"+(oldVersion+i+1)+"].sql";
					DbUtils.executeAssetsSQL(db,schemaName,context);
				}
				LogUtils.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion+"---end");
			}
		}
	}
}
