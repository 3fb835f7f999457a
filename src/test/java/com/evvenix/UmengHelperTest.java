/*
 * Checks, with the test backend started once for the class, that UmengHelper.openFeedback starts
 * FeedBackActivity and that the update checks stay silent unless the prompting variant is called.
 */
package com.evvenix;

import android.app.Activity;

import com.evvenix.feedback.ui.activity.FeedBackActivity;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job F4: Umeng's feedback opens the app's own feedback screen, and Umeng's update checks, which
 * never find an update here, tell so only when asked to.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengHelperTest {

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
    public void feedbackOpensTheFeedbackScreenAndUpdateChecksFindNoUpdate() {
        // A bare Activity is enough as the launching context, since the started intent is only
        // read back from its shadow and never built into a screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UmengHelper.openFeedback(activity);
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The silent check must leave neither a toast nor a dialog, so it has to run before
        // anything else in this test shows a toast.
        UmengHelper.checkUpdate(activity);
        Backend.pass(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The only difference from the call above is the prompting variant, so the toast asserted
        // here shows that the message depends on which method is called.
        UmengHelper.checkUpdateWithPrompt(activity);
        Backend.pass(100);
        assertEquals("已经是最新的了", ShadowToast.getTextOfLatestToast());
    }
}
