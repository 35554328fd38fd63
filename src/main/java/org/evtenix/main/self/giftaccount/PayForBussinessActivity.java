/*
 * Pays a merchant order from the user's cash balance. The order arrives as a JSON string in the
 * "json" extra. The screen loads the current balance through AccountHelper, checks the typed
 * amount against it, and then asks GiftPayActivity for the payment password via
 * startActivityForResult. When the password comes back, the order fields and the amount are packed
 * into a map and sent with AccountHelper.paytoBusiness. Both requests report back through
 * mHandler: what 10 carries the balance, 100 marks success and moves to GiftTransactionSuccess,
 * and -100, 5 and -10 end the progress spinner.
 */
package org.evtenix.main.self.giftaccount;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.self.helper.AccountHelper;
import org.evtenix.main.sql.dao.core.NotifyProvider;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class PayForBussinessActivity extends YSBaseActivity
{
    private Context context;
    private EditText pay_for_bussiness_et;
    private Button pay_btn;
    private TextView back_btn,title,addfriend,remain_amount;
    /**
     * Parsed order from the "json" extra; it stays null if the extra is missing or is not valid
     * JSON, and then the password result ends in a failure toast instead of a payment.
     */
    private JSONObject obj;
    private LinearLayout netremind_ll,progress,titlebar;

    /**
     * Request code that ties the password screen's result back to onActivityResult.
     */
    private final static int PAY_PASSWORD=0x7b;

    private String mPageName=PayForBussinessActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_self_pay_business);
        init();
        // Views are loaded before readOrderJson. finish() there does not stop onCreate, so
        // listenerView and getBalance still run and need the views.
        loadView();
        readOrderJson();
        listenerView();
        getBalance();
    }

    private void init()
    {
        context=this;
    }

    private void readOrderJson()
    {
        String json=getIntent().getStringExtra("json");
        if(json==null)
        {
            finish();
        }
        else
        {
            try
            {
                obj=new JSONObject(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void loadView()
    {
        pay_for_bussiness_et=(EditText) findViewById(R.id.pay_for_bussiness_et);
        pay_btn=(Button) findViewById(R.id.pay_btn);
        netremind_ll=(LinearLayout) findViewById(R.id.netremind_ll);
        progress=(LinearLayout) findViewById(R.id.progressbar_linear);
        titlebar=(LinearLayout) findViewById(R.id.titlebar);
        /*---自定义打开标题栏---*/
        back_btn=(TextView) titlebar.findViewById(R.id.reg_back_btn_custom);
        addfriend=(TextView) titlebar.findViewById(R.id.addfriend_btn);
        title=(TextView) titlebar.findViewById(R.id.title);
        title.setText("友说支付");
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
        remain_amount=(TextView) findViewById(R.id.remain_amount);
    }

    private void getBalance()
    {
        // With no connection, no request is made, so the spinner stays hidden and remain_amount
        // keeps its layout text.
        if(XmppConnectionManager.getConnection(context).isConnected())
        {
            progress.setVisibility(View.VISIBLE);
            AccountHelper helper=new AccountHelper(context);
            helper.getBalance("1",mHandler); // 1为账户类型 1为现金
        }
    }

    private void listenerView()
    {
        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                KeyBoardUtils.hidden(PayForBussinessActivity
                        .this);
                finish();
            }
        });
        netremind_ll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                KeyBoardUtils.hidden(PayForBussinessActivity
                        .this);
                Intent intent;
                // Newer platforms open the wireless settings by action; older ones target the
                // settings app's WirelessSettings component directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                }
                else
                {
                    intent = new Intent();
                    ComponentName component = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });
        pay_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                KeyBoardUtils.hidden(PayForBussinessActivity
                        .this);
                String mount=pay_for_bussiness_et.getText()
                        .toString();
                String remain=remain_amount.getText().toString();
                // All spaces are stripped, not only those at the ends: " 1 2.5 " becomes "12.5",
                // which parses as 12.5.
                mount=mount.trim().replace(" ", "");
                // Empty or unparsable input leaves value at 0, so it falls into the non-positive
                // branch below.
                float value=0;
                try
                {
                    if(!mount.equals(""))
                    {
                        value=Float.valueOf(mount);
                    }
                }
                catch (NumberFormatException e)
                {
                    value=0;
                }
                // Checks run in order: a non-positive amount first, then the shown balance; with a
                // balance of "10.00", an amount of 12.5 gives the low-balance toast and an amount
                // of 8 proceeds.
                if(value<=0)
                {
                    Toast.makeText(context, "输入金额不能小于0", Toast.LENGTH_SHORT).show();
                }
                else if(Float.valueOf(remain)<value)
                {
                    Toast.makeText(context, "您的余额不够", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Nothing is paid yet; this only asks GiftPayActivity for the password,
                    // passing a description such as desc + "支付金额：12.5元" (a missing tradeDesc
                    // becomes an empty prefix) and forwarding the get_cash_btn extra unchanged.
                    Intent intent=new Intent();
                    intent.setClass(context, GiftPayActivity.class);
                    String desc=getIntent().getStringExtra("tradeDesc");
                    intent.putExtra("tradeDesc", (desc==null?"":desc)+"支付金额："+mount+"元");
                    intent.putExtra("get_cash_btn", getIntent().getStringExtra("get_cash_btn"));
                    startActivityForResult(intent, PAY_PASSWORD);
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled password entry, does nothing.
        if(resultCode==RESULT_OK)
        {
            switch (requestCode)
            {
                case PAY_PASSWORD:
                    // The password returned by GiftPayActivity goes into the request under
                    // "paypasswd".
                    String paypwd=data.getStringExtra("paypwd");
                    if(obj!=null)
                    {
                        // Each order field is read in its own try, so a missing key leaves only
                        // that field as an empty string instead of skipping the rest.
                        String sellerid="";
                        try
                        {
                            sellerid=obj.getString("sellerid");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        String orderid="";
                        try
                        {
                            orderid=obj.getString("orderid");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        String sellername="";
                        try
                        {
                            sellername=obj.getString("sellername");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        String commendtitle="";
                        try
                        {
                            commendtitle=obj.getString("commendtitle");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        String commendid="";
                        try
                        {
                            commendid=obj.getString("commendid");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        String consumeid="";
                        try
                        {
                            consumeid=obj.getString("consumeid");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        String consumename="";
                        try
                        {
                            consumename=obj.getString("consumename");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Map<String,Object> map=new HashMap<String,Object>();
                        // The amount is read again from the input field with spaces removed, the
                        // same normalisation the pay button applied before its checks.
                        map.put("tradecount", pay_for_bussiness_et.getText().toString().trim().replace(" ", "")); //金额
                        map.put("accountname", "现金"); //账户名称
                        map.put("commendtitle",commendtitle);//商品描述
                        map.put("paypasswd", paypwd);//密码
                        map.put("fromname", consumename);//从谁
                        map.put("fromid", consumeid);//id
                        // Same account type as the balance request in getBalance.
                        map.put("accounttype", "1");//账户类型
                        map.put("commendid", commendid);//商品ID
                        map.put("addtitional", "友说账号支付");//附加说明
                        map.put("toname", sellername);//商家名
                        map.put("toid", sellerid);//商家ID
                        map.put("orderid", orderid);//订单id

                        paytoBusiness(map);
                    }
                    else
                    {
                        Toast.makeText(context, "交易失败!", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    }
    /*-------------------------------个人账户余额支付接口(开始)-------------------------------*/
    private void paytoBusiness(Map<String,Object> map)
    {
        // The connection is checked again at send time, since it may have dropped while the
        // password screen was open.
        if(!XmppConnectionManager.getConnection(context).isConnected())
        {
            Toast.makeText(context, "网络连接失败请重试!", Toast.LENGTH_LONG).show();
        }
        else
        {
            progress.setVisibility(View.VISIBLE);
            AccountHelper helper=new AccountHelper(context);
            helper.paytoBusiness(map,mHandler);
        }
    }

    /*-------------------------------个人账户接口(结束)-------------------------------*/

    /*--------------------------------------------Handler处理开始--------------------------------------------*/
    private final Handler mHandler=new CustomHandler(PayForBussinessActivity.this);
    /**
     * Holds the activity weakly so queued messages do not keep it alive after it closes; after
     * handling a message, it also removes queued messages with the same what.
     */
    private static class CustomHandler extends Handler
    {
        private WeakReference<PayForBussinessActivity> mActivity;
        public CustomHandler(PayForBussinessActivity activity)
        {
            mActivity = new WeakReference<PayForBussinessActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg)
        {
            if(mActivity.get() != null)
            {
                mActivity.get().handleMessage(msg);
                mActivity.get().remove(msg);
            }
        }
    }
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // Payment failed: show a toast and hide the spinner.
            case -100:
                Toast.makeText(context, "交易失败!", Toast.LENGTH_LONG).show();
                progress.setVisibility(View.GONE);
                break;

            // Codes 5 and -10 only hide the spinner and give the user no message.
            case 5:
                progress.setVisibility(View.GONE);
                break;
            case -10:
                progress.setVisibility(View.GONE);
                break;

            case 10:
                // The balance reply is a list of ReItem whose first item's map holds "amount"; the
                // pay button later parses that text to compare it with the entered amount.
                List<ReItem> itemLists=(List<ReItem>) msg.obj;
                ReItem item=itemLists.get(0);
                remain_amount.setText(item.getMap().get("amount").toString());
                progress.setVisibility(View.GONE);
                break;
            case 100: // 更新通知状态并跳转到成功页
                // _id identifies a stored notification; when given, its status is updated before
                // moving on, and -1 (no extra) skips the update.
                int _id=getIntent().getIntExtra("_id", -1);
                if(_id!=-1)
                {
                    NotifyProvider.getInstance(context).updateStatusById(_id);
                }
                Intent success=new Intent(PayForBussinessActivity.this,GiftTransactionSuccess.class);
                success.putExtra("tradeDesc", getIntent().getStringExtra("tradeDesc")+"支付金额："+pay_for_bussiness_et.getText().toString()+"元");
                success.putExtra("get_cash_btn", getIntent().getStringExtra("get_cash_btn"));
                startActivity(success);
                progress.setVisibility(View.GONE);
                // finish() removes this screen, so going back from the success page does not
                // return to the payment form.
                finish();
                break;
        }
    }
    public void remove(Message msg)
    {
        mHandler.removeMessages(msg.what);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears pending messages so that no late reply starts the success screen or touches views
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
    /*--------------------------------------------Handler处理结束--------------------------------------------*/
}
