package org.evtenix.main.share.bean;

import org.evtenix.main.sql.dao.core.DocumentBean;

/**
 * 自己分享界面附件格子里的一项：地址、文件名和类型（0 图片，1 文件）。
 * 附件格子的 SelfDelicacyGridAdapter 显示 DocumentBean，所以类型也按 "0"/"1" 记在 DocumentBean 里。
 */
public class SelfDelicacyGridBean extends DocumentBean {
	private static final long serialVersionUID = 1L;

	public SelfDelicacyGridBean(String url, String filename, int type) {
		setFilepath(url);
		setFilename(filename);
		setType(String.valueOf(type));
	}

	public String getUrl() {
		return getFilepath();
	}
}
