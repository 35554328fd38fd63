package org.evtenix.main.share.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下拉选择列表: a popup list of choices. A tap reports the row's index through the listener and
 * closes the popup. The row given to showAsDropDown(View, int) is highlighted; an index outside
 * the list highlights nothing.
 */
public class CustomPopuWindow extends PopupWindow {
	private Context context;
	private List<String> items;
	private ListView listView;
	private ItemAdapter adapter;
	/** 高亮的行, -1 为没有 */
	private int selectedPosition = -1;
	private IlistenerListView listener;

	public CustomPopuWindow(Context context, String[] items) {
		this(context, Arrays.asList(items));
	}

	CustomPopuWindow(Context context, List<String> items) {
		super(context);
		this.context = context;
		this.items = new ArrayList<String>(items);
		listView = new ListView(context);
		listView.setBackgroundColor(Color.parseColor("#F3F3F3"));
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				if (listener != null) {
					listener.getPosition(position);
				}
				dismiss();
			}
		});
		setContentView(listView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A background is needed for outside touches and back to close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);
	}

	/**
	 * The popup takes the screen width divided by count, as wide as one of count equal columns
	 * (2 for the category and user lists, 3 for the province/city/district row). 1 or less
	 * keeps it as wide as its rows.
	 */
	public void setCount(int count) {
		if (count > 1) {
			setWidth(context.getResources().getDisplayMetrics().widthPixels / count);
		} else {
			setWidth(LayoutParams.WRAP_CONTENT);
		}
	}

	public void IlisternerListViewImp(IlistenerListView listener) {
		this.listener = listener;
	}

	/**
	 * Drops below the anchor with the given row highlighted.
	 */
	public void showAsDropDown(View anchor, int selectedPosition) {
		this.selectedPosition = selectedPosition;
		adapter.notifyDataSetChanged();
		if (selectedPosition >= 0 && selectedPosition < items.size()) {
			listView.setSelection(selectedPosition);
		}
		showAsDropDown(anchor);
	}

	/**
	 * Shows at a place in the parent's window. position is the row of the caller's list that the
	 * menu acts on (the chat long-press menus), not one of the menu's rows, so nothing is
	 * highlighted.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, int position) {
		this.selectedPosition = -1;
		adapter.notifyDataSetChanged();
		showAtLocation(parent, gravity, x, y);
	}

	private int dp(int value) {
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(context);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setMinWidth(dp(100));
				textView.setPadding(dp(15), dp(10), dp(15), dp(10));
			}
			textView.setText(items.get(position));
			// The highlighted row has the orange text on darker grey, as in the other pop lists.
			if (position == selectedPosition) {
				textView.setTextColor(Color.parseColor("#FF822E"));
				textView.setBackgroundColor(Color.parseColor("#E5E5E5"));
			} else {
				textView.setTextColor(Color.parseColor("#575757"));
				textView.setBackgroundColor(Color.parseColor("#F3F3F3"));
			}
			return textView;
		}
	}

	public interface IlistenerListView {
		/**
		 * @param position 点击的行
		 */
		public void getPosition(int position);
	}
}
