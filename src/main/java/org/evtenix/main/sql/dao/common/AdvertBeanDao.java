/*
 * Maps AdvertBean to the ADVERT_BEAN table for greenDAO's AbstractDao. createTable defines nine
 * columns, bindValues writes an entity into an insert or update statement, and the two readEntity
 * methods build or refill an entity from a cursor row. Properties, the column list in createTable,
 * the bind indexes and the cursor offsets all share one order, id first and json last; changing
 * one means changing them all. updateData creates the table on a database that lacks it. After an
 * insert the new row id is copied back into the entity as its key.
 */
package org.evtenix.main.sql.dao.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * DAO for table "ADVERT_BEAN" (广告).
 */
public class AdvertBeanDao extends AbstractDao<AdvertBean, Long> {
	public static final String TABLENAME = "ADVERT_BEAN";
	/**
	 * Labels the message logged by updateData.
	 */
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * The only key property (true), mapped to column _id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
		public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
		public final static Property Url = new Property(3, String.class, "url", false, "URL");
		public final static Property Flag = new Property(4, Integer.class, "flag", false, "FLAG");
		public final static Property Sort = new Property(5, Integer.class, "sort", false, "SORT");
		public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
		public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
		public final static Property Json = new Property(8, String.class, "json", false, "JSON");
	};

	public AdvertBeanDao(DaoConfig config) {
		super(config);
	}

	public AdvertBeanDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists set, creating a table that already exists does nothing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// With AUTOINCREMENT, inserting a row whose id is NULL lets SQLite assign a new id, while
		// a set id is stored as given.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'TYPE' INTEGER," + // 1: type
				"'ICON' TEXT," + // 2: icon
				"'URL' TEXT," + // 3: url
				"'FLAG' INTEGER," + // 4: flag
				"'SORT' INTEGER," + // 5: sort
				"'STATUS' INTEGER," + // 6: status
				"'DESCRIPTION' TEXT," + // 7: description
				"'JSON' TEXT);"); // 8: json
	}

	/** 升级: 表不存在时建表(旧版本没有对应的表) */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// Checks for the table in dbName first; the IF NOT EXISTS in createTable is a second
		// guard.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Without ifExists, dropping a missing table makes execSQL throw.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, AdvertBean entity) {
		// Clearing the bindings first makes a null field bind as NULL instead of keeping the
		// previous entity's value in a reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves _id unbound, so SQLite assigns the row id.
		if (id != null) {
			// Bind indexes are 1-based, one more than the property ordinal; json, ordinal 8, binds
			// at 9.
			stmt.bindLong(1, id);
		}

		Integer type = entity.getType();
		if (type != null) {
			// Integer values are bound as long and read back with getInt.
			stmt.bindLong(2, type);
		}

		String icon = entity.getIcon();
		if (icon != null) {
			stmt.bindString(3, icon);
		}

		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(4, url);
		}

		Integer flag = entity.getFlag();
		if (flag != null) {
			stmt.bindLong(5, flag);
		}

		Integer sort = entity.getSort();
		if (sort != null) {
			stmt.bindLong(6, sort);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(7, status);
		}

		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(8, description);
		}

		String json = entity.getJson();
		if (json != null) {
			stmt.bindString(9, json);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset lets the entity's columns start partway into a row; the key is its first column.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public AdvertBean readEntity(Cursor cursor, int offset) {
		// The isNull checks keep NULL columns as null instead of the 0 or empty value the cursor
		// getters would give.
		AdvertBean entity = new AdvertBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // flag
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sort
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // json
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, AdvertBean entity, int offset) {
		// Refills an existing entity in place. Every field is overwritten, including those that
		// become null.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setFlag(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setSort(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
		entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setJson(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
	}

	@Override
	protected Long updateKeyAfterInsert(AdvertBean entity, long rowId) {
		// The insert's rowId becomes the entity's id, so a later update or delete by key finds the
		// row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(AdvertBean entity) {
		// A null entity gives a null key.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// true lets update write the entity back by its key.
		return true;
	}

}
