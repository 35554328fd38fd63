/*
 * Hands out a writable database for a named database by delegating to CustomHelper's shared
 * helper. Each openDatabase call is meant to be paired with closeDatabase, which closes the
 * database and then an optional cursor; either argument may be null.
 */
package org.evtenix.sqlhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager
{
	private Context mContext = null;
	private String databaseName;

	private DBManager(Context context, String databaseName)
	{
		mContext = context;
		this.databaseName = databaseName;
	}
	/**
	 * Each call builds a new manager, so only the helper behind it is shared.
	 */
	public static DBManager getInstance(Context context, String databaseName)
	{
		DBManager instance = new DBManager(context, databaseName);
		return instance;
	}

	public synchronized void closeDatabase(SQLiteDatabase mSQLiteDatabase, Cursor mCursor)
	{
		if (mSQLiteDatabase != null)
		{
			mSQLiteDatabase.close();
		}
		if (mCursor != null)
		{
			mCursor.close();
		}
	}

	public synchronized SQLiteDatabase openDatabase()
	{
		SQLiteDatabase mSQLiteDatabase = this.getDatabaseHelper().getWritableDatabase();
		return mSQLiteDatabase;
	}
	
	public CustomHelper getDatabaseHelper()
	{
		// The version is fixed at 6. A name other than the open helper's opens that database.
		CustomHelper customHelper = CustomHelper.getInstance(mContext, databaseName, null, 6);
		return customHelper;
	}

}
