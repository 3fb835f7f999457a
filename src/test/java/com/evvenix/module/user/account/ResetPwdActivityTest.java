/*
 * Runs the password reset against a backend server shared by both tests. The flow goes from the
 * login screen to the code screen, then to the reset screen, and then back to the same login
 * screen to log in with the new password. Each screen is built from the intent the one before it
 * started. The second test builds the reset screen directly and checks that its field checks stop
 * the request.
 */
package com.evvenix.module.user.account;

import android.content.Intent;
import android.widget.EditText;

import com.evvenix.base.AppContext;
import com.evvenix.module.user.R;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U4: "forgot password" on the login screen: an SMS code for the phone, then a new password,
 * which the next login takes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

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
    public void forgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.login_find_password).performClick();
        // Built from the intent the login screen started on the find-password click.
        final GetVertifyCodeActivity verify = Robolectric.buildActivity(GetVertifyCodeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) verify.findViewById(R.id.phone_num)).setText("13800000002");
        verify.findViewById(R.id.send_msg).performClick();
        final String sent = verify.getString(R.string.get_code_success);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) verify.findViewById(R.id.vertifi_code)).setText(backend.smsCode("13800000002"));
        // The code typed is the one the server recorded for 13800000002.
        verify.findViewById(R.id.next).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued for getNextStartedActivityForResult below.
                return shadowOf(verify).peekNextStartedActivity() != null;
            }
        });
        Intent toReset = shadowOf(verify).getNextStartedActivityForResult().intent;
        assertEquals(ResetPwdActivity.class.getName(), toReset.getComponent().getClassName());
        final ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, toReset).setup().get();
        ((EditText) reset.findViewById(R.id.password_new)).setText("newpass99");
        ((EditText) reset.findViewById(R.id.password_new_again)).setText("newpass99");
        reset.findViewById(R.id.submitBtn).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.isFinishing();
            }
        });

        ((EditText) login.findViewById(R.id.accountInput)).setText("13800000002");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("newpass99");
        // The login screen from the start is reused; it was never finished while the reset screens
        // ran.
        login.findViewById(R.id.loginBtn).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // 13800000002 is account 10002, which now logs in with newpass99.
        assertEquals("10002", AppContext.getInstance().getUserManager().getUserId());
    }

    /** The new password must be 6 to 20 letters or digits, typed twice alike; else nothing is sent. */
    @Test
    public void shortOrMismatchedNewPasswordIsNotSent() {
        // Read first because the server is shared with the other test, so only a change in the
        // count matters.
        int resets = backend.hits("user.resetpswbycode");
        // Phone and code are given directly; the code is never checked because the field checks
        // stop the request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class)
                .putExtra("phone", "13800000003").putExtra("code", "0000");
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
        EditText password = (EditText) reset.findViewById(R.id.password_new);
        EditText again = (EditText) reset.findViewById(R.id.password_new_again);
        // ab1 is too short and ab2 differs from it, so one click must set both errors.
        password.setText("ab1");
        again.setText("ab2");
        reset.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入6~20位密码，数字或字母", String.valueOf(password.getError()));
        assertEquals("两次输入的密码不同", String.valueOf(again.getError()));
        // Time passes before the count check, so a request sent late would still be counted.
        Backend.pass(200);
        assertEquals(resets, backend.hits("user.resetpswbycode"));
    }
}
