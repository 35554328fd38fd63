/*
 * Scans text with a caller-given regular expression. For each match it looks up a static int field
 * of that name in the given class, decodes that resource, scales it to w by h and overlays it as
 * an ImageSpan on the matched characters.
 */
package org.yx.common.lib.core.utils;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 表情：把文字中与正则匹配的表情名换成同名 drawable 的图片
 */
public class ExpressionUtils {

	@SuppressWarnings("rawtypes")
	public static SpannableString getExpressionString_assign(Class clz, Context context,
			String str, String zhengze, int w, int h) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE).matcher(str);
		while (matcher.find()) {
			String key = matcher.group();
			try {
				// Matching ignores case but field lookup does not, so a match whose case differs
				// from the field name stays as text.
				Field field = clz.getDeclaredField(key);
				int resId = field.getInt(null);
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				if (bitmap == null) {
					continue;
				}
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
				spannableString.setSpan(new ImageSpan(context, bitmap), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (NoSuchFieldException e) {
				// 不是表情名，保留原文字
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return spannableString;
	}
}
