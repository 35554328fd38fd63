/*
 * Data holder for one row of main-screen items, grouped by tabid and carrying seven nullable
 * Integer item values; MainItemProvider looks rows up by tabid, item1 and item2 and deletes them
 * by item3 or by tabid together with item2.
 */
package org.evtenix.main.sql.dao.core;

/**
 * 主界面提示项 Entity
 */
public class MainItemBean {

	private Long id;
	private Integer tabid;
	private Integer item1;
	private Integer item2;
	private Integer item3;
	private Integer item4;
	private Integer item5;
	private Integer item6;
	private Integer item7;

	public MainItemBean() {
	}

	/**
	 * Takes values in field order, id first, and any argument may be null because every field is a
	 * boxed type.
	 */
	public MainItemBean(Long id, Integer tabid, Integer item1, Integer item2, Integer item3,
			Integer item4, Integer item5, Integer item6, Integer item7) {
		this.id = id;
		this.tabid = tabid;
		this.item1 = item1;
		this.item2 = item2;
		this.item3 = item3;
		this.item4 = item4;
		this.item5 = item5;
		this.item6 = item6;
		this.item7 = item7;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getTabid() {
		return tabid;
	}

	public void setTabid(Integer tabid) {
		this.tabid = tabid;
	}

	public Integer getItem1() {
		return item1;
	}

	public void setItem1(Integer item1) {
		this.item1 = item1;
	}

	public Integer getItem2() {
		return item2;
	}

	public void setItem2(Integer item2) {
		this.item2 = item2;
	}

	public Integer getItem3() {
		return item3;
	}

	public void setItem3(Integer item3) {
		this.item3 = item3;
	}

	public Integer getItem4() {
		return item4;
	}

	public void setItem4(Integer item4) {
		this.item4 = item4;
	}

	public Integer getItem5() {
		return item5;
	}

	public void setItem5(Integer item5) {
		this.item5 = item5;
	}

	public Integer getItem6() {
		return item6;
	}

	public void setItem6(Integer item6) {
		this.item6 = item6;
	}

	public Integer getItem7() {
		return item7;
	}

	public void setItem7(Integer item7) {
		this.item7 = item7;
	}

}
