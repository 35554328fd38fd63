/*
 * Maps ContactBean entities to the CONTACT_BEAN SQLite table for greenDAO. The Properties indexes
 * 0 to 5 fix the column order used by createTable, bindValues (as bind positions 1 to 6) and both
 * readEntity methods (as cursor offset plus 0 to 5), so a new column must go in the same place in
 * all four. updateData is a migration step that ensures the table exists and moves rows out of
 * tbAddressRelateList, then drops it. isExist adds a count-based existence check built from ANDed
 * where conditions.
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

public class ContactBeanDao extends AbstractDao<ContactBean, Long> {
	public static final String TABLENAME = "CONTACT_BEAN";
	public static final String TAG = "LoginBeanDao";

	/**
	 * Each Property's ordinal is its cursor column index and, plus one, its bind position; the
	 * last argument is the SQL column name, and only Id is the primary key.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Realname = new Property(1, String.class, "realname", false, "REALNAME");
		public final static Property Phonenum = new Property(2, String.class, "phonenum", false, "PHONENUM");
		public final static Property Relatestatus = new Property(3, Integer.class, "relatestatus", false,
				"RELATESTATUS");
		public final static Property Ispass = new Property(4, Integer.class, "ispass", false, "ISPASS");
		public final static Property Issame = new Property(5, Integer.class, "issame", false, "ISSAME");
	};

	public ContactBeanDao(DaoConfig config) {
		super(config);
	}

	public ContactBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, calling this on an existing table does nothing instead of
		// failing, e.g. createTable(db, true) twice is harmless.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'REALNAME' TEXT," + // 1: realname
				"'PHONENUM' TEXT UNIQUE," + // 2: phonenum
				"'RELATESTATUS' INTEGER," + // 3: relatestatus
				"'ISPASS' INTEGER," + // 4: ispass
				"'ISSAME' INTEGER" + // 5: issame
				");"
		);
	}

	/** 
	 * 更新通讯录本地库: 建CONTACT_BEAN表, 从tbAddressRelateList表导入数据后删除该表.
	 * @param db
	 * @param databaseName
	 */
	public static void updateData(SQLiteDatabase db, String databaseName) {
		// Runs before the import so the INSERT below always has a target table.
		if (!DbUtils.tabbleIsExist("CONTACT_BEAN", databaseName, db)) {
			LogUtils.d(TAG,"CONTACT_BEAN表不存在");
			createTable(db, true);
		}
		
		// Skipped entirely when the old table is absent, so a repeat call after a finished
		// migration only ensures CONTACT_BEAN exists.
		if (DbUtils.tabbleIsExist("tbAddressRelateList", databaseName, db)) {
			LogUtils.d(TAG,"从tbAddressRelateList中导入数据..");
			// 使用事务操作
			try {
				db.beginTransaction();
				StringBuffer sb = new StringBuffer();
				// 关系表; the old table may hold a number twice, and PHONENUM is unique here, so a
				// repeated number is skipped instead of failing the whole import
				sb.append("INSERT OR IGNORE INTO 'CONTACT_BEAN' ('REALNAME','PHONENUM','RELATESTATUS','ISPASS','ISSAME') ");
				// The SELECT column order must match the INSERT list; _id is left out so SQLite
				// assigns fresh keys.
				sb.append("SELECT realname,phonenum,relatestatus,ispass,issame ");
				sb.append(" FROM tbAddressRelateList");
				db.execSQL(sb.toString());

				// Dropping the source table is what stops a later updateData from importing the
				// same rows again.
				db.execSQL("DROP TABLE tbAddressRelateList");
				
			} catch (Exception e) {
				LogUtils.d(TAG,"--tbAddressRelateList 导入数据出现错误" + e.toString());
			} finally {
				db.setTransactionSuccessful();
				db.endTransaction();
				LogUtils.d(TAG,"--tbAddressRelateList 导入数据完成!");
			}
		}
	}
	
	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ContactBean entity) {
		// Needed because null fields are skipped below and would otherwise keep the previous
		// entity's value on a reused statement; unbound parameters are NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id leaves parameter 1 NULL, so AUTOINCREMENT picks the key on insert.
			stmt.bindLong(1, id);
		}

		String realname = entity.getRealname();
		if (realname != null) {
			stmt.bindString(2, realname);
		}

		String phonenum = entity.getPhonenum();
		if (phonenum != null) {
			stmt.bindString(3, phonenum);
		}

		Integer relatestatus = entity.getRelatestatus();
		if (relatestatus != null) {
			stmt.bindLong(4, relatestatus);
		}

		Integer ispass = entity.getIspass();
		if (ispass != null) {
			stmt.bindLong(5, ispass);
		}

		Integer issame = entity.getIssame();
		if (issame != null) {
			stmt.bindLong(6, issame);
		}

	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is column 0 relative to offset; offset is non-zero when this entity's columns
		// follow others in a joined cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ContactBean readEntity(Cursor cursor, int offset) {
		// Each nullable column maps SQL NULL to a null field rather than 0 or an empty string.
		ContactBean entity = new ContactBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // realname
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phonenum
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // relatestatus
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // ispass
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // issame
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ContactBean entity, int offset) {
		// Refills an existing entity in place with the same column mapping as the constructor path
		// above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setRealname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPhonenum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setRelatestatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setIspass(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setIssame(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(ContactBean entity, long rowId) {
		// Copies the SQLite row id into the bean so it can later be updated or deleted by key.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(ContactBean entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO's update calls write this entity back.
		return true;
	}

	/**
	 * All conditions are ANDed into one query and the result is true when the count is above zero,
	 * e.g. isExist(Properties.Phonenum.eq(x)) is true if any contact has that number; the returned
	 * Boolean is never null.
	 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {

		Boolean isTrue = false;
		QueryBuilder<ContactBean> qb = queryBuilder();
		qb.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}

		if (qb.count() > 0) {
			isTrue = true;
		}

		return isTrue;
	}
	
}
