/*
 * Holds one chat message as plain string fields and converts it to and from a JSON object keyed by
 * the constants declared here, so analyseMsgBody and toJson read and write the same names.
 * analyseMsgBody fills a bean from a JSON body, accepts HTML-escaped quotes, and defaults
 * msgstatus and remarkmuc when they are absent. toJson writes every key and replaces null optional
 * fields with fixed defaults. compareTo orders messages by _id read as an integer. The
 * constructors differ only in which fields they fill; all other fields stay null.
 */
package org.evtenix.main.sql.dao.sdcard;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 消息实体
 */
public class MsgBean implements Comparable<MsgBean>,Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Known values for the receive field. Nothing in this class checks that the field holds one of
	 * them.
	 */
	public static final String[] STATUS = { "success","refused", "fail", "wait" };
    /**
     * Known values for the type field.
     */
    public static final String[] TYPE = { "record", "file", "photo","normal","verify","groupchat_normal","cooperdetail_check","cooperdetail_confirm","addfriend_reply" };
    /**
     * Values for the from field: IN for a received message, OUT for a sent one.
     */
    public static final String[] FROM_TYPE = { "IN", "OUT" };
    /**
     * JSON keys, each used both when reading and when writing. Renaming one changes the format in
     * both directions.
     */
    public static final String MSG_TYPE = "type";
    public static final String RECEIVE_STAUTS = "receive";
    public static final String MSG_CONTENT = "msg";
    public static final String USERID = "userid";
    public static final String DATE = "date";
    public static final String FROM = "from";
    public static final String TIME_REDIO = "time";
    public static final String FIL_PAHT = "filePath";
    public static final String MUC = "muc";
    public static final String MSGSTATUS = "msgstatus";
    public static final String REMARKMUC = "remarkmuc";
    public static final String FILESIZE = "filesize";
    public static final String FILESTATUS = "filestatus";
    private String userName;
    private String msg;
    private String date;
    private String from;// IN (receive),OUT(send)
    private String type;// see TYPE
    private String receive;// see STATUS
    private String time;
    private String filePath;
    /**
     * Stored as text, but compareTo parses it with Integer.parseInt, so a non-null id must be a
     * decimal integer string or sorting throws NumberFormatException.
     */
    private String _id;
    private String muc;
    private String msgstatus;
    private String remarkmuc;
    private String filesize;
    private String filestatus;

    
    
	/**
	 * Leaves _id, msgstatus, remarkmuc, filesize and filestatus null. toJson later writes defaults
	 * for the last four.
	 */
	public MsgBean(String userName, String msg, String date, String from,
			String type, String receive, String time, String filePath,
			String muc) {
		super();
		this.userName = userName;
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




	/**
	 * Every field starts null; analyseMsgBody builds on this constructor.
	 */
	public MsgBean() {
		super();
	}
	
	
	
	
	public MsgBean(String userName, String msg, String date, String from) {
		super();
		this.userName = userName;
		this.msg = msg;
		this.date = date;
		this.from = from;
	}


	public MsgBean(String _id,String userName, String msg, String date, String from,
			String type, String receive) {
		super();
		this._id = _id;
		this.userName = userName;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
	}


	public MsgBean(String userName, String msg, String date, String from,
			String type, String receive, String time, String filePath) {
		this.userName = userName;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
		this.time = time;
		this.filePath = filePath;
	}

	

	/**
	 * The only constructor that fills every field.
	 */
	public MsgBean(String _id,String userName, String msg, String date, String from,
			String type, String receive, String time, String filePath,
			String muc, String msgstatus, String remarkmuc, String filesize,
			String filestatus) {
		super();
		this._id = _id;
		this.userName = userName;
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

    public MsgBean(String _id,String userName, String msg, String date, String from,
			String type, String receive, String time, String filePath,
			String muc, String msgstatus, String remarkmuc) {
		super();
		this._id = _id;
		this.userName = userName;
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

	public MsgBean(String _id,String userName, String msg, String date, String from,
			String type, String receive, String time, String filePath,
			String muc, String msgstatus) {
		super();
		this._id = _id;
		this.userName = userName;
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
		return "MsgBean [userName=" + userName + ", msg=" + msg + ", date="
				+ date + ", from=" + from + ", type=" + type + ", receive="
				+ receive + ", time=" + time + ", filePath=" + filePath
				+ ", _id=" + _id + ", muc=" + muc + ", msgstatus=" + msgstatus
				+ ", remarkmuc=" + remarkmuc + ", filesize=" + filesize
				+ ", filestatus=" + filestatus + "]";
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



	public static String[] getStatus() {
		return STATUS;
	}



	public String getUserName() {
        return userName;
    }

    /**
     * Sets userName even though the parameter is named userid. analyseMsgBody fills it from the
     * "userid" key.
     */
    public void setUserName(String userid) {
        this.userName = userid;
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



	public static MsgBean analyseMsgBody(String res) {
        // Null or empty input returns null rather than an empty bean, so callers must check for
        // null.
        if (StrUtil.isEmpty(res)) {
            return null;
        }

        MsgBean msg = new MsgBean();
        try {
            // A body that does not parse as is has its &quot; entities turned back into quotes,
            // so bodies that arrive HTML-escaped still parse.
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(res);
            } catch (JSONException e) {
                res = res.replace("&quot;", "\"");
                jsonObject = new JSONObject(res);
            }
            msg.setUserName(StrUtil.dealJson(jsonObject, USERID));
            msg.setFrom(StrUtil.dealJson(jsonObject, FROM));
            msg.setMsg(StrUtil.dealJson(jsonObject, MSG_CONTENT));
            msg.setDate(StrUtil.dealJson(jsonObject, DATE));
            msg.setType(StrUtil.dealJson(jsonObject, MSG_TYPE));
            msg.setReceive(StrUtil.dealJson(jsonObject, RECEIVE_STAUTS));
            msg.setTime(StrUtil.dealJson(jsonObject, TIME_REDIO));
            
            // These optional fields are set only when the key name occurs in the serialized
            // object. Otherwise they stay null, whereas msgstatus and remarkmuc below get
            // defaults.
            if(jsonObject.toString().contains(FIL_PAHT)){
            	msg.setFilePath(StrUtil.dealJson(jsonObject, FIL_PAHT));
            }

            if(jsonObject.toString().contains(MUC)){
            	msg.setMuc(StrUtil.dealJson(jsonObject, MUC));
            }
            
            	
            // has() looks up the key itself. A body without msgstatus gets "1", the same default
            // toJson writes for a null status.
            if(jsonObject.has(MSGSTATUS)){
            	msg.setMsgstatus(StrUtil.dealJson(jsonObject, MSGSTATUS));
            }else{
            	msg.setMsgstatus("1");
            }
            
            if(jsonObject.toString().contains(REMARKMUC)){
            	msg.setRemarkmuc(StrUtil.dealJson(jsonObject, REMARKMUC));
            }else{
            	// An absent remarkmuc becomes "", matching the default in toJson.
            	msg.setRemarkmuc("");
            }
            
                
            if(jsonObject.toString().contains(FILESIZE)){
            	msg.setFilesize(StrUtil.dealJson(jsonObject, FILESIZE));
            }
            
            if(jsonObject.toString().contains(FILESTATUS)){
            	msg.setFilestatus(StrUtil.dealJson(jsonObject, FILESTATUS));
            }
         
            
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // If the body still fails to parse after the &quot; replacement, the exception is printed
        // and a bean with every field null is returned, not null.
        return msg;
    }


	
	/**
	 * 对象转换为json串
	 * @param msg
	 * @return json串
	 */
	public static String toJson(MsgBean msg) {

        JSONObject jsonObject = new JSONObject();
        String jsonStr = "";
        try {
            // The "" prefix turns a null field into the text "null", so these six keys always
            // appear. For example, a null type is sent as "null".
            jsonObject.put(USERID, "" + msg.getUserName());
            jsonObject.put(MSG_CONTENT, "" + msg.getMsg());
            jsonObject.put(DATE, "" + msg.getDate());
            jsonObject.put(FROM, "" + msg.getFrom());
            jsonObject.put(MSG_TYPE, "" + msg.getType());
            jsonObject.put(RECEIVE_STAUTS, "" + msg.getReceive());
            // Time has no prefix. org.json removes a key when it is put with a null value, so a
            // null time is left out of the output.
            jsonObject.put(TIME_REDIO, msg.getTime());
            // Null optional fields get fixed placeholders ("filepath", "_", "1", or "" for the
            // rest), so every one of these keys appears in the output.
            jsonObject.put(FIL_PAHT, msg.getFilePath()==null?"filepath":msg.getFilePath());
            jsonObject.put(MUC,msg.getMuc()==null?"_":msg.getMuc());
            jsonObject.put(MSGSTATUS,msg.getMsgstatus()==null?"1":msg.getMsgstatus());
            jsonObject.put(REMARKMUC,msg.getRemarkmuc()==null?"":msg.getRemarkmuc());
            jsonObject.put(FILESIZE,msg.getFilesize()==null?"":msg.getFilesize());
            jsonObject.put(FILESTATUS, msg.getFilestatus()==null?"":msg.getFilestatus());
            jsonStr=jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns "" if building the object throws JSONException.
        return jsonStr;
    }




	@Override
	public int compareTo(MsgBean another) {
		// A null _id sorts before any non-null one, and two null ids compare as equal. Otherwise ids compare
		// numerically, so "9" sorts before "10".
		if (this.get_id() != null && another.get_id() != null) {
			// Orders ids ascending: with this id "9" and the other "10", 10 > 9, so -1 is
			// returned.
			if (Integer.parseInt(another.get_id()) > Integer
					.parseInt(this.get_id())) {
				return -1;
			} else if (Integer.parseInt(another.get_id()) < Integer
					.parseInt(this.get_id())) {
				return 1;
			} else {
				return 0;
			}
		}
		if (this.get_id() == null && another.get_id() == null) {
			return 0;
		}
		return this.get_id() == null ? -1 : 1;
	}
	
	
}
