/*
 * Holds one commend record as a Serializable bean with plain accessors, and converts it to and
 * from org.json. The JSONObject constructor reads each value through parseJsonInt or
 * parseJsonString, which fall back to 0 or an empty string, so a bean built that way has no null
 * counts or texts, while id, latitude, longitude and nickName stay unset. toJsonString writes the
 * same keys that constructor reads, so feeding its output back restores those fields, except that
 * null fields come back as 0 or an empty string. The long constructor and the setters store values
 * as given, nulls included.
 */
package org.evtenix.main.sql.dao.sdcard;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommendBean implements Serializable {

	/**
	 * Fixed at 1 so Java serialization keeps accepting earlier serialized beans; changing it makes
	 * those fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Neither the JSON constructor nor toJsonString touches this field, so a bean built from JSON
	 * starts with a null id.
	 */
	private Long id; // 自动增长的标示。

	/**
	 * Filled from the JSON key "id", not the id field, and it is the only value toString returns.
	 */
	private Integer serverid;

	/**
	 * CommendProvider.insert overwrites this with the category passed to it, and the provider's
	 * category queries select rows by it.
	 */
	private Integer category; // 自定义的类别项

	private Integer cid;

	private Integer preferid;

	private Integer cooperid;

	private Integer normalprefered;

	private Integer commenderid;

	private Integer commendertype;

	private Integer recommenddepth;

	private Integer usecount;

	private Integer likecount;

	private Integer unlikecount;

	private Integer recommendcount;

	private Integer commentcount;

	private Integer markscore;

	private Integer oldmarkscore;

	/**
	 * Read from and written to the JSON key "title", not "tile".
	 */
	private String tile;

	private String desciption;

	private String benefit;

	private String extra;

	private String createtime;

	private String validtime;

	private String recomindex;

	private String commendername;

	private String recommendername;

	private String recommenderid;

	private String recommendreason;

	private String recommendtime;

	private String recommendstatus;

	private String needid;

	private String depth;

	/**
	 * Mapped to the JSON key "status"; ispublic is a separate field with its own key "ispublic".
	 */
	private String publicstatus;

	private String pid;

	private String pname;

	private String icon;

	private String isdirect;

	private Integer isimport; // 对应 JSON 中的 "flag"

	/**
	 * Neither JSON method reads or writes latitude or longitude, so they get values only from the
	 * long constructor or the setters and otherwise stay 0.0.
	 */
	private double latitude;

	private double longitude;

	private String invalidtime;

	private String showtime;

	private String address;

	/**
	 * Outside the JSON mapping: the JSON constructor fixes it to false and toJsonString leaves it
	 * out.
	 */
	private boolean isself;

	private int readed;

	private int notify;

	private String ispublic;

	private int regionid;

	private String showName;

	private int searchPosition;

	private int viewcount;

	private String friendicon;

	/**
	 * Outside the JSON mapping; only setNickName assigns it.
	 */
	private String nickName;

	/**
	 * Leaves every wrapper and String field null and every primitive at 0 or false.
	 */
	public CommendBean() {
	}

	public CommendBean(Long id) {
		this.id = id;
	}

	/**
	 * Stores each argument unchanged, nulls included. latitude and longitude are unboxed into
	 * double fields, so passing null for either throws NullPointerException. Fields declared after
	 * longitude, from invalidtime to nickName, keep their defaults.
	 */
	public CommendBean(Long id, Integer serverid, Integer category,
			Integer cid, Integer preferid, Integer cooperid,
			Integer normalprefered, Integer commenderid, Integer commendertype,
			Integer recommenddepth, Integer usecount, Integer likecount,
			Integer unlikecount, Integer recommendcount, Integer commentcount,
			Integer markscore, Integer oldmarkscore, String tile,
			String desciption, String benefit, String extra,
			String createtime, String validtime, String recomindex,
			String commendername, String recommendername,
			String recommenderid, String recommendreason,
			String recommendtime, String recommendstatus, String needid,
			String depth, String publicstatus, String pid, String pname,
			String icon, String isdirect, Integer isimport, Double latitude,
			Double longitude) {
		this.id = id;
		this.serverid = serverid;
		this.category = category;
		this.cid = cid;
		this.preferid = preferid;
		this.cooperid = cooperid;
		this.normalprefered = normalprefered;
		this.commenderid = commenderid;
		this.commendertype = commendertype;
		this.recommenddepth = recommenddepth;
		this.usecount = usecount;
		this.likecount = likecount;
		this.unlikecount = unlikecount;
		this.recommendcount = recommendcount;
		this.commentcount = commentcount;
		this.markscore = markscore;
		this.oldmarkscore = oldmarkscore;
		this.tile = tile;
		this.desciption = desciption;
		this.benefit = benefit;
		this.extra = extra;
		this.createtime = createtime;
		this.validtime = validtime;
		this.recomindex = recomindex;
		this.commendername = commendername;
		this.recommendername = recommendername;
		this.recommenderid = recommenderid;
		this.recommendreason = recommendreason;
		this.recommendtime = recommendtime;
		this.recommendstatus = recommendstatus;
		this.needid = needid;
		this.depth = depth;
		this.publicstatus = publicstatus;
		this.pid = pid;
		this.pname = pname;
		this.icon = icon;
		this.isdirect = isdirect;
		this.isimport = isimport;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getServerid() {
		return this.serverid;
	}

	public void setServerid(Integer serverid) {
		this.serverid = serverid;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public Integer getCid() {
		return this.cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public Integer getPreferid() {
		return this.preferid;
	}

	public void setPreferid(Integer preferid) {
		this.preferid = preferid;
	}

	public Integer getCooperid() {
		return this.cooperid;
	}

	public void setCooperid(Integer cooperid) {
		this.cooperid = cooperid;
	}

	public Integer getNormalprefered() {
		return this.normalprefered;
	}

	public void setNormalprefered(Integer normalprefered) {
		this.normalprefered = normalprefered;
	}

	public Integer getCommenderid() {
		return this.commenderid;
	}

	public void setCommenderid(Integer commenderid) {
		this.commenderid = commenderid;
	}

	public Integer getCommendertype() {
		return this.commendertype;
	}

	public void setCommendertype(Integer commendertype) {
		this.commendertype = commendertype;
	}

	public Integer getRecommenddepth() {
		return this.recommenddepth;
	}

	public void setRecommenddepth(Integer recommenddepth) {
		this.recommenddepth = recommenddepth;
	}

	public Integer getUsecount() {
		return this.usecount;
	}

	public void setUsecount(Integer usecount) {
		this.usecount = usecount;
	}

	public Integer getLikecount() {
		return this.likecount;
	}

	public void setLikecount(Integer likecount) {
		this.likecount = likecount;
	}

	public Integer getUnlikecount() {
		return this.unlikecount;
	}

	public void setUnlikecount(Integer unlikecount) {
		this.unlikecount = unlikecount;
	}

	public Integer getRecommendcount() {
		return this.recommendcount;
	}

	public void setRecommendcount(Integer recommendcount) {
		this.recommendcount = recommendcount;
	}

	public Integer getCommentcount() {
		return this.commentcount;
	}

	public void setCommentcount(Integer commentcount) {
		this.commentcount = commentcount;
	}

	public Integer getMarkscore() {
		return this.markscore;
	}

	public void setMarkscore(Integer markscore) {
		this.markscore = markscore;
	}

	public Integer getOldmarkscore() {
		return this.oldmarkscore;
	}

	public void setOldmarkscore(Integer oldmarkscore) {
		this.oldmarkscore = oldmarkscore;
	}

	public String getTile() {
		return this.tile;
	}

	public void setTile(String tile) {
		this.tile = tile;
	}

	public String getDesciption() {
		return this.desciption;
	}

	public void setDesciption(String desciption) {
		this.desciption = desciption;
	}

	public String getBenefit() {
		return this.benefit;
	}

	public void setBenefit(String benefit) {
		this.benefit = benefit;
	}

	public String getExtra() {
		return this.extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getCreatetime() {
		return this.createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getValidtime() {
		return this.validtime;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	public String getRecomindex() {
		return this.recomindex;
	}

	public void setRecomindex(String recomindex) {
		this.recomindex = recomindex;
	}

	public String getCommendername() {
		return this.commendername;
	}

	public void setCommendername(String commendername) {
		this.commendername = commendername;
	}

	public String getRecommendername() {
		return this.recommendername;
	}

	public void setRecommendername(String recommendername) {
		this.recommendername = recommendername;
	}

	public String getRecommenderid() {
		return this.recommenderid;
	}

	public void setRecommenderid(String recommenderid) {
		this.recommenderid = recommenderid;
	}

	public String getRecommendreason() {
		return this.recommendreason;
	}

	public void setRecommendreason(String recommendreason) {
		this.recommendreason = recommendreason;
	}

	public String getRecommendtime() {
		return this.recommendtime;
	}

	public void setRecommendtime(String recommendtime) {
		this.recommendtime = recommendtime;
	}

	public String getRecommendstatus() {
		return this.recommendstatus;
	}

	public void setRecommendstatus(String recommendstatus) {
		this.recommendstatus = recommendstatus;
	}

	public String getNeedid() {
		return this.needid;
	}

	public void setNeedid(String needid) {
		this.needid = needid;
	}

	public boolean isIsself() {
		return isself;
	}

	public void setIsself(boolean isself) {
		this.isself = isself;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDepth() {
		return this.depth;
	}

	public void setDepth(String depth) {
		this.depth = depth;
	}

	public int getNotify() {
		return this.notify;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	public String getIspublic() {
		return ispublic;
	}

	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	public String getPublicstatus() {
		return publicstatus;
	}

	public void setPublicstatus(String publicstatus) {
		this.publicstatus = publicstatus;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getRegionid() {
		return regionid;
	}

	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	public String getIsdirect() {
		return isdirect;
	}

	public void setIsdirect(String isdirect) {
		this.isdirect = isdirect;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public String toString() {
		// String concatenation turns the Integer into text: serverid 42 gives "42", and an unset
		// serverid gives "null".
		return serverid + "";
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public Integer getIsimport() {
		return isimport;
	}

	public void setIsimport(Integer isimport) {
		this.isimport = isimport;
	}

	public int getSearchPosition() {
		return searchPosition;
	}

	public void setSearchPosition(int searchPosition) {
		this.searchPosition = searchPosition;
	}

	public int getViewcount() {
		return viewcount;
	}

	public void setViewcount(int viewcount) {
		this.viewcount = viewcount;
	}

	public String getFriendicon() {
		return friendicon;
	}

	public void setFriendicon(String friendicon) {
		this.friendicon = friendicon;
	}

	public String getInvalidtime() {
		return invalidtime;
	}

	public void setInvalidtime(String invalidtime) {
		this.invalidtime = invalidtime;
	}

	public String getShowtime() {
		return showtime;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Returns 0 when the key is absent. When the key is present but getInt fails, it prints the
	 * exception and still returns 0. Example: for {"likecount":5}, "likecount" gives 5 and
	 * "usecount" gives 0.
	 */
	private int parseJsonInt(JSONObject json, String key) {
		int val = 0;
		// has is also true for a key holding JSON null; getInt then throws, so the result stays 0.
		if (json.has(key))
			try {
				val = json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return val;
	}

	/**
	 * Same fallback as parseJsonInt, with an empty string as the default, so String fields filled
	 * from JSON are never null.
	 */
	private String parseJsonString(JSONObject json, String key) {
		String val = "";
		if (json.has(key))
			try {
				val = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return val;
	}

	/**
	 * Never throws for missing or mistyped keys, because each failed read is printed and the
	 * default is kept. A null json does throw NullPointerException at the first has call. The int
	 * results are boxed into the Integer fields, so none of them is null afterwards.
	 */
	public CommendBean(JSONObject json) {
		serverid = parseJsonInt(json, "id");
		category = parseJsonInt(json, "category");
		cid = parseJsonInt(json, "cid");
		preferid = parseJsonInt(json, "preferid");
		cooperid = parseJsonInt(json, "cooperid");
		normalprefered = parseJsonInt(json, "normalprefered");
		commenderid = parseJsonInt(json, "commenderid");
		commendertype = parseJsonInt(json, "commendertype");
		recommenddepth = parseJsonInt(json, "recommenddepth");
		usecount = parseJsonInt(json, "usecount");
		likecount = parseJsonInt(json, "likecount");
		unlikecount = parseJsonInt(json, "unlikecount");
		recommendcount = parseJsonInt(json, "recommendcount");
		commentcount = parseJsonInt(json, "commentcount");
		markscore = parseJsonInt(json, "markscore");
		oldmarkscore = parseJsonInt(json, "oldmarkscore");
		tile = parseJsonString(json, "title");
		desciption = parseJsonString(json, "desciption");
		benefit = parseJsonString(json, "benefit");
		extra = parseJsonString(json, "extra");
		// The time keys mix case: "createTime" and "validTime" are camel case, "invalidtime" and
		// "showtime" are not. toJsonString uses the same spellings, so renaming a key means
		// changing both methods.
		createtime = parseJsonString(json, "createTime");
		validtime = parseJsonString(json, "validTime");
		invalidtime = parseJsonString(json, "invalidtime");
		showtime = parseJsonString(json, "showtime");
		recomindex = parseJsonString(json, "recomindex");
		commendername = parseJsonString(json, "commendername");
		recommendername = parseJsonString(json, "recommendername");
		recommenderid = parseJsonString(json, "recommenderid");
		recommendreason = parseJsonString(json, "recommendreason");
		recommendtime = parseJsonString(json, "recommendtime");
		recommendstatus = parseJsonString(json, "recommendstatus");
		needid = parseJsonString(json, "needid");
		address = parseJsonString(json, "address");
		publicstatus = parseJsonString(json, "status");
		pid = parseJsonString(json, "pid");
		pname = parseJsonString(json, "pname");
		icon = parseJsonString(json, "icon");
		isdirect = parseJsonString(json, "isdirect");
		isself = false;

		readed =parseJsonInt(json, "readed");

		depth = parseJsonString(json, "depth");
		notify = parseJsonInt(json, "notify");
		ispublic = parseJsonString(json, "ispublic");
		regionid = parseJsonInt(json, "regionid");
		showName = parseJsonString(json, "showName");
		isimport = parseJsonInt(json, "flag");
		searchPosition = parseJsonInt(json, "searchPosition");
		viewcount = parseJsonInt(json, "viewcount");
		friendicon = parseJsonString(json, "friendicon");

	}

	// 本地使用：不需要本地服务器id
	public String toJsonString() {
		// Writes the same key set the JSON constructor reads and omits id, latitude, longitude,
		// isself and nickName. org.json's put removes the key when given a null value, so a null
		// Integer or String field produces no key at all. Example: a null likecount writes no
		// "likecount", and reading that JSON back yields 0.
		JSONObject json = new JSONObject();
		try {
			json.put("id", serverid);
			json.put("category", category);
			json.put("cid", cid);
			json.put("preferid", preferid);
			json.put("cooperid", cooperid);
			json.put("normalprefered", normalprefered);
			json.put("commenderid", commenderid);
			json.put("commendertype", commendertype);
			json.put("recommenddepth", recommenddepth);
			json.put("usecount", usecount);
			json.put("likecount", likecount);
			json.put("unlikecount", unlikecount);
			json.put("recommendcount", recommendcount);
			json.put("commentcount", commentcount);
			json.put("markscore", markscore);
			json.put("oldmarkscore", oldmarkscore);
			json.put("title", tile);
			json.put("desciption", desciption);
			json.put("benefit", benefit);
			json.put("extra", extra);
			json.put("createTime", createtime);
			json.put("validTime", validtime);
			json.put("invalidtime", invalidtime);
			json.put("showtime", showtime);
			json.put("recomindex", recomindex);
			json.put("commendername", commendername);
			json.put("recommendername", recommendername);
			json.put("recommenderid", recommenderid);
			json.put("recommendreason", recommendreason);
			json.put("recommendtime", recommendtime);
			json.put("recommendstatus", recommendstatus);
			json.put("needid", needid);
			json.put("address", address);
			json.put("status", publicstatus);
			json.put("pid", pid);
			json.put("pname", pname);
			json.put("icon", icon);
			json.put("isdirect", isdirect);
			json.put("readed", readed);
			json.put("depth", depth);
			json.put("notify", notify);
			json.put("ispublic", ispublic);
			json.put("regionid", regionid);
			json.put("showName", showName);
			json.put("flag", isimport);
			json.put("searchPosition", searchPosition);
			json.put("viewcount", viewcount);
			json.put("friendicon", friendicon);

		} catch (JSONException e) {
			// A JSONException stops the filling at the key that failed; the keys already put are
			// still returned in the string.
			e.printStackTrace();
		}
		return json.toString();
	}
}
