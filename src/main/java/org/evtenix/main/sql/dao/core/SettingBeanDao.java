/*
 * Maps SettingBean to the SETTING_BEAN table, whose _id key is followed by four text columns. The
 * static methods create the table, migrate it from tbSettings and drop it. bindValues and the two
 * readEntity methods convert an entity to parameters 1 to 5 and back from offsets 0 to 4, in the
 * Properties order. isExist runs a count query over ANDed conditions.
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
 * DAO for table "SETTING_BEAN" (设置).
 */
public class SettingBeanDao extends AbstractDao<SettingBean, Long> {
	public static final String TABLENAME = "SETTING_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * The ordinal is the cursor offset and the parameter index minus one. For example, Uptime
		 * at ordinal 4 is bound as parameter 5.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property Code = new Property(2, String.class, "code", false, "CODE");
		public final static Property Data = new Property(3, String.class, "data", false, "DATA");
		public final static Property Uptime = new Property(4, String.class, "uptime", false, "UPTIME");
	};

	public SettingBeanDao(DaoConfig config) {
		super(config);
	}

	public SettingBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// updateData passes true, so this is a no-op when the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'NAME' TEXT," + // 1: name
				"'CODE' TEXT," + // 2: code
				"'DATA' TEXT," + // 3: data
				"'UPTIME' TEXT);"); // 4: uptime
	}

	/** 升级: 建SETTING_BEAN表, 从tbSettings表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		if (DbUtils.tabbleIsExist("tbSettings", dbName, db)) {
			LogUtils.d(TAG, "从tbSettings中导入数据..");
			try {
				db.beginTransaction();
				// Copies all four data columns by position; _id is assigned fresh by
				// AUTOINCREMENT, so ids from tbSettings are not kept.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('NAME','CODE','DATA','UPTIME') "
						+ "SELECT name,code,data,uptime FROM tbSettings");
				// Reached only when the copy did not throw. On failure tbSettings stays, and a
				// later updateData call retries the import.
				db.execSQL("DROP TABLE tbSettings");
			} catch (Exception e) {
				LogUtils.d(TAG, "--tbSettings 导入数据出现错误" + e.toString());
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
	protected void bindValues(SQLiteStatement stmt, SettingBean entity) {
		// Resets every parameter to NULL, so a null field below does not keep the previous
		// entity's value on this reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id leaves _id NULL, so SQLite assigns the next key.
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		String code = entity.getCode();
		if (code != null) {
			stmt.bindString(3, code);
		}

		String data = entity.getData();
		if (data != null) {
			stmt.bindString(4, data);
		}

		String uptime = entity.getUptime();
		if (uptime != null) {
			stmt.bindString(5, uptime);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads the key from the id column at the entity's starting offset.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public SettingBean readEntity(Cursor cursor, int offset) {
		// Offsets are relative to offset, so these columns can be read wherever they start in a
		// cursor.
		SettingBean entity = new SettingBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // data
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // uptime
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, SettingBean entity, int offset) {
		// Refills an existing entity in place with the same mapping as the constructor path.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setUptime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
	}

	@Override
	protected Long updateKeyAfterInsert(SettingBean entity, long rowId) {
		// Stores the new row id so the caller's bean carries its key after insert.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(SettingBean entity) {
		// Null for a null entity or for one not yet inserted.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO write the new key back through updateKeyAfterInsert after
		// an insert.
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Conditions from separate where calls are joined with AND. For example,
		// isExist(Name.eq("a"), Code.eq("b")) is true only if one row has both values.
		QueryBuilder<SettingBean> qb = queryBuilder();
		qb.where(cond);
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}

}
