/*
 * Maps DocumentBean entities to the DOCUMENT_BEAN SQLite table through greenDAO's AbstractDao,
 * keyed by a Long row id. It follows the same fixed column order as the other DAO in this package,
 * with one INTEGER column at the end. updateData creates the table and imports rows from an older
 * tbDocument table during an upgrade. bindValues, readKey, readEntity and updateKeyAfterInsert
 * serve greenDAO's insert and load paths, and isExist counts rows that match a set of conditions.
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
 * DAO for table "DOCUMENT_BEAN" (分享的附件).
 */
public class DocumentBeanDao extends AbstractDao<DocumentBean, Long> {
	public static final String TABLENAME = "DOCUMENT_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Commendid = new Property(1, String.class, "commendid", false, "COMMENDID");
		public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
		public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
		public final static Property Filename = new Property(4, String.class, "filename", false, "FILENAME");
		public final static Property Filesize = new Property(5, String.class, "filesize", false, "FILESIZE");
		public final static Property Filepath = new Property(6, String.class, "filepath", false, "FILEPATH");
		/**
		 * The only non-String value column: an Integer stored in INTEGER column INDEX.
		 */
		public final static Property Index = new Property(7, Integer.class, "index", false, "INDEX");
	};

	public DocumentBeanDao(DaoConfig config) {
		super(config);
	}

	public DocumentBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Identifiers are single-quoted, which lets the SQL keyword INDEX serve as the last
		// column's name.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'COMMENDID' TEXT," + // 1: commendid
				"'TYPE' TEXT," + // 2: type
				"'STATUS' TEXT," + // 3: status
				"'FILENAME' TEXT," + // 4: filename
				"'FILESIZE' TEXT," + // 5: filesize
				"'FILEPATH' TEXT," + // 6: filepath
				"'INDEX' INTEGER);"); // 7: index
	}

	/** 升级: 建DOCUMENT_BEAN表, 从tbDocument表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		// Runs only while tbDocument exists; a successful import drops it, so the copy is not
		// repeated on later upgrades.
		if (DbUtils.tabbleIsExist("tbDocument", dbName, db)) {
			LogUtils.d(TAG, "从tbDocument中导入数据..");
			try {
				db.beginTransaction();
				// Only six data columns are copied by name. _id is left out so SQLite assigns new
				// keys, and INDEX is not listed, so every imported row has NULL there.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('COMMENDID','TYPE','STATUS','FILENAME','FILESIZE','FILEPATH') "
						+ "SELECT commendid,type,status,filename,filesize,filepath FROM tbDocument");
				db.execSQL("DROP TABLE tbDocument");
			} catch (Exception e) {
				// The failure is logged and swallowed; if the INSERT threw, the DROP below it was
				// skipped and tbDocument remains.
				LogUtils.d(TAG, "--tbDocument 导入数据出现错误" + e.toString());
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
	protected void bindValues(SQLiteStatement stmt, DocumentBean entity) {
		// Resets all parameters to NULL first, so a null field skipped below is not left holding
		// an earlier entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String commendid = entity.getCommendid();
		if (commendid != null) {
			stmt.bindString(2, commendid);
		}

		String type = entity.getType();
		if (type != null) {
			stmt.bindString(3, type);
		}

		String status = entity.getStatus();
		if (status != null) {
			stmt.bindString(4, status);
		}

		String filename = entity.getFilename();
		if (filename != null) {
			stmt.bindString(5, filename);
		}

		String filesize = entity.getFilesize();
		if (filesize != null) {
			stmt.bindString(6, filesize);
		}

		String filepath = entity.getFilepath();
		if (filepath != null) {
			stmt.bindString(7, filepath);
		}

		Integer index = entity.getIndex();
		if (index != null) {
			// The Integer is widened to long for bindLong; readEntity reads it back with getInt,
			// which is exact because the value started as an int.
			stmt.bindLong(8, index);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads the key from the first of this entity's columns; offset 0 means column 0, and
		// offset 3 means column 3 of a wider cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public DocumentBean readEntity(Cursor cursor, int offset) {
		// Arguments follow constructor order, and column offset+7 is read with getInt into the
		// Integer index; the isNull checks keep NULL as null rather than 0.
		DocumentBean entity = new DocumentBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // commendid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filename
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // filesize
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // filepath
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // index
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, DocumentBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCommendid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setFilename(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setFilesize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setFilepath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setIndex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
	}

	@Override
	protected Long updateKeyAfterInsert(DocumentBean entity, long rowId) {
		// Copies the new row id into the entity so that later updates or deletes address the row
		// that was just written.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(DocumentBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Conditions are ANDed across the where calls, and the result is true as soon as the COUNT
		// is at least 1.
		QueryBuilder<DocumentBean> qb = queryBuilder();
		qb.where(cond);
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}

}
