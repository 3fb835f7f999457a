package com.evvenix.advert.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.evvenix.advert.R;
import com.evvenix.advert.model.AdvertInfo;
import com.evvenix.base.AdvertController;
import com.evvenix.base.AppContext;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job B1: at start the splash and video adverts the server lists are fetched and cached with
 * their material; the first screen shows the splash advert over itself, and a tap on it opens
 * its target.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertCacheTest {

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
    public void cachedSplashAdvertShowsOverTheFirstScreenAndOpensItsTarget() throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return cached("splash") && cached("video");
            }
        });
        assertEquals("新赛季皮肤上线", AdvertCache.loadAdvert("video").getTitle());

        // the main screen's own start-up work first: the splash advert's countdown runs in real
        // time, so a remote config gives it time enough for a slow machine
        UcmManager.getInstance().addDefaultMap(AdvertController.CONFIG_SPLASH_TIME, "30");
        ActivityController<MainActivity> starting = Robolectric.buildActivity(MainActivity.class).create().start();
        Backend.pass(1000);
        MainActivity main = starting.postCreate(null).resume().visible().get();
        assertTrue(AppContext.getInstance().getAdvertController().isAdvertShowing());
        View splash = overlay(main);
        assertTrue(splash.findViewById(R.id.advert_root_view).isShown());

        splash.findViewById(R.id.advert_content).performClick();
        Intent target = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(backend.url() + "article/exchange", target.getStringExtra("url"));
        assertFalse(AppContext.getInstance().getAdvertController().isAdvertShowing());
        assertEquals(null, overlay(main));
    }

    /** The newest advert kept for the place has its material on disk. */
    private static boolean cached(String place) {
        AdvertInfo advert = AdvertCache.loadAdvert(place);
        return advert != null
                && new File(AdvertPicCache.getCachedPicPath(AdvertCache.getMaterials(advert).get(0).getUrl())).isFile();
    }

    /** The splash advert's window over the screen, or null. */
    private static View overlay(MainActivity main) {
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf((WindowManager) main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View window : windows) {
            if (window.findViewById(R.id.advert_root_view) != null) {
                return window;
            }
        }
        return null;
    }
}
