/*
 * Builds Universal Image Loader display options by image type. Each type gets one placeholder,
 * used while loading, for an empty URL and on failure, plus memory and disk caching, EXIF
 * orientation and RGB_565 bitmaps.
 */
package org.evtenix.main;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.galvomex.R;

/**
 * 各类图片的 UIL 显示参数。
 * 1、4、6：头像；2、5：推荐图片；7：公众号头像。
 */
public class ImageLoaderFactory {

	public static DisplayImageOptions getInstance(int type) {
		return getInstance(type, getDefaultImage(type));
	}

	/**
	 * @param defaultResId 加载中、地址为空和加载失败时显示的图片
	 */
	public static DisplayImageOptions getInstance(int type, int defaultResId) {
		// Types 2 and 5 are scaled exactly to the target size; every other type is subsampled by
		// powers of two.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(type == 2 || type == 5 ? ImageScaleType.EXACTLY
						: ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private static int getDefaultImage(int type) {
		// Unlisted types, including 1, 4 and 6, fall back to the head image.
		switch (type) {
		case 2:
		case 5:
			return R.drawable.commend_default;
		case 7:
			return R.drawable.img_public;
		default:
			return R.drawable.img_head_out_new;
		}
	}
}
