/*
 * Maps HotCategoryBean objects to HOT_CATEGORY_BEAN through greenDAO. bindValues, readKey and both
 * readEntity methods use the column order fixed in Properties and createTable, so a new field must
 * go in at the same position in each of them. updateData only creates the table when it is
 * missing, with no older table to import from. No query helpers beyond the inherited greenDAO ones
 * are added.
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
 * DAO for table "HOT_CATEGORY_BEAN" (首页热门分类).
 */
public class HotCategoryBeanDao extends AbstractDao<HotCategoryBean, Long> {
	public static final String TABLENAME = "HOT_CATEGORY_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
		public final static Property Cid = new Property(2, String.class, "cid", false, "CID");
		public final static Property Iscategory = new Property(3, Integer.class, "iscategory", false, "ISCATEGORY");
		public final static Property Commend = new Property(4, String.class, "commend", false, "COMMEND");
	};

	public HotCategoryBeanDao(DaoConfig config) {
		super(config);
	}

	public HotCategoryBeanDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// IF NOT EXISTS keeps the call from updateData harmless when the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'TITLE' TEXT," + // 1: title
				"'CID' TEXT," + // 2: cid
				"'ISCATEGORY' INTEGER," + // 3: iscategory
				"'COMMEND' TEXT);"); // 4: commend
	}

	/** 升级: 表不存在时建表(旧版本没有对应的表) */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// Only creates the table. An existing table keeps its rows and columns, so a changed
		// column list in createTable would not reach a table that is already there.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	/**
	 * clearBindings resets every parameter to NULL first, so a null field is written as NULL. Each
	 * binding index is the Properties ordinal plus one.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, HotCategoryBean entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(2, title);
		}

		String cid = entity.getCid();
		if (cid != null) {
			stmt.bindString(3, cid);
		}

		Integer iscategory = entity.getIscategory();
		if (iscategory != null) {
			// The Integer is widened to long for bindLong, and readEntity narrows it back with
			// getInt.
			stmt.bindLong(4, iscategory);
		}

		String commend = entity.getCommend();
		if (commend != null) {
			stmt.bindString(5, commend);
		}
	}

	/**
	 * offset points at _id, the first of this entity's five columns.
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/**
	 * Reads positions offset to offset+4. The isNull checks keep SQL NULL as a Java null instead
	 * of 0.
	 */
	@Override
	public HotCategoryBean readEntity(Cursor cursor, int offset) {
		HotCategoryBean entity = new HotCategoryBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cid
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // iscategory
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // commend
		);
		return entity;
	}

	/**
	 * Refreshes a given instance from the cursor, overwriting all five fields, id included.
	 */
	@Override
	public void readEntity(Cursor cursor, HotCategoryBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setIscategory(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setCommend(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
	}

	/**
	 * Stores the new row id on the bean so later updates and deletes can find the row by key.
	 */
	@Override
	protected Long updateKeyAfterInsert(HotCategoryBean entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	/**
	 * Returns null when the entity is null or has not been inserted yet.
	 */
	@Override
	public Long getKey(HotCategoryBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
