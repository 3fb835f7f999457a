/*
 * Drives the invite flow under Robolectric against a backend that is started once for the class
 * and stopped after it. The single test grants storage permission, makes a target package appear
 * installed and logs in. It then opens the invite screen from settings, opens the share board,
 * taps a platform label on it and checks the send intent that results. The click helper walks the
 * board's view tree to find that label by its exact text.
 */
package com.evvenix.module.user.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.module.user.R;
import com.evvenix.testing.Accounts;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U9: settings, invite friends: the share board hands the invite text with my invite code to
 * the chosen platform's app.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

    /**
     * Started in startBackend before the test and stopped in stopBackend after it, so the test
     * talks to one running server.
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
    public void inviteSharesMyInviteCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted on the shadow application before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the package with the shadow package manager so lookups find it installed; the
        // share intent is later expected to target this same package.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Logs in the account whose invite code is expected in the shared text at the end.
        Accounts.logIn("13800000001", "123456");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.invite_layout).performClick();
        // Robolectric does not launch started activities by itself, so the invite screen is built
        // from the intent that settings started, extras included.
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        invite.findViewById(R.id.invite_friend_btn).performClick();
        // The share board is the most recent dialog, and its content view is the root searched for
        // the platform label.
        ViewGroup board = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        click(board, "微信好友");

        // getNextStartedActivity returns null when nothing was started, and the assertions below
        // would then throw instead of failing cleanly.
        Intent shared = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.tencent.mm", shared.getPackage());
        // The full shared text is passed as the assertion message so that a failure shows what was
        // actually sent.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码：WANG01"));
    }

    /**
     * Depth-first search: it recurses into every ViewGroup and clicks every non-group TextView
     * whose text equals the label exactly, so several matches are all clicked and no match clicks
     * nothing without any error.
     */
    private static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                click((ViewGroup) group.getChildAt(i), text);
            } else if (group.getChildAt(i) instanceof TextView
                    && text.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
            }
        }
    }
}
