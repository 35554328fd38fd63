/*
 * Keeps one shared accessor for the friend table, built lazily from the application's core DAO
 * session. Each data method wraps its greenDAO call in a try/catch that prints the stack trace and
 * falls back to null, false, -1 or no change. Rows are found by friendid or friendname through
 * query builders, and the update methods load the matching row, change it and write it back by
 * primary key. Bulk insert runs in one transaction and sends each bean through insertFriendBean,
 * which picks insert or update by friendid. When the application-wide Observable notifies it, the
 * provider unregisters and drops the shared instance, so the next getInstance call builds a fresh
 * one.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

public class FriendsProvider implements Observer {

    private static Context appContext;
    /**
     * The shared provider. It stays null until the first getInstance call, and update() sets it
     * back to null.
     */
    private static FriendsProvider instance;
    private CoreDaoSession mDaoSession;
    private FriendBeanDao dao;

    /**
     * Only the first call after a reset does any work: it takes the DAO from the session
     * MainApplication returns for this context and registers for reset notifications. Later calls
     * ignore their context and return the same object.
     */
    public static FriendsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new FriendsProvider();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = MainApplication
                    .getCoreDaoSession(context);
            instance.dao = instance.mDaoSession
                    .getFriendBeanDao();
            // Without this registration, update() would never run, and the stale instance would
            // keep its old session after the application signals a reset.
            MainApplication.getOberser().addObserver(instance);
        }
        return instance;
    }

    public Long getCount() {
        // -1 is kept only when count() throws, so callers can tell a failure from an empty table,
        // which gives 0.
        Long count = -1l;
        try {
            count = dao.count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void insert(final List<FriendBean> list) {
        try {
            if (list != null && !list.isEmpty()) {

                // All inserts and updates commit as one transaction. insertFriendBean catches its
                // own exceptions, so a failing bean does not roll back the others.
                dao.getSession().runInTx(new Runnable() {

                    @Override
                    public void run() {
                        for (int i = 0; i < list.size(); i++) {
                            // Beans whose relate is "-1" or "-2" are skipped. For example, with
                            // relates "1", "-1" and "0", only the first and third are stored.
                            if (!list.get(i).getRelate().equals("-1")
                                    && !list.get(i).getRelate().equals("-2"))
                                insertFriendBean(list.get(i));
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertFriendBean(FriendBean contactBean) {
        if (contactBean == null)
            return;
        try {
            // Deduplicates by friendid: a new friend is inserted, and a known one overwrites the
            // existing row in place.
            if (!isExists(contactBean.getFriendid())) {
                // groups is derived here only for new rows: usertype equal to Integer 0 gives "1",
                // and any other value gives "0".
                if (contactBean.getUsertype().equals(0)) {
                    contactBean.setGroups("1");
                } else
                    contactBean.setGroups("0");
                dao.insertOrReplace(contactBean);
            } else {
                // On this path the bean's own groups value is written unchanged, because nothing
                // recomputes it.
                updateFriendBeanFriendID(contactBean.getFriendid(), contactBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(int friendid) {
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Friendid.eq(friendid));
            // Every row with this friendid is removed one by one. If nothing matches, nothing
            // happens.
            List<FriendBean> tmp = builder.list();
            if (tmp != null && !tmp.isEmpty()) {
                for (int i = 0; i < tmp.size(); i++) {
                    dao.delete(tmp.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteByFriendname(String friendname) {
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Friendname.eq(friendname));
            List<FriendBean> tmp = builder.list();
            if (tmp != null && !tmp.isEmpty()) {
                for (int i = 0; i < tmp.size(); i++) {
                    dao.delete(tmp.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExists(int friendid) {
        // Stays false if the query throws, so a database error looks the same as an absent friend
        // to insertFriendBean.
        boolean result = false;
        try {
            LogUtils.sql();
            result = dao.isExist(FriendBeanDao.Properties.Friendid
                    .eq(friendid));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isFriendExists(String friendname) {
        boolean result = false;
        try {

            result = dao.isExist(FriendBeanDao.Properties.Friendname
                    .eq(friendname));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void updateFriendBeanFriendID(int friendid, FriendBean friend) {
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Friendid.eq(friendid));
            // unique() gives null when no row matches and throws when more than one does. Both
            // cases leave the table untouched.
            FriendBean tmp = builder.unique();
            if (tmp != null) {
                // The supplied bean takes the stored row's primary key, so update() replaces that
                // whole row. For example, stored _id 5 with friendid 42 means the incoming bean is
                // written to row 5 with all its fields.
                friend.setId(tmp.getId());
                dao.update(friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateByNameByFriendId(String byname, int friendid) {
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Friendid.eq(friendid));
            FriendBean tmp = builder.unique();
            if (tmp != null) {
                // Only byname changes; the rest of the loaded row is written back as read.
                tmp.setByname(byname);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateByNameByFriendName(String byname, String friendname) {
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Friendname.eq(friendname));
            FriendBean tmp = builder.unique();
            if (tmp != null) {
                tmp.setByname(byname);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFriendRelateByFriendId(int friendid, String relate) {
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Friendid.eq(friendid));
            FriendBean tmp = builder.unique();
            if (tmp != null) {
                tmp.setRelate(relate);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFriendCooperByFriendID(int friendid, String coop) {
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Friendid.eq(friendid));
            FriendBean tmp = builder.unique();
            if (tmp != null) {
                // Writes coop into the groups column, the same column insertFriendBean fills and
                // getGroupCooperate filters on.
                tmp.setGroups(coop);
                dao.update(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FriendBean getContact(int friendid) {
        FriendBean contact = null;
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Friendid.eq(friendid));
            // Null if no row matches, if several do, or if the query fails.
            contact = builder.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    public FriendBean getContactByName(String friendname) {
        FriendBean contact = null;
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Friendname.eq(friendname));
            contact = builder.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    public List<FriendBean> getContactListAll() {
        List<FriendBean> friends = null;
        try {
            LogUtils.sql();
            // Null here means the load failed. An empty table gives an empty list.
            friends = dao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }

    public List<FriendBean> getGroupCooperate(String coop) {
        List<FriendBean> friends = null;
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Groups.eq(coop));
            friends = builder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }

    public List<FriendBean> getListByUsertype(String usertype) {
        List<FriendBean> friends = null;
        try {
            LogUtils.sql();
            QueryBuilder<FriendBean> builder = dao.queryBuilder();
            builder.where(FriendBeanDao.Properties.Usertype.eq(usertype));
            friends = builder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Unregisters before clearing the instance, so the Observable stops holding this object
        // and the next getInstance registers the new one.
        observable.deleteObserver(this);
        instance = null;
    }
}
