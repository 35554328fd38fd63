/*
 * Converts contact-match results into NewFreindBean entries, one for each ReItem in input order.
 * Each entry is stamped with the current date, status 0 and a fixed description; an empty input
 * list yields an empty result.
 */
package org.evtenix.main.communication.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtenix.main.sql.dao.core.NewFreindBean;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class CommunicationParseHelper {


    public static List<NewFreindBean> getNewFreindsBeanList(List<ReItem> list1, Map<String, Object> map) {

        List<NewFreindBean> list = new ArrayList<NewFreindBean>();
        for (int i = 0; i < list1.size(); i++) {
            Map<String, Object> maps = list1.get(i).getMap();
            NewFreindBean bean = new NewFreindBean();
            // uid becomes the friend id; username, realname and phonenum are read from the item's
            // map by key.
            bean.setFriendid(StrUtil.parseMapInt(maps, "uid"));
            bean.setFriendname(StrUtil.parseMap(maps, "username"));
            bean.setRealname(StrUtil.parseMap(maps, "realname"));
            bean.setPhonenum(StrUtil.parseMap(maps, "phonenum"));
            bean.setCreatetime(DateUtils.getDate());
            // Status 0 makes RequestAdapter show these rows with its first-status button and the
            // registered-contact prompt built from realname and phonenum.
            bean.setStatus(0);
            bean.setDescription("来自手机联系人");

            list.add(bean);

        }
        return list;


    }


}
