/*
 * Shows an AlertDialog with an optional title, message, positive and negative button, all read
 * from fragment arguments that DialogBuilder fills. Each click builds a Params holding the
 * caller's params plus the dialog's title and message. It hands that Params, with the request
 * code, to the receiver found at click time. build() and show() are separate so a caller can
 * attach a DialogCallback to the instance before it is shown under the builder's tag.
 */
package com.evvenix.support.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.evvenix.bean.Params;

/**
 * 通用提示对话框：标题、内容、确定和取消按钮。
 * <p>
 * Built with {@link #createBuilder(Context, FragmentManager)}. A button click dismisses the dialog
 * and reports to the {@link DialogCallback} set with {@link #setDialogCallback}, else to the target
 * fragment, else to the host activity, when it implements {@link DialogButtonListener}. An empty
 * title hides the title; an empty button text hides that button.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Default fragment tag; setTag can give each dialog its own.
     */
    public static final String TAG = "simple_dialog";

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_BUTTON = "positive_button";
    private static final String ARG_NEGATIVE_BUTTON = "negative_button";
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_PARAMS = "params";

    /**
     * Held only on the instance, not in the arguments, so a fragment re-created by the system
     * starts without it and falls back to the target fragment or activity.
     */
    private DialogCallback mDialogCallback;

    public static DialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new DialogBuilder(context, fragmentManager);
    }

    /**
     * 按钮点击的回调对象，优先于目标 Fragment 和宿主 Activity
     */
    public void setDialogCallback(DialogCallback callback) {
        mDialogCallback = callback;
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
        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        CharSequence positive = args.getCharSequence(ARG_POSITIVE_BUTTON);
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resolved at click time, so a callback set after onCreateDialog, or a new
                    // activity after re-creation, is found.
                    DialogButtonListener listener = getButtonListener();
                    if (listener != null) {
                        // buildParams runs on every click, so each receiver gets the title and
                        // message currently in the arguments.
                        listener.onPositiveButtonClicked(getRequestCode(), buildParams());
                    }
                }
            });
        }
        CharSequence negative = args.getCharSequence(ARG_NEGATIVE_BUTTON);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogButtonListener listener = getButtonListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getRequestCode(), buildParams());
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * The dialog's title and message, for receivers that handle several dialogs in one place.
     */
    private Params buildParams() {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Uses the caller's Params when setParams stored one, else a fresh one. A null stored by
        // build() fails instanceof and gives a new Params.
        Params params = args.getSerializable(ARG_PARAMS) instanceof Params ? (Params) args.getSerializable(ARG_PARAMS) : new Params();
        CharSequence title = args.getCharSequence(ARG_TITLE);
        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        // Title and message are put under the keys title and message; a missing one is put as
        // null.
        params.put(ARG_TITLE, title == null ? null : title.toString());
        params.put(ARG_MESSAGE, message == null ? null : message.toString());
        return params;
    }

    private DialogButtonListener getButtonListener() {
        // Order of precedence: the directly set callback, then the target fragment, then the host
        // activity; null means no one is told.
        if (mDialogCallback != null) {
            return mDialogCallback;
        }
        Fragment target = getTargetFragment();
        if (target instanceof DialogButtonListener) {
            return (DialogButtonListener) target;
        }
        // A host that implements only DialogButtonListener is enough here, whereas
        // InputDialogFragment needs a full DialogCallback.
        if (getActivity() instanceof DialogButtonListener) {
            return (DialogButtonListener) getActivity();
        }
        return null;
    }

    /**
     * 对话框构建器
     */
    public static class DialogBuilder {

        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private int mRequestCode;
        private Params mParams;
        /**
         * Stays the default tag unless setTag gives a non-empty one.
         */
        private String mTag = TAG;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean mCancelable = true;

        DialogBuilder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public DialogBuilder setTitle(int titleResId) {
            // String resources are resolved now with the builder's context, so only text goes into
            // the arguments.
            mTitle = mContext.getString(titleResId);
            return this;
        }

        public DialogBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public DialogBuilder setMessage(int messageResId) {
            mMessage = mContext.getString(messageResId);
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public DialogBuilder setPositiveButtonText(int textResId) {
            mPositiveButtonText = mContext.getString(textResId);
            return this;
        }

        public DialogBuilder setPositiveButtonText(CharSequence text) {
            mPositiveButtonText = text;
            return this;
        }

        public DialogBuilder setNegativeButtonText(int textResId) {
            mNegativeButtonText = mContext.getString(textResId);
            return this;
        }

        public DialogBuilder setNegativeButtonText(CharSequence text) {
            mNegativeButtonText = text;
            return this;
        }

        /**
         * 回调中带回的请求码
         */
        public DialogBuilder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        /**
         * 回调中带回的值（例如对话框针对的列表位置）
         */
        public DialogBuilder setParams(Params params) {
            mParams = params;
            return this;
        }

        /**
         * 对话框 Fragment 的 tag；为空时用默认的 TAG
         */
        /**
         * Whether back or a touch outside closes the dialog (default yes).
         */
        public DialogBuilder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public DialogBuilder setTag(String tag) {
            // A null or empty tag falls back to TAG.
            mTag = android.text.TextUtils.isEmpty(tag) ? TAG : tag;
            return this;
        }

        /**
         * Builds without showing. Texts, the request code and params go into the arguments so they
         * survive re-creation, and cancelability is set on the fragment itself.
         */
        public SimpleDialogFragment build() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, mTitle);
            args.putCharSequence(ARG_MESSAGE, mMessage);
            args.putCharSequence(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            args.putInt(ARG_REQUEST_CODE, mRequestCode);
            // Params goes in as a Serializable; null is stored when setParams was never called.
            args.putSerializable(ARG_PARAMS, mParams);
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            // Set on the fragment, which applies it to the dialog it creates.
            fragment.setCancelable(mCancelable);
            return fragment;
        }

        /**
         * 构建并显示
         */
        public SimpleDialogFragment show() {
            SimpleDialogFragment fragment = build();
            // Shown under the builder's tag, which is the default TAG unless setTag changed it.
            show(fragment);
            return fragment;
        }

        /**
         * 显示一个已构建（可能已设置回调）的对话框
         */
        public void show(SimpleDialogFragment fragment) {
            // Adds the fragment through the builder's FragmentManager; a DialogCallback set on it
            // between build() and this call is used for its clicks.
            fragment.show(mFragmentManager, mTag);
        }
    }
}
