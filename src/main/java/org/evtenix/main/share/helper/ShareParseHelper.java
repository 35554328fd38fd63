/*
 * Turns parsed XMPP reply items into the app's beans. Each method walks a list of ReItem or
 * ReSubItem, reads each entry's attribute map (and sometimes its sub-items), and copies attributes
 * by key through StrUtil into new beans, in reply order. Resource attributes are mapped in one
 * place, parserCommendBean, which the friend-circle, best, search, detail, list and hot-category
 * parsers all reuse. Recommendation details reach a resource in one of two ways: by matching id in
 * getFriendAndPublicCommendBean, or by a 1-based recomindex position into the second item's
 * sub-items in the search, detail and list parsers. The class holds no fields, so calls need no
 * order; every method but getCategory is static.
 */
package org.evtenix.main.share.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evtenix.main.share.bean.CommetListBean;
import org.evtenix.main.sql.dao.common.AdvertBean;
import org.evtenix.main.sql.dao.common.CategoryBean;
import org.evtenix.main.sql.dao.common.HotCategoryBean;
import org.evtenix.main.sql.dao.common.HotItemBean;
import org.evtenix.main.sql.dao.core.CollectBean;
import org.evtenix.main.sql.dao.core.CooperateBean;
import org.evtenix.main.sql.dao.core.DocumentBean;
import org.evtenix.main.sql.dao.core.PreferBean;
import org.evtenix.main.sql.dao.sdcard.CommendBean;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReItem;
import org.yx.common.lib.core.xmpp.iq.ReSubItem;

/**
 * 解析
 * 
 */
public class ShareParseHelper {

	/**
	 * 获取分享分类
	 */
	public List<CategoryBean> getCategory(List<ReItem> itemList, Map<String, Object> map) {

		// Builds one CategoryBean per item from its attribute map alone; sub-items are not read.
		// The desc attribute goes into byname and status into count. Unlike the other parsers here
		// this is an instance method, so callers need a ShareParseHelper object.
		List<CategoryBean> categoryBeans = new ArrayList<CategoryBean>();
		for (int i = 0; i < itemList.size(); i++) {
			CategoryBean bean = new CategoryBean();
			Map<String, Object> map1 = itemList.get(i).getMap();
			bean.setCid(StrUtil.parseMapInt(map1, "id"));
			bean.setName(StrUtil.parseMap(map1, "name"));
			bean.setByname(StrUtil.parseMap(map1, "desc"));
			bean.setSort(StrUtil.parseMapInt(map1, "sort"));
			bean.setCount(StrUtil.parseMapInt(map1, "status"));
			categoryBeans.add(bean);
		}
		return categoryBeans;
	}

	/**
	 * 人脉圈资源列表和公共资源的解析
	 */
	public static List<CommendBean> getFriendAndPublicCommendBean(String method, List<ReItem> itemList, Map<String, Object> map) {
		// The three group lists start empty so a reply lacking any group still parses: with no
		// commend group the friend-circle block is empty, and with no recommend group every
		// recommended resource finds no match.
		List<CommendBean> commendBeans = new ArrayList<CommendBean>();
		List<ReSubItem> publicList = new ArrayList<ReSubItem>();
		List<ReSubItem> commendList = new ArrayList<ReSubItem>();
		List<ReSubItem> recommendList = new ArrayList<ReSubItem>();

		// An empty reply returns the empty list at once, and no public resources are appended.
		if (!itemList.isEmpty()) {
			// 获取公共资源、人脉圈资源、人脉圈推荐的列表
			for (int i = 0; i < itemList.size(); i++) {
				// Every item must carry a type attribute, because equals is called on its value
				// directly. If two items share a type, the later one's sub-items replace the
				// earlier ones; items of any other type are ignored.
				if (itemList.get(i).getMap().get("type").equals("publiccommend")) {
					publicList = itemList.get(i).getSubItem();
				}
				// 人脉圈资源
				else if (itemList.get(i).getMap().get("type").equals("commend")) {
					commendList = itemList.get(i).getSubItem();
				}
				// 人脉圈推荐
				else if (itemList.get(i).getMap().get("type").equals("recommend")) {
					recommendList = itemList.get(i).getSubItem();
				}
			}
			// 解析人脉圈资源列表
			for (int j = 0; j < commendList.size(); j++) {
				ReSubItem reSubitem = commendList.get(j);
				Map<String, Object> map1 = reSubitem.getMap();
				CommendBean commendBean = parserCommendBean(map1);
				// 已被推荐的资源，从推荐列表中取推荐信息；找不到对应推荐时不加入
				if (!commendBean.getRecomindex().equals("0")) {
					// Each recommend entry is fully parsed just to read its id, so the work grows
					// as commend count times recommend count. The id attribute, held as serverid,
					// is the join key.
					for (ReSubItem reSubitem1 : recommendList) {
						Map<String, Object> map2 = reSubitem1.getMap();
						CommendBean commendBean2 = parserCommendBean(map2);
						// intValue compares the two ids as int values rather than comparing
						// Integer objects by identity.
						if (commendBean2.getServerid().intValue() == commendBean.getServerid().intValue()) {
							// 资源ID
							commendBean.setCid(commendBean2.getCid());
							// 推荐ID
							commendBean.setNeedid(commendBean2.getNeedid());
							// 推荐原因
							commendBean.setRecommendreason(commendBean2.getRecommendreason());
							// 推荐人头像
							commendBean.setFriendicon(commendBean2.getFriendicon());
							// 标题
							commendBean.setTile(commendBean2.getTile());
							// 推荐人UID
							commendBean.setRecommenderid(commendBean2.getRecommenderid());
							// 推荐人姓名
							commendBean.setRecommendername(commendBean2.getRecommendername());
							// 推荐原因
							commendBean.setRecommendreason(commendBean2.getRecommendreason());
							// 推荐时间
							commendBean.setRecommendtime(commendBean2.getRecommendtime());
							// 推荐状态
							commendBean.setRecommendstatus(commendBean2.getRecommendstatus());
							// 推荐深度
							commendBean.setDepth(commendBean2.getDepth());
							// 昵称
							commendBean.setNickName(commendBean2.getNickName());
							// 资源、推荐由 recomindex 区分
							commendBean.setRecomindex("1");
							// Only the copied fields change; counts, location, commender and the
							// other attributes stay as parsed from the commend entry itself. The
							// break means a second recommend entry with the same id is never used.
							commendBeans.add(commendBean);
							break;
						}
					}
				} else {
					commendBeans.add(commendBean);
				}
			}
			// 设置首尾的搜索位置
			if (commendBeans.size() > 0) {

				// Position markers: 4 for a lone entry, 1 for the first and 2 for the last.
				// Entries in between are not given a marker here, unlike the public block, which
				// gives them 3. Example: three friend-circle beans get 1, none, 2. The markers are
				// set before public resources are appended, so they bound the friend-circle block
				// only.
				if (commendBeans.size() == 1) {
					commendBeans.get(0).setSearchPosition(4);
				}
				// 设置首个和末尾的索引值
				else {
					commendBeans.get(0).setSearchPosition(1);
					commendBeans.get(commendBeans.size() - 1).setSearchPosition(2);
				}
			}
			// Public resources always follow the friend-circle entries and carry their own
			// markers, so the list holds two marked blocks: friend-circle first, public second.
			addCommendNew(publicList, commendBeans);
		}
		return commendBeans;
	}

	/**
	 * 人脉圈资源详情解析
	 */
	private static CommendBean parserCommendBean(Map<String, Object> itemattribute) {
		// Copies one resource's attributes into a new CommendBean. Several keys land under other
		// names: id becomes serverid, title becomes tile, flag becomes isimport, isopen becomes
		// ispublic, and userid, username, reason and time fill the recommender fields.
		CommendBean bean = new CommendBean();
		bean.setServerid(StrUtil.parseMapInt(itemattribute, "id"));
		bean.setCid(StrUtil.parseMapInt(itemattribute, "cid"));
		bean.setPreferid(StrUtil.parseMapInt(itemattribute, "preferid"));
		bean.setCooperid(StrUtil.parseMapInt(itemattribute, "cooperid"));
		bean.setCommenderid(StrUtil.parseMapInt(itemattribute, "commenderid"));
		bean.setCommendername(StrUtil.parseMap(itemattribute, "commendername"));
		bean.setNormalprefered(StrUtil.parseMapInt(itemattribute, "normalprefered"));
		bean.setCommendertype(StrUtil.parseMapInt(itemattribute, "commendertype"));
		bean.setTile(StrUtil.parseMap(itemattribute, "title"));
		bean.setDesciption(StrUtil.parseMap(itemattribute, "desciption"));
		bean.setBenefit(StrUtil.parseMap(itemattribute, "benefit"));
		bean.setExtra(StrUtil.parseMap(itemattribute, "extra"));
		bean.setRecommenddepth(StrUtil.parseMapInt(itemattribute, "recommenddepth"));
		bean.setCreatetime(StrUtil.parseMap(itemattribute, "createTime"));
		bean.setValidtime(StrUtil.parseMap(itemattribute, "validtime"));
		bean.setUsecount(StrUtil.parseMapInt(itemattribute, "usecount"));
		bean.setLikecount(StrUtil.parseMapInt(itemattribute, "likecount"));
		bean.setUnlikecount(StrUtil.parseMapInt(itemattribute, "unlikecount"));
		bean.setRecommendcount(StrUtil.parseMapInt(itemattribute, "recommendcount"));
		bean.setCommentcount(StrUtil.parseMapInt(itemattribute, "commentcount"));
		bean.setAddress(StrUtil.parseMap(itemattribute, "address"));
		bean.setRegionid(StrUtil.parseMapInt(itemattribute, "regionid"));
		// The status attribute feeds both publicstatus here and recommendstatus below. The
		// friend-circle merge later replaces recommendstatus with the matched recommend entry's
		// value.
		bean.setPublicstatus(StrUtil.parseMap(itemattribute, "status"));
		bean.setIsimport(StrUtil.parseMapInt(itemattribute, "flag"));
		bean.setIcon(StrUtil.parseMap(itemattribute, "icon"));
		bean.setPid(StrUtil.parseMap(itemattribute, "pid"));
		bean.setPname(StrUtil.parseMap(itemattribute, "pname"));

		/*** 推荐部分 ***/
		bean.setRecommenderid(StrUtil.parseMap(itemattribute, "userid"));
		bean.setRecommendername(StrUtil.parseMap(itemattribute, "username"));
		bean.setRecommendreason(StrUtil.parseMap(itemattribute, "reason"));
		bean.setRecommendtime(StrUtil.parseMap(itemattribute, "time"));
		bean.setRecommendstatus(StrUtil.parseMap(itemattribute, "status"));
		bean.setDepth(StrUtil.parseMap(itemattribute, "depth"));
		bean.setRecomindex(StrUtil.parseMap(itemattribute, "recomindex"));
		// isdirect and readed are fixed values rather than read from the reply, so every parsed
		// resource starts with isdirect "false" and readed 0.
		bean.setIsdirect("false");
		bean.setViewcount(StrUtil.parseMapInt(itemattribute, "viewcount"));
		bean.setReaded(0);
		bean.setMarkscore(StrUtil.parseMapInt(itemattribute, "markscore"));
		bean.setFriendicon(StrUtil.parseMap(itemattribute, "friendicon"));

		bean.setNeedid(StrUtil.parseMap(itemattribute, "needid"));
		// 失效时间
		bean.setInvalidtime(StrUtil.parseMap(itemattribute, "invalidtime"));
		// 显示时间
		bean.setShowtime(StrUtil.parseMap(itemattribute, "showtime"));

		// 提醒
		bean.setNotify(StrUtil.parseMapInt(itemattribute, "notify"));

		// 是否公开
		bean.setIspublic(StrUtil.parseMap(itemattribute, "isopen"));

		// 经纬度
		bean.setLatitude(StrUtil.parseMapFloat(itemattribute, "latitude").floatValue());
		bean.setLongitude(StrUtil.parseMapFloat(itemattribute, "longitude").floatValue());

		// 昵称
		bean.setNickName(StrUtil.parseMap(itemattribute, "nickName"));

		return bean;
	}

	/**
	 * 处理公共资源
	 */
	private static void addCommendNew(List<ReSubItem> list, List<CommendBean> list1) {
		// Parses each public sub-item and appends it to list1 in order. A lone item gets marker 4;
		// otherwise the first gets 1, the last 2 and every other item 3. Example: four public
		// items get 1, 3, 3, 2. An empty list appends nothing.
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map2 = list.get(i).getMap();
			CommendBean commendBean = parserCommendBean(map2);
			// 公共资源只有一个的时候
			if (list.size() == 1) {
				commendBean.setSearchPosition(4);
			} else {
				// 设置首个索引值
				if (i == 0) {
					commendBean.setSearchPosition(1);
				}
				// 设置尾部索引值
				else if (i == list.size() - 1) {
					commendBean.setSearchPosition(2);
				}
				// 其他
				else {
					commendBean.setSearchPosition(3);
				}
			}
			list1.add(commendBean);

		}
	}

	/** 发现的最佳圈子推荐资源Item **/
	public static List<CommendBean> getBestCommendBean(String method, List<ReItem> itemList, Map<String, Object> map) {
		// One bean per top-level item, parsed straight from its attributes. There is no recommend
		// join and no position marker, and sub-items are ignored.
		List<CommendBean> beans = new ArrayList<CommendBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			CommendBean bean = parserCommendBean(itemattribute);
			beans.add(bean);
		}
		return beans;
	}

	/** 最新搜索的资源 **/
	public static List<CommendBean> getCommendSearchNewBean(String method, List<ReItem> itemList, Map<String, Object> map) {

		List<CommendBean> beans = new ArrayList<CommendBean>();
		if (itemList.size() != 0) {
			// Only the first item's sub-items are resources. A nonzero recomindex is a 1-based
			// position into the second item's sub-items, so recomindex 3 reads entry index 2. A
			// reply holding any recommended resource therefore needs a second item with enough
			// sub-items.
			List<ReSubItem> resubItemList = itemList.get(0).getSubItem();
			for (int i = 0; i < resubItemList.size(); i++) {

				Map<String, Object> itemattribute = resubItemList.get(i).getMap();
				int positon = StrUtil.parseMapInt(itemattribute, "recomindex");
				CommendBean bean = parserCommendBean(itemattribute);
				// Unlike the friend-circle merge, this join is by position rather than by id, and
				// it copies eight recommend fields. Title, nickname and recomindex stay as parsed
				// from the resource.
				if (positon != 0) {
					List<ReSubItem> resubItemList2 = itemList.get(1).getSubItem();
					Map<String, Object> reitemMap = resubItemList2.get(positon - 1).getMap();
					bean.setNeedid(StrUtil.parseMap(reitemMap, "needid"));
					bean.setRecommenderid(StrUtil.parseMap(reitemMap, "userid"));
					bean.setRecommendername(StrUtil.parseMap(reitemMap, "username"));
					bean.setRecommendreason(StrUtil.parseMap(reitemMap, "reason"));
					bean.setRecommendtime(StrUtil.parseMap(reitemMap, "time"));
					bean.setRecommendstatus(StrUtil.parseMap(reitemMap, "status"));
					bean.setDepth(StrUtil.parseMap(reitemMap, "depth"));
					bean.setFriendicon(StrUtil.parseMap(reitemMap, "friendicon"));
				}
				// Resources are kept whether or not they are recommended, in reply order.
				beans.add(bean);
			}
		}
		return beans;
	}

	/** 获取单一的详细资源信息 **/
	public static CommendBean getCommend(List<ReItem> itemList, Map<String, Object> map) {
		// Reads only the first sub-item of the first item, with no emptiness check, so the reply
		// must hold at least one item with at least one sub-item. The recommend join works as in
		// getCommendSearchNewBean.
		List<ReSubItem> resubItemList = itemList.get(0).getSubItem();
		Map<String, Object> itemattribute = resubItemList.get(0).getMap();
		int positon = StrUtil.parseMapInt(itemattribute, "recomindex");
		CommendBean bean = parserCommendBean(itemattribute);
		if (positon != 0) {
			// positon -1 是因为List的是从0开始计数 ，而XMPP是从1开始计数
			List<ReSubItem> resubItemList2 = itemList.get(1).getSubItem();
			Map<String, Object> reitemMap = resubItemList2.get(positon - 1).getMap();
			bean.setNeedid(StrUtil.parseMap(reitemMap, "needid"));
			bean.setRecommenderid(StrUtil.parseMap(reitemMap, "userid"));
			bean.setRecommendername(StrUtil.parseMap(reitemMap, "username"));
			bean.setRecommendreason(StrUtil.parseMap(reitemMap, "reason"));
			bean.setRecommendtime(StrUtil.parseMap(reitemMap, "time"));
			bean.setRecommendstatus(StrUtil.parseMap(reitemMap, "status"));
			bean.setDepth(StrUtil.parseMap(reitemMap, "depth"));
			bean.setFriendicon(StrUtil.parseMap(reitemMap, "friendicon"));
		}
		return bean;
	}

	/** 人脉圈资源列表 **/
	public static List<CommendBean> getCommendList(List<ReItem> itemList, Map<String, Object> map) {
		// Uses the same positional recommend join as getCommendSearchNewBean but without its
		// empty-reply guard, so itemList must contain at least one item.
		List<CommendBean> beans = new ArrayList<CommendBean>();
		List<ReSubItem> resubItemList = itemList.get(0).getSubItem();
		for (int i = 0; i < resubItemList.size(); i++) {

			Map<String, Object> itemattribute = resubItemList.get(i).getMap();
			int positon = StrUtil.parseMapInt(itemattribute, "recomindex");
			CommendBean bean = parserCommendBean(itemattribute);
			if (positon != 0) {
				List<ReSubItem> resubItemList2 = itemList.get(1).getSubItem();
				Map<String, Object> reitemMap = resubItemList2.get(positon - 1).getMap();
				bean.setNeedid(StrUtil.parseMap(reitemMap, "needid"));
				bean.setRecommenderid(StrUtil.parseMap(reitemMap, "userid"));
				bean.setRecommendername(StrUtil.parseMap(reitemMap, "username"));
				bean.setRecommendreason(StrUtil.parseMap(reitemMap, "reason"));
				bean.setRecommendtime(StrUtil.parseMap(reitemMap, "time"));
				bean.setRecommendstatus(StrUtil.parseMap(reitemMap, "status"));
				bean.setDepth(StrUtil.parseMap(reitemMap, "depth"));
				bean.setFriendicon(StrUtil.parseMap(reitemMap, "friendicon"));
			}
			beans.add(bean);
		}
		return beans;
	}

	/** 资源详情的文件列表 **/
	public static List<DocumentBean> getCommetDetailList(List<ReItem> itemList, Map<String, Object> map) {
		// Maps each item to a DocumentBean. The content attribute holds the file path and
		// fileindex the index, and filesize is kept as a string.
		List<DocumentBean> documentBeans = new ArrayList<DocumentBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			DocumentBean documentBean = new DocumentBean();
			documentBean.setIndex(StrUtil.parseMapInt(itemattribute, "fileindex"));
			documentBean.setType(StrUtil.parseMap(itemattribute, "keytype"));
			documentBean.setFilepath(StrUtil.parseMap(itemattribute, "content"));
			documentBean.setFilename(StrUtil.parseMap(itemattribute, "filename"));
			documentBean.setFilesize(StrUtil.parseMap(itemattribute, "filesize"));
			documentBeans.add(documentBean);
		}
		return documentBeans;

	}

	/**
	 * Same field mapping as getCommetDetailList, applied to sub-items instead of top-level items;
	 * the two must change together when keys change.
	 */
	public static List<DocumentBean> getCommeResubItemList(List<ReSubItem> itemList, Map<String, Object> map) {
		List<DocumentBean> documentBeans = new ArrayList<DocumentBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			DocumentBean documentBean = new DocumentBean();
			documentBean.setIndex(StrUtil.parseMapInt(itemattribute, "fileindex"));
			documentBean.setType(StrUtil.parseMap(itemattribute, "keytype"));
			documentBean.setFilepath(StrUtil.parseMap(itemattribute, "content"));
			documentBean.setFilename(StrUtil.parseMap(itemattribute, "filename"));
			documentBean.setFilesize(StrUtil.parseMap(itemattribute, "filesize"));
			documentBeans.add(documentBean);
		}
		return documentBeans;
	}

	/** 评论列表 **/
	public static List<CommetListBean> getCommentList(List<ReItem> itemList, Map<String, Object> map) {
		List<CommetListBean> commetlist = new ArrayList<CommetListBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			CommetListBean commentbean = new CommetListBean();
			// The containsKey checks skip the conversion for absent userid and cid. A present
			// value that is not a decimal integer still makes Integer.valueOf throw
			// NumberFormatException, which ends the whole parse.
			if (itemattribute.containsKey("userid")) {
				commentbean.setUserid(Integer.valueOf(StrUtil.parseMap(itemattribute, "userid")));
			}
			if (itemattribute.containsKey("cid")) {
				commentbean.setCid(Integer.valueOf(StrUtil.parseMap(itemattribute, "cid")));
			}
			commentbean.setUsername(StrUtil.parseMap(itemattribute, "username"));
			commentbean.setComment(StrUtil.parseMap(itemattribute, "comment"));
			commentbean.setId(StrUtil.parseMap(itemattribute, "id"));
			commentbean.setSmileycode(StrUtil.parseMap(itemattribute, "smileycode"));
			// commenttime passes through DateUtils.timeTransformation before it is stored; the
			// like and reason lists treat their time attributes the same way.
			commentbean.setCommenttime(DateUtils.timeTransformation(StrUtil.parseMap(itemattribute, "commenttime")));
			commentbean.setDirect(false);
			commetlist.add(commentbean);
		}
		return commetlist;
	}

	/**
	 * 点赞列表
	 */
	public static List<CommetListBean> getLikeList(List<ReItem> itemList, Map<String, Object> map) {
		List<CommetListBean> commetlist = new ArrayList<CommetListBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			CommetListBean commentbean = new CommetListBean();
			// uid has no presence check here, unlike userid in getCommentList, so every like entry
			// must carry a numeric uid or NumberFormatException ends the parse.
			commentbean.setUserid(Integer.valueOf(StrUtil.parseMap(itemattribute, "uid")));
			commentbean.setUsername(StrUtil.parseMap(itemattribute, "username"));
			commentbean.setMessage(StrUtil.parseMap(itemattribute, "message"));
			// The like's usetime is stored in the commenttime field, and message fills the message
			// field rather than comment.
			commentbean.setCommenttime(DateUtils.timeTransformation(StrUtil.parseMap(itemattribute, "usetime")));
			commentbean.setDirect(false);
			commetlist.add(commentbean);
		}
		return commetlist;
	}

	/**
	 * 推荐理由列表
	 */
	public static List<CommetListBean> getReCommendList(List<ReItem> itemList, Map<String, Object> map) {
		List<CommetListBean> commetlist = new ArrayList<CommetListBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			CommetListBean commentbean = new CommetListBean();
			// Recommendation reasons also map into CommetListBean: reason goes into comment and
			// time into commenttime. As in getLikeList, userid must be numeric.
			commentbean.setUserid(Integer.valueOf(StrUtil.parseMap(itemattribute, "userid")));
			commentbean.setUsername(StrUtil.parseMap(itemattribute, "username"));
			commentbean.setComment(StrUtil.parseMap(itemattribute, "reason"));
			commentbean.setCommenttime(DateUtils.timeTransformation(StrUtil.parseMap(itemattribute, "time")));
			commentbean.setDirect(false);
			commetlist.add(commentbean);
		}
		return commetlist;
	}

	/** 合作item **/
	public static List<CooperateBean> getCooperateList(List<ReItem> itemList, Map<String, Object> map) {
		List<CooperateBean> cooperatelist = new ArrayList<CooperateBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			CooperateBean cooperate = new CooperateBean();
			// The item's own id becomes cooperid, and cid is kept separately. Counts, ids, cycles
			// and statuses go through parseMapInt, while times, codes and text stay strings.
			cooperate.setCid(StrUtil.parseMapInt(itemattribute, "cid"));
			cooperate.setCooperid(StrUtil.parseMapInt(itemattribute, "id"));
			cooperate.setPreferid(StrUtil.parseMapInt(itemattribute, "preferid"));
			cooperate.setNormalprefered(StrUtil.parseMapInt(itemattribute, "normalprefered"));
			cooperate.setSellerid(StrUtil.parseMapInt(itemattribute, "sellerid"));
			cooperate.setSellername(StrUtil.parseMap(itemattribute, "sellername"));
			cooperate.setAdditional(StrUtil.parseMap(itemattribute, "additional"));
			cooperate.setCommenderid(StrUtil.parseMapInt(itemattribute, "commenderid"));
			cooperate.setCommendername(StrUtil.parseMap(itemattribute, "commendername"));
			cooperate.setSigntime(StrUtil.parseMap(itemattribute, "signtime"));
			cooperate.setInvitecount(StrUtil.parseMapInt(itemattribute, "invitecount"));
			cooperate.setSubscribe(StrUtil.parseMap(itemattribute, "subscribe"));
			cooperate.setStarttime(StrUtil.parseMap(itemattribute, "starttime"));
			cooperate.setEndtime(StrUtil.parseMap(itemattribute, "endtime"));
			cooperate.setProlongtime(StrUtil.parseMap(itemattribute, "prolongtime"));
			cooperate.setTitle(StrUtil.parseMap(itemattribute, "title"));
			cooperate.setMemo(StrUtil.parseMap(itemattribute, "memo"));
			cooperate.setContactfile(StrUtil.parseMap(itemattribute, "contactfile"));
			cooperate.setMaxicode(StrUtil.parseMap(itemattribute, "maxicode"));
			cooperate.setQRcode(StrUtil.parseMap(itemattribute, "QRcode"));
			cooperate.setPrefercode(StrUtil.parseMap(itemattribute, "prefercode"));
			cooperate.setSettlecycle(StrUtil.parseMapInt(itemattribute, "settlecycle"));
			cooperate.setSettletime(StrUtil.parseMap(itemattribute, "settletime"));
			cooperate.setSettlestatus(StrUtil.parseMapInt(itemattribute, "settlestatus"));
			cooperate.setSettledcount(StrUtil.parseMapInt(itemattribute, "settledcount"));
			cooperate.setStatus(StrUtil.parseMapInt(itemattribute, "status"));
			cooperatelist.add(cooperate);

		}
		return cooperatelist;
	}

	/** 优惠 item **/
	public static List<PreferBean> getPreferList(List<ReItem> itemList, Map<String, Object> map) {
		List<PreferBean> preferlist = new ArrayList<PreferBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			PreferBean preferbean = new PreferBean();
			preferbean.setPreferid(StrUtil.parseMapInt(itemattribute, "preferid"));
			preferbean.setCid(StrUtil.parseMapInt(itemattribute, "cid"));
			preferbean.setSellerid(StrUtil.parseMapInt(itemattribute, "sellerid"));
			preferbean.setSellername(StrUtil.parseMap(itemattribute, "sellername"));
			preferbean.setPrefername(StrUtil.parseMap(itemattribute, "prefername"));
			preferbean.setPrefertitle(StrUtil.parseMap(itemattribute, "prefertitle"));
			preferbean.setDescription(StrUtil.parseMap(itemattribute, "description"));
			preferbean.setStarttime(StrUtil.parseMap(itemattribute, "starttime"));
			preferbean.setEndtime(StrUtil.parseMap(itemattribute, "endtime"));
			preferbean.setAddress(StrUtil.parseMap(itemattribute, "address"));
			// regionid is stored as a string here, whereas parserCommendBean reads the same key as
			// an int.
			preferbean.setRegion_id(StrUtil.parseMap(itemattribute, "regionid"));
			preferbean.setPrefercode(StrUtil.parseMap(itemattribute, "prefercode"));
			preferbean.setQRcode(StrUtil.parseMap(itemattribute, "QRcode"));
			preferbean.setStatus(StrUtil.parseMap(itemattribute, "status"));
			preferlist.add(preferbean);
		}
		return preferlist;
	}

	/** 我的收藏 item **/
	public static List<CollectBean> getCollectList(List<ReItem> itemList, Map<String, Object> map) {
		List<CollectBean> collectbeans = new ArrayList<CollectBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			CollectBean collectbean = new CollectBean();
			collectbean.setCreatetime(StrUtil.parseMap(itemattribute, "createtime"));
			collectbean.setUid(StrUtil.parseMap(itemattribute, "uid"));
			collectbean.setCommendid(StrUtil.parseMap(itemattribute, "commenderid"));
			collectbean.setTitle(StrUtil.parseMap(itemattribute, "title"));
			collectbean.setNeedid(StrUtil.parseMap(itemattribute, "needid"));
			collectbean.setCid(StrUtil.parseMap(itemattribute, "cid"));
			collectbean.setRecommenderid(StrUtil.parseMap(itemattribute, "recommenderid"));
			// This second setCommendid call comes after the one fed by commenderid, so commendid
			// is the value applied last. The item's own id goes to serverid.
			collectbean.setCommendid(StrUtil.parseMap(itemattribute, "commendid"));
			collectbean.setServerid(StrUtil.parseMap(itemattribute, "id"));
			collectbean.setCommendername(StrUtil.parseMap(itemattribute, "commendername"));
			collectbeans.add(collectbean);
		}
		return collectbeans;
	}

	/** 广告 **/
	public static List<AdvertBean> getAdvertList(List<ReItem> itemList, Map<String, Object> map) {

		// One AdvertBean per item. flag, sort, type and status are parsed as ints, and json is
		// kept as the raw string.
		List<AdvertBean> advertlist = new ArrayList<AdvertBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			AdvertBean advertbean = new AdvertBean();
			advertbean.setDescription(StrUtil.parseMap(itemattribute, "description"));
			advertbean.setIcon(StrUtil.parseMap(itemattribute, "icon"));
			advertbean.setUrl(StrUtil.parseMap(itemattribute, "url"));
			advertbean.setFlag(StrUtil.parseMapInt(itemattribute, "flag"));
			advertbean.setSort(StrUtil.parseMapInt(itemattribute, "sort"));
			advertbean.setType(StrUtil.parseMapInt(itemattribute, "type"));
			advertbean.setStatus(StrUtil.parseMapInt(itemattribute, "status"));
			advertbean.setJson(StrUtil.parseMap(itemattribute, "json"));
			advertlist.add(advertbean);
		}
		return advertlist;
	}

	/** 热点请求 item **/
	public static List<HotItemBean> getHotItemList(List<ReItem> itemList, Map<String, Object> map) {
		// One HotItemBean per item. Only sort and status are numeric; pid, color and the texts
		// stay strings.
		List<HotItemBean> hotItemlist = new ArrayList<HotItemBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			HotItemBean hotItembean = new HotItemBean();
			hotItembean.setDescription(StrUtil.parseMap(itemattribute, "description"));
			hotItembean.setIcon(StrUtil.parseMap(itemattribute, "icon"));
			hotItembean.setPid(StrUtil.parseMap(itemattribute, "pid"));
			hotItembean.setSort(StrUtil.parseMapInt(itemattribute, "sort"));
			hotItembean.setStatus(StrUtil.parseMapInt(itemattribute, "status"));
			hotItembean.setPname(StrUtil.parseMap(itemattribute, "pname"));
			hotItembean.setColor(StrUtil.parseMap(itemattribute, "color"));
			hotItemlist.add(hotItembean);
		}
		return hotItemlist;
	}

	/**
	 * Flattens categories and their resources into one list. Each item yields a header row with
	 * iscategory 1, followed by one row per sub-item with iscategory 0. Example: category A with
	 * three sub-items and category B with none give five rows: the A header, three A rows, then
	 * the B header.
	 */
	public static List<HotCategoryBean> getHotCategoryBeanList(List<ReItem> itemList, Map<String, Object> map) {

		List<HotCategoryBean> hotCategoryBeanlist = new ArrayList<HotCategoryBean>();
		for (int i = 0; i < itemList.size(); i++) {
			Map<String, Object> itemattribute = itemList.get(i).getMap();
			List<ReSubItem> resubItemList = itemList.get(i).getSubItem();
			// 分类
			HotCategoryBean hotcategorybean = new HotCategoryBean();
			hotcategorybean.setTitle(StrUtil.parseMap(itemattribute, "cname"));
			hotcategorybean.setIscategory(1);
			// The header's commend is the empty string, which, together with iscategory 1, sets it
			// apart from the resource rows that follow.
			hotcategorybean.setCommend("");
			hotcategorybean.setCid(StrUtil.parseMap(itemattribute, "cid"));
			hotCategoryBeanlist.add(hotcategorybean);
			// 推荐
			for (int j = 0; j < resubItemList.size(); j++) {
				Map<String, Object> subItemattribute = resubItemList.get(j).getMap();
				CommendBean tmp = parserCommendBean(subItemattribute);
				HotCategoryBean commenBean = new HotCategoryBean();
				commenBean.setTitle(StrUtil.parseMap(itemattribute, "cname"));
				commenBean.setIscategory(0);
				// Each resource row stores its parsed CommendBean as JSON text through
				// toJsonString and repeats the parent's cname and cid, so a row carries its
				// category without reference to the header.
				commenBean.setCommend(tmp.toJsonString());
				commenBean.setCid(StrUtil.parseMap(itemattribute, "cid"));
				hotCategoryBeanlist.add(commenBean);
			}
		}
		return hotCategoryBeanlist;
	}

}
