/*
 * Tells whether a range of list positions touches the home match block of a schedule. It walks the
 * schedule up to the first item marked home, adding the match counts of earlier items plus the
 * home item's index plus one to get start. It adds the home item's match count to get end. It
 * returns true as soon as any position from postionStart to positionEnd lies within start..end,
 * inclusive.
 */
package com.evvenix.module.sns.helper;

import com.evvenix.module.sns.match.bean.MatchListBean;

/**
 * 用于检查比赛范围的辅助类
 * 
 */
public class MatchRangeChecker {

    /**
     * 检查区域大小是否在主页比赛中的一场以内
     */
    public boolean isInHomeMatchRange(MatchListBean bean, int postionStart, int positionEnd) {
        boolean isInOneMatch = false;
        int start = 0;
        int end = 0;

        if (bean == null || bean.getData().getList().size() < 0) {
            return isInOneMatch;
        }

        MatchListBean.MatchScheduleListItemBean home = null;
        for (int i = 0; i < bean.getData().getList().size(); i++) {
            MatchListBean.MatchScheduleListItemBean itemBean =
                    bean.getData().getList().get(i);
            if (itemBean.is_home()) {
                // Example: items with 3 and 2 matches come before a home item at index 2, so start
                // = 3 + 2 + 3 = 8; with 4 home matches, end = 12.
                start += (i + 1);
                home = itemBean;
                break;
            }
            start += itemBean.getMatch().size();
        }
        // With no home item, start is the total of all match counts and end stays 0, so only
        // position 0 with an empty schedule can match.
        if (home != null) {
            end = start + home.getMatch().size();
        }
        // An empty range, where postionStart exceeds positionEnd, skips the loop and returns
        // false.
        for (int i = postionStart; i <= positionEnd; i++) {
            if (i < start || i > end) {
                isInOneMatch = false;
            } else {
                return true;
            }

        }
        return isInOneMatch;
    }

}
