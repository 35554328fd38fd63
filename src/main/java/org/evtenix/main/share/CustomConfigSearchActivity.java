/*
 * Edits one saved search condition (category, region, friend scope, count filter, keyword, public
 * and auto-search flags, search interval) and sends it to the server as JSON inside an XMPP IQ.
 * onCreate builds the option lists and their drop-down windows, binds the views, loads the
 * condition from the local store or from the server, and then attaches listeners. The selection,
 * checkbox, text and seekbar listeners write straight into the shared bean, and setData copies the
 * bean back onto the views. Server replies are polled for on background threads. Those threads
 * post message codes 1, 2 and 3 to handler, so view updates and replacing bean happen on the main
 * thread.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.bean.FriendsBean;
import org.evtenix.main.contact.provider.FriendsProvider;
import org.evtenix.main.share.bean.CategoryBean;
import org.evtenix.main.share.bean.CustomConfigBean;
import org.evtenix.main.share.bean.RegionBean;
import org.evtenix.main.share.provider.CategoryProvider;
import org.evtenix.main.share.provider.CustomConfigProvider;
import org.evtenix.main.share.provider.RegionProvider;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.CustomPopuWindow.IlistenerListView;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class CustomConfigSearchActivity extends Activity {

	private Context context;

	/**
	 * The condition being edited. It is null until getData, the offline branch of requestServer or
	 * handler sets it. Handler cases 2 and 3 replace it wholesale, and every listener reads this
	 * field at call time rather than keeping its own copy.
	 */
	private CustomConfigBean bean;

	private TextView custom_config_seekbar_notify;

	// popowindow指定条件
	private PopuWindowFactory factory;
	/**
	 * Category lists. Each starts with a "不限" placeholder at index 0, and each callback uses the
	 * position it is given as an index into the same list object its window was built from.
	 */
	private List<CategoryBean> smallerBeans, categoryBeans;
	/**
	 * Region lists, each with a "不限" placeholder at index 0. city and district are cleared and
	 * refilled in place when the level above changes, and a new window is built over them.
	 */
	private List<RegionBean> provice, city, district;
	/**
	 * Neither list has a placeholder. The chosen index itself is stored in bean as friendscopeid
	 * or counttype.
	 */
	private List<String> nameList, countList;
	/**
	 * Loaded once from the contact store with no placeholder, so userposition indexes this list
	 * directly.
	 */
	private List<FriendsBean> friensBeans;
	/**
	 * The bigger, provice, name, count and username windows are built once. The smaller, city and
	 * district fields are replaced with new windows each time the level above is chosen.
	 */
	private CustomPopuWindow username_pWindow, count_pWindow, bigger_pWindow,
			smaller_pWindow, provice_pWindow, city_pWindow, district_pWindow,
			name_pWindow;

	private TextView area_tv_provice, area_tv_city, area_tv_district;

	private TextView category_tv_bigger, category_tv_smaller;

	private EditText et_keyword;

	private LinearLayout linear_keyword;

	private TextView user_tv_name;
	private TextView user_tv_name_username;

	private TextView number_tv_count;
	private EditText number_et_count;

	private CheckBox cb_isOpen;

	private CheckBox custom_title_cb;
	private TextView custom_title;

	private Button btn_search;

	private SeekBar custom_config_seekbar;

	// title
	private TextView share_friend_title;
	private TextView back_btn, addfriend;
	private LinearLayout titlebar;

	/**
	 * The order matters. init sets context before initPopWindow hands it to the providers, and
	 * loadView must bind the views before getData may call setData. Listeners are attached last,
	 * so when the condition comes from the local store, the setText and setChecked calls in
	 * setData do not run through them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share_friend_coustom_search_config);

		init();
		initPopWindow();
		loadView();
		getData();
		listenerView();

	}

	/**
	 * Uses the first row of the locally stored custom searches. Only an empty table triggers a
	 * server request, and that reply reaches the views later through handler.
	 */
	private void getData() {
		List<CustomConfigBean> beans = CustomConfigProvider.getInstance(context)
				.getCustomSearchListAll();
		if (beans.size() == 0) {
			requestServer();
		} else {
			bean = beans.get(0);
			setData();
		}
	}

	private void init() {
		context = this;
	}

	/**
	 * When offline, no request is sent and a default condition is built only if none exists yet.
	 * When online, a get_commend_order IQ carrying uid and issearch "1" is sent, and a worker
	 * thread looks up the reply by the request's packet id.
	 */
	private void requestServer() {
		MainApplication mApp = (MainApplication) getApplication();
		if (!mApp.isConnected()) {
			if (bean == null) {
				// The argument list is identical to the one in handler case 3.
				bean = new CustomConfigBean(
						getString(R.string.main_tab_custom_popu_search_condition_cb),
						"0", "0",
						"不限",
						"0", "0",
						"不限",
						"0", "0",
						"不限", "0", "0",
						"不限",
						"0", "12000000", "12000000",
						"求助助人", "12", "0",
						"不限", "0", "", "0",
						"不限", "0", "0",
						"false", "false", "0", "0",
						"0", "1800000", "1", "0", -4);
			}
		} else {
			String userid = mApp.getUserid();
			String username = mApp.getUsername();
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("action", "get_commend_order");
			Map<String, Object> smap = new HashMap<String, Object>();// 封装在item中的
			smap.put("uid", userid);
			smap.put("issearch", "1");
			final ReItem item = new ReItem(smap);
			final ReIQ riq = new ReIQ(info, ReIQ.REQUEST,
					ReIQ.ReIQType.commend);
			riq.setTo("server@im-host.example");
			riq.setFrom(username + "@"
					+ "im-host.example");

			riq.setType(IQ.Type.GET);
			riq.addItem(item);
			XmppConnectionManager.getInstance().doSend(riq);
			// The polling thread never touches views or bean. It only posts messages, which
			// handler processes on the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ReIQ packet = (ReIQ) XmppConnectionManager
							.getInstance().getPacket(riq.getPacketID());
					long current = System.currentTimeMillis();
					// Polls every 300 ms and gives up after about 5000 ms, falling back to the
					// default condition. An interrupt does not end the loop early.
					while (packet == null) {
						if (System.currentTimeMillis() - current > 5000L) {
							handler.sendEmptyMessage(3);
							return;
						}
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						packet = (ReIQ) XmppConnectionManager
								.getInstance().getPacket(riq.getPacketID());
					}
					Map<String, Object> tmap = packet.getMap();
					List<ReItem> items = packet.getItems();
					// Only a reply whose action is get_commend_order and whose resultCode is "1"
					// leads to message 2. A reply with the right action and resultCode "1" but no
					// items leads to message 3. Any other action or resultCode posts nothing, and
					// the screen keeps what it already shows.
					if ("get_commend_order"
							.equals(tmap.get("action"))) {
						if ("1".equals(tmap.get("resultCode"))) {
							if (items.size() != 0) {
								try {
									Message message = handler
											.obtainMessage();
									message.what = 2;
									JSONArray jsonarray = new JSONArray();
									// Items without a json key are skipped, so the array can end
									// up empty even when items came back. A json value that is not
									// a valid JSON object throws, and the catch below posts
									// message 3 instead.
									for (int i = 0; i < items
											.size(); i++) {
										if (items.get(i).getMap()
												.containsKey(
														"json")) {
											JSONObject object = new JSONObject(
													items.get(i)
															.getMap()
															.get("json")
															.toString());
											jsonarray.put(object);
										}
									}
									message.obj = jsonarray;
									handler.sendMessage(message);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}
							} else {
								handler.sendEmptyMessage(3);
							}

						}
					}

				}
			}).start();
		}

	}

	/**
	 * Each drop-down follows one pattern. A tap toggles its window, opening it at the index last
	 * stored in bean. The tap then registers a fresh selection callback, which updates the label
	 * and writes the chosen entry's id, name and position into bean. The callback is registered
	 * again on every tap, including the tap that closes the window.
	 */
	private void listenerView() {
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.hidden(CustomConfigSearchActivity.this);
				finish();
			}
		});

		custom_config_seekbar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// fromUser is not checked, so once this listener is attached, a
						// setProgress call from setData that changes the step also stores an
						// interval through setPro.
						bean.setTimegap(setPro(progress));

						setProText(progress);
					}
				});
		category_tv_bigger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bigger_pWindow.isShowing()) {
					bigger_pWindow.dismiss();
				} else {
					bigger_pWindow.showAsDropDown(
							category_tv_bigger,
							Integer.parseInt(bean
									.getBiggerposition()));
				}
				bigger_pWindow
						.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								// Choosing a top category resets the sub-category label, name and
								// position to the placeholder and sets cid to the top category's
								// id. A later sub-category choice overrides cid only when its
								// index is not 0. Example: a top entry at index 3 with cid 17
								// gives cid "17". A sub entry with cid 40 then gives "40", while
								// sub index 0 leaves "17".
								category_tv_bigger
										.setText(categoryBeans
												.get(position)
												.getName());
								category_tv_smaller
										.setText("不限");
								bean.setBiggercid(String
										.valueOf(categoryBeans
												.get(position)
												.getCid()));
								bean.setBiggercidname(String
										.valueOf(categoryBeans
												.get(position)
												.getName()));
								bean.setBiggerposition(String
										.valueOf(position));
								bean.setCid(String
										.valueOf(categoryBeans
												.get(position)
												.getCid()));

								bean.setSmallcidname("不限");
								bean.setSmallposition(String
										.valueOf(0));
								// The sub-category list is refilled in place and a new window is
								// built over it. Later taps on category_tv_smaller use whichever
								// window the field holds at that moment.
								smallerBeans.clear();
								smallerBeans.add(0,
										new CategoryBean(0,
												"不限", "", 0,
												0, 0));
								smallerBeans.addAll(CategoryProvider
										.getInstance(context)
										.getCategorySmallListAll(
												categoryBeans
														.get(position)
														.getCid()));
								smaller_pWindow = factory
										.produceCategoryWindow(
												context,
												smallerBeans);
								smaller_pWindow
										.setCount(2);

								// Opens the new sub-category window straight away at index 0,
								// because smallposition was just reset to "0".
								smaller_pWindow
										.showAsDropDown(
												category_tv_smaller,
												Integer.parseInt(bean
														.getSmallposition()));
								// This callback body matches the one registered in the
								// category_tv_smaller click handler. Keep the two in step.
								smaller_pWindow
										.IlisternerListViewImp(new IlistenerListView() {
											@Override
											public void getPosition(
													int position) {
												category_tv_smaller
														.setText(smallerBeans
																.get(position)
																.getName());
												bean.setSmallcid(String
														.valueOf(smallerBeans
																.get(position)
																.getCid()));
												bean.setSmallcidname(String
														.valueOf(smallerBeans
																.get(position)
																.getName()));
												bean.setSmallposition(String
														.valueOf(position));
												if (position != 0) {
													bean.setCid(String
															.valueOf(smallerBeans
																	.get(position)
																	.getCid()));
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
					smaller_pWindow.showAsDropDown(
							category_tv_smaller,
							Integer.parseInt(bean
									.getSmallposition()));
				}
				// Changes only the sub-category fields and, for an index other than 0, cid. The
				// top-level fields are left as they are.
				smaller_pWindow
						.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								category_tv_smaller
										.setText(smallerBeans
												.get(position)
												.getName());
								bean.setSmallcid(String
										.valueOf(smallerBeans
												.get(position)
												.getCid()));
								bean.setSmallcidname(String
										.valueOf(smallerBeans
												.get(position)
												.getName()));
								bean.setSmallposition(String
										.valueOf(position));
								if (position != 0) {
									bean.setCid(String
											.valueOf(smallerBeans
													.get(position)
													.getCid()));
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
				} else {
					provice_pWindow.showAsDropDown(
							area_tv_provice,
							Integer.parseInt(bean
									.getProviceposition()));
				}
				provice_pWindow
						.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								// Choosing a province resets the city and district labels, names
								// and positions to the placeholder. It sets regionid to the chosen
								// entry's id even at index 0, so region narrowing starts over from
								// the province level.
								area_tv_provice
										.setText(provice.get(
												position)
												.getRegion_name());
								area_tv_city.setText("不限");
								area_tv_district.setText("不限");

								bean.setProviceid(String
										.valueOf(provice.get(
												position)
												.getRegion_id()));
								bean.setProvicename(provice.get(
										position)
										.getRegion_name());
								bean.setProviceposition(String
										.valueOf(position));
								bean.setRegionid(String.valueOf(provice
										.get(position)
										.getRegion_id()));

								bean.setCityname("不限");
								bean.setCityposition(String
										.valueOf(0));

								bean.setDistictname("不限");
								bean.setDistictposition(String
										.valueOf(0));

								// city is refilled from the chosen province, and a new city window
								// opens at index 0. The district list is not rebuilt here; only
								// its name and position are reset, and it is refilled once a city
								// is chosen.
								city.clear();
								city.add(0, new RegionBean(0, 0,
										"不限", 0, 0, "", 0));
								city.addAll(RegionProvider
										.getInstance(context)
										.getCity(provice.get(
												position)
												.getRegion_id()));

								city_pWindow = factory
										.produceRegionWindow(
												context, city);
								city_pWindow.setCount(3);

								city_pWindow
										.showAsDropDown(
												area_tv_city,
												Integer.parseInt(bean
														.getCityposition()));
								city_pWindow
										.IlisternerListViewImp(new IlistenerListView() {
											@Override
											public void getPosition(
													int position) {
												area_tv_city.setText(city
														.get(position)
														.getRegion_name());
												area_tv_district
														.setText("不限");

												bean.setCityid(String
														.valueOf(city
																.get(position)
																.getRegion_id()));
												bean.setCityname(city
														.get(position)
														.getRegion_name());
												bean.setCityposition(String
														.valueOf(position));

												bean.setDistictname("不限");
												bean.setDistictposition(String
														.valueOf(0));

												// regionid follows the deepest level chosen other
												// than the placeholder: the province always sets it,
												// while city and district set it only for an index
												// other than 0. Example: province id 11 followed by
												// city index 0 keeps "11", and a city with id 1101
												// then makes it "1101".
												if (position != 0) {
													bean.setRegionid(String
															.valueOf(city
																	.get(position)
																	.getRegion_id()));
												}

												// The district list is rebuilt from the chosen
												// city's id, the placeholder city included, and its
												// new window opens immediately at index 0.
												district.clear();
												district.add(
														0,
														new RegionBean(
																0,
																0,
																"不限",
																0,
																0,
																"",
																0));
												district.addAll(RegionProvider
														.getInstance(
																context)
														.getDistrict(
																city.get(
																		position)
																		.getRegion_id()));

												district_pWindow = factory
														.produceRegionWindow(
																context,
																district);
												district_pWindow
														.setCount(3);

												district_pWindow
														.showAsDropDown(
																area_tv_district,
																Integer.parseInt(bean
																		.getDistictposition()));
												district_pWindow
														.IlisternerListViewImp(new IlistenerListView() {
															@Override
															public void getPosition(
																	int position) {
																area_tv_district
																		.setText(district
																				.get(position)
																				.getRegion_name());
																bean.setDistictid(String
																		.valueOf(district
																				.get(position)
																				.getRegion_id()));
																bean.setDistictname(district
																		.get(position)
																		.getRegion_name());
																bean.setDistictposition(String
																		.valueOf(position));
																if (position != 0) {
																	bean.setRegionid(String
																			.valueOf(district
																					.get(position)
																					.getRegion_id()));
																}

															}
														});
											}
										});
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
					city_pWindow.showAsDropDown(
							area_tv_city,
							Integer.parseInt(bean
									.getCityposition()));
				}
				// This callback body mirrors the city callback registered inside the province
				// callback. Keep the two in step.
				city_pWindow
						.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								area_tv_city.setText(city.get(
										position)
										.getRegion_name());
								area_tv_district
										.setText("不限");

								bean.setCityid(String
										.valueOf(city.get(
												position)
												.getRegion_id()));
								bean.setCityname(city.get(
										position)
										.getRegion_name());
								bean.setCityposition(String
										.valueOf(position));

								if (position != 0) {
									bean.setRegionid(String
											.valueOf(city.get(
													position)
													.getRegion_id()));
								}

								bean.setDistictname("不限");
								bean.setDistictposition(String
										.valueOf(0));

								district.clear();
								district.add(0, new RegionBean(
										0, 0, "不限", 0, 0,
										"", 0));
								district.addAll(RegionProvider
										.getInstance(context)
										.getDistrict(
												city.get(
														position)
														.getRegion_id()));
								district_pWindow = factory
										.produceRegionWindow(
												context,
												district);
								district_pWindow
										.setCount(3);

								district_pWindow
										.showAsDropDown(
												area_tv_district,
												Integer.parseInt(bean
														.getDistictposition()));
								district_pWindow
										.IlisternerListViewImp(new IlistenerListView() {
											@Override
											public void getPosition(
													int position) {
												area_tv_district
														.setText(district
																.get(position)
																.getRegion_name());
												bean.setDistictid(String
														.valueOf(district
																.get(position)
																.getRegion_id()));
												bean.setDistictname(district
														.get(position)
														.getRegion_name());
												bean.setDistictposition(String
														.valueOf(position));

												if (position != 0) {
													bean.setRegionid(String
															.valueOf(district
																	.get(position)
																	.getRegion_id()));

												}
											}
										});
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
					district_pWindow
							.showAsDropDown(
									area_tv_district,
									Integer.parseInt(bean
											.getDistictposition()));
				}
				// This callback body mirrors the district callbacks registered inside the province
				// and city callbacks.
				district_pWindow
						.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								area_tv_district.setText(district
										.get(position)
										.getRegion_name());
								bean.setDistictid(String
										.valueOf(district
												.get(position)
												.getRegion_id()));
								bean.setDistictname(district
										.get(position)
										.getRegion_name());
								bean.setDistictposition(String
										.valueOf(position));
								if (position != 0) {
									bean.setRegionid(String
											.valueOf(district
													.get(position)
													.getRegion_id()));
								}

							}
						});
			}
		});
		user_tv_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (name_pWindow.isShowing()) {
					name_pWindow.dismiss();
				} else {
					name_pWindow.showAsDropDown(user_tv_name,
							Integer.parseInt(bean
									.getFriendscopeposition()));
				}
				name_pWindow
						.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								// friendscopeid and friendscopeposition both receive the list
								// index. Index 0 shows the friend label and opens the friend
								// window at once. Any other index hides the label with INVISIBLE,
								// which keeps its space in the layout, and leaves userid and
								// username in bean as they were.
								user_tv_name.setText(nameList
										.get(position));
								bean.setFriendscopeid(String
										.valueOf(position));
								bean.setFriendscopename(nameList
										.get(position));
								bean.setFriendscopeposition(String
										.valueOf(position));
								if (position == 0) {
									user_tv_name_username
											.setVisibility(View.VISIBLE);
									// Falls back to 2 when userposition is null or not a number,
									// because Integer.parseInt throws NumberFormatException in
									// both cases.
									int userPosition = 2;
									try {
										userPosition = Integer
												.parseInt(bean
														.getUserposition());
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									username_pWindow
											.showAsDropDown(
													user_tv_name_username,
													userPosition);

									username_pWindow
											.IlisternerListViewImp(new IlistenerListView() {
												@Override
												public void getPosition(
														int position) {
													user_tv_name_username
															.setText(friensBeans
																	.get(position)
																	.getFriendname());
													bean.setUserid(String
															.valueOf(friensBeans
																	.get(position)
																	.getFriendid()));
													bean.setUsername(friensBeans
															.get(position)
															.getFriendname());
													bean.setUserposition(String
															.valueOf(position));
												}
											});
								} else {
									user_tv_name_username
											.setVisibility(View.INVISIBLE);
								}

							}
						});
			}
		});
		user_tv_name_username.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other pickers, this one registers its callback only when it opens the
				// window. The callback body matches the one inside the name callback.
				if (username_pWindow.isShowing()) {
					username_pWindow.dismiss();
				} else {
					int userPosition = 2;
					try {
						userPosition = Integer.parseInt(bean
								.getUserposition());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					username_pWindow.showAsDropDown(
							user_tv_name_username,
							userPosition);
					username_pWindow
							.IlisternerListViewImp(new IlistenerListView() {
								@Override
								public void getPosition(int position) {
									user_tv_name_username
											.setText(friensBeans
													.get(position)
													.getFriendname());
									bean.setUserid(String
											.valueOf(friensBeans
													.get(position)
													.getFriendid()));
									bean.setUsername(friensBeans
											.get(position)
											.getFriendname());
									bean.setUserposition(String
											.valueOf(position));
								}
							});
				}
			}
		});
		number_tv_count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (count_pWindow.isShowing()) {
					count_pWindow.dismiss();
				} else {
					count_pWindow.showAsDropDown(
							number_tv_count,
							Integer.parseInt(bean
									.getCountposition()));
				}
				count_pWindow
						.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								// counttype is the index into countList, so the order of countList
								// decides what a stored counttype means.
								number_tv_count.setText(countList
										.get(position));
								bean.setCounttype(String
										.valueOf(position));
								bean.setCountname(countList
										.get(position));
								bean.setCountposition(String
										.valueOf(position));
							}
						});
			}
		});

		cb_isOpen
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						// Stored as the text "true" or "false", which setData compares
						// case-sensitively when reading it back.
						bean.setIspublic(String.valueOf(isChecked));
					}
				});
		custom_title_cb
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						bean.setIsselect(String
								.valueOf(isChecked));
						// The label describes the action the checkbox would take next: closing
						// auto search when checked, opening it when not.
						custom_title.setText(isChecked ? "关闭自动订制搜索"
								: "开启自动订制搜索");
					}
				});
		number_et_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Reads the whole field instead of s. Every edit overwrites count with the current
				// text, including an empty string once the field is cleared.
				bean.setCount(number_et_count.getText()
						.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				bean.setKeyword(et_keyword.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveServer does nothing while the application reports no connection, so this tap
				// then has no visible effect.
				saveServer();
			}
		});
	}

	/**
	 * Maps a seekbar step to its interval label. Steps 0 and 1 both read as every 30 minutes,
	 * which matches setPro storing "1800000" for both. A step above 4 leaves the label unchanged.
	 */
	private void setProText(int progress) {
		if (progress >= 0 && progress <= 1) {
			custom_config_seekbar_notify.setText("每隔 30 分钟搜索一次");
		} else if (progress > 1 && progress <= 2) {
			custom_config_seekbar_notify.setText("每隔  12 小时搜索一次");
		} else if (progress > 2 && progress <= 3) {
			custom_config_seekbar_notify.setText("每隔  1 天搜索一次");
		} else if (progress > 3 && progress <= 4) {
			custom_config_seekbar_notify.setText("每隔  1 周搜索一次");
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and replace bean. Code 1 follows a confirmed save, code 2 carries a
	 * JSONArray of server conditions, and code 3 installs the default condition.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// By the time code 1 arrives, the saving thread has already rewritten the local
				// table, so finishing here leaves the server's copy stored.
				Toast.makeText(context, "订制成功!", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 2:
				JSONArray jsonArray = (JSONArray) msg.obj;
				// With several objects, each overwrites bean, so the last one is used; one that
				// fails to parse ends the loop. An empty or
				// missing array keeps the earlier bean, or falls back to the default condition
				// when there is none.
				if (jsonArray != null && jsonArray.length() != 0) {
					try {
						for (int i = 0; i < jsonArray.length(); i++) {
							bean = jsonToCustomConfigBean((JSONObject) jsonArray
									.get(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (bean == null) {
					sendEmptyMessage(3);
					break;
				}
				setData();
				break;
			case 3:
				// Overwrites any current bean, unlike the offline branch of requestServer, which
				// keeps an existing one.
				bean = new CustomConfigBean(
						getString(R.string.main_tab_custom_popu_search_condition_cb),
						"0", "0",
						"不限",
						"0", "0",
						"不限",
						"0", "0",
						"不限", "0", "0",
						"不限",
						"0", "12000000", "12000000",
						"求助助人", "12", "0",
						"不限", "0", "", "0",
						"不限", "0", "0",
						"false", "false", "0", "0",
						"0", "1800000", "1", "0", -4);
				setData();
				break;
			}
		};
	};

	/**
	 * Copies every bean field that has a view onto the screen, and makes the keyword row and the
	 * auto-search checkbox visible.
	 */
	private void setData() {
		linear_keyword.setVisibility(View.VISIBLE);
		custom_title_cb.setVisibility(View.VISIBLE);
		custom_title.setText(bean.getTitle());
		category_tv_bigger.setText(bean.getBiggercidname());
		category_tv_smaller.setText(bean.getSmallcidname());
		area_tv_provice.setText(bean.getProvicename());
		area_tv_city.setText(bean.getCityname());
		area_tv_district.setText(bean.getDistictname());
		user_tv_name.setText(bean.getFriendscopename());
		number_tv_count.setText(bean.getCountname());
		number_et_count.setText(bean.getCount());
		et_keyword.setText(bean.getKeyword());
		user_tv_name_username.setText(bean.getUsername());
		// Normalizes ispublic. Null or blank becomes "false" without touching the checkbox.
		// Exactly "true" checks the checkbox. Any other text, "TRUE" included, becomes "false" and
		// unchecks it.
		if (bean.getIspublic() == null || bean.getIspublic().trim().equals("")) {
			bean.setIspublic("false");
		} else {
			if (bean.getIspublic().equals("true")) {
				cb_isOpen.setChecked(true);
				bean.setIspublic("true");
			} else {
				bean.setIspublic("false");
				cb_isOpen.setChecked(false);
			}
		}
		// Same normalization for isselect and custom_title_cb.
		if (bean.getIsselect() == null || bean.getIsselect().trim().equals("")) {
			bean.setIsselect("false");
		} else {
			if (bean.getIsselect().equals("true")) {
				custom_title_cb.setChecked(true);
				bean.setIsselect("true");
			} else {
				bean.setIsselect("false");
				custom_title_cb.setChecked(false);
			}
		}
		// The stored interval is turned back into a step. An interval that getPro does not
		// recognize shows as step 1.
		custom_config_seekbar.setProgress(getPro(bean.getTimegap()));
		setProText(getPro(bean.getTimegap()));
	}

	/**
	 * Inverse of setPro for the four known interval strings, compared ignoring case. Null, "0" or
	 * any other string gives 1. For example, "86400000" gives 3 and "abc" gives 1.
	 */
	private int getPro(String timegap) {
		int pro = 1;
		if (timegap == null || timegap.equalsIgnoreCase("0")
				|| timegap.equalsIgnoreCase("1800000")) {
			pro = 1;
		} else if (timegap.equalsIgnoreCase("43200000")) {
			pro = 2;
		} else if (timegap.equalsIgnoreCase("86400000")) {
			pro = 3;
		} else if (timegap.equalsIgnoreCase("604800000")) {
			pro = 4;
		}
		return pro;
	}

	/**
	 * Each string is the matching label's interval in milliseconds: 30×60×1000 = 1800000 for step
	 * 1, then 12 hours, 1 day and 1 week for steps 2 to 4. Step 0 also yields "1800000", so a
	 * condition saved at step 0 reloads at step 1. Steps outside 0 to 4 also yield "1800000".
	 */
	private String setPro(int progress) {
		String value = "1800000";
		if (progress == 0) {
			value = "1800000";
		} else if (progress == 1) {
			value = "1800000";
		} else if (progress == 2) {
			value = "43200000";
		} else if (progress == 3) {
			value = "86400000";
		} else if (progress == 4) {
			value = "604800000";
		}
		return value;
	}

	/**
	 * 载入控件
	 */
	@SuppressLint("NewApi")
	private void loadView() {
		custom_title = (TextView) findViewById(R.id.custom_title);
		custom_config_seekbar_notify = (TextView) findViewById(R.id.custom_config_seekbar_notify);
		custom_config_seekbar = (SeekBar) findViewById(R.id.custom_config_seekbar);
		category_tv_bigger = (TextView) findViewById(R.id.category_tv_bigger);
		category_tv_smaller = (TextView) findViewById(R.id.category_tv_smaller);
		area_tv_provice = (TextView) findViewById(R.id.area_tv_provice);
		area_tv_city = (TextView) findViewById(R.id.area_tv_city);
		area_tv_district = (TextView) findViewById(R.id.area_tv_district);
		user_tv_name = (TextView) findViewById(R.id.user_tv_name);
		user_tv_name_username = (TextView) findViewById(R.id.user_tv_name_username);

		number_tv_count = (TextView) findViewById(R.id.number_tv_count);
		number_et_count = (EditText) findViewById(R.id.number_et_count);
		cb_isOpen = (CheckBox) findViewById(R.id.cb_isOpen);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		linear_keyword = (LinearLayout) findViewById(R.id.linear_keyword);
		custom_title_cb = (CheckBox) findViewById(R.id.custom_title_cb);
		btn_search = (Button) findViewById(R.id.btn_search);

		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		// This screen's title bar shows only the back button; addfriend is removed from the layout
		// with GONE.
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		share_friend_title
				.setText(getString(R.string.main_tab_custom_popu_search_condition));
	}

	/**
	 * PopuWindow初始化
	 */
	private void initPopWindow() {
		// Must run after init, since every provider call and window needs context. The lists are
		// fields so the callbacks in listenerView can index and refill the same objects later.
		factory = new PopuWindowFactory();
		categoryBeans = new ArrayList<CategoryBean>();
		smallerBeans = new ArrayList<CategoryBean>();

		provice = new ArrayList<RegionBean>();
		city = new ArrayList<RegionBean>();
		district = new ArrayList<RegionBean>();

		friensBeans = new ArrayList<FriendsBean>();
		nameList = new ArrayList<String>();
		countList = new ArrayList<String>();

		// 添加大类别数据
		categoryBeans.add(0, new CategoryBean(0, "不限", "", 0, 0, 0));
		categoryBeans.addAll(CategoryProvider.getInstance(context)
				.getCategoryBiggerListAll());
		bigger_pWindow = factory.produceCategoryWindow(context, categoryBeans);
		bigger_pWindow.setCount(2);

		// 添加小类别数据
		smallerBeans.add(0, new CategoryBean(0, "不限", "", 0, 0, 0));
		// The first sub-category list is keyed by the placeholder's cid, before any top category
		// has been chosen.
		smallerBeans.addAll(CategoryProvider.getInstance(context)
				.getCategorySmallListAll(categoryBeans.get(0).getCid()));
		smaller_pWindow = factory
				.produceCategoryWindow(context, smallerBeans);
		smaller_pWindow.setCount(2);

		// 省份数据
		provice.add(0, new RegionBean(0, 0, "不限", 0, 0, "", 0));
		provice.addAll(RegionProvider.getInstance(context).getProvice());
		provice_pWindow = factory.produceRegionWindow(context, provice);
		provice_pWindow.setCount(3);

		// 城市数据
		city.add(0, new RegionBean(0, 0, "不限", 0, 0, "", 0));
		// Before any province or city is chosen, the initial city and district lists are keyed by
		// the placeholder entries' parent id.
		city.addAll(RegionProvider.getInstance(context).getCity(
				provice.get(0).getParent_id()));
		city_pWindow = factory.produceRegionWindow(context, city);
		city_pWindow.setCount(3);

		// 区域数据
		district.add(0, new RegionBean(0, 0, "不限", 0, 0, "", 0));
		district.addAll(RegionProvider.getInstance(context).getCity(
				city.get(0).getParent_id()));
		district_pWindow = factory.produceRegionWindow(context, district);
		district_pWindow.setCount(3);

		// No placeholder is added, so positions from username_pWindow index friensBeans directly.
		friensBeans.addAll(FriendsProvider.getInstance(context)
				.getContactListAll());
		username_pWindow = factory.produceUserNameWindow(context, friensBeans);
		username_pWindow.setCount(2);

		// Index 0 is the only entry that shows the friend picker in the name callback.
		// friendscopeid stores the index, so this order is part of the saved data.
		nameList.add("特定朋友");
		nameList.add("所有直接朋友");
		nameList.add("所有（含间接）朋友");
		name_pWindow = factory.produceWindow(context, nameList);
		name_pWindow.setCount(2);

		// counttype stores the index into this list, with index 0 as the "不限" entry.
		countList.add("不限");
		countList.add("使用数");
		countList.add("点赞数");
		countList.add("转荐数");
		countList.add("评论数");
		count_pWindow = factory.produceWindow(context, countList);
		count_pWindow.setCount(2);

	}

	/**
	 * Writes each bean field under the key that jsonToCustomConfigBean reads, with issearch fixed
	 * at "1" whatever the bean holds. org.json's put drops the key when the value is null. A
	 * JSONException stops the filling, and the object built so far is still returned as text.
	 */
	private String customConfigToJson(CustomConfigBean customconfig) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("_id", customconfig.get_id());
			jsonObject.put("title", customconfig.getTitle());
			jsonObject.put("cid", customconfig.getCid());
			jsonObject.put("biggercid", customconfig.getBiggercid());
			jsonObject.put("biggercidname", customconfig.getBiggercidname());
			jsonObject.put("biggerposition", customconfig.getBiggerposition());
			jsonObject.put("smallcid", customconfig.getSmallcid());
			jsonObject.put("smallcidname", customconfig.getSmallcidname());
			jsonObject.put("smallposition", customconfig.getSmallposition());

			jsonObject.put("regionid", customconfig.getRegionid());
			jsonObject.put("proviceid", customconfig.getProviceid());
			jsonObject.put("provicename", customconfig.getProvicename());
			jsonObject.put("proviceposition", customconfig.getProviceposition());
			jsonObject.put("cityid", customconfig.getCityid());
			jsonObject.put("cityname", customconfig.getCityname());
			jsonObject.put("cityposition", customconfig.getCityposition());
			jsonObject.put("distictid", customconfig.getDistictid());
			jsonObject.put("distictname", customconfig.getDistictname());
			jsonObject.put("distictposition", customconfig.getDistictposition());

			jsonObject.put("friendscopeid", customconfig.getFriendscopeid());
			jsonObject.put("friendscopename", customconfig.getFriendscopename());
			jsonObject.put("friendscopeposition",
					customconfig.getFriendscopeposition());
			jsonObject.put("counttype", customconfig.getCounttype());
			jsonObject.put("countname", customconfig.getCountname());
			jsonObject.put("countposition", customconfig.getCountposition());
			jsonObject.put("count", customconfig.getCount());
			jsonObject.put("keyword",
					StrUtil.replaceString(customconfig.getKeyword()));
			jsonObject.put("issearch", "1");
			jsonObject.put("timegap", customconfig.getTimegap());
			jsonObject.put("id", customconfig.getId());
			jsonObject.put("isselect", customconfig.getIsselect());
			jsonObject.put("ispublic", customconfig.getIspublic());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Field names must match customConfigToJson. A missing key other than ispublic stops reading
	 * with a JSONException for the caller. ispublic is optional and
	 * defaults to "false".
	 */
	private CustomConfigBean jsonToCustomConfigBean(JSONObject object) throws JSONException {
		CustomConfigBean customConfigBean = new CustomConfigBean();
		try {
			// _id is read as an int, while every other field, ids and positions included, is read
			// as a string.
			customConfigBean.set_id(object.getInt("_id"));
			customConfigBean.setTitle(object.getString("title"));
			customConfigBean.setCid(object.getString("cid"));
			customConfigBean.setBiggercid(object.getString("biggercid"));
			customConfigBean
					.setBiggercidname(object.getString("biggercidname"));
			customConfigBean
					.setBiggerposition(object.getString("biggerposition"));
			customConfigBean.setSmallcid(object.getString("smallcid"));
			customConfigBean.setSmallcidname(object.getString("smallcidname"));
			customConfigBean
					.setSmallposition(object.getString("smallposition"));

			customConfigBean.setRegionid(object.getString("regionid"));
			customConfigBean.setProviceid(object.getString("proviceid"));
			customConfigBean.setProvicename(object.getString("provicename"));
			customConfigBean.setProviceposition(object
					.getString("proviceposition"));
			customConfigBean.setCityid(object.getString("cityid"));
			customConfigBean.setCityname(object.getString("cityname"));
			customConfigBean.setCityposition(object.getString("cityposition"));
			customConfigBean.setDistictid(object.getString("distictid"));
			customConfigBean.setDistictname(object.getString("distictname"));
			customConfigBean.setDistictposition(object
					.getString("distictposition"));
			customConfigBean
					.setFriendscopeid(object.getString("friendscopeid"));
			customConfigBean.setFriendscopename(object
					.getString("friendscopename"));
			customConfigBean.setFriendscopeposition(object
					.getString("friendscopeposition"));
			customConfigBean.setCounttype(object.getString("counttype"));
			customConfigBean.setCountname(object.getString("countname"));
			customConfigBean.setCount(object.getString("count"));
			customConfigBean
					.setCountposition(object.getString("countposition"));
			customConfigBean.setKeyword(object.getString("keyword"));
			customConfigBean.setTimegap(object.getString("timegap"));
			customConfigBean.setIssearch(object.getString("issearch"));
			customConfigBean.setId(object.getString("id"));
			customConfigBean.setIsselect(object.getString("isselect"));
			if (object.has("ispublic")) {
				customConfigBean.setIspublic(object.getString("ispublic"));
			} else {
				customConfigBean.setIspublic("false");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown after logging so callers can react. Handler case 2 leaves its loop, and
			// saveServer skips that item and moves on to the next.
			throw e;
		}
		return customConfigBean;
	}

	/*
	 * 请求服务器保存订制搜索条件
	 */
	private void saveServer() {
		MainApplication mApp = (MainApplication) this
				.getApplication();
		// When offline, nothing is sent, no message is posted and the screen stays open.
		if (mApp.isConnected()) {
			String userid = mApp.getUserid();
			String username = mApp.getUsername();
			Map<String, Object> info = new HashMap<String, Object>();
			// The whole condition travels as one json string in a single item, next to uid.
			info.put("action", "save_commend_order");
			List<ReItem> reItems = new ArrayList<ReItem>();
			Map<String, Object> smap = new HashMap<String, Object>();// 封装在item中的
			smap.put("uid", userid);
			// Double quotes in the JSON are entity-encoded as &quot; before they go into the item
			// map sent in the IQ.
			String mJson = customConfigToJson(bean).replaceAll("\"",
					"&quot;");
			smap.put("json", mJson);
			reItems.add(new ReItem(smap));
			final ReIQ riq = new ReIQ(info, ReIQ.REQUEST,
					ReIQ.ReIQType.commend);
			riq.setTo("server@im-host.example");
			riq.setFrom(username + "@"
					+ "im-host.example");

			riq.setType(IQ.Type.GET);
			riq.addItem(reItems);
			XmppConnectionManager.getInstance().doSend(riq);
			// Polls in 300 ms steps for up to about 5000 ms. On timeout it returns without posting
			// any message, so the screen stays open with no feedback.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ReIQ packet = (ReIQ) XmppConnectionManager
							.getInstance().getPacket(riq.getPacketID());
					long current = System.currentTimeMillis();
					while (packet == null) {
						if (System.currentTimeMillis() - current > 5000L) {
							return;
						}
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						packet = (ReIQ) XmppConnectionManager
								.getInstance().getPacket(riq.getPacketID());
					}
					final Map<String, Object> tmap = packet.getMap();
					final List<ReItem> items = packet.getItems();
					if ("save_commend_order".equals(tmap
							.get("action"))) {
						if ("1".equals(tmap.get("resultCode"))) {
							// On success, every locally stored search condition is deleted first,
							// and the table is then refilled from the items the server returns.
							// The next getData therefore reads the server's copy rather than this
							// bean.
							CustomConfigProvider.getInstance(context).deleteSearchAll(true);
							for (int i = 0; i < items.size(); i++) {
								// An item that fails to parse is skipped. The other items are
								// still inserted, and message 1 is posted either way.
								try {
									CustomConfigProvider.getInstance(context)
											.insert(jsonToCustomConfigBean(new JSONObject(
													String.valueOf(items.get(i)
															.getMap()
															.get("json")))));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(1);
						} else if (tmap.get("resultCode").equals("-2")) {

						}
					}

				}
			}).start();

		}

	}
}
