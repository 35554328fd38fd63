/*
 * Stores CommendBean entities in a second table, PUBLIC_COMMEND_BEAN, with exactly the same
 * columns as COMMEND_BEAN, because all binding and reading code is inherited from CommendBeanDao.
 * Only the table name, the Properties holder and the static table methods are declared again. In
 * Java, static members are chosen by the class named in the call, so the inherited ones would act
 * on COMMEND_BEAN. Rows of both tables go through the same code, and a column change in
 * CommendBeanDao applies to both.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 公开号的分享, kept in their own table PUBLIC_COMMEND_BEAN with CommendBeanDao's columns.
 * registerDaoClass needs its own TABLENAME and a gap-free Properties class, which points at
 * CommendBeanDao's properties.
 */
public class PublicCommendBeanDao extends CommendBeanDao {
	/**
	 * Hides the parent's TABLENAME. Code inside CommendBeanDao still sees COMMEND_BEAN, so only
	 * methods declared in this class use this value.
	 */
	public static final String TABLENAME = "PUBLIC_COMMEND_BEAN";

	/**
	 * Each entry is the same Property object as in CommendBeanDao, so ordinals and column names
	 * match the inherited bindValues and readEntity exactly.
	 */
	public static class Properties {
		public final static Property Id = CommendBeanDao.Properties.Id;
		public final static Property Serverid = CommendBeanDao.Properties.Serverid;
		public final static Property Category = CommendBeanDao.Properties.Category;
		public final static Property Cid = CommendBeanDao.Properties.Cid;
		public final static Property Preferid = CommendBeanDao.Properties.Preferid;
		public final static Property Cooperid = CommendBeanDao.Properties.Cooperid;
		public final static Property Normalprefered = CommendBeanDao.Properties.Normalprefered;
		public final static Property Commenderid = CommendBeanDao.Properties.Commenderid;
		public final static Property Commendertype = CommendBeanDao.Properties.Commendertype;
		public final static Property Recommenddepth = CommendBeanDao.Properties.Recommenddepth;
		public final static Property Usecount = CommendBeanDao.Properties.Usecount;
		public final static Property Likecount = CommendBeanDao.Properties.Likecount;
		public final static Property Unlikecount = CommendBeanDao.Properties.Unlikecount;
		public final static Property Recommendcount = CommendBeanDao.Properties.Recommendcount;
		public final static Property Commentcount = CommendBeanDao.Properties.Commentcount;
		public final static Property Markscore = CommendBeanDao.Properties.Markscore;
		public final static Property Oldmarkscore = CommendBeanDao.Properties.Oldmarkscore;
		public final static Property Tile = CommendBeanDao.Properties.Tile;
		public final static Property Desciption = CommendBeanDao.Properties.Desciption;
		public final static Property Benefit = CommendBeanDao.Properties.Benefit;
		public final static Property Extra = CommendBeanDao.Properties.Extra;
		public final static Property Createtime = CommendBeanDao.Properties.Createtime;
		public final static Property Validtime = CommendBeanDao.Properties.Validtime;
		public final static Property Recomindex = CommendBeanDao.Properties.Recomindex;
		public final static Property Commendername = CommendBeanDao.Properties.Commendername;
		public final static Property Recommendername = CommendBeanDao.Properties.Recommendername;
		public final static Property Recommenderid = CommendBeanDao.Properties.Recommenderid;
		public final static Property Recommendreason = CommendBeanDao.Properties.Recommendreason;
		public final static Property Recommendtime = CommendBeanDao.Properties.Recommendtime;
		public final static Property Recommendstatus = CommendBeanDao.Properties.Recommendstatus;
		public final static Property Needid = CommendBeanDao.Properties.Needid;
		public final static Property Depth = CommendBeanDao.Properties.Depth;
		public final static Property Publicstatus = CommendBeanDao.Properties.Publicstatus;
		public final static Property Pid = CommendBeanDao.Properties.Pid;
		public final static Property Pname = CommendBeanDao.Properties.Pname;
		public final static Property Icon = CommendBeanDao.Properties.Icon;
		public final static Property Isdirect = CommendBeanDao.Properties.Isdirect;
		public final static Property Isimport = CommendBeanDao.Properties.Isimport;
		public final static Property Latitude = CommendBeanDao.Properties.Latitude;
		public final static Property Longitude = CommendBeanDao.Properties.Longitude;
	};

	public PublicCommendBeanDao(DaoConfig config) {
		super(config);
	}

	public PublicCommendBeanDao(DaoConfig config, SDCardDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the table registered under this DAO's name. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// Passes this table's name to the shared column list, so the new table has the same layout
		// as COMMEND_BEAN.
		CommendBeanDao.createTable(db, ifNotExists, TABLENAME);
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Declared here because the inherited dropTable would drop COMMEND_BEAN instead.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

}
