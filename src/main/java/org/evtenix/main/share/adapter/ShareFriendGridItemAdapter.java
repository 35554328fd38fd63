/*
 * Grid adapter that shows one name per cell from a list of CategoryBean items. Each cell's layout
 * root is itself a TextView, and the adapter reuses cells the grid hands back instead of inflating
 * new ones.
 */
package org.evtenix.main.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.galvomex.R;
import org.evtenix.main.sql.dao.common.CategoryBean;

/**
 * 分类页里一个大类下面的小类格子（每格一个名称，补位的格子显示“-”）
 */
public class ShareFriendGridItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CategoryBean> listBeans;

	public ShareFriendGridItemAdapter(Activity context, List<CategoryBean> listBeans) {
		this.listBeans = listBeans;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid rather than an exception.
		return listBeans == null ? 0 : listBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return listBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when the grid offers no recycled cell; a recycled cell just gets new
			// text below, so no per-cell state may be kept in it.
			convertView = inflater.inflate(R.layout.main_tab_share_gird_sub_item_cell, null);
		}
		((TextView) convertView).setText(listBeans.get(position).getName());
		return convertView;
	}
}
