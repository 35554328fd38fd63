/*
 * Maps NewFreindBean entities to the NEW_FREIND_BEAN table for greenDAO. Properties ordinals,
 * createTable columns, bindValues indexes and readEntity positions follow the same order from _id
 * to STATUS, so each field written is read back at the same place. The static methods work on a
 * raw SQLiteDatabase: updateData makes sure the table exists, then copies rows from tbNewFreinds
 * and drops it. The instance methods are the hooks AbstractDao uses for insert, load and query,
 * plus an existence check with conditions joined by AND.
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
 * DAO for table "NEW_FREIND_BEAN" (新朋友/好友验证).
 */
public class NewFreindBeanDao extends AbstractDao<NewFreindBean, Long> {
	public static final String TABLENAME = "NEW_FREIND_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * Only Id is the primary key, mapped to _id; Status at ordinal 8 is the last column, so a
		 * property added later takes ordinal 9 and must follow STATUS in every method below.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Friendid = new Property(1, Integer.class, "friendid", false, "FRIENDID");
		public final static Property Friendname = new Property(2, String.class, "friendname", false, "FRIENDNAME");
		public final static Property Realname = new Property(3, String.class, "realname", false, "REALNAME");
		public final static Property Phonenum = new Property(4, String.class, "phonenum", false, "PHONENUM");
		public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
		public final static Property Createtime = new Property(6, String.class, "createtime", false, "CREATETIME");
		public final static Property Friendicon = new Property(7, String.class, "friendicon", false, "FRIENDICON");
		public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
	};

	public NewFreindBeanDao(DaoConfig config) {
		super(config);
	}

	public NewFreindBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// IF NOT EXISTS makes a repeat call do nothing, which updateData relies on.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'FRIENDID' INTEGER," + // 1: friendid
				"'FRIENDNAME' TEXT," + // 2: friendname
				"'REALNAME' TEXT," + // 3: realname
				"'PHONENUM' TEXT," + // 4: phonenum
				"'DESCRIPTION' TEXT," + // 5: description
				"'CREATETIME' TEXT," + // 6: createtime
				"'FRIENDICON' TEXT," + // 7: friendicon
				"'STATUS' INTEGER);"); // 8: status
	}

	/** 升级: 建NEW_FREIND_BEAN表, 从tbNewFreinds表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// The table is created outside the import transaction, so it exists even when the copy
		// below fails.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		if (DbUtils.tabbleIsExist("tbNewFreinds", dbName, db)) {
			LogUtils.d(TAG, "从tbNewFreinds中导入数据..");
			try {
				db.beginTransaction();
				// Seven columns are copied by position: the source date fills CREATETIME, _id gets
				// new values and FRIENDICON stays NULL. Both lists must keep the same count and
				// order.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('FRIENDID','FRIENDNAME','REALNAME','PHONENUM','DESCRIPTION','CREATETIME','STATUS') "
						+ "SELECT friendid,friendname,realname,phonenum,description,date,status FROM tbNewFreinds");
				// Reached only if the INSERT did not throw, so a failed copy leaves tbNewFreinds
				// for a later attempt.
				db.execSQL("DROP TABLE tbNewFreinds");
			} catch (Exception e) {
				// The error is only logged; the caller continues either way and cannot tell
				// whether the import happened.
				LogUtils.d(TAG, "--tbNewFreinds 导入数据出现错误" + e.toString());
			} finally {
				// 与其它DAO相同: 外层升级事务不因这里回滚
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, a missing table makes SQLite raise an error.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, NewFreindBean entity) {
		// Compiled statements are reused, so without clearing, a null field would keep the value
		// bound for the previous entity; cleared slots bind as NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Bind index is ordinal plus one, e.g. status at ordinal 8 binds at 9. A null id
			// leaves _id NULL, so SQLite assigns the key on insert.
			stmt.bindLong(1, id);
		}

		Integer friendid = entity.getFriendid();
		if (friendid != null) {
			stmt.bindLong(2, friendid);
		}

		String friendname = entity.getFriendname();
		if (friendname != null) {
			stmt.bindString(3, friendname);
		}

		String realname = entity.getRealname();
		if (realname != null) {
			stmt.bindString(4, realname);
		}

		String phonenum = entity.getPhonenum();
		if (phonenum != null) {
			stmt.bindString(5, phonenum);
		}

		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(6, description);
		}

		String createtime = entity.getCreatetime();
		if (createtime != null) {
			stmt.bindString(7, createtime);
		}

		String friendicon = entity.getFriendicon();
		if (friendicon != null) {
			stmt.bindString(8, friendicon);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(9, status);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// _id sits at offset, the start of this entity's columns, and a NULL key reads as null.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public NewFreindBean readEntity(Cursor cursor, int offset) {
		// The typed cursor getters do not return null, so each column is null-checked first; with
		// offset 0, position 8 is STATUS.
		NewFreindBean entity = new NewFreindBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // friendid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendname
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // realname
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phonenum
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createtime
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // friendicon
				cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // status
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, NewFreindBean entity, int offset) {
		// Overwrites every field of an existing instance using the same positions, so NULL columns
		// reset fields to null.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setFriendid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setFriendname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setRealname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setPhonenum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setCreatetime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setFriendicon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
	}

	@Override
	protected Long updateKeyAfterInsert(NewFreindBean entity, long rowId) {
		// Puts the row id from the insert back into the entity so later updates and deletes target
		// that row; the return value becomes its key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(NewFreindBean entity) {
		// A null entity gives a null key, and so does an entity that was never inserted.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Repeated where calls on one builder are joined by AND, e.g. Friendid.eq(7) with
		// Status.eq(0) gives FRIENDID = 7 AND STATUS = 0.
		QueryBuilder<NewFreindBean> qb = queryBuilder();
		qb.where(cond);
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// count() runs a COUNT query without loading entities; the Boolean returned is never null.
		return qb.count() > 0;
	}

}
