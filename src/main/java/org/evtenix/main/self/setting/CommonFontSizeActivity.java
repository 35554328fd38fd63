/*
 * Lets the user pick one of four font sizes and hands the choice back to the caller as an activity
 * result. onCreate binds the title bar and the four option rows. getDate then reads the current
 * size from the launching intent's "fontSize" extra and marks the matching row. Every selection,
 * whether initial or from a row click, goes through changeStatus, which records the index in type
 * and redraws the four radio images so exactly one is on. The title bar's right button, relabelled
 * to save, maps type back to a size string, returns it under "fontSize" with RESULT_OK and
 * finishes.
 */
package org.evtenix.main.self.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;

public class CommonFontSizeActivity extends YSBaseActivity implements View.OnClickListener {
    // title
    private LinearLayout titlebar;
    private TextView title;
    private TextView back_btn;
    private TextView addfriend;
    /**
     * Page name passed to the analytics agent in onResume and onPause, so this screen is tracked
     * as a page of its own.
     */
    private String mPageName = CommonFontSizeActivity.class.getSimpleName();

    private RelativeLayout small_font_layout;
    private RelativeLayout middle_font_layout;
    private RelativeLayout big_font_layout;
    private RelativeLayout super_big_font_layout;

    private TextView small_text;
    private TextView middle_text;
    private TextView big_text;
    private TextView super_big_text;


    private ImageView small_image;
    private ImageView middle_image;
    private ImageView big_image;
    private ImageView super_big_image;

    /**
     * Display labels loaded from R.array.fontarray; init reads indexes 0 to 3, so the array needs
     * at least four entries.
     */
    private String[] fontTpye;
    private Intent intent;
    /**
     * Index of the selected size: 0 small, 1 middle, 2 big, 3 super big. Only changeStatus writes
     * it, and the save branch of onClick reads it.
     */
    private int type;//设置类型;

    // fontsize
    private static final String[] FONT_SIZE_TYPE = new String[] { "small", "middle", "big", "superbig" };

    private String fontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_self_setting_common_fontsize);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        intent = getIntent();
        // init must run before getDate, because getDate draws into the image views that init
        // binds.
        init();
        getDate();

    }

    private void init() {
        fontTpye = getResources().getStringArray(R.array.fontarray);
        title = (TextView) titlebar.findViewById(R.id.title);
        // The title reads "Change font size"; the title bar's right-hand button is relabelled
        // "Save" below and handled as the save action in onClick.
        title.setText("修改字体大小");
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        back_btn.setOnClickListener(this);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        addfriend.setText("保存");
        addfriend.setOnClickListener(this);

        // 字体
        small_font_layout = (RelativeLayout) findViewById(R.id.small_font_layout);
        middle_font_layout = (RelativeLayout) findViewById(R.id.middle_font_layout);
        big_font_layout = (RelativeLayout) findViewById(R.id.big_font_layout);
        super_big_font_layout = (RelativeLayout) findViewById(R.id.super_big_font_layout);

        small_text = (TextView) findViewById(R.id.small_text);
        middle_text = (TextView) findViewById(R.id.middle_text);
        big_text = (TextView) findViewById(R.id.big_text);
        super_big_text = (TextView) findViewById(R.id.super_big_text);

        // 字体image
        small_image = (ImageView) findViewById(R.id.small_image);
        middle_image = (ImageView) findViewById(R.id.middle_image);
        big_image = (ImageView) findViewById(R.id.big_image);
        super_big_image = (ImageView) findViewById(R.id.super_big_image);
        // listener
        small_font_layout.setOnClickListener(this);
        middle_font_layout.setOnClickListener(this);
        big_font_layout.setOnClickListener(this);
        super_big_font_layout.setOnClickListener(this);

        small_text.setText(fontTpye[0]);
        middle_text.setText(fontTpye[1]);
        big_text.setText(fontTpye[2]);
        super_big_text.setText(fontTpye[3]);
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

    /**
     * Expects the launching intent to carry a "fontSize" extra. Any value other than "small",
     * "big" or "superbig", including "middle", falls through to the middle option; for example
     * "large" selects middle_image and sets type to 1.
     */
    private void getDate() {
        //获取字体大小
        fontSize = intent.getStringExtra("fontSize");
        if (fontSize.equals(FONT_SIZE_TYPE[0])) {
            changeStatus(small_image);
        } else if (fontSize.equals(FONT_SIZE_TYPE[2])) {
            changeStatus(big_image);
        } else if (fontSize.equals(FONT_SIZE_TYPE[3])) {
            changeStatus(super_big_image);
        } else {
            changeStatus(middle_image);
        }
    }

    /**
     * Compares by reference against the four image fields, so any other view leaves type and the
     * images untouched. Each branch turns the chosen image on and the other three off, which keeps
     * exactly one option marked.
     */
    private void changeStatus(ImageView i) {
        if (i == small_image) {
            type = 0;
            upDateImageUi(i, true);
            upDateImageUi(middle_image, false);
            upDateImageUi(big_image, false);
            upDateImageUi(super_big_image, false);
        } else if (i == middle_image) {
            type = 1;
            upDateImageUi(i, true);
            upDateImageUi(small_image, false);
            upDateImageUi(big_image, false);
            upDateImageUi(super_big_image, false);
        } else if (i == big_image) {
            type = 2;
            upDateImageUi(i, true);
            upDateImageUi(small_image, false);
            upDateImageUi(middle_image, false);
            upDateImageUi(super_big_image, false);
        } else if (i == super_big_image) {
            type = 3;
            upDateImageUi(i, true);
            upDateImageUi(small_image, false);
            upDateImageUi(middle_image, false);
            upDateImageUi(big_image, false);
        }
    }


    /**
     * Decodes the focused radio drawable when b is true and the disabled one otherwise, decoding a
     * new bitmap on every call.
     */
    private void upDateImageUi(ImageView imgView, boolean b) {
        Resources res;
        Bitmap bm = null;
        if (b) {
            res = imgView.getResources();
            bm = BitmapFactory
                    .decodeResource(res, R.drawable.btn_radio_on_focused_holo_dark);

            imgView.setImageBitmap(bm);
        } else {
            res = imgView.getResources();
            bm = BitmapFactory
                    .decodeResource(res, R.drawable.btn_radio_on_disabled_holo_light);
            imgView.setImageBitmap(bm);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.small_font_layout:
                changeStatus(small_image);
                break;
            case R.id.middle_font_layout:
                changeStatus(middle_image);
                break;
            case R.id.big_font_layout:
                changeStatus(big_image);
                break;
            case R.id.super_big_font_layout:
                changeStatus(super_big_image);
                break;
            // Save converts type to its key; for example type 2 becomes "big", which getDate would
            // map back to big_image on a later launch with that extra.
            case R.id.addfriend_btn:
                Intent returnIntent = new Intent();
                // This would stay empty only for a type outside 0 to 3, and changeStatus stores
                // only those four values.
                String fontType = "";
                if (type == 0)
                    fontType = "small";
                else if (type == 1)
                    fontType = "middle";
                else if (type == 2)
                    fontType = "big";
                else if (type == 3)
                    fontType = "superbig";
                returnIntent.putExtra("fontSize", fontType);
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            // Back finishes without calling setResult, so the caller receives the default
            // cancelled result instead of a "fontSize" extra.
            case R.id.reg_back_btn_custom:
                finish();
                break;
            default:
                break;
        }
    }

}
