package base.hubble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This class is intended to handle notification events received
 * from server or devices such as Alert, Registration, etc.
 */
public class HubbleNotification {

    /**
     * Keys of the intent extras this class reads; every value is read as a string.
     */
    public static final String ALERT_TYPE = "alert";
    public static final String ALERT_TIME = "time";
    public static final String DEV_MAC = "mac";
    public static final String CAM_NAME = "cameraname";
    public static final String TAG_NAME = "tagname";
    public static final String MESSAGE = "message";
    public static final String FTP_URL = "ftp_url";
    public static final String SERVER_URL = "url";
    public static final String MESSAGE_TYPE = "hubble_message_type";
    public static final String SUBSCRIPTION_NAME = "subscription_name";
    public static final String REGISTRATION_ID = "registration_id";
    public static final String FREE_TRIAL_EXPIRY_IN_X_DAYS = "free_trial_expires_in_x_days";
    public static final String ALERT_VAL = "val";

    private static final String TAG = "base.hubble.HubbleNotification";

    public static final int ALERT_TYPE_INFO = 0;
    public static final int ALERT_TYPE_SOUND = 1;
    public static final int ALERT_TYPE_TEMP_HI = 2;
    public static final int ALERT_TYPE_TEMP_LO = 3;
    public static final int ALERT_TYPE_MOTION_ON = 4;
    /**
     * The codes are not consecutive, so checks must compare exact values rather than ranges.
     */
    public static final int ALERT_TYPE_CAMERA_LOW_BATTERY = 16;
    public static final int ALERT_TYPE_MTAG_BATTERY = 27;
    public static final int ALERT_TYPE_SENSOR_MOTION_DETECTION = 21;
    public static final int ALERT_TYPE_SENSOR_PRESENCE_DETECTION = 22;
    public static final int ALERT_TYPE_SENSOR_PAIRED_EVENT = 23;
    public static final int ALERT_TYPE_SENSOR_NOT_PAIRED_EVENT = 24;
    public static final int ALERT_TYPE_SENSOR_LEFT_DETECTION = 28;
    public static final int ALERT_TYPE_SENSOR_OPEN = 29;
    public static final int ALERT_TYPE_SENSOR_CLOSE = 30;
    public static final int ALERT_TYPE_SENSOR_BATTERY = 31;
    public static final int ALERT_TYPE_BABY_SMILE_DETECTION = 35;
    public static final int ALERT_TYPE_BABY_SLEEPING_CARE = 36;

    //custom type from server
    public static final int ALERT_TYPE_SERVER_INFO = 999999;

    // The ISO-8601 date time format of the alert time
    private DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    // The type of event such as alert or notification
    private int eventType;

    // The time when the notification event was generated
    private DateTime alertTime;

    // The device registration id, taken from the "mac" extra
    private String deviceRegistrationId;

    // The camera name
    private String deviceName;

    // The tag name
    private String tagName;

    // The notification message
    private String message;

    // The FTP url, in case alert event with captured image
    private String ftpUrl;

    // The server URL
    private String serverUrl;

    // The event code mined from the FTP URL
    private String eventCode;

    // The message type
    private String messageType;

    // The subscription name
    private String subscriptionName;

    // The registration ID which could be used for unregistering notification service
    private String registrationId;

    // The free trial expire remaining days
    private String freeTrialExpiresInXDays;

    private String alertVal;

    // The intent to get the notification data
    private Intent mIntent;

    private Context mContext;
    /**
     * Checking whether or not the alert event is a BLE sensor
     * left or presence detection event
     * @param eventCode Alert event code
     * @return True if the alert event is a BLE alert event, False otherwise
     */
    public static boolean isBleAlertEvent(int eventCode) {

        // Only codes 28 and 22 count; other sensor codes such as open, close or battery return
        // false.
        if(eventCode == HubbleNotification.ALERT_TYPE_SENSOR_LEFT_DETECTION ||
                eventCode == HubbleNotification.ALERT_TYPE_SENSOR_PRESENCE_DETECTION) {
            return true;
        }

        return false;
    }

    /**
     * Constructor
     *
     * @param intent The intent from notification service
     */
    public HubbleNotification(Context context, Intent intent) {

        // The intent must be stored before any safeGetString call. ftpUrl must be read before
        // getEventCodeFromUrl runs, because that method mines this field.
        mIntent = intent;
        // A missing extra leaves its string field null; the type falls back to 0 and the time to
        // the current time.
        mContext = context;

        // Getting the device registration id
        deviceRegistrationId = safeGetString(DEV_MAC);

        // Getting the camera name
        deviceName = safeGetString(CAM_NAME);

        // Getting the tag name
        tagName = safeGetString(TAG_NAME);

        // Getting the notification message
        message = safeGetString(MESSAGE);

        // Getting the FTP URL
        ftpUrl = safeGetString(FTP_URL);

        // Getting the server URL
        serverUrl = safeGetString(SERVER_URL);

        // Getting the notification type
        eventType = parseEventType(safeGetString(ALERT_TYPE));

        // Getting the event time from type string to type DateTime
        alertTime = parseEventTime(safeGetString(ALERT_TIME));

        // Mining event code from FTP URL
        eventCode = getEventCodeFromUrl();

        // Getting the message type
        messageType = safeGetString(MESSAGE_TYPE);

        // Getting the subscription name
        subscriptionName = safeGetString(SUBSCRIPTION_NAME);

        // The registration id
        registrationId = safeGetString(REGISTRATION_ID);

        // Getting the remaining days of free trial
        freeTrialExpiresInXDays = safeGetString(FREE_TRIAL_EXPIRY_IN_X_DAYS);

        // Getting the alerting value
        alertVal = safeGetString(ALERT_VAL);

    }

    /**
     * Getting the device registration id
     *
     * @return The device registration id
     */
    public String getDeviceRegistrationId() {

        return deviceRegistrationId;
    }

    /**
     * Getting the device name, now it's called camera name
     *
     * @return The camera name
     */
    public String getDeviceName() {

        return deviceName;
    }

    /**
     * Getting the tag name
     *
     * @return The tag name
     */
    public String getTagName() {

        return tagName;
    }

    /**
     * The message sending from server
     *
     * @return The message as string
     */
    public String getMessage() {

        return message;
    }

    public void setMessage(String message) {

        this.message = message;
    }

    /**
     * The full FTP image url
     *
     * @return The FTP URL as string
     */
    public String getFtpUrl() {

        return ftpUrl;
    }

    /**
     * The server URL
     *
     * @return The server URL as string
     */
    public String getServerUrl() {

        return serverUrl;
    }

    /**
     * The event type
     *
     * @return The event type as integer
     */
    public int getEventType() {

        return eventType;
    }

    /**
     * The time when the notification been generated
     *
     * @return The time as Joda's DateTime
     */
    public DateTime getAlertTime() {

        return alertTime;
    }

    /**
     * The event code mined from FTP URL
     *
     * @return The event code as string
     */
    public String getEventCode() {

        return eventCode;
    }


    /**
     * Getting the message type
     *
     * @return The message type as string
     */
    public String getMessageType() {

        return messageType;
    }

    /**
     * Getting the subscription name
     * @return The subscription name as string
     */
    public String getSubscriptionName() {

        return subscriptionName;
    }

    /**
     * Getting the registration id which could be used for unregistering notification service
     * @return The registration id
     */
    public String getRegistrationId() {

        return registrationId;
    }

    /**
     * Getting the remaining days of free trial
     * @return The remaining days
     */
    public String getFreeTrialExpiresInXDays() {

        return freeTrialExpiresInXDays;
    }

    public String getAlertVal() {

        return alertVal;
    }

    /**
     * Getting the string data which we are interested in
     *
     * @param key Key
     * @return The string data or null
     */
    private String safeGetString(String key) {

        // Check for the intent
        if(mIntent != null) {

            // Any failure while reading the extras yields null, the same as a missing key.
            // Bundle.getString also returns null when the value under the key is not a string.
            try {

                // Getting the extra data from the intent
                Bundle extra = mIntent.getExtras();

                // Checking the extra data and the key that we are
                // looking for
                if(extra != null && extra.containsKey(key)) {

                    // Getting the string data
                    return extra.getString(key);
                }

            } catch (Exception ex) {

            }
        }

        return null;
    }

    /**
     * Making sure that notification event contains
     * enough data for future processing such as subscription
     * notification or camera detection
     *
     * @return True if the notification data is good enough
     */
    public boolean isValid() {

        // Checking whether or not the notification is a subscription notification
        if(isSubscriptionNotification()) {

            // The subscription notification
            return true;
        }

        // A notification that is not a subscription needs both the "mac" and "cameraname" extras;
        // subscription notifications pass without them.
        if(deviceRegistrationId != null && deviceName != null) {

            // The camera notification
            return true;
        }

        // The invalid notification
        return false;
    }

    /**
     * Checking whether or not it's the logout event
     *
     * @return True if the notification is for logout, False otherwise
     */
    public boolean isLogoutNotification() {

        // The type is 0 when the extra is missing or not numeric, so a missing type never matches
        // here.
        return eventType == 7;
    }

    /**
     * Checking whether or not it's the remove camera event
     *
     * @return True if the notification is for remove camera, False otherwise
     */
    public boolean isRemoveCameraNotification() {

        return eventType == 8;
    }

    /**
     * Checking whether or not it's the subscription notification event
     *
     * @return True if the notification is for subscription, False otherwise
     */
    public boolean isSubscriptionNotification() {

        return subscriptionName != null;
    }

    /**
     * Parsing the event time string to Joda DateTime type
     *
     * @param eventTimeString The date time string to parse
     * @return The Joda's DateTime
     */
    private DateTime parseEventTime(String eventTimeString) {

        // The dateTime to return
        DateTime tempDateTime = DateTime.now();

        // A missing or unparsable time, including a null string, falls back to the moment of
        // parsing, so alertTime is never null.
        try {

            // Parsing the string to date time
            tempDateTime = format.parseDateTime(eventTimeString);
        }
        catch (Exception ex) {

        }

        // Returning the temp date time
        return tempDateTime;
    }

    /**
     * Parsing the event type string to integer type
     *
     * @param eventTypeString The int as string
     * @return The integer value
     */
    private int parseEventType(String eventTypeString) {

        // The temp event type to return
        int tempInt = 0;

        // A missing or non-numeric type yields 0, the same value as ALERT_TYPE_INFO, so the two
        // cases cannot be told apart.
        try {

            // Parse the integer string to integer value
            tempInt = Integer.parseInt(eventTypeString);
        }
        catch (Exception ex) {

        }

        // Returning the integer value
        return tempInt;
    }

    /**
     * The helper method to mine the event code from FTP URL,
     * taken as the 33 characters right before ".jpg"
     *
     * @return The event code as string
     */
    private String getEventCodeFromUrl() {
        // The result is the empty string, never null, when no code can be taken.
        String tempEventCode = "";

        if (ftpUrl != null && !ftpUrl.isEmpty() && !ftpUrl.equalsIgnoreCase("N/A")) {
            // Takes the 33 characters before the first ".jpg": with ".jpg" at index 60, the code
            // is characters 27 to 59. If ".jpg" is missing (index -1) or starts before index 33,
            // the start is negative, substring throws and the code stays empty.
            int endIdx = ftpUrl.indexOf(".jpg"), startIdx = endIdx-33;
            try {
                tempEventCode = ftpUrl.substring(startIdx, endIdx);
            } catch (Exception ex) {}
        }

        return tempEventCode;
    }

    /**
     * Checking whether or not the notification is for SD Card event
     *
     * @return True if the notification is for SDCard, False otherwise
     */
    public boolean isSDCardNotification() {

        return eventType == 26;
    }}
