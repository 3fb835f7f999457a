package com.evvenix.testing;

import android.widget.EditText;

import com.evvenix.base.AppContext;
import com.evvenix.module.user.R;
import com.evvenix.module.user.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Logs a test account in through the app's own login screen. */
public class SignIn {

    public static void as(String account, String password) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.accountInput)).setText(account);
        ((EditText) login.get().findViewById(R.id.passwordInput)).setText(password);
        login.get().findViewById(R.id.loginBtn).performClick();
        Backend.await(() -> AppContext.getInstance().getUserManager().isLoggedIn() && login.get().isFinishing());
    }
}
