/*
 * Binds an editable grid of DocumentBean items in which each cell shows either a loaded image or a
 * generic file icon with the file name, plus a delete button. Pressing delete removes the item
 * from the list and calls notifyDataSetChanged, so the grid re-reads getCount and rebinds its
 * cells. The list is held by reference, so removals are visible to the caller that passed it in
 * and through getList.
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
 * 我的菜谱Adapter
 */
public class SelfDelicacyGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private  ArrayList<DocumentBean> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public SelfDelicacyGridAdapter(Context context,ArrayList<DocumentBean> list){
		this.list=list;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=ImageLoader.getInstance();
		// Display options are fetched once and shared by every cell's image load.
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
		return list.size();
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
		// The delete listener is replaced on each bind and captures this bind's position; because
		// a removal triggers a rebind, each visible cell then gets a listener for its new
		// position.
		viewHolder.del_image.setImageResource(R.drawable.del);
		viewHolder.del_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				list.remove(position);
				SelfDelicacyGridAdapter.this.notifyDataSetChanged();
				
				
			}
		});
		// Type "0" or "image" loads the file path through StrUtil.formatFileUrl and displayUrl and
		// hides the caption; any other type shows the file-type drawable captioned with the file
		// name.
		if(list.get(position).getType().equals("0")||
				list.get(position).getType().equals("image")){
			imageLoader.displayImage(StrUtil.displayUrl(StrUtil.formatFileUrl(list.get(position).getFilepath())), viewHolder.image, options);
			viewHolder.text.setVisibility(View.GONE);
		}else{
			viewHolder.image.setImageResource(R.drawable.filetype);
			viewHolder.text.setText(list.get(position).getFilename());
			viewHolder.text.setVisibility(View.VISIBLE);
		}
		return converView;
	}
	private class ViewHolder{
		
		private ImageView del_image;//删除
		private ImageView image;
		private TextView text;
	}

}
