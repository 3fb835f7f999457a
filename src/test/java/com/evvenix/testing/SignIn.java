/*
 * Signs in through the real login screen: the activity is built through its start-up, the two
 * fields are filled, the button is clicked, and the main looper runs until the UserManager reports
 * a login.
 */
package com.evvenix.testing;

import android.widget.EditText;

import com.evvenix.base.AppContext;
import com.evvenix.module.user.R;
import com.evvenix.module.user.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Logs a test account in through the app's own login screen, as a user would. */
public final class SignIn {

    private SignIn() {
    }

    public static void as(String account, String password) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.accountInput)).setText(account);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppContext.getInstance().getUserManager().isLoggedIn();
            }
        });
        // Half a second more lets work posted after the login run before the screen is paused,
        // stopped and destroyed.
        Backend.pass(500);
        controller.pause().stop().destroy();
    }
}
