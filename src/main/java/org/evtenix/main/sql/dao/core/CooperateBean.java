/*
 * Serializable record of one cooperation entry, the entity that CooperateBeanDao stores and
 * CooperateProvider reads and writes. It holds only data: one boxed field per column, three
 * constructors, plain getters and setters, and a toString that prints every field. Because every
 * field is an object type, any column can be null, and callers must handle that when unboxing
 * values such as cooperid or preferid.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

public class CooperateBean implements Serializable {

	/**
	 * Fixed version for Java serialization; changing it makes previously serialized instances fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Row key used by the DAO. CooperateProvider.update copies the stored id into an incoming
	 * bean, so that dao.update targets the existing row instead of a new one.
	 */
	private Long id;
	/**
	 * Business key that CooperateProvider uses for lookups, existence checks, deletes and updates.
	 * Nothing in this class enforces uniqueness; the list insert in CooperateProvider skips ids
	 * that are already stored.
	 */
	private Integer cooperid;
	private Integer cid;
	/**
	 * Returned by CooperateProvider.getPreferidByCooperid for the row that matches a cooperid.
	 */
	private Integer preferid;
	private Integer normalprefered;
	private Integer sellerid;
	private String sellername;
	private Integer commenderid;
	private String commendername;
	/**
	 * Time values such as signtime, starttime, endtime, prolongtime and settletime are kept as
	 * strings, so this class does no parsing or ordering of them.
	 */
	private String signtime;
	private Integer invitecount;
	private String subscribe;
	private String starttime;
	private String endtime;
	private String prolongtime;
	private String title;
	private String memo;
	private String contactfile;
	private String maxicode;
	private String QRcode;
	private String prefercode;
	private Integer settlecycle;
	private String settletime;
	private Integer settlestatus;
	private Integer settledcount;
	/**
	 * Second column, besides cooperid, that CooperateProvider.isExists(String, String) filters on.
	 */
	private Integer status;
	private String additional;
	private Integer settleamount;

	/**
	 * No-argument constructor leaves every field null.
	 */
	public CooperateBean() {
	}

	/**
	 * Sets only the key; every other field stays null.
	 */
	public CooperateBean(Long id) {
		this.id = id;
	}

	/**
	 * Assigns every field in declaration order; any argument may be null.
	 */
	public CooperateBean(Long id, Integer cooperid, Integer cid,
			Integer preferid, Integer normalprefered, Integer sellerid,
			String sellername, Integer commenderid, String commendername,
			String signtime, Integer invitecount, String subscribe,
			String starttime, String endtime, String prolongtime, String title,
			String memo, String contactfile, String maxicode, String QRcode,
			String prefercode, Integer settlecycle, String settletime,
			Integer settlestatus, Integer settledcount, Integer status,
			String additional, Integer settleamount) {
		this.id = id;
		this.cooperid = cooperid;
		this.cid = cid;
		this.preferid = preferid;
		this.normalprefered = normalprefered;
		this.sellerid = sellerid;
		this.sellername = sellername;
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
		this.QRcode = QRcode;
		this.prefercode = prefercode;
		this.settlecycle = settlecycle;
		this.settletime = settletime;
		this.settlestatus = settlestatus;
		this.settledcount = settledcount;
		this.status = status;
		this.additional = additional;
		this.settleamount = settleamount;
	}

	/**
	 * Accessors read and write the fields directly, with no validation.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getCooperid() {
		return cooperid;
	}

	public void setCooperid(Integer cooperid) {
		this.cooperid = cooperid;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public Integer getPreferid() {
		return preferid;
	}

	public void setPreferid(Integer preferid) {
		this.preferid = preferid;
	}

	public Integer getNormalprefered() {
		return normalprefered;
	}

	public void setNormalprefered(Integer normalprefered) {
		this.normalprefered = normalprefered;
	}

	public Integer getSellerid() {
		return sellerid;
	}

	public void setSellerid(Integer sellerid) {
		this.sellerid = sellerid;
	}

	public String getSellername() {
		return sellername;
	}

	public void setSellername(String sellername) {
		this.sellername = sellername;
	}

	public Integer getCommenderid() {
		return commenderid;
	}

	public void setCommenderid(Integer commenderid) {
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

	public Integer getInvitecount() {
		return invitecount;
	}

	public void setInvitecount(Integer invitecount) {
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

	public void setQRcode(String QRcode) {
		this.QRcode = QRcode;
	}

	public String getPrefercode() {
		return prefercode;
	}

	public void setPrefercode(String prefercode) {
		this.prefercode = prefercode;
	}

	public Integer getSettlecycle() {
		return settlecycle;
	}

	public void setSettlecycle(Integer settlecycle) {
		this.settlecycle = settlecycle;
	}

	public String getSettletime() {
		return settletime;
	}

	public void setSettletime(String settletime) {
		this.settletime = settletime;
	}

	public Integer getSettlestatus() {
		return settlestatus;
	}

	public void setSettlestatus(Integer settlestatus) {
		this.settlestatus = settlestatus;
	}

	public Integer getSettledcount() {
		return settledcount;
	}

	public void setSettledcount(Integer settledcount) {
		this.settledcount = settledcount;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getAdditional() {
		return additional;
	}

	public void setAdditional(String additional) {
		this.additional = additional;
	}

	public Integer getSettleamount() {
		return settleamount;
	}

	public void setSettleamount(Integer settleamount) {
		this.settleamount = settleamount;
	}

	/**
	 * Concatenates all fields and prints unset ones as null; for example, new CooperateBean(5L)
	 * prints as "CooperateBean [id=5, cooperid=null, cid=null" and so on.
	 */
	@Override
	public String toString() {
		return "CooperateBean [id=" + id + ", cooperid=" + cooperid + ", cid=" + cid + ", preferid=" + preferid
				+ ", normalprefered=" + normalprefered + ", sellerid=" + sellerid + ", sellername=" + sellername
				+ ", commenderid=" + commenderid + ", commendername=" + commendername + ", signtime=" + signtime
				+ ", invitecount=" + invitecount + ", subscribe=" + subscribe + ", starttime=" + starttime
				+ ", endtime=" + endtime + ", prolongtime=" + prolongtime + ", title=" + title + ", memo=" + memo
				+ ", contactfile=" + contactfile + ", maxicode=" + maxicode + ", QRcode=" + QRcode + ", prefercode="
				+ prefercode + ", settlecycle=" + settlecycle + ", settletime=" + settletime + ", settlestatus="
				+ settlestatus + ", settledcount=" + settledcount + ", status=" + status + ", additional=" + additional
				+ ", settleamount=" + settleamount + "]";
	}

}
