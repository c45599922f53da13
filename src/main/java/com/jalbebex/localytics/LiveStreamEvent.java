/*
 * Gathers a summary of one live-stream viewing session and sends it as a "Camera View Summary
 * (Live Stream)" event from one shared instance, created on first use. During a session callers
 * record success, count failures, store the latest failure reason, the camera details and the
 * connection type, and bracket viewing with startTimer and endTimer. trackEvent turns these into
 * attributes, converts the viewing time to a coarse band, then resets the fields.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class LiveStreamEvent extends LocalyticsEvent {

    public static final class Attributes {
        public static final String Success = "Success";
        public static final String NumberOfFailures = "Number of failures";
        public static final String CameraPlan = "Camera Plan";
        public static final String CameraModel = "Camera Model";
        public static final String Firmware = "Firmware";
        public static final String ConnectionType = "Connection Type";
        public static final String TimeViewed = "Time Viewed";
        public static final String FailureReason = "Failure Reason";
    }

    /**
     * Labels are sent verbatim as the Connection Type value; setConnectionType picks one from
     * three flags.
     */
    public enum ConnectionType {
        RTSP("RTSP"), P2P_Local("P2P Local"), P2P_R_Wifi("P2P Remote Wifi"), P2P_R_MobileData("P2P Remote MobileData"), RTMP_Wifi("RMTP Wifi"), RTMP_MobileData(
                "RMTP MobileData");

        private String _name;

        ConnectionType(String name) {
            this._name = name;
        }

        public String getName() {
            return _name;
        }
    }

    private static final String TAG = LiveStreamEvent.class.getSimpleName();

    private static LiveStreamEvent instance = null;

    public static LiveStreamEvent getInstance() {
        if (instance == null) {
            instance = new LiveStreamEvent();
        }
        return instance;
    }

    private boolean isSuccess = false;
    private String cameraPlan = null;
    private String cameraModel = "Others";
    private String firmware = "Others";

    /**
     * Counts increaseNumberOfFailures calls since the last reset and is always sent, so a session
     * with no failures reports "0".
     */
    private int numberOfFailures = 0;
    private String failureReason = null;

    private ConnectionType connectionType = null;
    /**
     * Both timestamps are epoch milliseconds from System.currentTimeMillis; zero means not yet
     * recorded.
     */
    private long startTime = 0;
    private long endTimer = 0;

    protected String getEventName() {
        return "Camera View Summary (Live Stream)";
    }

    public void reset() {
        isSuccess = false;
        numberOfFailures = 0;
        failureReason = null;
        cameraPlan = null;
        cameraModel = "Others";
        firmware = "Others";

        startTime = 0;
        endTimer = 0;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void startTimer() {
        startTime = System.currentTimeMillis();
    }

    public void endTimer() {
        endTimer = System.currentTimeMillis();
    }

    public void increaseNumberOfFailures() {
        numberOfFailures++;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    /**
     * Converts the span between startTimer and endTimer to whole seconds by integer division, so
     * 10,999 ms gives 10 and "0-10 seconds" while 11,000 ms gives 11 and "11-30 seconds". Each
     * upper bound is inclusive, and anything above 60 seconds is "61 seconds +". If endTimer was
     * never called, endTimer is 0, the span is negative and the result is "0-10 seconds".
     */
    private String getTimeView() {
        String timeView = "";
        long timeViewSec = (endTimer - startTime) / 1000;
        if (timeViewSec <= 10) {
            timeView = "0-10 seconds";
        } else if (timeViewSec <= 30) {
            timeView = "11-30 seconds";
        } else if (timeViewSec <= 60) {
            timeView = "31-60 seconds";
        } else {
            timeView = "61 seconds +";
        }

        return timeView;
    }

    /**
     * A null or empty model or firmware keeps the previous value ("Others" after a reset), but the
     * plan is stored as given.
     */
    public void setCameraInfo(String cameraPlan, String cameraModel, String firmware) {
        this.cameraPlan = cameraPlan;
        if (!TextUtils.isEmpty(cameraModel)) {
            this.cameraModel = cameraModel;
        }
        if (!TextUtils.isEmpty(firmware)) {
            this.firmware = firmware;
        }
    }

    /**
     * Two-flag form for non-P2P streams, so it only ever yields RTSP or one of the two RTMP types.
     */
    public void setConnectionType(boolean isInLocal, boolean usingMobileData) {
        setConnectionType(false, isInLocal, usingMobileData);
    }

    /**
     * Local P2P maps to P2P_Local and local non-P2P to RTSP. When not local, usingMobileData picks
     * the mobile-data or Wi-Fi variant, so (true, false, true) gives P2P_R_MobileData.
     */
    public void setConnectionType(boolean isP2pStreaming, boolean isInLocal, boolean usingMobileData) {

        if (isP2pStreaming) {
            if (isInLocal) {
                connectionType = ConnectionType.P2P_Local;
            } else {
                if (usingMobileData) {
                    connectionType = ConnectionType.P2P_R_MobileData;
                } else {
                    connectionType = ConnectionType.P2P_R_Wifi;
                }
            }
        } else {
            if (isInLocal) {
                connectionType = ConnectionType.RTSP;
            } else {
                if (usingMobileData) {
                    connectionType = ConnectionType.RTMP_MobileData;
                } else {
                    connectionType = ConnectionType.RTMP_Wifi;
                }
            }
        }
    }

    public void trackEvent() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(Attributes.Success, isSuccess ? YesNoValues.Yes.getName() : YesNoValues.No.getName());

        attributes.put(Attributes.NumberOfFailures, String.valueOf(numberOfFailures));

        if (!TextUtils.isEmpty(cameraPlan)) {
            attributes.put(Attributes.CameraPlan, cameraPlan);
        }
        attributes.put(Attributes.CameraModel, cameraModel);
        attributes.put(Attributes.Firmware, firmware);

        if (connectionType != null) {
            attributes.put(Attributes.ConnectionType, connectionType.getName());
        }

        // Time Viewed is sent only for a successful stream whose timer was started.
        if (isSuccess && startTime > 0) {
            attributes.put(Attributes.TimeViewed, getTimeView());
        }
        if (!TextUtils.isEmpty(failureReason)) {
            attributes.put(Attributes.FailureReason, failureReason);
        }
        super.trackEvent(attributes);
        // Clearing after sending makes the next session's failure count and timer start from zero.
        reset();
    }
}
