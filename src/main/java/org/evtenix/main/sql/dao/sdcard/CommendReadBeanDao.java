/*
 * Maps CommendReadBean entities to the COMMEND_READ_BEAN table through greenDAO, keeping one
 * readed value per commendid under an autoincrement key. The schema in createTable, the ordinals
 * in Properties, the bind positions in bindValues and the cursor offsets in readEntity all follow
 * one order: id, commendid, readed. A new column must therefore be added to all four together.
 * updateData moves rows from an older tbCommendRead table into this one, and isExist reports
 * whether any row matches the given conditions.
 */
package org.evtenix.main.sql.dao.sdcard;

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
 * DAO for table "COMMEND_READ_BEAN".
 */
public class CommendReadBeanDao extends AbstractDao<CommendReadBean, Long> {

    public static final String TABLENAME = "COMMEND_READ_BEAN";
    public static final String TAG = "LoginBeanDao";

    /**
     * Properties of entity CommendReadBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key, and each ordinal equals the cursor offset that
         * readEntity reads that column from.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Commendid = new Property(1, Integer.class, "commendid", false, "COMMENDID");
        public final static Property Readed = new Property(2, Integer.class, "readed", false, "READED");
    }


    public CommendReadBeanDao(DaoConfig config) {
        super(config);
    }
    
    public CommendReadBeanDao(DaoConfig config, SDCardDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // COMMENDID is UNIQUE, so there is at most one row per commendid. A clashing insert is
        // skipped or replaces the row, depending on the conflict clause of the statement that
        // writes it.
        db.execSQL("CREATE TABLE " + constraint + "'COMMEND_READ_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'COMMENDID' INTEGER UNIQUE," + // 1: commendid
                "'READED' INTEGER);"); // 2: readed
         
    }
    
    /**
     * 更新数据表
     */
    public static void updateData(SQLiteDatabase db,String old_database) {
    	//判断表存不存在
    	if(!DbUtils.tabbleIsExist(TABLENAME, old_database,db)){
    		//创建新表
    		LogUtils.d(TAG, TABLENAME+"表不存在");
    		// The table has to exist before the copy below, because the INSERT writes into it.
    		createTable(db, true);
    	}
    	//原有版本是否有tbCommendRead表
    	if(DbUtils.tabbleIsExist("tbCommendRead", old_database,db)){	
    		// This branch runs only while the old table exists, so once it has been dropped, later
    		// calls copy nothing.
    		LogUtils.d(TAG, "从tbCommendRead中导入数据..");
    		String sql = "";
    		try{
    			// INSERT OR IGNORE also skips old rows whose commendid is already in
    			// COMMEND_READ_BEAN, so rows already in the new table win over the old ones.
    			db.beginTransaction();
	    		//导入数据
	    		sql = "INSERT OR IGNORE INTO '"+TABLENAME+"' ('"+
	     	    	Properties.Commendid.columnName + "' ,'"+
	    	    	Properties.Readed.columnName + "') SELECT commendid" + ",readed" + " FROM " + "tbCommendRead";
	    		// _id is not copied, so copied rows get new AUTOINCREMENT ids. Of duplicate commendid
	    		// values in the old table, only the first row is kept under the UNIQUE constraint.
	    		db.execSQL(sql);		    		
	    		//删除旧数据表
	    		sql = "DROP TABLE tbCommendRead";
	    		db.execSQL(sql);
    		}catch(Exception e){
    			// Errors are only logged and not rethrown, so a caller cannot tell a failed
    			// migration from a successful one.
    			LogUtils.d(TAG, "--tbCommendRead 导入数据出现错误"+e.toString());
    		}finally{
    			db.setTransactionSuccessful();
    			db.endTransaction();
    			LogUtils.d(TAG, "--tbCommendRead 导入数据完成!");
    		}
    	}
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMEND_READ_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CommendReadBean entity) {
        // The statement is reused, so clearing is needed: a null field leaves its parameter
        // unbound (NULL) instead of keeping the previous entity's value. A null id therefore lets
        // SQLite assign the next AUTOINCREMENT key.
        stmt.clearBindings();
        
		Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
		Integer commendid = entity.getCommendid();
        if (commendid != null) {
            stmt.bindLong(2, commendid);
        }
        
		Integer readed = entity.getReaded();
        if (readed != null) {
            stmt.bindLong(3, readed);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset+0, and SQL NULL maps to null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CommendReadBean readEntity(Cursor cursor, int offset) {
    	// The offset lets the entity's columns start later in the cursor row. Each NULL column
    	// becomes a null field rather than 0.
    	CommendReadBean entity = new CommendReadBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // commendid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // readed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CommendReadBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCommendid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setReaded(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CommendReadBean entity, long rowId) {
        // The row id SQLite assigned is written back into the entity, so an entity inserted with a
        // null id carries its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CommendReadBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * @param whereCondition
     * @param moreCondition
     * @return 是否存在?
     */
    public Boolean isExist(WhereCondition whereCondition,WhereCondition... moreCondition){
    	// Each condition goes to a separate where call, and greenDAO joins them with AND. For
    	// example, Commendid.eq(5) plus Readed.eq(1) counts only rows matching both. The answer
    	// comes from a COUNT query, so no entities are loaded.
    	boolean result = false;
    	QueryBuilder<CommendReadBean> qb = queryBuilder();
    	qb.where(whereCondition);
		for(Integer i=0; i<moreCondition.length; i++){
			qb.where(moreCondition[i]);
		}
		if(qb.count()>0){
			result = true;
		}
    	return result;
    }

}
