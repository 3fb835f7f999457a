/*
 * Handles broadcasts whose extras carry an action code. For a payload, it parses the JSON and
 * reads its type field, then does one of three things: rebroadcasts a refresh signal, shows a
 * toast, or posts a system notification that opens a match or news detail screen. Notifications
 * are built by showNotification, which each notifying branch calls with a fixed app title and a
 * PendingIntent. The receiver keeps the context, the current activity and the last message type in
 * fields set during onReceive.
 */
package com.evvenix.corelib.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evvenix.corelib.R;
import com.evvenix.corelib.GameApplication;
import com.evvenix.corelib.bean.MatchNoticeBasebean;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GetuiReceiver extends BroadcastReceiver {

	/**
	 * Type codes compared against the payload's type field; 0, 1 and 101 all trigger the refresh
	 * broadcast.
	 */
	public final static String TYPE_SILENT = "0";
	public final static String TYPE_UPDATE_SILENT = "1";
	public final static String TYPE_MESSAGE = "2";
	public static final String TYPE_OTHER = "3";
	public static final String TYPE_MATCH_NOTICE = "100";// 比赛推送，跳比赛详情
	public static final String TYPE_COLUMN_UPDATE = "101";// 栏目订阅
	public static final String TYPE_NEWS = "102";// 文章推送

	public static final String CLICK_TIPS_KEY = "click_tips";
	private static final String ANCHOR_NAME_KEY = "anchor_name";
	private static final String ROOM_ID_KEY = "room_id";

	private String currentType = TYPE_UPDATE_SILENT;

	private Context context;

	private Activity currentActivity;

	private String messageType;

	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		this.currentActivity = BaseActivity.getCurrentActivity();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		// Any action other than the two handled codes falls through to default and does nothing.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				JSONObject extraInfo = null;
				try {
					extraInfo = NBSJSONObjectInstrumentation.init(data);
					messageType = extraInfo.getString("type");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (TYPE_SILENT.equals(messageType) || TYPE_UPDATE_SILENT.equals(messageType) || TYPE_COLUMN_UPDATE.equals(messageType)) {
					Intent intent2 = new Intent();
					intent2.setAction(BroadcastActions.getPackageName(context));
					intent2.putExtra("isUpData", false);
					intent2.putExtra("getui", true);
					// Only type 101 sets isColumnUpdate to true; types 0 and 1 send false.
					intent2.putExtra("isColumnUpdate", TYPE_COLUMN_UPDATE.equals(messageType));
					Log.e("data", data);
					context.sendBroadcast(intent2);
				} else if (TYPE_MESSAGE.equals(messageType)) {
					showToast(context, data);
				} else if (TYPE_MATCH_NOTICE.equals(messageType)) {
					Intent intent2 = new Intent();
					intent2.setAction(BroadcastActions.getPackageName(context));
					intent2.putExtra("isUpData", false);
					intent2.putExtra("getui", true);
					Log.e("data", data);
					context.sendBroadcast(intent2);
					// Posts a notification only when the application counts no live activities;
					// otherwise the broadcast above is the only effect.
					if (((GameApplication) context.getApplicationContext()).getActivityCount() <= 0) {
						MatchNoticeBasebean basebean = JSON.parseObject(data, MatchNoticeBasebean.class);
						Intent service = null;
						if (basebean != null) {
							service = new Intent(context, SportDetailActivity.class);
							service.putExtra("ext_game", basebean.getGame());
							service.putExtra("match_id", basebean.getMatch_id());
							// Using the current time as the request code keeps each PendingIntent
							// distinct, so FLAG_UPDATE_CURRENT does not replace the extras of one
							// still waiting in an earlier notification.
							PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), service, PendingIntent.FLAG_UPDATE_CURRENT);
							showNotification(context, "掌游宝", basebean.getContent(), pendingIntent);
						}
					}
				} else if (TYPE_NEWS.equals(messageType)) {
					// Any failure here, such as a missing topic_id, game or title key, drops the
					// notification silently.
					try {
						Intent service = new Intent(context, NewsDetailActivity.class);
						service.putExtra("topic_id", extraInfo.getString("topic_id"));
						service.putExtra("game", extraInfo.getString("game"));
						PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), service, PendingIntent.FLAG_UPDATE_CURRENT);
						showNotification(context, "掌游宝", extraInfo.getString("title"), pendingIntent);
					} catch (Exception e) {
					}
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			bundle.getString("clientid");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when this app's process is found and is not at foreground importance; if
	 * no process matches, it returns false.
	 */
	private boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processesInfos = am.getRunningAppProcesses();
		for (RunningAppProcessInfo processInfo : processesInfos) {
			if (processInfo.processName.equals(context.getPackageName())) {
				if (processInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Shows the payload's msg field as a toast; if the JSON lacks it or fails to parse, nothing is
	 * shown.
	 */
	private void showToast(Context context, String data) {
		String message;
		try {
			message = NBSJSONObjectInstrumentation.init(data).getString("msg");
			ToastUtil.showToast(context, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an auto-cancelling notification with the launcher icon as both the small and the
	 * large icon, opening content_intent when it is not null.
	 */
	public void showNotification(Context context, String title, String content, PendingIntent content_intent) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		if (content_intent != null) {
			mBuilder.setContentIntent(content_intent);
		}
		mBuilder.setAutoCancel(true);
		mBuilder.setShowWhen(true);
		Bitmap icon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_launcher);
		mBuilder.setLargeIcon(icon);
		mBuilder.setSubText("");
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(content);

		// A time-based id makes each call post a new notification instead of replacing the last
		// one; the cast keeps only the low 32 bits of the milliseconds.
		int notifyId = (int) System.currentTimeMillis();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, mBuilder.build());
	}
}
