/*
 * Runs the region picker over a single ListView whose adapter always shows regionBeans; each step
 * clears and refills that list, then refreshes it through the handler. itemClick records how far
 * the user has got, and provices and citys keep copies so that the back button can restore the
 * previous level. Every pick is written to the evtenix_sp preferences before the result is
 * returned with RESULT_OK. The four municipality names finish at the first step, with an empty
 * city.
 */
package org.evtenix.main.self.selfinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.sql.dao.common.RegionBean;
import org.evtenix.main.sql.dao.common.RegionProvider;

/**
 * A two-step region picker: a province list first, then that province's cities. The choice is
 * written to "evtenix_sp" preferences and returned as address, city, id and ismodify.
 */
public class SelfInfoUpdateAreaActivity extends YSBaseActivity implements
		View.OnClickListener {

	private TextView back_btn, addfriend, title;
	private ListView area_list;
	private LinearLayout titlebar;

	private Context context;
	/**
	 * regionBeans is the list the adapter displays; provices and citys keep the last loaded copies
	 * that the back button restores.
	 */
	private List<RegionBean> regionBeans, provices, citys;
	private UpdateAreaAdapter adapter;
	private String id;
	/**
	 * Step counter: 0 shows provinces, 1 shows cities, and 2 means a city was chosen and the
	 * activity is finishing.
	 */
	private int itemClick = 0;
	private RegionBean tempProvice,tempCity;
	
	private String mPageName = SelfInfoUpdateAreaActivity.class.getSimpleName();
	private final Handler mHandler = new CustomHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_self_selfinfo_area);
		init();
		loadView();
		getDate();
		setDate();
		listenerView();
	}
	
	private void init() {
		context = this;
	}

	private void loadView() {
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
		addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
		title = (TextView) titlebar.findViewById(R.id.title);
		title.setText("选择地区");
		
		back_btn.setVisibility(View.VISIBLE);
		addfriend.setVisibility(View.GONE);
		// The lists are created here, before getDate fills them and before setDate hands
		// regionBeans to the adapter.
		regionBeans = new ArrayList<RegionBean>();
		provices = new ArrayList<RegionBean>();
		citys = new ArrayList<RegionBean>();
		area_list = (ListView) findViewById(R.id.area_list);
	}
	
	private void getDate() {
		List<RegionBean> tmp = RegionProvider.getInstance(context).getProvice();
		if (tmp != null && !tmp.isEmpty()) {
			regionBeans.clear();
			regionBeans.addAll(tmp);
			// provices gets its own copy because regionBeans is cleared and refilled at the city
			// step.
			provices.addAll(regionBeans);
		}
	}
	
	private void setDate() {
		adapter = new UpdateAreaAdapter(context, regionBeans);
		area_list.setAdapter(adapter);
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

	private void listenerView() {
		back_btn.setOnClickListener(this);

		area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long rowId) {
				if (itemClick == 0) {
					itemClick++;
					tempProvice = regionBeans.get(position);
					id = String.valueOf(regionBeans.get(position)
							.getRegion_id());
					
					// If the province has no cities, the list is left as it was while the step
					// still advances, so the next tap is read from the unchanged list as the city.
					List<RegionBean> tmpCity = RegionProvider.getInstance(context).getCity(tempProvice.getRegion_id());
					if (tmpCity != null && !tmpCity.isEmpty()) {
						citys.clear();
						regionBeans.clear();
						citys.addAll(tmpCity);
						regionBeans.addAll(citys);
					}
					
					// The province is saved at once with empty city and district, so a
					// municipality that finishes here is already stored; the key is written as
					// adreess.
					SharedPreferences area_preferences = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = area_preferences.edit();
					editor.putString("adreess", tempProvice.getRegion_name());
					editor.putString("city", "");
					editor.putString("district", "");
					editor.putString("region_id", id);
					editor.commit();
					
					String proviceString = tempProvice.getRegion_name();
					// municipalities have no city level, so return right away
					if (proviceString != null && (proviceString.equals("北京市") || 
							proviceString.equals("天津市") || 
							proviceString.equals("上海市") ||
							proviceString.equals("重庆市"))) {
						
						Intent returnIntent = new Intent();
						returnIntent.putExtra("address", tempProvice.getRegion_name());
						returnIntent.putExtra("city", "");
						returnIntent.putExtra("id", id);
						returnIntent.putExtra("ismodify", true);
						setResult(RESULT_OK, returnIntent);
						finish();
					} else {
						// The refresh goes through the handler, so it runs after this click
						// callback returns; it then scrolls the list back to the top.
						mHandler.sendEmptyMessage(1);
					}
				}else if(itemClick == 1){
					itemClick++;
					tempCity = regionBeans.get(position);
					id = String.valueOf(regionBeans.get(position)
							.getRegion_id());
					
					SharedPreferences area_preferences = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = area_preferences.edit();
					// The city step rewrites all four keys, this time with the city's name and the
					// city's id.
					editor.putString("adreess", tempProvice.getRegion_name());
					editor.putString("city", tempCity.getRegion_name());
					editor.putString("district", "");
					editor.putString("region_id", id);
					editor.commit();
					
					backReturn();
				}
			}
		});
	}
	
	/**
	 * Called with what=1 from CustomHandler: it tells the adapter that regionBeans changed and
	 * jumps the list to its first row.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			adapter.notifyDataSetChanged();
			area_list.requestFocusFromTouch();
			area_list.setSelection(0);
			break;

		default:
			break;
		}
	};
	
	private void backReturn() {
		Intent returnIntent = new Intent();
		// Only reached after a city tap, so tempProvice and tempCity are both set.
		returnIntent.putExtra("address", tempProvice.getRegion_name());
		returnIntent.putExtra("city", tempCity.getRegion_name());
		returnIntent.putExtra("id", id);
		returnIntent.putExtra("ismodify", true);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reg_back_btn_custom:

			// Back moves up one level: at 0 it closes without setting a result, so the caller gets
			// RESULT_CANCELED; at 1 it shows the saved provinces again, and at 2 it shows the
			// saved cities.
			if (itemClick == 0) {
				finish();
				
			} else if (itemClick == 1) {
				itemClick--;
				regionBeans.clear();
				regionBeans.addAll(provices);
				mHandler.sendEmptyMessage(1);
				
			} else if (itemClick == 2) {
				itemClick--;
				regionBeans.clear();
				regionBeans.addAll(citys);
				mHandler.sendEmptyMessage(1);
			}
			break;

		default:
			break;
		}
	}
	
	private class UpdateAreaAdapter extends BaseAdapter {

		private Context context;
		private List<RegionBean> beans;
		private LayoutInflater inflater;

		public UpdateAreaAdapter(Context context, List<RegionBean> list) {
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			beans = list;
		}

		@Override
		public int getCount() {
			return beans == null ? 0 : beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position; the click handler indexes regionBeans by
			// position.
			return position;
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when none is passed in, and its
			// TextView is cached in a ViewHolder stored as the tag.
			if (converView == null) {
				converView = inflater.inflate(R.layout.main_tab_self_selfinfo_area_item, null);
				viewHolder = new ViewHolder();
				viewHolder.areatext = (TextView) converView.findViewById(R.id.area_text);
				converView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			viewHolder.areatext.setText(beans.get(position).getRegion_name());
			return converView;
		}
		
		private class ViewHolder {
            TextView areatext;
        }
	}
	
	/**
	 * Drops any other queued message with the same what, so several refresh requests collapse into
	 * one.
	 */
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending refreshes so that none run after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the activity weakly so a queued message does not keep it alive; messages that arrive
	 * after it is collected are ignored.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<SelfInfoUpdateAreaActivity> mActivity;

		public CustomHandler(SelfInfoUpdateAreaActivity activity) {
			this.mActivity = new WeakReference<SelfInfoUpdateAreaActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().handleMessage(msg);
				mActivity.get().remove(msg);
			}
		}
	}

}
