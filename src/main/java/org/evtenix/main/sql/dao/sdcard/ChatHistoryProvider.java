/*
 * Stores and reads one-to-one and group chat messages in the "chathistory" table of a per-account
 * SQLite database, turning each row to and from a MsgBean. One shared instance holds the DBManager
 * opened for the username saved in preferences at its first creation. Every method takes a
 * SQLiteTemplate from that manager and runs a single insert, update, delete or query. One-to-one
 * messages are matched by pairing userid and receive in either direction with muc equal to "_",
 * the value insert writes when a message has no group; group messages are matched by muc alone.
 * The _id strings put into returned beans are the keys that the update methods, the single-row
 * delete and getChatMsgByNew take.
 */
package org.evtenix.main.sql.dao.sdcard;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;

public class ChatHistoryProvider {
	// 数据库表的名字
	public static final String DATABASE_TABLENAME = "chathistory";
	// 单例模式
	private static ChatHistoryProvider instance = null;

	// sql语句常量
	private String SELCET_ALL = "select * from " + DATABASE_TABLENAME;
	/**
	 * Has no WHERE clause, so deleteAll empties the whole table of the current account's database.
	 */
	private String DELETE_ALL = "delete from " + DATABASE_TABLENAME;
	private String DELETE_BY_ID = DELETE_ALL + " where _id = ? ";
	/**
	 * AND binds tighter than OR in SQL, so this reads as (userid=a and receive=b and muc="_") or
	 * (userid=b and receive=a and muc="_"), which covers both directions of one conversation;
	 * callers must pass the four arguments as user, contact, contact, user.
	 */
	private String SELECT_BY_USERNAME = SELCET_ALL
			+ " where userid = ? and receive=? and muc=\"_\" or userid = ? and receive=?  and muc=\"_\" ";
	private String SELCET_BY_PAGE = SELECT_BY_USERNAME + " ORDER BY _id ";

	// 数据路操作类
	private DBManager manager = null;

	/**
	 * Matches muc exactly and has no ORDER BY, so getChatMsgByRoomName returns the group's rows in
	 * whatever order SQLite yields them.
	 */
	private String SELECT_BY_MUC = SELCET_ALL + " where muc=? ";

	/**
	 * 构造函数，按当前登录的用户名打开数据库
	 * 
	 * @param context
	 */
	private ChatHistoryProvider(Context context) {
		// The database is chosen by the username saved in the "evtenix_sp" preferences, so the
		// history read and written here belongs to whichever account is stored there when the
		// instance is built.
		SharedPreferences spf = context.getSharedPreferences("evtenix_sp",
				Context.MODE_PRIVATE);
		// With no saved username the default null is passed to DBManager, so the database opened
		// then depends on how DBManager handles a null user.
		String user = spf.getString("username", null);
		this.manager = DBManager.getInstance(context, user);
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static ChatHistoryProvider getInstance(Context context) {
		// The instance is built only on the first call; later calls ignore their context, so the
		// database stays the one chosen for the user saved at that moment.
		if (instance == null) {
			instance = new ChatHistoryProvider(context);
		}
		return instance;
	}

	/**
	 * 写入一行新的聊天记录
	 * 
	 * @param msg
	 * @return
	 */
	public long insert(MsgBean msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// userid and receive are lowercased on insert, and every lookup and delete lowercases its
		// arguments too, so matches do not depend on the case the caller used; a null user name or
		// receive throws here.
		values.put("userid", msg.getUserName().toLowerCase());
		values.put("msg", msg.getMsg());
		values.put("date", msg.getDate());
		values.put("fro", msg.getFrom());
		values.put("type", msg.getType());
		values.put("receive", msg.getReceive().toLowerCase());
		values.put("time", msg.getTime());
		values.put("filePath", msg.getFilePath());
		// A null muc is stored as "_" so one-to-one rows can be told apart from group rows; the
		// one-to-one queries depend on this exact value.
		values.put("muc", msg.getMuc() == null ? "_" : msg.getMuc());
		values.put("msgstatus", msg.getMsgstatus());
		values.put("remarkmuc", msg.getRemarkmuc() == null ? "_" : msg.getRemarkmuc());
		// Null file size and file status are stored as empty strings rather than left out, so
		// reads of these columns give "" instead of null for rows written here.
		values.put("filesize", msg.getFilesize() == null ? "" : msg.getFilesize());
		values.put("filestatus", msg.getFilestatus() == null ? "" : msg.getFilestatus());
		return st.insert(DATABASE_TABLENAME, values);
	}

	/**
	 * 删除两个用户之间的所有聊天记录
	 * 
	 * @param username
	 *            当前登陆的账户
	 * @param receive
	 *            聊天的联系人
	 */
	public void delete(String username, String receive) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Removes both directions of the conversation, e.g. ("Alice","bob") deletes rows with
		// userid alice and receive bob and rows with userid bob and receive alice; unlike the
		// reads, it has no muc condition, so matching rows are removed whatever their muc value.
		st.deleteByCondition(DATABASE_TABLENAME,
				"userid = ? and receive=? or userid = ? and receive= ?",
				new String[] { username.toLowerCase(), receive.toLowerCase(),
						receive.toLowerCase(), username.toLowerCase() });
	}

	/**
	 * 根据ID 更新消息状态
	 * 
	 * @param _id
	 *            聊天记录表id
	 * @param msgstatus
	 *            消息的状态
	 * @return
	 */
	public int updateMsgStatusById(String _id, String msgstatus) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// 更新语句中只传入 需要更改的字段，值不需要改变的应该省略不传
		values.put("msgstatus", msgstatus);
		// String.valueOf of a null _id yields the text "null", so a null id is bound as that
		// string instead of throwing.
		return st.update(DATABASE_TABLENAME, values, "_id=?",
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 根据ID 更新文件状态
	 * 
	 * @param _id
	 *            聊天记录表id
	 * @param filestatus
	 *            文件的状态
	 * @return
	 */
	public int updateFileStatusById(String _id, String filestatus) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// 更新语句中只传入 需要更改的字段，值不需要改变的应该省略不传
		values.put("filestatus", filestatus);
		return st.update(DATABASE_TABLENAME, values, "_id=?",
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 更新某条聊天记录的时间
	 * 
	 * @param _id
	 *            数据库id
	 * @param time
	 *            时间
	 * @return
	 */
	public int updateMsgTimeById(String _id, String time) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// 更新语句中只传入 需要更改的字段，值不需要改变的应该省略不传
		values.put("time", time);
		return st.update(DATABASE_TABLENAME, values, "_id=?",
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 跟新某条聊天记录的filepath
	 * 
	 * @param _id
	 *            数据库id
	 * @param filepath
	 *            文件路径
	 * @return
	 */
	public int updateMsgFilePathyId(String _id, String filepath) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// 更新语句中只传入 需要更改的字段，值不需要改变的应该省略不传
		values.put("filepath", filepath);
		// SQLite column names ignore case, so "filepath" here names the same column that insert
		// fills as "filePath".
		return st.update(DATABASE_TABLENAME, values, "_id=?",
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 根据ID 更新 发送者&状态
	 * 
	 * @param _id
	 *            聊天记录表id
	 * @param from
	 *            发送者
	 * @param msgstatus
	 *            消息的状态
	 * @return
	 */
	public int updateMsgById(String _id, String from, String msgstatus) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// 更新语句中只传入 需要更改的字段，值不需要改变的应该省略不传
		values.put("fro", from);
		values.put("msgstatus", msgstatus);
		// Sender and status are written in one update, so both change for the row together.
		return st.update(DATABASE_TABLENAME, values, "_id=?",
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 根据ID 更新 文件路径&状态
	 * 
	 * @param _id
	 *            聊天记录表id
	 * @param filepath
	 *            文件路径
	 * @param filestatus
	 *            文件的状态
	 * @return
	 */
	public int updateMsgFileById(String _id, String filepath, String filestatus) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// 更新语句中只传入 需要更改的字段，值不需要改变的应该省略不传
		values.put("filepath", filepath);
		values.put("filestatus", filestatus);
		// Path and file status are written in one update for the same row, as with the "filepath"
		// column above.
		return st.update(DATABASE_TABLENAME, values, "_id=?",
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 根据ID 更新 消息&文件状态
	 * 
	 * @param _id
	 *            聊天记录表id
	 * @param filestatus
	 *            文件的状态
	 * @param msg
	 *            消息内容
	 * @return
	 */
	public int updateMsgCooperateStatusById(String _id, String filestatus,
			String msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// 更新语句中只传入 需要更改的字段，值不需要改变的应该省略不传
		values.put("filestatus", filestatus);
		values.put("msg", msg);
		// Message text and file status change in one statement, so a reader never sees only one of
		// them updated by this call.
		return st.update(DATABASE_TABLENAME, values, "_id=?",
				new String[] { String.valueOf(_id) });
	}

	/**
	 * 根据群名称，更新群备注名到本地数据库
	 * 
	 * @param muc
	 *            群名称
	 * @param remarkmuc
	 *            群备注名
	 * @return
	 */
	public int updateRoomNameByMuc(String muc, String remarkmuc) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// 更新语句中只传入 需要更改的字段，值不需要改变的应该省略不传
		values.put("remarkmuc", remarkmuc);
		// Sets the remark on every row of the group, matching muc exactly with no lowercasing, the
		// same as insert stores it.
		return st.update(DATABASE_TABLENAME, values, "muc = ? ",
				new String[] { muc });
	}

	/**
	 * 删除某条聊天记录
	 */
	public void delete(String _id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Deletes at most the row whose _id equals the given string, which is the value that the
		// read methods put into MsgBean._id.
		st.deleteByCondition(DATABASE_TABLENAME, "_id=?",
				new String[] { _id });
	}

	/**
	 * 删除所有的聊天记录
	 */
	public void deleteAll() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Runs the unfiltered DELETE_ALL, removing every conversation and group in this account's
		// database.
		st.execSQL(DELETE_ALL);
	}

	/**
	 * 聊天记录总条数
	 */
	public long getCount() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// count(*) returns one row with one column, so the mapper reads column 0 as a long to give
		// the total number of rows in the table.
		return st.queryForObject(new SQLiteTemplate.RowMapper<Long>() {
			@Override
			public Long mapRow(Cursor cursor, int index) {
				return cursor.getLong(0);
			}
		}, "select count(*) from " + DATABASE_TABLENAME, null);
	}

	/**
	 * 根据当前用户的帐号和选取的联系人读取聊天记录
	 * 
	 * @param username
	 * @param receive
	 * @return 聊天记录集合
	 */
	public List<MsgBean> getChatMsgByUserName(String username, String receive) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Each row is read by column name, so the mapping does not depend on the table's column
		// order; the same mapping is repeated in every list query below.
		List<MsgBean> list = st.queryForList(
				new SQLiteTemplate.RowMapper<MsgBean>() {
					@Override
					public MsgBean mapRow(Cursor cursor, int index) {
						MsgBean bean = new MsgBean();
						bean.setUserName(cursor.getString(cursor
								.getColumnIndex("userid")));
						bean.setMsg(cursor.getString(cursor
								.getColumnIndex("msg")));
						bean.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						bean.setFrom(cursor.getString(cursor
								.getColumnIndex("fro")));
						bean.setType(cursor.getString(cursor
								.getColumnIndex("type")));
						bean.setReceive(cursor.getString(cursor
								.getColumnIndex("receive")));
						bean.setTime(cursor.getString(cursor
								.getColumnIndex("time")));
						bean.setFilePath(cursor.getString(cursor
								.getColumnIndex("filePath")));
						// _id is read as an int and turned into a string, which is the form the
						// update methods and getChatMsgByNew expect back.
						bean.set_id(String.valueOf(cursor.getInt(cursor
								.getColumnIndex("_id"))));
						bean.setMuc(cursor.getString(cursor.getColumnIndex("muc")));
						bean.setMsgstatus(cursor.getString(cursor.getColumnIndex("msgstatus")));
						bean.setRemarkmuc(cursor.getString(cursor.getColumnIndex("remarkmuc")));
						bean.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
						bean.setFilestatus(cursor.getString(cursor.getColumnIndex("filestatus")));
						return bean;
					}
				},
				SELECT_BY_USERNAME,
				new String[] { username.toLowerCase(), receive.toLowerCase(), receive.toLowerCase(),
						username.toLowerCase() });
		return list;
	}

	/**
	 * 根据当前用户的帐号和选取的联系人，读取id大于给定id的聊天记录
	 * 
	 * @param username
	 * @param receive
	 * @param _id
	 *            最新的bean中id
	 * @return
	 */
	public List<MsgBean> getChatMsgByNew(String username, String receive, String _id) {
		List<MsgBean> list = new ArrayList<MsgBean>();
		// Loads the whole conversation through getChatMsgByUserName and filters it in memory, so
		// the cost grows with the conversation's length rather than with the number of new rows.
		List<MsgBean> beans = this.getChatMsgByUserName(username.toLowerCase(), receive.toLowerCase());
		if (beans.size() == 0) {
			return list;
		}
		for (int i = 0; i < beans.size(); i++) {
			// Keeps only rows whose id is strictly greater: with stored ids 3, 5, 7, 9 and _id "5"
			// the result is 7 and 9, in the order the query returned them; a non-numeric _id makes
			// Long.valueOf throw NumberFormatException.
			if (Long.valueOf(beans.get(i).get_id()) > Long.valueOf(_id)) {
				list.add(beans.get(i));
			}
		}
		return list;
	}

	/**
	 * 读取检索到的所有记录，不区分用户和与之聊天的联系人
	 * 
	 * @return
	 */
	public List<MsgBean> getChatMsgAll() {
		// No user or contact filter is applied, so this returns every one-to-one and group row in
		// the current account's database.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<MsgBean> list = st.queryForList(
				new SQLiteTemplate.RowMapper<MsgBean>() {
					@Override
					public MsgBean mapRow(Cursor cursor, int index) {
						MsgBean bean = new MsgBean();
						bean.setUserName(cursor.getString(cursor
								.getColumnIndex("userid")));
						bean.setMsg(cursor.getString(cursor
								.getColumnIndex("msg")));
						bean.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						bean.setFrom(cursor.getString(cursor
								.getColumnIndex("fro")));
						bean.setType(cursor.getString(cursor
								.getColumnIndex("type")));
						bean.setReceive(cursor.getString(cursor
								.getColumnIndex("receive")));
						bean.setTime(cursor.getString(cursor
								.getColumnIndex("time")));
						bean.setFilePath(cursor.getString(cursor
								.getColumnIndex("filePath")));
						bean.set_id(String.valueOf(cursor.getInt(cursor
								.getColumnIndex("_id"))));
						bean.setMuc(cursor.getString(cursor.getColumnIndex("muc")));
						bean.setMsgstatus(cursor.getString(cursor.getColumnIndex("msgstatus")));
						bean.setRemarkmuc(cursor.getString(cursor.getColumnIndex("remarkmuc")));
						bean.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
						bean.setFilestatus(cursor.getString(cursor.getColumnIndex("filestatus")));
						return bean;
					}
				}, SELCET_ALL, null);
		return list;
	}

	/**
	 * 根据所传入的聊天界面中的页码，按id倒序返回当前所查询的历史记录
	 * 
	 * @param page
	 *            页码
	 * @param username
	 * @param receive
	 * @return
	 */
	public List<MsgBean> getChatMsgByPager(int page, String username,
			String receive) {

		// 每次显示10条记录
		int number = 10;
		int start = 0;
		// Page 0 and page 1 both give offset 0, so both return the newest ten rows.
		if (page == 1 || page == 0) {
			start = 0;
		} else {
			// Page 3 gives start (3 - 1) * 10 = 20, so the query skips the 20 newest rows of the
			// conversation and returns the next 10.
			start = (page - 1) * number;
		}
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Uses the same both-direction condition as SELECT_BY_USERNAME but sorts by _id descending
		// and passes "start,number", which SQLite reads as offset then count, e.g. "20,10".
		List<MsgBean> list = st
				.queryForList(
						new SQLiteTemplate.RowMapper<MsgBean>() {
							@Override
							public MsgBean mapRow(Cursor cursor, int index) {
								MsgBean bean = new MsgBean();
								bean.setUserName(cursor.getString(cursor
										.getColumnIndex("userid")));
								bean.setMsg(cursor.getString(cursor
										.getColumnIndex("msg")));
								bean.setDate(cursor.getString(cursor
										.getColumnIndex("date")));
								bean.setFrom(cursor.getString(cursor
										.getColumnIndex("fro")));
								bean.setType(cursor.getString(cursor
										.getColumnIndex("type")));
								bean.setReceive(cursor.getString(cursor
										.getColumnIndex("receive")));
								bean.setTime(cursor.getString(cursor
										.getColumnIndex("time")));
								bean.setFilePath(cursor.getString(cursor
										.getColumnIndex("filePath")));
								bean.set_id(String.valueOf(cursor.getInt(cursor
										.getColumnIndex("_id"))));
								bean.setMuc(cursor.getString(cursor.getColumnIndex("muc")));
								bean.setMsgstatus(cursor.getString(cursor.getColumnIndex("msgstatus")));
								bean.setRemarkmuc(cursor.getString(cursor.getColumnIndex("remarkmuc")));
								bean.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
								bean.setFilestatus(cursor.getString(cursor.getColumnIndex("filestatus")));
								return bean;
							}
						},
						DATABASE_TABLENAME,
						null,
						"userid = ? and receive=? and muc=\"_\"  or userid = ? and receive=?  and muc=\"_\" ",
						new String[] { username.toLowerCase(), receive.toLowerCase(), receive.toLowerCase(),
								username.toLowerCase() }, null,
						null, " _id desc ", start + "," + number);
		return list;
	}

	/**
	 * 根据所传入的聊天界面中的页码，按id倒序返回当前所查询的群聊历史记录
	 * 
	 * @param page
	 *            页码
	 * @param roomname
	 *            群名称
	 * @return
	 */
	public List<MsgBean> getChatMsgByRoomNamePager(int page, String roomname) {
		// 每次显示10条记录
		int number = 10;
		int start = 0;
		// As in the one-to-one pager, pages 0 and 1 both start at the newest row.
		if (page == 1 || page == 0) {
			start = 0;
		} else {
			// Here the offset is (page - 1) * 10, so page 2 gives start 10 and returns rows 11 to 20
			// of the group's history, newest first.
			start = (page - 1) * number;
		}
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Filters on muc alone, with the room name bound unchanged and not lowercased, so it must
		// match the muc string exactly as insert stored it.
		List<MsgBean> list = st
				.queryForList(
						new SQLiteTemplate.RowMapper<MsgBean>() {
							@Override
							public MsgBean mapRow(Cursor cursor, int index) {
								MsgBean bean = new MsgBean();
								bean.setUserName(cursor.getString(cursor
										.getColumnIndex("userid")));
								bean.setMsg(cursor.getString(cursor
										.getColumnIndex("msg")));
								bean.setDate(cursor.getString(cursor
										.getColumnIndex("date")));
								bean.setFrom(cursor.getString(cursor
										.getColumnIndex("fro")));
								bean.setType(cursor.getString(cursor
										.getColumnIndex("type")));
								bean.setReceive(cursor.getString(cursor
										.getColumnIndex("receive")));
								bean.setTime(cursor.getString(cursor
										.getColumnIndex("time")));
								bean.setFilePath(cursor.getString(cursor
										.getColumnIndex("filePath")));
								bean.set_id(String.valueOf(cursor.getInt(cursor
										.getColumnIndex("_id"))));
								bean.setMuc(cursor.getString(cursor.getColumnIndex("muc")));
								bean.setMsgstatus(cursor.getString(cursor.getColumnIndex("msgstatus")));
								bean.setRemarkmuc(cursor.getString(cursor.getColumnIndex("remarkmuc")));
								bean.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
								bean.setFilestatus(cursor.getString(cursor.getColumnIndex("filestatus")));
								return bean;
							}
						}, DATABASE_TABLENAME, null,
						"muc=?", new String[] { roomname },
						null, null, " _id desc ", start + "," + number);
		return list;
	}

	/**
	 * 获取某个群的所有聊天记录
	 * 
	 * @param roomname
	 *            群名称
	 * @return
	 */
	public List<MsgBean> getChatMsgByRoomName(String roomname) {
		// Returns every row of the group in one list with no paging, through SELECT_BY_MUC with
		// the room name as its only argument.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<MsgBean> list = st.queryForList(
				new SQLiteTemplate.RowMapper<MsgBean>() {
					@Override
					public MsgBean mapRow(Cursor cursor, int index) {
						MsgBean bean = new MsgBean();
						bean.setUserName(cursor.getString(cursor
								.getColumnIndex("userid")));
						bean.setMsg(cursor.getString(cursor
								.getColumnIndex("msg")));
						bean.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						bean.setFrom(cursor.getString(cursor
								.getColumnIndex("fro")));
						bean.setType(cursor.getString(cursor
								.getColumnIndex("type")));
						bean.setReceive(cursor.getString(cursor
								.getColumnIndex("receive")));
						bean.setTime(cursor.getString(cursor
								.getColumnIndex("time")));
						bean.setFilePath(cursor.getString(cursor
								.getColumnIndex("filePath")));
						bean.set_id(String.valueOf(cursor.getInt(cursor
								.getColumnIndex("_id"))));
						bean.setMuc(cursor.getString(cursor.getColumnIndex("muc")));
						bean.setMsgstatus(cursor.getString(cursor.getColumnIndex("msgstatus")));
						bean.setRemarkmuc(cursor.getString(cursor.getColumnIndex("remarkmuc")));
						bean.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
						bean.setFilestatus(cursor.getString(cursor.getColumnIndex("filestatus")));
						return bean;
					}
				}, SELECT_BY_MUC, new String[] { roomname });
		return list;
	}

}
