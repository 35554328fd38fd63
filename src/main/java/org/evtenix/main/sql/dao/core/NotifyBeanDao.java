/*
 * Maps NotifyBean to the NOTIFY_BEAN SQLite table for greenDAO. The static methods create, migrate
 * and drop the table, and the overrides bind an entity to statement parameters and read it back
 * from a cursor. createTable, bindValues (parameters 1 to 6) and readEntity (offsets 0 to 5) share
 * one column order, so a new column must go in the same position in all three and in Properties.
 */
package org.evtenix.main.sql.dao.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * DAO for table "NOTIFY_BEAN" (通知).
 */
public class NotifyBeanDao extends AbstractDao<NotifyBean, Long> {
	public static final String TABLENAME = "NOTIFY_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * The arguments are ordinal, Java type, property name, primary-key flag and column name;
		 * only Id is the key, mapped to _id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
		public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
		public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
		public final static Property Time = new Property(4, String.class, "time", false, "TIME");
		public final static Property Json = new Property(5, String.class, "json", false, "JSON");
	};

	public NotifyBeanDao(DaoConfig config) {
		super(config);
	}

	public NotifyBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// updateData passes true, so creating the table is a no-op when it already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'TYPE' INTEGER," + // 1: type
				"'STATUS' INTEGER," + // 2: status
				"'CONTENT' TEXT," + // 3: content
				"'TIME' TEXT," + // 4: time
				"'JSON' TEXT);"); // 5: json
	}

	/** 升级: 建NOTIFY_BEAN表, 从tbnotifylist表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		if (DbUtils.tabbleIsExist("tbnotifylist", dbName, db)) {
			LogUtils.d(TAG, "从tbnotifylist中导入数据..");
			try {
				db.beginTransaction();
				// Only TYPE, CONTENT and TIME are copied. _id is assigned fresh by AUTOINCREMENT,
				// and STATUS and JSON stay NULL.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('TYPE','CONTENT','TIME') "
						+ "SELECT type,content,time FROM tbnotifylist");
				// The drop runs only after the copy succeeds. If the INSERT throws, the old table
				// stays, and the next updateData call tries the import again.
				db.execSQL("DROP TABLE tbnotifylist");
			} catch (Exception e) {
				LogUtils.d(TAG, "--tbnotifylist 导入数据出现错误" + e.toString());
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
	protected void bindValues(SQLiteStatement stmt, NotifyBean entity) {
		// The statement is reused between entities, so clearing first resets every parameter to
		// NULL. Any null field below then stays NULL instead of keeping the previous entity's
		// value.
		stmt.clearBindings();

		Integer id = entity.getId();
		if (id != null) {
			// A null id leaves _id NULL, so SQLite assigns the next AUTOINCREMENT key.
			stmt.bindLong(1, id);
		}

		Integer type = entity.getType();
		if (type != null) {
			stmt.bindLong(2, type);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(3, status);
		}

		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(4, content);
		}

		String time = entity.getTime();
		if (time != null) {
			stmt.bindString(5, time);
		}

		String json = entity.getJson();
		if (json != null) {
			stmt.bindString(6, json);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public NotifyBean readEntity(Cursor cursor, int offset) {
		// Offsets are relative to offset, so the same code reads these columns wherever they start
		// in a joined cursor.
		NotifyBean entity = new NotifyBean( //
				cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // json
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, NotifyBean entity, int offset) {
		// Refills an existing entity in place with the same column mapping as the constructor path
		// above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
		entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
	}

	@Override
	protected Long updateKeyAfterInsert(NotifyBean entity, long rowId) {
		// The cast keeps only the low 32 bits, so a row id above 2147483647 would not be stored
		// correctly in the entity.
		entity.setId((int) rowId);
		return rowId;
	}

	@Override
	public Long getKey(NotifyBean entity) {
		// Returns null both for a null entity and for one not yet inserted, whose id is still
		// null.
		return entity != null && entity.getId() != null ? Long.valueOf(entity.getId()) : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO write the new key back through updateKeyAfterInsert after
		// an insert.
		return true;
	}

}
