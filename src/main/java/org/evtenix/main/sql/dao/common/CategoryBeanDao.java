/*
 * Maps CategoryBean objects to the CATEGORY_BEAN SQLite table through greenDAO, with static
 * helpers to create, drop and upgrade that table. Writes go through bindValues and reads through
 * readEntity and readKey, and all three depend on the column positions fixed in Properties and
 * createTable. updateData is for a schema upgrade: it makes sure the new table exists, then copies
 * rows from the older tbCategory table and drops it inside a nested transaction. isExist adds a
 * count query over ANDed conditions.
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
 * DAO for table "CATEGORY_BEAN" (分类; 行由public.sql导入).
 */
public class CategoryBeanDao extends AbstractDao<CategoryBean, Long> {
	public static final String TABLENAME = "CATEGORY_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Cid = new Property(1, Integer.class, "cid", false, "CID");
		public final static Property Name = new Property(2, String.class, "name", false, "NAME");
		public final static Property Byname = new Property(3, String.class, "byname", false, "BYNAME");
		public final static Property Sort = new Property(4, Integer.class, "sort", false, "SORT");
		public final static Property Count = new Property(5, Integer.class, "count", false, "COUNT");
	};

	public CategoryBeanDao(DaoConfig config) {
		super(config);
	}

	public CategoryBeanDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, a repeat call is a no-op instead of an SQL error, and updateData
		// relies on that.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// AUTOINCREMENT makes SQLite hand out ids that are never reused after deletes, and
		// updateKeyAfterInsert copies each assigned id back onto the bean.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'CID' INTEGER," + // 1: cid
				"'NAME' TEXT," + // 2: name
				"'BYNAME' TEXT," + // 3: byname
				"'SORT' INTEGER," + // 4: sort
				"'COUNT' INTEGER);"); // 5: count
	}

	/** 升级: 建CATEGORY_BEAN表, 从tbCategory表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// The table is created before the import below because INSERT ... SELECT needs an existing
		// target.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		if (DbUtils.tabbleIsExist("tbCategory", dbName, db)) {
			LogUtils.d(TAG, "从tbCategory中导入数据..");
			try {
				db.beginTransaction();
				// _id is left out of the column list so SQLite assigns fresh keys. For example, a
				// tbCategory row with cid 3 and sort 1 becomes a CATEGORY_BEAN row with CID 3,
				// SORT 1 and a new _id.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('CID','NAME','BYNAME','SORT','COUNT') "
						+ "SELECT cid,name,byname,sort,count FROM tbCategory");
				// This is reached only when the INSERT did not throw, so tbCategory is dropped
				// only after its rows were copied.
				db.execSQL("DROP TABLE tbCategory");
			} catch (Exception e) {
				// The exception is logged and swallowed, so updateData returns normally and
				// tbCategory stays in place for a later call to retry.
				LogUtils.d(TAG, "--tbCategory 导入数据出现错误" + e.toString());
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
	 * Parameter positions are 1-based, one more than the Properties ordinal. clearBindings resets
	 * all of them to NULL first, so a null field is stored as NULL rather than as the previous
	 * entity's value on a reused statement.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, CategoryBean entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves parameter 1 NULL, which lets SQLite pick the key on insert.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Integer cid = entity.getCid();
		if (cid != null) {
			stmt.bindLong(2, cid);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(3, name);
		}

		String byname = entity.getByname();
		if (byname != null) {
			stmt.bindString(4, byname);
		}

		Integer sort = entity.getSort();
		if (sort != null) {
			stmt.bindLong(5, sort);
		}

		Integer count = entity.getCount();
		if (count != null) {
			stmt.bindLong(6, count);
		}
	}

	/**
	 * The key is the first column of the window starting at offset. offset is above zero when
	 * these columns follow other columns in a joined row.
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/**
	 * Reads columns offset to offset+5 in Properties order. Each isNull check turns SQL NULL into
	 * a Java null rather than 0 or an empty string.
	 */
	@Override
	public CategoryBean readEntity(Cursor cursor, int offset) {
		CategoryBean entity = new CategoryBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // cid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // byname
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sort
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // count
		);
		return entity;
	}

	/**
	 * Uses the same column mapping as the two-argument version but overwrites a given instance in
	 * place, id included.
	 */
	@Override
	public void readEntity(Cursor cursor, CategoryBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setByname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
	}

	/**
	 * rowId equals _id because _id is declared INTEGER PRIMARY KEY. Storing it lets later updates
	 * and deletes find the row by key.
	 */
	@Override
	protected Long updateKeyAfterInsert(CategoryBean entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	/**
	 * Returns null for a null entity and also for an entity that has not been inserted yet.
	 */
	@Override
	public Long getKey(CategoryBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		QueryBuilder<CategoryBean> qb = queryBuilder();
		qb.where(cond);
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}

}
