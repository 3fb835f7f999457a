/*
 * Provides the common base for the dialogs here. showDialog records the activity and shows the
 * fragment through its support fragment manager, onCreateDialog removes the title bar, and
 * onViewCreated clears the window background. Subclasses read the protected content field when
 * they fill their views, so setContent must be called before the view is created.
 */
package com.evvenix.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public abstract class AnzoUiBaseDialogFragment extends DialogFragment {

    protected String content;

    protected FragmentActivity activity;

    public void showDialog(FragmentActivity context) {
        // A null activity leaves the fragment unshown and activity unset.
        if (context != null) {
            this.activity = context;
            FragmentManager fm = context.getSupportFragmentManager();
            show(fm, "dialogFragment");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Color 0 is fully transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShowing2() {
        return getDialog() != null ? getDialog().isShowing() : false;
    }
}
