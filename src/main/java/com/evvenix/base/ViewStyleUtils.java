package com.evvenix.base;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Text style presets of titles and tabs.
 */
public class ViewStyleUtils {

    /**
     * Page title: 18sp bold.
     */
    public static final int STYLE_TITLE = 0;
    /**
     * Tab of a tab strip that is not selected: 15sp normal.
     */
    public static final int STYLE_TAB = 1;
    /**
     * Selected tab of a tab strip: 15sp bold.
     */
    public static final int STYLE_TAB_SELECTED = 2;
    /**
     * Tab of the bottom bar: bold while the view is selected (or checked), normal otherwise; the
     * size stays as laid out.
     */
    public static final int STYLE_BOTTOM_TAB = 3;

    public static void applyStyle(TextView view, int style) {
        if (view == null) {
            return;
        }
        switch (style) {
            case STYLE_TITLE:
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                view.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case STYLE_TAB:
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                view.setTypeface(Typeface.DEFAULT);
                break;
            case STYLE_TAB_SELECTED:
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                view.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case STYLE_BOTTOM_TAB:
                boolean on = view.isSelected() || (view instanceof Checkable && ((Checkable) view).isChecked());
                view.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                break;
            default:
                break;
        }
    }
}
