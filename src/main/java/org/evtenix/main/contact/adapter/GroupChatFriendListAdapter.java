/*
 * Binds friends to rows with a round avatar, a display name, a checkbox and a letter header, with
 * checked state taken from a parallel list of maps keyed "cb_status". For each row the friend's
 * name is looked up again through FriendsProvider. When a stored record is found it supplies the
 * shown name and avatar path; otherwise the raw friend name and a default avatar are shown. Images
 * load through the shared Universal Image Loader instance, using options built once in the
 * constructor.
 */
package org.evtenix.main.contact.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvomex.R;
import org.evtenix.main.ImageLoaderFactory;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.utils.imagewidget.CircularImage;
import org.yx.common.lib.core.utils.StrUtil;

public class GroupChatFriendListAdapter extends BaseAdapter{

	private ArrayList<FriendBean> friendList;
    /**
     * Entry i must hold a "cb_status" Boolean for row i, since getView unboxes it directly.
     */
    private List<Map<String,Boolean>> cbList;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
	public GroupChatFriendListAdapter(Context con,ArrayList<FriendBean> list,List<Map<String,Boolean>> cbList){
		this.context = con;
		imageLoader = ImageLoader.getInstance();
		// The display options carry the default head drawable, and the same options serve every
		// row.
		options = ImageLoaderFactory.getInstance(4, R.drawable.img_head_out_new);
		
		mInflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.friendList = list;
		this.cbList = cbList;
	}
	    /** 
	     * 获取分区的字母 
	     */  
	    public int getSectionForPosition(int position) {  
	        // Raw first char of the sort letters as an int; the sort letters must be non-empty.
	        return friendList.get(position).getSortLetters().charAt(0);  
	    }  
	  
	    /** 
	     * 根据首字母的Char值获取其第一次出现的位置
	     */  
	    @SuppressLint("DefaultLocale")
		public int getPositionForSection(int section) {  
	        // Returns the first row whose upper-cased first sort letter equals section, or -1 if
	        // none does.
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
	    public void setList(ArrayList<FriendBean> list){
	        // Replaces the reference only; the list shows the new rows after the adapter is
	        // notified of a data change.
	        this.friendList = list;
	        }
       //得到原数组
	    public ArrayList<FriendBean> getList(){
	      return friendList;
	       }
	    
	    //重新设置选择数据     
	    public void setcbList(List<Map<String,Boolean>> list){
	    	this.cbList = list;
	    	}
	      		
	    public List<Map<String,Boolean>> getcbList(){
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
	        	 // The row is inflated without a parent and its child views are cached in the tag
	        	 // for reuse.
	        	 convertView = mInflater.inflate(R.layout.main_tab_contact_add_groupchat_loadfriend_item, null);
	        	 viewHolder = new ViewHolder();  
	        	 viewHolder.headImage = (CircularImage) convertView.findViewById(R.id.friend_icon);  
	             viewHolder.userName = (TextView) convertView.findViewById(R.id.friend_nickname);  
	             viewHolder.choice_cb = (CheckBox) convertView.findViewById(R.id.choice_cb);
	             viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
	        	 convertView.setTag(viewHolder);  
	        } else {  
	        	 viewHolder = (ViewHolder) convertView.getTag();  
	        }  
	        
	        // The checkbox is driven only by cbList, so a recycled row shows this row's state
	        // rather than the previous one.
	        if(cbList.get(position).get("cb_status")){
		    	viewHolder.choice_cb.setChecked(true);
		    }else{
		    	viewHolder.choice_cb.setChecked(false);
		    }
	        
	     // 根据position获取分类的首字母的Char ascii值  
	        int section = getSectionForPosition(position);  

	        // 如果当前位置等于该分类首字母的Char的位置 ，则认为此位置为该分类的第一个位置  
	        if (position == getPositionForSection(section)) {  
	        	// Example: sort letters A, B, B show a header on rows 0 and 1 only; GONE hides a
	        	// header left on a recycled view.
	        	viewHolder.alpha.setVisibility(View.VISIBLE);
	        	viewHolder.alpha.setText(friendList.get(position).getSortLetters());  
	        } else {  
	        	viewHolder.alpha.setVisibility(View.GONE);  
		    }
	      
		    // A database lookup by friend name runs on every bind; a null result means no stored
		    // record for that name.
		    FriendBean beans = FriendsProvider.getInstance(context).getContactByName(friendList.get(position).getFriendname());
		    if(beans!=null){
		    viewHolder.userName.setText(UserHelper.ShowFriendName(beans));
		    // The icon counts as missing when it is null, empty, or the literal text "null".
		    // Otherwise the path is turned into its small-image form and then into a display URL.
		    if(beans.getIcon()!=null&&!beans.getIcon().equals("")&&!beans.getIcon().equals("null")){
		    String filePath = beans.getIcon();
		    imageLoader.displayImage(StrUtil.displayUrl(StrUtil.changeToSamllPath(filePath)),
	        		viewHolder.headImage, options);
	        }else{
	        imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new,
	        		viewHolder.headImage, options);
	        }
		    }else{
		    	 // With no stored record, the raw friend name from the list entry is shown
		    	 // together with the default avatar.
		    	 viewHolder.userName.setText(friendList.get(position).getFriendname());
		    	 imageLoader.displayImage("drawable://" + R.drawable.img_head_out_new,
		    			 viewHolder.headImage, options);
		    }
		    // 根据cb_status来设置checkbox的选中状况  
		    if(cbList.get(position).get("cb_status")){
		    	viewHolder.choice_cb.setChecked(true);
		    }else{
		    	viewHolder.choice_cb.setChecked(false);
		    }
		    
		    return convertView;
	  }
	  private class ViewHolder {  
		  private ImageView headImage;  
		  private TextView userName;
		  private CheckBox choice_cb;
		  private TextView alpha;
	    }  

}
