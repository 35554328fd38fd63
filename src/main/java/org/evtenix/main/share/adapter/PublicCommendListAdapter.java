/*
 * Binds a list of CommendBean rows, each showing a title, a description in a YXTextView and an
 * icon loaded through the shared ImageLoader. Tapping the title or the description calls
 * IntentUtils.goWebViewIntent with the adapter's current list and the row position. setList only
 * replaces the list reference; no notify call is made here.
 */
package org.evtenix.main.share.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.share.helper.IntentUtils;
import org.evtenix.main.share.view.YXTextView;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.yx.common.lib.core.utils.StrUtil;

public class PublicCommendListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Handler handler;
	private LinkedList<CommendBean> commendList;
	private Context ctx;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public PublicCommendListAdapter(Context ctx,LinkedList<CommendBean> commendList,Handler handler) {
		inflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler=handler;
		this.commendList=commendList;
		this.ctx=ctx;
		imageLoader=ImageLoader.getInstance();
		// Options are fetched once from ImageLoaderFactory and reused for every row's icon.
		options=ImageLoaderFactory.getInstance(5);
	}

	@Override
	public int getCount() {
		return commendList.size();
	}

	@Override
	public Object getItem(int position) {
		return commendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves.
		return position;
	}
	
	public void setList(LinkedList<CommendBean> list){
		commendList=list;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(converView==null){
			converView=inflater.inflate(R.layout.main_tab_share_friend_public_item, null);
			viewHolder = new ViewHolder();
			viewHolder.commendicon = (ImageView) converView.findViewById(R.id.commendicon);
			//推荐标题显示
			viewHolder.share_tab_friend_item_title=(TextView)converView.findViewById(R.id.share_tab_friend_item_title);
			//推荐简介显示
			viewHolder.share_tab_friend_item_desciption=(YXTextView)converView.findViewById(R.id.share_tab_friend_item_desciption);
			converView.setTag(viewHolder);
			
		}else{
			viewHolder=(ViewHolder) converView.getTag();
		}
		CommendBean bean=commendList.get(position);
		// A null bean leaves the row as it was, so a recycled view keeps whatever it showed
		// before.
		if (bean!=null) {
			if(converView!=null) {
				viewHolder.share_tab_friend_item_title.setText(StrUtil.dealXmlString(bean.getTile()));
				// A readed flag of 1 gives a gray title and any other value a black one; both
				// branches set a color because rows are recycled.
				if (bean.getReaded()==1) {
					viewHolder.share_tab_friend_item_title.setTextColor(Color.GRAY);
				}else {
					viewHolder.share_tab_friend_item_title.setTextColor(Color.BLACK);
				}
				converView.setBackgroundColor(Color.WHITE);
				// The icon view is hidden when StrUtil.isEmpty reports no icon, yet displayImage
				// still runs with the path passed through StrUtil.changeToSamllPath and
				// displayUrl.
				if(!StrUtil.isEmpty(bean.getIcon())){
					viewHolder.commendicon.setVisibility(View.VISIBLE);
				}else{
					viewHolder.commendicon.setVisibility(View.GONE);
				}
				imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(bean.getIcon())), viewHolder.commendicon, options);
				viewHolder.share_tab_friend_item_desciption.setDefaultText(bean.getDesciption());
				// Click listeners are replaced on every bind and capture this call's position.
				// They read commendList when clicked, so a list swapped in by setList is the one
				// passed on.
				viewHolder.share_tab_friend_item_title.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						IntentUtils.goWebViewIntent(ctx, commendList, position);
					}
				});
				viewHolder.share_tab_friend_item_desciption.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						IntentUtils.goWebViewIntent(ctx, commendList, position);
					}
				});
			}
		}
		return converView;
		
	}

	
	/**
	 * Cached views of one row, stored in its tag.
	 */
	private class ViewHolder{
		
		private TextView share_tab_friend_item_title;
		private YXTextView share_tab_friend_item_desciption;
		private ImageView commendicon;
	}
}
