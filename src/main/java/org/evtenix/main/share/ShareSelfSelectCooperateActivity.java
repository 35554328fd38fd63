/*
 * Registers itself with MainApplication's exit collection and loads the cooperate contacts of
 * group "1" from FriendsProvider into list. onCreate calls init first, because getData passes the
 * context that init assigns.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;

/**
 * 用户选择合作时候的联系人
 * 
 *
 */
public class ShareSelfSelectCooperateActivity extends Activity {
    
    private Context context;
    private List<FriendBean> list;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communicaticon_chat_face_gridview_item);
        init();
        loadView();
        getData();
        setData();
        listenerView();
    }
    
    private void init(){
        //添加到退出集合中
        ((MainApplication) this.getApplication()).addActivity(this);
        context=this;
        // Starts as an empty list so the field is never null before getData runs.
        list=new ArrayList<FriendBean>();
    }
    
    private void getData(){
        // Replaces the empty list from init with whatever the provider returns for group "1".
        list= FriendsProvider.getInstance(context).getGroupCooperate("1");
    }
    private void setData(){
    	
    }
    private void loadView(){
    	
    }
    private void listenerView(){
    
    }

}
