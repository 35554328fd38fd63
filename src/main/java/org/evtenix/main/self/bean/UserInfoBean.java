/*
 * A profile record that cannot change after construction: the 21-argument constructor sets every
 * field and most fields have getters. toJson and analyseMsgBody convert to and from a flat JSON
 * object, using the field names as keys. A bean written by toJson and read back by analyseMsgBody
 * keeps its values, except that null strings come back as empty strings.
 */
package org.evtenix.main.self.bean;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料(get_userinfo); sex: 0男 1女 2未填, usertype: 1商家. 构造参数的顺序与注册页的调用一致;
 * id, birthday, remark只随资料保存.
 */
public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String usercode;
	private int sex;
	private String icon;
	private String username;
	private String ysname;
	private int usertype;
	private String name;
	private String realname;
	private String address;
	private String city;
	private String district;
	private String signature;
	private String phonenum;
	private String email;
	private String friendlycount;
	private String birthday;
	private String workaddress;
	private String department;
	private String interest;
	private String remark;

	/**
	 * The arguments are positional and many are Strings, so a swapped pair still compiles.
	 * analyseMsgBody passes its values in this same order and must stay in step with it.
	 */
	public UserInfoBean(int id, String usercode, int sex, String icon, String username, String ysname,
			int usertype, String name, String realname, String address, String city, String district,
			String signature, String phonenum, String email, String friendlycount, String birthday,
			String workaddress, String department, String interest, String remark) {
		this.id = id;
		this.usercode = usercode;
		this.sex = sex;
		this.icon = icon;
		this.username = username;
		this.ysname = ysname;
		this.usertype = usertype;
		this.name = name;
		this.realname = realname;
		this.address = address;
		this.city = city;
		this.district = district;
		this.signature = signature;
		this.phonenum = phonenum;
		this.email = email;
		this.friendlycount = friendlycount;
		this.birthday = birthday;
		this.workaddress = workaddress;
		this.department = department;
		this.interest = interest;
		this.remark = remark;
	}

	public String getUsercode() {
		return usercode;
	}

	public int getSexValue() {
		return sex;
	}

	public String getIcon() {
		return icon;
	}

	public String getUsername() {
		return username;
	}

	public String getYsname() {
		return ysname;
	}

	public int getUsertypeValue() {
		return usertype;
	}

	public String getName() {
		return name;
	}

	public String getRealname() {
		return realname;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getSignature() {
		return signature;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public String getEmail() {
		return email;
	}

	public String getFriendlycount() {
		return friendlycount;
	}

	public String getWorkaddress() {
		return workaddress;
	}

	public String getDepartment() {
		return department;
	}

	public String getInterest() {
		return interest;
	}

	/** 转成JSON保存(注册时的草稿), 与analyseMsgBody对应 */
	public static String toJson(UserInfoBean bean) {
		// JSONObject.put with a null value removes the key, so null fields are simply absent from
		// the text.
		JSONObject json = new JSONObject();
		try {
			json.put("id", bean.id);
			json.put("usercode", bean.usercode);
			json.put("sex", bean.sex);
			json.put("icon", bean.icon);
			json.put("username", bean.username);
			json.put("ysname", bean.ysname);
			json.put("usertype", bean.usertype);
			json.put("name", bean.name);
			json.put("realname", bean.realname);
			json.put("address", bean.address);
			json.put("city", bean.city);
			json.put("district", bean.district);
			json.put("signature", bean.signature);
			json.put("phonenum", bean.phonenum);
			json.put("email", bean.email);
			json.put("friendlycount", bean.friendlycount);
			json.put("birthday", bean.birthday);
			json.put("workaddress", bean.workaddress);
			json.put("department", bean.department);
			json.put("interest", bean.interest);
			json.put("remark", bean.remark);
		} catch (JSONException e) {
			// All keys are literals and every value is an int or a string, so this path is not
			// expected to run.
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 解析toJson保存的文本; 空的或不是JSON时返回null */
	public static UserInfoBean analyseMsgBody(String body) {
		try {
			// Text that does not parse as a JSON object throws here, which gives the null return.
			JSONObject json = new JSONObject(body);
			// optInt and optString fill missing keys with 0 and the empty string, so a partial
			// object still gives a bean. For example, {"sex":1} gives sex 1, usertype 0 and
			// usercode "".
			return new UserInfoBean(json.optInt("id"),
					json.optString("usercode"),
					json.optInt("sex"),
					json.optString("icon"),
					json.optString("username"),
					json.optString("ysname"),
					json.optInt("usertype"),
					json.optString("name"),
					json.optString("realname"),
					json.optString("address"),
					json.optString("city"),
					json.optString("district"),
					json.optString("signature"),
					json.optString("phonenum"),
					json.optString("email"),
					json.optString("friendlycount"),
					json.optString("birthday"),
					json.optString("workaddress"),
					json.optString("department"),
					json.optString("interest"),
					json.optString("remark"));
		} catch (JSONException e) {
			// Callers must expect null here, not a bean with default values.
			return null;
		}
	}

}
