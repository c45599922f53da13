/*
 * Base for the analytics event classes. Each subclass supplies an event name and builds an
 * attribute map, and trackEvent here logs the name and every attribute, then hands both to the
 * shared AnalyticsController instance. It also holds value enums used by several subclasses, such
 * as the Yes/No texts.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;
import android.util.Log;

import com.jalbebex.registration.AnalyticsController;

import java.util.Map;
import java.util.Set;

public abstract class LocalyticsEvent {
    private static final String TAG = LocalyticsEvent.class.getSimpleName();

    public enum YesNoValues {
        Yes("Yes"), No("No");

        private String _name;

        YesNoValues(String name) {
            this._name = name;
        }

        public String getName() {
            return _name;
        }
    }

    /**
     * Storage-mode labels; the lookup below returns only Unknow, Cloud or SDCard, never Off.
     */
    public enum MvrStorageModeValues {
        Off(""), Unknow("Unknow"), Cloud("Cloud"), SDCard("SD Card");

        private String _name;

        MvrStorageModeValues(String name) {
            this._name = name;
        }

        public String getName() {
            return _name;
        }

        // "0" is cloud storage, "1" is SD card; anything else is unknown
        public static MvrStorageModeValues getMvrStorageModeValues(String value) {
            MvrStorageModeValues storage = Unknow;
            if (TextUtils.isEmpty(value)) {
                storage = Unknow;
            } else if ("0".equals(value)) {
                storage = Cloud;
            } else if ("1".equals(value)) {
                storage = SDCard;
            }
            return storage;
        }
    }

    /**
     * Must return a non-empty name, or trackEvent sends and logs nothing.
     */
    protected abstract String getEventName();

    public void trackEvent(Map<String, String> attributes) {
        // A null or empty map is dropped silently, as is an empty event name.
        if (attributes != null && attributes.size() > 0) {
            String eventName = getEventName();
            if (!TextUtils.isEmpty(eventName)) {
                Log.d(TAG, "Event: " + getEventName() + "****************");
                Set<String> keys = attributes.keySet();
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        Log.d(TAG, "Attribute: " + key + ", value: " + attributes.get(key));
                    }
                }
                AnalyticsController.getInstance().trackEvent(getEventName(), attributes);
            }
        }
    }
}
