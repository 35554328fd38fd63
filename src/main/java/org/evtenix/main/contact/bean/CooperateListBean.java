/*
 * Carries one merchant cooperation record as a serializable data holder, with every field stored
 * as a String, including the times, counts, codes and statuses. No constructor is declared, so an
 * instance starts with all fields null and is filled through the setters. Nothing here parses or
 * validates the fields or relates them to each other, and toString prints all of them in
 * declaration order.
 */
package org.evtenix.main.contact.bean;

import java.io.Serializable;

/****
 * 商家合作 bean
 */
public class CooperateListBean implements Serializable{
	/**
	 * Fixed at 1, so serialized instances stay readable after compatible changes to the class; it
	 * has to be changed by hand if a field change should reject older serialized forms.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String preferid;
	private String normalprefered;
	private String sellerid;
	private String commenderid;
	private String commendername;
	private String signtime;
	/**
	 * Counts such as this one and settledcount are stored as text, so callers that need numbers
	 * must parse them and handle null or non-numeric values themselves.
	 */
	private String invitecount;
	private String subscribe;
	/**
	 * The start, end and prolong times are plain strings with no format enforced here, so any
	 * comparison or date arithmetic has to parse them first.
	 */
	private String starttime;
	private String endtime;
	private String prolongtime;
	private String title;
	private String memo;
	private String contactfile;
	private String maxicode;
	private String QRcode;
	private String prefercode;
	/**
	 * The settlement values (cycle, time, status and settled count) are separate strings, and
	 * setting one does not update the others.
	 */
	private String settlecycle;
	private String settletime;
	private String settlestatus;
	private String settledcount;
	/**
	 * Status is free text as well; this class defines no set of allowed values for it.
	 */
	private String status;
	
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getNormalprefered() {
		return normalprefered;
	}
	public void setNormalprefered(String normalprefered) {
		this.normalprefered = normalprefered;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getQRcode() {
		return QRcode;
	}
	/**
	 * The field is capitalised and the parameter is named qRcode, so the assignment needs no this
	 * qualifier: nothing is shadowed.
	 */
	public void setQRcode(String qRcode) {
		QRcode = qRcode;
	}
	public String getContactfile() {
		return contactfile;
	}
	public void setContactfile(String contactfile) {
		this.contactfile = contactfile;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSettletime() {
		return settletime;
	}
	public void setSettletime(String settletime) {
		this.settletime = settletime;
	}
	public String getPrefercode() {
		return prefercode;
	}
	public void setPrefercode(String prefercode) {
		this.prefercode = prefercode;
	}
	public String getSettledcount() {
		return settledcount;
	}
	public void setSettledcount(String settledcount) {
		this.settledcount = settledcount;
	}
	public String getPreferid() {
		return preferid;
	}
	public void setPreferid(String preferid) {
		this.preferid = preferid;
	}
	public String getSellerid() {
		return sellerid;
	}
	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}
	public String getSettlestatus() {
		return settlestatus;
	}
	public void setSettlestatus(String settlestatus) {
		this.settlestatus = settlestatus;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCommenderid() {
		return commenderid;
	}
	public void setCommenderid(String commenderid) {
		this.commenderid = commenderid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubscribe() {
		return subscribe;
	}
	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}
	public String getProlongtime() {
		return prolongtime;
	}
	public void setProlongtime(String prolongtime) {
		this.prolongtime = prolongtime;
	}
	public String getSigntime() {
		return signtime;
	}
	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}
	public String getSettlecycle() {
		return settlecycle;
	}
	public void setSettlecycle(String settlecycle) {
		this.settlecycle = settlecycle;
	}
	public String getInvitecount() {
		return invitecount;
	}
	public void setInvitecount(String invitecount) {
		this.invitecount = invitecount;
	}
	public String getMaxicode() {
		return maxicode;
	}
	public void setMaxicode(String maxicode) {
		this.maxicode = maxicode;
	}
	public String getCommendername() {
		return commendername;
	}
	public void setCommendername(String commendername) {
		this.commendername = commendername;
	}
	/**
	 * Lists all 23 fields, including memo and every code field, so the output can be long and
	 * shows whatever values are currently set, null included.
	 */
	@Override
	public String toString() {
		return "CooperateListBean [id=" + id + ", preferid=" + preferid
				+ ", normalprefered=" + normalprefered + ", sellerid="
				+ sellerid + ", commenderid=" + commenderid
				+ ", commendername=" + commendername + ", signtime=" + signtime
				+ ", invitecount=" + invitecount + ", subscribe=" + subscribe
				+ ", starttime=" + starttime + ", endtime=" + endtime
				+ ", prolongtime=" + prolongtime + ", title=" + title
				+ ", memo=" + memo + ", contactfile=" + contactfile
				+ ", maxicode=" + maxicode + ", QRcode=" + QRcode
				+ ", prefercode=" + prefercode + ", settlecycle="
				+ settlecycle + ", settletime=" + settletime
				+ ", settlestatus=" + settlestatus + ", settledcount="
				+ settledcount + ", status=" + status + "]";
	}
	
}
