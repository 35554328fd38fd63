package org.evtenix.main.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainActivity;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.sql.dao.core.MainItemBean;
import org.evtenix.main.sql.dao.core.MainItemProvider;

/**
 * 特服号界面
 */
public class SpecialContactActivity extends YSBaseActivity implements View.OnClickListener {
    private Context context;

    private LinearLayout titlebar;
    private TextView back_btn, title, addfriend;
    private RelativeLayout systemtips_rl, tradetips_rl, userhelp_rl, recommend_rl, ysback_rl;
    private ImageView systemnotify_image, tradenotify_image, helpnotify_image, recommendnotify_image, ysbacknotify_image;

    private String mPageName = SpecialContactActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_contact_special);

        // The title bar must be found first: loadView() looks up the back button, title and
        // add-friend views inside it.
        titlebar = (LinearLayout) findViewById(R.id.titlebar);

        // init() sets context before checkUnReadMsg() and the click handlers use it.
        // listenerView() must follow loadView() so the row fields are non-null.
        init();
        loadView();
        listenerView();
        checkUnReadMsg();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Unread items are read again on resume so the badges reflect what was read in
        // NotifyListActivity. The page start and end calls pair up by mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        checkUnReadMsg();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    private void init() {
        context = this;
    }

    private void loadView() {
        systemtips_rl = (RelativeLayout) findViewById(R.id.systemtips_rl);
        tradetips_rl = (RelativeLayout) findViewById(R.id.tradetips_rl);
        userhelp_rl = (RelativeLayout) findViewById(R.id.userhelp_rl);
        recommend_rl = (RelativeLayout) findViewById(R.id.recommend_rl);
        ysback_rl = (RelativeLayout) findViewById(R.id.ysback_rl);
        systemnotify_image = (ImageView) findViewById(R.id.systemnotify_image);
        tradenotify_image = (ImageView) findViewById(R.id.tradenotify_image);
        helpnotify_image = (ImageView) findViewById(R.id.helpnotify_image);
        recommendnotify_image = (ImageView) findViewById(R.id.recommendnotify_image);
        ysbacknotify_image = (ImageView) findViewById(R.id.ysbacknotify_image);

        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        title.setText("特服号");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
    }

    private void listenerView() {
        systemtips_rl.setOnClickListener(this);
        tradetips_rl.setOnClickListener(this);
        userhelp_rl.setOnClickListener(this);
        recommend_rl.setOnClickListener(this);
        ysback_rl.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    private void checkUnReadMsg() {
        // Reads the main items for tab 302. Each item2 modulo 10000000 gives a notice type, e.g.
        // 10000003 % 10000000 = 3, the help badge.
        List<MainItemBean> mainItemBeans = MainItemProvider.getInstance(context).getMainItemBeanListByTabidandItem2(302);
        if (mainItemBeans != null && !mainItemBeans.isEmpty()) {
            for (int i = 0; i < mainItemBeans.size(); i++) {
                // Remainders 1, 2, 3, 4 and 7 map to the five badges, and any other remainder is
                // ignored. The same codes are sent as the type extra to NotifyListActivity below.
                if (mainItemBeans.get(i).getItem2() % 10000000 == 1) {
                    systemnotify_image.setVisibility(View.VISIBLE);
                }

                if (mainItemBeans.get(i).getItem2() % 10000000 == 2) {
                    tradenotify_image.setVisibility(View.VISIBLE);
                }

                if (mainItemBeans.get(i).getItem2() % 10000000 == 3) {
                    helpnotify_image.setVisibility(View.VISIBLE);
                }

                if (mainItemBeans.get(i).getItem2() % 10000000 == 4) {
                    recommendnotify_image.setVisibility(View.VISIBLE);
                }

                if (mainItemBeans.get(i).getItem2() % 10000000 == 7) {
                    ysbacknotify_image.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Badges are hidden only when there are no items at all.
            systemnotify_image.setVisibility(View.INVISIBLE);
            tradenotify_image.setVisibility(View.INVISIBLE);
            helpnotify_image.setVisibility(View.INVISIBLE);
            recommendnotify_image.setVisibility(View.INVISIBLE);
            ysbacknotify_image.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.systemtips_rl:
                Intent system_intent = new Intent();
                system_intent.setClass(context, NotifyListActivity.class);
                // type uses the same codes as the badge checks in checkUnReadMsg().
                system_intent.putExtra("type", 1);
                startActivity(system_intent);
                break;
            case R.id.tradetips_rl:
                Intent trade_intent = new Intent();
                trade_intent.setClass(context, NotifyListActivity.class);
                trade_intent.putExtra("type", 2);
                startActivity(trade_intent);
                break;
            case R.id.userhelp_rl:
                Intent userhelp_intent = new Intent();
                userhelp_intent.setClass(context, NotifyListActivity.class);
                userhelp_intent.putExtra("type", 3);
                startActivity(userhelp_intent);
                break;
            case R.id.ysback_rl:
                Intent ysback_intent = new Intent();
                ysback_intent.setClass(context, NotifyListActivity.class);
                ysback_intent.putExtra("type", 7);
                startActivity(ysback_intent);
                break;
            case R.id.recommend_rl:
                Intent recommend_intent = new Intent();
                recommend_intent.setClass(context, NotifyListActivity.class);
                recommend_intent.putExtra("type", 4);
                startActivity(recommend_intent);
                break;
            case R.id.reg_back_btn_custom:
                // Back reopens MainActivity with CURRENT 2 and finishes this screen so it does not
                // stay on the back stack.
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.putExtra("CURRENT", 2);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
