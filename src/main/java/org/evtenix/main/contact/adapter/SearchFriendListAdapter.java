/*
 * Shows friend search results: each row has an avatar, the account name, and optional nickname and
 * real-name lines with their labels. The adapter starts with no list, so getCount returns 0 until
 * setList supplies results, and notifyDataSetChanged must follow for the view to redraw. getView
 * reuses rows through a ViewHolder in the view tag and toggles each optional line together with
 * its label.
 */
package org.evtenix.main.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * @ClassName: SearchFriendListAdapter.java
 * @Description: 好友查找适配器 
 */
public class SearchFriendListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<FriendBean> searchFriendList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SearchFriendListAdapter(Context context) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance();
		this.options = ImageLoaderFactory.getInstance(1);
	}

	public void setList(ArrayList<FriendBean> list) {
		this.searchFriendList = list;
	}

	public ArrayList<FriendBean> getList() {
		return this.searchFriendList;
	}

	@Override
	public int getCount() {
		return searchFriendList == null ? 0 : searchFriendList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list, so it can only be used once
		// rows exist.
		return searchFriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(converView == null) {
			viewHolder = new ViewHolder();
			converView = inflater.inflate(R.layout.contact_add_search_friend_view_item, null);
			viewHolder.username_tv = (TextView)converView.findViewById(R.id.username_tv);
			viewHolder.name_tv = (TextView)converView.findViewById(R.id.name_tv);
			viewHolder.nametip_tv = (TextView)converView.findViewById(R.id.nametip_tv);
			viewHolder.realnametip_tv = (TextView)converView.findViewById(R.id.realnametip_tv);
			viewHolder.realname_tv = (TextView)converView.findViewById(R.id.realname_tv);
			viewHolder.friend_icon = (CircularImage)converView.findViewById(R.id.friend_icon);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)converView.getTag();
		}

		// An icon that StrUtil.isEmpty reports as empty shows the default head drawable; otherwise
		// the small-size path is loaded as a display URL.
		if(StrUtil.isEmpty(searchFriendList.get(position).getIcon())){
			this.imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new,viewHolder.friend_icon, this.options);
		} else {
			this.imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(searchFriendList.get(position).getIcon())),viewHolder.friend_icon, this.options);
		}
		
		viewHolder.username_tv.setText(searchFriendList.get(position).getFriendname());
		// 显示昵称
		if(StrUtil.isEmpty(searchFriendList.get(position).getNickname())){
			viewHolder.nametip_tv.setVisibility(View.GONE);
			viewHolder.name_tv.setVisibility(View.GONE);
		}else{
			viewHolder.nametip_tv.setVisibility(View.VISIBLE);
			viewHolder.name_tv.setVisibility(View.VISIBLE);
			viewHolder.name_tv.setText(searchFriendList.get(position).getNickname());
		}
		// 显示真名
		if(StrUtil.isEmpty(searchFriendList.get(position).getRealname())){
			viewHolder.realnametip_tv.setVisibility(View.GONE);
			viewHolder.realname_tv.setVisibility(View.GONE);
		}else{
			viewHolder.realnametip_tv.setVisibility(View.VISIBLE);
			viewHolder.realname_tv.setVisibility(View.VISIBLE);
			viewHolder.realname_tv.setText(searchFriendList.get(position).getRealname());
		}
		return converView;
	}

	/**
	 * Holds the views found once per inflated row so that later binds skip findViewById.
	 */
	private class ViewHolder {
		private TextView username_tv,nametip_tv,name_tv,realnametip_tv,realname_tv;
		private CircularImage friend_icon;
	}
}
