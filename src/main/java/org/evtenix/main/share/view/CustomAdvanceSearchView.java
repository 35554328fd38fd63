/*
 * Builds a full-screen advanced search dialog whose pickers edit a CustomConfigBean in place. The
 * constructor loads category, region, friend-scope, friend and count-type choices into lists and
 * makes one popup per list. showDialog then inflates the layout, fills the labels from the bean
 * and wires each label to open or close its popup. Picking a row writes its id, name and list
 * position back into the bean, and a parent pick (major category, province, city, specific friend)
 * rebuilds or opens the child popup. Back and confirm both hand that same bean to the
 * ISearchResult set through addDialogListener.
 */
package org.evtenix.main.share.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.evtenix.main.share.view.CustomPopuWindow.IlistenerListView;

/**
 * One instance owns one AlertDialog and one set of popups; each showDialog call inflates a fresh
 * view and registers fresh listeners, but reuses both.
 */
@SuppressLint("DefaultLocale")
public class CustomAdvanceSearchView {
	/**
	 * Created once in the constructor; showDialog shows it and replaces its content with the
	 * inflated view.
	 */
	private AlertDialog mAlertDialog;
	private Context context;
	/**
	 * Row positions in these lists match popup rows, and the bean keeps the chosen position as a
	 * string that indexes back into them.
	 */
	private List<CategoryBean> categoryBeans, smallerBeans;
	/**
	 * Rows 0 ("不限") and 1 ("线上") of the province list are fixed, so provider provinces start at
	 * index 2; city and district keep only row 0 fixed.
	 */
	private List<RegionBean> provice, city, district;
	private List<FriendBean> friensBeans;
	/**
	 * nameList index 0 is the specific-friend scope that reveals the friend picker; countList
	 * index 0 is "不限" and each index becomes the bean's count type.
	 */
	private List<String> nameList,countList;
	private LayoutInflater layoutInflater;
	private View view;
	private LinearLayout titlebar;
	private TextView back_btn, addfriend_btn, title;
	private Button confirm;
	private TextView category_tv_bigger,category_tv_smaller,area_tv_provice,area_tv_city,area_tv_district,user_tv_name,user_tv_name_username,number_tv_count;
	private EditText number_et_count,et_keyword;
	private CheckBox cb_isOpen;
	/**
	 * The smaller, city and district popups are replaced whenever their parent choice changes, so
	 * click handlers read these fields at click time and get the newest window.
	 */
	private CustomPopuWindow bigger_pWindow,smaller_pWindow,provice_pWindow,city_pWindow,district_pWindow,name_pWindow,username_pWindow,count_pWindow;
	private PopuWindowFactory factory;
	/**
	 * Serves as both input and output: pickers and text fields write into this object directly,
	 * and the same object is passed to dialogdismiss.
	 */
	private CustomConfigBean bean;
	/**
	 * Must be set through addDialogListener before back or confirm is pressed, since both call it
	 * without a check.
	 */
	public ISearchResult iResult;
	/**
	 * 实例化高级搜索界面
	 * @param context
	 * @param bean
	 */
	
	public  CustomAdvanceSearchView (Context context,CustomConfigBean bean) {
		// The context is kept for the inflater, the dialog, the providers and the popup factory.
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.mAlertDialog = new AlertDialog.Builder(this.context).create();
		this.bean=bean;
		// Runs the provider queries now, so all lists reflect the data present when the view is
		// constructed.
		initPopWindow();
		
		
	}
	
	
	
	/**
	 * Registers the receiver of the edited bean; a later call replaces the earlier one.
	 */
	public void addDialogListener(ISearchResult iResult){
		this.iResult=iResult;
	}
	/**
	 * Fills every choice list and creates its popup; it reads the bean's saved province and city
	 * positions, so the bean must be set first.
	 */
	private void initPopWindow(){
		factory = new PopuWindowFactory();
		categoryBeans=new ArrayList<>();
		smallerBeans=new ArrayList<>();
		provice=new ArrayList<>();
		city=new ArrayList<>();
		district=new ArrayList<>();
		nameList=new ArrayList<>();
		friensBeans=new ArrayList<>();
		countList=new ArrayList<>();
		
		// The placeholder comes first so that position 0 always means no category filter.
		categoryBeans.add(new CategoryBean(null, 0, "不限", "",0,0));
		categoryBeans.addAll(CategoryProvider.getInstance(context).getCategoryBiggerListAll());
		bigger_pWindow=factory.produceCategoryWindow(context, categoryBeans);
		bigger_pWindow.setCount(2);
		smallerBeans.add(new CategoryBean(null, 0, "不限", "",0,0));
		// The first smaller list is loaded for the placeholder row's cid, not for the bean's saved
		// major category; it is rebuilt once a major category is picked.
		smallerBeans.addAll(CategoryProvider.getInstance(context).getCategorySmallListAll(categoryBeans.get(0).getCid()));
		smaller_pWindow=factory.produceCategoryWindow(context, smallerBeans);
		smaller_pWindow.setCount(2);
		
		// Province positions 0 and 1 select these two fixed rows; showDialog and the province
		// callback treat both specially.
		provice.add(new RegionBean(null, 0, "不限", 0, 0, "",  0));
		provice.add(new RegionBean(null, 0, "线上", 0, 0, "",  0));
		provice.addAll(RegionProvider.getInstance(context).getProvice());
		provice_pWindow=factory.produceRegionWindow(context, provice);
		provice_pWindow.setCount(3);
		
		city.add(new RegionBean(null, 0, "不限", 0, 0, "",  0));
		// The first city and district lists follow the bean's saved province and city. They are
		// rebuilt once a real province or city is chosen.
		int provicePosition = Integer.parseInt(bean.getProviceposition());
		// With a saved position of 2, the cities of provice.get(2), the first provider province,
		// are loaded; a position past the list's end falls back to region id 0. The parse is
		// unguarded, so a non-numeric saved position throws NumberFormatException from the
		// constructor.
		city.addAll(RegionProvider.getInstance(context).getCity(
				provicePosition < provice.size() ? provice.get(provicePosition).getRegion_id() : 0));
		city_pWindow=factory.produceRegionWindow(context, city);
		city_pWindow.setCount(3);
		
		district.add(new RegionBean(null, 0, "不限", 0, 0, "",  0));
		int cityPosition = 0;
		// A non-numeric saved city position leaves cityPosition at 0, so the districts are loaded
		// for the placeholder city row's id.
		try {
			cityPosition = Integer.parseInt(bean.getCityposition());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		district.addAll(RegionProvider.getInstance(context).getDistrict(
				cityPosition < city.size() ? city.get(cityPosition).getRegion_id() : 0));
		district_pWindow=factory.produceRegionWindow(context, district);
		district_pWindow.setCount(3);
		
		// The order is relied on: showDialog and the scope callback test for position 0 to decide
		// whether the friend picker is shown.
		nameList.add("特定朋友");
		nameList.add("所有直接朋友");
		nameList.add("所有（含间接）朋友");
		name_pWindow=factory.produceWindow(context, nameList);
		name_pWindow.setCount(2);
		
		countList.add("不限");
		countList.add("使用数");
		countList.add("点赞数");
		countList.add("转荐数");
		countList.add("评论数");
		count_pWindow=factory.produceWindow(context, countList);
		count_pWindow.setCount(2);
		
		
		// Loaded once here; friends added later are not seen until a new instance is built.
		friensBeans.addAll(FriendsProvider.getInstance(context).getContactListAll());
		username_pWindow=factory.produceUserNameWindow(context, friensBeans);
		username_pWindow.setCount(2);
	}
	/**
	 * Inflates the dialog view, copies the bean into it, attaches every listener and then shows
	 * the dialog; the bean's position fields must hold numeric strings, because taps parse them
	 * with Integer.parseInt.
	 */
	public void showDialog() {
		view=layoutInflater.inflate(R.layout.custom_advance_searchview_dialog, null);
		titlebar = (LinearLayout) view.findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend_btn = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		
		category_tv_bigger=(TextView) view.findViewById(R.id.category_tv_bigger);
		category_tv_smaller=(TextView) view.findViewById(R.id.category_tv_smaller);
		area_tv_provice=(TextView) view.findViewById(R.id.area_tv_provice);
		area_tv_city=(TextView) view.findViewById(R.id.area_tv_city);
		area_tv_district=(TextView) view.findViewById(R.id.area_tv_district);
		user_tv_name=(TextView) view.findViewById(R.id.user_tv_name);
		user_tv_name_username=(TextView) view.findViewById(R.id.user_tv_name_username);
		number_tv_count=(TextView) view.findViewById(R.id.number_tv_count);

		number_et_count=(EditText) view.findViewById(R.id.number_et_count);
		cb_isOpen=(CheckBox) view.findViewById(R.id.cb_isOpen);
		
		et_keyword=(EditText) view.findViewById(R.id.et_keyword);
		
		confirm=(Button) view.findViewById(R.id.confirm);
		
		
		title.setText("高级搜索");
		// The shared title bar's add-friend button has no role here, so it is removed from the
		// layout.
		addfriend_btn.setVisibility(View.GONE);
		
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Back does the same as confirm: the pickers have already changed the bean, so the
				// receiver gets the edited values either way.
				iResult.dialogdismiss(bean);
				mAlertDialog.dismiss();
			}
		});
		
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				iResult.dialogdismiss(bean);
				mAlertDialog.dismiss();
			}
		});
		
		category_tv_bigger.setText(bean.getBiggercidname());
		category_tv_smaller.setText(bean.getSmallcidname());
		
		// Province position 0 leaves city and district as "不限" and disables them; position 1 shows
		// "线上" on all three and disables city and district; any other position shows the saved
		// names.
		if(Integer.parseInt(bean.getProviceposition())==0){
			area_tv_district.setText("不限");
			area_tv_city.setText("不限");
			area_tv_district.setEnabled(false);
			area_tv_city.setEnabled(false);
		}else if(Integer.parseInt(bean.getProviceposition())==1){
			area_tv_provice.setText("线上");
			area_tv_district.setText("线上");
			area_tv_district.setEnabled(false);
			area_tv_city.setText("线上");
			area_tv_city.setEnabled(false);
		}else{
			area_tv_provice.setText(bean.getProvicename());
			area_tv_city.setText(bean.getCityname());
			area_tv_district.setText(bean.getDistictname());
		}
		
		user_tv_name.setText(bean.getFriendscopename());
		number_tv_count.setText(bean.getCountname());
		
		
		// "0" is the specific-friend scope, so the chosen friend's name is shown; other scopes
		// leave the label's visibility as the layout sets it.
		if(bean.getFriendscopeposition().equals("0")){
			user_tv_name_username.setVisibility(View.VISIBLE);
			user_tv_name_username.setText(bean.getUsername());
		}
		
		// Set before the text watchers are attached further down, so this initial text does not
		// trigger a bean write.
		number_et_count.setText(bean.getCount());
		
		et_keyword.setText(bean.getKeyword());
		
		// The checkbox listener is attached later, so setChecked here does not reach the bean; the
		// bean is normalised by hand instead: blank or null becomes "false", "true" checks the
		// box, anything else becomes "false".
		if(bean.getIspublic()==null||bean.getIspublic().trim().equals("")){
			bean.setIspublic("false");
		}else{
			if (bean.getIspublic().equals("true")) {
				cb_isOpen.setChecked(true);
				bean.setIspublic("true");
			}else {
				bean.setIspublic("false");
				cb_isOpen.setChecked(false);
			}
		}
		
		
		
		
		
		// A tap toggles the major-category popup and registers its selection callback anew on
		// every tap.
		category_tv_bigger.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if (bigger_pWindow.isShowing()) {
					bigger_pWindow.dismiss();
				}else {
					bigger_pWindow.showAsDropDown(category_tv_bigger,Integer.parseInt(bean.getBiggerposition()));
				}
				
				bigger_pWindow.IlisternerListViewImp(new IlistenerListView() {
					
					@Override
					public void getPosition(int position) {
						category_tv_bigger.setText(categoryBeans.get(position).getName());
						// A new major category invalidates the minor one, so the minor label and
						// the bean's minor fields reset to the placeholder at position 0.
						category_tv_smaller.setText("不限");
						
						bean.setSmallcidname("不限");
						bean.setSmallposition(String.valueOf(0));
						
						bean.setBiggercid(String.valueOf(categoryBeans.get(position).getCid()));
						bean.setBiggercidname(String.valueOf(categoryBeans.get(position).getName()));
						bean.setBiggerposition(String.valueOf(position));
						
						// cid starts as the major category's id and is narrowed to the minor id
						// only if a real minor row is picked later.
						bean.setCid(String.valueOf(categoryBeans.get(position).getCid()));
						
						// Refilled in place, then a new popup is made for it and stored in the
						// field, so later taps on the minor label open the new list.
						smallerBeans.clear();
						smallerBeans.add(new CategoryBean(null, 0, "不限", "",0,0));
						smallerBeans.addAll(CategoryProvider.getInstance(context).getCategorySmallListAll(categoryBeans.get(position).getCid()));
						smaller_pWindow=factory.produceCategoryWindow(context, smallerBeans);
						smaller_pWindow.setCount(2);
						// Opened right away so the user can go straight on to the minor choice.
						smaller_pWindow.showAsDropDown(category_tv_smaller,Integer.parseInt(bean.getSmallposition()));
						
						smaller_pWindow.IlisternerListViewImp(new IlistenerListView() {
							
							@Override
							public void getPosition(int position) {
								category_tv_smaller.setText(smallerBeans.get(position).getName());
								
								bean.setSmallcid(String.valueOf(smallerBeans.get(position).getCid()));
								bean.setSmallcidname(String.valueOf(smallerBeans.get(position).getName()));
								bean.setSmallposition(String.valueOf(position));
								// Picking the placeholder at 0 leaves cid unchanged; for example
								// after a major pick with cid 12, choosing minor row 0 keeps cid
								// "12", while a row with cid 40 sets it to "40".
								if (position!=0) {
									bean.setCid(String.valueOf(smallerBeans.get(position).getCid()));
								}
								
								
							}
						});
						
					}
				});
				
			}
		});
		
		
		// Toggles the current minor popup, which may be the one rebuilt by the last major pick.
		category_tv_smaller.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (smaller_pWindow.isShowing()) {
					smaller_pWindow.dismiss();
				}else {
					smaller_pWindow.showAsDropDown(category_tv_smaller,Integer.parseInt(bean.getSmallposition()));
				}
				smaller_pWindow.IlisternerListViewImp(new IlistenerListView() {
					
					@Override
					public void getPosition(int position) {
						category_tv_smaller.setText(smallerBeans.get(position).getName());

						bean.setSmallcid(String.valueOf(smallerBeans.get(position).getCid()));
						bean.setSmallcidname(String.valueOf(smallerBeans.get(position).getName()));
						bean.setSmallposition(String.valueOf(position));
						if (position!=0) {
							bean.setCid(String.valueOf(smallerBeans.get(position).getCid()));
						}
	
						
					}
				});
				
			}
		});
		
		
		area_tv_provice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (provice_pWindow.isShowing()) {
					provice_pWindow.dismiss();
				}else {
					provice_pWindow.showAsDropDown(area_tv_provice,Integer.parseInt(bean.getProviceposition()));
				}
				
				provice_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						area_tv_provice.setText(provice.get(position).getRegion_name());
						
						
						bean.setProviceid(String.valueOf(provice.get(position).getRegion_id()));
						bean.setProvicename(provice.get(position).getRegion_name());
						bean.setProviceposition(String.valueOf(position));
						
						// Cleared first; the two fixed-row branches return without refilling it,
						// and they disable the city and district labels, so their taps never reach
						// onClick.
						city.clear();
						
						if (position==0) {
							area_tv_district.setText("不限");
							area_tv_city.setText("不限");
							
							area_tv_district.setEnabled(false);
							area_tv_city.setEnabled(false);
							
							bean.setCityposition(String.valueOf(0));
							bean.setCityname("不限");
							
							bean.setDistictname("不限");
							bean.setDistictposition(String.valueOf(0));
							
							// Region id "0" marks no region filter.
							bean.setRegionid("0");
							return;
						}
						// The online row stores region id "-1", and city and district positions of
						// 1 rather than 0.
						if (position==1) {
							area_tv_district.setText("线上");
							area_tv_district.setEnabled(false);
							
							area_tv_city.setText("线上");
							area_tv_city.setEnabled(false);
							
							bean.setRegionid("-1");
							bean.setCityposition(String.valueOf(1));
							bean.setCityname("线上");
							
							
							bean.setDistictname("线上");
							bean.setDistictposition(String.valueOf(1));
							
							
							return;
						}
						// A real province re-enables city and district, which the fixed rows had
						// disabled.
						area_tv_district.setEnabled(true);
						area_tv_city.setEnabled(true);
						
						
						area_tv_district.setText("不限");
						area_tv_city.setText("不限");
						
						bean.setCityposition(String.valueOf(0));
						bean.setDistictposition(String.valueOf(0));
						bean.setCityname("不限");
						bean.setDistictname("不限");
						
						// The region id starts at the province and is narrowed by later city and
						// district picks.
						bean.setRegionid(String.valueOf(provice.get(position).getRegion_id()));
						
						city.add(new RegionBean(null, 0, "不限", 0, 0, "",  0));
						city.addAll(RegionProvider.getInstance(context).getCity(provice.get(position).getRegion_id()));
						city_pWindow=factory.produceRegionWindow(context, city);
						city_pWindow.setCount(3);
						// The city popup opens at once at position 0, just reset above.
						city_pWindow.showAsDropDown(area_tv_city,Integer.parseInt(bean.getCityposition()));
						city_pWindow.IlisternerListViewImp(new IlistenerListView() {
							
							@Override
							public void getPosition(int position) {
								area_tv_city.setText(city.get(position).getRegion_name());
								area_tv_district.setText("不限");
								
								
								bean.setDistictposition(String.valueOf(0));
								bean.setDistictname("不限");
								bean.setCityid(String.valueOf(city.get(position).getRegion_id()));
								bean.setCityname(city.get(position).getRegion_name());
								bean.setCityposition(String.valueOf(position));
								// Only real rows narrow the region id: province 7, then city 31,
								// then district placeholder 0 leaves region id "31".
								if (position!=0) {
									bean.setRegionid(String.valueOf(city.get(position).getRegion_id()));
								}
								
								// A new city invalidates the old district, so the district list is
								// refilled for it and its popup replaced and opened.
								district.clear();
								district.add(new RegionBean(null, 0, "不限", 0, 0, "",  0));
								district.addAll(RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id()));
								district_pWindow=factory.produceRegionWindow(context, district);
								district_pWindow.setCount(3);
								district_pWindow.showAsDropDown(area_tv_district,Integer.parseInt(bean.getDistictposition()));
								district_pWindow.IlisternerListViewImp(new IlistenerListView() {
									
									@Override
									public void getPosition(int position) {
										area_tv_district.setText(district.get(position).getRegion_name());
										bean.setDistictid(String.valueOf(district.get(position).getRegion_id()));
										bean.setDistictname(district.get(position).getRegion_name());
										bean.setDistictposition(String.valueOf(position));
										// A real district row makes its id the most specific
										// region id; row 0 keeps the city's or province's id.
										if (position!=0) {
											bean.setRegionid(String.valueOf(district.get(position).getRegion_id()));
										}
										
										
									}
								});
								
							}
						});
						
					}
				});
			}
		});
		
		
		
		// Toggles the current city popup and repeats the city callback logic used after a province
		// pick, including the district rebuild.
		area_tv_city.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (city_pWindow.isShowing()) {
					city_pWindow.dismiss();
				}else {
					city_pWindow.showAsDropDown(area_tv_city,Integer.parseInt(bean.getCityposition()));
				}


				city_pWindow.IlisternerListViewImp(new IlistenerListView() {
					
					@Override
					public void getPosition(int position) {
						area_tv_city.setText(city.get(position).getRegion_name());
						area_tv_district.setText("不限");
						
						bean.setDistictposition(String.valueOf(0));
						bean.setDistictname("不限");
						bean.setCityid(String.valueOf(city.get(position).getRegion_id()));
						bean.setCityname(city.get(position).getRegion_name());
						bean.setCityposition(String.valueOf(position));
						if (position!=0) {
							bean.setRegionid(String.valueOf(city.get(position).getRegion_id()));
						}
						
						district.clear();
						district.add(new RegionBean(null, 0, "不限", 0, 0, "",  0));
						district.addAll(RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id()));
						district_pWindow=factory.produceRegionWindow(context, district);
						district_pWindow.setCount(3);
						district_pWindow.showAsDropDown(area_tv_district,Integer.parseInt(bean.getDistictposition()));
						district_pWindow.IlisternerListViewImp(new IlistenerListView() {
							
							@Override
							public void getPosition(int position) {
								area_tv_district.setText(district.get(position).getRegion_name());
								bean.setDistictid(String.valueOf(district.get(position).getRegion_id()));
								bean.setDistictname(district.get(position).getRegion_name());
								bean.setDistictposition(String.valueOf(position));
								if (position!=0) {
									bean.setRegionid(String.valueOf(district.get(position).getRegion_id()));
								}
									
							}
						});
						
					}
				});
				
			}
		});
		
		
		// Toggles the current district popup; a real row overrides the region id, row 0 keeps it.
		area_tv_district.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if (district_pWindow.isShowing()) {
					district_pWindow.dismiss();
				}else {
					district_pWindow.showAsDropDown(area_tv_district,Integer.parseInt(bean.getDistictposition()));
				}


				district_pWindow.IlisternerListViewImp(new IlistenerListView() {
					
					@Override
					public void getPosition(int position) {
						area_tv_district.setText(district.get(position).getRegion_name());
						
						bean.setDistictid(String.valueOf(district.get(position).getRegion_id()));
						bean.setDistictname(district.get(position).getRegion_name());
						bean.setDistictposition(String.valueOf(position));
						if (position!=0) {
							bean.setRegionid(String.valueOf(district.get(position).getRegion_id()));
						}
						
						
					}
				});
			}
		});
		
		
		
		
		// Toggles the friend-scope popup; picking a scope stores its position as both the scope id
		// and the scope position.
		user_tv_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (name_pWindow.isShowing()) {
					name_pWindow.dismiss();
				}else {
					name_pWindow.showAsDropDown(user_tv_name,Integer.parseInt(bean.getFriendscopeposition()));
				}
				name_pWindow.IlisternerListViewImp(new IlistenerListView() {
					
					@Override
					public void getPosition(int position) {
						user_tv_name.setText(nameList.get(position));
						bean.setFriendscopeid(String.valueOf(position));
						bean.setFriendscopename(nameList.get(position));
						bean.setFriendscopeposition(String.valueOf(position));
						
						// The specific-friend scope reveals the friend label and opens the friend
						// popup right away, at the saved friend position.
						if (position==0) {
							user_tv_name_username.setVisibility(View.VISIBLE);
							
							username_pWindow.showAsDropDown(user_tv_name_username,Integer.parseInt(bean.getUserposition()));
							
							username_pWindow.IlisternerListViewImp(new IlistenerListView() {
								
								@Override
								public void getPosition(int position) {
									user_tv_name_username.setText(friensBeans.get(position).getFriendname());
									bean.setUserid(String.valueOf(friensBeans.get(position).getFriendid()));
									bean.setUsername(friensBeans.get(position).getFriendname());
									bean.setUserposition(String.valueOf(position));
									
								}
							});
						}else{
							// INVISIBLE rather than GONE keeps the label's space in the layout.
							user_tv_name_username.setVisibility(View.INVISIBLE);
						}
						
						
					}
				});
				
			}
		});
		
		user_tv_name_username.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (username_pWindow.isShowing()) {
					username_pWindow.dismiss();
				}else {
					username_pWindow.showAsDropDown(user_tv_name_username,Integer.parseInt(bean.getUserposition()));
					// Here the callback is registered only when the popup is being opened, not
					// when it is being closed.
					username_pWindow.IlisternerListViewImp(new IlistenerListView() {
						
						@Override
						public void getPosition(int position) {
							user_tv_name_username.setText(friensBeans.get(position).getFriendname());
							
							bean.setUserid(String.valueOf(friensBeans.get(position).getFriendid()));
							bean.setUsername(friensBeans.get(position).getFriendname());
							bean.setUserposition(String.valueOf(position));
							
						}
					});
				}
				
				
			}
		});
		
		
		
		
		
		// Toggles the count-type popup; the chosen position becomes the count type, so 0 ("不限")
		// stores count type "0".
		number_tv_count.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (count_pWindow.isShowing()) {
					count_pWindow.dismiss();
				}else {
					count_pWindow.showAsDropDown(number_tv_count,Integer.parseInt(bean.getCountposition()));
				}
				count_pWindow.IlisternerListViewImp(new IlistenerListView() {
					
					@Override
					public void getPosition(int position) {
						number_tv_count.setText(countList.get(position));
						bean.setCounttype(String.valueOf(position));
						bean.setCountname(countList.get(position));
						bean.setCountposition(String.valueOf(position));
						
						
					}
				});
			}
		});
		
		
		
		// Keeps the bean's public flag as the string "true" or "false" in step with the checkbox.
		cb_isOpen.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					bean.setIspublic("true");
				} else {
					bean.setIspublic("false");
				}
			}
		});
		
		
		
		number_et_count.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Every edit writes the full current text, so the bean always holds the field's
				// latest contents, including an empty string.
				bean.setCount(number_et_count.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
		
				
			}
		});
		
		
		et_keyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Same as the count field: each change copies the whole keyword text into the
				// bean.
				bean.setKeyword(et_keyword.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
		
				
			}
		});
		
		
		
		// The dialog must be shown before its window content is replaced, because AlertDialog
		// installs its own layout while it is first shown and would overwrite a view set earlier.
		mAlertDialog.show();
		
		// Makes the dialog fill the screen, anchored to the top.
		mAlertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mAlertDialog.getWindow().setGravity(Gravity.TOP);
		mAlertDialog.getWindow().setContentView(view);
		// AlertDialog may set this flag, which keeps the soft keyboard from appearing; clearing it
		// lets the count and keyword fields take typed input.
		mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	
	
	/**
	 * Receives the constructor's bean after back or confirm, with every picker and text change
	 * already written into it.
	 */
	public interface ISearchResult{
		/**
		 * @param bean::the configBean is setting by user
		 */
		public void dialogdismiss(CustomConfigBean bean);
	}
	
	public interface ISearchName{
		public void searchName(String name);
	}

	
	
	
	
	
}
