/*
 * Serves the photo picker a fixed list of pictures from a content provider registered under the
 * media store's authority. The test then picks one grid cell and takes a camera photo, and checks
 * that both paths come back to the caller in order. Gallery.paths must be set before the picker
 * queries, because query reads it with no null check. The camera step is finished by hand: the
 * test creates the file named in the capture intent's EXTRA_OUTPUT and returns RESULT_OK with no
 * data. The picker therefore has to use the path it chose itself.
 */
package com.evvenix.module.sns.topic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T7: the picker lists the device's pictures (the media store), the user picks one and then
 * takes a photo with the camera; both go back to the post editor.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoChooseActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The device's pictures as the media store answers for them. */
    public static class Gallery extends ContentProvider {
        /**
         * One row per path in query's answer, in array order.
         */
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows follow the caller's projection, and MatrixCursor rejects a row whose length
            // differs from its column count, so the picker's query must ask for exactly four
            // columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                // Ids count from 1; for a.jpg and b.jpg the rows are (1, a.jpg, 1, Camera) and (2,
                // b.jpg, 1, Camera).
                cursor.addRow(new Object[]{String.valueOf(i + 1), paths[i], "1", "Camera"});
            }
            return cursor;
        }

        /** A media scan (of the camera's output file) answers with the file it was given. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The Uri is built by treating arg as a file path.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickAPictureAndTakeAPhotoReturnsBothToTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gallery.paths = new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"};
        // Registers Gallery as the media store's authority, so the picker's media queries reach
        // it; the permissions, storage state and paths above are all in place before the picker is
        // built.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        // as the editor's picture button opens it (ToolBarLayout)
        Bundle b = new Bundle();
        b.putInt("max_pic", 9);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoChooseActivity.class).putExtras(b);
        PhotoChooseActivity picker = Robolectric.buildActivity(PhotoChooseActivity.class, intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        Backend.pass(100);
        // Two pictures give three cells: cell 0 starts the camera, so cell 1 is a.jpg and cell 2
        // is b.jpg, as the result list below confirms.
        assertEquals(3, grid.getCount());
        grid.getChildAt(2).performClick();
        Backend.pass(100);
        // The counter shows the number picked over the max_pic limit of 9.
        assertEquals("1/9", ((TextView) picker.findViewById(R.id.photo_count)).getText().toString());

        grid.getChildAt(0).performClick();
        Backend.pass(100);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo lands wherever the picker pointed EXTRA_OUTPUT; the test creates that empty
        // file before returning the result.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        new FileOutputStream(photo).close();
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result lists the picked picture first and the photo second, in the order they were
        // chosen.
        assertEquals(new ArrayList<>(Arrays.asList("/sdcard/DCIM/b.jpg", photo.getPath())),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("image_path_array"));
    }
}
