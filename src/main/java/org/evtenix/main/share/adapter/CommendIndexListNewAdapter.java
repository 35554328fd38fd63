/*
 * Builds a mixed list from HotCategoryBean entries: header rows (iscategory 1) and item rows
 * (iscategory 0) whose getCommend() string holds a JSON object parsed into a CommendBean.
 * getItemViewType returns that flag, so the ListView recycles a row only into a row of the same
 * layout and getView can choose the holder type from the flag alone. Tapping an item row gathers
 * every item sharing its cid, finds the tapped one by server id and hands the group and index to
 * IntentUtils.goWebViewIntent. Tapping a header's more icon opens ShareDelicacyAllActivity for
 * that cid.
 */
package org.evtenix.main.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.share.ShareDelicacyAllActivity;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.sql.dao.common.HotCategoryBean;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.yx.common.lib.core.utils.StrUtil;

public class CommendIndexListNewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HotCategoryBean> list; // 数据实体列表
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CommendIndexListNewAdapter(Context context, List<HotCategoryBean> results) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = results;
		this.imageLoader = ImageLoader.getInstance();
		this.options = ImageLoaderFactory.getInstance(5, R.drawable.commend_default);
	}

	@Override
	public int getViewTypeCount(){
		// Two layouts exist, item and header; ListView requires every value from getItemViewType
		// to be below this count, so the iscategory flag must stay 0 or 1.
		return 2;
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
	public int getItemViewType(int position) {
		// The iscategory flag doubles as the view type: 0 for an item row, 1 for a header row.
		return list.get(position).getIscategory();
	}

	/**
	 * These holders are overwritten on each getView call and reset to null at its start, so they
	 * carry nothing from one call to the next.
	 */
	private ItemViewHolder itemViewHolder;
	private CategoryViewHolder categoryViewHolder;

	/**
	 * Chooses the header's left icon from position / 3: positions 0-2 give category1, 3-5
	 * category2, 6-8 category3, and position 9 or later keeps the initial category1; e.g. position
	 * 4 gives 4 / 3 = 1, so category2. Bounds are set to the minimum size because
	 * setCompoundDrawables draws only drawables that already have bounds.
	 */
	private void setDrawable(int position, TextView textView){
		int drawable = R.drawable.share_index_category1;
		if (position / 3 ==1){
			drawable =R.drawable.share_index_category2;
		}
		else if (position / 3 ==2){
			drawable = R.drawable.share_index_category3;
		}
		else if (position / 3 ==0){
			drawable = R.drawable.share_index_category1;
		}
		Drawable leftdDrawable = context.getApplicationContext().getResources().getDrawable(drawable);
		leftdDrawable.setBounds(0, 0, leftdDrawable.getMinimumWidth(),leftdDrawable.getMinimumHeight());
		textView.setCompoundDrawables(leftdDrawable, null, null, null);
	}
	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		// title and cid are final so the click listeners created below can capture them.
		final String title = list.get(position).getTitle();
		int iscategory = list.get(position).getIscategory();
		CommendBean bean = null;
		// Only item rows parse their JSON; on a JSONException the stack trace is printed and bean
		// stays null.
		if (iscategory == 0){
			try {
				bean = new CommendBean(new JSONObject(list.get(position).getCommend()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		final String cid = list.get(position).getCid();
		itemViewHolder = null;
		categoryViewHolder = null;
		// The layout is chosen by the flag; a recycled view always carries the matching holder
		// type because its view type equals this row's flag.
		if (converView == null) {
			switch (iscategory){
				case 0:
					converView = inflater.inflate(R.layout.main_tab_share_index_item, null);
					itemViewHolder = new ItemViewHolder();
					itemViewHolder.share_index_icon = (ImageView) converView
							.findViewById(R.id.share_index_icon);
					itemViewHolder.share_index_linear = (LinearLayout) converView
							.findViewById(R.id.share_index_linear);
					itemViewHolder.share_tab_index_item_title = (TextView) converView
							.findViewById(R.id.share_tab_index_item_title);
					itemViewHolder.share_tab_index_item_desciption = (TextView) converView
							.findViewById(R.id.share_tab_index_item_desciption);
					converView.setTag(itemViewHolder);
					break;
				case 1:
					converView = inflater.inflate(R.layout.main_tab_share_index_item_title, null);
					categoryViewHolder = new CategoryViewHolder();
					categoryViewHolder.share_index_category = (TextView) converView
							.findViewById(R.id.share_index_category);
					categoryViewHolder.share_index_category_more = (ImageView) converView
							.findViewById(R.id.share_index_category_more);
					converView.setTag(categoryViewHolder);
					break;
			}
		}  else{
			switch (iscategory){
				case 0:
					itemViewHolder = (ItemViewHolder) converView.getTag();
					break;
				case 1:
					categoryViewHolder = (CategoryViewHolder)converView.getTag();
					break;
			}
		}

		switch (iscategory){
			case 0:
				// Title and description pass through StrUtil.dealXmlString before they are shown.
				itemViewHolder.share_tab_index_item_title.setText(StrUtil.dealXmlString(bean.getTile()));
				itemViewHolder.share_tab_index_item_desciption.setText(StrUtil.dealXmlString(bean.getDesciption()));
				// With an empty icon path the image view is hidden, so a recycled row does not
				// keep showing a previous row's picture.
				if (!StrUtil.isEmpty(bean.getIcon())) {
					itemViewHolder.share_index_icon
							.setVisibility(View.VISIBLE);
					String url = StrUtil.changeToSamllPath(bean.getIcon());
					url = StrUtil.displayUrl(url);
					imageLoader.displayImage(url, itemViewHolder.share_index_icon, options);
				} else
					itemViewHolder.share_index_icon.setVisibility(View.GONE);


				// Both branches set a colour because a recycled row keeps whatever colour it had
				// before: read items are gray, others black.
				if (bean.getReaded()==1) {
					itemViewHolder.share_tab_index_item_title.setTextColor(Color.GRAY);
				} else {
					itemViewHolder.share_tab_index_item_title.setTextColor(Color.BLACK);
				}

				itemViewHolder.share_index_linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The server id is parsed again from this row's JSON at click time; it
						// stays 0 if parsing fails.
						int serverid = 0;
						try {
							serverid = new CommendBean(new JSONObject(list.get(position).getCommend())).getServerid();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						//过滤相同cid的元素
						int tmpposition=0;
						int size = list.size();
						LinkedList<CommendBean> tmpList = new LinkedList<CommendBean>();
						// Keeps, in list order, each item row with the same cid whose commend
						// string is non-empty; each kept entry is parsed into its own CommendBean.
						for (int i=0;i<size;i++){
							int category = list.get(i).getIscategory();
							String tmpcid = list.get(i).getCid();
							try {
								if (list.get(i).getCommend().length()!=0) {
									CommendBean tmpBean = new CommendBean(new JSONObject(list.get(i).getCommend()));
									if (category == 0 && tmpcid.equals(cid)){
										tmpList.add(tmpBean);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// tmpposition ends as the last index whose server id matches, or 0 if none
						// does; e.g. server ids [7, 9, 12] with a tapped id of 9 give index 1.
						for (int i=0;i<tmpList.size();i++){
							if (tmpList.get(i).getServerid()==serverid){
								tmpposition = i;
							}
						}
						IntentUtils.goWebViewIntent(context,	tmpList,tmpposition);

					}
				});
				break;
			case 1:
				categoryViewHolder.share_index_category.setText(title);
				setDrawable(position, categoryViewHolder.share_index_category);
				// cid is converted with Integer.parseInt, which throws NumberFormatException for a
				// non-numeric value; the title, the category position from StrUtil, the cid and
				// canSkip true go in a Bundle under "from_share".
				categoryViewHolder.share_index_category_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("recommondTitle", title);
						bundle.putInt("category",
								StrUtil.getCategoryPosition(Integer.parseInt(cid)));
						bundle.putInt("cid", Integer.parseInt(cid));
						bundle.putBoolean("canSkip", true);
						Intent intent = new Intent(context,
								ShareDelicacyAllActivity.class);
						intent.putExtra("from_share", bundle);
						context.startActivity(intent);
					}
				});
				break;
		}
		return converView;
	}

	private class ItemViewHolder {
		private TextView share_tab_index_item_title, share_tab_index_item_desciption;
		private ImageView share_index_icon;
		private LinearLayout share_index_linear;
	}
	private class CategoryViewHolder {
		private TextView share_index_category;
		private ImageView share_index_category_more;
	}
}
