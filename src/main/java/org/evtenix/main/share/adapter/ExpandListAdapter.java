/*
 * Feeds an expandable list whose group rows come from string maps and whose child rows each wrap
 * one CommendBean stored under the key "C_TEXT". The list widget calls getGroupView and
 * getChildView to bind rows, and each row reuses the holder kept in its tag. The checked state of
 * each child's checkbox lives in checkedChildren, keyed by the child map itself, so it survives
 * row recycling. Each bind detaches the old listener before restoring that state. Both data lists
 * are kept by reference from the constructor, so later changes by the caller show only after the
 * adapter is notified.
 */
package org.evtenix.main.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.yx.common.lib.core.utils.StrUtil;

public class ExpandListAdapter extends BaseExpandableListAdapter {
	/**
	 * The outer index is the group position; each map supplies the group title, count text and
	 * notify-icon flag under the three keys below.
	 */
	private List<Map<String, String>> groupData=new ArrayList<Map<String,String>>();
	/**
	 * Indexed as [group][child]; each child map holds its bean under "C_TEXT", and any non-null
	 * value under "C_SHOW_ICON" shows the child's notify icon.
	 */
	private List<List<Map<String, CommendBean>>> childData=new ArrayList<List<Map<String,CommendBean>>>();
	/**
	 * Acts as a set of checked child maps: only keys matter and the value stored is always TRUE.
	 * IdentityHashMap compares keys with ==, so two children with equal contents are tracked
	 * separately, and later edits to a map's contents don't break the lookup.
	 */
	private final Map<Map<String, CommendBean>, Boolean> checkedChildren=new IdentityHashMap<Map<String, CommendBean>, Boolean>();
	private LayoutInflater inflater;
	private final static String G_TEXT="G_TEXT";
	private final static String G_COUNT_TEXT="G_COUNT_TEXT";
	private final static String G_ISSHOW="SHOW_ICON";
     /**
      * The given lists replace the empty defaults and are not copied; the inflater is fetched once
      * here for every row.
      */
     public ExpandListAdapter(Context ctx,List<Map<String,String>> groupData,List<List<Map<String, CommendBean>>> childData) {
    	inflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.groupData=groupData;
    	this.childData=childData;
    }
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup viewHolderGroup=null;
		// A fresh row is inflated and its views are cached in a holder set as the tag; a recycled
		// row hands back that holder, so findViewById runs once per row view.
		if (convertView==null) {
			viewHolderGroup=new ViewHolderGroup();
			convertView=inflater.inflate(R.layout.main_tab_share_self_sharelist_recommend_expandlist_groupitem, null);
			viewHolderGroup.listnotify_image= (ImageView) convertView.findViewById(R.id.listnotify_image);
			viewHolderGroup.imageView=(ImageView) convertView.findViewById(R.id.group_image);
			viewHolderGroup.count_text=(TextView)convertView.findViewById(R.id.count_text);
			viewHolderGroup.textView=(TextView)convertView.findViewById(R.id.group_text);
			convertView.setTag(viewHolderGroup);
		}else {
			viewHolderGroup=(ViewHolderGroup) convertView.getTag();
		}
		// With an empty group list the row is returned unbound instead of indexing into the list.
		if (groupData.size()!=0) {
			viewHolderGroup.textView.setText(groupData.get(groupPosition).get(G_TEXT));
			viewHolderGroup.count_text.setText(groupData.get(groupPosition).get(G_COUNT_TEXT));
			// parseBoolean yields false for a missing or non-"true" value, which hides the icon.
			boolean isShow=Boolean.parseBoolean(groupData.get(groupPosition).get(G_ISSHOW));
			if (isShow) {
				viewHolderGroup.listnotify_image.setVisibility(View.VISIBLE);
			}else {
				viewHolderGroup.listnotify_image.setVisibility(View.GONE);
			}
			// Both branches set the arrow so a recycled row never keeps the previous group's
			// arrow.
			if (isExpanded) {
				viewHolderGroup.imageView.setBackgroundResource(R.drawable.pay_dital_bill_guid_up_pressed);
			}else {
				viewHolderGroup.imageView.setBackgroundResource(R.drawable.pay_dital_bill_guid_down_pressed);
			}
			
		}
		return convertView;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.main_tab_share_self_sharelist_recommend_expandlist_childitem, null);
			holder=new ViewHolder();
			holder.child_text=(TextView) convertView.findViewById(R.id.child_text);
			holder.child_image=(CheckBox) convertView.findViewById(R.id.child_image);
			holder.content_text=(TextView) convertView.findViewById(R.id.content_text);
			holder.linear_ll=(LinearLayout) convertView.findViewById(R.id.linear_ll);
			holder.divider=convertView.findViewById(R.id.divider);
			holder.item_notify_image=(ImageView) convertView.findViewById(R.id.item_notify_image);
			//获取组件
			holder.share_tab_friend_item_ucount=(ImageView)convertView.findViewById(R.id.share_tab_friend_item_ucount);
			holder.share_tab_friend_item_ucount_show=(TextView)convertView.findViewById(R.id.share_tab_friend_item_ucount_show);
			holder.share_tab_friend_item_likecount_show=(TextView)convertView.findViewById(R.id.share_tab_friend_item_likecount_show);
		
			holder.share_tab_friend_item_unlikecount_show=(TextView)convertView.findViewById(R.id.share_tab_friend_item_unlikecount_show);
			
			holder.share_tab_friend_item_recommendcount_show=(TextView)convertView.findViewById(R.id.share_tab_friend_item_recommendcount_show);
			
			//评论
			holder.share_tab_friend_item_commentcount_show=(TextView)convertView.findViewById(R.id.share_tab_friend_item_commentcount_show);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
			final ViewHolder viewHolder=holder;
			// Every visual property is set on both branches because the row may be recycled from a
			// different child.
			if (childData.get(groupPosition).get(childPosition).get("C_SHOW_ICON")!=null) {
				viewHolder.item_notify_image.setVisibility(View.VISIBLE);
			}else {
				viewHolder.item_notify_image.setVisibility(View.GONE);
			}
			
			// A bean whose publicstatus is "3" gets a bracketed tag before its title and shows the
			// divider instead of the linear_ll block; any other status shows the block and hides
			// the divider. Titles and descriptions pass through StrUtil.dealXmlString first.
			if (childData.get(groupPosition).get(childPosition).get("C_TEXT").getPublicstatus().equals("3")) {
				viewHolder.child_text.setText("【公开】"+StrUtil.dealXmlString(childData.get(groupPosition).get(childPosition).get("C_TEXT").getTile()));
				viewHolder.linear_ll.setVisibility(View.GONE);
				viewHolder.divider.setVisibility(View.VISIBLE);
			}else {
				viewHolder.child_text.setText(StrUtil.dealXmlString(childData.get(groupPosition).get(childPosition).get("C_TEXT").getTile()));
				viewHolder.linear_ll.setVisibility(View.VISIBLE);
				viewHolder.divider.setVisibility(View.GONE);
			}
			
			String description=StrUtil.dealXmlString(childData.get(groupPosition).get(childPosition).get("C_TEXT").getDesciption());
			viewHolder.content_text.setText(description);
			// Concatenating with "" turns each count into a String before it is shown.
			viewHolder.share_tab_friend_item_ucount_show.setText(""+childData.get(groupPosition).get(childPosition).get("C_TEXT").getUsecount());
			viewHolder.share_tab_friend_item_likecount_show.setText(""+childData.get(groupPosition).get(childPosition).get("C_TEXT").getLikecount());
			viewHolder.share_tab_friend_item_unlikecount_show.setText(""+childData.get(groupPosition).get(childPosition).get("C_TEXT").getUnlikecount());
			viewHolder.share_tab_friend_item_recommendcount_show.setText(""+childData.get(groupPosition).get(childPosition).get("C_TEXT").getRecommendcount());
			viewHolder.share_tab_friend_item_commentcount_show.setText(""+childData.get(groupPosition).get(childPosition).get("C_TEXT").getCommentcount());
			viewHolder.child_image.setFocusable(false);
			viewHolder.child_image.setClickable(true);
			// The checkbox carries its child map as its tag, so code holding only the checkbox can
			// reach that child.
			viewHolder.child_image.setTag(childData.get(groupPosition).get(childPosition));
			
			// The use-count icon and text show only when both cooperid and preferid are non-zero;
			// for example, cooperid 5 with preferid 0 hides both.
			if (childData.get(groupPosition).get(childPosition).get("C_TEXT").getCooperid()!=0&&childData.get(groupPosition).get(childPosition).get("C_TEXT").getPreferid()!=0) {
				viewHolder.share_tab_friend_item_ucount_show.setText(""+childData.get(groupPosition).get(childPosition).get("C_TEXT").getUsecount());
				viewHolder.share_tab_friend_item_ucount.setVisibility(View.VISIBLE);
				viewHolder.share_tab_friend_item_ucount_show.setVisibility(View.VISIBLE);
			}else {
				viewHolder.share_tab_friend_item_ucount.setVisibility(View.GONE);
				viewHolder.share_tab_friend_item_ucount_show.setVisibility(View.GONE);
			}
			
			
			final Map<String, CommendBean> child=childData.get(groupPosition).get(childPosition);
			// The listener is cleared before setChecked; otherwise restoring a recycled row's
			// state would fire the previous child's listener and add or remove the wrong map in
			// checkedChildren.
			viewHolder.child_image.setOnCheckedChangeListener(null);
			boolean checked=checkedChildren.containsKey(child);
			viewHolder.child_image.setChecked(checked);
			if (checked) {
				viewHolder.child_image.setBackgroundResource(R.drawable.pay_dital_bill_guid_up_pressed);
			}else {
				viewHolder.child_image.setBackgroundResource(R.drawable.pay_dital_bill_guid_down_pressed);
			}
			// This listener closes over the current child and holder, so a toggle updates
			// checkedChildren for the child now shown and swaps the background to match.
			viewHolder.child_image.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean ischeck) {
					if (ischeck) {
						checkedChildren.put(child, Boolean.TRUE);
						viewHolder.child_image.setBackgroundResource(R.drawable.pay_dital_bill_guid_up_pressed);
					}else {
						checkedChildren.remove(child);
						viewHolder.child_image.setBackgroundResource(R.drawable.pay_dital_bill_guid_down_pressed);
					}
				}
			});
			
		return convertView;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child position is used, so children at the same index in different groups share
		// an id.
		return childPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childData needs one inner list per entry in groupData, because the group count comes
		// from groupData while children are read from childData.
		return childData.get(groupPosition).size();
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Cached views of one group row, stored in that row's tag.
	 */
	private class ViewHolderGroup{
		private ImageView imageView;
		private TextView textView;
		private TextView count_text;
		private ImageView listnotify_image;
	}
	/**
	 * Cached views of one child row; child_image is the checkbox whose background mirrors its
	 * checked state.
	 */
	private class ViewHolder{
		private CheckBox child_image;
		private TextView child_text;
		private TextView content_text;
		private LinearLayout linear_ll;
		private View divider;
		private ImageView item_notify_image;
		
		private ImageView share_tab_friend_item_ucount;
		private TextView share_tab_friend_item_ucount_show;
		
		private TextView share_tab_friend_item_likecount_show;
		private TextView share_tab_friend_item_unlikecount_show;
		
		private TextView share_tab_friend_item_recommendcount_show;
		
		private TextView share_tab_friend_item_commentcount_show;
	}
	
	
}
