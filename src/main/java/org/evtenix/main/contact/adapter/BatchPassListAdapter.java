/*
 * Binds a list of ContactBean rows to a layout with a name, a bracketed phone number, a checkbox
 * and an optional letter header. Each row's checked state comes from a parallel list of maps at
 * the same index. Both lists are held by reference and can be swapped through the setters; getView
 * only reads them and never writes the checked state. A letter header appears only on the first
 * row of each run of equal sort letters.
 */
package org.evtenix.main.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.sql.dao.core.ContactBean;

public class BatchPassListAdapter extends BaseAdapter{
	private ArrayList<ContactBean> friendList;
	/**
	 * Parallel to friendList: entry i holds the "cb_status" flag for row i. It must be at least as
	 * long as friendList and every map must hold that key, since getView unboxes the value
	 * directly.
	 */
	private ArrayList<Map<String,Boolean>> cbList;
	private LayoutInflater mInflater;
	private Context context;
	public BatchPassListAdapter(Context con,ArrayList<ContactBean> list, ArrayList<Map<String,Boolean>> cbList){
		this.context = con;
		mInflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.friendList = list;
		this.cbList = cbList;
	}
	    /** 
	     * 获取分区的字母 
	     */  
	    public int getSectionForPosition(int position) {  
	        // Returns the raw first char of the row's sort letters as an int, e.g. "B" gives 66.
	        // The sort letters must be non-empty.
	        return friendList.get(position).getSortLetters().charAt(0);  
	    }  
	  
	    /** 
	     * 根据首字母的Char值获取其第一次出现的位置
	     */  
	    public int getPositionForSection(int section) {  
	        // Linear scan from row 0, so the first match wins. Each stored letter is upper-cased
	        // before comparing, while section is compared as given. Returns -1 when no row
	        // matches.
	        for (int i = 0; i < this.getCount(); i++) {  
	            String sortStr = friendList.get(i).getSortLetters();  
	            char firstChar = sortStr.toUpperCase().charAt(0);  
	            if (firstChar == section) {  
	                return i;  
	            }  
	        }  
	        return -1;  
	          
	    } 
	    
	    //重新设置数据
	    public void setList(ArrayList<ContactBean> list){
	        // Replaces the reference only; the list shows the new rows after the adapter is
	        // notified of a data change.
	        this.friendList = list;
	        }
	    //得到原数组
	    public ArrayList<ContactBean> getList(){
	      return friendList;
	       }
	    
	    //重新设置选择数据     
	    public void setcbList(ArrayList<Map<String,Boolean>> cblist){
	    	this.cbList = cblist;
	    	}
	      		
	    public ArrayList<Map<String,Boolean>> getcbList(){
	      return cbList;
	    	}
	    

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return friendList == null ? 0 :friendList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	  @Override  
	    public View getView(final int position, View convertView, ViewGroup arg2) {  
	        ViewHolder viewHolder; 
	        
	        if (convertView == null) {  
	        	// The row is inflated without a parent and its child views are cached in a
	        	// ViewHolder tag, so recycled rows skip the findViewById lookups.
	        	convertView = mInflater.inflate(R.layout.main_tab_contact_add_batchpass_item, null);
				viewHolder = new ViewHolder();  
				viewHolder.userName = (TextView) convertView.findViewById(R.id.friend_nickname);  
				viewHolder.choice_cb = (CheckBox) convertView.findViewById(R.id.choice_cb);
				viewHolder.phoneNum = (TextView) convertView.findViewById(R.id.phone_text);
				viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				convertView.setTag(viewHolder);  
	        } else {  
	        	viewHolder = (ViewHolder) convertView.getTag();  
	        }  
	        // 根据position获取分类的首字母的Char ascii值  
	        int section = getSectionForPosition(position);  
	        // 如果当前位置等于该分类首字母的Char的位置 ，则认为此位置为该分类的第一个位置  
	        if (position == getPositionForSection(section)) {  
	        	// Example: sort letters A, A, B give section 65 for rows 0 and 1, with first index
	        	// 0, so only rows 0 and 2 show a header. GONE on the other rows clears a header
	        	// left on a recycled view.
	        	viewHolder.alpha.setVisibility(View.VISIBLE);
	        	viewHolder.alpha.setText(friendList.get(position).getSortLetters());  
	        } else {  
	        	viewHolder.alpha.setVisibility(View.GONE);  
		    }      
		    viewHolder.userName.setText(friendList.get(position).getRealname());
		    viewHolder.phoneNum.setText("【"+friendList.get(position).getPhonenum()+"】");
		    // Both branches set the checkbox, so a recycled row never keeps the previous row's
		    // state.
		    if(cbList.get(position).get("cb_status")){
		    	viewHolder.choice_cb.setChecked(true);
		    }else{
		    	viewHolder.choice_cb.setChecked(false);
		    }
		    return convertView;
	  }
	  private class ViewHolder {  
		  private TextView userName,phoneNum;
		  private CheckBox choice_cb;
		  private TextView alpha;
	    }  

}
