/*
 * Document record plus one content string, used as an attachment entry of an offer detail; it adds
 * no other logic.
 */
package org.evtenix.main.share.bean;

import org.evtenix.main.sql.dao.core.DocumentBean;

/**
 * 优惠详情里的附件: DocumentBean加上显示用的content(服务器上的文件路径), 可直接交给DocumentProvider.
 */
public class CommedDetailBean extends DocumentBean {

	private static final long serialVersionUID = 1L;
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
