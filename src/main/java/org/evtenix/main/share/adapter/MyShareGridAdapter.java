/*
 * Binds a grid of category cells, each showing a CategoryBean's name and an icon chosen by
 * position from a fixed list of twelve drawables. Cells are recycled through a holder kept in the
 * view's tag, and the inflater is fetched the first time a cell is inflated.
 */
package org.evtenix.main.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.sql.dao.common.CategoryBean;

public class MyShareGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CategoryBean> listBeans;
	private Activity context;
	private List<Integer>icons;
	/**
	 * Keeps the caller's list and Activity by reference; the icon list is built once here.
	 */
	public MyShareGridAdapter(Activity context,List<CategoryBean> listBeans){
		this.listBeans=listBeans;
		this.context=context;
		// Order matters: the cell at position i shows icons.get(i), so the first 12 categories
		// must arrive in this order.
		icons=new ArrayList<Integer>();
		icons.add(R.drawable.cateicon_entertainment);
		icons.add(R.drawable.cateicon_traveling);
		icons.add(R.drawable.cateicon_shopping);
		icons.add(R.drawable.cateicon_health);
		
		icons.add(R.drawable.cateicon_training);
		icons.add(R.drawable.cateicon_car);
		icons.add(R.drawable.cateicon_finance);
		icons.add(R.drawable.cateicon_business);
		
		icons.add(R.drawable.cateicon_job);
		icons.add(R.drawable.cateicon_marriagelove);
		icons.add(R.drawable.cateicon_culturefood);
		icons.add(R.drawable.cateicon_otherhelp);
	}
	@Override
	public int getCount() {
		return listBeans.size();
	}
	@Override
	public Object getItem(int position) {
		return listBeans.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// A new cell caches its icon and label views in a holder; a recycled cell reads that
		// holder back from its tag.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.main_tab_share_myshare_gird_item, null);
			viewHolder.share_tab_grid_icon=(ImageView)convertView.findViewById(R.id.share_tab_grid_icon);
			viewHolder.share_tab_grid_item=(TextView)convertView.findViewById(R.id.share_tab_grid_item);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		String name=listBeans.get(position).getName();
		
		
		// Names longer than four characters are split after the fourth character onto a second
		// line. For example, a six-character name becomes four characters, a newline, then two.
		// Names of four characters or fewer stay on one line.
		if(name.length()>4){
			String firstLine=name.substring(0,4);
			String secondLine=name.substring(4);
			
			viewHolder.share_tab_grid_item.setText(firstLine+"\n"+secondLine);
		}else{
			viewHolder.share_tab_grid_item.setText(listBeans.get(position).getName());
		}
		
		
		// Only the 12 entries in icons have icons, so positions 12 and up show no icon.
		if (position<12) {
			viewHolder.share_tab_grid_icon.setImageResource(icons.get(position));
		}else{
			// Clearing the image matters for recycled cells, which would otherwise keep an icon
			// from an earlier position.
			viewHolder.share_tab_grid_icon.setImageDrawable(null);
		}
		return convertView;
	}
	private class ViewHolder{
		private ImageView share_tab_grid_icon;
		private TextView share_tab_grid_item;
	}
}
