/*
 * Reports a Do Not Disturb change as one analytics event. It sends whether the mode is enabled
 * and, when a positive duration in minutes is given, the six-hour band that duration falls in. No
 * state is kept between calls.
 */
package com.jalbebex.localytics;

import java.util.HashMap;
import java.util.Map;

public class DoNotDisturbEvent extends LocalyticsEvent {

    public static final class Attributes {
        public static final String Enabled = "Enabled";
        public static final String DurationSelected = "Duration Selected";
    }

    private static DoNotDisturbEvent instance = null;

    public static DoNotDisturbEvent getInstance() {
        if (instance == null) {
            instance = new DoNotDisturbEvent();
        }

        return instance;
    }

    protected String getEventName() {
        return "Do Not Disturb";
    }

    public void trackEvent(boolean enabled, long durationMins) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(Attributes.Enabled, enabled ? YesNoValues.Yes.getName() : YesNoValues.No.getName());

        // A zero or negative duration leaves out Duration Selected. Each band's upper bound is
        // inclusive, so 360 minutes gives "0h - 6h" and 361 gives "6h - 12h", while anything above
        // 1080 is "18h - 24h".
        if (durationMins > 0) {
            String duration = "";
            if (durationMins <= 360) {
                duration = "0h - 6h";
            } else if (durationMins <= 720) {
                duration = "6h - 12h";
            } else if (durationMins <= 1080) {
                duration = "12h - 18h";
            } else {
                duration = "18h - 24h";
            }
            attributes.put(Attributes.DurationSelected, duration);
        }

        super.trackEvent(attributes);
    }
}
