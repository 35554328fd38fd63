/*
 * Binds a list of CommendBean records to rows inflated from one layout, and reuses rows through a
 * ViewHolder kept in each view's tag. getView fills the shared parts of a row: distance, title,
 * thumbnail and author name. It then takes one of two paths. Regular rows show the counters bar
 * and use setCommend or setRecommend. Rows whose publicstatus is "3" or whose isimport is 1 use
 * setPublicCommend or the public branch of getView instead. Almost every click posts a Message to
 * the Handler given to the constructor, with a code in what, the row position in arg1 and
 * sometimes a count in arg2. Only the like icon changes the bean itself, and only a public
 * author's name starts an activity directly. Call setLoaction before rows are drawn, because
 * distances are measured from the stored coordinates, which are 0.0 until then.
 */
package org.evtenix.main.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.share.ShareListPublicCommendListActivity;
import org.evtenix.main.share.view.YXTextView;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.LocationUtils;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 名称：CommendListAdapter.java 主要功能：推荐列表adapter
 * 
 */
public class CommendListAdapter extends BaseAdapter {
	// log提示
	private final String TAG = "ShareDelicacyActivity";
	/**
	 * Used to load resources and, in setPublicCommend, to start an activity with
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	private LayoutInflater inflater;
	// 推荐列表
	private LinkedList<CommendBean> commendList;
	// 自定义handler
	private Handler handler;
	// 图片加载器
	private ImageLoader imageLoader;
	// 推荐图片加载配置
	private DisplayImageOptions options;
	// 头像图片加载配置
	private DisplayImageOptions headOptions;
	// 公众号的加载配置

	private DisplayImageOptions publicheadOptions;
	/**
	 * Origin for the per-row distance. Both fields stay 0.0 until setLoaction is called.
	 */
	private double latitude;
	private double longitude;

	/**
	 * The list is kept by reference. The like click writes beans back into it with set(position,
	 * bean), so caller and adapter share it. Each of the three option sets pairs a factory
	 * argument with a drawable resource. Regular thumbnails, regular avatars and public-account
	 * avatars each use their own set.
	 */
	public CommendListAdapter(Context context, LinkedList<CommendBean> list,
			Handler handler) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
		this.commendList = list;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderFactory.getInstance(
				5,
				R.drawable.commend_default);
		headOptions = ImageLoaderFactory.getInstance(
				6,
				R.drawable.img_head_out_new);
		publicheadOptions = ImageLoaderFactory.getInstance(
				7,
				R.drawable.img_public);
	}

	/**
	 * Only stores the coordinates. Rows already on screen keep their old distance text until
	 * getView binds them again.
	 */
	public void setLoaction(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;

	}

	@Override
	public int getCount() {
		// Reads the current list's size, so the list must not be null once the adapter is attached
		// to a view.
		return commendList.size();
	}

	@Override
	public Object getItem(int position) {
		return commendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow the row order and not the bean.
		return position;
	}

	/**
	 * 方法：setList 方法描述：重设推荐列表 返回：void
	 * 
	 * @param list
	 */
	public void setList(LinkedList<CommendBean> list) {
		// Swaps the reference only and does not call notifyDataSetChanged, so the caller has to do
		// that for the view to refresh.
		this.commendList = list;
	}

	/**
	 * Loads the drawable and sizes it to a square whose side is the commend_friend_drawable
	 * dimension. It then places it at the right of the text. setCompoundDrawables draws using the
	 * bounds set here, so setBounds must come first.
	 */
	private void setDrawable(int rid, TextView textView) {

		Drawable drawable = context.getApplicationContext().getResources()
				.getDrawable(rid);
		float board = context.getApplicationContext().getResources()
				.getDimension(R.dimen.commend_friend_drawable);
		drawable.setBounds(0, 0, (int) board, (int) board);
		textView.setCompoundDrawables(null, null, drawable, null);

	}

	/**
	 * Removes all four compound drawables, so a recycled row loses any icon set for an earlier
	 * bean.
	 */
	private void setDefaultDrawable(TextView textView) {
		textView.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * A resource id of 0 clears the image instead of loading a resource. setCommend and
	 * setRecommend rely on this to hide the small badge.
	 */
	private void setDrawable(int rid, ImageView img) {
		if (rid == 0) {
			img.setImageBitmap(null);
		} else {
			img.setImageResource(rid);
		}
	}

	/**
	 * Caches the results of findViewById for one row so that binding a reused row does not search
	 * the layout again.
	 */
	private class ViewHolder {
		private LinearLayout control_linear;
		private LinearLayout share_tab_friend_item_linear;
		private TextView share_tab_friend_item_commendername;
		private TextView share_tab_friend_item_title;
		private ImageView commendicon;
		private CircularImage friend_icon;
		private ImageView friend_icon_samll;
		private YXTextView share_tab_friend_item_desciption;
		private ImageView share_tab_friend_item_ucount;
		private ImageView share_tab_friend_item_likecount;
		private ImageView share_tab_friend_item_unlikecount;
		private ImageView share_tab_friend_item_recommendcount;
		private ImageView share_tab_friend_item_commentcount;

		private TextView share_tab_friend_item_ucount_show;
		private TextView share_tab_friend_item_likecount_show;
		private TextView share_tab_friend_item_unlikecount_show;
		private TextView share_tab_friend_item_recommendcount_show;
		private TextView share_tab_friend_item_commentcount_show;
		private ImageView icon_zan;
		// 距离
		private TextView distance;
	}

	/**
	 * Returns the recycled view when one exists, or inflates a new one. It then rebinds every
	 * field and every listener from the bean at position, because a reused row still carries the
	 * previous bean's state.
	 */
	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		// 缓加提升相应速度
		ViewHolder viewHolder;
		// 加载布局文件
		if (converView == null) {
			// 实例化布局文件
			converView = inflater.inflate(R.layout.main_tab_share_friend_item,
					null);
			// A holder is created only for a new inflation. Reused views get theirs back from the
			// tag.
			viewHolder = new ViewHolder();
			viewHolder.control_linear = (LinearLayout) converView
					.findViewById(R.id.control_linear);
			viewHolder.friend_icon = (CircularImage) converView
					.findViewById(R.id.friend_icon);
			viewHolder.friend_icon_samll = (ImageView) converView
					.findViewById(R.id.friend_icon_samll);
			viewHolder.commendicon = (ImageView) converView
					.findViewById(R.id.commendicon);
			viewHolder.icon_zan = (ImageView) converView
					.findViewById(R.id.icon_zan);
			viewHolder.share_tab_friend_item_linear = (LinearLayout) converView
					.findViewById(R.id.share_tab_friend_item_linear);
			viewHolder.share_tab_friend_item_commendername = (TextView) converView
					.findViewById(R.id.share_tab_friend_item_commendername);
			viewHolder.share_tab_friend_item_title = (TextView) converView
					.findViewById(R.id.share_tab_friend_item_title);
			viewHolder.share_tab_friend_item_desciption = (YXTextView) converView
					.findViewById(R.id.share_tab_friend_item_desciption);
			viewHolder.share_tab_friend_item_ucount = (ImageView) converView
					.findViewById(R.id.share_tab_friend_item_ucount);
			viewHolder.share_tab_friend_item_likecount = (ImageView) converView
					.findViewById(R.id.share_tab_friend_item_likecount);
			viewHolder.share_tab_friend_item_unlikecount = (ImageView) converView
					.findViewById(R.id.share_tab_friend_item_unlikecount);
			viewHolder.share_tab_friend_item_recommendcount = (ImageView) converView
					.findViewById(R.id.share_tab_friend_item_recommendcount);
			viewHolder.share_tab_friend_item_commentcount = (ImageView) converView
					.findViewById(R.id.share_tab_friend_item_commentcount);

			viewHolder.share_tab_friend_item_ucount_show = (TextView) converView
					.findViewById(R.id.share_tab_friend_item_ucount_show);
			viewHolder.share_tab_friend_item_likecount_show = (TextView) converView
					.findViewById(R.id.share_tab_friend_item_likecount_show);
			viewHolder.share_tab_friend_item_unlikecount_show = (TextView) converView
					.findViewById(R.id.share_tab_friend_item_unlikecount_show);
			viewHolder.share_tab_friend_item_recommendcount_show = (TextView) converView
					.findViewById(R.id.share_tab_friend_item_recommendcount_show);
			viewHolder.share_tab_friend_item_commentcount_show = (TextView) converView
					.findViewById(R.id.share_tab_friend_item_commentcount_show);
			// 距离
			viewHolder.distance = (TextView) converView
					.findViewById(R.id.share_tab_search_distance);
			// Stores the holder so that the getTag branch below can cast it back. Any view
			// reaching that branch must have come from this method.
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		// LinkedList.get walks the list, so each bind costs time in proportion to the position.
		final CommendBean bean = commendList.get(position);
		// A null entry returns the row without rebinding it, so a recycled view keeps showing the
		// earlier bean's content.
		if (bean == null) {
			return converView;
		}
		if (bean != null && converView != null) {

			// The distance is computed twice with the argument order (lat, beanLat, lng, beanLng).
			// An empty result hides the view and clears its text, so a recycled row never shows a
			// stale distance.
			if (!StrUtil.isEmpty(LocationUtils.caculateDistance(this.latitude,
					bean.getLatitude(), this.longitude, bean.getLongitude()))) {
				viewHolder.distance.setVisibility(View.VISIBLE);
				viewHolder.distance.setText(LocationUtils.caculateDistance(
						this.latitude, bean.getLatitude(), this.longitude,
						bean.getLongitude()));
			} else {
				viewHolder.distance.setText("");
				viewHolder.distance.setVisibility(View.GONE);
			}

			// 推荐标题
			viewHolder.share_tab_friend_item_title.setText(StrUtil
					.dealXmlString(bean.getTile()));

			// A readed value of 1 shows the title in gray. Any other value, including 0, shows it
			// in black.
			if (bean.getReaded() == 1) {
				viewHolder.share_tab_friend_item_title
						.setTextColor(Color.GRAY);
			} else {
				viewHolder.share_tab_friend_item_title
						.setTextColor(Color.BLACK);
			}
			converView.setBackgroundColor(Color.WHITE);
			// The thumbnail URL is first converted by changeToSamllPath and then by displayUrl. An
			// empty icon hides the view rather than leaving the previous image.
			if (!StrUtil.isEmpty(bean.getIcon())) {
				viewHolder.commendicon.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						StrUtil.displayUrl(StrUtil.changeToSamllPath(bean
								.getIcon())), viewHolder.commendicon, options);
			} else {
				viewHolder.commendicon.setVisibility(View.GONE);
			}
			viewHolder.share_tab_friend_item_commendername.setText(bean
					.getShowName());// 给comment名称赋值
			// Called on every bind because the name view is recycled. No other call in this class
			// adds a compound drawable to it.
			setDefaultDrawable(viewHolder.share_tab_friend_item_commendername);

			// Regular path. Both getters must return non-null here, since equals and intValue are
			// called on them. For example, publicstatus "1" with isimport 0 lands here, while "3"
			// or an isimport of 1 goes to the public branch.
			if (!bean.getPublicstatus().equals("3")
					&& bean.getIsimport().intValue() != 1) {

				if (StrUtil.isEmpty(bean.getFriendicon())) {
					imageLoader.displayImage(
							"drawable://" + R.drawable.fang, viewHolder.friend_icon,
							headOptions);
				} else {
					imageLoader.displayImage(
							StrUtil.displayUrl(bean.getFriendicon()),
							viewHolder.friend_icon, headOptions);
				}
				// The bar is made visible again explicitly, because public rows hide it and views
				// are shared between both paths.
				viewHolder.control_linear.setVisibility(View.VISIBLE);
				// 场景 推荐列表
				if (bean.getCooperid() == 0 || bean.getPreferid().intValue() == 0) {
					// Reached when cooperid is 0 or preferid is 0. The use-count text and icon are
					// both hidden, and the text is not updated.
					viewHolder.share_tab_friend_item_ucount_show
							.setVisibility(View.GONE);
					viewHolder.share_tab_friend_item_ucount
							.setVisibility(View.GONE);
				} else {
					viewHolder.share_tab_friend_item_ucount_show.setText(""
							+ bean.getUsecount());
					viewHolder.share_tab_friend_item_ucount_show
							.setVisibility(View.VISIBLE);
					viewHolder.share_tab_friend_item_ucount
							.setVisibility(View.VISIBLE);
				}
				// 场景 赞 点评 转推荐
				viewHolder.icon_zan.setVisibility(View.GONE);
				// 推荐
				if (bean.getRecomindex().equals("0")) {

					// A recomindex of "0" binds as an original entry through setCommend. Any other
					// value binds as a forwarded entry through setRecommend.
					setCommend(position, viewHolder, bean);
				} else {
					setRecommend(position, viewHolder, bean);
				}

				// A null mark or a mark outside -1..1 shows both as "0".
				if (bean.getMarkscore() != null) {
					// 赞 点评
					if (bean.getMarkscore().intValue() == 1
							|| bean.getMarkscore().intValue() == -1
							|| bean.getMarkscore().intValue() == 0) {
						// 赞
						viewHolder.share_tab_friend_item_likecount_show
								.setText(""
										+ StrUtil.countTransfer(bean
												.getLikecount()));
						// 点评
						viewHolder.share_tab_friend_item_unlikecount_show
								.setText(""
										+ StrUtil.countTransfer(bean
												.getUnlikecount()));

					} else {
						// For example, a mark of 2 with likecount 5 shows "0" for both likes and
						// unlikes.
						viewHolder.share_tab_friend_item_likecount_show
								.setText("0");
						viewHolder.share_tab_friend_item_unlikecount_show
								.setText("0");
					}
				} else {
					viewHolder.share_tab_friend_item_likecount_show
							.setText("0");
					viewHolder.share_tab_friend_item_unlikecount_show
							.setText("0");
				}

				// 转推荐
				if (bean.getRecommendcount() != null
						&& viewHolder.share_tab_friend_item_recommendcount_show != null) {
					// When the count is null, this text is left as it was, so a reused row keeps
					// its earlier value.
					viewHolder.share_tab_friend_item_recommendcount_show
							.setText(""
									+ StrUtil.countTransfer(bean
											.getRecommendcount()));
				}
				// 评论
				if (bean.getCommentcount() != null
						&& viewHolder.share_tab_friend_item_commentcount_show != null) {
					viewHolder.share_tab_friend_item_commentcount_show
							.setText(""
									+ StrUtil.countTransfer(bean
											.getCommentcount()));
				}
			} else {
				// 推荐列表
				if (bean.getRecomindex().equals("0")) {
					// Public row with recomindex "0". setPublicCommend sets the avatar with the
					// public options and hides the counters bar.
					viewHolder.icon_zan.setVisibility(View.GONE);
					setPublicCommend( viewHolder, bean);
				} else {
					// Public row that was forwarded. The counters bar is hidden, the avatar uses
					// the regular head options, the forward description and badge come from
					// setRecommend, and icon_zan is shown.
					viewHolder.control_linear.setVisibility(View.GONE);
					// 公众号
					if (StrUtil.isEmpty(bean.getFriendicon())) {
						imageLoader.displayImage(
								"drawable://" + R.drawable.fang,
								viewHolder.friend_icon, headOptions);
					} else {
						imageLoader.displayImage(
								StrUtil.displayUrl(bean.getFriendicon()),
								viewHolder.friend_icon, headOptions);
					}
					setRecommend(position, viewHolder, bean);
					viewHolder.icon_zan.setVisibility(View.VISIBLE);
				}
			}

			// Listeners are replaced on every bind so that each closure captures this bind's
			// position and bean, not those of the bean that last used the view. Code 9 is posted
			// for the use-count icon.
			viewHolder.share_tab_friend_item_ucount
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage();
							msg.what = 9;
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					});

			viewHolder.share_tab_friend_item_linear
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// Code 7 is posted from the row body, the title and the description
							// alike, with only the position.
							Message msg = handler.obtainMessage();
							msg.what = 7;
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					});
			viewHolder.share_tab_friend_item_title
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage();
							msg.what = 7;
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					});
			viewHolder.share_tab_friend_item_desciption
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage();
							msg.what = 7;
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					});
			// A final copy of the holder, so that the anonymous listener below can reach it.
			final ViewHolder holder = viewHolder;
			viewHolder.share_tab_friend_item_likecount
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The user's own beans are not changed locally, but message 2 is still
							// sent below.
							if (!bean.isIsself()) {

								// The previous mark is saved before the change below. The mark
								// steps as follows: null or 0 becomes 1 with likes +1 and an
								// animation; 1 becomes 0 with likes −1; −1 becomes 1 with likes +1
								// and unlikes −1. For example, likes 4, unlikes 2 and mark −1
								// become likes 5, unlikes 1 and mark 1. Any other mark changes no
								// counts.
								bean.setOldmarkscore(bean.getMarkscore());
								// A null mark is treated as 0.
								if (bean.getMarkscore() == null
										|| bean.getMarkscore() == 0) {
									bean.setLikecount(bean.getLikecount() + 1);
									bean.setMarkscore(1);
									AnimationSet a = new AnimationSet(true);
									ScaleAnimation sa = new ScaleAnimation(
											1.0f, 1.5f, 1.0f, 1.5f,
											Animation.RELATIVE_TO_SELF, 0.5f,
											Animation.RELATIVE_TO_SELF, 0.5f);
									// Scales the icon from 1.0 to 1.5 around its centre over 1000
									// ms, after its image has been set to like_nomal.
									sa.setDuration(1000);

									a.addAnimation(sa);
									holder.share_tab_friend_item_likecount
											.setImageResource(R.drawable.like_nomal);
									holder.share_tab_friend_item_likecount
											.startAnimation(sa);
								} else if (bean.getMarkscore() == 1) {
									bean.setMarkscore(0);
									bean.setLikecount(bean.getLikecount() - 1);
								} else if (bean.getMarkscore() == -1) {
									bean.setLikecount(bean.getLikecount() + 1);
									bean.setMarkscore(1);
									bean.setUnlikecount(bean.getUnlikecount() - 1);
								}
								// Both counters are redrawn through countTransfer straight away,
								// so the row changes without waiting for the handler.
								holder.share_tab_friend_item_likecount_show
										.setText(""
												+ StrUtil.countTransfer(bean
														.getLikecount()));
								holder.share_tab_friend_item_unlikecount_show
										.setText(""
												+ StrUtil.countTransfer(bean
														.getUnlikecount()));
								// Writes the bean back at the position captured when the row was
								// bound. The position refers to the list as it was at bind time.
								commendList.set(position, bean);
							}

							// Code 2 carries the position and the like count after any local
							// change above.
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.arg1 = position;
							msg.arg2 = bean.getLikecount();
							handler.sendMessage(msg);
						}
					});

			viewHolder.share_tab_friend_item_unlikecount
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The unlike icon and the unlike text both post code 17 with the
							// current unlike count. Neither changes the bean.
							Message msg = handler.obtainMessage();
							msg.what = 17;
							msg.arg1 = position;
							msg.arg2 = bean.getUnlikecount();
							handler.sendMessage(msg);
						}
					});
			// 转推荐
			viewHolder.share_tab_friend_item_recommendcount
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The forward icon and the forward text both post code 18 with the
							// forward count in arg2. A null count would fail here, when it is
							// unboxed.
							Message msg = handler.obtainMessage();
							msg.what = 18;
							msg.arg1 = position;
							msg.arg2 = bean.getRecommendcount();
							handler.sendMessage(msg);
						}
					});
			// 评论
			viewHolder.share_tab_friend_item_commentcount
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The comment icon and the comment text both post code 5 with the
							// comment count.
							Message msg = handler.obtainMessage();
							msg.what = 5;
							msg.arg1 = position;
							msg.arg2 = bean.getCommentcount();
							handler.sendMessage(msg);
						}
					});
			// 评论
			viewHolder.share_tab_friend_item_commentcount_show
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage();
							msg.what = 5;
							msg.arg1 = position;
							msg.arg2 = bean.getCommentcount();
							handler.sendMessage(msg);
						}
					});

			// 用过
			viewHolder.share_tab_friend_item_ucount_show
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The use-count text posts 15 with the count, while the use-count icon
							// posts 9 with no count.
							Message msg = handler.obtainMessage();
							msg.what = 15;
							msg.arg1 = position;
							msg.arg2 = bean.getUsecount();
							handler.sendMessage(msg);
						}
					});
			// 赞
			viewHolder.share_tab_friend_item_likecount_show
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// The like text posts 16, separate from code 2, which the like icon
							// posts after changing the bean.
							Message msg = handler.obtainMessage();
							msg.what = 16;
							msg.arg1 = position;
							msg.arg2 = bean.getLikecount();
							handler.sendMessage(msg);
						}
					});
			// 点评
			viewHolder.share_tab_friend_item_unlikecount_show
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage();
							msg.what = 17;
							msg.arg1 = position;
							msg.arg2 = bean.getUnlikecount();
							handler.sendMessage(msg);
						}
					});

			viewHolder.share_tab_friend_item_recommendcount_show
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage();
							msg.what = 18;
							msg.arg1 = position;
							msg.arg2 = bean.getRecommendcount();
							handler.sendMessage(msg);
						}
					});
		}

		return converView;
	}

	// 设置推荐
	private void setRecommend(final int position, ViewHolder viewHolder,
			final CommendBean bean) {
		// 转推荐
		setDrawable(R.drawable.indirect_friend, viewHolder.friend_icon_samll);
		// The description is the forward label followed by the reason. Java string concatenation
		// turns a null reason into the text "null". The badge set just above is the default, and
		// the branches below replace it.
		viewHolder.share_tab_friend_item_desciption.setDefaultText("转推荐："
				+ bean.getRecommendreason());
		// 给reason赋值
		// 转推荐情况
		if (bean.isIsself()) {
			// The user's own forwarded entry. The badge is cleared, and a click on the name posts
			// 13.
			setDrawable(0, viewHolder.friend_icon_samll);
			viewHolder.share_tab_friend_item_commendername
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage();
							msg.what = 13;
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					});
		} else {
			// 好友列表转推荐
			if (bean.getIsdirect().equals("true")) {
				// An isdirect value that equals the string "true" clears the badge, and a click on
				// the name posts 10. isdirect must not be null, since equals is called on it.
				setDrawable(0, viewHolder.friend_icon_samll);
				viewHolder.share_tab_friend_item_commendername
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								Message msg = handler.obtainMessage();
								msg.what = 10;
								msg.arg1 = position;
								handler.sendMessage(msg);
							}
						});
			}
			// 非好友转推荐
			else {
				// Every other isdirect value keeps the indirect badge, and a click on the name
				// posts 12.
				setDrawable(R.drawable.indirect_friend,
						viewHolder.friend_icon_samll);
				viewHolder.share_tab_friend_item_commendername
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								Message msg = handler.obtainMessage();
								msg.what = 12;
								msg.arg1 = position;
								handler.sendMessage(msg);
							}
						});
			}
		}
	}

	// 推荐
	private void setCommend(final int position, ViewHolder viewHolder,
			final CommendBean bean) {
		// Clears the badge up front. The branches below use the same codes as setRecommend: 13 for
		// the user's own entry, 10 for "true", and 12 with the indirect badge otherwise. The
		// description here comes from getDesciption with no prefix.
		setDrawable(0, viewHolder.friend_icon_samll);
		viewHolder.share_tab_friend_item_desciption.setDefaultText(bean
				.getDesciption());
		// 自己的推荐
		if (bean.isIsself()) {
			// The user's own entry. A click on the name posts 13 with the position.
			setDrawable(0, viewHolder.friend_icon_samll);
			viewHolder.share_tab_friend_item_commendername
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Message msg = handler.obtainMessage();
							msg.what = 13;
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					});
		} else {
			// 好友查看好友带来的推荐
			if (bean.getIsdirect().equals("true")) {
				// A direct entry clears the badge, and a click on the name posts code 10.
				setDrawable(0, viewHolder.friend_icon_samll);
				viewHolder.share_tab_friend_item_commendername
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								Message msg = handler.obtainMessage();
								msg.what = 10;
								msg.arg1 = position;
								handler.sendMessage(msg);
							}
						});
			}
			// 非好友带来的推荐
			else {
				// An indirect entry shows the badge, and a click on the name posts code 12.
				setDrawable(R.drawable.indirect_friend,
						viewHolder.friend_icon_samll);
				viewHolder.share_tab_friend_item_commendername
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								Message msg = handler.obtainMessage();
								msg.what = 12;
								msg.arg1 = position;
								handler.sendMessage(msg);
							}
						});
			}
		}
	}

	// 设置公众号发布的评论
	private void setPublicCommend(ViewHolder viewHolder,
			final CommendBean bean) {
		// The badge is cleared and the avatar is loaded with the public-account options. An empty
		// URL falls back to the same bundled drawable used elsewhere.
		setDrawable(0, viewHolder.friend_icon_samll);
		if (StrUtil.isEmpty(bean.getFriendicon())) {
			imageLoader.displayImage("drawable://" + R.drawable.fang,
					viewHolder.friend_icon, publicheadOptions);
		} else {
			imageLoader.displayImage(
					StrUtil.displayUrl(bean.getFriendicon()),
					viewHolder.friend_icon, publicheadOptions);
		}
		// The description is shown as plain text. The counters bar is hidden below, so the counter
		// listeners bound in getView are never reached on these rows.
		viewHolder.share_tab_friend_item_desciption.setDefaultText(bean
				.getDesciption());
		// 隐藏赞点评 赞点评转推荐 隐藏
		viewHolder.control_linear.setVisibility(View.GONE);
		viewHolder.share_tab_friend_item_commendername
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Skips the handler and opens ShareListPublicCommendListActivity with the
						// bean's pid and pname as extras.
						Intent intent = new Intent();
						intent.setClass(context,
								ShareListPublicCommendListActivity.class);
						intent.putExtra("pid", bean.getPid());
						intent.putExtra("pname", bean.getPname());
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context
						// is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});

	}
}
