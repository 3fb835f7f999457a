/*
 * Opens the web play screen directly with the url, title and isShow extras, since no screen starts
 * it. The first test checks the loaded page, that outside links are handed to the browser, the
 * title and the close button. It then drives the menu's share. Choosing "复制链接" makes the page run
 * getShareInfo("COPY_LINK"), and the test plays the page's reply by calling the androidInterface
 * bridge with sharePage, then checks the clipboard and the toast. The second test has a guest call
 * openUserCenter and gets CODE_NEED_LOGIN and a login screen for result. It logs in and returns
 * that result to the page, which is told through jsLoginCallback, and then repeats the call, which
 * now opens the user center.
 */
package com.evvenix.corelib.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.corelib.R;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.module.sns.topic.activity.UserCenterActivity;
import com.evvenix.testing.Backend;
import com.evvenix.ui.JSCallHelper_new;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job W3: the web play page shows a server page under its title and shares it from its menu.
 * No screen of the program starts it; it is opened here with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPlayActivityTest {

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
    public void showsThePageAndSharesItsLinkFromTheMenu() throws Exception {
        // The page address is served by the test backend, so the page load stays local.
        String page = backend.url() + "article/4";
        WebPlayActivity play = open(page);
        assertEquals(page, shadowOf((WebView) play.findViewById(R.id.alb_detail)).getLastLoadedUrl());
        // a link to an outside site opens in the browser, away from the page's script bridge
        WebView shown = (WebView) play.findViewById(R.id.alb_detail);
        // A true return means the WebView does not load the outside link itself; the next two
        // assertions check that an activity was started with that address as its data and that the
        // WebView's last loaded URL is still the page.
        assertTrue(shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "https://example.org/news/1"));
        assertEquals("https://example.org/news/1", shadowOf(play).getNextStartedActivity().getDataString());
        assertEquals(page, shadowOf(shown).getLastLoadedUrl());
        assertEquals("精彩集锦", ((TextView) play.findViewById(R.id.center_title)).getText().toString());
        assertTrue(play.findViewById(R.id.close).isShown());

        // Storage access is granted at the application level before the menu tap, so the share
        // path runs with the permission already held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        play.findViewById(R.id.right_menu).performClick();
        Backend.pass(50);
        // The popup's content view is the menu list, with three entries: refresh, share and open
        // in browser; position 1 is share.
        ListView menu = (ListView) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("刷新\n分享\n在浏览器中打开\n", Backend.texts(menu));
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        WebView view = (WebView) play.findViewById(R.id.alb_detail);
        assertEquals("javascript:getShareInfo(\"COPY_LINK\")", shadowOf(view).getLastLoadedUrl());
        // The test plays the page's answer to getShareInfo by calling the bridge directly; a 0
        // return means it was accepted, and the copy then puts the page address on the clipboard.
        JSCallHelper_new bridge = (JSCallHelper_new) shadowOf(view).getJavascriptInterface("androidInterface");
        assertEquals(0, bridge.callNative("sharePage", "{\"title\":\"精彩集锦\",\"url\":\"" + page + "\"}"));
        Backend.pass(50);
        ClipboardManager clipboard = (ClipboardManager) play.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The page's user-center call needs a logged-in user: a guest's call opens the login screen,
     * which tells the page when it ends; then the call opens the user's center.
     */
    @Test
    public void userCenterCallOfAGuestOpensTheLoginFirst() throws Exception {
        WebPlayActivity play = open(backend.url() + "article/4");
        WebView view = (WebView) play.findViewById(R.id.alb_detail);
        JSCallHelper_new bridge = (JSCallHelper_new) shadowOf(view).getJavascriptInterface("androidInterface");
        // A guest's call returns CODE_NEED_LOGIN at once and starts the login screen for a result
        // instead of the user center.
        assertEquals(JSCallHelper_new.CODE_NEED_LOGIN, bridge.callNative("openUserCenter", "{\"user_id\":\"10002\"}"));

        ShadowActivity.IntentForResult toLogin = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(801, toLogin.requestCode);
        // The login screen is built from the very intent the page started, so it sees the page's
        // extras.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.accountInput)).setText("13800000001");
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.passwordInput)).setText("123456");
        login.findViewById(com.evvenix.module.user.R.id.loginBtn).performClick();
        // The account and password are the ones the backend accepts; the screen finishing is taken
        // as the sign that login is done.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Feeding RESULT_OK and the login's result intent back to the page makes it call
        // jsLoginCallback in the WebView.
        shadowOf(play).receiveResult(toLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals("javascript:jsLoginCallback()", shadowOf(view).getLastLoadedUrl());
        // Clears the login intent that is still queued, so the next read finds the user center
        // intent.
        shadowOf(play).clearNextStartedActivities();

        // Now logged in, the same call returns 0 and starts UserCenterActivity carrying the
        // user_id from the JSON.
        assertEquals(0, bridge.callNative("openUserCenter", "{\"user_id\":\"10002\"}"));
        Intent toUser = shadowOf(play).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), toUser.getComponent().getClassName());
        assertEquals("10002", toUser.getStringExtra("user_id"));
    }

    /** The web play page with the extras it reads: the address, its title, the menu shown. */
    private static WebPlayActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "精彩集锦");
        intent.putExtra("isShow", 1);
        return Robolectric.buildActivity(WebPlayActivity.class, intent).setup().get();
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text matches exactly; views
     * that are neither matching TextViews nor groups are skipped.
     */
    private static void click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
