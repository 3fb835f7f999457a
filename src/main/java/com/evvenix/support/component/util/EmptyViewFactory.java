/*
 * Builds an empty-list placeholder in code: a vertical LinearLayout that fills its parent and
 * centres an optional image above a 14sp text. The two shorter overloads pass 0 for the missing
 * icon and colour, and 0 means "none" for the icon and "default grey" for the colour.
 */
package com.evvenix.support.component.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表没有内容时显示的空白页：居中的一张图片和一行说明文字。
 */
public class EmptyViewFactory {

    /**
     * The grey text colour used when the caller passes 0.
     */
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#999999");

    public static LinearLayout createEmptyView(Context context, int iconRes, String text) {
        return createEmptyView(context, iconRes, text, 0);
    }

    /**
     * 只有文字、没有图片的空视图
     */
    public static LinearLayout createEmptyView(Context context, String text) {
        return createEmptyView(context, 0, text, 0);
    }

    /**
     * @param iconRes   图片资源，0 表示不显示图片
     * @param textColor 文字颜色，0 表示默认的灰色
     */
    public static LinearLayout createEmptyView(Context context, int iconRes, String text, int textColor) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // MATCH_PARENT on both sides plus centred gravity puts the content in the middle of the
        // parent.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // An iconRes of 0 leaves the image view out entirely rather than adding an empty one.
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            layout.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Because 0 selects the grey, a fully transparent colour can't be passed.
        textView.setTextColor(textColor == 0 ? DEFAULT_TEXT_COLOR : textColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 12dp top margin is applied even when no icon is shown.
        params.topMargin = DensityUtils.dip2px(context, 12);
        layout.addView(textView, params);
        return layout;
    }
}
