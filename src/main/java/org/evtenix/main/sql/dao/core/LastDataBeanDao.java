/*
 * Maps LastDataBean to the LAST_DATA_BEAN table, where the UNIQUE constraint on CODE allows one
 * row per code. The Properties ordinals, createTable columns, bindValues indexes and readEntity
 * positions share one order: id, code, data. updateData creates the table when it is missing and
 * moves rows from tbLastPostData, and the instance methods serve AbstractDao's insert, load and
 * query paths.
 */
package org.evtenix.main.sql.dao.core;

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
 * DAO for table "LAST_DATA_BEAN" (上次发布的数据, 按code保存).
 */
public class LastDataBeanDao extends AbstractDao<LastDataBean, Long> {
	public static final String TABLENAME = "LAST_DATA_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Code = new Property(1, String.class, "code", false, "CODE");
		public final static Property Data = new Property(2, String.class, "data", false, "DATA");
	};

	public LastDataBeanDao(DaoConfig config) {
		super(config);
	}

	public LastDataBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'CODE' TEXT UNIQUE," + // 1: code (每个code一行, insertOrReplace按code覆盖)
				"'DATA' TEXT);"); // 2: data
	}

	/** 升级: 建LAST_DATA_BEAN表, 从tbLastPostData表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		if (DbUtils.tabbleIsExist("tbLastPostData", dbName, db)) {
			LogUtils.d(TAG, "从tbLastPostData中导入数据..");
			try {
				db.beginTransaction();
				// If tbLastPostData holds the same code twice, or a code already present in
				// LAST_DATA_BEAN, the UNIQUE constraint aborts the whole INSERT, so no rows are
				// copied, the DROP below is skipped and the error is only logged.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('CODE','DATA') "
						+ "SELECT code,data FROM tbLastPostData");
				db.execSQL("DROP TABLE tbLastPostData");
			} catch (Exception e) {
				LogUtils.d(TAG, "--tbLastPostData 导入数据出现错误" + e.toString());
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

	@Override
	protected void bindValues(SQLiteStatement stmt, LastDataBean entity) {
		// Clearing first makes a null code or data bind as NULL; indexes are ordinal plus one, so
		// data binds at 3.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String code = entity.getCode();
		if (code != null) {
			stmt.bindString(2, code);
		}

		String data = entity.getData();
		if (data != null) {
			stmt.bindString(3, data);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public LastDataBean readEntity(Cursor cursor, int offset) {
		// Null checks keep NULL columns as null; with offset 0 the row is read as _id, CODE and
		// DATA at positions 0, 1 and 2.
		LastDataBean entity = new LastDataBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // data
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LastDataBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	@Override
	protected Long updateKeyAfterInsert(LastDataBean entity, long rowId) {
		// Stores the assigned row id in the entity so later update or delete calls address the
		// same row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(LastDataBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Conditions are joined by AND, e.g. Code.eq("a") alone checks whether a row for that code
		// exists; count() > 0 never yields null.
		QueryBuilder<LastDataBean> qb = queryBuilder();
		qb.where(cond);
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}

}
