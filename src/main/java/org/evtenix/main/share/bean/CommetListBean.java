/*
 * Row model for a comment-style list: commenter id and name, comment text, code and time, plus
 * flags the list reads when drawing the row. It inherits friend-name display from UserHelper and
 * overrides getShowName so that resolving the name also marks rows written by the viewer.
 */
package org.evtenix.main.share.bean;

import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;

/**
 * 评论/点赞/推荐理由列表的一行
 */
public class CommetListBean extends UserHelper {

	private String id;
	private int userid;
	private Integer cid;
	private String username;
	private String comment;
	private String smileycode;
	private String message;
	private String commenttime;
	private boolean direct;
	/**
	 * Besides setSelf, only getShowName writes this, and it writes only true.
	 */
	private boolean self;

	public CommetListBean() {
	}

	/**
	 * Leaves id, message and self at their defaults; set those separately.
	 */
	public CommetListBean(int userid, String username, Integer cid, String comment,
			String smileycode, String commenttime, boolean direct) {
		this.userid = userid;
		this.username = username;
		this.cid = cid;
		this.comment = comment;
		this.smileycode = smileycode;
		this.commenttime = commenttime;
		this.direct = direct;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSmileycode(String smileycode) {
		this.smileycode = smileycode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	/**
	 * 评论人的显示名: 是直接好友时用好友的显示名, 否则用评论里的用户名. 评论人就是自己(myUserid)时记为self,
	 * 列表据此显示删除按钮.
	 */
	@Override
	public String getShowName(FriendBean friend, int myUserid) {
		if (userid == myUserid) {
			self = true;
		}
		// A null friend means the commenter is not resolved as a friend, so the raw username
		// stored with the comment is shown instead, e.g. friend null and username "amy" gives
		// "amy".
		return friend != null ? ShowFriendName(friend) : username;
	}


}
