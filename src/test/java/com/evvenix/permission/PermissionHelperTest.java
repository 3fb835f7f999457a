package com.evvenix.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.PermissionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job P1: PermissionHelper asks for the permissions through AndPermission and runs the caller's
 * granted or denied branch as the answer comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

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
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        PermissionHelper.requestCameraPermission(caller, listener);
        answer(caller, PackageManager.PERMISSION_DENIED);
        assertEquals("denied [" + Manifest.permission.CAMERA + "]", result);

        PermissionHelper.requestCameraPermission(caller, listener);
        answer(caller, PackageManager.PERMISSION_GRANTED);
        assertEquals("granted [" + Manifest.permission.CAMERA + "]", result);
    }

    /** Shows the permission screen AndPermission opened and answers its request. */
    private void answer(Activity caller, int grant) {
        result = null;
        Intent ask = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        screen.onRequestPermissionsResult(1100, new String[]{Manifest.permission.CAMERA}, new int[]{grant});
    }
}
