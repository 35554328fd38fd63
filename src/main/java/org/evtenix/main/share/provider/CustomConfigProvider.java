/*
 * Stores custom configuration records in the tbCustomConfig table of a per-user database and reads
 * them back as CustomConfigBean lists. One shared instance is created on the first getInstance
 * call, and it gets its DBManager from the username saved in the evtenix_sp preferences. Every
 * method fetches a SQLiteTemplate from that manager on each call. Rows are split into two groups
 * by the issearch column: deleteSearchAll clears one group, and each list method reads one group
 * back. insert and updateDataById write the same 31 columns that both row mappers read, while _id
 * is never written here, only read by the mappers and matched by delete.
 */
package org.evtenix.main.share.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.share.bean.CustomConfigBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;
import org.evtenix.sqlhelper.SQLiteTemplate.RowMapper;

public class CustomConfigProvider {
	/**
	 * The table name is an instance field, and instance fields are set in textual order, so it
	 * must stay above the query strings built from it; moved below them, those strings would hold
	 * the text null in place of the name.
	 */
	private  String DATABASE_TABLENAME = "tbCustomConfig";
	private  String DELETE_ALL=
			"delete from "+ DATABASE_TABLENAME;
	private  String DELETE_BY_ID = 
			"delete from "+DATABASE_TABLENAME+" where _id = ?";
	private  String SELECT_ALL=
			"select * from "+DATABASE_TABLENAME;
	
	/**
	 * Ends at the equals sign with no placeholder, because deleteSearchAll appends a literal 1 or
	 * 0; SELECT_BY_SEARCH instead binds the value through its ? placeholder.
	 */
	private  String DELETE_BY_SEARCH=
			"delete from "+DATABASE_TABLENAME+" where issearch = ";
	
	private  String SELECT_BY_SEARCH = 
			"select * from "+DATABASE_TABLENAME+" where issearch = ? ";
	
	private DBManager manager = null;
	/**
	 * Holds the one shared provider; its manager is fixed when it is created, so a username saved
	 * to preferences later does not reach it while this instance lives.
	 */
	private static CustomConfigProvider instance = null;
	
	/**
	 *	构造函数私有化 
	 */
	private CustomConfigProvider(Context context){
		// Reads the username key from the private evtenix_sp preferences; when no username is
		// stored, null is what goes to DBManager.getInstance.
		SharedPreferences spf = context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		String username=spf.getString("username", null);
		manager = DBManager.getInstance(context, username);
	}
	
	/**
	 * 创建实例
	 * @param context
	 * @return 单例
	 */
	public static CustomConfigProvider getInstance(Context context){
		// Created lazily; once an instance exists, the context passed on later calls is ignored.
		if(instance == null)
			instance = new CustomConfigProvider(context);
		return instance;
	}

	/**
	 * 插入自定义配置
	 * @param customConfigBean
	 * @return 插入行的索引
	 */
	public long insert(CustomConfigBean customConfigBean) {
		long result = 0l;
		// A template is fetched per call from the shared manager rather than kept in a field.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		ContentValues values = null;
			values = new ContentValues();
		    // Column names here must match those in updateDataById and in both row mappers; _id is
		    // not put, so the bean's _id is never stored, while id is a separate column that
		    // carries getId().
		    values.put("title", customConfigBean.getTitle());
		    values.put("cid", customConfigBean.getCid());
		    values.put("biggercid", customConfigBean.getBiggercid());
		    values.put("biggercidname", customConfigBean.getBiggercidname());
		    values.put("biggerposition", customConfigBean.getBiggerposition());
		    values.put("smallcid", customConfigBean.getSmallcid());
		    values.put("smallcidname", customConfigBean.getSmallcidname());
		    values.put("smallposition", customConfigBean.getSmallposition());
		    values.put("regionid", customConfigBean.getRegionid());
		    values.put("proviceid", customConfigBean.getProviceid());
		    values.put("provicename", customConfigBean.getProvicename());
		    values.put("proviceposition", customConfigBean.getProviceposition());
		    values.put("cityid", customConfigBean.getCityid());
		    values.put("cityname", customConfigBean.getCityname());
		    values.put("cityposition", customConfigBean.getCityposition());
		    values.put("distictid", customConfigBean.getDistictid());
		    values.put("distictname", customConfigBean.getDistictname());
		    values.put("distictposition", customConfigBean.getDistictposition());
		    values.put("friendscopeid", customConfigBean.getFriendscopeid());
		    values.put("friendscopename", customConfigBean.getFriendscopename());
		    values.put("friendscopeposition", customConfigBean.getFriendscopeposition());
		    values.put("counttype", customConfigBean.getCounttype());
		    values.put("countname", customConfigBean.getCountname());
		    values.put("countposition", customConfigBean.getCountposition());
		    values.put("count", customConfigBean.getCount());
		    values.put("keyword", customConfigBean.getKeyword());
		    values.put("ispublic", customConfigBean.getIspublic());
		    values.put("isselect", customConfigBean.getIsselect());
		    values.put("timegap", customConfigBean.getTimegap());
		    // issearch decides which list the row later appears in: getCustomSearchListAll reads
		    // rows whose value is 1, and getCustomListAll reads rows whose value is 0, so any
		    // other value appears in neither.
		    values.put("issearch", customConfigBean.getIssearch());
		    values.put("id", customConfigBean.getId());
			result = st.insert(DATABASE_TABLENAME, values);
		// 返回插入当前数据库的索引数据
		return result;
	}
	/**
	 * 删除
	 * @param _id
	 */
	public void delete(int _id) throws Exception  {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		// The id is turned into text to bind against the placeholder in DELETE_BY_ID; for example,
		// 7 becomes "7" and removes the row whose _id is 7.
		st.deleteById(DELETE_BY_ID, String.valueOf(_id));
	}
	/**
	 * 删除搜索或非搜索的全部数据
	 *  @param issearch true 删除 issearch 为 1 的数据，否则删除为 0 的数据
	 */
	public void deleteSearchAll(boolean issearch) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		// The statement is built by appending the value: true gives delete from tbCustomConfig
		// where issearch =  1 , which removes every search row and leaves the issearch 0 rows
		// untouched.
		if(issearch){
			st.execSQL(DELETE_BY_SEARCH+" 1 ");
		}else{
			st.execSQL(DELETE_BY_SEARCH+" 0 ");
		}
	}
	/**
	 * 更新
	 * @param _id
	 * @param customConfigBean
	 */
	public void updateDataById(Integer _id, CustomConfigBean customConfigBean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		// Writes the same 31 columns as insert, so the whole row is replaced; a bean field that is
		// null is put as null, overwriting the stored value instead of keeping it.
		ContentValues values =  new ContentValues();
		values.put("title", customConfigBean.getTitle());
	    values.put("cid", customConfigBean.getCid());
	    values.put("biggercid", customConfigBean.getBiggercid());
	    values.put("biggercidname", customConfigBean.getBiggercidname());
	    values.put("biggerposition", customConfigBean.getBiggerposition());
	    values.put("smallcid", customConfigBean.getSmallcid());
	    values.put("smallcidname", customConfigBean.getSmallcidname());
	    values.put("smallposition", customConfigBean.getSmallposition());
	    values.put("regionid", customConfigBean.getRegionid());
	    values.put("proviceid", customConfigBean.getProviceid());
	    values.put("provicename", customConfigBean.getProvicename());
	    values.put("proviceposition", customConfigBean.getProviceposition());
	    values.put("cityid", customConfigBean.getCityid());
	    values.put("cityname", customConfigBean.getCityname());
	    values.put("cityposition", customConfigBean.getCityposition());
	    values.put("distictid", customConfigBean.getDistictid());
	    values.put("distictname", customConfigBean.getDistictname());
	    values.put("distictposition", customConfigBean.getDistictposition());
	    values.put("friendscopeid", customConfigBean.getFriendscopeid());
	    values.put("friendscopename", customConfigBean.getFriendscopename());
	    values.put("friendscopeposition", customConfigBean.getFriendscopeposition());
	    values.put("counttype", customConfigBean.getCounttype());
	    values.put("countname", customConfigBean.getCountname());
	    values.put("countposition", customConfigBean.getCountposition());
	    values.put("count", customConfigBean.getCount());
	    values.put("keyword", customConfigBean.getKeyword());
	    values.put("ispublic", customConfigBean.getIspublic());
	    values.put("isselect", customConfigBean.getIsselect());
	    values.put("timegap", customConfigBean.getTimegap());
	    values.put("issearch", customConfigBean.getIssearch());
	    values.put("id", customConfigBean.getId());
		// The row is picked by the _id argument turned to text; the bean's own id is written into
		// the id column and is not used to find the row.
		st.updateById(DATABASE_TABLENAME,String.valueOf(_id), values);
	}
	
	/** 查询搜索列表
	 * @return list
	 */
	@SuppressLint("UseValueOf")
	public List<CustomConfigBean> getCustomSearchListAll() {
		final SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		// Each cursor row becomes a fresh bean; _id is read as an int and every other column as a
		// string, so values such as count come back as text.
		List<CustomConfigBean> list = st.queryForList(new RowMapper<CustomConfigBean>(){
			@Override
			public CustomConfigBean mapRow(Cursor cursor, int index) {
				CustomConfigBean customConfigBean = new CustomConfigBean();
				customConfigBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				customConfigBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				customConfigBean.setCid(cursor.getString(cursor.getColumnIndex("cid")));
				customConfigBean.setBiggercid(cursor.getString(cursor.getColumnIndex("biggercid")));
				customConfigBean.setBiggercidname(cursor.getString(cursor.getColumnIndex("biggercidname")));
				customConfigBean.setBiggerposition(cursor.getString(cursor.getColumnIndex("biggerposition")));
				customConfigBean.setSmallcid(cursor.getString(cursor.getColumnIndex("smallcid")));
				customConfigBean.setSmallcidname(cursor.getString(cursor.getColumnIndex("smallcidname")));
				customConfigBean.setSmallposition(cursor.getString(cursor.getColumnIndex("smallposition")));
				customConfigBean.setRegionid(cursor.getString(cursor.getColumnIndex("regionid")));
				customConfigBean.setProviceid(cursor.getString(cursor.getColumnIndex("proviceid")));
				customConfigBean.setProvicename(cursor.getString(cursor.getColumnIndex("provicename")));
				customConfigBean.setProviceposition(cursor.getString(cursor.getColumnIndex("proviceposition")));
				customConfigBean.setCityid(cursor.getString(cursor.getColumnIndex("cityid")));
				customConfigBean.setCityname(cursor.getString(cursor.getColumnIndex("cityname")));
				customConfigBean.setCityposition( cursor.getString(cursor.getColumnIndex("cityposition")));
				customConfigBean.setDistictid(cursor.getString(cursor.getColumnIndex("distictid")));
				customConfigBean.setDistictname(cursor.getString(cursor.getColumnIndex("distictname")));
				customConfigBean.setDistictposition( cursor.getString(cursor.getColumnIndex("distictposition")));
				customConfigBean.setFriendscopeid(cursor.getString(cursor.getColumnIndex("friendscopeid")));
				customConfigBean.setFriendscopename(cursor.getString(cursor.getColumnIndex("friendscopename")));
				customConfigBean.setFriendscopeposition(cursor.getString(cursor.getColumnIndex("friendscopeposition")));
				customConfigBean.setCounttype(cursor.getString(cursor.getColumnIndex("counttype")));
				customConfigBean.setCountname(cursor.getString(cursor.getColumnIndex("countname")));
				customConfigBean.setCountposition(cursor.getString(cursor.getColumnIndex("countposition")));
				customConfigBean.setCount(cursor.getString(cursor.getColumnIndex("count")));
				customConfigBean.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
				customConfigBean.setIspublic(cursor.getString(cursor.getColumnIndex("ispublic")));
				customConfigBean.setIsselect(cursor.getString(cursor.getColumnIndex("isselect")));
				customConfigBean.setTimegap(cursor.getString(cursor.getColumnIndex("timegap")));
				customConfigBean.setIssearch(cursor.getString(cursor.getColumnIndex("issearch")));
				customConfigBean.setId(cursor.getString(cursor.getColumnIndex("id")));
				return customConfigBean;
			}}, SELECT_BY_SEARCH, new String[]{"1"});
		return list;
	}

	
	/** 查询非搜索列表
	 * @return list
	 */
	@SuppressLint("UseValueOf")
	public List<CustomConfigBean> getCustomListAll() {
		final SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		// This mapper repeats the one in getCustomSearchListAll column for column; a column added
		// to the table must be added here, there, and in insert and updateDataById.
		List<CustomConfigBean> list = st.queryForList(new RowMapper<CustomConfigBean>(){
			@Override
			public CustomConfigBean mapRow(Cursor cursor, int index) {
				CustomConfigBean customConfigBean = new CustomConfigBean();
				customConfigBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				customConfigBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				customConfigBean.setCid(cursor.getString(cursor.getColumnIndex("cid")));
				customConfigBean.setBiggercid(cursor.getString(cursor.getColumnIndex("biggercid")));
				customConfigBean.setBiggercidname(cursor.getString(cursor.getColumnIndex("biggercidname")));
				customConfigBean.setBiggerposition(cursor.getString(cursor.getColumnIndex("biggerposition")));
				customConfigBean.setSmallcid(cursor.getString(cursor.getColumnIndex("smallcid")));
				customConfigBean.setSmallcidname(cursor.getString(cursor.getColumnIndex("smallcidname")));
				customConfigBean.setSmallposition(cursor.getString(cursor.getColumnIndex("smallposition")));
				customConfigBean.setRegionid(cursor.getString(cursor.getColumnIndex("regionid")));
				customConfigBean.setProviceid(cursor.getString(cursor.getColumnIndex("proviceid")));
				customConfigBean.setProvicename(cursor.getString(cursor.getColumnIndex("provicename")));
				customConfigBean.setProviceposition(cursor.getString(cursor.getColumnIndex("proviceposition")));
				customConfigBean.setCityid(cursor.getString(cursor.getColumnIndex("cityid")));
				customConfigBean.setCityname(cursor.getString(cursor.getColumnIndex("cityname")));
				customConfigBean.setCityposition( cursor.getString(cursor.getColumnIndex("cityposition")));
				customConfigBean.setDistictid(cursor.getString(cursor.getColumnIndex("distictid")));
				customConfigBean.setDistictname(cursor.getString(cursor.getColumnIndex("distictname")));
				customConfigBean.setDistictposition( cursor.getString(cursor.getColumnIndex("distictposition")));
				customConfigBean.setFriendscopeid(cursor.getString(cursor.getColumnIndex("friendscopeid")));
				customConfigBean.setFriendscopename(cursor.getString(cursor.getColumnIndex("friendscopename")));
				customConfigBean.setFriendscopeposition(cursor.getString(cursor.getColumnIndex("friendscopeposition")));
				customConfigBean.setCounttype(cursor.getString(cursor.getColumnIndex("counttype")));
				customConfigBean.setCountname(cursor.getString(cursor.getColumnIndex("countname")));
				customConfigBean.setCountposition(cursor.getString(cursor.getColumnIndex("countposition")));
				customConfigBean.setCount(cursor.getString(cursor.getColumnIndex("count")));
				customConfigBean.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
				customConfigBean.setIspublic(cursor.getString(cursor.getColumnIndex("ispublic")));
				customConfigBean.setIsselect(cursor.getString(cursor.getColumnIndex("isselect")));
				customConfigBean.setTimegap(cursor.getString(cursor.getColumnIndex("timegap")));
				customConfigBean.setIssearch(cursor.getString(cursor.getColumnIndex("issearch")));
				customConfigBean.setId(cursor.getString(cursor.getColumnIndex("id")));
				return customConfigBean;
			}}, SELECT_BY_SEARCH, new String[]{"0"});
		return list;
	}
	
}
