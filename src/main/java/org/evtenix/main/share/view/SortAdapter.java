/*
 * Shows a list of SortModel names and puts a letter header above the first row of each group of
 * equal first characters. Sections are keyed by the char code of a row's first sort letter.
 * getPositionForSection scans from the top for the first row with that code, so each group gets
 * one header only when the list is already sorted by letter.
 */
package org.evtenix.main.share.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;

/**
 * 按首字母分组的名字列表，每组第一行显示字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private LayoutInflater inflater;

	public SortAdapter(Context context, List<SortModel> list) {
		// The list is kept by reference, so edits made to it by the caller show after
		// notifyDataSetChanged.
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 换成新的列表并刷新，null为清空
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list == null ? new ArrayList<SortModel>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder;
		SortModel mContent = list.get(position);
		if (converView == null) {
			converView = inflater.inflate(R.layout.sort_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvLetter = (TextView) converView.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) converView.findViewById(R.id.title);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		// 该分类首字母第一次出现的位置显示字母
		int section = getSectionForPosition(position);
		// Section 0 means no letter, so such rows never get a header. Example: for rows with
		// letters A, A, B, rows 0 and 1 are in section 65 and getPositionForSection(65) is 0, so
		// only row 0 shows "A", and row 2 shows "B".
		if (section != 0 && position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getName());
		return converView;
	}

	/**
	 * 首字母的char值，没有首字母时为0
	 */
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		return letters == null || letters.length() == 0 ? 0 : letters.charAt(0);
	}

	/**
	 * 该首字母第一次出现的位置，没有时为-1
	 */
	public int getPositionForSection(int section) {
		// Linear scan from row 0, so each getView call costs time in proportion to the list
		// length.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private class ViewHolder {
		private TextView tvLetter, tvTitle;
	}
}
