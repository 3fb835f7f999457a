/*
 * Exercises PermissionHelper's camera request through AndPermission in Robolectric. The helper
 * starts AndPermission's PermissionActivity. The test builds that activity from the recorded
 * intent and feeds it an answer, and the listener stores which branch ran in result, as "granted
 * [...]" or "denied [...]". In the second test the package manager reports that a rationale should
 * be shown, so a dialog appears first and its negative button is pressed.
 */
package com.evvenix.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.PermissionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job P1: PermissionHelper asks for the permissions through AndPermission and runs the caller's
 * granted or denied branch as the answer comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Holds the last branch the listener ran, with its permission list; answer resets it to null,
     * so a value left from an earlier request cannot pass a check.
     */
    private String result;

    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            result = "granted " + grantPermissions;
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            result = "denied " + deniedPermissions;
        }
    };

    @Test
    public void answerOfTheSystemRunsTheMatchingBranch() {
        // One caller serves both requests; each request records its own PermissionActivity start,
        // which answer takes in order.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        PermissionHelper.requestCameraPermission(caller, listener);
        answer(caller, PackageManager.PERMISSION_DENIED);
        assertEquals("denied [" + Manifest.permission.CAMERA + "]", result);

        PermissionHelper.requestCameraPermission(caller, listener);
        answer(caller, PackageManager.PERMISSION_GRANTED);
        assertEquals("granted [" + Manifest.permission.CAMERA + "]", result);
    }

    /** Cancel on the explanation shown before asking runs the denied branch. */
    @Test
    public void cancelOnTheExplanationRunsTheDeniedBranch() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Makes the rationale path run for CAMERA, so an explanation dialog is shown before the
        // request.
        shadowOf(caller.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionHelper.requestCameraPermission(caller, listener);
        // The request only starts once the PermissionActivity is built from the helper's intent;
        // idling the main looper then runs the posted work, so the dialog exists before
        // getLatestDialog is called.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("denied [" + Manifest.permission.CAMERA + "]", result);
    }

    /** Shows the permission screen AndPermission opened and answers its request. */
    private void answer(Activity caller, int grant) {
        result = null;
        Intent ask = shadowOf(caller).getNextStartedActivity();
        // Fails early if the helper started anything other than AndPermission's screen.
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Delivers the answer straight to the screen with request code 1100 for the single
        // permission CAMERA; the grant array lines up index by index with the permissions array.
        screen.onRequestPermissionsResult(1100, new String[]{Manifest.permission.CAMERA}, new int[]{grant});
    }
}
