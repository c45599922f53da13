/*
 * Wraps one SharedPreferences file named "hubble_settings", opened in private mode and shared
 * through a synchronized singleton bound to the application context. Getters return the caller's
 * default when a key is absent. Each setter commits its own edit with apply().
 */
package com.jalbebex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one private SharedPreferences file.
 */
public class SecureConfig {

    private static final String PREFS_NAME = "hubble_settings";

    private static SecureConfig sInstance;

    private final Context appContext;

    private final SharedPreferences prefs;

    private SecureConfig(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application. */
    public static synchronized SecureConfig getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is rebuilt whenever the passed context resolves to a different application
        // context, so it always reads the file through the current one.
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new SecureConfig(appContext);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** True when the key holds a value. */
    public boolean check(String key) {
        return prefs.contains(key);
    }
}
