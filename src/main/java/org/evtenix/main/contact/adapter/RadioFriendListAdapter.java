/*
 * Renders friends as rows with an avatar and a name line, reusing row views through a ViewHolder
 * stored in the view tag. The list can be swapped with setList and read back with getList; a null
 * list counts as zero rows, but getItem and getView index it directly. The name line joins the
 * result of UserHelper.ShowFriendName with the account name in parentheses, so X and y become
 * X(y).
 */
package org.evtenix.main.contact.adapter;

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
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.yx.common.lib.core.utils.StrUtil;

public class RadioFriendListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<FriendBean> friendList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public RadioFriendListAdapter(Context context, ArrayList<FriendBean> friendList) {
		this.context = context;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = ImageLoader.getInstance();
		this.options = ImageLoaderFactory.getInstance(1);
		this.friendList = friendList;
	}

	/**
	 * Does not notify observers, so notifyDataSetChanged must follow for the list view to redraw.
	 */
	public void setList(ArrayList<FriendBean> friendList) {
		this.friendList = friendList;
	}

	public ArrayList<FriendBean> getList() {
		return this.friendList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view asks getView for no positions until a
		// list is set.
		return friendList == null ? 0 : friendList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_radio_friend_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.friend_icon);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.friend_nickname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null icon, an empty one or the literal text null all fall back to the default head
		// drawable; any other value is turned into its small-image path and then into a display
		// URL by StrUtil.
		if (friendList.get(position).getIcon() == null) {
			this.imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new, viewHolder.headImage,this.options);
		} else if (friendList.get(position).getIcon().equals("") || friendList.get(position).getIcon().equals("null")) {
			this.imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new,viewHolder.headImage, this.options);
		} else {
			this.imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(friendList.get(position).getIcon())), viewHolder.headImage, this.options);
		}
		//设置好友名称
		viewHolder.userName.setText((UserHelper.ShowFriendName(friendList.get(position))) + "(" + friendList.get(position).getFriendname() + ")");	
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView headImage;
		private TextView userName;
	}

}
