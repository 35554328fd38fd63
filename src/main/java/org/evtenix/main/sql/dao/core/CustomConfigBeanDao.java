/*
 * Maps CustomConfigBean entities to the CUSTOM_CONFIG_BEAN SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. Properties, createTable, bindValues and both readEntity
 * methods share one fixed column order: _id first, then thirty-three TEXT columns. updateData runs
 * during a schema upgrade; it creates the table if needed and moves rows from an older
 * tbCustomConfig table into it. After that, greenDAO's insert path calls bindValues and then
 * updateKeyAfterInsert, its load path calls readKey and readEntity, and isExist counts rows that
 * match a set of greenDAO conditions.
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
 * DAO for table "CUSTOM_CONFIG_BEAN" (自定义搜索).
 */
public class CustomConfigBeanDao extends AbstractDao<CustomConfigBean, Long> {
	/**
	 * Single source for the table name; createTable, dropTable and the migration INSERT all splice
	 * it into their SQL, so changing it here changes the table all three touch.
	 */
	public static final String TABLENAME = "CUSTOM_CONFIG_BEAN";
	/**
	 * Log tag passed to LogUtils.d in updateData.
	 */
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * The only primary-key property (fourth argument true); it maps field id to column _id,
		 * while every other property maps its field to the same name in upper case.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Serverid = new Property(1, String.class, "serverid", false, "SERVERID");
		public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
		public final static Property Cid = new Property(3, String.class, "cid", false, "CID");
		public final static Property Biggercid = new Property(4, String.class, "biggercid", false, "BIGGERCID");
		public final static Property Biggercidname = new Property(5, String.class, "biggercidname", false, "BIGGERCIDNAME");
		public final static Property Biggerposition = new Property(6, String.class, "biggerposition", false, "BIGGERPOSITION");
		public final static Property Smallcid = new Property(7, String.class, "smallcid", false, "SMALLCID");
		public final static Property Smallcidname = new Property(8, String.class, "smallcidname", false, "SMALLCIDNAME");
		public final static Property Smallposition = new Property(9, String.class, "smallposition", false, "SMALLPOSITION");
		public final static Property Regionid = new Property(10, String.class, "regionid", false, "REGIONID");
		public final static Property Proviceid = new Property(11, String.class, "proviceid", false, "PROVICEID");
		public final static Property Provicename = new Property(12, String.class, "provicename", false, "PROVICENAME");
		public final static Property Proviceposition = new Property(13, String.class, "proviceposition", false, "PROVICEPOSITION");
		public final static Property Cityid = new Property(14, String.class, "cityid", false, "CITYID");
		public final static Property Cityname = new Property(15, String.class, "cityname", false, "CITYNAME");
		public final static Property Cityposition = new Property(16, String.class, "cityposition", false, "CITYPOSITION");
		public final static Property Distictid = new Property(17, String.class, "distictid", false, "DISTICTID");
		public final static Property Distictname = new Property(18, String.class, "distictname", false, "DISTICTNAME");
		public final static Property Distictposition = new Property(19, String.class, "distictposition", false, "DISTICTPOSITION");
		public final static Property Friendscopeid = new Property(20, String.class, "friendscopeid", false, "FRIENDSCOPEID");
		public final static Property Friendscopename = new Property(21, String.class, "friendscopename", false, "FRIENDSCOPENAME");
		public final static Property Friendscopeposition = new Property(22, String.class, "friendscopeposition", false, "FRIENDSCOPEPOSITION");
		public final static Property Counttype = new Property(23, String.class, "counttype", false, "COUNTTYPE");
		public final static Property Countname = new Property(24, String.class, "countname", false, "COUNTNAME");
		public final static Property Countposition = new Property(25, String.class, "countposition", false, "COUNTPOSITION");
		public final static Property Count = new Property(26, String.class, "count", false, "COUNT");
		/**
		 * Ispublic, Isselect and Issearch are plain strings; this DAO does no boolean conversion,
		 * so callers read back exactly the text that was stored.
		 */
		public final static Property Ispublic = new Property(27, String.class, "ispublic", false, "ISPUBLIC");
		public final static Property Isselect = new Property(28, String.class, "isselect", false, "ISSELECT");
		public final static Property Timegap = new Property(29, String.class, "timegap", false, "TIMEGAP");
		public final static Property Issearch = new Property(30, String.class, "issearch", false, "ISSEARCH");
		public final static Property Keyword = new Property(31, String.class, "keyword", false, "KEYWORD");
		/**
		 * Userid and Username are the last two columns; the tbCustomConfig migration does not fill
		 * them, so migrated rows hold NULL in both until they are rewritten.
		 */
		public final static Property Userid = new Property(32, String.class, "userid", false, "USERID");
		public final static Property Username = new Property(33, String.class, "username", false, "USERNAME");
	};

	/**
	 * Builds the DAO from config alone; the second constructor also passes the CoreDaoSession that
	 * owns this DAO.
	 */
	public CustomConfigBeanDao(DaoConfig config) {
		super(config);
	}

	public CustomConfigBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
		// 'CUSTOM_CONFIG_BEAN' (...), which does nothing if the table already exists; with false
		// the same call fails when the table exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Keep this column list in step with Properties, because bindValues and readEntity address
		// columns by position and not by name; AUTOINCREMENT makes SQLite hand out an _id above
		// any used before whenever _id is inserted as NULL.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'SERVERID' TEXT," + // 1: serverid
				"'TITLE' TEXT," + // 2: title
				"'CID' TEXT," + // 3: cid
				"'BIGGERCID' TEXT," + // 4: biggercid
				"'BIGGERCIDNAME' TEXT," + // 5: biggercidname
				"'BIGGERPOSITION' TEXT," + // 6: biggerposition
				"'SMALLCID' TEXT," + // 7: smallcid
				"'SMALLCIDNAME' TEXT," + // 8: smallcidname
				"'SMALLPOSITION' TEXT," + // 9: smallposition
				"'REGIONID' TEXT," + // 10: regionid
				"'PROVICEID' TEXT," + // 11: proviceid
				"'PROVICENAME' TEXT," + // 12: provicename
				"'PROVICEPOSITION' TEXT," + // 13: proviceposition
				"'CITYID' TEXT," + // 14: cityid
				"'CITYNAME' TEXT," + // 15: cityname
				"'CITYPOSITION' TEXT," + // 16: cityposition
				"'DISTICTID' TEXT," + // 17: distictid
				"'DISTICTNAME' TEXT," + // 18: distictname
				"'DISTICTPOSITION' TEXT," + // 19: distictposition
				"'FRIENDSCOPEID' TEXT," + // 20: friendscopeid
				"'FRIENDSCOPENAME' TEXT," + // 21: friendscopename
				"'FRIENDSCOPEPOSITION' TEXT," + // 22: friendscopeposition
				"'COUNTTYPE' TEXT," + // 23: counttype
				"'COUNTNAME' TEXT," + // 24: countname
				"'COUNTPOSITION' TEXT," + // 25: countposition
				"'COUNT' TEXT," + // 26: count
				"'ISPUBLIC' TEXT," + // 27: ispublic
				"'ISSELECT' TEXT," + // 28: isselect
				"'TIMEGAP' TEXT," + // 29: timegap
				"'ISSEARCH' TEXT," + // 30: issearch
				"'KEYWORD' TEXT," + // 31: keyword
				"'USERID' TEXT," + // 32: userid
				"'USERNAME' TEXT);"); // 33: username
	}

	/** 升级: 建CUSTOM_CONFIG_BEAN表, 从tbCustomConfig表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// The table is created first so that the INSERT ... SELECT below always has a target;
		// passing true to createTable adds IF NOT EXISTS as a second guard.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		// This block runs only while tbCustomConfig still exists; a successful run drops that
		// table, so later upgrade calls skip the import.
		if (DbUtils.tabbleIsExist("tbCustomConfig", dbName, db)) {
			LogUtils.d(TAG, "从tbCustomConfig中导入数据..");
			try {
				db.beginTransaction();
				// Copies rows column by column. The old id goes into SERVERID, each later source
				// column fills the target in the same position, and _id is left out so SQLite
				// assigns fresh keys. For example, an old row with id 12 and title T becomes a row
				// with a new _id, SERVERID '12' (TEXT affinity turns the number into text) and
				// TITLE T.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('SERVERID','TITLE','CID','BIGGERCID','BIGGERCIDNAME','BIGGERPOSITION','SMALLCID','SMALLCIDNAME','SMALLPOSITION','REGIONID','PROVICEID','PROVICENAME','PROVICEPOSITION','CITYID','CITYNAME','CITYPOSITION','DISTICTID','DISTICTNAME','DISTICTPOSITION','FRIENDSCOPEID','FRIENDSCOPENAME','FRIENDSCOPEPOSITION','COUNTTYPE','COUNTNAME','COUNTPOSITION','COUNT','ISPUBLIC','ISSELECT','TIMEGAP','ISSEARCH','KEYWORD') "
						+ "SELECT id,title,cid,biggercid,biggercidname,biggerposition,smallcid,smallcidname,smallposition,regionid,proviceid,provicename,proviceposition,cityid,cityname,cityposition,distictid,distictname,distictposition,friendscopeid,friendscopename,friendscopeposition,counttype,countname,countposition,count,ispublic,isselect,timegap,issearch,keyword FROM tbCustomConfig");
				// The source table is dropped only after the INSERT returns without error; if the
				// INSERT throws, this line is skipped and tbCustomConfig stays in place for a
				// later run.
				db.execSQL("DROP TABLE tbCustomConfig");
			} catch (Exception e) {
				// The error is only logged and not rethrown, so updateData returns normally
				// whether or not the import worked.
				LogUtils.d(TAG, "--tbCustomConfig 导入数据出现错误" + e.toString());
			} finally {
				// 与其它DAO相同: 外层升级事务不因这里回滚
				db.setTransactionSuccessful();
				// Because the transaction was marked successful just above, also on the exception
				// path, ending it keeps any statement that finished before a failure instead of
				// rolling it back.
				db.endTransaction();
			}
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// ifExists true gives DROP TABLE IF EXISTS 'CUSTOM_CONFIG_BEAN', which does nothing when
		// the table is absent; with false the call fails in that case.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CustomConfigBean entity) {
		// Clearing first resets every parameter to NULL, so a field skipped below because it is
		// null is written as NULL and not as a value left bound from an earlier use of the same
		// statement.
		stmt.clearBindings();

		// A null id leaves parameter 1 as NULL, so SQLite assigns the next AUTOINCREMENT _id on
		// insert; a non-null id writes that exact key.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		// Each String field binds at its Properties ordinal plus one, for example serverid
		// (ordinal 1) at 2 and username (ordinal 33) at 34; a null field is skipped and stays NULL
		// after clearBindings.
		String serverid = entity.getServerid();
		if (serverid != null) {
			stmt.bindString(2, serverid);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(3, title);
		}

		String cid = entity.getCid();
		if (cid != null) {
			stmt.bindString(4, cid);
		}

		String biggercid = entity.getBiggercid();
		if (biggercid != null) {
			stmt.bindString(5, biggercid);
		}

		String biggercidname = entity.getBiggercidname();
		if (biggercidname != null) {
			stmt.bindString(6, biggercidname);
		}

		String biggerposition = entity.getBiggerposition();
		if (biggerposition != null) {
			stmt.bindString(7, biggerposition);
		}

		String smallcid = entity.getSmallcid();
		if (smallcid != null) {
			stmt.bindString(8, smallcid);
		}

		String smallcidname = entity.getSmallcidname();
		if (smallcidname != null) {
			stmt.bindString(9, smallcidname);
		}

		String smallposition = entity.getSmallposition();
		if (smallposition != null) {
			stmt.bindString(10, smallposition);
		}

		String regionid = entity.getRegionid();
		if (regionid != null) {
			stmt.bindString(11, regionid);
		}

		String proviceid = entity.getProviceid();
		if (proviceid != null) {
			stmt.bindString(12, proviceid);
		}

		String provicename = entity.getProvicename();
		if (provicename != null) {
			stmt.bindString(13, provicename);
		}

		String proviceposition = entity.getProviceposition();
		if (proviceposition != null) {
			stmt.bindString(14, proviceposition);
		}

		String cityid = entity.getCityid();
		if (cityid != null) {
			stmt.bindString(15, cityid);
		}

		String cityname = entity.getCityname();
		if (cityname != null) {
			stmt.bindString(16, cityname);
		}

		String cityposition = entity.getCityposition();
		if (cityposition != null) {
			stmt.bindString(17, cityposition);
		}

		String distictid = entity.getDistictid();
		if (distictid != null) {
			stmt.bindString(18, distictid);
		}

		String distictname = entity.getDistictname();
		if (distictname != null) {
			stmt.bindString(19, distictname);
		}

		String distictposition = entity.getDistictposition();
		if (distictposition != null) {
			stmt.bindString(20, distictposition);
		}

		String friendscopeid = entity.getFriendscopeid();
		if (friendscopeid != null) {
			stmt.bindString(21, friendscopeid);
		}

		String friendscopename = entity.getFriendscopename();
		if (friendscopename != null) {
			stmt.bindString(22, friendscopename);
		}

		String friendscopeposition = entity.getFriendscopeposition();
		if (friendscopeposition != null) {
			stmt.bindString(23, friendscopeposition);
		}

		String counttype = entity.getCounttype();
		if (counttype != null) {
			stmt.bindString(24, counttype);
		}

		String countname = entity.getCountname();
		if (countname != null) {
			stmt.bindString(25, countname);
		}

		String countposition = entity.getCountposition();
		if (countposition != null) {
			stmt.bindString(26, countposition);
		}

		// count is a String and is bound as text like the fields around it; nothing here parses it
		// as a number.
		String count = entity.getCount();
		if (count != null) {
			stmt.bindString(27, count);
		}

		String ispublic = entity.getIspublic();
		if (ispublic != null) {
			stmt.bindString(28, ispublic);
		}

		String isselect = entity.getIsselect();
		if (isselect != null) {
			stmt.bindString(29, isselect);
		}

		String timegap = entity.getTimegap();
		if (timegap != null) {
			stmt.bindString(30, timegap);
		}

		String issearch = entity.getIssearch();
		if (issearch != null) {
			stmt.bindString(31, issearch);
		}

		String keyword = entity.getKeyword();
		if (keyword != null) {
			stmt.bindString(32, keyword);
		}

		// userid and username close the parameter list at 33 and 34, matching the last two columns
		// of createTable.
		String userid = entity.getUserid();
		if (userid != null) {
			stmt.bindString(33, userid);
		}

		String username = entity.getUsername();
		if (username != null) {
			stmt.bindString(34, username);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor: 0 for a plain select of this
		// table, while with offset 5 the key is read from column 5. A NULL _id returns null, not
		// 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public CustomConfigBean readEntity(Cursor cursor, int offset) {
		// Builds a new entity from the row at offset, passing the columns in constructor argument
		// order. The isNull checks turn SQL NULL into Java null; this matters most for id, since
		// getLong on NULL returns 0, which would look like a real key. With offset 0 column 2
		// fills title, and with offset 10 title comes from column 12.
		CustomConfigBean entity = new CustomConfigBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serverid
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cid
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // biggercid
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // biggercidname
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // biggerposition
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // smallcid
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // smallcidname
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // smallposition
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // regionid
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // proviceid
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // provicename
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // proviceposition
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // cityid
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // cityname
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // cityposition
				cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // distictid
				cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // distictname
				cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // distictposition
				cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // friendscopeid
				cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // friendscopename
				cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // friendscopeposition
				cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // counttype
				cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // countname
				cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // countposition
				cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // count
				cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // ispublic
				cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // isselect
				cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // timegap
				cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // issearch
				cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // keyword
				cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // userid
				cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33) // username
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, CustomConfigBean entity, int offset) {
		// Refills an existing entity in place from the same column layout. Every field is
		// overwritten, with null where the column is NULL, so the field order here must match the
		// constructor call above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setServerid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setCid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setBiggercid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setBiggercidname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setBiggerposition(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setSmallcid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setSmallcidname(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setSmallposition(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setRegionid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setProviceid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setProvicename(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setProviceposition(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setCityid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setCityname(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setCityposition(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setDistictid(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
		entity.setDistictname(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		entity.setDistictposition(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
		entity.setFriendscopeid(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
		entity.setFriendscopename(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
		entity.setFriendscopeposition(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
		entity.setCounttype(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
		entity.setCountname(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
		entity.setCountposition(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
		entity.setCount(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
		entity.setIspublic(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
		entity.setIsselect(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
		entity.setTimegap(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
		entity.setIssearch(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
		entity.setKeyword(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
		entity.setUserid(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
		entity.setUsername(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
	}

	@Override
	protected Long updateKeyAfterInsert(CustomConfigBean entity, long rowId) {
		// rowId is the SQLite row id of the row just inserted, and because _id is an INTEGER
		// PRIMARY KEY it equals the stored _id. Writing it back keeps the entity in step with its
		// row: an entity with null id that lands in row 42 then returns 42 from getId().
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(CustomConfigBean entity) {
		// Returns null both for a null entity and for an entity whose id has never been set.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Each where call adds its condition joined by AND, so the count covers only rows that
		// meet cond and every element of condMore; with an empty condMore only cond applies.
		// count() runs a COUNT query, and any result above zero gives true, so the boxed Boolean
		// is never null.
		QueryBuilder<CustomConfigBean> qb = queryBuilder();
		qb.where(cond);
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		return qb.count() > 0;
	}

}
