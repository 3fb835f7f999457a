/*
 * Shows a user's avatar and nickname in a title-less dialog that cannot be cancelled, with login
 * and cancel buttons whose listeners come from the caller. showUserInfo inflates a fresh layout on
 * each call, binds the data and listeners, sets it as the content and shows the dialog; a null
 * bean does nothing.
 */
package com.evvenix.module.user.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.bean.UserBean;
import com.evvenix.module.user.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人信息Dialog
 */
public class UserInfoDialog extends Dialog {


    public UserInfoDialog(Context context) {
        super(context);
        // Back key and outside touches won't close the dialog, so closing it is left to the
        // caller, for example inside the supplied listeners.
        setCancelable(false);
        // Window features must be requested before content is set, which is why this sits in the
        // constructor and not in showUserInfo.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showUserInfo(UserBean userBean, View.OnClickListener loginListener, View.OnClickListener cancelListener) {
        if (userBean == null) {
            return;
        }
        View root = getLayoutInflater().inflate(R.layout.dialog_user, null);
        ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
        TextView username = (TextView) root.findViewById(R.id.username);
        TextView cancelBtn = (TextView) root.findViewById(R.id.cancel);
        TextView loginBtn = (TextView) root.findViewById(R.id.login);

        // Expects getData() to be non-null; the avatar loads through Universal Image Loader with
        // the AVATAR_OPTIONS_ALT display options.
        ImageLoader.getInstance().displayImage(userBean.getData().getAvatar_small(), avatar, AppConfig.AVATAR_OPTIONS_ALT);
        username.setText(userBean.getData().getNickname());
        cancelBtn.setOnClickListener(cancelListener);
        loginBtn.setOnClickListener(loginListener);
        this.setContentView(root);
        show();
    }
}
