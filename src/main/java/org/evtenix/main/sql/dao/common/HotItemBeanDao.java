/*
 * Stores HotItemBean objects in the HOT_ITEM_BEAN table through greenDAO. Eight columns keep one
 * shared order across Properties, createTable, bindValues and both readEntity methods: the bind
 * index is the ordinal plus one, and the cursor column is offset plus the ordinal. Static
 * createTable, dropTable and updateData manage the schema, and updateData only creates the table
 * when it is missing, importing nothing. The instance methods are greenDAO callbacks, and no
 * custom query is added.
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
 * DAO for table "HOT_ITEM_BEAN" (热门栏目).
 */
public class HotItemBeanDao extends AbstractDao<HotItemBean, Long> {
	public static final String TABLENAME = "HOT_ITEM_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Icon = new Property(1, String.class, "icon", false, "ICON");
		public final static Property Pid = new Property(2, String.class, "pid", false, "PID");
		public final static Property Sort = new Property(3, Integer.class, "sort", false, "SORT");
		public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
		public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
		public final static Property Pname = new Property(6, String.class, "pname", false, "PNAME");
		public final static Property Color = new Property(7, String.class, "color", false, "COLOR");
	};

	public HotItemBeanDao(DaoConfig config) {
		super(config);
	}

	public HotItemBeanDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// IF NOT EXISTS turns a second call into a no-op instead of an SQL error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// AUTOINCREMENT keeps ids from being reused after rows are deleted.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'ICON' TEXT," + // 1: icon
				"'PID' TEXT," + // 2: pid
				"'SORT' INTEGER," + // 3: sort
				"'STATUS' INTEGER," + // 4: status
				"'DESCRIPTION' TEXT," + // 5: description
				"'PNAME' TEXT," + // 6: pname
				"'COLOR' TEXT);"); // 7: color
	}

	/** 升级: 表不存在时建表(旧版本没有对应的表) */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// An existing table is left alone, including its columns.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Without IF EXISTS, dropping a missing table makes execSQL throw.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, HotItemBean entity) {
		// clearBindings resets all eight parameters to NULL first, so a null field is stored as
		// NULL rather than as a stale value from a reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves _id NULL, which lets SQLite assign the key on insert.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String icon = entity.getIcon();
		if (icon != null) {
			stmt.bindString(2, icon);
		}

		String pid = entity.getPid();
		if (pid != null) {
			stmt.bindString(3, pid);
		}

		Integer sort = entity.getSort();
		// sort and status are Integer and are bound through bindLong; readEntity narrows them back
		// with getInt.
		if (sort != null) {
			stmt.bindLong(4, sort);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(5, status);
		}

		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(6, description);
		}

		String pname = entity.getPname();
		if (pname != null) {
			stmt.bindString(7, pname);
		}

		String color = entity.getColor();
		if (color != null) {
			stmt.bindString(8, color);
		}
	}

	/**
	 * _id sits at offset itself. offset is above zero when this entity's columns come after other
	 * columns in a joined row.
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/**
	 * Builds a new bean from columns offset to offset+7, with each isNull check mapping SQL NULL
	 * to a Java null. For example, with offset 0 and a NULL COLOR column, color comes out null,
	 * not an empty string.
	 */
	@Override
	public HotItemBean readEntity(Cursor cursor, int offset) {
		HotItemBean entity = new HotItemBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // icon
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pid
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sort
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pname
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // color
		);
		return entity;
	}

	/**
	 * Overwrites every field of an existing instance, id included, using the same column mapping.
	 */
	@Override
	public void readEntity(Cursor cursor, HotItemBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setIcon(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setSort(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setPname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
	}

	/**
	 * rowId from SQLite equals the _id value because _id is the INTEGER PRIMARY KEY.
	 */
	@Override
	protected Long updateKeyAfterInsert(HotItemBean entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	/**
	 * Returns null for a null entity and for one that was never inserted.
	 */
	@Override
	public Long getKey(HotItemBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
