/*
 * Drives the login screen with Robolectric against a backend server started once for the class. It
 * covers three paths: a phone-and-password login reached from the main screen, third-party sign-in
 * that either goes through the register screen or logs in at once, and the form's refusals. Each
 * step clicks real views, hands a condition to Backend.await, and then asserts on the user
 * manager, shared preferences, the follow store or on-screen text. Activities are built one at a
 * time, so shadowOf passes intents and results between them by hand: a started intent is taken
 * from the caller to build the next screen, and a result is fed back with receiveResult.
 */
package com.evvenix.module.user.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.corelib.ui.MainActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U1: from the personal tab's login button, log in with phone and password; the session is
 * stored, the push alias bound, the server's follows synced and the personal tab shows the user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
    public void passwordLoginStoresSessionSyncsFollowsAndShowsTheUser() throws Exception {
        // setup() takes the main activity through create, start and resume, so its views exist
        // before the tab button is clicked.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // select2 leads to the screen that holds the loginBtn clicked below; the wait that follows
        // makes sure that screen shows its logged-out text before the click.
        main.findViewById(com.evvenix.corelib.R.id.select2).performClick();
        Backend.await(shows(main, "登录/注册"));
        main.findViewById(R.id.loginBtn).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be taken
        // only once.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // Building from the started intent gives the login screen the same extras the main screen
        // sent.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.accountInput)).setText("13800000001");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        // The screen finishing marks the end of the login round trip; the checks below only hold
        // after it.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });

        assertTrue(AppContext.getInstance().getUserManager().isLoggedIn());
        assertEquals("10001", AppContext.getInstance().getUserManager().getUserId());
        // The alias under the igexin_push preferences must equal the user id, 10001 here.
        assertEquals("10001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("igexin_push", Context.MODE_PRIVATE).getString("alias", null));
        // The ids are gathered into a list so that, if one is missing, the assertion's message
        // prints what was stored.
        List<String> followed = new ArrayList<>();
        for (AttentionDataBean follow : AttentionDao2.getAllAttentions()) {
            followed.add(follow.getUser_id());
        }
        // containsAll lets the store hold more follows than these three ids.
        assertTrue(followed.toString(), followed.containsAll(java.util.Arrays.asList("2001", "3001", "4001")));
        // The same main instance is checked, so its screen must refresh after the login, here to
        // show the nickname 电竞小王.
        Backend.await(shows(main, "电竞小王"));
    }

    /**
     * Job U2: a WeChat account new to the server binds the phone of an existing account by SMS
     * code and logs in as it; a QQ account bound already logs in at once.
     */
    @Test
    public void thirdPartySignInBindsAPhoneWhenNewAndLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the flow starts, so it does not depend on a
        // runtime grant.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both client packages are installed in the shadow package manager, so the screen finds
        // them present.
        for (String client : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = client;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The Wechat id is new to the server, while the QQ id belongs to account 10002, as the
        // last check shows. commit() writes synchronously, so the values are in place before the
        // activity is built.
        app.getSharedPreferences("sharesdk_accounts", Context.MODE_PRIVATE).edit()
                .putString("Wechat.userId", "wx-openid-new").putString("Wechat.token", "wx-token")
                .putString("Wechat.userName", "微信玩家").putString("QQ.userId", "qq-openid-10002")
                .putString("QQ.token", "qq-token").commit();

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.login_wechat).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are needed: exactly one existence check must have reached the server,
                // and the screen must have started the next activity. peek leaves that intent
                // queued for the line below.
                return backend.hits("user.existthirdpartinfo4login") == 1 && shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        // The intent is kept because receiveResult must later be given this same request.
        final Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup();
        ((EditText) register.get().findViewById(R.id.phone_num)).setText("13800000003");
        register.get().findViewById(R.id.send_msg).performClick();
        // Read from resources, this is the same string the register screen shows once a code is
        // sent.
        final String sent = login.getString(R.string.get_code_success);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) register.get().findViewById(R.id.vertifi_code)).setText(backend.smsCode("13800000003"));
        register.get().findViewById(R.id.nextStep).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 13800000003 already has an account, so a UserInfoDialog shows it instead of a
                // profile form. Both its type and its showing state are checked because an older
                // dialog could still be the latest one.
                return ShadowDialog.getLatestDialog() instanceof UserInfoDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(Backend.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("CS小白"));
        ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
        final RegisterActivity registerScreen = register.get();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return registerScreen.isFinishing();
            }
        });
        // The register screen itself logs in as the phone's account, 10003, before any result
        // returns.
        assertEquals("10003", AppContext.getInstance().getUserManager().getUserId());
        // Activities built separately do not pass results on their own, so the register screen's
        // result is fed to the login screen by hand.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(registerScreen).getResultIntent());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });

        // A fresh login screen is built because the first one is finishing.
        final LoginActivity qqLogin = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        qqLogin.findViewById(R.id.login_qq).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qqLogin.isFinishing();
            }
        });
        // A bound id logs in without the register screen, so only the finish and the user id are
        // checked here.
        assertEquals("10002", AppContext.getInstance().getUserManager().getUserId());
        assertTrue(AppContext.getInstance().getUserManager().isLoggedIn());
    }

    /**
     * The login form's checks: an empty field is marked and nothing is sent; a wrong password or
     * an unknown account is refused, the wait ends and the screen stays, logged out.
     */
    @Test
    public void emptyFieldsAreMarkedAndAWrongPasswordOrUnknownAccountRefused() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        EditText account = (EditText) login.findViewById(R.id.accountInput);
        EditText password = (EditText) login.findViewById(R.id.passwordInput);
        // The password is filled and the account then emptied, so the account is the only empty
        // field and its error is the one checked.
        account.setText("13800000001");
        password.setText("x");
        account.setText("");
        login.findViewById(R.id.loginBtn).performClick();
        // getError returns a CharSequence; String.valueOf makes it comparable with the expected
        // text.
        assertEquals("请输入帐号", String.valueOf(account.getError()));

        // The first pair is a known account with a wrong password; the second is an unknown
        // account with a password that works for 10001.
        String[][] refused = {{"13800000001", "654321"}, {"13899999999", "123456"}};
        for (int i = 0; i < refused.length; i++) {
            account.setText(refused[i][0]);
            password.setText(refused[i][1]);
            login.findViewById(R.id.loginBtn).performClick();
            // The loop counter is copied to a final for the anonymous class. The server should
            // have seen 1 login after the first pair and 2 after the second.
            final int sent = i + 1;
            Backend.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The hit count proves the request was sent, and the closed dialog shows the
                    // screen's wait has ended.
                    return backend.hits("user.login") == sent && !ShadowDialog.getLatestDialog().isShowing();
                }
            });
            assertFalse(login.isFinishing());
            assertFalse(AppContext.getInstance().getUserManager().isLoggedIn());
        }
    }

    /**
     * Each call re-reads the window's texts, so the condition can become true while await keeps
     * asking.
     */
    private static Callable<Boolean> shows(final MainActivity main, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(main.getWindow().getDecorView()).contains(text);
            }
        };
    }
}
