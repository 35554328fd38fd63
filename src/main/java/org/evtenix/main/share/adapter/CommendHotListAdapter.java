/*
 * Shows a list of HotItemBean entries as rows with a round icon, a coloured title and a
 * description, and opens ShareListPublicCommendListActivity for the row that is tapped. The
 * constructor sorts the supplied list in place by getSort(), so the caller's own list is reordered
 * and row positions follow that order. getView reuses inflated rows through an ItemViewHolder kept
 * in the view tag, loads each icon through the shared ImageLoader, and binds a fresh click
 * listener on every call.
 */
package org.evtenix.main.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.share.ShareListPublicCommendListActivity;
import org.evtenix.main.sql.dao.common.HotItemBean;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.StrUtil;

public class CommendHotListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list by reference, so the in-place sort below also reorders it for the
	 * caller; getCount, getItem and getView all index into it by position.
	 */
	private List<HotItemBean> list; // 数据实体列表
	private int commend_default;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CommendHotListAdapter(Context context, List<HotItemBean> results) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = results;
		this.commend_default = R.drawable.commend_default;
		/**
		 * 排列list
		 */
		Collections.sort(list, new Comparator<HotItemBean>() {
			@Override
			public int compare(HotItemBean o1, HotItemBean o2) {
				return o1.getSort().compareTo(o2.getSort());
			}
		});
		this.imageLoader = ImageLoader.getInstance();
		// One options object is built here and shared by every row, for both real icons and the
		// fallback drawable.
		this.options = ImageLoaderFactory.getInstance(2, R.drawable.commend_default);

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
		// The id is just the position, so ids are not stable if the list contents change.
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ItemViewHolder itemViewHolder;
		// A new row is inflated only when the ListView offers no recycled view; child lookups are
		// cached in a holder stored as the tag, and a recycled row returns that holder through
		// getTag.
		if (converView == null) {
			converView = inflater.inflate(R.layout.main_tab_share_index_hot_item, null);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.share_index_hot_icon = (CircularImage) converView
					.findViewById(R.id.share_index_hot_icon);
			itemViewHolder.share_index_hot_linear = (LinearLayout) converView
					.findViewById(R.id.share_index_hot_linear);
			itemViewHolder.share_tab_index_hot_item_title = (TextView) converView
					.findViewById(R.id.share_tab_index_hot_item_title);
			itemViewHolder.share_tab_index_hot_item_desciption = (TextView) converView
					.findViewById(R.id.share_tab_index_hot_item_desciption);
			converView.setTag(itemViewHolder);
		} else{
			itemViewHolder = (ItemViewHolder) converView.getTag();
		}
		
		if (!StrUtil.isEmpty(list.get(position).getIcon())) {
			String url = StrUtil.changeToSamllPath(list.get(position).getIcon());
			url = StrUtil.displayUrl(url);
			imageLoader.displayImage(url, itemViewHolder.share_index_hot_icon, options);
		} else
			imageLoader.displayImage("drawable://" + commend_default, itemViewHolder.share_index_hot_icon, options);

		itemViewHolder.share_tab_index_hot_item_title.setText(list.get(position).getPname());
		itemViewHolder.share_tab_index_hot_item_desciption
				.setText(list.get(position).getDescription());
		// The stored colour is trimmed and prefixed with '#', e.g. " FF0000" becomes "#FF0000";
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		itemViewHolder.share_tab_index_hot_item_title.setTextColor(Color.parseColor("#"
				+ list.get(position).getColor().trim()));
		// The listener is rebound on each bind so the captured position matches the row now shown;
		// pid and pname are read from the list when the click happens.
		itemViewHolder.share_index_hot_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("pid", list.get(position).getPid());
				intent.putExtra("pname", list.get(position).getPname());
				intent.setClass(context, ShareListPublicCommendListActivity.class);
				context.startActivity(intent);
			}
		});
		return converView;
	}

	private class ItemViewHolder {
		private TextView share_tab_index_hot_item_title, share_tab_index_hot_item_desciption;
		private CircularImage share_index_hot_icon;
		private LinearLayout share_index_hot_linear;
	}
}
