/*
 * Browses external storage as a flat list. showDir replaces both files and the adapter's labels
 * for one directory. The click handler either descends with showDir or returns the chosen file.
 * files and the adapter stay index-aligned, so a click position maps straight to a File. current
 * tracks the shown directory, and back climbs one level per press until it reaches root.
 */
package org.evtenix.main.communication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galvomex.R;

/**
 * 选择SD卡上的文件：点目录进入，点文件返回RESULT_OK和它的绝对路径(附加值filepath)；
 * 在根目录按返回则取消。
 */
public class FileListActivity extends Activity {

	private TextView back_btn;
	private TextView title;
	private ListView file_list;

	private File root;
	private File current;
	/**
	 * Kept in the same order as the adapter's labels, so row n is files.get(n).
	 */
	private List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_communication_filelist);
		back_btn = (TextView) findViewById(R.id.reg_back_btn_custom);
		title = (TextView) findViewById(R.id.title);
		file_list = (ListView) findViewById(R.id.file_list);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		file_list.setAdapter(adapter);

		file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent data = new Intent();
					data.putExtra("filepath", file.getAbsolutePath());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		root = Environment.getExternalStorageDirectory();
		showDir(root);
	}

	// 目录在前，文件在后，各自按名字排序
	private void showDir(File dir) {
		current = dir;
		title.setText(dir.getAbsolutePath());
		files.clear();
		adapter.clear();
		// listFiles returns null when the directory can't be read, which leaves an empty list.
		File[] list = dir.listFiles();
		if (list != null) {
			List<File> dirs = new ArrayList<File>();
			List<File> plain = new ArrayList<File>();
			// Sorting once before splitting keeps both groups in name order; for example, a, b.txt
			// (file) and c (dir) become dirs [a, c] and files [b.txt].
			Arrays.sort(list);
			for (File f : list) {
				if (f.isHidden()) {
					continue;
				}
				if (f.isDirectory()) {
					dirs.add(f);
				} else {
					plain.add(f);
				}
			}
			files.addAll(dirs);
			files.addAll(plain);
		}
		for (File f : files) {
			// The trailing slash only marks the label; the File kept in files is unchanged.
			adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		adapter.notifyDataSetChanged();
	}

	// 不在根目录时回到上一级，否则取消选择
	private void back() {
		// Climbing stops at root, and also at the filesystem top, where getParentFile is null.
		if (!current.equals(root) && current.getParentFile() != null) {
			showDir(current.getParentFile());
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so the system does not finish the activity on its
			// own.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
