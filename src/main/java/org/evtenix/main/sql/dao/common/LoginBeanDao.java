/*
 * Maps LoginBean objects to LOGIN_BEAN through greenDAO, with static create, drop and upgrade
 * helpers and an isExist count query. bindValues and both readEntity methods share the nine-column
 * order of Properties and createTable. updateData, run during a schema upgrade, makes sure the
 * table exists and copies rows from the older tbLogin table, converting its two time columns to
 * epoch milliseconds. It then drops tbLogin in the same nested transaction.
 */
package org.evtenix.main.sql.dao.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * DAO for table "LOGIN_BEAN" (登录记录).
 */
public class LoginBeanDao extends AbstractDao<LoginBean, Long> {
	public static final String TABLENAME = "LOGIN_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
		public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
		public final static Property Usercode = new Property(3, String.class, "usercode", false, "USERCODE");
		public final static Property Usertype = new Property(4, Integer.class, "usertype", false, "USERTYPE");
		public final static Property Islogin = new Property(5, Integer.class, "islogin", false, "ISLOGIN");
		public final static Property Num = new Property(6, Integer.class, "num", false, "NUM");
		public final static Property Lastlogintime = new Property(7, Long.class, "lastlogintime", false, "LASTLOGINTIME");
		public final static Property Modifytime = new Property(8, Long.class, "modifytime", false, "MODIFYTIME");
	};

	public LoginBeanDao(DaoConfig config) {
		super(config);
	}

	public LoginBeanDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// IF NOT EXISTS makes the call from updateData a no-op when the table is already there.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Both time columns are INTEGER so they hold epoch milliseconds as long values.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'USERNAME' TEXT," + // 1: username
				"'PASSWORD' TEXT," + // 2: password
				"'USERCODE' TEXT," + // 3: usercode
				"'USERTYPE' INTEGER," + // 4: usertype
				"'ISLOGIN' INTEGER," + // 5: islogin
				"'NUM' INTEGER," + // 6: num
				"'LASTLOGINTIME' INTEGER," + // 7: lastlogintime
				"'MODIFYTIME' INTEGER);"); // 8: modifytime
	}

	/** 升级: 建LOGIN_BEAN表, 从tbLogin表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// The table is created before the import because INSERT ... SELECT needs an existing
		// target table.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		if (DbUtils.tabbleIsExist("tbLogin", dbName, db)) {
			LogUtils.d(TAG, "从tbLogin中导入数据..");
			try {
				db.beginTransaction();
				// _id is left out so SQLite assigns new keys instead of copying old ids.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('USERNAME','PASSWORD','USERCODE','USERTYPE','ISLOGIN','NUM','LASTLOGINTIME','MODIFYTIME') "
						+ "SELECT username,password,usercode,usertype,islogin,num,strftime('%s',lastlogintime)*1000,strftime('%s',modifytime)*1000 FROM tbLogin");
				// This is reached only when the INSERT did not throw, so tbLogin is dropped only
				// after its rows were copied.
				db.execSQL("DROP TABLE tbLogin");
			} catch (Exception e) {
				// The exception is logged and swallowed, so updateData returns normally and
				// tbLogin stays in place for a later call to retry.
				LogUtils.d(TAG, "--tbLogin 导入数据出现错误" + e.toString());
			} finally {
				// 与其它DAO相同: 外层升级事务不因这里回滚
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	/**
	 * Each index is the Properties ordinal plus one. clearBindings beforehand makes every null
	 * field bind as NULL instead of keeping a previous entity's value.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, LoginBean entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String username = entity.getUsername();
		if (username != null) {
			stmt.bindString(2, username);
		}

		String password = entity.getPassword();
		if (password != null) {
			stmt.bindString(3, password);
		}

		String usercode = entity.getUsercode();
		if (usercode != null) {
			stmt.bindString(4, usercode);
		}

		Integer usertype = entity.getUsertype();
		if (usertype != null) {
			stmt.bindLong(5, usertype);
		}

		Integer islogin = entity.getIslogin();
		if (islogin != null) {
			stmt.bindLong(6, islogin);
		}

		Integer num = entity.getNum();
		if (num != null) {
			stmt.bindLong(7, num);
		}

		Long lastlogintime = entity.getLastlogintime();
		// Long values go straight into bindLong, matching the INTEGER columns and the getLong
		// calls in readEntity.
		if (lastlogintime != null) {
			stmt.bindLong(8, lastlogintime);
		}

		Long modifytime = entity.getModifytime();
		if (modifytime != null) {
			stmt.bindLong(9, modifytime);
		}
	}

	/**
	 * offset points at _id. It is above zero when this entity's columns follow other columns in a
	 * joined row.
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/**
	 * Reads positions offset to offset+8 into a new bean. The isNull checks turn SQL NULL into a
	 * Java null rather than 0 or an empty string.
	 */
	@Override
	public LoginBean readEntity(Cursor cursor, int offset) {
		LoginBean entity = new LoginBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // usercode
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // usertype
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // islogin
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // num
				cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // lastlogintime
				cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // modifytime
		);
		return entity;
	}

	/**
	 * Uses the same mapping but writes into an existing instance, overwriting every field
	 * including id.
	 */
	@Override
	public void readEntity(Cursor cursor, LoginBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUsercode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setUsertype(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setIslogin(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setNum(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
		entity.setLastlogintime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
		entity.setModifytime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
	}

	/**
	 * rowId equals _id because _id is declared INTEGER PRIMARY KEY. Storing it lets later updates
	 * and deletes find the row.
	 */
	@Override
	protected Long updateKeyAfterInsert(LoginBean entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	/**
	 * Returns null for a null entity and for an entity that has not been inserted yet.
	 */
	@Override
	public Long getKey(LoginBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		QueryBuilder<LoginBean> qb = queryBuilder();
		qb.where(cond);
		// An empty condMore leaves cond as the only filter.
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}

}
