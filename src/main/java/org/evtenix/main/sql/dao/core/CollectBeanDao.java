/*
 * Maps CollectBean objects to COLLECT_BEAN through greenDAO for the core DAO session, with static
 * create, drop and upgrade helpers and an isExist count query. The twelve columns keep the same
 * order in Properties, createTable, bindValues and both readEntity methods. Every non-key column
 * is TEXT and is read and written as a String. updateData creates the table when it is missing,
 * copies rows from the older tbCollect table, and drops that table inside a nested transaction.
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
 * DAO for table "COLLECT_BEAN" (收藏).
 */
public class CollectBeanDao extends AbstractDao<CollectBean, Long> {
	public static final String TABLENAME = "COLLECT_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Serverid = new Property(1, String.class, "serverid", false, "SERVERID");
		public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
		public final static Property Cid = new Property(3, String.class, "cid", false, "CID");
		public final static Property Needid = new Property(4, String.class, "needid", false, "NEEDID");
		public final static Property Commendid = new Property(5, String.class, "commendid", false, "COMMENDID");
		public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
		public final static Property Commenderid = new Property(7, String.class, "commenderid", false, "COMMENDERID");
		public final static Property Commendername = new Property(8, String.class, "commendername", false, "COMMENDERNAME");
		public final static Property Recommenderid = new Property(9, String.class, "recommenderid", false, "RECOMMENDERID");
		public final static Property Createtime = new Property(10, String.class, "createtime", false, "CREATETIME");
		public final static Property Flag = new Property(11, String.class, "flag", false, "FLAG");
	};

	public CollectBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Takes a CoreDaoSession, not the CommonDaoSession used by the DAOs in the common package.
	 */
	public CollectBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// IF NOT EXISTS lets updateData call this without failing when the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Every column besides _id is TEXT, so the ids and createtime are stored and compared as
		// strings; in text order, for example, '10' sorts before '9'.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'SERVERID' TEXT," + // 1: serverid
				"'UID' TEXT," + // 2: uid
				"'CID' TEXT," + // 3: cid
				"'NEEDID' TEXT," + // 4: needid
				"'COMMENDID' TEXT," + // 5: commendid
				"'TITLE' TEXT," + // 6: title
				"'COMMENDERID' TEXT," + // 7: commenderid
				"'COMMENDERNAME' TEXT," + // 8: commendername
				"'RECOMMENDERID' TEXT," + // 9: recommenderid
				"'CREATETIME' TEXT," + // 10: createtime
				"'FLAG' TEXT);"); // 11: flag
	}

	/** 升级: 建COLLECT_BEAN表, 从tbCollect表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// The table is created before the import because INSERT ... SELECT needs an existing
		// table.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		if (DbUtils.tabbleIsExist("tbCollect", dbName, db)) {
			LogUtils.d(TAG, "从tbCollect中导入数据..");
			try {
				db.beginTransaction();
				// The old table's id goes into SERVERID while _id is left for SQLite to assign.
				// FLAG is not in the column list, so every imported row gets a NULL FLAG. For
				// example, a tbCollect row with id 42 lands with SERVERID holding 42 and a new
				// _id.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('SERVERID','UID','CID','NEEDID','COMMENDID','TITLE','COMMENDERID','COMMENDERNAME','RECOMMENDERID','CREATETIME') "
						+ "SELECT id,uid,cid,needid,commendid,title,commenderid,commendername,recommenderid,createtime FROM tbCollect");
				// This runs only after the INSERT succeeded, so tbCollect is dropped only once its
				// rows are copied.
				db.execSQL("DROP TABLE tbCollect");
			} catch (Exception e) {
				// The exception is logged and swallowed, so updateData returns normally and
				// tbCollect stays in place for another attempt.
				LogUtils.d(TAG, "--tbCollect 导入数据出现错误" + e.toString());
			} finally {
				// 与其它DAO相同: 外层升级事务不因这里回滚
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Without IF EXISTS, a missing table makes execSQL throw.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CollectBean entity) {
		// clearBindings makes every unset parameter NULL. Each bind index is the Properties
		// ordinal plus one; for example, flag has ordinal 11 and binds at 12.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id leaves _id NULL, which lets SQLite assign the key on insert.
			stmt.bindLong(1, id);
		}

		String serverid = entity.getServerid();
		if (serverid != null) {
			stmt.bindString(2, serverid);
		}

		String uid = entity.getUid();
		if (uid != null) {
			stmt.bindString(3, uid);
		}

		String cid = entity.getCid();
		if (cid != null) {
			stmt.bindString(4, cid);
		}

		String needid = entity.getNeedid();
		if (needid != null) {
			stmt.bindString(5, needid);
		}

		String commendid = entity.getCommendid();
		if (commendid != null) {
			stmt.bindString(6, commendid);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(7, title);
		}

		String commenderid = entity.getCommenderid();
		if (commenderid != null) {
			stmt.bindString(8, commenderid);
		}

		String commendername = entity.getCommendername();
		if (commendername != null) {
			stmt.bindString(9, commendername);
		}

		String recommenderid = entity.getRecommenderid();
		if (recommenderid != null) {
			stmt.bindString(10, recommenderid);
		}

		String createtime = entity.getCreatetime();
		if (createtime != null) {
			stmt.bindString(11, createtime);
		}

		String flag = entity.getFlag();
		if (flag != null) {
			stmt.bindString(12, flag);
		}
	}

	/**
	 * _id is at offset. offset is above zero when columns of other entities come before these in a
	 * joined row.
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/**
	 * Reads twelve columns, offset to offset+11, into a new bean, with SQL NULL becoming a Java
	 * null.
	 */
	@Override
	public CollectBean readEntity(Cursor cursor, int offset) {
		CollectBean entity = new CollectBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cid
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // needid
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // commendid
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // commenderid
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // commendername
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // recommenderid
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createtime
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // flag
		);
		return entity;
	}

	/**
	 * Overwrites every field of the given instance, id included, using the same column mapping.
	 */
	@Override
	public void readEntity(Cursor cursor, CollectBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setServerid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setCid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setNeedid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setCommendid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setCommenderid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setCommendername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setRecommenderid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setCreatetime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setFlag(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
	}

	/**
	 * rowId is the _id the insert produced. Storing it on the entity lets later updates and
	 * deletes locate the row.
	 */
	@Override
	protected Long updateKeyAfterInsert(CollectBean entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	/**
	 * Returns null for a null entity or one that has not been inserted yet.
	 */
	@Override
	public Long getKey(CollectBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		QueryBuilder<CollectBean> qb = queryBuilder();
		qb.where(cond);
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// count runs a COUNT query rather than loading the matching rows.
		return qb.count() > 0;
	}

}
