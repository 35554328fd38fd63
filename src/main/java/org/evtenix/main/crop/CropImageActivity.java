/*
 * onCreate decodes the source image, downsampled so each side is at most MAX_SIZE, crops its
 * centre to the requested aspect and shows it. The done button calls saveOutput, and cancel
 * finishes with RESULT_CANCELED. A failure while loading or saving goes to setError, which
 * finishes with the error extra. The cropped bitmap is kept in a field from onCreate until the
 * save.
 */
package org.evtenix.main.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.galvomex.R;

/**
 * Crop 的裁剪界面：按给定宽高比从图片中间裁出一块，预览后写到输出地址。
 * 成功 RESULT_OK（附带 MediaStore.EXTRA_OUTPUT），取消 RESULT_CANCELED，出错 Crop.RESULT_ERROR（附带 error）。
 */
public class CropImageActivity extends Activity {

	/** 读入图片的最大边长 */
	private static final int MAX_SIZE = 2048;

	private Uri outputUri;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		Intent intent = getIntent();
		// outputUri may be absent; saveOutput then writes nothing but still reports RESULT_OK.
		outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Bitmap source = loadBitmap(intent.getData());
			cropped = cropCenter(source, intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0),
					intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0));
		} catch (IOException e) {
			setError(e);
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
		findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOutput();
			}
		});
		findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private Bitmap loadBitmap(Uri source) throws IOException {
		if (source == null) {
			throw new IOException("没有要裁剪的图片");
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the bounds, so the stream is opened twice: once to measure,
		// once to decode.
		opts.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(source);
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		int sample = 1;
		// sample doubles until both sides fit. A 5000x3000 image needs 4, because 5000/2 = 2500
		// still exceeds 2048 while 5000/4 = 1250 does not.
		while (opts.outWidth / sample > MAX_SIZE || opts.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		in = getContentResolver().openInputStream(source);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		if (bitmap == null) {
			throw new IOException("无法读取图片");
		}
		return bitmap;
	}

	/**
	 * 从中间裁出宽高比为 x:y 的最大一块；x 或 y 为 0 时不裁。
	 */
	private Bitmap cropCenter(Bitmap source, int x, int y) {
		int w = source.getWidth();
		int h = source.getHeight();
		if (x <= 0 || y <= 0) {
			return source;
		}
		int cw = w;
		// Full width is tried first. For a 400x300 image at 1:1, ch = 400 exceeds 300, so the
		// height limits the crop instead, giving a 300x300 square that starts at (50, 0).
		int ch = w * y / x;
		if (ch > h) {
			ch = h;
			cw = h * x / y;
		}
		// Math.max keeps each side at least 1 when integer division rounds a thin crop down to
		// zero.
		return Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
	}

	private void saveOutput() {
		if (outputUri != null) {
			try {
				// 调用方给的都是 Uri.fromFile 的文件地址
				OutputStream out = new FileOutputStream(outputUri.getPath());
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				setError(e);
				return;
			}
		}
		// The output Uri is sent back so Crop.getOutput can read it from the result.
		setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
		finish();
	}

	private void setError(Throwable e) {
		setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		finish();
	}
}
