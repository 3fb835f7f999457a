/*
 * Shows a message with a single button. Callers set the content, button text and an optional
 * button listener before showDialog. onCreate builds the click handler, and onViewCreated finds
 * the views, copies in the non-empty texts and attaches the handler. Texts are copied only then,
 * so later setter calls do not change a dialog already shown.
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

/** 只添加一个button
 */

public class AnzoUiDialog3Fragment extends AnzoUiBaseDialogFragment {
    private TextView contentView;

    private TextView button;
    private String buttonText;

    private View.OnClickListener clickListener;
    /**
     * This is null by default, in which case a press just dismisses. A set listener replaces that,
     * so the dialog stays open unless the listener calls dismiss.
     */
    private View.OnClickListener buttonClickListener;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public View.OnClickListener getButtonClickListener() {
        return buttonClickListener;
    }

    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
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
        return inflater.inflate(R.layout.anzo_ui_dialog_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        button = (TextView) view.findViewById(R.id.dialog_button);
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        updateTexts();
        button.setOnClickListener(clickListener);
    }

    /**
     * A null or empty buttonText keeps the layout's default label, while setButtonText("OK")
     * replaces it.
     */
    private void updateTexts() {
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
        }
    }

    private void createClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and exit calls bracket the click's handling for the tracing engine.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                int id = view.getId();
                // Only the single button id is handled; clicks on any other view carrying this
                // listener do nothing.
                if (id == R.id.dialog_button) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onClick(view);
                    } else {
                        dismiss();
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }
}
