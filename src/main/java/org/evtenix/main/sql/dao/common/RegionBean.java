/*
 * Holds one region row: its local key, region id, name, parent id, level, type name and server id.
 * It also carries two list-display fields, sort letters and pinyin, that RegionBeanDao neither
 * stores nor reads. RegionBeanDao.readEntity uses the seven-argument constructor, passing values
 * in column order.
 */
package org.evtenix.main.sql.dao.common;

import java.io.Serializable;

/**
 * 地区信息 Entity
 */
public class RegionBean implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	/** 城市id */
	private Integer region_id;
	/** 城市名称 */
	private String region_name;
	/** 上级id */
	private Integer parent_id;
	/** 地区级别 */
	private Integer region_level;
	/** 地区类型 */
	private String typename;
	/** 服务器id */
	private Integer serverid;
	//用于显示列表的变量
	/**
	 * 排序字母
	 */
	private String sortLetters;
	/**
	 * 地区名称拼音
	 */
	private String pinYing;

	public RegionBean() {
	}

	/**
	 * Sets only the key; every other field stays null.
	 */
	public RegionBean(Long id) {
		this.id = id;
	}

	public RegionBean(Long id, Integer region_id, String region_name, Integer parent_id, Integer region_level, String typename, Integer serverid) {
		this.id = id;
		this.region_id = region_id;
		this.region_name = region_name;
		this.parent_id = parent_id;
		this.region_level = region_level;
		this.typename = typename;
		this.serverid = serverid;
	}

	/**
	 * Sets region id to 0 and name to an empty string, leaving parent, level, type, server id and
	 * key unchanged.
	 */
	public void setNullObject() {
		this.region_id = 0;
		this.region_name = "";
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getRegion_id() {
		return region_id;
	}

	public void setRegion_id(Integer region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public Integer getParent_id() {
		return parent_id;
	}

	public void setParent_id(Integer parent_id) {
		this.parent_id = parent_id;
	}

	public Integer getRegion_level() {
		return region_level;
	}

	public void setRegion_level(Integer region_level) {
		this.region_level = region_level;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public Integer getServerid() {
		return serverid;
	}

	public void setServerid(Integer serverid) {
		this.serverid = serverid;
	}
	
	
		public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getPinYing() {
		return pinYing;
	}

	public void setPinYing(String pinYing) {
		this.pinYing = pinYing;
	}


	/**
	 * pinYing is left out of the text.
	 */
	@Override
	public String toString() {
		return "RegionBean [id=" + id + ", region_id=" + region_id
				+ ", region_name=" + region_name + ", parent_id=" + parent_id
				+ ", region_level=" + region_level + ", typename=" + typename
				+ ", serverid=" + serverid + ", sortLetters=" + sortLetters
				 + "]";
	}


}
