/*
 * Creates and migrates an app-private SQLite database from SQL scripts stored under the schema
 * asset folder. getInstance keeps one helper per database name. On first creation onCreate runs
 * ys.sql, and when the stored version is below the requested one onUpgrade runs one step script
 * per version. Both read their scripts through executeAssetsSQL.
 */
package org.evtenix.sqlhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class CustomHelper extends SQLiteOpenHelper
{

	private static CustomHelper INSTANCE = null;
	private Context context;

	private CustomHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		this.context = context;
	}

	public static synchronized CustomHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		// One helper serves one database name, so a call with another user's name opens that
		// user's database; otherwise later arguments are ignored.
		if (INSTANCE == null || !TextUtils.equals(INSTANCE.getDatabaseName(), name))
		{
			INSTANCE = new CustomHelper(context, name, factory, version);
		}
		return INSTANCE;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		executeAssetsSQL(db, "ys.sql");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(newVersion > oldVersion)
		{
			int changeCnt = newVersion - oldVersion;
			for(int i = 0;i < changeCnt;i++)
			{
				// Step scripts are named by the version pair they move between: going from 3 to 6
				// runs ys[3_4].sql, ys[4_5].sql and ys[5_6].sql in that order, so each script can
				// rely on the one before it.
				String schemaName = "ys["+(oldVersion + i)+"_"+(oldVersion + i + 1)+"].sql";
				executeAssetsSQL(db, schemaName);
			}
		}
	}

	// Runs the statements of an asset script, one per ';'-terminated line group
	private void executeAssetsSQL(SQLiteDatabase db,String schemaName)
	{
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(context.getAssets().open("schema" + File.separator + schemaName)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = br.readLine()) != null)
			{
				buffer.append(line);
				// Lines are joined with no separator until one ends in ';', so "CREATE TABLE t ("
				// then "id INTEGER);" runs as "CREATE TABLE t (id INTEGER)"; every semicolon in
				// the group is stripped, and trailing lines without one never run.
				if (line.trim().endsWith(";"))
				{
					db.execSQL(buffer.toString().replace(";", ""));
					buffer = new StringBuilder();
				}
			}
		} catch (IOException e)
		{
			// A missing or unreadable script is only logged, and creation or upgrade carries on
			// without its statements.
			Log.e("db-error", e.toString());
		} finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				} catch (IOException e)
				{
					Log.e("db-error", e.toString());
				}
			}
		}
		
	}
	
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}

}
