/*
 * Binds the same document cells as the editable grid, but adds a trailing add cell while fewer
 * than three items are present. getCount reports one extra cell below three items, so position
 * list.size() becomes the add cell. Delete removes an item and calls notifyDataSetChanged, which
 * re-runs the count and can bring the add cell back.
 */
package org.evtenix.main.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 
 * 我的菜谱Adapter(简单)
 */
public class SelfDelicacySimpleGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private  ArrayList<DocumentBean> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public SelfDelicacySimpleGridAdapter(Context context,ArrayList<DocumentBean> list){
		this.list=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=ImageLoader.getInstance();
		options=ImageLoaderFactory.getInstance(2);
		
	}
	
	public void setList(ArrayList<DocumentBean> list){
		this.list=list;
	}
	public ArrayList<DocumentBean> getList(){
		return this.list;
	}
	@Override
	public int getCount() {
		// For example, 2 items give 3 cells with the add cell at position 2; 0 items give a single
		// add cell; 3 or more items give one cell per item and no add cell.
		return list.size()<3?list.size()+1:list.size();//不足3个时多一个添加按钮
	}

	@Override
	public Object getItem(int position) {
		return list==null?0:list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup arg2) {
		ViewHolder viewHolder=null;
		if(converView==null){
			viewHolder=new ViewHolder();
			converView=inflater.inflate(R.layout.main_tab_share_self_catering_edit_griditem, null);
			viewHolder.del_image=(ImageView)converView.findViewById(R.id.del_image);//删除
			viewHolder.image=(ImageView)converView.findViewById(R.id.image);
			viewHolder.text=(TextView)converView.findViewById(R.id.text);
			converView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)converView.getTag();
		}
		viewHolder.del_image.setImageResource(R.drawable.del);
		// Only the add cell reaches this branch, since every other position holds an item.
		if(position==list.size()){//最后一个
			// The add cell shows the add-picture drawable with the delete button and caption
			// hidden; no click listener is set on it here.
			viewHolder.image.setImageResource(R.drawable.icon_addpic_unfocused);
			viewHolder.del_image.setVisibility(View.GONE);
			viewHolder.text.setVisibility(View.GONE);
			if(position==3){//只能增加3张图片
				viewHolder.image.setVisibility(View.GONE);
			}
		}else{
			// Item cells turn the delete button back on because a recycled view may have been the
			// add cell.
			viewHolder.del_image.setVisibility(View.VISIBLE);
			// The listener captures this bind's position; after a removal, notifyDataSetChanged
			// rebinds the cells so the positions line up again.
			viewHolder.del_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					list.remove(position);
					SelfDelicacySimpleGridAdapter.this.notifyDataSetChanged();
					
					
				}
			});
			// Type "0" or "image" loads the formatted file URL into the image view and hides the
			// caption; any other type shows the file-type drawable with the file name.
			if(list.get(position).getType().equals("0")||
					list.get(position).getType().equals("image")){
				imageLoader.displayImage(StrUtil.displayUrl(StrUtil.formatFileUrl(list.get(position).getFilepath())), viewHolder.image, options);
				viewHolder.text.setVisibility(View.GONE);
			}else{
				viewHolder.image.setImageResource(R.drawable.filetype);
				viewHolder.text.setText(list.get(position).getFilename());
				viewHolder.text.setVisibility(View.VISIBLE);
			}
		}
		
		return converView;
	}
	private class ViewHolder{
		
		private ImageView del_image;//删除
		private ImageView image;
		private TextView text;
	}

}
