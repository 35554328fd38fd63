/*
 * Manages the "new friends" records in the tbNewFreinds table of a per-user database, reached
 * through one lazily created instance. The database name is the username stored in the
 * "evtenix_sp" preferences at the first getInstance call. Writers add records singly, in a list,
 * or as a verification record that updates an existing friendid before falling back to inserting.
 * Readers return single records by friendid, phone number or friend name, or the whole table, each
 * mapped to a NewFreindsBean column by column. Every method gets a SQLiteTemplate for the shared
 * manager and runs one statement.
 */
package org.evtenix.main.contact.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.contact.bean.NewFreindsBean;
import org.yx.common.lib.core.utils.DateUtils;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;

/**
 * 新朋友栏目的接口
 */
public class NewFriendsProvider {

    /**
     * Built once per process. Because the database name is read only in the constructor, a later
     * change to the stored username does not switch this instance to another database.
     */
    private static NewFriendsProvider instance = null;
    private String DATABASE_TABLENAME = "tbNewFreinds";
    private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
    /**
     * Reuses the DELETE_ALL text as its prefix, so renaming the table in DATABASE_TABLENAME
     * updates every statement.
     */
    private String DELETE_BY_ID = DELETE_ALL + " where "
            + "friendid" + " = ?";
    private String DELETE_BY_FRIENDNAME = DELETE_ALL + " where "
            + "friendname" + " = ?";
    /**
     * Newest rows first by _id. The keyed selects below use the same order, so when several rows
     * share a key the highest _id comes first.
     */
    private String SELECT_ALL = "select * from " + DATABASE_TABLENAME + " ORDER BY " + "_id" + " DESC ";
    private String SELECT_BY_ID = "select * from " + DATABASE_TABLENAME
            + " where " + "friendid" + " = ?  ORDER BY " + "_id" + " DESC ";
    private String SELECT_BY_PHONE = "select * from " + DATABASE_TABLENAME
            + " where " + "phonenum" + " = ?  ORDER BY " + "_id" + " DESC ";
    private String SELECT_BY_FRIENDNAME = "select * from " + DATABASE_TABLENAME
            + " where " + "friendname" + " = ?  ORDER BY " + "_id" + " DESC ";
    /**
     * No parameters are bound. queryStatus passes null and only asks whether any row has status 3,
     * 0 or 5.
     */
    private String SELECT_BY_STATUS = "select * from "
            + DATABASE_TABLENAME
            + " where status = 3 or status = 0 or status = 5";

    private DBManager manager = null;

    private NewFriendsProvider(Context context) {
        // The stored username becomes the database name, so each account's new-friend records live
        // in a separate database.
        String databaseName = context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE).
                getString("username", null);
        manager = DBManager.getInstance(context, databaseName);
    }

    public static NewFriendsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new NewFriendsProvider(context);
        }
        return instance;
    }

    /**
     * 添加新的好友消息记录
     *
     * @param bean
     * @return
     */
    public long insertNewFriendsBean(NewFreindsBean bean) {
        // Writes the bean's status through getStatusValue, while the readers below load the column
        // back with setStatus.
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues values = new ContentValues();
        values.put("friendid", bean.getFriendid());
        values.put("phonenum", bean.getPhonenum());
        values.put("friendname", bean.getFriendname());
        values.put("realname", bean.getRealname());
        values.put("date", bean.getDate());
        values.put("description", bean.getDescription());
        values.put("status", bean.getStatusValue());
        return st.insert(DATABASE_TABLENAME, values);
    }

    /**
     * 批量添加新朋友数据，跳过手机号与phone相同的记录
     *
     * @param list
     * @param phone
     */
    public void insert(List<NewFreindsBean> list, String phone) {
        // Each qualifying bean is inserted separately, so no duplicate check runs and a row added
        // earlier in the loop stays even if a later insert fails.
        for (int i = 0; i < list.size(); i++) {
            NewFreindsBean bean = list.get(i);
            // equals is called on each bean's phone number, so it must be non-null. Entries
            // matching phone, such as the current user's own number, are skipped.
            if (!bean.getPhonenum().equals(phone)) {
                ContentValues values = new ContentValues();
                values.put("friendid", bean.getFriendid());
                values.put("phonenum", bean.getPhonenum());
                values.put("friendname", bean.getFriendname());
                values.put("realname", bean.getRealname());
                values.put("description", bean.getDescription());
                values.put("date", bean.getDate());
                values.put("status", bean.getStatusValue());
                SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
                st.insert(DATABASE_TABLENAME, values);
            }
        }
    }

    /**
     * 是否已存在记录
     *
     * @param phonenum
     * @return
     */
    public boolean isExists(String phonenum) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Matches on the exact phone number string.
        return st.isExistsBySQL(SELECT_BY_PHONE, new String[]{phonenum});
    }

    /**
     * 根据id判断是否已存在记录
     *
     * @param friendid
     * @return
     */
    public boolean isExistByFrienid(String friendid) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // friendid is an int in the bean, so callers pass its decimal text here, as
        // insertFriendVerify does.
        return st.isExistsBySQL(SELECT_BY_ID, new String[]{friendid});
    }

    /**
     * 判断是否有状态为3、0或5的记录
     *
     * @return
     */
    public boolean queryStatus() {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        return st.isExistsBySQL(SELECT_BY_STATUS, null);
    }

    /**
     * 添加好友验证消息的数据到新的朋友的消息列表里
     * 判断如果已存在，则更新
     *
     * @param bean
     * @return
     */
    public long insertFriendVerify(NewFreindsBean bean) {
        // An existing friendid is updated in place instead of gaining a second row.
        if (isExistByFrienid(String.valueOf(bean.getFriendid()))) {
            try {
                // On this path the result is the number of rows updated, not an insert result.
                return updateList(bean.getFriendid(), bean);
            } catch (Exception e) {
                // If the update throws, execution falls through and inserts a new row for the same
                // friendid.
                e.printStackTrace();
            }
        }
        // Reached when the friendid is new or the update failed. It writes the same columns as
        // insertNewFriendsBean.
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues values = new ContentValues();
        values.put("friendid", bean.getFriendid());
        values.put("phonenum", bean.getPhonenum());
        values.put("friendname", bean.getFriendname());
        values.put("realname", bean.getRealname());
        values.put("date", bean.getDate());
        values.put("description", bean.getDescription());
        values.put("status", bean.getStatusValue());
        return st.insert(DATABASE_TABLENAME, values);
    }


    /**
     * 根据friendid删除NewFriend对象在数据库中的数据
     *
     * @param friendid
     * @throws Exception
     */
    public void delete(int friendid) throws Exception {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Deletes every row with this friendid. The int is bound as text to match the placeholder.
        st.execSQL(DELETE_BY_ID, new String[]{String.valueOf(friendid)});
    }

    /**
     * 根据friendname删除NewFriend对象在数据库中的数据
     *
     * @param fiendname
     * @throws Exception
     */
    public void deleteByFriendName(String fiendname) throws Exception {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Deletes every row whose friendname matches exactly.
        st.execSQL(DELETE_BY_FRIENDNAME, new String[]{fiendname});
    }

    /**
     * 删除所有
     *
     * @throws Exception
     */
    public void deleteAll() throws Exception {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Clears the whole table in the current user's database only.
        st.execSQL(DELETE_ALL);
    }

    /**
     * 根据friendid更新新朋友列表中的消息
     *
     * @param friendid
     * @param bean
     * @throws Exception
     */
    public int updateList(int friendid, NewFreindsBean bean) throws Exception {

        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues values = new ContentValues();
        // friendid is the lookup key and is not rewritten. Every other field is overwritten with
        // the bean's values, including nulls.
        values.put("friendname", bean.getFriendname());
        values.put("realname", bean.getRealname());
        values.put("description", bean.getDescription());
        values.put("phonenum", bean.getPhonenum());
        values.put("date", bean.getDate());
        values.put("status", bean.getStatusValue());
        return st.update(DATABASE_TABLENAME, values, "friendid"
                + "=?", new String[]{String.valueOf(friendid)});

    }

    /**
     * 更新status状态和日期
     *
     * @param friendid
     * @param status
     * @throws Exception
     */
    public int updateStatusByFriendid(int friendid, int status)
            throws Exception {

        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Changing the status also refreshes date with DateUtils' current value, so the record
        // reads as newly changed.
        values.put("date", DateUtils.getDate());
        return st.update(DATABASE_TABLENAME, values, "friendid"
                + "=?", new String[]{String.valueOf(friendid)});

    }

    /**
     * 根据friendid查询信息
     *
     * @param friendid
     * @return
     * @throws Exception
     */
    public NewFreindsBean getContact(int friendid) throws Exception {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Maps the first row SELECT_BY_ID returns, so with duplicate friendids the newest _id is
        // used.
        return st.queryForObject(new SQLiteTemplate.RowMapper<NewFreindsBean>() {
            public NewFreindsBean mapRow(Cursor cursor, int index) {
                NewFreindsBean bean = new NewFreindsBean();
                bean.setFriendid(cursor.getInt(cursor
                        .getColumnIndex("friendid")));
                bean.setFriendname(cursor.getString(cursor
                        .getColumnIndex("friendname")));
                bean.setRealname(cursor.getString(cursor
                        .getColumnIndex("realname")));
                bean.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                bean.setStatus(cursor.getInt(cursor
                        .getColumnIndex("status")));
                bean.setDate(cursor.getString(cursor
                        .getColumnIndex("date")));
                bean.setPhonenum(cursor.getString(cursor
                        .getColumnIndex("phonenum")));
                return bean;
            }
        }, SELECT_BY_ID, new String[]{String.valueOf(friendid)});
    }

    /**
     * 根据phonenum查询信息
     *
     * @param phoneNum
     * @return
     * @throws Exception
     */
    public NewFreindsBean getContact(String phoneNum) throws Exception {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Same mapping as the friendid lookup, keyed instead on the exact phone number.
        return st.queryForObject(new SQLiteTemplate.RowMapper<NewFreindsBean>() {
            public NewFreindsBean mapRow(Cursor cursor, int index) {
                NewFreindsBean bean = new NewFreindsBean();
                bean.setFriendid(cursor.getInt(cursor
                        .getColumnIndex("friendid")));
                bean.setFriendname(cursor.getString(cursor
                        .getColumnIndex("friendname")));
                bean.setRealname(cursor.getString(cursor
                        .getColumnIndex("realname")));
                bean.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                bean.setStatus(cursor.getInt(cursor
                        .getColumnIndex("status")));
                bean.setDate(cursor.getString(cursor
                        .getColumnIndex("date")));
                bean.setPhonenum(cursor.getString(cursor
                        .getColumnIndex("phonenum")));
                return bean;
            }
        }, SELECT_BY_PHONE, new String[]{phoneNum});
    }

    /**
     * 根据friendName查询信息
     *
     * @param friendname
     * @return
     * @throws Exception
     */
    public NewFreindsBean getContactByFriendName(String friendname) throws Exception {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Same mapping again, keyed on friendname. With several matches the row with the highest
        // _id comes first.
        return st.queryForObject(new SQLiteTemplate.RowMapper<NewFreindsBean>() {
            public NewFreindsBean mapRow(Cursor cursor, int index) {
                NewFreindsBean bean = new NewFreindsBean();
                bean.setFriendid(cursor.getInt(cursor
                        .getColumnIndex("friendid")));
                bean.setFriendname(cursor.getString(cursor
                        .getColumnIndex("friendname")));
                bean.setRealname(cursor.getString(cursor
                        .getColumnIndex("realname")));
                bean.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                bean.setStatus(cursor.getInt(cursor
                        .getColumnIndex("status")));
                bean.setDate(cursor.getString(cursor
                        .getColumnIndex("date")));
                bean.setPhonenum(cursor.getString(cursor
                        .getColumnIndex("phonenum")));
                return bean;
            }
        }, SELECT_BY_FRIENDNAME, new String[]{friendname});
    }

    /**
     * 查询所有新朋友记录
     *
     * @return
     */
    public List<NewFreindsBean> getContactListAll() {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Returns every record mapped like the single lookups, newest _id first as ordered by
        // SELECT_ALL.
        return st.queryForList(new SQLiteTemplate.RowMapper<NewFreindsBean>() {
            public NewFreindsBean mapRow(Cursor cursor, int index) {
                NewFreindsBean bean = new NewFreindsBean();
                bean.setFriendid(cursor.getInt(cursor
                        .getColumnIndex("friendid")));
                bean.setFriendname(cursor.getString(cursor
                        .getColumnIndex("friendname")));
                bean.setRealname(cursor.getString(cursor
                        .getColumnIndex("realname")));
                bean.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                bean.setStatus(cursor.getInt(cursor
                        .getColumnIndex("status")));
                bean.setDate(cursor.getString(cursor
                        .getColumnIndex("date")));
                bean.setPhonenum(cursor.getString(cursor
                        .getColumnIndex("phonenum")));
                return bean;
            }
        }, SELECT_ALL, null);
    }


}
