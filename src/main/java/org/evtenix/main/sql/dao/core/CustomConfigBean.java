/*
 * Holds one custom menu row as plain fields: a Long id followed by string values that
 * CustomConfigProvider reads and writes through CustomConfigBeanDao. Most values come in id, name
 * and position groups (biggercid, smallcid, provice, city, distict, friendscope, count, user),
 * alongside title, keyword and several string flags. The provider identifies a row by title plus
 * issearch and, on update, copies the stored id onto the bean before writing it.
 */
package org.evtenix.main.sql.dao.core;

/**
 * 自定义菜单
 * 
 * 
 */
public class CustomConfigBean {
	
	/**
	 * Null until a caller sets it or the row is stored; CustomConfigProvider.update replaces it
	 * with the matched row's id, and with insertOrReplace a non-null id overwrites the row holding
	 * that key.
	 */
	private Long id;
	private String serverid;
	private String title;
	private String cid; 
	private String biggercid;
	private String biggercidname;
	/**
	 * Each group's id, name and position are separate strings, and nothing here keeps them in
	 * step: setting biggercid leaves biggercidname and biggerposition as they were.
	 */
	private String biggerposition;
	private String smallcid;
	private String smallcidname;
	private String smallposition;
	private String regionid;
	private String proviceid;
	private String provicename;
	private String proviceposition;
	private String cityid;
	private String cityname;
	private String cityposition;
	private String distictid;
	private String distictname;
	private String distictposition;
	private String friendscopeid;
	private String friendscopename;
	private String friendscopeposition;
	private String counttype;
	private String countname;
	private String countposition;
	/**
	 * count is kept as a string like every other value; nothing in this class parses it, so any
	 * numeric use is up to the caller.
	 */
	private String count;
	/**
	 * ispublic, isselect and issearch are strings, not booleans; CustomConfigProvider lists rows
	 * by comparing issearch with 1 or with 0, so a row whose issearch matches neither value
	 * appears in neither of its two lists.
	 */
	private String ispublic;
	private String isselect;
	private String timegap;
	private String issearch;
	private String keyword;
	private String userid;
	private String username;
	/**
	 * userposition is not a parameter of the full constructor, so a bean built that way keeps it
	 * null until setUserposition is called.
	 */
	private String userposition;
	
	/**
	 * Leaves every field, id included, null; the setters then fill it.
	 */
	public CustomConfigBean(){
		
	}
	
	/**
	 * Sets only the key and leaves every other field null.
	 */
	public CustomConfigBean(Long id){
		this.id=id;
	}

	/**
	 * Takes thirty-four arguments in field order from id through username; all but id are String,
	 * so swapping two neighbours still compiles, and callers must keep this order exactly.
	 */
	public CustomConfigBean(Long id, String serverid, String title, String cid,
			String biggercid, String biggercidname, String biggerposition,
			String smallcid, String smallcidname, String smallposition,
			String regionid, String proviceid, String provicename,
			String proviceposition, String cityid, String cityname,
			String cityposition, String distictid, String distictname,
			String distictposition, String friendscopeid,
			String friendscopename, String friendscopeposition,
			String counttype, String countname, String countposition,
			String count, String ispublic, String isselect, String timegap,
			String issearch, String keyword, String userid, String username) {
		super();
		this.id = id;
		this.serverid = serverid;
		this.title = title;
		this.cid = cid;
		this.biggercid = biggercid;
		this.biggercidname = biggercidname;
		this.biggerposition = biggerposition;
		this.smallcid = smallcid;
		this.smallcidname = smallcidname;
		this.smallposition = smallposition;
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
		this.counttype = counttype;
		this.countname = countname;
		this.countposition = countposition;
		this.count = count;
		this.ispublic = ispublic;
		this.isselect = isselect;
		this.timegap = timegap;
		this.issearch = issearch;
		this.keyword = keyword;
		this.userid = userid;
		this.username = username;
	}

	/**
	 * The accessors below only read or replace a field; none checks, trims or converts its value,
	 * so null and empty strings pass through unchanged.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Title and issearch together identify a row for CustomConfigProvider.insert and update, so a
	 * renamed bean passed to insert finds no match and goes to insertOrReplace, which adds a new
	 * row unless the id is set.
	 */
	public void setTitle(String title) {
		this.title = title;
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

	public String getIspublic() {
		return ispublic;
	}

	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	public String getIsselect() {
		return isselect;
	}

	public void setIsselect(String isselect) {
		this.isselect = isselect;
	}

	public String getTimegap() {
		return timegap;
	}

	public void setTimegap(String timegap) {
		this.timegap = timegap;
	}

	/**
	 * Changing issearch on a stored bean makes the provider treat it as a different row, since
	 * isExist and update match on title and issearch together.
	 */
	public String getIssearch() {
		return issearch;
	}

	public void setIssearch(String issearch) {
		this.issearch = issearch;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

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

	@Override
	public String toString() {
		// Prints all thirty-five fields in declaration order, userposition included; a null field
		// is written as the text null rather than causing an error.
		return "CustomConfigBean [id=" + id + ", serverid=" + serverid
				+ ", title=" + title + ", cid=" + cid + ", biggercid="
				+ biggercid + ", biggercidname=" + biggercidname
				+ ", biggerposition=" + biggerposition + ", smallcid="
				+ smallcid + ", smallcidname=" + smallcidname
				+ ", smallposition=" + smallposition + ", regionid=" + regionid
				+ ", proviceid=" + proviceid + ", provicename=" + provicename
				+ ", proviceposition=" + proviceposition + ", cityid=" + cityid
				+ ", cityname=" + cityname + ", cityposition=" + cityposition
				+ ", distictid=" + distictid + ", distictname=" + distictname
				+ ", distictposition=" + distictposition + ", friendscopeid="
				+ friendscopeid + ", friendscopename=" + friendscopename
				+ ", friendscopeposition=" + friendscopeposition
				+ ", counttype=" + counttype + ", countname=" + countname
				+ ", countposition=" + countposition + ", count=" + count
				+ ", ispublic=" + ispublic + ", isselect=" + isselect
				+ ", timegap=" + timegap + ", issearch=" + issearch
				+ ", keyword=" + keyword + ", userid=" + userid + ", username="
				+ username + ", userposition=" + userposition + "]";
	}

	
	
	
	
}
