/*
 * Stores saved entries in tbCollect inside a per-user database named after the username kept in
 * the "evtenix_sp" preferences, through one lazily created instance. Each method fetches an
 * SQLiteTemplate from the manager and runs one insert, delete or query. Rows are removed by the
 * local _id but checked for existence by commendid. They are read back as CollectBean objects,
 * either singly by _id or all at once with the highest _id first.
 */
package org.evtenix.main.share.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.share.bean.CollectBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;

public class CollectProvider{
	/**
	 * The constructor runs once, so the database picked from the username on the first call stays
	 * in use for the life of the process, even if the stored username changes.
	 */
	private static CollectProvider instance = null;
	
	private String DATABASE_TABLENAME = "tbCollect";
	private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
	private String DELETE_BY_ID = DELETE_ALL + " where _id = ?";
	private String SELECT_ALL = "select * from " + DATABASE_TABLENAME;
	/**
	 * Highest _id first; getCollectListAll uses this.
	 */
	private String SELECT_ALL_ORDER = "select * from " + DATABASE_TABLENAME + " ORDER BY _id DESC";
	/**
	 * Despite its name this filters on commendid, not _id; isExist relies on that.
	 */
	private String SELECT_BY_ID = SELECT_ALL + " where commendid = ?";
	
	private DBManager manager = null;

	/**
	 * 构造函数,以当前用户名作为数据库名
	 * @param _context
	 */
	private CollectProvider(Context _context){
		SharedPreferences sp = _context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		// Null when no username has been saved, and that null is passed on to DBManager as the
		// database name.
		String dbName = sp.getString("username", null);
		manager = DBManager.getInstance(_context,dbName);
	}

	/**
	 * 将该类实例化
	 * @param _context
	 * @return
	 */
	public static CollectProvider getInstance(Context _context){
		if(instance == null )
			instance = new CollectProvider(_context);		
		return instance;
	}
	
	/**
	 * 插入函数
	 * @param collectBean
	 * @return
	 */
	public long insert(CollectBean collectBean){	
		// Returns whatever the template's insert reports for the new row.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("commendid", collectBean.getCommendid());
		values.put("recommenderid", collectBean.getRecommenderid());
		values.put("title", collectBean.getTitle());
		values.put("needid", collectBean.getNeedid());
		values.put("commendername", collectBean.getCommendername());
		values.put("cid", collectBean.getCid());
		values.put("commenderid", collectBean.getCommenderid());
		// id is the bean's own field. The local _id key is not written here, and the mappers read
		// it back.
		values.put("id", collectBean.getId());
		values.put("uid", collectBean.getUid());
		values.put("createtime", collectBean.getCreatetime());
		return st.insert(DATABASE_TABLENAME, values);
	}
	
	/**
	 * 删除函数
	 */
	public void delete(int _id){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Deletes by the local _id, whereas isExist looks up commendid.
		st.execSQL(DELETE_BY_ID, new String[]{String.valueOf(_id)});		
	}
	
	
	
	/**
	 * 删除函数
	 */
	public void deleteAll(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_ALL);		
	}

	/**
	 * 查询是否已收藏
	 */
	public boolean isExist(int commendid){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// True when at least one row has this commendid. insert does not check this itself, so
		// callers that want no duplicates must ask here first.
		return st.isExistsBySQL(SELECT_BY_ID, new String[]{String.valueOf(commendid)});
	}


	/**
	 * 查询函数,获取一条收藏
	 * @param _id
	 * @return
	 */
	public CollectBean getCollect(int _id){	
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.queryForObject(
				new SQLiteTemplate.RowMapper<CollectBean>() {
					@Override
					public CollectBean mapRow(Cursor cursor, int arg1) {
						// Every column is read as a string, whatever type insert stored, except
						// _id, which is read as an int.
						CollectBean collectBean = new CollectBean();
						collectBean.setCommendid(cursor.getString(cursor.getColumnIndex("commendid")));
						collectBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						collectBean.setRecommenderid(cursor.getString(cursor.getColumnIndex("recommenderid")));
						collectBean.setNeedid(cursor.getString(cursor.getColumnIndex("needid")));
						collectBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
						collectBean.setCid(cursor.getString(cursor.getColumnIndex("cid")));
						collectBean.setCommenderid(cursor.getString(cursor.getColumnIndex("commenderid")));
						collectBean.setId(cursor.getString(cursor.getColumnIndex("id")));
						collectBean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
						collectBean.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
						collectBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
						return collectBean;
					}
				}, SELECT_ALL + " where _id = ?", new String[]{String.valueOf(_id)});
	}
	
	/**
	 * 查询函数,获取所有收藏
	 * @return
	 */
	public List<CollectBean> getCollectListAll(){	
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.queryForList(
				new SQLiteTemplate.RowMapper<CollectBean>() {
					@Override
					public CollectBean mapRow(Cursor cursor, int arg1) {
						CollectBean collectBean = new CollectBean();
						collectBean.setCommendid(cursor.getString(cursor.getColumnIndex("commendid")));
						collectBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						collectBean.setRecommenderid(cursor.getString(cursor.getColumnIndex("recommenderid")));
						collectBean.setNeedid(cursor.getString(cursor.getColumnIndex("needid")));
						collectBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
						collectBean.setCid(cursor.getString(cursor.getColumnIndex("cid")));
						collectBean.setCommenderid(cursor.getString(cursor.getColumnIndex("commenderid")));
						collectBean.setId(cursor.getString(cursor.getColumnIndex("id")));
						collectBean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
						collectBean.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
						collectBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
						return collectBean;
					}
				}, SELECT_ALL_ORDER, null);
	}
}
