/*
 * Reports a change of notification sensitivity as a "Change Notification Sensitivity" event from
 * one shared instance, created on first use. Callers store the camera details and which
 * sensitivity type changed, then call trackEvent. trackEvent sends the model, the firmware, the
 * optional plan and the optional type, then resets. Callers can also set and read a separate
 * change flag; trackEvent does not send it, and reset clears it to false.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationSensitivityEvent extends LocalyticsEvent {

    public static final class Attributes {
        public static final String SensitivityType = "Sensitivity Type";
        public static final String CameraModel = "Camera Model";
        public static final String Firmware = "Firmware";
        public static final String CameraPlan = "Camera Plan";
    }

    /**
     * Texts sent as the Sensitivity Type value.
     */
    public enum SensitivityType {
        Motion("Motion"), Sound("Sound"), Temperature("Temperature");
        private String _name;

        SensitivityType(String name) {
            this._name = name;
        }


        public String getName() {
            return _name;
        }
    }

    private static NotificationSensitivityEvent instance = null;

    public static NotificationSensitivityEvent getInstance() {
        if (instance == null) {
            instance = new NotificationSensitivityEvent();
        }
        return instance;
    }

    private String camModel = "Others";
    private String camFirmware = "Others";
    private String camPlan = null;
    private SensitivityType sensitivityType = null;
    private boolean isSensitivityChange = false;

    protected String getEventName() {
        return "Change Notification Sensitivity";
    }

    public void reset() {
        camModel = "Others";
        camFirmware = "Others";
        camPlan = null;
        sensitivityType = null;
        isSensitivityChange = false;
    }

    /**
     * Arguments are stored as given, so a null model or firmware replaces "Others" and is sent as
     * a null value.
     */
    public void setCamInfo(String camModel, String camPlan, String camFirmware) {
        this.camModel = camModel;
        this.camPlan = camPlan;
        this.camFirmware = camFirmware;
    }

    public void setSensitivityType(SensitivityType sensitivityType) {
        this.sensitivityType = sensitivityType;
    }
    
    /**
     * Reports whether a change was flagged since the last reset or setSensitivityChange call.
     */
    public boolean isSensitivityChange() {
        return isSensitivityChange;
    }

    public void setSensitivityChange(boolean isSensitivityChange) {
        this.isSensitivityChange = isSensitivityChange;
    }

    public void trackEvent() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(Attributes.CameraModel, camModel);
        attributes.put(Attributes.Firmware, camFirmware);
        // The plan is sent only when it is neither null nor empty, and the type only when set.
        if (!TextUtils.isEmpty(camPlan)) {
            attributes.put(Attributes.CameraPlan, camPlan);
        }

        if (sensitivityType != null) {
            attributes.put(Attributes.SensitivityType, sensitivityType.getName());
        }

        super.trackEvent(attributes);
        // The reset after sending also clears the change flag, so callers that read it afterwards
        // see false.
        reset();
    }

}
