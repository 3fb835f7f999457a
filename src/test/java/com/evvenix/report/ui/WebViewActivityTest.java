/*
 * Drives WebViewActivity in Robolectric against the local backend; each test opens a page through
 * open, which passes the link under the "url" extra. The page's JSCallHelper_new bridge is taken
 * from the WebView shadow under "androidInterface" and called directly with callNative(name,
 * json[, callback]). The tests read its return code as 0 for accepted, -1 for a call the page does
 * not offer and -2 for bad parameters. Answers back to the page appear as the last loaded
 * "javascript:" URL. Screens the page starts, such as login and recharge, are built from their
 * recorded intents, and their results are handed back with receiveResult.
 */
package com.evvenix.report.ui;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.bean.UrlsBean;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.report.R;
import com.evvenix.testing.Accounts;
import com.evvenix.testing.Backend;
import com.evvenix.ui.JSCallHelper_new;
import com.evvenix.wallet.wallet.RechargeActivity;
import com.evvenix.wallet.wallet.diamond.DiamondRechargeActivity;
import com.evvenix.wallet.wallet.gold.GoldRechargeActivity;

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
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job W1: a link opens a page of the server in the in-app web page; the page's bridge shares the
 * page (the page describes it when asked), opens its images, and an APK link downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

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
    public void pageLoadsAndItsBridgeSharesOpensImagesAndDownloads() throws Exception {
        String page = backend.url() + "article/1";
        WebViewActivity web = open(page);
        WebView view = (WebView) web.findViewById(R.id.alb_detail);
        ShadowWebView shadow = shadowOf(view);
        // With no one logged in, the load URL gets user_id=0 and the appName parameter appended to
        // the link.
        assertEquals(page + "?user_id=0&appName=" + AppConfig.USER_PATH, shadow.getLastLoadedUrl());
        JSCallHelper_new bridge = (JSCallHelper_new) shadow.getJavascriptInterface("androidInterface");

        // The title call returns 0, and Backend.pass(50) runs before the title view is read.
        assertEquals(0, bridge.callNative("modifyPageTitle", "{\"title\":\"EDG 2:1 击败 RNG\"}"));
        Backend.pass(50);
        assertEquals("EDG 2:1 击败 RNG", ((TextView) web.findViewById(R.id.title)).getText().toString());

        // The right menu opens a popup list whose items are, in order, refresh, share and open in
        // browser, so position 1 is share.
        web.findViewById(R.id.right_menu).performClick();
        Backend.pass(50);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("刷新\n分享\n在浏览器中打开\n", Backend.texts(menu));
        // Simulates a tap on the share item, passing its position and its adapter id.
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
        // click searches the share dialog's views for the copy-link text and clicks it.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        // Copying does not happen at once: the app first asks the page for its share info by
        // loading getShareInfo with the chosen channel, COPY_LINK.
        assertEquals("javascript:getShareInfo(\"COPY_LINK\")", shadow.getLastLoadedUrl());
        // The page answers through sharePage with a title, desc and url; that url is what ends up
        // on the clipboard.
        assertEquals(0, bridge.callNative("sharePage", "{\"title\":\"EDG 2:1 击败 RNG\",\"desc\":\"常规赛第三周\",\"url\":\""
                + page + "\"}"));
        Backend.pass(50);
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After the copy, a toast confirms it and the page is told the channel and COMPLETE
        // through onShareResult.
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:onShareResult(\"COPY_LINK\",\"COMPLETE\")", shadow.getLastLoadedUrl());

        String image = backend.url() + "static/news_1.png";
        // imageClick with a url starts ImagePagerActivity with that url first in its key_urls
        // list.
        assertEquals(0, bridge.callNative("imageClick", "{\"url\":\"" + image + "\"}"));
        Intent toImages = shadowOf(web).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), toImages.getComponent().getClassName());
        ArrayList<UrlsBean> images = toImages.getParcelableArrayListExtra("key_urls");
        assertEquals(image, images.get(0).getUrl());

        String apk = backend.url() + "files/esports-1.5.0.apk";
        // Calls the download listener the way the WebView would for an APK link: url, user agent,
        // content disposition, MIME type and a length of 1024. A toast and exactly one
        // DownloadManager request for that same URI must follow.
        shadow.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1024);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) web.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(apk, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // A load error for the page, here connection refused with code -2, makes the activity load
        // local HTML containing the network-problem text, which is read from the last loadData
        // call.
        shadow.getWebViewClient().onReceivedError(view, -2, "net::ERR_CONNECTION_REFUSED", page);
        Backend.pass(50);
        assertTrue(shadow.getLastLoadData().data.contains("您的网络有问题"));
    }

    /**
     * Job W2: the page's recharge call opens the login first when logged out, then the recharge
     * screen, which answers unpaid; after a recharge the page reloads when it asked to.
     */
    @Test
    public void rechargeFromThePageNeedsLoginAndReloadsThePageAfterwards() throws Exception {
        WebViewActivity web = open(backend.url() + "article/wallet");
        WebView view = (WebView) web.findViewById(R.id.alb_detail);
        JSCallHelper_new bridge = (JSCallHelper_new) shadowOf(view).getJavascriptInterface("androidInterface");

        // A diamond recharge requested while logged out starts the login screen first; logIn
        // checks that it was started for result with request code 10102 and completes it, and only
        // then does DiamondRechargeActivity start.
        assertEquals(0, bridge.callNative("openCharge", "{\"chargeType\":\"diamond\",\"isReload\":\"1\",\"jsReloadName\":\"reloadWallet()\"}"));
        logIn(web, 10102);
        assertEquals(DiamondRechargeActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // Now that the user is logged in, a gold recharge starts GoldRechargeActivity directly for
        // result with request code 10103.
        assertEquals(0, bridge.callNative("openCharge", "{\"chargeType\":\"gold\",\"isReload\":\"1\",\"jsReloadName\":\"reloadWallet()\"}"));
        ShadowActivity.IntentForResult toRecharge = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(GoldRechargeActivity.class.getName(), toRecharge.intent.getComponent().getClassName());
        assertEquals(10103, toRecharge.requestCode);
        GoldRechargeActivity recharge = Robolectric.buildActivity(GoldRechargeActivity.class, toRecharge.intent).setup().get();
        // The dialog's button1 makes the recharge screen finish with RESULT_CANCELED and
        // EXTRA_PAID set to false.
        recharge.findViewById(android.R.id.button1).performClick();
        assertTrue(recharge.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());
        assertFalse(shadowOf(recharge).getResultIntent().getBooleanExtra(RechargeActivity.EXTRA_PAID, true));
        // Even this cancelled, unpaid result makes the page run its jsReloadName script, because
        // isReload was "1".
        shadowOf(web).receiveResult(toRecharge.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        assertEquals("javascript:reloadWallet()", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * The bridge answers by feature: calls this page does not offer are refused, bad parameters
     * are told, and a login call opens the login screen only for a guest, answering the page once
     * the login ends.
     */
    @Test
    public void bridgeRefusesCallsThePageLacksAndAnswersLoginWhenItEnds() throws Exception {
        WebViewActivity web = open(backend.url() + "article/1");
        WebView view = (WebView) web.findViewById(R.id.alb_detail);
        JSCallHelper_new bridge = (JSCallHelper_new) shadowOf(view).getJavascriptInterface("androidInterface");
        // -1 means the page does not offer the call (openUserCenter, guessBet); -2 means bad
        // parameters (imageClick without a url, modifyPageTitle with text that is not JSON). None
        // of these starts a screen.
        assertEquals(-1, bridge.callNative("openUserCenter", "{\"user_id\":\"10002\"}"));
        assertEquals(-1, bridge.callNative("guessBet", "{}"));
        assertEquals(-2, bridge.callNative("imageClick", "{}"));
        assertEquals(-2, bridge.callNative("modifyPageTitle", "not json"));
        assertNull(shadowOf(web).getNextStartedActivity());

        // The third argument names the page function that receives the login result.
        assertEquals(0, bridge.callNative("login", "{}", "onLogin"));
        Intent toLogin = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // A cancelled login answers the page with -1.
        shadowOf(web).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onLogin(-1)", shadowOf(view).getLastLoadedUrl());

        assertEquals(0, bridge.callNative("login", "{}", "onLogin"));
        // A completed login, started with request code 801, answers the page with 0.
        logIn(web, 801);
        assertEquals("javascript:onLogin(0)", shadowOf(view).getLastLoadedUrl());
        // Clears any leftover starts, so the null check below sees only what the next call starts.
        shadowOf(web).clearNextStartedActivities();
        // A user who is already logged in gets 0 at once, and no login screen is started.
        assertEquals(0, bridge.callNative("login", "{}", "onLoginAgain"));
        assertEquals("javascript:onLoginAgain(0)", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    /**
     * The session and the script bridge stay with the app's own server: an outside page opens
     * without the user's token and id and without the bridge, and a link from a page of the
     * server to an outside site opens in the browser.
     */
    @Test
    public void sessionAndBridgeStayWithTheAppsOwnServer() throws Exception {
        // Logs in first, so that a page on the app's server would get the token.
        Accounts.logIn("13800000001", "123456");
        String outside = "https://example.org/news/1";
        WebViewActivity web = open(outside);
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.alb_detail));
        // The outside URL gets only appName, with no token or user id, and no bridge is attached
        // to it.
        assertEquals(outside + "?appName=" + AppConfig.USER_PATH, shadow.getLastLoadedUrl());
        assertNull(shadow.getJavascriptInterface("androidInterface"));

        web = open(backend.url() + "article/1");
        WebView view = (WebView) web.findViewById(R.id.alb_detail);
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("?token="));
        // True means the WebView does not load the outside link itself; the activity instead
        // starts an intent carrying the link as its data.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, outside));
        assertEquals(outside, shadowOf(web).getNextStartedActivity().getDataString());
    }

    /** Logs in on the login screen the page opened for requestCode, and hands its result back. */
    private static void logIn(WebViewActivity web, int requestCode) throws Exception {
        // Checks the class and request code of the started login screen, fills in the test
        // account, presses login, waits for the screen to finish and passes its result code and
        // intent back to the web page.
        ShadowActivity.IntentForResult toLogin = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(requestCode, toLogin.requestCode);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.accountInput)).setText("13800000001");
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.passwordInput)).setText("123456");
        login.findViewById(com.evvenix.module.user.R.id.loginBtn).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        shadowOf(web).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** The web page a link in an article opens (route 2 with the link under "url"). */
    static WebViewActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("url", url);
        // setup() runs create, start and resume, so the activity has set up its WebView and begun
        // loading when this returns.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtras(extras))
                .setup().get();
    }

    /**
     * Walks the tree depth first and clicks every TextView whose text equals text exactly, not
     * just the first one; nothing happens if none matches.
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
