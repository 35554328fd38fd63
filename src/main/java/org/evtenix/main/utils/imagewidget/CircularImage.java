/*
 * Draws an ImageView's content as a circle. onDraw measures the padded content area, asks
 * getBitmap for a bitmap, and paints a circle with a BitmapShader whose matrix scales and centres
 * that bitmap. Drawables that are not bitmaps are rasterised once and cached by identity. When no
 * bitmap can be had, plain ImageView drawing takes over.
 */
package org.evtenix.main.utils.imagewidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws its image scaled to fill the view (centre crop) and clipped to the largest
 * circle that fits inside the padding.
 */
public class CircularImage extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	/**
	 * The drawable that mCachedBitmap was rendered from, compared by reference: a new drawable
	 * instance triggers a re-render, but content changes inside the same instance do not.
	 */
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable);
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		// The larger of the two ratios makes the bitmap cover the whole area. For example, a
		// 100x100 area and a 200x100 bitmap give scale max(0.5, 1) = 1, then a shift of (100 -
		// 200) / 2 = -50 centres it horizontally.
		float scale = Math.max(w / (float) bw, h / (float) bh);
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(getPaddingLeft() + (w - bw * scale) / 2f, getPaddingTop() + (h - bh * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		// Only the circle is painted, with a radius of half the shorter side; super.onDraw is not
		// called on this path, so nothing outside the circle is drawn.
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, mPaint);
	}

	/**
	 * The drawable as a bitmap; a drawable that is not a bitmap is drawn into one once.
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable != mCachedDrawable) {
			mCachedDrawable = drawable;
			mCachedBitmap = null;
			int dw = drawable.getIntrinsicWidth();
			int dh = drawable.getIntrinsicHeight();
			// A drawable with no intrinsic size (reported as -1 or 0) leaves the cache null, so
			// onDraw falls back to super.onDraw.
			if (dw > 0 && dh > 0) {
				mCachedBitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(mCachedBitmap);
				drawable.setBounds(0, 0, dw, dh);
				drawable.draw(c);
			}
		}
		return mCachedBitmap;
	}
}
