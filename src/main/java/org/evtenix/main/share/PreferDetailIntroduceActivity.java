/*
 * Shows the memo text of a cooperation record and a list of its attachments, which are parsed from
 * a JSON array stored on that record. onCreate runs init, loadView, setData and listenerView in
 * that order, because setData needs both the beans read from the intent and the views found by
 * loadView. Each attachment becomes a CommedDetailBean whose status records whether
 * DocumentProvider already holds it locally. PictureAdapter draws images through the shared image
 * loader and files as open or download rows. A download started from a row stores that row's index
 * in download_position, and onActivityResult uses the index to reload the bean from
 * DocumentProvider and redraw the list.
 */
package org.evtenix.main.share;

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
import org.evtenix.main.share.bean.CommedDetailBean;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.common.CategoryProvider;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.evtenix.main.share.view.CustomListView;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;

public class PreferDetailIntroduceActivity extends Activity {
	/**
	 * Request code for the DownloadActivity launch; onActivityResult acts only when it comes back
	 * together with DOWNLOADFILE_RESULT.
	 */
	public static final int DOWNLOADFILE_REQUEST=0x7A;
	public static final int DOWNLOADFILE_RESULT=0xD3;
	private TextView prefer_back;
	private TextView introduce_detail_content_detail;
	private CustomListView introduce_detail_content_list;
	
	private CooperateBean cooperateListBean;
	private PreferBean preferBean;
	/**
	 * Filled by setData and handed to PictureAdapter as the same list object, so changes made in
	 * onActivityResult appear after notifyDataSetChanged.
	 */
	private List<CommedDetailBean> commedDetailBeans;
	
	private DisplayImageOptions options;
	private Context context;
	private PictureAdapter adapter;
	private ImageLoader imageLoader;
	
	/**
	 * Index into commedDetailBeans of the row whose download was started, or -1 when none is
	 * pending; the download click sets it and onActivityResult clears it.
	 */
	private int download_position=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_introduce_detail);
		
		init();
		loadView();
		setData();
		listenerView();
	}

	private void init() {
		((MainApplication) getApplication()).addActivity(this);
		context=this;
		
		Intent intent=getIntent();
		preferBean=(PreferBean)intent.getSerializableExtra("preferBean");
		cooperateListBean=(CooperateBean)intent.getSerializableExtra("cooperateListBean");
		
		commedDetailBeans=new ArrayList<CommedDetailBean>();
		imageLoader=ImageLoader.getInstance();
		// These display options are used for every image row the adapter loads.
		options = ImageLoaderFactory.getInstance(2);

	}

	private void loadView() {
		prefer_back=(TextView)findViewById(R.id.prefer_back);
		introduce_detail_content_detail=(TextView)findViewById(R.id.introduce_detail_content_detail);
		introduce_detail_content_list=(CustomListView)findViewById(R.id.introduce_detail_content_list);
	}

	private void setData() {
		// If either extra is missing, the memo stays empty and no adapter is set, so the list
		// shows nothing.
		if (preferBean!=null&&cooperateListBean!=null) {
			CategoryProvider.getInstance(context).getCategoryByID(preferBean.getCid()).getName();
			introduce_detail_content_detail.setText(StrUtil.replaceEntryLineReverse(cooperateListBean.getMemo()));
			// The adapter is created only when contactfile holds non-empty text; with null or ""
			// the list has no adapter.
			if (cooperateListBean.getContactfile()!=null&&!cooperateListBean.getContactfile().equals("")) {
				try {
					JSONArray array=new JSONArray(cooperateListBean.getContactfile());
					for (int i = 0; i < array.length(); i++) {
						JSONObject object=array.getJSONObject(i);
						CommedDetailBean temp=new CommedDetailBean();
						// Content and filepath both get the filepath value; getView compares
						// content with the literals "imagepath" and "filepath" to collapse
						// placeholder rows.
						temp.setContent(object.getString("filepath"));
						temp.setFilename(object.getString("filename"));
						temp.setFilepath(object.getString("filepath"));
						temp.setFilesize(object.getString("filesize"));
						// A filetype of "0" gives an image row and "1" gives a file row; any other
						// value skips setType.
						if (object.getString("filetype").equals("0")) {
							temp.setType("image");
						}else if (object.getString("filetype").equals("1")) {
							temp.setType("file");
						}
						temp.setIndex(object.getInt("position"));
						// The commend id is "cooperid_" plus the commender id, so commender id 42
						// gives "cooperid_42". The bean carrying this id is what isExist here, and
						// getDocByCommendIdAndFileName after a download, are given.
						temp.setCommendid("cooperid_"+String.valueOf(cooperateListBean.getCommenderid()));
						
						// getView reads this status: "1" shows the file as openable, anything else
						// offers a download.
						if (DocumentProvider.getInstance(context).isExist(temp)) {
							temp.setStatus("1");//存在
						} else {
							temp.setStatus("0");//不存在
						}
						commedDetailBeans.add(temp);
					}
				} catch (JSONException e) {
					e.printStackTrace();	
				}
				// The adapter is set after parsing stops. A JSONException part way through still
				// shows the entries parsed before it.
				adapter=new PictureAdapter(context, commedDetailBeans);
				introduce_detail_content_list.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled download or any other result leaves the row unchanged, and download_position
		// keeps its value.
		if (requestCode==DOWNLOADFILE_REQUEST&&resultCode==DOWNLOADFILE_RESULT) {
			if (download_position!=-1) {
				CommedDetailBean bean=commedDetailBeans.get(download_position);
				// Reloads the stored document for the row so that its status and filepath reflect
				// the finished download; a status of "1" turns the row into an open row on redraw.
				DocumentBean newobj=DocumentProvider.getInstance(context).getDocByCommendIdAndFileName(bean);
				bean.setStatus(newobj.getStatus());
				bean.setFilepath(newobj.getFilepath());
				commedDetailBeans.set(download_position,bean);
				// Reset so that a later result without a new download click does not touch this
				// row.
				download_position=-1;
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void listenerView() {
		prefer_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Adapter over the shared bean list. Text entries and placeholder entries collapse to an empty
	 * row, images show a thumbnail with a progress bar, and files show name, size and an open or
	 * download action.
	 */
	private class PictureAdapter extends BaseAdapter{
		private List<CommedDetailBean> list;
		private LayoutInflater inflater;
		private Context context;
		
		private ViewHolder holder;
		public PictureAdapter(Context context,List<CommedDetailBean> list) {
			this.context=context;
			this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list=list;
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
			// Always 0; rows have no stable ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CommedDetailBean bean=list.get(position);
			// A recycled row reuses the holder kept in its tag, so findViewById runs only when a
			// view is first inflated.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.main_tab_share_friend_commend_detail_itemview, null);
				holder=new ViewHolder();
				holder.share_tab_friend_commend_detail_file=(LinearLayout)convertView.findViewById(R.id.share_tab_friend_commend_detail_file);
				holder.share_tab_friend_commend_detail_filename=(TextView)convertView.findViewById(R.id.share_tab_friend_commend_detail_filename);
				holder.share_tab_friend_commend_detail_filesize=(TextView)convertView.findViewById(R.id.share_tab_friend_commend_detail_filesize);
				holder.share_tab_friend_commend_detail_filestatus=(TextView)convertView.findViewById(R.id.share_tab_friend_commend_detail_filestatus);
				holder.share_tab_friend_comment_detail_icon=(ImageView)convertView.findViewById(R.id.share_tab_friend_comment_detail_icon);
				holder.share_tab_friend_comment_detail_progress=(ProgressBar)convertView.findViewById(R.id.share_tab_friend_comment_detail_progress);
				holder.share_tab_friend_comment_detail_framelayout=(FrameLayout)convertView.findViewById(R.id.share_tab_friend_comment_detail_framelayout);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// Every branch sets the visibility of the frame, the file row and the progress bar,
			// because a recycled view may still show another type's state.
			if (bean.getType().equals("text")) {
				holder.share_tab_friend_comment_detail_framelayout.setVisibility(View.GONE);
				holder.share_tab_friend_commend_detail_file.setVisibility(View.GONE);
				holder.share_tab_friend_comment_detail_progress.setVisibility(View.GONE);
			} else if (bean.getType().equals("image")) {
				// "imagepath" is a placeholder content value, so the row collapses.
				if (bean.getContent().equals("imagepath")) {
					holder.share_tab_friend_comment_detail_framelayout.setVisibility(View.GONE);
					holder.share_tab_friend_commend_detail_file.setVisibility(View.GONE);
					holder.share_tab_friend_comment_detail_progress.setVisibility(View.GONE);
				} else {
					holder.share_tab_friend_comment_detail_framelayout.setVisibility(View.VISIBLE);
					holder.share_tab_friend_commend_detail_file.setVisibility(View.GONE);
					// The icon stays hidden until onLoadingComplete shows it, and the progress bar
					// shows during the load.
					holder.share_tab_friend_comment_detail_icon.setVisibility(View.GONE);
					// the loading callbacks arrive later and must update this row's views
					final ViewHolder itemHolder=holder;
					// The thumbnail URL is the server base plus content, passed through
					// StrUtil.changeToSamllPath; the tap handler below opens the unchanged full
					// URL.
					imageLoader.displayImage(
							StrUtil.changeToSamllPath("http://service.example:8080"+bean.getContent()), 
							holder.share_tab_friend_comment_detail_icon, 
							options, 
							new SimpleImageLoadingListener(){
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									itemHolder.share_tab_friend_comment_detail_progress.setProgress(0);
									itemHolder.share_tab_friend_comment_detail_progress.setVisibility(View.VISIBLE);
								}
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									itemHolder.share_tab_friend_comment_detail_progress.setVisibility(View.GONE);
								}
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									itemHolder.share_tab_friend_comment_detail_progress.setVisibility(View.GONE);
									itemHolder.share_tab_friend_comment_detail_icon.setVisibility(View.VISIBLE);
								}
							}, 
							new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									// Converts bytes to a percentage; for example, current 30 of
									// total 120 gives round(25.0) = 25.
									itemHolder.share_tab_friend_comment_detail_progress.setProgress(Math.round(100.0f * current / total));
								}
							});
					holder.share_tab_friend_comment_detail_icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Collects, in list order, the full URLs of every image entry,
							// skipping placeholders and paths ending in ".gif".
							List<String> urList=new ArrayList<String>();
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getType().equals("image")
										&&(!list.get(i).getContent().equals("imagepath"))
										&&!(list.get(i).getContent().endsWith(".gif"))) {
									urList.add("http://service.example:8080"+list.get(i).getContent());
								}
							}
							String[] urls=new String[urList.size()];
							int tempposition=0;
							for (int i = 0; i < urList.size(); i++) {
								urls[i]=urList.get(i);
								// tempposition becomes the tapped image's index in urls; a tapped
								// .gif is not in the array, so it stays 0 and the viewer opens at
								// the first image.
								if ((("http://service.example:8080"+bean.getContent()).equals(urList.get(i)))) {
									tempposition=i;
								}
							}
							// The pager opens only when at least one image URL was collected.
							if (urls.length != 0) {
								Intent intent = new Intent();
								intent.putExtra("com.mzhou.merchant.imageloader.IMAGE_POSITION",tempposition);
								intent.putExtra("com.mzhou.merchant.imageloader.IMAGES", urls);
								intent.setClass(context, PicPagerActivity.class);
								startActivity(intent);
							}
						}
					});
				}
			} else if (bean.getType().equals("file")) {
				if (bean.getContent().equals("filepath")) {
					holder.share_tab_friend_comment_detail_framelayout.setVisibility(View.GONE);
					holder.share_tab_friend_commend_detail_file.setVisibility(View.GONE);
					holder.share_tab_friend_comment_detail_progress.setVisibility(View.GONE);
				} else {
					holder.share_tab_friend_comment_detail_framelayout.setVisibility(View.GONE);
					holder.share_tab_friend_commend_detail_file.setVisibility(View.VISIBLE);
					holder.share_tab_friend_comment_detail_progress.setVisibility(View.GONE);
					holder.share_tab_friend_commend_detail_filename.setText("文件:"+bean.getFilename());
					holder.share_tab_friend_commend_detail_filesize.setText("大小:"+bean.getFilesize());
					// A status of "1" opens the local file at filepath plus filename through
					// OpenfileUtils; otherwise the click starts DownloadActivity for a result.
					if (bean.getStatus().equals("1")) {
						holder.share_tab_friend_commend_detail_filestatus.setText("打开");
						holder.share_tab_friend_commend_detail_file.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (bean!=null) {
									startActivity(OpenfileUtils.openFile(bean.getFilepath()+bean.getFilename()));
								}
							}
						});
					} else {
						holder.share_tab_friend_commend_detail_filestatus.setText("下载");
						holder.share_tab_friend_commend_detail_file.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent();
								// The row index is stored before launching so that
								// onActivityResult knows which bean to refresh.
								download_position=position;
								intent.putExtra("detail_bean",bean);
								intent.setClass(context, DownloadActivity.class);
								startActivityForResult(intent,DOWNLOADFILE_REQUEST);
							}
						});
					}
				}
			}else{
				// Any other type collapses the row as the text case does.
				holder.share_tab_friend_comment_detail_framelayout.setVisibility(View.GONE);
				holder.share_tab_friend_commend_detail_file.setVisibility(View.GONE);
				holder.share_tab_friend_comment_detail_progress.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Holds one row's views; it is created once per inflated view and kept in that view's tag.
	 */
	private class ViewHolder{
		private FrameLayout share_tab_friend_comment_detail_framelayout;
		private LinearLayout share_tab_friend_commend_detail_file;
		private TextView share_tab_friend_commend_detail_filename;
		private TextView share_tab_friend_commend_detail_filesize;
		private TextView share_tab_friend_commend_detail_filestatus;
		private ImageView share_tab_friend_comment_detail_icon;
		private ProgressBar share_tab_friend_comment_detail_progress;
	}
}
