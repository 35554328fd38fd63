/*
 * Full-screen search dialog over a fixed list of names. The constructor copies the given SortModel
 * list into SourceDateList, with an uppercase first letter taken from CharacterParser.getSelling,
 * and showDialog inflates the view, wires the handlers and shows it. Each text change filters by a
 * substring of the name or a prefix of its getSelling result, sorts with PinyinComparator and
 * pushes the result into the SortAdapter; blank input passes null. Tapping a result hands its name
 * to the ISearchName callback without closing the dialog, while the cancel text closes it.
 */
package org.evtenix.main.share.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.galvomex.R;
import org.evtenix.main.sql.dao.core.CustomConfigBean;
import org.yx.common.lib.core.utils.KeyBoardUtils;

@SuppressLint("DefaultLocale")
public class CustomSearchDialog {
	private TextView cancle_txt;
	private Context context;
	private EditText search_txt;
	private ListView search_ret;
	private SortAdapter adapter;
	private List<SortModel> SourceDateList;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private AlertDialog mAlertDialog;
	private View view;
	private LayoutInflater layoutInflater;
	/**
	 * Must be set through addSearchName before the user taps a result, because the item click
	 * calls it without a null check.
	 */
	public ISearchName isearchName;

	public interface ISearchName {
		void searchName(String name);
	}

	public interface ISearchResult {
		void dialogdismiss(List<CustomConfigBean> rets);
	}

	public void addSearchName(ISearchName isearchName) {
		this.isearchName = isearchName;
	}

	public CustomSearchDialog(Context context, List<SortModel> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mAlertDialog = new AlertDialog.Builder(context).create();

		SourceDateList = filledData(list, characterParser);
		adapter = new SortAdapter(context, SourceDateList);
	}

	/**
	 * Inflates a fresh view on each call, so the handlers bind to new widgets, while the adapter
	 * and source list persist across calls.
	 */
	public void showDialog() {
		view = layoutInflater.inflate(R.layout.custom_searchview_dialog, null);
		cancle_txt = (TextView) view.findViewById(R.id.cancle_txt);
		search_txt = (EditText) view.findViewById(R.id.search_txt);
		search_ret = (ListView) view.findViewById(R.id.search_ret);

		cancle_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				KeyBoardUtils.hidden(context, search_txt);
			}
		});

		search_ret.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isearchName.searchName(adapter.getItem(position).getName());
				KeyBoardUtils.hidden(context, search_txt);
			}

		});

		search_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				List<SortModel> filterDateList = filterData(s.toString(),
						SourceDateList, characterParser);
				Collections.sort(filterDateList, pinyinComparator);
				// The adapter is attached to the list only once the text is non-blank;
				// whitespace-only input clears the results through updateListView(null), even
				// though filtering and sorting have already run.
				if (!s.toString().trim().equals("")) {
					search_ret.setAdapter(adapter);
					adapter.updateListView(filterDateList);
				} else {
					adapter.updateListView(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mAlertDialog.show();
		mAlertDialog.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mAlertDialog.getWindow().setGravity(Gravity.TOP);
		mAlertDialog.getWindow().setContentView(view);
		// Clearing this flag lets the EditText bring up the soft keyboard in the dialog window.
		mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * Copies only the name and a sort letter. Example: getSelling returning "beijing" gives "B".
	 * An empty result or a first character outside A-Z leaves the sort letter unset.
	 */
	private List<SortModel> filledData(List<SortModel> date,
			CharacterParser characterParser) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getName());
			// 汉字转换成拼音
			String str = characterParser.getSelling(date.get(i).getName());
			str = str.length() > 0 ? str.substring(0, 1).toUpperCase(Locale.getDefault()) : "";
			// 正则表达式，判断首字母是否是英文字母
			if (str.matches("[A-Z]")) {
				sortModel.setSortLetters(str.toUpperCase(Locale.getDefault()));
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private List<SortModel> filterData(String filterStr,
			List<SortModel> SourceDateList, CharacterParser characterParser) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty filter returns the source list itself, so the later sort reorders
		// SourceDateList in place. Matching is case-sensitive: the name contains the filter, or
		// its getSelling result starts with it.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		return filterDateList;
	}
}
