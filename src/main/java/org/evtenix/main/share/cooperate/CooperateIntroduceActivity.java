/*
 * Shows the details of one cooperation: its memo, the related preferential offer's address, and a
 * grid of attached files and pictures. Data comes either from serializable extras in the launching
 * intent, or, when opened from a QR code, from two XMPP requests chained through the handler: the
 * cooperation detail first, then the preferential detail. setData runs only once both beans are
 * set. It parses the cooperation's attachment JSON into DocumentBeans, sorts them, and feeds
 * PictureAdapter. The adapter opens pictures in a pager, sends missing files to DownloadActivity,
 * and opens downloaded files; onActivityResult refreshes the downloaded row afterwards.
 */
package org.evtenix.main.share.cooperate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.contact.helper.ManagerHelper;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.DownloadActivity;
import org.evtenix.main.share.PicPagerActivity;
import org.evtenix.main.share.helper.ShareParseHelper;
import org.evtenix.main.share.view.CustomGridView;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.DocumentProvider;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.OpenfileUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class CooperateIntroduceActivity extends YSBaseActivity{
	
	private LinearLayout titlebar;
	private TextView addfriend;
	private TextView title;
	private TextView cooperate_detail_back;
	private TextView introduce_detail_content_detail;
	private CustomGridView introduce_detail_content_list;
	private TextView prefer_address;
	
	private Context context;
	/**
	 * Cooperation being shown; set from the intent or from the first bean of the
	 * cooperation_detail reply.
	 */
	private CooperateBean 			cooperateListBean;
	/**
	 * Preferential offer whose address is shown; setData does nothing while this or
	 * cooperateListBean is null.
	 */
	private PreferBean 				preferBean;
	/**
	 * Backing list shared with PictureAdapter, so changes made here show up after
	 * notifyDataSetChanged.
	 */
	private List<DocumentBean> commedDetailBeans;
	private PictureAdapter adapter;
	private ImageLoader imageLoader;
	
	/**
	 * Request code passed to startActivityForResult when a file row is tapped; onActivityResult
	 * acts only on this code paired with DOWNLOADFILE_RESULT.
	 */
	public static final int DOWNLOADFILE_REQUEST = 122;
	public static final int DOWNLOADFILE_RESULT  = 211;
	
	private boolean isFromQrcode;
	
	/**
	 * Row index of the file sent for download, or -1 when none is pending; onActivityResult reads
	 * it and resets it.
	 */
	private int download_position = -1;
	private DisplayImageOptions options;
	private String mPageName =CooperateIntroduceActivity.class.getSimpleName(); 
	
	/**
	 * Ids read from the intent on the QR code path; preferId is kept until the cooperation reply
	 * arrives and triggers the second request.
	 */
	private String cooperId;
	private String preferId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_contact_introduce_detail);
		// Order matters: views must be found before listeners are attached and before getData may
		// call setData, which writes to them.
		init();
		loadView();
		listenerView();
		getData();
	}
	private void init(){
		context  				 = this;
		commedDetailBeans 		 = new ArrayList<DocumentBean>();
		imageLoader 			 = ImageLoader.getInstance();
		options 				 = ImageLoaderFactory.getInstance(5);
	}
	
	private void loadView(){
		titlebar 							  = (LinearLayout)findViewById(R.id.titlebar);
		introduce_detail_content_detail 	  = (TextView)findViewById(R.id.introduce_detail_content_detail);
		introduce_detail_content_list 		  = (CustomGridView)findViewById(R.id.share_detail_content_list);
		prefer_address 						  = (TextView)findViewById(R.id.prefer_address);
		
		addfriend							= (TextView)titlebar.findViewById(R.id.addfriend_btn);
		cooperate_detail_back				= (TextView)titlebar.findViewById(R.id.reg_back_btn_custom);
		title								= (TextView)titlebar.findViewById(R.id.title);
		
		title.setText("详细信息");
		addfriend.setVisibility(View.GONE);
		cooperate_detail_back.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取数据
	 */
	private void getData(){
		Intent intent = getIntent();
		isFromQrcode = intent.getBooleanExtra("fromQrcode",false);
		// The fromQrcode flag selects between fetching both beans from the server and taking them
		// ready-made from the intent.
		if(isFromQrcode){
			cooperId = intent.getStringExtra("cooperid");
			preferId = intent.getStringExtra("preferid");
			cooperateDetailRequest(cooperId);
		}else {
			// These extras may be absent; setData then leaves the screen empty.
			preferBean 				= (PreferBean)intent.getSerializableExtra("preferBean");
			cooperateListBean 		= (CooperateBean)intent.getSerializableExtra("cooperateListBean");
			setData();
		}
	}
	
	private void setData(){
		// Both beans are needed, because the memo comes from the cooperation and the address from
		// the offer.
		if(preferBean!=null&&cooperateListBean!=null){
			introduce_detail_content_detail.setText(StrUtil.dealXmlString(cooperateListBean.getMemo()));
			prefer_address.setText(StrUtil.dealXmlString(preferBean.getAddress()));
			// A null or empty attachment string leaves the grid without an adapter.
			if(cooperateListBean.getContactfile()!=null&&!cooperateListBean.getContactfile().equals("")){
				try {
					JSONArray jsonArray = new JSONArray(cooperateListBean.getContactfile());
					// Each element needs filepath, filename, filesize, filetype and position keys;
					// a missing key throws JSONException and stops the loop, so no adapter is set
					// and the rows parsed so far stay in the list unshown.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						DocumentBean detailBean = new DocumentBean();
						detailBean.setFilepath(jsonObject.getString("filepath"));
						detailBean.setFilename(jsonObject.getString("filename"));
						detailBean.setFilepath(jsonObject.getString("filepath"));
						detailBean.setFilesize(jsonObject.getString("filesize"));
						detailBean.setType(jsonObject.getString("filetype"));
						detailBean.setIndex(jsonObject.getInt("position"));
						// The commend id joins a "cooperid_" prefix with the cooperation's
						// commender id; DocumentProvider uses it to match local records.
						detailBean.setCommendid("cooperid_"+cooperateListBean.getCommenderid());
						// Status "1" marks a file already stored locally, "0" one still to be
						// downloaded; getView picks the click action from this.
						if (DocumentProvider.getInstance(context).isExist(detailBean)) {
							detailBean.setStatus("1");
						} else {
							detailBean.setStatus("0");
						}
						commedDetailBeans.add(detailBean);
					}
					// Sorts rows by their server-given position, so a JSON order of 2, 0, 1 is
					// shown as 0, 1, 2.
					Collections.sort(commedDetailBeans, new Comparator<DocumentBean>() {
						@Override
						public int compare(DocumentBean first, DocumentBean second) {
							return first.getIndex().compareTo(second.getIndex());
						}
					});
					adapter = new PictureAdapter(context, commedDetailBeans);
					introduce_detail_content_list.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	
	/**
	 * 合作详细
	 */
	private void cooperateDetailRequest(String cooperid) {
		// Builds a GET IQ with action cooperation_detail and one item carrying the cooperation id.
		Map<String, Object> packetAttr = new HashMap<String, Object>();
		packetAttr.put("action", "cooperation_detail");
		final ReIQ reIQ = new ReIQ(packetAttr, "request", ReIQ.ReIQType.cooperation);
		reIQ.setTo("server@chatserver.example");
		reIQ.setFrom(MainApplication.getUsername()+"@chatserver.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> packet = new HashMap<String, Object>();
		packet.put("cooperid", cooperid);
		ReItem item = new ReItem(packet);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {
			@Override
			public void onResult(Map<String, Object> resultAttr, List<ReItem> items) {
				// The reply is handled only when StrUtil.onSuccess accepts it for this action; an
				// empty bean list is ignored, so the screen stays blank.
				if (StrUtil.onSuccess(resultAttr,"cooperation_detail")) {
					List<CooperateBean> beans = ShareParseHelper.getCooperateList(items,resultAttr);
					if(beans.size()>=1) {
						cooperateListBean = beans.get(0);
						// Work continues through the handler instead of inside the listener;
						// message 1 starts the preferential request.
						mHandler.sendEmptyMessage(1);
					} 
				}
			}
		});
	}
	
	
	/**
	 * 优惠详细
	 */
	private void preferDetailRequest(String preferid) {
		// Same IQ shape as the cooperation request, but with action preferential_publicity and the
		// offer id.
		Map<String, Object> packetAttr = new HashMap<String, Object>();
		packetAttr.put("action", "preferential_publicity");
		final ReIQ reIQ = new ReIQ(packetAttr, "request", ReIQ.ReIQType.preferential);
		reIQ.setTo("server@chatserver.example");
		reIQ.setFrom(MainApplication.getUsername()+"@chatserver.example");
		reIQ.setType(IQ.Type.GET);

		Map<String, Object> packet = new HashMap<String, Object>();
		packet.put("preferid", preferid);
		ReItem item = new ReItem(packet);
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(reIQ) {
			@Override
			public void onResult(Map<String, Object> resultAttr, List<ReItem> items) {
				if (StrUtil.onSuccess(resultAttr,"preferential_publicity")) {
					List<PreferBean> beans = ManagerHelper.getPreferList(items,resultAttr);
					if(beans.size()>=1) {
						preferBean = beans.get(0);
						// Message 2 makes the handler call setData, which now has both beans.
						mHandler.sendEmptyMessage(2);
					} 
				}
			}
		});
	}
	
	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a finished
	 * activity alive; if it has been collected, the message is dropped.
	 */
	private static class CustomHandler extends Handler {
        private WeakReference<CooperateIntroduceActivity> mActivity;
        public CustomHandler(CooperateIntroduceActivity activity) {
            mActivity = new WeakReference<CooperateIntroduceActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
            	mActivity.get().handleMessage(msg);
            	// After dispatch, any other queued messages with the same what are removed, so one
            	// reply leads to one step.
            	mActivity.get().remove(msg);
            }
        }
    };
    
    /**
     * Created during construction, so messages are handled on the thread that built the activity,
     * where view updates in setData can run.
     */
    private final Handler mHandler = new CustomHandler(this);

	/**
	 * Steps of the QR code chain: 1 means the cooperation arrived, so fetch the offer; 2 means the
	 * offer arrived, so render.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			preferDetailRequest(preferId);
			break;
		case 2:
			setData();
			break;
		default:
			break;
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DOWNLOADFILE_REQUEST && resultCode == DOWNLOADFILE_RESULT) {
			// Nothing is updated when no row was sent for download.
			if (download_position != -1) {
				DocumentBean detailBean = commedDetailBeans.get(download_position);
				// Re-reads the stored record for this file by commend id and file name; if none
				// exists, the row stays unchanged and download_position keeps its value.
				DocumentBean doc = DocumentProvider.getInstance(context).getDocByCommendIdAndFileName(detailBean);
				if (doc != null) {
					// A missing status becomes "false" and a missing path becomes "", so later
					// equals calls in getView do not meet null.
					detailBean.setStatus(doc.getStatus() != null ? doc.getStatus() : "false");
					detailBean.setFilepath(doc.getFilepath() != null ? doc.getFilepath() : "");
					commedDetailBeans.set(download_position, detailBean);
					download_position = -1;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	
	private void listenerView(){
		cooperate_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Grid adapter over the shared document list; rows of type "image" show a thumbnail, and all
	 * other rows show a file icon with the file name.
	 */
	private class PictureAdapter extends BaseAdapter {
		private List<DocumentBean> list;
		/**
		 * Holder of the row most recently bound; getView reassigns it on every call before using
		 * it.
		 */
		private ViewHolder holder;
		private Context context;
		private LayoutInflater inflater;
		private Matrix imageMatrix;
		/**
		 * Cached grid cell height in pixels; 0 means not yet computed.
		 */
		int height = 0;
		
		/**
		 * Starts the async image load, then adjusts the view's image matrix.
		 */
		private void displayBitmap(ImageView mImage,String url) {
			imageLoader.displayImage(StrUtil.displayUrl(url), mImage, options);
			// The first call creates a new identity Matrix, which is passed as null below; later
			// calls take the view's current matrix and set it back on the view.
			if (imageMatrix == null) {
				imageMatrix = new Matrix();
			} else {
				imageMatrix = mImage.getImageMatrix();
			}
			mImage.setImageMatrix(imageMatrix.isIdentity() ? null : imageMatrix);
		}
		
		
		public PictureAdapter(Context context, List<DocumentBean> list) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}
		
		/**
		 * Forty percent of the screen height, computed once; for example, a 1920 pixel display
		 * gives floor(768.0) = 768.
		 */
		public int getDefaultHeight(){
			if (height == 0) {
				WindowManager winManager = getWindowManager();
				Display display = winManager.getDefaultDisplay();
				height = (int)Math.floor(display.getHeight()*0.4);
			}
			return height;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DocumentBean bean = list.get(position);
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.main_tab_share_friend_commend_detail_itemview, null);
				holder = new ViewHolder();
				holder.share_tab_friend_commend_detail_filename_new = (TextView)convertView.findViewById(R.id.share_tab_friend_commend_detail_filename_new);
				holder.share_tab_friend_comment_detail_icon = (ImageView)convertView.findViewById(R.id.share_tab_friend_comment_detail_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if (bean.getType().equals("image")) {
				holder.share_tab_friend_comment_detail_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A file path equal to "imagepath" gets no thumbnail and no click action.
				if (bean.getFilepath().equals("imagepath")) {
					holder.share_tab_friend_comment_detail_icon.setOnClickListener(null);
				} else {
					String url =  "http://chatserver.example:8080";
					// The thumbnail URL joins the server base with the row's path, then passes it
					// through StrUtil.changeToSamllPath.
					displayBitmap(holder.share_tab_friend_comment_detail_icon, StrUtil.changeToSamllPath(url+bean.getFilepath()));
					holder.share_tab_friend_comment_detail_icon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Collects full URLs of every image row except those with the
							// "imagepath" path or a .gif ending, and opens the pager at the tapped
							// one; for rows a.jpg, a document, b.gif and c.png, tapping c.png
							// gives two URLs and position 1. A tapped .gif is not in the list, so
							// the pager opens at 0.
							int current = 0;
							List<String> urList = new ArrayList<String>();
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getType().equals("image")&&!list.get(i).getFilepath().equals("imagepath")
								   &&!list.get(i).getFilepath().endsWith(".gif")) {
									urList.add("http://chatserver.example:8080"+list.get(i).getFilepath());
								}
							}
							String[] ur = new String[urList.size()];
							for (int i = 0; i < urList.size(); i++) {
								ur[i] = urList.get(i);
								if (("http://chatserver.example:8080"+bean.getFilepath()).equals(urList.get(i))) {
									current = i;
								}
							}
							// With no qualifying images, no pager is started.
							if(ur.length != 0){
								Intent intent = new Intent();
				                intent.putExtra("com.mzhou.merchant.imageloader.IMAGE_POSITION", current);
				                intent.putExtra("com.mzhou.merchant.imageloader.IMAGES", ur);
				                intent.setClass(context, PicPagerActivity.class);
				                startActivity(intent);
							}
						}
					});
				}
				holder.share_tab_friend_commend_detail_filename_new.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.share_tab_friend_comment_detail_icon.getLayoutParams();
	            // Image cells get the full default height; file cells below get half of it, with a
	            // maximum of a third, so 768 gives 384 and 256.
	            params.height= getDefaultHeight();
	            holder.share_tab_friend_comment_detail_icon.setLayoutParams(params);
	            holder.share_tab_friend_comment_detail_icon.setAdjustViewBounds(true);
	            holder.share_tab_friend_comment_detail_icon.setMaxHeight(getDefaultHeight());
			} else {
				holder.share_tab_friend_comment_detail_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.share_tab_friend_commend_detail_filename_new.setVisibility(View.VISIBLE);
				displayBitmap(holder.share_tab_friend_comment_detail_icon, "drawable://" +R.drawable.share_icon_file);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.share_tab_friend_comment_detail_icon.getLayoutParams();
	            params.height= getDefaultHeight()/2;
	            holder.share_tab_friend_comment_detail_icon.setLayoutParams(params);
	            holder.share_tab_friend_comment_detail_icon.setAdjustViewBounds(true);
	            holder.share_tab_friend_comment_detail_icon.setMaxHeight(getDefaultHeight()/3);
				// A file path equal to "filepath" shows an empty name and gets no click action.
				if (bean.getFilepath().equals("filepath")) {
					holder.share_tab_friend_commend_detail_filename_new.setText("");
					holder.share_tab_friend_comment_detail_icon.setOnClickListener(null);
				} else {
					holder.share_tab_friend_commend_detail_filename_new.setText(bean.getFilename());
					// Files not stored locally open DownloadActivity for a result; the row index
					// is saved first so onActivityResult knows which entry to refresh.
					if (bean.getStatus().equals("0")) {
						holder.share_tab_friend_comment_detail_icon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								download_position = position;
								intent.putExtra("detail_bean", bean);
								intent.setClass(context, DownloadActivity.class);
								startActivityForResult(intent, DOWNLOADFILE_REQUEST);
							}
						});
					} else {
						holder.share_tab_friend_comment_detail_icon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (bean != null) {
									try {
										// Downloaded files are opened from path plus file name;
										// any exception, such as no app for the type, is caught
										// and a toast is shown instead.
										Intent intent = OpenfileUtils.openFile(bean.getFilepath()+bean.getFilename());
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(context, "没有找到应用打开该类型的文件！", Toast.LENGTH_SHORT).show(); 
									}
								}
							}
						});
					}
				}
			}
			return convertView;
		}
	}
	
	private class ViewHolder {
		private ImageView share_tab_friend_comment_detail_icon;
		private TextView share_tab_friend_commend_detail_filename_new;
	}
	
	/**
	 * Called by CustomHandler after each dispatch; it clears every pending message with the same
	 * what from mHandler.
	 */
	public void remove(Message msg){
        mHandler.removeMessages(msg.what);
    }
}
