/*
 * Lets the user edit one saved search configuration, kept in the shared field bean, and send it to
 * the server over XMPP. On create, drop-down windows are filled from the local category, region
 * and friend tables and the views are bound. The first stored config is then shown, or the server
 * is asked for one when none is stored. Replies arrive in packet listeners and reach the main
 * thread as messages on mHandler. Message 2 stores and shows the server's config, message 3 shows
 * defaults, and message 1 follows a successful save and closes the screen. The view listeners
 * write each change straight into bean, and the search button serializes bean to JSON and sends
 * it.
 */
package org.evtenix.main.share.custom;

import android.annotation.SuppressLint;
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

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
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
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.CustomPopuWindow.IlistenerListView;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.core.CustomConfigProvider;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 订制搜索编辑页面
 * 
 */
public class CustomConfigSearchActivity extends YSBaseActivity {
	/** 标题 */
	private TextView custom_title;
	/** 提示拖动滚动条 */
	private TextView custom_config_seekbar_notify;
	/** 拖动条 */
	private SeekBar custom_config_seekbar;
	/** 大分类 */
	private TextView category_tv_bigger;
	/** 小分类 */
	private TextView category_tv_smaller;
	/** 省 */
	private TextView area_tv_provice;
	/** 市 */
	private TextView area_tv_city;
	/** 区 */
	private TextView area_tv_district;
	/** 朋友圈 */
	private TextView user_tv_name;
	/** 用户名 */
	private TextView user_tv_name_username;
	/** 数量 */
	private TextView number_tv_count;
	/** 输入数量 */
	private EditText number_et_count;
	/** 是否公开 */
	private CheckBox cb_isOpen;
	/** 关键字 */
	private EditText et_keyword;
	/** 关键字layout */
	private LinearLayout linear_keyword;
	/** 是否选中 */
	private CheckBox custom_title_cb;
	/** 保存到服务器 */
	private Button btn_search;
	/** 标题 */
	private LinearLayout titlebar;
	/** 返回 */
	private TextView back_btn;
	/** 添加 */
	private TextView addfriend;
	/** 标题 */
	private TextView share_friend_title;
	/** 数据库数据 */
	private CustomConfigBean bean;

	/** 大分类集合 */
	private List<CategoryBean> categoryBeans;
	/** 小分类集合 */
	private List<CategoryBean> smallerBeans;
	/** 一级地址 */
	private List<RegionBean> provice;
	/** 二级地址 */
	private List<RegionBean> city;
	/** 三级地址 */
	private List<RegionBean> district;
	/** 用户名 */
	private List<FriendBean> friensBeans;
	/** 朋友圈范围 */
	private List<String> nameList;
	/** 数量范围 */
	private List<String> countList;

	/** 大分类下拉 */
	private CustomPopuWindow bigger_pWindow;
	/** 小分类下拉 */
	private CustomPopuWindow smaller_pWindow;
	/** 省 */
	private CustomPopuWindow provice_pWindow;
	/** 市 */
	private CustomPopuWindow city_pWindow;
	/** 区 */
	private CustomPopuWindow district_pWindow;
	/** 用户名 */
	private CustomPopuWindow username_pWindow;
	/** 朋友圈下拉 */
	private CustomPopuWindow name_pWindow;
	/** 数量 */
	private CustomPopuWindow count_pWindow;

	/**
	 * Recreated on each initPopWindow call; it builds every drop-down window that this screen
	 * shows.
	 */
	private PopuWindowFactory factory;

	// 界面名字，用做友盟统计
	private String mPageName = CustomConfigSearchActivity.class.getSimpleName();
	/**
	 * Set by init before initPopWindow and getData run, because both pass it to the database
	 * providers and popup factory.
	 */
	private Context context;

	/**
	 * Created during activity construction on the main thread, so its messages are handled on that
	 * thread, where setData may update views. CustomHandler reaches the activity only through a
	 * weak reference.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * The order matters. init sets context for the providers, and initPopWindow runs while bean is
	 * still null, so the lists use their fixed parent ids. loadView must come before getData
	 * because setData writes into views. Listeners are attached last, so a setData from stored
	 * data does not fire them. A setData from a later server reply runs with the listeners
	 * attached, and checking custom_title_cb there replaces the title text with the on/off
	 * caption.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before loadView, whose findViewById lookups search this layout.
		setContentView(R.layout.main_tab_share_friend_coustom_search_config);

		init();

		// 初始化数据
		initPopWindow();

		// 加载view
		loadView();

		// 获取本地数据，没有则请求服务器
		getData();

		// 监听器
		listenerView();

	}

	/**
	 * 获取本地订制数据，没有则请求服务器
	 */
	private void getData() {
		// Only the first stored search config is used; any further rows are ignored by this
		// screen.
		List<CustomConfigBean> list = CustomConfigProvider.getInstance(context).getCustomSearchListAll();
		if (list == null || list.isEmpty()) {
			// An empty or null result goes to the server, and the views keep their layout values
			// until a reply message calls setData.
			requestServer();
		} else {
			// Stored data is shown at once, with no server round trip.
			bean = list.get(0);
			setData();
		}
	}

	private void init() {
		context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, so the analytics agent times each visit under the
		// class's simple name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Static, so it holds no implicit reference to the activity. The weak reference is checked on
	 * every message, and a message that arrives after the activity has been collected is dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<CustomConfigSearchActivity> mActivity;

		public CustomHandler(CustomConfigSearchActivity activity) {
			this.mActivity = new WeakReference<CustomConfigSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				// Handles the message on the activity first, then clears any still-queued messages
				// with the same what value. For example, if two message-3 replies are queued, only
				// the first one is handled.
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}

		}
	}

	/**
	 * 请求网络数据
	 */
	private void requestServer() {
		final MainApplication application = MainApplication.getInstance();
		// Until a reply arrives, and offline, bean holds the defaults but setData is not called, so
		// the views keep their layout values until something else refreshes them. An existing bean
		// is never overwritten here.
		if (bean == null) {
			bean = this.setDefaultBean();
		}
		// Without an authenticated connection no request and no message is sent, so nothing
		// refreshes the views.
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			return;
		}

		final String userid = application.getUserid();
		final String username = application.getUsername();
		final Map<String, Object> map = new HashMap<String, Object>();
		// StrUtil.onSuccess checks the reply against this same action name in the listener below.
		map.put("action", "get_commend_order");
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", userid);
		// Marks the request as one for search configs, the same value that setDefaultBean and
		// customConfigToJson use for issearch.
		itMap.put("issearch", "1");
		ReItem reItem = new ReItem(itMap);
		// The action map goes in the packet itself, while the uid and issearch pair travels as its
		// single item.
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@platform.example");
		reIQ.setFrom(username + "@platform.example");
		reIQ.setType(IQ.Type.GET);
		reIQ.addItem(reItem);
		// 发送到服务器
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(final Map<String, Object> packetmap, final List<ReItem> items) {
				// A failed result code or a timeout (-2) falls back to defaults through message 3.
				if (StrUtil.onSuccess(packetmap, "get_commend_order")) {
					// A successful reply with no items counts as a failure and leads to defaults
					// through message 3.
					if (items.size() != 0) {
						try {
							Message message = mHandler.obtainMessage();
							message.what = 2;
							JSONArray array = new JSONArray();
							for (int i = 0; i < items.size(); i++) {
								// Items without a "json" key are skipped. If every item is
								// skipped, an empty array is sent as message 2, and handleMessage
								// then falls back to defaults.
								if (items.get(i).getMap().containsKey("json")) {
									// A malformed JSON string throws here and jumps to the catch
									// block, so message 3 is sent instead of a partial array.
									JSONObject object = new JSONObject(items.get(i).getMap().get("json").toString());
									array.put(object);
								}
							}
							message.obj = array;
							mHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(3);
						}
					} else {
						mHandler.sendEmptyMessage(3);
					}
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}

		});
	}

	/**
	 * 设置默认订制条件
	 * 
	 * @return
	 */
	private CustomConfigBean setDefaultBean() {
		// Position fields are indexes into the drop-down lists built by initPopWindow, and each
		// list has a "不限" placeholder at index 0. For example, friendscopeposition "2" selects the
		// third entry of nameList, the same text that is set as friendscopename here.
		CustomConfigBean bean1 = new CustomConfigBean();
		bean1.setTitle("我的订制一");
		// 地域
		bean1.setRegionid("0");
		bean1.setProviceid("0");
		bean1.setProvicename("不限");
		bean1.setProviceposition("0");
		bean1.setCityid("0");
		bean1.setCityname("不限");
		bean1.setCityposition("0");
		bean1.setDistictid("0");
		bean1.setDistictname("不限");
		bean1.setDistictposition("0");
		// 用户范围
		bean1.setFriendscopeid("2");
		bean1.setFriendscopename("所有（含间接）朋友");
		bean1.setFriendscopeposition("2");
		// 类别
		bean1.setCid("12000000");
		bean1.setBiggercid("12000000");
		bean1.setBiggercidname("求助助人");
		bean1.setBiggerposition("12");
		bean1.setSmallcid("0");
		bean1.setSmallcidname("不限");
		bean1.setSmallposition("0");
		// 其它
		bean1.setKeyword("");
		bean1.setCounttype("0");
		bean1.setCountname("不限");
		bean1.setCountposition("0");
		bean1.setCount("0");
		bean1.setIspublic("false");
		bean1.setUserid("0");
		bean1.setUsername("0");
		bean1.setUserposition("0");
		// getPro maps this value to seek bar progress 1, which setProText shows as the 30-minute
		// interval.
		bean1.setTimegap("1800000");
		bean1.setIssearch("1");
		bean1.setServerid("0");
		bean1.setIsselect("true");
		// 本地数据库id
		bean1.setId(-4L);
		return bean1;
	}

	/**
	 * Called only through CustomHandler on the main thread. Message 1 follows a successful save, 2
	 * carries a JSONArray of server configs, and 3 signals a failed or empty reply.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(context, "订制成功!", Toast.LENGTH_LONG).show();
			finish();
			break;
		case 2:
			// 获取服务器的数据反馈
			final JSONArray jsonarray = (JSONArray) msg.obj;
			// Cleared first, so the null check below can tell whether any config was parsed from
			// the array.
			bean = null;
			try {
				if (jsonarray != null && jsonarray.length() != 0) {
					for (int i = 0; i < jsonarray.length(); i++) {
						// Each object overwrites bean, so only the last config in the array is
						// kept. A config that fails to parse ends the loop.
						bean = jsonToCustomConfigBean(jsonarray.getJSONObject(i));
					}
				}
			} catch (JSONException e) {
				// A failure on the first object leaves bean null, and defaults are used. A failure
				// on a later object keeps the config parsed just before it, and that config is
				// stored and shown.
				e.printStackTrace();
			}
			// No object in the array leaves bean unset, so the defaults are used instead.
			if (bean == null) {
				bean = setDefaultBean();
				setData();
				break;
			}
			// The stored search configs are deleted before the insert, so exactly this one remains
			// for getData to find next time. The default fallback above is never written to the
			// database.
			CustomConfigProvider.getInstance(context).deleteSearchAll(true);
			CustomConfigProvider.getInstance(context).insert(bean);
			// 设置界面数据
			this.setData();
			break;

		case 3:
			bean = setDefaultBean();
			setData();
			break;
		default:
			break;
		}
	}

	// 监听器
	private void listenerView() {
		// 返回
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before finishing, since either EditText may hold focus.
				KeyBoardUtils.hidden(CustomConfigSearchActivity.this);
				finish();
			}
		});

		// 拖动条
		custom_config_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each progress value maps to a stored interval and a caption. For example,
				// progress 3 stores "86400000", and setProText shows the one-day caption.
				bean.setTimegap(setPro(progress));
				setProText(progress);
			}
		});

		// 大分类
		category_tv_bigger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking toggles the window. The item listener is registered again on each
				// click, whether the window was just opened or closed.
				if (bigger_pWindow.isShowing()) {
					bigger_pWindow.dismiss();
				} else {
					// The stored position string is parsed here, so a non-numeric value throws
					// NumberFormatException on click.
					bigger_pWindow.showAsDropDown(category_tv_bigger, Integer.parseInt(bean.getBiggerposition()));
				}
				bigger_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						// Picking a big category resets the small category to the "不限" placeholder
						// and points cid at the big category, so a search without a small pick
						// uses the big one.
						category_tv_bigger.setText(categoryBeans.get(position).getName());
						category_tv_smaller.setText("不限");
						bean.setBiggercid(String.valueOf(categoryBeans.get(position).getCid()));
						bean.setBiggercidname(String.valueOf(categoryBeans.get(position).getName()));
						bean.setBiggerposition(String.valueOf(position));
						bean.setCid(String.valueOf(categoryBeans.get(position).getCid()));
						bean.setSmallcidname("不限");
						bean.setSmallposition(String.valueOf(0));
						// The list object is cleared in place and refilled with the placeholder
						// plus the children of the picked cid. A new window is then built over it,
						// so the smaller-category click handler uses that window from then on.
						smallerBeans.clear();
						smallerBeans.add(new CategoryBean(null, 0, "不限", "不限", 0, 0));
						List<CategoryBean> small = CategoryProvider.getInstance(context).getCategorySmallListAll(categoryBeans.get(position).getCid());
						if (small != null && !small.isEmpty()) {
							smallerBeans.addAll(small);
						}
						smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
						smaller_pWindow.setCount(2);
						// smallposition was just reset to 0, so the new window opens for the
						// placeholder entry.
						smaller_pWindow.showAsDropDown(category_tv_smaller, Integer.parseInt(bean.getSmallposition()));

						smaller_pWindow.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								category_tv_smaller.setText(smallerBeans.get(position).getName());
								bean.setSmallcid(String.valueOf(smallerBeans.get(position).getCid()));
								bean.setSmallcidname(String.valueOf(smallerBeans.get(position).getName()));
								bean.setSmallposition(String.valueOf(position));
								// Index 0 is the "不限" placeholder. Picking it leaves cid at the
								// big category's cid set earlier, while a real pick narrows cid to
								// the small category.
								if (position != 0) {
									bean.setCid(String.valueOf(smallerBeans.get(position).getCid()));
								}
							}
						});
					}
				});
			}
		});
		// 小分类
		category_tv_smaller.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (smaller_pWindow.isShowing()) {
					smaller_pWindow.dismiss();
				} else {
					smaller_pWindow.showAsDropDown(category_tv_smaller, Integer.parseInt(bean.getSmallposition()));
				}
				smaller_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						category_tv_smaller.setText(smallerBeans.get(position).getName());
						bean.setSmallcid(String.valueOf(smallerBeans.get(position).getCid()));
						bean.setSmallcidname(String.valueOf(smallerBeans.get(position).getName()));
						bean.setSmallposition(String.valueOf(position));
						// Same rule as in the chained window above: cid changes only for a real
						// small category, not for the placeholder.
						if (position != 0) {
							bean.setCid(String.valueOf(smallerBeans.get(position).getCid()));
						}
					}
				});
			}
		});

		// 省事件
		area_tv_provice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (provice_pWindow.isShowing()) {
					provice_pWindow.dismiss();
				} else {
					provice_pWindow.showAsDropDown(area_tv_provice, Integer.parseInt(bean.getProviceposition()));
				}
				provice_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						// Picking a province resets the city and district names and positions to
						// the placeholder. Region id is set to the province's id even for the
						// placeholder row at index 0.
						area_tv_provice.setText(provice.get(position).getRegion_name());
						area_tv_city.setText("不限");
						area_tv_district.setText("不限");
						bean.setProviceid(String.valueOf(provice.get(position).getRegion_id()));
						bean.setProvicename(provice.get(position).getRegion_name());
						bean.setProviceposition(String.valueOf(position));
						bean.setRegionid(String.valueOf(provice.get(position).getRegion_id()));
						bean.setCityname("不限");
						bean.setCityposition(String.valueOf(0));
						bean.setDistictname("不限");
						bean.setDistictposition(String.valueOf(0));
						city.clear();
						// The placeholder keeps index 0, so stored positions line up with indexes
						// in the rebuilt city list.
						city.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
						List<RegionBean> tmpCity = RegionProvider.getInstance(context).getCity(provice.get(position).getRegion_id());
						if (tmpCity != null && !tmpCity.isEmpty()) {
							city.addAll(tmpCity);
						}
						// A new window replaces city_pWindow, and the city click handler reads the
						// field at click time, so it then shows this province's cities.
						city_pWindow = factory.produceRegionWindow(context, city);
						city_pWindow.setCount(3);
						city_pWindow.showAsDropDown(area_tv_city, Integer.parseInt(bean.getCityposition()));
						city_pWindow.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								area_tv_city.setText(city.get(position).getRegion_name());
								area_tv_district.setText("不限");
								bean.setCityid(String.valueOf(city.get(position).getRegion_id()));
								bean.setCityname(city.get(position).getRegion_name());
								bean.setCityposition(String.valueOf(position));
								bean.setDistictname("不限");
								bean.setDistictposition(String.valueOf(0));
								// Region id follows the most specific real pick. For example,
								// province P followed by the city placeholder leaves regionid at
								// P's id.
								if (position != 0) {
									bean.setRegionid(String.valueOf(city.get(position).getRegion_id()));
								}

								district.clear();
								district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
								// Districts are loaded keyed by the chosen city's region id.
								List<RegionBean> tmpDistrict = RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id());
								if (tmpDistrict != null && !tmpDistrict.isEmpty()) {
									district.addAll(tmpDistrict);
								}
								district_pWindow = factory.produceRegionWindow(context, district);
								district_pWindow.setCount(3);

								// distictposition was just reset to 0, so the district window
								// opens for the placeholder entry.
								district_pWindow.showAsDropDown(area_tv_district, Integer.parseInt(bean.getDistictposition()));
								district_pWindow.IlisternerListViewImp(new IlistenerListView() {
									@Override
									public void getPosition(int position) {
										area_tv_district.setText(district.get(position).getRegion_name());
										bean.setDistictid(String.valueOf(district.get(position).getRegion_id()));
										bean.setDistictname(district.get(position).getRegion_name());
										bean.setDistictposition(String.valueOf(position));
										// Only a real district, not the placeholder, overrides the
										// region id set by the city or province.
										if (position != 0) {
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
		// 市事件
		area_tv_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the city list of the stored province, built in initPopWindow, or of the
				// last province picked in the handler above.
				if (city_pWindow.isShowing()) {
					city_pWindow.dismiss();
				} else {
					city_pWindow.showAsDropDown(area_tv_city, Integer.parseInt(bean.getCityposition()));
				}
				city_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						area_tv_city.setText(city.get(position).getRegion_name());
						area_tv_district.setText("不限");
						bean.setCityid(String.valueOf(city.get(position).getRegion_id()));
						bean.setCityname(city.get(position).getRegion_name());
						bean.setCityposition(String.valueOf(position));
						// The placeholder city leaves regionid at the province level.
						if (position != 0) {
							bean.setRegionid(String.valueOf(city.get(position).getRegion_id()));
						}
						bean.setDistictname("不限");
						bean.setDistictposition(String.valueOf(0));

						district.clear();
						district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
						// Districts are reloaded for the picked city's region id, with the
						// placeholder first.
						List<RegionBean> tmpDistrict = RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id());
						if (tmpDistrict != null && !tmpDistrict.isEmpty()) {
							district.addAll(tmpDistrict);
						}
						district_pWindow = factory.produceRegionWindow(context, district);
						district_pWindow.setCount(3);

						district_pWindow.showAsDropDown(area_tv_district, Integer.parseInt(bean.getDistictposition()));
						district_pWindow.IlisternerListViewImp(new IlistenerListView() {
							@Override
							public void getPosition(int position) {
								area_tv_district.setText(district.get(position).getRegion_name());
								bean.setDistictid(String.valueOf(district.get(position).getRegion_id()));
								bean.setDistictname(district.get(position).getRegion_name());
								bean.setDistictposition(String.valueOf(position));
								if (position != 0) {
									bean.setRegionid(String.valueOf(district.get(position).getRegion_id()));
								}

							}
						});
					}
				});
			}
		});
		// 区事件
		area_tv_district.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the district list of the stored or last-picked city.
				if (district_pWindow.isShowing()) {
					district_pWindow.dismiss();
				} else {
					district_pWindow.showAsDropDown(area_tv_district, Integer.parseInt(bean.getDistictposition()));
				}
				district_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						area_tv_district.setText(district.get(position).getRegion_name());
						bean.setDistictid(String.valueOf(district.get(position).getRegion_id()));
						bean.setDistictname(district.get(position).getRegion_name());
						bean.setDistictposition(String.valueOf(position));
						// A placeholder district keeps the region id of the city or province.
						if (position != 0) {
							bean.setRegionid(String.valueOf(district.get(position).getRegion_id()));
						}

					}
				});
			}
		});

		// 朋友圈
		user_tv_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (name_pWindow.isShowing()) {
					name_pWindow.dismiss();
				} else {
					// The stored scope position is parsed here, and a non-numeric value throws on
					// click.
					name_pWindow.showAsDropDown(user_tv_name, Integer.parseInt(bean.getFriendscopeposition()));
				}
				name_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						user_tv_name.setText(nameList.get(position));
						// The scope id is the list index: 0, 1 or 2, in the order nameList is
						// filled in initPopWindow.
						bean.setFriendscopeid(String.valueOf(position));
						bean.setFriendscopename(nameList.get(position));
						bean.setFriendscopeposition(String.valueOf(position));
						// Only index 0 ("特定朋友") shows the friend name field and opens the friend
						// list at once. Other scopes hide the field, but userid and username keep
						// their earlier values in bean.
						if (position == 0) {
							user_tv_name_username.setVisibility(View.VISIBLE);
							// Used when the stored user position is null or non-numeric, since
							// parseInt throws NumberFormatException for both.
							int userposition = 2;
							try {
								userposition = Integer.parseInt(bean.getUserposition());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							username_pWindow.showAsDropDown(user_tv_name_username, userposition);
							username_pWindow.IlisternerListViewImp(new IlistenerListView() {
								@Override
								public void getPosition(int position) {
									user_tv_name_username.setText(friensBeans.get(position).getFriendname());
									bean.setUserid(String.valueOf(friensBeans.get(position).getFriendid()));
									bean.setUsername(friensBeans.get(position).getFriendname());
									// Friend positions index friensBeans, which has no placeholder
									// row, so index 0 is the first friend in the table.
									bean.setUserposition(String.valueOf(position));
								}
							});
						} else {
							user_tv_name_username.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		});
		// 用户名
		user_tv_name_username.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other drop-downs, this one registers its item listener only when
				// opening the window.
				if (username_pWindow.isShowing()) {
					username_pWindow.dismiss();
				} else {
					int userposition = 2;
					try {
						userposition = Integer.parseInt(bean.getUserposition());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					username_pWindow.showAsDropDown(user_tv_name_username, userposition);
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
		// 数量
		number_tv_count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (count_pWindow.isShowing()) {
					count_pWindow.dismiss();
				} else {
					count_pWindow.showAsDropDown(number_tv_count, Integer.parseInt(bean.getCountposition()));
				}
				count_pWindow.IlisternerListViewImp(new IlistenerListView() {
					@Override
					public void getPosition(int position) {
						number_tv_count.setText(countList.get(position));
						// The count type is the index into countList, where 0 is the "不限" entry.
						bean.setCounttype(String.valueOf(position));
						bean.setCountname(countList.get(position));
						bean.setCountposition(String.valueOf(position));
					}
				});
			}
		});

		// 是否公开
		cb_isOpen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored as "true" or "false", the exact strings that setData compares against.
				bean.setIspublic(String.valueOf(isChecked));
			}
		});

		// 是否选中
		custom_title_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The same flag decides the caption, so the title text shows the action the
				// checkbox now offers.
				bean.setIsselect(String.valueOf(isChecked));
				// 标题改变
				custom_title.setText(isChecked ? "关闭自动订制搜索" : "开启自动订制搜索");
			}
		});

		number_et_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The raw text is stored with no numeric check, and it is sent as-is in the
				// "count" key.
				bean.setCount(number_et_count.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stored raw; customConfigToJson passes it through StrUtil.dealString only when
				// sending.
				bean.setKeyword(et_keyword.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current bean. The screen closes only after message 1 arrives from a
				// successful reply.
				saveServer();
			}
		});
	}

	/**
	 * 设置拖动条备注信息
	 * 
	 * @param progress
	 */
	private void setProText(int progress) {
		// Progress 0 and 1 share the 30-minute caption, just as setPro maps both to "1800000". A
		// value outside 0 to 4 matches no branch and leaves the previous caption.
		if (progress >= 0 && progress <= 1) {
			// 半小时 1800000
			custom_config_seekbar_notify.setText("每隔 30 分钟搜索一次");
		} else if (progress > 1 && progress <= 2) {
			// 十二小时
			custom_config_seekbar_notify.setText("每隔  12 小时搜索一次");
		} else if (progress > 2 && progress <= 3) {
			// 一天
			custom_config_seekbar_notify.setText("每隔  1 天搜索一次");
		} else if (progress > 3 && progress <= 4) {
			// 一周
			custom_config_seekbar_notify.setText("每隔  1 周搜索一次");
		}
	}

	/**
	 * 用bean设置界面数据
	 */
	private void setData() {
		// The drop-down lists are rebuilt for the categories and regions of the bean shown.
		initPopWindow();
		// 显示关键字区域
		linear_keyword.setVisibility(View.VISIBLE);
		// The keyword area and the selection checkbox appear only once a config is shown.
		custom_title_cb.setVisibility(View.VISIBLE);

		custom_title.setText(bean.getTitle());
		// 大分类
		category_tv_bigger.setText(bean.getBiggercidname());
		category_tv_smaller.setText(bean.getSmallcidname());

		// 省市区
		area_tv_provice.setText(bean.getProvicename());
		area_tv_city.setText(bean.getCityname());
		area_tv_district.setText(bean.getDistictname());

		// 朋友圈
		user_tv_name.setText(bean.getFriendscopename());
		// 数量
		number_tv_count.setText(bean.getCountname());

		// 数量
		number_et_count.setText(bean.getCount());
		// 关键字
		et_keyword.setText(bean.getKeyword());

		// 用户名
		user_tv_name_username.setText(bean.getUsername());

		// 是否公开
		if (bean.getIspublic() == null || bean.getIspublic().trim().equals("")) {
			bean.setIspublic("false");
		} else if (bean.getIspublic().equals("true")) {
			cb_isOpen.setChecked(true);
			bean.setIspublic("true");
		} else {
			bean.setIspublic("false");
			cb_isOpen.setChecked(false);
		}
		// 是否选中
		if (bean.getIsselect() == null || bean.getIsselect().trim().equals("")) {
			// Same normalization for the selection flag. A blank value leaves custom_title_cb as
			// it was.
			bean.setIsselect("false");
		} else if (bean.getIsselect().equals("true")) {
			custom_title_cb.setChecked(true);
			bean.setIsselect("true");
		} else {
			bean.setIsselect("false");
			custom_title_cb.setChecked(false);
		}

		// Progress is derived from the stored interval. For example, "604800000" gives progress 4
		// and the one-week caption.
		custom_config_seekbar.setProgress(getPro(bean.getTimegap()));
		setProText(getPro(bean.getTimegap()));
	}

	/**
	 * Matches exact strings only. Null, "0", "1800000" and any unlisted value such as "3600000"
	 * all give 1, so 0 is never returned.
	 */
	private int getPro(String timegap) {
		int i = 1;
		if (timegap == null || timegap.equalsIgnoreCase("0") || timegap.equalsIgnoreCase("1800000")) {
			i = 1;
		} else if (timegap.equalsIgnoreCase("43200000")) {
			i = 2;
		} else if (timegap.equalsIgnoreCase("86400000")) {
			i = 3;
		} else if (timegap.equalsIgnoreCase("604800000")) {
			i = 4;
		}
		return i;
	}

	/**
	 * 设置拖动条
	 * 
	 * @param progress
	 * @return
	 */
	private String setPro(int progress) {
		// 设置时间间隔
		return progress == 0 ? "1800000" : progress == 1 ? "1800000" : progress == 2 ? "43200000" : progress == 3 ? "86400000" : progress == 4 ? "604800000" : "1800000";
	}

	// 加载view
	@SuppressLint("NewApi")
	private void loadView() {
		// These lookups need setContentView to have run, and setData depends on every field bound
		// here.
		custom_title = (TextView) findViewById(R.id.custom_title);
		// 订制进度条
		custom_config_seekbar_notify = (TextView) findViewById(R.id.custom_config_seekbar_notify);
		custom_config_seekbar = (SeekBar) findViewById(R.id.custom_config_seekbar);
		// 类别
		category_tv_bigger = (TextView) findViewById(R.id.category_tv_bigger);
		category_tv_smaller = (TextView) findViewById(R.id.category_tv_smaller);
		// 地域
		area_tv_provice = (TextView) findViewById(R.id.area_tv_provice);
		area_tv_city = (TextView) findViewById(R.id.area_tv_city);
		area_tv_district = (TextView) findViewById(R.id.area_tv_district);
		// 朋友圈
		user_tv_name = (TextView) findViewById(R.id.user_tv_name);
		// 用户名
		user_tv_name_username = (TextView) findViewById(R.id.user_tv_name_username);
		// 数量
		number_tv_count = (TextView) findViewById(R.id.number_tv_count);
		number_et_count = (EditText) findViewById(R.id.number_et_count);
		// 是否公开
		cb_isOpen = (CheckBox) findViewById(R.id.cb_isOpen);
		// 关键字
		et_keyword = (EditText) findViewById(R.id.et_keyword);

		// 关键字区域和是否选中
		linear_keyword = (LinearLayout) findViewById(R.id.linear_keyword);
		custom_title_cb = (CheckBox) findViewById(R.id.custom_title_cb);

		btn_search = (Button) findViewById(R.id.btn_search);

		// 标题
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		// 标题
		share_friend_title = (TextView) titlebar.findViewById(R.id.title);
		// 返回键
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		// 添加好友
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);

		// The shared title bar is set up for this screen: back shown, add-friend removed, and the
		// search-condition title text.
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		share_friend_title.setText(getString(R.string.main_tab_custom_popu_search_condition));
	}

	/**
	 * 从本地数据库初始化下拉数据，并初始化pWindow
	 */
	private void initPopWindow() {
		// Each call builds new lists and windows. The click listeners read these fields when
		// clicked, so after setData they use the windows rebuilt for the shown bean.
		factory = new PopuWindowFactory();

		categoryBeans = new ArrayList<CategoryBean>();
		smallerBeans = new ArrayList<CategoryBean>();
		provice = new ArrayList<RegionBean>();
		city = new ArrayList<RegionBean>();
		district = new ArrayList<RegionBean>();
		friensBeans = new ArrayList<FriendBean>();
		nameList = new ArrayList<String>();
		countList = new ArrayList<String>();

		// 大分类
		categoryBeans.add(new CategoryBean(null, 0, "不限", "不限", 0, 0));
		List<CategoryBean> tmp = CategoryProvider.getInstance(context).getCategoryBiggerListAll();
		if (tmp != null && !tmp.isEmpty()) {
			categoryBeans.addAll(tmp);
		}
		bigger_pWindow = factory.produceCategoryWindow(context, categoryBeans);
		bigger_pWindow.setCount(2);
		// 小分类默认全部
		smallerBeans.add(new CategoryBean(null, 0, "不限", "不限", 0, 0));
		// Until a bean is shown, the small-category list is loaded for this fixed parent id; then
		// for the big category stored in bean.
		List<CategoryBean> small = CategoryProvider.getInstance(context).getCategorySmallListAll(bean == null ? 1000000 : Integer.parseInt(bean.getBiggercid()));
		if (small != null && !small.isEmpty()) {
			smallerBeans.addAll(small);
		}
		smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
		smaller_pWindow.setCount(2);

		// 省
		provice.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		List<RegionBean> tmpprovice = RegionProvider.getInstance(context).getProvice();
		if (tmpprovice != null && !tmpprovice.isEmpty()) {
			provice.addAll(tmpprovice);
		}
		provice_pWindow = factory.produceRegionWindow(context, provice);
		provice_pWindow.setCount(3);

		// 市
		city.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		// Keyed by the placeholder's parent id until a bean is shown, then by its stored province.
		// Districts below follow its stored city the same way.
		List<RegionBean> tmpCity = RegionProvider.getInstance(context).getCity(bean == null ? provice.get(0).getParent_id() : Integer.parseInt(bean.getProviceid()));
		if (tmpCity != null && !tmpCity.isEmpty()) {
			city.addAll(tmpCity);
		}
		city_pWindow = factory.produceRegionWindow(context, city);
		city_pWindow.setCount(3);

		// 区
		district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
		// With a bean, its stored city id is parsed, so districts match the city shown.
		List<RegionBean> tmpDistrict = RegionProvider.getInstance(context).getDistrict(bean == null ? city.get(0).getParent_id() : Integer.parseInt(bean.getCityid()));
		if (tmpDistrict != null && !tmpDistrict.isEmpty()) {
			district.addAll(tmpDistrict);
		}
		district_pWindow = factory.produceRegionWindow(context, district);
		district_pWindow.setCount(3);

		// 用户名
		List<FriendBean> tmpFriendBeans = FriendsProvider.getInstance(context).getContactListAll();
		if (tmpFriendBeans != null && !tmpFriendBeans.isEmpty()) {
			friensBeans.addAll(tmpFriendBeans);
		}
		username_pWindow = factory.produceUserNameWindow(context, friensBeans);
		username_pWindow.setCount(2);

		// The order fixes the scope ids and positions as 0, 1 and 2, and the default bean uses 2.
		nameList.add("特定朋友");
		nameList.add("所有直接朋友");
		nameList.add("所有（含间接）朋友");
		name_pWindow = factory.produceWindow(context, nameList);
		name_pWindow.setCount(2);
		// 范围
		countList.add("不限");
		countList.add("使用数");
		countList.add("点赞数");
		countList.add("转荐数");
		countList.add("评论数");
		count_pWindow = factory.produceWindow(context, countList);
		count_pWindow.setCount(2);
	}

	/**
	 * 订制条件转为json字符串
	 */
	private String customConfigToJson(final CustomConfigBean bean) {
		// The keys mirror jsonToCustomConfigBean. The local id goes under "_id" and the server id
		// under "id", and issearch is always sent as "1" regardless of bean. A null getter result
		// removes that key from the JSONObject, and a reply that echoes such a config then fails
		// to parse, because the parser requires every key except ispublic.
		JSONObject object = new JSONObject();
		try {
			object.put("_id", bean.getId());
			object.put("title", bean.getTitle());
			// 类别
			object.put("cid", bean.getCid());
			object.put("biggercid", bean.getBiggercid());
			object.put("biggercidname", bean.getBiggercidname());
			object.put("biggerposition", bean.getBiggerposition());
			object.put("smallcid", bean.getSmallcid());
			object.put("smallcidname", bean.getSmallcidname());
			object.put("smallposition", bean.getSmallposition());
			// 省市区
			object.put("regionid", bean.getRegionid());
			object.put("proviceid", bean.getProviceid());
			object.put("provicename", bean.getProvicename());
			object.put("proviceposition", bean.getProviceposition());

			object.put("cityid", bean.getCityid());
			object.put("cityname", bean.getCityname());
			object.put("cityposition", bean.getCityposition());

			object.put("distictid", bean.getDistictid());
			object.put("distictname", bean.getDistictname());
			object.put("distictposition", bean.getDistictposition());
			// 朋友圈
			object.put("friendscopeid", bean.getFriendscopeid());
			object.put("friendscopename", bean.getFriendscopename());
			object.put("friendscopeposition", bean.getFriendscopeposition());
			// 数量

			object.put("counttype", bean.getCounttype());
			object.put("countname", bean.getCountname());
			object.put("countposition", bean.getCountposition());
			object.put("count", bean.getCount());
			// 关键字
			object.put("keyword", StrUtil.dealString(bean.getKeyword()));
			// 搜索
			object.put("issearch", "1");
			// 时间间隔
			object.put("timegap", bean.getTimegap());
			// 服务器id
			object.put("id", bean.getServerid());
			// 是否选中
			object.put("isselect", bean.getIsselect());
			// 是否公开
			object.put("ispublic", bean.getIspublic());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any JSONException above is only logged, so the object is returned with the keys put
		// before it.
		return object.toString();
	}

	/**
	 * json转为订制条件
	 */
	private CustomConfigBean jsonToCustomConfigBean(final JSONObject object) throws JSONException {
		// Every key except "ispublic" is required. The first missing or wrongly typed key ends
		// parsing with a JSONException for the caller, so no half-read bean is returned.
		final CustomConfigBean bean = new CustomConfigBean();
		try {
			// getLong and getString coerce where they can, so "_id" may arrive as a number or a
			// numeric string, and numeric values are read as strings.
			bean.setId(object.getLong("_id"));
			bean.setTitle(object.getString("title"));
			// 类别
			bean.setCid(object.getString("cid"));
			bean.setBiggercid(object.getString("biggercid"));
			bean.setBiggercidname(object.getString("biggercidname"));
			bean.setBiggerposition(object.getString("biggerposition"));
			bean.setSmallcid(object.getString("smallcid"));
			bean.setSmallcidname(object.getString("smallcidname"));
			bean.setSmallposition(object.getString("smallposition"));
			// 省市区
			bean.setRegionid(object.getString("regionid"));
			bean.setProviceid(object.getString("proviceid"));
			bean.setProvicename(object.getString("provicename"));
			bean.setProviceposition(object.getString("proviceposition"));

			bean.setCityid(object.getString("cityid"));
			bean.setCityname(object.getString("cityname"));
			bean.setCityposition(object.getString("cityposition"));

			bean.setDistictid(object.getString("distictid"));
			bean.setDistictname(object.getString("distictname"));
			bean.setDistictposition(object.getString("distictposition"));
			// 朋友圈
			bean.setFriendscopeid(object.getString("friendscopeid"));
			bean.setFriendscopename(object.getString("friendscopename"));
			bean.setFriendscopeposition(object.getString("friendscopeposition"));
			// 数量
			bean.setCounttype(object.getString("counttype"));
			bean.setCountname(object.getString("countname"));
			bean.setCount(object.getString("count"));
			bean.setCountposition(object.getString("countposition"));
			// 关键字

			bean.setKeyword(object.getString("keyword"));
			// 时间间隔
			bean.setTimegap(object.getString("timegap"));
			// 是否搜索
			bean.setIssearch(object.getString("issearch"));
			// 服务器id
			bean.setServerid(object.getString("id"));
			// 是否选中
			bean.setIsselect(object.getString("isselect"));

			// Only "ispublic" is optional; when it is absent, the flag defaults to "false".
			if (object.has("ispublic")) {
				// 是否公开
				bean.setIspublic(object.getString("ispublic"));
			} else {
				bean.setIspublic("false");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown after logging, so handleMessage and saveServer can skip a config that fails
			// to parse.
			throw e;
		}
		return bean;
	}

	// 保存数据到服务器
	private void saveServer() {
		final MainApplication application = MainApplication.getInstance();
		// Without an authenticated connection the save is dropped silently, and the screen stays
		// open.
		if (!XmppConnectionManager.getConnection(context).isAuthenticated()) {
			return;
		}

		final String userid = application.getUserid();
		final String username = application.getUsername();
		// 连接服务器，获取数据
		final Map<String, Object> map = new HashMap<String, Object>();

		// 指令
		map.put("action", "save_commend_order");
		// 以下数据再添加完毕以后，发送服务器
		List<ReItem> reItems = new ArrayList<ReItem>();
		// The JSON is sent with every double quote replaced by &quot;. Replies below are parsed
		// with new JSONObject as they arrive.
		Map<String, Object> itMap = new HashMap<String, Object>();
		// 用户id
		itMap.put("uid", userid);
		// json映射
		itMap.put("json", customConfigToJson(bean).replaceAll("\"", "&quot;"));
		reItems.add(new ReItem(itMap));
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@platform.example");
		reIQ.setFrom(username + "@platform.example");
		reIQ.setType(IQ.Type.GET);
		// The single item carries the uid and the escaped JSON of the current bean.
		reIQ.addItem(reItems);

		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(final Map<String, Object> packetmap, final List<ReItem> items) {
				// On success every stored search config is deleted before the returned items are
				// parsed. An item that fails to parse is skipped, so a reply with only bad items
				// leaves no stored config for getData.
				if (StrUtil.onSuccess(packetmap, "save_commend_order")) {
					CustomConfigProvider.getInstance(context).deleteSearchAll(true);
					for (int i = 0; i < items.size(); i++) {
						try {
							CustomConfigProvider.getInstance(context).insert(jsonToCustomConfigBean(new JSONObject(String.valueOf(items.get(i).getMap().get("json")))));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Sent after any successful reply, even one that stored nothing, so the
					// success toast shows and the screen finishes.
					mHandler.sendEmptyMessage(1);
				} else if (packetmap.get("resultCode").equals("-2")) {
				}
			}
		});
	}

	/**
	 * Called by CustomHandler after each handled message. It drops queued messages with the same
	 * what value, so a repeated result is acted on once.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending messages, so no queued toast, finish or setData runs against a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
