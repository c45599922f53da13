/*
 * A lazily created, process-wide singleton that wraps Localytics. The first getInstance call
 * integrates Localytics with the application context, and later calls reuse that instance. Events
 * go out through trackEvent and screens through trackScreen by their display name.
 * sendP2pSessionSummary flattens a P2P session summary into string attributes under a single event
 * name.
 */
package com.jalbebex.registration;

import android.util.Log;

import com.jalbebex.HubbleApplication;
import com.jalbebex.localytics.EScreenName;
import com.jalbebex.p2p.P2pSessionSummary;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the app's analytics events and screens on to Localytics.
 */
public class AnalyticsController {
    private static final String TAG = AnalyticsController.class.getSimpleName();

    private static AnalyticsController sInstance;

    private String subscriptionType;

    private AnalyticsController() {
        Localytics.integrate(HubbleApplication.AppContext);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and integrate Localytics
     * twice.
     */
    public static synchronized AnalyticsController getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsController();
        }
        return sInstance;
    }

    public void trackEvent(String eventName, Map<String, String> attributes) {
        Localytics.tagEvent(eventName, attributes);
    }

    public void trackScreen(EScreenName screen) {
        Localytics.tagScreen(screen.getName());
    }

    public void setSubscriptionType(String subscriptionType) {
        Log.d(TAG, "Subscription type: " + subscriptionType);
        this.subscriptionType = subscriptionType;
    }

    /**
     * Every attribute value must be a String, so the mobile-data flag is converted with
     * String.valueOf; for example, true becomes "true".
     */
    public void sendP2pSessionSummary(P2pSessionSummary summary) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(P2pSessionSummary.ATTR_CONNECTION_TYPE, summary.getConnectionType());
        attributes.put(P2pSessionSummary.ATTR_SUCCESS, summary.getIsSuccess());
        attributes.put(P2pSessionSummary.ATTR_FAILURE_REASON, summary.getFailureReason());
        attributes.put(P2pSessionSummary.ATTR_MOBILE_DATA, String.valueOf(summary.isMobileDataEnabled()));
        attributes.put(P2pSessionSummary.ATTR_CAMERA_MODEL, summary.getCameraModel());
        attributes.put(P2pSessionSummary.ATTR_CAMERA_FW_VERSION, summary.getFwVersion());
        attributes.put(P2pSessionSummary.ATTR_CAMERA_P2P_VERSION, summary.getP2pVersion());
        trackEvent(P2pSessionSummary.EVENT_NAME, attributes);
    }
}
