/*
 * Shows an AlertDialog containing one single-line EditText built in code. Its settings (title,
 * initial text, button labels, input type, length limit, request code) travel in the fragment
 * arguments, so a re-created dialog is rebuilt the same way. InputDialogBuilder fills those
 * arguments and shows the fragment, and onCreateDialog reads them back. Each button looks up its
 * receiver at click time and passes the trimmed text from getInput along with the request code.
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 输入对话框：标题、一个输入框、确定和取消按钮。
 * <p>
 * Built with {@link #createBuilder(Context, FragmentManager)}. The buttons report the text in the
 * box to the target fragment, else to the host activity, when it implements
 * {@link DialogCallback}: onInputConfirmed for the positive button, onInputCancelled for the
 * negative one.
 */
public class InputDialogFragment extends DialogFragment {

    /**
     * Every dialog shown by the builder uses this same tag.
     */
    public static final String TAG = "input_dialog";

    /**
     * 输入类型：普通单行文字（游戏绑定等字段使用）
     */
    public static final int INPUT_TYPE_TEXT = 4;

    private static final String ARG_TITLE = "title";
    private static final String ARG_INPUT_TEXT = "input_text";
    private static final String ARG_POSITIVE_BUTTON = "positive_button";
    private static final String ARG_NEGATIVE_BUTTON = "negative_button";
    private static final String ARG_INPUT_TYPE = "input_type";
    private static final String ARG_MAX_LENGTH = "max_length";
    private static final String ARG_REQUEST_CODE = "request_code";

    private EditText mInputView;

    public static InputDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new InputDialogBuilder(context, fragmentManager);
    }

    /**
     * Returns 0 when the fragment has no arguments, the same as a request code that was never set.
     */
    public int getRequestCode() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_REQUEST_CODE) : 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Context context = getActivity();
        mInputView = new EditText(context);
        // A fixed id lets the view hierarchy save and restore the typed text when the dialog is
        // re-created.
        mInputView.setId(android.R.id.edit);
        mInputView.setSingleLine(true);
        int inputType = args.getInt(ARG_INPUT_TYPE, INPUT_TYPE_TEXT);
        // INPUT_TYPE_TEXT is this dialog's plain-text kind; any other value is an InputType value.
        mInputView.setInputType(inputType == INPUT_TYPE_TEXT ? InputType.TYPE_CLASS_TEXT : inputType);
        // Zero or a negative value adds no filter, so the length is unlimited.
        int maxLength = args.getInt(ARG_MAX_LENGTH, 0);
        if (maxLength > 0) {
            mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Done only on first creation, so on re-creation the restored text is not overwritten by
        // the initial text.
        if (savedInstanceState == null) {
            CharSequence text = args.getCharSequence(ARG_INPUT_TEXT);
            if (text != null) {
                mInputView.setText(text);
                // Places the cursor after the initial text so typing continues it.
                mInputView.setSelection(mInputView.getText().length());
            }
        }
        FrameLayout container = new FrameLayout(context);
        // Gives 20dp left and right and half of that on top, truncated to whole pixels; for
        // example 60 and 30 px at density 3.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(mInputView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(container);
        CharSequence positive = args.getCharSequence(ARG_POSITIVE_BUTTON);
        // An empty or missing label leaves this button out, and with it this callback.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Looked up at click time rather than at build time, so after re-creation the
                    // current target fragment or activity receives the result.
                    DialogCallback callback = getCallback();
                    if (callback != null) {
                        // The dialog closes after this listener returns.
                        callback.onInputConfirmed(getRequestCode(), getInput());
                    }
                }
            });
        }
        CharSequence negative = args.getCharSequence(ARG_NEGATIVE_BUTTON);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogCallback callback = getCallback();
                    if (callback != null) {
                        callback.onInputCancelled(getRequestCode(), getInput());
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * 输入框中的文字（去掉首尾空白）
     */
    public String getInput() {
        // Returns an empty string before onCreateDialog has run. Surrounding spaces are trimmed,
        // so input of only spaces also yields an empty string.
        return mInputView == null ? "" : mInputView.getText().toString().trim();
    }

    /**
     * There is no directly set callback here: the target fragment wins over the activity, and null
     * means the click is reported to no one.
     */
    private DialogCallback getCallback() {
        Fragment target = getTargetFragment();
        if (target instanceof DialogCallback) {
            return (DialogCallback) target;
        }
        if (getActivity() instanceof DialogCallback) {
            return (DialogCallback) getActivity();
        }
        return null;
    }

    /**
     * 输入对话框构建器
     */
    public static class InputDialogBuilder {

        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private CharSequence mTitle;
        private CharSequence mInputText;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        /**
         * This default makes the box plain single-line text unless setInputType is called.
         */
        private int mInputType = INPUT_TYPE_TEXT;
        private int mMaxLength;
        private int mRequestCode;

        InputDialogBuilder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public InputDialogBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * 输入框的初始文字
         */
        public InputDialogBuilder setInputText(CharSequence text) {
            mInputText = text;
            return this;
        }

        public InputDialogBuilder setPositiveButtonText(int textResId) {
            // Resolved now with the builder's context, so only the string travels in the
            // arguments.
            mPositiveButtonText = mContext.getString(textResId);
            return this;
        }

        public InputDialogBuilder setNegativeButtonText(int textResId) {
            mNegativeButtonText = mContext.getString(textResId);
            return this;
        }

        /**
         * {@link #INPUT_TYPE_TEXT} 或 android.text.InputType 的取值
         */
        public InputDialogBuilder setInputType(int inputType) {
            mInputType = inputType;
            return this;
        }

        /**
         * 最多可输入的字数，0 表示不限
         */
        public InputDialogBuilder setMaxLength(int maxLength) {
            mMaxLength = maxLength;
            return this;
        }

        public InputDialogBuilder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        /**
         * Every setting goes into the arguments Bundle, which the fragment keeps across
         * re-creation; nothing is set on the instance directly.
         */
        public InputDialogFragment show() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, mTitle);
            args.putCharSequence(ARG_INPUT_TEXT, mInputText);
            args.putCharSequence(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            args.putInt(ARG_INPUT_TYPE, mInputType);
            args.putInt(ARG_MAX_LENGTH, mMaxLength);
            args.putInt(ARG_REQUEST_CODE, mRequestCode);
            InputDialogFragment fragment = new InputDialogFragment();
            fragment.setArguments(args);
            fragment.show(mFragmentManager, TAG);
            return fragment;
        }
    }
}
