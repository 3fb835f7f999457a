/*
 * Logs in by building LoginActivity from an explicit intent, typing the account and password into
 * its inputs and clicking the login button. It then polls until the screen is finishing and the
 * user manager reports a logged-in user. Because both conditions must hold, callers such as the
 * personal-tab and web-page tests can rely on the session being in place once logIn returns.
 */
package com.evvenix.testing;

import android.content.Intent;
import android.widget.EditText;

import com.evvenix.base.AppContext;
import com.evvenix.module.user.R;
import com.evvenix.module.user.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Logs a test account in through the app's own login screen (phone or nickname, password). */
public class Accounts {

    public static void logIn(String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.accountInput)).setText(account);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() && AppContext.getInstance().getUserManager().isLoggedIn();
            }
        });
    }
}
