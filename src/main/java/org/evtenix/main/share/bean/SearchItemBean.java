/*
 * Mutable option for the advanced search list: a display name, a type code, an order code and a
 * selected flag, all filled through setters after the no-argument constructor.
 */
package org.evtenix.main.share.bean;

/**
 * 高级搜索的排序/条件项
 */
public class SearchItemBean {

	private String name;
	private int type;
	private int order;
	private boolean checked;

	public SearchItemBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
