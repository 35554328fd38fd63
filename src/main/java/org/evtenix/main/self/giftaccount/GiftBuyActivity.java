/*
 * Lists purchasable gift types fetched over the XMPP connection, lets the user set a quantity per
 * type, and runs the purchase through a payment-password screen. onCreate builds the views and,
 * when the connection is authenticated, asks AccountHelper for the account types. Replies come
 * back as Messages through CustomHandler into handleMessage, which fills typeList and binds
 * GiftBuyAdapter. The adapter's plus and minus buttons and its number fields write quantities into
 * that shared typeList, and every number change recomputes money and tradeDesc. The pay button
 * hands typeList and tradeDesc to GiftPayActivity; its OK result carries "paypwd", which buyGift
 * sends along with money, and the reply's what code picks the success, error or detail screen.
 */
package org.evtenix.main.self.giftaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.bean.Accounttype;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.NetWorkUtils;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class GiftBuyActivity extends YSBaseActivity implements View.OnClickListener {
    private Button cashpay_btn;
    private LinearLayout netremind_ll;
    private TextView back_btn, title, progressbar_pt, addfriend;
    private LinearLayout progress;
    private Context context;
    private List<Accounttype> typeList;
    private GiftBuyAdapter adapter;
    private ListView gifts_ls;
    /**
     * Total price, recomputed only by the number fields' TextWatcher; it stays 0 until some row
     * with a non-zero typevalue has a count above 0. onClick checks it, and buyGift sends it as a
     * string.
     */
    private float money;
    /**
     * Built together with money by the TextWatcher; it goes to GiftPayActivity and, on a success
     * reply, to GiftTransactionSuccess.
     */
    private String tradeDesc;
    private LinearLayout titlebar;
    private String mPageName = GiftBuyActivity.class.getSimpleName();
    /**
     * Request code for GiftPayActivity; onActivityResult acts only on this code.
     */
    private final static int PAYRETURN = 111;
    private final Handler mHandler = new CustomHandler(this);


    /**
     * Holds the activity through a WeakReference, so queued replies don't keep a finished activity
     * in memory; once the activity is collected, messages are dropped. After each dispatch,
     * remove() clears any further queued messages with the same what.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<GiftBuyActivity> mActivity;

        public CustomHandler(GiftBuyActivity activity) {
            this.mActivity = new WeakReference<GiftBuyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().handleMessage(msg);
                mActivity.get().remove(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_tab_self_gift_list);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        init();
        // Runs after init because the request shows the progress view that init looks up.
        getAccounttype();

    }

    private void init() {
        context = this;
        cashpay_btn = (Button) findViewById(R.id.cashpay_btn);
        cashpay_btn.setOnClickListener(this);
        typeList = new ArrayList<Accounttype>();

        progress = (LinearLayout) findViewById(R.id.progressbar_linear);
        progressbar_pt = (TextView) findViewById(R.id.progressbar_pt);
        gifts_ls = (ListView) findViewById(R.id.gifts_ls);
        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        title.setText("礼品购买");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
        back_btn.setOnClickListener(this);
        netremind_ll = (LinearLayout) findViewById(R.id.netremind_ll);
        netremind_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetWorkUtils.setNetWorkIntent(context);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // Checked on every resume, so the reminder bar follows the current login state; tapping it
        // calls NetWorkUtils.setNetWorkIntent.
        if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
            netremind_ll.setVisibility(View.GONE);
        } else {
            netremind_ll.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    private void getAccounttype() {
        // Without an authenticated connection, no request is sent and the progress bar stays
        // hidden.
        if (XmppConnectionManager.getConnection(context).isAuthenticated()) {
            progress.setVisibility(View.VISIBLE);
            AccountHelper helper = new AccountHelper(GiftBuyActivity.this);
            helper.getAccountType(mHandler);
        }
    }

    private void showGiftTypes() {
        // The adapter keeps the same typeList object, so its row edits write straight into the
        // list that onClick and buyGift read.
        adapter = new GiftBuyAdapter(context, typeList);
        gifts_ls.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cashpay_btn:
                // money == 0 means no priced quantity has been chosen, e.g. every count is still
                // 0, so a toast is shown instead of opening the payment screen.
                if (money != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("accountTypeList", (Serializable) typeList);
                    intent.putExtra("tradeDesc", tradeDesc);
                    intent.putExtra("get_cash_btn", "确认购买");
                    intent.setClass(this, GiftPayActivity.class);
                    startActivityForResult(intent, PAYRETURN);
                } else {
                    Toast.makeText(context, "请添加要购买礼品的数量",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reg_back_btn_custom:
                finish();
                break;
        }
    }


    private class GiftBuyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GiftBuyAdapter(Context context, List<Accounttype> accountTypeList) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.accountTypeList = accountTypeList;
        }

        private Context context;
        private List<Accounttype> accountTypeList;

        @Override
        public int getCount() {
            return accountTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Captured for the row's listeners. setOnClickListener replaces the previous listener,
            // so a recycled row's plus and minus buttons act on the position it was bound to last.
            final int selectID = position;
            final ListItemView listItemView;
            // View-holder pattern: children are looked up once per inflated row and kept in its
            // tag.
            if (convertView == null) {
                listItemView = new ListItemView();
                convertView = inflater.inflate(R.layout.main_tab_self_gift_buy_item, null);
                listItemView.gift_image = (ImageView) convertView.findViewById(R.id.gift_image);
                listItemView.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
                listItemView.gift_price = (TextView) convertView.findViewById(R.id.gift_price);
                listItemView.gift_number = (EditText) convertView.findViewById(R.id.gift_num);
                listItemView.gift_add = (ImageView) convertView.findViewById(R.id.gift_add);
                listItemView.gift_subtract = (ImageView) convertView.findViewById(R.id.gift_subtract);
                listItemView.gift_danwei = (TextView) convertView.findViewById(R.id.gift_danwei);
                listItemView.gift_descript = (TextView) convertView.findViewById(R.id.gift_descript);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            listItemView.gift_name.setText(accountTypeList.get(position).getTypename().toString());
            listItemView.gift_price.setText(accountTypeList.get(position).getCurrency());
            listItemView.gift_danwei.setText("商品详情");
            final ListItemView view = listItemView;
            listItemView.gift_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Example: for id 3 with count 2, a tap gives num 3, which is over the cap of
                    // 2, so a toast is shown and num goes back to 2. Ids other than 2, 3 and 4
                    // have no upper limit here.
                    int num = typeList.get(selectID).getNumber();
                    num = num + 1;
                    int id = typeList.get(selectID).getId();
                    switch (id) {
                        case 2://授权时金币
                            if (num > 1) {
                                Toast.makeText(context, "授权时金币最多只能买1枚",
                                        Toast.LENGTH_SHORT).show();
                                num = num - 1;
                            }
                            break;
                        case 3://银币
                            if (num > 2) {
                                Toast.makeText(context, "银币最多只能买2枚", Toast.LENGTH_SHORT)
                                        .show();
                                num = num - 1;
                            }
                            break;
                        case 4://玫瑰
                            if (num > 1) {
                                Toast.makeText(context, "玫瑰最多只能买一朵", Toast.LENGTH_SHORT)
                                        .show();
                                num = num - 1;
                            }
                            break;
                    }

                    typeList.get(selectID).setNumber(num);
                    // This setText fires the row's TextWatcher, which is what updates money and
                    // tradeDesc.
                    view.gift_number.setText(String.valueOf(num));
                }
            });
            listItemView.gift_subtract.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int num = typeList.get(selectID).getNumber();
                    // The count stops at 0; a tap at 0 changes nothing.
                    if (num > 0) {
                        typeList.get(selectID).setNumber(--num);
                        view.gift_number.setText(String.valueOf(num));
                    }
                }
            });
            // Any text change in any row recomputes the totals over the whole typeList. Typed
            // digits are stored by the watcher of the position the row shows now, within the
            // same caps as the + button.
            listItemView.gift_number.setTag(selectID);
            listItemView.gift_number.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (Integer.valueOf(selectID).equals(view.gift_number.getTag())) {
                        int typed;
                        try {
                            // Empty or non-numeric text counts as 0, and negative values are
                            // clamped to 0.
                            typed = Math.max(Integer.parseInt(s.toString()), 0);
                        } catch (NumberFormatException e) {
                            typed = 0;
                        }
                        int id = typeList.get(selectID).getId();
                        // Cap per id: 2 for id 3, 1 for ids 2 and 4; for any other id the cap
                        // equals the typed value, so nothing is limited.
                        int max = id == 3 ? 2 : (id == 2 || id == 4) ? 1 : typed;
                        if (typed > max) {
                            // setText re-enters this watcher with the capped value, which then
                            // stores it and recomputes the totals; the return skips storing the
                            // over-limit number. Example: typing 5 on id 3 turns the field into 2
                            // and the count into 2.
                            view.gift_number.setText(String.valueOf(max));
                            return;
                        }
                        typeList.get(selectID).setNumber(typed);
                    }
                    // Totals are rebuilt from scratch over every row. Example: typevalue 5 with
                    // count 3 and typevalue 10 with count 1 give money 25.0 and a tradeDesc
                    // listing both rows, each followed by two spaces.
                    money = 0;
                    tradeDesc = "购买以下礼品：\n";
                    for (Accounttype type : typeList) {
                        int num = type.getNumber();
                        if (num > 0) {
                            // The int product typevalue × count is converted to float before it is
                            // added.
                            money = money + (float) (type.getTypevalue() * 1 * num);
                            tradeDesc = tradeDesc + num + type.getCurrency()
                                    + type.getTypename() + "  ";
                        }
                    }
                    // With money 25.0, the text ends in ";\n共支付25.0元".
                    tradeDesc = tradeDesc + ";\n共支付"
                            + Html.fromHtml("<font color=red >" + money + "</font>")
                            + "元";
                }
            });
            // These calls run after the ones above and replace their text: the price shows
            // typevalue with ".00" appended (5 becomes "5.00"), and gift_danwei shows the
            // currency.
            listItemView.gift_name.setText(accountTypeList.get(position).getTypename());
            // The watcher has already been added and the tag set, so this setText makes the
            // current position's watcher store the same count and recompute the totals on every
            // bind.
            listItemView.gift_number.setText(String.valueOf(accountTypeList.get(position).getNumber()));
            listItemView.gift_price.setText(String.valueOf(accountTypeList.get(position).getTypevalue() * 1) + ".00");
            listItemView.gift_danwei.setText(accountTypeList.get(position).getCurrency());
            listItemView.gift_descript.setText(String.valueOf(accountTypeList.get(position).getDescription()));
            // Ids outside 2–10 clear the background.
            switch (accountTypeList.get(position).getId()) {
                case 2:
                    listItemView.gift_image.setBackgroundResource(R.drawable.goldcoin);
                    break;
                case 3:
                    listItemView.gift_image.setBackgroundResource(R.drawable.silvercoin);
                    break;
                case 4:
                    listItemView.gift_image.setBackgroundResource(R.drawable.rose);
                    break;
                case 5:
                    listItemView.gift_image.setBackgroundResource(R.drawable.giftbox);
                    break;
                case 6:
                    listItemView.gift_image.setBackgroundResource(R.drawable.flowers);
                    break;
                case 7:
                    listItemView.gift_image.setBackgroundResource(R.drawable.movietickets);
                    break;
                case 8:
                    listItemView.gift_image.setBackgroundResource(R.drawable.coffer);
                    break;
                case 9:
                    listItemView.gift_image.setBackgroundResource(R.drawable.chocolate);
                    break;
                case 10:
                    listItemView.gift_image.setBackgroundResource(R.drawable.candy);
                    break;
                default:
                    listItemView.gift_image.setBackgroundResource(0);
                    break;
            }
            return convertView;
        }


        public final class ListItemView {
            public ImageView gift_image, gift_add, gift_subtract;
            public TextView gift_name, gift_price, gift_descript, gift_danwei;
            public EditText gift_number;
        }
    }

    /**
     * money is sent through String.valueOf, e.g. 25.0 becomes "25.0"; the reply arrives on
     * mHandler.
     */
    private void buyGift(String paypwd) {
        AccountHelper helper = new AccountHelper(GiftBuyActivity.this);
        helper.buyGift(typeList, paypwd, String.valueOf(money), mHandler);
    }


    /**
     * Dispatch on the reply code: 8 carries the gift-type list, 9 is a purchase success, 1 carries
     * a result IQ, and 5 and -9 only end the wait (-9 also opens the error screen). Every listed
     * case hides the progress view.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 8:
                List<ReItem> items = (List<ReItem>) msg.obj;
                // An empty list leaves the ListView without an adapter.
                if (items.size() != 0) {
                    for (ReItem item : items) {
                        Accounttype accounttype = new Accounttype();
                        // Ids arrive as strings. Id 1 is skipped, so it is never shown or bought,
                        // and every other type starts with count 0.
                        int id = Integer.parseInt((String) item.getMap().get("id"));
                        if (id == 1) {
                            continue;
                        }
                        accounttype.setId(id);
                        accounttype.setTypename((String) item.getMap().get("typename"));
                        accounttype.setTypevalue(Integer.parseInt((String) item.getMap().get("typevalue")));
                        accounttype.setCurrency((String) item.getMap().get("currency"));
                        accounttype.setDescription((String) item.getMap().get("description"));
                        accounttype.setNumber(0);
                        typeList.add(accounttype);
                    }
                    showGiftTypes();
                }
                progress.setVisibility(View.GONE);
                break;
            case 9:
                progress.setVisibility(View.GONE);
                Intent succesIntent = new Intent();
                // Passes tradeDesc as it stood when the purchase was made.
                succesIntent.putExtra("tradeDesc", tradeDesc);
                succesIntent.putExtra("success_msg", "恭喜您购买成功");
                succesIntent.setClass(context,
                        GiftTransactionSuccess.class);
                startActivity(succesIntent);
                break;
            case 5:
                progress.setVisibility(View.GONE);
                break;
            case 1:
                ReIQ iq = (ReIQ) msg.obj;
                // Only resultCode "1" opens GiftBuyDetailActivity, with just the username in the
                // bundle; any other value shows the failure toast.
                if (iq.getMap().get("resultCode").equals("1")) {
                    Intent intentDetail = new Intent();
                    intentDetail.setClass(this, GiftBuyDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("username", MainApplication.getUsername());
                    intentDetail.putExtra("bundle", bundle);
                    startActivityForResult(intentDetail, 1);
                } else {
                    Toast.makeText(getApplicationContext(), "亲：购买失败，请重试！",
                            Toast.LENGTH_SHORT).show();
                }
                progress.setVisibility(View.GONE);
                break;
            case -9:
                progress.setVisibility(View.GONE);
                Intent errorIntent = new Intent();
                errorIntent.setClass(context,
                        GiftTransactionError.class);
                startActivity(errorIntent);
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled payment screen returns a code other than RESULT_OK and does nothing; the
        // request code 1 used for the detail screen is not handled here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PAYRETURN:
                    // The payment password comes from GiftPayActivity's result and is passed
                    // straight to buyGift.
                    String paypwd = data.getStringExtra("paypwd");
                    progressbar_pt.setText("正在支付···");
                    progress.setVisibility(View.VISIBLE);
                    buyGift(paypwd);
                    break;
            }
        }
    }

    /**
     * Drops queued messages that share the handled message's what, so duplicate replies waiting
     * behind it are discarded.
     */
    public void remove(Message msg) {
        mHandler.removeMessages(msg.what);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message and callback, so no reply is handled after destroy even if
        // the weak reference is still set.
        mHandler.removeCallbacksAndMessages(null);
    }
}
