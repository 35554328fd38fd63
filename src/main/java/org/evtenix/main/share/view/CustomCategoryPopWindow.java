/*
 * Shows up to three linked category lists in a full-screen popup anchored under a view, where a
 * pick in one level fills the next. The caller sets the level data and the three OnItemListener
 * callbacks, then calls showPupupWindow. The first call builds the popup, its views and the
 * level-1 adapter once, while every call attaches the click handlers again. Each click calls the
 * caller's listener first and only then reads the next level's data, so that listener can load the
 * level with setGroupData2 or setGroupData3 before it is shown. GroupAdapter highlights one
 * selected row per list.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.galvomex.R;
import org.evtenix.main.sql.dao.common.CategoryBean;

public class CustomCategoryPopWindow {
	/**
	 * Level data; groupData2 and groupData3 are checked when a row is clicked, so a null or empty
	 * list makes the previous level the last one.
	 */
	private  List<? extends BasePopItemBean> groupData1;
	private  List<? extends BasePopItemBean> groupData2;
	private  List<? extends BasePopItemBean> groupData3;

	private Context context;
	//列表适配器
	private GroupAdapter group1Adapter = null;
	private GroupAdapter group2Adapter = null;
	private GroupAdapter group3Adapter = null;

	private PopupWindow mPopupWindow = null;

	private ListView groupList1View = null;
	private ListView groupList2View = null;
	private ListView groupList3View = null;
	private View showPupWindow = null;

	/**
	 * All three must be set through setListListener before any row is clicked, because each click
	 * calls its listener directly.
	 */
	public OnItemListener listener1;
	public OnItemListener listener2;
	public OnItemListener listener3;

	public CustomCategoryPopWindow(Context context){
		this.context = context;
	}
	//初始化Popupwindow
	private void initPopuWindow(View view){
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);// 设置点击屏幕其它地方弹出框消失
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true); 
		view.setFocusableInTouchMode(true);
	}
	public boolean isShowing(){
		// False before the first show, when no popup exists yet.
		return mPopupWindow!=null&&mPopupWindow.isShowing();
	}
	//设置各级列表点击监听
	public void setListListener(OnItemListener listener1,OnItemListener listener2,OnItemListener listener3){
		this.listener1 = listener1;
		this.listener2 = listener2;
		this.listener3 = listener3;
	}

	public void setGroupData1(List<CategoryBean> groups){
		this.groupData1 = groups;
	}
	public void setGroupData2(List<CategoryBean> groups){
		this.groupData2 = groups;
	}
	public void setGroupData3(List<CategoryBean> groups){
		this.groupData3 = groups;
	}
	//显示分类弹出列表
	public void showPupupWindow(View v) {
		// Built only on the first show. Later calls reuse the views and the level-1 adapter, which
		// keeps the list it was given, so a new groupData1 set afterwards is not shown.
		if(mPopupWindow==null){
			showPupWindow = LayoutInflater.from(context).inflate(R.layout.bottom_layout, null);
			initPopuWindow(showPupWindow);
			groupList1View = (ListView)showPupWindow.findViewById(R.id.listView1);
			groupList2View = (ListView)showPupWindow.findViewById(R.id.listView2);
			groupList3View = (ListView)showPupWindow.findViewById(R.id.listView3);
			showPupWindow.findViewById(R.id.no_content).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			group1Adapter = new GroupAdapter(context,groupData1);
			groupList1View.setAdapter(group1Adapter);
		}
		// Reattached on each call; the handlers read the listener and data fields at click time,
		// not when attached.
		groupList1View.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The caller's listener runs before groupData2 is checked, so it can set the
				// level-2 data for this row. With no data the popup closes; otherwise a new
				// adapter replaces list 2 with its first row highlighted.
				listener1.onItemClick(parent, view, position, id);
				group1Adapter.setSelectedPosition(position);
				//是否存在二级
				if(groupData2==null||groupData2.size()==0){
					mPopupWindow.dismiss();
				}else{
					// When list 2 is hidden, list 1 is made visible and list 3 hidden, putting the
					// view back to its first two levels.
					if(groupList2View.getVisibility()==View.GONE){
						groupList1View.setVisibility(View.VISIBLE);
						groupList3View.setVisibility(View.GONE);
					}
					group2Adapter = new GroupAdapter(context,groupData2);
					groupList2View.setAdapter(group2Adapter);
				}
				group1Adapter.notifyDataSetChanged(); 
			}
		});
		groupList2View.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listener2.onItemClick(parent, view, position, id);
				group2Adapter.setSelectedPosition(position);
				group2Adapter.notifyDataSetChanged(); 
				//是否存在三级
				if(groupData3==null||groupData3.size()==0){
					// Without a third level, list 1 is restored before closing, so the next show
					// starts from levels 1 and 2.
					groupList3View.setVisibility(View.GONE);
					groupList1View.setVisibility(View.VISIBLE);
					mPopupWindow.dismiss();
				}else{
					// With level-3 data, list 3 takes list 1's place on screen next to list 2.
					groupList1View.setVisibility(View.GONE);
					groupList3View.setVisibility(View.VISIBLE);		
					group3Adapter = new GroupAdapter(context,groupData3);
					groupList3View.setAdapter(group3Adapter);
				}
			}
		});
		groupList3View.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listener3.onItemClick(parent, view, position, id);
				group3Adapter.setSelectedPosition(position);
				group3Adapter.notifyDataSetChanged(); 
				// Row 0 of level 3 brings list 1 back and keeps the popup open; any other row
				// closes it. For example, tapping row 2 calls listener3, highlights that row and
				// dismisses.
				if(position==0){
					groupList1View.setVisibility(View.VISIBLE);
					groupList3View.setVisibility(View.GONE);
				}else{
					mPopupWindow.dismiss();
				}
			}
		});
		// Anchored below v and shifted 5 pixels to the left.
		mPopupWindow.showAsDropDown(v,-5, 0);
	}
	public void dismiss(){
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
	}
	private class GroupAdapter extends BaseAdapter{
		private Context mContext;
		/**
		 * Selected row. It starts at 0, so the first row is highlighted before any click, and that
		 * holds for each freshly built level-2 or level-3 adapter too.
		 */
		private int mPosition = 0;
		private List<? extends BasePopItemBean> mGroupNameArr;

		public GroupAdapter(Context context,List<? extends BasePopItemBean> groupArr){
			mContext = context;
			mGroupNameArr = groupArr;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so both branches below must set the
			// colours; otherwise a reused row would keep its old highlight.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item_layout, null);
				holder.groupName = (TextView) convertView.findViewById(R.id.group_textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupName.setText(mGroupNameArr.get(position).getName());
			if (mPosition == position) {
				holder.groupName.setTextColor(Color.parseColor("#FF822E"));
				convertView.setBackgroundColor(Color.parseColor("#E5E5E5"));
			} else {
				holder.groupName.setTextColor(Color.parseColor("#575757"));
				convertView.setBackgroundColor(Color.parseColor("#F3F3F3"));
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return mGroupNameArr.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupNameArr.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		public void setSelectedPosition(int position) {
			mPosition = position;
		}

		private class ViewHolder {
			private TextView groupName;
		}
	}
	//监听list item callback
	public static interface OnItemListener{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
