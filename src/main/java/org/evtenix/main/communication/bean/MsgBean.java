/*
 * Represents one chat message and converts it to and from the JSON text that travels with it. The
 * string constants name the JSON keys, and analyseMsgBody and toJson both go through them, so
 * renaming a key changes the format in both directions. toJson replaces several nulls with fixed
 * placeholders and analyseMsgBody supplies defaults for missing keys, so a bean does not always
 * come back field for field. compareTo orders messages by their numeric _id.
 */
package org.evtenix.main.communication.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 * */
public class MsgBean implements Comparable<MsgBean>,Serializable {
	private static final long serialVersionUID = 1L;
	public static final String FROM = "from"; // 发送者
	public static final String USERID = "userid"; // MsgBean(发送者的id或muc)
	public static final String MSG_CONTENT = "msg"; // MsgBean的内容
	public static final String DATE = "date";  //接受到消息时的时间
	public static final String MSGSTATUS = "msgstatus";//消息的状态
	public static final String RECEIVE_STAUTS = "receive"; // MsgBean接受状态
	public static final String TIME_REDIO = "time"; // 语音时长
	public static final String MSG_TYPE = "type"; //消息的基本类型
	public static final String FIL_PAHT = "filePath"; //文件下载后的路径
	public static final String MUC = "muc";  //对应消息的muc
	public static final String REMARKMUC = "remarkmuc";//参与人数
	public static final String FILESIZE = "filesize";//文件大小
	public static final String FILESTATUS = "filestatus";
	
	/**
	 * STATUS, TYPE and FROM_TYPE are final references to ordinary arrays, so their elements can
	 * still be overwritten at run time.
	 */
	public static final String[] STATUS = { "success", "refused", "fail", "wait" };//消息的状态
	public static final String[] TYPE = { "record", "file", "photo", "normal",
			"verify", "groupchat_normal", "cooperdetail_check","cooperdetail_confirm" }; //消息基本类型
	public static final String[] FROM_TYPE = { "IN", "OUT" };
	/**
	 * The fields have package access, so other classes in this package can read and write them
	 * without the setters.
	 */
	String userid;
	String msg;
	String date;
	String from;
	String _id; //表的主键
	String type;
	String receive;
	String time;
	String filePath;
	String muc;
	String msgstatus;
	String remarkmuc; //参与计数(给muc用计数)
	String filesize;//文件大小
	String filestatus;//文件的下载状态
	
	
	/**
	 * Nine-argument form with muc; _id, msgstatus, remarkmuc, filesize and filestatus stay null.
	 */
	public MsgBean(String userid, String msg, String date, String from,
			String type, String receive, String time, String filePath,
			String muc) {
		super();
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
		this.time = time;
		this.filePath = filePath;
		this.muc = muc;
	}

	public String getFilestatus() {
		return filestatus;
	}

	public void setFilestatus(String filestatus) {
		this.filestatus = filestatus;
	}

	public String getRemarkmuc() {
		return remarkmuc;
	}

	public void setRemarkmuc(String remarkmuc) {
		this.remarkmuc = remarkmuc;
	}

	public String getMsgstatus() {
		return msgstatus;
	}

	public void setMsgstatus(String msgstatus) {
		this.msgstatus = msgstatus;
	}

	
	
	public String getMuc() {
		return muc;
	}

	public void setMuc(String muc) {
		this.muc = muc;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public MsgBean() {

	}

	public MsgBean(String userid, String msg, String date, String from) {
		super();
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
	}

	public MsgBean(String _id, String userid, String msg, String date,
			String from, String type, String receive) {
		super();
		this._id = _id;
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
	}

	public MsgBean(String userid, String msg, String date, String from,
			String type, String receive, String time, String filePath) {
		super();
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
		this.time = time;
		this.filePath = filePath;
	}

	/**
	 * The only constructor that sets every field. The shorter forms below drop fields from the
	 * end, leaving filesize and filestatus, and then remarkmuc, null.
	 */
	public MsgBean(String _id, String userid, String msg, String date,
			String from, String type, String receive, String time,
			String filePath, String muc, String msgstatus, String remarkmuc,
			String filesize, String filestatus) {
		super();
		this._id = _id;
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
		this.time = time;
		this.filePath = filePath;
		this.muc = muc;
		this.msgstatus = msgstatus;
		this.remarkmuc = remarkmuc;
		this.filesize = filesize;
		this.filestatus = filestatus;
	}
	
	public MsgBean(String _id, String userid, String msg, String date,
			String from, String type, String receive, String time,
			String filePath, String muc, String msgstatus, String remarkmuc) {
		super();
		this._id = _id;
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
		this.time = time;
		this.filePath = filePath;
		this.muc = muc;
		this.msgstatus = msgstatus;
		this.remarkmuc = remarkmuc;
	}
	
	
	public MsgBean(String _id, String userid, String msg, String date,
			String from, String type, String receive, String time,
			String filePath, String muc, String msgstatus) {
		super();
		this._id = _id;
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
		this.time = time;
		this.filePath = filePath;
		this.muc = muc;
		this.msgstatus = msgstatus;
	}

	@Override
	public String toString() {
		return "MsgBean [userid=" + userid + ", msg=" + msg + ", date=" + date
				+ ", from=" + from + ", type=" + type + ", receive=" + receive
				+ ", time=" + time + ", filePath=" + filePath + ", _id=" + _id
				+ ", muc=" + muc + ", msgstatus=" + msgstatus + ", remarkmuc="
				+ remarkmuc + ", filesize=" + filesize + ", filestatus="
				+ filestatus + "]";
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	/**
	 * Returns the STATUS array itself, not a copy, so a write into the result is seen by every
	 * other user of STATUS.
	 */
	public static String[] getStatus() {
		return STATUS;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public static MsgBean analyseMsgBody(String jsonStr) {

		// The bean is created before parsing, so after a JSONException the caller still gets it
		// back, with only the fields read before the failure set.
		MsgBean msg = new MsgBean();

		try {
			// &quot; entities are turned back into double quotes before parsing. A null jsonStr
			// throws NullPointerException here, which the catch below does not handle.
			JSONObject jsonObject = new JSONObject(jsonStr.replace("&quot;",
					"\""));
			// The keys read here, up to receive, are required. The first missing one throws
			// JSONException and stops the reading there. A missing time leaves it null.
			msg.setUserid(jsonObject.getString(MsgBean.USERID));
			msg.setFrom(jsonObject.getString(MsgBean.FROM));
			msg.setMsg(jsonObject.getString(MsgBean.MSG_CONTENT));
			msg.setDate(jsonObject.getString(MsgBean.DATE));
			msg.setType(jsonObject.getString(MsgBean.MSG_TYPE));
			msg.setReceive(jsonObject.getString(MsgBean.RECEIVE_STAUTS));
			// optString with a null fallback keeps time null when the key is absent. This matches
			// toJson, which leaves the key out for a null time.
			msg.setTime(jsonObject.optString(MsgBean.TIME_REDIO, null));
			// This test is a plain substring search for the key name in the whole serialized JSON
			// text, unlike the has() check used for muc below.
			if (jsonObject.toString().contains(MsgBean.FIL_PAHT)) {
				msg.setFilePath(jsonObject.getString(MsgBean.FIL_PAHT));
			}
			if (jsonObject.has(MsgBean.MUC)) {
				msg.setMuc(jsonObject.getString(MsgBean.MUC));
			}
			if (jsonObject.toString().contains(MsgBean.MSGSTATUS)) {
				msg.setMsgstatus(jsonObject.getString(MsgBean.MSGSTATUS));
			} else {
				// A missing msgstatus defaults to "1", the same value toJson writes for a null
				// one.
				msg.setMsgstatus("1");
			}

			if (jsonObject.toString().contains(MsgBean.REMARKMUC)) {
				msg.setRemarkmuc(jsonObject.getString(MsgBean.REMARKMUC));
			} else {
				// A missing remarkmuc becomes the empty string, which is also what toJson writes
				// for null.
				msg.setRemarkmuc("");
			}
			if (jsonObject.toString().contains(MsgBean.FILESIZE)) {
				msg.setFilesize(jsonObject.getString(MsgBean.FILESIZE));
			}
			if (jsonObject.toString().contains(MsgBean.FILESTATUS)) {
				msg.setFilestatus(jsonObject.getString(MsgBean.FILESTATUS));
			}
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return msg;
	}

	public static String toJson(MsgBean msg) {
		JSONObject jsonObject = new JSONObject();
		String jsonStr = "";
		try {
			// The first six fields go through + "", so a null becomes the text "null". A bean with
			// no userid serializes as "userid":"null" and reads back as the string "null".
			jsonObject.put(MsgBean.USERID, msg.getUserid() + "");
			jsonObject.put(MsgBean.MSG_CONTENT, msg.getMsg() + "");
			jsonObject.put(MsgBean.DATE, msg.getDate() + "");
			jsonObject.put(MsgBean.FROM, msg.getFrom() + "");
			jsonObject.put(MsgBean.MSG_TYPE, msg.getType() + "");
			jsonObject.put(MsgBean.RECEIVE_STAUTS, msg.getReceive() + "");
			// org.json removes a key when it is put with a null value, so a null time leaves no
			// time key in the output.
			jsonObject.put(MsgBean.TIME_REDIO, msg.getTime());
			// A null path is written as the placeholder filepath, so after a round trip through
			// analyseMsgBody the path reads "filepath" instead of null. In the same way, a null
			// muc comes back as "_".
			jsonObject.put(MsgBean.FIL_PAHT, ((msg.getFilePath() == null) ? "filepath"
					: msg.getFilePath()));
			jsonObject.put(MsgBean.MUC, ((msg.getMuc() == null) ? "_"
					: msg.getMuc()));
			jsonObject.put(MsgBean.MSGSTATUS, ((msg.getMsgstatus() == null) ? "1"
					: msg.getMsgstatus()));
			jsonObject.put(MsgBean.REMARKMUC, ((msg.getRemarkmuc() == null) ? ""
					: msg.getRemarkmuc()));
			jsonObject.put(MsgBean.FILESIZE, ((msg.getFilesize() == null) ? ""
					: msg.getFilesize()));
			jsonObject.put(MsgBean.FILESTATUS, ((msg.getFilestatus() == null) ? ""
					: msg.getFilestatus()));
			jsonStr = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a JSONException the empty string is returned, so callers get "" rather than partial
		// JSON.
		return jsonStr;

	}

	@Override
	public int compareTo(MsgBean arg0) {
		// Orders ascending by _id parsed as an int: a bean with _id "5" against one with "9" gives
		// -1. If either _id is null the result is 0, and a non-numeric _id throws
		// NumberFormatException out of this method.
		int i = 0;
		if (this.get_id() != null && arg0.get_id() != null) {
			if (Integer.parseInt(arg0.get_id()) > Integer
					.parseInt(this.get_id())) {
				i = -1;
			} else if (Integer.parseInt(arg0.get_id()) < Integer.parseInt(this
					.get_id())) {
				i = 1;
			}
		}
		return i;
	}
}
