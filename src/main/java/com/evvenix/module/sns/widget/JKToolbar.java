/*
 * A support Toolbar with no added behaviour; each constructor only passes its arguments to
 * Toolbar.
 */
package com.evvenix.module.sns.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * The video screens' title bar (VideoBaseActivity.toolbar): a plain support Toolbar.
 */
public class JKToolbar extends Toolbar {

    public JKToolbar(Context context) {
        super(context);
    }

    /**
     * This two-argument form is the one that layout inflation calls.
     */
    public JKToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JKToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
