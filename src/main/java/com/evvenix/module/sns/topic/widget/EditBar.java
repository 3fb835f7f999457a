/*
 * Composite input bar for comments. init inflates widget_editbar into this RelativeLayout and
 * caches the edit text, the emoticon, more and send buttons, and a closed icon; callers reach
 * these through the getters to attach their own listeners. setEditEnable switches the whole bar
 * between an open and a closed state, changing visibility, backgrounds, hint and the themed
 * background colour together. setEnableMore only stores a flag for that call, while setEditHint
 * both stores the hint for later and applies it to the text field at once.
 */
package com.evvenix.module.sns.topic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;

/**
 * 描述：输入框上的图片、emoji、发送按键控件
 */
public class EditBar extends RelativeLayout {
    private EditText mEditText;
    private Button mFaceBtn;
    private Button mMoreBtn;
    private Button mSendBtn;
    private TextView mClosedIcon;
    /**
     * Read only by setEditEnable(true). Changing it does not show or hide the more button until
     * that call, and the disabled branch hides the button whatever the flag holds.
     */
    private boolean mIsEnableMore = true;
    /**
     * The hint restored on enabling, needed because disabling clears the EditText hint. init loads
     * comments_hint here without applying it to the view.
     */
    private String mEditHint;

    public EditBar(Context context) {
        super(context);
        init();
    }

    public EditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setEnableMore(boolean enableMore) {
        mIsEnableMore = enableMore;
    }

    private void init() {
        mEditHint = getContext().getString(R.string.comments_hint);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_editbar, this);
        mEditText = (EditText) findViewById(R.id.comment_edittext);
        mFaceBtn = (Button) findViewById(R.id.menu_emoticon);
        mMoreBtn = (Button) findViewById(R.id.menu_more);
        mSendBtn = (Button) findViewById(R.id.comments_send);
        mClosedIcon = (TextView) findViewById(R.id.closed_icon);
    }

    public Button getMoreBtn() {
        return mMoreBtn;
    }

    public Button getFaceBtn() {
        return mFaceBtn;
    }

    public Button getSendBtn() {
        return mSendBtn;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setEditHint(int resId) {
        mEditHint = getContext().getString(resId);
        mEditText.setHint(mEditHint);
    }

    public void setEditEnable(boolean enable) {
        mEditText.setEnabled(enable);
        mSendBtn.setEnabled(enable);
        // Theme attributes b_2 (open) or b_5 (closed) give the bar background, with the same-named
        // colour resources as fallbacks. The array is recycled after either branch.
        final TypedArray attrStyle = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        if (enable) {
            if (mIsEnableMore) {
                mMoreBtn.setVisibility(VISIBLE);
            }
            mFaceBtn.setVisibility(VISIBLE);
            mClosedIcon.setVisibility(GONE);
            mEditText.setHint(mEditHint);
            mEditText.setBackgroundResource(R.drawable.edittext_bg);
            mSendBtn.setBackgroundResource(R.drawable.global_comments_send_selector);
            int bgColor = attrStyle.getColor(R.styleable.EvvenixTheme_b_2, getResources().getColor(R.color.b_2));
            setBackgroundColor(bgColor);
        } else {
            mMoreBtn.setVisibility(GONE);
            mFaceBtn.setVisibility(GONE);
            mClosedIcon.setVisibility(VISIBLE);
            mEditText.setHint("");
            mEditText.setBackgroundResource(R.drawable.edittext_bg_d);
            mSendBtn.setBackgroundResource(R.drawable.global_comments_send_p);
            int bgColor = attrStyle.getColor(R.styleable.EvvenixTheme_b_5, getResources().getColor(R.color.b_5));
            setBackgroundColor(bgColor);
        }
        attrStyle.recycle();
    }
}
