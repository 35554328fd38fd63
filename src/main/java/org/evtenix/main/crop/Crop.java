/*
 * Builds and launches image intents and reads back their results. A Crop instance gathers the
 * source, output and aspect extras in one Intent, and start then sends it to CropImageActivity
 * under REQUEST_CROP. The static pickImage and takeImage open system pickers. getOutput and
 * getError read what CropImageActivity put in its result.
 */
package org.evtenix.main.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 图片裁剪（android-crop 0.9.x 的用法），另加拍照 takeImage。
 * 调用方在 onActivityResult 里按请求码处理：裁剪 6709，拍照 7550，相册 9162；裁剪出错时 resultCode 为 404。
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int REQUEST_PICK = 9162;
	public static final int REQUEST_CAMERA = 7550;
	public static final int RESULT_ERROR = 404;

	/**
	 * These extra keys are package-private and shared with CropImageActivity, which reads the
	 * aspect extras and writes the error extra.
	 */
	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_ERROR = "error";

	/**
	 * Every builder call changes this one Intent, so calling output or withAspect twice keeps only
	 * the last value.
	 */
	private Intent cropIntent;

	/**
	 * @param source 要裁剪的图片
	 */
	public Crop(Uri source) {
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	/**
	 * 裁剪结果写到这个地址
	 */
	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/**
	 * 裁剪框的宽高比
	 */
	public Crop withAspect(int x, int y) {
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	/**
	 * 打开裁剪界面，结果以 REQUEST_CROP 回到 activity
	 */
	public void start(Activity activity) {
		activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
	}

	/**
	 * The builder's own Intent is returned rather than a copy, so later builder calls still change
	 * it.
	 */
	Intent getIntent(Context context) {
		cropIntent.setClass(context, CropImageActivity.class);
		return cropIntent;
	}

	/**
	 * 裁剪成功时结果图片的地址
	 */
	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/**
	 * 裁剪出错（resultCode 404）时的错误
	 */
	public static Throwable getError(Intent result) {
		// The error extra holds the exception CropImageActivity passed to setError; results that
		// did not fail carry no such extra, so this gives null.
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	/**
	 * 从相册选一张图片，结果以 REQUEST_PICK 回到 activity
	 */
	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			activity.startActivityForResult(intent, REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			// When no app handles the intent, the toast replaces the launch and no result ever
			// arrives.
			Toast.makeText(activity, "没有可以选择图片的程序", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 拍照，照片写到 output，结果以 REQUEST_CAMERA 回到 activity
	 */
	public static void takeImage(Activity activity, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		try {
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以拍照的程序", Toast.LENGTH_SHORT).show();
		}
	}
}
