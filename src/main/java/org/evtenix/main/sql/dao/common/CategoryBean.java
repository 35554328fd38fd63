/*
 * Plain category record that CategoryBeanDao maps to one CATEGORY_BEAN row. The display name is
 * held by the BasePopItemBean parent, so the DAO reads and writes it through the inherited getName
 * and setName.
 */
package org.evtenix.main.sql.dao.common;

import org.evtenix.main.share.view.BasePopItemBean;

/**
 * 分类 Entity; name在BasePopItemBean中(弹出选择框显示)
 */
public class CategoryBean extends BasePopItemBean {

	private Long id;
	private Integer cid;
	private String byname;
	private Integer sort;
	private Integer count;

	public CategoryBean() {
	}

	/**
	 * Argument order is the cursor column order that CategoryBeanDao.readEntity passes, id through
	 * count. The name goes to the parent constructor rather than to a field here.
	 */
	public CategoryBean(Long id, Integer cid, String name, String byname, Integer sort,
			Integer count) {
		super(name);
		this.id = id;
		this.cid = cid;
		this.byname = byname;
		this.sort = sort;
		this.count = count;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public String getByname() {
		return byname;
	}

	public void setByname(String byname) {
		this.byname = byname;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

}
