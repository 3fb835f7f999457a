/*
 * Checks that each of the main screen's four tabs, when tapped, shows exactly one visible fragment
 * of the expected class, that the fragment holds content from the backend, and that only the
 * tapped tab is marked selected. The test visits the tabs in a fixed order: select1, select0,
 * select3, select2. Each visit goes through showsTab. showsTab clicks the tab and polls until
 * shown() finds the right fragment and its Filled check passes, then checks the selected state of
 * all four tabs. The backend is shared by the whole class, started once before the test and
 * stopped once after it.
 */
package com.evvenix.corelib.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.evvenix.corelib.R;
import com.evvenix.corelib.ui.fragment.DiscoveryFragment;
import com.evvenix.module.sns.news.HomeFragment;
import com.evvenix.module.sns.topic.fragment.DynamicFragment;
import com.evvenix.module.user.ui.fragment.EsportsUserFragment;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job A5: the main screen's four tabs; tapping one shows its fragment, filled from the backend,
 * and marks that tab alone as selected.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void eachTabShowsItsFragmentFilledFromTheBackend() throws Exception {
        // setup() takes the activity through create, start and resume, so the tab views exist
        // before any click.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        showsTab(main, R.id.select1, HomeFragment.class, new Filled() {
            @Override
            public boolean with(View tab) {
                return Backend.texts(tab).contains("今晚八点直播 LPL 解说");
            }
        });
        // the remote config hides one of the three entries
        showsTab(main, R.id.select0, DiscoveryFragment.class, new Filled() {
            @Override
            public boolean with(View tab) {
                return ((ListView) tab.findViewById(R.id.listview)).getChildCount() == 2;
            }
        });
        showsTab(main, R.id.select3, DynamicFragment.class, new Filled() {
            @Override
            public boolean with(View tab) {
                return Backend.texts(tab).contains("RNG 下路太稳了，冠军预定。");
            }
        });
        showsTab(main, R.id.select2, EsportsUserFragment.class, new Filled() {
            @Override
            public boolean with(View tab) {
                return Backend.texts(tab).contains("登录/注册");
            }
        });
    }

    interface Filled {
        boolean with(View tab);
    }

    /**
     * The condition is handed to Backend.await, so the fragment switch and the loading of its data
     * may finish some time after the click.
     */
    private static void showsTab(final MainActivity main, int tab, final Class<? extends Fragment> type, final Filled filled)
            throws Exception {
        main.findViewById(tab).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = shown(main);
                // Each of the three parts must hold together; a null fragment or one of another
                // class fails the condition before Filled is asked.
                return shown != null && type.isInstance(shown) && filled.with(shown.getView());
            }
        });
        // Every tab is checked, not just the tapped one, so a tab left selected from an earlier
        // visit fails here; for tab select3 the expected values are false, false, false, true.
        for (int id : new int[]{R.id.select0, R.id.select1, R.id.select2, R.id.select3}) {
            assertEquals(id == tab, main.findViewById(id).isSelected());
        }
    }

    /**
     * Returns the one fragment that is added, not hidden and has a visible view, or null if there
     * is none yet; the test fails if two fragments qualify at once.
     */
    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null
                    && fragment.getView().getVisibility() == View.VISIBLE) {
                assertTrue("one fragment shown at a time", visible == null);
                visible = fragment;
            }
        }
        return visible;
    }
}
