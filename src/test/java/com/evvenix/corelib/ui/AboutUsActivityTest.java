/*
 * Walks the about screen as reached from the settings for a logged-in user. It checks the nickname
 * and the days-with-the-app line, then the site button's WebViewActivity extras. It then shares:
 * the storage permission request is answered with a grant, and the copy-link entry of the share
 * board is pressed. The clipboard must then hold the share URL. The text helper reads a TextView
 * by id. The item helper finds a share-board entry by its label.
 */
package com.evvenix.corelib.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.corelib.R;
import com.evvenix.module.user.ui.activity.SettingActivity;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.testing.AppLogin;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A14: the about screen, opened from the settings, shows the user's days with the app, opens
 * the official site and shares the app through the share board once storage access is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Started before the first test and stopped after the last.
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
    public void showsUsageDaysOpensTheSiteAndSharesTheApp() throws Exception {
        // registered 400 days ago
        AppLogin.login("13800000001", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about).performClick();
        // The intent the settings screen sends is reused to build the about screen, so it starts
        // as it would in the app.
        Intent opens = shadowOf(settings).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, opens).setup().get();
        assertEquals("电竞小王", text(about, R.id.nickname));
        // With registration 400 days back, the count shown is 401: the current day is counted too.
        assertEquals("掌游宝已经陪伴您401天了", text(about, R.id.use_time));

        about.findViewById(R.id.official_website).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("官方网站", site.getStringExtra("VIEWTEMPLET_PARAM_TITLE"));
        // The URL extra comes from the app's own string resource, not a fixed text in the test.
        assertEquals(about.getString(R.string.official_website), site.getStringExtra("VIEWTEMPLET_PARAM_WEBURL"));

        about.findViewById(R.id.share).performClick();
        // The share tap first asks for storage access; the board appears only after the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(about).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The grant is passed straight to the callback with the request's own code and
        // permissions.
        about.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The share board is the most recent dialog shown.
        Dialog board = ShadowDialog.getLatestDialog();
        item(board, "复制链接").performClick();
        // Lets the copy and its toast happen before they are checked.
        Backend.pass(100);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(about.getString(R.string.about_share_url), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
    }

    private static String text(AboutUsActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    private static View item(Dialog board, String name) {
        // Entries are the direct children of the first view in the dialog's content frame.
        ViewGroup items = (ViewGroup) board.findViewById(android.R.id.content);
        items = (ViewGroup) items.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each direct child is read as a TextView and matched on its text.
            if (name.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                return items.getChildAt(i);
            }
        }
        // Fails the test when no entry has that label.
        throw new AssertionError("no share entry " + name);
    }
}
