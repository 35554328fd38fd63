/*
 * Shows a full-screen search dialog over a list of names and reports the name the user taps. The
 * constructor converts the caller's list into new SortModel entries that carry a pinyin initial,
 * and it builds the adapter over that copy. showDialog inflates the layout and wires three
 * listeners: cancel, item tap and text change. Each edit filters the copy by substring or pinyin
 * prefix, sorts it with PinyinComparator and pushes the result to the adapter. addSearchName must
 * be called before any result is tapped, because the item handler calls isearchName directly.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.galvomex.R;
import org.evtenix.main.sql.dao.core.CustomConfigBean;

/**
 * One AlertDialog is created in the constructor and reused, while showDialog inflates a new view
 * and attaches new listeners on each call.
 */
@SuppressLint("DefaultLocale") public class CustomSearchView {
	private LayoutInflater layoutInflater;
	private View view;
	private AlertDialog mAlertDialog;
	private TextView cancle_txt;
	private EditText search_txt;
	private ListView search_ret;
	/**
	 * Holds the converted copy built by filledData, not the caller's list, and every filter pass
	 * reads from it.
	 */
	private List<SortModel> SourceDateList;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;
	private Context context;
	public interface ISearchResult
	{
		public void dialogdismiss(List<CustomConfigBean> customconfigbean_list);
	}
	public interface ISearchName
	{
		public void searchName(String name);
	}
	public ISearchName isearchName;
	public CustomSearchView(Context context,List<SortModel> SourceDateList)
	{
		this.context=context;
		this.layoutInflater=LayoutInflater.from(this.context);
		this.characterParser = CharacterParser.getInstance();
		this.pinyinComparator = new PinyinComparator();
		this.mAlertDialog=new AlertDialog.Builder(this.context).create();
		// The conversion runs before the adapter is built, so the adapter starts on the converted
		// entries.
		this.SourceDateList=filledData(SourceDateList, characterParser);
		this.adapter = new SortAdapter(this.context,this.SourceDateList);
	}
	public void addSearchName(ISearchName isearchname)
	{
		this.isearchName=isearchname;
	}
	public void showDialog()
	{
		view=layoutInflater.inflate(R.layout.custom_searchview_dialog, null);
		cancle_txt=(TextView) view.findViewById(R.id.cancle_txt);
		search_txt=(EditText) view.findViewById(R.id.search_txt);
		search_ret=(ListView) view.findViewById(R.id.search_ret);

		cancle_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		search_ret.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes the adapter's current contents, which are the last filter
				// result, not SourceDateList.
				isearchName.searchName(adapter.getItem(position).getName());
			}
		});
		search_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				//根据输入框输入值的改变来过滤搜索
				List<SortModel> filterDateList = filterData(s.toString(),SourceDateList,characterParser,pinyinComparator);

				//根据a-z进行排序源数据
				Collections.sort(filterDateList, pinyinComparator);
				// Whitespace-only input still passes through filterData, but it clears the results
				// instead of showing them. The adapter is attached to the ListView only on the
				// first non-blank input.
				if(!s.toString().trim().equals(""))
				{
					search_ret.setAdapter(adapter);
					adapter.updateListView(filterDateList);
				}
				else
				{
					adapter.updateListView(null);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//对话窗口显示
		mAlertDialog.show();
		// The size, gravity and content are set after show(), on the live window. Clearing
		// FLAG_ALT_FOCUSABLE_IM lets the EditText open the soft keyboard inside the AlertDialog.
		mAlertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mAlertDialog.getWindow().setGravity(Gravity.TOP);
		mAlertDialog.getWindow().setContentView(view);
		mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}	
	/**
	 * Each output entry gets only the name and, when the first pinyin character is an ASCII
	 * letter, its upper-case form as the sort letter. For example, pinyin "zhang" gives "Z", while
	 * a digit-initial name gets no sort letter. substring(0, 1) needs getSelling to return at
	 * least one character.
	 */
	private List<SortModel> filledData(List<SortModel> date,CharacterParser characterParser) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getName());
			String pinyin = characterParser.getSelling(date.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault()); // 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	/**
	 * 根据输入框中的值来过滤数据
	 * @param filterStr
	 */
	private List<SortModel> filterData(String filterStr,List<SortModel> SourceDateList, CharacterParser characterParser, PinyinComparator pinyinComparator) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		// An empty filter returns the source list object itself rather than a new list.
		if (TextUtils.isEmpty(filterStr)) 
		{
			mSortList = SourceDateList;
		} 
		else 
		{
			mSortList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A name matches if it contains the filter anywhere or if its pinyin starts with
				// it. Both tests use the filter exactly as typed, with no case change. For
				// example, "zh" matches a name whose pinyin is "zhangsan".
				if (name.indexOf(filterStr.toString()) != -1  || characterParser.getSelling(name).startsWith(filterStr.toString())) 
				{
					mSortList.add(sortModel);
				}
			}
		}
		return mSortList;
	}
}
