/*
 * Stores and queries the saved login accounts in the tbLogin table of the shared "_config"
 * database through one lazily created instance. Each method gets a PublicSQLiteTemplate for the
 * same manager and runs one statement, so no state is kept between calls apart from the manager.
 * Login state lives in the islogin column, and usertype 1 marks the accounts returned by
 * getLoggedList. insert first clears islogin on every row, then updates or adds the given user.
 * The time queries let SQLite measure how old lastlogintime and modifytime are, using the strings
 * written by getDateTime.
 */
package org.evtenix.main.contact.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.evtenix.main.contact.bean.UserLoginBean;
import org.evtenix.sqlhelper.PublicDBManager;
import org.evtenix.sqlhelper.PublicSQLiteTemplate;

/**
 * 用户登录记录
 */

public class LoginRecordProvider {
	
	/**
	 * Created on the first getInstance call and kept afterwards, so the Context passed first
	 * decides which database manager every later caller shares.
	 */
	private static LoginRecordProvider instance = null;
	private String DATABASE_TABLENAME = "tbLogin";
	/**
	 * The eight placeholders are bound by position in insert, so the array built there must keep
	 * this column order.
	 */
	private String INSERT = "INSERT INTO "	+ DATABASE_TABLENAME	+ " (username,password,num,usertype,islogin,lastlogintime,modifytime,usercode) values(?,?,?,?,?,?,?,?)";
	private String DELETE_ALL = "delete from "+DATABASE_TABLENAME;
	
	private String SELECT_ALL =  "select *  from "+DATABASE_TABLENAME;
	/**
	 * getLoggedList binds "1" here, so it returns the rows whose usertype is 1, which
	 * updateLastLoginTime sets.
	 */
	private String SELECT_ALL_LOGGED =  "select *  from "+DATABASE_TABLENAME+" where usertype =?";
	private String SELECT_BY_USERNAME =  SELECT_ALL+" where username = ?";
	private String SELECT_BY_LOGIN =  SELECT_ALL+" where islogin = ?";
	/**
	 * julianday gives days, so multiplying by 86400 gives seconds since the last login. A login 2
	 * hours old scores 7200 and one 3 days old scores 259200. Ascending order with limit 1 keeps
	 * the smallest age, which is the most recent login.
	 */
	private String SELECT_BY_TIME =  " select *,(julianday('now','localtime')*86400 - julianday(lastlogintime)*86400)  from "+DATABASE_TABLENAME+" order by (julianday('now','localtime')*86400 - julianday(lastlogintime)*86400) asc limit 1"; 
	/**
	 * The age of modifytime is divided by 86400 to give days, and the comparison turns it into 0
	 * or 1. For example, 30 hours gives 1.25 days and so 1, while 6 hours gives 0.25 and so 0.
	 * Ascending order with limit 1 returns 0 if any row was modified less than a day ago.
	 */
	private String SELECT_LASTUPDATE_TIME =  "select ((julianday('now','localtime')*86400 - julianday(modifytime)*86400)/(60*60*24)) >= 1 as ismodify from "+DATABASE_TABLENAME+" order by ismodify asc limit 1"; 
	
	private PublicDBManager manager = null;
	
	private LoginRecordProvider(Context context) {
		// All instances of this provider share the database opened under the name "_config".
		manager = PublicDBManager.getInstance(context, "_config");
	}
	
	/**
	 * The check and the assignment are not synchronized, so the first call should come from one
	 * thread before others use the instance.
	 */
	public static LoginRecordProvider getInstance(Context context){						
		if (instance == null) {
			instance = new LoginRecordProvider(context);
		}		
		return instance;
	}
	
	private String getDateTime(){
		// This pattern is the "YYYY-MM-DD HH:MM:SS" text that SQLite's julianday parses in
		// SELECT_BY_TIME and SELECT_LASTUPDATE_TIME. Locale.US keeps the digits ASCII. The time is
		// local, which matches the 'localtime' modifier in those queries.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);  
		Date date = new Date(); 
		String dateTime = dateFormat.format(date);
		return dateTime;
	}
	/**
	 * 插入数据记录
	 * lastlogintime getDateTime
	 * modifytime getDateTime
	 * @param bean
	 */
	public void insert(UserLoginBean bean){
		// Runs before the lookup so that every stored account is logged out before the given user
		// is written.
		updateLoginer(0);
		if(isExist(bean.getUsername())){
			// An existing user keeps its row. Only lastlogintime and the password change, and
			// islogin stays 0.
			updateLastLogin(bean);
		}else{
		    PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
			// A new row takes the bean's count, usertype and islogin as text, and stamps both
			// lastlogintime and modifytime with the current time.
			st.execSQL(INSERT, new String[]{
					bean.getUsername(),
					bean.getPassword(),
					String.valueOf(bean.getCount()),
					String.valueOf(bean.getUsertype()),
					String.valueOf(bean.getIslogin()),
					getDateTime(),getDateTime(),
					bean.getUsercode()});	
		}
		
	}
	
	/**更新最后登录时间,修改用户登录状态为未登录
	 * @param bean
	 * @return
	 */
	public int updateLastLogin(UserLoginBean bean){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();		
		values.put("lastlogintime", getDateTime());
		// Writing 0 here leaves this account logged out along with every other row that insert
		// cleared.
		values.put("islogin", String.valueOf(0));
		values.put("password", bean.getPassword());
		return st.update(DATABASE_TABLENAME, values, "username=?", new String[]{bean.getUsername()});		
	}
	
	
	/**更新用户usercode
	 * @param bean
	 * @return
	 */
	public int updateUsercode(UserLoginBean bean){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// Only usercode changes. A username that is not stored matches no row, and the update
		// count tells the caller so.
		values.put("usercode", bean.getUsercode());
		return st.update(DATABASE_TABLENAME, values, "username=?", new String[]{bean.getUsername()});		
	}
	
	
	public int updatePasswordByName(String username,String password){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("password", password);
		return st.update(DATABASE_TABLENAME, values, "username=?", new String[]{username});		
	}
	
	/**
	 * 是否已存在用户记录
	 * @param username
	 * @return
	 */
	public Boolean isExist(String username){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Matches on the exact username, so a user's existing row is found again instead of being
		// duplicated.
		return st.isExistsBySQL(SELECT_BY_USERNAME, new String[]{username});
	}
	
	/**
	 * 是否已有登录用户
	 * @return
	 */
	public Boolean hasLogin(){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// True when at least one row has islogin 1, the value written by updateLastLoginTime.
		return st.isExistsBySQL(SELECT_BY_LOGIN,new String[]{String.valueOf(1)});
	}
	
	
	public void deleteAll(){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Removes every stored account without a filter.
		st.execSQL(DELETE_ALL);
	}
	
	
	public int deleteByUsername(String username){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Returns the template's count for the rows removed under this username.
		return st.deleteByField(DATABASE_TABLENAME, "username", username);
	}
	
	
	/**
	 * 更新用户登录时间的记录
	 * @param bean
	 */
	public int updateLastLoginTime(UserLoginBean bean){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();		
		values.put("lastlogintime", getDateTime());
		// Sets islogin to 1 without touching other rows. updateLoginer is what clears the flag on
		// every row.
		values.put("islogin", String.valueOf(1));
		values.put("password", bean.getPassword());
		// Setting usertype to 1 makes this account appear in getLoggedList.
		values.put("usertype", String.valueOf(1));
		return st.update(DATABASE_TABLENAME, values, "username=?", new String[]{bean.getUsername()});
	}
	
	
	
	/**
	 * 更新修改时间
	 * @param username
	 * @return
	 */
	public int updateTime(String username){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();		
		values.put("modifytime", getDateTime());
		// Resets num to 1 together with the fresh modifytime, which gives this row an age of 0
		// days in SELECT_LASTUPDATE_TIME.
		values.put("num", 1);
		return st.update(DATABASE_TABLENAME, values, "username=?", new String[]{username});
		
	}
	
	
	/**
	 * 删除用户密码信息
	 * @param username
	 * @return
	 */
	public int clearPassword(String username){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();		
		// The row stays and only the password becomes an empty string, so isExist still finds this
		// user.
		values.put("password", "");
		return st.update(DATABASE_TABLENAME, values, "username=?", new String[]{username});
		
	}
	
	
	/**
	 * 将所有用户的登录状态更新为未登录
	 * @param islogin
	 */
	public int updateLoginer(int islogin){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();		
		// The null where clause and null arguments update every row, writing islogin 0 to each
		// one.
		values.put("islogin", String.valueOf(0));
		return st.update(DATABASE_TABLENAME, values, null,null);
	}
	
	
	
	
		
	/**
	 * 根据用户名查询登录用户信息
	 * @param username
	 * @return
	 */
	public UserLoginBean getLoginInfo(String username){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Columns are read by name, so the extra columns or column order in the query do not
		// matter. num is copied into the bean's count.
		return st.queryForObject(new PublicSQLiteTemplate.RowMapper<UserLoginBean>(){
			public UserLoginBean mapRow(Cursor cursor, int index) {
				UserLoginBean bean = new UserLoginBean();				
				bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				bean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				bean.setLastlogintime(cursor.getString(cursor.getColumnIndex("lastlogintime")));
				bean.setCount(cursor.getInt(cursor.getColumnIndex("num")));
				bean.setUsertype(cursor.getInt(cursor.getColumnIndex("usertype")));
				bean.setIslogin(cursor.getInt(cursor.getColumnIndex("islogin")));
				bean.setModifytime(cursor.getString(cursor.getColumnIndex("modifytime")));
				bean.setUsercode(cursor.getString(cursor.getColumnIndex("usercode")));
				return bean;
			}
			
		}, SELECT_BY_USERNAME, new String[]{username}); 		
		
	}		
	
	
	/**
	 * 根据最近登录时间查询登录用户信息	
	 * @return
	 */
	public UserLoginBean getLastLogin(){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// The row mapper ignores the computed age column that SELECT_BY_TIME adds. What comes back
		// is the user whose lastlogintime is closest to now.
		return st.queryForObject(new PublicSQLiteTemplate.RowMapper<UserLoginBean>(){
			public UserLoginBean mapRow(Cursor cursor, int index) {
				UserLoginBean bean = new UserLoginBean();				
				bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				bean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				bean.setLastlogintime(cursor.getString(cursor.getColumnIndex("lastlogintime")));
				bean.setCount(cursor.getInt(cursor.getColumnIndex("num")));
				bean.setUsertype(cursor.getInt(cursor.getColumnIndex("usertype")));
				bean.setIslogin(cursor.getInt(cursor.getColumnIndex("islogin")));
				bean.setModifytime(cursor.getString(cursor.getColumnIndex("modifytime")));
				bean.setUsercode(cursor.getString(cursor.getColumnIndex("usercode")));
				return bean;
			}
			
		}, SELECT_BY_TIME, null); 		
		
	}
	
	
	
	public UserLoginBean getLoginInfo(){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Returns a row whose islogin is 1. If several rows carry the flag, the query has no
		// ordering to choose between them.
		return st.queryForObject(new PublicSQLiteTemplate.RowMapper<UserLoginBean>(){
			public UserLoginBean mapRow(Cursor cursor, int index) {
				UserLoginBean bean = new UserLoginBean();				
				bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				bean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				bean.setLastlogintime(cursor.getString(cursor.getColumnIndex("lastlogintime")));
				bean.setCount(cursor.getInt(cursor.getColumnIndex("num")));
				bean.setUsertype(cursor.getInt(cursor.getColumnIndex("usertype")));
				bean.setIslogin(cursor.getInt(cursor.getColumnIndex("islogin")));
				bean.setModifytime(cursor.getString(cursor.getColumnIndex("modifytime")));
				bean.setUsercode(cursor.getString(cursor.getColumnIndex("usercode")));
				return bean;
			}
			
		}, SELECT_BY_LOGIN, new String[]{String.valueOf(1)}); 		
		
	}
	/**
	 * 判断用户信息的修改时间是否已超过一天
	 * @return
	 */
	public Boolean isNeedModify(){
		try {
			PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
			// Reads the 0 or 1 flag from SELECT_LASTUPDATE_TIME as text.
			String string = st.queryForObject(new PublicSQLiteTemplate.RowMapper<String>(){
				public String mapRow(Cursor cursor, int index) {
					String str = cursor.getString(cursor.getColumnIndex("ismodify"));				
					return str;
				}
				
			}, SELECT_LASTUPDATE_TIME, null); 	
			
			// A 1 means no row was modified within the last day, so refreshing is due.
			if(Integer.parseInt(string)>=1){
				return true;
			}
			return false;
			
			
		} catch (NumberFormatException e) {
			// Text that does not parse as an integer counts as "no refresh needed".
			e.printStackTrace();
			return false;
		}
	}	
	
	public List<UserLoginBean> getLoginList(){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Lists every stored account in the order the table returns them, with no filter.
		return st.queryForList(new PublicSQLiteTemplate.RowMapper<UserLoginBean>(){
			public UserLoginBean mapRow(Cursor cursor, int index) {
				UserLoginBean bean = new UserLoginBean();				
				bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				bean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				bean.setLastlogintime(cursor.getString(cursor.getColumnIndex("lastlogintime")));
				bean.setCount(cursor.getInt(cursor.getColumnIndex("num")));
				bean.setUsertype(cursor.getInt(cursor.getColumnIndex("usertype")));
				bean.setIslogin(cursor.getInt(cursor.getColumnIndex("islogin")));
				bean.setModifytime(cursor.getString(cursor.getColumnIndex("modifytime")));
				bean.setUsercode(cursor.getString(cursor.getColumnIndex("usercode")));
				return bean;
			}
			
		}, SELECT_ALL, null); 		
		
	}

	
	public List<UserLoginBean> getLoggedList(){
		PublicSQLiteTemplate st = PublicSQLiteTemplate.getInstance(manager, false);
		// Only accounts with usertype 1 are listed.
		return st.queryForList(new PublicSQLiteTemplate.RowMapper<UserLoginBean>(){
			public UserLoginBean mapRow(Cursor cursor, int index) {
				UserLoginBean bean = new UserLoginBean();				
				bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				bean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				bean.setLastlogintime(cursor.getString(cursor.getColumnIndex("lastlogintime")));
				bean.setCount(cursor.getInt(cursor.getColumnIndex("num")));
				bean.setUsertype(cursor.getInt(cursor.getColumnIndex("usertype")));
				bean.setIslogin(cursor.getInt(cursor.getColumnIndex("islogin")));
				bean.setModifytime(cursor.getString(cursor.getColumnIndex("modifytime")));
				bean.setUsercode(cursor.getString(cursor.getColumnIndex("usercode")));
				return bean;
			}
			
		}, SELECT_ALL_LOGGED, new String[]{String.valueOf(1)}); 		
		
	}
}
