/*
 * Lets the user pick one of five report reasons and then submit the report. Tapping a reason row
 * shows only that row's image and sets its static state to 2. Tapping report_txt refuses with a
 * toast while every state is still 1. Otherwise it opens a success dialog whose confirm button
 * returns to MainActivity. The states are static and shared by every instance, so onCreate must
 * reset them before any click is handled.
 */
package org.evtenix.main.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.galvomex.R;
import org.evtenix.main.MainActivity;

/**
 * 举报原因选择
 *
 */
public class ShareSelfDelicacyReportActivity extends Activity implements View.OnClickListener {
    /** 色情 */
    private LinearLayout pornographic_ll;
    /** 欺诈 */
    private LinearLayout cheat_ll;
    /** 骚扰 */
    private LinearLayout harass_ll;
    /** 侵权 */
    private LinearLayout tort_ll;
    /** 其它 */
    private LinearLayout other_ll;

    /**
     * Marker images, one per reason row. Exactly one is made VISIBLE by the last row tapped, and
     * the other four are set to GONE.
     */
    private ImageView pornographic_img;
    private ImageView cheat_img;
    private ImageView harass_img;
    private ImageView tort_img;
    private ImageView other_img;

    /**
     * Back control: a TextView rather than a Button, which finishes the activity when tapped.
     */
    private TextView reg_back_btn;   
    /**
     * Submit control. It is handled by the report_txt case in onClick.
     */
    private TextView report_txt;

    private TextView pornographic_txt;
    private TextView cheat_txt;
    private TextView harass_txt;
    private TextView tort_txt;
    private TextView other_txt;

    /**
     * Each reason has two states: 1 means not chosen and 2 means chosen. The *_MSTATE fields are
     * static, so onCreate sets them all back to 1 for each new instance.
     */
    private final static int PRONOGRAPHIC_SPREAD_STATE = 2;
    /**
     * The state fields are the only record of a choice. The images show which row is marked, but
     * submission reads only these fields.
     */
    private final static int PRONOGRAPHIC_SHRINK_UP_STATE = 1;
    private static int PRONOGRAPHIC_MSTATE = PRONOGRAPHIC_SHRINK_UP_STATE;
    private final static int CHEAT_SPREAD_STATE = 2;
    private final static int CHEAT_SHRINK_UP_STATE = 1;
    private static int CHEAT_MSTATE = CHEAT_SHRINK_UP_STATE;
    private final static int HARASS_SPREAD_STATE = 2;
    private final static int HARASS_SHRINK_UP_STATE = 1;
    private static int HARASS_MSTATE = HARASS_SHRINK_UP_STATE;
    private final static int TORT_SPREAD_STATE = 2;
    private final static int TORT_SHRINK_UP_STATE = 1;
    private static int TORT_MSTATE = TORT_SHRINK_UP_STATE;
    private final static int OTHER_SPREAD_STATE = 2;
    private final static int OTHER_SHRINK_UP_STATE = 1;
    private static int OTHER_MSTATE = OTHER_SHRINK_UP_STATE;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_share_friend_commend_report);
        // The reset is needed because the static values outlive a finished instance. Without it, a
        // reason tapped on an earlier visit would let the report pass with no image showing.
        PRONOGRAPHIC_MSTATE = PRONOGRAPHIC_SHRINK_UP_STATE;
        CHEAT_MSTATE = CHEAT_SHRINK_UP_STATE;
        HARASS_MSTATE = HARASS_SHRINK_UP_STATE;
        TORT_MSTATE = TORT_SHRINK_UP_STATE;
        OTHER_MSTATE = OTHER_SHRINK_UP_STATE;

        // loadView must run before listenerView, since listenerView calls setOnClickListener on
        // the fields loadView fills. In the other order those calls would throw a
        // NullPointerException.
        loadView();
        listenerView();
    }
    /**
     * 加载View
     */
    private void loadView() {
        reg_back_btn =(TextView)findViewById(R.id.reg_back_btn);
        report_txt=(TextView) findViewById(R.id.report_txt);

        pornographic_txt =(TextView) findViewById(R.id.pornographic_txt);
        cheat_txt =(TextView) findViewById(R.id.cheat_txt);
        harass_txt =(TextView) findViewById(R.id.harass_txt);
        tort_txt =(TextView) findViewById(R.id.tort_txt);
        other_txt =(TextView) findViewById(R.id.other_txt);       

        pornographic_ll =(LinearLayout) findViewById(R.id.pornographic_ll);
        cheat_ll =(LinearLayout) findViewById(R.id.cheat_ll);
        harass_ll =(LinearLayout) findViewById(R.id.harass_ll);
        tort_ll =(LinearLayout) findViewById(R.id.tort_ll);
        other_ll =(LinearLayout) findViewById(R.id.other_ll);  

        pornographic_img =(ImageView) findViewById(R.id.pornographic_img);
        cheat_img =(ImageView) findViewById(R.id.cheat_img);
        harass_img =(ImageView) findViewById(R.id.harass_img);
        tort_img =(ImageView) findViewById(R.id.tort_img);
        other_img =(ImageView) findViewById(R.id.other_img);
    }  
    /**
     * 监听View
     */
    private void listenerView() {
        reg_back_btn.setOnClickListener(this);
        report_txt.setOnClickListener(this);
        pornographic_ll.setOnClickListener(this);
        cheat_ll.setOnClickListener(this);
        harass_ll.setOnClickListener(this);
        tort_ll.setOnClickListener(this);
        other_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    // All seven clickable views share this activity as listener, so the view id chooses the
    // branch. Any other id falls to default and does nothing.
    switch(v.getId()){
         case R.id.reg_back_btn:
             finish();
             break;
         case R.id.report_txt:
             // The report is blocked only when all five states are 1, meaning no row has been
             // tapped since onCreate. For example, after tapping cheat and then tort, CHEAT_MSTATE
             // and TORT_MSTATE are both 2 and only tort_img shows. The check then passes.
             if( PRONOGRAPHIC_MSTATE==PRONOGRAPHIC_SHRINK_UP_STATE&&CHEAT_MSTATE==CHEAT_SHRINK_UP_STATE&&HARASS_MSTATE==HARASS_SHRINK_UP_STATE&&TORT_MSTATE==TORT_SHRINK_UP_STATE&&OTHER_MSTATE==OTHER_SHRINK_UP_STATE){
                 Toast.makeText(this, "请选择举报原因", Toast.LENGTH_LONG).show();
                 return;
             }
             // show() comes before setContentView on the dialog's window, so the dialog is already
             // created when its content is replaced with the success layout. The confirm_btn
             // lookup on that window then finds the button inside the new layout.
             AlertDialog.Builder builder = new AlertDialog.Builder(this);  
             final AlertDialog dialog = builder.create();  
             dialog.show();     
             Window window = dialog.getWindow();  
             window.setContentView(R.layout.main_tab_share_friend_commend_report_success);  

             Button confirm_btn = (Button)window .findViewById(R.id.confirm_btn);  
             confirm_btn.setOnClickListener(new View.OnClickListener() {   
                 @Override   
                 public void onClick(View v) {  
                     // Confirm starts MainActivity, closes the dialog and then finishes this
                     // activity, so back navigation does not return to the report screen.
                     ShareSelfDelicacyReportActivity.this.startActivity(new Intent(ShareSelfDelicacyReportActivity.this,MainActivity.class));
                     dialog.dismiss();
                     finish();
                 }   
             });         

            break;
        case R.id.pornographic_ll:
            // Both branches set the same visibility, and the else branch also records state 2.
            // Tapping a row never sets any state back to 1, so states only move from 1 to 2 while
            // this instance lives.
            if(PRONOGRAPHIC_MSTATE==PRONOGRAPHIC_SPREAD_STATE){
                pornographic_img.setVisibility(View.VISIBLE);
                cheat_img.setVisibility(View.GONE);
                harass_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.GONE);
                other_img.setVisibility(View.GONE);
            }else{
                PRONOGRAPHIC_MSTATE=PRONOGRAPHIC_SPREAD_STATE;
                pornographic_img.setVisibility(View.VISIBLE);
                cheat_img.setVisibility(View.GONE);
                harass_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.GONE);
                other_img.setVisibility(View.GONE);
            }
            break;
        case R.id.cheat_ll:
            // Same pattern as the first row: cheat_img alone is shown, and CHEAT_MSTATE becomes 2
            // on the first tap.
            if(CHEAT_MSTATE==CHEAT_SPREAD_STATE){
                pornographic_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.VISIBLE);
                harass_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.GONE);
                other_img.setVisibility(View.GONE);
            }else{
                CHEAT_MSTATE=CHEAT_SPREAD_STATE;
                pornographic_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.VISIBLE);
                harass_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.GONE);
                other_img.setVisibility(View.GONE);
            }
            break;
        case R.id.harass_ll:
            // Same pattern: harass_img alone is shown, and HARASS_MSTATE becomes 2 on the first
            // tap.
            if(HARASS_MSTATE==HARASS_SPREAD_STATE){
                pornographic_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.GONE);
                harass_img.setVisibility(View.VISIBLE);
                tort_img.setVisibility(View.GONE);
                other_img.setVisibility(View.GONE);
            }else{
                HARASS_MSTATE=HARASS_SPREAD_STATE;
                pornographic_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.GONE);
                harass_img.setVisibility(View.VISIBLE);
                tort_img.setVisibility(View.GONE);
                other_img.setVisibility(View.GONE);
            }
            break;
        case R.id.tort_ll:
            // Same pattern: tort_img alone is shown, and TORT_MSTATE becomes 2 on the first tap.
            if(TORT_MSTATE==TORT_SPREAD_STATE){
                pornographic_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.GONE);
                harass_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.VISIBLE);
                other_img.setVisibility(View.GONE);
            }else{
                TORT_MSTATE=TORT_SPREAD_STATE;
                pornographic_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.GONE);
                harass_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.VISIBLE);
                other_img.setVisibility(View.GONE);
            }
            break;
        case R.id.other_ll:
            // Same pattern: other_img alone is shown, and OTHER_MSTATE becomes 2 on the first tap.
            if(OTHER_MSTATE==OTHER_SPREAD_STATE){
                pornographic_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.GONE);
                harass_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.GONE);
                other_img.setVisibility(View.VISIBLE);
            }else{
                OTHER_MSTATE=OTHER_SPREAD_STATE;
                pornographic_img.setVisibility(View.GONE);
                cheat_img.setVisibility(View.GONE);
                harass_img.setVisibility(View.GONE);
                tort_img.setVisibility(View.GONE);
                other_img.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
    }
    }
}
