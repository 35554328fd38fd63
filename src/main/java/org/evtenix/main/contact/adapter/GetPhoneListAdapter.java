/*
 * Binds contact rows (SortModel) to a list with a letter header, a name, an action button and a
 * pass button, and implements SectionIndexer so rows can be found by their first sort letter. Each
 * row's relate status picks the action button's label, and its ispass value picks the pass
 * button's look. Clicks change no data here: they post a Message to the supplied Handler, with a
 * what code chosen by the status and the row position in arg1.
 */
package org.evtenix.main.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import org.galvomex.R;
import org.evtenix.main.share.view.SortModel;

public class GetPhoneListAdapter extends BaseAdapter implements SectionIndexer  {
	/**
	 * Must be non-null, because getCount calls size() with no check.
	 */
	private List<SortModel> list = null;
	private Context context;
	private Handler handler;
	private LayoutInflater inflater;
	public GetPhoneListAdapter(Context con, Handler handler,List<SortModel> list){
		this.context = con;
		this.handler = handler;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	 /** 
     * 根据ListView的当前位置获取分类的首字母的Char ascii值 
     */  
     public int getSectionForPosition(int position) {  
        // Raw first char of the sort letters as an int; the sort letters must be non-empty.
        return list.get(position).getSortLetters().charAt(0);  
     }  
  
    /** 
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置 
     */  
    public int getPositionForSection(int section) {  
        // Returns the first row whose upper-cased first sort letter equals section, or -1 if none
        // does.
        for (int i = 0; i < this.getCount(); i++) {  
            String sortStr = list.get(i).getSortLetters();  
            char firstChar = sortStr.toUpperCase().charAt(0);  
            if (firstChar == section) {  
                return i;  
            }  
        }  
          
        return -1;  
    }  
	
    @Override  
    public Object[] getSections() {  
        // Returns no section array; the position and section mappings above carry the indexing.
        return null;  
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
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder;
		// For a null item all binding is skipped and converView is returned as passed in.
		final SortModel mContent = list.get(position); 
		if(mContent != null){
		// setTextAppearance gives the action button an invite style that stays on the view. A
		// recycled row carrying that style is therefore discarded and a fresh row inflated
		// whenever the new item's relate status is not 0, so invite-styled rows are reused only
		// for invite items.
		if(converView==null || (((ViewHolder)converView.getTag()).styledForInvite
				&& mContent.getAddressRelateList().getRelatestatus()!=0)){
			converView = inflater.inflate(R.layout.main_tab_contact_add_getcontact_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView)converView.findViewById(R.id.name_text);
			viewHolder.addText = (Button)converView.findViewById(R.id.add_text);
			viewHolder.pass_btn = (Button)converView.findViewById(R.id.pass_text);
			viewHolder.tvLetter = (TextView)converView.findViewById(R.id.catalog);
			converView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)converView.getTag();
		}
		// 根据position获取分类的首字母的Char ascii值  
        int section = getSectionForPosition(position);  
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为此位置为该分类的第一个位置  
        if(position == getPositionForSection(section)) {  
        // Example: sort letters A, A, C show a header on rows 0 and 2 only; GONE clears a header a
        // recycled row still shows.
        viewHolder.tvLetter.setVisibility(View.VISIBLE);  
        viewHolder.tvLetter.setText(mContent.getSortLetters());  
        } else {  
        viewHolder.tvLetter.setVisibility(View.GONE);  
        }
		final int ispass = mContent.getAddressRelateList().getIspass();
		// ispass 0 gives the default button background with the pass label, and 1 gives a gray
		// background with the already-passed label. Any other value leaves whatever a recycled row
		// showed.
		if(ispass==0){
			viewHolder.pass_btn.setBackgroundResource(R.drawable.btn_default);
			viewHolder.pass_btn.setPadding(10, 0, 10, 0);
			viewHolder.pass_btn
			.setText(context.getString(R.string.contact_addfriend_pass));
		}else if(ispass==1){
			viewHolder.pass_btn.setBackgroundResource(R.color.gray4);
			viewHolder.pass_btn.setPadding(10, 0, 10, 0);
			viewHolder.pass_btn
			.setText(context.getString(R.string.contact_addfriend_ispass));
		}
		viewHolder.nameText.setText(mContent.getAddressRelateList().getRealname());
		// Status 0 uses the invite label, makes the action button visible, restyles it and shows
		// the pass button. Statuses 1 to 4 set the add, already-added, waiting and agree labels
		// and hide the pass button with INVISIBLE, which keeps its space. Other values leave the
		// recycled row's state.
		final int status = mContent.getAddressRelateList().getRelatestatus();
		switch(status){
		case 0:
			viewHolder.addText.setText(context.getString(R.string.contact_addfriend_invite));
			viewHolder.addText.setVisibility(View.VISIBLE);
			viewHolder.addText.setTextAppearance(context, R.style.Button);
			viewHolder.styledForInvite = true;
			viewHolder.pass_btn.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.addText.setText(context.getString(R.string.contact_addfriend_add));
			viewHolder.pass_btn.setVisibility(View.INVISIBLE);
			break;
		case 2:
			viewHolder.addText.setText(context.getString(R.string.contact_addfriend_alread_add));
			viewHolder.pass_btn.setVisibility(View.INVISIBLE);
			break;
		case 3:
			viewHolder.addText.setText(context.getString(R.string.contact_addfriend_waitting));
			viewHolder.pass_btn.setVisibility(View.INVISIBLE);
			break;
		case 4:
			viewHolder.addText.setText(context.getString(R.string.contact_addfriend_agreepass));
			viewHolder.pass_btn.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		// The listener is set anew on every bind so a recycled row posts for its current item,
		// with status and position captured at bind time. Statuses 0, 1, 2 and 4 post what codes
		// 4, 5, 6 and 10; status 3 posts nothing.
		viewHolder.addText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(status==0){
					Message message = handler.obtainMessage();
					message.what = 4;
					message.arg1 = position;
					handler.sendMessage(message);
				}
				if(status==1){
					Message message = handler.obtainMessage();
					message.what = 5;
					message.arg1 = position;
					handler.sendMessage(message);
				}
				if(status==2){
					Message message = handler.obtainMessage();
					message.what = 6;
					message.arg1 = position;
					handler.sendMessage(message);
				}
				if(status==4){
					Message message = handler.obtainMessage();
					message.what = 10;
					message.arg1 = position;
					handler.sendMessage(message);
				}
			}
		});
		// Posts what code 7 with the row position, whatever ispass holds.
		viewHolder.pass_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    Message mage = handler.obtainMessage();
		        mage.what = 7;
		        mage.arg1=position;
		        handler.sendMessage(mage);
			}
		});
		}
		return converView;
	}
	
	private class  ViewHolder {
		private TextView nameText,tvLetter;
		private Button addText,pass_btn;
		/**
		 * Set only when status 0 applied the invite text appearance; getView reads it to decide
		 * whether a recycled row can be reused.
		 */
		private boolean styledForInvite;
	}
}
