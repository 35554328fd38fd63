/*
 * Lets the user browse directories from the external storage root and pick one. showFolder sets
 * current, puts its path in the title, rebuilds names (".." unless at root, then the sorted
 * visible subdirectories) and refreshes the adapter. Item clicks call showFolder with the parent
 * or the chosen child. The confirm button returns current as "filepath" with RESULT_OK. It reuses
 * the area layout, whose area_list serves as the folder list.
 */
package org.evtenix.main.self.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;

/**
 * 选择聊天文件的保存文件夹：从SD卡根目录逐级进入，“确定”返回当前文件夹（filepath）
 */
public class CommonSelectFolderActivity extends YSBaseActivity implements View.OnClickListener {

	private TextView back_btn, addfriend, title;
	private ListView folder_list;
	private File root, current;
	/**
	 * The adapter's backing list: it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	private String mPageName = CommonSelectFolderActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_area);
		back_btn = (TextView) findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) findViewById(R.id.addfriend_btn);
		title = (TextView) findViewById(R.id.title);
		folder_list = (ListView) findViewById(R.id.area_list);
		// The right title button is reused as the confirm button.
		addfriend.setText("确定");
		back_btn.setOnClickListener(this);
		addfriend.setOnClickListener(this);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		folder_list.setAdapter(adapter);
		folder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = names.get(position);
				// ".." 返回上一级
				showFolder("..".equals(name) ? current.getParentFile() : new File(current, name));
			}
		});
		root = Environment.getExternalStorageDirectory();
		showFolder(root);
	}

	private void showFolder(File folder) {
		current = folder;
		title.setText(folder.getAbsolutePath());
		names.clear();
		// Compared by path, so only the starting directory hides "..".
		if (!folder.equals(root)) {
			names.add("..");
		}
		// Null when the folder cannot be listed; the list then shows only "..".
		File[] files = folder.listFiles();
		if (files != null) {
			List<String> dirs = new ArrayList<String>();
			for (File file : files) {
				if (file.isDirectory() && !file.isHidden()) {
					dirs.add(file.getName());
				}
			}
			// Natural string order, which is case-sensitive: "Zeta" sorts before "alpha".
			Collections.sort(dirs);
			names.addAll(dirs);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addfriend_btn:
			Intent returnIntent = new Intent();
			// current is the last folder shown, which is root if the user never navigated.
			returnIntent.putExtra("filepath", current.getAbsolutePath());
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		case R.id.reg_back_btn_custom:
			// Finishes without setResult, so the caller receives RESULT_CANCELED and no path.
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
