/*
 * Keeps a local table, tbDocument, of file records identified by a commendid and filename pair,
 * and maps its rows to CommedDetailBean. Like the config provider, it is a lazily created
 * singleton: its DBManager comes from the username in the evtenix_sp preferences, and a
 * SQLiteTemplate is fetched on every call. Callers can check a pair with isExist before insert,
 * later change only that pair's status, and read rows by the pair, by commendid alone, or all at
 * once.
 */
package org.evtenix.main.share.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.share.bean.CommedDetailBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;
import org.evtenix.sqlhelper.SQLiteTemplate.RowMapper;

public class DocumentProvider {
	private  String DATABASE_TABLENAME = "tbDocument";
	private  String DELETE_ALL=
			"delete from "+ DATABASE_TABLENAME;
	private  String DELETE_BY_ID = 
			"delete from "+DATABASE_TABLENAME+" where _id = ?";
	private  String SELECT_ALL=
			"select * from "+DATABASE_TABLENAME;
	
	/**
	 * Built from SELECT_ALL, so it must stay declared after it; the two placeholders take
	 * commendid then filename, the order in which isExist and getCommendDetailByCommendid pass
	 * them.
	 */
	private  String SELECT_BY_COMMENDID = 
			SELECT_ALL+" where commendid = ? and filename =? ";
	
	private  String SELECT_BY_COMMENDIDTOMSG = 
			SELECT_ALL+" where commendid = ? ";
	
	
	private DBManager manager = null;
	private static DocumentProvider instance = null;
	
	/**
	 *	构造函数私有化 
	 */
	private DocumentProvider(Context context){
		// The username read here is passed to DBManager.getInstance only once, when the singleton
		// is built.
		SharedPreferences spf = context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		String username=spf.getString("username", null);
		manager = DBManager.getInstance(context, username);
	}
	
	/**
	 * 创建实例
	 * @param context
	 * @return 单例
	 */
	public static DocumentProvider getInstance(Context context){
		if(instance == null)
			instance = new DocumentProvider(context);
		return instance;
	}

	/**
	 * 插入到本地库
	 * @param commedDetailBean
	 * @return 插入行的索引
	 */
	public long insert(CommedDetailBean commedDetailBean) {
		long result = 0l;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		ContentValues values = null;
			values = new ContentValues();
	        // Only these six columns are written; _id is not set here, but the mappers read it
	        // back.
	        values.put("commendid", commedDetailBean.getCommendid());
	        values.put("type", commedDetailBean.getType());
	        values.put("status", commedDetailBean.getStatus());
	        values.put("filename",commedDetailBean.getFilename());
	        values.put("filesize", commedDetailBean.getFilesize());
	        values.put("filepath", commedDetailBean.getFilepath());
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
		st.deleteById(DELETE_BY_ID, String.valueOf(_id));
	}
	
	/**
	 * Clears every row of tbDocument through DELETE_ALL, with no condition.
	 */
	public void deleteAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		st.execSQL(DELETE_ALL);
	}
	/**
	 * 根据commendid和文件名修改状态
	 * */
	public void updateDataByCommendidId(String commendid, CommedDetailBean commedDetailBean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		ContentValues values =  new ContentValues();
		values.put("status", commedDetailBean.getStatus());
		// Only status changes; the row is found by the commendid argument together with the bean's
		// filename, so the bean's own commendid is not used here.
		st.update(DATABASE_TABLENAME,values, "commendid=? and filename=? ", new String[]{commendid,commedDetailBean.getFilename()});
	}
	/**
	 * 判断是否存在
	 * @param commedDetailBean
	 * @return 是否存在
	 */
	@SuppressLint("UseValueOf")
	public boolean isExist(CommedDetailBean commedDetailBean){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		// Uses the same two-key query as getCommendDetailByCommendid, so true here means that
		// lookup will find a row for the same bean.
		return st.isExistsBySQL(SELECT_BY_COMMENDID, new String[]{commedDetailBean.getCommendid(),commedDetailBean.getFilename()});
	}
	
	/**
	 * 通过commendid和文件名查询
	 * @param commedDetailBean
	 * @return 查询结果
	 */
	public CommedDetailBean getCommendDetailByCommendid(CommedDetailBean commedDetailBean) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		// The mapper's local bean shadows the parameter, which only supplies the query arguments
		// at the end; the object returned is a new bean built from the row.
		CommedDetailBean commedDetailBean1 = st.queryForObject(new RowMapper<CommedDetailBean>(){	
			@Override
			public CommedDetailBean mapRow(Cursor cursor, int index) {
				CommedDetailBean commedDetailBean = new CommedDetailBean();
				commedDetailBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				commedDetailBean.setCommendid(cursor.getString(cursor.getColumnIndex("commendid")));
				commedDetailBean.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
				commedDetailBean.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
				commedDetailBean.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
				commedDetailBean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				commedDetailBean.setType(cursor.getString(cursor.getColumnIndex("type")));
				return commedDetailBean;
			}},SELECT_BY_COMMENDID, new String[]{commedDetailBean.getCommendid(),commedDetailBean.getFilename()});
		return commedDetailBean1;
	}
	
	/**
	 * 通过commendid查询
	 * @param commendid
	 * @return 查询结果
	 */
	public CommedDetailBean getCommendDetailByCommendidToMsg(String commendid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		// Matches on commendid alone, so when several files share it, which single row comes back
		// depends on queryForObject and on row order, since the query has no ORDER BY.
		CommedDetailBean commedDetailBean = st.queryForObject(new RowMapper<CommedDetailBean>(){	
			@Override
			public CommedDetailBean mapRow(Cursor cursor, int index) {
				CommedDetailBean commedDetailBean = new CommedDetailBean();
				commedDetailBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				commedDetailBean.setCommendid(cursor.getString(cursor.getColumnIndex("commendid")));
				commedDetailBean.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
				commedDetailBean.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
				commedDetailBean.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
				commedDetailBean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				commedDetailBean.setType(cursor.getString(cursor.getColumnIndex("type")));
				return commedDetailBean;
			}},SELECT_BY_COMMENDIDTOMSG, new String[]{commendid});
		return commedDetailBean;
	}
	
	

	/**
	 * 查询列表
	 * @return list
	 */
	@SuppressLint("UseValueOf")
	public List<CommedDetailBean> getCommendDetailListAll() {
		final SQLiteTemplate st = SQLiteTemplate.getInstance(manager,false);
		List<CommedDetailBean> list = st.queryForList(new RowMapper<CommedDetailBean>(){
			@Override
			public CommedDetailBean mapRow(Cursor cursor, int index) {
				CommedDetailBean commedDetailBean = new CommedDetailBean();
				commedDetailBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				commedDetailBean.setCommendid(cursor.getString(cursor.getColumnIndex("commendid")));
				commedDetailBean.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
				commedDetailBean.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
				commedDetailBean.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
				commedDetailBean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				commedDetailBean.setType(cursor.getString(cursor.getColumnIndex("type")));
				return commedDetailBean;
			}
			
		}, SELECT_ALL, null);
		return list;
	}
}
