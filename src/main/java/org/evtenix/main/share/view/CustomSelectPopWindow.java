/*
 * Anchors a dropdown list popup under a given view. The caller supplies the data with
 * setGroupData1, an optional width divisor with setWeightByWindow and an OnItemListener, then
 * calls showPupupWindow. The popup and its GroupAdapter are built on the first show and reused, so
 * data or width set after that do not reach the built popup. A row click notifies the listener,
 * records the row as selected and closes the popup; GroupAdapter highlights that row on later
 * shows.
 */
package org.evtenix.main.share.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainApplication;

public class CustomSelectPopWindow {
	private Activity context;
	private PopupWindow mPopupWindow = null;
	private ListView groupList1View = null;
	private GroupAdapter group1Adapter = null;
	private View showPupWindow = null;
	public OnItemListener listener1;
	private List<? extends BasePopItemBean> groupData1;
	/**
	 * Divisor of the screen width; 0 means wrap content. Example: a 1080 px screen with 3 gives a
	 * popup 360 px wide.
	 */
	private int wight = 0;

	public CustomSelectPopWindow(Activity context) {
		this.context = context;
	}

	private void initPopuWindow(View view) {
		if (wight != 0) {
			mPopupWindow = new PopupWindow(view, MainApplication
					.getInstance().getScreenWidth(context)
					/ wight, LayoutParams.WRAP_CONTENT);
		} else {
			mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		// The background drawable is set so outside touches can dismiss the popup on platform
		// versions that need one for that.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	public boolean isShowing(){
		if(mPopupWindow !=null && mPopupWindow.isShowing()){
			return true;
		}
		return false;
	}
	
	public void setListListener(OnItemListener listener1) {
		this.listener1 = listener1;
	}

	public void setGroupData1(
			List<? extends BasePopItemBean> groupData1) {
		this.groupData1 = groupData1;
	}

	public void setWeightByWindow(int wight) {
		this.wight = wight;
	}

	/**
	 * groupData1 must be set before the first call, because GroupAdapter reads its size without a
	 * null check.
	 */
	public void showPupupWindow(View view) {
		if (mPopupWindow == null) {
			showPupWindow = LayoutInflater.from(context).inflate(
					R.layout.main_tab_share_select_pop_view, null);
			initPopuWindow(showPupWindow);
			groupList1View = (ListView) showPupWindow
					.findViewById(R.id.main_tab_select_pop_list_view);
			group1Adapter = new GroupAdapter(context, groupData1);
			groupList1View.setAdapter(group1Adapter);
		}

		// Re-attached on each show. listener1 is read at click time, so a later setListListener
		// still takes effect, but it must be non-null by then.
		groupList1View.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The caller is notified first; then the selection is recorded, the popup
				// dismissed and the list redrawn, so the next show highlights the clicked row.
				listener1.onItemClick(parent, view, position, id);
				group1Adapter.setSelectedPosition(position);
				mPopupWindow.dismiss();
				group1Adapter.notifyDataSetChanged();
			}
		});
		mPopupWindow.showAsDropDown(view, 0, 5);
	}

	private class GroupAdapter extends BaseAdapter {
		private Context mContext;
		private List<? extends BasePopItemBean> mGroupNameArr;
		/**
		 * Starts at 0, so the first row appears selected before any click.
		 */
		private int mPosition = 0;

		public GroupAdapter(Context context,
				List<? extends BasePopItemBean> groupArr) {
			mContext = context;
			mGroupNameArr = groupArr;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.main_tab_share_select_pop_view_item, null);
				holder.groupName = (TextView) convertView
						.findViewById(R.id.group_textView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupName.setText(mGroupNameArr.get(position).getName());
			// Both branches set text and background colours, because a recycled row may still
			// carry the other state's colours.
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
			return position;
		}

		public void setSelectedPosition(int position) {
			mPosition = position;
		}

		private class ViewHolder {
			private TextView groupName;
		}
	}

	/**
	 * Does nothing if the popup was never built.
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	public interface OnItemListener {
		/**
		 * item点击事件
		 * 
		 * @param parent
		 *            the AdapterView where the click happened
		 * @param view
		 *            the view within the AdapterView that was clicked
		 * @param position
		 *            the position of the view in the adapter
		 * @param id
		 *            the row id of the item that was clicked
		 */
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}
}
