/*
 * Runs the register screen against a backend server shared by both tests. An unknown phone goes on
 * to the profile form and is logged in by it, a known phone logs in through a dialog, and bad
 * input is refused before anything is registered. The open and enterCode helpers build a screen
 * and fetch a real code for it. The first test calls them twice in a row, so enterCode clears
 * toasts to keep one call's success toast from ending the next call's wait.
 */
package com.evvenix.module.user.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evvenix.base.AppContext;
import com.evvenix.module.user.R;
import com.evvenix.module.user.account.widget.UserInfoDialog;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U3: a new phone registers with an SMS code and fills in its profile, which logs it in; a
 * registered phone logs in with an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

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
    public void newPhoneRegistersAndRegisteredPhoneLogsInWithAnSmsCode() throws Exception {
        final RegisterActivity register = open();
        // 13900000009 has no account, so the next step must start the profile form.
        enterCode(register, "13900000009");
        register.findViewById(R.id.nextStep).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued for getNextStartedActivityForResult below.
                return shadowOf(register).peekNextStartedActivity() != null;
            }
        });
        Intent toFill = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(FillInfoActivity.class.getName(), toFill.getComponent().getClassName());
        final FillInfoActivity fill = Robolectric.buildActivity(FillInfoActivity.class, toFill).setup().get();
        ((EditText) fill.findViewById(R.id.fill_nickname)).setText("新手小张");
        ((EditText) fill.findViewById(R.id.fill_password)).setText("zhang666");
        fill.findViewById(R.id.fill_submit).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fill.isFinishing();
            }
        });
        // Submitting the profile is what logs the new phone in, and the nickname typed is the one
        // stored.
        assertTrue(AppContext.getInstance().getUserManager().isLoggedIn());
        assertEquals("新手小张", AppContext.getInstance().getUserManager().getMasterUser().getNickname());
        // receiveResult hands the profile screen's result back under its request intent. The
        // register screen finishes inside this call, as the next line checks without waiting.
        shadowOf(register).receiveResult(toFill, Activity.RESULT_OK, shadowOf(fill).getResultIntent());
        assertTrue(register.isFinishing());
        // Cleared so that the second flow starts logged out.
        AppContext.getInstance().getUserManager().clearUser();

        final RegisterActivity codeLogin = open();
        // 13800000001 is account 10001, so this time a dialog appears instead of the profile form.
        enterCode(codeLogin, "13800000001");
        codeLogin.findViewById(R.id.nextStep).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UserInfoDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        // No wait is needed here because the dialog's login button finishes the screen at once.
        assertTrue(codeLogin.isFinishing());
        assertEquals("10001", AppContext.getInstance().getUserManager().getUserId());
    }

    /**
     * The register form's checks: a malformed phone gets no code, a wrong code is refused with
     * the server's message, and the profile step refuses a short password; nothing is registered.
     */
    @Test
    public void badPhoneWrongCodeAndShortPasswordRegisterNothing() throws Exception {
        // Counts are read first because the server lives across both tests of the class, so only a
        // change from these values is checked.
        int codes = backend.hits("user.getregistcode");
        int registered = backend.hits("user.regist");
        RegisterActivity register = open();
        EditText phone = (EditText) register.findViewById(R.id.phone_num);
        // Seven digits, too few for a phone number.
        phone.setText("1380000");
        register.findViewById(R.id.send_msg).performClick();
        assertEquals(register.getString(R.string.phone_error), String.valueOf(phone.getError()));
        // Time is allowed to pass before the count check, so a request the click did send would
        // show up in the count.
        Backend.pass(200);
        assertEquals(codes, backend.hits("user.getregistcode"));

        enterCode(register, "13900000077");
        ((EditText) register.findViewById(R.id.vertifi_code)).setText("wrong");
        register.findViewById(R.id.nextStep).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // null means no next screen was started after the refusal.
        assertEquals(null, shadowOf(register).getNextStartedActivity());

        // The profile form is built directly with the extras the register screen would pass and a
        // valid code, so only its own password check is under test.
        Intent fillIntent = new Intent(register, FillInfoActivity.class).putExtra("mode", 0)
                .putExtra("phone", "13900000077").putExtra("code", backend.smsCode("13900000077"));
        FillInfoActivity fill = Robolectric.buildActivity(FillInfoActivity.class, fillIntent).setup().get();
        ((EditText) fill.findViewById(R.id.fill_nickname)).setText("短密码");
        EditText password = (EditText) fill.findViewById(R.id.fill_password);
        // Five characters, short enough for the form to refuse.
        password.setText("12345");
        fill.findViewById(R.id.fill_submit).performClick();
        assertEquals(fill.getString(R.string.fill_info_password_short), String.valueOf(password.getError()));
        Backend.pass(200);
        // The unchanged count shows the short password never reached the server.
        assertEquals(registered, backend.hits("user.regist"));
    }

    /** The register screen as the login screen's menu opens it. */
    private static RegisterActivity open() {
        // An empty intent is given the class explicitly, with the application as context.
        Intent intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        return controller.get();
    }

    /** Asks for a code for phone and types in the one the stand-in sent once the reply is in. */
    private static void enterCode(RegisterActivity screen, String phone) throws Exception {
        // Clears earlier toasts so that the success toast from a previous call cannot end this
        // call's wait early.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.phone_num)).setText(phone);
        screen.findViewById(R.id.send_msg).performClick();
        final String sent = screen.getString(R.string.get_code_success);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) screen.findViewById(R.id.vertifi_code)).setText(backend.smsCode(phone));
    }
}
