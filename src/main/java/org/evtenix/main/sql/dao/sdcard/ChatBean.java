/*
 * Entity for CHAT_BEAN holding only a Long id, read and written by ChatBeanDao.
 */
package org.evtenix.main.sql.dao.sdcard;

/**
 * 聊天 Entity (只注册在会话中)
 */
public class ChatBean {

	private Long id;

	public ChatBean() {
	}

	public ChatBean(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

}
