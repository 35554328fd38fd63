/*
 * Static helpers for packets and forms: success checks on reply maps, lenient reads from maps and
 * JSON that fall back to "", 0 or false, and regex checks for phone numbers, emails, IDs and SMS
 * codes. They also cover XML escaping and line-break encoding for outgoing text, url building for
 * images, and category lookups through CategoryProvider.
 */
package org.yx.common.lib.core.utils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.json.JSONObject;

/**
 * 字符串工具：回包判断、Map/JSON 取值、输入校验、XML 转义与图片地址。
 */
public class StrUtil {

	/** 标题最多字数 */
	private static final int TITLE_MAX = 30;

	/** 可上传的文件后缀 */
	private static final String[] FILE_ENDS = { ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
			".pdf", ".txt", ".zip", ".rar" };

	/**
	 * 回包的 action 与请求一致且 resultCode 为 "1" 时成功。
	 */
	public static boolean onSuccess(Map<String, Object> packetMap, String action) {
		return onSuccess(packetMap, action, "1");
	}

	/**
	 * 回包的 action 与请求一致且 resultCode 等于 code。
	 */
	public static boolean onSuccess(Map<String, Object> packetMap, String action, String code) {
		// action must be non-null, and resultCode must be stored as a String equal to code, so an
		// Integer 1 in the map does not match.
		return packetMap != null && action.equals(packetMap.get("action"))
				&& code.equals(packetMap.get("resultCode"));
	}

	public static String parseMap(Map<String, Object> map, String key) {
		Object value = parseMapObject(map, key);
		return value == null ? "" : value.toString();
	}

	public static Integer parseMapInt(Map<String, Object> map, String key) {
		try {
			// Blank, missing or non-integer text such as "1.5" gives 0; surrounding spaces are
			// trimmed, so " 12 " gives 12.
			return Integer.valueOf(parseMap(map, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean parseMapBoolean(Map<String, Object> map, String key) {
		// Only "true" in any case gives true; anything else, including a missing key, gives false.
		return Boolean.parseBoolean(parseMap(map, key).trim());
	}

	public static Float parseMapFloat(Map<String, Object> map, String key) {
		try {
			return Float.valueOf(parseMap(map, key).trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	public static Object parseMapObject(Map<String, Object> map, String key) {
		return map == null ? null : map.get(key);
	}

	/**
	 * 取 JSON 字段的字符串值，缺少或为 null 时返回 ""。
	 */
	public static String dealJson(JSONObject json, String key) {
		// The isNull check makes a JSON null read as "", the same as a missing key.
		if (json == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static int dealJson2Int(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static boolean dealJson2Boolean(JSONObject json, String key) {
		return json != null && json.optBoolean(key, false);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 与 isEmpty 相同，另把字符串 "null" 也当作空。
	 */
	public static boolean empty(String str) {
		return isEmpty(str) || "null".equals(str.trim());
	}

	public static String doEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 手机号：1 开头的 11 位数字（忽略空白）。
	 */
	public static boolean isMobileNO(String mobiles) {
		// Once whitespace is removed, the number needs a 1, then a digit from 3 to 9, then nine
		// more digits: "138 0000 0000" passes and "12800000000" fails.
		return mobiles != null && replaceBlank(mobiles).matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email != null
				&& email.trim().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 友说号：字母开头，5~12 位字母、数字或下划线。
	 */
	public static boolean isCharStart(String str) {
		// For example, "ab123" passes, while "1abcd" and "abcd" fail.
		return str != null && str.matches("^[a-zA-Z][a-zA-Z0-9_]{4,11}$");
	}

	public static boolean isNumStart(String str) {
		return str != null && str.matches("^[0-9].*");
	}

	/**
	 * 密码长度为 6~20 位。
	 */
	public static boolean isPasswordLimit(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	public static boolean hasEnd(File file) {
		// The name is lowercased first, so "Report.PDF" counts as uploadable.
		String name = file.getName().toLowerCase(Locale.getDefault());
		for (String end : FILE_ENDS) {
			if (name.endsWith(end)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 从验证码短信中取出验证码（第一个 4~6 位数字）。
	 */
	public static String isMobileVerify(String body) {
		if (body == null) {
			return "";
		}
		// The lookarounds reject digits inside longer numbers: "code 123456, valid 10 min" gives
		// "123456", while "1234567" alone gives "".
		Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(body);
		return m.find() ? m.group() : "";
	}

	/** 去掉空格、制表符和换行 */
	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s*", "");
	}

	/** 发送前转义 XML 特殊字符 */
	public static String dealString(String str) {
		if (str == null) {
			return "";
		}
		// & is replaced first so that the & inside the later entities is not escaped again: "a<b"
		// becomes "a&lt;b", not "a&amp;lt;b".
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** 显示前还原 XML 转义字符 */
	public static String dealXmlString(String str) {
		if (str == null) {
			return "";
		}
		// &amp; is restored last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** 替换标点符号（XML 特殊字符），去掉首尾空白 */
	public static String replaceString(String str) {
		return dealString(str == null ? null : str.trim());
	}

	/** 换行转成 "\n" 两个字符，属性值中才能保留 */
	public static String replaceEntryLine(String str) {
		// CRLF is collapsed first, so a carriage return plus newline becomes a single backslash-n
		// pair; the reverse method gives back newlines only.
		return str == null ? "" : str.replace("\r\n", "\n").replace("\n", "\\n");
	}

	/** "\n" 两个字符还原成换行 */
	public static String replaceEntryLineReverse(String str) {
		return str == null ? "" : str.replace("\\n", "\n");
	}

	/**
	 * 从上传回包中取出服务器文件路径（以 /fileUploadDown 开头），找不到时返回 ""。
	 */
	public static String splitNum(String body) {
		if (body == null) {
			return "";
		}
		// The path ends at whitespace, a quote, comma, semicolon or angle bracket, so in
		// {"path":"/fileUploadDown/a.jpg"} only /fileUploadDown/a.jpg is taken.
		Matcher m = Pattern.compile("/fileUploadDown[^\\s\"',;<>]*").matcher(body);
		return m.find() ? m.group() : "";
	}

	/** 标题还可输入的字数 */
	public static int remainCount(String str) {
		// The result goes negative once the text exceeds TITLE_MAX (30) characters.
		return TITLE_MAX - (str == null ? 0 : str.length());
	}

	/** 服务器相对路径转成图片的完整地址 */
	public static String displayUrl(String path) {
		// Null, urls with a scheme, and file: paths skip the DOWNLOAD_URL prefix but still pass
		// through serverUrl. A relative "img/a.jpg" gets a "/" in front before being appended to
		// DOWNLOAD_URL.
		if (path == null || path.contains("://") || path.startsWith("file:")) {
			return HttpUtil.serverUrl(path);
		}
		return HttpUtil.serverUrl(BaseConstant.DOWNLOAD_URL + (path.startsWith("/") ? "" : "/") + path);
	}

	/**
	 * 图片地址转成缩略图地址：a/b.jpg → a/b_small.jpg；没有后缀时原样返回。
	 */
	public static String changeToSamllPath(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		// The dot must come after the last slash: "a.b/c" comes back unchanged, and so does a path
		// with no dot, where both indexes are -1.
		if (dot <= path.lastIndexOf('/')) {
			return path;
		}
		return path.substring(0, dot) + "_small" + path.substring(dot);
	}

	/** 本地文件路径加 "file://"，服务器路径原样返回 */
	public static String formatFileUrl(String path) {
		if (path == null || path.startsWith("/fileUploadDown") || path.contains("://")) {
			return path;
		}
		return "file://" + path;
	}

	/** 数量显示，上万用"万" */
	public static String countTransfer(Integer count) {
		if (count == null) {
			return "0";
		}
		if (count >= 10000) {
			// Locale.CHINA fixes the decimal point: 12345 gives 12345 / 10000 = 1.2345, shown as
			// "1.2万".
			return String.format(Locale.CHINA, "%.1f万", count / 10000f);
		}
		return String.valueOf(count);
	}

	public static String getCategoryByCid(int cid) {
		CategoryBean bean = CategoryProvider.getInstance(MainApplication.getInstance())
				.getCategoryByID(cid);
		return bean == null ? "" : bean.getName();
	}

	/**
	 * 大类在大类列表（按 sort 排序）中的位置，找不到时为 0。
	 */
	public static int getCategoryPosition(int cid) {
		// Truncating to the million keeps the top-level category: 3012005 becomes 3000000.
		int bigger = (cid / 1000000) * 1000000;
		List<CategoryBean> list = CategoryProvider.getInstance(MainApplication.getInstance())
				.getCategoryBiggerListAll();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// The value is boxed so that equals compares it with the bean's cid by value.
				if (Integer.valueOf(bigger).equals(list.get(i).getCid())) {
					return i;
				}
			}
		}
		return 0;
	}
}
