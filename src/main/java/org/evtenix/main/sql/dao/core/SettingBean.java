/*
 * Holds one SETTING_BEAN row: a Long id and four text fields, name, code, data and uptime.
 * SettingBeanDao reads and writes it. SettingProvider looks rows up by name to decide between
 * update and insert, and lists them by code.
 */
package org.evtenix.main.sql.dao.core;

/**
 * 设置 Entity
 */
public class SettingBean {

	private Long id;
	private String name;
	private String code;
	private String data;
	private String uptime;

	public SettingBean() {
	}

	public SettingBean(Long id, String name, String code, String data, String uptime) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.data = data;
		this.uptime = uptime;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

}
