/*
 * Holds one recommendation record as a serializable JavaBean. It stores the ids linking the record
 * to an image, merchant info and an exclusive order; the recommender; title, description and
 * benefit text; validity times; usage, like, unlike, spread and comment counters; a score with its
 * earlier value; and flags for self, direct friend, public, read and notify kind. It extends
 * UserHelper and adds no logic of its own beyond getters, setters and a toString that shows only
 * the id. Every field stays at 0, false or null until its setter runs, so readers must tolerate
 * unset values.
 */
package org.evtenix.main.share.bean;

import java.io.Serializable;

import org.evtenix.main.contact.helper.UserHelper;

/**
 * Fields inherited from UserHelper are written during serialization only if UserHelper itself
 * implements Serializable; otherwise they are rebuilt by its no-argument constructor when the
 * object is read back.
 */
public class CommendBean extends UserHelper implements Serializable  {

	/**
	 * Fixed stream version id; changing it makes previously serialized CommendBean data fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 3620539074034454876L;
	private int id; 		/**推荐记录号*/
	private int cid; 		/**图片序列号*/
	private int preferid; 		/**商家信息序列号*/
	private int cooperid; 		/**排他性订单序列号*/
	private int normalprefered;	/**是否是普通推荐*/
	/**
	 * commenderid is an int while recommenderid further down is a String; they are separate
	 * fields, and nothing in this class converts one into the other or keeps them equal.
	 */
	private int commenderid; 	/**推荐的人的ID*/ 
	private int commendertype; /**推荐人类型*/
	private String tile;		/** 推荐标题*/
	private String desciption;	/** 推荐描述*/
	private String benefit;		/** 推荐可得优惠*/
    private String extra; 		/**获得积分的公式*/
    /**
     * The depth is held twice, here as an int and in depth below as a String; setting one leaves
     * the other unchanged, so callers must pick one consistently.
     */
    private int recommenddepth; 	/**推荐的深度*/
	private String createTime; 		/**信息创建时间*/
	private String validtime; 		/**过期时间*/
    private int usecount; 			/**使用的人数*/
    private int likecount; 		/**喜欢的人数*/
    private int unlikecount; 		/**不喜欢的人数*/
    private int recommendcount; 	/**传播的人数*/
	private int commentcount; 		/**评论人数*/
	private int markscore;    	/**当前的评分*/
	private int oldmarkscore; 		/**是否修改过评分*/
	private String recomindex;  //推荐等值记录表
	
	private String commendername; 		//推荐人的名字  
	private String recommendername;
	private String recommenderid; 		//推荐的人的id 
	private String recommendreason;   	//推荐的理由
	private String recommendtime;     	//推荐的时间
	private String recommendstatus;   	//推荐的状态
	private String needid;				/**隐藏的推荐人的id*/
	private String depth;   			/**推荐的深度 */
	
	
	
	/**
	 * isself and isDirect are real booleans, while ispublic below is a String, so its yes/no
	 * meaning depends entirely on the string values callers store.
	 */
	private boolean isself;		/**是否是本人信息*/
	private boolean isDirect;   /** 是否是直接好友*/
	
	private String ispublic;   	/**是否是信息公开*/
	private int readed; /**信息是否已经读取*/
	private int notify; /**信息notify的种类*/

	private int category;	/** 信息的类别*/ 
	
	public String getIspublic() {
		return ispublic;
	}

	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * Under JavaBeans naming, this getter exposes a property called "isself", because the is
	 * prefix is stripped from isIsself.
	 */
	public boolean isIsself() {
		return isself;
	}

	public void setIsself(boolean isself) {
		this.isself = isself;
	}

	/**
	 * Under JavaBeans naming, this accessor and setDirect expose a property called "direct", not
	 * "isDirect", which matters for any binding done by property name.
	 */
	public boolean isDirect() {
		return isDirect;
	}

	public void setDirect(boolean isDirect) {
		this.isDirect = isDirect;
	}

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

	public int getPreferid() {
		return preferid;
	}

	public void setPreferid(int preferid) {
		this.preferid = preferid;
	}

	public int getCooperid() {
		return cooperid;
	}

	public void setCooperid(int cooperid) {
		this.cooperid = cooperid;
	}

	public int getNormalprefered() {
		return normalprefered;
	}

	public void setNormalprefered(int normalprefered) {
		this.normalprefered = normalprefered;
	}

	public int getCommenderid() {
		return commenderid;
	}

	public void setCommenderid(int commenderid) {
		this.commenderid = commenderid;
	}

	public int getCommendertype() {
		return commendertype;
	}

	public void setCommendertype(int commendertype) {
		this.commendertype = commendertype;
	}

	public String getTile() {
		return tile;
	}

	public void setTile(String tile) {
		this.tile = tile;
	}

	public String getDesciption() {
		return desciption;
	}

	public void setDesciption(String desciption) {
		this.desciption = desciption;
	}

	public String getBenefit() {
		return benefit;
	}

	public void setBenefit(String benefit) {
		this.benefit = benefit;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getRecommenddepth() {
		return recommenddepth;
	}

	public void setRecommenddepth(int recommenddepth) {
		this.recommenddepth = recommenddepth;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getValidtime() {
		return validtime;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	public int getUsecount() {
		return usecount;
	}

	public void setUsecount(int usecount) {
		this.usecount = usecount;
	}

	public int getLikecount() {
		return likecount;
	}

	public void setLikecount(int likecount) {
		this.likecount = likecount;
	}

	public int getUnlikecount() {
		return unlikecount;
	}

	public void setUnlikecount(int unlikecount) {
		this.unlikecount = unlikecount;
	}

	public int getRecommendcount() {
		return recommendcount;
	}

	public void setRecommendcount(int recommendcount) {
		this.recommendcount = recommendcount;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public int getMarkscore() {
		return markscore;
	}

	public void setMarkscore(int markscore) {
		this.markscore = markscore;
	}

	public int getOldmarkscore() {
		return oldmarkscore;
	}

	public void setOldmarkscore(int oldmarkscore) {
		this.oldmarkscore = oldmarkscore;
	}

	public String getRecomindex() {
		return recomindex;
	}

	public void setRecomindex(String recomindex) {
		this.recomindex = recomindex;
	}

	public String getCommendername() {
		return commendername;
	}

	public void setCommendername(String commendername) {
		this.commendername = commendername;
	}
	
	public String getRecommendername() {
		return recommendername;
	}

	public void setRecommendername(String recommendername) {
		this.recommendername = recommendername;
	}

	public String getRecommenderid() {
		return recommenderid;
	}

	public void setRecommenderid(String recommenderid) {
		this.recommenderid = recommenderid;
	}

	public String getRecommendreason() {
		return recommendreason;
	}

	public void setRecommendreason(String recommendreason) {
		this.recommendreason = recommendreason;
	}

	public String getRecommendtime() {
		return recommendtime;
	}

	public void setRecommendtime(String recommendtime) {
		this.recommendtime = recommendtime;
	}

	public String getRecommendstatus() {
		return recommendstatus;
	}

	public void setRecommendstatus(String recommendstatus) {
		this.recommendstatus = recommendstatus;
	}

	public String getNeedid() {
		return needid;
	}

	public void setNeedid(String needid) {
		this.needid = needid;
	}

	public String getDepth() {
		return depth;
	}

	public void setDepth(String depth) {
		this.depth = depth;
	}


	/**
	 * Returns only the record id as text. For example, id 42 gives "42" and an unset bean gives
	 * "0", so any list or log that prints the bean shows nothing else about it.
	 */
	@Override
	public String toString() {
		return id+"";
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public int getNotify() {
		return notify;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	/**
	 * Declared after the methods, but it is an ordinary instance field with no initializer, so its
	 * position changes nothing; it is null until setAddress runs.
	 */
	private String address; /**推荐地址*/


	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
  
}
