/*
 * Login record of nine nullable fields that LoginBeanDao keeps in LOGIN_BEAN, one column each. For
 * rows imported by LoginBeanDao.updateData, lastlogintime and modifytime hold epoch milliseconds
 * converted from the older table's date text. The bean only stores and returns values, with no
 * checks or defaults.
 */
package org.evtenix.main.sql.dao.common;

/**
 * 登录记录 Entity
 */
public class LoginBean {

	private Long id;
	private String username;
	private String password;
	private String usercode;
	private Integer usertype;
	private Integer islogin;
	private Integer num;
	/**
	 * Epoch milliseconds when filled by LoginBeanDao's import; for example, 1970-01-02 00:00:00
	 * becomes 86400000. It is null when the source value could not be parsed as a date.
	 */
	private Long lastlogintime;
	private Long modifytime;

	public LoginBean() {
	}

	/**
	 * Parameter order matches the column order that LoginBeanDao.readEntity reads, from id at
	 * position 0 through modifytime at 8.
	 */
	public LoginBean(Long id, String username, String password, String usercode, Integer usertype,
			Integer islogin, Integer num, Long lastlogintime, Long modifytime) {
		this.id = id;
		this.username = username;
		this.password = password;
		this.usercode = usercode;
		this.usertype = usertype;
		this.islogin = islogin;
		this.num = num;
		this.lastlogintime = lastlogintime;
		this.modifytime = modifytime;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public Integer getUsertype() {
		return usertype;
	}

	public void setUsertype(Integer usertype) {
		this.usertype = usertype;
	}

	public Integer getIslogin() {
		return islogin;
	}

	public void setIslogin(Integer islogin) {
		this.islogin = islogin;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public Long getLastlogintime() {
		return lastlogintime;
	}

	public void setLastlogintime(Long lastlogintime) {
		this.lastlogintime = lastlogintime;
	}

	public Long getModifytime() {
		return modifytime;
	}

	public void setModifytime(Long modifytime) {
		this.modifytime = modifytime;
	}

}
