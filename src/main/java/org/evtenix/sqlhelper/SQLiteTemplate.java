/*
 * Runs hand-written SQLite operations through a DBManager. Every call opens the database via
 * manager.openDatabase(), and each query hands its cursor back to manager.closeDatabase in a
 * finally block. Query results go through a RowMapper, one call per row, so each provider decides
 * how columns become objects. Writes return the platform's row id or row count directly.
 */
package org.evtenix.sqlhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写SQL的模板: 每次操作从DBManager取共享连接, 用完只关游标, 连接留给其它线程的provider继续使用.
 */
public class SQLiteTemplate
{
	/** 把游标当前行转成对象; 各provider按列名读取 */
	public interface RowMapper<T>
	{
		/**
		 * index is 0 for queryForObject and the cursor's 0-based row position for the list
		 * queries.
		 */
		T mapRow(Cursor cursor, int index);
	}

	private DBManager manager;

	private SQLiteTemplate(DBManager manager)
	{
		this.manager = manager;
	}

	/** isTransaction: every caller passes false, so operations run without a transaction of their own */
	public static SQLiteTemplate getInstance(DBManager manager, boolean isTransaction)
	{
		// Each call builds a new template around the given manager.
		return new SQLiteTemplate(manager);
	}

	private SQLiteDatabase open()
	{
		return manager.openDatabase();
	}

	private void close(Cursor cursor)
	{
		manager.closeDatabase(null, cursor);
	}

	/** 返回新行的rowid, 失败时-1 */
	public long insert(String table, ContentValues values)
	{
		return open().insert(table, null, values);
	}

	/** 返回修改的行数 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		return open().update(table, values, whereClause, whereArgs);
	}

	/** 返回删除的行数 */
	public int deleteByCondition(String table, String whereClause, String[] whereArgs)
	{
		return open().delete(table, whereClause, whereArgs);
	}

	public void execSQL(String sql)
	{
		open().execSQL(sql);
	}

	public boolean isExistsBySQL(String sql, String[] selectionArgs)
	{
		Cursor cursor = null;
		try
		{
			cursor = open().rawQuery(sql, selectionArgs);
			// True when the query returns at least one row; the row contents are not read.
			return cursor.getCount() > 0;
		} finally
		{
			close(cursor);
		}
	}

	/** 第一行, 没有时返回null */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args)
	{
		Cursor cursor = null;
		try
		{
			cursor = open().rawQuery(sql, args);
			// Any rows after the first are never read.
			return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
		} finally
		{
			close(cursor);
		}
	}

	/** 所有行, 没有时返回空列表 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] selectionArgs)
	{
		Cursor cursor = null;
		try
		{
			cursor = open().rawQuery(sql, selectionArgs);
			return mapAll(rowMapper, cursor);
		} finally
		{
			close(cursor);
		}
	}

	/** limit为"偏移,条数", 如"20,10" */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		Cursor cursor = null;
		try
		{
			cursor = open().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			return mapAll(rowMapper, cursor);
		} finally
		{
			close(cursor);
		}
	}

	private <T> List<T> mapAll(RowMapper<T> rowMapper, Cursor cursor)
	{
		List<T> list = new ArrayList<T>();
		// A fresh cursor sits before the first row, so the first moveToNext lands on row 0.
		while (cursor.moveToNext())
		{
			list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
		}
		return list;
	}
}
