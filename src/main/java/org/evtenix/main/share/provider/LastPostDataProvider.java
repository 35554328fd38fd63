/*
 * Stores the latest posted data for each code in the tbLastPostData table of a per-user database
 * and reads it back as LastDataBean objects. A single shared instance holds the DBManager chosen
 * when it is built, and every method fetches an SQLiteTemplate from that manager, so callers go
 * through a getInsatance method first. Writes key rows on the code column: insert updates the row
 * for an existing code or adds a new one, while updateList and delete(int) work on _id. The three
 * read methods share the same by-name mapping from cursor columns to bean fields.
 */
package org.evtenix.main.share.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.share.bean.LastDataBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;

public class LastPostDataProvider {
	/**
	 * Single process-wide instance, created by whichever getInsatance overload runs first and
	 * reused after that.
	 */
	private static LastPostDataProvider instance = null;
	private String DATABASE_TABLENAME = "tbLastPostData";
	private String DELETE_BY_ID = "delete from " + DATABASE_TABLENAME + " where _id = ?";
	private String DELETE_BY_CODE = "delete from " + DATABASE_TABLENAME + " where code = ?";
	private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
	/**
	 * Column list shared by SELECT_BY_ID, SELECT_BY_CODE and the list query; the row mappers read
	 * exactly these five names.
	 */
	private String SELECT_ALL = "select _id,name,code,data,time from " + DATABASE_TABLENAME;
	private String SELECT_BY_ID = SELECT_ALL + " where _id = ?";
	private String SELECT_BY_CODE = SELECT_ALL + " where code = ?";

	private DBManager manager;

	private LastPostDataProvider(Context context) {
		// The database is picked by the username saved in the evtenix_sp preferences; if no
		// username is stored, null is passed on to DBManager.
		SharedPreferences preferences = context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		String spname = preferences.getString("username", null);
		manager = DBManager.getInstance(context, spname);
	}

	private LastPostDataProvider(Context context, String spname) {
		manager = DBManager.getInstance(context, spname);
	}

	/**
	 * Once an instance exists, later calls return it unchanged, so passing a different context has
	 * no effect.
	 */
	public static LastPostDataProvider getInsatance(Context context) {
		if (instance == null) {
			instance = new LastPostDataProvider(context);
		}
		return instance;
	}

	/**
	 * The spname argument is used only when no instance exists yet; if the other overload ran
	 * first, this returns the instance bound to the stored username.
	 */
	public static LastPostDataProvider getInsatance(Context context, String spname) {
		if (instance == null) {
			instance = new LastPostDataProvider(context, spname);
		}
		return instance;
	}

	public long insert(LastDataBean bean) {

		// Takes the result of template.update when the code already exists and of template.insert
		// otherwise, so what the number means depends on which branch ran.
		long insertId = 0;
		// Keeps one row per code for writes made here: a second insert with code "A" overwrites
		// the name, data and time of the first row instead of adding a new row.
		if (isExist(bean.getCode())) {
			SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
			ContentValues contentValues = new ContentValues();
			contentValues.put("name", bean.getName());
			contentValues.put("code", bean.getCode());
			contentValues.put("data", bean.getData());
			contentValues.put("time", bean.getTime());
			// Every row with this code is updated, and the code column is rewritten with the same
			// value.
			insertId = template.update(DATABASE_TABLENAME, contentValues, "code=?", new String[] { bean.getCode() });
		} else {
			SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
			ContentValues contentValues = new ContentValues();
			contentValues.put("name", bean.getName());
			contentValues.put("code", bean.getCode());
			contentValues.put("data", bean.getData());
			contentValues.put("time", bean.getTime());
			insertId = template.insert(DATABASE_TABLENAME, contentValues);
		}
		return insertId;
	}

	public boolean isExist(String code) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The trailing empty string adds nothing, so the query text matches SELECT_BY_CODE.
		return st.isExistsBySQL(SELECT_ALL + " where code = ? " + "", new String[] { code });
	}

	public void delete(int _id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_BY_ID, new String[] { String.valueOf(_id) });
	}

	public void delete(String code) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_BY_CODE, new String[] { code });
	}

	public void deleteAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_ALL);
	}

	/**
	 * Overwrites all four data columns of the row with this _id, including code; unlike insert, it
	 * does not check whether another row already holds the new code.
	 */
	public int updateList(int _id, LastDataBean bean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		int insertId = 0;
		ContentValues values = new ContentValues();
		values.put("name", bean.getName());
		values.put("code", bean.getCode());
		values.put("data", bean.getData());
		values.put("time", bean.getTime());
		insertId = st.update(DATABASE_TABLENAME, values, "_id=?", new String[] { String.valueOf(_id) });
		return insertId;
	}

	public LastDataBean getLastDataBeanByID(int _id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The mapper reads columns by name, so it depends on SELECT_BY_ID listing _id, name, code,
		// data and time.
		return st.queryForObject(new SQLiteTemplate.RowMapper<LastDataBean>() {

			@Override
			public LastDataBean mapRow(Cursor cursor, int rowNum) {
				LastDataBean entity = new LastDataBean();
				entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				entity.setData(cursor.getString(cursor.getColumnIndex("data")));
				entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
				return entity;
			}
		}, SELECT_BY_ID, new String[] { String.valueOf(_id) });
	}

	public LastDataBean getLastDataBeanByCode(String code) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Looks the row up by code, which insert keeps to one row per code, rather than by _id.
		return st.queryForObject(new SQLiteTemplate.RowMapper<LastDataBean>() {

			@Override
			public LastDataBean mapRow(Cursor cursor, int rowNum) {
				LastDataBean entity = new LastDataBean();
				entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				entity.setData(cursor.getString(cursor.getColumnIndex("data")));
				entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
				return entity;
			}
		}, SELECT_BY_CODE, new String[] { code });
	}

	/**
	 * 获取所有数据 list
	 */
	public List<LastDataBean> getLastDataBeanListAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// No selection arguments are passed because SELECT_ALL has no placeholders, and there is
		// no ORDER BY, so rows come back in SQLite's order.
		return st.queryForList(new SQLiteTemplate.RowMapper<LastDataBean>() {

			@Override
			public LastDataBean mapRow(Cursor cursor, int rowNum) {
				LastDataBean entity = new LastDataBean();
				entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				entity.setData(cursor.getString(cursor.getColumnIndex("data")));
				entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
				return entity;
			}
		}, SELECT_ALL, null);
	}

}
