/*
 * Builds ImagePagerActivity from an intent that carries two picture URLs served by the backend, a
 * starting position of 1, and the tapped thumbnail's location and size. It checks the page number
 * text for the starting page, then pages back to the first picture. Pressing save must then show a
 * toast and leave exactly one non-empty file in the pictures directory under the app's folder.
 * Storage permission and a mounted external state are set before the screen is built.
 */
package com.evvenix.module.sns.topic.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.bean.UrlsBean;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T8: a post's pictures open full screen at the one tapped; the user pages to the next and
 * saves it to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    /**
     * Shared by the class; started before the test and stopped after it.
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
    public void picturesOpenAtTheOneTappedAndTheShownOneIsSaved() throws Exception {
        // Permission and mounted storage are set before the activity is built, because the save at
        // the end writes to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as a feed row opens it (FeedsListAdapter -> openImagePagerActivity): the second of two
        ArrayList<UrlsBean> urls = new ArrayList<>();
        for (String name : new String[]{"post_101_1.png", "post_101_2.png"}) {
            UrlsBean url = new UrlsBean();
            // The full and small URLs point to the same file.
            url.setUrl(backend.url() + "static/" + name);
            url.setUrlSmall(backend.url() + "static/" + name);
            urls.add(url);
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList(ImagePagerActivity.KEY_URLS, urls);
        // The position is zero-based: 1 is the second picture, shown below as page 2 of 2.
        args.putInt(ImagePagerActivity.KEY_CURPOS, 1);
        // The tapped thumbnail's position is {10, 300} and its size {200, 200}.
        args.putIntArray(ImagePagerActivity.KEY_THUMB_LOCATION, new int[]{10, 300});
        args.putIntArray(ImagePagerActivity.KEY_THUMB_SIZE, new int[]{200, 200});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class).putExtras(args);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();

        TextView number = (TextView) pager.findViewById(R.id.page_num);
        // The expected text comes from the same format string with (current, total), so the check
        // does not hardcode its wording.
        assertEquals(pager.getString(R.string.image_page_number, 2, 2), number.getText().toString());
        View save = pager.findViewById(R.id.save_img);
        // Waits until both the save button and content_layout are visible.
        Backend.await(() -> save.getVisibility() == View.VISIBLE
                && pager.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);

        ((ViewPager) pager.findViewById(R.id.img_pager)).setCurrentItem(0);
        // After setCurrentItem(0) the page text must read 1 of 2 straight away, without a wait.
        assertEquals(pager.getString(R.string.image_page_number, 1, 2), number.getText().toString());
        Backend.await(() -> save.getVisibility() == View.VISIBLE);
        save.performClick();
        // Only the start of the toast text is fixed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存"));
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppConfig.BASE_PATH_PREFIX);
        // Expects exactly one file, the one just saved, so the directory must hold nothing else;
        // listFiles returns null if the directory does not exist, which would throw here.
        assertEquals(1, gallery.listFiles().length);
        assertTrue(gallery.listFiles()[0].length() > 0);
    }
}
