/*
 * Binds a list of FriendBean rows into an alphabetically grouped contact list for a ListView.
 * getView reuses row views through a ViewHolder kept in the view tag and loads each avatar through
 * the shared ImageLoader with the current display options. It shows a letter header only on the
 * first row of each sort-letter group, found by pairing getSectionForPosition with
 * getPositionForSection. The list is held by reference and replaced through setList, and the
 * adapter itself never calls notifyDataSetChanged.
 */
package org.evtenix.main.communication.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.StrUtil;

public class FriendListAdapter extends BaseAdapter {

	/** 用户列表 **/
	private List<FriendBean> friendList;
	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	/**
	 * Image options used for every avatar; set in the constructor and replaceable through
	 * setDisplayImageOptions, which affects only rows bound after the change.
	 */
	private DisplayImageOptions options;

	@SuppressLint("DefaultLocale")
	public FriendListAdapter(Context context, List<FriendBean> list) {
		this.context = context;
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderFactory.getInstance(6,
				R.drawable.img_head_out_new);
		this.friendList = list;
	}

	public void setDisplayImageOptions(int type) {
		options = ImageLoaderFactory.getInstance(type);

	}


	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the first sort character as an int, e.g. sort letters "B" give 66; the sort
		// string must be non-empty or charAt(0) throws.
		return friendList.get(position).getSortLetters().charAt(0);
	}


	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// Linear scan, so each getView call costs time proportional to the list size; the first
		// match wins, which is what limits the header to one row per group.
		for (int i = 0; i < this.getCount(); i++) {
			String sortStr = friendList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Only swaps the reference; the ListView shows the new rows after notifyDataSetChanged.
	 */
	public void setList(List<FriendBean> friendList2) {
		this.friendList = friendList2;
	}

	public List<FriendBean> getList() {
		return this.friendList;
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(
					R.layout.main_tab_contact_loadfriend_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headImage = (CircularImage) convertView
					.findViewById(R.id.friend_icon);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.friend_nickname);

			viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (StrUtil.isEmpty(friendList.get(position).getIcon())) {
			imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new,
					viewHolder.headImage, options);
		} else {
			imageLoader.displayImage(
					StrUtil.displayUrl(StrUtil.changeToSamllPath(friendList
							.get(position).getIcon())), viewHolder.headImage,
					options);
		}

		// With sort letters A, A, B the rows at positions 0 and 2 show a header and position 1
		// hides it; GONE rather than INVISIBLE, so a hidden header takes no space in a recycled
		// row.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.alpha.setText(friendList.get(position).getSortLetters());
		} else {
			viewHolder.alpha.setVisibility(View.GONE);
		}
		viewHolder.userName.setText(UserHelper.ShowFriendName(friendList
				.get(position)));

		return convertView;
	}

	private class ViewHolder {
		CircularImage headImage;
		TextView userName;
		TextView alpha;
	}
}
