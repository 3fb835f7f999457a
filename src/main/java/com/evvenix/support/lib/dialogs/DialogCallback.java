package com.evvenix.support.lib.dialogs;

/**
 * 对话框的回调：按钮回调，以及输入对话框的输入结果。
 * <p>
 * A {@link SimpleDialogFragment} or {@link InputDialogFragment} reports to the callback set on it,
 * else to its target fragment, else to its host activity, when that one implements this. Screens
 * that show no input dialog need not implement the input methods.
 */
public interface DialogCallback extends DialogButtonListener {

    /**
     * 输入对话框点击确定
     *
     * @param input 输入框中的文字
     */
    default void onInputConfirmed(int requestCode, String input) {
    }

    /**
     * 输入对话框点击取消
     *
     * @param input 输入框中的文字
     */
    default void onInputCancelled(int requestCode, String input) {
    }

    /**
     * 输入对话框点击中间按钮
     *
     * @param input 输入框中的文字
     */
    default void onInputNeutral(int requestCode, String input) {
    }
}
