/*
 * Builds and posts a status-bar notification for a message from a given user, naming the sender by
 * display name when the user is in the local friends table. Tapping it opens the given activity
 * class with the sender name and fixed extras. The user's reminder settings choose sound and
 * vibration and decide whether it is posted at all.
 */
package org.evtenix.main.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.galvomex.R;
import org.evtenix.main.contact.helper.UserHelper;
import org.evtenix.main.sql.dao.core.FriendBean;
import org.evtenix.main.sql.dao.core.FriendsProvider;
import org.evtenix.main.utils.SysProperty;

/**
 * 系统通知
 */
public class NotifyBuilder {
	/**
	 * 创建通知
	 * 
	 * @param context
	 * @param fromname
	 *            :发送方用户名
	 * @param contentTitle
	 *            :标题
	 * @param contextText
	 *            :内容
	 * @param cls
	 */
	public static void creatNotify(Context context, String fromname,
			String contentTitle, String contextText, Class<?> cls) {
		// 1.new一个NotificationManager
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 2.创建一个Notification对象
		int icon = R.drawable.new_notify_icon;
		String tickerText = null;
		// The ticker shows the display name for a known friend and the raw user name otherwise.
		FriendBean bean = FriendsProvider.getInstance(context)
				.getContactByName(fromname);
		if (bean != null) {
			tickerText = UserHelper.ShowFriendName(bean) + ": " + contentTitle;
		} else {
			tickerText = fromname + ": " + contentTitle;
		}
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel clears the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 3.定义点击Notification之后发生的动作
		Intent notiIntent = new Intent(context, cls);
		notiIntent.putExtra("friendname", fromname);
		notiIntent.putExtra("isCommunication", true);
		notiIntent.putExtra("CURRENT", 2);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each new notification overwrite the extras
		// of the previous pending intent; FLAG_ONE_SHOT lets it be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notiIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		// 4.设置Notification
		notification.setLatestEventInfo(context,
				UserHelper.ShowFriendName(bean), contextText, pendingIntent);
		// 5.设置提醒
		SysProperty.MessageRemind msgRemind = new SysProperty()
				.getMsgRemindInstance(context);
		String voiceUri = msgRemind.newmessage_voice;
		if (msgRemind.isOpenSound) {
			// 有自定义铃声时使用，否则用系统默认铃声
			if (voiceUri != null) {
				notification.sound = Uri.parse(voiceUri);
			} else {
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.defaults = Notification.DEFAULT_SOUND;
			}
		}
		if (msgRemind.isOpenShake) {
			// Adds vibration alongside a DEFAULT_SOUND set above. A custom sound Uri is kept.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// 6.把Notification发送到状态栏
		if (msgRemind.isReceiveNewMsgNotiy) {
			// The fixed id 1 means each new notification replaces the one already shown rather
			// than adding another.
			nManager.notify(1, notification);
		}

	}
}
