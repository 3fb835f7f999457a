package com.evvenix.module.user.account;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.user.R;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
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
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.evvenix.corelib.R.id.select2).performClick();
        Backend.await(shows(main, "登录/注册"));
        main.findViewById(R.id.loginBtn).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.accountInput)).setText("13800000001");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });

        assertTrue(AppContext.getInstance().getUserManager().isLoggedIn());
        assertEquals("10001", AppContext.getInstance().getUserManager().getUserId());
        assertEquals("10001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("igexin_push", Context.MODE_PRIVATE).getString("alias", null));
        List<String> followed = new ArrayList<>();
        for (AttentionDataBean follow : AttentionDao2.getAllAttentions()) {
            followed.add(follow.getUser_id());
        }
        assertTrue(followed.toString(), followed.containsAll(java.util.Arrays.asList("2001", "3001", "4001")));
        Backend.await(shows(main, "电竞小王"));
    }

    private static Callable<Boolean> shows(final MainActivity main, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(main.getWindow().getDecorView()).contains(text);
            }
        };
    }
}
