/*
 * Feeds the advert carousel. The pager asks for pages by position, and instantiateItem maps each
 * position onto the list with position % getRealCount(). It builds an ImageView that loads the
 * advert's icon through Universal Image Loader and wires a tap to openAdvert. getCount reports
 * Integer.MAX_VALUE whenever there is at least one advert, so the pager can keep moving forward.
 * CirclePageIndicatorB reads getRealCount to draw one dot per advert.
 */
package org.evtenix.main.share.view.autoscroll;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.evtenix.main.share.ShareListPublicCommendListActivity;
import org.evtenix.main.sql.dao.common.AdvertBean;
import org.json.JSONObject;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 轮播广告: endless pages (the count is Integer.MAX_VALUE, a page shows advert position % size),
 * each the advert's picture. A tap on an advert whose json names a public account (pid, pname)
 * opens that account's recommendations.
 */
public class AdvertImagePagerAdapter extends PagerAdapter {
	private Activity context;
	private List<AdvertBean> list;
	private DisplayImageOptions options;

	public AdvertImagePagerAdapter(Activity context, List<AdvertBean> list) {
		this.context = context;
		this.list = list;
		// Memory and disk caching let pages that come round again be served from the cache.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 广告的实际条数
	 */
	public int getRealCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getCount() {
		// Zero for an empty list keeps instantiateItem from running, where position % 0 would
		// throw ArithmeticException.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 adverts, position 7 gives 7 % 3 = 1, the second advert.
		final AdvertBean bean = list.get(position % getRealCount());
		ImageView imageView = new ImageView(context);
		// FIT_XY stretches the picture to fill the page whatever its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String icon = bean.getIcon();
		// Without an icon the page stays blank but still takes taps.
		if (!StrUtil.isEmpty(icon)) {
			// Server paths are relative; "drawable://" and "http://" addresses are used as they are.
			if (!icon.contains("://")) {
				icon = StrUtil.displayUrl(icon);
			}
			ImageLoader.getInstance().displayImage(icon, imageView, options);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAdvert(bean);
			}
		});
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The view itself is the page key, which matches the identity test in isViewFromObject.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Pages are rebuilt on notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private void openAdvert(AdvertBean bean) {
		// A missing json, a json that does not parse, or one without pid makes the tap do nothing.
		// Parse errors are caught and only printed.
		if (StrUtil.isEmpty(bean.getJson())) {
			return;
		}
		try {
			JSONObject json = new JSONObject(bean.getJson());
			if (!json.has("pid")) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("pid", json.getString("pid"));
			// pname is optional; optString yields an empty string when it is absent.
			intent.putExtra("pname", json.optString("pname"));
			intent.setClass(context, ShareListPublicCommendListActivity.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
