/*
 * Shows a top-anchored, full-width dropdown dialog that lists a city's districts in a grid and
 * reports the user's choice through the listenerCity callback. showByDropDown shows the dialog,
 * installs its layout and refills the shared regionBeans list through getRegionByCity. It then
 * builds a CityAdapter over that same list, so the grid positions and the click handlers index the
 * same data. Apart from picking a district, the user can choose a synthetic online entry with id
 * -1 or ask the caller to change city; the back view only closes the dialog.
 */
package org.evtenix.main.share.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;

public class CustomDialogSelectCity {
	private Context context;
	private AlertDialog dialog;
	/**
	 * Read directly by CityAdapter and by the item click handler, and rebuilt on every
	 * showByDropDown, so a grid position is always an index into this list.
	 */
	private List<RegionBean> regionBeans;
	private CityAdapter adapter;

	@SuppressLint("NewApi")
	public CustomDialogSelectCity(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		this.context = context;
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		regionBeans = new ArrayList<RegionBean>();
	}

	/**
	 * Prepends a synthetic whole-city entry with region id 0, which borrows the parent id of the
	 * first real district. If the provider returns null or an empty list, regionBeans stays empty
	 * and the grid shows nothing. Example: a city with 3 districts gives 4 entries, with the
	 * whole-city entry at position 0.
	 */
	public void getRegionByCity(int cityId) {
		regionBeans.clear();
		List<RegionBean> tmp = RegionProvider.getInstance(context).getListByCityId(
				cityId);
		if(tmp !=null && !tmp.isEmpty()){
			RegionBean regionBean = new RegionBean();
			regionBean.setRegion_id(0);
			regionBean.setRegion_name("全城");
			regionBean.setParent_id(tmp.get(0).getParent_id());
			regionBeans.add(regionBean);
			regionBeans.addAll(tmp);
		}
	}

	/**
	 * Both city and district are dereferenced by the colour check below, so neither may be null
	 * here; district is otherwise used only to pick the highlighted grid item by name.
	 */
	public void showByDropDown(final RegionBean city, RegionBean district,
			final listenerCity listener) {
		if (dialog != null) {
			// The dialog is shown first and its window content is then replaced by the custom
			// layout; every findViewById below depends on that layout already being set.
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams p = window.getAttributes();
			p.height = LayoutParams.WRAP_CONTENT;
			p.width = LayoutParams.MATCH_PARENT;
			p.gravity = Gravity.TOP;
			window.setAttributes(p);
			window.setContentView(R.layout.main_tab_share_select_city_dialog);
			LinearLayout change_city_linear = (LinearLayout) dialog
					.findViewById(R.id.change_city_linear);
			TextView current_city = (TextView) dialog
					.findViewById(R.id.current_city);
			TextView location_tip = (TextView) dialog
					.findViewById(R.id.location_tip);
			GridView share_select_city = (GridView) dialog
					.findViewById(R.id.share_select_city);
			// The online tip turns red only when both the city and the district carry the same
			// label that the tip's own click handler produces, which marks it as the current
			// choice.
			if(city.getRegion_name().equals("线上") && district.getRegion_name().equals("线上")){
				location_tip.setTextColor(Color.RED);
			}else{
				location_tip.setTextColor(Color.GRAY);
			}
			// Must run before the adapter is created, because CityAdapter reads regionBeans rather
			// than keeping its own copy.
			getRegionByCity(city.getRegion_id());
			adapter = new CityAdapter(context);
			adapter.setRegionBean(district);
			share_select_city.setAdapter(adapter);
			current_city.setText(city.getRegion_name());
			change_city_linear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.changeCity();
				}
			});
			View back_view = dialog.findViewById(R.id.back_view);
			back_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			share_select_city.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialog.dismiss();
					// Position 0 delivers the synthetic whole-city entry with id 0; other
					// positions deliver the provider's districts.
					listener.getCurrentDistrict(city, regionBeans.get(position));
				}
			});

			location_tip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Builds a synthetic online district with id -1. It takes its parent id from
					// the first list entry, which is the same as the city's districts, or 0 when
					// the list is empty.
					RegionBean regionBean = new RegionBean();
					regionBean.setRegion_id(-1);
					regionBean.setRegion_name("线上");
					if(regionBeans.size() != 0){
						regionBean.setParent_id(regionBeans.get(0).getParent_id());
					}else{
						regionBean.setParent_id(0);
					}
					listener.getCurrentDistrict(city, regionBean);
				}
			});
		}
	}

	/**
	 * Count and items come from the outer regionBeans, so they change whenever getRegionByCity
	 * refills that list.
	 */
	class CityAdapter extends BaseAdapter {

		private Context context;
		private RegionBean bean;

		public CityAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return regionBeans.size();
		}

		@Override
		public Object getItem(int arg0) {
			return regionBeans.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		private class ViewHolder {
			private TextView city_item;
		}

		public void setRegionBean(RegionBean regionBean) {
			this.bean = regionBean;
		}

		private LayoutInflater inflater;

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.main_tab_share_select_city_dialog_item, null);
				viewHolder.city_item = (TextView) convertView
						.findViewById(R.id.city_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Matching is by name, not by id, so every item with the same name as the current
			// district turns red. A null district or null name leaves every item gray.
			if (bean !=null && bean.getRegion_name() != null && regionBeans.get(arg0).getRegion_name().equals(bean.getRegion_name())) {
				viewHolder.city_item.setTextColor(Color.RED);
			} else {
				viewHolder.city_item.setTextColor(Color.GRAY);
			}
			viewHolder.city_item.setText(regionBeans.get(arg0).getRegion_name());
			return convertView;
		}
	}

	/**
	 * getCurrentDistrict receives the city and either a listed or a synthetic district; changeCity
	 * fires after the dialog is dismissed from the change-city row.
	 */
	public interface listenerCity {
		public void getCurrentDistrict(RegionBean city, RegionBean district);

		public void changeCity();
	}
}
