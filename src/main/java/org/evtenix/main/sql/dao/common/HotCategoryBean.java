/*
 * Plain record of five nullable fields that HotCategoryBeanDao stores in HOT_CATEGORY_BEAN, one
 * column each. cid is a String stored as TEXT here, unlike the Integer cid of CategoryBean.
 */
package org.evtenix.main.sql.dao.common;

/**
 * 首页热门分类 Entity
 */
public class HotCategoryBean {

	private Long id;
	private String title;
	private String cid;
	private Integer iscategory;
	private String commend;

	public HotCategoryBean() {
	}

	/**
	 * Argument order is the column order that HotCategoryBeanDao.readEntity reads, id first. A
	 * null id marks a row that has not been inserted yet.
	 */
	public HotCategoryBean(Long id, String title, String cid, Integer iscategory, String commend) {
		this.id = id;
		this.title = title;
		this.cid = cid;
		this.iscategory = iscategory;
		this.commend = commend;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public Integer getIscategory() {
		return iscategory;
	}

	public void setIscategory(Integer iscategory) {
		this.iscategory = iscategory;
	}

	public String getCommend() {
		return commend;
	}

	public void setCommend(String commend) {
		this.commend = commend;
	}

}
