/*
 * Records which commend ids have been marked read in the tbCommendRead table of the per-user
 * database named by the stored username. One shared instance, built on the first getInstance call,
 * holds the DBManager. insert adds an id with its read flag, isExists checks for an id, and
 * deleteAll empties the table.
 */
package org.evtenix.main.share.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import org.evtenix.main.share.bean.CommendBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;

public class ReadCommendProvider {
	private static ReadCommendProvider instance = null;
	private DBManager manager = null;
	private String DATABASE_TABLENAME = "tbCommendRead";
	private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
	private String SELECT_BY_COMMENDID = "select * from " + DATABASE_TABLENAME + " where commendid = ?";

	private ReadCommendProvider(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		String spname = preferences.getString("username", null);
		manager = DBManager.getInstance(context, spname);
	}

	public static ReadCommendProvider getInstance(Context context) {
		if (instance == null) {
			instance = new ReadCommendProvider(context);

		}
		return instance;
	}

	/**
	 * No existence check is made here, so callers that want one row per id call isExists first.
	 */
	public long insert(CommendBean bean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("commendid", bean.getId());
		values.put("readed", bean.getReaded());
		return st.insert(DATABASE_TABLENAME, values);
	}

	public void deleteAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_ALL);
	}

	public boolean isExists(Integer commendid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// String.valueOf turns the Integer into text, so a null id becomes the string "null".
		return st.isExistsBySQL(SELECT_BY_COMMENDID, new String[] { String.valueOf(commendid) });
	}
}
