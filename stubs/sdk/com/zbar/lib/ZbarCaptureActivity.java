// Stand-in for the zbar camera scanner screen (com.zbar.lib.ZbarCaptureActivity). A camera is a
// device this machine does not have, so the stand-in scans a picture instead: the path of an image
// file comes in the extra EXTRA_IMAGE_PATH ("qrcode_image_path"), and the QR code in it is decoded
// with zxing. The code's text is handed on as the app reads it:
// - the app's own codes are links ending in "k=<JSON>"; that JSON (or a text that is JSON itself)
//   goes, with "share_qrcode" = true (MyShareActivity), to ShareSelfRichScanActivity as
//   "friend_json", and otherwise back to the caller (AddFriendActivity) as the result
//   AddFriendActivity.QRCODE_RESULT (4321) with "friend_json";
// - any other text is shown by ShowQrcodeTextActivity ("showtext").
// Without a picture, or with no QR code in it, the screen says so and closes (RESULT_CANCELED).
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class ZbarCaptureActivity extends Activity {

	/** Path of the image file to scan. */
	public static final String EXTRA_IMAGE_PATH = "qrcode_image_path";

	/** AddFriendActivity.QRCODE_RESULT: the result code AddFriendActivity reads a scanned friend from. */
	static final int QRCODE_RESULT = 4321;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String json = jsonOf(text);
		if (json == null) {
			Intent show = new Intent();
			show.setClassName(this, "org.evtenix.main.share.qrcode.coder.ShowQrcodeTextActivity");
			show.putExtra("showtext", text);
			startActivity(show);
		} else if (getIntent().getBooleanExtra("share_qrcode", false)) {
			Intent scan = new Intent();
			scan.setClassName(this, "org.evtenix.main.share.self.ShareSelfRichScanActivity");
			scan.putExtra("friend_json", json);
			startActivity(scan);
		} else {
			Intent result = new Intent();
			result.putExtra("friend_json", json);
			setResult(QRCODE_RESULT, result);
		}
		finish();
	}

	/** The text of the QR code in the image file, or null. */
	static String decode(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		Bitmap bitmap;
		try {
			InputStream in = new FileInputStream(imagePath);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(image, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** The JSON object the text carries: the part after "k=" of the app's links, or the whole text. */
	static String jsonOf(String text) {
		int k = Math.max(text.indexOf("?k="), text.indexOf("&k="));
		String candidate = k >= 0 ? text.substring(k + 3) : text;
		try {
			new JSONObject(candidate);
			return candidate;
		} catch (JSONException e) {
			return null;
		}
	}
}
