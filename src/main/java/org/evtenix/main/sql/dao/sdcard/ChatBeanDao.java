/*
 * Maps ChatBean to CHAT_BEAN, a table whose only column is the AUTOINCREMENT _id key, and belongs
 * to the SDCard session. updateData only creates the table when the check reports it missing and
 * imports nothing. bindValues, readKey and readEntity all use offset 0 for that single column.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import org.evtenix.main.utils.DbUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * DAO for table "CHAT_BEAN".
 */
public class ChatBeanDao extends AbstractDao<ChatBean, Long> {
	public static final String TABLENAME = "CHAT_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
	};

	public ChatBeanDao(DaoConfig config) {
		super(config);
	}

	public ChatBeanDao(DaoConfig config, SDCardDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// With ifNotExists true this is a no-op when the table is already present.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT);"); // 0: id
	}

	/** 升级: 表不存在时建表(旧版本没有对应的表) */
	public static void updateData(SQLiteDatabase db, String dbName) {
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ChatBean entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// With a null id nothing is bound, so the insert writes NULL and SQLite assigns the
			// next key.
			stmt.bindLong(1, id);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public ChatBean readEntity(Cursor cursor, int offset) {
		ChatBean entity = new ChatBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, ChatBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
	}

	@Override
	protected Long updateKeyAfterInsert(ChatBean entity, long rowId) {
		// Writes the assigned row id back so the caller's bean carries its key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(ChatBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO write the new key back through updateKeyAfterInsert after
		// an insert.
		return true;
	}

}
