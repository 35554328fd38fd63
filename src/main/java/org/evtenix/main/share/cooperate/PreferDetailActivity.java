/*
 * Shows one preferential offer and the files attached to its cooperation record, both passed in as
 * Intent extras. onCreate runs init, loadView, setData and listenerView in that order. setData
 * parses the cooperation bean's contact-file JSON into CommedDetailBean rows, and PictureAdapter
 * renders each row as an image thumbnail or as a file entry with an open or download action. A
 * download click stores the row index in download_position and starts DownloadActivity for a
 * result. onActivityResult then reads the stored document record back and refreshes that row.
 */
package org.evtenix.main.share.cooperate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.share.DownloadActivity;
import org.evtenix.main.share.PicPagerActivity;
import org.evtenix.main.share.bean.CommedDetailBean;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.evtenix.main.share.view.CustomEditText;
import org.evtenix.main.share.view.CustomListView;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;

public class PreferDetailActivity extends Activity {
	private PreferBean preferBean;
	private CooperateBean cooperateListBean;
	private Context context;

	private TextView prefer_back;
	private TextView prefer_category;
	private CustomEditText prefer_title;
	private CustomEditText prefer_content;
	private CustomEditText prefer_address;
	private TextView prefer_stime;
	private TextView prefer_etime;

	private LinearLayout prefercategory_ll;
	private LinearLayout prefertitle_ll;
	private LinearLayout preferdate_ll;
	private CustomListView introduce_detail_content_list;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private PictureAdapter adapter;
	private List<CommedDetailBean> commedDetailBeans;

	/**
	 * Index of the row whose download is pending, or -1 when there is none. The download click
	 * sets it, and onActivityResult clears it after refreshing the row.
	 */
	private int download_position = -1;

	/**
	 * Request code used with startActivityForResult for DownloadActivity. onActivityResult only
	 * acts when this code comes back together with DOWNLOADFILE_RESULT.
	 */
	public static final int DOWNLOADFILE_REQUEST = 122;
	public static final int DOWNLOADFILE_RESULT = 211;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_preferential_detail);
		// The order matters: init reads the extras and creates the list and image loader, loadView
		// binds the widgets, and setData needs both to be in place before it runs.
		init();
		loadView();
		setData();
		listenerView();
	}

	private void init() {
		((MainApplication) getApplication()).addActivity(this);
		context = this;
		Intent intent = this.getIntent();
		preferBean = (PreferBean) intent.getSerializableExtra("preferBean");
		cooperateListBean = (CooperateBean) intent
				.getSerializableExtra("cooperateListBean");
		commedDetailBeans = new ArrayList<CommedDetailBean>();
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderFactory.getInstance(2);
	}

	private void loadView() {
		prefer_back = (TextView) findViewById(R.id.prefer_back);
		prefer_category = (TextView) findViewById(R.id.prefer_category);
		prefer_title = (CustomEditText) findViewById(R.id.prefer_title);
		prefer_content = (CustomEditText) findViewById(R.id.prefer_content);
		prefer_address = (CustomEditText) findViewById(R.id.prefer_address);
		prefer_stime = (TextView) findViewById(R.id.prefer_stime);
		prefer_etime = (TextView) findViewById(R.id.prefer_etime);

		prefercategory_ll = (LinearLayout) findViewById(R.id.prefercategory_ll);
		prefertitle_ll = (LinearLayout) findViewById(R.id.prefertitle_ll);
		preferdate_ll = (LinearLayout) findViewById(R.id.preferdate_ll);
		introduce_detail_content_list = (CustomListView) findViewById(R.id.introduce_detail_content_list);
	}

	private void setData() {
		// If either extra is missing, the fields stay empty and the adapter is never created. No
		// file row can then be clicked, so onActivityResult never reaches the adapter either.
		if (preferBean == null || cooperateListBean == null) {
			return;
		}

		// The category name is looked up in the local category store by the offer's cid.
		String category = CategoryProvider.getInstance(context)
				.getCategoryByID(preferBean.getCid()).getName();
		prefer_category.setText(category);
		prefer_title.setText(StrUtil.replaceEntryLineReverse(preferBean
				.getPrefertitle()));
		prefer_content.setText(StrUtil.replaceEntryLineReverse(preferBean
				.getDescription()));
		prefer_address.setText(StrUtil.replaceEntryLineReverse(preferBean
				.getAddress()));
		// Start and end times are stored as timestamps and formatted for display by
		// DateUtils.TimeStamp2Date.
		prefer_stime.setText(DateUtils.TimeStamp2Date(preferBean.getStarttime()
				));
		prefer_etime.setText(DateUtils.TimeStamp2Date(preferBean.getEndtime()));

		JSONArray json_array;
		try {
			// The contact-file field is expected to hold a JSON array of objects with filepath,
			// filename, filesize, filetype and position keys. A missing key or malformed text
			// throws JSONException, which is caught below. Rows parsed before the error stay in
			// commedDetailBeans, but the adapter is then never set, so nothing is listed.
			json_array = new JSONArray(cooperateListBean.getContactfile());
			JSONObject jsonobj;
			for (int i = 0; i < json_array.length(); i++) {
				jsonobj = json_array.getJSONObject(i);
				CommedDetailBean detailBean = new CommedDetailBean();
				// Content and filepath both start as the server path. Content is later used to
				// build the remote image URL, while onActivityResult can replace filepath with the
				// path stored after a download.
				detailBean.setContent(jsonobj.getString("filepath"));
				detailBean.setFilename(jsonobj.getString("filename"));
				detailBean.setFilepath(jsonobj.getString("filepath"));
				detailBean.setFilesize(jsonobj.getString("filesize"));

				// filetype "0" is an image, "1" a plain file
				if (jsonobj.getString("filetype").equals("0")) {
					detailBean.setType("image");
				} else if (jsonobj.getString("filetype").equals("1")) {
					detailBean.setType("file");
				}
				detailBean.setIndex(jsonobj.getInt("position"));
				// The id is "cooperid_" plus the cooperation id; for example, cooperid 42 gives
				// "cooperid_42". The bean carrying this id is what the DocumentProvider lookups
				// here and in onActivityResult receive.
				detailBean.setCommendid("cooperid_"
						+ cooperateListBean.getCooperid());

				// status "1" means the file is already stored locally
				if (DocumentProvider.getInstance(context).isExist(detailBean)) {
					detailBean
							.setStatus("1");
				} else {
					detailBean
							.setStatus("0");
				}

				commedDetailBeans.add(detailBean);
			}
			// The adapter holds the same list object as commedDetailBeans, so changes made to it
			// in onActivityResult appear after notifyDataSetChanged.
			adapter = new PictureAdapter(context, commedDetailBeans);
			introduce_detail_content_list.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three conditions must hold. download_position is -1 unless a download row was
		// clicked, so a matching result with no recorded row is ignored.
		if (requestCode == DOWNLOADFILE_REQUEST
				&& resultCode == DOWNLOADFILE_RESULT
				&& download_position != -1) {
			CommedDetailBean bean = commedDetailBeans.get(download_position);
			// The stored document record supplies the new status and file path. With status "1",
			// the row's next bind shows the open action, which opens filepath joined with
			// filename.
			DocumentBean new_bean = DocumentProvider.getInstance(context)
					.getDocByCommendIdAndFileName(bean);
			bean.setStatus(new_bean.getStatus());
			bean.setFilepath(new_bean.getFilepath());
			commedDetailBeans.set(download_position, bean);
			// Resetting the index keeps a later result from touching this row again.
			download_position = -1;
			adapter.notifyDataSetChanged();
		}
	}

	private void listenerView() {
		prefer_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before finishing because the title, content and address
				// are edit fields that may hold focus.
				KeyBoardUtils.hidden(PreferDetailActivity.this);
				finish();
			}
		});
	}

	/**
	 * Builds one row per CommedDetailBean. Each row has an image frame (icon plus progress bar)
	 * and a file section. Every branch of getView sets the visibility of both sections, because a
	 * recycled row keeps whatever visibility it had for its previous bean.
	 */
	private class PictureAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<CommedDetailBean> list;
		/**
		 * This field is reassigned on every getView call. The image callbacks therefore capture
		 * rowHolder, a local copy, so each callback updates the row it was created for.
		 */
		private ViewHolder holder;

		public PictureAdapter(Context context, List<CommedDetailBean> list) {
			super();
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final CommedDetailBean bean = list.get(position);
			View view = convertView;
			// A view is inflated only when no recycled view is passed in. The ViewHolder stored as
			// the view's tag saves repeating findViewById on reuse.
			if (view == null) {
				view = inflater.inflate(
						R.layout.main_tab_share_friend_commend_detail_itemview,
						null);
				holder = new ViewHolder();
				holder.share_tab_friend_commend_detail_file = (LinearLayout) view
						.findViewById(R.id.share_tab_friend_commend_detail_file);
				holder.share_tab_friend_commend_detail_filename = (TextView) view
						.findViewById(R.id.share_tab_friend_commend_detail_filename);
				holder.share_tab_friend_commend_detail_filesize = (TextView) view
						.findViewById(R.id.share_tab_friend_commend_detail_filesize);
				holder.share_tab_friend_commend_detail_filestatus = (TextView) view
						.findViewById(R.id.share_tab_friend_commend_detail_filestatus);

				holder.share_tab_friend_comment_detail_icon = (ImageView) view
						.findViewById(R.id.share_tab_friend_comment_detail_icon);
				holder.share_tab_friend_comment_detail_progress = (ProgressBar) view
						.findViewById(R.id.share_tab_friend_comment_detail_progress);
				holder.share_tab_friend_comment_detail_framelayout = (FrameLayout) view
						.findViewById(R.id.share_tab_friend_comment_detail_framelayout);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (bean.getType().equals("text")) {
				holder.share_tab_friend_comment_detail_framelayout
						.setVisibility(View.GONE);
				holder.share_tab_friend_commend_detail_file
						.setVisibility(View.GONE);
				holder.share_tab_friend_comment_detail_progress
						.setVisibility(View.GONE);
			} else if (bean.getType().equals("image")) {
				// A content value equal to the literal "imagepath" hides every section and returns
				// early, without attaching any listener.
				if (bean.getContent().equals("imagepath")) {
					holder.share_tab_friend_comment_detail_framelayout
							.setVisibility(View.GONE);
					holder.share_tab_friend_commend_detail_file
							.setVisibility(View.GONE);
					holder.share_tab_friend_comment_detail_progress
							.setVisibility(View.GONE);
					return view;
				}
				holder.share_tab_friend_comment_detail_framelayout
						.setVisibility(View.VISIBLE);
				holder.share_tab_friend_commend_detail_file
						.setVisibility(View.GONE);
				// The icon stays hidden until loading completes. onLoadingComplete reveals it,
				// while onLoadingFailed only hides the progress bar and leaves the icon hidden.
				holder.share_tab_friend_comment_detail_icon
						.setVisibility(View.GONE);
				final ViewHolder rowHolder = holder;
				// The thumbnail URL is the media host prefix plus the content path, converted by
				// StrUtil.changeToSamllPath. The pager is given the prefixed path without that
				// conversion.
				imageLoader.displayImage(StrUtil.changeToSamllPath(
						"http://media-host.example:8080" + bean.getContent()),
						holder.share_tab_friend_comment_detail_icon, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								rowHolder.share_tab_friend_comment_detail_progress
										.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								rowHolder.share_tab_friend_comment_detail_progress
										.setVisibility(View.GONE);
								rowHolder.share_tab_friend_comment_detail_icon
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								rowHolder.share_tab_friend_comment_detail_progress
										.setProgress(0);
								rowHolder.share_tab_friend_comment_detail_progress
										.setVisibility(View.VISIBLE);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Float arithmetic keeps the fraction before rounding. For
								// example, current 300 of total 1200 gives Math.round(25.0f) = 25.
								rowHolder.share_tab_friend_comment_detail_progress
										.setProgress(Math.round(100.0f
												* current / total));
							}
						});
				holder.share_tab_friend_comment_detail_icon
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// collect all non-gif image urls and open the pager at the clicked one
								int position = 0;
								List<String> urList = new ArrayList<String>();
								for (int i = 0; i < list.size(); i++) {
									if (list
											.get(i)
											.getType()
											.equals("image")
											&& !list.get(i).getContent()
													.equals("imagepath")
											&& !list.get(i).getContent()
													.endsWith(".gif")) {
										urList.add("http://media-host.example:8080"
												+ list.get(i).getContent());
									}
								}
								String[] urls = new String[urList.size()];
								for (int i = 0; i < urList.size(); i++) {
									urls[i] = urList.get(i);
									if (("http://media-host.example:8080" + bean.getContent())
											.equals(urList.get(i))) {
										position = i;
									}
								}

								// When there is no eligible image, for example when every image is
								// a gif, the click does nothing.
								if (urls.length == 0) {
									return;
								}

								Intent intent = new Intent();
								intent.putExtra(
										"com.mzhou.merchant.imageloader.IMAGE_POSITION",
										position);
								// The pager receives the URL array and the starting index as two
								// extras.
								intent.putExtra("com.mzhou.merchant.imageloader.IMAGES", urls);
								intent.setClass(context, PicPagerActivity.class);
								startActivity(intent);
							}
						});
			} else if (bean.getType().equals("file")) {
				if (bean.getContent().equals("filepath")) {
					holder.share_tab_friend_comment_detail_framelayout
							.setVisibility(View.GONE);
					holder.share_tab_friend_commend_detail_file
							.setVisibility(View.GONE);
					holder.share_tab_friend_comment_detail_progress
							.setVisibility(View.GONE);
					return view;
				}
				holder.share_tab_friend_comment_detail_framelayout
						.setVisibility(View.GONE);
				holder.share_tab_friend_commend_detail_file
						.setVisibility(View.VISIBLE);
				holder.share_tab_friend_comment_detail_progress
						.setVisibility(View.GONE);

				holder.share_tab_friend_commend_detail_filename.setText("文件:"
						+ bean.getFilename());
				holder.share_tab_friend_commend_detail_filesize.setText("大小:"
						+ bean.getFilesize());
				// The row's listener is replaced on every bind, so a recycled row never keeps the
				// previous bean's action.
				if (bean.getStatus().equals(
						"1")) {
					holder.share_tab_friend_commend_detail_filestatus
							.setText("打开");
					holder.share_tab_friend_commend_detail_file
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (bean != null) {
										// Path and name are joined directly, with no separator
										// added here.
										startActivity(OpenfileUtils
												.openFile(bean.getFilepath()
														+ bean.getFilename()));
									}
								}
							});
				} else {
					holder.share_tab_friend_commend_detail_filestatus
							.setText("下载");
					holder.share_tab_friend_commend_detail_file
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// Only one pending download is tracked. A second download
									// click before the result returns overwrites the index, and
									// the later result refreshes only the last clicked row.
									download_position = position;
									intent.putExtra("detail_bean", bean);
									intent.setClass(context,
											DownloadActivity.class);
									startActivityForResult(intent,
											DOWNLOADFILE_REQUEST);
								}
							});
				}

			} else {
				holder.share_tab_friend_comment_detail_framelayout
						.setVisibility(View.GONE);
				holder.share_tab_friend_commend_detail_file
						.setVisibility(View.GONE);
				holder.share_tab_friend_comment_detail_progress
						.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Caches one row's child views so a recycled row can be rebound without new lookups.
	 */
	private class ViewHolder {
		private LinearLayout share_tab_friend_commend_detail_file;
		private TextView share_tab_friend_commend_detail_filename;
		private TextView share_tab_friend_commend_detail_filesize;
		private TextView share_tab_friend_commend_detail_filestatus;

		private ImageView share_tab_friend_comment_detail_icon;
		private FrameLayout share_tab_friend_comment_detail_framelayout;
		private ProgressBar share_tab_friend_comment_detail_progress;
	}
}
