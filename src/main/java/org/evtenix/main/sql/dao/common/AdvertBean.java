/*
 * Holds one advert row as AdvertBeanDao reads and writes it. Every field is a nullable wrapper, so
 * a NULL column maps to null. The carousel uses icon for the picture and json for the tap target
 * (pid, pname). After an insert the DAO sets id to the new row id.
 */
package org.evtenix.main.sql.dao.common;

/**
 * 广告 Entity
 */
public class AdvertBean {

	private Long id;
	private Integer type;
	private String icon;
	private String url;
	private Integer flag;
	private Integer sort;
	private Integer status;
	private String description;
	private String json;

	public AdvertBean() {
	}

	/**
	 * The argument order must match the cursor order in AdvertBeanDao.readEntity. Swapping two
	 * arguments of the same type, such as flag and sort, would still compile.
	 */
	public AdvertBean(Long id, Integer type, String icon, String url, Integer flag, Integer sort,
			Integer status, String description, String json) {
		this.id = id;
		this.type = type;
		this.icon = icon;
		this.url = url;
		this.flag = flag;
		this.sort = sort;
		this.status = status;
		this.description = description;
		this.json = json;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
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

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

}
