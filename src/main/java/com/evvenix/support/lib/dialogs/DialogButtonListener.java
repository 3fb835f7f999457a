package com.evvenix.support.lib.dialogs;

import com.evvenix.bean.Params;

/**
 * 对话框按钮的回调。
 * <p>
 * The dialog passes the request code it was built with, so one screen can tell its dialogs
 * apart, and the dialog's values (title and message) as params.
 */
public interface DialogButtonListener {

    void onPositiveButtonClicked(int requestCode, Params params);

    void onNegativeButtonClicked(int requestCode, Params params);

    void onNeutralButtonClicked(int requestCode, Params params);
}
