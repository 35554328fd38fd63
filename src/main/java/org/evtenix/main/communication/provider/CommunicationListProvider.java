/*
 * Adapts the older CommuListBean conversation records to CommunicationBean rows. insert copies the
 * fields across and hands the row to CommunicationProvider, and the two update methods pass
 * straight through to it. The maxicode accessors work on rows through the CommunicationBeanDao of
 * the core DAO session. Only the context is kept, so each call looks up the provider or DAO
 * afresh.
 */
package org.evtenix.main.communication.provider;

import android.content.Context;

import org.evtenix.main.MainApplication;
import org.evtenix.main.communication.bean.CommuListBean;
import org.evtenix.main.sql.dao.core.CommunicationBean;
import org.evtenix.main.sql.dao.core.CommunicationBeanDao;
import org.evtenix.main.sql.dao.core.CommunicationProvider;

/**
 * 通信列表(最近会话)的旧接口: 群聊和合作界面用CommuListBean, 行存在CommunicationProvider的会话表里,
 * 会话列表界面因此也能显示. creatorname对应username, participants对应friendname, creatorid对应uid.
 */
public class CommunicationListProvider {

	private Context context;

	private CommunicationListProvider(Context context) {
		this.context = context;
	}

	/**
	 * Each call returns a new wrapper; since instances hold nothing but the context, any two built
	 * from the same context behave alike.
	 */
	public static CommunicationListProvider getInstance(Context context) {
		return new CommunicationListProvider(context);
	}

	public void insert(CommuListBean bean) {
		CommunicationBean tmp = new CommunicationBean();
		tmp.setType(bean.getType());
		tmp.setTopic(bean.getTopic());
		tmp.setUid(bean.getCreatorid());
		tmp.setUsername(bean.getCreatorname());
		tmp.setFriendname(bean.getParticipants());
		tmp.setLastmessage(bean.getLastmessage());
		tmp.setCreatetime(bean.getCreatdatetime());
		tmp.setUpdatetime(bean.getUpdatetime());
		tmp.setStatus(bean.getStatus());
		tmp.setRemark(bean.getRemark());
		tmp.setMaxicode(bean.getMaxicode());
		tmp.setNewmucname(bean.getNewmucname());
		// The copy goes to CommunicationProvider rather than straight to the DAO, so insert
		// follows whatever rules that provider applies to new rows.
		CommunicationProvider.getInstance(context).insert(tmp);
	}

	public void updateNewsCountToZero(String creatorname, String participants) {
		CommunicationProvider.getInstance(context).updateNewsCountToZero(creatorname, participants);
	}

	public void updateRoomNameByParticipants(String creatorname, String participants, String newmucname) {
		CommunicationProvider.getInstance(context).updateRoomNameByParticipants(creatorname, participants, newmucname);
	}

	/** 会话行(_id)的多维码; 行不存在时多维码为null */
	public CommuListBean getMaxIcodeByID(int _id) {
		// The int id is widened to long for the DAO key, and load gives null for a missing row.
		CommunicationBean tmp = dao().load((long) _id);
		// The result is never null and carries only _id and maxicode; every other field stays at
		// its default.
		CommuListBean bean = new CommuListBean();
		bean.set_id(_id);
		bean.setMaxicode(tmp != null ? tmp.getMaxicode() : null);
		return bean;
	}

	public void updateMaxIcodeById(int _id, String maxicode) {
		CommunicationBean tmp = dao().load((long) _id);
		// An unknown id is ignored: no row is created and nothing is reported.
		if (tmp != null) {
			tmp.setMaxicode(maxicode);
			dao().update(tmp);
		}
	}

	private CommunicationBeanDao dao() {
		return MainApplication.getCoreDaoSession(context).getCommunicationBeanDao();
	}
}
