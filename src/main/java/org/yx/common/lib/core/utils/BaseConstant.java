/*
 * Holds application-wide constants in one place: timing values, preference file and key names, SQL
 * schema file names, storage subdirectory names, the XMPP server host and port, and HTTP endpoints
 * for file upload, presence, sharing and payment. Every value is a compile-time constant, so
 * changing one means rebuilding the code that reads it.
 */
package org.yx.common.lib.core.utils;

public class BaseConstant {
	
	public final static int SLEEPTIME=1000;
	
	public final static int LONG_TIMEOUT=60000;
	
	public final static int TIMEOUT=60000;

    /**
     * Key names for passing an image list and a selected position within it.
     */
    public static class  Extra  {
        public static final String IMAGES = "com.example.merchant.imageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.example.merchant.imageloader.IMAGE_POSITION";
    }
	
	/**
	 * USERID and USERNAME below are the key names used alongside this preferences name.
	 */
	public static final String SHAREPRENCE="evtenix_sp";
    public static final String USERID = "userid";
    public static final String USERNAME = "username";
	
	/**
	 * Schema file names, kept apart from the database directory constant further down.
	 */
	public static final String SCHEMANAME_YS="ys.sql";
	
	public static final String SCHEMANAME_COMMON = "public.sql";
	
	public static final String SCHEMANAME_COMCHAT = "comchat.sql";
	
	
	public static final String SHAREICON="shareicon";

	public static final String DOWNLOAD_URL = "http://chat.example:8080";
	public static final String UPLOAD_FILE_URL = "http://"+"chat.example"+":8080" + "/fileUploadDown/upload";// 文件上传地址
	public static final String UPLOAD_URL = "http://"+"chat.example"+":8080" + "/fileUploadDown/androidupload"; //聊天的文件上传
	public static final String UPLOADICON_URL = "http://"+"chat.example"+":8080" + "/fileUploadDown/uploadheadicon";//头像上传
	
	
	public static final String PERSECE_URL = "http://chat.example:9090/plugins/presence/status?jid=";//在线状态
    
    /**
     * Each directory fragment starts and ends with a slash, so it can be appended to a base path
     * and followed directly by a file name.
     */
    public static final String DOWNLOADDIR="/download/";
    
	public static final String FILEDIR = "/file/";
	
	public static final String PICTUREDIR = "/picture/";
    
	public static final String RECORDDIR = "/record/";
	
	public static final String LOGDIR = "/log/";

	public static final String VIDEODIR = "/video/";
	
	public static final String DATABASESDIR = "/databases/";
	

	public static final String FIRST_TIME ="first_time";
	
	public static final String FIRST_REQUEST_FRIENDINFO = "first_request_friendinfo";
	
	/**
	 * XmppFriendTask forms the server JID as server@ plus this value. Most HTTP constants above
	 * spell the host out as a literal, so changing this does not update them.
	 */
	public static final String SERVER_NAME = "chat.example" ;
	
	/**
	 * 5222 is the standard XMPP client port.
	 */
	public static final int SERVER_PORT = 5222;
	
	/**
	 * Each URL_ constant below appends a type value and an open k= parameter, so callers append
	 * the key value directly.
	 */
	public static final String URL_BASE ="http://www.share.example/s/e.php?t=";
	public static final String URL_C = URL_BASE+"c&k=";
	public static final String URL_P = URL_BASE+"p&k=";
	public static final String URL_F = URL_BASE+"f&k=";
	public static final String URL_S = URL_BASE+"s&k=";
	public static final String URL_R = URL_BASE+"r&k=";
	public static final String URL_RECOMMEND = URL_BASE+"recommend&k=";
	
	/**
	 * 支付配置
	 */
	public static final String UPMP_TN_URL = "http://chat.example:8080/ys-web-core/upmp/upmppay.do";
	public static final String SHENGPAY_GET_ORDERINFO = "http://203.0.113.10:8080/ys-web-core/shengpay/pay.do";
	public static final String SHENGPAY_NOTIFY_URL = "http://203.0.113.10:8080/ys-web-core/shengpay/payback.do";
	public static final String ALIPAY_ORDER = "http://chat.example:8080/ys-web-core/alipay/getorder.do";
	/**
	 * 支付模式
	 */
	public static final String PAY_MODE = "00";

}
