/*
 * Holds one row of a recommendation list: the row id, the recommended item id, the owning user's
 * id and name, the recommender's id, name and icon, a title, the reason, the time, a hidden id and
 * a depth. Rows are either built empty and filled by setters, or built whole through the
 * 13-argument constructor, and toString prints all thirteen fields. Unlike CommendBean, this class
 * is not Serializable, and it keeps needid and depth as ints rather than Strings.
 */
package org.evtenix.main.share.bean;

public class ReCommendListBean {
    private int id;  /**推荐表的序列号*/
    private int cid; /**推荐信息Id*/ 
    private int userid;/**哪个用户的id*/
    private String  username;/**哪个用户名*/
    /**
     * commendid and commenderid are two separate int fields; the constructor takes commendid fifth
     * and commenderid eighth, and nothing here ties their values together.
     */
    private int commendid;/**推荐者的id*/
    private String commendtitle;
    private String commendicon;/**推荐的图标*/
    private int commenderid;/**推荐者的id*/
    private String commendname;/**推荐者的名字*/
    private String reason;/**推荐的理由*/
    private String time;/**推荐的时间*/
    private int needid;/**推荐Id*/
    private int depth;/**推荐的节点*/
    
    public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public   ReCommendListBean(){}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getCommendid() {
		return commendid;
	}
	public void setCommendid(int commendid) {
		this.commendid = commendid;
	}
	public String getCommendtitle() {
		return commendtitle;
	}
	public void setCommendtitle(String commendtitle) {
		this.commendtitle = commendtitle;
	}
	public String getCommendicon() {
		return commendicon;
	}
	public void setCommendicon(String commendicon) {
		this.commendicon = commendicon;
	}
	public int getCommenderid() {
		return commenderid;
	}
	public void setCommenderid(int commenderid) {
		this.commenderid = commenderid;
	}
	public String getCommendname() {
		return commendname;
	}
	public void setCommendname(String commendname) {
		this.commendname = commendname;
	}
	public int getDepth() {
		return depth;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	public int getNeedid() {
		return needid;
	}
	public void setNeedid(int needid) {
		this.needid = needid;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return "ReCommendListBean [id=" + id + ", cid=" + cid + ", userid="
				+ userid + ", username=" + username + ", commendid="
				+ commendid + ", commendtitle=" + commendtitle
				+ ", commendicon=" + commendicon + ", commenderid="
				+ commenderid + ", commendname=" + commendname + ", reason="
				+ reason + ", time=" + time + ", needid=" + needid
				+ ", depth=" + depth + "]";
	}
	/**
	 * Assigns fields strictly by position. Ints and Strings alternate irregularly, so mixing up
	 * two neighbours of the same type, such as reason and time or needid and depth, compiles
	 * without error and stores each value in the wrong field.
	 */
	public ReCommendListBean(int id, int cid, int userid, String username,
			int commendid, String commendtitle, String commendicon,
			int commenderid, String commendname, String reason, String time,
			int needid, int depth) {
		super();
		this.id = id;
		this.cid = cid;
		this.userid = userid;
		this.username = username;
		this.commendid = commendid;
		this.commendtitle = commendtitle;
		this.commendicon = commendicon;
		this.commenderid = commenderid;
		this.commendname = commendname;
		this.reason = reason;
		this.time = time;
		this.needid = needid;
		this.depth = depth;
	}


}
