/*
 * One page of the commend detail pager. newInstance stores the bean and the isMyShare flag as
 * arguments. onCreateView binds the views and fills them through configData, and when the bean has
 * no description it searches the server page by page for the full item. Likes and results from
 * child pages change the bean's counts in place and then redraw through configData. Network
 * replies are posted to CustomHandler as messages 1 to 4 and are handled only while an activity is
 * attached.
 */
package org.evtenix.main.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.qrcode.coder.GeneralQRCodeActivity;
import org.evtenix.main.share.qrcode.coder.GeneralRecommendQRCodeActivity;
import org.evtenix.main.share.self.ShareSelfDelicacyReportActivity;
import org.evtenix.main.share.view.CustomPopuWindow;
import org.evtenix.main.share.view.PopuWindowFactory;
import org.evtenix.main.sql.dao.core.CollectBean;
import org.evtenix.main.sql.dao.core.CollectProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 分享详情的一页：一条推荐的内容、计数和操作（赞、使用/赞/鄙列表、评论、转发、推荐语、优惠码、投诉），
 * 标题栏的收藏和“更多”菜单由所在的 ShareCommendDetailFragmentActivity 转给当前页。
 */
public class ShareCommendDetailFragment extends Fragment {
	/**
	 * Edited in place by likes, marks and child-page results; replaced by the full item when
	 * loadBean finds it (message 4).
	 */
	private CommendBean bean;
	private boolean isMyShare;

	private TextView title, commender, desciption, benefit, address;
	private TextView usecount, likecount, unlikecount, commentcount, recommendcount;
	private ImageView icon;
	private Button like_btn, reason_btn, prefer_btn, report_btn;
	private CustomPopuWindow morePopWindow;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so replies run handleMessage
	 * there.
	 */
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * Use this rather than the constructor, so the bean and flag come back from the arguments when
	 * the system recreates the fragment.
	 */
	public static ShareCommendDetailFragment newInstance(CommendBean bean, boolean isMyShare) {
		ShareCommendDetailFragment fragment = new ShareCommendDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("bean", bean);
		args.putBoolean("isMyShare", isMyShare);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires newInstance: the arguments are read without a null check.
		bean = (CommendBean) getArguments().getSerializable("bean");
		isMyShare = getArguments().getBoolean("isMyShare");
		// 打开详情即算已读
		bean.setReaded(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_tab_share_friend_commend_detail_fragment, container, false);
		title = (TextView) view.findViewById(R.id.commend_detail_title);
		commender = (TextView) view.findViewById(R.id.commend_detail_commender);
		icon = (ImageView) view.findViewById(R.id.commend_detail_icon);
		desciption = (TextView) view.findViewById(R.id.commend_detail_desciption);
		benefit = (TextView) view.findViewById(R.id.commend_detail_benefit);
		address = (TextView) view.findViewById(R.id.commend_detail_address);
		usecount = (TextView) view.findViewById(R.id.commend_detail_usecount);
		likecount = (TextView) view.findViewById(R.id.commend_detail_likecount);
		unlikecount = (TextView) view.findViewById(R.id.commend_detail_unlikecount);
		commentcount = (TextView) view.findViewById(R.id.commend_detail_commentcount);
		recommendcount = (TextView) view.findViewById(R.id.commend_detail_recommendcount);
		like_btn = (Button) view.findViewById(R.id.commend_detail_like);
		reason_btn = (Button) view.findViewById(R.id.commend_detail_reason);
		prefer_btn = (Button) view.findViewById(R.id.commend_detail_prefer);
		report_btn = (Button) view.findViewById(R.id.commend_detail_report);
		// configData needs the views found above and listenerView sets clicks on them, so both run
		// after binding.
		configData();
		listenerView();
		// 发布后和从收藏打开时只带着 id 等几项，其余按 id 取回
		if (bean.getDesciption() == null) {
			loadBean();
		}
		return view;
	}

	/**
	 * 在朋友圈和公开推荐里按 id 找回这条推荐
	 */
	private void loadBean() {
		loadBean(1);
	}

	/**
	 * Searches commend_list_search by the bean's title, 20 per page, and compares server ids; a
	 * match is posted as message 4. A full page without a match requests the next one, so page 1
	 * with 20 results and no match leads to page 2. A shorter page or a failed reply ends the
	 * search with no message.
	 */
	private void loadBean(final int pageindex) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_list_search");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("withpublic", "true");
		itMap.put("keyword", StrUtil.doEmpty(bean.getTile()));
		itMap.put("pageindex", pageindex);
		itMap.put("pagecount", "20");
		reIQ.addItem(new ReItem(itMap));
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				if (StrUtil.onSuccess(resultMap, "commend_list_search")) {
					List<CommendBean> list = ShareParseHelper.getCommendSearchNewBean("commend_list_search", resultItems, resultMap);
					for (CommendBean found : list) {
						// Boxed ids are compared by value with equals.
						if (found.getServerid().equals(bean.getServerid())) {
							mHandler.obtainMessage(4, found).sendToTarget();
							return;
						}
					}
					if (list.size() >= 20) {
						loadBean(pageindex + 1);
					}
				}
			}
		});
	}

	/**
	 * 用 bean 刷新页面
	 */
	public void configData() {
		// title is null until onCreateView binds the views; the early return lets callers such as
		// onActivityResult run before then without touching unbound views.
		if (title == null) {
			return;
		}
		title.setText(StrUtil.dealXmlString(bean.getTile()));
		commender.setText(bean.getCommendername() + "  " + StrUtil.doEmpty(bean.getCreatetime()));
		desciption.setText(StrUtil.dealXmlString(bean.getDesciption()));
		showText(benefit, bean.getBenefit());
		showText(address, bean.getAddress());
		if (StrUtil.isEmpty(bean.getIcon())) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(StrUtil.displayUrl(bean.getIcon()), icon, ImageLoaderFactory.getInstance(2));
		}
		usecount.setText("使用 " + StrUtil.countTransfer(bean.getUsecount()));
		likecount.setText("赞 " + StrUtil.countTransfer(bean.getLikecount()));
		unlikecount.setText("鄙 " + StrUtil.countTransfer(bean.getUnlikecount()));
		commentcount.setText("评论 " + StrUtil.countTransfer(bean.getCommentcount()));
		recommendcount.setText("转发 " + StrUtil.countTransfer(bean.getRecommendcount()));
		// markscore 1 means liked, so the button then offers to undo it.
		like_btn.setText(isMarked(1) ? "取消赞" : "赞一个");
		// 有优惠的推荐才能取优惠码；自己的推荐不能投诉
		prefer_btn.setVisibility(bean.getPreferid() != null && bean.getPreferid() > 0 ? View.VISIBLE : View.GONE);
		report_btn.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Hides the view for empty text, so optional fields such as benefit and address take no space.
	 */
	private void showText(TextView textView, String text) {
		if (StrUtil.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(StrUtil.dealXmlString(text));
		}
	}

	/**
	 * Counts may be unset; null counts as 0 before any change, so null likes plus one gives 1.
	 */
	private static int num(Integer count) {
		return count == null ? 0 : count;
	}

	/**
	 * Values used here: 1 liked, -1 disliked, 0 neither; a null markscore never matches.
	 */
	private boolean isMarked(int score) {
		return bean.getMarkscore() != null && bean.getMarkscore() == score;
	}

	/**
	 * 自己分享或自己转推荐的信息
	 */
	private boolean isSelf() {
		// Any one source is enough: the flag passed in, the bean's isself, or the user name
		// matching the commender or recommender name with case ignored. A null user name skips
		// only the name checks.
		String me = MainApplication.getUsername();
		return isMyShare || bean.isIsself() || (me != null && (me.equalsIgnoreCase(bean.getCommendername())
				|| me.equalsIgnoreCase(bean.getRecommendername())));
	}

	private void listenerView() {
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PicPagerActivity.class);
				intent.putExtra(PicPagerActivity.IMAGES, new String[] { StrUtil.displayUrl(bean.getIcon()) });
				intent.putExtra(PicPagerActivity.IMAGE_POSITION, 0);
				startActivity(intent);
			}
		});
		usecount.setOnClickListener(new UserListListener(15));
		likecount.setOnClickListener(new UserListListener(16));
		unlikecount.setOnClickListener(new UserListListener(17));
		commentcount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareDelicacyCommentActivity.class);
				intent.putExtra("bean", bean);
				// Handled in onActivityResult: a true "comment" extra adds one to the comment
				// count.
				startActivityForResult(intent, ShareActivity.COMMENT_REQUESTCODE);
			}
		});
		recommendcount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareDelicacyTransmitActivity.class);
				intent.putExtra("uid", MainApplication.getInstance().getUserid());
				intent.putExtra("bean", bean);
				// A true "transfer" extra in the result adds one to the forward count.
				startActivityForResult(intent, ShareActivity.TRANSMIT_REQUESTCODE);
			}
		});
		reason_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareDelicacyReCommendReasonListActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
		prefer_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GeneralQRCodeActivity.class);
				intent.putExtra("uid", MainApplication.getInstance().getUserid());
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
		report_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareSelfDelicacyReportActivity.class);
				// hasCooperate is true only for a positive cooperid; flag passes isimport as text.
				intent.putExtra("hasCooperate", bean.getCooperid() != null && bean.getCooperid() > 0);
				intent.putExtra("flag", String.valueOf(bean.getIsimport()));
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
		like_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelf()) {
					ToastUtils.showShort(getActivity(), "自己的推荐信息不能操作");
				} else {
					clickLike();
				}
			}
		});
	}

	/**
	 * 打开使用(15)、点赞(16)、点鄙(17)列表
	 */
	private class UserListListener implements View.OnClickListener {
		private int type;

		UserListListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ShareDelicacyUseActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("uid", MainApplication.getInstance().getUserid());
			intent.putExtra("bean", bean);
			// Types 15, 16 and 17 share one request code, so a result with UNLIKE_RESULTCODE is
			// treated as a dislike whichever list was opened.
			startActivityForResult(intent, ShareActivity.UNLIKE_REQUESTCODE);
		}
	}

	/**
	 * 赞一个／取消赞：0→1 赞加一，1→0 赞减一，-1→1 赞加一、鄙减一；把“旧分,新分”发给服务端
	 */
	private void clickLike() {
		// oldmarkscore must be saved before markscore changes, because the request sends both as
		// "old,new". For example, a disliked item sends "-1,1", and its likes go up by one while
		// its dislikes go down by one.
		bean.setOldmarkscore(num(bean.getMarkscore()));
		if (isMarked(1)) {
			bean.setMarkscore(0);
			bean.setLikecount(num(bean.getLikecount()) - 1);
		} else {
			if (isMarked(-1)) {
				bean.setUnlikecount(num(bean.getUnlikecount()) - 1);
			}
			bean.setMarkscore(1);
			bean.setLikecount(num(bean.getLikecount()) + 1);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_likemark");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		itMap.put("username", MainApplication.getUsername());
		itMap.put("commendid", bean.getServerid());
		itMap.put("commenderid", bean.getCommenderid());
		itMap.put("markscore", bean.getOldmarkscore() + "," + bean.getMarkscore());
		reIQ.addItem(new ReItem(itMap));
		// No listener: the counts change locally at once and are not rolled back if the request
		// fails.
		XmppConnectionManager.getInstance().doSend(reIQ, null);
		configData();
	}

	/**
	 * 收藏：未收藏时加入收藏，已收藏时取消收藏
	 */
	public void onClickCollect() {
		// The local collect table decides the action: a row for this server id means delete, and
		// no row means add.
		CollectBean collect = CollectProvider.getInstance(getActivity()).getCollectByServerid(bean.getServerid());
		Map<String, Object> map = new HashMap<String, Object>();
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.request);
		reIQ.setTo("server@chat.example");
		reIQ.setFrom(MainApplication.getUsername() + "@chat.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itMap = new HashMap<String, Object>();
		itMap.put("uid", MainApplication.getInstance().getUserid());
		if (collect == null) {
			map.put("action", "add_collect");
			itMap.put("commendid", bean.getServerid());
			itMap.put("title", bean.getTile());
			itMap.put("cid", bean.getCid());
			itMap.put("needid", StrUtil.doEmpty(bean.getNeedid()));
			itMap.put("commenderid", bean.getCommenderid());
			itMap.put("commendername", bean.getCommendername());
			itMap.put("recommenderid", StrUtil.doEmpty(bean.getRecommenderid()));
			itMap.put("flag", bean.getIsimport());
		} else {
			map.put("action", "delete_collect");
			// Deletion uses the collect record's server id, not the commend id.
			itMap.put("collectid", collect.getServerid());
		}
		reIQ.addItem(new ReItem(itMap));
		// Captured so the reply is judged against the action that was actually sent.
		final CollectBean old = collect;
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap, List<ReItem> resultItems) {
				Message msg = mHandler.obtainMessage();
				// On add, the new row takes the server's "id" from the first item, or "" when
				// there is none, and stores the commend's ids as strings.
				if (old == null && StrUtil.onSuccess(resultMap, "add_collect")) {
					CollectBean collect = new CollectBean();
					collect.setServerid(resultItems.isEmpty() ? "" : StrUtil.parseMap(resultItems.get(0).getMap(), "id"));
					collect.setUid(MainApplication.getInstance().getUserid());
					collect.setCommendid(String.valueOf(bean.getServerid()));
					collect.setTitle(bean.getTile());
					collect.setCid(String.valueOf(bean.getCid()));
					collect.setCommenderid(String.valueOf(bean.getCommenderid()));
					collect.setCommendername(bean.getCommendername());
					collect.setFlag(String.valueOf(bean.getIsimport()));
					// Uses the application context, since getActivity() returns null once the
					// fragment is detached.
					CollectProvider.getInstance(MainApplication.getInstance()).insert(collect);
					msg.what = 1;
				} else if (old != null && StrUtil.onSuccess(resultMap, "delete_collect")) {
					// Removes by the local row id, whereas the request used the server id.
					CollectProvider.getInstance(MainApplication.getInstance()).delete(old.getId());
					msg.what = 2;
				} else {
					// Any failure or mismatched reply becomes message 3, a retry toast.
					msg.what = 3;
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 自己的推荐：标题栏“更多”菜单
	 */
	public void morePopWindow(TextView addTextView) {
		// The popup is built once and reused; a call while it is showing only closes it.
		if (morePopWindow == null) {
			morePopWindow = new PopuWindowFactory().produceWindow(getActivity(), new String[] { "推荐二维码", "申请公开推荐" });
		}
		if (morePopWindow.isShowing()) {
			morePopWindow.dismiss();
			return;
		}
		morePopWindow.IlisternerListViewImp(new CustomPopuWindow.IlistenerListView() {
			@Override
			public void getPosition(int position) {
				morePopWindow.dismiss();
				Intent intent = new Intent();
				// Position 0 opens the recommend QR code and position 1 the public-recommend
				// request page; both receive the bean as "commendBean".
				intent.setClass(getActivity(), position == 0 ? GeneralRecommendQRCodeActivity.class
						: ShareListPublicConditionActivity.class);
				intent.putExtra("commendBean", bean);
				startActivity(intent);
			}
		});
		morePopWindow.showAsDropDown(addTextView, 0);
	}

	/**
	 * 换页时由 ShareCommendDetailFragmentActivity 调用，更新标题栏的收藏/更多按钮
	 */
	public void isMyshare(boolean ismyshare, CommendBean intentBean) {
		// Does nothing when the page is hosted by another activity.
		if (getActivity() instanceof ShareCommendDetailFragmentActivity) {
			((ShareCommendDetailFragmentActivity) getActivity()).isMyShare(ismyshare, intentBean);
		}
	}

	/**
	 * Only closes an open popup; it returns nothing, so the host still decides what Back does.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && morePopWindow != null && morePopWindow.isShowing()) {
			morePopWindow.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs both the matching request code and the matching result code, so a
		// comment result with "comment" false changes nothing; configData runs afterwards for any
		// result.
		if (requestCode == ShareActivity.COMMENT_REQUESTCODE && resultCode == ShareActivity.COMMENT_RESULTCODE
				&& data != null && data.getBooleanExtra("comment", false)) {
			bean.setCommentcount(num(bean.getCommentcount()) + 1);
		} else if (requestCode == ShareActivity.TRANSMIT_REQUESTCODE && resultCode == ShareActivity.TRANSMIT_RESULTCODE
				&& data != null && data.getBooleanExtra("transfer", false)) {
			bean.setRecommendcount(num(bean.getRecommendcount()) + 1);
		} else if (requestCode == ShareActivity.UNLIKE_REQUESTCODE && resultCode == ShareActivity.UNLIKE_RESULTCODE) {
			// 点鄙成功：与 ShareDelicacyUseActivity 的计数变化相同
			if (isMarked(1)) {
				// From liked: likes -1 and dislikes +1. From neutral: dislikes +1 only. Already
				// disliked: no count changes.
				bean.setLikecount(num(bean.getLikecount()) - 1);
			}
			if (!isMarked(-1)) {
				bean.setUnlikecount(num(bean.getUnlikecount()) + 1);
			}
			// Both scores end at -1, so a later clickLike sends "-1,1".
			bean.setOldmarkscore(-1);
			bean.setMarkscore(-1);
		}
		configData();
	}

	/**
	 * Ignores messages once no activity is attached; collect results restyle the host's collect
	 * button only when the host is the detail pager.
	 */
	private void handleMessage(Message msg) {
		if (getActivity() == null) {
			return;
		}
		ShareCommendDetailFragmentActivity activity = getActivity() instanceof ShareCommendDetailFragmentActivity
				? (ShareCommendDetailFragmentActivity) getActivity() : null;
		switch (msg.what) {
		case 1:
			ToastUtils.showShort(getActivity(), "收藏成功");
			if (activity != null) {
				activity.setCollectBG();
			}
			break;
		case 2:
			ToastUtils.showShort(getActivity(), "已取消收藏");
			if (activity != null) {
				activity.setCollectBGNormal();
			}
			break;
		case 3:
			ToastUtils.showShort(getActivity(), "操作失败，请重试");
			break;
		case 4:
			// Replaces the bean with the full item found by loadBean, then redraws.
			bean = (CommendBean) msg.obj;
			configData();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued replies so that none reach a destroyed page.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the fragment weakly, so a late reply does not keep a closed page alive.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareCommendDetailFragment> mFragment;

		public CustomHandler(ShareCommendDetailFragment fragment) {
			mFragment = new WeakReference<ShareCommendDetailFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mFragment.get() != null) {
				mFragment.get().handleMessage(msg);
			}
		}
	}
}
