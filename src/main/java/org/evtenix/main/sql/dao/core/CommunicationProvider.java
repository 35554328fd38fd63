package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 推荐聊天列表
 *
 */
public class CommunicationProvider implements Observer {
    private CommunicationBeanDao dao;
    private CoreDaoSession mDaoSession;
    private static CommunicationProvider instance;

    /**
     * One shared provider on the core DAO session. Only the first caller's context is used.
     */
    public static CommunicationProvider getInstance(Context context) {

        if (instance == null) {
            instance = new CommunicationProvider();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication.getCoreDaoSession(context);
            instance.dao = instance.mDaoSession.getCommunicationBeanDao();
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    private static Context appContext;

    /**
     * 新增推荐聊天列表
     *
     * @param bean
     */
    public void insert(CommunicationBean bean) {
        try {
            // isExists also matches the topic, but the update looks up by user and friend only. If
            // the pair has rows under several topics, unique() throws and nothing changes.
            if (isExists(bean)) {
                updateByUserNameAndTopic(bean);
            } else {
                // A new conversation starts with one unread message, except "sendgroup" rows,
                // which start at zero. A null maxicode counts as 1.
                if (bean.getMaxicode() != null && bean.getMaxicode().equals("sendgroup")) {
                    bean.setNewmsgcount(0);
                } else {
                    bean.setNewmsgcount(1);
                }
                // New rows keep updatetime as given. Only merged rows pass it through
                // chatHistoryTimeFormat.
                dao.insertOrReplace(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据本地用户名和好友名置newscount为0
     * 
     * @param creatorname
     * @param participants
     */
    public void updateNewsCountToZero(String creatorname, String participants) {
        try {
            LogUtils.sql();
            QueryBuilder<CommunicationBean> qb = dao.queryBuilder();
            // Both names are lowercased with Locale.CHINA, so only rows stored in lowercase match.
            // A null name throws inside the try and nothing is updated.
            qb.where(org.evtenix.main.sql.dao.core.CommunicationBeanDao.Properties.Username
                    .eq(creatorname.toLowerCase(Locale.CHINA)),
                    org.evtenix.main.sql.dao.core.CommunicationBeanDao.Properties.Friendname
                            .eq(participants.toLowerCase(Locale.CHINA)));
            CommunicationBean tmp = qb.unique();
            if (tmp != null) {
                tmp.setNewmsgcount(0);
                dao.update(tmp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据外键更新
     *
     * @param bean
     */
    private void updateByUserNameAndTopic(CommunicationBean bean) {
        try {
            LogUtils.sql();
            QueryBuilder<CommunicationBean> qb = dao.queryBuilder();
            qb.where(org.evtenix.main.sql.dao.core.CommunicationBeanDao.Properties.Username
                    .eq(bean.getUsername().toLowerCase(Locale.CHINA)),
                    org.evtenix.main.sql.dao.core.CommunicationBeanDao.Properties.Friendname
                            .eq(bean.getFriendname().toLowerCase(Locale.CHINA)));
            CommunicationBean tmp = qb.unique();
            if (tmp != null) {
                // A null topic throws here and the merge is skipped. Topics "8" and "4" also copy
                // remark, maxicode and the group name. "2" and the empty topic copy remark and
                // uid. Any other topic copies only the message and time.
                if (bean.getTopic().equals("8")
                        || bean.getTopic().equals("4")) {
                    tmp.setLastmessage(bean.getLastmessage());
                    tmp.setUpdatetime(DateUtils.chatHistoryTimeFormat(bean.getUpdatetime()));
                    // Null remark or maxicode is stored as an empty string, not null.
                    tmp.setRemark(bean.getRemark() != null ? bean.getRemark() : "");
                    tmp.setMaxicode(bean.getMaxicode() != null ? bean.getMaxicode() : "");
                    tmp.setNewmucname(bean.getNewmucname());
                } else if (bean.getTopic().equals("2") || bean.getTopic().equals("")) {
                    tmp.setLastmessage(bean.getLastmessage());
                    tmp.setUpdatetime(DateUtils.chatHistoryTimeFormat(bean.getUpdatetime()));
                    tmp.setRemark(bean.getRemark() != null ? bean.getRemark() : "");
                    tmp.setUid(bean.getUid());
                } else {
                    tmp.setLastmessage(bean.getLastmessage());
                    tmp.setUpdatetime(DateUtils.chatHistoryTimeFormat(bean.getUpdatetime()));
                }

                // Each merged message adds one unread, except when maxicode is null or
                // "sendgroup". For example, a count of 2 becomes 3.
                if (bean.getMaxicode() != null && !bean.getMaxicode().equals("sendgroup")) {
                    int newcount = tmp.getNewmsgcount();
                    ++newcount;
                    tmp.setNewmsgcount(newcount);
                }

                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据外键更新
     *
     * @param creatorname
     * @param participants
     * @param newmucname
     */
    public void updateRoomNameByParticipants(String creatorname, String participants,
            String newmucname) {
        try {
            LogUtils.sql();
            QueryBuilder<CommunicationBean> qb = dao.queryBuilder();
            qb.where(org.evtenix.main.sql.dao.core.CommunicationBeanDao.Properties.Username
                    .eq(creatorname.toLowerCase(Locale.CHINA)),
                    org.evtenix.main.sql.dao.core.CommunicationBeanDao.Properties.Friendname
                            .eq(participants.toLowerCase(Locale.CHINA)));
            CommunicationBean tmp = qb.unique();
            if (tmp != null) {
                tmp.setNewmucname(newmucname);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id删除
     *
     * @param _id
     */
    public void delete(long _id) {
        try {
            dao.deleteByKey(_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据外键删除群
     *
     * @param creatorname
     * @param participants
     */
    public void deleteByUsername(String creatorname, String participants) {
        try {
            LogUtils.sql();
            QueryBuilder<CommunicationBean> qb = dao.queryBuilder();
            qb.where(org.evtenix.main.sql.dao.core.CommunicationBeanDao.Properties.Username
                    .eq(creatorname.toLowerCase(Locale.CHINA)),
                    CommunicationBeanDao.Properties.Friendname.eq(participants
                            .toLowerCase(Locale.CHINA)));
            // Removes every row for the pair, across all topics.
            List<CommunicationBean> tmp = qb.list();
            if (tmp != null && !tmp.isEmpty()) {
                for (int i = 0; i < tmp.size(); i++) {
                    dao.delete(tmp.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 自己与好友+消息类型判断是否存在
     *
     * @param bean
     */
    public boolean isExists(CommunicationBean bean) {
        boolean flag = false;
        try {
            LogUtils.sql();
            // Names are lowercased before comparing, but the topic must match exactly.
            if (dao.isExist(CommunicationBeanDao.Properties.Username.eq(bean.getUsername()
                    .toLowerCase(Locale.CHINA)), CommunicationBeanDao.Properties.Friendname.eq(bean
                    .getFriendname().toLowerCase(Locale.CHINA)), CommunicationBeanDao.Properties.Topic
                    .eq(bean.getTopic()))) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * True when any conversation has at least one unread message. A query error gives false.
     */
    public boolean queryNewMsgCount() {
        boolean flag = false;
        try {
            LogUtils.sql();
            if (dao.isExist(CommunicationBeanDao.Properties.Newmsgcount.gt(0))) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public List<CommunicationBean> getChatListAll() {
        List<CommunicationBean> chatList = null;
        try {
            chatList = dao.loadAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatList;
    }

    @Override
    public void update(Observable observable, Object data) {
        observable.deleteObserver(this);
        instance = null;
    }

}
