/*
 * Renders a chat history with two row layouts chosen by getItemViewType. ListView recycles
 * incoming and outgoing rows separately, so a ViewHolder is never reused across sides. getView
 * fills the date, avatar, body and a status button for each MsgBean, and reports every tap to the
 * screen's Handler through send. Each download runs on a new thread and reports to the same
 * Handler only on success, so any UI update happens on that Handler's thread.
 */
package org.evtenix.main.communication.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.sdcard.MsgBean;
import org.evtenix.main.utils.FileUtils;
import org.yx.common.lib.core.utils.ExpressionUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 聊天气泡列表：收到的消息(IN)在左边，发出的消息(OUT)在右边，按消息类型显示文字/表情、图片、语音、文件或合作消息。
 * 点击和长按交给界面的Handler，arg1都是行号：
 * 1 下载完成(data里的path是保存目录)，4 长按气泡，6 点语音或合作消息，7 点头像，8 点重发，14 点图片。
 */
public class ChatListAdapter extends BaseAdapter {

	/**
	 * Values must stay within 0 to getViewTypeCount() - 1, as ListView requires.
	 */
	private static final int TYPE_IN = 0;
	private static final int TYPE_OUT = 1;

	private Context context;
	private List<MsgBean> list;
	private Handler handler;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions picOptions;

	public ChatListAdapter(Context context, List<MsgBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		headOptions = ImageLoaderFactory.getInstance(6);
		picOptions = ImageLoaderFactory.getInstance(5);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One count per side; ListView keeps a separate recycle pool for each type.
		return 2;
	}

	// 发出的消息from为OUT，其余都按收到的显示
	@Override
	public int getItemViewType(int position) {
		return MsgBean.FROM_TYPE[1].equals(list.get(position).getFrom()) ? TYPE_OUT : TYPE_IN;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MsgBean bean = list.get(position);
		// convertView only comes from the same type, so the holder fetched below always matches
		// this side's layout.
		final boolean out = getItemViewType(position) == TYPE_OUT;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (out) {
				convertView = inflater.inflate(R.layout.main_tab_communication_chat_item_out, null);
				// The body TextView has different ids in the two layouts; the other views share
				// ids.
				holder.msg = (TextView) convertView.findViewById(R.id.formclient_row_msg_out);
			} else {
				convertView = inflater.inflate(R.layout.main_tab_communication_chat_item_in, null);
				holder.msg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
			}
			holder.date = (TextView) convertView.findViewById(R.id.chat_date);
			holder.icon = (ImageView) convertView.findViewById(R.id.chat_icon);
			holder.picture = (ImageView) convertView.findViewById(R.id.chat_picture);
			holder.status = (TextView) convertView.findViewById(R.id.chat_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.date.setText(bean.getDate());

		// 头像：收到的消息取好友头像，没有时显示默认头像
		String icon = null;
		// Outgoing rows never look up an icon, so they always show the default head.
		if (!out && bean.getUserName() != null) {
			FriendBean friend = FriendsProvider.getInstance(context).getContactByName(bean.getUserName());
			if (friend != null) {
				icon = friend.getIcon();
			}
		}
		if (StrUtil.isEmpty(icon)) {
			holder.icon.setImageResource(R.drawable.img_head_out_new);
		} else {
			imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(icon)), holder.icon, headOptions);
		}

		String type = bean.getType();
		if (MsgBean.TYPE[2].equals(type)) {
			// 图片
			holder.msg.setVisibility(View.GONE);
			holder.picture.setVisibility(View.VISIBLE);
			// pictureUrl returns null for an empty path.
			imageLoader.displayImage(pictureUrl(bean, out), holder.picture, picOptions);
		} else {
			holder.picture.setVisibility(View.GONE);
			holder.msg.setVisibility(View.VISIBLE);
			String text = bean.getMsg() == null ? "" : bean.getMsg();
			// Only these two types get expression images; other text is shown as is.
			if (MsgBean.TYPE[3].equals(type) || MsgBean.TYPE[5].equals(type)) {
				int size = (int) context.getResources().getDimension(R.dimen.chat_tab_edit_image);
				holder.msg.setText(ExpressionUtils.getExpressionString_assign(R.drawable.class, context, text,
						"f0[0-9]{2}", size, size));
			} else {
				holder.msg.setText(text);
			}
		}

		// 状态：发送失败的消息可以重发；收到的文件还在服务器上时可以下载
		holder.status.setOnClickListener(null);
		// The listener was cleared first, so a recycled row never keeps the previous message's
		// action; msgstatus 0 marks an outgoing message that can be resent.
		if (out && "0".equals(bean.getMsgstatus())) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("重发");
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send(8, position);
				}
			});
		} else if (!out && canDownload(bean)) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("下载");
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the listener and relabelling stops a second tap from starting
					// another download; the label stays until this row is bound again.
					v.setOnClickListener(null);
					((TextView) v).setText("下载中…");
					download(bean.getFilePath(), position);
				}
			});
		} else {
			holder.status.setVisibility(View.GONE);
		}

		// Listeners are set anew on every bind and capture this row's final position.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(7, position);
			}
		});
		holder.picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(14, position);
			}
		});
		holder.msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is read from the list at click time, not from the bound bean.
				String t = list.get(position).getType();
				if (MsgBean.TYPE[0].equals(t) || MsgBean.TYPE[6].equals(t) || MsgBean.TYPE[7].equals(t)) {
					send(6, position);
				}
			}
		});
		holder.msg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				send(4, position);
				// Returning true consumes the long press, so no click follows.
				return true;
			}
		});

		return convertView;
	}

	private void send(int what, int position) {
		// arg1 always carries the row index; what names the action listed in the class comment.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	// 自己发的图片在本地；收到的图片本地有就用本地的，否则从服务器取
	private String pictureUrl(MsgBean bean, boolean out) {
		String path = bean.getFilePath();
		if (StrUtil.isEmpty(path)) {
			return null;
		}
		if (out || new File(path).exists()) {
			return "file://" + path;
		}
		return StrUtil.displayUrl(path);
	}

	// 收到的文件/语音，路径是服务器地址(以"/"开头而本地没有)且还没下载完("6")
	private boolean canDownload(MsgBean bean) {
		String path = bean.getFilePath();
		// All four must hold: type TYPE[0] or TYPE[1], filestatus not 6, a path starting with '/',
		// and no local file there. For example, /files/a.bin with status 0 and no such local file
		// is downloadable.
		return (MsgBean.TYPE[1].equals(bean.getType()) || MsgBean.TYPE[0].equals(bean.getType()))
				&& !"6".equals(bean.getFilestatus()) && path != null && path.startsWith("/")
				&& !new File(path).exists();
	}

	/**
	 * 下载到用户的下载目录，成功后给Handler发1(data里path是目录，arg1是行号)；失败不发消息
	 */
	private void download(final String path, final int position) {
		// The download directory is per user, keyed by MainApplication.getUsername().
		final File dir = new File(FileUtils.getInstance(context).getfile_download_path(MainApplication.getUsername()));
		// The local name is the last path segment, so /files/a.bin is saved as a.bin in that
		// directory.
		final File file = new File(dir, path.substring(path.lastIndexOf("/") + 1));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The server path becomes a full URL through StrUtil.displayUrl, the same
					// helper used for display.
					HttpURLConnection conn = (HttpURLConnection) new URL(StrUtil.displayUrl(path)).openConnection();
					// Connect timeout is 5000 ms.
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					// Any response other than 200 ends the thread without a message, as does an
					// exception.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len;
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						is.close();
						fos.close();
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						// data holds the directory under path, obj holds the full file path, and
						// arg1 holds the row.
						bundle.putString("path", dir.toString());
						msg.setData(bundle);
						msg.what = 1;
						msg.arg1 = position;
						msg.obj = file.getAbsolutePath();
						// Sending from this worker thread queues the message on the Handler's own
						// thread, where the screen can touch views.
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private class ViewHolder {
		TextView date;
		ImageView icon;
		TextView msg;
		ImageView picture;
		TextView status;
	}
}
