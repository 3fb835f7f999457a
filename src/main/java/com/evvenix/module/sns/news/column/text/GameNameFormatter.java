/*
 * Inserts a line break into short game names so that they fit on two lines. wrapGameNames checks
 * each item's full_name with hasNonChineseChar and rewrites the name in place only when that check
 * returns true and the length is 4, 5 or 6.
 */
package com.evvenix.module.sns.news.column.text;

import android.util.Log;

import com.evvenix.attention.bean.GameListBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameNameFormatter {

    /**
     * 包装游戏名称，对长度为4-6且含有不匹配正则字符的名称进行换行处理
     */
    public void wrapGameNames(List<GameListBean.GameItemBean> gameList) {
        // Items are changed in place, so the caller's list shows the wrapped names afterwards; a
        // null full_name throws and stops the loop.
        for (GameListBean.GameItemBean item : gameList) {
            int nameLength = item.getFull_name().length();
            String fullName = item.getFull_name();
            boolean wantedChars = hasNonChineseChar(fullName);
            // 对长度在4-6之间的名字进行换行处理
            if (wantedChars) {
                // For example, a name of length 4 such as "ABCD" becomes "AB\nCD", and a name of
                // length 6 such as "ABCDEF" becomes "ABC\nDEF". Any other length is left as it is.
                switch (nameLength) {
                    case 4:
                        // 长度为4的名字，前2个字符一行，后2个字符一行
                        item.setFull_name(fullName.substring(0, 2) + "\n" + fullName.substring(2, nameLength));
                        break;
                    case 5:
                    case 6:
                        // 长度为5或6的名字，前3个字符一行，后面字符一行
                        item.setFull_name(fullName.substring(0, 3) + "\n" + fullName.substring(3, nameLength));
                        break;
                }
            }
        }
    }

    private boolean hasNonChineseChar(String word) {
        boolean flag = false;

        int length = word.length();
        // 转换正则表达式为 Pattern
        Pattern plc = Pattern.compile("[u4e00-u9fa5]");
        plc.matcher(word);
        // Tests one character at a time against the pattern and returns true as soon as one
        // character does not match. An empty string, or one in which every character matches,
        // returns false.
        for (int i = 0; i < length; i++) {
            try {

                String n = word.substring(i, i + 1);

                Matcher plcMatcher = plc.matcher(n);
                boolean found = plcMatcher.find();
                if (!found) {
                    flag = true;
                    break;
                }

            } catch (Exception exe) {
                Log.e("wtu","解析正规异常==="+exe.toString());
                break;
            }
        }
        return flag;
    }
}
