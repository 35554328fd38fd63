/*
 * Builds display names for recommendation beans. Each instance loads the friend list for user type
 * "0" once, at construction. configList then walks a list of CommendBean and does three things to
 * each bean: marks it read or unread from ReadCommendProvider; picks a display name by matching
 * the commender or recommender against the current user and that friend list; and copies the mark
 * score into the old mark score. getInstance creates a new helper on every call, so each call
 * reloads the friend list from the provider.
 */
package org.evtenix.main.share.helper;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.evtenix.main.MainApplication;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.evtenix.main.sql.dao.sdcard.ReadCommendProvider;
import org.yx.common.lib.core.utils.StrUtil;

public class FriendsHelper {

    private List<FriendBean> friendBeans;
    private Context context;

    /**
     * Stores the application context rather than the caller's context, and fills the friend list
     * from FriendsProvider.
     */
    private FriendsHelper(Context ct) {
        if (context == null)
            context = ct.getApplicationContext();
        if (friendBeans != null) {
            friendBeans.clear();
        }
        friendBeans = FriendsProvider.getInstance(context).getListByUsertype(
                "0");
    }

    /**
     * Each call builds a new helper, so the friend list reflects the provider's contents at that
     * moment.
     */
    public static FriendsHelper getInstance(Context context) {
        return new FriendsHelper(context);
    }

    /**
     * 根据好友名查找好友，找不到时返回null
     */
    public FriendBean getFriendBeanByName(String friendName) {
        FriendBean bean;
        // Linear, case-insensitive scan. If two friends share a name apart from case, the first
        // one in the list wins. A null friendName matches no one.
        for (int i = 0; i < friendBeans.size(); i++) {
            bean = friendBeans.get(i);
            if (bean.getFriendname().equalsIgnoreCase(friendName)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Updates each bean in place and returns them in a new LinkedList, in input order.
     */
    public LinkedList<CommendBean> configList(List<CommendBean> list) {
        LinkedList<CommendBean> newlist = new LinkedList<CommendBean>();
        Iterator<CommendBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            CommendBean temp = iterator.next();
            // The read flag is 1 when the bean's server id is stored in ReadCommendProvider,
            // otherwise 0.
            temp.setReaded(ReadCommendProvider.getInstance(context).isExists(temp.getServerid()) ? 1 : 0);
            // A recomindex of "0" takes the person from commendername, and any other value uses
            // recommendername. Inside the "0" branch, public status "3" or an imported bean shows
            // pname directly, with no person lookup.
            if ((temp.getRecomindex()).equals("0")) {
                if (temp.getPublicstatus().equals("3") || temp.getIsimport() == 1) {
                    temp.setShowName(temp.getPname());
                } else {
                    // The commender name is lowercased in the Chinese locale, then compared with
                    // the logged-in user ignoring case. A match sets isself and shows 自己.
                    if (MainApplication.getUsername().equalsIgnoreCase(temp.getCommendername().toLowerCase(Locale.CHINA))) {
                        temp.setIsself(true);
                        temp.setShowName("自己");
                    } else {
                        // If a friend is found, the bean is marked direct and gets the friend's
                        // display name from UserHelper. Otherwise the nickname is used, and if
                        // that is empty, the raw commender name.
                        FriendBean friendBean = getFriendBeanByName(temp.getCommendername());
                        if (friendBean != null) {
                            temp.setIsdirect("true");
                            temp.setShowName(UserHelper.ShowFriendName(friendBean));
                        } else {
                            if (!StrUtil.isEmpty(temp.getNickName())) {
                                temp.setShowName(temp.getNickName());
                            } else {
                                temp.setShowName(temp.getCommendername());
                            }
                        }
                    }
                }
            } else {
                // Same self, friend and nickname fallback as above, but keyed on recommendername.
                if (MainApplication.getUsername().equalsIgnoreCase(
                        temp.getRecommendername().toLowerCase(Locale.CHINA))) {
                    temp.setIsself(true);
                    temp.setShowName("自己");
                } else {
                    FriendBean friendBean = getFriendBeanByName(temp.getRecommendername());
                    if (friendBean != null) {
                        temp.setIsdirect("true");
                        temp.setShowName(UserHelper.ShowFriendName(friendBean));
                    } else {
                        if (!StrUtil.isEmpty(temp.getNickName())) {
                            temp.setShowName(temp.getNickName());
                        } else {
                            temp.setShowName(temp.getRecommendername());
                        }
                    }
                }
            }
            // Records the score as it stood when the list was configured.
            temp.setOldmarkscore(temp.getMarkscore());
            newlist.addLast(temp);
        }
        return newlist;
    }

}
