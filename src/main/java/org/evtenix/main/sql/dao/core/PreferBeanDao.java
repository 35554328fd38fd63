/*
 * Maps PreferBean to the PREFER_BEAN table, which has twenty columns: the _id key, three integer
 * columns (PREFERID, CID, SELLERID) and sixteen text columns. createTable, updateData and
 * dropTable manage the table. bindValues and the two readEntity methods convert an entity to
 * statement parameters 1 to 20 and back from cursor offsets 0 to 19, following the Properties
 * ordinals. isExist runs a count query over any number of conditions, for callers that only need
 * to know whether a match exists.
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
 * DAO for table "PREFER_BEAN" (优惠).
 */
public class PreferBeanDao extends AbstractDao<PreferBean, Long> {
	public static final String TABLENAME = "PREFER_BEAN";
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * The ordinal is the cursor offset and the parameter index minus one. For example, Status
		 * at ordinal 19 is bound as parameter 20 and read at offset + 19.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Preferid = new Property(1, Integer.class, "preferid", false, "PREFERID");
		public final static Property Cid = new Property(2, Integer.class, "cid", false, "CID");
		public final static Property Sellerid = new Property(3, Integer.class, "sellerid", false, "SELLERID");
		public final static Property Sellername = new Property(4, String.class, "sellername", false, "SELLERNAME");
		public final static Property Prefername = new Property(5, String.class, "prefername", false, "PREFERNAME");
		public final static Property Prefertitle = new Property(6, String.class, "prefertitle", false, "PREFERTITLE");
		public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
		public final static Property Starttime = new Property(8, String.class, "starttime", false, "STARTTIME");
		public final static Property Endtime = new Property(9, String.class, "endtime", false, "ENDTIME");
		public final static Property Address = new Property(10, String.class, "address", false, "ADDRESS");
		public final static Property Agreeterms = new Property(11, String.class, "agreeterms", false, "AGREETERMS");
		public final static Property Price = new Property(12, String.class, "price", false, "PRICE");
		public final static Property Rate = new Property(13, String.class, "rate", false, "RATE");
		public final static Property Discount = new Property(14, String.class, "discount", false, "DISCOUNT");
		public final static Property Maxicode = new Property(15, String.class, "maxicode", false, "MAXICODE");
		public final static Property Region_id = new Property(16, String.class, "region_id", false, "REGION_ID");
		public final static Property Prefercode = new Property(17, String.class, "prefercode", false, "PREFERCODE");
		/**
		 * The property name stays QRcode while the column is QRCODE; query conditions built from
		 * this Property use the column name.
		 */
		public final static Property QRcode = new Property(18, String.class, "QRcode", false, "QRCODE");
		public final static Property Status = new Property(19, String.class, "status", false, "STATUS");
	};

	public PreferBeanDao(DaoConfig config) {
		super(config);
	}

	public PreferBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// updateData passes true, so this is a no-op when the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'PREFERID' INTEGER," + // 1: preferid
				"'CID' INTEGER," + // 2: cid
				"'SELLERID' INTEGER," + // 3: sellerid
				"'SELLERNAME' TEXT," + // 4: sellername
				"'PREFERNAME' TEXT," + // 5: prefername
				"'PREFERTITLE' TEXT," + // 6: prefertitle
				"'DESCRIPTION' TEXT," + // 7: description
				"'STARTTIME' TEXT," + // 8: starttime
				"'ENDTIME' TEXT," + // 9: endtime
				"'ADDRESS' TEXT," + // 10: address
				"'AGREETERMS' TEXT," + // 11: agreeterms
				"'PRICE' TEXT," + // 12: price
				"'RATE' TEXT," + // 13: rate
				"'DISCOUNT' TEXT," + // 14: discount
				"'MAXICODE' TEXT," + // 15: maxicode
				"'REGION_ID' TEXT," + // 16: region_id
				"'PREFERCODE' TEXT," + // 17: prefercode
				"'QRCODE' TEXT," + // 18: QRcode
				"'STATUS' TEXT);"); // 19: status
	}

	/** 升级: 建PREFER_BEAN表, 从tbPrefer表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		if (DbUtils.tabbleIsExist("tbPrefer", dbName, db)) {
			LogUtils.d(TAG, "从tbPrefer中导入数据..");
			try {
				db.beginTransaction();
				// The column list and the SELECT list pair up by position, so reordering one
				// without the other would put values into the wrong columns. PREFERCODE, QRCODE
				// and STATUS have no source and stay NULL, and _id is assigned fresh.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('PREFERID','CID','SELLERID','SELLERNAME','PREFERNAME','PREFERTITLE','DESCRIPTION','STARTTIME','ENDTIME','ADDRESS','AGREETERMS','PRICE','RATE','DISCOUNT','MAXICODE','REGION_ID') "
						+ "SELECT preferid,cid,sellerid,sellername,prefername,prefertitle,description,starttime,endtime,address,agreeterms,price,rate,discount,maxicode,region_id FROM tbPrefer");
				// Dropped only after the copy succeeds. If the INSERT throws, tbPrefer stays and a
				// later updateData call retries the import.
				db.execSQL("DROP TABLE tbPrefer");
			} catch (Exception e) {
				LogUtils.d(TAG, "--tbPrefer 导入数据出现错误" + e.toString());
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
	protected void bindValues(SQLiteStatement stmt, PreferBean entity) {
		// Resets all twenty parameters to NULL, so a field that is skipped below does not inherit
		// a value from the previous entity bound to this reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id leaves _id NULL, so SQLite assigns the next AUTOINCREMENT key.
			stmt.bindLong(1, id);
		}
		// The three integer fields are bound without a null check, unlike the text fields, so this
		// method never leaves PREFERID, CID or SELLERID as NULL.
		stmt.bindLong(2, entity.getPreferid());
		stmt.bindLong(3, entity.getCid());
		stmt.bindLong(4, entity.getSellerid());

		// Each text field from here on is bound only when non-null; a null field stays NULL from
		// clearBindings.
		String sellername = entity.getSellername();
		if (sellername != null) {
			stmt.bindString(5, sellername);
		}

		String prefername = entity.getPrefername();
		if (prefername != null) {
			stmt.bindString(6, prefername);
		}

		String prefertitle = entity.getPrefertitle();
		if (prefertitle != null) {
			stmt.bindString(7, prefertitle);
		}

		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(8, description);
		}

		String starttime = entity.getStarttime();
		if (starttime != null) {
			stmt.bindString(9, starttime);
		}

		String endtime = entity.getEndtime();
		if (endtime != null) {
			stmt.bindString(10, endtime);
		}

		String address = entity.getAddress();
		if (address != null) {
			stmt.bindString(11, address);
		}

		String agreeterms = entity.getAgreeterms();
		if (agreeterms != null) {
			stmt.bindString(12, agreeterms);
		}

		String price = entity.getPrice();
		if (price != null) {
			stmt.bindString(13, price);
		}

		String rate = entity.getRate();
		if (rate != null) {
			stmt.bindString(14, rate);
		}

		String discount = entity.getDiscount();
		if (discount != null) {
			stmt.bindString(15, discount);
		}

		String maxicode = entity.getMaxicode();
		if (maxicode != null) {
			stmt.bindString(16, maxicode);
		}

		String region_id = entity.getRegion_id();
		if (region_id != null) {
			stmt.bindString(17, region_id);
		}

		String prefercode = entity.getPrefercode();
		if (prefercode != null) {
			stmt.bindString(18, prefercode);
		}

		String QRcode = entity.getQRcode();
		if (QRcode != null) {
			stmt.bindString(19, QRcode);
		}

		String status = entity.getStatus();
		if (status != null) {
			// Parameter 20 matches the Status ordinal 19 and the last column in createTable.
			stmt.bindString(20, status);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public PreferBean readEntity(Cursor cursor, int offset) {
		// Builds an empty bean and delegates to the in-place reader, so both read paths share one
		// column mapping.
		PreferBean entity = new PreferBean();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, PreferBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// The integer columns are read with getInt directly, without the isNull check used for the
		// id and text columns.
		entity.setPreferid(cursor.getInt(offset + 1));
		entity.setCid(cursor.getInt(offset + 2));
		entity.setSellerid(cursor.getInt(offset + 3));
		entity.setSellername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setPrefername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setPrefertitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setStarttime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setEndtime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setAddress(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setAgreeterms(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setPrice(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setRate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setDiscount(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setMaxicode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setRegion_id(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setPrefercode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
		entity.setQRcode(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		entity.setStatus(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
	}

	@Override
	protected Long updateKeyAfterInsert(PreferBean entity, long rowId) {
		// The row id is stored as a Long, unchanged.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(PreferBean entity) {
		// Null for a null entity or for one not yet inserted.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO write the new key back through updateKeyAfterInsert after
		// an insert.
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Each where call adds a condition, and greenDAO joins them with AND. For example,
		// isExist(Preferid.eq(5), Cid.eq(2)) counts the rows where PREFERID = 5 and CID = 2.
		QueryBuilder<PreferBean> qb = queryBuilder();
		qb.where(cond);
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// count() runs a COUNT query, so no entities are loaded; with no condMore only cond
		// applies.
		return qb.count() > 0;
	}

}
