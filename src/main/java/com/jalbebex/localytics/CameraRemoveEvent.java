/*
 * Collects the outcome of removing a camera in one shared instance, created on first use, and
 * sends it as a single "Camera Remove" analytics event. Callers set success, the camera details
 * and an optional failure reason, then call trackEvent. trackEvent builds the attribute map,
 * passes it to the base class and resets every field, so the next removal starts from the
 * defaults.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CameraRemoveEvent extends LocalyticsEvent {

    public static final class Attributes {
        public static final String Success = "Success";
        public static final String CameraModel = "Camera Model";
        public static final String Firmware = "Firmware";
        public static final String FailureReason = "Failure Reason";
        public static final String CameraPlan = "Camera Plan";
    }

    public enum FailureReason {
        UnIdentify(""), RemoveCameraFailed("Remove camera failed");
        private String _name;

        FailureReason(String name) {
            this._name = name;
        }


        public String getName() {
            return _name;
        }
    }

    private static CameraRemoveEvent instance = null;

    public static CameraRemoveEvent getInstance() {
        if (instance == null) {
            instance = new CameraRemoveEvent();
        }
        return instance;
    }

    private boolean isSuccess = false;
    private String camModel = "Others";
    private String camFirmware = "Others";
    /**
     * Null means no Failure Reason attribute is sent.
     */
    private FailureReason failureReason = null;
    private String camPlan = null;

    protected String getEventName() {
        return "Camera Remove";
    }

    public void reset() {
        isSuccess = false;
        camModel = "Others";
        camFirmware = "Others";
        failureReason = null;
        camPlan = null;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Arguments are stored as given, with no empty check, so a null model or firmware replaces the
     * "Others" default and is put into the map as a null value.
     */
    public void setCamInfo(String camModel, String camPlan, String camFirmware) {
        this.camModel = camModel;
        this.camPlan = camPlan;
        this.camFirmware = camFirmware;
    }

    public void setFailureReason(FailureReason failureReason) {
        this.failureReason = failureReason;
    }

    public void trackEvent() {
        Map<String, String> attributes = new HashMap<String, String>();
        // Success is always sent, as the shared Yes or No text.
        attributes.put(Attributes.Success, isSuccess ? YesNoValues.Yes.getName() : YesNoValues.No.getName());
        attributes.put(Attributes.CameraModel, camModel);
        attributes.put(Attributes.Firmware, camFirmware);
        if (failureReason != null) {
            attributes.put(Attributes.FailureReason, failureReason.getName());
        }

        // The plan is added only when it is neither null nor empty.
        if (!TextUtils.isEmpty(camPlan)) {
            attributes.put(Attributes.CameraPlan, camPlan);
        }

        super.trackEvent(attributes);
        // Clearing after sending stops this removal's camera details and failure reason from
        // carrying into the next event.
        reset();
    }
}
