/*
 * Pairs a TabWidget row of four plain buttons with a ViewPager of four fragments and keeps both in
 * step. The address array sets the page count, the button labels and each fragment's argument. A
 * button click moves the pager to that button's index. A page change highlights and disables the
 * button at that index, while the others get back their saved default background and become
 * clickable again.
 */
package test;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.Random;

import org.galvomex.R;

public class TabWigetViewpager extends FragmentActivity implements View.OnClickListener{
	private ViewPager viewpager;
	private PagerAdapter adapter;
	private TabWidget tabWidget;
	/**
	 * Index i in this array is page i and tab button i, and the two arrays below are sized from
	 * it.
	 */
	String[] address = new String[] { "first", "second", "third", "four" };
	private Button[] tabButtons = new Button[address.length];
	private Drawable[] defaultBackgrounds = new Drawable[address.length];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabwigetviewpager_activity);
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		tabWidget=(TabWidget) findViewById(R.id.tabWidget);
		tabWidget.setStripEnabled(false);
		//第一通过tabwidget添加button的方式来实现选择按钮的标签
		for (int i = 0; i < address.length; i++) {
			tabButtons[i] = new Button(TabWigetViewpager.this);
			tabButtons[i].setFocusable(true);
			tabButtons[i].setText(address[i]);
			// Saved before any change so onPageSelected can restore the button's original look
			// once it is no longer selected.
			defaultBackgrounds[i] = tabButtons[i].getBackground();
			tabWidget.addView(tabButtons[i]);
			tabButtons[i].setOnClickListener(this);
		}
		adapter=new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(mChangeListener);
	}
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Each page gets a fragment carrying its label from address.
			return MyFragment.createFragment(address[position]);
		}
		@Override
		public int getCount() {
			return address.length;
		}
	}
	public static class MyFragment extends Fragment {
		/**
		 * Passes the label through arguments rather than a field, so it survives the framework
		 * recreating the fragment.
		 */
		public static MyFragment createFragment(String address) {
			MyFragment myFragment = new MyFragment();

			Bundle bundle = new Bundle();
			bundle.putString("address", address);
			myFragment.setArguments(bundle);
			return myFragment;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View view;
			Random random=new Random(System.currentTimeMillis());
			Bundle args=getArguments();                                 
			// The label picks the layout. "first" shows viewpager_first with its text set to the
			// label, "second" shows viewpager_second with a click handler on the text view, "four"
			// reuses viewpager_first, and any other label, here "third", gets viewpager_second.
			if (args.getString("address").equals("first")) {            
				view=inflater.inflate(R.layout.viewpager_first, null);     
				TextView img_icon=(TextView) view.findViewById(R.id.img_icon_first);   
				img_icon.setBackgroundColor(Color.TRANSPARENT);
				img_icon.setText(args.getString("address"));
			}else if (args.getString("address").equals("second")) {
				view=inflater.inflate(R.layout.viewpager_second, null);
				TextView img_icon=(TextView) view.findViewById(R.id.img_icon_first);
				img_icon.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						System.out.println("tester-------say hello");
					}
					
				});
			}else if (args.getString("address").equals("four")) {
				view=inflater.inflate(R.layout.viewpager_first, null);     
			}else{
				view=inflater.inflate(R.layout.viewpager_second, null);
			}
			return view;
		}

	}
	// viewpager监听器
	private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			tabWidget.setCurrentTab(position);
			// Walks every button so only the one at position is highlighted and disabled; for
			// example, position 2 disables button 2 and re-enables buttons 0, 1 and 3.
			for (int i = 0; i < tabButtons.length; i++) {
				if (i == position) {
					//设置显示的那个标签的背景
					tabButtons[position].setBackgroundResource(R.drawable.abc_btn_borderless_material);
					tabButtons[i].setEnabled(false);
				}else{
					tabButtons[i].setBackgroundDrawable(defaultBackgrounds[i]);
					tabButtons[i].setEnabled(true);
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	@Override
	public void onClick(View v) {
		// Matches the clicked view by reference against each button, so a click on button 1 calls
		// setCurrentItem(1), which fires onPageSelected when the page changes.
		if(v==tabButtons[0]){
			viewpager.setCurrentItem(0);
		}
		if(v==tabButtons[1]){
			viewpager.setCurrentItem(1);
		}
		if(v==tabButtons[2]){
			viewpager.setCurrentItem(2);
		}
		if(v==tabButtons[3]){
			viewpager.setCurrentItem(3);
		}
	}
}
