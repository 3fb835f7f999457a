/*
 * Works out off the main thread whether the back-to-today button should show for the rows now
 * visible, then applies the result on the main thread. The caller passes the data and the visible
 * range when building the task. The button is held only weakly, so a closed page lets it go and
 * the result is then dropped.
 */
package com.evvenix.module.sns.helper;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.evvenix.module.sns.match.bean.MatchListBean;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 赛程列表停止滚动后, 判断当前可见的行里有没有今天(is_home)那一组的比赛:
 * 有则隐藏"回到今天"按钮, 没有则显示; 列表里没有今天那一组时也隐藏(无处可跳).
 * 行号的算法与 MatchUtils.findNextMatchIndex 相同: 今天那一组之前每组按比赛数计行,
 * 今天那一组从 (组序号 + 1) 开始, 到其后 比赛数 行为止(两端都算).
 */
public class TodayScrollTask extends AsyncTask<Integer, Void, Integer> {

    private static final int HIDE = 0;
    private static final int SHOW = 1;

    private WeakReference<ImageView> buttonRef;
    private MatchListBean matchList;
    private int firstVisible;
    private int lastVisible;

    public TodayScrollTask(ImageView todayButton, MatchListBean matchList, int firstVisible, int lastVisible) {
        this.buttonRef = new WeakReference<ImageView>(todayButton);
        this.matchList = matchList;
        this.firstVisible = firstVisible;
        this.lastVisible = lastVisible;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        try {
            if (matchList == null || matchList.getData() == null || matchList.getData().getList() == null) {
                return HIDE;
            }
            List<MatchListBean.MatchScheduleListItemBean> groups = matchList.getData().getList();
            // Example: a first group of 3 matches, then today's group of 2 at index 1, gives start
            // 3 + 2 = 5 and end 5 + 2 = 7. Visible rows 0 to 4 then give SHOW, and rows 4 to 6
            // give HIDE.
            int start = 0;
            MatchListBean.MatchScheduleListItemBean home = null;
            for (int i = 0; i < groups.size(); i++) {
                if (isCancelled()) {
                    return HIDE;
                }
                MatchListBean.MatchScheduleListItemBean group = groups.get(i);
                if (group.is_home()) {
                    start += i + 1;
                    home = group;
                    break;
                }
                start += group.getMatch().size();
            }
            if (home == null) {
                return HIDE;
            }
            int end = start + home.getMatch().size();
            // 可见区间 [firstVisible, lastVisible] 与今天的区间 [start, end] 有交集即算在屏幕上
            if (lastVisible >= start && firstVisible <= end) {
                return HIDE;
            }
            return SHOW;
        } catch (Exception e) {
            // 数据在滚动期间被替换(如重新加载)时不改变按钮
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        ImageView todayButton = buttonRef.get();
        // A null result, which comes from the catch above, leaves the button as it was; a
        // cancelled task changes nothing either.
        if (todayButton == null || result == null || isCancelled()) {
            return;
        }
        todayButton.setVisibility(result == SHOW ? View.VISIBLE : View.GONE);
    }
}
