/*
 * Shows a full-screen advanced-search dialog that edits a CustomConfigBean in place: category
 * (bigger and smaller), region (province, city, district), friend scope and a specific friend,
 * count type and number, a public flag, and a keyword. The constructor loads every option list
 * from the category, region and friends providers and builds one popup per list. showDialog
 * inflates the layout, fills it from the bean and wires each field to its popup, cascading picks
 * downward: a bigger category reloads the smaller list, and a province or city reloads the level
 * below. Every handler writes into the same bean. Back and confirm both hand that bean to the
 * registered ISearchResult, so addDialogListener must be called before either button is tapped.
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
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.share.view.CustomPopuWindow.IlistenerListView;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;

@SuppressLint("DefaultLocale")
public class CustomAdvanceSearchDialog {
  private Context                       context;
  private LayoutInflater                layoutInflater;
  private View                          view;
  private AlertDialog                   mAlertDialog;
  private LinearLayout                  titlebar;
  private TextView                      back_btn;
  private TextView                      addfriend_btn;
  private TextView                      title;
  private TextView                      category_tv_bigger;
  private TextView                      category_tv_smaller;
  private TextView                      area_tv_provice;
  private TextView                      area_tv_city;
  private TextView                      area_tv_district;
  private TextView                      user_tv_name;
  private TextView                      user_tv_name_username;
  private TextView                      number_tv_count;
  private EditText                      number_et_count;
  private CheckBox                      cb_isOpen;
  private Button                        confirm;
  /**
   * Each list keeps a fixed placeholder entry at index 0, so a popup's reported position indexes
   * these lists directly and position 0 always means the placeholder.
   */
  private List<CategoryBean>            categoryBeans;
  private List<CategoryBean>            smallerBeans;
  /**
   * Index 0 is the placeholder and index 1 is the fixed online entry. Real provinces therefore
   * start at index 2, which is why proviceposition 0 and 1 are handled apart from the rest.
   */
  private List<RegionBean>              provice;
  private List<RegionBean>              city;
  private List<RegionBean>              district;
  /**
   * A position in this list is stored both as friendscopeid and as friendscopeposition. Index 0 is
   * the only scope that opens the single-friend picker.
   */
  private List<String>                   nameList;
  /**
   * The chosen index is stored as counttype, so reordering these labels changes what the stored
   * type means.
   */
  private List<String>                   countList;
  /**
   * The smaller, city and district popups are replaced whenever their parent level changes, so the
   * click handlers read these fields at click time instead of capturing them.
   */
  private CustomPopuWindow               bigger_pWindow;
  private CustomPopuWindow               smaller_pWindow;
  private CustomPopuWindow               provice_pWindow;
  private CustomPopuWindow               city_pWindow;
  private CustomPopuWindow               district_pWindow;
  private CustomPopuWindow               name_pWindow;
  private CustomPopuWindow               count_pWindow;
  private CustomPopuWindow               username_pWindow;

  private EditText                      et_keyword;
  private PopuWindowFactory    factory;
  /**
   * Shared, mutable search state: every selection handler and text watcher writes into it
   * directly, and the same instance is returned through ISearchResult.
   */
  private CustomConfigBean bean;
  /**
   * Filled once in initPopWindow from friends of usertype "0". A position from username_pWindow
   * indexes this list.
   */
  private List<FriendBean> friensBeans;

  /**
   * Receives the edited bean when the dialog is closed by either the back button or the confirm
   * button.
   */
  public interface ISearchResult {
    public void dialogdismiss(CustomConfigBean bean);
  }

  public ISearchResult iResult;

  public void addDialogListener(ISearchResult iResult) {
    this.iResult = iResult;
  }

  public interface ISearchName {
    public void searchName(String name);
  }

  /**
   * Precondition: the bean's biggercid (cid when unset) and proviceposition must parse as integers, or initPopWindow throws
   * NumberFormatException. The popup windows and lists are built once here, while showDialog
   * inflates a fresh view on each call.
   */
  public CustomAdvanceSearchDialog(Context context, CustomConfigBean bean) {
    this.context = context;
    this.layoutInflater = LayoutInflater.from(this.context);
    // The AlertDialog is created once and reused; each showDialog call swaps a freshly inflated
    // view into it.
    this.mAlertDialog = new AlertDialog.Builder(this.context).create();
    this.bean = bean;
    initPopWindow();
  }

  /**
   * PopWindow初始化
   */
  private void initPopWindow() {
    // Every list is seeded with its placeholder entries first, and provider results are appended
    // only when they are non-null and non-empty. An empty or failed query therefore leaves a list
    // holding just its placeholders, and index 0 stays valid.
    factory = new PopuWindowFactory();
    categoryBeans = new ArrayList<CategoryBean>();
    smallerBeans = new ArrayList<CategoryBean>();
    provice = new ArrayList<RegionBean>();
    city = new ArrayList<RegionBean>();
    district = new ArrayList<RegionBean>();
    nameList = new ArrayList<String>();
    friensBeans = new ArrayList<FriendBean>();
    countList = new ArrayList<String>();
    categoryBeans.add(new CategoryBean(null, 0, "不限", "不限", 0, 0));
    List<CategoryBean> tmp = CategoryProvider.getInstance(context).getCategoryBiggerListAll();
    if (tmp != null && !tmp.isEmpty()) {
      categoryBeans.addAll(tmp);
    }
    bigger_pWindow = factory.produceCategoryWindow(context, categoryBeans);
    bigger_pWindow.setCount(2);
    smallerBeans.add(new CategoryBean(null, 0, "不限", "不限", 0, 0));
    // The initial smaller list follows the bean's bigger cid, not the bigger position.
    List<CategoryBean> small = CategoryProvider.getInstance(context).getCategorySmallListAll(
        Integer.valueOf(bean.getBiggercid() != null ? bean.getBiggercid() : bean.getCid()));
    if (small != null && !small.isEmpty()) {
      smallerBeans.addAll(small);
    }
    smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
    smaller_pWindow.setCount(2);
    // Two fixed entries come before the provider's provinces, shifting real provinces to index 2
    // and up.
    provice.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
    provice.add(new RegionBean(null, 0, "线上", 0, 0, "", 0));
    List<RegionBean> provices = RegionProvider.getInstance(context).getProvice();
    if (provices != null && !provices.isEmpty()) {
      provice.addAll(provices);
    }
    provice_pWindow = factory.produceRegionWindow(context, provice);
    provice_pWindow.setCount(3);
    city.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
    // The initial city list follows the province at the stored position. A position past the end
    // of the list falls back to region id 0; for example, "7" against a three-entry list queries
    // getCity(0).
    int provicePosition = Integer.parseInt(bean.getProviceposition());
    List<RegionBean> citys = RegionProvider.getInstance(context).getCity(
        provicePosition < provice.size() ? provice.get(provicePosition).getRegion_id() : 0);
    if (citys != null && !citys.isEmpty()) {
      city.addAll(citys);
    }
    city_pWindow = factory.produceRegionWindow(context, city);
    city_pWindow.setCount(3);
    district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
    // Unlike proviceposition, a non-numeric cityposition falls back to 0, which selects the city
    // placeholder and loads districts for the placeholder's region id.
    int cityPosition = 0;
    try {
      cityPosition = Integer.parseInt(bean.getCityposition());
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    List<RegionBean> districts = RegionProvider.getInstance(context).getDistrict(
        cityPosition < city.size() ? city.get(cityPosition).getRegion_id() : 0);
    if (districts != null && !districts.isEmpty()) {
      district.addAll(districts);
    }
    district_pWindow = factory.produceRegionWindow(context, district);
    district_pWindow.setCount(3);
    // The order here is significant because the index is persisted as the friend scope id. Index 0
    // ("特定朋友") is the scope that asks for one specific friend.
    nameList.add("特定朋友");
    nameList.add("所有直接朋友");
    nameList.add("所有（含间接）朋友");
    name_pWindow = factory.produceWindow(context, nameList);
    name_pWindow.setCount(2);
    // Index 0 is the placeholder. Indexes 1 to 4 become counttype "1" to "4".
    countList.add("不限");
    countList.add("使用数");
    countList.add("点赞数");
    countList.add("转荐数");
    countList.add("评论数");
    count_pWindow = factory.produceWindow(context, countList);
    count_pWindow.setCount(2);
    // friensBeans is cleared and refilled only when the query returns rows, so with no rows it
    // stays empty and the username popup has nothing to pick.
    List<FriendBean> tmpFriendBean = FriendsProvider.getInstance(context).getListByUsertype("0");
    if (tmpFriendBean != null && !tmpFriendBean.isEmpty()) {
      friensBeans.clear();
      friensBeans.addAll(tmpFriendBean);
    }
    username_pWindow = factory.produceUserNameWindow(context, friensBeans);
    username_pWindow.setCount(2);
  }

  /**
   * Inflates a new layout on every call, so all widget fields are rebound here. The lists and
   * popups from the constructor are shared across calls. Widgets are filled from the bean before
   * any listener is attached, and the window is sized and its content set only after show().
   */
  public void showDialog() {
    view = layoutInflater.inflate(R.layout.custom_advance_searchview_dialog, null);
    titlebar = (LinearLayout) view.findViewById(R.id.titlebar);
    back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
    addfriend_btn=(TextView)titlebar.findViewById(R.id.addfriend_btn);
    title = (TextView) titlebar.findViewById(R.id.title);
    category_tv_bigger = (TextView) view.findViewById(R.id.category_tv_bigger);
    category_tv_smaller = (TextView) view.findViewById(R.id.category_tv_smaller);
    area_tv_provice = (TextView) view.findViewById(R.id.area_tv_provice);
    area_tv_city = (TextView) view.findViewById(R.id.area_tv_city);
    area_tv_district = (TextView) view.findViewById(R.id.area_tv_district);
    user_tv_name = (TextView) view.findViewById(R.id.user_tv_name);
    user_tv_name_username = (TextView) view.findViewById(R.id.user_tv_name_username);
    number_tv_count = (TextView) view.findViewById(R.id.number_tv_count);
    number_et_count = (EditText) view.findViewById(R.id.number_et_count);
    cb_isOpen = (CheckBox) view.findViewById(R.id.cb_isOpen);
    et_keyword = (EditText) view.findViewById(R.id.et_keyword);
    confirm = (Button) view.findViewById(R.id.confirm);
    
    
    title.setText("高级搜索");
    addfriend_btn.setVisibility(View.GONE);
    // Back and confirm do the same thing: the bean already holds every edit made so far, and
    // neither path restores earlier values.
    back_btn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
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
    // Restores the previous selection labels from the bean. The popups' own lists are not
    // re-synchronised here; they keep what initPopWindow or the last cascade loaded.
    category_tv_bigger.setText(bean.getBiggercidname());
    category_tv_smaller.setText(bean.getSmallcidname());

    // proviceposition 0 (placeholder) and 1 (online) lock the city and district fields and show
    // fixed text. In both cases the province label is not set from the bean and keeps the layout's
    // text. Any other position shows the stored names and leaves the fields enabled.
    if (Integer.parseInt(bean.getProviceposition()) == 0) {
      area_tv_district.setText("不限");
      area_tv_city.setText("不限");
      area_tv_district.setEnabled(false);
      area_tv_city.setEnabled(false);
    } else if (Integer.parseInt(bean.getProviceposition()) == 1) {
      area_tv_district.setText("线上");
      area_tv_district.setEnabled(false);
      area_tv_city.setText("线上");
      area_tv_city.setEnabled(false);
    } else {
      area_tv_provice.setText(bean.getProvicename());
      area_tv_city.setText(bean.getCityname());
      area_tv_district.setText(bean.getDistictname());
    }
    user_tv_name.setText(bean.getFriendscopename());
    number_tv_count.setText(bean.getCountname());
    // Scope position "0" (a specific friend) is the only case that reveals the username row and
    // shows the stored friend name.
    if (bean.getFriendscopeposition().equals("0")) {
      user_tv_name_username.setVisibility(View.VISIBLE);
      user_tv_name_username.setText(bean.getUsername());
    }
    number_et_count.setText(bean.getCount());
    et_keyword.setText(bean.getKeyword());
    // Normalises ispublic so later readers only ever see "true" or "false". Null, blank or any
    // other value becomes "false" and leaves the checkbox unchecked.
    if (bean.getIspublic() != null && !bean.getIspublic().trim().equals("")) {
      if (bean.getIspublic().equals("true")) {
        cb_isOpen.setChecked(true);
        bean.setIspublic("true");
      } else {
        bean.setIspublic("false");
        cb_isOpen.setChecked(false);
      }
    } else {
      bean.setIspublic("false");
    }
    category_tv_bigger.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v)
      {
        // A tap toggles the popup: it dismisses the popup if it is open and otherwise shows it at
        // the stored position, falling back to 0 if that position does not parse. The selection
        // callback below is registered again on every tap, whichever branch ran.
        if (bigger_pWindow.isShowing()) {
          bigger_pWindow.dismiss();
        } else {
          int position=0;
          try {
            position=Integer.parseInt(bean.getBiggerposition());
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
          bigger_pWindow.showAsDropDown(category_tv_bigger, position);
        }
        bigger_pWindow.IlisternerListViewImp(new IlistenerListView() {
          @Override
          public void getPosition(int position) {
            category_tv_bigger.setText(categoryBeans.get(position).getName());
            category_tv_smaller.setText("不限");
            bean.setSmallcidname("不限");
            bean.setSmallposition(String.valueOf(0));
            bean.setBiggercid(String.valueOf(categoryBeans.get(position).getCid()));
            bean.setBiggercidname(String.valueOf(categoryBeans.get(position).getName()));
            bean.setBiggerposition(String.valueOf(position));
            bean.setCid(String.valueOf(categoryBeans.get(position).getCid()));
            smallerBeans.clear();
            smallerBeans.add(new CategoryBean(null, 0, "不限", "不限", 0, 0));
            List<CategoryBean> small =
                CategoryProvider.getInstance(context).getCategorySmallListAll(categoryBeans.get(position).getCid());
            if (small != null && !small.isEmpty()) {
              smallerBeans.addAll(small);
            }
            // The smaller_pWindow field is replaced, so later taps on the smaller label open this
            // rebuilt popup.
            smaller_pWindow = factory.produceCategoryWindow(context, smallerBeans);
            smaller_pWindow.setCount(2);
            smaller_pWindow.showAsDropDown(category_tv_smaller, Integer.parseInt(bean.getSmallposition()));
            smaller_pWindow.IlisternerListViewImp(new IlistenerListView() {

              @Override
              public void getPosition(int position) {
                category_tv_smaller.setText(smallerBeans.get(position).getName());
                bean.setSmallcid(String.valueOf(smallerBeans.get(position).getCid()));
                bean.setSmallcidname(String.valueOf(smallerBeans.get(position).getName()));
                bean.setSmallposition(String.valueOf(position));
                // cid always holds the most specific real category. Picking the smaller
                // placeholder keeps the bigger cid; for example, bigger cid 12 plus smaller index
                // 0 leaves cid "12", while a smaller entry with cid 40 sets cid "40".
                if (position != 0) {
                  bean.setCid(String.valueOf(smallerBeans.get(position).getCid()));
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
          int position=0;
          try {
            position=Integer.parseInt(bean.getSmallposition());
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
          smaller_pWindow.showAsDropDown(category_tv_smaller, position);
        }
        // Same selection logic as the nested smaller handler opened after a bigger pick; keep the
        // two in step when changing either.
        smaller_pWindow.IlisternerListViewImp(new IlistenerListView() {

          @Override
          public void getPosition(int position) {
            category_tv_smaller.setText(smallerBeans.get(position).getName());
            bean.setSmallcid(String.valueOf(smallerBeans.get(position).getCid()));
            bean.setSmallcidname(String.valueOf(smallerBeans.get(position).getName()));
            bean.setSmallposition(String.valueOf(position));
            if (position != 0) {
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
        } else {
          int position=0;
          try {
            // Falls back to position 0 when proviceposition does not parse.
            position=Integer.parseInt(bean.getProviceposition());
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
          provice_pWindow.showAsDropDown(area_tv_provice, position);
        }
        provice_pWindow.IlisternerListViewImp(new IlistenerListView() {

          @Override
          public void getPosition(int position) {
            // Every province pick clears the city list. For positions 0 and 1 the list stays empty
            // and no city popup is built; only a real province reloads cities.
            area_tv_provice.setText(provice.get(position).getRegion_name());
            bean.setProviceid(String.valueOf(provice.get(position).getRegion_id()));
            bean.setProvicename(provice.get(position).getRegion_name());
            bean.setProviceposition(String.valueOf(position));
            city.clear();
            if (position == 0) {
              area_tv_district.setText("不限");
              area_tv_city.setText("不限");
              area_tv_district.setEnabled(false);
              area_tv_city.setEnabled(false);
              bean.setCityposition(String.valueOf(0));
              bean.setCityname("不限");
              bean.setDistictname("不限");
              bean.setDistictposition(String.valueOf(0));
              // regionid holds the most specific region chosen. "0" means unrestricted and "-1"
              // means online; otherwise it is the id of the province, city or district picked
              // last.
              bean.setRegionid("0");
            } else if (position == 1) {
              area_tv_district.setText("线上");
              area_tv_district.setEnabled(false);
              area_tv_city.setText("线上");
              area_tv_city.setEnabled(false);
              bean.setRegionid("-1");
              // Online also sets city and district positions to 1, matching the province's online
              // index, so a later showDialog treats the state as online throughout.
              bean.setCityposition(String.valueOf(1));
              bean.setCityname("线上");
              bean.setDistictname("线上");
              bean.setDistictposition(String.valueOf(1));
            } else {
              // A real province re-enables city and district, resets both to the placeholder and
              // sets regionid to the province id. The city popup then opens at position 0, because
              // cityposition was reset just above.
              area_tv_district.setEnabled(true);
              area_tv_city.setEnabled(true);
              area_tv_district.setText("不限");
              area_tv_city.setText("不限");
              bean.setCityposition(String.valueOf(0));
              bean.setDistictposition(String.valueOf(0));
              bean.setCityname("不限");
              bean.setDistictname("不限");
              bean.setRegionid(String.valueOf(provice.get(position).getRegion_id()));
              city.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
              List<RegionBean> citys =
                  RegionProvider.getInstance(context).getCity(provice.get(position).getRegion_id());
              if (citys != null && !citys.isEmpty()) {
                city.addAll(citys);
              }
              city_pWindow = factory.produceRegionWindow(context, city);
              city_pWindow.setCount(3);
              city_pWindow.showAsDropDown(area_tv_city, Integer.parseInt(bean.getCityposition()));
              // Duplicates the standalone city handler further down; keep both in step.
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
                  // The city placeholder leaves regionid at the province id, so the search stays
                  // at province level.
                  if (position != 0) {
                    bean.setRegionid(String.valueOf(city.get(position).getRegion_id()));
                  }
                  // The district list is rebuilt for the chosen city, including the placeholder
                  // city, and its popup opens at position 0 because distictposition was reset to
                  // "0" above.
                  district.clear();
                  district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
                  List<RegionBean> temp =
                      RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id());
                  if (temp != null && !temp.isEmpty()) {
                    district.addAll(temp);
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
                      // The district placeholder keeps regionid at the city id, or the province id
                      // if no real city was chosen.
                      if (position != 0) {
                        bean.setRegionid(String.valueOf(district.get(position).getRegion_id()));
                      }
                    }
                  });
                }
              });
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
          // Unlike the category and province handlers, cityposition is parsed here without a
          // fallback, so a non-numeric value throws NumberFormatException.
          city_pWindow.showAsDropDown(area_tv_city, Integer.parseInt(bean.getCityposition()));
        }
        city_pWindow.IlisternerListViewImp(new IlistenerListView() {

          @Override
          public void getPosition(int position) {
            area_tv_city.setText(city.get(position).getRegion_name());
            // Changing the city always resets the district to the placeholder before the district
            // list is reloaded.
            area_tv_district.setText("不限");
            bean.setDistictposition(String.valueOf(0));
            bean.setDistictname("不限");
            bean.setCityid(String.valueOf(city.get(position).getRegion_id()));
            bean.setCityname(city.get(position).getRegion_name());
            bean.setCityposition(String.valueOf(position));
            // Position 0 ("不限") leaves the parent's id in regionid.
            if (position != 0) {
              bean.setRegionid(String.valueOf(city.get(position).getRegion_id()));
            }
            district.clear();
            district.add(new RegionBean(null, 0, "不限", 0, 0, "", 0));
            List<RegionBean> temp = RegionProvider.getInstance(context).getDistrict(city.get(position).getRegion_id());
            if (temp != null && !temp.isEmpty()) {
              district.addAll(temp);
            }
            // The rebuilt district popup replaces the field, so the district label's own handler
            // opens this list on its next tap.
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

    area_tv_district.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (district_pWindow.isShowing()) {
          district_pWindow.dismiss();
        } else {
          // distictposition is parsed without a fallback, as with cityposition.
          district_pWindow.showAsDropDown(area_tv_district, Integer.parseInt(bean.getDistictposition()));
        }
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
    user_tv_name.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (name_pWindow.isShowing()) {
          name_pWindow.dismiss();
        } else {
          // friendscopeposition must parse as an integer here; there is no fallback.
          name_pWindow.showAsDropDown(user_tv_name, Integer.parseInt(bean.getFriendscopeposition()));
        }
        name_pWindow.IlisternerListViewImp(new IlistenerListView() {

          @Override
          public void getPosition(int position) {
            // The scope position doubles as friendscopeid. Choosing index 0 reveals the username
            // row and opens the friend popup straight away; any other scope hides the row with
            // INVISIBLE, so it keeps its space in the layout, while userid and username stay in
            // the bean.
            user_tv_name.setText(nameList.get(position));
            bean.setFriendscopeid(String.valueOf(position));
            bean.setFriendscopename(nameList.get(position));
            bean.setFriendscopeposition(String.valueOf(position));
            if (position == 0) {
              user_tv_name_username.setVisibility(View.VISIBLE);
              username_pWindow.showAsDropDown(user_tv_name_username,
                  Integer.parseInt(bean.getUserposition()));
              username_pWindow.IlisternerListViewImp(new IlistenerListView() {

                @Override
                public void getPosition(int position) {
                  // The same UserHelper display name is used for the label and the stored
                  // username, so showDialog can restore the label from the bean.
                  user_tv_name_username.setText(UserHelper.ShowFriendName(friensBeans.get(position)));
                  bean.setUserid(String.valueOf(friensBeans.get(position).getFriendid()));
                  bean.setUsername(UserHelper.ShowFriendName(friensBeans.get(position)));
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
    user_tv_name_username.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (username_pWindow.isShowing()) {
          username_pWindow.dismiss();
        } else {
          // Unlike the other fields, the selection callback is registered only when the popup is
          // being opened, not when a tap dismisses it.
          username_pWindow.showAsDropDown(user_tv_name_username, Integer.parseInt(bean.getUserposition()));
          username_pWindow.IlisternerListViewImp(new IlistenerListView() {

            @Override
            public void getPosition(int position) {
              user_tv_name_username.setText(UserHelper.ShowFriendName(friensBeans.get(position)));
              bean.setUserid(String.valueOf(friensBeans.get(position).getFriendid()));
              bean.setUsername(UserHelper.ShowFriendName(friensBeans.get(position)));
              bean.setUserposition(String.valueOf(position));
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
          // Count labels map one-to-one to indexes: the position is stored as both counttype and
          // countposition. For example, index 2 gives counttype "2".
          count_pWindow.showAsDropDown(number_tv_count, Integer.parseInt(bean.getCountposition()));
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
    // Attached after the initial setChecked in the ispublic block, so filling the checkbox from
    // the bean does not fire this listener.
    cb_isOpen.setOnCheckedChangeListener(new OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        bean.setIspublic(String.valueOf(isChecked));
      }
    });
    // Each text change copies the whole field text into the bean. Because the watcher is added
    // after the initial setText, filling the field from the bean does not trigger it.
    number_et_count.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        bean.setKeyword(et_keyword.getText().toString());
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // The window is configured only after show(): it is stretched to full width and height, pinned
    // to the top, and given the inflated view as its content.
    mAlertDialog.show();
    mAlertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    mAlertDialog.getWindow().setGravity(Gravity.TOP);
    mAlertDialog.getWindow().setContentView(view);
    // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no text-input content of its own, which
    // keeps the soft keyboard hidden. Clearing the flag after setContentView lets the count and
    // keyword fields receive keyboard input.
    mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
  }
}
