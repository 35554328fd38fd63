/*
 * Loads the message-reminder preferences stored under the "messageRemind_setting" code and folds
 * the matching rows into a fresh MessageRemind value. Each field starts at its default, so a
 * missing row or a null list leaves sound, vibration and new-message notice on and the custom tone
 * null.
 */
package org.evtenix.main.utils;

import java.util.List;

import android.content.Context;

import org.evtenix.main.sql.dao.core.SettingBean;
import org.evtenix.main.sql.dao.core.SettingProvider;

/**
 * 读取"消息提醒"设置（MessageRemindActivity 写入的 messageRemind_setting）。
 */
public class SysProperty {

	public static class MessageRemind {
		/** 自定义提示音，没有时为 null */
		public String newmessage_voice;
		public boolean isOpenSound = true;
		public boolean isOpenShake = true;
		public boolean isReceiveNewMsgNotiy = true;
	}

	public MessageRemind getMsgRemindInstance(Context context) {
		MessageRemind remind = new MessageRemind();
		List<SettingBean> list = SettingProvider.getInstance(context)
				.getSettingByCodeBeanAll("messageRemind_setting");
		if (list == null) {
			return remind;
		}
		// Unknown names are ignored and a repeated name keeps its last row; Boolean.parseBoolean
		// turns anything but "true" (any case), including null, into false.
		for (SettingBean bean : list) {
			String name = bean.getName();
			String data = bean.getData();
			if ("receive_newmessage".equals(name)) {
				remind.isReceiveNewMsgNotiy = Boolean.parseBoolean(data);
			} else if ("voice".equals(name)) {
				remind.isOpenSound = Boolean.parseBoolean(data);
			} else if ("shake".equals(name)) {
				remind.isOpenShake = Boolean.parseBoolean(data);
			} else if ("newmessage_voice".equals(name)) {
				remind.newmessage_voice = (data == null || "null".equals(data)) ? null : data;
			}
		}
		return remind;
	}
}
