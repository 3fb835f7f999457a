/*
 * Runs the calendar page's startup in two steps and holds the fragment only weakly, so a pending
 * task does not keep a closed page alive. The background step prepares the fragment's data and
 * reads the games once. The main-thread step builds the views, and only for round 1.
 */
package com.evvenix.module.sns.calendar;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 日历页的启动任务. 后台准备数据(请求对象, 今天的日期, 关注的游戏设置),
 * 完成后回到主线程建立月视图和周视图; 月视图翻到今天所在的页时开始请求赛事.
 * 参数是启动的轮次, 日历页只在第1轮建立视图.
 */
public class CalendarLoadTask extends AsyncTask<Integer, Void, Integer> {

    private WeakReference<CalendarFragment> fragmentRef;

    public CalendarLoadTask(CalendarFragment fragment) {
        this.fragmentRef = new WeakReference<CalendarFragment>(fragment);
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // A missing or null round counts as 1, so execute() with no arguments still builds the
        // views.
        int round = (params != null && params.length > 0 && params[0] != null) ? params[0] : 1;
        CalendarFragment fragment = fragmentRef.get();
        if (fragment == null || isCancelled()) {
            return 0;
        }
        fragment.initData();
        // 先在后台读一次关注的游戏, 之后的请求直接用缓存, 不在主线程读设置
        fragment.calendarSettings.getGames(fragment);
        return round;
    }

    @Override
    protected void onPostExecute(Integer round) {
        CalendarFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.isFinishing() || isCancelled()) {
            return;
        }
        if (round != null && round == 1) {
            fragment.initCalendarViews();
        }
    }
}
