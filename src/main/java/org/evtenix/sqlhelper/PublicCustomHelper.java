/*
 * Creates and migrates a second SQLite database from the asset scripts public.sql and
 * public[old_new].sql under schema/. One helper is kept for the whole process: the first
 * getInstance call fixes its name and version. Later calls only refresh the static context that
 * executeAssetsSQL uses to open the assets.
 */
package org.evtenix.sqlhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PublicCustomHelper extends SQLiteOpenHelper
{

	private static PublicCustomHelper instance = null;
	private static Context context;

	public static synchronized PublicCustomHelper getInstance(Context context1, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		context = context1;
		if (instance == null)
		{
			instance = new PublicCustomHelper(context, name, factory, version);
		}
		return instance;
	}

	private PublicCustomHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		PublicCustomHelper.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		executeAssetsSQL(db, "public.sql");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(newVersion > oldVersion)
		{
			int changeCnt = newVersion - oldVersion;
			for(int i = 0;i < changeCnt;i++)
			{
				// Going from version 4 to 6 runs public[4_5].sql and then public[5_6].sql.
				String schemaName = "public["+(oldVersion + i)+"_"+(oldVersion + i + 1)+"].sql";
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
			br = new BufferedReader(new InputStreamReader(context.getAssets().open("schema/" + schemaName)));
			String line;
			String buffer = "";
			while ((line = br.readLine()) != null)
			{
				// Lines are concatenated with no separator until one ends in ';'. The joined text
				// then runs with all semicolons removed, and trailing lines without a semicolon
				// are never executed.
				buffer = buffer + line;
				if (line.trim().endsWith(";"))
				{
					db.execSQL(buffer.toString().replace(";", ""));
					buffer = "";
				}
			}
		} catch (IOException e)
		{
			// An I/O failure is only logged, so creation or upgrade goes on without the rest of
			// the script.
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
