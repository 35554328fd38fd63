/*
 * Maps PublicName to the PUBLIC_NAME table with a Long _id key. Properties fixes each field's
 * column index, which createTable, bindValues and both readEntity methods use in the same order.
 * The static methods manage the schema. updateData creates the table when needed and moves rows
 * from the tbPublic table into it once. isExist answers presence queries by counting matching
 * rows.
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

public class PublicNameDao extends AbstractDao<PublicName, Long> {

    public static final String TABLENAME = "PUBLIC_NAME";
    public static final String TAG = "LoginBeanDao";

    /**
     * Properties of entity PublicName.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable. bindValues binds at
         * ordinal + 1, and readEntity reads at offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Publicname = new Property(1, String.class, "publicname", false, "PUBLICNAME");
        public final static Property Publicid = new Property(2, String.class, "publicid", false, "PUBLICID");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property Retain = new Property(4, String.class, "retain", false, "RETAIN");
        public final static Property Attentionid = new Property(5, String.class, "attentionid", false, "ATTENTIONID");
        public final static Property Icon = new Property(6, String.class, "icon", false, "ICON");
    }


    public PublicNameDao(DaoConfig config) {
        super(config);
    }
    
    public PublicNameDao(DaoConfig config, CoreDaoSession daoSession) {
        super(config, daoSession);
    }

    /** 创建表 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PUBLICID is UNIQUE, so insertOrReplace with a publicid that is already stored makes
        // SQLite delete the earlier row. For example, saving publicid "x" with a null id when "x"
        // already has _id 3 removes row 3 and inserts a row with a new _id.
        db.execSQL("CREATE TABLE " + constraint + "'PUBLIC_NAME' (" + //
        		"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PUBLICNAME' TEXT," + // 1: publicname
                "'PUBLICID' TEXT UNIQUE," + // 2: publicid
                "'STATUS' INTEGER," + // 3: status
                "'RETAIN' TEXT," + // 4: retain
                "'ATTENTIONID' TEXT," + // 5: attentionid
                "'ICON' TEXT);"); // 6: icon
    }
    
    /** 更新表：
     * 首先判断表是否存在，如果表不存在就创建新的表之后再将老表里面的数据传到新表中，最后删除老表*/
	public static void updateData(SQLiteDatabase db,String dbName) {
		//判断新的表是否存在
		boolean exist2=DbUtils.tabbleIsExist(PublicNameDao.TABLENAME, dbName, db);
		if(!exist2){
			LogUtils.d(TAG,TABLENAME+"表不存在");
			// ifNotExists is true, so a race with another creator does not fail on an existing
			// table.
			createTable(db, true);
		}
		
		boolean b=DbUtils.tabbleIsExist("tbPublic", dbName,db);
		if(b){
			LogUtils.d(TAG,"从tbPublic中导入数据..");
			try {
				db.beginTransaction();
				// Only five columns are copied: _id is newly assigned and ICON stays NULL.
				// Duplicate publicid values in tbPublic violate the UNIQUE column and make this
				// statement throw.
				db.execSQL("INSERT INTO \'" + PublicNameDao.TABLENAME
						+ "\'"
						+ " (\'PUBLICNAME\',\'PUBLICID\',\'STATUS\',\'RETAIN\',\'ATTENTIONID\') "
						+ "SELECT publicname,publicid,status,retain,attentionid "
						+ " FROM tbPublic");
				db.execSQL("DROP TABLE "+"tbPublic");
			} catch (Exception e) {
				LogUtils.d(TAG,"--tbPublic"+" 导入数据出现错误"+e.toString());
			} finally {
				// Because setTransactionSuccessful runs in finally, the transaction commits even
				// after a statement throws. Whatever completed before the failure is kept. If the
				// drop fails after the copy, tbPublic remains while its rows are already in
				// PUBLIC_NAME.
				db.setTransactionSuccessful();
				db.endTransaction();
				LogUtils.d(TAG,"--tbPublic"+" 导入数据完成!");
			}
		}
	}

    /** 删除表*/
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUBLIC_NAME'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PublicName entity) {
        // Clearing first makes each null field bind as SQL NULL instead of a value left from the
        // previous entity bound to the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id as NULL, so SQLite assigns a new row id, which
            // updateKeyAfterInsert then writes back.
            stmt.bindLong(1, id);
        }
 
        String publicname = entity.getPublicname();
        if (publicname != null) {
            stmt.bindString(2, publicname);
        }
 
        String publicid = entity.getPublicid();
        if (publicid != null) {
            stmt.bindString(3, publicid);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
 
        String retain = entity.getRetain();
        if (retain != null) {
            stmt.bindString(5, retain);
        }
 
        String attentionid = entity.getAttentionid();
        if (attentionid != null) {
            stmt.bindString(6, attentionid);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    public PublicName readEntity(Cursor cursor, int offset) {
        // offset lets the entity be read from a wider cursor. Columns offset to offset + 6 must be
        // in Properties order, and each SQL NULL becomes a Java null.
        PublicName entity = new PublicName( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // publicname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // publicid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // retain
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // attentionid
             cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // icon
        );
        return entity;
    }


    @Override
    public void readEntity(Cursor cursor, PublicName entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPublicname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPublicid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRetain(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAttentionid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(PublicName entity, long rowId) {
    	// Storing the row id on the entity lets later update or delete calls, which find rows by
    	// key, locate this row.
    	entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PublicName entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    
    /**
     * The first condition and each extra one are all added through where, so they are combined
     * with AND. The result is true when at least one row matches; for example,
     * isExist(Properties.Publicid.eq("x")) returns true if "x" is stored. Query exceptions
     * propagate to the caller.
     */
    public  Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
		boolean flag = false;
		QueryBuilder<PublicName> qb = this.queryBuilder();
		qb.where(cond);
		Integer length = condMore.length;
		for (Integer i = 0; i < length; i++) {
			qb.where(condMore[i]);
		}
		long count = qb.count();
		if (count > 0) {
			flag = true;
		}
		return flag;
	}
    
    
}
