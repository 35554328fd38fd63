/*
 * Lazily created shared wrapper around the session's DocumentBeanDao that records downloaded
 * attachments and looks them up by the pair of commendid and file name. It registers itself with
 * the application's observable and discards the shared instance when notified.
 */
package org.evtenix.main.sql.dao.core;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.evtenix.main.MainApplication;
import org.yx.common.lib.core.utils.LogUtils;

/**
 * 已下载附件的记录, 以commendid和文件名确定一条. Same observer-reset singleton as FriendsProvider.
 */
public class DocumentProvider implements Observer {

	private static DocumentProvider instance;
	private DocumentBeanDao dao;

	public static DocumentProvider getInstance(Context context) {
		if (instance == null) {
			instance = new DocumentProvider();
			instance.dao = MainApplication.getCoreDaoSession(context).getDocumentBeanDao();
			// Registration happens only once, when the instance is created; the next notification
			// unregisters it and clears the field.
			MainApplication.getOberser().addObserver(instance);
		}
		return instance;
	}

	public long insert(DocumentBean bean) {
		// Returns -1 when the insert throws, otherwise the new row id.
		long id = -1;
		try {
			id = dao.insert(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public boolean isExist(DocumentBean bean) {
		return getDocByCommendIdAndFileName(bean) != null;
	}

	/** commendid和文件名都相同的第一条, 没有时为null */
	public DocumentBean getDocByCommendIdAndFileName(DocumentBean bean) {
		DocumentBean doc = null;
		try {
			LogUtils.sql();
			QueryBuilder<DocumentBean> qb = dao.queryBuilder();
			qb.where(DocumentBeanDao.Properties.Commendid.eq(bean.getCommendid()),
					DocumentBeanDao.Properties.Filename.eq(bean.getFilename()));
			// limit(1) stops the query after the first match, so duplicate rows do not cause an
			// error; it is just the first one found.
			List<DocumentBean> list = qb.limit(1).list();
			if (!list.isEmpty()) {
				doc = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	@Override
	public void update(Observable observable, Object data) {
		// After this, the next getInstance call builds a new instance with a DAO from the current
		// session.
		observable.deleteObserver(this);
		instance = null;
	}
}
