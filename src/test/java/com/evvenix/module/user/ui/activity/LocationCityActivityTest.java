/*
 * Checks that a located city seeded into shared preferences is offered first in the city list and,
 * once picked, flows back into the profile screen and the user record. The test writes a city and
 * coordinates to preferences and opens the city list from the profile's city row for a result. It
 * waits for the list to fill, clicks row 0 and hands the result back by hand. It then builds a
 * second profile screen and waits until the master user object is replaced, to show that the
 * picked city also comes back from the server.
 */
package com.evvenix.module.user.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.module.user.R;
import com.evvenix.testing.Accounts;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U14: the profile's city row opens the city list, whose first row is the city the device
 * locates; picking it keeps the city and the position with the user.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationCityActivityTest {

    /**
     * Started once for the class and stopped after it.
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
    public void locatedCityIsOfferedFirstAndPickedForTheProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Coarse location permission is granted before the city list is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // commit writes the values synchronously, so they are stored before any screen reads them;
        // latitude and longitude are stored as strings and later expected joined as
        // "30.27,120.15".
        app.getSharedPreferences("baidu_location", Context.MODE_PRIVATE).edit()
                .putString("city", "杭州市").putString("latitude", "30.27").putString("longitude", "120.15").commit();
        Accounts.logIn("13800000001", "123456");

        // The profile screen is built directly once the user is logged in.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView city = (TextView) profile.findViewById(R.id.user_info_city);
        ((android.view.View) city.getParent()).performClick();
        // The profile starts the city list for a result; this intent is kept both to build the
        // list and to deliver the result back to the profile.
        Intent toCities = shadowOf(profile).getNextStartedActivityForResult().intent;
        final LocationCityActivity cities = Robolectric.buildActivity(LocationCityActivity.class, toCities).setup().get();
        final ListView list = (ListView) cities.findViewById(R.id.locationlist);
        // The list fills after asynchronous work, so the test polls until row 0 exists and
        // contains the located city.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0 && Backend.texts(list.getChildAt(0)).contains("杭州市");
            }
        });
        // The located row is added alongside the ordinary cities, not in place of them, so an
        // ordinary city must still be listed.
        assertTrue(Backend.texts(list).contains("北京"));
        // Position 0 with id 0 selects the located row that the wait above confirmed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(cities.isFinishing());
        // 100 is the code the list finishes with for a picked city, and the same code is handed to
        // the profile below.
        assertEquals(100, shadowOf(cities).getResultCode());

        // Robolectric does not route a child's result by itself, so the list's code and intent are
        // delivered to the profile manually.
        shadowOf(profile).receiveResult(toCities, 100, shadowOf(cities).getResultIntent());
        assertEquals("杭州市", city.getText().toString());
        // The GPS string is the latitude, a comma, then the longitude, both taken from the seeded
        // preferences.
        assertEquals("30.27,120.15", AppContext.getInstance().getUserManager().getMasterUser().getGps());

        // the profile opened again reloads the user from the server and keeps the picked city
        final Object picked = AppContext.getInstance().getUserManager().getMasterUser();
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The wait compares identity, not equality: it passes only once a new user object has been
        // set.
        Backend.await(() -> AppContext.getInstance().getUserManager().getMasterUser() != picked);
        assertEquals("杭州市", ((TextView) again.findViewById(R.id.user_info_city)).getText().toString());
        assertEquals("30.27,120.15", AppContext.getInstance().getUserManager().getMasterUser().getGps());
    }
}
