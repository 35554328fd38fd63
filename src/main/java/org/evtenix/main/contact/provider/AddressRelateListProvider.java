/*
 * Keeps the logged-in user's contact relation rows in one SQLite table and reads them back as
 * AddressRelateList beans. Each row holds a name, a phone number, a relation status and the ispass
 * and issame flags. A lazily built singleton holds the DBManager and registers itself with the
 * application's observable; when notified, it unregisters and clears the static reference. Every
 * method gets a SQLiteTemplate over that manager, and all four readers copy the same six columns
 * into beans. Writes keyed by phone number change every row holding that number.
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
import org.evtenix.main.contact.bean.AddressRelateList;
import org.evtenix.main.contact.bean.NewFreindsBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;
import org.evtenix.sqlhelper.SQLiteTemplate.RowMapper;

public class AddressRelateListProvider implements Observer {

	/**
	 * Null until the first getInstance call and again after update runs; getInstance tests it to
	 * decide whether to build and register a new provider.
	 */
	private static AddressRelateListProvider instance = null;

	/**
	 * Instance field initializers run in textual order, so the table name must stay above the SQL
	 * strings built from it; moved below them, they would read "delete from null" and the like.
	 */
	private String DATABASE_TABLENAME = "tbAddressRelateList";
	private String DELETE_ALL = "delete from "+DATABASE_TABLENAME;
	private String SELECT_ALL = "select * from " + DATABASE_TABLENAME;
	private String SELECT_BY_ID = SELECT_ALL + " where _id = ?";
	private String SELECT_BY_PHONE = SELECT_ALL + " where phonenum = ?";
	private String SELECT_BY_STATUS = SELECT_ALL + " where relatestatus = ?";
	/**
	 * Two placeholders, bound in order as ispass then issame by getAddressSameList.
	 */
	private String SELECT_BY_ISSAME = SELECT_ALL + " where ispass = ? and issame = ?";

	private DBManager manager = null;

	/**
	 * The database is chosen from the username stored at the time of construction; later calls
	 * reuse that same database until another user logs in.
	 */
	private AddressRelateListProvider(Context context) {
		// each logged-in user has a database named after the username
		SharedPreferences share = context.getSharedPreferences(
				"evtenix_sp", Context.MODE_PRIVATE);
		// Null when no username is stored; it is passed on to DBManager unchanged.
		String username = share.getString("username", null);
		manager = DBManager.getInstance(context, username);
	}

	/**
	 * The first caller's context creates the shared instance; contexts passed later are ignored.
	 * Another user's login drops it, and the next call opens that user's database.
	 */
	public static AddressRelateListProvider getInstance(Context context) {
		// Registration happens only when a new instance is built, so the observable holds one
		// registration per instance.
		if (instance == null) {
			instance = new AddressRelateListProvider(context);
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the static reference is cleared; callers still holding the old provider keep using
		// its original manager.
		observable.deleteObserver(this);
		instance = null;
	}

	public void insert(AddressRelateList bean,String myPhonenum) {
		// Rows for the caller's own number are skipped: with myPhonenum "555" and a bean phone of
		// "555", nothing is written. A null bean phone throws here. No isExists check is made, so
		// repeated calls with one number add repeated rows, and _id is never put.
		if(!bean.getPhonenum().equals(myPhonenum)){
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			ContentValues values = new ContentValues();
			values.put("realname", bean.getRealname());
			values.put("phonenum", bean.getPhonenum());
			values.put("relatestatus", bean.getRelatestatusValue());
			values.put("ispass", bean.getIspass());
			values.put("issame", bean.getIsSame());
			st.insert(DATABASE_TABLENAME, values);
		}
	}
	
	public boolean isExists(String PhoneNum){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Asks the template whether the phone-number select matches any row.
		return st.isExistsBySQL(SELECT_BY_PHONE, new String[]{PhoneNum});
	}

	public void delete(int _id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.deleteByCondition(DATABASE_TABLENAME, "_id=?",new String[] { String.valueOf(_id) });
	}
	public void deleteByPhonenum(String phonenum){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.deleteByCondition(DATABASE_TABLENAME, "phonenum=?",new String[] {  phonenum });
	}
	public void deleteAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Removes every row but leaves the table in place.
		st.execSQL(DELETE_ALL);
	}

	/**
	 * The row is picked by _id equal to friendId, not by phone; phonenum is overwritten from the
	 * bean, and issame is not written, so it keeps its stored value.
	 */
	public int updateFriendIDByphoneNum(int friendId, AddressRelateList bean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("realname", bean.getRealname());
		values.put("phonenum", bean.getPhonenum());
		values.put("relatestatus", bean.getRelatestatusValue());
		values.put("ispass", bean.getIspass());
		return st.update(DATABASE_TABLENAME, values, "_id=?", new String[] { String.valueOf(friendId)});
	}

	/**
	 * Only relatestatus changes. String.valueOf on a null String yields "null", so a null phoneNum
	 * matches rows whose phonenum is the text "null".
	 */
	public int updateListByPhone(String phoneNum,int status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("relatestatus", status);
		return st.update(DATABASE_TABLENAME, values, "phonenum=?", new String[] { String.valueOf(phoneNum)});
	}

	/**
	 * Same pattern as updateListByPhone, but it writes the ispass column instead.
	 */
	public int updateIsPassByPhone(String phoneNum,int ispass) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("ispass", ispass);
		return st.update(DATABASE_TABLENAME, values, "phonenum=?", new String[] { String.valueOf(phoneNum)});
	}

	public int updateIsSameByPhone(String phoneNum,int issame) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("issame", issame);
		return st.update(DATABASE_TABLENAME, values, "phonenum=?", new String[] { String.valueOf(phoneNum)});
	}

	/**
	 * Issues one update per bean in list order and discards the counts; an empty list writes
	 * nothing, and a failure part way leaves earlier rows already changed.
	 */
	public void updateListByPhone(List<NewFreindsBean> newFreindsBeans,int status) {
		for(int i=0;i<newFreindsBeans.size();i++){
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			ContentValues values = new ContentValues();
			values.put("relatestatus", status);
			st.update(DATABASE_TABLENAME, values, "phonenum=?", new String[] { String.valueOf(newFreindsBeans.get(i).getPhonenum())});
		}
	}

	/**
	 * The cursor-to-bean mapping below is repeated in all four readers, so adding a column means
	 * editing each of them.
	 */
	public AddressRelateList getAddressBookByID(int _id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.queryForObject(new RowMapper<AddressRelateList>() {
			@Override
			public AddressRelateList mapRow(Cursor cursor, int index) {
				AddressRelateList bean = new AddressRelateList();
				// getColumnIndex returns -1 for an absent column, and the cursor getter then
				// fails, so the table must have every column named here.
				bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				bean.setRealname(cursor
						.getString(cursor.getColumnIndex("realname")));
				bean.setPhonenum(cursor.getString(cursor
						.getColumnIndex("phonenum")));
				bean.setRelatestatus(cursor.getInt(cursor.getColumnIndex("relatestatus")));
				bean.setIspass(cursor.getInt(cursor.getColumnIndex("ispass")));
				bean.setIsSame(cursor.getInt(cursor.getColumnIndex("issame")));
				return bean;
			}
		}, SELECT_BY_ID, new String[] { String.valueOf(_id) });
	}
	public AddressRelateList getAddressBookByPhone(String phoneNum) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.queryForObject(new RowMapper<AddressRelateList>() {
					@Override
					public AddressRelateList mapRow(Cursor cursor, int index) {
						AddressRelateList bean = new AddressRelateList();
						bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
						bean.setRealname(cursor
								.getString(cursor.getColumnIndex("realname")));
						bean.setPhonenum(cursor.getString(cursor
								.getColumnIndex("phonenum")));
						bean.setRelatestatus(cursor.getInt(cursor.getColumnIndex("relatestatus")));
						bean.setIspass(cursor.getInt(cursor.getColumnIndex("ispass")));
						bean.setIsSame(cursor.getInt(cursor.getColumnIndex("issame")));
						return bean;
					}
				}, SELECT_BY_PHONE, new String[] { phoneNum });
	}
	/**
	 * Passes null selection arguments because SELECT_ALL has no placeholders.
	 */
	public List<AddressRelateList> getAddressBookListAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.queryForList(new RowMapper<AddressRelateList>() {
			@Override
			public AddressRelateList mapRow(Cursor rs, int index) {
				AddressRelateList bean = new AddressRelateList();
				bean.set_id(rs.getInt(rs.getColumnIndex("_id")));
				bean.setRealname(rs
						.getString(rs.getColumnIndex("realname")));
				bean.setPhonenum(rs.getString(rs
						.getColumnIndex("phonenum")));
				bean.setRelatestatus(rs.getInt(rs.getColumnIndex("relatestatus")));
				bean.setIspass(rs.getInt(rs.getColumnIndex("ispass")));
				bean.setIsSame(rs.getInt(rs.getColumnIndex("issame")));
				return bean;
			}
		}, SELECT_ALL, null);
	}

	/**
	 * The status is bound as text, so 2 becomes "2" for relatestatus = ?.
	 */
	public List<AddressRelateList> getAddressInviteList(final int status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.queryForList(new RowMapper<AddressRelateList>() {
			@Override
			public AddressRelateList mapRow(
					Cursor cursor, int index) {
				AddressRelateList bean = new AddressRelateList();
				bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				bean.setRealname(cursor
						.getString(cursor.getColumnIndex("realname")));
				bean.setPhonenum(cursor.getString(cursor
						.getColumnIndex("phonenum")));
				bean.setRelatestatus(cursor.getInt(cursor.getColumnIndex("relatestatus")));
				bean.setIspass(cursor.getInt(cursor.getColumnIndex("ispass")));
				bean.setIsSame(cursor.getInt(cursor.getColumnIndex("issame")));
				return bean;
			}
		}, SELECT_BY_STATUS, new String[] { String.valueOf(status)});
	}

	/**
	 * Both flags are bound as text; with ispass 1 and issame 0, only rows matching both "1" and
	 * "0" are returned.
	 */
	public List<AddressRelateList> getAddressSameList(final int ispass,final int issame) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.queryForList(new RowMapper<AddressRelateList>() {
			@Override
			public AddressRelateList mapRow(
					Cursor cursor, int index) {
				AddressRelateList bean = new AddressRelateList();
				bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				bean.setRealname(cursor
						.getString(cursor.getColumnIndex("realname")));
				bean.setPhonenum(cursor.getString(cursor
						.getColumnIndex("phonenum")));
				bean.setRelatestatus(cursor.getInt(cursor.getColumnIndex("relatestatus")));
				bean.setIspass(cursor.getInt(cursor.getColumnIndex("ispass")));
				bean.setIsSame(cursor.getInt(cursor.getColumnIndex("issame")));
				return bean;
			}
		}, SELECT_BY_ISSAME, new String[] { String.valueOf(ispass),String.valueOf(issame)});
	}
}
