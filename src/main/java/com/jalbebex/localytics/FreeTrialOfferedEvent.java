/*
 * Records how a user answered a free-trial offer and sends it as a "Free Trial Offered" event from
 * one shared instance, created on first use. Callers set the answer, where the offer came from and
 * the camera model and plan, then call trackEvent. Nothing is sent unless an answer was set, but
 * the state is reset either way, so the setters must be called again before each trackEvent.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FreeTrialOfferedEvent extends LocalyticsEvent {
    public static final class Attributes {
        public static final String YesNoDeclined = "Yes/No/Declined";
        public static final String SourceEnter = "Source entered in from";
        public static final String CameraModel = "Camera Model";
        public static final String CameraPlan = "Camera Plan";
    }

    /**
     * Values for the Yes/No/Declined attribute; Decline adds a third answer beyond the shared
     * YesNoValues.
     */
    public enum YesNoDeclined {
        Yes("Yes"), No("No"), Decline("Decline");

        private String _name;

        YesNoDeclined(String name) {
            this._name = name;
        }


        public String getName() {
            return _name;
        }
    }

    /**
     * Texts sent as the Source entered in from value.
     */
    public enum SourceEnter {
        PushNotification("Push notification"), ButtonPress("Button press");

        private String _name;

        SourceEnter(String name) {
            this._name = name;
        }


        public String getName() {
            return _name;
        }
    }

    private static FreeTrialOfferedEvent instance = null;

    public static FreeTrialOfferedEvent getInstance() {
        if (instance == null) {
            instance = new FreeTrialOfferedEvent();
        }
        return instance;
    }

    private YesNoDeclined yesNoDeclined = null;
    private SourceEnter sourceEnter = null;
    /**
     * "Others" is the fallback model; setCameraModel stores its argument as given, so a null
     * argument replaces it.
     */
    private String cameraModel = "Others";
    private String cameraPlan = null;

    protected String getEventName() {
        return "Free Trial Offered";
    }

    public void reset() {
        yesNoDeclined = null;
        sourceEnter = null;
        cameraModel = "Others";
        cameraPlan = null;
    }

    public void setYesNoDeclined(YesNoDeclined yesNoDeclined) {
        this.yesNoDeclined = yesNoDeclined;
    }

    public void setSourceEnter(SourceEnter sourceEnter) {
        this.sourceEnter = sourceEnter;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public void setCameraPlan(String cameraPlan) {
        this.cameraPlan = cameraPlan;
    }

    public void trackEvent() {
        // The answer is required: without it the event is dropped, whatever else was set.
        if (yesNoDeclined != null) {
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put(Attributes.YesNoDeclined, yesNoDeclined.getName());
            if (sourceEnter != null) {
                attributes.put(Attributes.SourceEnter, sourceEnter.getName());
            }

            attributes.put(Attributes.CameraModel, cameraModel);
            // The plan is sent only when it is neither null nor empty, and the source is likewise
            // left out when unset.
            if (!TextUtils.isEmpty(cameraPlan)) {
                attributes.put(Attributes.CameraPlan, cameraPlan);
            }

            super.trackEvent(attributes);
        }
        // Runs even when nothing was sent, which discards a partly filled event.
        reset();
    }
}
