/*
 * Schedules and cancels one-shot wake-up alarms that remind the user of a match five minutes
 * before it starts, and records each pending reminder through RemindDao. setMatchRemind2 takes a
 * start time in epoch seconds and subtracts the lead time; it schedules only when that moment is
 * still ahead. The alarm's PendingIntent targets AlarmReceiver with the match id and content as
 * extras, and uses the match id parsed as an int as its request code. cancelMatchRemind rebuilds a
 * PendingIntent with the same request code and component, so AlarmManager matches and drops the
 * earlier alarm. isExpire2 applies the same five-minute cutoff to report whether the reminder
 * moment has passed.
 */
package com.evvenix.module.sns.match.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvenix.attention.database.RemindDao;
import com.evvenix.base.AppContext;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.util.TimeUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 预定赛事到此类中实现
 */
public class AlarmManagerUtils {
	// 提前5min
	private static final int REMIND_ADVANCE_SECONDS = 5 * 60;

	/**
	 * 开始赛事提醒
	 * 
	 * @param matchTime
	 *            赛事开始时间
	 * @param matchId
	 *            赛事id
	 * @param content
	 *            赛事内容
	 */
	public static void setMatchRemind2(String matchTime, String matchId, String content) {
		Context context = AppContext.getInstance().getContext();
		long matchTime2 = 0;
		try {
			// If parsing fails, matchTime2 stays 0, so matchTime3 becomes -300 and the time check
			// below fails; no alarm or record is created.
			matchTime2 = Long.parseLong(matchTime);
		} catch (Exception e) {
			Log.e("TAG", "AlarmManagerUtils:setMatchRemind() " + e.getMessage());
		}
		// The lead time is subtracted in seconds. For example, a start of 1000000300 gives a
		// reminder at 1000000000.
		long matchTime3 = matchTime2 - REMIND_ADVANCE_SECONDS;
		// 提醒时间未过时才设置提醒
		if (System.currentTimeMillis() / 1000 <= matchTime3) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra("match_id", matchId);
			intent.putExtra("content", content);
			// The match id is the request code, so scheduling the same match again reuses its
			// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras, and set() replaces the
			// earlier alarm. A non-numeric id throws NumberFormatException out of this method.
			PendingIntent sender = PendingIntent.getBroadcast(context, Integer.valueOf(matchId), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// 将需要提醒的比赛写入数据库
			RemindDao.addRemind(matchId, "" + matchTime3);

			// 获取系统AlarmManager对象
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// The trigger time is rebuilt from the year-to-second fields that
			// TimeUtils.getTimeFields returns. They are applied in GMT+8, and field 1 goes
			// straight into the zero-based Calendar.MONTH. The milliseconds of the current time
			// are left in place.
			long startTime = matchTime3 * 1000;
			int[] arrTime = TimeUtils.getTimeFields(startTime);

			Calendar current = Calendar.getInstance();
			current.setTimeInMillis(System.currentTimeMillis());
			// The zone is changed after the time is set, so the fields set below are read as GMT+8
			// wall-clock time.
			current.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			current.set(Calendar.YEAR, arrTime[0]);
			current.set(Calendar.MONTH, arrTime[1]);
			current.set(Calendar.DAY_OF_MONTH, arrTime[2]);
			current.set(Calendar.HOUR_OF_DAY, arrTime[3]);
			current.set(Calendar.MINUTE, arrTime[4]);
			current.set(Calendar.SECOND, arrTime[5]);

			// 在指定的提醒时间触发一次
			alarmManager.set(AlarmManager.RTC_WAKEUP, current.getTimeInMillis(), sender);

			// The toast appears only on this path; nothing is shown when the reminder moment has
			// already passed.
			ToastUtil.showToast(context, "设置提醒成功!");
		}
	}

	/**
	 * 取消赛事提醒
	 * 
	 * @param matchId
	 *            比赛id
	 */
	public static void cancelMatchRemind(String matchId) {
		Context context = AppContext.getInstance().getContext();
		Intent intent = new Intent(context, AlarmReceiver.class);
		// 用相同的requestCode构造PendingIntent以取消对应的闹钟
		PendingIntent sender = PendingIntent.getBroadcast(context, Integer.valueOf(matchId).intValue(), intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);

		// 从数据库中删除
		RemindDao.deleteRemind(matchId);

		ToastUtil.showToast(context, "取消提醒成功!");
	}

	/**
	 * 判断赛事是否已经开始
	 */
	public static boolean isExpire2(String matchTime) {
		long matchTime2 = 0;
		try {
			matchTime2 = Long.parseLong(matchTime);
		} catch (Exception e) {
			Log.e("TAG", "AlarmManagerUtils:isExpire() " + e.getMessage());
		}

		// An unparsable or zero time yields false, so it counts as not started. A start of
		// 1000000300 counts as started once the clock is past 1000000000 seconds.
		if (matchTime2 != 0 && System.currentTimeMillis() / 1000 > matchTime2 - REMIND_ADVANCE_SECONDS) {
			return true;
		} else {
			return false;
		}
	}
}
