/*
 * Carries one cooperation agreement as plain fields: identifiers, the seller and the business
 * contact, money and settlement figures, several time strings and codes. It is filled either by
 * the no-argument constructor plus setters or by one constructor that takes all 27 fields in
 * declaration order. It supports Java serialization. It has two text forms: toString gives a short
 * label of number and title, while toStr dumps every field.
 */
package org.evtenix.main.communication.bean;

import java.io.Serializable;

/**
 * 合作相关的实体类
 * 
 */
public class CooperateBean implements Serializable {
	/**
	 * While this stays 1, stored instances remain readable after compatible changes such as added
	 * fields, which then read as 0 or null. Changing it makes them fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int cid;// 标识
	private int cooperid;// 合作编号(唯一)
	private int preferid;// 合作优惠编号
	private int normalprefered; // 常规优惠
	private int sellerid; // 供应商
	private String sellername; // 供应商名称
	private String additional;//额外条目
	/**
	 * Kept as a String, so no arithmetic or number check happens here; callers parse it if they
	 * need a numeric amount.
	 */
	private String settleamount; // 运营费
	private int commenderid; // 普优商务
	private String commendername;//商务姓名
	private String signtime; // 签订时间
	private int invitecount; // 邀请参展客户数量
	private String subscribe; // 预定
	private String starttime;//时间截
	/**
	 * Like starttime, endtime and prolongtime are raw strings, with no format check and no
	 * ordering check against starttime.
	 */
	private String endtime;
	private String prolongtime;
	private String title; //标题
	private String memo;//备注
	private String contactfile; // 联络人文件
	private String maxicode; // 合同文件多维码
	private String QRcode; // 合作二维码
	private String prefercode; // 优惠二维码
	private int settlecycle; // 结算周期
	private String settletime; // 结算时间
	private int settlestatus; //结算状态
	private int settledcount;   // 已结算次数
	/**
	 * Status codes are plain ints with no named constants here, so a bean from the no-argument
	 * constructor reads 0 and cannot be told apart from one given an explicit 0.
	 */
	private int status;
	
	public CooperateBean(){
		
	}

	/**
	 * Takes all 27 fields in declaration order. Many neighbouring parameters share a type, such as
	 * the ints at the start and the long runs of strings, so swapped arguments compile without any
	 * warning.
	 */
	public CooperateBean(int cid, int cooperid, int preferid,
			int normalprefered, int sellerid, String sellername,
			String additional, String settleamount, int commenderid,
			String commendername, String signtime, int invitecount,
			String subscribe, String starttime, String endtime,
			String prolongtime, String title, String memo, String contactfile,
			String maxicode, String qRcode, String prefercode, int settlecycle,
			String settletime, int settlestatus, int settledcount, int status) {
		super();
		this.cid = cid;
		this.cooperid = cooperid;
		this.preferid = preferid;
		this.normalprefered = normalprefered;
		this.sellerid = sellerid;
		this.sellername = sellername;
		this.additional = additional;
		this.settleamount = settleamount;
		this.commenderid = commenderid;
		this.commendername = commendername;
		this.signtime = signtime;
		this.invitecount = invitecount;
		this.subscribe = subscribe;
		this.starttime = starttime;
		this.endtime = endtime;
		this.prolongtime = prolongtime;
		this.title = title;
		this.memo = memo;
		this.contactfile = contactfile;
		this.maxicode = maxicode;
		// The parameter is qRcode and the field QRcode, so the names differ only by case and the
		// field can be assigned without this.
		QRcode = qRcode;
		this.prefercode = prefercode;
		this.settlecycle = settlecycle;
		this.settletime = settletime;
		this.settlestatus = settlestatus;
		this.settledcount = settledcount;
		this.status = status;
	}
	
	public int getCooperid() {
		return cooperid;
	}

	public void setCooperid(int cooperid) {
		this.cooperid = cooperid;
	}

	public int getPreferid() {
		return preferid;
	}

	public void setPreferid(int preferid) {
		this.preferid = preferid;
	}

	public int getNormalprefered() {
		return normalprefered;
	}

	public void setNormalprefered(int normalprefered) {
		this.normalprefered = normalprefered;
	}

	public int getSellerid() {
		return sellerid;
	}

	public void setSellerid(int sellerid) {
		this.sellerid = sellerid;
	}

	public int getCommenderid() {
		return commenderid;
	}

	public void setCommenderid(int commenderid) {
		this.commenderid = commenderid;
	}

	public String getCommendername() {
		return commendername;
	}

	public void setCommendername(String commendername) {
		this.commendername = commendername;
	}

	public String getSigntime() {
		return signtime;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}

	public int getInvitecount() {
		return invitecount;
	}

	public void setInvitecount(int invitecount) {
		this.invitecount = invitecount;
	}

	public String getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getProlongtime() {
		return prolongtime;
	}

	public void setProlongtime(String prolongtime) {
		this.prolongtime = prolongtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getContactfile() {
		return contactfile;
	}

	public void setContactfile(String contactfile) {
		this.contactfile = contactfile;
	}

	public String getMaxicode() {
		return maxicode;
	}

	public void setMaxicode(String maxicode) {
		this.maxicode = maxicode;
	}

	public String getQRcode() {
		return QRcode;
	}

	public void setQRcode(String qRcode) {
		QRcode = qRcode;
	}

	public String getPrefercode() {
		return prefercode;
	}

	public void setPrefercode(String prefercode) {
		this.prefercode = prefercode;
	}

	public int getSettlecycle() {
		return settlecycle;
	}

	public void setSettlecycle(int settlecycle) {
		this.settlecycle = settlecycle;
	}

	public String getSettletime() {
		return settletime;
	}

	public void setSettletime(String settletime) {
		this.settletime = settletime;
	}

	public int getSettlestatus() {
		return settlestatus;
	}

	public void setSettlestatus(int settlestatus) {
		this.settlestatus = settlestatus;
	}

	public int getSettledcount() {
		return settledcount;
	}

	/**
	 * Overwrites the count; no method here increments it or compares it with settlecycle.
	 */
	public void setSettledcount(int settledcount) {
		this.settledcount = settledcount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSellername() {
		return sellername;
	}

	public void setSellername(String sellername) {
		this.sellername = sellername;
	}

	public String getAdditional() {
		return additional;
	}

	public void setAdditional(String additional) {
		this.additional = additional;
	}

	public String getSettleamount() {
		return settleamount;
	}

	public void setSettleamount(String settleamount) {
		this.settleamount = settleamount;
	}

	@Override
	public String toString() {
		// Short label only: cooperid 1024 and title "Booth" give "编号： 1024-- Booth", and a null
		// title prints as null. No other field, cid included, appears.
		return  "编号： " + getCooperid()+"-- "+getTitle();
	}
	/**
	 * Full dump of all 27 fields in declaration order. toString stays the short label, so use this
	 * where every value is needed, for example in logs.
	 */
	public String toStr() {
		return "CooperateBean [cid=" + cid + ", cooperid=" + cooperid
				+ ", preferid=" + preferid + ", normalprefered="
				+ normalprefered + ", sellerid=" + sellerid + ", sellername="
				+ sellername + ", additional=" + additional + ", settleamount="
				+ settleamount + ", commenderid=" + commenderid
				+ ", commendername=" + commendername + ", signtime=" + signtime
				+ ", invitecount=" + invitecount + ", subscribe=" + subscribe
				+ ", starttime=" + starttime + ", endtime=" + endtime
				+ ", prolongtime=" + prolongtime + ", title=" + title
				+ ", memo=" + memo + ", contactfile=" + contactfile
				+ ", maxicode=" + maxicode + ", QRcode=" + QRcode
				+ ", prefercode=" + prefercode + ", settlecycle=" + settlecycle
				+ ", settletime=" + settletime + ", settlestatus="
				+ settlestatus + ", settledcount=" + settledcount
				+ ", status=" + status + "]";
	}

	/**
	 * cid is an identifier separate from cooperid; neither toString nor any check here relates the
	 * two.
	 */
	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

}
