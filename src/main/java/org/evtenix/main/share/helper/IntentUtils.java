/*
 * Opens either a web page or the recommendation detail screen for one bean of a list.
 * goWebViewIntent looks for a link after a fixed prompt, first in the bean's recommend reason and
 * then in its extra. If both yield an empty string, it starts ShareCommendDetailFragmentActivity
 * with the whole list and the position, optionally for a result. Otherwise it passes the link and
 * the bean to ShareWebViewActivity. getUrl does the link extraction for both fields and strips the
 * marker text.
 */
package org.evtenix.main.share.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.evtenix.main.share.ShareCommendDetailFragmentActivity;
import org.evtenix.main.share.ShareWebViewActivity;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.yx.common.lib.core.utils.StrUtil;

/**
 * 跳转的帮助类
 */

public class IntentUtils {

    /**
     * Request code passed to startActivityForResult. ITEM_RESULTCODE is the result-code constant
     * declared beside it.
     */
    public static final int ITEM_REQUESTCODE = 21;
    public static final int ITEM_RESULTCODE = 12;

    public static void goWebViewIntent(Context context,
            List<CommendBean> commendBeans, int position) {
        goWebViewIntent(context, commendBeans, position, false);
    }

    /**
     * 如果有推荐语要求返回修改的intent
     */
    public static void goWebViewIntentForResult(Activity context,
            List<CommendBean> commendBeans, int position) {
        goWebViewIntent(context, commendBeans, position, true);
    }

    /**
     * 统一跳转到图文或者详情界面
     *
     * @param isresult 是否要求返回修改推荐语
     */
    public static void goWebViewIntent(Context context,
            List<CommendBean> commendBeans, int position,boolean isresult) {
        // An out-of-range position throws here, before the try block, so the exception reaches the
        // caller.
        CommendBean bean = commendBeans.get(position);
        try {
            String url = getUrl(bean.getRecommendreason());
            String url2 = getUrl(bean.getExtra());
            // Example: a reason of prompt + "abc" gives url "abc", so the web page opens even if
            // extra also has a link. The detail screen opens only when neither field holds the
            // prompt.
            if (StrUtil.isEmpty(url) && StrUtil.isEmpty(url2)) {
                Intent intent = getDetailIntent(context, commendBeans,
                        position);
                // The result path needs an Activity; with any other kind of context, nothing is
                // started.
                if (isresult) {
                    if (context instanceof Activity) {
                        // Removes the new-task flag that getDetailIntent set, because Android
                        // cancels the result at once for activities started in a new task.
                        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((Activity) context).startActivityForResult(intent,
                        		ITEM_REQUESTCODE);
					}
                } else {
                	// A plain start keeps FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can
                	// launch the screen.
                	context.startActivity(intent);
                }
            } else {
                // The reason's link takes priority over the extra's.
                url = StrUtil.isEmpty(url) ? url2 : url;//兼容两种不同的跳转
                goWebIntent(context, bean, url);
            }
        } catch (Exception e) {
            // Any failure, such as a list type that getDetailIntent cannot cast, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 跳转到图文
     */
    public static void goWebViewIntent(Context context, String url) {
        // Strips the marker before opening, and passes no bean.
        url = url.replace("##########", "");
        goWebIntent(context, null, url);
    }

    private static void goWebIntent(Context context, CommendBean bean,
            String url) {
        try {
            Intent intent = new Intent(context, ShareWebViewActivity.class);
            intent.putExtra("url", url);
            if (bean != null) {
                intent.putExtra("bean", bean);
            }
            // NEW_TASK allows the start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the prompt, with the markers removed, or "" when the prompt is
     * absent or the string is null (beans built from a favourite have no text). For example,
     * prompt + "abc##########" gives "abc".
     */
    public static String getUrl(String string) {
        String prompt = "查看图文详情和购买请点击：[点击这里]";
        String url = "";
        if (string != null && string.indexOf(prompt) != -1) {
            // Only the text after the first prompt is kept. Anything before it is dropped, and any
            // later prompt stays in the result.
            url = string.substring(string.indexOf(prompt) + prompt.length());
            url = url.replace("##########", "");
        }
        return url;
    }

    @NonNull
    private static Intent getDetailIntent(Context context,
            List<CommendBean> commendBeans, int position) {
        Intent intent = new Intent();
        intent.setClass(context, ShareCommendDetailFragmentActivity.class);
        // The list goes through the Serializable overload of putExtra, so it is cast to a concrete
        // list type. Any other List implementation throws ClassCastException, which
        // goWebViewIntent catches.
        if (commendBeans instanceof LinkedList) {
			intent.putExtra("listbean", (LinkedList<CommendBean>)commendBeans);
		}else {
			intent.putExtra("listbean", (ArrayList<CommendBean>)commendBeans);
		}
        intent.putExtra("position", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
