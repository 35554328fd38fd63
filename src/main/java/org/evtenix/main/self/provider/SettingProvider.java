/*
 * Stores and reads SettingBean rows in the tbSettings table through SQLiteTemplate, on a DBManager
 * picked by the username saved in the evtenix_sp preferences. One shared instance is created on
 * first use, and every method fetches a template from its manager. Writes are keyed by _id or by
 * the name column, with insert acting as an upsert on name. Each query turns a row into a bean by
 * copying _id, name, code, data and uptime.
 */
package org.evtenix.main.self.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.self.bean.SettingBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;

public class SettingProvider {
	private static SettingProvider instance = null;
	/**
	 * The statements below are concatenated from this value during field initialization, so they
	 * must stay declared after it to see the table name.
	 */
	private String DATABASE_TABLENAME = "tbSettings";
	private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
	private String SELECT_ALL = "select * from " + DATABASE_TABLENAME;
	private String SELECT_BY_ID = SELECT_ALL + " where _id = ?";
	private String SELECT_BY_CODE = SELECT_ALL + " where code = ?";
	/**
	 * Despite the constant's name, it filters on the name column, the same key that insert and
	 * isExist use.
	 */
	private String SELECT_BY_USERNAME = SELECT_ALL + " where name = ?";
	private String SELECT_BY_USERNAME_CODE = SELECT_ALL + " where name = ? and code = ?";
	private DBManager manager = null;

	private SettingProvider(Context context) {
		
		// The username comes from private preferences and is null when no value was saved; it is
		// passed to DBManager as is to select the database.
		SharedPreferences prefs = context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		String username = prefs.getString("username", null);
		
		manager = DBManager.getInstance(context,username);
	}

	public static SettingProvider getInstance(Context context) {
		// Only the first call builds the instance, so its context and the username read then fix
		// the database for every later caller, even after the stored username changes.
		if (instance == null) {
			instance = new SettingProvider(context);
		}
		return instance;
	}

	/**
	 * Inserts a new row without checking whether the name already exists, unlike insert; the
	 * returned value is whatever SQLiteTemplate.insert gives back.
	 */
	public long insertFromRegister(SettingBean settingBean){
		long table_pointer = 0;
		
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("name", settingBean.getName());
		values.put("code", settingBean.getCode());
		values.put("data", settingBean.getData());
		values.put("uptime", settingBean.getUpdate());
		table_pointer = st.insert(DATABASE_TABLENAME, values);
		
		return table_pointer;
	}
	public long insert(SettingBean settingBean) {
		long table_pointer = 0;
		// Upsert on name: an existing name is updated, otherwise a row is inserted, so the
		// returned long is the update result in one branch and the insert result in the other.
		if(isExist(settingBean.getName())){
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			ContentValues values = new ContentValues();
			values.put("name", settingBean.getName());
			values.put("code", settingBean.getCode());
			values.put("data", settingBean.getData());
			values.put("uptime", settingBean.getUpdate());
			// Matches every row with this name whatever its code; with rows (x, a) and (x, b),
			// inserting a bean named x with code c rewrites both to code c.
			table_pointer = st.update(DATABASE_TABLENAME, values, "name=?", new String[]{String.valueOf(settingBean.getName())});
		}else{
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			ContentValues values = new ContentValues();
			values.put("name", settingBean.getName());
			values.put("code", settingBean.getCode());
			values.put("data", settingBean.getData());
			values.put("uptime", settingBean.getUpdate());
			table_pointer = st.insert(DATABASE_TABLENAME, values);
		}
		return table_pointer;
	}

	public void delete(int _id) throws Exception {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.deleteByCondition(DATABASE_TABLENAME, "_id=?", new String[] { String.valueOf(_id)});
	}

	/**
	 * Removes every row of the table, across all names and codes.
	 */
	public void deleteAll() throws Exception {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_ALL);
	}
	
	public Boolean isExist(String username){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.isExistsBySQL(SELECT_BY_USERNAME, new String[] { username });
	}
	
	public Boolean isExistNameAndCode(String name,String code){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// True only when one query finds a row where both name and code match.
		return st.isExistsBySQL(SELECT_BY_USERNAME_CODE, new String[] { name, code });
	}

	/**
	 * 根据_id更新设置的字段内容
	 * 
	 * @param _id
	 * @param bean
	 * @return 受影响的行数
	 */
	public int updateList(int _id, SettingBean bean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		int result = 0;
		// All four columns are written from the bean, so a null field is stored as null instead of
		// keeping the old value.
		ContentValues values = new ContentValues();
		values.put("name", bean.getName());
		values.put("code", bean.getCode());
		values.put("data", bean.getData());
		values.put("uptime", bean.getUpdate());
		result = st.update(DATABASE_TABLENAME, values, "_id=?",new String[] { String.valueOf(_id)});
		return result;
	}

	public int updateUserInfoByName(String name, SettingBean bean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		int result = 0;
		// The name argument selects the rows while the bean's own name is written into them, so a
		// different name in the bean renames the matched rows.
		ContentValues values = new ContentValues();
		values.put("name", bean.getName());
		values.put("code", bean.getCode());
		values.put("data", bean.getData());
		values.put("uptime", bean.getUpdate());

		// String.valueOf turns a null name into the text "null", which is then matched literally.
		result = st.update(DATABASE_TABLENAME, values, "name=?",
				new String[] { String.valueOf(name) });
		return result;
	}

	// 根据名字和Code查询设置数据
	public SettingBean getSettingByNameAndCode(String name, String code) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		// 查询出一条数据来
		SQLiteTemplate.RowMapper<SettingBean> rm = new SQLiteTemplate.RowMapper<SettingBean>() {
			// Copies each column by name into a fresh bean; the same mapping is repeated in the
			// three queries below, so a column change must be made in all four.
			public SettingBean mapRow(Cursor cursor, int rowNum) {
				SettingBean bean = new SettingBean();
				bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setCode(cursor.getString(cursor.getColumnIndex("code")));
				bean.setData(cursor.getString(cursor.getColumnIndex("data")));
				bean.setUpdate(cursor.getString(cursor.getColumnIndex("uptime")));
				return bean;
			}
		};
		SettingBean bean = st.queryForObject(rm, SELECT_BY_USERNAME_CODE, new String[]{ name, code });
		return bean;
	}

	// 根据_id查询设置数据
	public SettingBean getSettingByID(int _id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		// 查询出一条数据来
		SQLiteTemplate.RowMapper<SettingBean> rm = new SQLiteTemplate.RowMapper<SettingBean>() {
			public SettingBean mapRow(Cursor cursor, int rowNum) {
				SettingBean bean = new SettingBean();
				bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setCode(cursor.getString(cursor.getColumnIndex("code")));
				bean.setData(cursor.getString(cursor.getColumnIndex("data")));
				bean.setUpdate(cursor.getString(cursor.getColumnIndex("uptime")));
				return bean;
			}
		};
		SettingBean bean = st.queryForObject(rm, SELECT_BY_ID,new String[] { String.valueOf(_id) });
		return bean;
	}

	public List<SettingBean> getSettingBeanAll() throws Exception {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		
		SQLiteTemplate.RowMapper<SettingBean> rm = new SQLiteTemplate.RowMapper<SettingBean>() {
			public SettingBean mapRow(Cursor cursor, int rowNum) {
				SettingBean bean = new SettingBean();
				bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setCode(cursor.getString(cursor.getColumnIndex("code")));
				bean.setData(cursor.getString(cursor.getColumnIndex("data")));
				bean.setUpdate(cursor.getString(cursor.getColumnIndex("uptime")));
				return bean;
			}
		};

		// No arguments are passed since SELECT_ALL has no placeholder.
		List<SettingBean> itemlist = st.queryForList(rm, SELECT_ALL, null);
		return itemlist;
	}

	public List<SettingBean> getSettingByCodeBeanAll(String code) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

		SQLiteTemplate.RowMapper<SettingBean> rm = new SQLiteTemplate.RowMapper<SettingBean>() {
			public SettingBean mapRow(Cursor cursor, int rowNum) {
				SettingBean bean = new SettingBean();
				bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				bean.setName(cursor.getString(cursor.getColumnIndex("name")));
				bean.setCode(cursor.getString(cursor.getColumnIndex("code")));
				bean.setData(cursor.getString(cursor.getColumnIndex("data")));
				bean.setUpdate(cursor.getString(cursor.getColumnIndex("uptime")));
				return bean;
			}
		};

		// Returns rows with this code across every name.
		List<SettingBean> itemlist = st.queryForList(rm, SELECT_BY_CODE,new String[] { code });
		return itemlist;
	}
}
