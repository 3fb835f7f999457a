/*
 * Limits an EditText to a maximum number of characters through a TextWatcher. After each change,
 * afterTextChanged first strips any U+FFFC object replacement characters. Only when none are
 * present does it trim text over maxLength, restore the cursor and show a toast. Both paths call
 * setText on the same EditText, which fires the watcher again, so an over-long text with U+FFFC is
 * cleaned on one pass and trimmed on the next.
 */
package com.evvenix.module.sns.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evvenix.support.component.util.ToastUtil;

/**
 * EditText输入字数限制辅助类
 * 
 */
public class TextLengthLimiter {

    /**
     * 创建字数限制监听器TextWatcher
     * 
     * @param maxLength 最大字符个数
     * @param editText Edittext
     * @return LengthLimitWatcher
     */
    public static TextWatcher createLengthLimitWatcher(int maxLength, EditText editText) {
        return new LengthLimitWatcher(maxLength, editText);
    }

    /**
     * 字数限制监听器
     */
    public static class LengthLimitWatcher implements TextWatcher {

        private int maxLength = 0;
        /**
         * This EditText is read and rewritten on every change, so it should be the one the watcher
         * is attached to.
         */
        private EditText editText = null;

        /**
         * 创建LengthLimitWatcher
         * @param maxLength 最大字符个数
         * @param editText Edittext
         */
        public LengthLimitWatcher(int maxLength, EditText editText) {
            this.maxLength = maxLength;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable edit) {
            // A null EditText or a limit below 1 turns the watcher off.
            if (editText == null || maxLength < 1) {
                return;
            }
            // The cursor is read before setText, which moves it, then clamped to the new length so
            // setSelection stays in range. Example: with a limit of 10 and 12 characters typed,
            // the cursor moves from 12 to 10.
            int selectionEnd = editText.getSelectionEnd();
            String text = edit.toString();
            String REPLACEMENT_CHAR = "\uFFFC";
            if (text.contains(REPLACEMENT_CHAR)) {
                text = text.replace(REPLACEMENT_CHAR, "");
                editText.setText(text);
                int choose = Math.min(selectionEnd, text.length());
                editText.setSelection(choose);
            } else {
                // Length counts Java chars, which are UTF-16 units.
                if (maxLength < text.length()) {
                    text = text.substring(0, maxLength);
                    editText.setText(text);
                    int choose = Math.min(selectionEnd, maxLength);
                    editText.setSelection(choose);
                    showLimitToast();
                }
            }
        }

        private void showLimitToast() {
            try {
                // Errors while showing the toast are caught and printed, so the trimming already
                // done stands.
                ToastUtil.showToast(editText.getContext(), "超过" + maxLength + "个字了呢！");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
