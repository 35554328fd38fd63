/*
 * Reads and writes new-friend (friend request and verification) rows through a lazily built
 * singleton that holds the core session's NewFreindBeanDao. getInstance creates the instance on
 * first use and registers it with the application's observable. Any notification from that
 * observable unregisters it and clears the static field, so the next getInstance call fetches the
 * DAO again. The lookups share getLast, which returns the highest-id match, and the existence and
 * status helpers share isExist and updateStatus, each keyed by a greenDAO Property. Each method
 * catches exceptions and prints them, so a failure shows up only as an empty list, null or false.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.DateUtils;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 新朋友栏目(好友申请/验证)的读写, over NewFreindBeanDao. Same observer-reset singleton as
 * FriendsProvider.
 */
public class NewFriendsProvider implements Observer {

	/**
	 * Null until the first getInstance call, and null again after update() resets it.
	 */
	private static NewFriendsProvider instance;
	private NewFreindBeanDao dao;

	public static NewFriendsProvider getInstance(Context context) {
		if (instance == null) {
			instance = new NewFriendsProvider();
			// The context is used only while the instance is being built; later calls return the
			// cached DAO whatever context they pass.
			instance.dao = MainApplication.getCoreDaoSession(context).getNewFreindBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	/** 所有记录, 新的在前; 出错时为空列表 */
	public List<NewFreindBean> getAll() {
		// Created before the query so that a thrown exception yields an empty list rather than
		// null.
		List<NewFreindBean> list = new ArrayList<NewFreindBean>();
		try {
			LogUtils.sql();
			list = dao.queryBuilder().orderDesc(NewFreindBeanDao.Properties.Id).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public NewFreindBean getContact(int friendid) {
		return getLast(NewFreindBeanDao.Properties.Friendid, friendid);
	}

	public NewFreindBean getContact(String phonenum) {
		return getLast(NewFreindBeanDao.Properties.Phonenum, phonenum);
	}

	public NewFreindBean getContactByFriendName(String friendname) {
		return getLast(NewFreindBeanDao.Properties.Friendname, friendname);
	}

	/** 最新的一条匹配记录, 没有时为null */
	private NewFreindBean getLast(Property property, Object value) {
		NewFreindBean bean = null;
		try {
			LogUtils.sql();
			// Sorting by descending Id with limit(1) fetches only the highest-id match. For
			// example, rows with friendid 7 at ids 3 and 9 return the row with id 9.
			List<NewFreindBean> list = dao.queryBuilder().where(property.eq(value))
					.orderDesc(NewFreindBeanDao.Properties.Id).limit(1).list();
			if (!list.isEmpty()) {
				bean = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/** 批量添加, 跳过手机号与phone(自己)相同的记录 */
	public void insert(List<NewFreindBean> list, String phone) {
		try {
			for (int i = 0; i < list.size(); i++) {
				// A row is skipped only when its phone number is non-null and equals phone. Rows
				// with a null number are always inserted, and when phone is null every row is
				// inserted.
				if (list.get(i).getPhonenum() == null || !list.get(i).getPhonenum().equals(phone)) {
					// Each row is inserted separately, so an exception stops the loop but keeps
					// the rows already written.
					dao.insert(list.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 好友验证消息: 已有这个friendid时更新该记录, 否则新增 */
	public void insertFriendVerify(NewFreindBean bean) {
		try {
			NewFreindBean tmp = getContact(bean.getFriendid());
			if (tmp != null) {
				// Copying the existing id makes update overwrite that row in place; older rows
				// with the same friendid are left unchanged.
				bean.setId(tmp.getId());
				dao.update(bean);
			} else {
				dao.insert(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isExistByFriendname(String friendname) {
		return isExist(NewFreindBeanDao.Properties.Friendname, friendname);
	}

	public boolean isExistByFrienid(String friendid) {
		return isExist(NewFreindBeanDao.Properties.Friendid, friendid);
	}

	private boolean isExist(Property property, Object value) {
		boolean result = false;
		try {
			LogUtils.sql();
			result = dao.isExist(property.eq(value));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void updateStatusByFriendid(int friendid, int status) {
		updateStatus(NewFreindBeanDao.Properties.Friendid, friendid, status);
	}

	public void updateStatusByFriendname(String friendname, int status) {
		updateStatus(NewFreindBeanDao.Properties.Friendname, friendname, status);
	}

	/** 更新状态和时间 */
	private void updateStatus(Property property, Object value, int status) {
		try {
			LogUtils.sql();
			// Every matching row is changed, not only the newest. Each gets the new status, and
			// its createtime is replaced with the value from DateUtils.getDate().
			List<NewFreindBean> list = dao.queryBuilder().where(property.eq(value)).list();
			for (NewFreindBean bean : list) {
				bean.setStatus(status);
				bean.setCreatetime(DateUtils.getDate());
			}
			// Writes all changed rows in one transaction; an empty match list writes nothing.
			dao.updateInTx(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteByFriendName(String friendname) {
		try {
			LogUtils.sql();
			// Loads every row with this name and deletes them in one transaction.
			dao.deleteInTx(dao.queryBuilder().where(NewFreindBeanDao.Properties.Friendname.eq(friendname)).list());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Unregisters first so the observable drops its reference; clearing instance makes the
		// next getInstance rebuild with a fresh DAO.
		observable.deleteObserver(this);
		instance = null;
	}
}
