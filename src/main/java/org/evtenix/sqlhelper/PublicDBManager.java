/*
 * Opens and closes the public database through PublicCustomHelper's single helper, always
 * requesting version 6. Each getInstance call creates a new manager.
 */
package org.evtenix.sqlhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PublicDBManager
{
	private Context mContext = null;
	private String databaseName;

	private PublicDBManager(Context context, String databaseName)
	{
		mContext = context;
		this.databaseName = databaseName;
	}

	public static PublicDBManager getInstance(Context context, String databaseName)
	{
		PublicDBManager instance = new PublicDBManager(context, databaseName);
		return instance;
	}

	/**
	 * Either argument may be null, and the database is closed before the cursor.
	 */
	public synchronized void closeDatabase(SQLiteDatabase db, Cursor cursor)
	{
		if (db != null)
		{
			db.close();
		}
		if (cursor != null)
		{
			cursor.close();
		}
	}

	public synchronized SQLiteDatabase openDatabase()
	{
		SQLiteDatabase db = this.getDatabaseHelper().getWritableDatabase();
		return db;
	}

	public PublicCustomHelper getDatabaseHelper()
	{
		// The name given here takes effect only if no helper exists yet; otherwise the first name
		// stays.
		PublicCustomHelper customHelper = PublicCustomHelper.getInstance(mContext, databaseName, null, 6);
		return customHelper;
	}

}
