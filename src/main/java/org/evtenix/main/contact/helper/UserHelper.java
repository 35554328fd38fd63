/*
 * Chooses the display name for contacts, new friends and members by falling back through their
 * name fields in a fixed order. The static methods hold the rules, and getShowName(FriendBean)
 * only forwards to ShowFriendName.
 */
package org.evtenix.main.contact.helper;

import org.evtenix.main.self.bean.UserInfoBean;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.yx.common.lib.core.utils.StrUtil;

public class UserHelper {

    public UserHelper() {

    }

    /**
     * 获取显示的名字
     */
    public String getShowName(FriendBean fub) {
        return ShowFriendName(fub);
    }

    public String getShowName(FriendBean fub, int userid) {
        return "";
    }

    /**
     * 好友取名方式（显示名字工具类）
     */
    public static String ShowFriendName(FriendBean fub) {
        // A null bean yields an empty string rather than throwing.
        if (fub == null) {
            return "";
        }
        if (!StrUtil.isEmpty(fub.getByname())) {
            if (StrUtil.isEmpty(fub.getRealname())) {
                return fub.getByname();
            } else {
                // When byname only repeats friendname, ignoring case, the real name is shown
                // instead. For example, byname "tom" with friendname "Tom" and realname "Li Lei"
                // gives "Li Lei", while byname "Boss" gives "Boss".
                if (fub.getByname().toLowerCase().equalsIgnoreCase(fub.getFriendname().toLowerCase())) {
                    return fub.getRealname();
                } else {
                    return fub.getByname();
                }
            }
        } else {
            // Without byname, the order is real name, then nickname, then ysname, then friendname.
            if (!StrUtil.isEmpty(fub.getRealname())) {
                return fub.getRealname();
            } else {
                if (!StrUtil.isEmpty(fub.getNickname())) {
                    return fub.getNickname();
                } else {
                    if (!StrUtil.isEmpty(fub.getYsname())) {
                        return fub.getYsname();
                    }
                    // An empty friendname gives "" rather than passing the raw value through.
                    if (StrUtil.isEmpty(fub.getFriendname())) {
                        return "";
                    }
                    return fub.getFriendname();
                }
            }
        }
    }

    /**
     * 新朋友取名方式（显示名字工具类）
     */
    public static String ShowNewFriendsName(NewFreindBean fub) {
        if (fub == null) {
            return "";
        }
        // New friends fall back only from real name to friendname.
        if (!StrUtil.isEmpty(fub.getRealname())) {
            return fub.getRealname();
        } else {
            if (StrUtil.isEmpty(fub.getFriendname())) {
                return "";
            }
            return fub.getFriendname();
        }
    }

    /**
     * 成员信息获取显示名字
     */
    public static String showUserName(UserInfoBean userInfoBean) {
        // The order is real name, then name, then username, and username is returned even when
        // empty. The bean must not be null.
        if (StrUtil.isEmpty(userInfoBean.getRealname())) {
            if (StrUtil.isEmpty(userInfoBean.getName())) {
                return userInfoBean.getUsername();
            } else {
                return userInfoBean.getName();
            }
        } else {
            return userInfoBean.getRealname();
        }
    }
}
