/*
 * Keeps rows in the tbPrefer table of the per-user database and converts them to and from
 * PreferBean objects with sixteen columns. A single lazily built instance holds the DBManager.
 * Every method gets a SQLiteTemplate for it before writing ContentValues or mapping cursor rows.
 * Rows can be added one at a time or replaced wholesale from a list, removed by preferid or all
 * together, and read back in full, filtered by cid, or singly by preferid. Both list queries
 * return the highest _id first.
 */
package org.evtenix.main.contact.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.share.bean.PreferBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;

public class PreferProvider
{
    /**
     * Built on first use. The field is private and this class never sets it back to null, so the
     * DBManager stays bound to the user name read on that first call.
     */
    private static PreferProvider instance = null;

    private String DATABASE_TABLENAME = "tbPrefer";

    private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
    private String DELETE_BY_ID = DELETE_ALL + " where preferid = ?";
    /**
     * Both list queries sort by _id descending. The preferid lookup has no ORDER BY, so when
     * several rows share a preferid, their order is not fixed.
     */
    private String SELECT_ALL = "select * from " + DATABASE_TABLENAME + " ORDER BY _id DESC ";
    private String SELECT_BY_PREFERID = "select * from " + DATABASE_TABLENAME + " where preferid = ?";
    private String SELECT_BY_CID = "select * from " + DATABASE_TABLENAME + " where cid = ? ORDER BY _id DESC ";

    private DBManager manager = null;

    private PreferProvider(Context context)
    {
        // The database is named after the logged-in user
        SharedPreferences shared = context.getSharedPreferences(
              "evtenix_sp", Context.MODE_PRIVATE);
        // A missing user name gives null, and that null is passed to DBManager unchanged.
        String userName = shared.getString("username", null);
        manager = DBManager.getInstance(context, userName);
    }

    public static PreferProvider getInstance(Context context)
    {
        if (null == instance)
        {
            instance = new PreferProvider(context);
        }
        return instance;
    }

    public long insert(PreferBean bean)
    {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues returnCV = new ContentValues();
        // preferid is the key used by isExists, delete and getPreferBeanByPreferid. insert does
        // not check it, so inserting the same preferid twice stores two rows unless the table
        // schema rejects the second.
        returnCV.put("preferid", bean.getPreferid());
        returnCV.put("cid", bean.getCid());
        returnCV.put("sellerid", bean.getSellerid());
        returnCV.put("sellername", bean.getSellername());
        returnCV.put("prefername", bean.getPrefername());
        returnCV.put("prefertitle", bean.getPrefertitle());
        returnCV.put("description", bean.getDescription());
        returnCV.put("starttime", bean.getStarttime());
        returnCV.put("endtime", bean.getEndtime());
        returnCV.put("address", bean.getAddress());
        returnCV.put("agreeterms", bean.getAgreeterms());
        returnCV.put("price", bean.getPrice());
        returnCV.put("rate", bean.getRate());
        returnCV.put("discount", bean.getDiscount());
        returnCV.put("maxicode", bean.getMaxicode());
        returnCV.put("region_id", bean.getRegion_id());
        // Returns the value that SQLiteTemplate.insert reports for this write.
        return st.insert(DATABASE_TABLENAME, returnCV);
    }

    /**
     * Checks whether a row with the given preferid exists.
     */
    public boolean isExists(String cooperid)
    {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

        // The argument is bound to the preferid placeholder, and the answer comes from
        // isExistsBySQL running that lookup.
        return st.isExistsBySQL(SELECT_BY_PREFERID, new String[] { cooperid });
    }

    /**
     * Replaces all stored rows with the given list.
     */
    public void insert(List<PreferBean> list)
    {
        try
        {
            // If clearing fails, the exception is only printed and the loop still runs, so the new
            // rows are added on top of the old ones.
            this.deleteAll();
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
        // A null list throws at list.size() after the table has already been cleared. An empty
        // list simply leaves the table empty.
        for (int i = 0; i < list.size(); i++)
        {
            PreferBean bean = list.get(i);

            // The column mapping repeats the one in insert(PreferBean), so a new column has to be
            // added in both places and in each row mapper.
            SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
            ContentValues returnCV = new ContentValues();
            returnCV.put("preferid", bean.getPreferid());
            returnCV.put("cid", bean.getCid());
            returnCV.put("sellerid", bean.getSellerid());
            returnCV.put("sellername", bean.getSellername());
            returnCV.put("prefername", bean.getPrefername());
            returnCV.put("prefertitle", bean.getPrefertitle());
            returnCV.put("description", bean.getDescription());
            returnCV.put("starttime", bean.getStarttime());
            returnCV.put("endtime", bean.getEndtime());
            returnCV.put("address", bean.getAddress());
            returnCV.put("agreeterms", bean.getAgreeterms());
            returnCV.put("price", bean.getPrice());
            returnCV.put("rate", bean.getRate());
            returnCV.put("discount", bean.getDiscount());
            returnCV.put("maxicode", bean.getMaxicode());
            returnCV.put("region_id", bean.getRegion_id());
            st.insert(DATABASE_TABLENAME, returnCV);
        }
    }

    /**
     * Deletes the row whose preferid is agreementid. A null agreementid goes through
     * String.valueOf(Object) and is bound as the text "null".
     */
    public void delete(Integer agreementid) throws Exception
    {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Errors from execSQL reach the caller through the throws clause, unlike in insert(List),
        // where deleteAll failures are only printed.
        st.execSQL(DELETE_BY_ID, new String[] {String.valueOf(agreementid)});
    }

    public void deleteAll() throws Exception
    {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Takes no parameters and removes every row; insert(List) relies on this to make the list
        // a full replacement.
        st.execSQL(DELETE_ALL);
    }

    public List<PreferBean> getAllList()
    {
        List<PreferBean> list = null;
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Returns every row, highest _id first. preferid, cid and sellerid are read as int and the
        // remaining thirteen columns as strings.
        list = st.queryForList(new SQLiteTemplate.RowMapper<PreferBean>()
        {
            @Override
            public PreferBean mapRow(Cursor cursor, int index)
            {
                PreferBean bean = new PreferBean();
                // Each column name must be present in the select * result. getInt on a stored text
                // value that is not a number yields 0 under SQLite's conversion rules.
                bean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
                bean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                bean.setSellerid(cursor.getInt(cursor.getColumnIndex("sellerid")));
                bean.setSellername(cursor.getString(cursor.getColumnIndex("sellername")));
                bean.setPrefername(cursor.getString(cursor.getColumnIndex("prefername")));
                bean.setPrefertitle(cursor.getString(cursor.getColumnIndex("prefertitle")));
                bean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                bean.setStarttime(cursor.getString(cursor.getColumnIndex("starttime")));
                bean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
                bean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                bean.setAgreeterms(cursor.getString(cursor.getColumnIndex("agreeterms")));
                bean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                bean.setRate(cursor.getString(cursor.getColumnIndex("rate")));
                bean.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
                bean.setMaxicode(cursor.getString(cursor.getColumnIndex("maxicode")));
                bean.setRegion_id(cursor.getString(cursor.getColumnIndex("region_id")));
                return bean;
            }
        }, SELECT_ALL, null);

        return list;
    }

    public List<PreferBean> getListByCid(String cid)
    {
        List<PreferBean> list = null;
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        list = st.queryForList(new SQLiteTemplate.RowMapper<PreferBean>()
        {
            @Override
            public PreferBean mapRow(Cursor cursor, int index)
            {
                PreferBean bean = new PreferBean();
                bean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
                bean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                bean.setSellerid(cursor.getInt(cursor.getColumnIndex("sellerid")));
                bean.setSellername(cursor.getString(cursor.getColumnIndex("sellername")));
                bean.setPrefername(cursor.getString(cursor.getColumnIndex("prefername")));
                bean.setPrefertitle(cursor.getString(cursor.getColumnIndex("prefertitle")));
                bean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                bean.setStarttime(cursor.getString(cursor.getColumnIndex("starttime")));
                bean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
                bean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                bean.setAgreeterms(cursor.getString(cursor.getColumnIndex("agreeterms")));
                bean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                bean.setRate(cursor.getString(cursor.getColumnIndex("rate")));
                bean.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
                bean.setMaxicode(cursor.getString(cursor.getColumnIndex("maxicode")));
                bean.setRegion_id(cursor.getString(cursor.getColumnIndex("region_id")));
                return bean;
            }
        }, SELECT_BY_CID, new String[] { cid });

        return list;
    }

    public PreferBean getPreferBeanByPreferid(int preferid)
    {
        PreferBean bean = null;
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        bean = st.queryForObject(new SQLiteTemplate.RowMapper<PreferBean>()
        {
            @Override
            public PreferBean mapRow(Cursor cursor, int index)
            {
                PreferBean bean = new PreferBean();

                bean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
                bean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
                bean.setSellerid(cursor.getInt(cursor.getColumnIndex("sellerid")));
                bean.setSellername(cursor.getString(cursor.getColumnIndex("sellername")));
                bean.setPrefername(cursor.getString(cursor.getColumnIndex("prefername")));
                bean.setPrefertitle(cursor.getString(cursor.getColumnIndex("prefertitle")));
                bean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                bean.setStarttime(cursor.getString(cursor.getColumnIndex("starttime")));
                bean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
                bean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                bean.setAgreeterms(cursor.getString(cursor.getColumnIndex("agreeterms")));
                bean.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                bean.setRate(cursor.getString(cursor.getColumnIndex("rate")));
                bean.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
                bean.setMaxicode(cursor.getString(cursor.getColumnIndex("maxicode")));
                bean.setRegion_id(cursor.getString(cursor.getColumnIndex("region_id")));
                return bean;
            }
        }, SELECT_BY_PREFERID, new String[] { String.valueOf(preferid) });

        return bean;
    }
}
