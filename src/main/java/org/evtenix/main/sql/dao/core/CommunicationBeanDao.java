/*
 * Maps CommunicationBean objects to rows of a SQLite table through greenDAO's AbstractDao. The
 * static createTable, updateData and dropTable methods manage the schema outside any DAO instance.
 * On a write, greenDAO calls bindValues to fill a prepared statement and then updateKeyAfterInsert
 * to copy the new row id back. On a read, it calls readKey and readEntity with a column offset.
 * All of these depend on one shared column order, 0 to 13, which the Properties ordinals, the
 * CREATE statement, the bind indexes and the cursor indexes all follow. isExist adds a count query
 * on top of the standard CRUD methods.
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
 * DAO for table "COMMUNICATION_BEAN" (最近会话).
 */
public class CommunicationBeanDao extends AbstractDao<CommunicationBean, Long> {
	/**
	 * Used by every CREATE, DROP and existence check, so renaming it changes which physical table
	 * all of them touch.
	 */
	public static final String TABLENAME = "COMMUNICATION_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * The only property flagged as primary key. It maps to SQLite's _id column, which
		 * AUTOINCREMENT fills when no id is bound.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
		public final static Property Friendname = new Property(2, String.class, "friendname", false, "FRIENDNAME");
		public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
		public final static Property Topic = new Property(4, String.class, "topic", false, "TOPIC");
		public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
		public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
		public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
		public final static Property Maxicode = new Property(8, String.class, "maxicode", false, "MAXICODE");
		public final static Property Lastmessage = new Property(9, String.class, "lastmessage", false, "LASTMESSAGE");
		public final static Property Createtime = new Property(10, String.class, "createtime", false, "CREATETIME");
		public final static Property Updatetime = new Property(11, String.class, "updatetime", false, "UPDATETIME");
		public final static Property Newmucname = new Property(12, String.class, "newmucname", false, "NEWMUCNAME");
		/**
		 * The only non-key numeric property. It is declared Integer, matching the INTEGER column
		 * and the getInt/bindLong calls below.
		 */
		public final static Property Newmsgcount = new Property(13, Integer.class, "newmsgcount", false, "NEWMSGCOUNT");
	};

	public CommunicationBeanDao(DaoConfig config) {
		super(config);
	}

	public CommunicationBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, calling this on a database that already has the table is a no-op
		// instead of an SQL error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The column order here fixes the cursor positions that readEntity expects when rows are
		// loaded with this DAO's column list.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'USERNAME' TEXT," + // 1: username
				"'FRIENDNAME' TEXT," + // 2: friendname
				"'UID' TEXT," + // 3: uid
				"'TOPIC' TEXT," + // 4: topic
				"'TYPE' TEXT," + // 5: type
				"'STATUS' TEXT," + // 6: status
				"'REMARK' TEXT," + // 7: remark
				"'MAXICODE' TEXT," + // 8: maxicode
				"'LASTMESSAGE' TEXT," + // 9: lastmessage
				"'CREATETIME' TEXT," + // 10: createtime
				"'UPDATETIME' TEXT," + // 11: updatetime
				"'NEWMUCNAME' TEXT," + // 12: newmucname
				"'NEWMSGCOUNT' INTEGER);"); // 13: newmsgcount
	}

	/** 升级: 表不存在时建表(旧版本没有对应的表) */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// Creates the table only when the existence check fails. An existing table is left exactly
		// as it is, whatever columns it has.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a missing table throws from execSQL.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CommunicationBean entity) {
		// The statement may be reused between entities, so clearing first makes every field
		// skipped below bind as NULL instead of keeping the previous entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id leaves parameter 1 unbound, so SQLite assigns the next AUTOINCREMENT key
			// on insert.
			stmt.bindLong(1, id);
		}

		String username = entity.getUsername();
		if (username != null) {
			// Bind index is the property ordinal plus one: username has ordinal 1 and binds at 2,
			// and newmsgcount has ordinal 13 and binds at 14.
			stmt.bindString(2, username);
		}

		String friendname = entity.getFriendname();
		if (friendname != null) {
			stmt.bindString(3, friendname);
		}

		String uid = entity.getUid();
		if (uid != null) {
			stmt.bindString(4, uid);
		}

		String topic = entity.getTopic();
		if (topic != null) {
			stmt.bindString(5, topic);
		}

		String type = entity.getType();
		if (type != null) {
			stmt.bindString(6, type);
		}

		String status = entity.getStatus();
		if (status != null) {
			stmt.bindString(7, status);
		}

		String remark = entity.getRemark();
		if (remark != null) {
			stmt.bindString(8, remark);
		}

		String maxicode = entity.getMaxicode();
		if (maxicode != null) {
			stmt.bindString(9, maxicode);
		}

		String lastmessage = entity.getLastmessage();
		if (lastmessage != null) {
			stmt.bindString(10, lastmessage);
		}

		String createtime = entity.getCreatetime();
		if (createtime != null) {
			stmt.bindString(11, createtime);
		}

		String updatetime = entity.getUpdatetime();
		if (updatetime != null) {
			stmt.bindString(12, updatetime);
		}

		String newmucname = entity.getNewmucname();
		if (newmucname != null) {
			stmt.bindString(13, newmucname);
		}

		Integer newmsgcount = entity.getNewmsgcount();
		if (newmsgcount != null) {
			// The Integer is widened to long for bindLong and narrowed back by getInt in
			// readEntity.
			stmt.bindLong(14, newmsgcount);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first of this entity's columns, at the offset rather than at absolute 0,
		// so it still works when the row starts later in a joined cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public CommunicationBean readEntity(Cursor cursor, int offset) {
		// Builds a new entity from the cursor's current row. Each column is read at offset plus
		// ordinal, and an isNull check turns SQL NULL into a Java null instead of 0. With offset
		// 0, newmsgcount comes from column 13.
		CommunicationBean entity = new CommunicationBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendname
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // topic
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // maxicode
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lastmessage
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createtime
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updatetime
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // newmucname
				cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // newmsgcount
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, CommunicationBean entity, int offset) {
		// Does the same mapping as the constructor form but overwrites an existing instance,
		// including its id.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFriendname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setTopic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setMaxicode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setLastmessage(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setCreatetime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setUpdatetime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setNewmucname(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setNewmsgcount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
	}

	@Override
	protected Long updateKeyAfterInsert(CommunicationBean entity, long rowId) {
		// Writes the generated row id into the entity so later update or delete calls, which read
		// the key through getKey, find this row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(CommunicationBean entity) {
		// Returns null both for a null entity and for one not yet inserted.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true allows greenDAO's update calls on these entities.
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// A fresh builder per call, so conditions from one isExist call never leak into the next.
		QueryBuilder<CommunicationBean> qb = queryBuilder();
		qb.where(cond);
		// Each additional where call is ANDed with the first, so a row counts only if it satisfies
		// every condition. With condMore empty, only cond applies.
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// Runs a COUNT query rather than loading entities, and any count of one or more gives
		// true.
		return qb.count() > 0;
	}

}
