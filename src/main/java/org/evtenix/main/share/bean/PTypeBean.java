/*
 * Pop-up list entry pairing a display name with a share-type code and a checked state the list can
 * toggle.
 */
package org.evtenix.main.share.bean;

import org.evtenix.main.share.view.BasePopItemBean;

/**
 * 分享类型筛选项(朋友分享/公开推荐)
 */
public class PTypeBean extends BasePopItemBean {

	private int ptype;
	private boolean checked;

	public PTypeBean(String name, int ptype, boolean checked) {
		super(name);
		this.ptype = ptype;
		this.checked = checked;
	}

	public int getPtype() {
		return ptype;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
