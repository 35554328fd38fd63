/*
 * Feeds an alphabetically grouped list of public accounts to a list view, with an icon, a name, a
 * section letter header and a cancel button per row. A row shows its letter header only when
 * getPositionForSection finds that row to be the first carrying the letter returned by
 * getSectionForPosition. Cancel taps are not handled here: they are posted to the constructor's
 * handler as message 1, with the row position in arg1 and the account name in obj.
 */
package org.evtenix.main.contact.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.sql.dao.core.PublicName;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * @ClassName: PublicAdapter.java
 * @Description: 公共号适配器 
 */
public class PublicAdapter extends BaseAdapter {

	private ArrayList<PublicName> list;
	private Handler handler;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PublicAdapter(Context context, ArrayList<PublicName> list,final Handler handler) {
		this.list = list;
		this.handler = handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderFactory.getInstance(7, R.drawable.img_public);
	}

	/**
	 * Returns the first character of the row's sort letters as its char code, so a sort string
	 * starting with A gives 65; an empty sort string makes charAt throw.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Replaces the backing list without notifying; the view updates only after
	 * notifyDataSetChanged.
	 */
	public void setList(ArrayList<PublicName> list) {
		this.list = list;
	}
	public ArrayList<PublicName> getList() {
		return list;
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(converView == null) {
			converView = inflater.inflate(R.layout.public_list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.alpha = (TextView) converView.findViewById(R.id.alpha);
			viewHolder.publicname_text = (TextView) converView.findViewById(R.id.publicname_text);
			viewHolder.public_image = (ImageView)converView.findViewById(R.id.public_image);
			viewHolder.cancel_btn = (Button) converView.findViewById(R.id.cancel_btn);
			converView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) converView.getTag(); 
		}

		// Rows with an empty icon get a fixed drawable URI; the rest load the small-size path of
		// the icon through the shared image loader.
		if (StrUtil.isEmpty(list.get(position).getIcon())) {
			this.imageLoader.displayImage("drawable://2130838041",viewHolder.public_image, this.options);
		}else {
			this.imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(list.get(position).getIcon())),viewHolder.public_image, this.options);
		}

		int section = getSectionForPosition(position);
		// For sort letters A, A, B, the first A row and the B row show their header, while the
		// second A row finds position 0 and hides it.
		if(position == getPositionForSection(section)){
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.alpha.setText(list.get(position).getSortLetters());
		}else{
			viewHolder.alpha.setVisibility(View.GONE);
		}

		viewHolder.publicname_text.setText(list.get(position).getPublicname());	
		viewHolder.cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message message = handler.obtainMessage();
				message.what = 1;
				message.arg1 = position;
				message.obj = list.get(position).getPublicname();
				handler.sendMessage(message);
			}
		});

		return converView;
	}

	class ViewHolder {
		TextView alpha, publicname_text;
		Button cancel_btn;
		ImageView public_image;
	}
}
