/*
 * Shows the user's custom filter conditions in a list. It loads them from the local provider; when
 * none are stored, it asks the chat server for them over XMPP and falls back to three built-in
 * defaults. onCreate must run init, loadView, getData and listenerView in that order, because
 * getData needs the context from init and the list view from loadView. Server replies are polled
 * on worker threads and handed to the handler, which is the only code that fills the shared list
 * from the network and rebuilds the adapter. Saving sends every condition to the server and, on
 * success, replaces the local store with the server's reply and closes the screen.
 */
package org.evtenix.main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.share.adapter.CustomListAdapter;
import org.evtenix.main.share.bean.CustomConfigBean;
import org.evtenix.main.share.provider.CustomConfigProvider;
import org.yx.common.lib.core.utils.KeyBoardUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

@SuppressLint("HandlerLeak")
public class CustomConfigListActivity extends Activity {

    private LinearLayout titlebar;

    private TextView back_btn;
    private TextView addfriend;
    private TextView title;

    private ListView custom_config_list;
    private CustomListAdapter adapter;
    private Context context;

    /**
     * Conditions behind the list view. getData replaces this reference with the provider's list,
     * and setData always builds a fresh adapter from whatever list this field holds at that
     * moment.
     */
    private List<CustomConfigBean> list;

    /**
     * Runs on the main thread and receives results from the polling threads. Code 1 means the save
     * succeeded, 2 carries a JSONArray of server conditions, 3 asks for the defaults, and 4
     * triggers a save. Code 4 is never sent inside this class, but the handler is passed to every
     * CustomListAdapter built here.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Toast.makeText(context, "订制成功!", Toast.LENGTH_LONG).show();
                finish();
                break;
            case 2:
                // msg.obj is the array built in requestServer's thread; only objects from items
                // that had a "json" key end up in it.
                JSONArray jsonarray = (JSONArray) msg.obj;
                if (jsonarray != null) {
                    try {
                        if (jsonarray.length() != 0) {
                            // Each parsed object is appended in server order. A JSONException
                            // stops the loop, but the beans added before it stay in the list.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonarray.get(i);
                                CustomConfigBean customConfigBean = jsonToCustomConfigBean(jsonObject);
                                list.add(customConfigBean);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even for a null or empty array, so an empty server answer still leaves an
                // empty list on screen instead of the defaults.
                setData();
                break;
            case 3:
                // 列表为空时填入三条默认订制条件
                if (list.size() == 0) {
                    list.add(new CustomConfigBean("我的订制一", "0", "0", "不限", "0", "0", "不限", "0", "0", "不限", "0", "2", "所有（含间接）朋友", "2",
                            "12000000", "12000000", "求助助人", "12", "0", "不限", "0", "", "0", "不限", "0", "0", "false", "true", "0", "0", "0", "0", "0", "0", -1));
                    list.add(new CustomConfigBean("我的订制二", "0", "0", "不限", "0", "0", "不限", "0", "0", "不限", "0", "2", "所有（含间接）朋友", "2",
                            "12000000", "12000000", "求助助人", "12", "0", "不限", "0", "", "0", "不限", "0", "0", "false", "false", "0", "0", "0", "0", "0", "0", -2));
                    list.add(new CustomConfigBean("我的订制三", "0", "0", "不限", "0", "0", "不限", "0", "0", "不限", "0", "2", "所有（含间接）朋友", "2",
                            "12000000", "12000000", "求助助人", "12", "0", "不限", "0", "", "0", "不限", "0", "0", "false", "false", "0", "0", "0", "0", "0", "0", -3));
                }
                setData();
                break;
            case 4:
                // Saving runs here on the main thread; its network wait happens on the thread
                // saveServer starts.
                saveServer();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before loadView looks up titlebar and the list view.
        setContentView(R.layout.main_tab_share_friend_coustom_config_list);
        init();
        loadView();
        getData();
        listenerView();
    }

    private void init() {
        MainApplication application = (MainApplication) getApplication();
        application.addActivity(CustomConfigListActivity.this);
        context = this;
        list = new ArrayList<CustomConfigBean>();
        // This adapter is not attached to the list view. Only getData's non-empty branch and
        // setData attach one.
        adapter = new CustomListAdapter(context, list, handler);
    }

    private void loadView() {
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        custom_config_list = (ListView) findViewById(R.id.custom_config_list);

        back_btn = (TextView) titlebar.findViewById(R.id.reg_back_btn);
        addfriend = (TextView) titlebar.findViewById(R.id.addfriend_btn);
        title = (TextView) titlebar.findViewById(R.id.title);
        title.setText(getString(R.string.main_tab_custom_popu_condition));
        back_btn.setVisibility(View.VISIBLE);
        addfriend.setVisibility(View.GONE);
    }

    private void getData() {
        // Local data wins: the server is asked only when the provider returns an empty list, and
        // then the list stays without an adapter until the handler gets code 2 or 3.
        list = CustomConfigProvider.getInstance(context).getCustomListAll();

        if (list.size() == 0) {
            // 本地不存在时从服务器下载
            requestServer();
        } else {
            adapter = new CustomListAdapter(context, list, handler);
            custom_config_list.setAdapter(adapter);
        }
    }

    /**
     * 本地不存在订制条件时向服务器查询
     */
    private void requestServer() {
        MainApplication application = (MainApplication) getApplication();
        // When offline nothing is sent and no handler message follows, so the list view keeps no
        // adapter.
        if (application.isConnected()) {

            final String userid = application.getUserid();
            final String username = application.getUsername();

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "get_commend_order");//查看点播条件

            Map<String, Object> itMap = new HashMap<String, Object>();
            itMap.put("uid", userid);
            // Marks this as a plain fetch rather than a search; customConfigToJson also writes "0"
            // for this key.
            itMap.put("issearch", "0");

            ReItem reItem = new ReItem(itMap);

            final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.commend);
            reIQ.setTo("server@chat.example");
            reIQ.setFrom(username + "@" + "chat.example");
            reIQ.setType(IQ.Type.GET);

            reIQ.addItem(reItem);
            // The request goes out first; the thread below only looks up the reply by this packet
            // ID.
            XmppConnectionManager.getInstance().doSend(reIQ);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ReIQ packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
                    long start = System.currentTimeMillis();
                    // Polls every 300 ms. Ignoring work time, the lookups run at 0, 300, ..., 5100
                    // ms, about 18 in all, and the thread gives up once more than 5000 ms have
                    // passed.
                    while (packet == null) {
                        if (System.currentTimeMillis() - start > 5000) {
                            // A timeout posts nothing, so the user gets no toast and the screen
                            // keeps its previous state.
                            return;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
                    }

                    Map<String, Object> packetmap = packet.getMap();
                    List<ReItem> items = packet.getItems();
                    if ("get_commend_order".equals(packetmap.get("action")) && "1".equals(packetmap.get("resultCode"))) {
                        // An empty item list is treated like "no saved conditions" and leads to
                        // the defaults through code 3.
                        if (items.size() != 0) {
                            try {
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                JSONArray jsonarray = new JSONArray();
                                for (int i = 0; i < items.size(); i++) {
                                    // Items without a "json" key are skipped. For example, three
                                    // items of which only one has "json" yield a one-element
                                    // array.
                                    if (items.get(i).getMap().containsKey("json")) {
                                        JSONObject jsonobject = new JSONObject(items.get(i).getMap().get("json").toString());
                                        jsonarray.put(jsonobject);
                                    }
                                }
                                message.obj = jsonarray;
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            // 服务器无数据时使用默认条件
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // A resultCode of "-2" is reported as a connection timeout; any other
                        // failure code gets a generic failure toast.
                        if (packetmap.get("resultCode").equals("-2")) {
                            // Toasts must be shown on the UI thread, and this code runs on the
                            // polling thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "连接超时", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    private void saveServer() {
        MainApplication application = (MainApplication) getApplication();
        if (application.isConnected()) {

            final String userid = application.getUserid();
            final String username = application.getUsername();

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "save_commend_order");//保存点播条件到服务器

            List<ReItem> reItems = new ArrayList<ReItem>();
            // One request item per condition, each holding the user ID and the condition
            // serialized by customConfigToJson.
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> itMap = new HashMap<String, Object>();
                itMap.put("uid", userid);
                CustomConfigBean bean = list.get(i);
                // Double quotes are escaped because the JSON text travels inside the request item.
                // For example, {"title":"a"} is sent as {&quot;title&quot;:&quot;a&quot;}.
                itMap.put("json", customConfigToJson(bean).replaceAll("\"", "&quot;"));
                reItems.add(new ReItem(itMap));
            }

            final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.commend);
            reIQ.setTo("server@chat.example");
            reIQ.setFrom(username + "@" + "chat.example");
            reIQ.setType(IQ.Type.GET);

            reIQ.addItem(reItems);
            XmppConnectionManager.getInstance().doSend(reIQ);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ReIQ packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
                    long start = System.currentTimeMillis();
                    while (packet == null) {
                        if (System.currentTimeMillis() - start > 5000) {
                            return;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        packet = XmppConnectionManager.getInstance().getPacket(reIQ.getPacketID());
                    }

                    Map<String, Object> packetmap = packet.getMap();
                    List<ReItem> items = packet.getItems();
                    // Success requires the reply to echo the save action and a resultCode of "1";
                    // only then is the local store touched.
                    if ("save_commend_order".equals(packetmap.get("action")) && "1".equals(packetmap.get("resultCode"))) {
                        // 保存成功，服务器返回的json数据存储到本地数据库中
                        CustomConfigProvider customConfigProvider = CustomConfigProvider.getInstance(context);
                        // 先将之前保存在本地的点播信息删除掉，即可以同步覆盖

                        customConfigProvider.deleteSearchAll(false);
                        // The local rows are cleared first, then refilled from the server's
                        // returned copies, not from this activity's list. An item whose JSON does
                        // not parse is skipped and the rest are still inserted, and code 1 is sent
                        // once the loop ends.
                        for (int i = 0; i < items.size(); i++) {
                            try {
                                // String.valueOf turns a missing "json" value into the text
                                // "null", which then fails to parse and is skipped by the catch
                                // below.
                                JSONObject jsonObject = new JSONObject(String.valueOf(items.get(i).getMap().get("json")));
                                customConfigProvider.insert(jsonToCustomConfigBean(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // 保存成功，提示订制成功
                        handler.sendEmptyMessage(1);
                    } else {
                        // On any failure code nothing is posted, so the screen stays open with no
                        // message.
                        if (packetmap.get("resultCode").equals("-2")) {
                        } else {
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Sends a delete request naming the condition by title for the current user. It neither checks
     * the connection nor waits for a reply, and it leaves the local list and the provider
     * unchanged.
     */
    private void delcustomconfig(String title) {
        MainApplication application = (MainApplication) getApplication();

        final String userid = application.getUserid();
        final String username = application.getUsername();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "del_commend_order");//删除点播条件

        Map<String, Object> itMap = new HashMap<String, Object>();
        itMap.put("uid", userid);
        itMap.put("title", title);

        ReItem reItem = new ReItem(itMap);

        final ReIQ reIQ = new ReIQ(map, ReIQ.REQUEST, ReIQ.ReIQType.commend);
        reIQ.setTo("server@chat.example");
        reIQ.setFrom(username + "@" + "chat.example");
        reIQ.setType(IQ.Type.GET);

        reIQ.addItem(reItem);
        XmppConnectionManager.getInstance().doSend(reIQ);
    }

    /**
     * 实现数据重新填充
     */
    private void setData() {
        // A new adapter is built on each call so the view reflects the current list reference,
        // including after getData replaced it.
        adapter = new CustomListAdapter(context, list, handler);
        custom_config_list.setAdapter(adapter);
    }

    private void listenerView() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before closing so it does not stay up over the previous
                // screen.
                KeyBoardUtils.hidden(CustomConfigListActivity.this);
                finish();
            }
        });
    }

    /**
     * 将订制条件转为 JSON 字符串
     */
    private String customConfigToJson(CustomConfigBean customConfigBean) {
        // If a put fails, the catch below only logs it and the keys written so far are still
        // returned as JSON text.
        String jsonStr = "";
        JSONObject jsonObject = new JSONObject();
        try {
        	jsonObject.put("_id", customConfigBean.get_id());// ID
            jsonObject.put("title", customConfigBean.getTitle());// 标题
            jsonObject.put("cid", customConfigBean.getCid());// 求助定制时需要选择的地点
            jsonObject.put("biggercid", customConfigBean.getBiggercid());// 行业选择的大叫取ID
            jsonObject.put("biggercidname", customConfigBean.getBiggercidname());// 大方位显示的行业名称
            jsonObject.put("biggerposition", customConfigBean.getBiggerposition());// 大方位显示的行业名称选择的位置

            jsonObject.put("smallcid", customConfigBean.getSmallcid());// 行业选择的小角取ID
            jsonObject.put("smallcidname", customConfigBean.getSmallcidname());// 小方位显示的行业名称
            jsonObject.put("smallposition", customConfigBean.getSmallposition());// 小方位显示的行业选择的位置

            jsonObject.put("regionid", customConfigBean.getRegionid());// 地区定制的id（职业定制时需要的）

            jsonObject.put("proviceid", customConfigBean.getProviceid());// 省份ID
            jsonObject.put("provicename", customConfigBean.getProvicename());// 省份位置名称
            jsonObject.put("proviceposition", customConfigBean.getProviceposition());// 省份位置

            jsonObject.put("cityid", customConfigBean.getCityid());// 城市ID
            jsonObject.put("cityname", customConfigBean.getCityname());// 城市位置名称
            jsonObject.put("cityposition", customConfigBean.getCityposition());// 城市位置

            jsonObject.put("distictid", customConfigBean.getDistictid());// 区域ID
            jsonObject.put("distictname", customConfigBean.getDistictname());// 区域位置名称
            jsonObject.put("distictposition", customConfigBean.getDistictposition());// 区域位置

            jsonObject.put("friendscopeid", customConfigBean.getFriendscopeid());// 朋友范围ID
            jsonObject.put("friendscopename", customConfigBean.getFriendscopename());// 朋友范围名称
            jsonObject.put("friendscopeposition", customConfigBean.getFriendscopeposition());// 朋友范围位置

            jsonObject.put("counttype", customConfigBean.getCounttype());// 条数ID
            jsonObject.put("countname", customConfigBean.getCountname());// 条数显示名称
            jsonObject.put("countposition", customConfigBean.getCountposition());// 条数位置

            jsonObject.put("count", customConfigBean.getCount());// 求助定制时的人数，职业定制时点播数据的条数

            jsonObject.put("keyword", StrUtil.replaceString(customConfigBean.getKeyword()));// 关键字
            // issearch and timegap are always sent as "0", whatever the bean holds;
            // jsonToCustomConfigBean likewise forces both back to "0" on read.
            jsonObject.put("issearch", "0");
            jsonObject.put("timegap", "0");

            jsonObject.put("isselect", customConfigBean.getIsselect());
            jsonObject.put("id", customConfigBean.getId()); // 单独某条条件ID
            
            jsonObject.put("ispublic", customConfigBean.getIspublic());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every key written here except issearch and timegap is read back by
        // jsonToCustomConfigBean, so a bean survives a trip to the server and back.
        jsonStr = jsonObject.toString();
        return jsonStr;
    }

    /**
     * Builds a bean from one server JSON object. A missing key stops parsing with a
     * JSONException, so callers never add or insert a partly filled bean.
     */
    private CustomConfigBean jsonToCustomConfigBean(JSONObject jsonObject) throws JSONException {
        CustomConfigBean bean = new CustomConfigBean();
        try {

            // _id must be numeric; a string that is not a number fails here and stops the whole
            // bean.
            bean.set_id(jsonObject.getInt("_id"));// ID

            bean.setTitle(jsonObject.getString("title"));// 标题
            bean.setCid(jsonObject.getString("cid"));
            bean.setBiggercid(jsonObject.getString("biggercid"));// 行业选择的大叫取ID
            bean.setBiggercidname(jsonObject.getString("biggercidname"));// 大方位显示的行业名称
            bean.setBiggerposition(jsonObject.getString("biggerposition"));// 大方位显示的行业名称选择的位置

            bean.setSmallcid(jsonObject.getString("smallcid"));// 行业选择的小角取ID
            bean.setSmallcidname(jsonObject.getString("smallcidname"));// 小方位显示的行业名称
            bean.setSmallposition(jsonObject.getString("smallposition"));// 小方位显示的行业选择的位置

            bean.setRegionid(jsonObject.getString("regionid"));// 地区定制的id（职业定制时需要的）

            bean.setProviceid(jsonObject.getString("proviceid"));// 省份ID
            bean.setProvicename(jsonObject.getString("provicename"));// 省份位置名称
            bean.setProviceposition(jsonObject.getString("proviceposition"));// 省份位置

            bean.setCityid(jsonObject.getString("cityid"));// 城市ID
            bean.setCityname(jsonObject.getString("cityname"));// 城市位置名称
            bean.setCityposition(jsonObject.getString("cityposition"));// 城市位置

            bean.setDistictid(jsonObject.getString("distictid"));// 区域ID
            bean.setDistictname(jsonObject.getString("distictname"));// 区域位置名称
            bean.setDistictposition(jsonObject.getString("distictposition"));// 区域位置

            bean.setFriendscopeid(jsonObject.getString("friendscopeid"));// 朋友范围ID
            bean.setFriendscopename(jsonObject.getString("friendscopename"));// 朋友范围名称
            bean.setFriendscopeposition(jsonObject.getString("friendscopeposition"));// 朋友范围位置

            bean.setCounttype(jsonObject.getString("counttype"));// 条数ID
            bean.setCountname(jsonObject.getString("countname"));// 条数显示名称
            bean.setCount(jsonObject.getString("count"));// 人数或条数
            bean.setCountposition(jsonObject.getString("countposition"));// 条数位置

            bean.setKeyword(jsonObject.getString("keyword"));// 关键字
            // These two are not read from the JSON; they are reset to "0" just as
            // customConfigToJson sends them.
            bean.setTimegap("0");
            bean.setIssearch("0");

            bean.setId(jsonObject.getString("id"));// 单独某条条件ID
            bean.setIsselect(jsonObject.getString("isselect"));

            // ispublic is the only optional key, so replies that lack it still parse.
            if (jsonObject.has("ispublic")) {
                bean.setIspublic(jsonObject.getString("ispublic"));
            } else {
                bean.setIspublic("false"); // 默认为不公开
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        return bean;
    }

}
