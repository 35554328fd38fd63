package org.evtenix.main.sql.dao.core;

import android.content.Context;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 通知列表的读写, over NotifyBeanDao. Same observer-reset singleton as FriendsProvider.
 */
public class NotifyProvider implements Observer {

	private static NotifyProvider instance;
	private NotifyBeanDao dao;

	public static NotifyProvider getInstance(Context context) {
		if (instance == null) {
			instance = new NotifyProvider();
			instance.dao = MainApplication.getCoreDaoSession(context).getNotifyBeanDao();
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	public void insert(NotifyBean bean) {
		try {
			dao.insert(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 这个类型的通知, 按保存的先后; greenDAO的list()是ArrayList. 出错时为null */
	public List<NotifyBean> getListByType(int type) {
		List<NotifyBean> list = null;
		try {
			LogUtils.sql();
			list = dao.queryBuilder().where(NotifyBeanDao.Properties.Type.eq(type)).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void deleteByType(int type) {
		try {
			LogUtils.sql();
			dao.deleteInTx(dao.queryBuilder().where(NotifyBeanDao.Properties.Type.eq(type)).list());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 支付完成: 状态改为1(已付款) */
	public void updateStatusById(int id) {
		try {
			NotifyBean bean = dao.load((long) id);
			if (bean != null) {
				bean.setStatus(1);
				dao.update(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		observable.deleteObserver(this);
		instance = null;
	}
}
