/*
 * Plain holder for one LAST_DATA_BEAN row: a key, a code that LastDataBeanDao keeps unique, and
 * the data text saved for it.
 */
package org.evtenix.main.sql.dao.core;

/**
 * 上次发布数据 Entity
 */
public class LastDataBean {

	private Long id;
	private String code;
	private String data;

	public LastDataBean() {
	}

	public LastDataBean(Long id, String code, String data) {
		this.id = id;
		this.code = code;
		this.data = data;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

}
