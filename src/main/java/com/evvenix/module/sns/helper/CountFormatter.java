/*
 * Turns a numeric count string into a short display form. Below 1000 it is returned as given, from
 * 1000 to 98999 it becomes thousands with one decimal plus "k" (1234 gives "1.2k"), and from 99000
 * up it becomes "99k+".
 */
package com.evvenix.module.sns.helper;

import java.text.DecimalFormat;

/**
 * 辅助格式化数字为0.0k(k代表1000)
 * 
 */
public class CountFormatter {

    /**
     * The pattern ##0.0 always keeps one decimal place, so 1000 gives "1.0k".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("##0.0");

    /**
     * 格式化为0.0k(1k=1000)以方便显示，并且会转化数字
     * 
     * @param countStr 原始字符串数字
     * @return 语义化数字
     */
    public static String formatCount(String countStr) {
        try {
            int count = Integer.parseInt(countStr);
            if (count >= 1000) {
                if (count < 99000) {
                    return decimalFormat.format((float) count / 1000) + "k";
                } else {
                    return "99k+";
                }
            } else {
                return countStr;
            }


        } catch (Exception e) {
            // Null or non-numeric input goes back unchanged instead of failing.
            return countStr;
        }
    }

}
