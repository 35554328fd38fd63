/*
 * Downloads remote images into a cache directory keyed by an MD5 of the path, shrinks local or
 * picked images, and writes bitmaps to a directory. getimage and saveSmallPicture2Sdcard share one
 * pipeline: decode bounds, pick inSampleSize with sampleSize, decode, then compressImage. The save
 * methods funnel into save, which signals failure with "".
 */
package org.yx.common.lib.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

/**
 * 图片的压缩、缩放、保存与下载
 */
public class ImageUtils {

	/** 压缩后的最大边长 */
	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;
	/** 压缩后的最大字节数 */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * The PNG bytes are taken before the optional recycle; the caller must not use bmp after
	 * passing true.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		Matrix matrix = new Matrix();
		// Independent x and y factors stretch the bitmap to exactly w by h, so the aspect ratio is
		// not kept: 200x100 to 100x100 scales by 0.5 and 1.
		matrix.postScale(((float) w) / bitmap.getWidth(), ((float) h) / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 下载图片到缓存目录（已下载过则直接用），返回文件的 Uri。
	 */
	public static Uri getImageURI(String path, File cache) throws Exception {
		String name = MD5AndKL.MD5(path);
		int dot = path.lastIndexOf('.');
		// An extension is kept only when the last dot follows the last slash, so a dotted
		// directory name with an extensionless file adds none.
		if (dot > path.lastIndexOf('/')) {
			name += path.substring(dot);
		}
		File file = new File(cache, name);
		// A cached file is returned without any network access; the cache key is the original
		// path, not the rewritten url.
		if (file.exists()) {
			return Uri.fromFile(file);
		}
		if (!cache.exists()) {
			cache.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.serverUrl(path)).openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				copy(is, new FileOutputStream(file));
			} catch (IOException e) {
				// A partial download is removed so that the next call does not treat it as cached.
				file.delete();
				throw e;
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
		return Uri.fromFile(file);
	}

	/**
	 * 按比例缩小并压缩本地图片
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions, which sampleSize needs to pick a reduction
		// before any pixels are loaded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		return bitmap == null ? null : compressImage(bitmap);
	}

	/**
	 * 保存为 dir/name.jpg，返回路径；失败返回 ""。
	 */
	public static String savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		return save(photoBitmap, path, photoName + ".jpg", Bitmap.CompressFormat.JPEG);
	}

	/**
	 * 二维码保存为 dir/name.png，返回路径；失败返回 ""。
	 */
	public static String saveQRCode2Sdcard(Bitmap bitmap, String path, String name) {
		return save(bitmap, path, name + ".png", Bitmap.CompressFormat.PNG);
	}

	/**
	 * 把选中的图片缩小后存到 dir，返回路径；失败返回 null。
	 */
	public static String saveSmallPicture2Sdcard(Context context, Uri uri, String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bitmap == null) {
				return null;
			}
			String saved = savePhotoToSDCard(compressImage(bitmap), path,
					String.valueOf(System.currentTimeMillis()));
			return saved.length() > 0 ? saved : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Divides the longer side by its limit and truncates. 1920x1080 gives 1920 / 480 = 4, and
	 * 1080x1920 gives 1920 / 800 = 2 (2.4 truncated). Images within the limits, or of unknown size
	 * (-1), give 1.
	 */
	private static int sampleSize(int w, int h) {
		int be = 1;
		if (w >= h && w > MAX_WIDTH) {
			be = (int) (w / MAX_WIDTH);
		} else if (w < h && h > MAX_HEIGHT) {
			be = (int) (h / MAX_HEIGHT);
		}
		return be <= 0 ? 1 : be;
	}

	private static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Lowers quality by 10 from 100 until the JPEG fits in MAX_BYTES (102400 bytes) or quality
		// reaches 10; at 10 the result may still be larger.
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
		// The re-decoded bitmap carries the JPEG loss; if decoding fails, the input is returned
		// unchanged.
		return bitmap == null ? image : bitmap;
	}

	private static String save(Bitmap bitmap, String path, String fileName,
			Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return "";
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// An existing file with the same name is overwritten. If the directory could not be made,
		// opening the stream fails and "" is returned.
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}
}
