/*
 * Shows a top-anchored dropdown dialog with a grid of publication types the user can toggle. When
 * the dialog is dismissed, it hands the whole list, with each entry's checked flag, to the
 * listenerPublicType callback. showByDropDown uses the caller's list when it has entries and
 * otherwise fills a default list through getPublicTypes. Entry 0 acts as a select-all toggle.
 * PTypeAdapter paints each cell from its bean's checked flag through a PTypeViewHolder, which
 * colors its text red when checked and gray when not.
 */
package org.evtenix.main.share.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.share.bean.PTypeBean;

public class CustomDialogSelectPublicType {
	private Context context;
	private AlertDialog dialog;
	private PTypeAdapter adapter;
	private List<PTypeBean> publicBeanTypes;

	@SuppressLint("NewApi")
	public CustomDialogSelectPublicType(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		this.context = context;
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		publicBeanTypes = new ArrayList<PTypeBean>();
	}

	/**
	 * The default list has six entries, all checked. The first, with value -1, is the select-all
	 * item that the click handler recognises by its position. The values are not contiguous: they
	 * jump from 3 to 6.
	 */
	public void getPublicTypes() {
		publicBeanTypes.clear();
		publicBeanTypes.add(new PTypeBean("全选", -1, true));
		publicBeanTypes.add(new PTypeBean("朋友分享", 0, true));
		publicBeanTypes.add(new PTypeBean("公开推荐", 1, true));
		publicBeanTypes.add(new PTypeBean("团购", 2, true));
		publicBeanTypes.add(new PTypeBean("信用卡", 3, true));
		publicBeanTypes.add(new PTypeBean("限时特价", 6, true));
	}

	@SuppressLint("NewApi")
	public void showByDropDown(List<PTypeBean> pTypes,
			final listenerPublicType listener) {
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		p.height = LayoutParams.WRAP_CONTENT;
		p.width = LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.TOP;
		window.setAttributes(p);
		window.setContentView(R.layout.main_tab_share_select_category_dialog);
		GridView share_select_category = (GridView) dialog
				.findViewById(R.id.share_select_category);
		View back_view = dialog.findViewById(R.id.back_view);
		back_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Hides a row of the category layout that this dialog does not use.
		dialog.findViewById(R.id.item_linear).setVisibility(View.GONE);

		if (pTypes != null && !pTypes.isEmpty()) {
			// The caller's list is adopted by reference, so toggles below change the caller's
			// beans directly and the dismiss callback returns that same object.
			publicBeanTypes = pTypes;
		} else {
			getPublicTypes();
		}

		adapter = new PTypeAdapter(context, publicBeanTypes);
		share_select_category.setAdapter(adapter);
		share_select_category
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tag is the PTypeViewHolder set in getView, so the tapped cell can be
						// repainted at once without refreshing the whole grid.
						PTypeViewHolder holder = (PTypeViewHolder) view.getTag();
						boolean check = publicBeanTypes.get(position).isChecked();
						// Tapping entry 0 sets every entry to the opposite of entry 0's current
						// state, then refreshes the grid.
						if (position == 0) {
							if (check) {
								for (int i = 0; i < publicBeanTypes.size(); i++) {
									publicBeanTypes.get(i).setChecked(false);
									holder.setChecked(false);
								}
								adapter.notifyDataSetChanged();
							} else {
								for (int i = 0; i < publicBeanTypes.size(); i++) {
									publicBeanTypes.get(i).setChecked(true);
									holder.setChecked(true);
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							// While select-all is checked, tapping another entry unchecks
							// everything else, entry 0 included; the tapped entry keeps its
							// current state. Example: all six checked, tap position 3, and only
							// position 3 stays checked.
							if (publicBeanTypes.get(0).isChecked()) {
								for (int i = 0; i < publicBeanTypes.size(); i++) {
									if (i != position) {
										publicBeanTypes.get(i).setChecked(false);
									}
								}
								adapter.notifyDataSetChanged();
							} else {
								// Otherwise only the tapped entry flips and its cell is repainted.
								// Entry 0 is not updated, so checking every other entry one by one
								// leaves select-all unchecked.
								publicBeanTypes.get(position).setChecked(!check);
								holder.setChecked(check ? false : true);
							}
						}
					}
				});
		// Registered on each show. It reports the list on every dismissal: back view, outside
		// touch or cancel.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.getCurrentPublicType(publicBeanTypes);
			}
		});
	}

	/**
	 * View holder stored as the cell's tag; setChecked keeps the text colour in step with the
	 * flag, and it is null-tolerant until category_item is assigned.
	 */
	private class PTypeViewHolder implements Checkable {
		public TextView category_item;
		private boolean mChecked = false;

		@Override
		public void setChecked(boolean checked) {
			mChecked = checked;
			if (category_item != null) {
				if (mChecked) {
					category_item.setTextColor(Color.RED);
				} else {
					category_item.setTextColor(Color.GRAY);
				}
			}
		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public void toggle() {
			setChecked(!mChecked);
		}
	}

	private class PTypeAdapter extends BaseAdapter {

		/**
		 * Same list object that the outer field pointed to when the adapter was built.
		 */
		private List<PTypeBean> publicBeanTypes;

		private Context context;

		public PTypeAdapter(Context context, List<PTypeBean> publicBeanTypes) {
			this.context = context;
			this.publicBeanTypes = publicBeanTypes;
		}

		@Override
		public int getCount() {
			return publicBeanTypes.size();
		}

		@Override
		public Object getItem(int arg0) {
			return publicBeanTypes.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		private LayoutInflater inflater;

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			PTypeViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new PTypeViewHolder();
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.main_tab_share_select_city_dialog_item, null);
				viewHolder.category_item = (TextView) convertView
						.findViewById(R.id.city_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PTypeViewHolder) convertView.getTag();
			}
			if (publicBeanTypes.get(arg0).isChecked()) {
				viewHolder.setChecked(true);
			} else {
				viewHolder.setChecked(false);
			}
			viewHolder.category_item.setText(publicBeanTypes.get(arg0).getName());
			return convertView;
		}
	}

	public interface listenerPublicType {
		public void getCurrentPublicType(List<PTypeBean> pTypes);
	}
}
