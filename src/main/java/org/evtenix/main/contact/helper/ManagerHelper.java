/*
 * Maps parsed reply items into CooperateBean and PreferBean lists, one bean per item, kept in item
 * order. Each builder reads the item's attribute map with StrUtil.parseMapInt for numeric fields
 * and StrUtil.parseMap for text, so the returned list has the same length as items. Both methods
 * are static and keep no state, so they can be called in any order.
 */
package org.evtenix.main.contact.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;

public class ManagerHelper {
    /**
     * 合作商家
     */
    public static List<CooperateBean> getCooperateManagerList(List<ReItem> items, Map<String, Object> parsemap) {
        // An empty items list returns an empty list.
        List<CooperateBean> cooperates = new ArrayList<CooperateBean>();
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> map = items.get(i).getMap();
            CooperateBean cooperate = new CooperateBean();
            // The cooperation's own id comes from the plain "id" key and is set near the end, and
            // preferid is a separate field.
            cooperate.setPreferid(StrUtil.parseMapInt(map, "preferid"));
            cooperate.setNormalprefered(StrUtil.parseMapInt(map, "normalprefered"));
            cooperate.setCommenderid(StrUtil.parseMapInt(map, "commenderid"));
            cooperate.setCommendername(StrUtil.parseMap(map, "commendername"));
            cooperate.setSigntime(StrUtil.parseMap(map, "signtime"));
            cooperate.setInvitecount(StrUtil.parseMapInt(map, "invitecount"));
            cooperate.setSubscribe(StrUtil.parseMap(map, "subscribe"));
            cooperate.setStarttime(StrUtil.parseMap(map, "starttime"));
            cooperate.setEndtime(StrUtil.parseMap(map, "endtime"));
            cooperate.setProlongtime(StrUtil.parseMap(map, "prolongtime"));
            cooperate.setTitle(StrUtil.parseMap(map, "title"));
            cooperate.setMemo(StrUtil.parseMap(map, "memo"));
            cooperate.setPrefercode(StrUtil.parseMap(map, "prefercode"));
            // Settlement status, status, settled count and settlement cycle are parsed as ints,
            // while times such as signtime, settletime and starttime stay as strings.
            cooperate.setSettlestatus(StrUtil.parseMapInt(map, "settlestatus"));
            cooperate.setStatus(StrUtil.parseMapInt(map, "status"));
            cooperate.setSettledcount(StrUtil.parseMapInt(map, "settledcount"));
            cooperate.setMaxicode(StrUtil.parseMap(map, "maxicode"));
            // The key is read exactly as the mixed-case "QRcode".
            cooperate.setQRcode(StrUtil.parseMap(map, "QRcode"));
            cooperate.setContactfile(StrUtil.parseMap(map, "contactfile"));
            cooperate.setSellername(StrUtil.parseMap(map, "sellername"));
            cooperate.setCooperid(StrUtil.parseMapInt(map, "id"));
            cooperate.setSettletime(StrUtil.parseMap(map, "settletime"));
            cooperate.setSettlecycle(StrUtil.parseMapInt(map, "settlecycle"));
            cooperates.add(cooperate);
        }
        return cooperates;
    }

    /**
     * 优惠信息列表
     */
    public static List<PreferBean> getPreferList(List<ReItem> items, Map<String, Object> parsemap) {
        // Follows the same per-item pattern as getCooperateManagerList, and an empty items list
        // returns an empty list.
        List<PreferBean> prefers = new ArrayList<PreferBean>();
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> map = items.get(i).getMap();
            PreferBean prefer = new PreferBean();
            // preferid, cid and sellerid are parsed as ints, and the remaining offer fields are
            // kept as strings.
            prefer.setPreferid(StrUtil.parseMapInt(map, "preferid"));
            prefer.setCid(StrUtil.parseMapInt(map, "cid"));
            prefer.setSellerid(StrUtil.parseMapInt(map, "sellerid"));
            prefer.setSellername(StrUtil.parseMap(map, "sellername"));
            prefer.setPrefername(StrUtil.parseMap(map, "prefername"));
            prefer.setPrefertitle(StrUtil.parseMap(map, "prefertitle"));
            prefer.setDescription(StrUtil.parseMap(map, "description"));
            prefer.setStarttime(StrUtil.parseMap(map, "starttime"));
            prefer.setEndtime(StrUtil.parseMap(map, "endtime"));
            prefer.setAddress(StrUtil.parseMap(map, "address"));
            // The region id is read from "regionid", without the underscore, and kept as a string.
            prefer.setRegion_id(StrUtil.parseMap(map, "regionid"));
            prefers.add(prefer);
        }
        return prefers;
    }
}
