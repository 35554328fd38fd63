/*
 * Maps CooperateBean objects to rows of a SQLite table through greenDAO's AbstractDao, and
 * migrates rows out of an older table named tbInviteCooper. The static createTable, updateData and
 * dropTable methods manage the schema without a DAO instance. updateData creates the table when it
 * is absent, then copies every row from tbInviteCooper in one INSERT ... SELECT and drops the
 * source table. On instance writes, greenDAO calls bindValues and then updateKeyAfterInsert; on
 * reads, it calls readKey and readEntity. All of these rely on one column order, 0 to 27, shared
 * by the Properties ordinals, the CREATE statement, the bind indexes and the cursor indexes.
 * isExist answers whether any row matches all given conditions, using a count query.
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
 * DAO for table "COOPERATE_BEAN" (合作).
 */
public class CooperateBeanDao extends AbstractDao<CooperateBean, Long> {
	/**
	 * Shared by createTable, dropTable, updateData's existence check and the migration INSERT, so
	 * all of them target the same physical table.
	 */
	public static final String TABLENAME = "COOPERATE_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * The only primary-key property. Its column _id is filled by AUTOINCREMENT whenever no id
		 * is bound.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Cooperid = new Property(1, Integer.class, "cooperid", false, "COOPERID");
		public final static Property Cid = new Property(2, Integer.class, "cid", false, "CID");
		public final static Property Preferid = new Property(3, Integer.class, "preferid", false, "PREFERID");
		public final static Property Normalprefered = new Property(4, Integer.class, "normalprefered", false, "NORMALPREFERED");
		public final static Property Sellerid = new Property(5, Integer.class, "sellerid", false, "SELLERID");
		public final static Property Sellername = new Property(6, String.class, "sellername", false, "SELLERNAME");
		public final static Property Commenderid = new Property(7, Integer.class, "commenderid", false, "COMMENDERID");
		public final static Property Commendername = new Property(8, String.class, "commendername", false, "COMMENDERNAME");
		public final static Property Signtime = new Property(9, String.class, "signtime", false, "SIGNTIME");
		public final static Property Invitecount = new Property(10, Integer.class, "invitecount", false, "INVITECOUNT");
		public final static Property Subscribe = new Property(11, String.class, "subscribe", false, "SUBSCRIBE");
		public final static Property Starttime = new Property(12, String.class, "starttime", false, "STARTTIME");
		public final static Property Endtime = new Property(13, String.class, "endtime", false, "ENDTIME");
		public final static Property Prolongtime = new Property(14, String.class, "prolongtime", false, "PROLONGTIME");
		public final static Property Title = new Property(15, String.class, "title", false, "TITLE");
		public final static Property Memo = new Property(16, String.class, "memo", false, "MEMO");
		public final static Property Contactfile = new Property(17, String.class, "contactfile", false, "CONTACTFILE");
		public final static Property Maxicode = new Property(18, String.class, "maxicode", false, "MAXICODE");
		/**
		 * The Java name keeps mixed case (QRcode) while the column is QRCODE. Both the migration
		 * SELECT and the INSERT column list use these exact spellings.
		 */
		public final static Property QRcode = new Property(19, String.class, "QRcode", false, "QRCODE");
		public final static Property Prefercode = new Property(20, String.class, "prefercode", false, "PREFERCODE");
		public final static Property Settlecycle = new Property(21, Integer.class, "settlecycle", false, "SETTLECYCLE");
		public final static Property Settletime = new Property(22, String.class, "settletime", false, "SETTLETIME");
		public final static Property Settlestatus = new Property(23, Integer.class, "settlestatus", false, "SETTLESTATUS");
		public final static Property Settledcount = new Property(24, Integer.class, "settledcount", false, "SETTLEDCOUNT");
		public final static Property Status = new Property(25, Integer.class, "status", false, "STATUS");
		public final static Property Additional = new Property(26, String.class, "additional", false, "ADDITIONAL");
		public final static Property Settleamount = new Property(27, Integer.class, "settleamount", false, "SETTLEAMOUNT");
	};

	/**
	 * Builds the DAO without a session.
	 */
	public CooperateBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * This form links the DAO to a session as well as its configuration.
	 */
	public CooperateBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, repeating the call on a database that already has the table does
		// nothing instead of throwing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Columns are created in ordinal order. Integer-valued properties get INTEGER affinity and
		// strings get TEXT, matching the getInt/getString calls used when reading.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'COOPERID' INTEGER," + // 1: cooperid
				"'CID' INTEGER," + // 2: cid
				"'PREFERID' INTEGER," + // 3: preferid
				"'NORMALPREFERED' INTEGER," + // 4: normalprefered
				"'SELLERID' INTEGER," + // 5: sellerid
				"'SELLERNAME' TEXT," + // 6: sellername
				"'COMMENDERID' INTEGER," + // 7: commenderid
				"'COMMENDERNAME' TEXT," + // 8: commendername
				"'SIGNTIME' TEXT," + // 9: signtime
				"'INVITECOUNT' INTEGER," + // 10: invitecount
				"'SUBSCRIBE' TEXT," + // 11: subscribe
				"'STARTTIME' TEXT," + // 12: starttime
				"'ENDTIME' TEXT," + // 13: endtime
				"'PROLONGTIME' TEXT," + // 14: prolongtime
				"'TITLE' TEXT," + // 15: title
				"'MEMO' TEXT," + // 16: memo
				"'CONTACTFILE' TEXT," + // 17: contactfile
				"'MAXICODE' TEXT," + // 18: maxicode
				"'QRCODE' TEXT," + // 19: QRcode
				"'PREFERCODE' TEXT," + // 20: prefercode
				"'SETTLECYCLE' INTEGER," + // 21: settlecycle
				"'SETTLETIME' TEXT," + // 22: settletime
				"'SETTLESTATUS' INTEGER," + // 23: settlestatus
				"'SETTLEDCOUNT' INTEGER," + // 24: settledcount
				"'STATUS' INTEGER," + // 25: status
				"'ADDITIONAL' TEXT," + // 26: additional
				"'SETTLEAMOUNT' INTEGER);"); // 27: settleamount
	}

	/** 升级: 建COOPERATE_BEAN表, 从tbInviteCooper表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// Creation comes before the import because the INSERT below needs the destination table to
		// exist. An existing table is kept as it is.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		// The import runs only while tbInviteCooper is present. Because the table is dropped after
		// a successful copy, a later call skips this block.
		if (DbUtils.tabbleIsExist("tbInviteCooper", dbName, db)) {
			LogUtils.d(TAG, "从tbInviteCooper中导入数据..");
			try {
				// Opens a transaction so the copy and the drop are committed together.
				db.beginTransaction();
				// The column list omits _id, so each copied row gets a fresh AUTOINCREMENT key.
				// The remaining 27 columns pair with the 27 SELECT expressions by position, so
				// reordering either list without the other puts values in the wrong columns. Rows
				// already in the destination table are kept, and the copied rows are added after
				// them.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('COOPERID','CID','PREFERID','NORMALPREFERED','SELLERID','SELLERNAME','COMMENDERID','COMMENDERNAME','SIGNTIME','INVITECOUNT','SUBSCRIBE','STARTTIME','ENDTIME','PROLONGTIME','TITLE','MEMO','CONTACTFILE','MAXICODE','QRCODE','PREFERCODE','SETTLECYCLE','SETTLETIME','SETTLESTATUS','SETTLEDCOUNT','STATUS','ADDITIONAL','SETTLEAMOUNT') "
						+ "SELECT cooperid,cid,preferid,normalprefered,sellerid,sellername,commenderid,commendername,signtime,invitecount,subscribe,starttime,endtime,prolongtime,title,memo,contactfile,maxicode,QRcode,prefercode,settlecycle,settletime,settlestatus,settledcount,status,additional,settleamount FROM tbInviteCooper");
				// Runs only if the INSERT did not throw. A failed INSERT skips the drop, which
				// leaves tbInviteCooper in place for the next call.
				db.execSQL("DROP TABLE tbInviteCooper");
			} catch (Exception e) {
				// The exception is logged and not rethrown, so updateData returns normally even
				// when the import fails.
				LogUtils.d(TAG, "--tbInviteCooper 导入数据出现错误" + e.toString());
			} finally {
				// 与其它DAO相同: 外层升级事务不因这里回滚
				db.setTransactionSuccessful();
				// Always runs, even after an exception, so the transaction opened above never
				// stays open past this method.
				db.endTransaction();
			}
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a missing table makes execSQL throw.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CooperateBean entity) {
		// Statements can be reused across entities, so clearing first makes each null field below
		// bind as NULL rather than inheriting the last entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// With the id null, parameter 1 stays unbound and SQLite assigns the next
			// AUTOINCREMENT key on insert.
			stmt.bindLong(1, id);
		}

		Integer cooperid = entity.getCooperid();
		if (cooperid != null) {
			// Bind index is ordinal plus one: cooperid has ordinal 1 and binds at 2, and
			// settleamount has ordinal 27 and binds at 28.
			stmt.bindLong(2, cooperid);
		}

		Integer cid = entity.getCid();
		if (cid != null) {
			stmt.bindLong(3, cid);
		}

		Integer preferid = entity.getPreferid();
		if (preferid != null) {
			stmt.bindLong(4, preferid);
		}

		Integer normalprefered = entity.getNormalprefered();
		if (normalprefered != null) {
			stmt.bindLong(5, normalprefered);
		}

		Integer sellerid = entity.getSellerid();
		if (sellerid != null) {
			stmt.bindLong(6, sellerid);
		}

		String sellername = entity.getSellername();
		if (sellername != null) {
			stmt.bindString(7, sellername);
		}

		Integer commenderid = entity.getCommenderid();
		if (commenderid != null) {
			stmt.bindLong(8, commenderid);
		}

		String commendername = entity.getCommendername();
		if (commendername != null) {
			stmt.bindString(9, commendername);
		}

		String signtime = entity.getSigntime();
		if (signtime != null) {
			stmt.bindString(10, signtime);
		}

		Integer invitecount = entity.getInvitecount();
		if (invitecount != null) {
			stmt.bindLong(11, invitecount);
		}

		String subscribe = entity.getSubscribe();
		if (subscribe != null) {
			stmt.bindString(12, subscribe);
		}

		String starttime = entity.getStarttime();
		if (starttime != null) {
			stmt.bindString(13, starttime);
		}

		String endtime = entity.getEndtime();
		if (endtime != null) {
			stmt.bindString(14, endtime);
		}

		String prolongtime = entity.getProlongtime();
		if (prolongtime != null) {
			stmt.bindString(15, prolongtime);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(16, title);
		}

		String memo = entity.getMemo();
		if (memo != null) {
			stmt.bindString(17, memo);
		}

		String contactfile = entity.getContactfile();
		if (contactfile != null) {
			stmt.bindString(18, contactfile);
		}

		String maxicode = entity.getMaxicode();
		if (maxicode != null) {
			stmt.bindString(19, maxicode);
		}

		String QRcode = entity.getQRcode();
		if (QRcode != null) {
			// QRcode has ordinal 19 and binds at 20, matching the QRCODE column.
			stmt.bindString(20, QRcode);
		}

		String prefercode = entity.getPrefercode();
		if (prefercode != null) {
			stmt.bindString(21, prefercode);
		}

		Integer settlecycle = entity.getSettlecycle();
		if (settlecycle != null) {
			stmt.bindLong(22, settlecycle);
		}

		String settletime = entity.getSettletime();
		if (settletime != null) {
			stmt.bindString(23, settletime);
		}

		Integer settlestatus = entity.getSettlestatus();
		if (settlestatus != null) {
			stmt.bindLong(24, settlestatus);
		}

		Integer settledcount = entity.getSettledcount();
		if (settledcount != null) {
			stmt.bindLong(25, settledcount);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(26, status);
		}

		String additional = entity.getAdditional();
		if (additional != null) {
			stmt.bindString(27, additional);
		}

		Integer settleamount = entity.getSettleamount();
		if (settleamount != null) {
			// This last parameter closes the 28-column row. A column added to the table needs a
			// bind here at ordinal plus one.
			stmt.bindLong(28, settleamount);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reads the key from the first of this entity's columns at the given offset, so it works
		// when those columns do not start at 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public CooperateBean readEntity(Cursor cursor, int offset) {
		// Creates a new entity from the current cursor row, reading each column at offset plus
		// ordinal. isNull turns SQL NULL into Java null instead of 0 or an empty value. For
		// example, with offset 0, title is read from column 15 and settleamount from column 27.
		CooperateBean entity = new CooperateBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // cooperid
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cid
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // preferid
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // normalprefered
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sellerid
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sellername
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // commenderid
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // commendername
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // signtime
				cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // invitecount
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // subscribe
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // starttime
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // endtime
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // prolongtime
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // title
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // memo
				cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // contactfile
				cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // maxicode
				cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // QRcode
				cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // prefercode
				cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // settlecycle
				cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // settletime
				cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // settlestatus
				cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // settledcount
				cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // status
				cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // additional
				cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27) // settleamount
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, CooperateBean entity, int offset) {
		// Performs the same mapping as the constructor form but overwrites the fields of an
		// existing instance, the id included.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCooperid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setCid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setPreferid(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setNormalprefered(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setSellerid(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setSellername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setCommenderid(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
		entity.setCommendername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setSigntime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setInvitecount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
		entity.setSubscribe(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setStarttime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setEndtime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setProlongtime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setTitle(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setMemo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setContactfile(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
		entity.setMaxicode(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		entity.setQRcode(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
		entity.setPrefercode(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
		entity.setSettlecycle(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
		entity.setSettletime(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
		entity.setSettlestatus(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
		entity.setSettledcount(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
		entity.setStatus(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
		entity.setAdditional(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
		entity.setSettleamount(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
	}

	@Override
	protected Long updateKeyAfterInsert(CooperateBean entity, long rowId) {
		// Copies the row id generated on insert into the entity, so a later update or delete keyed
		// by getKey targets that row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(CooperateBean entity) {
		// Gives null both for a null entity and for one that has not been inserted yet.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true permits greenDAO's update operations on these entities.
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Each call builds its own query, so conditions from one call do not carry into the next.
		QueryBuilder<CooperateBean> qb = queryBuilder();
		qb.where(cond);
		// Every extra where call is ANDed with cond, so a row counts only when it satisfies all of
		// them. With an empty condMore, only cond is applied.
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// Runs a COUNT query instead of loading rows, and returns true for any count of one or
		// more.
		return qb.count() > 0;
	}

}
