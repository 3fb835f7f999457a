package com.evvenix.support.component.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Taking photos with the camera app.
 */
public class CameraUtil {

    private static final String TAG = "CameraUtil";

    /**
     * Opens the camera app to take a photo into a new file in the app's pictures directory and
     * returns that file's path; the result arrives in activity.onActivityResult with requestCode.
     * Returns null when no camera app is available or the photo file can't be handed to it (on
     * Android 7 and later a plain file can only be shared through a file provider).
     */
    public static String takePhoto(Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        try {
            activity.startActivityForResult(intent, requestCode);
            return photo.getAbsolutePath();
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, "没有可用的相机");
            return null;
        } catch (RuntimeException e) {
            // FileUriExposedException on Android 7+
            Log.e(TAG, "cannot hand the photo file to the camera", e);
            return null;
        }
    }
}
