/*
 * Stores, updates and reads friend records in the "tbFriends" table of a database chosen per
 * logged-in user, converting between FriendsBean objects and table rows. A single shared instance
 * holds a DBManager opened from the "username" value in the "evtenix_sp" shared preferences. Each
 * method fetches a SQLiteTemplate from that manager and runs one parameterised insert, update,
 * delete or query. The insert methods act as upserts keyed on friendid: they check isExists first,
 * then either insert a full row or call updateFriendsBeanFriendID. Each read method maps every
 * column back onto a new FriendsBean with an identical row mapper.
 */
package org.evtenix.main.contact.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.contact.bean.FriendsBean;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;
import org.evtenix.sqlhelper.SQLiteTemplate.RowMapper;

/**
 * Callers reach this class only through getInstance, so every caller shares one DBManager and
 * therefore one user's database.
 */
public class FriendsProvider {

	/**
	 * Created on the first getInstance call and reused afterwards, so the database chosen then
	 * stays in use even if the stored username changes later.
	 */
	private static FriendsProvider instance = null;
	/**
	 * Must stay declared above the query strings, because instance field initializers run top to
	 * bottom and those strings concatenate this value when the object is built.
	 */
	private String DATABASE_TABLENAME = "tbFriends";
	private DBManager manager = null;
	/**
	 * DELETE_ALL has no where clause, so deleteAll empties the whole table.
	 */
	private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
	private String SELECT_ALL = "select * from " + DATABASE_TABLENAME;
	/**
	 * SELECT_BY_ID is built on SELECT_ALL and is shared by isExists and getContact(int), so
	 * changing it changes both the existence check and the lookup.
	 */
	private String SELECT_BY_ID = SELECT_ALL + " where friendid = ?";
	private String SELECT_BY_FRIENDNAME = SELECT_ALL + " where friendname = ?";
	private String SELECT_BY_GROUP = SELECT_ALL + " where groups = ?";
	private String SELECT_BY_USERTYPE = SELECT_ALL + " where usertype = ?";

	private FriendsProvider(Context context) {
		// The stored username, not a fixed name, picks the database, so each account on the device
		// gets its own set of friend rows; if no username is stored, null is passed on.
		SharedPreferences sp = context.getSharedPreferences("evtenix_sp",
				Context.MODE_PRIVATE);
		String tableName = sp.getString("username", null);
		// Every method below fetches its SQLiteTemplate from this manager.
		manager = DBManager.getInstance(context, tableName);
	}

	public static FriendsProvider getInstance(Context context) {
		if (instance == null) {
			instance = new FriendsProvider(context);
		}
		return instance;
	}

	/**
	 * Mutates the caller's list: entries whose relate is "-1" or "-2" are removed from it and
	 * never written. Every other entry is inserted, or updated if its friendid is already in the
	 * table. A null relate throws a NullPointerException, and a null list does nothing.
	 */
	public void insert(List<FriendsBean> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// A template is fetched once per element, including elements that are then
				// skipped.
				SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
				FriendsBean contactBean = list.get(i);
				if (contactBean.getRelate().equals("-1")
						|| contactBean.getRelate().equals("-2")) {
					// remove(Object) drops the first element equal to this bean. For example, with
					// [A(relate "-1"), B] at i=0, A is removed, B shifts to index 0, and i--
					// brings the loop back to 0 to process B.
					list.remove(contactBean);
					// stay on the same index, the next element moved into it
					i--;
				} else {
					// This check and the insert below are two separate calls, so the friendid test
					// is made just before each write rather than as one step.
					if (!isExists(contactBean.getFriendid())) {
						ContentValues values = new ContentValues();
						values.put("talkid", contactBean.getTalkid());
						values.put("friendid", contactBean.getFriendid());
						values.put("friendname", contactBean.getFriendname());
						values.put("sex", contactBean.getSexValue());
						values.put("usertype", contactBean.getUsertypeValue());
						values.put("name", contactBean.getName());
						values.put("realname", contactBean.getRealname());
						values.put("phonenum", contactBean.getPhonenum());
						values.put("icon", contactBean.getIcon());
						values.put("address", contactBean.getAddress());
						values.put("signature", contactBean.getSignature());
						values.put("relate", contactBean.getRelate());
						values.put("date", contactBean.getDate());
						// byname is derived here through UserHelper.ShowFriendName, while the
						// update path instead copies the bean's own byname.
						values.put("byname",
								UserHelper.ShowFriendName(contactBean));
						values.put("friendlycount",
								contactBean.getFriendlycount());
						// groups is derived from usertype only on insert. For example, usertype 1
						// gives groups 1, and usertype 0 or 2 gives groups 0.
						if (contactBean.getUsertypeValue() == 1) {
							values.put("groups", 1);
						} else {
							values.put("groups", 0);
						}
						st.insert(DATABASE_TABLENAME, values);
					} else {
						// On an existing friendid, the row's talkid, date and groups are left as
						// they were, because updateFriendsBeanFriendID does not write them.
						updateFriendsBeanFriendID(contactBean.getFriendid(),
								contactBean);
					}
				}
			}
		}
	}

	/**
	 * Same upsert as one pass of insert, but with no relate filtering, so a bean with relate "-1"
	 * is still stored; a null bean is ignored.
	 */
	public void insertFriendBean(FriendsBean contactBean) {
		if (contactBean != null) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			if (!isExists(contactBean.getFriendid())) {
				ContentValues values = new ContentValues();
				values.put("talkid", contactBean.getTalkid());
				values.put("friendid", contactBean.getFriendid());
				values.put("friendname", contactBean.getFriendname());
				values.put("sex", contactBean.getSexValue());
				values.put("usertype", contactBean.getUsertypeValue());
				values.put("name", contactBean.getName());
				values.put("realname", contactBean.getRealname());
				values.put("phonenum", contactBean.getPhonenum());
				values.put("icon", contactBean.getIcon());
				values.put("address", contactBean.getAddress());
				values.put("signature", contactBean.getSignature());
				values.put("relate", contactBean.getRelate());
				values.put("date", contactBean.getDate());
				values.put("byname", UserHelper.ShowFriendName(contactBean));
				values.put("friendlycount", contactBean.getFriendlycount());
				if (contactBean.getUsertypeValue() == 1) {
					values.put("groups", 1);
				} else {
					values.put("groups", 0);
				}
				st.insert(DATABASE_TABLENAME, values);
			} else {
				updateFriendsBeanFriendID(contactBean.getFriendid(), contactBean);
			}
		}
	}

	/**
	 * Returns the count reported by deleteByCondition, which is the number of rows whose friendid
	 * matched.
	 */
	public int delete(int friendid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.deleteByCondition(DATABASE_TABLENAME, "friendid=?",
				new String[] { String.valueOf(friendid) });
	}

	/**
	 * Matches friendname exactly against the stored text and removes every row with that name.
	 */
	public int deleteByFriendname(String friendname) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.deleteByCondition(DATABASE_TABLENAME, "friendname=?",
				new String[] { friendname });
	}
	
	/**
	 * Runs the unconditional DELETE_ALL through execSQL, so no row count is returned.
	 */
	public void deleteAll(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_ALL);
	}

	/**
	 * Uses the same SELECT_BY_ID query as getContact(int) and reports whether any row has this
	 * friendid.
	 */
	public boolean isExists(int friendid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.isExistsBySQL(SELECT_BY_ID,
				new String[] { String.valueOf(friendid) });
	}

	/**
	 * Finds rows by old_friendid and writes the bean's values, including the bean's friendid. This
	 * lets the key itself change, for example from 5 to 9, after which isExists(5) is false and
	 * getContact(9) finds the row. The insert paths call it with the same id on both sides.
	 */
	public int updateFriendsBeanFriendID(int old_friendid, FriendsBean bean) {
		int count = 0;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("friendname", bean.getFriendname());
		values.put("sex", bean.getSexValue());
		values.put("usertype", bean.getUsertypeValue());
		values.put("name", bean.getName());
		values.put("friendid", bean.getFriendid());
		values.put("realname", bean.getRealname());
		values.put("phonenum", bean.getPhonenum());
		values.put("icon", bean.getIcon());
		values.put("address", bean.getAddress());
		values.put("signature", bean.getSignature());
		values.put("relate", bean.getRelate());
		values.put("byname", bean.getByname());
		values.put("friendlycount", bean.getFriendlycount());
		// Returns the number of rows update reports as changed, or 0 if old_friendid has no row.
		count = st.update(DATABASE_TABLENAME, values, "friendid=?", new String[] { String.valueOf(old_friendid) });
		return count;
	}

	/**
	 * phonenum is compared as stored text, so a full mobile number or one with a leading zero
	 * matches. Every matching row gets the new friendid.
	 */
	public int updateFriendIDByphoneNum(String phonenum, int friendid) {
		// friendid is not checked for uniqueness here, so two rows sharing a phone number end up
		// with the same friendid. getContact(int) then returns whatever queryForObject gives for
		// several matching rows.
		int count = 0;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("friendid", friendid);
		count = st.update(DATABASE_TABLENAME, values, "phonenum=?",
				new String[] { phonenum });
		return count;
	}

	/**
	 * Sets only byname on rows matching friendid and leaves every other column unchanged.
	 */
	public int updateByNameByFriendId(String byname, int friendid) {
		int count = 0;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("byname", byname);
		count = st.update(DATABASE_TABLENAME, values, "friendid=?",
				new String[] { String.valueOf(friendid) });
		return count;
	}
	
	/**
	 * Same byname update as updateByNameByFriendId, but matched on friendname.
	 */
	public int updateByNameByFriendName(String byname, String friendname) {
		int count = 0;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("byname", byname);
		count = st.update(DATABASE_TABLENAME, values, "friendname=?",
				new String[] { friendname });
		return count;
	}

	/**
	 * Writes relate as given. A later insert skips beans whose relate is "-1" or "-2", but rows
	 * already stored are not filtered on read.
	 */
	public int updateFriendRelateByFriendId(int friendid, String relate) {
		int count = 0;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("relate", relate);
		count = st.update(DATABASE_TABLENAME, values, "friendid=?",
				new String[] { String.valueOf(friendid) });
		return count;
	}

	/**
	 * Writes the type string straight into groups, so it overrides the 0/1 value set at insert.
	 * getGroupCooperate later matches on whatever text was stored here.
	 */
	public int updateFriendCooperByFriendID(int friendid, String type) {
		int count = 0;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("groups", type);
		count = st.update(DATABASE_TABLENAME, values, "friendid=?",
				new String[] { String.valueOf(friendid) });
		return count;
	}

	/**
	 * Looks up one row by friendid through SELECT_BY_ID and maps it with the mapper below; what
	 * comes back for a missing row is decided by queryForObject.
	 */
	public FriendsBean getContact(int friendid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Reads each column by name through getColumnIndex, so column order in the table does not
		// matter, but each named column must exist.
		RowMapper<FriendsBean> rowMapper = new RowMapper<FriendsBean>() {
			@Override
			public FriendsBean mapRow(Cursor cursor, int rowNum) {
				FriendsBean contactBean = new FriendsBean();
				contactBean.set_id(cursor.getInt(cursor
						.getColumnIndex("_id")));
				contactBean.setTalkid(cursor.getInt(cursor
						.getColumnIndex("talkid")));
				contactBean.setFriendid(cursor.getInt(cursor
						.getColumnIndex("friendid")));
				contactBean.setFriendname(cursor.getString(cursor
						.getColumnIndex("friendname")));
				// sex and usertype are read as ints, matching the int values written on insert,
				// while groups and friendlycount are read back as strings.
				contactBean.setSex(cursor.getInt(cursor
						.getColumnIndex("sex")));
				contactBean.setUsertype(cursor.getInt(cursor
						.getColumnIndex("usertype")));
				contactBean.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				contactBean.setRealname(cursor.getString(cursor
						.getColumnIndex("realname")));
				contactBean.setPhonenum(cursor.getString(cursor
						.getColumnIndex("phonenum")));
				contactBean.setIcon(cursor.getString(cursor
						.getColumnIndex("icon")));
				contactBean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				contactBean.setSignature(cursor.getString(cursor
						.getColumnIndex("signature")));
				contactBean.setRelate(cursor.getString(cursor
						.getColumnIndex("relate")));
				contactBean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				contactBean.setGroup(cursor.getString(cursor
						.getColumnIndex("groups")));
				contactBean.setByname(cursor.getString(cursor
						.getColumnIndex("byname")));
				contactBean.setFriendlycount(cursor.getString(cursor
						.getColumnIndex("friendlycount")));
				return contactBean;
			}
		};
		// The int key is turned into a string because the query arguments are a String array.
		FriendsBean contact = st.queryForObject(rowMapper, SELECT_BY_ID,
				new String[] { String.valueOf(friendid) });
		return contact;
	}

	/**
	 * Looks up one row by exact friendname with the same column mapping as getContact(int).
	 */
	public FriendsBean getContact(String friendname) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		RowMapper<FriendsBean> rowMapper = new RowMapper<FriendsBean>() {
			@Override
			public FriendsBean mapRow(Cursor cursor, int rowNum) {
				FriendsBean contactBean = new FriendsBean();
				contactBean.set_id(cursor.getInt(cursor
						.getColumnIndex("_id")));
				contactBean.setTalkid(cursor.getInt(cursor
						.getColumnIndex("talkid")));
				contactBean.setFriendid(cursor.getInt(cursor
						.getColumnIndex("friendid")));
				contactBean.setFriendname(cursor.getString(cursor
						.getColumnIndex("friendname")));
				contactBean.setSex(cursor.getInt(cursor
						.getColumnIndex("sex")));
				contactBean.setUsertype(cursor.getInt(cursor
						.getColumnIndex("usertype")));
				contactBean.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				contactBean.setRealname(cursor.getString(cursor
						.getColumnIndex("realname")));
				contactBean.setPhonenum(cursor.getString(cursor
						.getColumnIndex("phonenum")));
				contactBean.setIcon(cursor.getString(cursor
						.getColumnIndex("icon")));
				contactBean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				contactBean.setSignature(cursor.getString(cursor
						.getColumnIndex("signature")));
				contactBean.setRelate(cursor.getString(cursor
						.getColumnIndex("relate")));
				contactBean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				contactBean.setGroup(cursor.getString(cursor
						.getColumnIndex("groups")));
				contactBean.setByname(cursor.getString(cursor
						.getColumnIndex("byname")));
				contactBean.setFriendlycount(cursor.getString(cursor
						.getColumnIndex("friendlycount")));
				return contactBean;
			}
		};
		// friendname is passed through String.valueOf, so a null name becomes the text "null" and
		// only a row with that literal name would match.
		FriendsBean contact = st.queryForObject(rowMapper, SELECT_BY_FRIENDNAME,
				new String[] { String.valueOf(friendname) });
		return contact;
	}

	/**
	 * Returns every row in the table, in whatever order the database yields for the plain select.
	 */
	public List<FriendsBean> getContactListAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		RowMapper<FriendsBean> rowMapper = new RowMapper<FriendsBean>() {
			@Override
			public FriendsBean mapRow(Cursor cursor, int rowNum) {
				FriendsBean contactBean = new FriendsBean();
				contactBean.set_id(cursor.getInt(cursor
						.getColumnIndex("_id")));
				contactBean.setTalkid(cursor.getInt(cursor
						.getColumnIndex("talkid")));
				contactBean.setFriendid(cursor.getInt(cursor
						.getColumnIndex("friendid")));
				contactBean.setFriendname(cursor.getString(cursor
						.getColumnIndex("friendname")));
				contactBean.setSex(cursor.getInt(cursor
						.getColumnIndex("sex")));
				contactBean.setUsertype(cursor.getInt(cursor
						.getColumnIndex("usertype")));
				contactBean.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				contactBean.setRealname(cursor.getString(cursor
						.getColumnIndex("realname")));
				contactBean.setPhonenum(cursor.getString(cursor
						.getColumnIndex("phonenum")));
				contactBean.setIcon(cursor.getString(cursor
						.getColumnIndex("icon")));
				contactBean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				contactBean.setSignature(cursor.getString(cursor
						.getColumnIndex("signature")));
				contactBean.setRelate(cursor.getString(cursor
						.getColumnIndex("relate")));
				contactBean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				contactBean.setGroup(cursor.getString(cursor
						.getColumnIndex("groups")));
				contactBean.setByname(cursor.getString(cursor
						.getColumnIndex("byname")));
				contactBean.setFriendlycount(cursor.getString(cursor
						.getColumnIndex("friendlycount")));
				return contactBean;
			}
		};
		// Arguments are null because SELECT_ALL has no placeholders.
		List<FriendsBean> contactList = st.queryForList(rowMapper, SELECT_ALL,
				null);
		return contactList;
	}

	/**
	 * Returns rows whose groups column equals the given text, for example "1" for rows inserted
	 * with usertype 1 or rows set to "1" by updateFriendCooperByFriendID.
	 */
	public List<FriendsBean> getGroupCooperate(String group) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		RowMapper<FriendsBean> rowMapper = new RowMapper<FriendsBean>() {
			@Override
			public FriendsBean mapRow(Cursor cursor, int rowNum) {
				FriendsBean contactBean = new FriendsBean();
				contactBean.set_id(cursor.getInt(cursor
						.getColumnIndex("_id")));
				contactBean.setTalkid(cursor.getInt(cursor
						.getColumnIndex("talkid")));
				contactBean.setFriendid(cursor.getInt(cursor
						.getColumnIndex("friendid")));
				contactBean.setFriendname(cursor.getString(cursor
						.getColumnIndex("friendname")));
				contactBean.setSex(cursor.getInt(cursor
						.getColumnIndex("sex")));
				contactBean.setUsertype(cursor.getInt(cursor
						.getColumnIndex("usertype")));
				contactBean.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				contactBean.setRealname(cursor.getString(cursor
						.getColumnIndex("realname")));
				contactBean.setPhonenum(cursor.getString(cursor
						.getColumnIndex("phonenum")));
				contactBean.setIcon(cursor.getString(cursor
						.getColumnIndex("icon")));
				contactBean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				contactBean.setSignature(cursor.getString(cursor
						.getColumnIndex("signature")));
				contactBean.setRelate(cursor.getString(cursor
						.getColumnIndex("relate")));
				contactBean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				contactBean.setGroup(cursor.getString(cursor
						.getColumnIndex("groups")));
				contactBean.setByname(cursor.getString(cursor
						.getColumnIndex("byname")));
				contactBean.setFriendlycount(cursor.getString(cursor
						.getColumnIndex("friendlycount")));
				return contactBean;
			}
		};
		// The group string is bound as the only placeholder of SELECT_BY_GROUP.
		List<FriendsBean> contactList = st.queryForList(rowMapper,
				SELECT_BY_GROUP, new String[] { group });
		return contactList;
	}
	
	/**
	 * Returns rows whose usertype matches the given text, with the same column mapping as the
	 * other read methods.
	 */
	public List<FriendsBean> getListByUsertype(String usertype) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		RowMapper<FriendsBean> rowMapper = new RowMapper<FriendsBean>() {
			@Override
			public FriendsBean mapRow(Cursor cursor, int rowNum) {
				FriendsBean contactBean = new FriendsBean();
				contactBean.set_id(cursor.getInt(cursor
						.getColumnIndex("_id")));
				contactBean.setTalkid(cursor.getInt(cursor
						.getColumnIndex("talkid")));
				contactBean.setFriendid(cursor.getInt(cursor
						.getColumnIndex("friendid")));
				contactBean.setFriendname(cursor.getString(cursor
						.getColumnIndex("friendname")));
				contactBean.setSex(cursor.getInt(cursor
						.getColumnIndex("sex")));
				contactBean.setUsertype(cursor.getInt(cursor
						.getColumnIndex("usertype")));
				contactBean.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				contactBean.setRealname(cursor.getString(cursor
						.getColumnIndex("realname")));
				contactBean.setPhonenum(cursor.getString(cursor
						.getColumnIndex("phonenum")));
				contactBean.setIcon(cursor.getString(cursor
						.getColumnIndex("icon")));
				contactBean.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				contactBean.setSignature(cursor.getString(cursor
						.getColumnIndex("signature")));
				contactBean.setRelate(cursor.getString(cursor
						.getColumnIndex("relate")));
				contactBean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				contactBean.setGroup(cursor.getString(cursor
						.getColumnIndex("groups")));
				contactBean.setByname(cursor.getString(cursor
						.getColumnIndex("byname")));
				contactBean.setFriendlycount(cursor.getString(cursor
						.getColumnIndex("friendlycount")));
				return contactBean;
			}
		};
		// usertype is passed as a string even though it is written as an int on insert; the
		// comparison is left to the database.
		List<FriendsBean> contactList = st.queryForList(rowMapper,
				SELECT_BY_USERTYPE, new String[] { usertype });
		return contactList;
	}
}
