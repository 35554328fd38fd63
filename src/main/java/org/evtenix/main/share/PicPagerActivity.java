/*
 * Full-screen image pager. onCreate reads the URL array and start position from the intent,
 * attaches ImagePagerAdapter, and keeps an "n/total" label in step with the selected page. Each
 * page is a new ImageView filled through the shared ImageLoader, and tapping it closes the
 * activity.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;

/**
 * 全屏查看图片，左右滑动切换；点一下图片关闭。
 * 参数：IMAGES（图片地址数组），IMAGE_POSITION（先显示第几张）。
 */
public class PicPagerActivity extends Activity {
	public static final String IMAGES = "com.mzhou.merchant.imageloader.IMAGES";
	public static final String IMAGE_POSITION = "com.mzhou.merchant.imageloader.IMAGE_POSITION";

	private String[] imageUrls;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab_share_pic_pager);
		imageUrls = getIntent().getStringArrayExtra(IMAGES);
		// A missing array becomes empty, so the adapter reports zero pages instead of failing on
		// null.
		if (imageUrls == null) {
			imageUrls = new String[0];
		}
		int position = getIntent().getIntExtra(IMAGE_POSITION, 0);
		indexText = (TextView) findViewById(R.id.pic_pager_index);
		ViewPager pager = (ViewPager) findViewById(R.id.pic_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// ViewPager clamps an out-of-range position, so the label reads getCurrentItem rather than
		// the raw extra; for example, position 5 with 3 images shows 3/3.
		pager.setCurrentItem(position);
		showIndex(pager.getCurrentItem());
	}

	/**
	 * position is zero-based, so the second of four images shows "2/4"; with zero or one image the
	 * label is blank.
	 */
	private void showIndex(int position) {
		// 只有一张图时不显示页码
		indexText.setText(imageUrls.length > 1 ? (position + 1) + "/" + imageUrls.length : "");
	}

	/**
	 * Builds pages on demand and drops them in destroyItem; the ImageView itself is the key
	 * object, hence the identity check in isViewFromObject.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PicPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView, ImageLoaderFactory.getInstance(2));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
