package org.evtenix.main.share;

import android.app.Activity;
import android.os.Bundle;

import org.evtenix.main.MainApplication;

/**
 * 用户感兴趣的人
 * 
 *
 */
public class ShareSelfSelectPreferActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here; the activity only registers itself with the application.
        super.onCreate(savedInstanceState);
        
        //添加到退出集合中
        ((MainApplication) this.getApplication()).addActivity(this);
    }

}
