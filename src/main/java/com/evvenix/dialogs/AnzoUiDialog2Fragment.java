/*
 * Shows a message, a description line and two buttons. Callers set the content, description,
 * button texts and listeners before showDialog. onCreate builds one shared click listener, and
 * onViewCreated finds the four views, copies the stored texts in and attaches that listener to
 * both buttons; each click is then routed by view id. All four texts are copied only in
 * onViewCreated, so later setter calls do not update a dialog already shown.
 */
package com.evvenix.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.support.lib.dialogs.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 与{@link AnzoUiDialog1Fragment}不同的是该dialog除了content还多了一行描述字符串,其他的和AnzoUiDialog1Fragment完全一样
 */

public class AnzoUiDialog2Fragment extends AnzoUiBaseDialogFragment {

    private TextView contentView;

    private TextView descriptionView;

    /**
     * This stays null until setDescription is called. A null or empty value leaves the description
     * view with its layout text.
     */
    private String descriptionText;

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    private TextView leftButton;
    private TextView rightButton;
    private String leftText;
    private String rightText;

    /**
     * Built in onCreate so it already exists when onViewCreated attaches it to both buttons.
     */
    private View.OnClickListener clickListener;

    public void setLeftClickListener(View.OnClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightClickListener = listener;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getDescription() {
        return descriptionText;
    }

    public void setDescription(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createClickListener();
        // A dialog the framework recreates has lost the caller's listeners and texts, so it closes
        // instead of offering buttons that would do nothing.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.anzo_ui_dialog_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These ids must match the ones the click handler compares, or clicks fall through with no
        // effect.
        leftButton = (TextView) view.findViewById(R.id.dialog_button_left);
        rightButton = (TextView) view.findViewById(R.id.dialog_button_right);
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        descriptionView = (TextView) view.findViewById(R.id.dialog_description);
        updateTexts();
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * Each field is applied only when non-empty. For example, content "Delete?" with a null
     * description sets the content view and keeps the description's layout text.
     */
    private void updateTexts() {
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(descriptionText)) {
            descriptionView.setText(descriptionText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
    }

    private void createClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and exit calls bracket each click's handling for the tracing engine.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                int id = view.getId();
                // A set listener replaces the default close, so the dialog stays open unless that
                // listener dismisses it. A null listener makes the click just dismiss.
                if (id == R.id.dialog_button_left) {
                    if (leftClickListener != null) {
                        leftClickListener.onClick(view);
                    } else {
                        dismiss();
                    }
                } else if (id == R.id.dialog_button_right) {
                    if (rightClickListener != null) {
                        rightClickListener.onClick(view);
                    } else {
                        dismiss();
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }
}
