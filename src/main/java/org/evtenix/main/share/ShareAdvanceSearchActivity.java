/*
 * Runs an advanced search screen for recommendations. It filters by keyword, region, category and
 * a search type, and renders the matching results in a list. Each UI trigger calls searchData,
 * which sends an XMPP request built from the shared fields regionid, cid and currentType. The
 * response comes back as handler messages 1 or 2, which refill commendBeans and rebuild the list
 * adapter. Row taps inside the adapter post messages 10, 12 or 13 to the same handler to open
 * profile screens. onCreate must run init, loadView and listenerView before any search, because
 * searchData touches the views and the adapter.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.FriendInfoActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.self.selfinfo.SelfInfoActivity;
import org.evtenix.main.share.bean.SearchItemBean;
import org.evtenix.main.share.helper.FriendsHelper;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.view.ClearEditText;
import org.evtenix.main.share.view.CustomCategoryPopWindow;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.share.view.CustomDialogSearchItem;
import org.evtenix.main.share.view.CustomDialogSelectCity;
import org.evtenix.main.share.view.CustomListView;
import org.evtenix.main.share.view.CustomScrollView;
import org.evtenix.main.share.view.YXTextView;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * Activity that owns the search state and the result list; all network results and row taps are
 * funnelled through mHandler into handleMessage.
 */
public class ShareAdvanceSearchActivity extends YSBaseActivity{

	/**
	 * Request code used when launching the city picker; onActivityResult matches it to pick up the
	 * chosen region.
	 */
	public final static int REQUEST_SELECT_CITY = 110;
	
	private Context context;
	private ClearEditText search_edit;
	private CustomListView search_list_view;
	private SearchListAdapter adapter;
	private TextView back_title;
	private TextView btn_search;
	private TextView ts_tv;
	private TextView public_select;
	/**
	 * Shared by reference with every SearchListAdapter built here, so clearing or refilling it
	 * changes what the list shows after a notify or re-set.
	 */
	private LinkedList<CommendBean> commendBeans;
	private LinearLayout progressBar_ll;
	private TextView category_select;
	private CustomCategoryPopWindow categoryPopWindow;
	private List<CategoryBean> groupData1;
	private List<CategoryBean> groupData2;
	private List<CategoryBean> groupData3;
	
	/**
	 * Sent as the "type" parameter of each search; starts at 0 and is changed only by the
	 * search-type dialog.
	 */
	private int currentType;
	
	private CategoryBean currentCategory;
	private RegionBean	 currentCity;
	private RegionBean	 currentDistrict;
	
	/**
	 * Region id sent with every search and forwarded to the all-results screen; seeded from the
	 * launching intent and replaced whenever a city or district is chosen.
	 */
	private String regionid;
	/**
	 * Category id as a string, built from CategoryBean.getCid() plus ""; seeded from the intent
	 * and replaced by the category popup.
	 */
	private String cid;
	private CustomScrollView search_scroll;
	/**
	 * Initial keyword from the launching intent; when non-empty, setDeafultSearch runs a search at
	 * start-up.
	 */
	private String keyword = "";
	
	/**
	 * Last list returned by the search-type dialog, passed back into it so earlier choices
	 * reappear when it is reopened.
	 */
	private List<SearchItemBean> searchItemBeans;

	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private String mPageName = ShareAdvanceSearchActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: setDistrict and listenerView need views found by loadView, and
		// setDeafultSearch calls searchData, which uses the adapter created in init.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_advance_search);
	
		init();
		loadView();
		setDistrict();
		listenerView();
		setDeafultSearch();
	}

	/**
	 * Fills the edit box with the intent keyword and searches immediately; a null or empty keyword
	 * leaves the screen idle until the user acts.
	 */
	private void setDeafultSearch() {
		if(keyword != null && !keyword.equals("")){
			search_edit.setText(keyword);
			searchData(keyword, currentType);
			KeyBoardUtils.hidden(this);
		}
	}
	
	private void init(){
		context = this;
		commendBeans = new LinkedList<CommendBean>();
		// The adapter gets the same commendBeans list and the handler, so its row clicks post
		// messages that handleMessage resolves against this list.
		adapter = new SearchListAdapter(context,commendBeans,mHandler);
		Intent intent = getIntent();
		regionid = intent.getStringExtra("regionid");
		cid = intent.getStringExtra("cid");
		currentCity = (RegionBean)intent.getSerializableExtra("currentCity");
		currentDistrict = (RegionBean)intent.getSerializableExtra("currentDistrict");
		searchItemBeans = new ArrayList<SearchItemBean>();
		keyword = intent.getStringExtra("keyword");
		// Default category with cid 0, used until the category popup replaces it.
		currentCategory = new CategoryBean();
		try{
			currentCategory.setName("类型");
			currentCategory.setByname("类型");
			currentCategory.setCid(0);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		// The popup is built once and reused; its data lists are filled lazily on the first
		// category click.
		categoryPopWindow = new CustomCategoryPopWindow(context);
	}
	
	private void loadView(){
		
		btn_search = (TextView)findViewById(R.id.btn_search);
		search_edit = (ClearEditText)findViewById(R.id.search_edit);
		back_title = (TextView)findViewById(R.id.back_title);
	    search_list_view = (CustomListView)findViewById(R.id.search_list_view);
	    
	    progressBar_ll = (LinearLayout)findViewById(R.id.progressbar);
	    search_list_view.setVisibility(View.VISIBLE);
	    ts_tv = (TextView)findViewById(R.id.ts_tv);
	    
	    public_select = (TextView)findViewById(R.id.main_tab_select_type_text);
	   
	    search_scroll = (CustomScrollView)findViewById(R.id.search_scroll);
	    category_select = (TextView)findViewById(R.id.category_select);
	}
	
	/**
	 * Re-runs the search with the current edit-box text, used after a region change so results
	 * match the new region.
	 */
	private void refreshData(){
		String keyword = search_edit.getText().toString();
		searchData(keyword,currentType);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_SELECT_CITY && data!=null && data.getSerializableExtra("regionBean")!=null){
			currentCity = (RegionBean)data.getSerializableExtra("regionBean");
			currentDistrict = currentCity;
			setCityName();
			// The id comes from the city here, while the dropdown path uses the district id; the
			// two are the same bean in this branch, so either gives the same value.
			regionid = currentCity.getRegion_id().toString();
			refreshData();
		}
	}
	
	/**
	 * Shows only the district name on the label, but saves the city's name and id under "city" and
	 * "region_id" in "evtenix_sp". Nothing is shown or saved when the district name is empty.
	 */
	private void setCityName(){
		if(!StrUtil.isEmpty(currentDistrict.getRegion_name())){
			ts_tv.setText(currentDistrict.getRegion_name());
			try{
				SharedPreferences sharedPreferences = getSharedPreferences("evtenix_sp",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("city", currentCity.getRegion_name());
				editor.putString("region_id", String.valueOf(currentCity.getRegion_id()));
				editor.commit();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the region label by joining the city name and district name with no separator, so
	 * city "A" with district "B" shows "AB". When the city name equals the fixed online literal,
	 * the label is replaced with that literal alone. Any exception leaves the label as it was.
	 */
	private void setDistrict(){
		try{
			boolean isOnline = false; 
			if(currentCity == null || StrUtil.isEmpty(currentCity.getRegion_name())){
				ts_tv.setText("");
			}else{
				if(currentCity.getRegion_name().equals("线上")){
					isOnline = true;
				}
				StringBuilder builder = new StringBuilder();
				builder.append(currentCity.getRegion_name());
				if(currentDistrict != null && !StrUtil.isEmpty(currentDistrict.getRegion_name())){
					builder.append(currentDistrict.getRegion_name());
					if(currentCity.getRegion_name().equals("线上")){
						isOnline = true;
					}
				}
					ts_tv.setText(builder.toString());
			}
			if(isOnline){
				ts_tv.setText("线上");
			}
			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 按关键字和类型请求推荐列表
	 * @param keyword
	 * @param type
	 */
	private void searchData(String keyword, int type){
	
		// Old results are cleared and the list is notified before the request goes out, so a stale
		// list never stays visible while the new query is pending.
		commendBeans.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		KeyBoardUtils.hidden(this);
		// A request is sent only when the network is up and the XMPP connection is authenticated;
		// otherwise the spinner is hidden and a toast is shown instead.
		if(NetWorkUtils.isNetworkAvailable(context) && 
				XmppConnectionManager.getConnection(context).isAuthenticated()){
			progressBar_ll.setVisibility(View.VISIBLE);
			// The outer map carries only the action name; all query filters go into a single item
			// map attached with addItem.
			Map<String,Object> map = new HashMap<String, Object>();
			Map<String,Object> itMap = new HashMap<String,Object>();
			map.put("action", "query_commend_list");
			itMap.put("searchtype", "0");
			itMap.put("regionid", regionid);//地区id
			itMap.put("cid", cid);//CID
			itMap.put("type",type);
			itMap.put("keyword", keyword.trim());//搜索关键字
			itMap.put("uid", MainApplication.getInstance().getUserid());
			// Always asks for the first page of 20 entries; no paging is done on this screen.
			itMap.put("pageindex", 1);//请求页码
			itMap.put("pagecount", "20");//请求条目数
			final ReIQ reIQ = new ReIQ(map,"request",ReIQ.ReIQType.commend);
			reIQ.setTo("server@chat.example");
			reIQ.setFrom(MainApplication.getUsername()+"@chat.example");
			reIQ.setType(IQ.Type.GET);
			reIQ.addItem(new ReItem(itMap));
			// The listener runs on the transport's callback, so it only posts messages and leaves
			// all view work to handleMessage through mHandler.
			XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
				
				@Override
				public void onResult(Map<String, Object> packetmap,List<ReItem> items) {
					// A failed reply and a successful reply with zero beans both end up as message
					// 1, which hides the spinner and shows the no-data toast.
					if(StrUtil.onSuccess(packetmap, "query_commend_list")){
						List<CommendBean> beans = ShareParseHelper.getFriendAndPublicCommendBean("query_commend_list", items, packetmap);
						if(beans.size() == 0){
							mHandler.sendEmptyMessage(1);
						}else{
							Message message = mHandler.obtainMessage();
							message.what = 2;
							message.obj = beans;
							mHandler.sendMessage(message);
						}
					}else{
						mHandler.sendEmptyMessage(1);
					}
				}
			});
		}else{
			progressBar_ll.setVisibility(View.GONE);
			ToastUtils.showShort(context, "网络连接失败请重试!");
		}
		
	}
	
	private void listenerView(){
		
		// Opens a three-level category picker. Level one is loaded from CategoryProvider on first
		// use, and again whenever the cached list is empty. Tapping while it is showing closes it
		// instead.
		category_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareAdvanceSearchActivity.this);
				if(groupData1 == null || groupData1.size() == 0){
					groupData1 = CategoryProvider.getInstance(context).getCategoryBiggerListAll();
					categoryPopWindow.setGroupData1(groupData1);
				}
				if(categoryPopWindow.isShowing()){
					categoryPopWindow.dismiss();
				}else{
					categoryPopWindow.showPupupWindow(category_select);
					// The three item listeners are attached each time the popup opens, one per
					// level, and they share state through groupData1, groupData2 and groupData3.
					categoryPopWindow.setListListener(new CustomCategoryPopWindow.OnItemListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							category_select.setText(groupData1.get(position).getName());
							// A level-one entry with no children is searched at once. Otherwise
							// level two is built with an "all" row first that carries the parent
							// cid, followed by the children.
							Integer tmpCid = groupData1.get(position).getCid();
							List<CategoryBean> tmpCurrentList = CategoryProvider.getInstance(context).getCategorySmallListAll(tmpCid);
							List<CategoryBean> tmpList = new ArrayList<CategoryBean>();
							if(tmpCurrentList == null || tmpCurrentList.size() == 0){
								//点击直接查询
								currentCategory = groupData1.get(position);
								cid = currentCategory.getCid()+"";
								category_select.setText(currentCategory.getName());
								String keyword = search_edit.getText().toString();
								searchData(keyword,currentType);
							}else{
								CategoryBean tmp = new CategoryBean();
								tmp.setName("全部");
								tmp.setCid(tmpCid);
								tmpList.add(tmp);
								tmpList.addAll(tmpCurrentList);
								groupData2 = tmpList;
								categoryPopWindow.setGroupData2(groupData2);
							}
						}
					}, new CustomCategoryPopWindow.OnItemListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Row 0 is the "all" row built at level one, so choosing it searches
							// on the level-one cid. The label keeps the level-one name set
							// earlier.
							if(position==0){
								categoryPopWindow.dismiss();
								categoryPopWindow.setGroupData3(null);
								currentCategory = groupData2.get(position);
								cid = currentCategory.getCid()+"";
								String keyword = search_edit.getText().toString();
								searchData(keyword,currentType);
							}else{
								category_select.setText(groupData2.get(position).getName());
								Integer tmpCid = groupData2.get(position).getCid();
								// A level-two entry with no children is searched at once.
								// Otherwise level three is built as a back row with cid 0, then an
								// "all" row with this entry's cid, then the children.
								List<CategoryBean> tmpCurrentList = CategoryProvider.getInstance(context).getCategorySmallThirdListAll(tmpCid);
								List<CategoryBean> tmpList = new ArrayList<CategoryBean>();
								if(tmpCurrentList == null || tmpCurrentList.size() == 0){
									//直接查询
									categoryPopWindow.dismiss();
									categoryPopWindow.setGroupData3(null);
									currentCategory = groupData2.get(position);
									cid = currentCategory.getCid()+"";
									category_select.setText(currentCategory.getName());
									String keyword = search_edit.getText().toString();
									searchData(keyword,currentType);
								}else{
									CategoryBean tmp = new CategoryBean();
									tmp.setName("返回上一级");
									tmp.setCid(0);
									CategoryBean tmpAll = new CategoryBean();
									tmpAll.setName("全部");
									tmpAll.setCid(tmpCid);
									tmpList.add(tmp);
									tmpList.add(tmpAll);
									tmpList.addAll(tmpCurrentList);
									groupData3 = tmpList;
									categoryPopWindow.setGroupData3(groupData3);
								}
							}
							
						}
					}, new CustomCategoryPopWindow.OnItemListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Row 1 is the "all" row, which searches on the level-two cid while
							// the label still shows the level-two name. Row 0 is the back row and
							// triggers nothing in this listener. Any other row searches on that
							// leaf category.
							if(position==1){
								categoryPopWindow.dismiss();
								categoryPopWindow.setGroupData3(null);
								currentCategory = groupData3.get(position);
								cid = currentCategory.getCid()+"";
								String keyword = search_edit.getText().toString();
								searchData(keyword,currentType);
							}else if(position != 0){
								currentCategory = groupData3.get(position);
								category_select.setText(groupData3.get(position).getName());
								cid = currentCategory.getCid()+"";
								category_select.setText(currentCategory.getName());
								String keyword = search_edit.getText().toString();
								searchData(keyword,currentType);
							}
						}
						
					});
				}
			}
		});
		
		// Any downward scroll of the results hides the soft keyboard.
		search_scroll.setOnScrollListener(new CustomScrollView.OnScrollListener() {
			
			@Override
			public void onScroll(int scrollY) {
				if(scrollY > 0) {
					KeyBoardUtils.hidden(ShareAdvanceSearchActivity.this);
				}
			}
		});
		
		
		search_edit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN gives one search per Enter press, because both the
				// down and the up event reach this listener. Returning false lets the view still
				// handle the key normally.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					String keyword = search_edit.getText().toString();
					searchData(keyword,currentType);
				}
				return false;
			}
		});
		
		// The first checked entry returned by the dialog sets the search type and label and runs
		// one search; break stops later checked entries from firing more searches. Nothing happens
		// if no entry is checked.
		public_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出popwindow设定查询条件
				CustomDialogFactory.createSearchItem(ShareAdvanceSearchActivity.this).showByDropDown(searchItemBeans, new CustomDialogSearchItem.listenerSearchItem() {
					
					@Override
					public void getCurrentSearchItem(List<SearchItemBean> ptypes) {
						searchItemBeans = ptypes;
						for(int i=0;i<searchItemBeans.size();i++){
							if(searchItemBeans.get(i).isChecked()){
								currentType = searchItemBeans.get(i).getType();
								public_select.setText(searchItemBeans.get(i).getName());
								String keyword = search_edit.getText().toString();
								searchData(keyword,currentType);
								break;
							}
						}
					}
				});
			}
		});
		
		// The region dropdown either returns a city and district pair, which is applied at once,
		// or asks to change city, which opens the full picker handled by onActivityResult.
		ts_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDialogFactory.createSelectCity(ShareAdvanceSearchActivity.this).showByDropDown(currentCity, currentDistrict, new CustomDialogSelectCity.listenerCity() {
					
					@Override
					public void getCurrentDistrict(RegionBean city,RegionBean district) {
						currentCity = city;
						currentDistrict = district;
						setCityName();
						// The region id follows the district, so a district pick narrows the
						// search below the city level.
						regionid = district.getRegion_id().toString();
						refreshData();
					}

					@Override
					public void changeCity() {
						Intent intent = new Intent(context, ShareSelectCityActivity.class);
						startActivityForResult(intent, REQUEST_SELECT_CITY);
					}
				});
			}
		});
		
		back_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(ShareAdvanceSearchActivity.this);
				finish();
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyword = search_edit.getText().toString();
				searchData(keyword,currentType);
			}
		});
		
	};
	
	/**
	 * Created when the activity object is constructed, so its messages run on that thread's
	 * looper, where the views may be touched.
	 */
	private final Handler mHandler = new CustomHandler(this);
	
	/**
	 * Holds the activity only weakly, so queued search results or row taps do not keep a finished
	 * activity alive. After one row-tap message is handled, every other pending message with the same
	 * what is removed, so repeated taps queued before the first is processed open only one screen.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareAdvanceSearchActivity> mActivity;

		public CustomHandler(ShareAdvanceSearchActivity activity) {
			mActivity = new WeakReference<ShareAdvanceSearchActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				if (msg.what >= 10) {
					mActivity.get().remove(msg);
				}
			}
		}
	}

	/**
	 * Dispatches on message codes. Code 1 means no data or a failed reply, and code 2 carries the
	 * result beans. Codes 10, 12 and 13 are row taps for a direct friend, an indirect friend and
	 * the user themself. For codes 10 and 12, arg1 is the row position in commendBeans.
	 */
	private void handleMessage(Message msg){
		switch (msg.what) {
		case 1:
			progressBar_ll.setVisibility(View.GONE);
			ToastUtils.showLong(context, "未搜索到相关数据，请重试");
			break;
		case 2:
			progressBar_ll.setVisibility(View.GONE);
			commendBeans.clear();
			// Results pass through FriendsHelper.configList before display. A new adapter is then
			// built on the same commendBeans list and set on the list view.
			commendBeans.addAll(FriendsHelper.getInstance(context).configList((List<CommendBean>)msg.obj));
			adapter = new SearchListAdapter(context, commendBeans, mHandler);
			search_list_view.setAdapter(adapter);
			break;
		case 10:
			CommendBean bean10 = commendBeans.get(msg.arg1);
			// 好友
			Intent intent10 = new Intent();
			intent10.setClass(context, FriendInfoActivity.class);
			// A recomindex of "0" marks a direct recommendation, so the commender is opened;
			// otherwise the recommender is opened, with its id string parsed to an int.
			if(bean10.getRecomindex().equals("0")){
				intent10.putExtra("friendname", bean10.getCommendername());
				intent10.putExtra("friendid", bean10.getCommenderid());
			}else{
				intent10.putExtra("friendname", bean10.getRecommendername());
				intent10.putExtra("friendid", Integer.parseInt(bean10.getRecommenderid()));
			}
			startActivity(intent10);
			break;
		case 12:
			CommendBean bean12 = commendBeans.get(msg.arg1);
			// 非直接好友
			Intent intent = new Intent();
			// Indirect friends go to the mutual-friend screen, and the person is chosen by the
			// same recomindex rule as code 10.
			intent.setClass(context, ShareMutualFriendActivity.class);
			if(bean12.getRecomindex().equals("0")){
				intent.putExtra("friendid", bean12.getCommenderid());
				intent.putExtra("friend_commendername", bean12.getCommendername());
			}else{
				intent.putExtra("friendid", Integer.parseInt(bean12.getRecommenderid()));
				intent.putExtra("friend_commendername", bean12.getRecommendername());
			}
			startActivity(intent);
			break;
		case 13:
			// 本人
			Intent intent13 = new Intent();
			intent13.setClass(context, SelfInfoActivity.class);
			startActivity(intent13);
			break;
		}
	}
	
	/**
	 * 移出msg
	 * @param msg
	 */
	public void remove(Message msg){
		// Drops every queued message with this code, which is how CustomHandler turns a burst of
		// identical row taps into one screen opening.
		mHandler.removeMessages(msg.what);
	}
	
	/**
	 * 搜索结果列表的适配器
	 *
	 */
	public class SearchListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private DisplayImageOptions headOptions;
		private DisplayImageOptions publicheadOptions;
		private List<CommendBean> commendList;
		private Handler handler;
		
		/**
		 * Takes three display-option sets from ImageLoaderFactory: one for the content icon, one
		 * for friend heads and one for public-account heads.
		 */
		@SuppressLint("DefaultLocale")
		public SearchListAdapter(Context context, List<CommendBean> commendList, Handler mHandler) {
			super();
			this.context = context;
			this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.imageLoader = ImageLoader.getInstance();
			this.options = ImageLoaderFactory.getInstance(5);
			this.headOptions = ImageLoaderFactory.getInstance(6);
			this.publicheadOptions = ImageLoaderFactory.getInstance(7);
			this.commendList = commendList;
			this.handler = mHandler;
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return commendList == null ? 0 : commendList.size();
		}

		@Override
		public Object getItem(int position) {
			return commendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		/**
		 * Resource id 0 clears the image; any other id sets that drawable. Rows rely on this
		 * because recycled views keep their previous icon.
		 */
		private void setDrawable(int resId,ImageView friend_icon_samll){
			if(resId == 0){
				friend_icon_samll.setImageBitmap(null);
			}else{
				friend_icon_samll.setImageResource(resId);
			}
		}
		
		/**
		 * Reuses row views through a ViewHolder, so every branch below must reset the small icon,
		 * the visibilities and the click listeners it uses; otherwise a recycled row would keep
		 * another row's state.
		 */
		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (converView == null) {
				converView = mInflater.inflate(R.layout.main_tab_share_advance_search_item, null);
				viewHolder = new ViewHolder();
				viewHolder.commendicon = (ImageView) converView.findViewById(R.id.commendicon);
				viewHolder.share_tab_friend_item_commendername = (TextView) converView.findViewById(R.id.share_tab_friend_item_commendername);
				viewHolder.share_tab_friend_item_title = (TextView) converView.findViewById(R.id.share_tab_friend_item_title);
				viewHolder.share_tab_friend_item_desciption  = (YXTextView) converView.findViewById(R.id.share_tab_friend_item_desciption);
				viewHolder.share_commend_title = (TextView) converView.findViewById(R.id.share_commend_title);
				viewHolder.share_commend_more = (TextView) converView.findViewById(R.id.share_commend_more);
				viewHolder.share_divide = (TextView) converView.findViewById(R.id.share_divide);
				viewHolder.friend_icon = (CircularImage) converView.findViewById(R.id.friend_icon);
				viewHolder.friend_icon_samll = (ImageView) converView.findViewById(R.id.friend_icon_samll);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			// Row taps capture the final position and post it as arg1, and handleMessage resolves
			// it against commendBeans, which is the same list held here.
			final CommendBean bean = commendList.get(position);
			if (bean != null) {
				viewHolder.share_tab_friend_item_title.setText(StrUtil.dealXmlString(bean.getTile()));
				converView.setBackgroundColor(Color.WHITE);
				if(!StrUtil.isEmpty(bean.getIcon())){
					viewHolder.commendicon.setVisibility(View.VISIBLE);
					imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(bean.getIcon())), viewHolder.commendicon, options);
				}else{
					viewHolder.commendicon.setVisibility(View.GONE);
				}
				viewHolder.share_tab_friend_item_commendername.setText(bean.getShowName());
				viewHolder.share_tab_friend_item_desciption.setDefaultText(bean.getDesciption());
				// 清理资源
				setDefaultDrawable(viewHolder.share_tab_friend_item_commendername);
				
				// A publicstatus of "3" marks a public-account row: it has no small icon, uses the
				// public head options, and its name opens that account's list by pid and pname.
				if(bean.getPublicstatus().equals("3")){
					// 公开号
					setDrawable(0,viewHolder.friend_icon_samll);
					//公开号
					if (StrUtil.isEmpty(bean.getFriendicon())) {
						imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new, viewHolder.friend_icon, publicheadOptions);
					} else {
						imageLoader.displayImage(StrUtil.displayUrl(bean.getFriendicon()),viewHolder.friend_icon, publicheadOptions);
					}
					
					viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent13 = new Intent();
							intent13.setClass(context, ShareListPublicCommendListActivity.class);
							intent13.putExtra("pid", bean.getPid());
							intent13.putExtra("pname", bean.getPname());
							// NEW_TASK is set because the launch goes through the stored context
							// rather than the activity itself.
							intent13.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent13);
						}
					});
				}else{
					// A missing friend icon falls back to the bundled default head image, loaded
					// through the image loader with a drawable URI.
					if (StrUtil.isEmpty(bean.getFriendicon())) {
						imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new, viewHolder.friend_icon, headOptions);
					} else {
						imageLoader.displayImage(StrUtil.displayUrl(bean.getFriendicon()),viewHolder.friend_icon, headOptions);
					}
					
					// A recomindex of "0" marks a direct recommendation and keeps the plain
					// description. Other values show the forwarded reason with the indirect icon,
					// unless the row is the user's own or a direct friend, which clears the icon
					// again.
					if(bean.getRecomindex().equals("0")){
						//直接推荐
						setDrawable(0,viewHolder.friend_icon_samll);
						viewHolder.share_tab_friend_item_desciption.setDefaultText(bean.getDesciption());
						// The self check comes first, so the user's own row always posts 13
						// whatever its isdirect value.
						if(bean.isIsself()){
							setDrawable(0,viewHolder.friend_icon_samll);
							viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Message message = handler.obtainMessage();
									message.what = 13;
									message.arg1 = position;
									handler.sendMessage(message);
								}
							});
						}else{
							// An isdirect of exactly "true" posts 10 and shows no small icon. Any
							// other value marks an indirect friend, which shows the indirect icon
							// and posts 12.
							if(bean.getIsdirect().equals("true")){
								setDrawable(0,viewHolder.friend_icon_samll);
								viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Message message = handler.obtainMessage();
										message.what = 10;
										message.arg1 = position;
										handler.sendMessage(message);
									}
								});
							}else{
								setDrawable(R.drawable.indirect_friend,viewHolder.friend_icon_samll);
								viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Message message = handler.obtainMessage();
										message.what = 12;
										message.arg1 = position;
										handler.sendMessage(message);
									}
								});
							}
						}
					}else{
						//从别人过来
						setDrawable(R.drawable.indirect_friend,viewHolder.friend_icon_samll);
						//转推荐的描述
						viewHolder.share_tab_friend_item_desciption.setDefaultText("转推荐："+bean.getRecommendreason());
						if(bean.isIsself()){
							setDrawable(0,viewHolder.friend_icon_samll);
							viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Message message = handler.obtainMessage();
									message.what = 13;
									message.arg1 = position;
									handler.sendMessage(message);
								}
							});
						}else{
							if(bean.getIsdirect().equals("true")){
								setDrawable(0,viewHolder.friend_icon_samll);
								viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Message message = handler.obtainMessage();
										message.what = 10;
										message.arg1 = position;
										handler.sendMessage(message);
									}
								});
							}else{
								setDrawable(R.drawable.indirect_friend,viewHolder.friend_icon_samll);
								viewHolder.share_tab_friend_item_commendername.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Message message = handler.obtainMessage();
										message.what = 12;
										message.arg1 = position;
										handler.sendMessage(message);
									}
								});
							}
						}
					}
				}
				
				// The search position decides the section chrome. 1 shows only the section title,
				// 2 shows the "more" link and divider, 4 shows all three, and any other value
				// hides them.
				if(bean.getSearchPosition() == 1){
					viewHolder.share_commend_title.setVisibility(View.VISIBLE);
					viewHolder.share_commend_more.setVisibility(View.GONE);
					viewHolder.share_divide.setVisibility(View.GONE);
				}else if(bean.getSearchPosition()==2){
					viewHolder.share_commend_title.setVisibility(View.GONE);
					viewHolder.share_commend_more.setVisibility(View.VISIBLE);
					viewHolder.share_divide.setVisibility(View.VISIBLE);
				}else if(bean.getSearchPosition()==4){
					viewHolder.share_commend_title.setVisibility(View.VISIBLE);
					viewHolder.share_commend_more.setVisibility(View.VISIBLE);
					viewHolder.share_divide.setVisibility(View.VISIBLE);
				}else{
					viewHolder.share_commend_title.setVisibility(View.GONE);
					viewHolder.share_commend_more.setVisibility(View.GONE);
					viewHolder.share_divide.setVisibility(View.GONE);
				}
				
				
				viewHolder.share_tab_friend_item_commendername.setText(bean.getShowName());
				// The section title and the "more" target both follow the public flag. Public rows
				// open the all-results screen with searchtype 1 and friend rows with searchtype 2,
				// each carrying the current region, category and keyword.
				if(bean.getPublicstatus().equals("3")){
					//公开号推荐
					viewHolder.share_commend_title.setText("公开号推荐");
					viewHolder.share_tab_friend_item_desciption.setDefaultText(bean.getDesciption());
					viewHolder.share_commend_more.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ShareAdvanceSearchAllActivity.class);
							intent.putExtra("currentCity", currentCity);
							intent.putExtra("currentDistrict",currentDistrict);
							intent.putExtra("searchtype", 1);
							intent.putExtra("regionid", regionid);
							intent.putExtra("cid", cid);
							intent.putExtra("keyword", search_edit.getText().toString());
							startActivity(intent);
						}
					});
				}else{
					//朋友推荐
					viewHolder.share_commend_title.setText("朋友推荐");
					viewHolder.share_commend_more.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ShareAdvanceSearchAllActivity.class);
							intent.putExtra("searchtype", 2);
							intent.putExtra("regionid", regionid);
							intent.putExtra("cid", cid);
							intent.putExtra("currentCity", currentCity);
							intent.putExtra("currentDistrict",currentDistrict);
							intent.putExtra("keyword", search_edit.getText().toString());
							startActivity(intent);
						}
					});
				}
				
				// Icon, title and description all open the web view for this position in
				// commendBeans.
				viewHolder.commendicon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						IntentUtils.goWebViewIntent(context, commendBeans, position);
					}
				});
				
				viewHolder.share_tab_friend_item_title.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						IntentUtils.goWebViewIntent(context, commendBeans, position);
					}
				});
				
				viewHolder.share_tab_friend_item_desciption.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						IntentUtils.goWebViewIntent(context, commendBeans, position);
					}
				});
				
			}
			return converView;
		}
		
		/**
		 * Removes all compound drawables from the name view so a recycled row does not keep one
		 * set elsewhere.
		 */
		private void setDefaultDrawable(TextView view){
			view.setCompoundDrawables(null, null, null, null);
		}
		
		/**
		 * Caches the row's child views on the row's tag so getView does not call findViewById
		 * again on reused rows.
		 */
		private class ViewHolder {
			private ImageView commendicon;
			private TextView share_tab_friend_item_commendername;
			private TextView share_tab_friend_item_title;
			private YXTextView share_tab_friend_item_desciption;
			private TextView share_commend_title;
			private TextView share_commend_more;
			private TextView share_divide;
			private CircularImage friend_icon;
			private ImageView friend_icon_samll;
		}
	}
	
	/**
	 * Clears the image memory cache and drops all queued messages, so a search result or row tap
	 * arriving later is never handled after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		mHandler.removeCallbacksAndMessages(null);
	}
	
}
