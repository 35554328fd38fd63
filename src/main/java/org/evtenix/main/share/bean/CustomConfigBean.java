/*
 * Carries one user-chosen configuration as a serializable bean made almost entirely of strings. It
 * holds a title, a region, and province, city, district and friend-scope choices, each kept as an
 * id, a name and a position. It also holds big and small category ids with names and positions, a
 * keyword, a count type with its name, position and size, a user id, name and position, a time
 * span, and public, selected and came-from-search flags. Beans are either built empty and filled
 * by setters, or built at once through the 35-argument constructor. An int _id sits beside the
 * string id, and toString dumps every field for logging.
 */
package org.evtenix.main.share.bean;

import java.io.Serializable;

/**
 * Every field is a String or an int, so the whole bean serializes with default Java serialization
 * and needs no custom handling.
 */
public class CustomConfigBean implements Serializable {
	
	/**
	 * Fixed stream version id; changing it causes previously serialized CustomConfigBean data to
	 * be rejected with an InvalidClassException when it is read.
	 */
	private static final long serialVersionUID = -6221967418267683325L;
	private String title; 			// title
	/**
	 * Each level, from province, city and district to friend scope, keeps its id, name and
	 * position as independent strings, so changing an id through its setter does not update the
	 * matching name or position.
	 */
	private String regionid; 		/** 区域Id*/
	private String proviceid;		/** 省份id*/
	private String provicename;		/** 省份name*/
	private String proviceposition;		/** 省position*/
	private String cityid;			/** 城市id*/
	private String cityname;		/** 城市name*/
	private String cityposition;		/** 城市position*/
	private String distictid;		/** 市区id*/
	private String distictname;		/** 市区name*/
	private String distictposition;		/** 市区 position*/
	private String friendscopeid;		/** 交友区域Id*/
	private String friendscopename;		/** 交友区域 name*/
	private String friendscopeposition;		/** 交友区域 position*/

	
	/**
	 * cid is stored next to biggercid and smallcid as a separate value, and nothing in this class
	 * keeps the three category ids consistent with each other.
	 */
	private String cid;		/** 分类id*/   
	private String biggercid;		/** 大分类id*/   
	private String biggercidname;		/** 大分类name*/   
	private String biggerposition;		/** 大分类 position */ 
	
	private String smallcid;		/** 分类id*/   
	private String smallcidname;		/** 分类name*/   
	private String smallposition;		/** 小分类 position*/  
	
	
	
	private String  keyword;		/** 关键词*/  
	private String  counttype;		/** 统计类别*/  
	private String  countname;		/**  统计类别 name*/   
	private String  countposition;		/**  统计类别 position*/ 
	private String  count;		/**  统计大小*/  
	/**
	 * ispublic, isselect and issearch are String flags rather than booleans, so checks must
	 * compare string values, and a null means the flag was never set.
	 */
	private String  ispublic;		/**  信息是否公开*/     
	
	private String isselect;		/**是否选中*/
	
	
	private String userid;		/**用户Id*/
	private String username;		/**用户昵称*/
	private String userposition;		/**用户排序*/
	
	private String timegap; /**时间段*/

	private String issearch;  /*是否是从搜索里面跳转出来的*/
	/**
	 * String id, kept separate from the int _id declared near the end; the full constructor sets
	 * both, and toString prints both.
	 */
	private String id;
	
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIssearch() {
		return issearch;
	}

	public void setIssearch(String issearch) {
		this.issearch = issearch;
	}

	public String getTimegap() {
		return timegap;
	}

	public void setTimegap(String timegap) {
		this.timegap = timegap;
	}

	public String getIsselect() {
		return isselect;
	}

	public void setIsselect(String isselect) {
		this.isselect = isselect;
	}




	public String getIspublic() {
		return ispublic;
	}

	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	/**
	 * Leaves every String field null and _id at 0, so a bean built this way must be filled through
	 * setters before use.
	 */
	public CustomConfigBean() {
	}
	






	/**
	 * Assigns all 35 fields by position. The first 34 parameters are all Strings, so swapping two
	 * of them, say cityid and cityname, still compiles and silently stores each value in the
	 * other's field; only the last parameter, _id, is an int. For example, passing "3" as id and 7
	 * as _id makes getId() return "3" and get_id() return 7.
	 */
	public CustomConfigBean(String title, String regionid, String proviceid,
			String provicename, String proviceposition, String cityid,
			String cityname, String cityposition, String distictid,
			String distictname, String distictposition, String friendscopeid,
			String friendscopename, String friendscopeposition, String cid,
			String biggercid, String biggercidname, String biggerposition,
			String smallcid, String smallcidname, String smallposition,
			String keyword, String counttype, String countname,
			String countposition, String count, String ispublic,
			String isselect, String userid, String username,
			String userposition, String timegap, String issearch, String id,int _id) {
		super();
		this.title = title;
		this.regionid = regionid;
		this.proviceid = proviceid;
		this.provicename = provicename;
		this.proviceposition = proviceposition;
		this.cityid = cityid;
		this.cityname = cityname;
		this.cityposition = cityposition;
		this.distictid = distictid;
		this.distictname = distictname;
		this.distictposition = distictposition;
		this.friendscopeid = friendscopeid;
		this.friendscopename = friendscopename;
		this.friendscopeposition = friendscopeposition;
		this.cid = cid;
		this.biggercid = biggercid;
		this.biggercidname = biggercidname;
		this.biggerposition = biggerposition;
		this.smallcid = smallcid;
		this.smallcidname = smallcidname;
		this.smallposition = smallposition;
		this.keyword = keyword;
		this.counttype = counttype;
		this.countname = countname;
		this.countposition = countposition;
		this.count = count;
		this.ispublic = ispublic;
		this.isselect = isselect;
		this.userid = userid;
		this.username = username;
		this.userposition = userposition;
		this.timegap = timegap;
		this.issearch = issearch;
		this.id = id;
		// _id is assigned here even though it is declared further down; inside constructors and
		// methods Java lets code use an instance field before its textual declaration.
		this._id=_id;
	}







	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRegionid() {
		return regionid;
	}

	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}

	public String getProviceid() {
		return proviceid;
	}

	public void setProviceid(String proviceid) {
		this.proviceid = proviceid;
	}

	public String getProvicename() {
		return provicename;
	}

	public void setProvicename(String provicename) {
		this.provicename = provicename;
	}

	public String getProviceposition() {
		return proviceposition;
	}

	public void setProviceposition(String proviceposition) {
		this.proviceposition = proviceposition;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getCityposition() {
		return cityposition;
	}

	public void setCityposition(String cityposition) {
		this.cityposition = cityposition;
	}

	public String getDistictid() {
		return distictid;
	}

	public void setDistictid(String distictid) {
		this.distictid = distictid;
	}

	public String getDistictname() {
		return distictname;
	}

	public void setDistictname(String distictname) {
		this.distictname = distictname;
	}

	public String getDistictposition() {
		return distictposition;
	}

	public void setDistictposition(String distictposition) {
		this.distictposition = distictposition;
	}

	public String getFriendscopeid() {
		return friendscopeid;
	}

	public void setFriendscopeid(String friendscopeid) {
		this.friendscopeid = friendscopeid;
	}

	public String getFriendscopename() {
		return friendscopename;
	}

	public void setFriendscopename(String friendscopename) {
		this.friendscopename = friendscopename;
	}

	public String getFriendscopeposition() {
		return friendscopeposition;
	}

	public void setFriendscopeposition(String friendscopeposition) {
		this.friendscopeposition = friendscopeposition;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getBiggercid() {
		return biggercid;
	}

	public void setBiggercid(String biggercid) {
		this.biggercid = biggercid;
	}

	public String getBiggercidname() {
		return biggercidname;
	}

	public void setBiggercidname(String biggercidname) {
		this.biggercidname = biggercidname;
	}

	public String getBiggerposition() {
		return biggerposition;
	}

	public void setBiggerposition(String biggerposition) {
		this.biggerposition = biggerposition;
	}

	public String getSmallcid() {
		return smallcid;
	}

	public void setSmallcid(String smallcid) {
		this.smallcid = smallcid;
	}

	public String getSmallcidname() {
		return smallcidname;
	}

	public void setSmallcidname(String smallcidname) {
		this.smallcidname = smallcidname;
	}

	public String getSmallposition() {
		return smallposition;
	}

	public void setSmallposition(String smallposition) {
		this.smallposition = smallposition;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCounttype() {
		return counttype;
	}

	public void setCounttype(String counttype) {
		this.counttype = counttype;
	}

	public String getCountname() {
		return countname;
	}

	public void setCountname(String countname) {
		this.countname = countname;
	}

	public String getCountposition() {
		return countposition;
	}

	public void setCountposition(String countposition) {
		this.countposition = countposition;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
	/**
	 * Builds a one-line dump starting with _id and ending with keyword, in an order that differs
	 * from the declaration order; string concatenation prints each unset field as "null".
	 */
	@Override
	public String toString() {
		return "CustomConfigBean [_id="+_id+", title=" + title + ", cid="
				+ cid + ", biggercid=" + biggercid + ", biggercidname="
				+ biggercidname + ", biggerposition=" + biggerposition
				+ ", smallcid=" + smallcid + ", smallcidname=" + smallcidname
				+ ", smallposition=" + smallposition + ", regionid=" + regionid
				+ ", proviceid=" + proviceid + ", provicename=" + provicename
				+ ", proviceposition=" + proviceposition + ", cityid=" + cityid
				+ ", cityname=" + cityname + ", cityposition=" + cityposition
				+ ", distictid=" + distictid + ", distictname=" + distictname
				+ ", distictposition=" + distictposition + ", friendscopeid="
				+ friendscopeid + ", friendscopename=" + friendscopename
				+ ", friendscopeposition=" + friendscopeposition + ", userid="
				+ userid + ", username=" + username + ", userposition="
				+ userposition + ", counttype=" + counttype + ", countname="
				+ countname + ", countposition=" + countposition + ", count="
				+ count + ", ispublic=" + ispublic + ", isselect=" + isselect
				+ ", timegap=" + timegap + ", issearch=" + issearch + ", id="
				+ id + ", keyword=" + keyword + "]";
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Declared after its accessors; an instance field is visible throughout the class whatever its
	 * position, and it stays 0 when the no-argument constructor is used.
	 */
	private int _id;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserposition() {
		return userposition;
	}

	public void setUserposition(String userposition) {
		this.userposition = userposition;
	}



	
	
	
}
