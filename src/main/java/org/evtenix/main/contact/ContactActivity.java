/*
 * Hosts two tabs in a ViewPager, a CommunicationFragment and a ContactFragment, with a
 * TabPageIndicator showing their titles and the second tab opening first. The inner adapter hands
 * out the fragments built in init and records which page is primary, so onActivityResult can
 * forward results to the fragment on screen. The back key sends the user to the home screen
 * instead of closing the activity. The add button opens a popup from AddPopupWindowHelper,
 * anchored to the pressed view.
 */
package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.CommunicationFragment;
import org.evtenix.main.contact.helper.AddPopupWindowHelper;
import org.evtenix.main.share.view.viewpager.TabPageIndicator;
import org.yx.common.lib.core.utils.KeyBoardUtils;

public class ContactActivity extends FragmentActivity {
    private ViewPager pager;
    private Context context;
    private MainApplication application;
    private List<Fragment> list;
    /**
     * The titles must line up with the fragment order in list; getCount uses titles.length, so
     * both need the same length.
     */
    private String[] titles = {" 交流 ", " 朋友 "};
    private CommendFragmentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_tab);
        init();
        loadView();
        setData();
        listenerView();
    }

    private void setData() {
    }

    private void init() {
        context = this;
        application = (MainApplication) getApplication();
        // Fragments are created once here, and getItem returns these same instances by position.
        list = new ArrayList<>();
        list.add(new CommunicationFragment());
        list.add(new ContactFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void loadView() {
        adapter = new CommendFragmentListAdapter(
                getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.share_self_pager);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.share_self_indicator);
        indicator.setViewPager(pager);
        // Opens on position 1, the 朋友 tab backed by ContactFragment.
        pager.setCurrentItem(1);
        // Set on the indicator, which takes the pager's page events; the keyboard is hidden on
        // each tab switch.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                KeyBoardUtils.hidden(ContactActivity.this);
                adapter.dostatus(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        findViewById(R.id.main_tab_contact_tab_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddPopupWindowHelper(ContactActivity.this).SelectAddPopupWindow(v);
            }
        });
    }

    private void listenerView() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        // HOME with NEW_TASK puts the app in the background while this activity stays alive;
        // returning true consumes the key. Other keys return false without calling super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);//返回桌面
            startActivity(i);
            isHandle = true;
        }
        return isHandle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // currenttab and the fragment fields are set in setPrimaryItem; a fragment that has never
        // been primary is still null, and the result is then dropped.
        if (adapter.currenttab == 0) {
            if (adapter.communicationFragment != null) {
                adapter.communicationFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (adapter.contactFragment != null) {
                adapter.contactFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private class CommendFragmentListAdapter extends FragmentPagerAdapter {
        private int currenttab = 0;
        private CommunicationFragment communicationFragment;
        private ContactFragment contactFragment;

        public CommendFragmentListAdapter(FragmentManager fm) {
            super(fm);
        }

        public void dostatus(int current) {

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currenttab = position;
            if (currenttab == 0) {
                communicationFragment = (CommunicationFragment) object;
            } else {
                contactFragment = (ContactFragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

}
