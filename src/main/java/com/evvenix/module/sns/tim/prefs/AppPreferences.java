package com.evvenix.module.sns.tim.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvenix.base.AppContext;

/**
 * Small app-wide key/value store on SharedPreferences (guide flags, the search keyword, the ids a
 * home page hands to its tabs). Values keep their type: get returns the stored value as the type
 * of the default passed in, so callers cast the Object it returns.
 */
public class AppPreferences {

    public static final String PREFS_NAME = "app_preferences";

    private static AppPreferences instance;

    private AppPreferences() {
    }

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Read from the application context on each use (the system keeps the opened file), so the
     * store works before any screen exists. Null while the application has set no context.
     */
    private SharedPreferences getPreferences() {
        Context context = AppContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads key as the type of defaultValue (Boolean, String, Integer, Long or Float). Returns
     * defaultValue when the key is missing, holds another type, or no context is set. With a null default the stored value is returned as it is, or null.
     */
    public Object get(String key, Object defaultValue) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null || key == null || !prefs.contains(key)) {
            return defaultValue;
        }
        try {
            if (defaultValue == null) {
                return prefs.getAll().get(key);
            } else if (defaultValue instanceof Boolean) {
                return prefs.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof String) {
                return prefs.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return prefs.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return prefs.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return prefs.getFloat(key, (Float) defaultValue);
            }
        } catch (ClassCastException e) {
            // stored under another type
        }
        return defaultValue;
    }

    /**
     * Stores value under key with its own type; a null value removes the key, and any other type
     * is stored as its String form. Nothing is stored while no context is set.
     */
    public void put(String key, Object value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
