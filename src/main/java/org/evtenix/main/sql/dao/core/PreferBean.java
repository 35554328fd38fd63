/*
 * Models one merchant offer as a serializable bean. It holds the offer, image and seller ids; the
 * seller and offer names; a title and description; start and end times; an address and terms;
 * price, rate and discount as text; and a large code string. It also has fields that are only
 * filled by setters: a Long id, QR-code text, an offer code, a status and a region id. The
 * 15-argument constructor fills only the offer data, so those setter-only fields stay null until
 * set. toString prints every field except id.
 */
package org.evtenix.main.sql.dao.core;

import java.io.Serializable;

/**
 * Every field is an int, a String or a Long, all of which are serializable, so default
 * serialization covers the whole bean.
 */
public class PreferBean implements Serializable ,Comparable<PreferBean>{
	
	public PreferBean() {}
	
	/**
	 * Takes the offer data in the same order as the field declarations. Every argument after the
	 * first three is a String, so two swapped text arguments, for example price and rate, still
	 * compile and end up in each other's fields.
	 */
	public PreferBean(int preferid, int cid, int sellerid,
			String sellername, String prefername, String prefertitle,
			String description, String starttime, String endtime,String address,
			String agreeterms, String price, String rate, String discount,
			String maxicode) {
		super();
		this.preferid = preferid;
		this.cid = cid;
		this.sellerid = sellerid;
		this.sellername = sellername;
		this.prefername = prefername;
		this.prefertitle = prefertitle;
		this.description = description;
		this.starttime = starttime;
		this.endtime = endtime;
		this.address=address;
		this.agreeterms = agreeterms;
		this.price = price;
		this.rate = rate;
		this.discount = discount;
		this.maxicode = maxicode;
	}
	/**
	 * The version is fixed at 1L, so adding or removing fields without changing it still lets
	 * older streams load, with missing fields left at their defaults; changing it makes those
	 * streams fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Declared as a Long so it can stay null until assigned; no constructor sets it, and toString
	 * does not print it.
	 */
	private Long id;				/* 本地id */
	private String QRcode;  		/* 生成二维码信息*/
	private String prefercode; 		/* 优惠码*/
	private String status;      	/*  优惠的状态（1：可用，0不可用），*/
	private int    preferid;    	/* 优惠信息id */		
	private int    cid;         	/* 图片id */			
	private int    sellerid;    	/* 卖家id */			
	private String sellername;  	/* 卖家名字 */			
	private String prefername;  	/* 优惠信息名字 */
	private String prefertitle; 			/* 优惠信息的标题 */
	private String description; 			/* 优惠信息描述 */			
	private String starttime;   			/* 优惠开始时间 */			
	private String endtime;     			/* 优惠结束时间*/				
	private String address;     			/* 优惠对应的活动地址 */	
	private String agreeterms;             /* 协议条款 */					
	private String price;       			/* 优惠享受的价格 */			
	private String rate;        			/* 优惠的折扣率 */				
	private String discount;    			/* 优惠的减免币值 */			
	private String maxicode; 				/*大的二维码信息*/
	private String region_id; 				/*区域id*/
	
	public String getQRcode() {
		return QRcode;
	}

	/**
	 * The parameter is named qRcode, which differs from the field QRcode, so the bare assignment
	 * reaches the field without a this prefix.
	 */
	public void setQRcode(String qRcode) {
		QRcode = qRcode;
	}

	public String getPrefercode() {
		return prefercode;
	}

	public void setPrefercode(String prefercode) {
		this.prefercode = prefercode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getSellerid() {
		return sellerid;
	}

	public void setSellerid(int sellerid) {
		this.sellerid = sellerid;
	}

	public String getSellername() {
		return sellername;
	}

	public void setSellername(String sellername) {
		this.sellername = sellername;
	}

	public String getPrefername() {
		return prefername;
	}

	public void setPrefername(String prefername) {
		this.prefername = prefername;
	}

	public String getPrefertitle() {
		return prefertitle;
	}

	public void setPrefertitle(String prefertitle) {
		this.prefertitle = prefertitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAgreeterms() {
		return agreeterms;
	}

	public void setAgreeterms(String agreeterms) {
		this.agreeterms = agreeterms;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getMaxicode() {
		return maxicode;
	}

	public void setMaxicode(String maxicode) {
		this.maxicode = maxicode;
	}

	/**
	 * Prints the constructor-set offer fields first and the setter-only fields, QRcode,
	 * prefercode, status and region_id, last; any field that was never set shows as null.
	 */
	@Override
	public String toString() {
		return "PreferBean [preferid=" + preferid + ", cid=" + cid
				+ ", sellerid=" + sellerid + ", sellername=" + sellername
				+ ", prefername=" + prefername + ", prefertitle="
				+ prefertitle + ", description=" + description
				+ ", starttime=" + starttime + ", endtime=" + endtime
				+ ", address=" + address + ", agreeterms=" + agreeterms
				+ ", price=" + price + ", rate=" + rate + ", discount="
				+ discount + ", maxicode=" + maxicode + ", QRcode=" + QRcode
				+ ", prefercode=" + prefercode + ", status=" + status
				+ ", region_id=" + region_id + "]";
	}

	public int getPreferid() {
		return preferid;
	}

	public void setPreferid(int preferid) {
		this.preferid = preferid;
	}

	@Override
	public int compareTo(PreferBean another) {
		return 0;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}


}
