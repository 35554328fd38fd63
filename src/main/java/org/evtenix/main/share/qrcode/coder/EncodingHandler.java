/*
 * Turns text into a square QR code bitmap by encoding it with ZXing and painting each matrix cell
 * as one black or white pixel.
 */
package org.evtenix.main.share.qrcode.coder;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码生成
 */
public final class EncodingHandler {
	/**
	 * 把内容编码成边长为 widthPx 像素的黑白二维码图片（UTF-8，中文可用）
	 */
	public static Bitmap createQRCode(String content, int widthPx) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// The UTF-8 hint lets non-ASCII text be encoded; the matrix size is read back below rather
		// than assumed to equal widthPx.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPx, widthPx, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: pixel (x, y) sits at y*width+x, so with width 300 the point (2,
				// 1) is index 302.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
