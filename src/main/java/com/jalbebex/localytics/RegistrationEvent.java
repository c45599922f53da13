/*
 * Measures one registration attempt and sends it as a "Registration" event from a shared instance,
 * created on first use. checkStartTime records only the first start, onFinishTime records the end,
 * and trackEvent sends success, a time-spent band and any error message. It then resets, so the
 * next attempt starts timing afresh.
 */
package com.jalbebex.localytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RegistrationEvent extends LocalyticsEvent {

    public static final class Attributes {
        public static final String Success = "Success";
        public static final String TimeSpent = "Time Spent";
        public static final String ErrorMessage = "Error Message";
    }

    public enum ErrorMessage {
        NoError(""), UnableToConnectToServer("Unable to reach server");
        private String _name;

        ErrorMessage(String name) {
            this._name = name;
        }


        public String getName() {
            return _name;
        }
    }

    private static RegistrationEvent instance = null;

    public static RegistrationEvent getInstance() {
        if (instance == null) {
            instance = new RegistrationEvent();
        }
        return instance;
    }

    private boolean isSuccess = false;
    private String errorMessage = null;
    private long startTime = 0;
    private long endTime = 0;

    protected String getEventName() {
        return "Registration";
    }

    public void reset() {
        isSuccess = false;
        errorMessage = null;
        startTime = 0;
        endTime = 0;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * This string overload stores any text, including null, while the enum overload below ignores
     * null and keeps the current message.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        if (errorMessage != null) {
            this.errorMessage = errorMessage.getName();
        }
    }

    /**
     * Only the first call after a reset sets the start, so repeated calls keep timing from the
     * earliest one.
     */
    public void checkStartTime() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public void onFinishTime() {
        endTime = System.currentTimeMillis();
    }

    public void trackEvent() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(Attributes.Success, isSuccess ? YesNoValues.Yes.getName() : YesNoValues.No.getName());
        // The cast applies to the millisecond difference before dividing, which gives whole
        // seconds, so 45,500 ms gives 45 and "31-60 seconds". Each upper bound is inclusive. If
        // onFinishTime was not called, endTime is 0, the difference is negative and the band is
        // "0-30 seconds".
        if (startTime != 0) {
            int timeSpent = (int) (endTime - startTime) / 1000;
            String time = "";
            if (timeSpent <= 30) {
                time = "0-30 seconds";
            } else if (timeSpent <= 60) {
                time = "31-60 seconds";
            } else if (timeSpent <= 90) {
                time = "61-90 seconds";
            } else if (timeSpent <= 120) {
                time = "91-120 seconds";
            } else {
                time = "121 seconds +";
            }
            attributes.put(Attributes.TimeSpent, time);
        }
        // A null or empty message sends no Error Message attribute.
        if (!TextUtils.isEmpty(errorMessage)) {
            attributes.put(Attributes.ErrorMessage, errorMessage);
        }

        super.trackEvent(attributes);
        reset();
    }
}
