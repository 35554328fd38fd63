/*
 * Holds one public account row, which PublicNameDao maps column by column, plus static helpers
 * that turn a list into a compact JSON array and back. The JSON form carries only publicid as
 * "pid" and publicname as "pname"; id, status, retain, attentionid and icon are lost in a round
 * trip. sortLetters is in memory only: the seven-argument constructor and the DAO never set or
 * store it.
 */
package org.evtenix.main.sql.dao.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 特别号实体类
 * 
 */
public class PublicName {

	/**
	 * 主键id
	 * */
	private Long id;
	
	/**
	 * 公共号名称
	 * */
	private String publicname;
	
	/**
	 * 公共号id
	 * */
	private String publicid;
	
	/**
	 * 关注状态
	 * */
	private Integer status;
	
	private String retain;
	
	/**
	 * 关注人id
	 * */
	private String attentionid;
	
	/**
	 * 品牌ICON
	 * */
	private String icon;
	
	/**
	 * 排序用
	 * */
	private String sortLetters;	//显示数据拼音的首字母

	public PublicName() {
		super();
	}

	public PublicName(Long id) {
		super();
		this.id = id;
	}

	/**
	 * The parameter order matches column indexes 0 to 6 in PublicNameDao, and its readEntity
	 * relies on that order.
	 */
	public PublicName(Long id, String publicname, String publicid,
			Integer status, String retain, String attentionid, String icon) {
		super();
		this.id = id;
		this.publicname = publicname;
		this.publicid = publicid;
		this.status = status;
		this.retain = retain;
		this.attentionid = attentionid;
		this.icon = icon;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPublicname() {
		return publicname;
	}

	public void setPublicname(String publicname) {
		this.publicname = publicname;
	}

	public String getPublicid() {
		return publicid;
	}

	public void setPublicid(String publicid) {
		this.publicid = publicid;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getRetain() {
		return retain;
	}

	public void setRetain(String retain) {
		this.retain = retain;
	}

	public String getAttentionid() {
		return attentionid;
	}

	public void setAttentionid(String attentionid) {
		this.attentionid = attentionid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 解析为json对象
	 * 
	 * @return String
	 * */
	public static String parse2Json(List<PublicName> data) {

		// The same "[{}]" is returned for an empty list and when any put fails, discarding items
		// already built. A null list throws at data.size().
		String PUBIC_DATA = "[{}]";

		if (data.size() == 0) {
			return PUBIC_DATA;
		} else {
			JSONArray jArray = new JSONArray();
			for (int i = 0; i < data.size(); i++) {
				JSONObject jobj = new JSONObject();
				try {
					// With org.json, putting a null value removes the key, so an item with a null
					// publicid produces an object without "pid". For example, two items give
					// [{"pid":"a","pname":"A"},{"pid":"b","pname":"B"}].
					jobj.put("pid", data.get(i).getPublicid());
					jobj.put("pname", data.get(i).getPublicname());
				} catch (JSONException e) {
					e.printStackTrace();
					return PUBIC_DATA;
				}
				jArray.put(jobj);
			}
			return jArray.toString();
		}
	}

	/**
	 * json对象转化为公共号列表
	 * */
	public static List<PublicName> parse2List(String data) {
		List<PublicName> list = null;
		// Only text starting with "[{" is parsed, so null, "" and "[]" all return null rather than
		// an empty list. The "[{}]" produced by parse2Json passes this check, but getString("pid")
		// then throws on the empty object, giving an empty list.
		if (!StrUtil.isEmpty(data) && data.startsWith("[{")) {
			list = new ArrayList<PublicName>();
			try {
				PublicName temp = null;
				JSONObject o = null;
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					temp = new PublicName();
					o = (JSONObject) array.get(i);
					temp.setPublicid(o.getString("pid"));
					temp.setPublicname(o.getString("pname"));
					list.add(temp);
				}
			}  catch (JSONException e) {
				// After a JSONException the list keeps the items parsed before the failing element
				// and is returned as is.
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public String toString() {
		return "PublicName [id=" + id + ", publicname=" + publicname
				+ ", publicid=" + publicid + ", status=" + status + ", retain="
				+ retain + ", attentionid=" + attentionid + ", sortLetters="
				+ sortLetters + "]";
	}
	
	
}
