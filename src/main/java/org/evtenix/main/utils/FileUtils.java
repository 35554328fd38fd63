/*
 * Builds per-user directories for pictures, files, downloads and recordings under a ys folder on
 * external storage. When external storage is not mounted, it falls back to the app's internal
 * files folder, and it creates each directory on first request. One instance, made lazily with the
 * application context, serves the path getters. The static helpers create empty files, empty a
 * directory and format byte sizes.
 */
package org.evtenix.main.utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import android.content.Context;
import android.os.Environment;

import org.yx.common.lib.core.utils.BaseConstant;

/**
 * 文件目录：每个用户的目录在 SD 卡的 ys/用户名/ 下（无 SD 卡时在应用目录下）。
 */
public class FileUtils {

	/**
	 * Computed once when the class loads; getUserDir reads the storage path again on each call
	 * instead of using this field.
	 */
	public static String SDCARDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	private static FileUtils instance;

	private Context context;

	private FileUtils(Context context) {
		// Keeps the application context, so the process-wide instance does not hold on to the
		// Activity that first asked for it. Later getInstance calls ignore the context they pass.
		this.context = context.getApplicationContext();
	}

	public static synchronized FileUtils getInstance(Context context) {
		if (instance == null) {
			instance = new FileUtils(context);
		}
		return instance;
	}

	public String getpicture_root_path(String username) {
		return getUserDir(username, BaseConstant.PICTUREDIR);
	}

	public String getfile_root_path(String username) {
		return getUserDir(username, BaseConstant.FILEDIR);
	}

	public String getfile_download_path(String username) {
		return getUserDir(username, BaseConstant.DOWNLOADDIR);
	}

	public String getrecord_root_path(String username) {
		return getUserDir(username, BaseConstant.RECORDDIR);
	}

	/** 返回以 "/" 结尾的目录，不存在时创建 */
	private String getUserDir(String username, String dirName) {
		String root;
		// Checked on every call, so the root can move between external and internal storage while
		// the app runs.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ys/";
		} else {
			root = context.getFilesDir().getAbsolutePath() + "/ys/";
		}
		String path = root + username + dirName;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** 在目录中建一个空文件（已有则不动） */
	public static void createTmpPictureFile(String path, String name) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 删除目录下的所有文件和子目录 */
	public static void delAllFile(String path) {
		File dir = new File(path);
		String[] names = dir.list();
		if (names == null) {
			return;
		}
		for (String name : names) {
			File file = new File(dir, name);
			if (file.isDirectory()) {
				// Subdirectories are emptied first because File.delete removes only an empty
				// directory. The directory at path itself is kept.
				delAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/** 文件大小显示：B、KB、MB、GB */
	public static String convertFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Example: 1536 bytes gives 1.5, which "#.00" formats as "1.50KB"; 500 bytes stays
			// "500B".
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}
}
