/*
 * Helper methods for the match screens. splitDigits breaks a score into ones and tens digits, and
 * scoreDigitResource maps each digit to a host or guest drawable. findNextMatchIndex finds the
 * list position of the next match in the home schedule block. handleRemindResult turns a remind
 * reply into a toast plus the resulting remind state.
 */
package com.evvenix.module.sns.helper;

import android.content.Context;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.bean.MatchListBean.MatchScheduleListItemBean;
import com.evvenix.module.sns.match.bean.MatchListBean.MatchScheduleListItemBean.Matchbean;
import com.evvenix.module.sns.match.bean.MatchRemindbBean;
import com.evvenix.support.component.util.ToastUtil;

import java.util.ArrayList;

/**
 * 比赛模块的一些辅助工具方法的类
 * 
 */
public class MatchUtils {

    /**
     * 将一个比分的数字转化为十位数和个位数的两个数字
     * 
     * @param score 比分数值(0-100)
     * @return 转化后的个位数与十位数
     */
    public int[] splitDigits(int score) {
        // Scores outside 0 to 100 show as 00 instead of failing.
        if (score > 100 || score < 0) {
            return new int[] { 0, 0 };
        }
        // Index 0 holds the ones digit and index 1 the tens: 57 gives {7, 5}, and 7 gives {7, 0}.
        int first = score % 10;
        int second = score >= 10 ? score / 10 : 0;
        return new int[] { first, second };
    }

    /**
     * 比分数字转换为图片资源
     *
     * @param score 单个数字(0-9)
     * @param isHost 是否是主队
     * @return 图片资源ID
     */
    public int scoreDigitResource(int score, boolean isHost) {
        // Zero and any value outside 0 to 9 fall back to the 0 drawable. isHost picks the score_w
        // set; otherwise the score_f set is used.
        if (score > 9 || score < 0 || score == 0) {
            return isHost ? R.drawable.score_w_0 : R.drawable.score_f_0;
        }

        switch (score) {
            case 1: return isHost ? R.drawable.score_w_1 : R.drawable.score_f_1;
            case 2: return isHost ? R.drawable.score_w_2 : R.drawable.score_f_2;
            case 3: return isHost ? R.drawable.score_w_3 : R.drawable.score_f_3;
            case 4: return isHost ? R.drawable.score_w_4 : R.drawable.score_f_4;
            case 5: return isHost ? R.drawable.score_w_5 : R.drawable.score_f_5;
            case 6: return isHost ? R.drawable.score_w_6 : R.drawable.score_f_6;
            case 7: return isHost ? R.drawable.score_w_7 : R.drawable.score_f_7;
            case 8: return isHost ? R.drawable.score_w_8 : R.drawable.score_f_8;
            case 9: return isHost ? R.drawable.score_w_9 : R.drawable.score_f_9;
            default:
                return isHost ? R.drawable.score_w_0 : R.drawable.score_f_0;
        }
    }



    /**
     * 查找下一场比赛的位置
     */
    public int findNextMatchIndex(ArrayList<MatchScheduleListItemBean> list) {
        // Returns a flat list position: the number of rows before the home block, counted by the
        // same walk as MatchRangeChecker, plus the index of the next match inside that block.
        int index = 0;
        if (list == null) {
            return index;
        }

        MatchScheduleListItemBean home = null;
        int topHeight = 0;
        for (int i = 0; i < list.size(); i++) {
            MatchScheduleListItemBean itemBean = list.get(i);
            if (itemBean.is_home()) {
                home = itemBean;
                // Example: a home item at index 1 after one item with 4 matches gives topHeight =
                // 4 + 2 = 6.
                topHeight += (i + 1);
                break;
            }
            topHeight += itemBean.getMatch().size();
        }

        int nextMathcIdx = 0;
        if (home != null) {
            boolean foundNext = false;
            for (int j = 0; j < home.getMatch().size(); j++) {
                Matchbean match = home.getMatch().get(j);
                // Status 0, 1 or 3 stops the search at that match. Status 2 moves the candidate
                // past it and keeps scanning, so statuses 2, 2, 0 give index 2, and all 2s give
                // one past the last match.
                switch (match.getStatus()) {
                    case 0: {
                        nextMathcIdx = j;
                        foundNext = true;
                    }
                    break;

                    case 1: {
                        nextMathcIdx = j;
                        foundNext = true;
                    }
                    break;

                    case 2: {
                        nextMathcIdx = j + 1;
                    }
                    break;


                    case 3: {
                        nextMathcIdx = j;
                        foundNext = true;
                    }
                    break;

                    // Any other status leaves the candidate unchanged and the loop goes on.
                    default:
                        break;
                }

                if (foundNext) {
                    break;
                }
            }
        }

        if (nextMathcIdx < 0) {
            nextMathcIdx = 1;
        }

        if (topHeight < 0) {
            topHeight = 0;
        }

        if (topHeight + nextMathcIdx < 0) {
            return 0;
        }

        // With no home item, nextMathcIdx stays 0 and the result is the total match count of all
        // items.
        return (topHeight + nextMathcIdx);
    }

    /**
     * 处理设置比赛提醒结果
     * 
     * @param baseBean 后台返回的Bean
     * @param context 上下文
     * @return true为已设置提醒, false为未设置提醒或处理失败
     */
    public static boolean handleRemindResult(BaseBean baseBean, Context context) {
        // Returns true when the reply reports if_notice "1". A toast appears only when the request
        // succeeded with code "200".
        boolean result = true;
        try {
            // A baseBean that is not a MatchRemindbBean, or a reply with null data, throws and
            // lands in the catch, which returns false.
            MatchRemindbBean matchRemindbBean = (MatchRemindbBean) baseBean;
            if (matchRemindbBean.getData().isSuccess() && "200".equals(matchRemindbBean.getCode())) {
                if ("1".equals(matchRemindbBean.getData().getIf_notice())) {
                    ToastUtil.showToast(context, "提醒成功，你将收到这场比赛的相关推送");
                } else {
                    ToastUtil.showToast(context, "取消提醒");
                    result = false;
                }
            } else {
                // A failed request shows no toast but still returns whatever if_notice state the
                // server sent.
                if ("1".equals(matchRemindbBean.getData().getIf_notice())) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

}
