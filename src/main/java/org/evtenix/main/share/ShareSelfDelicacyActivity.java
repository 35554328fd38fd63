/*
 * Lets the user compose a share or recommendation post for the category passed in the "from_share"
 * bundle, attach up to three photos or files, and submit it over XMPP. onCreate builds the lists
 * and popup windows, attaches listeners and asks the server for the user's cooperators. Each
 * onResume adjusts the form for the cid and restores a saved draft from LastDataProvider, which
 * onPause and onDestroy write back until a share succeeds. Server replies are collected on worker
 * threads that poll for about five seconds and pass results to the Handler on the main thread. On
 * success the Handler starts FileUploadService for the attachments and deletes the draft.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ.Type;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.FileListActivity;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.CooperateProvider;
import org.evtenix.main.sql.dao.core.PreferProvider;
import org.evtenix.main.share.adapter.SelfDelicacyGridAdapter;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.share.bean.CommedDetailBean;
import org.evtenix.main.sql.dao.core.LastDataBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.share.bean.SelfDelicacyGridBean;
import org.evtenix.main.share.file.FileUploadService;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.core.LastDataProvider;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.CustomPopuWindow.IlistenerListView;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.yx.common.lib.core.utils.DateUtils;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/**
 * 自营美食
 * 
 */
@SuppressLint("HandlerLeak")
public class ShareSelfDelicacyActivity extends Activity implements
		OnClickListener {

	private TextView back_btn;// 返回
	private TextView share_name_title;// 分享主题栏目名称
	private TextView my_comment;// 我的评论名称
	private EditText share_self_title;// 分享标题
	private TextView share_self_title_toast;// 分享标题提示
	private EditText share_self_commend_desc;// 自营推荐描述
	private TextView share_self_commend_starttime;// 有效期
	
	private EditText profit_edit; // 返利文本输入框
	// 图片
	private ImageView takephoto_iamge;// 拍照
	private ImageView choosepicture_iamge;// 相册
	/**
	 * Per-user picture directory from FileUtils. The camera writes to new File(root, "temp.jpg"),
	 * while configFile and onActivityResult use root + "temp.jpg", so both name the same file only
	 * when the root ends with a separator.
	 */
	private String PICTURE_ROOT_PATH;

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three pickers apart by
	 * them alone, so the values must stay distinct.
	 */
	private static final int TAKE_PICTURE = 1234;
	private static final int CHOOSE_PICTURE = 4321;

	private GridView gridView;
	/**
	 * Attachments shown in the grid. Each entry holds a "file:/" local photo path, an absolute
	 * file path, or a full server URL for a cooperator contact file, plus type 0 (image) or 1
	 * (file). Its index order is what commendAdd and the upload service both use as the attachment
	 * position.
	 */
	private ArrayList<SelfDelicacyGridBean> gridList;
	private SelfDelicacyGridAdapter gridAdapter;
	private ImageView choosefile_image;// 选择文件
	private static final int FORM_FILE = 2002;

	private Button share_self_commend_btn;// 分享按钮

	private LinearLayout titlebar;
	private TextView share_self_recommond_title;// 自营acitivty标题

	private LinearLayout chose_class;

	private LinearLayout chose_class_show;

	private ImageView class_title;
	private LinearLayout theme;

	private LinearLayout theme_show;

	private ImageView theme_title;

	private LinearLayout evaluation;
	private LinearLayout evaluation_show;
	private ImageView evaluation_title;
	private LinearLayout chose_business;
	private ImageView chose_title;// 箭头

	private RadioGroup share_cooperater_group;// 选择商家单选
	private RadioButton share_cooperater_has;// 有商家
	private RadioButton share_cooperater_no;// 无商家
	private LinearLayout chose_business_show;
	private LinearLayout instroduce;
	private ImageView instroduce_title;

	private LinearLayout instroduce_show;
	private EditText share_self_commend_seller_introduce;// 推荐理由--商家介绍

	private LinearLayout discount;
	private LinearLayout discount_show;
	private ImageView discount_title;
	private LinearLayout interest;
	private LinearLayout interest_show;
	private EditText share_self_commend_address;// 地址
	private LinearLayout share_self_commend_address_linear;

	private ImageView interest_title;
	private TextView share_self_commend_depth;// 推荐深度

	private TextView prefer_desc;// 优惠描述

	private LinearLayout other_address;
	private LinearLayout other;
	private LinearLayout other_show;
	private LinearLayout other_time;
	private ImageView other_title;
	private CheckBox isnotify;// 是否信息推送
	/**
	 * Address of the selected cooperator's preferential card; written back into the address box
	 * whenever "has cooperator" is chosen and sent as the address in that case.
	 */
	private String tempAddress;// 临时地址
	/**
	 * Benefit text restored into profit_edit when a cooperator is active; it is also taken from
	 * profit_edit when a benefit option other than index 3 is chosen.
	 */
	private String tempBenefit;// 临时利益

	private Spinner previson_spinner;
	/**
	 * Cooperators from the server reply. requestCooperatation replaces this reference on its
	 * worker thread; the spinner adapter and the item listener index it by spinner position on the
	 * main thread.
	 */
	private List<CooperateBean> cooperateBeanslist;

	private PopuWindowFactory factory;
	// 推荐深度
	private CustomPopuWindow popuWindow;
	/**
	 * Labels for the forwarding-depth popup, paired index by index with count, so index 1 shows
	 * the second label and submits depth 1.
	 */
	private String[] arry;
	/**
	 * Depth values sent as recommenddepth; index 2 sends Integer.MAX_VALUE for an unlimited number
	 * of levels.
	 */
	private Integer[] count;

	// 国家/省/城市/区
	private CustomPopuWindow provice_pWindow;
	/**
	 * Province list whose index 0 is a synthetic online entry with region id 0; tempprovice == 0
	 * is how commendAdd recognises that no location was chosen.
	 */
	private List<RegionBean> provice;
	private CustomPopuWindow city_pWindow;
	private List<RegionBean> city;
	private CustomPopuWindow district_pWindow;
	private List<RegionBean> district;

	// 分类
	private List<CategoryBean> categoryBeans;
	private List<CategoryBean> smallerBeans;
	private CustomPopuWindow bigger_pWindow;
	private CustomPopuWindow smaller_pWindow;
	/**
	 * Category whose cid is submitted. It starts as an empty bean and is replaced by the matching
	 * top-level category in setData, or by a subcategory the user picks.
	 */
	private CategoryBean categoryBean;

	private String userid;
	private String username;
	private Context context;
	/**
	 * Category id from the launching bundle. It selects the form layout in correctView, keys the
	 * saved draft, and picks the title prefix in commendAdd.
	 */
	private int cid; // 分类ID
	private boolean orign = false;
	private boolean wanthelp = false;
	private TextView orign_toast;// 原创\求助

	private LinearLayout select_district_linear;// 选择区域的布局

	/**
	 * Set only by the spinner item listener; until a cooperator row is selected it stays null, and
	 * commendAdd then refuses to send while hasCooperate is true.
	 */
	private CooperateBean currentCooperBean;
	private PreferBean currentPreferBean;

	/**
	 * Index into benifit_arry. Index 3 is the free-text option: only then is profit_edit shown and
	 * its text submitted, while other indexes submit the option label itself.
	 */
	private int benifit_count = 0;// 返利条目的下标
	private TextView share_select_benifit_default;// 是否返利默认图片下拉框
	private CustomPopuWindow benifit_popuWindow;
	private String[] benifit_arry;// 是否返利提示

	/**
	 * Visibility value sent as commendertype; it is saved in and restored from the instance state
	 * bundle.
	 */
	private String isopen = "1";// 选择否公开,默认公开

	/**
	 * Index into arry and count. Starts at 2 (unlimited) and is overwritten by a draft, by
	 * correctView for some cids, or by the depth popup.
	 */
	private int recommendcount = 2;// 深度推荐音数
	/**
	 * Chooses between the cooperator's address and benefit and the user's own region, address and
	 * benefit, both in the UI toggles and in commendAdd.
	 */
	private boolean hasCooperate = true;// 是否有合作商家
	private TextView area_tv_provice;// 省
	private TextView area_tv_city;// 市
	private TextView area_tv_district;// 区

	private TextView category_tv_bigger;
	private TextView category_tv_smaller;

	/**
	 * Last chosen positions in the region popups, passed back when a popup is reopened.
	 */
	private int tempprovice = 0;// 省座标
	private int tempcity = 0;// 市座标
	private int tempdistrict = 0;// 区座标
	/**
	 * Region id submitted with the post. It holds the most specific level picked last (province,
	 * city or district), 0 for online, or the id parsed from a cooperator's preferential card.
	 */
	private int tempregionid = 0;// 地区id

	/**
	 * Positions passed to the category popups when they are reopened; tempsmaller defaults to the
	 * last subcategory row.
	 */
	private int tempcategory = 0;// 分类最大座标
	private int tempsmaller = 0;// 分类最小座标

	/**
	 * init must run before loadView and listenerView because the popups and lists it creates are
	 * used by the listeners. loadView must run before requestCooperatation, whose reply leads to
	 * setSpinner touching previson_spinner. setData runs later in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_self_catering_edit);
		init();
		loadView();
		requestCooperatation();
		listenerView();
	}

	/**
	 * Draft read from LastDataProvider by the cid code on every setData call; null when no draft
	 * is stored.
	 */
	private LastDataBean bean = null;

	/**
	 * 初始化数据
	 */
	private void init() {
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		// Registers the receiver for "upload_action" broadcasts, which onDestroy unregisters. The
		// "from_share" bundle must be present: getBundleExtra returns null otherwise, and the
		// getInt call on the next lines would throw.
		filter.addAction("upload_action");
		registerReceiver(myBroadCastReceiver, filter);
		((MainApplication) getApplication()).addActivity(this);
		context = this;
		MainApplication application = (MainApplication) getApplication();
		userid = application.getUserid();
		username = application.getUsername();
		PICTURE_ROOT_PATH = FileUtils.getInstance(context)
				.getpicture_root_path(username);

		Bundle bundle = getIntent().getBundleExtra("from_share");
		cid = bundle.getInt("cid");
		orign = bundle.getBoolean("orign");
		wanthelp = bundle.getBoolean("wanthelp");
		gridList = new ArrayList<SelfDelicacyGridBean>();
		gridAdapter = new SelfDelicacyGridAdapter(context, (ArrayList) gridList);

		cooperateBeanslist = new ArrayList<CooperateBean>();

		factory = new PopuWindowFactory();
		arry = new String[] { "不可转推荐", "一级转推荐", "不限级数转推荐" };
		count = new Integer[] { 0, 1, Integer.MAX_VALUE };

		popuWindow = factory.produceWindow(context, arry);

		provice = new ArrayList<RegionBean>();
		city = new ArrayList<RegionBean>();
		district = new ArrayList<RegionBean>();
		// Synthetic first province entry with region id 0; the province listener and commendAdd
		// treat position 0 as online with no address.
		provice.add(new RegionBean(null, 0, "线上(无地址)", 0, 0, "", 0));
		provice.addAll(RegionProvider.getInstance(context).getProvice());

		provice_pWindow = factory.produceRegionWindow(context, provice);
		provice_pWindow.setCount(3);

		// Initial city and district lists come from fixed region ids and are shown until the user
		// picks a province, which rebuilds both lists and their popups.
		city.addAll(RegionProvider.getInstance(context).getCity(440000));
		city_pWindow = factory.produceRegionWindow(context, city);
		city_pWindow.setCount(3);

		district.addAll(RegionProvider.getInstance(context).getCity(440300));
		district_pWindow = factory.produceRegionWindow(context, district);
		district_pWindow.setCount(3);

		// 分类
		categoryBeans = new ArrayList<CategoryBean>();
		smallerBeans = new ArrayList<CategoryBean>();
		categoryBean = new CategoryBean();

		categoryBeans.addAll(CategoryProvider.getInstance(context)
				.getCategoryBiggerListAll());

		bigger_pWindow = factory.produceCategoryWindow(context, categoryBeans);
		bigger_pWindow.setCount(2);

		// 是否返利
		benifit_arry = new String[] { "君子之交不言利", "君子报恩十年不晚", "电子礼品略表心意",
				"其他" };
		benifit_popuWindow = factory.produceWindow(context, benifit_arry);

		configFile();
	}

	/**
	 * 检查文件目录，如果不存在就新建
	 */
	private void configFile() {
		// 照片
		File savepath = new File(PICTURE_ROOT_PATH);
		// Creates the picture directory and an empty temp.jpg. A failed createNewFile is only
		// printed, and the camera can still create the file itself through EXTRA_OUTPUT.
		if (!savepath.exists()) {
			savepath.mkdirs();
		}
		File picFile = new File(PICTURE_ROOT_PATH + "temp.jpg");
		if (!picFile.exists()) {
			try {
				picFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Created on the main thread, so worker threads post here to touch views. Message 1 means the
	 * share succeeded, with the new commend id in obj; 2 means it failed; 3 means cooperators were
	 * stored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 分享成功
				// Passes the attachments to FileUploadService as two parallel arrays: paths, and
				// their index as text (e.g. "0","1","2"), the same index commendAdd sent in each
				// sub-item. Cooperator contact entries carrying server URLs are included too.
				if (gridList.size() > 0) {
					Intent startservice = new Intent(context,
							FileUploadService.class);
					startservice.putExtra("userid", userid);
					String filepaths[] = new String[gridList.size()];
					String position[] = new String[gridList.size()];
					for (int i = 0; i < gridList.size(); i++) {
						filepaths[i] = gridList.get(i).getUrl();
						position[i] = String.valueOf(i);
					}
					startservice.putExtra("position", position);
					startservice.putExtra("filepaths", filepaths);
					startservice.putExtra("commendid", String.valueOf(msg.obj));
					startService(startservice);
				}
				Toast.makeText(context, "分享成功!", Toast.LENGTH_LONG).show();
				// Set before finish() so the onPause and onDestroy that follow skip saving a draft
				// the server already accepted.
				share_success = true;
				LastDataProvider.getInsatance(context).delete(
						String.valueOf(cid));
				finish();

				break;
			case 2:// 分享失败
				Toast.makeText(context, "分享失败,请重试!", Toast.LENGTH_LONG).show();
				break;

			case 3: // 商家配置
				// Builds a de-duplicated "(id,id)" list from all stored cooperators, not only the
				// fresh reply. For preferids 5, 7, 5 the builder becomes "(5," then "(5,7,", the
				// second 5 is skipped because ",5,7," already contains ",5,", and the trailing
				// comma is replaced to give "(5,7)".
				setSpinner();
				List<CooperateBean> coopers = CooperateProvider.getInstance(
						context).getCoopetateList();
				if (coopers.size() != 0) {
					StringBuilder builder = new StringBuilder();
					builder.append("(");
					for (int i = 0; i < coopers.size(); i++) {
						if (!builder.toString().replace("(", ",").contains(
								"," + coopers.get(i).getPreferid() + ",")) {
							builder.append(coopers.get(i).getPreferid());
							builder.append(",");
						}
					}
					builder.deleteCharAt(builder.length() - 1);
					builder.append(")");
					requestPrefer(builder.toString());
				}
				break;
			default:
				break;
			}
		};
	};

	private boolean share_success = false;// 是否分享成功
	/**
	 * Shows the text of the upload_msg extra from "upload_action" broadcasts as a long toast.
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("upload_action")) {
				String msg = intent.getStringExtra("upload_msg");
				Toast.makeText(ShareSelfDelicacyActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 加载UI模块
	 */
	private void loadView() {
		// Looks up every view used later. The collapsible section arrows start as show_up, and
		// each section's click listener swaps between show_up and show_down.
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_self_recommond_title = (TextView) titlebar
				.findViewById(R.id.addfriend_btn);
		share_self_recommond_title.setVisibility(View.GONE);
		orign_toast = (TextView) findViewById(R.id.orign_toast);
		previson_spinner = (Spinner) findViewById(R.id.previson_spinner);
		my_comment = (TextView) findViewById(R.id.my_comment);
		share_self_title = (EditText) findViewById(R.id.share_self_title);
		share_self_title_toast = (TextView) findViewById(R.id.share_self_title_toast);
		share_self_commend_desc = (EditText) findViewById(R.id.share_self_commend_desc);
		share_self_commend_seller_introduce = (EditText) findViewById(R.id.share_self_commend_seller_introduce);
		share_self_commend_depth = (TextView) findViewById(R.id.share_self_commend_depth);

		prefer_desc = (TextView) findViewById(R.id.prefer_desc);// 优惠描述
		share_name_title = (TextView) findViewById(R.id.share_name_title);
		isnotify = (CheckBox) findViewById(R.id.isnotify);
		share_self_commend_address = (EditText) findViewById(R.id.share_self_commend_address);

		// 时间
		share_self_commend_starttime = (TextView) findViewById(R.id.share_self_commend_starttime);

		share_self_commend_btn = (Button) findViewById(R.id.share_self_commend_btn);
		gridView = (GridView) findViewById(R.id.gridview);
		takephoto_iamge = (ImageView) findViewById(R.id.takephoto_image);
		choosepicture_iamge = (ImageView) findViewById(R.id.choosepicture_image);
		choosefile_image = (ImageView) findViewById(R.id.choosefile_image);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("我要分享");
		back_btn.setVisibility(View.VISIBLE);

		// title - 右箭头

		chose_class = (LinearLayout) findViewById(R.id.chose_class);
		chose_class_show = (LinearLayout) findViewById(R.id.chose_class_show);
		class_title = (ImageView) findViewById(R.id.class_title);
		class_title.setBackgroundResource(R.drawable.show_up);
		theme = (LinearLayout) findViewById(R.id.theme);

		theme_show = (LinearLayout) findViewById(R.id.theme_show);
		theme_title = (ImageView) findViewById(R.id.theme_title);
		theme_title.setBackgroundResource(R.drawable.show_up);

		evaluation = (LinearLayout) findViewById(R.id.evaluation);
		evaluation_show = (LinearLayout) findViewById(R.id.evaluation_show);
		evaluation_title = (ImageView) findViewById(R.id.evaluation_title);
		evaluation_title.setBackgroundResource(R.drawable.show_up);

		chose_business = (LinearLayout) findViewById(R.id.chose_business);
		chose_title = (ImageView) findViewById(R.id.chose_title);
		chose_title.setBackgroundResource(R.drawable.show_up);
		share_cooperater_group = (RadioGroup) findViewById(R.id.share_cooperater_group);
		share_cooperater_has = (RadioButton) findViewById(R.id.share_cooperater_has);
		share_cooperater_no = (RadioButton) findViewById(R.id.share_cooperater_no);
		chose_business_show = (LinearLayout) findViewById(R.id.chose_business_show);

		instroduce = (LinearLayout) findViewById(R.id.instroduce);
		instroduce_show = (LinearLayout) findViewById(R.id.instroduce_show);
		instroduce_title = (ImageView) findViewById(R.id.instroduce_title);
		instroduce_title.setBackgroundResource(R.drawable.show_up);

		discount = (LinearLayout) findViewById(R.id.discount);
		discount_show = (LinearLayout) findViewById(R.id.discount_show);
		discount_title = (ImageView) findViewById(R.id.discount_title);
		discount_title.setBackgroundResource(R.drawable.show_up);

		interest = (LinearLayout) findViewById(R.id.interest);
		interest_show = (LinearLayout) findViewById(R.id.interest_show);

		profit_edit = (EditText) findViewById(R.id.profit_edit);
		share_select_benifit_default = (TextView) findViewById(R.id.share_select_benifit_default);
		interest_title = (ImageView) findViewById(R.id.interest_title);
		interest_title.setBackgroundResource(R.drawable.show_up);

		// 区域隐藏
		select_district_linear = (LinearLayout) findViewById(R.id.select_district_linear);
		// 选择类型
		area_tv_provice = (TextView) findViewById(R.id.area_tv_provice);
		area_tv_city = (TextView) findViewById(R.id.area_tv_city);
		area_tv_district = (TextView) findViewById(R.id.area_tv_district);

		other = (LinearLayout) findViewById(R.id.other);
		other_show = (LinearLayout) findViewById(R.id.other_show);
		other_address = (LinearLayout) findViewById(R.id.other_address);
		other_title = (ImageView) findViewById(R.id.other_title);
		other_title.setBackgroundResource(R.drawable.show_up);
		other_time = (LinearLayout) findViewById(R.id.other_time);

		category_tv_bigger = (TextView) findViewById(R.id.category_tv_bigger);
		category_tv_smaller = (TextView) findViewById(R.id.category_tv_smaller);

		share_self_commend_address_linear = (LinearLayout) findViewById(R.id.share_self_commend_address_linear);

	}

	/**
	 * 展示Liebiao
	 */
	private void setData() {

		// Runs on every onResume. correctView runs first because forcing "no cooperator" can make
		// the radio listener clear several fields; the draft is applied afterwards so its values
		// survive. Returning from the camera or file picker reloads the draft that onPause has
		// just stored.
		correctView();

		bean = LastDataProvider.getInsatance(context)
				.getLastDataBeanByCode(String.valueOf(cid));

		// 分类请求
		// Category and region selections are only initialised on the first call.
		if (smaller_pWindow == null) {
			// If no top-level category matches cid, tempcategory stays 0 and categoryBean stays
			// the empty bean created in init.
			for (int i = 0; i < categoryBeans.size(); i++) {
				if (cid == categoryBeans.get(i).getCid()) {
					tempcategory = i;
					categoryBean = categoryBeans.get(i);
					break;
				}
			}
			// 设置地址
			area_tv_provice.setText("线上(无地址)");
			area_tv_district.setText("线上(无地址)");
			area_tv_district.setEnabled(false);
			area_tv_city.setText("线上(无地址)");
			area_tv_city.setEnabled(false);
		}

		// 初始化控件

		if (bean != null) {
			json2Data(bean.getData());
		} else {
			share_self_commend_depth.setText(arry[2]);
			share_select_benifit_default.setText(benifit_arry[0]);
		}
		if (smaller_pWindow == null) {
			category_tv_bigger.setText(categoryBean.getName());
			share_self_commend_address_linear.setVisibility(View.GONE);

			smallerBeans.clear();
			smallerBeans.addAll(CategoryProvider.getInstance(context)
					.getCategorySmallListAll(categoryBean.getCid()));

			// Preselects the last subcategory when there is more than one; for four subcategories
			// tempsmaller becomes 3.
			if (smallerBeans.size() > 1) {
				tempsmaller = smallerBeans.size() - 1;
			} else {
				tempsmaller = 0;
			}

			smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
			smaller_pWindow.setCount(2);
		}

		// The adapter and the cooperator spinner are rebuilt on each resume.
		gridView.setAdapter(gridAdapter);
		setSpinner();

	}

	/**
	 * Restores the draft written by data2Json, so the keys here must match those. Each getString
	 * or getInt throws when its key is missing, which skips every later field. The stored indexes
	 * must fit arry (0..2) and benifit_arry (0..3), or the array access throws outside the
	 * JSONException handler.
	 */
	private void json2Data(String data) {
		try {
			JSONObject dataJson = new JSONObject(data);
			share_self_title.setText(dataJson.getString("share_self_title"));
			share_self_commend_desc.setText(dataJson
					.getString("share_self_commend_desc"));
			share_self_commend_seller_introduce.setText(dataJson
					.getString("share_self_commend_seller_introduce"));
			share_self_commend_address.setText(dataJson
					.getString("share_self_commend_address"));
			isnotify.setChecked(dataJson.getBoolean("isnotify"));
			recommendcount = dataJson.getInt("recommendcount");
			benifit_count = dataJson.getInt("benifit_count");
			share_self_commend_depth.setText(arry[recommendcount]);
			tempBenefit = dataJson.getString("profit_edit");
			tempAddress = dataJson.getString("share_self_commend_address");
			share_select_benifit_default
					.setText(benifit_arry[benifit_count]);
			profit_edit.setText(dataJson.getString("profit_edit"));
			// Keeps the benefit content hidden when its section header is hidden for this cid.
			if (interest.getVisibility() != View.VISIBLE) {
				interest_show.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据结构化
	 * 
	 * @return
	 */
	private String data2Json() {
		// Serialises the editable fields and the two popup indexes. It returns "" only when a put
		// throws, and callers treat "" as nothing to save.
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("share_self_title", share_self_title.getText()
					.toString());
			dataJson.put("share_self_commend_desc", share_self_commend_desc
					.getText().toString());
			dataJson.put("profit_edit", profit_edit.getText().toString());
			dataJson.put("share_self_commend_seller_introduce",
					share_self_commend_seller_introduce.getText().toString());
			dataJson.put("share_self_commend_address",
					share_self_commend_address.getText().toString());
			dataJson.put("isnotify", isnotify.isChecked());
			dataJson.put("recommendcount", recommendcount);
			dataJson.put("benifit_count", benifit_count);
			return dataJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * setData runs on every resume, not just the first, so correctView and the draft are reapplied
	 * each time the activity returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in init. The draft is then saved under the cid code
		// unless a share succeeded; onPause has already inserted the same code, and how a repeated
		// code is stored depends on LastDataProvider.
		unregisterReceiver(myBroadCastReceiver);
		String data = data2Json();
		if (!data.equals("")) {
			if (!share_success) {
				LastDataBean lastDataBean = new LastDataBean();
				lastDataBean.setCode(String.valueOf(cid));
				lastDataBean.setData(data);
				LastDataProvider.getInsatance(context).insert(lastDataBean);
			}
		}
	}

	/**
	 * 暂停时候的处理
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Saves the draft on each pause, so text typed before opening the camera or file picker is
		// back when setData reloads it.
		String data = data2Json();
		if (!data.equals("")) {
			if (!share_success) {
				LastDataBean lastDataBean = new LastDataBean();
				lastDataBean.setCode(String.valueOf(cid));
				lastDataBean.setData(data);
				LastDataProvider.getInsatance(context).insert(lastDataBean);
			}
		}

	}

	/**
	 * 修改视图
	 */
	private void correctView() {
		// cids 1000000 to 6000000 only set the comment label. 7000000 to 12000000 also hide the
		// subcategory row and discount section and force "no cooperator" with a free address and
		// region picker. 7000000, 10000000 and 12000000 also set depth index 1. Any other cid
		// leaves the form as laid out.
		switch (cid) {
		case 1000000:
			my_comment.setText("我的评论");
			break;
		case 2000000:
			my_comment.setText("我的评论");
			break;
		case 3000000:
			my_comment.setText("我的评论");
			break;
		case 4000000:
			my_comment.setText("我的评论");
			break;
		case 5000000:
			my_comment.setText("我的评论");
			break;
		case 6000000:
			my_comment.setText("我的评论");
			break;
		case 7000000:
			chose_class_show.setVisibility(View.GONE);// 二级栏目

			discount.setVisibility(View.GONE);// 是否有折扣
			share_cooperater_has.setChecked(false);// 有合作商家
			// Checking share_cooperater_no goes through the radio group, whose listener from
			// onCreate clears address, benefit and seller text and resets benifit_count to 0 when
			// the checked id changes.
			share_cooperater_no.setChecked(true);// 无合作商家
			previson_spinner.setVisibility(View.GONE);

			discount_show.setVisibility(View.GONE);

			share_self_commend_address.setText("");
			profit_edit.setText("");

			my_comment.setText("我的评论");
			hasCooperate = false;

			share_self_commend_address.setEnabled(true);
			select_district_linear.setVisibility(View.VISIBLE);

			recommendcount = 1;
			share_self_commend_depth.setText(arry[recommendcount]);
			break;
		case 8000000:
			chose_class_show.setVisibility(View.GONE);// 二级栏目

			share_cooperater_has.setChecked(false);// 有合作商家
			share_cooperater_no.setChecked(true);// 无合作商家
			previson_spinner.setVisibility(View.GONE);

			discount.setVisibility(View.GONE);
			discount_show.setVisibility(View.GONE);

			share_self_commend_address.setText("");
			profit_edit.setText("");

			my_comment.setText("我的评论");

			hasCooperate = false;

			share_self_commend_address.setEnabled(true);
			select_district_linear.setVisibility(View.VISIBLE);

			break;
		case 9000000:
			chose_class_show.setVisibility(View.GONE);// 二级栏目

			share_cooperater_has.setChecked(false);// 有合作商家
			share_cooperater_no.setChecked(true);// 无合作商家
			previson_spinner.setVisibility(View.GONE);

			discount.setVisibility(View.GONE);
			discount_show.setVisibility(View.GONE);

			share_self_commend_address.setText("");
			profit_edit.setText("");
			my_comment.setText("我的评论");
			hasCooperate = false;

			share_self_commend_address.setEnabled(true);
			select_district_linear.setVisibility(View.VISIBLE);

			break;
		case 10000000:
			chose_class_show.setVisibility(View.GONE);// 二级栏目

			discount.setVisibility(View.GONE);
			other_time.setVisibility(View.GONE);
			share_cooperater_has.setChecked(false);// 有合作商家
			share_cooperater_no.setChecked(true);// 无合作商家
			previson_spinner.setVisibility(View.GONE);

			discount.setVisibility(View.GONE);
			discount_show.setVisibility(View.GONE);

			share_self_commend_address.setText("");
			profit_edit.setText("");

			my_comment.setText("我的评论");
			hasCooperate = false;

			share_self_commend_address.setEnabled(true);
			select_district_linear.setVisibility(View.VISIBLE);

			recommendcount = 1;
			share_self_commend_depth.setText(arry[recommendcount]);
			break;
		case 11000000:// 原创分享

			// In original mode the whole merchant section is hidden and the description hint
			// changes to the self-review text.
			if (orign) { // 更换为自评
				orign_toast.setVisibility(View.VISIBLE);// 原创模式需要带文字
				chose_business.setVisibility(View.GONE);

				my_comment.setText("我的自评");
				share_self_commend_desc
						.setHint(getString(R.string.share_my_comment_hint));
			} else {
				orign_toast.setVisibility(View.GONE);

				my_comment.setText("我的评论");
			}
			chose_class_show.setVisibility(View.GONE);// 二级栏目

			discount.setVisibility(View.GONE);

			interest.setVisibility(View.GONE);
			interest_show.setVisibility(View.GONE);
			other_address.setVisibility(View.GONE);
			other_time.setVisibility(View.GONE);
			share_cooperater_has.setChecked(false);// 有合作商家
			share_cooperater_no.setChecked(true);// 无合作商家
			previson_spinner.setVisibility(View.GONE);

			discount.setVisibility(View.GONE);
			discount_show.setVisibility(View.GONE);

			share_self_commend_address.setText("");
			profit_edit.setText("");

			hasCooperate = false;

			share_self_commend_address.setEnabled(true);

			select_district_linear.setVisibility(View.VISIBLE);

			break;
		case 12000000:// 我要求助
			chose_business.setVisibility(View.GONE);
			chose_class_show.setVisibility(View.GONE);// 二级栏目

			discount.setVisibility(View.GONE);
			share_cooperater_has.setChecked(false);// 有合作商家
			share_cooperater_no.setChecked(true);// 无合作商家
			previson_spinner.setVisibility(View.GONE);

			discount.setVisibility(View.GONE);
			discount_show.setVisibility(View.GONE);

			share_self_commend_address.setText("");
			profit_edit.setText("");

			// wanthelp decides between the help-request and the help-others title and topic
			// labels.
			if (wanthelp) {
				title.setText("我要求助");
				share_name_title.setText("求助主题");
				share_self_title.setHint("请输入求助主题");

			} else {
				title.setText("求助助人");
				share_name_title.setText("分享主题");
				share_self_title.setHint("请输入分享主题");
			}
			hasCooperate = false;
			share_self_commend_address.setEnabled(true);
			select_district_linear.setVisibility(View.VISIBLE);
			share_self_commend_desc
					.setHint(getString(R.string.share_my_comment_hint));
			recommendcount = 1;
			share_self_commend_depth.setText(arry[recommendcount]);
			break;
		}
	}

	/**
	 * 直接监听
	 */
	private void listenerView() {

		// Attachment buttons and the share button share the activity's onClick. The other views
		// get their own listeners below.
		takephoto_iamge.setOnClickListener(this);
		choosepicture_iamge.setOnClickListener(this);
		choosefile_image.setOnClickListener(this);
		share_self_commend_btn.setOnClickListener(this);

		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils
						.hidden(ShareSelfDelicacyActivity.this);
				finish();
			}
		});

		// 标题剩余字数提示
		share_self_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Counts the title length with Latin letters as half a character and everything else
			// as one. For "Ab中文", english is 2 and chinese is 2, so count is 3 and the label shows
			// "27.0/30". Once the remaining count drops below zero, the label keeps its previous
			// value.
			@Override
			public void afterTextChanged(Editable s) {
				String content = share_self_title.getText().toString();
				float count;
				char[] a = new char[content.length()];
				for (int i = 0; i < content.length(); i++) {
					a[i] = content.charAt(i);
				}
				int upperCaseCount = 0;
				int lowerCaseCount = 0;
				for (int i = 0; i < content.length(); i++) {
					if ('A' <= a[i] && a[i] <= 'Z') {
						upperCaseCount++;
					}
					// 字母算0.5个字
					else if ('a' <= a[i] && a[i] <= 'z') {
						lowerCaseCount++;
					}
				}
				float english = upperCaseCount + lowerCaseCount;
				float chinese = content.length() - english;
				count = english / 2 + chinese;

				float number = 30 - count;
				if (number >= 0) {
					share_self_title_toast.setText(number + "/30");
				}

			}
		});

		/* 类型点击操作 */
		chose_class.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chose_class_show.getVisibility() == View.VISIBLE) {
					chose_class_show.setVisibility(View.GONE);
					class_title.setBackgroundResource(R.drawable.show_up);
				} else {
					chose_class_show.setVisibility(View.VISIBLE);
					class_title.setBackgroundResource(R.drawable.show_down);
				}
			}
		});
		theme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (theme_show.getVisibility() == View.VISIBLE) {
					theme_show.setVisibility(View.GONE);
					theme_title.setBackgroundResource(R.drawable.show_up);
				} else {
					theme_show.setVisibility(View.VISIBLE);
					theme_title.setBackgroundResource(R.drawable.show_down);
				}
			}
		});
		evaluation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (evaluation_show.getVisibility() == View.VISIBLE) {
					evaluation_show.setVisibility(View.GONE);
					evaluation_title.setBackgroundResource(R.drawable.show_up);
				} else {
					evaluation_show.setVisibility(View.VISIBLE);
					evaluation_title.setBackgroundResource(R.drawable.show_down);
				}
			}
		});

		chose_business.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After toggling the section, the address box and discount follow hasCooperate.
				// With a cooperator the stored tempAddress is shown read-only and the region
				// picker is hidden; without one the box is cleared and editable.
				if (chose_business_show.getVisibility() == View.VISIBLE) {
					chose_business_show.setVisibility(View.GONE);
					chose_title.setBackgroundResource(R.drawable.show_up);

				} else {
					chose_business_show.setVisibility(View.VISIBLE);// 选择商家的

					chose_title.setBackgroundResource(R.drawable.show_down);

					if (share_cooperater_has.isChecked()) {
						previson_spinner.setVisibility(View.VISIBLE);
					} else {
						previson_spinner.setVisibility(View.GONE);
					}

					discount.setVisibility(View.VISIBLE);
				}

				// 判断商家是否启用
				if (hasCooperate) {
					discount.setVisibility(View.VISIBLE);
					share_self_commend_address.setText(tempAddress);// 预填地址
					// 商家
					hasCooperate = true;
					share_self_commend_address.setEnabled(false);

					select_district_linear.setVisibility(View.GONE);

				} else {
					discount.setVisibility(View.GONE);
					discount_show.setVisibility(View.GONE);
					share_self_commend_address.setText("");
					hasCooperate = false;

					share_self_commend_address.setEnabled(true);
					select_district_linear.setVisibility(View.VISIBLE);
				}
			}
		});
		previson_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Selecting a cooperator empties every attachment, including ones the user added,
				// and refills the grid with that cooperator's contact files. With one cooperator,
				// index 0 is used whatever the position. A missing preferential card in
				// PreferProvider leaves the form unchanged, because updatePreferAndCooperInfo
				// ignores a null card.
				if (cooperateBeanslist.size() != 0) {
					gridList.clear();
					gridAdapter.notifyDataSetChanged();
					if (cooperateBeanslist.size() == 1) {
						currentCooperBean = cooperateBeanslist.get(0);
					} else {
						currentCooperBean = cooperateBeanslist.get(position);// 下标与list列表对应
					}

					currentPreferBean = PreferProvider
							.getInstance(context)
							.getPreferBeanByPreferid(
									currentCooperBean.getPreferid());
					updatePreferAndCooperInfo(currentCooperBean,
							currentPreferBean);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		share_cooperater_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						// Has-cooperator restores the held address and benefit and locks the
						// address box. benifit_count 3 keeps the free-text benefit shown in the
						// benefit popup's terms.
						case R.id.share_cooperater_has:// 有商家
							previson_spinner.setVisibility(View.VISIBLE);
							discount.setVisibility(View.VISIBLE);

							share_self_commend_address.setText(tempAddress);// 预填地址

							profit_edit.setText(tempBenefit);
							interest.setVisibility(View.VISIBLE);
							hasCooperate = true;

							share_self_commend_address.setEnabled(false);

							select_district_linear.setVisibility(View.GONE);
							chose_business_show.setVisibility(View.VISIBLE);
							benifit_count = 3;
							break;
						// No cooperator resets address, benefit and seller text and returns to the
						// first benefit option. For cid 11000000 the benefit section is hidden as
						// well.
						case R.id.share_cooperater_no:// 无商家
							previson_spinner.setVisibility(View.GONE);
							discount.setVisibility(View.GONE);
							share_self_commend_address.setText("");
							profit_edit.setText("");
							benifit_count = 0;
							share_self_commend_seller_introduce.setText("");
							hasCooperate = false;
							share_self_commend_address.setEnabled(true);

							select_district_linear.setVisibility(View.VISIBLE);
							chose_business_show.setVisibility(View.GONE);
							if(cid==11000000){
								interest.setVisibility(View.GONE);
								interest_show.setVisibility(View.GONE);
							}
							break;
						default:
							break;
						}

					}
				});
		instroduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (instroduce_show.getVisibility() == View.VISIBLE) {
					instroduce_show.setVisibility(View.GONE);
					instroduce_title.setBackgroundResource(R.drawable.show_up);
				} else {
					instroduce_show.setVisibility(View.VISIBLE);
					instroduce_title
							.setBackgroundResource(R.drawable.show_down);
				}
			}
		});

		discount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (discount_show.getVisibility() == View.VISIBLE) {
					discount_show.setVisibility(View.GONE);
					discount_title.setBackgroundResource(R.drawable.show_up);
				} else {
					discount_show.setVisibility(View.VISIBLE);
					discount_title.setBackgroundResource(R.drawable.show_down);
				}
			}
		});

		interest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (interest_show.getVisibility() == View.VISIBLE) {
					interest_show.setVisibility(View.GONE);
					interest_title.setBackgroundResource(R.drawable.show_up);
				} else {
					interest_show.setVisibility(View.VISIBLE);
					interest_title.setBackgroundResource(R.drawable.show_down);
				}

				// 有商家时返利只读显示，无商家时可选择返利选项
				if (hasCooperate) {
					profit_edit.setVisibility(View.VISIBLE);
					profit_edit.setEnabled(false);
					share_select_benifit_default.setVisibility(View.GONE);
				} else {
					profit_edit.setEnabled(true);

					profit_edit.setVisibility(View.GONE);
					share_select_benifit_default.setVisibility(View.VISIBLE);
					if (benifit_count == 3) {

						profit_edit.setVisibility(View.VISIBLE);

					} else {
						profit_edit.setVisibility(View.GONE);

					}
				}
				// With a cooperator every toggle rewrites the field from tempBenefit.
				if (hasCooperate) {
					profit_edit.setText(tempBenefit);
				}

			}
		});

		other.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (other_show.getVisibility() == View.VISIBLE) {
					other_show.setVisibility(View.GONE);
					other_title.setBackgroundResource(R.drawable.show_up);
				} else {
					other_show.setVisibility(View.VISIBLE);
					other_title.setBackgroundResource(R.drawable.show_down);
				}

				// 无商家时没有有效期
				if (!hasCooperate) {
					other_time.setVisibility(View.GONE);
				} else {
					other_time.setVisibility(View.VISIBLE);
				}
			}
		});

		// 推荐深度
		share_self_commend_depth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection callback is set again on each click and overwrites the previous
				// one. The current index is passed when the popup opens.
				if (popuWindow.isShowing()) {
					popuWindow.dismiss();
				} else {
					popuWindow.showAsDropDown(share_self_commend_depth,
							recommendcount);

				}

				popuWindow
						.IlisternerListViewImp(new IlistenerListView() {

							@Override
							public void getPosition(int position) {
								recommendcount = position;
								share_self_commend_depth
										.setText(arry[position]);
							}
						});
			}
		});
		// 返利
		share_select_benifit_default.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (benifit_popuWindow.isShowing()) {
					benifit_popuWindow.dismiss();
				} else {
					benifit_popuWindow.showAsDropDown(
							share_select_benifit_default, benifit_count);
				}

				benifit_popuWindow
						.IlisternerListViewImp(new IlistenerListView() {

							@Override
							public void getPosition(int position) {
								benifit_count = position;

								share_select_benifit_default
										.setText(benifit_arry[position]);

								// For options other than 3, profit_edit is hidden and its current
								// text is stashed in tempBenefit before that option's label
								// becomes the submitted benefit.
								if (position == 3) {
									profit_edit.setVisibility(View.VISIBLE);
								} else {
									profit_edit.setVisibility(View.GONE);

									tempBenefit = profit_edit.getText()
											.toString();
								}
							}
						});

			}
		});

		// 区域
		area_tv_provice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (provice_pWindow.isShowing()) {
					provice_pWindow.dismiss();
				} else {
					provice_pWindow.showAsDropDown(area_tv_provice, tempprovice);
				}

				provice_pWindow.IlisternerListViewImp(new IlistenerListView() {

					@Override
					public void getPosition(int position) {
						area_tv_provice
								.setText(provice.get(position).getRegion_name());
						// Position 0 selects online: region id 0, city and district locked, and
						// the address row hidden. Any other province reloads its cities and resets
						// both labels to "不限". The district list is emptied until a city is
						// chosen, and the address row is shown.
						tempprovice = position;
						tempregionid = provice.get(position).getRegion_id();
						city.clear();

						if (position == 0) {// 线上
							area_tv_district.setText("线上(无地址)");
							area_tv_district.setEnabled(false);
							area_tv_city.setText("线上(无地址)");
							area_tv_city.setEnabled(false);

							share_self_commend_address_linear
									.setVisibility(View.GONE);
						} else {
							area_tv_district.setEnabled(true);
							area_tv_city.setEnabled(true);
							share_self_commend_address_linear
									.setVisibility(View.VISIBLE);
							area_tv_city.setText("不限");
							area_tv_district.setText("不限");
							city.addAll(RegionProvider.getInstance(context)
									.getCity(
											provice.get(position).getRegion_id()));
							city_pWindow = factory.produceRegionWindow(context,
									city);
							city_pWindow.setCount(3);
							district.clear();
							district_pWindow = factory.produceRegionWindow(
									context, district);
							district_pWindow.setCount(3);

						}
					}
				});
			}
		});

		area_tv_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (city_pWindow.isShowing()) {
					city_pWindow.dismiss();
				} else {
					city_pWindow.showAsDropDown(area_tv_city, tempcity);// 显示位置
				}
				city_pWindow.IlisternerListViewImp(new IlistenerListView() {

					@Override
					public void getPosition(int position) {
						area_tv_city.setText(city.get(position).getRegion_name());
						tempcity = position;
						// Choosing a city makes its id the submitted region and loads that city's
						// districts for a fresh district popup.
						tempregionid = city.get(position).getRegion_id();
						district.clear();
						district.addAll(RegionProvider.getInstance(context)
								.getDistrict(city.get(position).getRegion_id()));
						district_pWindow = factory.produceRegionWindow(context,
								district);
						district_pWindow.setCount(3);
						area_tv_district.setText("不限");
					}
				});
			}
		});

		area_tv_district.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (district_pWindow.isShowing()) {
					district_pWindow.dismiss();
				} else {
					district_pWindow.showAsDropDown(area_tv_district,
							tempdistrict);// 显示位置
				}
				district_pWindow
						.IlisternerListViewImp(new IlistenerListView() {

							@Override
							public void getPosition(int position) {
								// A chosen district becomes the submitted region, the most
								// specific level available.
								tempregionid = district.get(position)
										.getRegion_id();
								area_tv_district.setText(district.get(position)
										.getRegion_name());
								tempdistrict = position;
							}
						});

			}
		});

		// 分类
		category_tv_bigger.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bigger_pWindow.isShowing()) {
					bigger_pWindow.dismiss();
				} else {
					bigger_pWindow.showAsDropDown(category_tv_bigger,
							tempcategory);// 显示位置
				}
				bigger_pWindow
						.IlisternerListViewImp(new IlistenerListView() {

							@Override
							public void getPosition(int position) {
								// Choosing a top-level category makes it the submitted category,
								// reloads its subcategories, resets the sublabel to "其它" and opens
								// the subcategory popup at once. A later pick at position 0 keeps
								// the parent category, while any other position submits that
								// subcategory.
								tempcategory = position;
								category_tv_bigger.setText(categoryBeans.get(
										position).getName());
								category_tv_smaller.setText("其它");

								categoryBean = categoryBeans.get(position);

								smallerBeans.clear();
								smallerBeans.addAll(CategoryProvider
										.getInstance(context)
										.getCategorySmallListAll(
												categoryBeans.get(position)
														.getCid()));

								if (smallerBeans.size() > 1) {
									tempsmaller = smallerBeans.size() - 1;
								} else {
									tempsmaller = 0;
								}
								smaller_pWindow = factory
										.produceCategoryWindow(context,
												smallerBeans);
								smaller_pWindow.setCount(2);
								smaller_pWindow.showAsDropDown(
										category_tv_smaller, tempsmaller);
								smaller_pWindow
										.IlisternerListViewImp(new IlistenerListView() {

											@Override
											public void getPosition(
													int position) {
												category_tv_smaller
														.setText(smallerBeans
																.get(position)
																.getName());
												tempsmaller = position;
												if (position != 0) {
													categoryBean = smallerBeans
															.get(position);
												}

											}
										});
							}
						});

			}
		});
		category_tv_smaller.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (smaller_pWindow.isShowing()) {
					smaller_pWindow.dismiss();
				} else {
					smaller_pWindow.showAsDropDown(category_tv_smaller,
							tempsmaller);// 显示位置
				}
				smaller_pWindow
						.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								tempsmaller = position;
								category_tv_smaller.setText(smallerBeans.get(
										position).getName());
								// Position 0 leaves categoryBean as the parent category; other
								// rows replace it.
								if (position != 0) {
									categoryBean = smallerBeans.get(position);
								}

							}
						});
			}
		});

	}

	/**
	 * Matches the whole string against [0-9]*, so "" and "123" return true and "12a" returns
	 * false; a null argument makes matcher throw.
	 */
	public static boolean isNumeric(String str) {

		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher match = pattern.matcher(str);

		boolean b = match.matches();
		return b;

	}

	private TextView title;

	/**
	 * 设置类型默认选项
	 */

	private void setSpinner() {
		// A drop-down row shows only its title and check mark; the seller introduction and the
		// contact files follow the selected row through the spinner's item listener.
		if (cooperateBeanslist.size() != 0) {

			// Runs only when cooperators exist. The closed spinner shows each CooperateBean's
			// toString() through ArrayAdapter. Each drop-down row is inflated fresh without
			// reusing convertView, and the check mark goes on the row at the spinner's selected
			// position.
			LayoutInflater lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ArrayAdapter<CooperateBean> adapter = new ArrayAdapter<CooperateBean>(
					this, R.layout.spinner_checked_text, cooperateBeanslist) {
				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {

					View view = lf.inflate(R.layout.spinner_item_layout, null);
					TextView tv = (TextView) view
							.findViewById(R.id.spinner_item_label);
					ImageView checked_image = (ImageView) view
							.findViewById(R.id.spinner_item_checked_image);

					if (cooperateBeanslist.size() != 0) {
						tv.setText(cooperateBeanslist.get(position).getTitle());
						if (previson_spinner.getSelectedItemPosition() == position) {
							checked_image
									.setImageResource(R.drawable.btn_radio_on_focused_holo_dark);
						}
					}

					return view;
				}
			};
			// 设置下拉列表的风格
			adapter.setDropDownViewResource(R.layout.spinner_item_layout);
			// 将adapter 添加到spinner中
			previson_spinner.setAdapter(adapter);
		}
	}

	/**
	 * 
	 * @param cooperateBean
	 *            合作商家
	 * @param preferBean
	 *            优惠卡
	 */
	private void updatePreferAndCooperInfo(CooperateBean cooperateBean,
			PreferBean preferBean) {
		// A null card changes nothing. Region ids of "null" or unparsable text become 0, so "12"
		// gives 12 and "abc" gives 0.
		if (preferBean != null) {
			// 填装初始地址
			tempAddress = preferBean.getAddress();
			if (preferBean == null || preferBean.getRegion_id().equals("null")) {
				tempregionid = 0;
			} else {
				try {
					tempregionid = Integer.parseInt(preferBean.getRegion_id());
				} catch (NumberFormatException e) {
					tempregionid = 0;
					e.printStackTrace();
				}
			}

			share_self_commend_address_linear.setVisibility(View.VISIBLE);
			share_self_commend_address.setVisibility(View.VISIBLE);
			share_self_commend_address.setText(StrUtil
					.replaceEntryLineReverse(tempAddress));

			// 折扣
			if (cooperateBean == null
					|| cooperateBean.getMaxicode() == null
					|| cooperateBean.getMaxicode().toString().equals("")
					|| cooperateBean.getMaxicode().toString().equals("null")) {
				tempBenefit = "";
			} else {
				tempBenefit = parserJson(cooperateBean.getMaxicode());
			}
			profit_edit.setText(StrUtil
					.replaceEntryLineReverse(tempBenefit));

			// 优惠期限
			if (preferBean.getStarttime().replace(" ", "")
					.equals("")
					|| preferBean.getEndtime().replace(" ", "")
							.equals("")) {
				other_time.setVisibility(View.GONE);
			} else {
				other_time.setVisibility(View.VISIBLE);
			}

			if (DateUtils.TimeStamp2DateYMD(
					preferBean.getStarttime()).equals("")) {
				share_self_commend_starttime.setText("无固定期限");
			} else {
				share_self_commend_starttime.setText(DateUtils
						.TimeStamp2DateYMD(preferBean.getStarttime())
						+ " 至 "
						+ DateUtils.TimeStamp2DateYMD(preferBean
								.getEndtime()));
			}

			prefer_desc.setText(StrUtil.replaceEntryLineReverse(preferBean
					.getDescription()));

			// 填装合作商家描述
			if (cooperateBean != null) {
				share_self_commend_seller_introduce
						.setText(StrUtil
								.replaceEntryLineReverse(cooperateBean
										.getMemo()));
			} else {
				share_self_commend_seller_introduce.setText("");
			}

			try {
				if (cooperateBean != null) {
					// contactfile is a JSON array of objects with filepath, filename, filesize,
					// filetype ("0" image, "1" file) and position. Each becomes a grid entry
					// holding the full server URL, type 1 for filetype "1" and 0 otherwise. A
					// JSONException stops the loop and keeps the entries added so far.
					if (!cooperateBean.getContactfile().equals("")) {

						JSONArray array = new JSONArray(
								cooperateBean.getContactfile());

						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);

							CommedDetailBean commedDetailBean = new CommedDetailBean();

							commedDetailBean
									.setContent(jsonObject
											.getString("filepath"));
							commedDetailBean
									.setFilename(jsonObject
											.getString("filename"));
							commedDetailBean
									.setFilepath(jsonObject
											.getString("filepath"));
							commedDetailBean
									.setFilesize(jsonObject
											.getString("filesize"));

							if (jsonObject.getString("filetype").equals(
									"0")) {
								commedDetailBean.setType("image");
							} else if (jsonObject.getString("filetype")
									.equals("1")) {
								commedDetailBean.setType("file");
							}
							commedDetailBean.setIndex(jsonObject
									.getInt("position"));
							gridList.add(new SelfDelicacyGridBean(
									"http://share-host.example:8080"
											+ commedDetailBean
													.getContent(), "",
									jsonObject.getString("filetype").equals("1") ? 1 : 0));
							gridView.setAdapter(gridAdapter);
							gridAdapter.notifyDataSetChanged();
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 解析json实体
	 * 
	 * @param jsonStr
	 * @return
	 */
	private String parserJson(String jsonStr) {
		// All eight ratios and terms and the four values are read before anything is appended, so
		// a missing key returns "". Only the recommender and consumer parts are used. For example,
		// recommenderratio 2 with secondlyValue "5" gives "成功转推荐人获得:按消费金额的5%".
		StringBuilder builder = new StringBuilder();
		try {
			JSONObject object = new JSONObject(jsonStr);
			int commenderratio = object.getInt("commenderratio");
			int consumerratio = object.getInt("consumerratio");
			int recommenderratio = object.getInt("recommenderratio");
			int introducerratio = object.getInt("introducerratio");
			int commenderterms = object.getInt("commenderterms");
			int recommenderterms = object.getInt("recommenderterms");
			int consumerterms = object.getInt("consumerterms");
			int introducerterms = object.getInt("introducerterms");

			String masterValue = object.getString("masterValue");
			String recommendValue = object.getString("secondlyValue");
			String introduceValue = object.getString("introduceValue");
			String useValue = object.getString("useValue");

			builder.append("成功转推荐人获得:");
			builder.append(setCountValue(recommenderratio, recommendValue));
			builder.append(",奖励时间：");
			builder.append(setTimeValue(recommenderterms));
			builder.append(",使用人获得：");
			builder.append(setCountValue(consumerratio, useValue));
			builder.append(",返利时间：");
			builder.append(setTimeValue(consumerterms));
			builder.append(",以上利益由商家承诺支付。");
			return builder.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * 时间值转换（返利时间使用人）
	 * 
	 * @param backtimetype
	 * @return
	 */
	private String setTimeValue(int backtimetype) {
		// Builds the reward-time phrase for parserJson from a term code.
		StringBuilder builder = new StringBuilder();
		if (backtimetype == 1) {
			builder.append("随到随返（3个工作日以内）");
		} else if (backtimetype == 2) {
			builder.append("随到随返（3个工作日以内）");
		} else {
			builder.append("随到随返（3个工作日以内）");
		}
		return builder.toString();
	}

	/**
	 * 数字转换（返利金额使用人）
	 * 
	 * @param backwaytype
	 * @param backway
	 * @return
	 */
	private String setCountValue(int backwaytype, String backway) {
		// Turns a reward type and value into text: 2 gives a percentage of the spend ("按消费金额的5%"
		// for "5"), 3 gives a fixed amount per order ("按每单5元"), and 1 or any other code gives
		// "无返利".
		StringBuilder builder = new StringBuilder();
		if (backwaytype == 1) {
			builder.append("无返利");
		} else if (backwaytype == 2) {
			builder.append("按消费金额的" + backway + "%");
		} else if (backwaytype == 3) {
			builder.append("按每单" + backway + "元");
		} else {
			builder.append("无返利");
		}
		return builder.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.share_self_commend_btn: {
			commendAdd();
			break;

		}

		case R.id.takephoto_image: {
			// Each add button refuses once the grid holds three entries. Cooperator contact files
			// are added elsewhere without this check.
			if (gridList.size() < 3) {
				takePhoto();
			} else {
				Toast.makeText(context, "最多只能添加三份附件！", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}
		case R.id.choosepicture_image: {
			if (gridList.size() < 3) {
				choosePicture();
			} else {
				Toast.makeText(context, "最多只能添加三份附件！", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}
		case R.id.choosefile_image: {
			if (gridList.size() < 3) {
				Intent i = new Intent(context, FileListActivity.class);
				this.startActivityForResult(i, FORM_FILE);
			} else {
				Toast.makeText(context, "最多只能添加三份附件！", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}

		default:
			break;
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// 拍照获取相片
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 设置图片存储路径
		Uri imageUri = Uri.fromFile(new File(PICTURE_ROOT_PATH, "temp.jpg"));
		// EXTRA_OUTPUT makes the camera write the full-size photo to temp.jpg, which the
		// TAKE_PICTURE branch of onActivityResult then compresses.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * 选择照片
	 */
	private void choosePicture() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
	}

	/**
	 * 添加商家请求
	 */
	private void requestCooperatation() {
		// Sends the cooperation_records query for this user. A worker thread then polls for the
		// reply by packet id every 300 ms and gives up silently after about five seconds.
		// Non-empty results are stored in CooperateProvider and announced with message 3; an empty
		// list sends nothing.
		MainApplication application = (MainApplication) getApplication();
		Map<String, Object> ibqMap = new HashMap<String, Object>();
		ibqMap.put("action", "cooperation_records");
		final ReIQ reIQ = new ReIQ(ibqMap, ReIQ.REQUEST,
				ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@share-host.example");
		reIQ.setFrom(application.getUsername() + "@" + "share-host.example");
		reIQ.setType(Type.GET);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commenderid", application.getUserid());
		ReItem item = new ReItem(map);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReIQ receIQ = XmppConnectionManager.getInstance().getPacket(
						reIQ.getPacketID());
				long current = System.currentTimeMillis();
				while (receIQ == null) {
					if (System.currentTimeMillis() - current > 5000L) {
						// 连接超时
						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					receIQ = XmppConnectionManager.getInstance().getPacket(
							reIQ.getPacketID());
				}
				Map<String, Object> map = receIQ.getMap();
				List<ReItem> items = receIQ.getItems();
				if ("cooperation_records".equals(map.get("action"))) {
					cooperateBeanslist = ShareParseHelper.getCooperateList(
							items, map);
					if (cooperateBeanslist.size() != 0) {
						CooperateProvider.getInstance(context).insert(
								cooperateBeanslist);
						handler.sendEmptyMessage(3);
					}

				}

			}
		}).start();
	}

	/**
	 * 通过ID获取优惠卡牌
	 */
	private void requestPrefer(String idBuilders) {
		// Requests the preferential cards for the "(id,id)" list built by the Handler. Cards with
		// resultCode "1" are only stored in PreferProvider without touching the UI, so a
		// cooperator picked before they arrive has no card to show.
		MainApplication application = (MainApplication) getApplication();
		Map<String, Object> ibqMap = new HashMap<String, Object>();
		ibqMap.put("action", "preferential_list_ids");
		final ReIQ reIQ = new ReIQ(ibqMap, ReIQ.REQUEST,
				ReIQ.ReIQType.preferential);
		reIQ.setTo("server@share-host.example");
		reIQ.setFrom(application.getUsername() + "@" + "share-host.example");
		reIQ.setType(Type.GET);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", idBuilders);
		ReItem item = new ReItem(map);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReIQ receIQ = XmppConnectionManager.getInstance().getPacket(
						reIQ.getPacketID());
				long current = System.currentTimeMillis();
				while (receIQ == null) {
					if (System.currentTimeMillis() - current > 5000L) {
						// 连接超时
						return;
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					receIQ = XmppConnectionManager.getInstance().getPacket(
							reIQ.getPacketID());
				}
				Map<String, Object> map = receIQ.getMap();
				List<ReItem> items = receIQ.getItems();
				if ("preferential_list_ids".equals(map.get("action"))) {
					Object resultCode = map.get("resultCode");
					if ("1".equals(resultCode)) {
						List<PreferBean> preferBeans = ShareParseHelper
								.getPreferList(items, map);
						if (preferBeans.size() != 0) {
							PreferProvider.getInstance(context).insert(
									preferBeans);
						}
					}

				}

			}
		}).start();
	}

	/**
	 * 处理分享消息
	 */
	private void commendAdd() {
		// Builds and sends the commend_add request. An empty or blank title stops it with a toast.
		// The title gets an original-post prefix for cids from 11000000 up to below 12000000 and a
		// help prefix for 12000000.
		MainApplication application = (MainApplication) getApplication();
		String title = StrUtil.replaceString(share_self_title.getText()
				.toString());

		//替换标点符号
		String description = StrUtil.replaceString(share_self_commend_desc
				.getText().toString());
		String benefit = StrUtil.replaceString(profit_edit.getText()
				.toString());
		String extra = StrUtil.replaceString(share_self_commend_seller_introduce
				.getText().toString());
		String address = StrUtil.replaceString(share_self_commend_address
				.getText().toString());
		Map<String, Object> ibqMap = new HashMap<String, Object>();
		ibqMap.put("action", "commend_add");
		final ReIQ reIQ = new ReIQ(ibqMap, ReIQ.REQUEST,
				ReIQ.ReIQType.commend);
		reIQ.setTo("server@share-host.example");
		reIQ.setFrom(application.getUsername() + "@" + "share-host.example");
		reIQ.setType(Type.GET);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cid", categoryBean.getCid());
		map.put("commenderid", application.getUserid());
		map.put("commendername", application.getUsername());

		// 公开
		map.put("commendertype", isopen);// 公开，或自己可见或推荐人可见

		if (isnotify.isChecked()) {
			map.put("notify", 1);
		} else {
			map.put("notify", 0);
		}

		if (!share_self_title.getText().toString().trim().equals("")) {

			if (cid == 11000000 || (cid > 11000000 && cid < 12000000)) {
				map.put("title", "【原创】" + title);
			} else if (cid == 12000000) {
				map.put("title", "【求助】" + title);
			} else {
				map.put("title", title);
			}

			// 描述
			map.put("desciption", StrUtil.replaceEntryLine(description));

			// 推荐语
			map.put("extra", StrUtil.replaceEntryLine(extra));

			map.put("recommenddepth", count[recommendcount]);

			// With a cooperator, a missing selection makes getCooperid throw, which shows a toast
			// and returns without sending. A missing preferential card only blanks the two
			// validity times.
			if (hasCooperate) {// 有商家

				map.put("benefit", profit_edit.getText().toString());// 返利
				try {
					map.put("cooperid", currentCooperBean.getCooperid());// 商家
				} catch (Exception e) {
					map.put("cooperid", "");// 商家
					e.printStackTrace();
					Toast.makeText(ShareSelfDelicacyActivity.this,
							"在选择了合作商家的情况下，必须选择合作协议号", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					map.put("preferid", currentCooperBean.getPreferid());// 提交preferid
				} catch (Exception e) {
					map.put("preferid", "");
					e.printStackTrace();
					Toast.makeText(ShareSelfDelicacyActivity.this,
							"在选择了合作商家的情况下，必须选择合作协议号", Toast.LENGTH_LONG).show();
					return;

				}
				try {
					map.put("validtime", currentPreferBean.getStarttime());// 有效期
				} catch (Exception e) {
					map.put("validtime", "");// 有效期
					e.printStackTrace();
				}
				try {
					map.put("invalidtime", currentPreferBean.getEndtime());// 无效期
				} catch (Exception e) {
					map.put("invalidtime", "");
					e.printStackTrace();
				}
				map.put("regionid", tempregionid);
				// 地址
				map.put("address", tempAddress);

			} else {
				// 无商家

				if (benifit_count == 3) {
					map.put("benefit", StrUtil.replaceEntryLine(benefit));// 返利
				} else {
					map.put("benefit", benifit_arry[benifit_count]);// 返利
				}

				map.put("cooperid", "0");// 商家
				map.put("preferid", "0");// 提交preferid

				map.put("validtime", String.valueOf(System.currentTimeMillis()));// 有效期
				map.put("invalidtime", String.valueOf(System.currentTimeMillis()
						+ 7 * 86400000L));// 有效期七天

				// The address joins the chosen levels and skips "不限" or online labels, then adds
				// the typed address. With province P, city "不限" and typed text T, it sends "PT";
				// with province P, city C, district D it sends "PCDT".
				if (tempprovice == 0) {
					map.put("address", "线上(无地址)");
				} else {
					StringBuffer addressBuffer = new StringBuffer();
					if (!area_tv_provice.getText().toString()
							.equals("线上(无地址)")) {
						addressBuffer
								.append(area_tv_provice.getText().toString());
						if (!area_tv_city.getText().toString()
								.equals("线上(无地址)")
								&& !area_tv_city.getText().toString()
										.equals("不限")) {
							addressBuffer.append(area_tv_city.getText()
									.toString());

							if (!area_tv_district.getText().toString()
									.equals("线上(无地址)")
									&& !area_tv_district.getText().toString()
											.equals("不限")) {
								addressBuffer.append(area_tv_district.getText()
										.toString());
							}
						}
					}
					addressBuffer.append(address);
					map.put("address", addressBuffer.toString());
				}
				map.put("regionid", tempregionid);
			}
			map.put("normalprefered", "1");

			List<ReSubItem> subItems = new ArrayList<ReSubItem>();
			// Each attachment becomes a sub-item with its grid index. Server URLs are sent without
			// their host prefix, and local entries send the fixed text "imagepath" or "filepath"
			// while FileUploadService uploads the files after success.
			for (int i = 0; i < gridList.size(); i++) {
				Map<String, Object> subMap = new HashMap<String, Object>();
				subMap.put("index", i);
				if ("0".equals(gridList.get(i).getType())) {
					subMap.put("type", "image");
					if(gridList.get(i).getUrl().startsWith("http://")){
						subMap.put("content",gridList.get(i).getUrl().replace("http://share-host.example:8080", ""));
					}else{
						subMap.put("content","imagepath");
					}
				} else {
					subMap.put("type", "file");
					if(gridList.get(i).getUrl().startsWith("http://")){
						subMap.put("content",gridList.get(i).getUrl().replace("http://share-host.example:8080", ""));
					}else{
						subMap.put("content","filepath");
					}
				}
				ReSubItem subItem = new ReSubItem(subMap);
				subItems.add(subItem);
			}

			ReItem item = new ReItem(map);
			item.addSubItem(subItems);

			reIQ.addItem(item);

			// Sends only while the application reports a connection. The reply is polled like the
			// other requests; resultCode "1" posts message 1 with the commendid of the first reply
			// item, any other code posts 2, and a timeout posts nothing.
			if (((MainApplication) getApplication()).isConnected()) {
				XmppConnectionManager.getInstance().doSend(reIQ);
				new Thread(new Runnable() {
					@Override
					public void run() {
						ReIQ receIQ = XmppConnectionManager.getInstance()
								.getPacket(reIQ.getPacketID());
						long current = System.currentTimeMillis();
						while (receIQ == null) {
							if (System.currentTimeMillis() - current > 5000L) {
								// 连接超时
								return;
							}
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							receIQ = XmppConnectionManager.getInstance()
									.getPacket(reIQ.getPacketID());
						}
						Map<String, Object> map = receIQ.getMap();
						List<ReItem> items = receIQ.getItems();
						if (map.get("action").equals("commend_add")) {
							Object resultCode = map.get("resultCode");
							if ("1".equals(resultCode)) {// 分享成功
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = items.get(0).getMap().get("commendid");
								handler.sendMessage(msg);
							} else { // 分享失败

								handler.sendEmptyMessage(2);
							}
						}
					}
				}).start();
			} else {
				Toast.makeText(context, "网络已断开,请重试!", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "分享主题不能为空", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled camera, gallery or file picker adds
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Compresses temp.jpg and saves it under a 14-digit timestamp name in the picture
			// directory. An empty returned path means the save failed and nothing is added.
			case TAKE_PICTURE: { // 拍照相机
				// 压缩后照片到本地
				Bitmap photo = ImageUtils.getimage(PICTURE_ROOT_PATH
						+ "temp.jpg");
				// 准备新名字
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss", Locale.CHINA);
				// 设置照片的名字
				String newName = dateFormat.format(new Date(System
						.currentTimeMillis()));
				String pic_path = ImageUtils.savePhotoToSDCard(
						photo, PICTURE_ROOT_PATH, newName);
				// 设置照片显示
				if (pic_path.length() > 0) {
					File file = new File(pic_path);
					gridList.add(new SelfDelicacyGridBean("file:/"
							+ file.getAbsolutePath(), "", 0));
					gridView.setAdapter(gridAdapter);
					gridView.setVisibility(View.VISIBLE);
					gridAdapter.notifyDataSetChanged();
				}

				break;
			}

			// Decodes the picked image through the ContentResolver and saves a copy named by the
			// current milliseconds. A read failure is only printed.
			case CHOOSE_PICTURE: {
				ContentResolver resolver = getContentResolver();
				// 照片路径
				Uri originalUri = data.getData();
				Bitmap photo;
				try {
					photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (photo != null) {
						String choose_pic_path = ImageUtils
								.savePhotoToSDCard(photo, PICTURE_ROOT_PATH,
										String.valueOf(System
												.currentTimeMillis()));
						if (choose_pic_path.length() > 0) {
							File file = new File(choose_pic_path);
							gridList.add(new SelfDelicacyGridBean("file:/"
									+ file.getAbsolutePath(), "", 0));
							gridView.setVisibility(View.VISIBLE);
							gridAdapter.notifyDataSetChanged();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			// A file is accepted only when its path is non-empty, it is readable and writable, and
			// hasEnd accepts its name; otherwise a toast is shown.
			case FORM_FILE: {
				String path = data.getStringExtra("filepath");
				File file = new File(path);

				if (path.length() > 0 && file.canRead() && file.canWrite()
						&& hasEnd(file)) {
					gridList.add(new SelfDelicacyGridBean(file.getAbsolutePath(),
							file.getName(), 1));
					gridView.setVisibility(View.VISIBLE);
					gridAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, "无权限或者文件格式不对!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * 判断文件是否合法
	 * 
	 * @param file
	 * @return
	 */

	@SuppressLint("DefaultLocale")
	public boolean hasEnd(File file) {
		// Takes the text after the last dot, or the whole name when there is no dot, since
		// lastIndexOf returns -1. "a.PDF" gives "pdf" and "README" gives "readme", both true,
		// while "a." gives "" and returns false.
		String end = file
				.getName()
				.substring(file.getName().lastIndexOf(".") + 1,
						file.getName().length()).toLowerCase();
		if (end.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the five text fields and isopen. The other state comes back through the draft that
		// onPause stores.
		super.onSaveInstanceState(outState);

		outState.putSerializable("share_self_title", share_self_title.getText()
				.toString());
		outState.putSerializable("share_self_commend_desc",
				share_self_commend_desc.getText().toString());
		outState.putSerializable("share_self_commend_seller_introduce",
				share_self_commend_seller_introduce.getText().toString());
		outState.putSerializable("profit_edit", profit_edit.getText()
				.toString());
		outState.putSerializable("share_self_commend_address",
				share_self_commend_address.getText().toString());

		outState.putSerializable("isopen", isopen);

	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onRestoreInstanceState(Bundle savedState) {

		// Runs before onResume, so when a draft exists setData's json2Data then overwrites these
		// restored texts with the draft's values.
		super.onRestoreInstanceState(savedState);
		String title = (String) savedState.getSerializable("share_self_title");
		String commend_desc = (String) savedState
				.getSerializable("share_self_commend_desc");
		String commend_seller_introduce = (String) savedState
				.getSerializable("share_self_commend_seller_introduce");
		String edit = (String) savedState.getSerializable("profit_edit");
		String self_commend_address = (String) savedState
				.getSerializable("share_self_commend_address");

		isopen = (String) savedState.getSerializable("isopen");

		share_self_title.setText(title);
		share_self_commend_desc.setText(commend_desc);
		share_self_commend_seller_introduce.setText(commend_seller_introduce);
		profit_edit.setText(edit);
		share_self_commend_address.setText(self_commend_address);

	}

}
