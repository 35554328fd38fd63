/*
 * Saves CooperateBean records as rows of the tbInviteCooper table and reads them back as beans.
 * One shared instance is built on the first getInstance call. It gets its DBManager from the
 * username saved in the evtenix_sp preferences. Each method then asks SQLiteTemplate for a helper
 * over that manager and runs one of the prebuilt SQL strings. Writes turn a bean into
 * ContentValues keyed by column name. Reads pass SQLiteTemplate a RowMapper that copies each
 * cursor row into a new bean. Rows can be looked up by sellerid, cooperid, cid or sellername.
 */
package org.evtenix.main.contact.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.List;

import org.evtenix.main.communication.bean.CooperateBean;
import org.evtenix.sqlhelper.DBManager;
import org.evtenix.sqlhelper.SQLiteTemplate;

/**
 * Callers go through getInstance, because the constructor is private. Every public method builds a
 * fresh SQLiteTemplate from the shared manager field and keeps no other state between calls.
 */
public class CooperateProvider
{

	/**
	 * Holds the instance created by the first getInstance call, and every later call returns it.
	 */
	private static CooperateProvider INSTANCE = null;
	/**
	 * The database handle that every query and write in this class goes through. It is set once in
	 * the constructor and never replaced.
	 */
	private DBManager manager = null;
	
	private CooperateProvider(Context ctx)
	{
		// The preferences are read with MODE_PRIVATE, so only this app's own evtenix_sp file is
		// opened.
		SharedPreferences sp = ctx.getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
		// If no "username" key has been saved, the default passed here makes userName null, and
		// that null goes straight to DBManager.
		String userName=sp.getString("username", null);
		// The manager is chosen from the username read at construction time. A later change to the
		// saved username does not reach this instance, because the constructor runs only once.
		manager = DBManager.getInstance(ctx, userName);
	}

	/**
	 * The Context is used only on the first call. After that the argument is ignored and the
	 * existing instance, with its original manager, is returned.
	 */
	public static CooperateProvider getInstance(Context ctx)
	{
		// A lazy null check with no locking. The instance is created the first time this method
		// runs.
		if(INSTANCE == null)
		{
			INSTANCE = new CooperateProvider(ctx);
		}
		return INSTANCE;
	}

	/**
	 * The single table name that every SQL string below and both insert methods are built from.
	 */
	private String DATABASE_TABLENAME = "tbInviteCooper";

	/**
	 * Unconditional delete. The DELETE_BY_ variants append a WHERE clause to it. These are
	 * instance fields set in declaration order, so DELETE_ALL already holds its text when the next
	 * two lines read it.
	 */
	private String DELETE_ALL="delete from "+DATABASE_TABLENAME;
	/**
	 * Expands to "delete from tbInviteCooper where sellerid = ?". The ? is filled from the bind
	 * array that delete passes in.
	 */
	private String DELETE_BY_ID = DELETE_ALL + " where sellerid = ?";
	private String DELETE_BY_COOPERID = DELETE_ALL + " where cooperid = ?";
	
	/**
	 * Base query for full rows. Every mapper that reads all columns relies on "select *" returning
	 * each column it asks for by name.
	 */
	private String SELECT_ALL="select * from "+DATABASE_TABLENAME;
	/**
	 * Selects only the cooperid column. This is why getCoopetateID's mapper reads no other column.
	 */
	private String SELECT_ALL_COOPERID = "select cooperid from " + DATABASE_TABLENAME;
	private String SELECT_BY_ID=SELECT_ALL+" where sellerid = ?";
	private String SELECT_BY_CID = SELECT_ALL + " where cid = ?";
	private String SELECT_BY_COOPERID = SELECT_ALL + " where cooperid = ?";
	/**
	 * Has two placeholders, bound in order as cooperid and then status by the two-argument
	 * isExists.
	 */
	private String SELECT_BY_COOPERID_STATUS = SELECT_ALL + " where cooperid = ? and status = ? ";
	/**
	 * Despite its name, this filters on the sellername column. It is shared by
	 * getCoopetateBySellerName and getCoopetateListByName.
	 */
	private String SELECT_BY_FRIENDNAME = SELECT_ALL+" where sellername = ?";
	
	/**
	 * 插入数据
	 * @param cooperateBean
	 * @return
	 */
	public long insert(CooperateBean cooperateBean) 
	{ 
		// The false flag is passed the same way by every method in this class. Its meaning is
		// defined by SQLiteTemplate.
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		
		// Each put maps one bean getter to the column of the same name. Fields the bean leaves
		// unset are still written with whatever value the getter returns.
		ContentValues values = new ContentValues(); 
		values.put("cid",cooperateBean.getCid());
		values.put("cooperid",cooperateBean.getCooperid()); 
		values.put("preferid",cooperateBean.getPreferid()); 
		values.put("normalprefered",cooperateBean.getNormalprefered()); 
		values.put("sellerid",cooperateBean.getSellerid());  
		values.put("sellername ",cooperateBean.getSellername()); 
		values.put("commenderid",cooperateBean.getCommenderid()); 
		values.put("commendername",cooperateBean.getCommendername()); 
		values.put("signtime",cooperateBean.getSigntime()); 
		values.put("invitecount",cooperateBean.getInvitecount()); 
		values.put("subscribe",cooperateBean.getSubscribe()); 
		values.put("starttime",cooperateBean.getStarttime()); 
		values.put("endtime",cooperateBean.getEndtime()); 
		values.put("prolongtime",cooperateBean.getProlongtime());
		values.put("title",cooperateBean.getTitle()); 
		values.put("memo",cooperateBean.getMemo());    
		values.put("contactfile",cooperateBean.getContactfile()); 
		values.put("maxicode",cooperateBean.getMaxicode());   
		values.put("QRcode",cooperateBean.getQRcode()); 
		values.put("prefercode",cooperateBean.getPrefercode()); 
		values.put("settlecycle",cooperateBean.getSettlecycle());
		values.put("settletime",cooperateBean.getSettletime()); 
		values.put("settlestatus",cooperateBean.getSettlestatus());
		values.put("settledcount",cooperateBean.getSettledcount()); 
		values.put("status",cooperateBean.getStatus()); 
		values.put("additional",cooperateBean.getAdditional());
		values.put("settleamount",cooperateBean.getSettleamount()); 

		// Returns whatever SQLiteTemplate.insert reports for this single row. No cooperid check is
		// made here, unlike the list version below.
		return st.insert(DATABASE_TABLENAME, values); 
	}
	
	/**
	 * 插入数据(跳过已存在的cooperid)
	 * @param cooperateBeans
	 */
	public void insert(List<CooperateBean> cooperateBeans) 
	{
		// Beans are handled one at a time, each with its own existence check and insert. There is
		// no single batch statement.
		for (CooperateBean cooperateBean : cooperateBeans)
		{
			// The cooperid is turned into text to bind against SELECT_BY_COOPERID. For example,
			// cooperid 42 becomes "42", and the bean is written only if no row with cooperid 42 is
			// found. Each check runs after the previous bean's insert, so it also sees rows added
			// earlier in this same loop.
			if (!isExists(String.valueOf(cooperateBean.getCooperid())))
			{
				// A new template is fetched for every bean that passes the check.
				SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
				
				ContentValues values = new ContentValues(); 
				values.put("cid",cooperateBean.getCid());
				values.put("cooperid",cooperateBean.getCooperid()); 
				values.put("preferid",cooperateBean.getPreferid()); 
				values.put("normalprefered",cooperateBean.getNormalprefered()); 
				values.put("sellerid",cooperateBean.getSellerid());  
				values.put("sellername ",cooperateBean.getSellername()); 
				values.put("commenderid",cooperateBean.getCommenderid()); 
				values.put("commendername",cooperateBean.getCommendername()); 
				values.put("signtime",cooperateBean.getSigntime()); 
				values.put("invitecount",cooperateBean.getInvitecount()); 
				values.put("subscribe",cooperateBean.getSubscribe()); 
				values.put("starttime",cooperateBean.getStarttime()); 
				values.put("endtime",cooperateBean.getEndtime()); 
				values.put("prolongtime",cooperateBean.getProlongtime());
				values.put("title",cooperateBean.getTitle()); 
				values.put("memo",cooperateBean.getMemo());    
				values.put("contactfile",cooperateBean.getContactfile()); 
				values.put("maxicode",cooperateBean.getMaxicode());   
				values.put("QRcode",cooperateBean.getQRcode()); 
				values.put("prefercode",cooperateBean.getPrefercode()); 
				values.put("settlecycle",cooperateBean.getSettlecycle());
				values.put("settletime",cooperateBean.getSettletime()); 
				values.put("settlestatus",cooperateBean.getSettlestatus());
				values.put("settledcount",cooperateBean.getSettledcount()); 
				values.put("status",cooperateBean.getStatus()); 
				values.put("additional",cooperateBean.getAdditional());
				values.put("settleamount",cooperateBean.getSettleamount()); 
			
				// The return value of insert is dropped, so this method gives no per-row result to
				// its caller.
				st.insert(DATABASE_TABLENAME, values); 
			}
		}
	}
	
	/**
	 * 根据cooperid判断该记录是否已存在
	 * @param cooperid
	 * @return
	 */
	public boolean isExists(String cooperid) 
	{
		// Used by the list insert to skip beans already stored.
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		// Binds the single cooperid into SELECT_BY_COOPERID. What counts as existing is decided by
		// isExistsBySQL.
		return st.isExistsBySQL(SELECT_BY_COOPERID, new String[]{cooperid});
	}
	
	/**
	 * 根据cooperid和status判断该记录是否已存在
	 * @param cooperid
	 * @param status
	 * @return
	 */
	public boolean isExists(String cooperid,String status) 
	{
		// Same check as above, but narrowed to rows whose status also matches. The status is bound
		// as text, for example "1".
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		return st.isExistsBySQL(SELECT_BY_COOPERID_STATUS, new String[]{cooperid,status});
	}
	
	/**
	 * 删除某条记录(根据sellerid)
	 * @param ID
	 */
	public void delete(int ID)
	{
		// Despite the parameter name ID, this matches on sellerid. Every row with that sellerid is
		// removed, not just one.
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		// The int is turned into text for binding. For example, 7 becomes "7", which runs "delete
		// from tbInviteCooper where sellerid = ?" with "7".
		st.execSQL(DELETE_BY_ID, new String[]{String.valueOf(ID)});
	}
	
	/**
	 * 删除某条记录(根据cooperid)
	 * @param cooperid
	 */
	public void deleteByCooperid(int cooperid)
	{
		// Removes every row whose cooperid equals the given int. If none match, the delete simply
		// affects no rows.
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_BY_COOPERID, new String[]{String.valueOf(cooperid)});
	}
	
	/**
	 * 删除所有记录
	 */
	public void deleteAll()
	{
		// Passes null bind arguments because DELETE_ALL has no placeholders. Every row of
		// tbInviteCooper is cleared.
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		st.execSQL(DELETE_ALL, null);
	}
	
	/**
	 * 根据sellerid获取CooperateBean
	 * @param sellerid
	 * @return
	 */
	public CooperateBean getCoopetateBySelleridBean(String sellerid)
	{
		// Reads a single bean by sellerid through queryForObject. Which row is returned, and what
		// comes back when none match, are up to SQLiteTemplate.
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		// The anonymous mapper looks up each column by name, so the column order in the table does
		// not matter. The index argument is not used.
		return st.queryForObject(new SQLiteTemplate.RowMapper<CooperateBean>()
		{
			@Override
			public CooperateBean mapRow(Cursor cursor, int index)
			{
				CooperateBean cooperateBean = new CooperateBean();
				// Id, count, cycle and status columns are read with getInt. Time, name, code and
				// amount columns are read with getString, and each setter receives the matching
				// type.
				cooperateBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				cooperateBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
				cooperateBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
				cooperateBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered"))); 
				cooperateBean.setSellerid(cursor.getInt(cursor.getColumnIndex("sellerid")));
				cooperateBean.setSellername(cursor.getString(cursor.getColumnIndex("sellername"))); 
				cooperateBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid"))); 
				cooperateBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
				cooperateBean.setSigntime(cursor.getString(cursor.getColumnIndex("signtime")));
				cooperateBean.setInvitecount(cursor.getInt(cursor.getColumnIndex("invitecount"))); 
				cooperateBean.setSubscribe(cursor.getString(cursor.getColumnIndex("subscribe"))); 
				cooperateBean.setStarttime(cursor.getString(cursor.getColumnIndex("starttime"))); 
				cooperateBean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				cooperateBean.setProlongtime(cursor.getString(cursor.getColumnIndex("prolongtime")));
				cooperateBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				cooperateBean.setMemo(cursor.getString(cursor.getColumnIndex("memo")));  
				cooperateBean.setContactfile(cursor.getString(cursor.getColumnIndex("contactfile"))); 
				cooperateBean.setMaxicode(cursor.getString(cursor.getColumnIndex("maxicode")));  
				cooperateBean.setQRcode(cursor.getString(cursor.getColumnIndex("QRcode")));
				cooperateBean.setPrefercode(cursor.getString(cursor.getColumnIndex("prefercode")));
				cooperateBean.setSettlecycle(cursor.getInt(cursor.getColumnIndex("settlecycle")));
				cooperateBean.setSettletime(cursor.getString(cursor.getColumnIndex("settletime")));
				cooperateBean.setSettlestatus(cursor.getInt(cursor.getColumnIndex("settlestatus")));
				cooperateBean.setSettledcount(cursor.getInt(cursor.getColumnIndex("settledcount")));
				cooperateBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				cooperateBean.setAdditional(cursor.getString(cursor.getColumnIndex("additional")));
				// settleamount is read as a String here and in every other full-row mapper,
				// matching how insert stores the bean's value.
				cooperateBean.setSettleamount(cursor.getString(cursor.getColumnIndex("settleamount")));
				return cooperateBean;
			}
		}, SELECT_BY_ID, new String[]{String.valueOf(sellerid)});
	}
	
	/**
	 * Does the same full-row mapping as the sellerid lookup, but through SELECT_BY_COOPERID.
	 * String.valueOf on a String argument returns its text, and a null cooperid becomes "null".
	 */
	public CooperateBean getCoopetateByCooperidBean(String cooperid)
	{
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		// Returns at most one bean even if several rows share the cooperid. The choice among them
		// is left to queryForObject.
		return st.queryForObject(new SQLiteTemplate.RowMapper<CooperateBean>()
		{
			@Override
			public CooperateBean mapRow(Cursor cursor, int index)
			{
				CooperateBean cooperateBean = new CooperateBean();
				cooperateBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				cooperateBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
				cooperateBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
				cooperateBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered"))); 
				cooperateBean.setSellerid(cursor.getInt(cursor.getColumnIndex("sellerid")));
				cooperateBean.setSellername(cursor.getString(cursor.getColumnIndex("sellername"))); 
				cooperateBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid"))); 
				cooperateBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
				cooperateBean.setSigntime(cursor.getString(cursor.getColumnIndex("signtime")));
				cooperateBean.setInvitecount(cursor.getInt(cursor.getColumnIndex("invitecount"))); 
				cooperateBean.setSubscribe(cursor.getString(cursor.getColumnIndex("subscribe"))); 
				cooperateBean.setStarttime(cursor.getString(cursor.getColumnIndex("starttime"))); 
				cooperateBean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				cooperateBean.setProlongtime(cursor.getString(cursor.getColumnIndex("prolongtime")));
				cooperateBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				cooperateBean.setMemo(cursor.getString(cursor.getColumnIndex("memo")));  
				cooperateBean.setContactfile(cursor.getString(cursor.getColumnIndex("contactfile"))); 
				cooperateBean.setMaxicode(cursor.getString(cursor.getColumnIndex("maxicode")));  
				cooperateBean.setQRcode(cursor.getString(cursor.getColumnIndex("QRcode")));
				cooperateBean.setPrefercode(cursor.getString(cursor.getColumnIndex("prefercode")));
				cooperateBean.setSettlecycle(cursor.getInt(cursor.getColumnIndex("settlecycle")));
				cooperateBean.setSettletime(cursor.getString(cursor.getColumnIndex("settletime")));
				cooperateBean.setSettlestatus(cursor.getInt(cursor.getColumnIndex("settlestatus")));
				cooperateBean.setSettledcount(cursor.getInt(cursor.getColumnIndex("settledcount")));
				cooperateBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				cooperateBean.setAdditional(cursor.getString(cursor.getColumnIndex("additional")));
				cooperateBean.setSettleamount(cursor.getString(cursor.getColumnIndex("settleamount")));
				return cooperateBean;
			}
		}, SELECT_BY_COOPERID, new String[]{String.valueOf(cooperid)});
	}
	
	/**
	 * Looks up one bean by the sellername column and binds the name unchanged.
	 */
	public CooperateBean getCoopetateBySellerName(String name)
	{
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		// This mapper is identical to the other full-row mappers, so a column change must be made
		// in each copy.
		return st.queryForObject(new SQLiteTemplate.RowMapper<CooperateBean>()
		{
			@Override
			public CooperateBean mapRow(Cursor cursor, int index)
			{
				CooperateBean cooperateBean = new CooperateBean();
				cooperateBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				cooperateBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
				cooperateBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
				cooperateBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered"))); 
				cooperateBean.setSellerid(cursor.getInt(cursor.getColumnIndex("sellerid")));
				cooperateBean.setSellername(cursor.getString(cursor.getColumnIndex("sellername"))); 
				cooperateBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid"))); 
				cooperateBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
				cooperateBean.setSigntime(cursor.getString(cursor.getColumnIndex("signtime")));
				cooperateBean.setInvitecount(cursor.getInt(cursor.getColumnIndex("invitecount"))); 
				cooperateBean.setSubscribe(cursor.getString(cursor.getColumnIndex("subscribe"))); 
				cooperateBean.setStarttime(cursor.getString(cursor.getColumnIndex("starttime"))); 
				cooperateBean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				cooperateBean.setProlongtime(cursor.getString(cursor.getColumnIndex("prolongtime")));
				cooperateBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				cooperateBean.setMemo(cursor.getString(cursor.getColumnIndex("memo")));  
				cooperateBean.setContactfile(cursor.getString(cursor.getColumnIndex("contactfile"))); 
				cooperateBean.setMaxicode(cursor.getString(cursor.getColumnIndex("maxicode")));  
				cooperateBean.setQRcode(cursor.getString(cursor.getColumnIndex("QRcode")));
				cooperateBean.setPrefercode(cursor.getString(cursor.getColumnIndex("prefercode")));
				cooperateBean.setSettlecycle(cursor.getInt(cursor.getColumnIndex("settlecycle")));
				cooperateBean.setSettletime(cursor.getString(cursor.getColumnIndex("settletime")));
				cooperateBean.setSettlestatus(cursor.getInt(cursor.getColumnIndex("settlestatus")));
				cooperateBean.setSettledcount(cursor.getInt(cursor.getColumnIndex("settledcount")));
				cooperateBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				cooperateBean.setAdditional(cursor.getString(cursor.getColumnIndex("additional")));
				cooperateBean.setSettleamount(cursor.getString(cursor.getColumnIndex("settleamount")));
				return cooperateBean;
			}
		}, SELECT_BY_FRIENDNAME, new String[]{name});
	}
	
	/**
	 * 获取CooperateBean集合
	 * @return
	 */
	public List<CooperateBean> getCoopetateList()
	{
		// Returns every stored row mapped to a bean. No WHERE clause is used, and null is passed
		// as the bind array.
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		// queryForList calls the mapper once per cursor row and collects the results.
		return st.queryForList(new SQLiteTemplate.RowMapper<CooperateBean>()
		{
			@Override
			public CooperateBean mapRow(Cursor cursor, int index)
			{
				CooperateBean cooperateBean = new CooperateBean();
				cooperateBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				cooperateBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
				cooperateBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
				cooperateBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered"))); 
				cooperateBean.setSellerid(cursor.getInt(cursor.getColumnIndex("sellerid")));
				cooperateBean.setSellername(cursor.getString(cursor.getColumnIndex("sellername"))); 
				cooperateBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid"))); 
				cooperateBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
				cooperateBean.setSigntime(cursor.getString(cursor.getColumnIndex("signtime")));
				cooperateBean.setInvitecount(cursor.getInt(cursor.getColumnIndex("invitecount"))); 
				cooperateBean.setSubscribe(cursor.getString(cursor.getColumnIndex("subscribe"))); 
				cooperateBean.setStarttime(cursor.getString(cursor.getColumnIndex("starttime"))); 
				cooperateBean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				cooperateBean.setProlongtime(cursor.getString(cursor.getColumnIndex("prolongtime")));
				cooperateBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				cooperateBean.setMemo(cursor.getString(cursor.getColumnIndex("memo")));  
				cooperateBean.setContactfile(cursor.getString(cursor.getColumnIndex("contactfile"))); 
				cooperateBean.setMaxicode(cursor.getString(cursor.getColumnIndex("maxicode")));  
				cooperateBean.setQRcode(cursor.getString(cursor.getColumnIndex("QRcode")));
				cooperateBean.setPrefercode(cursor.getString(cursor.getColumnIndex("prefercode")));
				cooperateBean.setSettlecycle(cursor.getInt(cursor.getColumnIndex("settlecycle")));
				cooperateBean.setSettletime(cursor.getString(cursor.getColumnIndex("settletime")));
				cooperateBean.setSettlestatus(cursor.getInt(cursor.getColumnIndex("settlestatus")));
				cooperateBean.setSettledcount(cursor.getInt(cursor.getColumnIndex("settledcount")));
				cooperateBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				cooperateBean.setAdditional(cursor.getString(cursor.getColumnIndex("additional")));
				cooperateBean.setSettleamount(cursor.getString(cursor.getColumnIndex("settleamount")));
				return cooperateBean;
			}
		}, SELECT_ALL, null);
	}
	
	/**
	 * 根据sellername获取CooperateBean集合
	 * @param name
	 * @return
	 */
	public List<CooperateBean> getCoopetateListByName(String name)
	{
		// Returns all rows with the given sellername, using the same SQL as
		// getCoopetateBySellerName but collecting every match instead of one.
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		return st.queryForList(new SQLiteTemplate.RowMapper<CooperateBean>()
		{
			@Override
			public CooperateBean mapRow(Cursor cursor, int index)
			{
				CooperateBean cooperateBean = new CooperateBean();
				cooperateBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				cooperateBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
				cooperateBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
				cooperateBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered"))); 
				cooperateBean.setSellerid(cursor.getInt(cursor.getColumnIndex("sellerid")));
				cooperateBean.setSellername(cursor.getString(cursor.getColumnIndex("sellername"))); 
				cooperateBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid"))); 
				cooperateBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
				cooperateBean.setSigntime(cursor.getString(cursor.getColumnIndex("signtime")));
				cooperateBean.setInvitecount(cursor.getInt(cursor.getColumnIndex("invitecount"))); 
				cooperateBean.setSubscribe(cursor.getString(cursor.getColumnIndex("subscribe"))); 
				cooperateBean.setStarttime(cursor.getString(cursor.getColumnIndex("starttime"))); 
				cooperateBean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				cooperateBean.setProlongtime(cursor.getString(cursor.getColumnIndex("prolongtime")));
				cooperateBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				cooperateBean.setMemo(cursor.getString(cursor.getColumnIndex("memo")));  
				cooperateBean.setContactfile(cursor.getString(cursor.getColumnIndex("contactfile"))); 
				cooperateBean.setMaxicode(cursor.getString(cursor.getColumnIndex("maxicode")));  
				cooperateBean.setQRcode(cursor.getString(cursor.getColumnIndex("QRcode")));
				cooperateBean.setPrefercode(cursor.getString(cursor.getColumnIndex("prefercode")));
				cooperateBean.setSettlecycle(cursor.getInt(cursor.getColumnIndex("settlecycle")));
				cooperateBean.setSettletime(cursor.getString(cursor.getColumnIndex("settletime")));
				cooperateBean.setSettlestatus(cursor.getInt(cursor.getColumnIndex("settlestatus")));
				cooperateBean.setSettledcount(cursor.getInt(cursor.getColumnIndex("settledcount")));
				cooperateBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				cooperateBean.setAdditional(cursor.getString(cursor.getColumnIndex("additional")));
				cooperateBean.setSettleamount(cursor.getString(cursor.getColumnIndex("settleamount")));
				return cooperateBean;
			}
		}, SELECT_BY_FRIENDNAME, new String[]{name});
	}
	
	/**
	 * Returns beans that carry only a cooperid. Every other field stays at whatever a new
	 * CooperateBean holds.
	 */
	public List<CooperateBean> getCoopetateID()
	{
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		// The query returns just the cooperid column, so the mapper must not look up any other
		// column name here.
		return st.queryForList(new SQLiteTemplate.RowMapper<CooperateBean>()
		{
			@Override
			public CooperateBean mapRow(Cursor cursor, int index)
			{
				CooperateBean cooperateBean = new CooperateBean();
				// getColumnIndex("cooperid") is the only lookup that the SELECT_ALL_COOPERID
				// result set can satisfy.
				cooperateBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
				return cooperateBean;
			}
		}, SELECT_ALL_COOPERID, null);
	}
	/**
	 * 获取对应cid的邀请记录
	 * @param cid
	 * @return
	 */
	public List<CooperateBean> getCoopetateListByCid(String cid)
	{
		// Returns all rows with the given cid, each mapped in full. String.valueOf passes a
		// non-null cid through as the same text, for example "3".
		SQLiteTemplate st=SQLiteTemplate.getInstance(manager, false);
		// Same per-row mapping as getCoopetateList, limited by SELECT_BY_CID to a single cid.
		return st.queryForList(new SQLiteTemplate.RowMapper<CooperateBean>()
		{
			@Override
			public CooperateBean mapRow(Cursor cursor, int index)
			{
				CooperateBean cooperateBean = new CooperateBean();
				cooperateBean.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
				cooperateBean.setCooperid(cursor.getInt(cursor.getColumnIndex("cooperid")));
				cooperateBean.setPreferid(cursor.getInt(cursor.getColumnIndex("preferid")));
				cooperateBean.setNormalprefered(cursor.getInt(cursor.getColumnIndex("normalprefered"))); 
				cooperateBean.setSellerid(cursor.getInt(cursor.getColumnIndex("sellerid")));
				cooperateBean.setSellername(cursor.getString(cursor.getColumnIndex("sellername"))); 
				cooperateBean.setCommenderid(cursor.getInt(cursor.getColumnIndex("commenderid"))); 
				cooperateBean.setCommendername(cursor.getString(cursor.getColumnIndex("commendername")));
				cooperateBean.setSigntime(cursor.getString(cursor.getColumnIndex("signtime")));
				cooperateBean.setInvitecount(cursor.getInt(cursor.getColumnIndex("invitecount"))); 
				cooperateBean.setSubscribe(cursor.getString(cursor.getColumnIndex("subscribe"))); 
				cooperateBean.setStarttime(cursor.getString(cursor.getColumnIndex("starttime"))); 
				cooperateBean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				cooperateBean.setProlongtime(cursor.getString(cursor.getColumnIndex("prolongtime")));
				cooperateBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				cooperateBean.setMemo(cursor.getString(cursor.getColumnIndex("memo")));  
				cooperateBean.setContactfile(cursor.getString(cursor.getColumnIndex("contactfile"))); 
				cooperateBean.setMaxicode(cursor.getString(cursor.getColumnIndex("maxicode")));  
				cooperateBean.setQRcode(cursor.getString(cursor.getColumnIndex("QRcode")));
				cooperateBean.setPrefercode(cursor.getString(cursor.getColumnIndex("prefercode")));
				cooperateBean.setSettlecycle(cursor.getInt(cursor.getColumnIndex("settlecycle")));
				cooperateBean.setSettletime(cursor.getString(cursor.getColumnIndex("settletime")));
				cooperateBean.setSettlestatus(cursor.getInt(cursor.getColumnIndex("settlestatus")));
				cooperateBean.setSettledcount(cursor.getInt(cursor.getColumnIndex("settledcount")));
				cooperateBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				cooperateBean.setAdditional(cursor.getString(cursor.getColumnIndex("additional")));
				cooperateBean.setSettleamount(cursor.getString(cursor.getColumnIndex("settleamount")));
				return cooperateBean;
			}
		}, SELECT_BY_CID, new String[]{String.valueOf(cid)});
		
	}
}
