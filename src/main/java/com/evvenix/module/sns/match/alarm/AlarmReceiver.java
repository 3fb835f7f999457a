/*
 * Handles the alarm broadcast set up by AlarmManagerUtils. It reads the match id and content
 * extras and shows a notification that opens SportDetailActivity for that match. It then deletes
 * the stored reminder and posts a MatchRemindEvent so that screens listening on EventBus can
 * update their reminder state. The steps run in order inside one try block, so an exception prints
 * its trace and skips the steps after it.
 */
package com.evvenix.module.sns.match.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvenix.attention.database.RemindDao;
import com.evvenix.base.AppContext;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.support.eventbus.EventBus;

/**
 * 闹钟接收器
 */
public class AlarmReceiver extends BroadcastReceiver {

	public AlarmReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == intent) {
			return;
		}
		try {
    		String matchId = intent.getStringExtra("match_id");
    		String content = intent.getStringExtra("content");
    		// The notification is shown before the record is deleted, so a failure here leaves the
    		// reminder row in the database.
    		showMatchNotification(content, matchId);
    		// 提醒通知结束后,删除数据库数据
    		RemindDao.deleteRemind(matchId);
			// 发送eventbus提示页面更新状态
			MatchRemindEvent event = new MatchRemindEvent();
			event.setNotified(true);
			EventBus.getDefault().post(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // 顶部显示比赛通知
    @SuppressWarnings("deprecation")
	private void showMatchNotification(String content, String match_id) {
    	Context context = AppContext.getInstance().getContext();
        Intent intent = new Intent(context, SportDetailActivity.class);
        intent.putExtra("match_id", match_id);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous content intent, so only the
        // newest notification's tap target stays valid.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // setOngoing keeps the notification from being swiped away, and setAutoCancel clears it
        // when it is tapped.
        Notification notification = new Notification.Builder(context).setAutoCancel(true)
                .setContentTitle("掌游宝赛事提醒").setContentText(content).setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setOngoing(true)
                .getNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every reminder uses notification id 0, so a new reminder replaces any match notification
        // still showing.
        notificationManager.notify(0, notification);
    }
}
