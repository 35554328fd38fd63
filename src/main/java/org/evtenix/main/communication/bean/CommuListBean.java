/*
 * Holds one entry of the communication list as plain mutable fields, filled either by one of four
 * constructors of growing length or by the setters, and read back through getters and toString. No
 * method checks or converts a value: every string, including the two timestamps, is stored as
 * given. Fields that a constructor does not take keep their defaults, which are null for strings
 * and 0 for the two ints.
 */
package org.evtenix.main.communication.bean;

public class CommuListBean{
	/**
	 * 整个通信界面的列表的基本定义
	 * */
	private int _id;// 标识
	private String type;// 上级合作通信
	private String topic;// 主题,如果type是合作通信,topic存的就是合作编号(唯一)就在这个合作编号里面进行通信
	private String creatorid;// 创建人Id
	private String creatorname;// 创建人name
	private String participants;// 参与的人
	private String lastmessage; // 最近一条消息(最后回复者和最后回复时间)
	private String creatdatetime;// 创建时间
	private String updatetime;// 最近更新时间
	private String status;// 状态
	private String remark;// 备注
	private String maxicode;// 多维码 (用户的多维码)
	/**
	 * Starts at 0 unless the 13- or 14-argument constructor or setNewmsgcount sets it. Nothing
	 * here increments it, so callers must write the new total themselves.
	 */
	private int newmsgcount;// 新消息数
	private String newmucname;//新消息的muc
	
	
	
	public String getNewmucname() {
		return newmucname;
	}

	public void setNewmucname(String newmucname) {
		this.newmucname = newmucname;
	}

	public CommuListBean(){
		
	}
	
	
	
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The only constructor that takes every field, including newmucname, with its arguments in
	 * field order. A field added to the class has to be added here as well to be settable at
	 * construction.
	 */
	public CommuListBean(int _id, String type, String topic, String creatorid,
			String creatorname, String participants, String lastmessage,
			String creatdatetime, String updatetime, String status,
			String remark, String maxicode, int newmsgcount,String newmucname) {
		super();
		this._id = _id;
		this.type = type;
		this.topic = topic;
		this.creatorid = creatorid;
		this.creatorname = creatorname;
		this.participants = participants;
		this.lastmessage = lastmessage;
		this.creatdatetime = creatdatetime;
		this.updatetime = updatetime;
		this.status = status;
		this.remark = remark;
		this.maxicode = maxicode;
		this.newmsgcount = newmsgcount;
		this.newmucname = newmucname;
	}

	/**
	 * The shortest constructor that sets data: remark, maxicode and newmucname stay null and
	 * newmsgcount stays 0, so a bean built here prints remark=null in toString.
	 */
	public CommuListBean(int _id, String type, String topic, String creatorid,
			String creatorname, String participants, String lastmessage,
			String creatdatetime, String updatetime, String status) {
		this._id = _id;
		this.type = type;
		this.topic = topic;
		this.creatorid = creatorid;
		this.creatorname = creatorname;
		this.participants = participants;
		this.lastmessage = lastmessage;
		this.creatdatetime = creatdatetime;
		this.updatetime = updatetime;
		this.status = status;
	}
	/**
	 * Adds remark and maxicode to the 10-argument form; newmsgcount stays 0 and newmucname stays
	 * null.
	 */
	public CommuListBean(int _id, String type, String topic, String creatorid,
			String creatorname, String participants, String lastmessage,
			String creatdatetime, String updatetime, String status,
			String remark, String maxicode) {
		this._id = _id;
		this.type = type;
		this.topic = topic;
		this.creatorid = creatorid;
		this.creatorname = creatorname;
		this.participants = participants;
		this.lastmessage = lastmessage;
		this.creatdatetime = creatdatetime;
		this.updatetime = updatetime;
		this.status = status;
		this.remark = remark;
		this.maxicode = maxicode;
	}


	/**
	 * Same as the 12-argument form plus newmsgcount. newmucname is still left null, so call
	 * setNewmucname if the entry needs it.
	 */
	public CommuListBean(int _id, String type, String topic, String creatorid,
			String creatorname, String participants, String lastmessage,
			String creatdatetime, String updatetime, String status,
			String remark, String maxicode, int newmsgcount) {
		this._id = _id;
		this.type = type;
		this.topic = topic;
		this.creatorid = creatorid;
		this.creatorname = creatorname;
		this.participants = participants;
		this.lastmessage = lastmessage;
		this.creatdatetime = creatdatetime;
		this.updatetime = updatetime;
		this.status = status;
		this.remark = remark;
		this.maxicode = maxicode;
		this.newmsgcount = newmsgcount;
	}
	/**
	 * _id is an int key, but there is no equals or hashCode, so two beans with the same _id are
	 * still distinct objects in sets and maps.
	 */
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getCreatorid() {
		return creatorid;
	}
	public void setCreatorid(String creatorid) {
		this.creatorid = creatorid;
	}
	public String getCreatorname() {
		return creatorname;
	}
	public void setCreatorname(String creatorname) {
		this.creatorname = creatorname;
	}
	public String getParticipants() {
		return participants;
	}
	public void setParticipants(String participants) {
		this.participants = participants;
	}
	public String getLastmessage() {
		return lastmessage;
	}
	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}
	
	public String getCreatdatetime() {
		return creatdatetime;
	}
	public void setCreatdatetime(String creatdatetime) {
		this.creatdatetime = creatdatetime;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	@Override
	public String toString() {
		// Lists all fourteen fields in declaration order and prints unset strings as null, for
		// example [_id=3, type=null, ..., newmsgcount=0, newmucname=null].
		return "CommuListBean [_id=" + _id + ", type=" + type + ", topic="
				+ topic + ", creatorid=" + creatorid + ", creatorname="
				+ creatorname + ", participants=" + participants
				+ ", lastmessage=" + lastmessage + ", creatdatetime="
				+ creatdatetime + ", updatetime=" + updatetime + ", status="
				+ status + ", remark=" + remark + ", maxicode=" + maxicode
				+ ", newmsgcount=" + newmsgcount + ", newmucname=" + newmucname
				+ "]";
	}

	public String getMaxicode() {
		return maxicode;
	}

	public void setMaxicode(String maxicode) {
		this.maxicode = maxicode;
	}

	public int getNewmsgcount() {
		return newmsgcount;
	}

	public void setNewmsgcount(int newmsgcount) {
		this.newmsgcount = newmsgcount;
	}

	
}
