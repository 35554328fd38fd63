/*
 * Binds a list of CustomConfigBean filter settings to expandable rows. In each row the user can
 * pick a two-level category, a province, city and district, a friend scope with an optional
 * friend, and a count type, and can enter a count and a keyword and set two check boxes. The
 * constructor loads every picker list from the category, region and friend providers and builds
 * one CustomPopuWindow per picker. These windows and their backing lists are fields shared by all
 * rows. Tapping a row's label opens the shared window and registers a fresh selection callback
 * that writes the pick into that row's bean. Picking a parent level rebuilds the child list and
 * opens the child window straight away.
 */
package org.evtenix.main.share.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.CustomPopuWindow.IlistenerListView;
import org.evtenix.main.share.view.ExpandAnimation;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;

/**
 * Every picker callback edits the CustomConfigBean of the row it was opened from and puts it back
 * with list.set. The caller's list therefore holds the edited settings, with no separate save
 * step.
 */
public class CustomListAdapter extends BaseAdapter {
	/**
	 * Receives message 4 when the search button is pressed. The adapter sends no other data
	 * through it.
	 */
	private Handler handler;
	private LayoutInflater inflater;
	private List<CustomConfigBean> list;
	private Context context;
	/**
	 * One popup per picker, shared by all rows. The smaller, city and district windows are
	 * replaced whenever their parent level changes, so code must read these fields at the moment
	 * it uses them and not keep its own copy.
	 */
	private CustomPopuWindow bigger_pWindow;
	private CustomPopuWindow smaller_pWindow;
	private CustomPopuWindow provice_pWindow;
	private CustomPopuWindow city_pWindow;
	private CustomPopuWindow district_pWindow;
	private CustomPopuWindow name_pWindow;
	private CustomPopuWindow count_pWindow;
	private CustomPopuWindow username_pWindow;

	/**
	 * Builds every CustomPopuWindow used here. Windows are made again from the current backing
	 * list whenever that list is refilled.
	 */
	private PopuWindowFactory factory;
	/** 一级分类的数据 */
	private List<CategoryBean> categoryBeans;
	/** 二级分类的数据 */
	private List<CategoryBean> smallerBeans;
	/** 省的数据 */
	private List<RegionBean> provice;
	/** 市的数据 */
	private List<RegionBean> city;
	/** 区县的数据 */
	private List<RegionBean> district;
	/** 朋友的数据 */
	private List<FriendBean> friensBeans;
	/** 作用域范围 */
	private List<String> nameList;
	/** 统计数的类型 */
	private List<String> countList;

	/**
	 * The provider queries run inside initPopWindow during construction, so the picker data is a
	 * snapshot taken when the adapter is created.
	 */
	public CustomListAdapter(Context context, List<CustomConfigBean> list,
			Handler handler) {
		super();
		this.list = list;
		this.handler = handler;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		initPopWindow();
	}

	/**
	 * Each backing list starts with a "不限" placeholder at index 0, and provider results are
	 * appended after it. For example, with three first-level categories from the provider,
	 * categoryBeans has four entries, and picker index 2 means the second category. A null or
	 * empty provider result leaves only the placeholder.
	 */
	private void initPopWindow() {
		factory = new PopuWindowFactory();
		categoryBeans = new ArrayList<CategoryBean>();
		smallerBeans = new ArrayList<CategoryBean>();
		provice = new ArrayList<RegionBean>();
		city = new ArrayList<RegionBean>();
		district = new ArrayList<RegionBean>();
		friensBeans = new ArrayList<FriendBean>();
		nameList = new ArrayList<String>();
		countList = new ArrayList<String>();
		categoryBeans.add(new CategoryBean(null, 0, "不限", "不限",
				0, 0));
		List<CategoryBean> tmp = CategoryProvider.getInstance(context)
				.getCategoryBiggerListAll();
		if (tmp != null && !tmp.isEmpty()) {
			categoryBeans.addAll(tmp);
		}
		// The window is built after the list is filled. The backing list is also read again by
		// index inside the selection callbacks, so list and window must stay in step.
		bigger_pWindow = factory.produceCategoryWindow(context, categoryBeans);
		bigger_pWindow.setCount(2);

		smallerBeans.add(new CategoryBean(null, 0, "不限", "不限",
				0, 0));
		// Before any row chooses a first-level category, the second-level list is loaded with the
		// fixed argument 1000000. reloadSmaller uses the same argument when the row's stored
		// first-level id is not a number.
		List<CategoryBean> small = CategoryProvider.getInstance(context)
				.getCategorySmallListAll(
						1000000);
		if (small != null && !small.isEmpty()) {
			smallerBeans.addAll(small);
		}
		smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
		smaller_pWindow.setCount(2);
		// The province placeholder is added first, so provice.get(0) is always the placeholder.
		// The initial city query below reads its parent id.
		provice.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		List<RegionBean> provices = RegionProvider.getInstance(context)
				.getProvice();
		if (provices != null && !provices.isEmpty()) {
			provice.addAll(provices);
		}
		provice_pWindow = factory.produceRegionWindow(context, provice);
		provice_pWindow.setCount(3);
		city.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		// The first city list is keyed by the placeholder province's parent id, not by any row's
		// choice. reloadCity builds it again from the row's province id when the city label is
		// tapped.
		List<RegionBean> citys = RegionProvider.getInstance(context).getCity(
				provice.get(0).getParent_id());
		if (citys != null && !citys.isEmpty()) {
			city.addAll(citys);
		}
		city_pWindow = factory.produceRegionWindow(context, city);
		city_pWindow.setCount(3);
		district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		List<RegionBean> districts = RegionProvider.getInstance(context)
				.getCity(city.get(0).getParent_id());
		if (districts != null && !districts.isEmpty()) {
			district.addAll(districts);
		}
		district_pWindow = factory.produceRegionWindow(context, district);
		district_pWindow.setCount(3);
		// Friends have no placeholder, so friend picker index 0 is the first real friend.
		List<FriendBean> tmpFriendBean = FriendsProvider.getInstance(context)
				.getContactListAll();
		if (tmpFriendBean != null && !tmpFriendBean.isEmpty()) {
			friensBeans.addAll(tmpFriendBean);
		}
		username_pWindow = factory.produceUserNameWindow(context, friensBeans);
		username_pWindow.setCount(2);
		// The order of these scope labels matters. Index 0 opens the friend chooser, and index 3
		// gets special handling in the scope callback in getView.
		nameList.add("特定朋友");
		nameList.add("所有直接朋友");
		nameList.add("所有（含间接）朋友");
		nameList.add("公开号推荐");
		name_pWindow = factory.produceWindow(context, nameList);
		name_pWindow.setCount(2);
		// Index 0 is "不限", and the chosen index itself is stored as the count type.
		countList.add("不限");
		countList.add("使用数");
		countList.add("点赞数");
		countList.add("转荐数");
		countList.add("评论数");
		count_pWindow = factory.produceWindow(context, countList);
		count_pWindow.setCount(2);

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	/**
	 * Row whose text field was last touched, or -1 before any touch. At the end of getView it
	 * decides which rebound row gets focus back.
	 */
	private int index = -1;
	/**
	 * True when the last touched field was the keyword field, false when it was the count field.
	 */
	private boolean indexKeyword = false;

	@Override
	public View getView(final int viewPosition, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is created only for a fresh inflate. A recycled view keeps its holder in the
		// tag, along with its old listeners and watchers, which are replaced or removed below.
		if (view == null) {
			view = inflater.inflate(R.layout.main_tab_share_friend_coustom_config, null);
			viewHolder = new ViewHolder();
			viewHolder.custom_title = (TextView) view
					.findViewById(R.id.custom_title);
			viewHolder.category_tv_bigger = (TextView) view
					.findViewById(R.id.category_tv_bigger);
			viewHolder.category_tv_smaller = (TextView) view
					.findViewById(R.id.category_tv_smaller);
			viewHolder.area_tv_provice = (TextView) view
					.findViewById(R.id.area_tv_provice);
			viewHolder.area_tv_city = (TextView) view
					.findViewById(R.id.area_tv_city);
			viewHolder.area_tv_district = (TextView) view
					.findViewById(R.id.area_tv_district);
			viewHolder.user_tv_name = (TextView) view
					.findViewById(R.id.user_tv_name);
			viewHolder.user_tv_name_username = (TextView) view
					.findViewById(R.id.user_tv_name_username);
			viewHolder.number_tv_count = (TextView) view
					.findViewById(R.id.number_tv_count);
			viewHolder.number_et_count = (EditText) view
					.findViewById(R.id.number_et_count);
			viewHolder.cb_isOpen = (CheckBox) view.findViewById(R.id.cb_isOpen);
			viewHolder.et_keyword = (EditText) view
					.findViewById(R.id.et_keyword);
			viewHolder.toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
			viewHolder.linear_keyword = (LinearLayout) view
					.findViewById(R.id.linear_keyword);
			viewHolder.custom_title_cb = (CheckBox) view
					.findViewById(R.id.custom_title_cb);
			viewHolder.btn_search = (Button) view.findViewById(R.id.btn_search);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// These layout values are set on every bind. A recycled view therefore starts again with a
		// bottom margin of -20, whatever an earlier expand animation did to it.
		viewHolder.linear_keyword.setVisibility(View.VISIBLE);
		viewHolder.custom_title_cb.setVisibility(View.VISIBLE);
		((LinearLayout.LayoutParams) viewHolder.toolbar.getLayoutParams()).bottomMargin = -20;
		// The bean is read by position on each bind. The position strings it holds are later
		// passed through Integer.parseInt, which throws NumberFormatException for null or
		// non-numeric text, except where the friend position has a try/catch.
		final CustomConfigBean bean = list.get(viewPosition);
		viewHolder.custom_title.setText(bean.getTitle());
		viewHolder.category_tv_bigger.setText(bean.getBiggercidname());
		viewHolder.category_tv_smaller.setText(bean.getSmallcidname());

		viewHolder.area_tv_provice.setText(bean.getProvicename());
		viewHolder.area_tv_city.setText(bean.getCityname());
		viewHolder.area_tv_district.setText(bean.getDistictname());

		viewHolder.user_tv_name.setText(bean.getFriendscopename());
		viewHolder.number_tv_count.setText(bean.getCountname());
		// The old watchers captured the previous row's bean. Without removing them, the setText
		// calls below would copy this row's count and keyword into that other bean. Both watchers
		// are created together, so checking one of them is enough.
		if (viewHolder.countWatcher != null) {
			viewHolder.number_et_count.removeTextChangedListener(viewHolder.countWatcher);
			viewHolder.et_keyword.removeTextChangedListener(viewHolder.keywordWatcher);
		}
		viewHolder.number_et_count.setText(bean.getCount());
		viewHolder.et_keyword.setText(bean.getKeyword());
		viewHolder.user_tv_name_username.setText(bean.getUsername());
		// A null or blank value is written back as "false". The check box is then shown
		// unchecked.
		viewHolder.cb_isOpen.setOnCheckedChangeListener(null);
		// Clearing both checked listeners before setChecked stops the recycled view's old
		// listeners from firing and writing this row's values into another bean.
		viewHolder.custom_title_cb.setOnCheckedChangeListener(null);
		if (bean.getIspublic() != null && !bean.getIspublic().trim().equals("")) {
			viewHolder.cb_isOpen.setChecked(Boolean.parseBoolean(bean
					.getIspublic()));
		} else {
			viewHolder.cb_isOpen.setChecked(false);
			bean.setIspublic("false");
		}
		if (bean.getIsselect() != null && !bean.getIsselect().trim().equals("")) {
			viewHolder.custom_title_cb.setChecked(Boolean.parseBoolean(bean
					.getIsselect()));
		} else {
			viewHolder.custom_title_cb.setChecked(false);
			bean.setIsselect("false");
		}

		// This listener is replaced by the one set further down, before getView returns.
		viewHolder.custom_title_cb
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						handler.sendEmptyMessage(4);
					}
				});

		// A final copy of the holder, so the anonymous listeners can reach this row's views.
		final ViewHolder holder = viewHolder;
		// Tapping the title animates the toolbar over 200 ms through ExpandAnimation.
		viewHolder.custom_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ExpandAnimation expandAni = new ExpandAnimation(holder.toolbar,
						200);
				holder.toolbar.startAnimation(expandAni);
			}
		});
		/*----------------------category点击开始-----------------------------------*/
		viewHolder.category_tv_bigger.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap closes an open window. In both cases the selection callback below
				// is registered again, so whichever row tapped last owns the next pick.
				if (bigger_pWindow.isShowing()) {
					bigger_pWindow.dismiss();
				} else {
					// The row's stored first-level index goes with the call, so biggerposition
					// must always hold an integer string.
					bigger_pWindow.showAsDropDown(holder.category_tv_bigger,
							Integer.parseInt(bean.getBiggerposition()));
				}
				bigger_pWindow
						.IlisternerListViewImp(new IlistenerListView() {

							@Override
							public void getPosition(int position) {
								// Picking a first level resets the second level to "不限" both on
								// screen and in the bean, at index 0.
								holder.category_tv_bigger
										.setText(categoryBeans.get(position)
												.getName());
								holder.category_tv_smaller.setText("不限");
								bean.setSmallcidname("不限");
								bean.setSmallposition(String.valueOf(0));
								bean.setBiggercid(String.valueOf(categoryBeans
										.get(position).getCid()));
								bean.setBiggercidname(String
										.valueOf(categoryBeans.get(position)
												.getName()));
								bean.setBiggerposition(String.valueOf(position));

								// cid starts as the first-level id. A later non-zero second-level
								// pick overwrites it, and picking the second-level placeholder
								// leaves it as is.
								bean.setCid(String.valueOf(categoryBeans.get(
										position).getCid()));
								list.set(viewPosition, bean);
								// The shared second-level list is refilled for the new parent.
								// This changes what the smaller window shows for every row until
								// reloadSmaller runs again for another row.
								smallerBeans.clear();
								smallerBeans
										.add(new CategoryBean(
												null,
												0,
												"不限",
												"不限",
												0,
												0));
								List<CategoryBean> small = CategoryProvider
										.getInstance(context)
										.getCategorySmallListAll(
												categoryBeans.get(position)
														.getCid());
								if (small != null && !small.isEmpty()) {
									smallerBeans.addAll(small);
								}
								smaller_pWindow = factory
										.produceCategoryWindow(context,
												smallerBeans);
								smaller_pWindow.setCount(2);
								// The second-level window opens at once with smallposition 0,
								// which was just written into the bean. This chains the two
								// pickers together.
								smaller_pWindow
										.showAsDropDown(
												holder.category_tv_smaller,
												Integer.parseInt(bean
														.getSmallposition()));
								smaller_pWindow
										.IlisternerListViewImp(new IlistenerListView() {

											@Override
											public void getPosition(
													int position) {
												holder.category_tv_smaller
														.setText(smallerBeans
																.get(position)
																.getName());
												bean.setSmallcid(String.valueOf(smallerBeans
														.get(position)
														.getCid()));
												bean.setSmallcidname(String
														.valueOf(smallerBeans
																.get(position)
																.getName()));
												bean.setSmallposition(String.valueOf(position));
												// Index 0 is the "不限" placeholder, so cid keeps the
												// first-level id. For example, picking index 2 sets
												// cid to that subcategory's id, and picking index 0
												// afterwards leaves it unchanged.
												if (position != 0) {
													bean.setCid(String.valueOf(smallerBeans
															.get(position)
															.getCid()));
												}
												list.set(viewPosition, bean);

											}
										});

							}
						});
			}
		});
		viewHolder.category_tv_smaller.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing does not reload the list. Only opening rebuilds it for this row's first
				// level.
				if (smaller_pWindow.isShowing()) {
					smaller_pWindow.dismiss();
				} else {
					// The list must be rebuilt before showing it, because the shared window may
					// still hold another row's subcategories.
					reloadSmaller(bean);
					smaller_pWindow
							.showAsDropDown(holder.category_tv_smaller,
									Integer.parseInt(bean.getSmallposition()));
				}
				// The callback is registered after the window is shown. It reads smallerBeans at
				// pick time, so it matches the window that reloadSmaller just built.
				smaller_pWindow
						.IlisternerListViewImp(new IlistenerListView() {

							@Override
							public void getPosition(int position) {
								holder.category_tv_smaller
										.setText(smallerBeans.get(position)
												.getName());
								bean.setSmallcid(String.valueOf(smallerBeans
										.get(position).getCid()));
								bean.setSmallcidname(String
										.valueOf(smallerBeans.get(position)
												.getName()));
								bean.setSmallposition(String.valueOf(position));
								if (position != 0) {
									bean.setCid(String.valueOf(smallerBeans
											.get(position).getCid()));
								}
								list.set(viewPosition, bean);
							}
						});

			}
		});
		/*----------------------category结束-----------------------------------*/

		/*----------------------area开始-----------------------------------*/
		viewHolder.area_tv_provice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The province list never changes after construction, so no reload is needed
				// before showing it.
				if (provice_pWindow.isShowing()) {
					provice_pWindow.dismiss();
				} else {
					provice_pWindow.showAsDropDown(holder.area_tv_provice,Integer.parseInt(bean.getProviceposition()));
				}
				provice_pWindow
						.IlisternerListViewImp(new IlistenerListView() {

							@Override
							public void getPosition(int position) {
								holder.area_tv_provice.setText(provice.get(position).getRegion_name());
								holder.area_tv_city.setText("不限");
								holder.area_tv_district.setText("不限");
								// Choosing a province resets the city and district names and
								// positions to the placeholder at index 0.
								bean.setCityname("不限");
								bean.setCityposition(String.valueOf(0));
								bean.setDistictname("不限");
								bean.setDistictposition(String.valueOf(0));
								bean.setProviceid(String.valueOf(provice.get(position).getRegion_id()));
								bean.setProvicename(provice.get(position).getRegion_name());
								bean.setProviceposition(String.valueOf(position));
								
								// regionid begins at the province level. Non-zero city and
								// district picks narrow it further down the chain.
								bean.setRegionid(String.valueOf(provice.get(position).getRegion_id()));
								list.set(viewPosition, bean);
								// The city list is refilled from the chosen province's region id,
								// and the new city window opens straight away at index 0.
								city.clear();
								city.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
								List<RegionBean> tmpCity = RegionProvider.getInstance(context).getCity(provice.get(position).getRegion_id());
								if (tmpCity != null && !tmpCity.isEmpty()) {
									city.addAll(tmpCity);
								}
								city_pWindow = factory.produceRegionWindow(context, city);
								city_pWindow.setCount(3);
								city_pWindow.showAsDropDown(holder.area_tv_city,Integer.parseInt(bean.getCityposition()));
								city_pWindow.IlisternerListViewImp(new IlistenerListView() {

									@Override
									public void getPosition(int position) {
										holder.area_tv_city.setText(city.get(position).getRegion_name());
										holder.area_tv_district.setText("不限");
										bean.setDistictname("不限");
										bean.setDistictposition(String.valueOf(0));

										bean.setCityid(String.valueOf(city.get(position).getRegion_id()));
										bean.setCityname(city.get(position).getRegion_name());
										bean.setCityposition(String.valueOf(position));

										// Picking the city placeholder keeps regionid at the
										// province. For example, province id 11 with city index 0
										// leaves regionid at "11".
										if (position != 0) {
											bean.setRegionid(String.valueOf(city.get(position).getRegion_id()));
										}
											
										list.set(viewPosition, bean);
										// Each city pick refills the district list from
										// getDistrict for that city and chains into the district
										// window.
										district.clear();
										district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
										List<RegionBean> temp = RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id());
										if (temp != null && !temp.isEmpty()) {
											district.addAll(temp);
										}
										district_pWindow = factory.produceRegionWindow(context, district);
										district_pWindow.setCount(3);
										district_pWindow.showAsDropDown(holder.area_tv_district,Integer.parseInt(bean.getDistictposition()));
										district_pWindow.IlisternerListViewImp(new IlistenerListView() {

											@Override
											public void getPosition(int position) {
												holder.area_tv_district.setText(district.get(position).getRegion_name());
												bean.setDistictid(String.valueOf(district.get(position).getRegion_id()));
												bean.setDistictname(district.get(position).getRegion_name());
												bean.setDistictposition(String.valueOf(position));
												// A district at index 0 keeps regionid at the city
												// or province level, whichever was set last.
												if (position != 0) {
													bean.setRegionid(String.valueOf(district.get(position).getRegion_id()));
												}
												list.set(viewPosition, bean);

											}
											
										});
									}
								});
							}
						});
			}
		});
		viewHolder.area_tv_city.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same open, close and re-register pattern as the category picker, with the
				// city list rebuilt from this row's stored province.
				if (city_pWindow.isShowing()) {
					city_pWindow.dismiss();
				} else {
					// Without this reload, the shared window could show cities loaded for another
					// row's province.
					reloadCity(bean);
					city_pWindow.showAsDropDown(holder.area_tv_city,Integer.parseInt(bean.getCityposition()));
				}
				city_pWindow.IlisternerListViewImp(new IlistenerListView() {

					@Override
					public void getPosition(int position) {
						holder.area_tv_city.setText(city.get(position).getRegion_name());
						holder.area_tv_district.setText("不限");
						bean.setCityid(String.valueOf(city.get(position).getRegion_id()));
						bean.setCityname(city.get(position).getRegion_name());
						bean.setCityposition(String.valueOf(position));
						bean.setDistictname("不限");
						bean.setDistictposition(String.valueOf(0));

						// A non-zero city pick overwrites regionid, and index 0 keeps the province
						// id.
						if (position != 0) {
							bean.setRegionid(String.valueOf(city.get(position).getRegion_id()));
						}

						list.set(viewPosition, bean);
						district.clear();
						district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
						List<RegionBean> temp = RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id());
						if (temp != null && !temp.isEmpty()) {
							district.addAll(temp);
						}
						district_pWindow = factory.produceRegionWindow(context, district);
						district_pWindow.setCount(3);
						district_pWindow.showAsDropDown(holder.area_tv_district,Integer.parseInt(bean.getDistictposition()));
						district_pWindow.IlisternerListViewImp(new IlistenerListView() {

							@Override
							public void getPosition(int position) {
								holder.area_tv_district.setText(district.get(position).getRegion_name());
								bean.setDistictid(String.valueOf(district.get(position).getRegion_id()));
								bean.setDistictname(district.get(position).getRegion_name());
								bean.setDistictposition(String.valueOf(position));

								if (position != 0) {
									bean.setRegionid(String.valueOf(district.get(position).getRegion_id()));
								}
								list.set(viewPosition, bean);
							}
						});
					}
				});
			}
		});
		viewHolder.area_tv_district.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The district window is rebuilt from this row's stored city id before it is
				// shown.
				if (district_pWindow.isShowing()) {
					district_pWindow.dismiss();
				} else {
					// reloadDistrict must run first, because the callback below indexes into the
					// district list it fills.
					reloadDistrict(bean);
					district_pWindow.showAsDropDown(holder.area_tv_district, Integer.parseInt(bean.getDistictposition()));
				}
				district_pWindow.IlisternerListViewImp(new IlistenerListView() {

					@Override
					public void getPosition(int position) {
						holder.area_tv_district.setText(district.get(position).getRegion_name());
						bean.setDistictid(String.valueOf(district.get(position).getRegion_id()));
						bean.setDistictname(district.get(position).getRegion_name());
						bean.setDistictposition(String.valueOf(position));
						if (position != 0) {
							bean.setRegionid(String.valueOf(district.get(position).getRegion_id()));
						}
						list.set(viewPosition, bean);
					}
				});
			}
		});
		/*----------------------area结束-----------------------------------*/

		/*----------------------文本显示范围开始-----------------------------------*/
		viewHolder.user_tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (name_pWindow.isShowing()) {
					name_pWindow.dismiss();
				} else {
					// friendscopeposition must hold an integer string, because this call has no
					// try/catch.
					name_pWindow.showAsDropDown(holder.user_tv_name,
							Integer.parseInt(bean.getFriendscopeposition()));
				}
				name_pWindow.IlisternerListViewImp(new IlistenerListView() {

					@Override
					public void getPosition(int position) {
						holder.user_tv_name.setText(nameList.get(position));

						// The scope id equals the chosen index, except at index 3, which changes
						// it below.
						bean.setFriendscopeid(String.valueOf(position));
						bean.setFriendscopename(nameList.get(position));
						bean.setFriendscopeposition(String.valueOf(position));
						// Index 0 is the specific-friend scope, so the friend label appears and
						// the friend chooser opens right away.
						if (position == 0) {
							holder.user_tv_name_username
									.setVisibility(View.VISIBLE);
							// 2 is the fallback when the stored friend position is not a number.
							// Integer.parseInt rejects null as well.
							int userposition = 2;
							try {
								userposition = Integer.parseInt(bean.getUserposition());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							username_pWindow.showAsDropDown(holder.user_tv_name_username, userposition);
							username_pWindow.IlisternerListViewImp(new IlistenerListView() {
								@Override
								public void getPosition(int position) {
									holder.user_tv_name_username.setText(friensBeans.get(position).getFriendname());

									bean.setUserid(String.valueOf(friensBeans.get(position).getFriendid()));
									bean.setUsername(friensBeans.get(position).getFriendname());
									bean.setUserposition(String.valueOf(position));
									list.set(viewPosition, bean);
								}
							});
						} else {
							// Index 3 stores scope id "2" rather than "3" and also marks the
							// setting public. The check box on screen only changes when the row is
							// bound again.
							if (position == 3) {
								bean.setFriendscopeid("2");
								bean.setIspublic("true");
							}
							holder.user_tv_name_username.setVisibility(View.INVISIBLE);
						}
						// For index 0, the bean has already been stored once. This second set is
						// harmless, because it stores the same object.
						list.set(viewPosition, bean);
					}
				});
			}
		});
		viewHolder.user_tv_name_username.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (username_pWindow.isShowing()) {
					username_pWindow.dismiss();
				} else {
					// The friend chooser falls back to position 2 when the stored value does not
					// parse, the same as in the scope callback.
					int userposition = 2;
					try {
						userposition = Integer.parseInt(bean.getUserposition());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					username_pWindow.showAsDropDown(holder.user_tv_name_username, userposition);
					username_pWindow.IlisternerListViewImp(new IlistenerListView() {
						@Override
						public void getPosition(int position) {
							holder.user_tv_name_username.setText(friensBeans.get(position).getFriendname());
							
							bean.setUserid(String.valueOf(friensBeans.get(position).getFriendid()));
							bean.setUsername(friensBeans.get(position).getFriendname());
							bean.setUserposition(String.valueOf(position));
							list.set(viewPosition, bean);
						}
					});
				}
			}
		});
		viewHolder.number_tv_count.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (count_pWindow.isShowing()) {
					count_pWindow.dismiss();
				} else {
					// The count picker keeps one fixed list, so no reload is needed, but
					// countposition must parse as an integer.
					count_pWindow.showAsDropDown(holder.number_tv_count,Integer.parseInt(bean.getCountposition()));
				}
				
				count_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						holder.number_tv_count.setText(countList.get(position));
						
						// The count type is the picker index: 0 for "不限", then 1 to 4 in the order
						// of countList.
						bean.setCounttype(String.valueOf(position));
						bean.setCountname(countList.get(position));
						bean.setCountposition(String.valueOf(position));
						list.set(viewPosition, bean);
					}
				});
			}
		});
		// Set only after the bound value is applied above, so binding does not write into the
		// bean. Later user toggles store "true" or "false" as text.
		viewHolder.cb_isOpen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						bean.setIspublic(String.valueOf(isChecked));
						list.set(viewPosition, bean);
					}
				});
		// Replaces the listener set earlier in this method. From here on, toggling only stores the
		// selection as "true" or "false".
		viewHolder.custom_title_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bean.setIsselect(String.valueOf(isChecked));
				list.set(viewPosition, bean);
			}
		});
		/*----------------------文本显示范围结束-----------------------------------*/


			/*------------------------------EDITTEXT处理开始------------------------------*/
		//number_et_count
		viewHolder.number_et_count.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only finger-up records the row and field, marking the last field touched for the
				// focus restore at the end of getView.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					index = viewPosition;
					indexKeyword = false;
				}
				// Returning false leaves the touch unconsumed, so the EditText still gets focus
				// and shows the cursor.
				return false;
			}
		});
		//关键字
		viewHolder.et_keyword.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					index = viewPosition;
					indexKeyword = true;
				}
				return false;
			}
		});
			// The watcher is created after setText, so the bound value never triggers it. After
			// that, every edit copies the whole field text into this row's bean.
			viewHolder.countWatcher = new TextWatcher() {
		
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					bean.setCount(holder.number_et_count.getText().toString());
					list.set(viewPosition, bean);
				}
		
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
		
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			// Added here and removed again at the next bind of this view, so each view has at most
			// one active count watcher.
			viewHolder.number_et_count.addTextChangedListener(viewHolder.countWatcher);
			viewHolder.keywordWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					bean.setKeyword(holder.et_keyword.getText().toString());
					list.set(viewPosition, bean);
				}
		
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
		
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			viewHolder.et_keyword.addTextChangedListener(viewHolder.keywordWatcher);
			/*------------------------------EDITTEXT处理结束------------------------------*/
		viewHolder.btn_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(4);
			}
		});
		
		
		// Recycled views can carry focus over from another row, so every field drops focus first.
		// Only the row recorded in index gets focus back, in the field that was touched last.
		viewHolder.number_et_count.clearFocus();
		viewHolder.et_keyword.clearFocus();
		viewHolder.cb_isOpen.clearFocus();
		viewHolder.custom_title_cb.clearFocus();
		// index equals viewPosition only for the row touched last. For example, after touching the
		// keyword field in row 3, only row 3 gets focus back, in et_keyword.
		if (index != -1 && index == viewPosition) {
			if (indexKeyword) {
				viewHolder.et_keyword.requestFocus();
			} else {
				viewHolder.number_et_count.requestFocus();
			}
		}
		return view;
	}
	
	/** Rebuilds the second-level list and window for the first-level category of the row. */
	private void reloadSmaller(CustomConfigBean bean) {
		// The list is refilled in place before the window is rebuilt, because the callbacks in
		// getView index into smallerBeans by position.
		smallerBeans.clear();
		smallerBeans.add(new CategoryBean(null, 0, "不限", "不限", 0, 0));
		List<CategoryBean> small;
		// A first-level id that is not numeric, such as a null one, falls back to the same fixed
		// query used at construction.
		try {
			small = CategoryProvider.getInstance(context).getCategorySmallListAll(
					Integer.parseInt(bean.getBiggercid()));
		} catch (NumberFormatException e) {
			small = CategoryProvider.getInstance(context).getCategorySmallListAll(1000000);
		}
		if (small != null && !small.isEmpty()) {
			smallerBeans.addAll(small);
		}
		smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
		smaller_pWindow.setCount(2);
	}

	/** Rebuilds the city list and window for the province of the row. */
	private void reloadCity(CustomConfigBean bean) {
		city.clear();
		city.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		List<RegionBean> tmpCity;
		try {
			// A province id that is not numeric falls back to the city list keyed by the
			// placeholder province's parent id, as in initPopWindow.
			tmpCity = RegionProvider.getInstance(context).getCity(
					Integer.parseInt(bean.getProviceid()));
		} catch (NumberFormatException e) {
			tmpCity = RegionProvider.getInstance(context).getCity(provice.get(0).getParent_id());
		}
		if (tmpCity != null && !tmpCity.isEmpty()) {
			city.addAll(tmpCity);
		}
		city_pWindow = factory.produceRegionWindow(context, city);
		city_pWindow.setCount(3);
	}

	/** Rebuilds the district list and window for the city of the row. */
	private void reloadDistrict(CustomConfigBean bean) {
		district.clear();
		district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		List<RegionBean> temp;
		// A city id that is not numeric falls back to a getCity query keyed by the city
		// placeholder's parent id.
		try {
			temp = RegionProvider.getInstance(context).getDistrict(
					Integer.parseInt(bean.getCityid()));
		} catch (NumberFormatException e) {
			temp = RegionProvider.getInstance(context).getCity(city.get(0).getParent_id());
		}
		if (temp != null && !temp.isEmpty()) {
			district.addAll(temp);
		}
		district_pWindow = factory.produceRegionWindow(context, district);
		district_pWindow.setCount(3);
	}

	/**
	 * Caches the row's views and its two current text watchers, so a recycled view can detach the
	 * watchers from its previous row.
	 */
	private class ViewHolder {
		private TextView custom_title;
		private CheckBox custom_title_cb;
		private TextView category_tv_bigger;
		private TextView category_tv_smaller;

		private TextView area_tv_provice;
		private TextView area_tv_city;
		private TextView area_tv_district;

		private TextView user_tv_name;
		private TextView user_tv_name_username;

		private TextView number_tv_count;
		private EditText number_et_count;
		private CheckBox cb_isOpen;
		private EditText et_keyword;
		private Button btn_search;
		private View toolbar;
		private LinearLayout linear_keyword;
		/**
		 * Kept so getView can remove this watcher before binding another bean to the same view.
		 */
		private TextWatcher countWatcher;
		private TextWatcher keywordWatcher;
	}
}
