/*
 * Keeps recommendation records in table tbCommend of a SQLite database picked by the username
 * saved in SharedPreferences, through one shared instance that holds a DBManager. Every method
 * gets a SQLiteTemplate over that manager and runs one statement or query. insert writes every
 * bean field as a column and decides between update and insert by first calling isExist on the id.
 * The four readers map each cursor row back into a CommendBean by the same column names, so a
 * column added to or renamed in insert must be changed in all four row mappers too.
 */
package org.evtenix.main.share.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.share.bean.CommendBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;
import org.evtenix.sqlhelper.SQLiteTemplate.RowMapper;

/**
 * 推荐数据的本地存储，按当前用户名区分数据库
 */
public class CommendProvider {

	/**
	 * Created on the first getInsatance call and never replaced by this class, so the database
	 * chosen at that moment stays in use even if the saved username changes later.
	 */
	private static CommendProvider INSTANCE;

	/**
	 * Instance field initializers run in textual order, so this must stay above the SQL strings
	 * built from it; moved below, they would be built with "null" as the table name.
	 */
	private String DATABASE_TABLENAME = "tbCommend";

	/**
	 * The id is bound as a string parameter, so no value is pasted into the SQL text.
	 */
	private String DELETE_BY_ID = "delete from " + DATABASE_TABLENAME + " where id = ?";

	private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;

	/**
	 * SELECT_BY_ID and SELECT_BY_CATEGORY extend this string, so it must be declared before them
	 * for the same initializer-order reason.
	 */
	private String SELECT_ALL = "select * from " + DATABASE_TABLENAME;
	
	/**
	 * Shared by isExist and getCommendBeanByID, so both look rows up by the same id rule.
	 */
	private String SELECT_BY_ID = SELECT_ALL + " where id = ? ";
	
	/**
	 * Sorts by usecount, highest first; ties fall to likecount, then the larger id, then the
	 * earlier createTime. Rows with usecount 5/likecount 2 and 5/7 come out as 5/7 first.
	 * getCommendBeanByCategoryByPage repeats this order as a literal and must be kept the same so
	 * pages match this full list.
	 */
	private String SELECT_BY_CATEGORY = SELECT_ALL + " where category = ? order by usecount desc,likecount desc, id desc, createTime asc ";
	
	/**
	 * Assigned once in the constructor and used by every method to build its SQLiteTemplate.
	 */
	private DBManager manager = null;

	private CommendProvider(Context context) {
		// The preference file name and key must match whatever stores the logged-in user.
		SharedPreferences sp = context.getSharedPreferences(
				"evtenix_sp", Context.MODE_PRIVATE);
		// When no username is saved, the default null is passed on to DBManager as is.
		String tempAccount = sp.getString("username", null);
		// Binds this provider to the database for that account; every later query and write goes
		// there.
		this.manager = DBManager.getInstance(context, tempAccount);
	}

	public static CommendProvider getInsatance(Context context) {
		// The context is used only when the instance is first made; later calls ignore their
		// argument and get the existing instance.
		if (null == INSTANCE) {
			INSTANCE = new CommendProvider(context);
		}
		return INSTANCE;
	}
	
	/**
	 * 插入或更新一条 数据结构
	 * @param bean
	 * @return
	 */
	public long insert(CommendBean bean){
		
		// Each method asks for a template with the same arguments rather than keeping one in a
		// field.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// The id is written as a column too, so an update rewrites it with the same value it was
		// matched on.
		values.put("id", bean.getId());
		values.put("cid", bean.getCid());
		values.put("category", bean.getCategory());
		values.put("preferid", bean.getPreferid());
		values.put("cooperid", bean.getCooperid());
		values.put("normalprefered", bean.getNormalprefered());
		values.put("commenderid", bean.getCommenderid());
		values.put("commendertype", bean.getCommendertype());
		values.put("recommenddepth", bean.getRecommenddepth());
		values.put("usecount", bean.getUsecount());
		values.put("likecount", bean.getLikecount());
		values.put("unlikecount", bean.getUnlikecount());
		values.put("recommendcount", bean.getRecommendcount());
		values.put("commentcount", bean.getCommentcount());
		values.put("markscore", bean.getMarkscore());
		values.put("oldmarkscore", bean.getOldmarkscore());
		values.put("tile", bean.getTile());
		values.put("desciption", bean.getDesciption());
		values.put("benefit", bean.getBenefit());
		values.put("extra", bean.getExtra());
		values.put("createTime", bean.getCreateTime());
		values.put("validtime", bean.getValidtime());
		values.put("recomindex", bean.getRecomindex());
		values.put("commendername", bean.getCommendername());
		values.put("recommendername", bean.getRecommendername());
		values.put("recommenderid", bean.getRecommenderid());
		values.put("recommendreason", bean.getRecommendreason());
		values.put("recommendtime", bean.getRecommendtime());
		values.put("recommendstatus", bean.getRecommendstatus());
		values.put("needid", bean.getNeedid());
		values.put("depth", bean.getDepth());
		// Stored as the text "true" or "false"; the readers turn it back with
		// Boolean.parseBoolean, which gives false for anything but "true" in any case, null
		// included.
		values.put("isDirect",String.valueOf( bean.isDirect()));
		
		long result;
		// Insert-or-update is done as two separate steps, an existence check and then a write. The
		// returned value comes from whichever template call ran, so an update result and an insert
		// result come back the same way.
		if (isExist(bean.getId())) {
			result = st.update(DATABASE_TABLENAME, values, "id=?",
					new String[] { String.valueOf(bean.getId()) });
		} else {
			result = st.insert(DATABASE_TABLENAME, values);
		}
		return result;
	}
	
	/**
	 * 根据ID删除数据
	 * 
	 * @param id
	 */
	public void delete(int id) {
		// Returns nothing; by SQL rules an id with no matching row deletes nothing and changes
		// nothing.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_BY_ID, new String[] { String.valueOf(id) });
	}

	/**
	 * 检查id是否存在
	 * 
	 * @param id
	 * @return
	 */
	public boolean isExist(int id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Runs SELECT_BY_ID with the id bound as a string and leaves the yes/no decision to the
		// template; insert depends on this to pick update over insert.
		return st.isExistsBySQL(SELECT_BY_ID,
				new String[] { String.valueOf(id) });
	}
	
	/**
	 * 根据类别删除数据
	 * 
	 * @param category
	 */
	public void deleteByCategory(int category) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Removes every row of one category through the template's condition delete, leaving other
		// categories untouched.
		st.deleteByCondition(DATABASE_TABLENAME,"category=?",
				new String[] { String.valueOf(category) });
	}

	/**
	 * 删除所有的数据
	 */
	public void deleteAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Empties the current user's table but leaves the table itself in place.
		st.execSQL(DELETE_ALL);
	}
	
	/**
	 * 根据id查询单条信息
	 * 
	 * @param id
	 */
	public CommendBean getCommendBeanByID(int id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The mapper below is handed the cursor for the SELECT_BY_ID row and turns it into a bean.
		return st.queryForObject(new RowMapper<CommendBean>() {
			@Override
			public CommendBean mapRow(Cursor cursor, int index) {
				// Columns are found by name with getColumnIndex, which gives -1 for a missing
				// name, after which the getter fails, so these names must match those written in
				// insert.
				CommendBean dataBean = new CommendBean();
				
				dataBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
				dataBean.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
				dataBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				dataBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
				dataBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
				dataBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered")));
				dataBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid")));
				dataBean.setCommendertype(cursor.getInt(cursor.getColumnIndex("commendertype")));
				dataBean.setRecommenddepth(cursor.getInt(cursor.getColumnIndex("recommenddepth")));
				dataBean.setUsecount(cursor.getInt(cursor.getColumnIndex("usecount")));
				dataBean.setLikecount(cursor.getInt(cursor.getColumnIndex("likecount")));
				dataBean.setUnlikecount(cursor.getInt(cursor.getColumnIndex("unlikecount")));
				dataBean.setRecommendcount(cursor.getInt(cursor.getColumnIndex("recommendcount")));
				dataBean.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
				dataBean.setMarkscore(cursor.getInt(cursor.getColumnIndex("markscore")));
				dataBean.setOldmarkscore(cursor.getInt(cursor.getColumnIndex("oldmarkscore")));
				// "tile" and "desciption" are spelled here exactly as insert writes them; both
				// sides must be changed together.
				dataBean.setTile(cursor.getString(cursor.getColumnIndex("tile")));
				dataBean.setDesciption(cursor.getString(cursor.getColumnIndex("desciption")));
				dataBean.setBenefit(cursor.getString(cursor.getColumnIndex("benefit")));
				dataBean.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
				dataBean.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
				dataBean.setValidtime(cursor.getString(cursor.getColumnIndex("validtime")));
				dataBean.setRecomindex(cursor.getString(cursor.getColumnIndex("recomindex")));
				dataBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
				dataBean.setRecommendername(cursor.getString(cursor.getColumnIndex("recommendername")));
				dataBean.setRecommenderid(cursor.getString(cursor.getColumnIndex("recommenderid")));
				dataBean.setRecommendreason(cursor.getString(cursor.getColumnIndex("recommendreason")));
				dataBean.setRecommendtime(cursor.getString(cursor.getColumnIndex("recommendtime")));
				dataBean.setRecommendstatus(cursor.getString(cursor.getColumnIndex("recommendstatus")));
				dataBean.setNeedid(cursor.getString(cursor.getColumnIndex("needid")));
				dataBean.setDepth(cursor.getString(cursor.getColumnIndex("depth")));
				// parseBoolean reverses the String.valueOf used in insert.
				dataBean.setDirect(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isDirect"))));
				 
				return dataBean;
			}
		}, SELECT_BY_ID, new String[] { String.valueOf(id) });
	}
	
	/**
	 * 根据类别查询全部数据，按使用数、喜欢数排序
	 * 
	 * @param category
	 */
	public List<CommendBean> getCommendBeanByCategory(int category) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Rows come back in the SELECT_BY_CATEGORY order: usecount, then likecount, then id, then
		// createTime.
		return st.queryForList(new RowMapper<CommendBean>() {
					@Override
					public CommendBean mapRow(Cursor cursor, int index) {
						CommendBean dataBean = new CommendBean();
						dataBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
						dataBean.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
						dataBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
						dataBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
						dataBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
						dataBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered")));
						dataBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid")));
						dataBean.setCommendertype(cursor.getInt(cursor.getColumnIndex("commendertype")));
						dataBean.setRecommenddepth(cursor.getInt(cursor.getColumnIndex("recommenddepth")));
						dataBean.setUsecount(cursor.getInt(cursor.getColumnIndex("usecount")));
						dataBean.setLikecount(cursor.getInt(cursor.getColumnIndex("likecount")));
						dataBean.setUnlikecount(cursor.getInt(cursor.getColumnIndex("unlikecount")));
						dataBean.setRecommendcount(cursor.getInt(cursor.getColumnIndex("recommendcount")));
						dataBean.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
						dataBean.setMarkscore(cursor.getInt(cursor.getColumnIndex("markscore")));
						dataBean.setOldmarkscore(cursor.getInt(cursor.getColumnIndex("oldmarkscore")));
						dataBean.setTile(cursor.getString(cursor.getColumnIndex("tile")));
						dataBean.setDesciption(cursor.getString(cursor.getColumnIndex("desciption")));
						dataBean.setBenefit(cursor.getString(cursor.getColumnIndex("benefit")));
						dataBean.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
						dataBean.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
						dataBean.setValidtime(cursor.getString(cursor.getColumnIndex("validtime")));
						dataBean.setRecomindex(cursor.getString(cursor.getColumnIndex("recomindex")));
						dataBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
						dataBean.setRecommendername(cursor.getString(cursor.getColumnIndex("recommendername")));
						dataBean.setRecommenderid(cursor.getString(cursor.getColumnIndex("recommenderid")));
						dataBean.setRecommendreason(cursor.getString(cursor.getColumnIndex("recommendreason")));
						dataBean.setRecommendtime(cursor.getString(cursor.getColumnIndex("recommendtime")));
						dataBean.setRecommendstatus(cursor.getString(cursor.getColumnIndex("recommendstatus")));
						dataBean.setNeedid(cursor.getString(cursor.getColumnIndex("needid")));
						dataBean.setDepth(cursor.getString(cursor.getColumnIndex("depth")));
						dataBean.setDirect(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isDirect"))));
						return dataBean;
					}
				}, SELECT_BY_CATEGORY,
				new String[] { String.valueOf(category) });
	}
	
	/**
	 * 根据类别分页查询数据，每页10条
	 * 
	 * @param category
	 */
	public List<CommendBean> getCommendBeanByCategoryByPage(int category,int page) {
		// Page size is fixed at 10 rows; callers count pages from 1.
		int PAGE_SIZE = 10;
		int UserRemveByPage = 0;
		// Page 0 and page 1 both start at offset 0. For page 3 the offset is (3 - 1) * 10 = 20, so
		// rows 21 to 30 of the sorted category are returned.
		if(page == 1 || page== 0) {
			// 第一次加载
			UserRemveByPage = 0;
		} else {
			UserRemveByPage = (page - 1) * PAGE_SIZE;
		}
		
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Arguments are table, columns (null for all), selection, selection args, group by,
		// having, order by and limit. The limit "offset,count" follows SQLite's LIMIT syntax, so
		// "20,10" skips 20 rows and takes 10. The order must match SELECT_BY_CATEGORY so the pages
		// line up with the full list.
		List<CommendBean> mlist = st.queryForList(new RowMapper<CommendBean>() {
					@Override
					public CommendBean mapRow(Cursor cursor, int index) {
						CommendBean dataBean = new CommendBean();
						dataBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
						dataBean.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
						dataBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
						dataBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
						dataBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
						dataBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered")));
						dataBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid")));
						dataBean.setCommendertype(cursor.getInt(cursor.getColumnIndex("commendertype")));
						dataBean.setRecommenddepth(cursor.getInt(cursor.getColumnIndex("recommenddepth")));
						dataBean.setUsecount(cursor.getInt(cursor.getColumnIndex("usecount")));
						dataBean.setLikecount(cursor.getInt(cursor.getColumnIndex("likecount")));
						dataBean.setUnlikecount(cursor.getInt(cursor.getColumnIndex("unlikecount")));
						dataBean.setRecommendcount(cursor.getInt(cursor.getColumnIndex("recommendcount")));
						dataBean.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
						dataBean.setMarkscore(cursor.getInt(cursor.getColumnIndex("markscore")));
						dataBean.setOldmarkscore(cursor.getInt(cursor.getColumnIndex("oldmarkscore")));
						dataBean.setTile(cursor.getString(cursor.getColumnIndex("tile")));
						dataBean.setDesciption(cursor.getString(cursor.getColumnIndex("desciption")));
						dataBean.setBenefit(cursor.getString(cursor.getColumnIndex("benefit")));
						dataBean.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
						dataBean.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
						dataBean.setValidtime(cursor.getString(cursor.getColumnIndex("validtime")));
						dataBean.setRecomindex(cursor.getString(cursor.getColumnIndex("recomindex")));
						dataBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
						dataBean.setRecommendername(cursor.getString(cursor.getColumnIndex("recommendername")));
						dataBean.setRecommenderid(cursor.getString(cursor.getColumnIndex("recommenderid")));
						dataBean.setRecommendreason(cursor.getString(cursor.getColumnIndex("recommendreason")));
						dataBean.setRecommendtime(cursor.getString(cursor.getColumnIndex("recommendtime")));
						dataBean.setRecommendstatus(cursor.getString(cursor.getColumnIndex("recommendstatus")));
						dataBean.setNeedid(cursor.getString(cursor.getColumnIndex("needid")));
						dataBean.setDepth(cursor.getString(cursor.getColumnIndex("depth")));
						dataBean.setDirect(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isDirect"))));
						return dataBean;
					}
				}, DATABASE_TABLENAME, null, " category=? ",
				new String[] { String.valueOf(category) }, null,null,
				" usecount desc,likecount desc, id desc, createTime asc  ",
				UserRemveByPage + "," + PAGE_SIZE);
		// The last page may hold fewer than 10 rows, and a page past the end gives whatever the
		// template returns for no rows.
		return mlist;
	}
	
	/**
	 * 检索所有的列表
	 * @return
	 */
	public List<CommendBean> getLastDataBeanListAll(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// SELECT_ALL has no ORDER BY, so rows of every category come back in whatever order SQLite
		// yields; callers that need an order must sort the list themselves.
		List<CommendBean> list = st.queryForList(new RowMapper<CommendBean>() {
			@Override
			public CommendBean mapRow(Cursor cursor, int index) {
				CommendBean dataBean = new CommendBean();
				dataBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
				dataBean.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
				dataBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				dataBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
				dataBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
				dataBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered")));
				dataBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid")));
				dataBean.setCommendertype(cursor.getInt(cursor.getColumnIndex("commendertype")));
				dataBean.setRecommenddepth(cursor.getInt(cursor.getColumnIndex("recommenddepth")));
				dataBean.setUsecount(cursor.getInt(cursor.getColumnIndex("usecount")));
				dataBean.setLikecount(cursor.getInt(cursor.getColumnIndex("likecount")));
				dataBean.setUnlikecount(cursor.getInt(cursor.getColumnIndex("unlikecount")));
				dataBean.setRecommendcount(cursor.getInt(cursor.getColumnIndex("recommendcount")));
				dataBean.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
				dataBean.setMarkscore(cursor.getInt(cursor.getColumnIndex("markscore")));
				dataBean.setOldmarkscore(cursor.getInt(cursor.getColumnIndex("oldmarkscore")));
				dataBean.setTile(cursor.getString(cursor.getColumnIndex("tile")));
				dataBean.setDesciption(cursor.getString(cursor.getColumnIndex("desciption")));
				dataBean.setBenefit(cursor.getString(cursor.getColumnIndex("benefit")));
				dataBean.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
				dataBean.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
				dataBean.setValidtime(cursor.getString(cursor.getColumnIndex("validtime")));
				dataBean.setRecomindex(cursor.getString(cursor.getColumnIndex("recomindex")));
				dataBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
				dataBean.setRecommendername(cursor.getString(cursor.getColumnIndex("recommendername")));
				dataBean.setRecommenderid(cursor.getString(cursor.getColumnIndex("recommenderid")));
				dataBean.setRecommendreason(cursor.getString(cursor.getColumnIndex("recommendreason")));
				dataBean.setRecommendtime(cursor.getString(cursor.getColumnIndex("recommendtime")));
				dataBean.setRecommendstatus(cursor.getString(cursor.getColumnIndex("recommendstatus")));
				dataBean.setNeedid(cursor.getString(cursor.getColumnIndex("needid")));
				dataBean.setDepth(cursor.getString(cursor.getColumnIndex("depth")));
				dataBean.setDirect(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isDirect"))));
				return dataBean;
			}
		}, SELECT_ALL,	null);
		
		// The list holds one bean per row, mapped the same way as in the other readers.
		return list;
	}
	
}
