/*
 * Checks the invite screen's title, then shares through two entries of the share board. "更多" hands
 * the invitation to the system chooser, and the test checks its text and subject. "复制链接" shows a
 * copied toast. Each share goes through the same steps: tap invite, answer the storage permission
 * request as granted, find the platform on the latest dialog and tap it.
 */
package com.evvenix.corelib.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.corelib.R;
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
 * Job A15: the invite screen shares an invitation to the app, named in the text, with the app's
 * page, through the share board once storage access is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInviteActivityTest {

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
    public void invitationIsSharedThroughTheShareBoard() throws Exception {
        UserInviteActivity invite = Robolectric.buildActivity(UserInviteActivity.class).setup().get();
        assertEquals("邀请好友", invite.getSupportActionBar().getTitle());

        // The chooser wraps the actual share intent in EXTRA_INTENT, so the text and subject are
        // read from the inner intent.
        share(invite, "更多");
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the fixed phrase followed by the app page address taken from the
        // string resources.
        assertEquals("推荐你使用电竞 " + invite.getString(R.string.about_share_url), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(invite.getString(R.string.about_share_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));

        share(invite, "复制链接");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    /** Taps invite, grants storage access and picks the platform on the share board. */
    private static void share(UserInviteActivity invite, String platform) {
        invite.findViewById(R.id.invite_tv).performClick();
        // The requestCode and permissions are echoed back with a granted result, so the activity
        // continues as though the user had allowed storage access.
        ShadowActivity.PermissionsRequest request = shadowOf(invite).getLastRequestedPermission();
        invite.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog board = ShadowDialog.getLatestDialog();
        // The board's items are taken as the TextView children of the first child of its content
        // view, each labelled with a platform name.
        ViewGroup items = (ViewGroup) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // The loop goes on after a match, so every item with that label is tapped.
            if (platform.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        // Lets work posted by the tap run before the caller checks its results.
        Backend.pass(100);
    }
}
