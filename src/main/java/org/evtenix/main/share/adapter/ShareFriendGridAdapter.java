/*
 * Turns a flat CategoryBean list into rows that alternate between a top-level category and a grid
 * of its sub-categories, and binds each row with one of two layouts. Top-level categories are
 * picked by cid ranges, and children are those whose cid lies just above the parent's within a
 * fixed span. Each grid row gets its own item adapter, and a click on a real child opens
 * ShareDelicacyAllActivity with that child's name and cid in a bundle.
 */
package org.evtenix.main.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.share.ShareDelicacyAllActivity;
import org.evtenix.main.share.view.CustomGridView;
import org.evtenix.main.sql.dao.common.CategoryBean;

public class ShareFriendGridAdapter extends BaseAdapter {
	private final int type_item = 0;
	private final int type_subItem = 1;
	/**
	 * Each category entry (itemBean, itemIcon, type 0) is followed by its grid entry (subItem,
	 * type 1), so positions alternate between the two row types.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;
	private Activity context;

	public ShareFriendGridAdapter(Activity context,
			List<CategoryBean> categoryBeanList) {
		List<CategoryBean> itemList = new ArrayList<CategoryBean>();
		for (int i = 0; i < categoryBeanList.size(); i++) {
			CategoryBean tmpBean = categoryBeanList.get(i);
			// Inside 1000000 to 1999999, top-level cids are multiples of 10000 other than 1000000
			// itself, such as 1030000; outside that range they are multiples of 1000000, such as
			// 3000000.
			if (tmpBean.getCid() >= 1000000 && tmpBean.getCid() < 2000000) {
				if (tmpBean.getCid() != 1000000
						&& tmpBean.getCid() % 10000 == 0) {
					itemList.add(tmpBean);
				}
			} else {
				if (tmpBean.getCid() % 1000000 == 0) {
					itemList.add(tmpBean);
				}
			}

		}

		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			CategoryBean tmpBean = itemList.get(i);
			itemMap.put("itemBean", tmpBean);
			itemMap.put("itemIcon",
					getResourceByReflect("cid_" + tmpBean.getCid()));
			itemMap.put("type", type_item);
			list.add(itemMap);

			List<CategoryBean> subItemList = new ArrayList<CategoryBean>();
			int t = 0;
			// Span of a parent's children: below 2000000 it is 10000, so 1030000 takes cids
			// 1030001 to 1039999; otherwise it is 1000000, so 3000000 takes 3000001 to 3999999.
			if(tmpBean.getCid() < 2000000){
				t=10000;
			}else{
				t=1000000;
			}
			// Scans the whole input again for each top-level item, so the work grows with
			// top-level count times list size.
			for (int j = 0; j < categoryBeanList.size(); j++) {
				CategoryBean subTmpBean = categoryBeanList.get(j);
				if (subTmpBean.getCid() > tmpBean.getCid()
						&& subTmpBean.getCid() < (tmpBean.getCid()+t)) {
					subItemList.add(subTmpBean);
				}
			}

			// pad the sub list to a full row of 4 with placeholder entries
			int remain = subItemList.size() % 4;
			// For example, 6 children give a remain of 2, so 2 placeholders bring the grid to 8;
			// their cid of 0 is what the click handler skips.
			if (remain != 0) {
				for (int k = 0; k < 4 - remain; k++) {
					CategoryBean c = new CategoryBean();
					c.setCid(0);
					c.setName("-");
					c.setId(0l);
					subItemList.add(c);
				}
			}

			Map<String, Object> sub = new HashMap<String, Object>();
			sub.put("subItem", subItemList);
			sub.put("type", type_subItem);
			list.add(sub);
		}

		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Looks up a drawable field named like cid_1030000 on R.drawable; the field is static, so the
	 * argument to getInt is ignored, and a missing field yields 0.
	 */
	public int getResourceByReflect(String imageName) {
		Class drawable = R.drawable.class;
		Field field;
		int r_id = 0;
		try {
			field = drawable.getField(imageName);
			r_id = field.getInt(field.getName());
		} catch (Exception e) {
			r_id = 0;
			
		}
		return r_id;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the type stored with the row at construction, 0 for category rows and 1 for grid
		// rows, matching the two view types.
		return (Integer) list.get(position).get("type");
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolderGrid viewHolderGrid = null;
		int type = getItemViewType(position);

		// Recycled views arrive only for the same view type, so the tag cast below matches the
		// holder created here.
		if (convertView == null) {
			switch (type) {
			case type_item:
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.main_tab_share_gird_item, null);
				viewHolder.share_tab_grid_icon = (ImageView) convertView
						.findViewById(R.id.share_tab_grid_icon);
				viewHolder.share_tab_grid_item = (TextView) convertView
						.findViewById(R.id.share_tab_grid_item);
				convertView.setTag(viewHolder);
				break;
			case type_subItem:
				viewHolderGrid = new ViewHolderGrid();
				convertView = inflater.inflate(
						R.layout.main_tab_share_gird_sub_item, null);
				viewHolderGrid.gridView = (CustomGridView) convertView
						.findViewById(R.id.share_activity_more_grid);
				convertView.setTag(viewHolderGrid);
				break;
			}
		} else {
			switch (type) {
			case type_item:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case type_subItem:
				viewHolderGrid = (ViewHolderGrid) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case type_item:
			CategoryBean tmp = (CategoryBean) list.get(position)
					.get("itemBean");
			int resId = (Integer) list.get(position).get("itemIcon");
			viewHolder.share_tab_grid_icon.setImageResource(resId);
			viewHolder.share_tab_grid_item.setText(tmp.getName());
			break;
		case type_subItem:
			final List<CategoryBean> sub = (List<CategoryBean>) list
					.get(position).get("subItem");
			// A fresh adapter and listener are set on every bind because a recycled grid may
			// previously have shown another category's children.
			ShareFriendGridItemAdapter adapter = new ShareFriendGridItemAdapter(
					context, sub);
			viewHolderGrid.gridView.setAdapter(adapter);
			viewHolderGrid.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Skips placeholder cells, which carry cid 0.
							if(sub.get(position).getCid() != 0){
								Bundle bundle = new Bundle();
								bundle.putString("category_title", sub.get(position).getName());
								bundle.putInt("cid", sub.get(position).getCid());
								bundle.putInt("showType", 1);
								toOtherIntent(ShareDelicacyAllActivity.class, bundle);
							}
						}
					});
			break;
		}
		return convertView;
	}
	/**
	 * The whole bundle travels as one extra under "from_share" rather than as separate extras.
	 */
	private void toOtherIntent(Class<?> cls,Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		if (bundle != null) {
			intent.putExtra("from_share", bundle);
		}
		context.startActivity(intent);
	}

	private class ViewHolder {
		private ImageView share_tab_grid_icon;
		private TextView share_tab_grid_item;
	}

	private class ViewHolderGrid {
		private CustomGridView gridView;
	}
}
