/*
 * Base entry for pop-up choice lists, holding just the name the list shows; subclasses add their
 * own fields.
 */
package org.evtenix.main.share.view;

/**
 * 弹出选择框中一项（显示名字）
 */
public class BasePopItemBean {

	private String name;

	public BasePopItemBean() {
	}

	public BasePopItemBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
