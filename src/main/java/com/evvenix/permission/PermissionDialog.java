package com.evvenix.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * 权限说明对话框: a message with a positive and a negative button, shown on an AlertDialog.
 * PermissionHelper shows it before a permission request (the positive listener resumes the
 * Rationale) and for the WRITE_SETTINGS entry. A button whose listener is set only runs that
 * listener, so the listener dismisses the dialog itself; a button without a listener just
 * dismisses.
 */
public class PermissionDialog extends DialogFragment {

    private static final String TAG = "PermissionDialog";

    private String message;

    private String positiveText;

    private String negativeText;

    private View.OnClickListener positiveListener;

    private View.OnClickListener negativeListener;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /**
     * Adds the dialog to the activity's fragments. The commit allows state loss, because the
     * request callbacks can arrive after the activity has saved its state.
     */
    public void show(FragmentActivity activity) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(this, TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 重建后按钮回调已丢失, 对话框直接移除
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                bindButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveListener);
                bindButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeListener);
            }
        });
        return dialog;
    }

    private void bindButton(Button button, View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
