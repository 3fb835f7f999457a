/*
 * Sizes and fills a MsgView badge inside a RelativeLayout parent. showMsgCount picks a dot, a
 * fixed circle or a stretched pill from the count and sets the text to match. setSquareSize forces
 * equal width and height in pixels. Both cast the view's layout params to
 * RelativeLayout.LayoutParams, so the badge must sit directly in a RelativeLayout, and both return
 * early on a null view.
 */
package com.evvenix.base.view.tablayout.helper;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evvenix.base.view.tablayout.widget.MsgView;

public class MsgViewUtils {
    /**
     * MsgView显示数字
     */
    public static void showMsgCount(MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        DisplayMetrics displayMetrics = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        // A count of zero or less shows an empty 5dp dot with no stroke; e.g. at density 3 the dot
        // is 15 by 15 px.
        if (num <= 0) {  //圆点,设置默认宽高
            msgView.setStrokeWidth(0);
            msgView.setText("");
            lp.width = (int) (5 * displayMetrics.density);
            lp.height = (int) (5 * displayMetrics.density);
            msgView.setLayoutParams(lp);
        } else {
            lp.height = (int) (18 * displayMetrics.density);
            if (num > 0 && num < 10) {//圆
                lp.width = (int) (18 * displayMetrics.density);
                msgView.setText(num + "");
            } else if (num > 9 && num < 100) {//拉伸
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * displayMetrics.density), 0, (int) (6 * displayMetrics.density), 0);
                msgView.setText(num + "");
            } else {//99+
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * displayMetrics.density), 0, (int) (6 * displayMetrics.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(lp);
        }
    }

    /**
     * 设置控件正方形
     *
     * @param size    宽高尺寸
     */
    public static void setSquareSize(MsgView msgView, int size) {
        if (msgView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        lp.width = size;
        lp.height = size;
        msgView.setLayoutParams(lp);
    }
}
