/*
 * A plain holder that pairs a local id with a commendid and a readed value; all three are nullable
 * wrappers and the class has only constructors and accessors.
 */
package org.evtenix.main.sql.dao.sdcard;

public class CommendReadBean {

	private Long id;
	private Integer commendid;
	private Integer readed;
	
	public CommendReadBean() {
	}

	public CommendReadBean(Long id) {
		this.id = id;
	}

	public CommendReadBean(Long id, Integer commendid, Integer readed) {
		this.id = id;
		this.commendid = commendid;
		this.readed = readed;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getCommendid() {
		return commendid;
	}

	public void setCommendid(Integer commendid) {
		this.commendid = commendid;
	}

	public Integer getReaded() {
		return readed;
	}

	public void setReaded(Integer readed) {
		this.readed = readed;
	}

}
