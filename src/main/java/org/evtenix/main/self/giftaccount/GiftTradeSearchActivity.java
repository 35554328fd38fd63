/*
 * Lets the user pick an account type and a date range for a gift-account transaction query, then
 * hands the choice back to the calling activity as a result. sTime and eTime hold the range. init
 * sets it to the last 30 days, the one-month and three-month buttons reset it, and the date
 * pickers move one end at a time under the ordering rules in mDateSetListener2. Account types are
 * requested through AccountHelper when the XMPP connection is authenticated. The reply travels
 * through CustomHandler to handleMessage, which fills accountTypeList and builds the spinner.
 * Pressing search returns the type id, the type name and both ends of the range in milliseconds.
 */
package org.evtenix.main.self.giftaccount;

import android.annotation.SuppressLint;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

/**
 * Description: 礼品账户--交易查询
 * 
 */
public class GiftTradeSearchActivity extends YSBaseActivity implements
		View.OnClickListener {
	// 声明控件
	private TextView back_btn, addfriend, title, account_name_text;
	private LinearLayout titlebar, netremind_ll;
	private Button trade_search_button, search_onemonth_button,
			search_threemonths_button;
	private Context context;
	private EditText search_begin_date_text, search_end_date_text;
	private Spinner search_type_spinner;
	/**
	 * Tells the shared date listener which end the open picker edits. The click handlers set it
	 * just before each picker is shown.
	 */
	private boolean isEnd;
	private Time sTime, eTime;
	private List<Accounttype> accountTypeList;
	/**
	 * Stays null until the spinner reports a selection, and search refuses to run while it is
	 * null.
	 */
	private Accounttype type;
	private String mPageName = GiftTradeSearchActivity.class.getSimpleName();
	private final Handler mHandler = new CustomHandler(this);

	/**
	 * An end date is kept only if it is not before sTime, and a start date only if strictly
	 * before eTime. Any other pick is silently ignored. For the end, temp copies sTime's time of
	 * day, so picking the end on the same day as the start is accepted.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (isEnd) {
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
				// A fresh Time starts at midnight, so temp sits at midnight of the picked day. A
				// start picked on the same day as eTime therefore passes the before check whenever
				// eTime's time of day is later than midnight.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_giftaccount_transaction_search);
		// init must run before loadView, because loadView reads sTime and eTime to display the
		// range. loadView must in turn run before getAccounttype, which uses the context field
		// that loadView assigns.
		init();
		loadView();
		getAccounttype();
	}

	/** 加载布局文件 **/
	@SuppressLint("SimpleDateFormat")
	private void loadView() {
		context = this;
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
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

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		search_begin_date_text = (EditText) findViewById(R.id.search_begin_date_text);
		search_begin_date_text.setText(sdf.format(new Date()));
		search_end_date_text = (EditText) findViewById(R.id.search_end_date_text);
		search_end_date_text.setText(sdf.format(new Date()));
		DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,
				sTime.month, sTime.monthDay);
		DateUtils.updateDateDisplay(search_end_date_text, eTime.year,
				eTime.month, eTime.monthDay);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("交易查询");
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);// 隐藏加好友按钮
		back_btn.setOnClickListener(this);
		accountTypeList = new ArrayList<Accounttype>();
		netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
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
		// 30 days × 86,400,000 ms = 2,592,000,000 ms back from now. The start therefore keeps the
		// current time of day.
		long st = et - 2592000000L; // 30天

		sTime.set(st);
		eTime.set(et);
		isEnd = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			netremind_ll.setVisibility(View.GONE);
		} else {
			netremind_ll.setVisibility(View.VISIBLE);
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings("deprecation")
	private void getAccounttype() {
		if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
			AccountHelper helper = new AccountHelper(this);
			helper.getAccountType(mHandler);
		}
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		/** 账户类别 **/
		case 8:
			@SuppressWarnings("unchecked")
			List<ReItem> items = (List<ReItem>) msg.obj; // 取出账户类别
			// An empty reply leaves the spinner without an adapter, so type stays null and search
			// only shows the toast. Entries with id 1 are skipped: ids 1, 2 and 3 give two spinner
			// rows.
			if (items.size() != 0) {
				for (ReItem item : items) {
					// id and typevalue must be numeric strings, or Integer.parseInt throws
					// NumberFormatException.
					int id = Integer.parseInt((String) item.getMap().get("id"));
					if (id != 1) {
						Accounttype accounttype = new Accounttype();
						accounttype.setId(id);
						accounttype.setTypename((String) item.getMap().get("typename")); // 类别名称
						accounttype.setTypevalue(Integer.parseInt((String) item.getMap()
								.get("typevalue"))); // 1借/2贷
						accounttype.setCurrency((String) item.getMap().get("currency")); // 货币类型
						accountTypeList.add(accounttype);
					}
				}
				setSearchSpinner();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Description: 设置查询类型spinner
	 */
	@SuppressWarnings("rawtypes")
	private void setSearchSpinner() {
		final LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The closed spinner uses spinner_checked_text. The overridden dropdown inflates a new row
		// on each call without reusing convertView, labels it with the type name and shows the
		// radio-on image only for the currently selected position.
		final ArrayAdapter adapter = new ArrayAdapter<Accounttype>(this,
				R.layout.spinner_checked_text, accountTypeList) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = inflater.inflate(
						R.layout.main_tab_self_giftaccount_spinner_item, null);
				TextView label = (TextView) view
						.findViewById(R.id.balance_type_name);
				ImageView check = (ImageView) view
						.findViewById(R.id.balance_spinner_check);
				label.setText(accountTypeList.get(position).getTypename());
				if (search_type_spinner.getSelectedItemPosition() == position) {// 选中的位置修改图片
					check.setImageResource(R.drawable.btn_radio_on_focused_holo_dark);
				}
				return view;
			}
		};
		adapter
				.setDropDownViewResource(R.layout.main_tab_self_giftaccount_balance_item);
		search_type_spinner.setAdapter(adapter);
		search_type_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// position indexes the same accountTypeList that backs the adapter, so the
						// chosen row maps directly to its Accounttype.
						type = accountTypeList.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_onemonth_button:
			// 最近一月
			long et = System.currentTimeMillis();
			long st = et - 2592000000L; // 30天
			sTime.set(st);
			eTime.set(et);
			DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,
					sTime.month, sTime.monthDay);
			DateUtils.updateDateDisplay(search_end_date_text, eTime.year,
					eTime.month, eTime.monthDay);
			break;
		case R.id.search_threemonths_button:
			// 最近三月
			long et3 = System.currentTimeMillis();
			// 90 days × 86,400,000 ms = 7,776,000,000 ms. As with the one-month button, both ends
			// are relative to the current moment.
			long st3 = et3 - 7776000000L; // 90天

			sTime.set(st3);
			eTime.set(et3);
			DateUtils.updateDateDisplay(search_begin_date_text, sTime.year,
					sTime.month, sTime.monthDay);
			DateUtils.updateDateDisplay(search_end_date_text, eTime.year,
					eTime.month, eTime.monthDay);
			break;
		case R.id.search_begin_date_text:
			// Set before the picker opens, so that the listener applies the start-date rule when
			// the date comes back.
			isEnd = false;
			new DatePickerDialog(this, mDateSetListener2, sTime.year,
					sTime.month, sTime.monthDay).show();
			break;
		case R.id.search_end_date_text:
			isEnd = true;
			new DatePickerDialog(this, mDateSetListener2, eTime.year,
					eTime.month, eTime.monthDay).show();
			break;
		case R.id.reg_back_btn_custom:
			finish();
			break;
		case R.id.trade_search_button:
			if (type == null) {
				Toast.makeText(getApplicationContext(), "请选择查询类型",
						Toast.LENGTH_LONG).show();
				break;
			}
			Intent returnIntent = new Intent();
			String starttime = search_begin_date_text.getText().toString();
			String endtime = search_end_date_text.getText().toString();
			// When either field is empty, the toast is shown and the activity stays open.
			if (starttime.length() != 0 && endtime.length() != 0) {
				try {
					returnIntent.putExtra("accounttype", type.getId());
					// The millis come from sTime and eTime, not from the displayed text, and they
					// include the time of day those fields hold, not midnight.
					returnIntent.putExtra("starttime", sTime.toMillis(true));
					returnIntent.putExtra("endtime", eTime.toMillis(true));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入开始时间和结束时间",
						Toast.LENGTH_LONG).show();
				break;
			}
			// Set after the try, so the type id and name go into the result even if the time
			// extras threw.
			returnIntent.putExtra("accounttype", type.getId());
			returnIntent.putExtra("typename", type.getTypename());
			setResult(RESULT_OK, returnIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/***
	 * 移除指定的消息
	 */
	public void remove(Message msg) {
		// Runs after each handled message and removes still-queued messages with the same what, so
		// a duplicate account-type reply waiting in the queue is discarded.
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the queue, so a late account-type reply cannot touch the views after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}

	// 使用静态内部类 + 弱引用防止内存泄露
	private static class CustomHandler extends Handler {
		private WeakReference<GiftTradeSearchActivity> mActivity;

		public CustomHandler(GiftTradeSearchActivity activity) {
			mActivity = new WeakReference<GiftTradeSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the reply is dropped without action.
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	};
}
