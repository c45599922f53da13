// Stand-in for com.localytics.android.Localytics (an analytics service, not to be had here): tagged
// events and screens are logged with android.util.Log and kept in memory; taggedEvents() lets
// tests read back the event names in order.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Localytics {

    private static final String TAG = "Localytics";
    private static final List<String> events = new ArrayList<String>();

    private Localytics() {
    }

    public static void integrate(Context context) {
        Log.d(TAG, "integrate");
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.d(TAG, "tagEvent " + eventName + " " + attributes);
        synchronized (events) {
            events.add(eventName);
        }
    }

    public static void tagScreen(String screenName) {
        Log.d(TAG, "tagScreen " + screenName);
    }

    /** The names of the events tagged so far, oldest first (a copy). */
    public static List<String> taggedEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }
}
