/*
 * Backs a two-type list from one flat map whose entries are keyed by a prefix plus the row
 * position ("title_", "iscategory_", "bean_", "cid_"), so the row count is the map size divided by
 * four. Each row is either a category header (type 1) or an item row (type 0); getView inflates or
 * reuses the matching layout through a tagged holder, fills it from the map, and attaches click
 * handlers. An item click gathers every item bean with the same cid and opens the detail screen at
 * the clicked bean's index. A header's "more" icon opens the tab pager for that cid.
 */
package org.evtenix.main.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.share.ShareCommendDetailFragmentActivity;
import org.evtenix.main.share.ShareDelicacyTabPagerActivity;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * @desc:Tab--分享美食主界面
 */

public class CommendIndexListAdapter extends BaseAdapter {

	/**
	 * Unused; the tag name differs from this class name.
	 */
	private final String TAG = "ShareDelicacyActivity";

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Holds the row data; getCount assumes exactly four entries per row.
	 */
	private Map<String, Object> maps;

	@Override
	public int getViewTypeCount() {
		// Two layouts are used: 0 for item rows and 1 for category headers, as returned by
		// getItemViewType.
		return 2;
	}

	public CommendIndexListAdapter(Context context,
			Map<String, Object> results) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.maps = results;
		this.imageLoader = ImageLoader.getInstance();
		this.options = ImageLoaderFactory.getInstance(5);
	}

	@Override
	public int getCount() {
		// Integer division: a map of 12 entries gives 3 rows, and a stray 13th entry is ignored.
		return maps.size() / 4;
	}

	@Override
	public Object getItem(int position) {
		return maps.get("bean_" + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The stored iscategory value is used directly as the view type, so it must be 0 or 1 to
		// stay below getViewTypeCount.
		return StrUtil.parseMapInt(maps, "iscategory_" + position);
	}

	/**
	 * 根据position位置设置对应的图片
	 * */
	@SuppressWarnings("deprecation")
	private void setDrawable(int position, TextView textView) {
		int resId = R.drawable.share_index_category1;
		// The icon is chosen by groups of three positions: 0–2 give category1, 3–5 category2 and
		// 6–8 category3, while 9 and above keep the category1 default; for example, position 4
		// gives 4/3 = 1, so category2.
		if (position / 3 == 1) {
			resId = R.drawable.share_index_category2;
		} else if (position / 3 == 2) {
			resId = R.drawable.share_index_category3;
		} else if (position / 3 == 0) {
			resId = R.drawable.share_index_category1;
		}

		Drawable drawable = context.getApplicationContext().getResources()
				.getDrawable(resId);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so the
		// intrinsic minimum size is applied first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null); 
	}
	
	/**
	 * @desc:设置textview默认样式
	 * */
	@SuppressWarnings("deprecation")
	private void setDefaultDrawable(TextView textView){
		// Removes the left, top, right and bottom compound drawables.
		textView.setCompoundDrawables(null, null, null, null);
	}

	private ImageLoader imageLoader;
	/**
	 * Shared display settings built by the factory and used for every icon load in getView.
	 */
	private DisplayImageOptions options;

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final String title = StrUtil.parseMap(maps, "title_" + position);
		int iscategory = StrUtil.parseMapInt(maps, "iscategory_" + position);
		final CommendBean bean = (CommendBean) StrUtil.parseMapObject(maps,
				"bean_" + position);
		final String cid = StrUtil.parseMap(maps, "cid_" + position);

		// The holder fields are shared across calls, so they are cleared to keep a holder from an
		// earlier row from being used.
		itemViewHolder = null;
		categoryViewHolder = null;

		if (converView == null) {
			// An iscategory value other than 0 or 1 inflates nothing and leaves both holders null.
			switch (iscategory) {
			case 0:
				converView = inflater.inflate(
						R.layout.main_tab_share_index_item, null);
				itemViewHolder = new ItemViewHolder();

				itemViewHolder.share_index_icon = (ImageView) converView.findViewById(R.id.share_index_icon);
				itemViewHolder.share_index_linear = (LinearLayout) converView.findViewById(R.id.share_index_linear);
				itemViewHolder.share_tab_index_item_title = (TextView) converView
						.findViewById(R.id.share_tab_index_item_title);
				itemViewHolder.share_tab_index_item_desciption = (TextView) converView
						.findViewById(R.id.share_tab_index_item_desciption);

				converView.setTag(itemViewHolder);
				break;
			case 1:
				converView = inflater.inflate(
						R.layout.main_tab_share_index_item_title, null);
				categoryViewHolder = new CategoryViewHolder();

				categoryViewHolder.share_index_category = (TextView) converView
						.findViewById(R.id.share_index_category);
				categoryViewHolder.share_index_category_more = (ImageView) converView
						.findViewById(R.id.share_index_category_more);
				converView.setTag(categoryViewHolder);

				break;
			}
		} else {
			// Reuse depends on the list recycling only views of the same type, which
			// getItemViewType guarantees, so the tag cast matches the layout.
			switch (iscategory) {
			case 0:
				itemViewHolder = (ItemViewHolder) converView.getTag();
				break;
			case 1:
				categoryViewHolder = (CategoryViewHolder) converView.getTag();
				break;
			}
		}
		switch (iscategory) {
		case 0:
			// Item rows need a non-null bean under "bean_" + position.
			itemViewHolder.share_tab_index_item_title.setText(StrUtil
					.dealXmlString(bean.getTile()));
			itemViewHolder.share_tab_index_item_desciption.setText(StrUtil
					.dealXmlString(bean.getDesciption()));
			// An empty icon path hides the image; otherwise the small variant of the path is
			// loaded asynchronously.
			if (!StrUtil.isEmpty(bean.getIcon())) {
				itemViewHolder.share_index_icon.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						StrUtil.displayUrl(StrUtil.changeToSamllPath(bean.getIcon())),
						itemViewHolder.share_index_icon, options);
			} else {
				itemViewHolder.share_index_icon.setVisibility(View.GONE);
			}

			// Both colours are set because a recycled row keeps whatever colour it last had.
			if (bean.getReaded() == 1) {
				itemViewHolder.share_tab_index_item_title.setTextColor(Color.GRAY);
			} else {
				itemViewHolder.share_tab_index_item_title.setTextColor(Color.BLACK);
			}

			// A new listener is set on every bind, so a recycled row always reacts for its current
			// position.
			itemViewHolder.share_index_linear
					.setOnClickListener(new OnClickListener() {

						private int tmpposition;

						@Override
						public void onClick(View v) {

							// The sibling list is rebuilt from the whole map at click time, in
							// position order.
							LinkedList<CommendBean> list = new LinkedList<CommendBean>();
							int size = maps.size() / 4;
							for (int i = 0; i < size; i++) {
								boolean category = StrUtil.parseMapBoolean(
										maps, "iscategory_" + i);
								String tmpcid = StrUtil.parseMap(maps,
										"cid_" + i);
								CommendBean tmp = (CommendBean) StrUtil
										.parseMapObject(maps, "bean_" + i);
								// Only item rows whose cid matches the clicked row's cid are kept,
								// so headers and other categories are excluded.
								if (!category && tmpcid.equals(cid)) {
									list.add(tmp);
								}
							}

							// The index of the clicked bean is found by server id. If there is no
							// match it stays 0, and with duplicates the last match wins; for
							// example, ids [7, 9, 12] with 9 clicked give 1.
							tmpposition = 0;
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getServerid().intValue() == bean
										.getServerid().intValue()) {
									tmpposition = i;
								}
							}

							Intent intent = new Intent();
							intent.setClass(context,
									ShareCommendDetailFragmentActivity.class);
							// The LinkedList goes into the intent as a Serializable extra.
							intent.putExtra("listbean", list);
							intent.putExtra("position", tmpposition);

							context.startActivity(intent);
						}
					});
			break;
		case 1:
			// Header rows show the title, with an icon chosen from their position.
			categoryViewHolder.share_index_category.setText(title);
			setDrawable(position, categoryViewHolder.share_index_category);
			categoryViewHolder.share_index_category_more
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("recommondTitle", title);
							// cid must be numeric text, because Integer.parseInt runs when the
							// icon is clicked.
							bundle.putInt("category",
									StrUtil.getCategoryPosition(Integer
											.parseInt(cid)));
							bundle.putInt("cid", Integer.parseInt(cid));
							Intent intent = new Intent(context,
									ShareDelicacyTabPagerActivity.class);
							intent.putExtra("from_share", bundle);
							context.startActivity(intent);
						}
					});
			break;
		}
		return converView;
	}

	/**
	 * These holders are valid only within one getView call.
	 */
	private CategoryViewHolder categoryViewHolder;
	private ItemViewHolder itemViewHolder;

	private class CategoryViewHolder {
		private TextView share_index_category;
		private ImageView share_index_category_more;
	}

	private class ItemViewHolder {
		private LinearLayout share_index_linear;
		private ImageView share_index_icon;
		private TextView share_tab_index_item_title;
		private TextView share_tab_index_item_desciption;
	}
}
