/*
 * A fragment for publishing a share: the user enters a title and description, attaches cropped
 * photos or picked files, and submits a "commend_add" request over XMPP. The share button checks
 * the input and the connection, then send2Server either submits at once or first uploads
 * attachments over HTTP. Each finished attachment posts message 4 to the main-thread handler,
 * which collects sub-items until their count equals gridList's size and then calls commendAdd; the
 * server reply arrives as message 1 or 2. A draft is saved to LastDataProvider under cid in
 * onSaveInstanceState and restored in onStart. The canSave and canRestoreStatus flags switch both
 * off while a camera, gallery or file picker is open.
 */
package org.evtenix.main.share.self;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.FileListActivity;
import org.evtenix.main.crop.Crop;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.ShareCommendDetailFragmentActivity;
import org.evtenix.main.share.adapter.SelfDelicacySimpleGridAdapter;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.LastDataBean;
import org.evtenix.main.sql.dao.core.LastDataProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.utils.FileUtils;
import org.evtenix.main.utils.ToastUtils;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.HttpUtil;
import org.yx.common.lib.core.utils.ImageUtils;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/**
 * 功能描述：自己分享美食简单的发布界面
 */
public class ShareSelfDelicacySimpleFragment extends Fragment {
	/**
	 * Request code for FileListActivity, handled by the FORM_FILE case of onActivityResult.
	 */
	private static final int FORM_FILE = 2002;// 选择文件的请求码
	private View view;
	/**
	 * Per-user picture folder: the camera writes temp.jpg here, and handleCrop stores its reduced
	 * copies here.
	 */
	private String parentPath;
	private EditText etShareTopic;
	private EditText etShareContent;
	private GridView gvPicture;
	private Button btnShare;
	private TextView progressText;
	private LinearLayout progressbar;
	private SelfDelicacySimpleGridAdapter gridAdapter;
	/**
	 * Attachments shown in the grid, in display order; send2Server waits for one sub-item per
	 * entry before it submits.
	 */
	private ArrayList<DocumentBean> gridList;
	/**
	 * Read from the intent in init; it picks the content hint, keys the saved draft and is sent
	 * with the request. restoreStatus may replace it with the draft's "tmpcid".
	 */
	private int cid;
	/**
	 * Draft object shared by restoreStatus and storeStatus, so keys that storeStatus does not
	 * rewrite are kept.
	 */
	private JSONObject restoreJson;
	/**
	 * Last title within the length limit; it is written back when an edit goes over the limit.
	 */
	private String lastValidTitle;
	private TextView share_self_title_toast;// 标题剩余字数提示
	private String[] reason = { "这家店挺不错的，推荐朋友们去！", "这个挺不错的，推荐朋友们去购买！",
			"这个顶呱呱，推荐朋友们去噢！", "只有一个字，棒！" };
	/**
	 * Both flags are set false while a picker is open, so leaving for it saves nothing and coming
	 * back restores nothing over the new attachment.
	 */
	private boolean canRestoreStatus = true;
	private boolean canSave = true;
	/**
	 * Set once the server accepts the share; storeStatus then stops writing drafts.
	 */
	private boolean share_success = false;// 标识分享成功
	private String mPageName = ShareSelfDelicacySimpleFragment.class
			.getSimpleName();// 分享活动统计页面的name
	/**
	 * Sub-items gathered from message 4, read and written only on the handler's thread.
	 */
	private List<ReSubItem> resubItem = new ArrayList<ReSubItem>();
	private ArrayList<DocumentBean> fileList = new ArrayList<DocumentBean>();
	/**
	 * Handler on the main thread, since upload and XMPP callbacks report through it instead of
	 * touching views directly.
	 */
	private final Handler mHandler = new CustomHandler(this); // 主线程的handler

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.main_tab_share_self_catering_edit_simple, null);
		// The order matters: init reads cid before setDefaultHint uses it, and loadView finds the
		// views that the later steps use.
		init();
		loadView();
		setDefaultHint();
		loadProgress();
		listenerView();
		setData();

		return view;
	}

	/**
	 * Needs a "from_share" bundle in the host activity's intent to read cid.
	 */
	private void init() {
		parentPath = FileUtils.getInstance(getActivity()).getpicture_root_path(
				MainApplication.getUsername());
		// Creates temp.jpg ahead of time, so the camera intent has a target file under parentPath.
		FileUtils.createTmpPictureFile(parentPath, "temp.jpg");
		// 接受外部传入的cid,获取初始数据
		cid = getActivity().getIntent().getBundleExtra("from_share").getInt(
				"cid");
	}

	private void loadView() {
		etShareTopic = (EditText) this.view.findViewById(R.id.etShareTopic);
		etShareContent = (EditText) this.view.findViewById(R.id.etShareContent);
		gvPicture = (GridView) this.view.findViewById(R.id.gvPicture);
		gridList = new ArrayList<DocumentBean>();
		gridAdapter = new SelfDelicacySimpleGridAdapter(getActivity(), gridList);
		btnShare = (Button) this.view.findViewById(R.id.btnShare);
		share_self_title_toast = (TextView) this.view
				.findViewById(R.id.share_self_title_toast);
	}

	private void setDefaultHint() {
		etShareTopic.setHint("请输入分享主题,比如推荐***");// 默认标题提示信息
		// Each listed cid value selects one of the first three hints; any other cid gets
		// reason[3].
		if ((cid == 1000000) || (cid == 2000000)) {
			etShareContent.setHint(reason[0]);
		} else if (cid == 3000000) {
			etShareContent.setHint(reason[1]);
		} else if ((cid == 4000000) || (cid == 5000000) || (cid == 6000000)
				|| (cid == 7000000)) {
			etShareContent.setHint(reason[2]);// 默认内容提示信息
		} else {
			etShareContent.setHint(reason[3]);
		}

	}

	/**
	 * 初始化加载进度条
	 */
	private void loadProgress() {
		progressbar = (LinearLayout) view.findViewById(R.id.progressbar);
		progressText = (TextView) progressbar.findViewById(R.id.progressbar_pt);
	}

	private void setData() {
		gvPicture.setAdapter(gridAdapter);
	}

	/**
	 * 绑定监听器
	 */
	private void listenerView() {
		gvPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KeyBoardUtils.hidden(getActivity());
				// Only the cell just after the last attachment reacts; it opens the
				// camera/gallery/file popup.
				if (position == gridList.size()) {
					new PopuWindows(getActivity(), gvPicture);
				}
			}
		});
		// 标题提示
		etShareTopic.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String title = etShareTopic.getText().toString();
				// A non-negative remainder means the title fits; it is shown as the count left. A
				// negative one writes the last valid title back, which runs this watcher again
				// with that title.
				if (StrUtil.remainCount(title) >= 0) {
					share_self_title_toast.setText(""
							+ StrUtil.remainCount(title));
					lastValidTitle = title;
				} else {
					etShareTopic.setText(lastValidTitle);
				}
			}
		});

		// 分享到自说
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks in order: title, content, network, then XMPP authentication. Only when
				// all pass does send2Server run.
				String s = etShareTopic.getText().toString().trim();
				if ("".equals(s)) {
					Toast.makeText(getActivity(), "分享主题不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					String content = etShareContent.getText().toString().trim();
					if ("".equals(content)) {
						Toast.makeText(getActivity(), "分享内容不能为空",
								Toast.LENGTH_LONG).show();
					} else {
						if (NetWorkUtils.isNetworkAvailable(getActivity())) {
							if (XmppConnectionManager
									.getConnection(getActivity())
									.isAuthenticated()) {
								send2Server();
							} else {
								Toast.makeText(getActivity(), "连接服务器失败,请重试!",
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(getActivity(), "网络断开连接,请重试!",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});

	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 统计页面
	}
	private void send2Server() {
		Toast.makeText(getActivity(), "请勿断开网络，正在提交数据!",
				Toast.LENGTH_SHORT).show();
		// Drops sub-items from an earlier attempt so the count starts from zero.
		if (resubItem != null && resubItem.size() != 0) {
			resubItem.clear();
		}
		// With no attachments the request goes straight out with an empty list; otherwise the
		// uploads must finish first.
		if (gridList == null || gridList.size() == 0) {
			progressbar.setVisibility(View.VISIBLE);
			commendAdd(resubItem);
		} else {
			progressbar.setVisibility(View.VISIBLE);
			progressText.setText("正在上传附件...");
			uploadFile(MainApplication.getInstance().getUserid(), gridList);
		}
	}

	/**
	 * Holds the fragment weakly so a queued message does not keep it alive; once it is gone,
	 * messages are ignored.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<ShareSelfDelicacySimpleFragment> mActivity;

		public CustomHandler(ShareSelfDelicacySimpleFragment activity) {
			mActivity = new WeakReference<ShareSelfDelicacySimpleFragment>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

	/**
	 * After a message is handled, queued messages with the same code are dropped, except code 4.
	 * Each 4 carries one sub-item that must be counted, while repeated 5s from several failed
	 * uploads give one toast.
	 */
	public void remove(Message msg) {
		if (msg.what != 4) {
			mHandler.removeMessages(msg.what);
		}
	}

	/**
	 * Codes: 1 means the server accepted (obj is the commendid string), 2 means rejected, 4 means
	 * one attachment is ready (obj is a ReSubItem), 5 means an upload failed.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 1:

			// 添加成功
			share_success = true;
			// Clears the flags and deletes the stored draft, so the published text is neither
			// restored nor saved again.
			canRestoreStatus = false;
			canSave = false;
			progressbar.setVisibility(View.GONE);
			LastDataProvider.getInsatance(getActivity()).delete(
					String.valueOf(cid));

			// 只是简单提醒发布成功.
			final String commendid = (String) msg.obj;

			CustomDialogFactory
					.create(getActivity())
					.showFastSuccessDiolog(
							0,
							null,
							"恭喜！您已经完成分享信息的发布！以后您可以在[自己——>我的分享]里找到自己已经分享的信息，如需要可以选择右上角进行删除、修改重发等操作，在此您可以点击“查看详情”看到该分享信息",
							new CustomDialog.listener() {
								@Override
								public void confirm(View contentView) {
									// 查看详情跳转
									CommendBean bean = new CommendBean();
									// Builds a one-item list for the detail screen, opened at
									// position 0 as the user's own share. This fragment's activity
									// then finishes.
									bean.setServerid(Integer.parseInt(commendid));
									bean.setNeedid("0");
									bean.setRecommenderid("0");
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											ShareCommendDetailFragmentActivity.class);
									LinkedList<CommendBean> list = new LinkedList<CommendBean>();
									list.add(bean);
									intent.putExtra("listbean", list);
									intent.putExtra("isMyShare", true);
									intent.putExtra("position", 0);
									startActivity(intent);
									getActivity().finish();
								}
							});

			break;
		case 2:
			progressbar.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "一分钟之内不能重复发送两次,请稍后重试!",
					Toast.LENGTH_LONG).show();
			break;
		case 4:
			resubItem.add((ReSubItem) msg.obj);

			// Example: three attachments, one already on the server and two local. The first 4
			// comes from the first pass of uploadFile and the others come from upload callbacks.
			// The third arrival makes the size 3, commendAdd runs, and the list is cleared.
			if (gridList != null && resubItem.size() == gridList.size()) {
				// A copy is passed so the clear on the next line does not empty the list that
				// commendAdd attaches.
				commendAdd(new ArrayList<ReSubItem>(resubItem));
				resubItem.clear();
			}
			break;
		case 5:
			// Discards the sub-items gathered so far; the user has to press share again.
			resubItem.clear();
			progressbar.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "上传附件失败，请重试!", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	/**
	 * 内置 popuWindows,对话框弹出效果
	 */
	public class PopuWindows extends PopupWindow {
		/**
		 * A full-screen popup anchored at the bottom. A background drawable together with
		 * focusable and outside-touchable lets touches outside dismiss it.
		 */
		public PopuWindows(Context mContext, View parent) {
			View view = View
					.inflate(
							mContext,
							R.layout.main_tab_share_simplefragment_item_popupwindows,
							null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_File);
			Button bt4 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);

			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					canSave = false;
					canRestoreStatus = false;
					// The camera writes to parentPath/temp.jpg; the REQUEST_CAMERA case then crops
					// that same file.
					Uri uri = Uri.fromFile(new File(parentPath,
							"temp.jpg"));
					Crop.takeImage(getActivity(), uri);
					dismiss();
				}

			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					canSave = false;
					canRestoreStatus = false;
					Crop.pickImage(getActivity());
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					canSave = false;
					canRestoreStatus = false;
					Intent intent = new Intent(getActivity(), FileListActivity.class);
					// Started from the fragment so the result comes back to this fragment's
					// onActivityResult under FORM_FILE.
					startActivityForResult(intent, FORM_FILE);
					dismiss();
				}
			});
			bt4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A release above the top of the ll_popup panel dismisses the popup; every
					// touch is consumed.
					int height = view.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * Crops the camera photo at 4:3 and writes the result back over temp.jpg.
	 */
	private void beginCrop(Uri source) {
		Uri outputUri = Uri.fromFile(new File(FileUtils.getInstance(
				getActivity()).getpicture_root_path(
				MainApplication.getUsername()), "temp.jpg"));
		new Crop(source).output(outputUri).withAspect(4, 3).start(getActivity());
	}

	/**
	 * Gallery picks are cropped at 4:3 into a "cropped" file in the app cache directory, not in
	 * parentPath.
	 */
	private void beginCropBYPick(Uri source) {
		Uri outputUri = Uri.fromFile(new File(getActivity().getCacheDir(),
				"cropped"));
		new Crop(source).output(outputUri).withAspect(4, 3).start(getActivity());
	}

	/**
	 * Saves a reduced copy of the crop under parentPath and rejects anything over 10485760 bytes
	 * (10 × 1024 × 1024).
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			String pic_path = ImageUtils.saveSmallPicture2Sdcard(getActivity(),
					Crop.getOutput(result), parentPath);
			if (pic_path != null && pic_path.length() > 0) {
				File file = new File(pic_path);
				if (file.length() > 10485760L) {
					Toast.makeText(getActivity(), "单个附件大小不能大于10M,请重试",
							Toast.LENGTH_LONG).show();
					progressbar.setVisibility(View.GONE);
				} else {
					DocumentBean bean = new DocumentBean();
					bean.setFilename(file.getName());
					bean.setType("image");
					if (file.getAbsolutePath().startsWith("//")) {
						bean.setFilepath("file:/"
								+ file.getAbsolutePath());
					} else {
						bean.setFilepath("file://"
								+ file.getAbsolutePath());
					}
					gridList.add(bean);
					gvPicture.setAdapter(gridAdapter);
					gridAdapter.notifyDataSetChanged();
				}
			}

		} else if (resultCode == Crop.RESULT_ERROR) {// 裁剪出错
			ToastUtils.showShort(getActivity(),
					Crop.getError(result).getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The result flags are cleared again because these returns are part of the same pick flow.
		case Crop.REQUEST_CAMERA:// 拍照返回
			canSave = false;
			canRestoreStatus = false;
			if (resultCode == Activity.RESULT_OK) {
				Uri outputUri = Uri.fromFile(new File(FileUtils.getInstance(
						getActivity()).getpicture_root_path(
						MainApplication.getUsername()),
						"temp.jpg"));
				beginCrop(outputUri);
			}
			break;
		case Crop.REQUEST_PICK:// 相册选图返回
			canSave = false;
			canRestoreStatus = false;
			if (resultCode == Activity.RESULT_OK) {
				beginCropBYPick(data.getData());
			}
			break;
		case Crop.REQUEST_CROP:// 裁剪返回
			canSave = false;
			canRestoreStatus = false;
			handleCrop(resultCode, data);
			break;
		case FORM_FILE:
			// No data means the picker returned without a choice.
			if (data == null) {
				break;
			}
			String filepath = data.getStringExtra("filepath");
			File file = new File(filepath);

			// The file must be readable and writable and have an ending that StrUtil.hasEnd
			// accepts. It is stored as a plain absolute path with its size, without a file:
			// prefix.
			if (filepath.length() > 0 && file.canRead() && file.canWrite()
					&& StrUtil.hasEnd(file)) {
				if (file.length() > 10485760L) {
					Toast.makeText(getActivity(), "文件大小不能超过10M",
							Toast.LENGTH_LONG).show();
				} else {
					DocumentBean bean = new DocumentBean();
					bean.setFilename(file.getName());
					bean.setType("file");
					bean.setFilesize(file.length() + "");
					bean.setFilepath(file.getAbsolutePath());// 本地路径
					gridList.add(bean);
					setData();
					gridAdapter.notifyDataSetChanged();
				}

			} else {
				Toast.makeText(getActivity(), "无权限或者文件格式不对!",
						Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	private void uploadFile(String userid, final ArrayList<DocumentBean> paths) {
		resubItem.clear();
		for (int i = 0; i < paths.size(); i++) {// 已在服务器上的文件
			final int index = i;
			final DocumentBean bean = new DocumentBean();
			if (paths.get(i).getFilepath().startsWith("http://")
					|| paths.get(i).getFilepath().startsWith("/fileUploadDown")) {
				Map<String, Object> subMap = new HashMap<String, Object>();
				subMap.put("index", index);
				if (paths.get(i).getType().equals("0") ||

						paths.get(i).getType().equals("image")) {
					subMap.put("type", "image");
					bean.setType("image");

				} else {
					subMap.put("type", "file");
					bean.setType("file");
				}
				subMap.put("filename", paths.get(i).getFilename());
				subMap.put("filesize", paths.get(i).getFilesize());
				subMap.put("content", paths.get(i).getFilepath().replace(
						"http://share-host.example:8080", ""));
				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				msg.obj = new ReSubItem(subMap);
				mHandler.sendMessage(msg);
			}
		}

		for (int i = 0; i < paths.size(); i++) {// 文件上传
			final int index = i;
			final DocumentBean bean = new DocumentBean();
			// Created per iteration and captured by the callback, so each upload fills in its own
			// index, name, size and content.
			final Map<String, Object> subMap = new HashMap<String, Object>();
			subMap.put("index", index);
			if (paths.get(index).getType().equals("0")
					|| paths.get(index).getType().equals("image")) {
				subMap.put("type", "image");
				bean.setType("image");

			} else {
				subMap.put("type", "file");
				bean.setType("file");
			}
			if (paths.get(index).getFilepath().startsWith("http://")
					|| paths.get(i).getFilepath().startsWith("/fileUploadDown"))
				continue;
			RequestParams params = new RequestParams();
			params.put("uid", userid);
			params.put("type", "commend");
			String path = null;
			// Removes "file:" (5 characters) so File gets a filesystem path.
			if (paths.get(index).getFilepath().startsWith("file:/")) {// 截去其中的file:
				path = paths.get(index).getFilepath()
						.substring(5, paths.get(index).getFilepath().length());
			} else {
				path = paths.get(index).getFilepath();
			}

			File file = new File(path);
			// A missing or empty file reports failure and moves on to the next attachment.
			if (!file.exists() || file.length() <= 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				mHandler.sendMessage(msg);
				continue;
			}

			subMap.put("filename", file.getName());
			subMap.put("filesize", file.length());
			try {
				params.put("profile_picture", file);
				HttpUtil.post("http://share-host.example:8080/fileUploadDown/upload", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only status 200 counts. The server path is taken from the body by
						// StrUtil.splitNum, and an empty result is treated as a failure.
						if (statusCode == 200) {// 上传成功
							String str = new String(responseBody);
							String remotePath = StrUtil.splitNum(str);
							if (!StrUtil.isEmpty(remotePath)) {
								bean.setFilepath(remotePath);
								fileList.add(bean);
								subMap.put("content", remotePath);
								Message msg = mHandler.obtainMessage();
								msg.what = 4;
								msg.obj = new ReSubItem(subMap);
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(5);
							}
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = 5;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						mHandler.sendEmptyMessage(5);
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
					}
				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
		}
	}

	private String titleString;
	private String contentString;

	/**
	 * Builds one "commend_add" request item from the form text and sub-items, then sends it over
	 * the shared XMPP connection.
	 */
	private void commendAdd(List<ReSubItem> subItems) {
		progressText.setText("正在提交数据...");
		final MainApplication application = MainApplication.getInstance();
		titleString = StrUtil.dealString(etShareTopic.getText().toString());

		contentString = StrUtil.dealString(etShareContent.getText().toString());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "commend_add");
		ReIQ reIQ = new ReIQ(map, "request", ReIQ.ReIQType.commend);
		reIQ.setTo("server@share-host.example");
		reIQ.setFrom(MainApplication.getUsername() + "@share-host.example");
		reIQ.setType(IQ.Type.GET);
		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("cid", cid);
		itemMap.put("commenderid", application.getUserid());
		itemMap.put("commendername", MainApplication.getUsername());
		itemMap.put("commendertype", 1);
		itemMap.put("notify", 0);
		itemMap.put("isnotify", "true");
		itemMap.put("title", titleString);
		itemMap.put("desciption", contentString);
		itemMap.put("extra", "");
		itemMap.put("recommenddepth", Integer.MAX_VALUE);
		itemMap.put("benefit", "");
		itemMap.put("cooperid", "0");
		itemMap.put("preferid", "0");
		itemMap.put("validtime",String.valueOf(System.currentTimeMillis()));
		// Validity runs from now until one week later: 7 × 24 × 3600 × 1000 = 604,800,000 ms,
		// computed as a long.
		itemMap.put("invalidtime", String
				.valueOf(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L));// 截止时间在当时之后
		itemMap.put("address", "线上(无地址)" );// 位置信息
		itemMap.put("regionid", "");
		itemMap.put("normalprefered", "1");
		ReItem item = new ReItem(itemMap);
		// An empty list attaches no sub-items, which is the case when there are no attachments.
		if (subItems != null && subItems.size() != 0) {
			item.addSubItem(subItems);
		}
		reIQ.addItem(item);
		XmppConnectionManager.getInstance().doSend(reIQ, new onPacketListener(
				reIQ) {
			@Override
			public void onResult(Map<String, Object> resultMap,
					List<ReItem> resultItems) {
				// Only replies to this action are handled. resultCode "1" sends message 1 with the
				// first result item's commendid; any other code sends message 2.
				if (resultMap.get("action").equals("commend_add")) {

					if ("1".equals(resultMap.get("resultCode"))) {
						Message message = mHandler.obtainMessage();
						message.what = 1;
						message.obj = resultItems.get(0).getMap().get(
								"commendid");

						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				}
			}

		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every queued handler message so no callback touches views after destruction,
		// then drops the attachment list.
		canSave = true;
		mHandler.removeCallbacksAndMessages(null);
		if (gridList != null) {
			gridList.clear();
			gridList = null;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Failures while saving the draft are printed and ignored, so they do not break state
		// saving.
		try {
			storeStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			restoreStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Flags are reset only after the restore attempt, so a return from a picker skips that
		// restore but later saves still work.
		canSave = true;
		canRestoreStatus = true;

	}

	/**
	 * 数据初始化,从数据库读取初始化数据.
	 * 
	 * @throws Exception
	 */
	public void restoreStatus() throws Exception {
		// Loads the draft stored under the current cid. Its "tmpcid" replaces cid, then the grid,
		// title and content are filled in.
		if (canRestoreStatus) {
			LastDataBean save = LastDataProvider.getInsatance(getActivity())
					.getLastDataBeanByCode(String.valueOf(cid));
			if (save != null) {
				try {
					restoreJson = new JSONObject(save.getData());
					cid = StrUtil.dealJson2Int(restoreJson, "tmpcid");
					parserGridPictureList(StrUtil.dealJson(restoreJson,
							"gridlist"));
					etShareTopic.setText(StrUtil.dealJson(restoreJson,
							"share_self_title"));
					etShareContent.setText(StrUtil.dealJson(restoreJson,
							"share_self_commend_desc"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void parserGridPictureList(String jsonFile) {
		// An empty value or "0" leaves the grid as it is; the list is cleared only when the array
		// has entries.
		if (!StrUtil.isEmpty(jsonFile) && !jsonFile.equals("0")) {
			// 返回的是空 那么不加载
			try {
				JSONArray array = new JSONArray(jsonFile);
				if (array.length() > 0) {
					gridList.clear();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					DocumentBean bean = new DocumentBean();
					bean.setFilename(obj.getString("filename"));
					bean.setFilepath(StrUtil.formatFileUrl(obj
							.getString("filepath")));
					bean.setFilesize(obj.getString("filesize"));
					bean.setIndex(obj.getInt("position"));
					bean.setType(obj.getString("filetype"));
					for (int j = 0; j < gridList.size(); j++) {
						if (gridList.get(j).getFilepath()
								.equalsIgnoreCase(bean.getFilepath())) {// 已经添加了
							break;
						}
					}
					gridList.add(bean);
				}
				// Sorts by the stored "position", which parseList2Json writes as the list index,
				// so the saved order comes back.
				Collections.sort(gridList, new Comparator<DocumentBean>() {
					@Override
					public int compare(DocumentBean arg0, DocumentBean arg1) {
						return arg0.getIndex().compareTo(arg1.getIndex());
					}
				});
				gridAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 序列化列表到JSON中.
	 * 
	 * @return
	 */
	private String parseList2Json() {
		// Writes one object per attachment; "filesize" is always stored empty and "localpath"
		// repeats "filepath".
		JSONArray array = new JSONArray();
		for (int i = 0; i < gridList.size(); i++) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("filepath", gridList.get(i).getFilepath());
				obj.put("filename", gridList.get(i).getFilename());
				obj.put("filetype", gridList.get(i).getType());
				obj.put("filesize", "");
				obj.put("position", i);
				obj.put("localpath", gridList.get(i).getFilepath());
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array.toString();
	}

	public void storeStatus() throws Exception {
		// Saves only while no picker is open and nothing has been published. The whole draft JSON
		// is stored under cid's string.
		if (canSave && !share_success) {
			try {
				if (restoreJson == null) {
					restoreJson = new JSONObject();
				}
				restoreJson.put("tmpcid", cid);
				restoreJson.put("share_self_title", etShareTopic.getText()
						.toString());
				restoreJson.put("share_self_commend_desc", etShareContent
						.getText().toString());
				restoreJson.put("gridlist", parseList2Json());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (restoreJson != null
					&& !StrUtil.isEmpty(restoreJson.toString())
					&& !share_success) {
				LastDataBean bean = new LastDataBean();
				bean.setCode(String.valueOf(cid));
				bean.setData(restoreJson.toString());
				LastDataProvider.getInsatance(getActivity()).insert(bean);
			}
		}
	}

}
