/*
 * A fragment for writing and publishing a recommendation. The user picks a category, may tie the
 * post to a cooperation agreement, writes a title, a comment and details, chooses an address and
 * attaches pictures or files through three picker buttons. onCreateView wires the views, loads
 * categories and regions from local providers and sends an XMPP request for cooperation records;
 * that reply leads to a second request for the matching preferential records. The form is kept as
 * a JSON draft keyed by cid. It is saved in onSaveInstanceState and onDestroy and reloaded in
 * onStart, and canSave and canRestoreStatus suppress both while a picker is away. Submitting first
 * uploads local attachments over HTTP, gathers one sub-item per attachment through mHandler, then
 * sends a commend_add IQ whose outcome comes back to handleMessage.
 */
package org.evtenix.main.share.self;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.FileListActivity;
import org.evtenix.main.crop.Crop;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.ShareCommendDetailFragmentActivity;
import org.evtenix.main.share.adapter.SelfDelicacyGridAdapter;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.CustomPopuWindow.IlistenerListView;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.evtenix.main.share.view.ToastDialogFactory;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.CooperateProvider;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.LastDataBean;
import org.evtenix.main.sql.dao.core.LastDataProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.HttpUtil;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.LogUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/**
 * @Description    : 自助餐
 */
@SuppressLint("HandlerLeak")
public class ShareSelfDelicacyActivity extends Fragment{
	
	/** 任务id ***/
	private int cid;
	/** 合作id ***/
	private int cooperid;
	/** 上下文 ***/
	private Context context;
	/**按钮***/
	private Button commendAddBtn;
	/** 按钮 show***/
 	private ImageView otherIndicator,myCommentIndicator,preferIndicator,benifitIndicator,
 	chooseBusinessIndicator,chooseCategoryIndicator,recommendTitleIndicator,recommendDetailIndicator;
 		
	/** 展开按钮**/
	private LinearLayout otherLinearLayout,benifitParentLinearLayout,myCommentParentLinearLayout,preferParentLinearLayout,otherParentLinearLayout,
	otherAddressDetailLinearLayout,chooseBusinessParentLinearLayout,otherTimeLinearLayout,chooseCategoryParentLinearLayout,otherAddressParentLinearLayout,
	benifitLinearLayout,myCommentLinearLayout,preferLinearLayout,chooseBusinessLinearLayout,chooseCategoryLinearLayout,recommendTitleParentLinearLayout,recommendTitleLinearLayout,
	recommendDetailParentLinearLayout,recommendDetailLinearLayout,otherAddressLinearLayout;
 	
 	
 	/**  我的精选 显示**/
 	private TextView tv_commend_depth,tv_prefer_starttime,tv_preferInfo,tv_recommend_title,tv_remain_count,tv_mycomment_title;
 
 	

 	/** 推荐时间  ***/
 	private String[] arry;
 	/*** 推荐时间数字  **/
	private Integer[] count;
	
 	/** 任务id ***/
	private int commendid;
	/**
	 * The chosen cooperation record, taken from the bundle cooperid, the draft or the agreement
	 * screen. Null means none is chosen, and a cooperation submit is refused while it is null.
	 */
	private CooperateBean currentCooperBean;
	/**
	 * Preferential record looked up by the cooperation's preferid; it supplies the address, region
	 * id and validity times sent with a cooperation post.
	 */
	private PreferBean currentPreferBean;
	private PopuWindowFactory factory;
	private CustomPopuWindow popuWindow;
	/**
	 * Dropdowns for each picker; each is rebuilt whenever the list behind it is refilled.
	 */
	private CustomPopuWindow provice_pWindow,bigger_pWindow,smaller_pWindow; 
	private CustomPopuWindow city_pWindow;
	private CustomPopuWindow district_pWindow;
	private MainApplication application;
 	//是否公开 1 公开，0 不公开
 	private String isopen ="1";
 	/**推荐次数**/
 	private int recommendcount = 2;
 	/**获取状态**/
 	private LastDataBean lastDataSave;
	//分享状态
	private boolean hasCooperate = true;
	/**推荐主题**/
	private EditText et_recommendTitle ;
	/** checkbox **/
	private CheckBox cb_isNotify;
	/** 描述 ***/
	private ImageView img_commend_depth_faq,img_isNotify_faq;
 	/**推荐短语**/
 	private EditText et_mycomment_desc,et_recommend_detail,et_other_address_detail,et_benifit_more;
 	private ImageView img_takephoto,img_choose_picture,img_choose_file;
 	/**地址部分**/
 	private TextView tv_provice,tv_city,tv_district;
 	/**
 	 * Indexes into provice, city and district, used as the row each dropdown opens on and saved in
 	 * the draft; tempprovice 0 is the online placeholder.
 	 */
 	private int tempprovice = 0;
 	private int tempcity = 0;
 	private int tempdistrict=0;
 	//提示框
 	private TextView orign_toast;
 	/** 省市区 ***/
	private  List<RegionBean> provice,city,district; 
 
	/**
	 * Region id of the most specific address level picked so far; sent as regionid.
	 */
	private int tempregionid=0;
 	//myCate
 	private List<CategoryBean> categoryBeans;
 	/**
 	 * Subcategories of the currently chosen top-level category, filled by setTmpCid or
 	 * addDefaultSmallCategory.
 	 */
 	private List<CategoryBean> smallerBeans;
 	private TextView tv_category_bigger,tv_category_smaller;
 	/**
 	 * tempcategory indexes categoryBeans and tempsmaller indexes smallerBeans.
 	 */
 	private int tempcategory = 0;
 	private int tempsmaller = 0;
 	//业务
 	private RadioButton rb_has_cooperater,rb_no_cooperater;
 	/**
 	 * Row holding the agreement selector; it is shown only while the cooperation radio is checked.
 	 */
 	private LinearLayout previson_spinner_show;
 	/**
 	 * sp_select_agreenment shows the chosen agreement title and opens the agreement selection
 	 * screen when tapped.
 	 */
 	private TextView sp_select_agreenment,previson_spinner_faq;
 	/**图片的gridview **/
 	private GridView grid_pictrue;
 	/**
 	 * gridAdapter displays gridList, the attachment list; an entry's filepath is a file URL, a
 	 * plain absolute path or a server path.
 	 */
 	private SelfDelicacyGridAdapter gridAdapter;
 	private ArrayList<DocumentBean> gridList;
 	private RadioGroup rg_choose_business;
 	
	/**推荐主题是否原创**/	
 	private boolean myorigin = false;
 	/**
 	 * Cleaned title and description from the last commendAdd, reused by the success dialog when
 	 * sharing onward.
 	 */
 	private String titleString;
 	
 	/**是否求助**/
 	private boolean wanthelp = false;
 	/**过滤框**/
 	private String lastValidTitle = "";
 	
 	/**初始化变量**/
 	private int tmpCid;
 	/**暂存地址**/
 	private String tempAddress;
 	/**进度条**/
 	private LinearLayout progressbar;
 	private TextView progressText;
 	
 	
 	/**
 	 * Request code of the file list screen.
 	 */
 	private static final int FORM_FILE = 2002;
 
 
	
 	/**添加成功标志**/
 	private boolean share_success= false;
 	/**
 	 * Cleared together with canSave while an attachment picker is open, so the draft is neither
 	 * saved nor reloaded around that trip; onStart turns both back on.
 	 */
 	private boolean canRestoreStatus = true;
 	
 	private String descString;
 	private boolean canSave = true;
 	/**
 	 * Per-user picture folder; cropped images are saved here and the camera writes temp.jpg here.
 	 */
 	private String parentPath;
	private View view;
	
	 
	
	
	/**用于区分intent返回的是图片还是CooperateBean*/
	private final int REQUEST_COOPERID =16;
	/**
	 * 友盟统计
	 */
	private String mPageName = ShareSelfDelicacyActivity.class.getSimpleName();
	/**
	 * Attachment sub-items collected during a submit; commendAdd runs once this holds one item per
	 * gridList entry.
	 */
	private List<ReSubItem> resubItem = new ArrayList<ReSubItem>();

	/**
	 * Attachments uploaded during this submit, carrying their remote paths; passed to shareToOther
	 * after a cooperation post succeeds.
	 */
	private ArrayList<DocumentBean> fileList = new ArrayList<DocumentBean>();

	// 静态Handler内部类，其持有对外部类对象的弱引用
	private final Handler mHandler = new CustomHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only defers to the superclass; all setup happens in onCreateView.
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause, both under mPageName, so the two
		// calls stay paired per visible period.
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_tab_share_self_catering_edit, null);
		// The order matters. init supplies context and the popup factory that initCategory and
		// initArea use. initBundle creates gridList and gridAdapter before setData binds them.
		// initOther loads arry before collapseAll reaches redirectConfigView, which indexes it.
		// Every load*View lookup precedes anything that touches those views. setProfitExtra runs
		// after redirectConfigView may have cleared hasCooperate through setNoBusiness.
		init();
		requestCooperatation();
		initBundle();
		initCategory();	   
		initArea();
		initOther();
		loadProgress();
		loadTitleView();
		loadCategoryView();
		loadSelectBusinessView();
		loadRecommendTitleView();
		loadMyCommentView();
		loadDetailView();
		loadGridView();
		loadPreferInfoView();
		loadBenefitInfoView();
		loadOtherView();
		collapseAll();
		setData();
		setProfitExtra();
		listenerView();
		clickRequestFcs();
		return view;
	}
	
	/**
	 * 初始化上下文、图片目录和弹窗工厂
	 */
	private void init() {
		// temp.jpg is created up front because both the camera button and the camera crop step
		// target that file.
		context = getActivity();
		application = MainApplication.getInstance();
		parentPath = FileUtils.getInstance(context).getpicture_root_path(MainApplication.getUsername());
		FileUtils.createTmpPictureFile(parentPath,"temp.jpg");
		factory = new PopuWindowFactory();
	}
	/**
	 * 初始化过程
	 */
	private void initBundle() {
		// Reads the launch bundle stored under from_share. tmpCid starts equal to cid and is later
		// narrowed to a subcategory by setTmpCid or the category pickers.
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getBundleExtra("from_share");
		cid = bundle.getInt("cid");
		cooperid = bundle.getInt("cooperid");
		tmpCid = cid;
		myorigin = bundle.getBoolean("orign");
		wanthelp = bundle.getBoolean("wanthelp");
		
		gridList = new ArrayList<DocumentBean>();
		gridAdapter  = new SelfDelicacyGridAdapter(context, gridList);
	 
		// count maps the depth choice to the value sent as recommenddepth: index 0 gives 0, 1
		// gives 1, and 2 gives Integer.MAX_VALUE. It must stay aligned with the entries of arry.
		count=new Integer[]{0,1,Integer.MAX_VALUE};
	}
	private void initOther() {
		// arry holds the depth labels shown in tv_commend_depth. recommendcount indexes both arry
		// and count, so the resource array needs at least three entries.
		arry = getResources().getStringArray(R.array.recommend_count_arry);
		popuWindow = factory.produceWindow(context, arry);
	}

	private void initCategory() {
		// categoryBeans holds the top-level categories. smallerBeans starts empty and is filled
		// later by setDefaultCategory; a null or empty provider result leaves the bigger dropdown
		// without rows.
		categoryBeans = new ArrayList<CategoryBean>();
		smallerBeans = new ArrayList<CategoryBean>(); 
		List<CategoryBean> tmp = CategoryProvider.getInstance(context).getCategoryBiggerListAll();
		if(tmp!=null&&!tmp.isEmpty()){
			categoryBeans.addAll(tmp);
		}
		bigger_pWindow = factory.produceCategoryWindow(context, categoryBeans);
		bigger_pWindow.setCount(2);
	}
	private void initArea() {
		//省
		provice = new ArrayList<RegionBean>();
		city = new ArrayList<RegionBean>();
		district = new ArrayList<RegionBean>();
		//填充线上
		provice.add(new RegionBean(null, 0, "线上(无地址)", 0, 0, "", 0));
		// Index 0 of provice is the online placeholder with region id 0. Every check of
		// tempprovice against 0 relies on it staying first, so real provinces start at index 1.
		List<RegionBean> tmpProvice = RegionProvider.getInstance(context).getProvice();
		if(tmpProvice!=null&&!tmpProvice.isEmpty()){
			provice.addAll(tmpProvice);
		}
		provice_pWindow = factory.produceRegionWindow(context, provice);
		provice_pWindow.setCount(3);
		//广东
		List<RegionBean> tmpCity = RegionProvider.getInstance(context).getCity(440000);
		if(tmpCity!=null&&!tmpCity.isEmpty()){
			city.addAll(tmpCity);
		}
		city_pWindow = factory.produceRegionWindow(context, city);
		city_pWindow.setCount(3);
		//深圳市
		List<RegionBean> tmpDistrict = RegionProvider.getInstance(context).getCity(440300);
		if(tmpDistrict!=null&&!tmpDistrict.isEmpty()){
			district.addAll(tmpDistrict);
		}
		district_pWindow = factory.produceRegionWindow(context, district);
		district_pWindow.setCount(3);
	}
	/**
	 * 加载其他
	 */
	private void loadOtherView() {
		/** view 界面  **/
		otherLinearLayout = (LinearLayout)view.findViewById(R.id.other);
		// The load*View methods only look up views in the inflated layout. They must run before
		// collapseAll, setData and listenerView, which dereference these fields.
		otherIndicator = (ImageView)view.findViewById(R.id.other_title);
		otherParentLinearLayout = (LinearLayout)view.findViewById(R.id.other_show);
		tv_commend_depth = (TextView)view.findViewById(R.id.share_self_commend_depth);
		img_commend_depth_faq= (ImageView)view.findViewById(R.id.share_self_commend_depth_faq);
		cb_isNotify = (CheckBox)view.findViewById(R.id.isnotify);
		img_isNotify_faq=(ImageView)view.findViewById(R.id.isnotify_faq);
		
		otherTimeLinearLayout = (LinearLayout)view.findViewById(R.id.other_time);
		tv_prefer_starttime = (TextView)view.findViewById(R.id.share_self_commend_starttime);
		
		otherAddressLinearLayout = (LinearLayout)view.findViewById(R.id.other_address);
		otherAddressParentLinearLayout = (LinearLayout)view.findViewById(R.id.select_district_linear);
		tv_provice = (TextView)view.findViewById(R.id.area_tv_provice);
		tv_city =(TextView)view.findViewById(R.id.area_tv_city);
		tv_district = (TextView)view.findViewById(R.id.area_tv_district);		
		otherAddressDetailLinearLayout = (LinearLayout)view.findViewById(R.id.share_self_commend_address_linear);
		et_other_address_detail = (EditText)view.findViewById(R.id.share_self_commend_address);
		commendAddBtn = (Button)view.findViewById(R.id.share_self_commend_btn);
	}
	/**
	 * 加载报酬
	 */
	private void loadBenefitInfoView() {
		benifitLinearLayout = (LinearLayout)view.findViewById(R.id.interest);
		benifitIndicator = (ImageView)view.findViewById(R.id.interest_title);
		benifitParentLinearLayout = (LinearLayout)view.findViewById(R.id.interest_show);
		et_benifit_more = (EditText)view.findViewById(R.id.profit_edit);
	}
	/**
	 * 加载优惠信息
	 */
	private void loadPreferInfoView() {
		preferLinearLayout = (LinearLayout)view.findViewById(R.id.discount);
		preferIndicator = (ImageView)view.findViewById(R.id.discount_title);
		preferParentLinearLayout = (LinearLayout)view.findViewById(R.id.discount_show);
		tv_preferInfo = (TextView)view.findViewById(R.id.prefer_desc);
	}
	/**
	 * 加载附件
	 */
	private void loadGridView() {
		img_takephoto = (ImageView)view.findViewById(R.id.takephoto_image);
		img_choose_picture = (ImageView)view.findViewById(R.id.choosepicture_image);
		img_choose_file = (ImageView)view.findViewById(R.id.choosefile_image);
		grid_pictrue = (GridView)view.findViewById(R.id.gridview);
	}
	/**
	 * 加载详细介绍
	 */
	private void loadDetailView() {
		recommendDetailLinearLayout = (LinearLayout)view.findViewById(R.id.instroduce);
		recommendDetailIndicator = (ImageView)view.findViewById(R.id.instroduce_title);
		recommendDetailParentLinearLayout = (LinearLayout)view.findViewById(R.id.instroduce_show);
		et_recommend_detail = (EditText)view.findViewById(R.id.share_self_commend_seller_introduce);
	}
	/**
	 * 加载我的评论
	 */
	private void loadMyCommentView() {
		myCommentLinearLayout = (LinearLayout)view.findViewById(R.id.evaluation);
		myCommentIndicator = (ImageView)view.findViewById(R.id.evaluation_title);
		tv_mycomment_title = (TextView)view.findViewById(R.id.my_comment);
		myCommentParentLinearLayout = (LinearLayout)view.findViewById(R.id.evaluation_show);
		et_mycomment_desc = (EditText)view.findViewById(R.id.share_self_commend_desc);
	}
	/**
	 * 加载标题
	 */
	private void loadRecommendTitleView() {
		recommendTitleLinearLayout = (LinearLayout)view.findViewById(R.id.theme);
		tv_recommend_title  = (TextView)view.findViewById(R.id.share_name_title);
		recommendTitleIndicator = (ImageView)view.findViewById(R.id.theme_title);
		recommendTitleParentLinearLayout = (LinearLayout)view.findViewById(R.id.theme_show);
		et_recommendTitle = (EditText)view.findViewById(R.id.share_self_title);
		tv_remain_count = (TextView)view.findViewById(R.id.share_self_title_toast);
	}
	/**
	 * 加载业务选择
	 */
	private void loadSelectBusinessView() {
		chooseBusinessLinearLayout = (LinearLayout)view.findViewById(R.id.chose_business);
		chooseBusinessIndicator = (ImageView)view.findViewById(R.id.chose_title);
		chooseBusinessParentLinearLayout = (LinearLayout)view.findViewById(R.id.chose_business_show);
		rg_choose_business = (RadioGroup)view.findViewById(R.id.share_cooperater_group);
		rb_has_cooperater = (RadioButton)view.findViewById(R.id.share_cooperater_has);
		rb_no_cooperater = (RadioButton)view.findViewById(R.id.share_cooperater_no);
		previson_spinner_show = (LinearLayout)view.findViewById(R.id.previson_spinner_show);
		sp_select_agreenment = (TextView)view.findViewById(R.id.previson_spinner);
		previson_spinner_faq = (TextView)view.findViewById(R.id.previson_spinner_faq);
	}
	/**
	 * 加载分享类别
	 */
	private void loadCategoryView() {
		chooseCategoryLinearLayout = (LinearLayout)view.findViewById(R.id.chose_class);
		chooseCategoryIndicator = (ImageView)view.findViewById(R.id.class_title);
		chooseCategoryParentLinearLayout = (LinearLayout)view.findViewById(R.id.chose_class_show);
		tv_category_bigger = (TextView)view.findViewById(R.id.category_tv_bigger);
		tv_category_smaller= (TextView)view.findViewById(R.id.category_tv_smaller);
	}
	/**
	 * 加载进度条
	 */
	private void loadProgress() {
		progressbar = (LinearLayout)view.findViewById(R.id.progressbar);
		// progressText is looked up inside progressbar, so that text view must be a child of the
		// progress layout.
		progressText = (TextView) progressbar.findViewById(R.id.progressbar_pt);
	}
	/**
	 * 加载标题提醒
	 */
	private void loadTitleView() {
		orign_toast = (TextView)view.findViewById(R.id.orign_toast);
	}
	
	
	private void setData() {
		// setDefaultCategory must run before any category dropdown is used, because it creates
		// smaller_pWindow.
		setDefaultCategory(cid);
		setDefaultArea();
    	grid_pictrue.setAdapter(gridAdapter);
    	//设置合作器
    	if(cooperid!=0){
    		CooperateBean tmp = CooperateProvider.getInstance(context).getCooperateByCooperid(cooperid);
        	if(tmp!=null){
        		currentCooperBean = tmp;
        	}
    	}
    	updatePreferAndCooperInfo(currentCooperBean);
	}
	/**
	 * gridView元素转换为Json存入数据库中
	 * @return
	 */
	private String parseList2Json() {
		// Serialises gridList for the draft as one object per attachment. Each object carries its
		// list position, an empty filesize and a localpath copied from filepath.
		// parserGridPictureList reads back every key except localpath. A put that fails drops only
		// that entry.
		JSONArray array = new JSONArray();
		for(int i=0;i<gridList.size();i++){
			JSONObject object = new JSONObject();
			try {
				object.put("filepath", gridList.get(i).getFilepath());
				object.put("filename", gridList.get(i).getFilename());
				object.put("filetype", gridList.get(i).getType());
				object.put("filesize", "");
				object.put("position", i);
				object.put("localpath", gridList.get(i).getFilepath());
				array.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return array.toString();
	}
	private void parserGridPictureList(String jsonFile){
		// Skips empty input and the literal "0". &quot; entities are turned into quotes before
		// parsing, so escaped JSON also parses.
		if (!StrUtil.isEmpty(jsonFile)&&!jsonFile.equals("0")) {
			try {
				JSONArray array = new JSONArray(jsonFile.replace("&quot;", "\""));
				// The current list is cleared only when the new array has entries, so an empty
				// array keeps the attachments already shown.
				if(array.length()>0){
					gridList.clear();
				}
				for(int i=0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					DocumentBean bean = new DocumentBean();
					bean.setFilename(object.getString("filename"));
					bean.setFilepath(StrUtil.formatFileUrl(object.getString("filepath")));
					bean.setFilesize(object.getString("filesize"));
					bean.setIndex(object.getInt("position"));
					bean.setType(object.getString("filetype"));
					for(int k=0;k<gridList.size();k++){
						if(gridList.get(k).getFilepath().equalsIgnoreCase(bean.getFilepath())){
							break;
						}
					}
					gridList.add(bean);
				}
				// Sorting by the saved position restores the order the entries had when they were
				// serialised; positions 2, 0, 1 come back as 0, 1, 2.
				Collections.sort(gridList, new Comparator<DocumentBean>() {

					@Override
					public int compare(DocumentBean arg0, DocumentBean arg1) {
						return arg0.getIndex().compareTo(arg1.getIndex());
					}
				});
				gridAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**点击请求焦点**/
	private void clickRequestFcs() {
		
		// clearFocus makes the text fields unfocusable. These listeners make a tapped field
		// focusable again and give it focus, since an unfocusable EditText cannot take typing.
		et_recommendTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFcs(et_recommendTitle);
			}
		});
		et_mycomment_desc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFcs(et_mycomment_desc);
			}
		});
		et_recommend_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFcs(et_recommend_detail);
			}
		});
		et_other_address_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFcs(et_other_address_detail);
			}
		});
		et_benifit_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFcs(et_benifit_more);
			}
		});
	}
	
	/**
	 * 获取焦点
	 * 
	 * @param et
	 *            点击获取焦点的输入框
	 */
	private void getFcs(EditText et) {
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
	}

	/**
	 * 失去焦点
	 */
	private void lostFcs(EditText et) {
		et.setFocusable(false);
		et.setFocusableInTouchMode(false);
		et.clearFocus();
	}
	/**
	 * 清楚所有的焦点
	 */
	private void clearFocus(EditText et2) {
		// Removes focus from all five text fields, then gives it to et2 when one is passed; null
		// leaves none focused. The section toggles use this so that only the field of the section
		// being opened takes input.
		lostFcs(et_recommendTitle);
		lostFcs(et_mycomment_desc);
		lostFcs(et_recommend_detail);
		lostFcs(et_other_address_detail);
		lostFcs(et_benifit_more);
		if(et2!=null){
			getFcs(et2);
		}
		
	}
	
	/**
	 * 设置默认地址
	 */
	private void setDefaultArea() {
		// Shows the online placeholder in all three address views and hides city and district,
		// matching the state that tempprovice 0 stands for.
		tv_provice.setText("线上(无地址)");
		tv_district.setText("线上(无地址)");
 		tv_district.setVisibility(View.INVISIBLE);
 		tv_city.setText("线上(无地址)");
 		tv_city.setVisibility(View.INVISIBLE);
	}
	/**
	 * 设置默认分类
	 */
	private void setDefaultCategory(int cid) {
		// Finds the position of cid among the top-level categories so the bigger dropdown opens on
		// it. If cid is not a top-level id, tempcategory and the label keep their values.
		for(int i=0;i<categoryBeans.size();i++){
			if(cid==categoryBeans.get(i).getCid()){
				tempcategory = i;
				tv_category_bigger.setText(categoryBeans.get(i).getName());
				break;
			}
		}
		setTmpCid(cid);
		// The smaller dropdown is built only after setTmpCid has filled smallerBeans.
		smaller_pWindow  =factory.produceCategoryWindow(context, smallerBeans);	
		smaller_pWindow.setCount(2);
		// The smaller dropdown opens on the last subcategory: with 4 entries tempsmaller becomes
		// 3, and with one or none it is 0.
		if(smallerBeans.size()>1){
			tempsmaller = smallerBeans.size()-1;
		}else {
			tempsmaller = 0;
		}
		
	}
	private int change2BiggerCategory(int cid) {
 		// Keeps the millions part of a category id, which gives its top-level category. For
 		// 11002003, integer division by 1000000 gives 11, and multiplying back gives 11000000.
 		return (cid/1000000)*1000000;
	}
	private void addDefaultSmallCategory(int cid) {
		// Rebuilds smallerBeans and its dropdown for the top-level category of cid, so a
		// subcategory id works too. An empty result keeps the old list and dropdown.
		List<CategoryBean> temp = CategoryProvider.getInstance(context).
				getCategorySmallListAll(change2BiggerCategory(cid));
 		if(temp!=null&&!temp.isEmpty()){
			smallerBeans.clear();
			smallerBeans.addAll(temp);
 		  	smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
 			smaller_pWindow.setCount(2);
		}		
	}
	private void addDefaultCity(int region_id) {
		// Used on restore to repopulate city for the saved province; an empty result keeps the
		// previous cities.
		List<RegionBean> temp = RegionProvider.getInstance(context).getCity(region_id);
 		if(temp!=null&&!temp.isEmpty()){
			city.clear();
			city.addAll(temp);
 		  	city_pWindow = factory.produceRegionWindow(context, city);
		}
	}
	private void addDefaultDistrict(int region_id) {
		// Same as addDefaultCity for the district level under a city; an empty result keeps the
		// previous districts.
		List<RegionBean> temp = RegionProvider.getInstance(context).getDistrict(region_id);
 		if(temp!=null&&!temp.isEmpty()){
			district.clear();
			district.addAll(temp);
 		  	district_pWindow = factory.produceRegionWindow(context, district);
		}
	}
	
	
	
	/**
	 * 设置默认分类
	 * @param cid
	 */
	private void setTmpCid(int cid) {
		// Appends rather than replaces, so callers clear smallerBeans first when the list must be
		// fresh. The first subcategory named 其他 or 其它 becomes tmpCid; if none matches, tmpCid
		// keeps its value.
		List<CategoryBean> temp = CategoryProvider.getInstance(context).getCategorySmallListAll(cid);
		if(temp!=null&& !temp.isEmpty()){
			for(int i=0;i<temp.size();i++){
				if(temp.get(i).getName().equals("其他")||temp.get(i).getName().equals("其它")){
					tmpCid = temp.get(i).getCid();
					break;
				}
			}
 			smallerBeans.addAll(temp);
		}
	}
	/**
	 * 恢复状态
	 */
	public void restoreStatus()throws Exception {
	  // Reloads the draft that storeStatus saved under String.valueOf(cid). It does nothing while
	  // canRestoreStatus is false. A draft that fails to parse is logged and abandoned partway,
	  // leaving whatever fields were already set.
	  if(canRestoreStatus){
		  lastDataSave = LastDataProvider.getInsatance(context).getLastDataBeanByCode(String.valueOf(cid));
			if(lastDataSave!=null){
				try {
					JSONObject restoreJson = new JSONObject(lastDataSave.getData());
					LogUtils.e("恢复状态-- "+restoreJson.toString());
					//设置
					if(benifitLinearLayout.getVisibility()!=View.VISIBLE){
						benifitParentLinearLayout.setVisibility(View.GONE);
						benifitIndicator.setBackgroundResource(R.drawable.show_up);
					}
					commendid = StrUtil.dealJson2Int(restoreJson, "commendid");
					//分类相关
					tmpCid = StrUtil.dealJson2Int(restoreJson, "tmpcid");
					tempsmaller = StrUtil.dealJson2Int(restoreJson, "smallposition");
					tempcategory = StrUtil.dealJson2Int(restoreJson, "biggerposition");
					// tmpCid may be a subcategory id; addDefaultSmallCategory reduces it to its
					// top-level category to reload the subcategory list.
					addDefaultSmallCategory(tmpCid);
					if(!StrUtil.isEmpty(StrUtil.dealJson(restoreJson, "biggercidname"))){
						tv_category_bigger.setText(StrUtil.dealJson(restoreJson, "biggercidname")); 
					}
					if(!StrUtil.isEmpty(StrUtil.dealJson(restoreJson, "smallname"))){
						tv_category_smaller.setText(StrUtil.dealJson(restoreJson, "smallname"));
					}
					hasCooperate = StrUtil.dealJson2Boolean(restoreJson, "hasCooperate");
					// A cooperid from the launch bundle forces the cooperation branch even when
					// the draft recorded none.
					if(cooperid!=0){
						hasCooperate = true;
					}
					//分享类型
					if(hasCooperate){
						rb_has_cooperater.setChecked(true);
						rb_no_cooperater.setChecked(false);
						preferLinearLayout.setVisibility(View.VISIBLE);
						et_other_address_detail.setText(tempAddress);
						et_other_address_detail.setHint("");
						et_other_address_detail.setEnabled(false);
						otherAddressParentLinearLayout.setVisibility(View.GONE);
						// cooperid is then replaced by the draft value. A draft value of 0 leaves
						// currentCooperBean as it was before the restore.
						cooperid = StrUtil.dealJson2Int(restoreJson, "cooperid");
						if(StrUtil.dealJson2Int(restoreJson, "cooperid")!=0){
							CooperateBean tmp = CooperateProvider.getInstance(context).
									getCooperateByCooperid(cooperid);
							if(tmp!=null){
								currentCooperBean = tmp;
							}
						} 
						updatePreferAndCooperInfo(currentCooperBean);
					}else{
						rb_has_cooperater.setChecked(false);
						rb_no_cooperater.setChecked(true);
						preferLinearLayout.setVisibility(View.GONE);
						preferParentLinearLayout.setVisibility(View.GONE);
						preferIndicator.setBackgroundResource(R.drawable.show_up);
						et_other_address_detail.setText(StrUtil.dealJson(restoreJson, "share_self_commend_address"));
						et_other_address_detail.setEnabled(true);
						et_other_address_detail.setHint("请输入详细地址");
						otherAddressParentLinearLayout.setVisibility(View.VISIBLE);	
						otherAddressDetailLinearLayout.setVisibility(View.VISIBLE);	
						
					}
					//GridView数据恢复
					parserGridPictureList(StrUtil.dealJson(restoreJson, "gridlist"));
					//地址
					tempregionid = StrUtil.dealJson2Int(restoreJson, "tempregionid");
					tempprovice = StrUtil.dealJson2Int(restoreJson, "tempprovice");
					if(tempprovice==0){
						setDefaultArea();	
					}else{
						tempcity  =  StrUtil.dealJson2Int(restoreJson, "tempcity");
						tempdistrict =  StrUtil.dealJson2Int(restoreJson, "tempdistrict");
						addDefaultCity(provice.get(tempprovice).getRegion_id());
						if(tempcity<city.size()){
							addDefaultDistrict(city.get(tempcity).getRegion_id());
						}else{
							tempcity = 0;
						}
						tv_provice.setText(StrUtil.dealJson(restoreJson, "tempprovicename"));
						tv_city.setText(StrUtil.dealJson(restoreJson, "tempcityname"));
						tv_district.setText(StrUtil.dealJson(restoreJson, "tempdistrictname"));
						et_other_address_detail.setText(StrUtil.dealJson(restoreJson, "detailaddress"));
					}
					//设置控制变量
					et_recommendTitle.setText(StrUtil.dealJson(restoreJson, "share_self_title"));
					et_mycomment_desc.setText(StrUtil.dealJson(restoreJson, "share_self_commend_desc"));
					et_recommend_detail.setText(StrUtil.dealJson(restoreJson, "share_self_commend_seller_introduce"));
					cb_isNotify.setChecked(StrUtil.dealJson2Boolean(restoreJson, "isnotify"));
					// The restored recommendcount directly indexes arry here and count in
					// commendAdd, so it has to be 0 to 2.
					recommendcount = StrUtil.dealJson2Int(restoreJson, "recommendcount");
					tv_commend_depth.setText(arry[recommendcount]);	
					
					// tempAddress is taken from the saved address text only after the branches
					// above; the cooperation branch used the value it held before.
					tempAddress = StrUtil.dealJson(restoreJson, "share_self_commend_address");
					
					et_benifit_more.setText(StrUtil.dealJson(restoreJson, "profit_edit"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	  }
	}
	/**
	 * 暂存状态
	 */
	public void storeStatus()throws Exception {
		// Writes nothing while canSave is false or after a successful share, so a published post
		// leaves no draft behind. The insert is keyed by String.valueOf(cid), the same key that
		// restoreStatus reads and handleMessage case 1 deletes.
		if(canSave&&!share_success){
			JSONObject storeJson = new JSONObject();
			try {
				//标题页面
				storeJson.put("share_self_title", et_recommendTitle.getText().toString()); 
				storeJson.put("share_self_commend_desc", et_mycomment_desc.getText().toString());
				storeJson.put("profit_edit", et_benifit_more.getText().toString());
				storeJson.put("share_self_commend_seller_introduce", et_recommend_detail.getText().toString());
				//地址业务页面
				storeJson.put("share_self_commend_address", et_other_address_detail.getText().toString());
				storeJson.put("isnotify", cb_isNotify.isChecked());
				storeJson.put("recommendcount", recommendcount);
				//灵魂属性
				storeJson.put("commendid", commendid);//恢复时 默认为0
				storeJson.put("tmpcid", tmpCid);
				storeJson.put("smallname", tv_category_smaller.getText().toString());
				storeJson.put("smallposition", tempsmaller);
				storeJson.put("biggerposition", tempcategory);
				
				storeJson.put("biggercidname", tv_category_bigger.getText().toString());
				
				// cooperid comes from the chosen record rather than the field. A draft with no
				// record stores 0, and restoring it leaves currentCooperBean untouched.
				if(currentCooperBean!=null){
					storeJson.put("cooperid", currentCooperBean.getCooperid());
				}else{
					storeJson.put("cooperid", 0);
				}
				LogUtils.e("保存状态-- "+storeJson.toString()); 
				storeJson.put("hasCooperate", hasCooperate);
				//地址
				storeJson.put("tempregionid", tempregionid);//最小的地区ID
				storeJson.put("tempprovicename", tv_provice.getText().toString());
				storeJson.put("tempprovice", tempprovice);
				storeJson.put("tempcityname", tv_city.getText().toString());
				storeJson.put("tempcity", tempcity);
				storeJson.put("tempdistrictname", tv_district.getText().toString());
				storeJson.put("tempdistrict", tempdistrict);
				storeJson.put("detailaddress", et_other_address_detail.getText().toString()); 
				
				// The attachment list is nested as a JSON string value; parserGridPictureList
				// parses it back on restore.
				storeJson.put("gridlist", parseList2Json());
 				 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(storeJson!=null&&!StrUtil.isEmpty(storeJson.toString())&&!share_success){
				LastDataBean bean = new LastDataBean();
				bean.setCode(String.valueOf(cid));
				bean.setData(storeJson.toString());
				LastDataProvider.getInsatance(context).insert(bean);
			}
		}
	}
	 

	@Override
	public void onStart() {
		// Tries the restore first and only then turns both flags back on, so a restore skipped
		// after returning from a picker is skipped only once.
		super.onStart();
		try {
			restoreStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		canSave = true;
		canRestoreStatus = true;
	}

	@Override
	public void onSaveInstanceState (Bundle outState){
		// The draft goes to the local provider rather than to outState; nothing is put in the
		// bundle.
		super.onSaveInstanceState(outState);
		try {
			storeStatus();
		} catch (Exception e) {
 			 e.printStackTrace();
		}
	}
	
 	/**
 	 * 收起所有
 	 */
	private void collapseAll() {
 			// Collapses every section, then lets redirectConfigView adjust labels and visibility
 			// for the category; onCreateView calls it once.
 			otherParentLinearLayout.setVisibility(View.GONE);
 			otherIndicator.setBackgroundResource(R.drawable.show_up);
 			recommendTitleParentLinearLayout.setVisibility(View.GONE);
 			recommendTitleIndicator.setBackgroundResource(R.drawable.show_up);
 			myCommentParentLinearLayout.setVisibility(View.GONE);
 			myCommentIndicator.setBackgroundResource(R.drawable.show_up);
 			recommendDetailParentLinearLayout.setVisibility(View.GONE);
 			recommendDetailIndicator.setBackgroundResource(R.drawable.show_up);
 			preferParentLinearLayout.setVisibility(View.GONE);
 			preferIndicator.setBackgroundResource(R.drawable.show_up);
 			chooseCategoryParentLinearLayout.setVisibility(View.GONE);
 			chooseCategoryIndicator.setBackgroundResource(R.drawable.show_up);
 			benifitParentLinearLayout.setVisibility(View.GONE);
 			benifitIndicator.setBackgroundResource(R.drawable.show_up);
 			chooseBusinessIndicator.setBackgroundResource(R.drawable.show_up);
 			chooseBusinessParentLinearLayout.setVisibility(View.GONE);
 			otherAddressParentLinearLayout.setVisibility(View.GONE);
 			redirectConfigView(cid);
	} 
	private void bussinessCollapse() {
 			// Like collapseAll but leaves the category and business sections open, so the radio
 			// group that triggered it stays visible, and does not rerun redirectConfigView.
 			recommendTitleParentLinearLayout.setVisibility(View.GONE);
 			recommendTitleIndicator.setBackgroundResource(R.drawable.show_up);
 			myCommentParentLinearLayout.setVisibility(View.GONE);
 			myCommentIndicator.setBackgroundResource(R.drawable.show_up);
 			recommendDetailParentLinearLayout.setVisibility(View.GONE);
 			recommendDetailIndicator.setBackgroundResource(R.drawable.show_up);
 			preferParentLinearLayout.setVisibility(View.GONE);
 			preferIndicator.setBackgroundResource(R.drawable.show_up);
 			otherParentLinearLayout.setVisibility(View.GONE);
 			otherIndicator.setBackgroundResource(R.drawable.show_up);
 			benifitParentLinearLayout.setVisibility(View.GONE);
 			benifitIndicator.setBackgroundResource(R.drawable.show_up);
 			otherAddressParentLinearLayout.setVisibility(View.GONE);
 	}
	

	private void setNoBusiness(){
		// Puts the form in the no-cooperation state used by top-level categories 7000000 and
		// above. The address becomes editable with a hint, address and benefit text are cleared,
		// and the agreement row is hidden.
		preferLinearLayout.setVisibility(View.GONE);
		rb_has_cooperater.setChecked(false);
		rb_no_cooperater.setChecked(true);
		previson_spinner_show.setVisibility(View.GONE);
		et_other_address_detail.setText("");
		et_benifit_more.setText("");
		hasCooperate = false;
		et_other_address_detail.setEnabled(true);
		et_other_address_detail.setHint("请输入详细地址");
		otherAddressParentLinearLayout.setVisibility(View.VISIBLE);	
	}
	 
	
	
	
	private void redirectConfigView(int cid) {
		// Adapts labels and sections to the top-level category of cid. The depth label starts at
		// arry[2]; 7000000, 10000000 and 12000000 lower it to index 1. 1000000 to 6000000 keep
		// cooperation available, 7000000 to 12000000 call setNoBusiness, and other ids change only
		// the depth label and detail row.
		tv_commend_depth.setText(arry[2]);
 		otherAddressDetailLinearLayout.setVisibility(View.GONE);
		switch (change2BiggerCategory(cid)) {
		case 1000000:
		case 2000000:
		case 3000000:
		case 4000000:
		case 5000000:
		case 6000000:
			tv_mycomment_title.setText( "我的评论");
			break;
		case 7000000:
			setNoBusiness();
			tv_mycomment_title.setText( "我的评论");
			recommendcount = 1;
			tv_commend_depth.setText(arry[recommendcount]);
			break;
		case 8000000:
			setNoBusiness();
			tv_mycomment_title.setText( "我的评论");
			break;
		case 9000000:
			setNoBusiness();
			tv_mycomment_title.setText( "我的评论");
			break;
		case 10000000:
			setNoBusiness();
			otherTimeLinearLayout.setVisibility(View.GONE);
			tv_mycomment_title.setText( "我的评论");
			recommendcount = 1;
			tv_commend_depth.setText(arry[recommendcount]);
			break;
		case 11000000:
			setNoBusiness();
			benifitLinearLayout.setVisibility(View.GONE);
			otherAddressLinearLayout.setVisibility(View.GONE);
			otherTimeLinearLayout.setVisibility(View.GONE);
			// With myorigin the business chooser is hidden, the comment is relabelled as a self
			// review, and the top-level category is locked.
			if(myorigin){
				orign_toast.setVisibility(View.VISIBLE);
				chooseBusinessLinearLayout.setVisibility(View.GONE);
				chooseBusinessIndicator.setBackgroundResource(R.drawable.show_up);
 				tv_mycomment_title.setText( "我的自评");
 				et_mycomment_desc.setHint(getString(R.string.share_my_comment_hint));
 				tv_category_bigger.setEnabled(false);;//不需要重新选择分类了
 			}else {
				orign_toast.setVisibility(View.GONE);
				tv_mycomment_title.setText( "我的评论");
			}
			break;
		case 12000000:
			setNoBusiness();
			chooseBusinessLinearLayout.setVisibility(View.GONE);
			chooseBusinessIndicator.setBackgroundResource(R.drawable.show_up);
			tv_mycomment_title.setText( "我的自述");
			// wanthelp relabels the title as a help request and hides the category chooser, so
			// tmpCid keeps the value derived from the bundle.
			if(wanthelp){
				//我要求助
				tv_recommend_title.setText("求助主题");
				et_recommendTitle.setHint("请输入求助主题");
				chooseCategoryLinearLayout.setVisibility(View.GONE);
				chooseCategoryIndicator.setBackgroundResource(R.drawable.show_up);
			}else {
				//分享自评
				tv_recommend_title.setText("分享主题");
				et_recommendTitle.setHint("请输入分享主题");
			}
			et_mycomment_desc.setHint(getString(R.string.share_my_comment_hint));
			recommendcount = 1;
			tv_commend_depth.setText(arry[recommendcount]);
			break;
		default:
			break;
		}
	}
	/**
	 * 合作者选择情况下显示报酬
	 */
	private void setProfitExtra() {
		// Runs after redirectConfigView and after every cooperation radio change; the benefit
		// section shows only while hasCooperate is true.
		if(hasCooperate){
			benifitLinearLayout.setVisibility(View.VISIBLE);
			benifitParentLinearLayout.setVisibility(View.VISIBLE);
		}else{
			et_benifit_more.setVisibility(View.GONE);
			benifitLinearLayout.setVisibility(View.GONE);
			benifitParentLinearLayout.setVisibility(View.GONE);
		}
	}
	 
	private void listenerView() {
		img_takephoto .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// At most three attachments: once gridList holds 3 entries, the camera, gallery
				// and file buttons only show a toast. Both draft flags are cleared before leaving.
				if(gridList.size()<3){
					canSave = false;
					canRestoreStatus = false;
					// The camera writes to temp.jpg in the picture folder; onActivityResult for
					// REQUEST_CAMERA then crops that same file.
					final Uri imageUri = Uri.fromFile(new File(FileUtils.getInstance(context).getpicture_root_path(MainApplication.getUsername()), "temp.jpg"));
					Crop.takeImage(getActivity(),imageUri); 
				}else{
					Toast.makeText(context, "最多只能添加三份附件！",	Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		img_choose_picture .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(gridList.size()<3){
					canSave = false;
					canRestoreStatus = false;
					Crop.pickImage(getActivity());
				}else{
					Toast.makeText(context, "最多只能添加三份附件！",	Toast.LENGTH_SHORT).show();
				}
			}
		});
		img_choose_file .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(gridList.size()<3){
					canSave = false;
					canRestoreStatus = false;
					Intent intent = new Intent(context, FileListActivity.class);
					startActivityForResult(intent, FORM_FILE);
				}else{
					Toast.makeText(context, "最多只能添加三份附件！",	Toast.LENGTH_SHORT).show();
				}
			}
		});
		commendAddBtn.setOnClickListener(new OnClickListener() {
 			@Override
			public void onClick(View arg0) {	
				// The checks run in order and stop at the first failure: an empty trimmed title,
				// no network, an unauthenticated XMPP connection, then a cooperation post whose
				// record is missing or has a cooperid or preferid of 0.
				if (et_recommendTitle.getText().toString().trim().equals("")) {
					Toast.makeText(context, "分享主题不能为空", Toast.LENGTH_LONG).show();
				} else if(!NetWorkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, "网络断开连接,请重试!", Toast.LENGTH_LONG).show();
				}else if(!XmppConnectionManager.getConnection(context).isAuthenticated()){
					Toast.makeText(context, "连接服务器失败,请重试!", Toast.LENGTH_LONG).show();
				}else if(hasCooperate&&(currentCooperBean == null ||currentCooperBean.getCooperid().equals(0) || currentCooperBean.getPreferid().equals(0))){
					Toast.makeText(getActivity(), "在选择了合作商家的情况下，必须选择合作协议号",Toast.LENGTH_LONG).show();
				}
				else{
					// A nonzero commendid means the draft edits an existing post, and commendAdd
					// sends that id. Cancelling the confirm discards the draft and closes the
					// screen without sending.
					if(commendid!=0){
						CustomDialogFactory.create(context).showConfirm("发布并删除原信息？", new CustomDialog.listener() {
							
							@Override
							public void confirm(View arg0) {
								send2Server();
							}
						}, new CustomDialog.listener1() {
							
							@Override
							public void cancel(View arg0) {
								LastDataProvider.getInsatance(context).delete(String.valueOf(cid)); 
								getActivity().finish();
							}

						});
					}else{
						send2Server();
					}
				}
			}

				// resubItem is emptied before the sub-items are rebuilt. With attachments,
				// commendAdd is reached later through handleMessage case 4; without them it is
				// called at once with the empty list and sends no sub-items.
				private void send2Server() {
						Toast.makeText(context, "请勿断开网络，正在提交数据!", Toast.LENGTH_SHORT).show();
						if(resubItem!=null&&resubItem.size()!=0){
		  					resubItem.clear();
		  				}
						if(gridList!=null&&gridList.size()!=0){
 							progressbar.setVisibility(View.VISIBLE);	
							progressText.setText("正在上传附件...");
							uploadFile(application.getUserid(),gridList );
						}else{
 							progressbar.setVisibility(View.VISIBLE);	
		  					commendAdd(resubItem);
						}
			
			}
		});
		img_commend_depth_faq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastDialogFactory.showToastDialog(context, R.string.share_self_commend_depth_faq);
			}
		});
		
		img_isNotify_faq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastDialogFactory.showToastDialog(context, R.string.isnotify_faq);
			}
		});
		previson_spinner_faq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastDialogFactory.showToastDialog(context, R.string.previson_spinner_faq);
			}
		});
		et_recommendTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String title = et_recommendTitle.getText().toString();
				// A negative remaining count reverts to the last accepted title held in lastValidTitle. The
				// revert fires this watcher again with accepted text.
				if(StrUtil.remainCount(title)>=0){
				  tv_remain_count.setText(""+StrUtil.remainCount(title));
				  lastValidTitle = title;
				}else {
					et_recommendTitle.setText(lastValidTitle);
				}
			}
		});
		
		
		chooseCategoryLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFocus(null);
 				// Each header toggles its section and swaps the indicator between show_up
 				// (collapsed) and show_down (expanded). Headers that own a text field hand focus
 				// to it only when opening.
 				if (chooseCategoryParentLinearLayout.getVisibility() == View.VISIBLE) {
					chooseCategoryParentLinearLayout.setVisibility(View.GONE);
					chooseCategoryIndicator.setBackgroundResource(R.drawable.show_up);
				}else{
 					chooseCategoryParentLinearLayout.setVisibility(View.VISIBLE);
					chooseCategoryIndicator.setBackgroundResource(R.drawable.show_down);
				}
			}
		});
		
		recommendTitleLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recommendTitleParentLinearLayout.getVisibility() == View.VISIBLE) {
					recommendTitleParentLinearLayout.setVisibility(View.GONE);
					recommendTitleIndicator.setBackgroundResource(R.drawable.show_up);
				}else{
					clearFocus(et_recommendTitle);
					recommendTitleParentLinearLayout.setVisibility(View.VISIBLE);
					recommendTitleIndicator.setBackgroundResource(R.drawable.show_down);
				}
			}
		});
		
		myCommentLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myCommentParentLinearLayout.getVisibility() == View.VISIBLE) {
					myCommentParentLinearLayout.setVisibility(View.GONE);
					myCommentIndicator.setBackgroundResource(R.drawable.show_up);
				}else{
					clearFocus(et_mycomment_desc);
					myCommentParentLinearLayout.setVisibility(View.VISIBLE);
					myCommentIndicator.setBackgroundResource(R.drawable.show_down);
				}
			}
		});
		
		chooseBusinessLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFocus(null);
				if (chooseBusinessParentLinearLayout.getVisibility() == View.VISIBLE) {
					chooseBusinessParentLinearLayout.setVisibility(View.GONE);
					chooseBusinessIndicator.setBackgroundResource(R.drawable.show_up);
				}else{
 					chooseBusinessParentLinearLayout.setVisibility(View.VISIBLE);
					chooseBusinessIndicator.setBackgroundResource(R.drawable.show_down);
					// On opening, the agreement row shows only when the cooperation radio is
					// checked.
					if(rb_has_cooperater.isChecked()){
						previson_spinner_show.setVisibility(View.VISIBLE);
					}else {
						previson_spinner_show.setVisibility(View.GONE);
					}
					preferLinearLayout.setVisibility(View.VISIBLE);
				}
				//分享状态 -线上还是线下
 				if(hasCooperate){
 					preferLinearLayout.setVisibility(View.VISIBLE);
					et_other_address_detail.setText(tempAddress);
 					et_other_address_detail.setEnabled(false);
 					et_other_address_detail.setHint("");
 					otherAddressParentLinearLayout.setVisibility(View.GONE);	
 				}else {
 					preferLinearLayout.setVisibility(View.GONE);
 					preferParentLinearLayout.setVisibility(View.GONE);
 					preferIndicator.setBackgroundResource(R.drawable.show_up);
					et_other_address_detail.setText("");
 					et_other_address_detail.setEnabled(true);
 					et_other_address_detail.setHint("请输入详细地址");
 					otherAddressParentLinearLayout.setVisibility(View.VISIBLE);
				}
 			}
		});
		sp_select_agreenment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
 				// The current cooperid, or 0, is passed to the selection screen. The chosen record
 				// returns under REQUEST_COOPERID and is read in the default branch of
 				// onActivityResult.
 				Intent intent = new Intent(context, ShareSelfDelicacySelectCooperActivity.class);
				if(currentCooperBean!=null){
					intent.putExtra("cooperid", currentCooperBean.getCooperid().intValue());
				}else {
					intent.putExtra("cooperid", 0);
				}
 				startActivityForResult(intent, REQUEST_COOPERID);
			};
		});
		rg_choose_business.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching mode in either direction empties gridList and collapses the sections
				// below it through bussinessCollapse. The no branch also clears the benefit,
				// detail and address text.
				switch (checkedId) {
				case R.id.share_cooperater_has:
					previson_spinner_show.setVisibility(View.VISIBLE);
					preferLinearLayout.setVisibility(View.VISIBLE);
					// With cooperation, the address is the preferential record's address held in
					// tempAddress and cannot be edited.
					et_other_address_detail.setText(tempAddress);
 					benifitLinearLayout.setVisibility(View.VISIBLE);
					hasCooperate = true;
					//隐藏地址选择
					et_other_address_detail.setEnabled(false);
					et_other_address_detail.setHint("");
					chooseBusinessParentLinearLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.share_cooperater_no:
					previson_spinner_show.setVisibility(View.GONE);
					preferLinearLayout.setVisibility(View.GONE);
					et_other_address_detail.setText("");
					et_benifit_more.setText("");
					et_recommend_detail.setText("");
					hasCooperate = false;
					et_other_address_detail.setEnabled(true);
					et_other_address_detail.setHint("请输入详细地址");
					//隐藏報酬
					benifitLinearLayout.setVisibility(View.GONE);
					benifitParentLinearLayout.setVisibility(View.GONE);
					
					break;					
				default:
					break;
				}
				setProfitExtra();
				if(gridList!=null){
					gridList.clear();
				}
				if (gridAdapter!=null) {
					gridAdapter.notifyDataSetChanged();
				}
				bussinessCollapse();
			}
		});
		
		
		recommendDetailLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recommendDetailParentLinearLayout.getVisibility() == View.VISIBLE) {
					recommendDetailParentLinearLayout.setVisibility(View.GONE);
					recommendDetailIndicator.setBackgroundResource(R.drawable.show_up);
				}else{
					clearFocus(et_recommend_detail);
					recommendDetailParentLinearLayout.setVisibility(View.VISIBLE);
					recommendDetailIndicator.setBackgroundResource(R.drawable.show_down);
				}
			}
		});
		
		preferLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFocus(null);
				if (preferParentLinearLayout.getVisibility() == View.VISIBLE) {
					preferParentLinearLayout.setVisibility(View.GONE);
					preferIndicator.setBackgroundResource(R.drawable.show_up);
				}else{
					preferParentLinearLayout.setVisibility(View.VISIBLE);
					preferIndicator.setBackgroundResource(R.drawable.show_down);
				}
			}
		});
		benifitLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (benifitParentLinearLayout.getVisibility() == View.VISIBLE) {
					benifitParentLinearLayout.setVisibility(View.GONE);
					benifitIndicator.setBackgroundResource(R.drawable.show_up);
				}else{					
					benifitParentLinearLayout.setVisibility(View.VISIBLE);
					benifitIndicator.setBackgroundResource(R.drawable.show_down);
				} 
				// With cooperation, the benefit text comes from the agreement and is shown
				// read-only. Without it the field stays hidden even when the section opens.
				if(hasCooperate){
					//合作情况相关
					et_benifit_more.setVisibility(View.VISIBLE);
					et_benifit_more.setEnabled(false);
				}else {
					clearFocus(et_benifit_more);
					et_benifit_more.setEnabled(true);
					et_benifit_more.setVisibility(View.GONE);
					
				}
			}
		});
		otherLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFocus(null);
				if (otherParentLinearLayout.getVisibility() == View.VISIBLE) {
					otherParentLinearLayout.setVisibility(View.GONE);
					otherIndicator.setBackgroundResource(R.drawable.show_up);
				}else{
					otherParentLinearLayout.setVisibility(View.VISIBLE);
					otherIndicator.setBackgroundResource(R.drawable.show_down);
					
					//合作情况相关
					otherAddressLinearLayout.setVisibility(View.VISIBLE);
					otherAddressDetailLinearLayout.setVisibility(View.VISIBLE);
					otherAddressDetailLinearLayout.setVisibility(View.VISIBLE);
					et_other_address_detail.setVisibility(View.VISIBLE);
					// Without cooperation, the region picker is shown and the validity row hidden;
					// with province index 0 (online) the detail address row is hidden as well.
					// With cooperation the address is fixed and the validity row is shown.
					if(!hasCooperate){
						otherAddressParentLinearLayout.setVisibility(View.VISIBLE);
						otherTimeLinearLayout.setVisibility(View.GONE);
						et_other_address_detail.setEnabled(true);
						et_other_address_detail.setHint("请输入详细地址");
						if(tempprovice==0){
							otherAddressDetailLinearLayout.setVisibility(View.GONE);
						}
					}else {
						otherAddressParentLinearLayout.setVisibility(View.GONE);
						et_other_address_detail.setEnabled(false);
						et_other_address_detail.setHint("");
						otherTimeLinearLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		//Spinner选择
		tv_commend_depth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the dropdown, which opens on the current choice, and registers
				// the listener again. The chosen index becomes recommendcount, which also selects
				// the count value sent as recommenddepth.
				if(popuWindow.isShowing()){ 
					popuWindow .dismiss(); 
				}else{ 
					popuWindow.showAsDropDown(
							tv_commend_depth,recommendcount); 
					
				} 
				popuWindow.IlisternerListViewImp(new IlistenerListView() { 
					@Override
					public void getPosition(int position) {
						recommendcount = position;
						tv_commend_depth.setText(
								arry[position]); 
					} 
				});
			}
		}); 
		//省点击
		tv_provice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				if(provice_pWindow.isShowing()){ 
					provice_pWindow .dismiss(); 
				}else{ 
					provice_pWindow.showAsDropDown(
							tv_provice,tempprovice); 
					
				} 
				// Index 0 returns the address to online: city and district are hidden, the detail
				// row is hidden and the city list is left empty. Any other index reloads that
				// province's cities, shows 不限 for city and district, and opens the city dropdown
				// at once; picking a city does the same for districts. tempregionid always follows
				// the most specific level picked.
				provice_pWindow.IlisternerListViewImp(new IlistenerListView() { 
					@Override
					public void getPosition(int position) {
						tv_provice.setText(provice.get(position).getRegion_name());
						tempprovice = position;
						tempregionid = provice.get(position).getRegion_id();
						//重置
 						city.clear();
 						if(position==0){
 							tv_district.setText("线上(无地址)");
							tv_district.setVisibility(View.INVISIBLE);
 							tv_city.setText("线上(无地址)");
 							tv_city.setVisibility(View.INVISIBLE);
 							otherAddressDetailLinearLayout.setVisibility(View.GONE);
						}else {
							tv_district.setVisibility(View.VISIBLE);
 							tv_city.setVisibility(View.VISIBLE);
 							otherAddressDetailLinearLayout.setVisibility(View.VISIBLE);
 							tv_city.setText("不限");
 							tv_district.setText("不限");
							List<RegionBean> tmpCity = RegionProvider.getInstance(context).getCity(provice.get(position).getRegion_id());

 							if(tmpCity!=null&&!tmpCity.isEmpty()){
 								city.addAll(tmpCity);
 							}
 							city_pWindow = factory.produceRegionWindow(context, city);
 							city_pWindow.setCount(3);	
 							//在城市下拉显示的时候显示上一次选择的城市
 							city_pWindow .showAsDropDown(tv_city,tempcity);
 							city_pWindow.IlisternerListViewImp(new IlistenerListView() { 
 									@Override
 									public void getPosition(int position) {
 										tv_city.setText(city.get(position).getRegion_name());
 										tempcity = position;
 										tempregionid = city.get(position).getRegion_id();
 										//重置
 										List<RegionBean> temp = RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id());
 										if(temp!=null&&!temp.isEmpty()){
 											district.clear();
 											district.addAll(temp);
 										}
 										district_pWindow = factory.produceRegionWindow(context, district);
 										district_pWindow.setCount(3);
										//在区域下拉显示的时候显示上一次选择的区域
 										district_pWindow .showAsDropDown(tv_district,tempdistrict);
 										district_pWindow.IlisternerListViewImp(new IlistenerListView() {
 					 						@Override
 					 						public void getPosition(int position) {
 					 							tempregionid = district.get(position).getRegion_id();
 					 							tv_district.setText(district.get(position).getRegion_name());
 					 							tempdistrict = position;
 					 						}

 					 					});
 				 						
 									}
 								});
 						}
					}
				});
			}
		});
		//市点击
		tv_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				if(city_pWindow.isShowing()){ 
					city_pWindow .dismiss(); 
				}else{ 
					city_pWindow.showAsDropDown(
							tv_city,tempcity); 
					
				} 
				// Picking a city resets the district label to 不限, sets tempregionid to the city
				// id, reloads the districts and opens the district dropdown.
				city_pWindow.IlisternerListViewImp(new IlistenerListView() { 
					@Override
					public void getPosition(int position) {
							tv_city.setText(city.get(position).getRegion_name());
							tempcity = position;
							tempregionid = city.get(position).getRegion_id();
							//重置
							List<RegionBean> temp = RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id());
							if(temp!=null&&!temp.isEmpty()){
								district.clear();
								district.addAll(temp);
							}
							district_pWindow = factory.produceRegionWindow(context, district);
							district_pWindow.setCount(3);
							tv_district.setText("不限");
							//在区域下拉显示的时候显示上一次选择的区域
							district_pWindow .showAsDropDown(tv_district,tempdistrict);
							district_pWindow.IlisternerListViewImp(new IlistenerListView() {
								@Override
								public void getPosition(int position) {
									tv_district.setText(district.get(position).getRegion_name());
									tempregionid = district.get(position).getRegion_id();
									tempdistrict = position;
								}

							});

					}
				});
			}
		});
		//区域点击
		tv_district.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				if(district_pWindow.isShowing()){ 
					district_pWindow .dismiss(); 
				}else{ 
					district_pWindow.showAsDropDown(
							tv_district,tempdistrict); 
					
				} 
				// Picking a district makes its id the region id sent with the post.
				district_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						tempregionid = district.get(position).getRegion_id();
						tv_district.setText(district.get(position).getRegion_name());
						tempdistrict = position;
					}

				});
			}
		});
		
		//点击分享类型大类
		tv_category_bigger.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				// Picking a top-level category resets the smaller label to 其他 and tmpCid to the
				// top-level id. It then refills smallerBeans through setTmpCid, which may move
				// tmpCid to the "other" child, and opens the subcategory dropdown on its last
				// entry. commendAdd sends tmpCid, not cid.
				if(bigger_pWindow.isShowing()){ 
					bigger_pWindow .dismiss(); 
				}else{ 
					bigger_pWindow.showAsDropDown(
							tv_category_bigger,tempcategory); 
					
				} 
				bigger_pWindow.IlisternerListViewImp(new IlistenerListView() { 
					@Override
					public void getPosition(int position) { 
						tempcategory = position;
						tv_category_bigger.setText(categoryBeans.get(position).getName());
						tv_category_smaller.setText("其他");
						tmpCid = categoryBeans.get(position).getCid();
						smallerBeans.clear();
						setTmpCid(categoryBeans.get(position).getCid());
						if(smallerBeans.size()>1){
							tempsmaller = smallerBeans.size()-1;
						}else {
							tempsmaller = 0;
						}
						
						smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
						smaller_pWindow.setCount(2);
						smaller_pWindow .showAsDropDown
						(tv_category_smaller,tempsmaller);
 						smaller_pWindow.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								tv_category_smaller.setText(smallerBeans.get(position).getName());
								tmpCid = smallerBeans.get(position).getCid();
								tempsmaller = position;
							}
						});				
					}
				});
			}
		});
		
		//点击分享类型细类
		tv_category_smaller.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				// Choosing a subcategory sets tmpCid to its id; cid, the draft key, stays
				// unchanged.
				if(smaller_pWindow.isShowing()){ 
					smaller_pWindow.dismiss(); 
				}else{ 
					smaller_pWindow.showAsDropDown(
							tv_category_smaller,tempsmaller); 
					
				} 
				smaller_pWindow.IlisternerListViewImp(new IlistenerListView() { 
					@Override
					public void getPosition(final int position) { 
						tempsmaller = position;
						tv_category_smaller.setText(smallerBeans.get(position).getName());
						tmpCid = smallerBeans.get(position).getCid();
						
					}
				});
			}
		});
		
	}
	
 
	
	//==================================================
	/**
	 * 选择合作商信息时更新界面数据
	 * @param cooperateBean
	 */
	private void updatePreferAndCooperInfo(CooperateBean cooperateBean) {
		// With a record, this shows its title and turns the maxicode JSON into benefit text. It
		// also fills the detail text, loads the contact files into the attachment grid and looks
		// up the preferential record by preferid; a null lookup keeps the earlier one. Without a
		// record, the agreement and detail texts are cleared. Either way, a known
		// currentPreferBean then fills the address, region id and validity row.
		if(cooperateBean!=null){
			sp_select_agreenment.setText(StrUtil.dealXmlString(currentCooperBean.getTitle()));
 			if(!StrUtil.isEmpty(cooperateBean.getMaxicode())){
 				et_benifit_more.setText(StrUtil.dealXmlString(parserJson(cooperateBean.getMaxicode())));
			}else{
				et_benifit_more.setText("");
			}
 			et_recommend_detail.setText(StrUtil.dealXmlString(cooperateBean.getMemo()));
 			if(!StrUtil.isEmpty(cooperateBean.getContactfile())){
 				parserGridPictureList(cooperateBean.getContactfile());
			}
 		 	
 			PreferBean bean = PreferProvider.getInstance(context).getPreferBeanByPreferid(currentCooperBean.getPreferid());
 			if(bean!=null){
 				currentPreferBean = bean;
 			}
		}else{
 			et_recommend_detail.setText("");
 			sp_select_agreenment.setText("");
		}
		if(currentPreferBean!=null){
			tempAddress = currentPreferBean.getAddress();
		 	// region_id arrives as a string; the literal "null" and any non-numeric value both
		 	// give tempregionid 0.
		 	if(currentPreferBean!=null&&!currentPreferBean.getRegion_id().equals("null")){
		 		try {
		 			tempregionid = Integer.parseInt(currentPreferBean.getRegion_id());
				} catch (NumberFormatException e) {
					tempregionid = 0;
					e.printStackTrace();
				}
		 	}else {
		 		tempregionid = 0;
			} 
			otherAddressDetailLinearLayout.setVisibility(View.VISIBLE);
			et_other_address_detail.setVisibility(View.VISIBLE);
			et_other_address_detail.setText(StrUtil.dealXmlString(tempAddress));
			// An empty start time hides the validity row. A start time that formats to an empty
			// date shows 无固定期限. Otherwise the row reads start 至 end, both dates formatted by
			// DateUtils.TimeStamp2DateYMD.
			if(StrUtil.isEmpty(currentPreferBean.getStarttime())){
				otherTimeLinearLayout.setVisibility(View.GONE);
			}else{
				otherTimeLinearLayout.setVisibility(View.VISIBLE);
				if(DateUtils.TimeStamp2DateYMD(currentPreferBean.getStarttime()).equals("")){
					tv_prefer_starttime.setText("无固定期限");
				}else{
					tv_prefer_starttime.setText(DateUtils.TimeStamp2DateYMD(currentPreferBean.getStarttime())
							+" 至 "+DateUtils.TimeStamp2DateYMD(currentPreferBean.getEndtime()));
				}
			}
	 		tv_preferInfo.setText(StrUtil.dealXmlString(currentPreferBean.getDescription()));
	 		
	 	
		} 
	
	}
	/**
	 * 解析Json格式
	 * @param maxicode
	 */
	private String parserJson(String maxicode) {
		// All six keys are read before anything is appended, so a missing or mistyped key leaves
		// the result empty. Otherwise it builds one sentence: the recommender reward and its
		// timing, then the user rebate and its timing.
		StringBuilder builder = new StringBuilder();
		try {		
		final JSONObject object = new JSONObject(maxicode);
		int usebackway =object.getInt("consumerratio") ; 
		int secondlybackway = object.getInt("recommenderratio");
		int secondlybacktime = object.getInt("recommenderterms");
		int usebacktime = object.getInt("consumerterms");
		String secondlyValue = object.getString("secondlyValue");
		String useValue = object.getString("useValue");
			builder.append("成功转推荐人获得:");
			builder.append(setCountValue(secondlybackway,secondlyValue));
			builder.append(",奖励时间：");
			builder.append(setTimeValue(secondlybacktime));
			builder.append(",使用人获得：");
			builder.append(setCountValue(usebackway,useValue));
			builder.append(",返利时间：");
			builder.append(setTimeValue(usebacktime));
			builder.append(",以上利益由商家承诺支付。");	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	     return builder.toString();
	}
	 
	private String setTimeValue(final int backtimetype) {
		StringBuilder builder = new StringBuilder();
		builder.append("随到随返（3个工作日以内）");
		return builder.toString();
	}
	private String setCountValue(final int backwaytype, final String backway) {
		StringBuilder builder = new StringBuilder();
		// Type 2 reads backway as a percentage of spend and type 3 as a fixed amount per order.
		// With backway "5" they give 按消费金额的5% and 按每单5元. Type 1 and any other type give 无返利.
		if (backwaytype == 1) {
			builder.append("无返利");
		} else if (backwaytype == 2) {
			builder.append("按消费金额的"+backway+"%");
		} else if (backwaytype == 3) {
			builder.append("按每单"+backway+"元");
		} else{
			builder.append("无返利");
		}
 
		return builder.toString();
	}
	

	/**
	 * 主Handler
	 */
	public void handleMessage(Message msg) {
		// Every network callback in this class reports here through mHandler. The codes are: 1 the
		// post was accepted, 2 the server refused it, 3 cooperation records were stored, 4 one
		// attachment sub-item is ready, 5 an attachment failed.
		switch (msg.what) {
		case 1:
			progressbar.setVisibility(View.GONE);
			//分享成功
			share_success =true;
			canRestoreStatus = false;
			canSave = false;
			//清除保存记录
			LastDataProvider.getInsatance(context).delete(String.valueOf(cid)); 
			if(hasCooperate){
				// msg.obj is the new post id from the first result item. It must be numeric,
				// because the detail path parses it with Integer.parseInt.
				final String commendid = (String) msg.obj;
				CategoryBean categoryBean = CategoryProvider.getInstance(getActivity()).getCategoryByID(cid);
				final String categoryName = categoryBean.getName();
				CustomDialogFactory.create(getActivity()).showFastSuccessDiolog(0, null,"分享成功！您可以到【"+categoryName+"】里查看您的分享信息！",new CustomDialog.listener() {
					
					@Override
					public void confirm(View arg0) {
						// The cooperation confirm hands the post to the hosting activity, which
						// must be a ShareSelfFragmentTabActivity, together with fileList, the
						// attachments uploaded during this submit.
						ShareSelfFragmentTabActivity parent = (ShareSelfFragmentTabActivity) getActivity();
						parent.shareToOther(titleString,descString,commendid,fileList);
					}

				}, new CustomDialog.listener1() {
					
					@Override
					public void cancel(View arg0) {
						CommendBean bean = new CommendBean();
			        	bean.setServerid(Integer.parseInt(commendid));
			        	bean.setNeedid("0");
			        	bean.setRecommenderid("0");
			        	Intent intent = new Intent();
 						// The detail screen gets a one-item list opened at position 0; only the
 						// cooperation path marks it as the user's own share.
 						intent.setClass(context, ShareCommendDetailFragmentActivity.class);
 						LinkedList<CommendBean> list = new LinkedList<CommendBean>();
 						list.add(bean);
 						intent.putExtra("listbean", list);
 						intent.putExtra("isMyShare", true);
 						intent.putExtra("position", 0);
 						startActivity(intent);  
 						getActivity().finish(); 
					}

				});
			}else {
			 	final String commendid = (String) msg.obj;
				CategoryBean categoryBean = CategoryProvider.getInstance(getActivity()).getCategoryByID(cid);
				final String categoryName = categoryBean.getName();
				CustomDialogFactory.create(getActivity()).showFastSuccessDiolog(0, null,"分享成功！您可以到【"+categoryName+"】里查看您的分享信息！",new CustomDialog.listener() {
					
					@Override
					public void confirm(View arg0) {
			        	CommendBean bean = new CommendBean();
			        	bean.setServerid(Integer.parseInt(commendid));
			        	bean.setNeedid("0");
			        	bean.setRecommenderid("0");
			        	Intent intent = new Intent();
 						intent.setClass(context, ShareCommendDetailFragmentActivity.class);
 						LinkedList<CommendBean> list = new LinkedList<CommendBean>();
 						list.add(bean);
 						intent.putExtra("listbean", list);
 						intent.putExtra("position", 0);
 						startActivity(intent);  
 						getActivity().finish(); 
					}
				});
			}
			break;
		case 2:
			progressbar.setVisibility(View.GONE);
			Toast.makeText(context, "一分钟之内不能重复发送两次,请稍后重试!", Toast.LENGTH_LONG)
					.show();
				break;
		
			//请求优惠信息
		case 3:
			// Collects the distinct preferids of all stored cooperation records as "(a,b,...)" for
			// requestPrefer. Example: preferids 5, 7, 5 build "(5," and then "(5,7,"; the second 5
			// is skipped, and after the last comma is removed and ")" appended the result is
			// "(5,7)".
			List<CooperateBean> list = CooperateProvider.getInstance(context).getCoopetateList();
			if(list!=null&&!list.isEmpty()){
 				StringBuilder builder = new StringBuilder();
				builder.append("(");
				for(int i=0;i<list.size();i++){
					// A preferid is skipped when it is already one of the entries built so
					// far.
					String built = builder.toString();
					String preferid = ""+list.get(i).getPreferid();
					if(!built.contains("("+preferid+",")&&!built.contains(","+preferid+",")){
						builder.append(list.get(i).getPreferid());
						builder.append(",");
					}
 				}
				// The list is non-empty here, and the first id is always appended, so there is a
				// trailing comma to remove.
				builder.deleteCharAt(builder.length()-1);
				builder.append(")");
				requestPrefer(builder.toString());
			}
			break;
		case 4:
			// uploadFile adds already-remote attachments to resubItem itself and posts them
			// without obj, so for them only the count check applies. Once there is one sub-item
			// per gridList entry, a copy is submitted so that the clear that follows does not
			// empty it.
			if (msg.obj != null) {
				resubItem.add((ReSubItem) msg.obj);
	}
			if (gridList != null && resubItem.size() == gridList.size()) {
				/** 子元素已经解析完成，调用父元素 **/
				commendAdd(new ArrayList<ReSubItem>(resubItem));
				resubItem.clear();
			}
			break;
		case 5:
			// A failed attachment drops every sub-item collected so far, so the next submit starts
			// from none.
			resubItem.clear();
			progressbar.setVisibility(View.GONE);
			Toast.makeText(context, "上传附件失败，请重试!", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
 
	/**
	 * 文件上传
	 * 
	 * @param userid
	 * @param paths
	 */
	private void uploadFile(final String userid, ArrayList<DocumentBean> paths) {
		
		resubItem.clear();
		for (int i = 0; i < paths.size(); i++) {
			final DocumentBean bean = new DocumentBean();
			if (paths.get(i).getFilepath().startsWith("http://")
					|| paths.get(i).getFilepath().startsWith("/fileUploadDown")) {
				final Map<String, Object> subMap = new HashMap<String, Object>();
				subMap.put("index", i);
				// Type "0" or "image" is sent as a picture; anything else is sent as a file.
				if (paths.get(i).getType().equals("0") || paths.get(i).getType().equals("image")) {
					subMap.put("type", "image");
					bean.setType("image");
				} else {
					subMap.put("type", "file");
					bean.setType("file");
				}
				subMap.put("filename", paths.get(i).getFilename());
				subMap.put("filesize", paths.get(i).getFilesize());
				 
				subMap.put("content", paths.get(i).getFilepath().replace("http://app.example:8080", ""));
				resubItem.add(new ReSubItem(subMap));
				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				mHandler.sendMessage(msg);
		}
		}

		for (int i = 0; i < paths.size(); i++) {
			final DocumentBean bean = new DocumentBean();
			final int index = i;
			final Map<String, Object> subMap = new HashMap<String, Object>();
			subMap.put("index", index);
			if (paths.get(index).getType().equals("0") || paths.get(index).getType().equals("image")) {
				subMap.put("type", "image");
				bean.setType("image");
		} else {
				subMap.put("type", "file");
				bean.setType("file");
		}
			if (!paths.get(index).getFilepath().startsWith("http://")&&!paths.get(i).getFilepath().startsWith("/fileUploadDown")) {
			RequestParams params = new RequestParams();
			params.put("uid",userid);
		 
			params.put("type", "commend");
				String path = "";
				if (paths.get(index).getFilepath().startsWith("file:/")) {
					path = paths.get(index).getFilepath().substring(5, paths.get(index).getFilepath().length());
				} else {
					path = paths.get(index).getFilepath();
			}

			File file = new File(path);
			// A missing or empty file fails the submit through what=5 without starting its upload.
			if (file.exists()) {
				if (file.length() > 0) {
					subMap.put("filename", file.getName());
					subMap.put("filesize", file.length());
						 
					try {
						params.put("profile_picture", file);
						 
							HttpUtil.post("http://app.example:8080/fileUploadDown/upload", params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onProgress(int bytesWritten,
											int totalSize) {
						 

									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										if (statusCode == 200) {
											String str = new String(responseBody);
 											// The remote path is what StrUtil.splitNum extracts
 											// from the response body, and an empty result counts
 											// as a failure. On success the bean with the remote
 											// path joins fileList for the later share step.
 											String remotePath = StrUtil.splitNum(str);
 											if(!StrUtil.isEmpty(remotePath)){
 												bean.setFilepath(remotePath);
 					fileList.add(bean);
 												subMap.put("content", remotePath);
 												Message msg = mHandler.obtainMessage();
 												msg.what = 4;
 												msg.obj  = new ReSubItem(subMap);
 												mHandler.sendMessage(msg);
 											  
											}else {
 												mHandler.sendEmptyMessage(5);
											}

										}
									else {
											Message msg = mHandler.obtainMessage();
											msg.what = 5;
											mHandler.sendMessage(msg);
									}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] responseBody,
											Throwable error) {
										mHandler.sendEmptyMessage(5);
									}
								});
					 
					} catch (FileNotFoundException e) {

						e.printStackTrace();
						Message msg = mHandler.obtainMessage();
						msg.what = 5;
						mHandler.sendMessage(msg);
						 
					}
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = 5;
					mHandler.sendMessage(msg);
				 
	}
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				mHandler.sendMessage(msg);
				 
		}
		}
		}
		}
	
	/**
	 * 请求合作记录
	 */
	private void requestCooperatation() {
		// Asks the server over XMPP for this user's cooperation records. A successful, non-empty
		// reply is stored through CooperateProvider and what=3 is posted, which leads to
		// requestPrefer; an empty or failed reply does nothing.
		MainApplication application = MainApplication.getInstance();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "cooperation_records");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@app.example");
		reIQ.setFrom(MainApplication.getUsername() + "@app.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("commenderid", application.getUserid());
		ReItem item = new ReItem(itemMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil
								.onSuccess(resultMap, "cooperation_records")) {
							List<CooperateBean> tmp = ShareParseHelper
									.getCooperateList(resultItems, resultMap);
							if(tmp.size()!=0){
								//插入
								CooperateProvider.getInstance(context).insert(tmp);
								mHandler.sendEmptyMessage(3);
							}
						}

					}

				});
		
	}
	
	/**
	 * 请求优惠信息
	 */
	private void requestPrefer(String preferids) {
		// preferids is the "(a,b)" string built in handleMessage case 3. The results are only
		// stored through PreferProvider, where updatePreferAndCooperInfo later looks them up;
		// nothing is posted back to the screen.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "preferential_list_ids");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.preferential);
		reIQ.setTo("server@app.example");
		reIQ.setFrom(MainApplication.getUsername() + "@app.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("id", preferids);
		ReItem item = new ReItem(itemMap);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						if (StrUtil.onSuccess(resultMap,
								"preferential_list_ids")) {
							List<PreferBean> list = ShareParseHelper.getPreferList(
									resultItems, resultMap);
							if (list.size() != 0) {
								PreferProvider.getInstance(context).insert(list);
							}
						}

				}

				});

	}
	/**
	 * 提交
	 * @param resubItems 
	 */
	private void commendAdd(List<ReSubItem> resubItems) {
		// Builds and sends commend_add from the current form. titleString and descString are kept
		// in fields because the success dialog passes them on. The category sent is tmpCid, which
		// may be a subcategory.
		progressText.setText("正在提交数据...");
		MainApplication application = MainApplication.getInstance();
		titleString = StrUtil.dealString(et_recommendTitle.getText().toString());
		descString = StrUtil.dealString(et_mycomment_desc.getText().toString());
		String extraString = StrUtil.dealString(et_recommend_detail.getText().toString());
		String addressString  = StrUtil.dealString(et_other_address_detail.getText().toString());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_add");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@app.example");
		reIQ.setFrom(MainApplication.getUsername() + "@app.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("cid", tmpCid);
		// Only when editing an existing post is its commendid sent.
		if(commendid!=0){ 
			//更新
			itemMap.put("commendid", commendid);
		}
		itemMap.put("commenderid", application.getUserid());
		itemMap.put("commendername", MainApplication.getUsername());
		itemMap.put("commendertype", isopen);
		itemMap.put("notify", cb_isNotify.isChecked()?1:0);
		// The title gets a prefix by category. Any tmpCid from 11000000 through 11999999 with
		// myorigin gets 【原创】. Exactly 12000000 with wanthelp gets 【求助】; its subcategories get no
		// prefix.
		if(tmpCid==11000000||(tmpCid>11000000&&tmpCid<12000000)){ 
			//原创
			if(myorigin){
				itemMap.put("title", "【原创】"+titleString);
			}else {
				itemMap.put("title", titleString);
			}
		}else if(tmpCid==12000000){
			if(wanthelp){
				itemMap.put("title", "【求助】"+titleString);
			}else {
				itemMap.put("title", titleString);
			}
		}else {
			itemMap.put("title", titleString);
		}
		itemMap.put("desciption", StrUtil.dealString(descString));
		itemMap.put("extra", StrUtil.dealString(extraString));
		// recommenddepth is count[recommendcount]; with the default index 2 the value sent is
		// Integer.MAX_VALUE.
		itemMap.put("recommenddepth", count[recommendcount]);
		if(hasCooperate){
			//合作商家业务相关
			itemMap.put("benefit", et_benifit_more.getText().toString());
			// Each field is guarded on its own, so a missing cooperation or preferential record
			// sends an empty string for that field instead of stopping the submit.
			try {
				itemMap.put("cooperid", currentCooperBean.getCooperid());	
			} catch (Exception e) {
				itemMap.put("cooperid", "");
				e.printStackTrace();
			}
			try {
				itemMap.put("preferid", currentCooperBean.getPreferid());
			} catch (Exception e) {
				itemMap.put("preferid", "");
				e.printStackTrace();
			}
			try {
				itemMap.put("validtime",currentPreferBean.getStarttime());
			} catch (Exception e) {
				itemMap.put("validtime", "");
				e.printStackTrace();
			}
			try {
				itemMap.put("invalidtime", currentPreferBean.getEndtime());
			} catch (Exception e) {
				itemMap.put("invalidtime", "");
				e.printStackTrace();
			}			
			//地址
			itemMap.put("regionid", tempregionid);
			itemMap.put("address", tempAddress);
			
		}else{
			itemMap.put("benefit", "");
			itemMap.put("cooperid", "0");
			itemMap.put("preferid", "0");
			itemMap.put("validtime", String.valueOf(System.currentTimeMillis()));
			// 有效期一周
			itemMap.put("invalidtime", String.valueOf(System.currentTimeMillis()+604800000L));
			//根据当前地址显示
			if(tv_provice.getText().toString().equals("线上(无地址)")){
				itemMap.put("address", "线上(无地址)");
			}else {	
				StringBuffer buffer = new StringBuffer();
				buffer.append(tv_provice.getText().toString());
				if(!tv_city.getText().toString().equals("线上(无地址)")&&!tv_city.getText().toString().equals("不限")){
					buffer.append(tv_city.getText().toString());
					if(!tv_district.getText().toString().equals("线上(无地址)")&&!tv_district.getText().toString().equals("不限")){
						buffer.append(tv_district.getText().toString());
					}
				}
				if(!addressString.equals("线上(无地址)")&&!addressString.equals("不限")){
					buffer.append(addressString);
				}
				itemMap.put("address", buffer.toString());
			}
			itemMap.put("regionid", tempregionid);
		}
		itemMap.put("normalprefered", "1");
		ReItem item = new ReItem(itemMap);
		if (resubItems != null && resubItems.size()!=0) {
			item.addSubItem(resubItems);
		}
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ,
				new onPacketListener(reIQ) {

					@Override
					public void onResult(Map<String, Object> resultMap,
							List<ReItem> resultItems) {
						// resultCode "1" posts what=1 with the commendid of the first result item;
						// any other code posts what=2.
						if (resultMap.get("action").equals("commend_add")) {
							if ("1".equals(resultMap.get("resultCode"))) {
								Message message = mHandler.obtainMessage();
								message.what = 1;
								message.obj = resultItems.get(0).getMap().get("commendid");
								mHandler.sendMessage(message);
							} else {
								mHandler.sendEmptyMessage(2);
							}
						}

					}

				});

	}
	/**
	 * 裁剪
	 * @param source
	 */
	private void beginCrop(Uri source) {
		// The camera's temp.jpg is cropped to 4:3 in place, so the crop output overwrites its own
		// source.
		Uri outputUri = Uri.fromFile(new File(FileUtils.getInstance(context).getpicture_root_path(MainApplication.getUsername()), "temp.jpg"));
		new Crop(source).output(outputUri).withAspect(4, 3).start(getActivity());
	}
	/**
	 * 相册选取
	 * @param source
	 */
	private void beginCropBYPick(Uri source) {
		// Gallery picks are cropped to 4:3 into a file named cropped in the app cache folder,
		// leaving the picked image untouched.
		Uri outputUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
		new Crop(source).output(outputUri).withAspect(4, 3).start(getActivity());
	}
	/**
	 * 裁剪返回请求
	 * @param resultCode
	 * @param result
	 */
	private void handleCrop(int resultCode, Intent result) {
		// A smaller copy of the cropped image is saved into parentPath, and that copy is what gets
		// added. The limit is 10 × 1024 × 1024 = 10485760 bytes; a larger file is refused with a
		// toast.
		if (resultCode == FragmentActivity.RESULT_OK) {
			String pic_path = ImageUtils.saveSmallPicture2Sdcard(context, Crop.getOutput(result), parentPath);
			if(pic_path!=null&&pic_path.length()>0){
				File file = new File(pic_path);
				if (file.length() > 1024 * 1024 * 10) {

					Toast.makeText(context, "单个附件大小不能大于10M,请重试",Toast.LENGTH_LONG).show();
					progressbar.setVisibility(View.GONE);
				} else {
					DocumentBean bean = new DocumentBean();
					bean.setFilename(file.getName());
					bean.setType("image");
					if(file.getAbsolutePath().startsWith("//")){
						bean.setFilepath("file:/" + file.getAbsolutePath());
					}else {
						bean.setFilepath("file://" + file.getAbsolutePath());
					}
					gridList.add(bean);
					grid_pictrue.setAdapter(gridAdapter);					
					gridAdapter.notifyDataSetChanged();
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			// 裁剪出错
			ToastUtils.showShort(getActivity(), Crop.getError(result).getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Crop, camera and gallery results keep both draft flags cleared while the crop chain is
		// still running.
		switch (requestCode) {
		case Crop.REQUEST_CROP:
			//裁剪
			canSave = false;
			canRestoreStatus = false;
			handleCrop(resultCode, data);
			break;
		case Crop.REQUEST_CAMERA:
			//拍照
			canSave = false;
			canRestoreStatus = false;
			if (resultCode == FragmentActivity.RESULT_OK) {
				Uri outputUri = Uri.fromFile(new File(FileUtils.getInstance(context).getpicture_root_path(MainApplication.getUsername()), "temp.jpg"));
				beginCrop(outputUri);
			} 
			break;
		case Crop.REQUEST_PICK:
			//相册
			canSave = false;
			canRestoreStatus = false;
			if (resultCode == FragmentActivity.RESULT_OK) {
				beginCropBYPick(data.getData());
			} 
			break;
		case FORM_FILE:
			//文件列表
			if (data == null) {
				break;
			}
			String filepath = data.getStringExtra("filepath");
			File f = new File(filepath);

			if (filepath.length() > 0 && f.canRead() && f.canWrite()
					&& StrUtil.hasEnd(f)) {
				if (f.length() > 1024 * 1024 * 10) {

					Toast.makeText(context, "文件大小不能超过10M",
							Toast.LENGTH_LONG).show();

				} else {

					DocumentBean bean = new DocumentBean();
					bean.setFilename(f.getName());
					bean.setType("file");
					bean.setFilesize("" +f.length());
					bean.setFilepath(f.getAbsolutePath());
					gridList.add(bean);
					gridAdapter.notifyDataSetChanged();
				}
			} else {

				Toast.makeText(context, "无权限或者文件格式不对!",
						Toast.LENGTH_LONG).show();

			}
			break;
		default:
			//合作协议选择返回
			if(data!=null&&data.getExtras().getSerializable("cooperBean") instanceof CooperateBean){
				CooperateBean tmp = (CooperateBean) data.getExtras().getSerializable("cooperBean");
				if(tmp!=null){
					currentCooperBean = tmp;
					updatePreferAndCooperInfo(currentCooperBean);
				}
				 
			}

			break;
		}
		 
	}
	public void remove(Message msg) {
		// Drops every queued message with the same what as msg; CustomHandler calls this after
		// handling a message.
		mHandler.removeMessages(msg.what);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// canSave is forced back on so the draft is written even if a picker had turned saving
		// off; after a successful share, share_success still blocks the write. Pending messages
		// are removed before the lists are released, because the handlers index gridList and the
		// region lists.
		canSave = true;
		try {
			storeStatus();
		} catch (Exception e) {
 			 e.printStackTrace();
		}
		/**释放数据**/
		mHandler.removeCallbacksAndMessages(null);
		if(gridList!=null){
			gridList.clear();
			gridList = null;
		}
		if(categoryBeans!=null){
			categoryBeans.clear();
			categoryBeans = null;
		}
		if(smallerBeans!=null){
			smallerBeans.clear();
			smallerBeans = null;
		}
		if(provice!=null){
			provice.clear();
			provice = null;
		}
		if(city!=null){
			city.clear();
			city = null;
		}
		if(district!=null){
			district.clear();
			district = null;
		}
		
		
	}

		// 静态Handler内部类，其持有对外部类对象的弱引用
		private static class CustomHandler extends Handler {
			/**
			 * A message that arrives after the fragment has been collected is dropped unhandled.
			 */
			private WeakReference<ShareSelfDelicacyActivity> mActivity;

			public CustomHandler(ShareSelfDelicacyActivity activity) {
				mActivity = new WeakReference<ShareSelfDelicacyActivity>(activity);
			}

			@Override
			public void handleMessage(Message msg) {
				if (mActivity.get() != null) {
					mActivity.get().handleMessage(msg);
					// After handling, every other message still queued with the same what is
					// dropped, so several pending case-5 messages are handled once, not once
					// each. Case-4 messages each carry a result, so all of them are handled.
					if (msg.what != 4) {
						mActivity.get().remove(msg);
					}
				}
			}

	}
}
