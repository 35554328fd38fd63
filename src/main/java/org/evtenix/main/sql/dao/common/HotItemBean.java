/*
 * Plain record of eight nullable fields that HotItemBeanDao maps to HOT_ITEM_BEAN, one column per
 * field. icon, pid, description, pname and color are kept as strings, while sort and status are
 * Integer. The bean applies no checks or defaults to any of them.
 */
package org.evtenix.main.sql.dao.common;

/**
 * 热门栏目 Entity
 */
public class HotItemBean {

	private Long id;
	private String icon;
	private String pid;
	private Integer sort;
	private Integer status;
	private String description;
	private String pname;
	private String color;

	public HotItemBean() {
	}

	/**
	 * Argument order equals the cursor column order used by HotItemBeanDao.readEntity, from id at
	 * position 0 to color at 7. Reordering here requires the same change there.
	 */
	public HotItemBean(Long id, String icon, String pid, Integer sort, Integer status,
			String description, String pname, String color) {
		this.id = id;
		this.icon = icon;
		this.pid = pid;
		this.sort = sort;
		this.status = status;
		this.description = description;
		this.pname = pname;
		this.color = color;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

}
