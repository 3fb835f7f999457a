/*
 * Checks the community feed tab. It builds the main screen, clicks the third bottom tab, and polls
 * until a walk of the window's views yields exactly one shown user row whose badge has loaded.
 * badges walks the tree depth first and turns each avatar frame into a line holding its row's user
 * name and a state. Both the names and their order in the tree are therefore part of the expected
 * string.
 */
package com.evvenix.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Job W5: next to a user in the community feed, the badge the remote config names for the user's
 * frame id is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class IconLoaderTest {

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
    public void feedShowsTheBadgeTheUsersFrameIdNames() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.evvenix.corelib.R.id.select3).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // An exact match is required: any other user row on screen, or this row still
                // loading ("?") or without a badge ("none"), keeps the wait going.
                return badges(main.getWindow().getDecorView()).equals("电竞小王 badge\n");
            }
        });
    }

    /** "name badge", "name none" (or "name ?" while loading) for each user shown, one a line. */
    private static String badges(View view) {
        // An avatar frame ends the descent, and its children are not visited.
        if (view.getId() == R.id.avatar_frame) {
            View row = (View) view.getParent();
            // Climbs from the frame until an ancestor contains a user_name view; that ancestor is
            // treated as the row.
            while (row.findViewById(R.id.user_name) == null) {
                row = (View) row.getParent();
            }
            // Rows that are not shown add nothing; isShown checks the view and all its ancestors.
            if (!row.isShown()) {
                return "";
            }
            // GONE reads as no badge, and a visible frame without a drawable yet reads as "?". For
            // example, the test account's row with a drawable set gives its name followed by "
            // badge\n".
            String state = view.getVisibility() == View.GONE ? "none"
                    : ((ImageView) view).getDrawable() != null ? "badge" : "?";
            return ((TextView) row.findViewById(R.id.user_name)).getText() + " " + state + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(badges(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
