/*
 * Maps CommendBean objects to rows of the COMMEND_BEAN SQLite table for greenDAO. createTable
 * builds forty columns, bindValues writes an entity into an insert or update statement, and
 * readKey and the two readEntity methods turn a cursor row back into an entity. Column order,
 * Properties ordinals, 1-based bind positions and cursor offsets all describe one layout, so
 * adding or moving a field means changing all four together. After an insert, updateKeyAfterInsert
 * puts the generated row id into the entity, and getKey returns it from there. updateData is meant
 * for upgrades and adds the table only when it is absent.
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
 * DAO for table "COMMEND_BEAN" (分享缓存).
 */
public class CommendBeanDao extends AbstractDao<CommendBean, Long> {
	/**
	 * Table name used by createTable, updateData and dropTable in this class; these static methods
	 * keep referring to this constant even when reached through a subclass name.
	 */
	public static final String TABLENAME = "COMMEND_BEAN";
	/**
	 * Log tag for the message updateData writes when the table is missing.
	 */
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * The only property flagged as primary key (fourth argument true). It maps to the _id
		 * column, and its Long type lets a new entity carry null so that SQLite assigns the id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Serverid = new Property(1, Integer.class, "serverid", false, "SERVERID");
		public final static Property Category = new Property(2, Integer.class, "category", false, "CATEGORY");
		public final static Property Cid = new Property(3, Integer.class, "cid", false, "CID");
		public final static Property Preferid = new Property(4, Integer.class, "preferid", false, "PREFERID");
		public final static Property Cooperid = new Property(5, Integer.class, "cooperid", false, "COOPERID");
		public final static Property Normalprefered = new Property(6, Integer.class, "normalprefered", false, "NORMALPREFERED");
		public final static Property Commenderid = new Property(7, Integer.class, "commenderid", false, "COMMENDERID");
		public final static Property Commendertype = new Property(8, Integer.class, "commendertype", false, "COMMENDERTYPE");
		public final static Property Recommenddepth = new Property(9, Integer.class, "recommenddepth", false, "RECOMMENDDEPTH");
		public final static Property Usecount = new Property(10, Integer.class, "usecount", false, "USECOUNT");
		public final static Property Likecount = new Property(11, Integer.class, "likecount", false, "LIKECOUNT");
		public final static Property Unlikecount = new Property(12, Integer.class, "unlikecount", false, "UNLIKECOUNT");
		public final static Property Recommendcount = new Property(13, Integer.class, "recommendcount", false, "RECOMMENDCOUNT");
		public final static Property Commentcount = new Property(14, Integer.class, "commentcount", false, "COMMENTCOUNT");
		public final static Property Markscore = new Property(15, Integer.class, "markscore", false, "MARKSCORE");
		public final static Property Oldmarkscore = new Property(16, Integer.class, "oldmarkscore", false, "OLDMARKSCORE");
		/**
		 * From ordinal 17 through 36 the properties are Strings, so in this range bindValues uses
		 * bindString instead of bindLong, and the readers use getString instead of getInt.
		 */
		public final static Property Tile = new Property(17, String.class, "tile", false, "TILE");
		public final static Property Desciption = new Property(18, String.class, "desciption", false, "DESCIPTION");
		public final static Property Benefit = new Property(19, String.class, "benefit", false, "BENEFIT");
		public final static Property Extra = new Property(20, String.class, "extra", false, "EXTRA");
		public final static Property Createtime = new Property(21, String.class, "createtime", false, "CREATETIME");
		public final static Property Validtime = new Property(22, String.class, "validtime", false, "VALIDTIME");
		public final static Property Recomindex = new Property(23, String.class, "recomindex", false, "RECOMINDEX");
		public final static Property Commendername = new Property(24, String.class, "commendername", false, "COMMENDERNAME");
		public final static Property Recommendername = new Property(25, String.class, "recommendername", false, "RECOMMENDERNAME");
		public final static Property Recommenderid = new Property(26, String.class, "recommenderid", false, "RECOMMENDERID");
		public final static Property Recommendreason = new Property(27, String.class, "recommendreason", false, "RECOMMENDREASON");
		public final static Property Recommendtime = new Property(28, String.class, "recommendtime", false, "RECOMMENDTIME");
		public final static Property Recommendstatus = new Property(29, String.class, "recommendstatus", false, "RECOMMENDSTATUS");
		public final static Property Needid = new Property(30, String.class, "needid", false, "NEEDID");
		public final static Property Depth = new Property(31, String.class, "depth", false, "DEPTH");
		public final static Property Publicstatus = new Property(32, String.class, "publicstatus", false, "PUBLICSTATUS");
		public final static Property Pid = new Property(33, String.class, "pid", false, "PID");
		public final static Property Pname = new Property(34, String.class, "pname", false, "PNAME");
		public final static Property Icon = new Property(35, String.class, "icon", false, "ICON");
		public final static Property Isdirect = new Property(36, String.class, "isdirect", false, "ISDIRECT");
		/**
		 * Isimport is an Integer again after the String block, and bindValues and both readers
		 * treat it as a number.
		 */
		public final static Property Isimport = new Property(37, Integer.class, "isimport", false, "ISIMPORT");
		/**
		 * Latitude and longitude are the only Double properties. They are stored in REAL columns
		 * and handled without null checks in bindValues and in both readers.
		 */
		public final static Property Latitude = new Property(38, Double.class, "latitude", false, "LATITUDE");
		public final static Property Longitude = new Property(39, Double.class, "longitude", false, "LONGITUDE");
	};

	/**
	 * Constructor without a session; the next one also hands the SDCardDaoSession to AbstractDao.
	 */
	public CommendBeanDao(DaoConfig config) {
		super(config);
	}

	public CommendBeanDao(DaoConfig config, SDCardDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// Public entry point that fixes the name to COMMEND_BEAN; the three-argument form below
		// lets another DAO create a table with the same column list under its own name.
		createTable(db, ifNotExists, TABLENAME);
	}

	/** Creates a table with these columns under the given name. */
	static void createTable(SQLiteDatabase db, boolean ifNotExists, String tablename) {
		// With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'COMMEND_BEAN'
		// (...), which does nothing when the table is already there; with false, execSQL throws on
		// an existing table.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column n here is read at offset + n and bound at position n + 1, so this order must stay
		// in step with Properties, bindValues and readEntity. With AUTOINCREMENT on _id, SQLite
		// assigns a new id whenever the insert leaves _id NULL.
		db.execSQL("CREATE TABLE " + constraint + "'" + tablename + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'SERVERID' INTEGER," + // 1: serverid
				"'CATEGORY' INTEGER," + // 2: category
				"'CID' INTEGER," + // 3: cid
				"'PREFERID' INTEGER," + // 4: preferid
				"'COOPERID' INTEGER," + // 5: cooperid
				"'NORMALPREFERED' INTEGER," + // 6: normalprefered
				"'COMMENDERID' INTEGER," + // 7: commenderid
				"'COMMENDERTYPE' INTEGER," + // 8: commendertype
				"'RECOMMENDDEPTH' INTEGER," + // 9: recommenddepth
				"'USECOUNT' INTEGER," + // 10: usecount
				"'LIKECOUNT' INTEGER," + // 11: likecount
				"'UNLIKECOUNT' INTEGER," + // 12: unlikecount
				"'RECOMMENDCOUNT' INTEGER," + // 13: recommendcount
				"'COMMENTCOUNT' INTEGER," + // 14: commentcount
				"'MARKSCORE' INTEGER," + // 15: markscore
				"'OLDMARKSCORE' INTEGER," + // 16: oldmarkscore
				"'TILE' TEXT," + // 17: tile
				"'DESCIPTION' TEXT," + // 18: desciption
				"'BENEFIT' TEXT," + // 19: benefit
				"'EXTRA' TEXT," + // 20: extra
				"'CREATETIME' TEXT," + // 21: createtime
				"'VALIDTIME' TEXT," + // 22: validtime
				"'RECOMINDEX' TEXT," + // 23: recomindex
				"'COMMENDERNAME' TEXT," + // 24: commendername
				"'RECOMMENDERNAME' TEXT," + // 25: recommendername
				"'RECOMMENDERID' TEXT," + // 26: recommenderid
				"'RECOMMENDREASON' TEXT," + // 27: recommendreason
				"'RECOMMENDTIME' TEXT," + // 28: recommendtime
				"'RECOMMENDSTATUS' TEXT," + // 29: recommendstatus
				"'NEEDID' TEXT," + // 30: needid
				"'DEPTH' TEXT," + // 31: depth
				"'PUBLICSTATUS' TEXT," + // 32: publicstatus
				"'PID' TEXT," + // 33: pid
				"'PNAME' TEXT," + // 34: pname
				"'ICON' TEXT," + // 35: icon
				"'ISDIRECT' TEXT," + // 36: isdirect
				"'ISIMPORT' INTEGER," + // 37: isimport
				"'LATITUDE' REAL," + // 38: latitude
				"'LONGITUDE' REAL);"); // 39: longitude
	}

	/** 升级: 表不存在时建表(旧版本没有对应的表) */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// The existence check ignores letter case and answers false on any query error. In that
		// case createTable still runs, but because ifNotExists is true it leaves an existing table
		// untouched.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Always targets this class's TABLENAME, COMMEND_BEAN, whichever class name the call goes
		// through.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CommendBean entity) {
		// A null field below leaves its position unbound, so the bindings are cleared first.
		// Without this, a value bound earlier on the same statement for another entity would be
		// written in that position. With it, the column gets NULL.
		stmt.clearBindings();

		// A null id leaves position 1 as NULL, so on insert SQLite generates the key; an id that
		// is set is written as it is.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Integer serverid = entity.getServerid();
		if (serverid != null) {
			// Bind positions are ordinal + 1: Serverid has ordinal 1 and binds at 2, and so on up
			// to Longitude, which has ordinal 39 and binds at 40. Integer values are widened to
			// long for bindLong.
			stmt.bindLong(2, serverid);
		}

		Integer category = entity.getCategory();
		if (category != null) {
			stmt.bindLong(3, category);
		}

		Integer cid = entity.getCid();
		if (cid != null) {
			stmt.bindLong(4, cid);
		}

		Integer preferid = entity.getPreferid();
		if (preferid != null) {
			stmt.bindLong(5, preferid);
		}

		Integer cooperid = entity.getCooperid();
		if (cooperid != null) {
			stmt.bindLong(6, cooperid);
		}

		Integer normalprefered = entity.getNormalprefered();
		if (normalprefered != null) {
			stmt.bindLong(7, normalprefered);
		}

		Integer commenderid = entity.getCommenderid();
		if (commenderid != null) {
			stmt.bindLong(8, commenderid);
		}

		Integer commendertype = entity.getCommendertype();
		if (commendertype != null) {
			stmt.bindLong(9, commendertype);
		}

		Integer recommenddepth = entity.getRecommenddepth();
		if (recommenddepth != null) {
			stmt.bindLong(10, recommenddepth);
		}

		Integer usecount = entity.getUsecount();
		if (usecount != null) {
			stmt.bindLong(11, usecount);
		}

		Integer likecount = entity.getLikecount();
		if (likecount != null) {
			stmt.bindLong(12, likecount);
		}

		Integer unlikecount = entity.getUnlikecount();
		if (unlikecount != null) {
			stmt.bindLong(13, unlikecount);
		}

		Integer recommendcount = entity.getRecommendcount();
		if (recommendcount != null) {
			stmt.bindLong(14, recommendcount);
		}

		Integer commentcount = entity.getCommentcount();
		if (commentcount != null) {
			stmt.bindLong(15, commentcount);
		}

		Integer markscore = entity.getMarkscore();
		if (markscore != null) {
			stmt.bindLong(16, markscore);
		}

		Integer oldmarkscore = entity.getOldmarkscore();
		if (oldmarkscore != null) {
			stmt.bindLong(17, oldmarkscore);
		}

		String tile = entity.getTile();
		if (tile != null) {
			// String fields bind with bindString from Tile at position 18 through Isdirect at
			// position 37. An empty string is stored as empty text; only null becomes NULL.
			stmt.bindString(18, tile);
		}

		String desciption = entity.getDesciption();
		if (desciption != null) {
			stmt.bindString(19, desciption);
		}

		String benefit = entity.getBenefit();
		if (benefit != null) {
			stmt.bindString(20, benefit);
		}

		String extra = entity.getExtra();
		if (extra != null) {
			stmt.bindString(21, extra);
		}

		String createtime = entity.getCreatetime();
		if (createtime != null) {
			stmt.bindString(22, createtime);
		}

		String validtime = entity.getValidtime();
		if (validtime != null) {
			stmt.bindString(23, validtime);
		}

		String recomindex = entity.getRecomindex();
		if (recomindex != null) {
			stmt.bindString(24, recomindex);
		}

		String commendername = entity.getCommendername();
		if (commendername != null) {
			stmt.bindString(25, commendername);
		}

		String recommendername = entity.getRecommendername();
		if (recommendername != null) {
			stmt.bindString(26, recommendername);
		}

		String recommenderid = entity.getRecommenderid();
		if (recommenderid != null) {
			stmt.bindString(27, recommenderid);
		}

		String recommendreason = entity.getRecommendreason();
		if (recommendreason != null) {
			stmt.bindString(28, recommendreason);
		}

		String recommendtime = entity.getRecommendtime();
		if (recommendtime != null) {
			stmt.bindString(29, recommendtime);
		}

		String recommendstatus = entity.getRecommendstatus();
		if (recommendstatus != null) {
			stmt.bindString(30, recommendstatus);
		}

		String needid = entity.getNeedid();
		if (needid != null) {
			stmt.bindString(31, needid);
		}

		String depth = entity.getDepth();
		if (depth != null) {
			stmt.bindString(32, depth);
		}

		String publicstatus = entity.getPublicstatus();
		if (publicstatus != null) {
			stmt.bindString(33, publicstatus);
		}

		String pid = entity.getPid();
		if (pid != null) {
			stmt.bindString(34, pid);
		}

		String pname = entity.getPname();
		if (pname != null) {
			stmt.bindString(35, pname);
		}

		String icon = entity.getIcon();
		if (icon != null) {
			stmt.bindString(36, icon);
		}

		String isdirect = entity.getIsdirect();
		if (isdirect != null) {
			stmt.bindString(37, isdirect);
		}

		Integer isimport = entity.getIsimport();
		if (isimport != null) {
			// Isimport binds at 38 as a number, even though it comes after the text columns.
			stmt.bindLong(38, isimport);
		}
		// Latitude and longitude are bound with no null check, so every entity must carry values
		// for both before it is inserted or updated.
		stmt.bindDouble(39, entity.getLatitude());
		stmt.bindDouble(40, entity.getLongitude());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is the index of this table's first column in the cursor row. The key is that
		// first column, so with offset 0 it is read from column 0, and a NULL there gives a null
		// key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public CommendBean readEntity(Cursor cursor, int offset) {
		// Builds a new entity through a constructor whose parameters follow the column order. Each
		// nullable column is checked with isNull, so SQL NULL becomes a null field instead of a
		// default number.
		CommendBean entity = new CommendBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // serverid
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // category
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // cid
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // preferid
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // cooperid
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // normalprefered
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // commenderid
				cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // commendertype
				cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // recommenddepth
				cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // usecount
				cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // likecount
				cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // unlikecount
				cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // recommendcount
				cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // commentcount
				cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // markscore
				cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // oldmarkscore
				cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // tile
				cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // desciption
				cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // benefit
				cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // extra
				cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // createtime
				cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // validtime
				cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // recomindex
				cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // commendername
				cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // recommendername
				cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // recommenderid
				cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // recommendreason
				cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // recommendtime
				cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // recommendstatus
				cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // needid
				cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // depth
				cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // publicstatus
				cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // pid
				cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // pname
				cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // icon
				cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // isdirect
				cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37), // isimport
				cursor.getDouble(offset + 38), // latitude
				cursor.getDouble(offset + 39) // longitude
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, CommendBean entity, int offset) {
		// Fills an existing entity instead of creating one. It overwrites every field, including
		// setting a field back to null where the row holds NULL.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setServerid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setCategory(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setCid(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
		entity.setPreferid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
		entity.setCooperid(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setNormalprefered(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
		entity.setCommenderid(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
		entity.setCommendertype(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
		entity.setRecommenddepth(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
		entity.setUsecount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
		entity.setLikecount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
		entity.setUnlikecount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
		entity.setRecommendcount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
		entity.setCommentcount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
		entity.setMarkscore(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
		entity.setOldmarkscore(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
		entity.setTile(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
		entity.setDesciption(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		entity.setBenefit(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
		entity.setExtra(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
		entity.setCreatetime(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
		entity.setValidtime(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
		entity.setRecomindex(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
		entity.setCommendername(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
		entity.setRecommendername(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
		entity.setRecommenderid(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
		entity.setRecommendreason(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
		entity.setRecommendtime(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
		entity.setRecommendstatus(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
		entity.setNeedid(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
		entity.setDepth(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
		entity.setPublicstatus(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
		entity.setPid(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
		entity.setPname(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
		entity.setIcon(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
		entity.setIsdirect(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
		entity.setIsimport(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
		// The coordinates are read with getDouble and no isNull check, so both setters are always
		// called with a value from the row.
		entity.setLatitude(cursor.getDouble(offset + 38));
		entity.setLongitude(cursor.getDouble(offset + 39));
	}

	@Override
	protected Long updateKeyAfterInsert(CommendBean entity, long rowId) {
		// rowId is the SQLite row id of the inserted row, which for an INTEGER PRIMARY KEY column
		// is the _id value itself. Writing it back gives the new entity the key that getKey then
		// returns.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(CommendBean entity) {
		// A null entity gives a null key rather than an exception, and so does an entity that has
		// no id yet.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returns true for every instance, including PublicCommendBeanDao, which inherits this
		// method unchanged.
		return true;
	}

}
