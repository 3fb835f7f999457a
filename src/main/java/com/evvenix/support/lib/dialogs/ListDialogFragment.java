/*
 * Shows an AlertDialog with a tappable list of strings and an optional cancel button.
 * ListDialogBuilder stores the title, items, button label and request code in the arguments, and
 * hands the listener to the new instance before showing it. onCreateDialog rebuilds the list from
 * the arguments. Item taps, the cancel button and cancelling by back or outside touch all reach
 * that one listener together with the request code.
 */
package com.evvenix.support.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

/**
 * 列表选择对话框：标题、选项列表和取消按钮。
 * <p>
 * Built with {@link #createBuilder(Context, FragmentManager)}. Tapping an item dismisses the dialog
 * and reports the item's label and position to the {@link OnItemClickListener}; the cancel button,
 * the back key or a tap outside report onCancel. The listener is held by the dialog instance, so a
 * dialog re-created by the system after a configuration change reports to no one.
 */
public class ListDialogFragment extends DialogFragment {

    public static final String TAG = "list_dialog";

    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_NEGATIVE_BUTTON = "negative_button";
    private static final String ARG_REQUEST_CODE = "request_code";

    private OnItemClickListener mOnItemClickListener;

    public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ListDialogBuilder(context, fragmentManager);
    }

    /**
     * Returns 0 when there are no arguments.
     */
    public int getRequestCode() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_REQUEST_CODE) : 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A missing items array shows an empty list instead of failing.
        final String[] items = args.getStringArray(ARG_ITEMS) != null ? args.getStringArray(ARG_ITEMS) : new String[0];
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position is checked against the array so the label lookup stays in range.
                if (mOnItemClickListener != null && which >= 0 && which < items.length) {
                    // For items {Copy, Delete}, a tap on the second reports (Delete, 1,
                    // requestCode).
                    mOnItemClickListener.onItemClick(items[which], which, getRequestCode());
                }
            }
        });
        CharSequence negative = args.getCharSequence(ARG_NEGATIVE_BUTTON);
        if (!TextUtils.isEmpty(negative)) {
            // A button click dismisses rather than cancels the dialog, so the onCancel override
            // below does not also fire and the listener hears onCancel once.
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onCancel(getRequestCode());
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // super runs first so the fragment's own cancel handling finishes before the listener is
        // told.
        super.onCancel(dialog);
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onCancel(getRequestCode());
        }
    }

    /**
     * 列表对话框构建器
     */
    public static class ListDialogBuilder {

        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private CharSequence mTitle;
        private String[] mItems;
        private CharSequence mNegativeButtonText;
        private int mRequestCode;
        private OnItemClickListener mOnItemClickListener;

        ListDialogBuilder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public ListDialogBuilder setTitle(int titleResId) {
            // Resolved now with the builder's context; only the string goes into the arguments.
            mTitle = mContext.getString(titleResId);
            return this;
        }

        public ListDialogBuilder setItems(String[] items) {
            mItems = items;
            return this;
        }

        public ListDialogBuilder setNegativeButtonText(int textResId) {
            mNegativeButtonText = mContext.getString(textResId);
            return this;
        }

        public ListDialogBuilder setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
            return this;
        }

        /**
         * 构建并显示
         */
        public ListDialogFragment show() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, mTitle);
            // The items live in the arguments, so they survive re-creation of the dialog.
            args.putStringArray(ARG_ITEMS, mItems);
            args.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            args.putInt(ARG_REQUEST_CODE, mRequestCode);
            ListDialogFragment fragment = new ListDialogFragment();
            fragment.setArguments(args);
            // Set on the field directly rather than through the arguments, so it lives only as
            // long as this instance.
            fragment.mOnItemClickListener = mOnItemClickListener;
            fragment.show(mFragmentManager, TAG);
            return fragment;
        }
    }
}
