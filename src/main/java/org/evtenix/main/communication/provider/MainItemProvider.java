/*
 * Stores and reads rows of the tbmainitem table, each holding an _id key, a tabid and seven
 * integer columns item1 to item7. One shared instance is built from the username saved in the
 * "evtenix_sp" preferences and keeps a DBManager for that user. Every method fetches an
 * SQLiteTemplate from that manager and runs one insert, update, delete or query. Reads pass a
 * RowMapper that copies each cursor row into a MainItemBean by column name, matching the columns
 * that insert and updateItemById write. The constructor is private, so callers must go through
 * getInstance.
 */
package org.evtenix.main.communication.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.communication.bean.MainItemBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;
import org.evtenix.sqlhelper.SQLiteTemplate.RowMapper;

public class MainItemProvider {
	/**
	 * Table name used to build every SQL string below and passed directly to the template's
	 * insert, update and delete calls.
	 */
	public final static String DATABASE_TABLENAME = "tbmainitem";
	
	private static MainItemProvider instance = null;
	/**
	 * SQL strings are built once per instance by concatenating the table name; each ? is filled,
	 * in order, from the String array passed with the string.
	 */
	private String SELECT_ALL = "select * from "+DATABASE_TABLENAME;
	private String DELETE_ALL = "delete from "+DATABASE_TABLENAME;
	private String DELETE_BY_TABID="delete from "+DATABASE_TABLENAME+" where tabid = ?";
	private String DELETE_BY_TABIDANDITEM="delete from "+DATABASE_TABLENAME+" where tabid = ? and item2 = ?";
	/**
	 * Despite its name, this matches on the item1 column; isExists and getMainItemBeanListByItem
	 * both use it.
	 */
	private String SELECT_BY_ITEM=SELECT_ALL+" where item1 = ?";
	private String SELECT_BY_ID = SELECT_ALL+" where _id = ?";
	private String SELECT_BY_TABID=SELECT_ALL+" where tabid = ?";
	private String SELECT_BY_TABID2=SELECT_ALL+" where tabid ";
	private String SELECT_BY_TABIDANDITEM2=SELECT_ALL+" where tabid = ? and item2";
	private String SELECT_BY_TABIDANDBYITEM1=SELECT_ALL+" where tabid = ? and item1 = ?";
	private String DELETE_BY_ITEME3=DELETE_ALL+" where item3 = ?";
	
	/**
	 * Set once in the constructor and shared by every method; it stays bound to the username read
	 * at that moment.
	 */
	private DBManager manager = null;
	private MainItemProvider(Context context){
		// The username comes from private preferences and is null when the key was never stored;
		// DBManager receives it as is.
		SharedPreferences sp = context.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		String username = sp.getString("username", null);//读取存储用户名
		manager = DBManager.getInstance(context,username);
	}
	/**
	 * Creates the instance lazily on the first call; later calls return it and ignore their
	 * context, so the database user stays the one read on the first call even if the stored
	 * username changes later.
	 */
	public static MainItemProvider getInstance(Context context){
		if(instance == null){
			instance = new MainItemProvider(context);
		}
		return instance;
	}
	//插入
	   public void insert(MainItemBean mainItemBean) {
			// _id is not put into the values, so the database assigns it; tabid and all seven item
			// columns are written from the bean.
			SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
			ContentValues values = new ContentValues();
			values.put("tabid", mainItemBean.getTabid());
			values.put("item1", mainItemBean.getItem1());
			values.put("item2", mainItemBean.getItem2());
			values.put("item3", mainItemBean.getItem3());
			values.put("item4", mainItemBean.getItem4());
			values.put("item5", mainItemBean.getItem5());
			values.put("item6", mainItemBean.getItem6());
			values.put("item7", mainItemBean.getItem7());
			st.insert(DATABASE_TABLENAME, values);
		} 
	   //查询单个item
	   public boolean isExists(int item) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// The int is bound as text, for example 5 becomes "5" and matches rows whose item1 is
			// 5; the result is whatever the template reports for that query.
			return st.isExistsBySQL(SELECT_BY_ITEM, new String[]{String.valueOf(item)});

	   }
		  //删除操作
		public void delete(int _id) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Deletes by primary key, so at most the one row with this _id is removed.
			st.deleteByCondition(DATABASE_TABLENAME, "_id=?", new String[] { String.valueOf(_id) });
		}
		//按tabid删除（语句未绑定参数）
		public void deleteByTabid() {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			st.execSQL(DELETE_BY_TABID);
		}
		//条件删除
		public void  deleteByItem3(int commendid){
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// commendid is matched against item3, so 12 removes every row whose item3 is 12.
			st.deleteByCondition(DATABASE_TABLENAME, "item3=?", new String[] {String.valueOf(commendid) });
		}
		//条件删除
		public void  deleteByTabid(int tabid){
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Removes every row of one tab, for example tabid 3 clears all rows with tabid 3.
			st.deleteByCondition(DATABASE_TABLENAME, "tabid=?", new String[] { String.valueOf(tabid) });
		}
		  //条件删除
		public void deleteByTabidAndItem2(int tabid,int item2){
			 SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			 // Arguments bind in order: (3, 7) gives {"3", "7"}, deleting rows with tabid 3 and
			 // item2 7.
			 st.deleteByCondition(DATABASE_TABLENAME, "tabid=? and item2=?",	 new String[] {String.valueOf(tabid), String.valueOf(item2) });
		  }
		//删除所有
		public void deleteAll() {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// No where clause, so every row is removed while the table itself remains.
			st.execSQL(DELETE_ALL);
			}
		//更新操作
		public int updateItemById(int _id, MainItemBean bean) {
			// The row is chosen by the _id argument, not by the bean's own _id; every column is
			// overwritten from the bean, so fields left at their default in the bean replace
			// stored values.
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			ContentValues values = new ContentValues();
			values.put("tabid", bean.getTabid());
			values.put("item1", bean.getItem1());
			values.put("item2", bean.getItem2());
			values.put("item3", bean.getItem3());
			values.put("item4", bean.getItem4());
			values.put("item5", bean.getItem5());
			values.put("item6", bean.getItem6());
			values.put("item7", bean.getItem7());
			// Returns the template's update result for the row whose _id matches.
			return st.update(DATABASE_TABLENAME, values, "_id=?", new String[] { String.valueOf(_id) });
		}
		//根据_id查询单条
		public MainItemBean getMainItemByID(int _id) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Columns are looked up by name with getColumnIndex, so their order in the table does
			// not matter; the index argument is not used.
			MainItemBean bean = st.queryForObject(new RowMapper<MainItemBean>() {
						@Override
						public MainItemBean mapRow(Cursor cursor, int index) {
							MainItemBean bean = new MainItemBean();
							bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
							bean.setTabid(cursor.getInt(cursor.getColumnIndex("tabid")));
							bean.setItem1(cursor.getInt(cursor.getColumnIndex("item1")));
							bean.setItem2(cursor.getInt(cursor.getColumnIndex("item2")));
							bean.setItem3(cursor.getInt(cursor.getColumnIndex("item3")));
							bean.setItem4(cursor.getInt(cursor.getColumnIndex("item4")));
							bean.setItem5(cursor.getInt(cursor.getColumnIndex("item5")));
							bean.setItem6(cursor.getInt(cursor.getColumnIndex("item6")));
							bean.setItem7(cursor.getInt(cursor.getColumnIndex("item7")));
							return bean;
						}
					}, SELECT_BY_ID, new String[] { String.valueOf(_id) });
			return bean;
		}
		//根据单个tabid查询表
		public MainItemBean getMainItemByTabid(int tabid) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Same mapping as getMainItemByID, but the selection is by tabid, which several rows
			// can share; the template's queryForObject decides which row is mapped.
			MainItemBean bean = st.queryForObject(new RowMapper<MainItemBean>() {
				@Override
				public MainItemBean mapRow(Cursor cursor, int index) {
					MainItemBean bean = new MainItemBean();
					bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					bean.setTabid(cursor.getInt(cursor.getColumnIndex("tabid")));
					bean.setItem1(cursor.getInt(cursor.getColumnIndex("item1")));
					bean.setItem2(cursor.getInt(cursor.getColumnIndex("item2")));
					bean.setItem3(cursor.getInt(cursor.getColumnIndex("item3")));
					bean.setItem4(cursor.getInt(cursor.getColumnIndex("item4")));
					bean.setItem5(cursor.getInt(cursor.getColumnIndex("item5")));
					bean.setItem6(cursor.getInt(cursor.getColumnIndex("item6")));
					bean.setItem7(cursor.getInt(cursor.getColumnIndex("item7")));
					return bean;
				}
			}, SELECT_BY_TABID, new String[] { String.valueOf(tabid) });
			return bean;
		}
		
		public List<MainItemBean> getMainItemListByTabid() {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Each row the query returns becomes one bean in the list, in cursor order.
			List<MainItemBean> list = st.queryForList(new RowMapper<MainItemBean>() {
				@Override
				public MainItemBean mapRow(Cursor cursor, int index) {
					MainItemBean bean = new MainItemBean();
					bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					bean.setTabid(cursor.getInt(cursor.getColumnIndex("tabid")));
					bean.setItem1(cursor.getInt(cursor.getColumnIndex("item1")));
					bean.setItem2(cursor.getInt(cursor.getColumnIndex("item2")));
					bean.setItem3(cursor.getInt(cursor.getColumnIndex("item3")));
					bean.setItem4(cursor.getInt(cursor.getColumnIndex("item4")));
					bean.setItem5(cursor.getInt(cursor.getColumnIndex("item5")));
					bean.setItem6(cursor.getInt(cursor.getColumnIndex("item6")));
					bean.setItem7(cursor.getInt(cursor.getColumnIndex("item7")));
					return bean;
				}
			}, SELECT_BY_TABID2, null);
			return list;
		}
		//查询所有
		public List<MainItemBean> getMainItemBeanListAll() {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Reads the whole table with no arguments; an empty table yields whatever the template
			// returns for no rows.
			List<MainItemBean> list=st.queryForList(new RowMapper<MainItemBean>(){
				@Override
				public MainItemBean mapRow(Cursor cursor, int index) {
					MainItemBean bean = new MainItemBean();
					bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					bean.setTabid(cursor.getInt(cursor.getColumnIndex("tabid")));
					bean.setItem1(cursor.getInt(cursor.getColumnIndex("item1")));
					bean.setItem2(cursor.getInt(cursor.getColumnIndex("item2")));
					bean.setItem3(cursor.getInt(cursor.getColumnIndex("item3")));
					bean.setItem4(cursor.getInt(cursor.getColumnIndex("item4")));
					bean.setItem5(cursor.getInt(cursor.getColumnIndex("item5")));
					bean.setItem6(cursor.getInt(cursor.getColumnIndex("item6")));
					bean.setItem7(cursor.getInt(cursor.getColumnIndex("item7")));
					return bean;
					
				}}, SELECT_ALL, null);
			return list;
		}
		
		//根据tabid查询列表
		public List<MainItemBean> getMainItemBeanListByTabidandItem2(int tabid) {

			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Only tabid is bound, as the single argument.
			List<MainItemBean> list = st.queryForList(
					new RowMapper<MainItemBean>() {
						@Override
						public MainItemBean mapRow(Cursor cursor, int index) {
							MainItemBean bean = new MainItemBean();
							bean.set_id(cursor.getInt(cursor
									.getColumnIndex("_id")));
							bean.setTabid(cursor.getInt(cursor
									.getColumnIndex("tabid")));
							bean.setItem1(cursor.getInt(cursor
									.getColumnIndex("item1")));
							bean.setItem2(cursor.getInt(cursor
									.getColumnIndex("item2")));
							bean.setItem3(cursor.getInt(cursor
									.getColumnIndex("item3")));
							bean.setItem4(cursor.getInt(cursor
									.getColumnIndex("item4")));
							bean.setItem5(cursor.getInt(cursor
									.getColumnIndex("item5")));
							bean.setItem6(cursor.getInt(cursor
									.getColumnIndex("item6")));
							bean.setItem7(cursor.getInt(cursor
									.getColumnIndex("item7")));
							return bean;
						}

					}, SELECT_BY_TABIDANDITEM2, new String[] { String.valueOf(tabid) });
			return list;
		}
	//根据tabid和item1查询列表
		public List<MainItemBean> getListByTabidandItem1(int tabid,int item1) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Both values bind in order, tabid first, then item1: (2, 9) gives {"2", "9"}.
			List<MainItemBean> list=st.queryForList(new RowMapper<MainItemBean>(){
				@Override
				public MainItemBean mapRow(Cursor cursor, int index) {
					MainItemBean bean = new MainItemBean();
					bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					bean.setTabid(cursor.getInt(cursor.getColumnIndex("tabid")));
					bean.setItem1(cursor.getInt(cursor.getColumnIndex("item1")));
					bean.setItem2(cursor.getInt(cursor.getColumnIndex("item2")));
					bean.setItem3(cursor.getInt(cursor.getColumnIndex("item3")));
					bean.setItem4(cursor.getInt(cursor.getColumnIndex("item4")));
					bean.setItem5(cursor.getInt(cursor.getColumnIndex("item5")));
					bean.setItem6(cursor.getInt(cursor.getColumnIndex("item6")));
					bean.setItem7(cursor.getInt(cursor.getColumnIndex("item7")));
					return bean;
				}}, SELECT_BY_TABIDANDBYITEM1, new String[] { String.valueOf(tabid),String.valueOf(item1) });
			return list;
		}

		public List<MainItemBean> getMainItemBeanListByItem(int item){
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			// Uses the same item1 match as isExists, but returns the matching rows instead of a
			// yes or no.
			List<MainItemBean> list=st.queryForList(new RowMapper<MainItemBean>(){
				@Override
				public MainItemBean mapRow(Cursor cursor, int index) {
					MainItemBean bean = new MainItemBean();
					bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					bean.setTabid(cursor.getInt(cursor.getColumnIndex("tabid")));
					bean.setItem1(cursor.getInt(cursor.getColumnIndex("item1")));
					bean.setItem2(cursor.getInt(cursor.getColumnIndex("item2")));
					bean.setItem3(cursor.getInt(cursor.getColumnIndex("item3")));
					bean.setItem4(cursor.getInt(cursor.getColumnIndex("item4")));
					bean.setItem5(cursor.getInt(cursor.getColumnIndex("item5")));
					bean.setItem6(cursor.getInt(cursor.getColumnIndex("item6")));
					bean.setItem7(cursor.getInt(cursor.getColumnIndex("item7")));
					return bean;
				}}, SELECT_BY_ITEM, new String[] { String.valueOf(item) });
			return list;
		}


	
}
