/*
 * Maps RegionBean to the REGION_BEAN table through greenDAO's AbstractDao. Properties lists the
 * seven columns in the index order that bindValues and both readEntity methods rely on, with _id
 * as the autoincrement key. createTable and dropTable manage the table, and updateData copies rows
 * from a tbRegion table into it and then drops tbRegion. isExist counts the rows that match a set
 * of conditions.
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
 * 地区信息 Dao
 */
public class RegionBeanDao extends AbstractDao<RegionBean, Long> {
	public static final String TAG = "LoginBeanDao";
	public static final String TABLENAME = "REGION_BEAN";

	public static class Properties {
		/**
		 * The ordinals 0–6 must match the column order in createTable and the cursor offsets in
		 * readEntity; the binding positions in bindValues are these ordinals plus one.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Region_id = new Property(1, Integer.class, "region_id", false, "REGION_ID");
		public final static Property Region_name = new Property(2, String.class, "region_name", false, "REGION_NAME");
		public final static Property Parent_id = new Property(3, Integer.class, "parent_id", false, "PARENT_ID");
		public final static Property Region_level = new Property(4, Integer.class, "region_level", false,
				"REGION_LEVEL");
		public final static Property Typename = new Property(5, String.class, "typename", false, "TYPENAME");
		public final static Property Serverid = new Property(6, Integer.class, "serverid", false, "SERVERID");
	};

	public RegionBeanDao(DaoConfig config) {
		super(config);
	}

	public RegionBeanDao(DaoConfig config, CommonDaoSession daoSession) {
		super(config, daoSession);
	}

	/** 创建表 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
		// an existing table does not fail.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'REGION_BEAN' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'REGION_ID' INTEGER," + // 1: region_id
				"'REGION_NAME' TEXT," + // 2: region_name
				"'PARENT_ID' INTEGER," + // 3: parent_id
				"'REGION_LEVEL' INTEGER," + // 4: region_level
				"'TYPENAME' TEXT," + // 5: typename
				"'SERVERID' INTEGER);"); // 6: serverid
	}
	
	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/** 从tbRegion中导入数据 */
	public static void updateData(SQLiteDatabase db,String dbName) {
		// The target table is created first when missing, so the copy below has a table to insert
		// into.
		if(!DbUtils.tabbleIsExist("REGION_BEAN", dbName, db)){
			LogUtils.d(TAG, "REGION_BEAN表不存在");
			createTable(db, true);
		}
		// Nothing happens unless tbRegion exists; it is dropped after a successful copy, so a
		// later run finds no source and skips the import.
		if(DbUtils.tabbleIsExist("tbRegion", dbName, db)){
		StringBuilder region = new StringBuilder();
		LogUtils.d(TAG, "从tbRegion中导入数据..");
    	try {
    		db.beginTransaction();
    		// INSERT ... SELECT copies every tbRegion row in one statement; _id is left out so
    		// SQLite assigns new keys, tbRegion's id column lands in SERVERID and its typyname
    		// column feeds TYPENAME.
    		region.append("INSERT INTO 'REGION_BEAN' (" 
    		        +"'REGION_ID',"
    				+ "'REGION_NAME',"
    				+ "'PARENT_ID',"
    				+ "'REGION_LEVEL',"
    				+ "'TYPENAME',"
    				+ "'SERVERID') " //6
    				+ "SELECT "
        			+ "region_id,"
    				+ "region_name,"
    				+ "parent_id,"
    				+ "region_level,"
    				+ "typyname,"
    				+ "id"
    				+ " FROM tbRegion");
    		String Sql = region.toString();						
    		db.execSQL(Sql);
    		// The source is dropped only after the insert, so a failed insert skips the drop and
    		// leaves tbRegion in place.
    		db.execSQL("DROP TABLE tbRegion");
    	} catch (Exception e) {
			LogUtils.d(TAG, "--tbRegion 导入数据出现错误"+e.toString());
		}finally{
			// The transaction is marked successful in finally, so it is committed whether or not
			// an exception was caught, and statements that ran before a failure are kept.
			db.setTransactionSuccessful();
			db.endTransaction();
			LogUtils.d(TAG, "--tbRegion 导入数据完成!");
		}
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, RegionBean entity) {
		// Bindings are cleared first so a null field leaves its slot unbound, which SQLite writes
		// as NULL, rather than a value left from a previous entity.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Index 1 is _id; binding it only when set lets SQLite assign a key for new entities.
			stmt.bindLong(1, id);
		}

		Integer region_id = entity.getRegion_id();
		if (region_id != null) {
			stmt.bindLong(2, region_id);
		}
		
		String region_name = entity.getRegion_name();
		if (region_name != null) {
			stmt.bindString(3, region_name);
		}

		Integer parent_id = entity.getParent_id();
		if (parent_id != null) {
			stmt.bindLong(4, parent_id);
		}
		
		Integer region_level = entity.getRegion_level();
		if (region_level != null) {
			stmt.bindLong(5, region_level);
		}

		String typename = entity.getTypename();
		if (typename != null) {
			stmt.bindString(6, typename);
		}

		Integer serverid = entity.getServerid();
		if (serverid != null) {
			stmt.bindLong(7, serverid);
		}
		
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor, and column 0 is the key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public RegionBean readEntity(Cursor cursor, int offset) {
		RegionBean entity = new RegionBean(//
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // region_id
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // region_name
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // parent_id
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // region_level
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // typename
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // serverid
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, RegionBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setRegion_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setRegion_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setParent_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setRegion_level(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setTypename(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setServerid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
	}

	@Override
	protected Long updateKeyAfterInsert(RegionBean entity, long rowId) {
		// Copies the row id that SQLite assigned back into the entity after an insert.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(RegionBean entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * 判断是否存在
	 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Each extra condition is added with its own where(), so all of them must hold; the result
		// is true when the count of matching rows is above zero.
		QueryBuilder<RegionBean> queryBuilder = queryBuilder();
		boolean result = false;
		queryBuilder.where(cond);
		for (Integer i = 0; i < condMore.length; i++) {
			queryBuilder.where(condMore[i]);
		}
		if (queryBuilder.count() > 0l) {
			result = true;
		}
		return result;
	}

}
