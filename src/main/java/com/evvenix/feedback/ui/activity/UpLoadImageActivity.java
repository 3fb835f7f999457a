/*
 * Picks one photo, compresses it off the main thread and uploads it as an image attachment.
 * openPhotoChooser launches the chooser by class name. loadSelectedImage or loadImageAsync
 * compress a path on a new thread into imageFile, then send handler an empty message if handler is
 * set. uploadImage sends imageFile with attachment type "11" through requester. imageFile is
 * written by the background thread and read by uploadImage, so the upload has to come after the
 * handler's signal.
 */
package com.evvenix.feedback.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.evvenix.feedback.api.FeedbackDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BitmapUtils;
import com.evvenix.ui.BaseActivity;

import java.io.File;
import java.util.HashMap;

public class UpLoadImageActivity extends BaseActivity {
    public static final String TAG = "UpLoadImageActivity";
    public FeedbackDao requester;
    public final static int REQUEST_UPLOAD = 1;
    public static final String PHOTO_CHOOSE_ACTIVITY = "com.evvenix.module.sns.topic.activity.PhotoChooseActivity";
    public static final String ATTACHMENT_TYPE_IMAGE = "11";
    /**
     * Written by the decode thread and read by uploadImage; null when the compressed file does not
     * exist.
     */
    public File imageFile;
    /**
     * Id of the uploaded image, from the upload reply; sent with the feedback.
     */
    public String attachmentId;
    /**
     * Gets one empty message after each decode; if null, imageFile is still stored but no signal
     * is sent.
     */
    public Handler handler;
    public String sourcePath;
    public final static String KEY_TYPE = "type";
    public final static String KEY_MAX_PIC = "max_pic";
    public String lastPath;
    public String resultType = "complete";
    public static final int REQUEST_CHOOSE_PHOTO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityLauncher.finishActivity(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Same background decode as loadImageAsync but for sourcePath; an empty sourcePath starts no
     * thread.
     */
    public void loadSelectedImage() {
        if (!TextUtils.isEmpty(sourcePath)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    imageFile = decodeImageFile(sourcePath);
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Runs only when path is non-empty. It then compresses path the
     * same way loadSelectedImage does.
     */
    public void loadImageAsync(final String path) {
        if (!TextUtils.isEmpty(path)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    imageFile = decodeImageFile(path);
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Uploads only when imageFile exists. Otherwise, or if the request throws, nothing is sent and
     * no error is raised here. Request code 101 tags the reply.
     */
    public void uploadImage() {
        try {
            if (imageFile != null && imageFile.exists()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("params[attachment_type]", ATTACHMENT_TYPE_IMAGE);
                requester.uploadFileWithAttachment(101, imageFile, map, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the chooser for a single picture (max_pic 1) with result type resultType; the pick
     * comes back under REQUEST_CHOOSE_PHOTO.
     */
    public void openPhotoChooser() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, resultType);
        bundle.putInt(KEY_MAX_PIC, 1);
        ActivityLauncher.startActivityForResultByClassName(this, PHOTO_CHOOSE_ACTIVITY, bundle, REQUEST_CHOOSE_PHOTO);
    }

    /**
     * Returns the compressed copy of path, or null when the file BitmapUtils reported does not
     * exist.
     */
    public File decodeImageFile(String path) {
        String localPath = BitmapUtils.compressImage(this, path, 560, 2400);
        File file = new File(localPath);
        if (file == null || !file.exists()) {
            return null;
        }

        return file;
    }
}
