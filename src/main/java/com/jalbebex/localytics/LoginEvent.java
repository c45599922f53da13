/*
 * Accumulates the outcome of one login attempt in a shared instance, created on first use, and
 * sends it as a "Login" event. Callers set success, the attempt count, an optional error code, the
 * last field filled and whether forgot password was tapped, then call trackEvent. trackEvent maps
 * these to attribute texts, sends them and resets every field to its default.
 */
package com.jalbebex.localytics;

import java.util.HashMap;
import java.util.Map;

public class LoginEvent extends LocalyticsEvent {

    public static final class Attributes {
        public static final String Success = "Success";
        public static final String NumberOfAttempts = "Number of Attempts";
        public static final String ErrorCode = "Error Code";
        public static final String LastFieldFilled = "Last Field Filled";
        public static final String ForgotPassword = "Forgot Password";
    }
    /**
     * The full message text of each constant is what is sent as the Error Code value.
     */
    public enum ErrorCode {
        NoError(""), AccessDenied(
                "Access Denied. The login-password combination OR the authentication token is invalid."), UnableToConnectToServer(
                "Unable to connect to server on your device's WiFi connection. Please check your connection and try again - or try using a cellular connection. Tap here to check on the server's status."), AServerErrorHasOccurred(
                "A server error has occurred. Please check your connection and try again. Tap here to check server status. Do you want to access your cameras offline?");
        private String _name;

        ErrorCode(String name) {
            this._name = name;
        }


        public String getName() {
            return _name;
        }
    }

    /**
     * Texts sent as the Last Field Filled value.
     */
    public enum LastFieldFilled {
        UnIdentify(""), Username("Username Field"), Password("Password Field");
        private String _name;

        LastFieldFilled(String name) {
            this._name = name;
        }

        public String getName() {
            return _name;
        }
    }

    private static LoginEvent instance = null;

    public static LoginEvent getInstance() {
        if (instance == null) {
            instance = new LoginEvent();
        }
        return instance;
    }

    private boolean isSuccess = false;
    /**
     * Starts at 1, so an event sent without setNumberOfAttempts reports "1 times".
     */
    private int numberOfAttempts = 1;
    private ErrorCode errorCode = null;
    private LastFieldFilled lastField = null;
    private boolean isForgotButtonClick = false;

    protected String getEventName() {
        return "Login";
    }

    public void reset() {
        isSuccess = false;
        numberOfAttempts = 1;
        errorCode = null;
        lastField = null;
        isForgotButtonClick = false;
    }

    /**
     * Zero or negative values are ignored and keep the previous count, so the count never drops
     * below 1.
     */
    public void setNumberOfAttempts(int value) {
        if (value > 0) {
            numberOfAttempts = value;
        }
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setLastFieldFilled(LastFieldFilled lastField) {
        this.lastField = lastField;
    }

    public void setForgotPasswordButtonClick(boolean isForgotButtonClick) {
        this.isForgotButtonClick = isForgotButtonClick;
    }

    public void trackEvent() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(Attributes.Success, isSuccess ? YesNoValues.Yes.getName() : YesNoValues.No.getName());
        String value = "";
        // Counts up to 10 are sent exactly, so 3 gives "3 times". Counts 11 to 15 share one band
        // and 16 or more share another, so 12 gives "11 - 15 times".
        if (numberOfAttempts <= 10) {
            value = numberOfAttempts + " times";
        } else if (numberOfAttempts <= 15) {
            value = "11 - 15 times";
        } else {
            value = "16 times +";
        }
        attributes.put(Attributes.NumberOfAttempts, value);
        // Error code and last field are left out when unset, while Success and Forgot Password are
        // always sent as Yes or No.
        if (errorCode != null) {
            attributes.put(Attributes.ErrorCode, errorCode.getName());
        }

        if (lastField != null) {
            attributes.put(Attributes.LastFieldFilled, lastField.getName());
        }

        attributes.put(Attributes.ForgotPassword, isForgotButtonClick ? YesNoValues.Yes.getName() : YesNoValues.No.getName());

        super.trackEvent(attributes);
        // Resetting after sending returns the attempt count to 1 for the next login.
        reset();
    }
}
