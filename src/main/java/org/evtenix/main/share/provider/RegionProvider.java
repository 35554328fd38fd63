/*
 * Reads a three-level region hierarchy from tbRegion in the shared _config database, not a
 * per-user one. Levels are told apart by region_level: 1 for the top list, 2 for entries under a
 * top-level region and 3 for entries under a level-2 region, with parent_id linking each child to
 * the id passed in. A single instance, created on the first getInstance call, supplies the
 * PublicDBManager. Every query builds RegionBean objects by reading columns by name.
 */
package org.evtenix.main.share.provider;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.share.bean.RegionBean;
import org.evtenix.sqlhelper.PublicDBManager;
import org.evtenix.sqlhelper.PublicSQLiteTemplate;

public class RegionProvider {
	private static RegionProvider instance = null;
	private PublicDBManager manager;
	private String DATABASE_TABLENAME = "tbRegion";
	private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
	private String SELECT_ALL = "select * from " + DATABASE_TABLENAME;
	/**
	 * Filters by level only. The city and district queries add the same parent_id filter, so both
	 * build identical SQL and differ only in the level argument.
	 */
	private String SELECT_ALL_PROVICE = SELECT_ALL + "  where region_level = ?";
	private String SELECT_ALL_CITY = SELECT_ALL_PROVICE +" and parent_id = ?";
	private String SELECT_ALL_DISTRICT = SELECT_ALL_PROVICE + " and parent_id = ?";
	
	
	private RegionProvider(Context context) {
		// Unlike the user-keyed providers, no username is read; the database name is always
		// _config.
		manager = PublicDBManager.getInstance(context,"_config");
	}

	public static RegionProvider getInstance(Context context) {
		if (instance == null) {
			instance = new RegionProvider(context);
		}
		return instance;
	}
	
	/**
	 * 清空数据库
	 */
	public void deleteAll() throws Exception{
		// Because of the throws clause, callers must catch or declare Exception.
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_ALL);
	}
	
	/**
	 * 获取省份
	 */
	public List<RegionBean> getProvice() {
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Returns only level-1 rows with no parent filter, in SQLite's order.
		return st.queryForList(new PublicSQLiteTemplate.RowMapper<RegionBean>() {

			@Override
			public RegionBean mapRow(Cursor cursor, int rowNum) {
				RegionBean entity = new RegionBean();
				// Each column is read by name from select *, so the mapper expects all seven of
				// these columns, including the spelling typyname.
				entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				entity.setRegion_id(cursor.getInt(cursor.getColumnIndex("region_id")));
				entity.setRegion_name(cursor.getString(cursor.getColumnIndex("region_name")));
				entity.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
				entity.setRegion_level(cursor.getInt(cursor.getColumnIndex("region_level")));
				entity.setTypyname(cursor.getString(cursor.getColumnIndex("typyname")));
				entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
				return entity;
			}
		}, SELECT_ALL_PROVICE, new String[] { String.valueOf(1) });
	}
	
	/**
	 * 获取城市
	 */
	public List<RegionBean> getCity(int region_id) {
		// region_id is bound as parent_id, so getCity(5) runs the query with arguments "2" and "5"
		// and returns level-2 rows whose parent_id is 5.
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		return st.queryForList(new PublicSQLiteTemplate.RowMapper<RegionBean>() {

			@Override
			public RegionBean mapRow(Cursor cursor, int rowNum) {
				RegionBean entity = new RegionBean();
				entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				entity.setRegion_id(cursor.getInt(cursor.getColumnIndex("region_id")));
				entity.setRegion_name(cursor.getString(cursor.getColumnIndex("region_name")));
				entity.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
				entity.setRegion_level(cursor.getInt(cursor.getColumnIndex("region_level")));
				entity.setTypyname(cursor.getString(cursor.getColumnIndex("typyname")));
				entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
				return entity;
			}
		}, SELECT_ALL_CITY, new String[] { String.valueOf(2),String.valueOf(region_id)});
	}
	
	/**
	 * 获取县级
	 */
	public List<RegionBean> getDistrict(int parent_id) {
		// Same query text as getCity but with level 3, so getDistrict(42) returns level-3 rows
		// whose parent_id is 42.
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		return st.queryForList(new PublicSQLiteTemplate.RowMapper<RegionBean>() {

			@Override
			public RegionBean mapRow(Cursor cursor, int rowNum) {
				RegionBean entity = new RegionBean();
				entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				entity.setRegion_id(cursor.getInt(cursor.getColumnIndex("region_id")));
				entity.setRegion_name(cursor.getString(cursor.getColumnIndex("region_name")));
				entity.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
				entity.setRegion_level(cursor.getInt(cursor.getColumnIndex("region_level")));
				entity.setTypyname(cursor.getString(cursor.getColumnIndex("typyname")));
				entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
				return entity;
			}
		}, SELECT_ALL_DISTRICT, new String[] { String.valueOf(3),String.valueOf(parent_id)});
	}
	
}
