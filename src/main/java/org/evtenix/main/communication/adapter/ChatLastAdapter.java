/*
 * Adapts a list of conversation records to rows. On every getView it looks up the row's friend in
 * FriendsProvider to choose the shown name and avatar. The list is held by reference and swapped
 * with setList; the caller then calls notifyDataSetChanged so the view redraws. Rows are recycled
 * through a ViewHolder stored in each view's tag.
 */
package org.evtenix.main.communication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.yx.common.lib.core.utils.ExpressionUtils;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 最近会话列表：头像、名字(好友的显示名，群聊显示群名)、最后一条消息、时间和未读数。
 */
public class ChatLastAdapter extends BaseAdapter {

	private Context context;
	private List<CommunicationBean> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ChatLastAdapter(Context context, List<CommunicationBean> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderFactory.getInstance(6);
	}

	public void setList(List<CommunicationBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the XML root's layout params are not applied.
			convertView = inflater.inflate(R.layout.main_tab_communication_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.chat_icon);
			holder.name = (TextView) convertView.findViewById(R.id.chat_name);
			holder.lastmessage = (TextView) convertView.findViewById(R.id.chat_lastmessage);
			holder.time = (TextView) convertView.findViewById(R.id.chat_time);
			holder.newmsgcount = (TextView) convertView.findViewById(R.id.chat_newmsgcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommunicationBean bean = list.get(position);
		// friend may be null, and each branch below handles that case.
		FriendBean friend = FriendsProvider.getInstance(context).getContactByName(bean.getFriendname());

		// 群聊(topic 4)的friendname是房间号，有群名时显示群名
		if ("4".equals(bean.getTopic()) && !StrUtil.isEmpty(bean.getNewmucname())) {
			holder.name.setText(bean.getNewmucname());
		} else if (friend != null) {
			holder.name.setText(UserHelper.ShowFriendName(friend));
		} else {
			holder.name.setText(bean.getFriendname());
		}

		// A missing friend or empty icon falls back to the default head, which also clears a
		// recycled row's old avatar.
		if (friend == null || StrUtil.isEmpty(friend.getIcon())) {
			holder.icon.setImageResource(R.drawable.img_head_out_new);
		} else {
			// The icon path is switched to its small variant before being turned into a display
			// URL.
			imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(friend.getIcon())), holder.icon,
					options);
		}

		String last = bean.getLastmessage() == null ? "" : bean.getLastmessage();
		// Expression images are drawn square at the chat_tab_edit_image size.
		int size = (int) context.getResources().getDimension(R.dimen.chat_tab_edit_image);
		// The pattern is f0 followed by two digits, so tokens such as f012 are the ones eligible
		// for images from R.drawable.
		holder.lastmessage.setText(ExpressionUtils.getExpressionString_assign(R.drawable.class, context, last,
				"f0[0-9]{2}", size, size));

		holder.time.setText(bean.getUpdatetime());

		// A null unread count is treated as 0. Any count above 0 shows the badge, so 3 shows 3.
		// Otherwise the badge is GONE, so recycled rows lose old badges.
		int count = bean.getNewmsgcount() == null ? 0 : bean.getNewmsgcount();
		if (count > 0) {
			holder.newmsgcount.setVisibility(View.VISIBLE);
			holder.newmsgcount.setText(String.valueOf(count));
		} else {
			holder.newmsgcount.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView lastmessage;
		TextView time;
		TextView newmsgcount;
	}
}
