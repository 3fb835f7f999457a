/*
 * Tests phone binding and a refused third-party binding on the account screen, with one backend
 * for the class. The first test logs in an account that has no phone and opens account settings
 * from the settings screen. It opens the code screen for a result, requests a code and reads the
 * code the backend issued for that number. It then submits the code and hands RESULT_OK back to
 * the account screen by hand. The second test calls the third-party login callback directly with
 * an account the backend has already bound to another user, and waits for the failure toast.
 */
package com.evvenix.module.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.module.user.R;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.module.user.account.GetVertifyCodeActivity;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.testing.Accounts;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U5: settings, account binding: a user without a phone binds one by SMS code; the row then
 * shows it masked.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

    /**
     * Started once for the class and stopped after it.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void userWithoutPhoneBindsOneBySmsCode() throws Exception {
        // This account logs in by a name rather than a phone number, so its phone row starts as
        // not bound.
        Accounts.logIn("微博小刘", "weibo555");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.account_setting).performClick();
        // The account screen is built from the intent that the settings row started.
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView phone = (TextView) account.findViewById(R.id.phone_tv);
        assertEquals(account.getString(R.string.not_bind_phone), phone.getText().toString());

        account.findViewById(R.id.personal_phone_setting).performClick();
        // The binding screen is started for a result, and its intent is reused below to deliver
        // RESULT_OK.
        Intent toBind = shadowOf(account).getNextStartedActivityForResult().intent;
        final GetVertifyCodeActivity bind = Robolectric.buildActivity(GetVertifyCodeActivity.class, toBind).setup().get();
        ((EditText) bind.findViewById(R.id.phone_num)).setText("13900000005");
        bind.findViewById(R.id.send_msg).performClick();
        // The expected toast text is read from resources so that the wait compares against the
        // same string the screen shows.
        final String sent = bind.getString(R.string.get_code_success);
        // Sending the code is asynchronous; the success toast shows that the backend has issued
        // it.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) bind.findViewById(R.id.vertifi_code)).setText(backend.smsCode("13900000005"));
        bind.findViewById(R.id.next).performClick();
        // The code screen finishes itself once the server accepts the code.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        // The result is passed with null data, which shows that RESULT_OK alone is enough for the
        // account screen to update.
        shadowOf(account).receiveResult(toBind, Activity.RESULT_OK, null);

        // The number shows with its middle four digits masked: 13900000005 becomes 139****0005.
        assertEquals("139****0005", phone.getText().toString());
        // Once a phone is bound, its row is disabled.
        assertFalse(account.findViewById(R.id.personal_phone_setting).isEnabled());
        // The master user record holds the full, unmasked number.
        assertEquals("13900000005", AppContext.getInstance().getUserManager().getMasterUser().getPhone());
    }

    /**
     * A third-party account that another user has bound is refused by the server: the screen says
     * the binding failed once the reply is in, not that it succeeded when the request left.
     */
    @Test
    public void bindingTheServerRefusesIsToldAsFailed() throws Exception {
        Accounts.logIn("微博小刘", "weibo555");
        // Built directly rather than from settings, since only the callback is under test.
        final UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        // The callback is called the way the share layer reports a completed login; the openid is
        // one the backend already binds to another user.
        account.onThirdLoginResult(ShareEnum.PlatformType.QQ, ShareEnum.ActionType.COMPLETE,
                new ThirdLoginModel("qq", "qq-openid-10002", "qq-token", "电竞小王", ""));
        // The test waits for the error toast that follows the server's refusal, rather than a
        // success message when the request is sent.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.getString(R.string.share_error_bind).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
