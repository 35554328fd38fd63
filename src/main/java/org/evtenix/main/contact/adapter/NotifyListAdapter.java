/*
 * Binds a linked list of notification records to list rows showing a time, a content text and a
 * pay button. getView reuses rows through a ViewHolder kept in the view's tag, hides the time when
 * type is 7, and shows the button only for payment notices. Tapping the button parses the record's
 * JSON and opens PayForBussinessActivity with the trade number, the record id and the JSON string.
 * setType is read on every getView but does not itself refresh the list.
 */
package org.evtenix.main.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.self.giftaccount.PayForBussinessActivity;
import org.evtenix.main.sql.dao.core.NotifyBean;

/**
 * @ClassName: NotifyListAdapter.java
 * @Description: 通知列表
 */
public class NotifyListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private LinkedList<NotifyBean> list;
	/**
	 * Only the value 7 changes behaviour: getView then hides the time text, and every other value
	 * shows it.
	 */
	private int type = 0;// 7：不显示时间
	
	public NotifyListAdapter(Context context, LinkedList<NotifyBean> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setType(int type) {
		this.type = type;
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
		// The id is just the row position, so it is not tied to the record and shifts if the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (converView == null) {
			converView = inflater.inflate(R.layout.main_tab_contact_special_notifylist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.notifytime_text = (TextView)converView.findViewById(R.id.notifytime_text);
			viewHolder.notifycontent_text = (TextView)converView.findViewById(R.id.notifycontent_text);
			viewHolder.notify_btn = (Button)converView.findViewById(R.id.notify_btn);
			converView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) converView.getTag(); 
		}
		// The time is set even when it will be hidden, and visibility is written in both branches
		// because a recycled row may still carry the previous item's state.
		viewHolder.notifytime_text.setText(list.get(position).getTime());
		if(type == 7) {
			viewHolder.notifytime_text.setVisibility(View.GONE);	
		} else {
			viewHolder.notifytime_text.setVisibility(View.VISIBLE);
		}
		viewHolder.notifycontent_text.setText(list.get(position).getContent());
		// The button appears only when the content contains both the phrase about someone else
		// holding your coupon code and the phrase for the transaction verification number; any
		// other notice hides it.
		if(list.get(position).getContent().contains("或者他人持您的优惠码") && list.get(position).getContent().contains("交易验证单号")){
			viewHolder.notify_btn.setVisibility(View.VISIBLE);
			// status：0，待付款，其他，已付款
			if(!list.get(position).getStatus().equals(0)){
				viewHolder.notify_btn.setText("已支付");
				viewHolder.notify_btn.setBackgroundResource(R.color.gray5);
			} else {
				viewHolder.notify_btn.setText("马上支付");
				viewHolder.notify_btn.setBackgroundResource(R.drawable.im_chatroom_send_btn_normal);
			}
			viewHolder.notify_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// With no JSON the tap does nothing; if the JSON lacks message1, getString
						// throws, the exception is printed and no activity starts.
						if(list.get(position).getJson() != null) {
							JSONObject obj = new JSONObject(list.get(position).getJson());
							String message_transflow_no = obj.getString("message1");
							Intent intent = new Intent();
							intent.putExtra("tradeDesc", message_transflow_no);
							intent.putExtra("get_cash_btn",  "确认支付");
							intent.putExtra("_id", list.get(position).getId());
							intent.putExtra("json", obj.toString());
							intent.setClass(context, PayForBussinessActivity.class);
							context.startActivity(intent);	
						}													
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			viewHolder.notify_btn.setVisibility(View.GONE);
		}
		return converView;
	}
	
	private class ViewHolder {
		private TextView notifytime_text, notifycontent_text;
		private Button notify_btn;
	}	
}
