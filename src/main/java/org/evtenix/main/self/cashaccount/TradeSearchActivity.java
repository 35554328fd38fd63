/*
 * Lets the user choose a start and end date and returns them as epoch milliseconds to the activity
 * that started it for a result. sTime and eTime hold the range. init sets them to the last 30
 * days, the quick buttons reset them to 30 or 90 days back, and one shared date listener edits
 * whichever date isEnd names. Account types are requested through AccountHelper and arrive as
 * message 8 via CustomHandler, which then fills the spinner. The order in onCreate matters: init
 * sets titlebar and the times that loadView reads, and loadView sets context, which getAccounttype
 * reads.
 */
package org.evtenix.main.self.cashaccount;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.bean.Accounttype;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class TradeSearchActivity extends YSBaseActivity implements View.OnClickListener{
    private TextView account_name_text;
    private TextView title;
    private TextView back_btn;
    private TextView addfriend;
    private Button trade_search_button;
    private Button search_onemonth_button;
    private Button search_threemonths_button;
    private Spinner search_type_spinner;
    private EditText search_begin_date_text;
    private EditText search_end_date_text;
    private LinearLayout titlebar;
    private LinearLayout netremind_ll;
    private List<Accounttype> accountTypeList;
    private Context context;
    /**
     * The selected range. Date picks change only year, month and monthDay; the time of day comes
     * from init or from the last quick-range button.
     */
    private Time sTime;
    private Time eTime;
    /**
     * Tells the shared date listener which bound to edit. Each date-field click sets it before
     * opening its dialog.
     */
    private boolean isEnd;
	private String mPageName = TradeSearchActivity.class.getSimpleName();

    /**
     * An end date is accepted only if it is not before sTime, and a start date only if it is
     * strictly before eTime. Otherwise the pick is silently ignored. For the end, the picked Time
     * copies sTime's time of day, so choosing the start's own day as the end is accepted.
     * Only the date fields change; the hour and minute set in init stay.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (isEnd == true) {
                Time temp = new Time(sTime);
                temp.year = year;
                temp.month = monthOfYear;
                temp.monthDay = dayOfMonth;
                if (!temp.before(sTime)) {
                    eTime.year = year;
                    eTime.month = monthOfYear;
                    eTime.monthDay = dayOfMonth;
                    DateUtils.updateDateDisplay(search_begin_date_text,
                            sTime.year, sTime.month, sTime.monthDay);
                    DateUtils.updateDateDisplay(search_end_date_text,
                            eTime.year, eTime.month, eTime.monthDay);
                }

            } else {
                // A new Time starts at 1970-01-01 00:00, so only the picked date differs and the
                // time is midnight. If eTime is today at 14:30, picking today gives today 00:00,
                // which is before eTime, so the start can equal the end's day.
                Time temp = new Time();
                temp.year = year;
                temp.month = monthOfYear;
                temp.monthDay = dayOfMonth;
                if (temp.before(eTime)) {
                    sTime.year = year;
                    sTime.month = monthOfYear;
                    sTime.monthDay = dayOfMonth;
                    DateUtils.updateDateDisplay(search_begin_date_text,
                            sTime.year, sTime.month, sTime.monthDay);
                    DateUtils.updateDateDisplay(search_end_date_text,
                            eTime.year, eTime.month, eTime.monthDay);
                }
            }
        }
    };
    private final Handler mHandler=new CustomHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_self_cashaccount_transaction_search);
        // init must run first, since loadView reads titlebar, sTime and eTime. loadView must
        // precede getAccounttype, which reads context.
        init();
        loadView();
        getAccounttype();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    private void loadView() {
        context = this;
        account_name_text = (TextView) findViewById(R.id.account_name_text);
        account_name_text.setText(MainApplication.getUsername());
        trade_search_button = (Button) findViewById(R.id.trade_search_button);
        trade_search_button.setOnClickListener(this);
        search_onemonth_button = (Button) findViewById(R.id.search_onemonth_button);
        search_onemonth_button.setOnClickListener(this);
        search_threemonths_button = (Button) findViewById(R.id.search_threemonths_button);
        search_threemonths_button.setOnClickListener(this);
        search_type_spinner = (Spinner) findViewById(R.id.search_type_spinner);
        search_begin_date_text = (EditText) findViewById(R.id.search_begin_date_text);
        search_begin_date_text.setOnClickListener(this);
        search_end_date_text = (EditText) findViewById(R.id.search_end_date_text);
        search_end_date_text.setOnClickListener(this);
        netremind_ll = (LinearLayout)findViewById(R.id.netremind_ll);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        title.setText("交易查询");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
        back_btn.setOnClickListener(this);

        // Created before getAccounttype so that handleMessage has a list to append to.
        accountTypeList = new ArrayList<>();
        // Fills both fields with the default range. The search button checks that these texts are
        // non-empty.
        DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,
                sTime.month, sTime.monthDay);
        DateUtils.updateDateDisplay(search_end_date_text, eTime.year,
                eTime.month, eTime.monthDay);
        netremind_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetWorkUtils.setNetWorkIntent(context);
            }
        });
    }

    private void init() {
        sTime = new Time();
        eTime = new Time();
        long et = System.currentTimeMillis();
        // The L suffix keeps the product in long arithmetic. 30*24*3600*1000 = 2,592,000,000,
        // which exceeds the int maximum of 2,147,483,647.
        long st = et -30L * 24 * 3600 * 1000;
        sTime.set(st);
        eTime.set(et);
        isEnd = true;
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
    }
    private void getAccounttype() {
        // When not authenticated, no request is sent and the spinner stays without an adapter.
        if (XmppConnectionManager.getConnection(context).isAuthenticated()){
            AccountHelper helper=new AccountHelper(this);
            helper.getAccountType(mHandler);
        }
    }

    /**
     * Message 8 carries the account types. id and typevalue arrive as strings and must parse as
     * ints. The spinner is built only when at least one type came back.
     */
    public void handleMessage(Message msg){
    	switch(msg.what){
    	case 8:
    		List<ReItem> items=(List<ReItem>) msg.obj;
	    	// An empty list leaves the spinner unset.
	    	if(items.size()!=0){
	    		for(ReItem item:items){
	    			Accounttype accounttype=new Accounttype();
	    			accounttype.setId(Integer.parseInt((String) item.getMap().get("id")));
	    			accounttype.setTypename((String) item.getMap().get("typename"));
	    			accounttype.setTypevalue(Integer.parseInt((String) item.getMap().get("typevalue")));
	    			accounttype.setCurrency((String) item.getMap().get("currency"));
	    			// Types are appended without clearing, so a second message 8 would add the
	    			// same types again before rebuilding the spinner.
	    			accountTypeList.add(accounttype);
	    		}
	    		setSearchSpinner();
	    	}
	        break;
    	}
    }
	
	private void setSearchSpinner() {
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The closed spinner shows each Accounttype through spinner_checked_text, using the item's
        // toString as ArrayAdapter does.
        ArrayAdapter<Accounttype> adapter = new ArrayAdapter<Accounttype>(this, R.layout.spinner_checked_text, accountTypeList){
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // A fresh row is inflated on every call and convertView is ignored. The check
                // image is set only on the currently selected row; other rows keep the layout's
                // default.
                View view = inflater.inflate(
                        R.layout.main_tab_self_giftaccount_spinner_item, null);
                TextView label = (TextView)view.findViewById(R.id.balance_type_name);
                ImageView check = (ImageView)view.findViewById(R.id.balance_spinner_check);
                label.setText(accountTypeList.get(position).getTypename());
                if(search_type_spinner.getSelectedItemPosition() == position){
                    check.setImageResource(R.drawable.btn_radio_on_focused_holo_dark);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.main_tab_self_giftaccount_balance_item);
        search_type_spinner.setAdapter(adapter);
        search_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trade_search_button:
                // When not authenticated, the button does nothing: no toast is shown and the
                // activity stays open.
                if (XmppConnectionManager.getConnection(context).isAuthenticated()){
                    Intent returnIntent = new Intent();
                    String starttime=search_begin_date_text.getText().toString();
                    String endtime=search_end_date_text.getText().toString();
                    // Both fields are filled in loadView, so they are normally non-empty. If
                    // either is empty, the toast shows and the activity stays open.
                    if(starttime.length()!=0&&endtime.length()!=0){
						try {
							// toMillis(true) ignores the DST flag and converts the Time fields in
							// its own zone to epoch milliseconds.
							returnIntent.putExtra("starttime", sTime.toMillis(true));
							returnIntent.putExtra("endtime", eTime.toMillis(true));
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }else{
                        Toast.makeText(getApplicationContext(), "请输入开始时间和结束时间",Toast.LENGTH_LONG).show();
                        // This break leaves the switch before setResult, so no result is sent and
                        // the screen stays open.
                        break;
                    }
                    // The returned intent is never null here, and TradeDetailActivity starts a new
                    // query whenever its data is non-null.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
                break;
            case R.id.search_onemonth_button:
                long et = System.currentTimeMillis();
                // Resets both bounds from the current time, so the time of day becomes now. The
                // gap is 2,592,000,000 ms.
                long st = et - 30L * 24 * 3600 * 1000;
                sTime.set(st);
                eTime.set(et);
                DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,
                        sTime.month, sTime.monthDay);
                DateUtils.updateDateDisplay(search_end_date_text, eTime.year,
                        eTime.month, eTime.monthDay);
                break;
            case R.id.search_threemonths_button:
                long et3 = System.currentTimeMillis();
                // Ninety days is 7,776,000,000 ms, which also needs long arithmetic.
                long st3 = et3 - 90L * 24 * 3600 * 1000;
                sTime.set(st3);
                eTime.set(et3);
                DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,
                        sTime.month, sTime.monthDay);
                DateUtils.updateDateDisplay(search_end_date_text, eTime.year,
                        eTime.month, eTime.monthDay);
                break;
            case R.id.search_begin_date_text:
                isEnd = false;
                // The dialog opens at the current start date; the shared listener then checks the
                // pick against eTime.
                new DatePickerDialog(this, mDateSetListener2, sTime.year,
                        sTime.month, sTime.monthDay).show();
                break;
            case R.id.search_end_date_text:
                isEnd = true;
                new DatePickerDialog(this, mDateSetListener2, eTime.year,
                        eTime.month, eTime.monthDay).show();
                break;
            case R.id.reg_back_btn_custom:
                // Finishing without setResult gives the caller null data, so its list stays as it
                // was.
                finish();
                break;
        }

    }
    
    /**
     * Called by CustomHandler after each handled message to drop queued messages with the same
     * what code.
     */
    public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every pending message so none reaches handleMessage after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Keeps only a weak reference to the activity; messages arriving after it is collected are
	 * ignored.
	 */
	private static class CustomHandler extends Handler{
		private WeakReference<TradeSearchActivity> mActivity;
		public CustomHandler(TradeSearchActivity activity){
			mActivity=new WeakReference<TradeSearchActivity>(activity);
		}
	    @Override
	    public void handleMessage(Message msg)
	    {
        	if(mActivity.get()!=null){
        		mActivity.get().handleMessage(msg);
	            mActivity.get().remove(msg);
        	}
	    }
	}
}
