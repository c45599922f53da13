/*
 * Counts the live streams and saved videos viewed in a session and sends both counts as a "Session
 * Summary" event from a shared instance, created on first use. Either increase method enables
 * sending, so trackEvent does nothing until one of them has been called. After sending it sets
 * both counts back to zero.
 */
package com.jalbebex.localytics;

import java.util.HashMap;
import java.util.Map;

public class SessionSummaryEvent extends LocalyticsEvent {

    public static final class Attributes {
        public static final String LiveStreamsViewed = "Live Streams Viewed";
        public static final String SavedVideosViewed = "Saved Videos Viewed";
    }
    private static SessionSummaryEvent instance = null;

    public static SessionSummaryEvent getInstance() {
        if (instance == null) {
            instance = new SessionSummaryEvent();
        }
        return instance;
    }

    protected String getEventName() {
        return "Session Summary";
    }

    private int liveStreamsViewed = 0;
    private int savedVideosViewed = 0;
    private boolean canTrack = false;

    public void reset() {
        liveStreamsViewed = 0;
        savedVideosViewed = 0;
    }

    public void increaseLiveStreamsViewed() {
        liveStreamsViewed++;
        canTrack = true;
    }

    public void increaseSavedVideosViewed() {
        savedVideosViewed++;
        canTrack = true;
    }

    public void trackEvent() {
        if (canTrack) {
            Map<String, String> attributes = new HashMap<String, String>();
            // Both counts are always sent together as decimal strings, so 2 live streams and no
            // saved videos give "2" and "0".
            attributes.put(Attributes.LiveStreamsViewed, String.valueOf(liveStreamsViewed));
            attributes.put(Attributes.SavedVideosViewed, String.valueOf(savedVideosViewed));
            super.trackEvent(attributes);
            reset();
        }
    }
}
