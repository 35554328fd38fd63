/*
 * Maps MainItemBean objects to the MAIN_ITEM_BEAN table for greenDAO: an autoincrement id and
 * eight nullable integer columns. The Properties ordinals, the column order in createTable, the
 * statement bind indexes and the cursor offsets must all agree, because each one is addressed by
 * position. greenDAO calls bindValues on writes, readEntity and readKey on reads, and
 * updateKeyAfterInsert after an insert. updateData prepares the table for an existing database: it
 * creates the table if needed and moves rows over from the legacy tbMainItem table. isExist adds a
 * count-based existence check over any set of conditions.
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
 * DAO for table "MAIN_ITEM_BEAN".
*/
public class MainItemBeanDao extends AbstractDao<MainItemBean, Long> {

	/**
	 * Log tag used for the table-check and migration messages in updateData.
	 */
	public static final String TAG = "LoginBeanDao";

    public static final String TABLENAME = "MAIN_ITEM_BEAN";

    /**
     * Properties of entity MainItemBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position. It equals the cursor offset read in
         * readEntity and is one less than the bind index used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tabid = new Property(1, Integer.class, "tabid", false, "TABID");
        public final static Property Item1 = new Property(2, Integer.class, "item1", false, "ITEM1");
        public final static Property Item2 = new Property(3, Integer.class, "item2", false, "ITEM2");
        public final static Property Item3 = new Property(4, Integer.class, "item3", false, "ITEM3");
        public final static Property Item4 = new Property(5, Integer.class, "item4", false, "ITEM4");
        public final static Property Item5 = new Property(6, Integer.class, "item5", false, "ITEM5");
        public final static Property Item6 = new Property(7, Integer.class, "item6", false, "ITEM6");
        public final static Property Item7 = new Property(8, Integer.class, "item7", false, "ITEM7");
    };
    

    public MainItemBeanDao(DaoConfig config) {
        super(config);
    }
    
    public MainItemBeanDao(DaoConfig config, CoreDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, creating a table that already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MAIN_ITEM_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TABID' INTEGER," + // 1: tabid
                "'ITEM1' INTEGER," + // 2: item1
                "'ITEM2' INTEGER," + // 3: item2
                "'ITEM3' INTEGER," + // 4: item3
                "'ITEM4' INTEGER," + // 5: item4
                "'ITEM5' INTEGER," + // 6: item5
                "'ITEM6' INTEGER," + // 7: item6
                "'ITEM7' INTEGER);"); // 8: item7
    }
    
    public static void updateData(SQLiteDatabase db,String dbName) {
    	  // Makes sure the target table exists before the legacy rows are copied into it.
    	  if (!DbUtils.tabbleIsExist("MAIN_ITEM_BEAN", dbName,db)) {
            LogUtils.d(TAG, "MAIN_ITEM_BEAN表不存在");
      	    createTable(db,true);
          }
          /*
           * 迁移数据
           */
          if (DbUtils.tabbleIsExist("tbMainItem", dbName,db)) {
              // Copies every tbMainItem row into MAIN_ITEM_BEAN and then drops tbMainItem. No id
              // is copied, so each moved row gets a new autoincrement _id. Because the old table
              // is gone afterwards, a later call skips this block.
              LogUtils.d(TAG, "从tbMainItem中导入数据..");
              try {
                  // The copy and the drop run in one transaction.
                  db.beginTransaction();
                  // 将数据导入新表
                  db.execSQL("INSERT INTO 'MAIN_ITEM_BEAN' ("
                          + "'TABID','ITEM1','ITEM2','ITEM3','ITEM4','ITEM5','ITEM6','ITEM7') SELECT "
                          + "tabid,item1,item2,item3,item4,item5,item6,item7 FROM tbMainItem");
                  // 删除原表
                  db.execSQL("DROP TABLE tbMainItem");
              } catch (Exception ex) {
                  LogUtils.d(TAG, "--tbMainItem 导入数据出现错误" + ex.toString());
              } finally {
                  db.setTransactionSuccessful();
                  db.endTransaction();
                  LogUtils.d(TAG, "--tbMainItem 导入数据完成!");
              }
          }

    }
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists, dropping a missing table does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAIN_ITEM_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MainItemBean entity) {
        // The statement is reused between entities, so old values must be cleared. Otherwise a
        // null field would inherit the previous entity's value instead of staying NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the key unbound, so SQLite assigns the next autoincrement value.
        // updateKeyAfterInsert then writes it back to the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer tabid = entity.getTabid();
        if (tabid != null) {
            // SQLite bind indexes start at 1, so tabid at ordinal 1 binds at index 2, and each
            // item column follows the same rule up to item7 at index 9.
            stmt.bindLong(2, tabid);
        }
 
        Integer item1 = entity.getItem1();
        if (item1 != null) {
            stmt.bindLong(3, item1);
        }
 
        Integer item2 = entity.getItem2();
        if (item2 != null) {
            stmt.bindLong(4, item2);
        }
        
        Integer item3 = entity.getItem3();
        if (item3 != null) {
            stmt.bindLong(5, item3);
        }
        
        Integer item4 = entity.getItem4();
        if (item4 != null) {
            stmt.bindLong(6, item4);
        }
        
        Integer item5 = entity.getItem5();
        if (item5 != null) {
            stmt.bindLong(7, item5);
        }
        
        Integer item6 = entity.getItem6();
        if (item6 != null) {
            stmt.bindLong(8, item6);
        }
        
        Integer item7 = entity.getItem7();
        if (item7 != null) {
            stmt.bindLong(9, item7);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset. The offset lets greenDAO read this entity from a
        // cursor whose columns start later, for example in joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public MainItemBean readEntity(Cursor cursor, int offset) {
    	// Every column is checked with isNull first, so SQL NULL becomes a Java null instead of
    	// the 0 that getInt or getLong would return.
    	MainItemBean entity = new MainItemBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // tabid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // item1
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // item2
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // item3
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // item4
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // item5
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // item6
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8)  // item7
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MainItemBean entity, int offset) {
        // Refills an existing object in place from the same column layout, so a cached instance
        // keeps its identity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTabid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setItem1(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setItem2(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setItem3(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setItem4(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setItem5(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setItem6(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setItem7(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MainItemBean entity, long rowId) {
        // Stores the SQLite row id as the entity's key, so a later update or delete of the same
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MainItemBean entity) {
        // A null entity has no key, and an unsaved entity returns its null id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allowing updates lets update() write a changed entity back to its row by id.
        return true;
    }
    
    
 	// Whether any row matches all the given conditions
 	public Boolean isExist(WhereCondition cond, WhereCondition... condMore) {
 		// Each where call on the builder is combined with AND. For example, Tabid equal to 3 plus
 		// Item1 equal to 7 counts only rows that match both.
 		boolean result = false;
 		QueryBuilder<MainItemBean> builder = queryBuilder();
 		builder.where(cond);
 		for (Integer i = 0; i < condMore.length; i++) {
 			builder.where(condMore[i]);
 		}
 		// Uses a count query, so no entities are loaded. Any positive count gives true.
 		if (builder.count() > 0) {
 			result = true;
 		}
 		return result;
 	}
 	
}
