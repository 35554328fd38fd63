/*
 * Reads and writes rows of tbCategory in the database named "_config" through one lazily created
 * instance. Every method fetches a PublicSQLiteTemplate from the shared manager and runs one of
 * the prepared SQL strings. The four query methods map each row to a CategoryBean with the same
 * column copy. Categories form two levels coded in cid: a parent's cid is a multiple of one
 * million, and its children's cids fall strictly between it and the next million.
 */
package org.evtenix.main.share.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.share.bean.CategoryBean;
import org.evtenix.sqlhelper.PublicDBManager;
import org.evtenix.sqlhelper.PublicSQLiteTemplate;

/**
 * 栏目表操作
 */
public class CategoryProvider {

	/**
	 * Created on the first getInstance call; later calls reuse it and ignore their context
	 * argument.
	 */
	private static CategoryProvider instance = null;

	private String DATABASE_TABLENAME = "tbCategory";
	private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
	private String DELETE_BY_ID = DELETE_ALL + " where cid = ?";
	private String SELECT_ALL = "select * from " + DATABASE_TABLENAME;
	/**
	 * A parent row's cid is a whole multiple of 1000000: 3000000 matches, 3000005 does not.
	 */
	private String SELECT_ALL_CATEGORY = SELECT_ALL + " where cid % 1000000 = 0 order by sort asc";
	/**
	 * Both bounds are exclusive, so the parent itself is left out; getCategorySmallListAll binds
	 * the parent cid and the cid one million higher.
	 */
	private String SELECT_ALL_SMALL = SELECT_ALL + " where  cid > ? and cid < ? order by sort asc";
	private String SELECT_BY_ID = SELECT_ALL + " where cid = ? ";
	private String SELECT_BY_NAME = SELECT_ALL + " where name = ? ";

	private PublicDBManager manager = null;

	private CategoryProvider(Context context) {
		manager = PublicDBManager.getInstance(context, "_config");
	}

	/**
	 * 将该类实例化
	 * 
	 * @param _context
	 * @return
	 */
	public static CategoryProvider getInstance(Context _context) {
		if (instance == null) {
			instance = new CategoryProvider(_context);
		}
		return instance;
	}

	/**
	 * 插入操作
	 * 
	 * @param list
	 */
	public void insert(List<CategoryBean> list) {
		// Each bean becomes its own insert. Nothing here looks for an existing cid first, and an
		// empty list writes nothing.
		for (int i = 0; i < list.size(); i++) {
			CategoryBean categoryBean = list.get(i);
			PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
			ContentValues values = new ContentValues();
			values.put("cid", categoryBean.getCid());
			values.put("name", categoryBean.getName());
			values.put("byname", categoryBean.getByname());
			values.put("sort", categoryBean.getSort());
			values.put("count", categoryBean.getCount());
			st.insert(DATABASE_TABLENAME, values);
		}
	}

	/**
	 * 删除操作
	 * 
	 * @param cid
	 */
	public void delete(int cid) throws Exception {
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_BY_ID, new String[] { String.valueOf(cid) });
	}

	/**
	 * 删除全部
	 */
	public void deleteAll() {
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_ALL);
	}

	/**
	 * 根据cid获取一条栏目记录
	 * 
	 * @param cid
	 * @return
	 */
	public CategoryBean getCategoryByID(int cid) {
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		return st.queryForObject(new PublicSQLiteTemplate.RowMapper<CategoryBean>() {
			@Override
			public CategoryBean mapRow(Cursor cursor, int arg1) {
				CategoryBean categoryBean = new CategoryBean();
				// Copies every column that insert writes, plus the table's _id, which insert never
				// sets.
				categoryBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				categoryBean.setName(cursor.getString(cursor.getColumnIndex("name")));
				categoryBean.setByname(cursor.getString(cursor.getColumnIndex("byname")));
				categoryBean.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				categoryBean.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				categoryBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				return categoryBean;
			}
		}, SELECT_BY_ID, new String[] { String.valueOf(cid) });
	}
	/**
	 * 查询是否存在
	 * 
	 * @param name
	 * @return
	 */
	public boolean isExists(String name) {
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Checks by name, not cid, so any row with an equal name makes this true.
		return st.isExistsBySQL(SELECT_BY_NAME, new String[] { name });
	}

	/**
	 * 获取所有父栏目信息
	 * 
	 * @return
	 */
	public List<CategoryBean> getCategoryBiggerListAll() {
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		return st.queryForList(new PublicSQLiteTemplate.RowMapper<CategoryBean>() {
			@Override
			public CategoryBean mapRow(Cursor cursor, int arg1) {
				CategoryBean categoryBean = new CategoryBean();
				categoryBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				categoryBean.setName(cursor.getString(cursor.getColumnIndex("name")));
				categoryBean.setByname(cursor.getString(cursor.getColumnIndex("byname")));
				categoryBean.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				categoryBean.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				categoryBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				return categoryBean;
			}
		}, SELECT_ALL_CATEGORY, null);
	}
	
	/**
	 * 获取所有子栏目信息
	 * 
	 * @return
	 */
	public List<CategoryBean> getCategorySmallListAll(final int cid) {
		// Example: cid 3000000 binds 3000000 and 4000000 and returns children 3000001 to 3999999
		// ordered by sort. The upper bound comes from int addition, so a cid within one million of
		// Integer.MAX_VALUE would wrap.
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		return st.queryForList(new PublicSQLiteTemplate.RowMapper<CategoryBean>() {
			@Override
			public CategoryBean mapRow(Cursor cursor, int arg1) {
				CategoryBean categoryBean = new CategoryBean();
				categoryBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				categoryBean.setName(cursor.getString(cursor.getColumnIndex("name")));
				categoryBean.setByname(cursor.getString(cursor.getColumnIndex("byname")));
				categoryBean.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				categoryBean.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				categoryBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				return categoryBean;
			}
		}, SELECT_ALL_SMALL, new String[]{String.valueOf(cid),String.valueOf(1000000 + cid)});
	}
	
	/**
	 * 根据名称获取栏目
	 * 
	 * @param name
	 * @return
	 */
	public CategoryBean getCategoryByName(String name) {
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Uses the same row mapping as getCategoryByID, keyed on the exact name.
		return st.queryForObject(new PublicSQLiteTemplate.RowMapper<CategoryBean>() {
			@Override
			public CategoryBean mapRow(Cursor cursor, int arg1) {
				CategoryBean categoryBean = new CategoryBean();
				categoryBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				categoryBean.setName(cursor.getString(cursor.getColumnIndex("name")));
				categoryBean.setByname(cursor.getString(cursor.getColumnIndex("byname")));
				categoryBean.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				categoryBean.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				categoryBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				return categoryBean;
			}
		}, SELECT_BY_NAME, new String[] { name });
	}
}
