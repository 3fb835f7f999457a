/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). There is no
 * positioning hardware or Baidu service here: the device's position is a setting, the
 * SharedPreferences file "baidu_location" with keys "latitude" and "longitude" (float or numeric
 * string) and "city"; without them the device stands in Beijing. start() delivers one fix to the
 * registered listeners on the main thread, as the real SDK does after it has located.
 */
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String PREFS = "baidu_location";

    private static final double DEFAULT_LATITUDE = 39.915119;

    private static final double DEFAULT_LONGITUDE = 116.403963;

    private static final String DEFAULT_CITY = "北京市";

    private final Context context;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        Log.d("LocationClient", "start: " + option);
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = readLocation();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /**
     * Stops locating: a fix not yet delivered is dropped.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private BDLocation readLocation() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        double latitude = readCoordinate(prefs, "latitude", DEFAULT_LATITUDE);
        double longitude = readCoordinate(prefs, "longitude", DEFAULT_LONGITUDE);
        String city = option.isAddressWanted() ? prefs.getString("city", DEFAULT_CITY) : null;
        return new BDLocation(latitude, longitude, city);
    }

    private static double readCoordinate(SharedPreferences prefs, String key, double defaultValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                Log.w("LocationClient", "bad " + key + ": " + value);
            }
        }
        return defaultValue;
    }
}
