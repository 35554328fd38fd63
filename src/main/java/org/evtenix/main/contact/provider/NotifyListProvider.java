/*
 * Stores notification rows in the tbnotifylist table of the per-user database and reads them back
 * as NotifyListBean objects: all at once, by type, by id, or ten at a time as pages. A single
 * shared instance holds the DBManager. Every method gets a SQLiteTemplate for it, then either
 * writes ContentValues or maps cursor rows with an anonymous RowMapper. The instance registers
 * with the application's observable and discards itself when notified, so the next getInstance
 * call opens the database for whatever user name is stored at that moment.
 */
package org.evtenix.main.contact.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.bean.NotifyListBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;

public class NotifyListProvider implements Observer
{
    /**
     * Shared instance. update sets it back to null so that the next getInstance call rebuilds it.
     */
    private static NotifyListProvider instance = null;

    public static final String DATABASE_TABLENAME = "tbnotifylist";

    private String SELECT_ALL          = "select * from " + DATABASE_TABLENAME;
    private String DELETE_ALL          = "delete from " + DATABASE_TABLENAME;
    private String DELETE_BY_ID        = DELETE_ALL + " where id = ?";
    /**
     * SELECT_BY_ID matches the id column that insert fills from the bean, whereas delete and
     * updateListById match the _id column.
     */
    private String SELECT_BY_ID        = SELECT_ALL + " where id = ?";
    private String SELECT_BY_TIME      = SELECT_ALL + " where time = ?";
    private String SELECT_BY_TYPE      = SELECT_ALL + " where type = ? ";

    private DBManager manager = null;

    private NotifyListProvider(Context context)
    {
        // The database is named after the logged-in user
        SharedPreferences shared = context.getSharedPreferences(
              "evtenix_sp", Context.MODE_PRIVATE);
        // A missing user name gives null, and that null is passed to DBManager unchanged.
        String userName = shared.getString("username", null);
        manager = DBManager.getInstance(context, userName);
    }

    /**
     * The instance is built once per logged-in user. Later calls reuse it, so its DBManager stays
     * bound to the user name read when it was built, until another user logs in.
     */
    public static NotifyListProvider getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NotifyListProvider(context);
            // Registration happens only when a new instance is built, so each instance is
            // registered once; update removes that registration again.
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Unregisters first so the discarded instance gets no further notifications, then clears
        // the field. The DBManager this object holds is not closed here.
        observable.deleteObserver(this);
        instance = null;
    }

    public void insert(NotifyListBean bean)
    {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Copies the four bean fields into columns of the same names; _id is not set here.
        ContentValues returnCV = new ContentValues();
        returnCV.put("id", bean.getId());
        returnCV.put("type", bean.getType());
        returnCV.put("content", bean.getContent());
        returnCV.put("time", bean.getTime());
        st.insert(DATABASE_TABLENAME, returnCV);
    }

    public void delete(int __id)
    {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Matches the _id column, not the id column that insert fills from the bean, so callers
        // must pass the row's _id.
        st.deleteByCondition(DATABASE_TABLENAME, "_id=?", new String[]{String.valueOf(__id)});
    }

    public void deleteAll()
    {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        st.execSQL(DELETE_ALL);
    }

    public int updateListById(int __id, NotifyListBean bean)
    {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues returnCV = new ContentValues();
        returnCV.put("id", bean.getId());
        returnCV.put("type", bean.getType());
        returnCV.put("content", bean.getContent());
        returnCV.put("time", bean.getTime());
        // Overwrites all four columns, id included, in the row whose _id equals __id, and returns
        // the count that SQLiteTemplate.update reports.
        return st.update(DATABASE_TABLENAME, returnCV, "_id=?", new String[]{String.valueOf(__id)});
    }

    public List<NotifyListBean> getNotifyListByPager(int pageNo, int type)
    {
        int pageSize = 10;

        // Row offset of the requested page; pages 0 and 1 both start at the first row
        int startPage = 0;
        if (pageNo == 1 || pageNo == 0)
        {
            startPage = 0;
        }
        else
        {
            // For example, pageNo 3 gives an offset of (3 - 1) * 10 = 20 and the limit string
            // "20,10", which SQLite reads as skip 20 rows and return up to 10.
            startPage = (pageNo - 1) * pageSize;
        }

        List<NotifyListBean> list = null;
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Only rows of the requested type are read, highest _id first, so page 1 holds the ten
        // rows with the largest _id values.
        list = st.queryForList(new SQLiteTemplate.RowMapper<NotifyListBean>()
        {
            @Override
            public NotifyListBean mapRow(Cursor cursor, int index)
            {
                NotifyListBean bean = new NotifyListBean();

                // The four columns read here must be present in the query result, because
                // getColumnIndex is looked up by name on every row.
                bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                bean.setTime(cursor.getString(cursor.getColumnIndex("time")));

                return bean;
            }
        }, DATABASE_TABLENAME, null, " type = ? ", new String[] {String.valueOf(type)},
           null, null, " _id desc ", startPage + "," + pageSize);

        return list;
    }

    public NotifyListBean getListByID(int __id)
    {
        NotifyListBean bean = null;
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        bean = st.queryForObject(new SQLiteTemplate.RowMapper<NotifyListBean>()
        {
            @Override
            public NotifyListBean mapRow(Cursor cursor, int index)
            {
                NotifyListBean bean = new NotifyListBean();

                bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                bean.setTime(cursor.getString(cursor.getColumnIndex("time")));

                return bean;
            }
        }, SELECT_BY_ID, new String[] { String.valueOf(__id) });

        return bean;
    }

    public List<NotifyListBean> getListByType(int type)
    {
        List<NotifyListBean> list = null;
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        list = st.queryForList(new SQLiteTemplate.RowMapper<NotifyListBean>()
        {
            @Override
            public NotifyListBean mapRow(Cursor cursor, int index)
            {
                NotifyListBean bean = new NotifyListBean();

                bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                bean.setTime(cursor.getString(cursor.getColumnIndex("time")));

                return bean;
            }
        }, SELECT_BY_TYPE, new String[] { String.valueOf(type) });

        return list;
    }

    public List<NotifyListBean> getListALL()
    {
        List<NotifyListBean> list = null;

        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        list = st.queryForList(new SQLiteTemplate.RowMapper<NotifyListBean>()
        {
            @Override
            public NotifyListBean mapRow(Cursor cursor, int index)
            {

                NotifyListBean bean = new NotifyListBean();

                bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
                bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                bean.setTime(cursor.getString(cursor.getColumnIndex("time")));

                return bean;
            }
        }, SELECT_ALL, null);

        return list;
    }

}
