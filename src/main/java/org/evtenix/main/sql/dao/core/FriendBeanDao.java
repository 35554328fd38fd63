/*
 * Maps FriendBean entities to the FRIEND_BEAN SQLite table for greenDAO. The Properties ordinals,
 * the column order in createTable, the bind indexes in bindValues and the cursor positions in
 * readEntity all follow one sequence, so a row written by bindValues reads back field for field.
 * The static createTable, dropTable and updateData work on a raw SQLiteDatabase without a DAO
 * instance; updateData makes sure the table exists, then moves rows from a tbFriends table into it
 * and drops that table. The instance methods are the hooks AbstractDao calls during insert, load
 * and query, and isExist adds an existence check whose conditions are joined by AND.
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
 * DAO for table "FRIEND_BEAN" (好友).
 */
public class FriendBeanDao extends AbstractDao<FriendBean, Long> {
	public static final String TABLENAME = "FRIEND_BEAN";
	/**
	 * Used only as the log tag for the messages in updateData.
	 */
	public static final String TAG = "LoginBeanDao";

	/** ordinal = 游标位置 = 绑定序号-1, 与createTable, bindValues, readEntity的顺序一致 */
	public static class Properties {
		/**
		 * Only Id is marked as primary key and it maps to _id, so the value SQLite assigns to the
		 * AUTOINCREMENT column becomes the entity key.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Talkid = new Property(1, Integer.class, "talkid", false, "TALKID");
		public final static Property Friendid = new Property(2, Integer.class, "friendid", false, "FRIENDID");
		public final static Property Friendname = new Property(3, String.class, "friendname", false, "FRIENDNAME");
		public final static Property Realname = new Property(4, String.class, "realname", false, "REALNAME");
		public final static Property Nickname = new Property(5, String.class, "nickname", false, "NICKNAME");
		public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
		public final static Property Icon = new Property(7, String.class, "icon", false, "ICON");
		public final static Property Phonenum = new Property(8, String.class, "phonenum", false, "PHONENUM");
		public final static Property Sex = new Property(9, Integer.class, "sex", false, "SEX");
		public final static Property Signature = new Property(10, String.class, "signature", false, "SIGNATURE");
		public final static Property Usertype = new Property(11, Integer.class, "usertype", false, "USERTYPE");
		public final static Property Relate = new Property(12, String.class, "relate", false, "RELATE");
		public final static Property Date = new Property(13, String.class, "date", false, "DATE");
		public final static Property Byname = new Property(14, String.class, "byname", false, "BYNAME");
		public final static Property Groups = new Property(15, String.class, "groups", false, "GROUPS");
		public final static Property Friendlycount = new Property(16, String.class, "friendlycount", false, "FRIENDLYCOUNT");
		public final static Property Ysname = new Property(17, String.class, "ysname", false, "YSNAME");
	};

	public FriendBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * The session-aware constructor ties this DAO to a CoreDaoSession; the single-argument form
	 * uses only the config.
	 */
	public FriendBeanDao(DaoConfig config, CoreDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement does nothing on an existing table, which lets
		// updateData call it without dropping anything first.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column position n here must match Properties ordinal n, bindValues index n+1 and cursor
		// position offset+n; reordering one without the others shifts every later field.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
				"'TALKID' INTEGER," + // 1: talkid
				"'FRIENDID' INTEGER," + // 2: friendid
				"'FRIENDNAME' TEXT," + // 3: friendname
				"'REALNAME' TEXT," + // 4: realname
				"'NICKNAME' TEXT," + // 5: nickname
				"'ADDRESS' TEXT," + // 6: address
				"'ICON' TEXT," + // 7: icon
				"'PHONENUM' TEXT," + // 8: phonenum
				"'SEX' INTEGER," + // 9: sex
				"'SIGNATURE' TEXT," + // 10: signature
				"'USERTYPE' INTEGER," + // 11: usertype
				"'RELATE' TEXT," + // 12: relate
				"'DATE' TEXT," + // 13: date
				"'BYNAME' TEXT," + // 14: byname
				"'GROUPS' TEXT," + // 15: groups
				"'FRIENDLYCOUNT' TEXT," + // 16: friendlycount
				"'YSNAME' TEXT);"); // 17: ysname
	}

	/** 升级: 建FRIEND_BEAN表, 从tbFriends表导入数据后删除该表 */
	public static void updateData(SQLiteDatabase db, String dbName) {
		// The existence check and createTable run outside the import transaction, so the target
		// table exists even if the copy below fails.
		if (!DbUtils.tabbleIsExist(TABLENAME, dbName, db)) {
			LogUtils.d(TAG, TABLENAME + "表不存在");
			createTable(db, true);
		}
		if (DbUtils.tabbleIsExist("tbFriends", dbName, db)) {
			LogUtils.d(TAG, "从tbFriends中导入数据..");
			try {
				db.beginTransaction();
				// Sixteen columns are copied by position. _id is left out so each imported row
				// gets a new key, YSNAME stays NULL, and the source column name fills NICKNAME.
				// Both column lists must keep the same count and order, or values land in the
				// wrong columns.
				db.execSQL("INSERT INTO '" + TABLENAME + "' ('TALKID','FRIENDID','FRIENDNAME','REALNAME','NICKNAME','ADDRESS','ICON','PHONENUM','SEX','SIGNATURE','USERTYPE','RELATE','DATE','BYNAME','GROUPS','FRIENDLYCOUNT') "
						+ "SELECT talkid,friendid,friendname,realname,name,address,icon,phonenum,sex,signature,usertype,relate,date,byname,groups,friendlycount FROM tbFriends");
				// Reached only if the INSERT did not throw, so a failed copy leaves tbFriends in
				// place for a later run to try again.
				db.execSQL("DROP TABLE tbFriends");
			} catch (Exception e) {
				// The error is only logged and not rethrown, so the caller cannot tell whether the
				// import happened.
				LogUtils.d(TAG, "--tbFriends 导入数据出现错误" + e.toString());
			} finally {
				// 与其它DAO相同: 外层升级事务不因这里回滚
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a table that does not exist makes SQLite raise an error.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, FriendBean entity) {
		// greenDAO reuses compiled statements, so clearing first makes every field skipped below
		// bind as NULL instead of keeping the previous entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves _id NULL, so SQLite assigns the next key on insert. Each bind index is
		// the property ordinal plus one, e.g. talkid at ordinal 1 binds at 2.
		if (id != null) {
			stmt.bindLong(1, id);
		}

		Integer talkid = entity.getTalkid();
		if (talkid != null) {
			stmt.bindLong(2, talkid);
		}

		Integer friendid = entity.getFriendid();
		if (friendid != null) {
			stmt.bindLong(3, friendid);
		}

		String friendname = entity.getFriendname();
		if (friendname != null) {
			stmt.bindString(4, friendname);
		}

		String realname = entity.getRealname();
		if (realname != null) {
			stmt.bindString(5, realname);
		}

		String nickname = entity.getNickname();
		if (nickname != null) {
			stmt.bindString(6, nickname);
		}

		String address = entity.getAddress();
		if (address != null) {
			stmt.bindString(7, address);
		}

		String icon = entity.getIcon();
		if (icon != null) {
			stmt.bindString(8, icon);
		}

		String phonenum = entity.getPhonenum();
		if (phonenum != null) {
			stmt.bindString(9, phonenum);
		}

		Integer sex = entity.getSex();
		if (sex != null) {
			stmt.bindLong(10, sex);
		}

		String signature = entity.getSignature();
		if (signature != null) {
			stmt.bindString(11, signature);
		}

		Integer usertype = entity.getUsertype();
		if (usertype != null) {
			stmt.bindLong(12, usertype);
		}

		String relate = entity.getRelate();
		if (relate != null) {
			stmt.bindString(13, relate);
		}

		String date = entity.getDate();
		if (date != null) {
			stmt.bindString(14, date);
		}

		String byname = entity.getByname();
		if (byname != null) {
			stmt.bindString(15, byname);
		}

		String groups = entity.getGroups();
		if (groups != null) {
			stmt.bindString(16, groups);
		}

		String friendlycount = entity.getFriendlycount();
		if (friendlycount != null) {
			stmt.bindString(17, friendlycount);
		}

		String ysname = entity.getYsname();
		if (ysname != null) {
			// ysname is the last field at ordinal 17, so it binds at 18, the highest index used
			// here.
			stmt.bindString(18, ysname);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row; _id comes first, and a
		// NULL key reads as null rather than a number.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public FriendBean readEntity(Cursor cursor, int offset) {
		// The typed cursor getters do not return null, so each column is null-checked first to
		// keep a missing value from turning into a number; with offset 0, position 17 is YSNAME.
		FriendBean entity = new FriendBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // talkid
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // friendid
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // friendname
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // realname
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nickname
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // icon
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phonenum
				cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // sex
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // signature
				cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // usertype
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // relate
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // date
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // byname
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // groups
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // friendlycount
				cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // ysname
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, FriendBean entity, int offset) {
		// Overwrites all eighteen fields of an existing instance using the same positions as the
		// constructor version, so NULL columns reset fields to null.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setTalkid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setFriendid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setFriendname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setRealname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setNickname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setPhonenum(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setSex(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
		entity.setSignature(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setUsertype(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
		entity.setRelate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setDate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setByname(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setGroups(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setFriendlycount(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setYsname(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
	}

	@Override
	protected Long updateKeyAfterInsert(FriendBean entity, long rowId) {
		// Writing the SQLite row id back into the entity lets a later update or delete of the same
		// object find its row; the returned value is the key AbstractDao uses for the inserted
		// entity.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(FriendBean entity) {
		// A null entity yields a null key instead of an exception; an entity that was never
		// inserted also gives null.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/** 所有条件同时满足的记录是否存在 */
	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		// Each where call on the same builder adds a condition joined by AND, e.g. Friendid.eq(5)
		// with Talkid.eq(2) gives FRIENDID = 5 AND TALKID = 2; with no extra conditions only cond
		// applies.
		QueryBuilder<FriendBean> qb = queryBuilder();
		qb.where(cond);
		for (int i = 0; i < condMore.length; i++) {
			qb.where(condMore[i]);
		}
		// count() runs a COUNT query without loading entities, and the Boolean returned is never
		// null.
		return qb.count() > 0;
	}

}
